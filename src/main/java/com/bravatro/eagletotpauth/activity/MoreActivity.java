/*
 * Settings menu whose rows open the export, share-app, about, lock and help screens, with a back
 * button that finishes it. onResume rereads the finger and gesture lock flags from SPManager, so
 * the lock label shows changes made in the lock screen as soon as the user comes back.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;

/**
 * 更多界面
 */
public class MoreActivity extends BaseActivity {
    private TextView tvLocking;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        tvLocking = findViewById(R.id.tv_locking);
        initClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flags are read on every resume rather than once in onCreate, because they can change
        // in LockActivity while this screen is stopped.
        setLockingState();
    }

    //判断锁的状态
    private void setLockingState(){
        // The label shows locked when either lock flag is set, and unlocked only when both are
        // off.
        boolean isFingerLock = SPManager.getInstance().getBoolean(Utils.IS_FINGER_LOCK);
        boolean isGestureLock = SPManager.getInstance().getBoolean(Utils.IS_GESTURE_LOCK);
        if (isFingerLock || isGestureLock){
            tvLocking.setText(R.string.locking);
        }else {
            tvLocking.setText(R.string.unlocking);
        }
    }

    private void initClickListener(){
        findViewById(R.id.ll_export).setOnClickListener(onClickListener);
        findViewById(R.id.ll_share).setOnClickListener(onClickListener);
        findViewById(R.id.ll_aboutus).setOnClickListener(onClickListener);
        findViewById(R.id.view_top_left).setOnClickListener(onClickListener);
        findViewById(R.id.ll_lock).setOnClickListener(onClickListener);
        findViewById(R.id.ll_help).setOnClickListener(onClickListener);
    }

    /**
     * Each row id starts its own activity with no extras and no result request; ids not listed
     * fall to the default case and do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.ll_export:
                    Intent intent = new Intent(MoreActivity.this,ExportActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_share://分享应用
                    Intent intentShare = new Intent(MoreActivity.this,ShareAppActivity.class);
                    startActivity(intentShare);
                    break;
                case R.id.ll_aboutus:
                    Intent intentAbout = new Intent(MoreActivity.this,AboutUsActivity.class);
                    startActivity(intentAbout);
                    break;
                case R.id.ll_lock://加锁服务界面
                    Intent intentLock = new Intent(MoreActivity.this,LockActivity.class);
                    startActivity(intentLock);
                    break;
                case R.id.ll_help:
                    Intent intentHelp = new Intent(MoreActivity.this,HelpActivity.class);
                    startActivity(intentHelp);
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
