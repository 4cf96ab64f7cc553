/*
 * Settings screen for the app lock. It chooses where the lock applies: the no-need row, the launch
 * row or the edit/export row. It also turns fingerprint and gesture passwords on and off. All
 * state is five booleans read from SPManager in initData; every change writes its flag back and
 * updates the matching check mark or slide switch. Moving the lock point needs an existing
 * password first. resId records the tapped row, and switchStartType opens a verify dialog, trying
 * fingerprint before gesture. switchSuccess or switchFail then acts on the result and clears
 * resId. Every dialog except the gesture-setting one is created lazily and set to null after
 * dismissal.
 */
package com.bravatro.eagletotpauth.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.leaking.slideswitch.SlideSwitch;
import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.dialog.CloseFingerDialog;
import com.bravatro.eagletotpauth.dialog.CloseGestureDialog;
import com.bravatro.eagletotpauth.dialog.SetFingerDialog;
import com.bravatro.eagletotpauth.dialog.SetGestureDialog;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;

/**
 * @Description: 锁页面
 */
public class LockActivity extends BaseActivity {

    private View llSetLockType, llFinger;
    private ImageView ivNoNeed, ivLauncher, ivEditExport;
    private SlideSwitch fingerSlideSwitch, gestureSlideSwitch;

    private SPManager spManager;
    /**
     * The first three flags are the lock-point choice, shown by ivNoNeed, ivLauncher and
     * ivEditExport. The last two are the password types. Each switch method sets exactly one
     * lock-point flag true.
     */
    private boolean isStartLock, isLauncherLock, isEditExportLock, isFingerLock, isGestureLock;
    private FingerprintManagerCompat manager;
    private SetFingerDialog setFingerDialog;
    private SetGestureDialog setGestureDialog;
    private CloseGestureDialog closeGestureDialog;
    private CloseFingerDialog closeFingerDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        // Must run first, because initView reads the flags it loads.
        initData();

        initView();

        // Runs after initView, which finds the switches and creates setGestureDialog that get
        // listeners here.
        initClicklistener();

    }

    private void initData() {
        spManager = SPManager.getInstance();
        isStartLock = spManager.getBoolean(Utils.IS_START_LOCK);
        isLauncherLock = spManager.getBoolean(Utils.IS_LAUNCHER_LOCK);
        isEditExportLock = spManager.getBoolean(Utils.IS_EDIT_EXPORT_LOCK);
        isFingerLock = spManager.getBoolean(Utils.IS_FINGER_LOCK);
        isGestureLock = spManager.getBoolean(Utils.IS_GESTURE_LOCK);
    }

    private void initView() {
        setGestureDialog = new SetGestureDialog(this);
        ivNoNeed = findViewById(R.id.iv_no_need);
        ivLauncher = findViewById(R.id.iv_launcher);
        ivEditExport = findViewById(R.id.iv_edit_export);
        llSetLockType = findViewById(R.id.ll_set_lock_type);
        llFinger = findViewById(R.id.ll_finger);
        fingerSlideSwitch = findViewById(R.id.finger_slideswitch);
        gestureSlideSwitch = findViewById(R.id.gesture_slideswitch);
        // 判断是否全部关闭
        if (!isStartLock && !isLauncherLock && !isEditExportLock) {
            // Falls back to the no-need row and saves it, so a check mark is always shown.
            isStartLock = true;
            spManager.putBoolean(Utils.IS_START_LOCK, true);
        }
        // 判断是否都没有锁密码
        if (!isFingerLock && !isGestureLock) {
            // With no password of either kind, any stored lock point is reset to no-need and all
            // three flags are written back.
            isStartLock = true;
            isLauncherLock = false;
            isEditExportLock = false;
            spManager.putBoolean(Utils.IS_START_LOCK, true);
            spManager.putBoolean(Utils.IS_LAUNCHER_LOCK, false);
            spManager.putBoolean(Utils.IS_EDIT_EXPORT_LOCK, false);
        }
        if (isStartLock) {
            ivNoNeed.setVisibility(View.VISIBLE);
            // Under no-need the password section is hidden. It reappears only after switchLauncher
            // or switchEditExport.
            llSetLockType.setVisibility(View.GONE);
        }
        if (isLauncherLock) {
            ivLauncher.setVisibility(View.VISIBLE);
        }
        if (isEditExportLock) {
            ivEditExport.setVisibility(View.VISIBLE);
        }
        manager = FingerprintManagerCompat.from(this);
        // The fingerprint row stays only with hardware present, at least one enrolled fingerprint
        // and API 23 or higher. Otherwise it is hidden, while isFingerLock keeps its stored value.
        if (manager.isHardwareDetected() && manager.hasEnrolledFingerprints() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isFingerLock) {
                fingerSlideSwitch.setState(true);
            }
        } else {
            llFinger.setVisibility(View.GONE);
        }

        if (isGestureLock) {
            gestureSlideSwitch.setState(true);
        }
    }

    private void initClicklistener() {
        findViewById(R.id.view_top_left).setOnClickListener(onClickListener);
        findViewById(R.id.ll_no_need).setOnClickListener(onClickListener);
        findViewById(R.id.ll_launcher).setOnClickListener(onClickListener);
        findViewById(R.id.ll_edit_export).setOnClickListener(onClickListener);
        fingerSlideSwitch.setSlideListener(fingerSlideListener);
        gestureSlideSwitch.setSlideListener(gestureSlideListener);
        setGestureDialog.setSuccessListener(onSetSuccessListener);
    }

    private SlideSwitch.SlideListener fingerSlideListener = new SlideSwitch.SlideListener() {
        @Override
        public void open() {
            // Acts only when fingerprint is off. isFingerLock turns true later, and only from
            // onSetAuthenticationListener on success.
            if (!isFingerLock) {
                if (setFingerDialog == null) {
                    setFingerDialog = new SetFingerDialog(LockActivity.this);
                }
                setFingerDialog.resetDialog();
                setFingerDialog.setOnAuthenticationListener(onSetAuthenticationListener);
                setFingerDialog.show();
            }
        }

        @Override
        public void close() {
            // Acts only when fingerprint is on. The flag changes only in
            // onCloseAuthenticationListener after verification.
            if (isFingerLock) {
                if (closeFingerDialog == null) {
                    closeFingerDialog = new CloseFingerDialog(LockActivity.this);
                }
                closeFingerDialog.setOnAuthenticationListener(onCloseAuthenticationListener);
                closeFingerDialog.show();
            }
        }
    };

    private SlideSwitch.SlideListener gestureSlideListener = new SlideSwitch.SlideListener() {
        @Override
        public void open() {
            if (!isGestureLock) {
                // The gesture flag is set and saved before the dialog shows. onSetSuccessListener
                // turns it back off if setting fails.
                isGestureLock = true;
                spManager.putBoolean(Utils.IS_GESTURE_LOCK, true);
                setGestureDialog.resetDialog();
                setGestureDialog.show();
            }
        }

        @Override
        public void close() {
            if (isGestureLock) {
                if (closeGestureDialog == null) {
                    closeGestureDialog = new CloseGestureDialog(LockActivity.this);
                }
                // Uses onOnlyCloseGestureListener, which only turns gesture off. The shared
                // closeGestureDialog gets its listener again before each show, because
                // switchStartType installs a different one.
                closeGestureDialog.setOnCloseGestureListener(onOnlyCloseGestureListener);
                closeGestureDialog.show();
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_top_left:
                    // The top-left view closes the screen; the three rows ask for a lock-point
                    // change.
                    finish();
                    break;
                case R.id.ll_no_need:
                    switchStartType(R.id.ll_no_need);
                    break;
                case R.id.ll_launcher:
                    switchStartType(R.id.ll_launcher);
                    break;
                case R.id.ll_edit_export:
                    switchStartType(R.id.ll_edit_export);
                    break;
            }
        }
    };

    /**
     * The row id waiting for verification between switchStartType and its callback. 0 matches no
     * case in switchSuccess or switchFail, so a late callback changes nothing.
     */
    private int resId;

    private void switchStartType(int resId) {
        this.resId = resId;
        // With no password set, the change applies at once. For example, tapping ll_launcher calls
        // switchLauncher with no dialog.
        if (!isFingerLock && !isGestureLock) {
            switchSuccess();
        } else {
            // Fingerprint is tried first when both passwords exist. A failed fingerprint falls
            // back to gesture in onCloseFingerListener.
            if (isFingerLock) {
                if (closeFingerDialog == null) {
                    closeFingerDialog = new CloseFingerDialog(this);
                }
                closeFingerDialog.setOnAuthenticationListener(onCloseFingerListener);
                closeFingerDialog.show();
            } else if (isGestureLock) {
                if (closeGestureDialog == null) {
                    closeGestureDialog = new CloseGestureDialog(this);
                }
                closeGestureDialog.setOnCloseGestureListener(onCloseGestureListener);
                closeGestureDialog.show();
            }
        }
    }

    private CloseFingerDialog.OnCloseAuthenticationListener onCloseFingerListener = new CloseFingerDialog.OnCloseAuthenticationListener() {
        @Override
        public void authenticationResult(boolean isSuccess) {
            if (isSuccess) {
                if (closeFingerDialog != null) {
                    closeFingerDialog.dismiss();
                    closeFingerDialog = null;
                }
                switchSuccess();
            } else {
                // With gesture also set, a failed fingerprint goes on to gesture verification and
                // leaves resId pending, rather than failing the switch.
                if (isGestureLock) {
                    if (closeFingerDialog != null) {
                        closeFingerDialog.dismiss();
                        closeFingerDialog = null;
                    }
                    if (closeGestureDialog == null) {
                        closeGestureDialog = new CloseGestureDialog(LockActivity.this);
                    }
                    closeGestureDialog.setOnCloseGestureListener(onCloseGestureListener);
                    closeGestureDialog.show();
                } else {
                    // switchFail runs while resId still names the row, so its toast fits the row;
                    // it then clears resId.
                    switchFail();
                    if (closeFingerDialog != null) {
                        closeFingerDialog.dismiss();
                        closeFingerDialog = null;
                    }
                }
            }
        }

        @Override
        public void cancelFingerDialog() {
            switchFail();
            if (closeFingerDialog != null) {
                closeFingerDialog.dismiss();
                closeFingerDialog = null;
            }
        }

        @Override
        public void fingerPrintCooling() {
            // Shows the wait message and drops the dialog without calling switchFail, so resId
            // stays set until the next switchStartType overwrites it.
            Toast.makeText(LockActivity.this, getString(R.string.try_again_after_30_seconds), Toast.LENGTH_SHORT).show();
            if (closeFingerDialog != null) {
                closeFingerDialog.dismiss();
                closeFingerDialog = null;
            }
        }
    };

    private CloseGestureDialog.OnCloseGestureListener onCloseGestureListener = new CloseGestureDialog.OnCloseGestureListener() {
        @Override
        public void onVerifyListener(boolean isSuccess) {
            // Either result ends the pending change, and the dialog is always dropped.
            if (isSuccess) {
                switchSuccess();
            } else {
                switchFail();
            }
            if (closeGestureDialog != null) {
                closeGestureDialog.dismiss();
                closeGestureDialog = null;
            }
        }
    };

    /**
     * Choosing no-need clears both passwords too. All five flags are saved, both switches are
     * turned off and the password section is hidden.
     */
    private void switchNoNeedSuccess() {
        isStartLock = true;
        isLauncherLock = false;
        isEditExportLock = false;
        isFingerLock = false;
        isGestureLock = false;
        spManager.putBoolean(Utils.IS_START_LOCK, isStartLock);
        spManager.putBoolean(Utils.IS_LAUNCHER_LOCK, isLauncherLock);
        spManager.putBoolean(Utils.IS_EDIT_EXPORT_LOCK, isEditExportLock);
        spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
        spManager.putBoolean(Utils.IS_GESTURE_LOCK, isGestureLock);
        ivNoNeed.setVisibility(View.VISIBLE);
        ivLauncher.setVisibility(View.INVISIBLE);
        ivEditExport.setVisibility(View.INVISIBLE);
        fingerSlideSwitch.setState(false);
        gestureSlideSwitch.setState(false);
        llSetLockType.setVisibility(View.GONE);
    }

    /**
     * Makes edit/export the only lock point, leaves both password flags as they are, and shows the
     * password section if it was hidden.
     */
    private void switchEditExport() {
        isStartLock = false;
        isLauncherLock = false;
        isEditExportLock = true;
        spManager.putBoolean(Utils.IS_START_LOCK, isStartLock);
        spManager.putBoolean(Utils.IS_LAUNCHER_LOCK, isLauncherLock);
        spManager.putBoolean(Utils.IS_EDIT_EXPORT_LOCK, isEditExportLock);
        ivNoNeed.setVisibility(View.INVISIBLE);
        ivLauncher.setVisibility(View.INVISIBLE);
        ivEditExport.setVisibility(View.VISIBLE);
        if (llSetLockType.getVisibility() == View.GONE) {
            llSetLockType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as switchEditExport, but the launch row is the only lock point.
     */
    private void switchLauncher() {
        isStartLock = false;
        isLauncherLock = true;
        isEditExportLock = false;
        spManager.putBoolean(Utils.IS_START_LOCK, isStartLock);
        spManager.putBoolean(Utils.IS_LAUNCHER_LOCK, isLauncherLock);
        spManager.putBoolean(Utils.IS_EDIT_EXPORT_LOCK, isEditExportLock);
        ivNoNeed.setVisibility(View.INVISIBLE);
        ivLauncher.setVisibility(View.VISIBLE);
        ivEditExport.setVisibility(View.INVISIBLE);
        if (llSetLockType.getVisibility() == View.GONE) {
            llSetLockType.setVisibility(View.VISIBLE);
        }
    }

    public void switchSuccess() {
        // Applies the change named by resId. Only the no-need row shows the close-lock message;
        // the other two share the switch message.
        switch (resId) {
            case R.id.ll_edit_export:
                Toast.makeText(this, getString(R.string.switch_lock_interface_success), Toast.LENGTH_SHORT).show();
                switchEditExport();
                break;
            case R.id.ll_launcher:
                Toast.makeText(this, getString(R.string.switch_lock_interface_success), Toast.LENGTH_SHORT).show();
                switchLauncher();
                break;
            case R.id.ll_no_need:
                Toast.makeText(this, getString(R.string.close_lock_success), Toast.LENGTH_SHORT).show();
                switchNoNeedSuccess();
                break;
        }
        // Clearing resId ends the pending change, so only one result is ever applied per tap.
        resId = 0;
    }

    public void switchFail() {
        // No flag changes on failure; the earlier lock point stays, and only a message and the
        // reset of resId happen.
        switch (resId) {
            case R.id.ll_edit_export:
                Toast.makeText(this, getString(R.string.switch_lock_interface_fail), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_launcher:
                Toast.makeText(this, getString(R.string.switch_lock_interface_fail), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_no_need:
                Toast.makeText(this, getString(R.string.close_lock_fail), Toast.LENGTH_SHORT).show();
                break;
        }
        resId = 0;
    }

    private SetGestureDialog.OnSetSuccessListener onSetSuccessListener = new SetGestureDialog.OnSetSuccessListener() {
        @Override
        public void isSetSuccess(boolean isSetSuccess) {
            // Only failure is handled. On success, isGestureLock is already true from
            // gestureSlideListener.open.
            if (!isSetSuccess) {
                Toast.makeText(LockActivity.this, getString(R.string.open_gesture_password_fail), Toast.LENGTH_SHORT).show();
                isGestureLock = false;
                gestureSlideSwitch.setState(isGestureLock);
                spManager.putBoolean(Utils.IS_GESTURE_LOCK, isGestureLock);
            }
        }
    };

    private SetFingerDialog.OnSetAuthenticationListener onSetAuthenticationListener = new SetFingerDialog.OnSetAuthenticationListener() {
        @Override
        public void authenticationResult(boolean isSuccess) {
            // Both outcomes bring the flag, the switch and the saved value into line with the
            // result, then drop the dialog.
            if (!isSuccess) {
                isFingerLock = false;
                fingerSlideSwitch.setState(isFingerLock);
                spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
                Toast.makeText(LockActivity.this, getString(R.string.open_finger_password_fail), Toast.LENGTH_SHORT).show();
            } else {
                isFingerLock = true;
                fingerSlideSwitch.setState(isFingerLock);
                spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
                Toast.makeText(LockActivity.this, getString(R.string.open_finger_password_success), Toast.LENGTH_SHORT).show();
            }
            if (setFingerDialog != null) {
                setFingerDialog.dismiss();
                setFingerDialog = null;
            }
        }

        @Override
        public void cancelFingerDialog() {
            // Cancelling counts as failure: fingerprint stays off and the switch slides back.
            Toast.makeText(LockActivity.this, getString(R.string.open_finger_password_fail), Toast.LENGTH_SHORT).show();
            isFingerLock = false;
            fingerSlideSwitch.setState(isFingerLock);
            spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
            setFingerDialog.dismiss();
            setFingerDialog = null;
        }

        @Override
        public void fingerPrintCooling() {
            // Cooldown also leaves fingerprint off, with the wait message shown after the dialog
            // closes.
            isFingerLock = false;
            fingerSlideSwitch.setState(isFingerLock);
            spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
            if (setFingerDialog != null) {
                setFingerDialog.dismiss();
                setFingerDialog = null;
            }
            Toast.makeText(LockActivity.this, getString(R.string.try_again_after_30_seconds), Toast.LENGTH_SHORT).show();
        }
    };

    private CloseFingerDialog.OnCloseAuthenticationListener onCloseAuthenticationListener = new CloseFingerDialog.OnCloseAuthenticationListener() {
        @Override
        public void authenticationResult(boolean isSuccess) {
            // Only a successful check turns fingerprint off. Failure, cancel and cooldown below
            // all restore true and move the switch back on after the user slid it off.
            if (isSuccess) {
                Toast.makeText(LockActivity.this, getString(R.string.close_finger_password_success), Toast.LENGTH_SHORT).show();
                if (closeFingerDialog != null) {
                    closeFingerDialog.dismiss();
                    closeFingerDialog = null;
                }
                isFingerLock = false;
                spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
                fingerSlideSwitch.setState(isFingerLock);
            } else {
                Toast.makeText(LockActivity.this, getString(R.string.close_finger_password_fail), Toast.LENGTH_SHORT).show();
                if (closeFingerDialog != null) {
                    closeFingerDialog.dismiss();
                    closeFingerDialog = null;
                }
                isFingerLock = true;
                spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
                fingerSlideSwitch.setState(isFingerLock);
            }
        }

        @Override
        public void cancelFingerDialog() {
            Toast.makeText(LockActivity.this, getString(R.string.close_finger_password_fail), Toast.LENGTH_SHORT).show();
            if (closeFingerDialog != null) {
                closeFingerDialog.dismiss();
                closeFingerDialog = null;
            }
            isFingerLock = true;
            spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
            fingerSlideSwitch.setState(isFingerLock);
        }

        @Override
        public void fingerPrintCooling() {
            Toast.makeText(LockActivity.this, getString(R.string.close_finger_password_fail), Toast.LENGTH_SHORT).show();
            if (closeFingerDialog != null) {
                closeFingerDialog.dismiss();
                closeFingerDialog = null;
            }
            isFingerLock = true;
            spManager.putBoolean(Utils.IS_FINGER_LOCK, isFingerLock);
            fingerSlideSwitch.setState(isFingerLock);
        }
    };

    private CloseGestureDialog.OnCloseGestureListener onOnlyCloseGestureListener = new CloseGestureDialog.OnCloseGestureListener() {
        @Override
        public void onVerifyListener(boolean isSuccess) {
            // On success gesture is turned off. On failure the flag is restored to true and the
            // switch moves back on. Either way the dialog is dropped.
            if (isSuccess) {
                Toast.makeText(LockActivity.this, getString(R.string.close_gesture_password_success), Toast.LENGTH_SHORT).show();
                isGestureLock = false;
                spManager.putBoolean(Utils.IS_GESTURE_LOCK, isGestureLock);
                gestureSlideSwitch.setState(isGestureLock);
            } else {
                Toast.makeText(LockActivity.this, getString(R.string.close_gesture_password_fail), Toast.LENGTH_SHORT).show();
                isGestureLock = true;
                spManager.putBoolean(Utils.IS_GESTURE_LOCK, isGestureLock);
                gestureSlideSwitch.setState(isGestureLock);
            }
            if (closeGestureDialog != null) {
                closeGestureDialog.dismiss();
                closeGestureDialog = null;
            }
        }
    };

}
