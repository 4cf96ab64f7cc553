/*
 * Splash screen that routes to the intro or the main screen. It first makes the status and
 * navigation bars translucent. On devices with runtime permissions it asks for camera and storage
 * access, and it routes only once the answer arrives. Older devices route at once. Routing waits
 * 500 ms, picks FirstLauncherActivity when Utils.isFirstLauncher() is true and MainActivity
 * otherwise, and finishes the splash.
 */
package com.bravatro.eagletotpauth.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.utils.Utils;

/**
 * @Description: 启动页
 */
public class LauncherActivity extends AppCompatActivity {

    private String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Compared in onRequestPermissionsResult to recognise the answer to this request; other codes
     * do not route.
     */
    private final int PERMS_REQUEST_CODE = 200;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        openImmerseStatusBarMode(this);
        setContentView(R.layout.activity_launcher);
        super.onCreate(savedInstanceState);

        // Runtime permission requests exist from API 23, the first level above LOLLIPOP_MR1. Older
        // versions grant permissions at install time, so they route at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(perms, PERMS_REQUEST_CODE);
        } else {
            routeAfterDelay();
        }

    }

    /**
     * Goes to the guide on first launch, otherwise to the main screen, after 500 ms.
     */
    private void routeAfterDelay() {
        // A Handler created here is bound to the main thread's looper, so run() executes on the UI
        // thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                if (Utils.isFirstLauncher()) {
                    intent = new Intent(LauncherActivity.this, FirstLauncherActivity.class);
                } else {
                    intent = new Intent(LauncherActivity.this, MainActivity.class);
                }
                startActivity(intent);
                // Finishing takes the splash off the back stack, so Back from the next screen does
                // not land here.
                finish();
            }
        }, 500);
    }

    /**
     * 设置状态栏全透明
     */
    public static void openImmerseStatusBarMode(Activity activity) {
        // The translucent bar flags exist from API 19 (KITKAT). On older versions the window is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        // Only PERMS_REQUEST_CODE leads on; an answer with any other code leaves the splash on
        // screen.
        switch (permsRequestCode) {

            case PERMS_REQUEST_CODE:

                // The route is scheduled whether or not the permissions were granted, also for
                // an interrupted request, which delivers an empty result array. Without the camera
                // only scanning is unavailable.
                routeAfterDelay();

                break;
        }

    }
}
