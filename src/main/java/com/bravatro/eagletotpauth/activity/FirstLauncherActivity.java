/*
 * Runs a one-time intro of three swipeable image pages in a ViewPager, fed by views built in
 * initView and handed to FirstLauncherAdapter. On creation it stores true under
 * Utils.IS_FIRST_LAUNCHER, before any page is viewed. The start button on the last page opens
 * MainActivity and closes this screen.
 */
package com.bravatro.eagletotpauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.adapter.FirstLauncherAdapter;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FirstLauncherActivity extends AppCompatActivity {

    private ViewPager pager;
    /**
     * Page images in display order; initView reads this array by page index.
     */
    private int[] images = new int[]{R.mipmap.launcher1, R.mipmap.launcher2, R.mipmap.launcher3};
    private List<View> views;
    private FirstLauncherAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_first_launcher);
        super.onCreate(savedInstanceState);

        SPManager.getInstance().putBoolean(Utils.IS_FIRST_LAUNCHER, true);
        pager = findViewById(R.id.pager);

        initView();

        pager.setAdapter(adapter = new FirstLauncherAdapter(views, this));

    }

    private void initView() {
        if (views == null) {
            views = new ArrayList<>();
        }
        View contentView;
        ImageView ivLauncher;
        // The bound of 3 must match images.length, because images[i] is read for each page.
        for (int i = 0; i < 3; i++) {
            contentView = View.inflate(this, R.layout.activity_first_launcher_item, null);
            ivLauncher = contentView.findViewById(R.id.iv_launcher);
            ivLauncher.setImageResource(images[i]);
            // Only the third page, index 2, shows the start button and wires its click.
            if (i == 2) {
                contentView.findViewById(R.id.tv_start).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.tv_start).setOnClickListener(onClickListener);
            }
            views.add(contentView);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(FirstLauncherActivity.this, MainActivity.class));
            // finish() takes the intro off the back stack, so Back from the main screen does not
            // return here.
            finish();
        }
    };
}
