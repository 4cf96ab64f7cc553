/*
 * Shows the fixed help layout and nothing else. The top-left view finishes the activity, which
 * returns to whichever screen opened it.
 */
package com.bravatro.eagletotpauth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravatro.eagletotpauth.R;

/**
 * Tells how to add, scan, edit, delete, export and lock.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
