/*
 * Base for the app's activities. It registers each one with MyApplication and shows a fingerprint
 * or gesture lock when the app comes back to the foreground. The static foregroundCount is shared
 * by all subclasses and counts started-but-not-stopped activities, so onStart shows a lock only
 * when it is zero. onStop decrements the count and, at zero, dismisses the dialogs. The static
 * isShowLock lets a caller suppress the next lock through setIsShowLock(false), and onStart resets
 * it to true. Failed, cancelled or locked-out verification ends in exitApp, which finishes every
 * registered activity.
 */
package com.bravatro.eagletotpauth.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.app.MyApplication;
import com.bravatro.eagletotpauth.dialog.FingerDialog;
import com.bravatro.eagletotpauth.dialog.GestureDialog;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    private FingerprintManagerCompat manager;
    private FingerDialog fingerDialog;
    private GestureDialog gestureDialog;
    /**
     * Example: moving from A to B starts B before A stops, so the count goes 1 to 2 to 1, never
     * reaches zero, and no lock is shown; leaving the app drops it to 0.
     */
    private static int  foregroundCount = 0;
    private boolean isFingerLock;
    private boolean isGestureLock;
    /**
     * Static, so a suppression set from one activity applies to whichever activity starts next; it
     * is consumed by a single onStart.
     */
    private static boolean isShowLock = true;
    private boolean isLauncher;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //只在应用从后台回到前台时显示锁
       if (foregroundCount <= 0){
           // The lock flags are reread from SPManager on each return to the foreground, so
           // settings changes take effect the next time.
           isFingerLock = SPManager.getInstance().getBoolean(Utils.IS_FINGER_LOCK);
           isGestureLock = SPManager.getInstance().getBoolean(Utils.IS_GESTURE_LOCK);
           isLauncher = SPManager.getInstance().getBoolean(Utils.IS_LAUNCHER_LOCK);
           // Fingerprint wins when both locks are on, and both need the launcher flag. Without
           // fingerprint hardware or an enrolled finger the gesture lock is shown instead, and with
           // no gesture lock the fingerprint dialog still shows: it can only be cancelled.
           manager = FingerprintManagerCompat.from(this);
           if (isFingerLock && isLauncher && isShowLock
                   && (!isGestureLock || (manager.isHardwareDetected() && manager.hasEnrolledFingerprints()))){
               // The dialog is reused while it exists; onStop and the fallback paths set it to
               // null so a fresh one is built later.
               if (fingerDialog == null){
                   fingerDialog = new FingerDialog(this);
               }
               fingerDialog.setOnAuthenticationListener(onAuthenticationListener);
               fingerDialog.show();
           }else if (isGestureLock && isLauncher && isShowLock){
               if (gestureDialog == null){
                   gestureDialog = new GestureDialog(this);
               }
               gestureDialog.setOnMoreTwoFailListener(onMoreTwoFailListener);
               gestureDialog.show();
           }
       }

        // Reset after the check, so setIsShowLock(false) skips exactly one lock opportunity.
        isShowLock = true;
        foregroundCount++;
    }

    private FingerDialog.OnAuthenticationListener onAuthenticationListener = new FingerDialog.OnAuthenticationListener() {
        @Override
        public void authenticationResult(boolean results) {
            // Only a failed result is handled; a success needs no action here.
            if (!results){
                // If the gesture lock is enabled, a failed fingerprint falls back to it; otherwise
                // the app shows a toast and exits.
                if (isGestureLock && isLauncher){
                    if (fingerDialog != null){
                        fingerDialog.dismiss();
                        fingerDialog = null;
                    }
                    if (gestureDialog == null){
                        gestureDialog = new GestureDialog(BaseActivity.this);
                    }
                    gestureDialog.setOnMoreTwoFailListener(onMoreTwoFailListener);
                    gestureDialog.show();

                }else {
                    Toast.makeText(BaseActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
                    //等待200ms
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitApp();
                        }
                    },200);
                }
            }
        }

        @Override
        public void cancelFingerDialog() {
            // Cancelling the fingerprint dialog closes the whole app, so the lock cannot be
            // dismissed to reach the content.
            exitApp();
        }

        @Override
        public void fingerPrintCooling() {
            Toast.makeText(BaseActivity.this, getString(R.string.try_again_after_30_seconds), Toast.LENGTH_SHORT).show();
            if (isGestureLock && isLauncher){
                if (fingerDialog != null){
                    fingerDialog.dismiss();
                    fingerDialog = null;
                }
                if (gestureDialog == null){
                    gestureDialog = new GestureDialog(BaseActivity.this);
                }
                gestureDialog.setOnMoreTwoFailListener(onMoreTwoFailListener);
                gestureDialog.show();
            }else {
                exitApp();
            }
        }
    };

    private GestureDialog.OnMoreTwoFailListener onMoreTwoFailListener = new GestureDialog.OnMoreTwoFailListener() {

        @Override
        public void OnMoreTwoFail(boolean moreTwoFail) {
            // Only true triggers the exit; success and cancel callbacks are empty here.
            if (moreTwoFail){
                Toast.makeText(BaseActivity.this, getString(R.string.vertif_fail), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The gesture dialog is dismissed before exitApp finishes the activities
                        // that host it.
                        if (gestureDialog != null){
                            gestureDialog.dismiss();
                            gestureDialog = null;
                        }
                        exitApp();
                    }
                },200);
            }
        }

        @Override
        public void OnVerifySuccess(boolean success) {
        }

        @Override
        public void OnCancelListener() {
        }
    };

    @Override
    protected void onStop() {
        // The decrement pairs with the increment in onStart; at zero, both dialogs are dropped so
        // the next return to the foreground builds new ones.
        foregroundCount--;
        if (foregroundCount <= 0){
            if (gestureDialog != null){
                gestureDialog.dismiss();
                gestureDialog = null;
            }
            if (fingerDialog != null){
                fingerDialog.dismiss();
                fingerDialog = null;
            }
        }
        super.onStop();
    }


    /**
     * 获取正在运行的activity的名字
     */
    private String getRunningActivityName(){
        ActivityManager activityManager= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // 取最上层任务的栈顶Activity
        return activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    /**
     * Finishes every activity registered through onCreate, via MyApplication.
     */
    public void exitApp(){
        MyApplication.getInstance().finishAllActivity();
    }

    /**
     * Overwrites the shared counter for all activities; setting it to 0 makes the next onStart
     * show the lock.
     */
    public void setForegroundCount(int count){
        foregroundCount = count;
    }

    public int getForegroundCount() {
        return foregroundCount;
    }

    public void setIsShowLock(boolean isShowLock){
        BaseActivity.isShowLock = isShowLock;
    }
}
