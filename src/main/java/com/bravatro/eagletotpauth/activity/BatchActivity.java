/*
 * Shows every stored account in a list through BatchAdapter, with each account first marked as
 * selected. The right top button opens LongPictureActivity, and the left one closes the screen.
 * The activity subscribes to EventBus Integer events between onCreate and onDestroy and redraws
 * the list on EventBusConst.REFRESH.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.adapter.BatchAdapter;
import com.bravatro.eagletotpauth.bean.AccountPassCode;
import com.bravatro.eagletotpauth.database.AccountPassCodeManager;
import com.bravatro.eagletotpauth.utils.EventBusConst;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BatchActivity extends BaseActivity {

    private ListView lvBatch;
    private TextView tvOk;
    private List<AccountPassCode> accountList;
    private AccountPassCodeManager manager;
    private BatchAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate; BaseActivity.onCreate only registers the
        // activity with MyApplication, so initView can still find the views.
        setContentView(R.layout.activity_bacth);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initAccountList();
        initView();
        // With no accounts, the OK view is hidden.
        if (accountList.size() == 0){
            tvOk.setVisibility(View.GONE);
        }
        // onEventMainThread only calls notifyDataSetChanged on this adapter; it does not reload
        // accountList from the manager.
        lvBatch.setAdapter(adapter = new BatchAdapter(this, accountList));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        lvBatch = findViewById(R.id.lv_bacth);
        tvOk = findViewById(R.id.tv_ok);
        findViewById(R.id.view_top_left).setOnClickListener(onClickListener);
        findViewById(R.id.view_top_right).setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.view_top_right:
                    Intent intent = new Intent(BatchActivity.this, LongPictureActivity.class);
                    startActivity(intent);
                    break;
                    
            }
        }
    };

    /**
     * Reuses one list: clears it, copies in the manager's accounts, then marks each one selected
     * so the batch starts with everything chosen.
     */
    private void initAccountList() {
        if (accountList == null){
            accountList = new ArrayList<>();
        }
        accountList.clear();
        accountList.addAll(getAccountManager().getAccountList());
        for (int i = 0; i < accountList.size(); i++){
            accountList.get(i).setSelected(true);
        }

    }

    private AccountPassCodeManager getAccountManager() {
        if (manager == null){
            manager = AccountPassCodeManager.getInstance();
        }

        return manager;
    }

    @Subscribe
    public void onEventMainThread(Integer result){
        // 列表数据变化，刷新
        if (result.intValue() == EventBusConst.REFRESH){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so no events reach the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
