/*
 * Shows a share screen whose share view sends a fixed text through an ACTION_SEND chooser. One
 * listener serves both that view and the top-left close view, which it tells apart by view id.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravatro.eagletotpauth.R;

/**
 * Shares a text about the app through the system's chooser.
 */
public class ShareAppActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        findViewById(R.id.view_top_left).setOnClickListener(onClickListener);
        findViewById(R.id.tv_share).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the two registered here fall through the switch and do nothing.
            switch (v.getId()) {
                case R.id.view_top_left:
                    finish();
                    break;
                case R.id.tv_share:
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
                    // createChooser makes the system list the apps that accept plain text, with
                    // R.string.share_to as the title.
                    startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
                    break;
            }
        }
    };
}
