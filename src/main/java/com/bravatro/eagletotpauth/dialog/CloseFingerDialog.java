/*
 * Runs a small non-cancelable fingerprint prompt and reports each outcome to an
 * OnCloseAuthenticationListener. Construction sets the layout and size and wires the cancel text.
 * It starts sensor authentication only when the device has fingerprint hardware and at least one
 * enrolled fingerprint. onStop cancels the active CancellationSignal and onStart opens a new
 * session if that signal was cancelled, so a null signal means the sensor was never used. A
 * rejected finger reports false, a match reports true, and a lockout error reports cooling; the
 * dialog never dismisses itself.
 */
package com.bravatro.eagletotpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravatro.eagletotpauth.R;

public class CloseFingerDialog extends Dialog{
    private Context context;
    /**
     * Kept as a field so onStart can call authenticate again after a stop.
     */
    private FingerprintManagerCompat manager;
    /**
     * Stays null when the device lacks hardware or enrolled fingerprints, which makes onStart and
     * onStop skip all sensor work.
     */
    private CancellationSignal cancellationSignal;

    /**
     * All three constructors call initDialog after super, so the layout is set on an already
     * created dialog window.
     */
    public CloseFingerDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
        initDialog(context);
    }

    public CloseFingerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialog(context);
    }

    protected CloseFingerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    /**
     * The content view must be set before findViewById, because the cancel text lookup searches
     * that layout.
     */
    private void initDialog(Context context) {
        setContentView(R.layout.dialog_setting_finger);
        this.context = context;
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Back presses and outside taps cannot close the dialog, which leaves the cancel text as
        // its own way out.
        setCancelable(false);
        findViewById(R.id.tv_cancel_finger_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reports the request; dismissing the dialog is left to the listener.
                onCloseAuthenticationListener.cancelFingerDialog();
            }
        });
        manager = FingerprintManagerCompat.from(context);
        //判断设备是否支持指纹，并且是否拥有指纹
        if (manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
            cancellationSignal = new CancellationSignal();
            // Passes no crypto object, flags 0 and no handler; results arrive through a new
            // MyCallBack that reads this dialog's listener field.
            manager.authenticate(null, 0, cancellationSignal, new MyCallBack(), null);
        }
    }

    // Dismissing the dialog stops the sensor listening; showing it again listens anew.
    @Override
    protected void onStart() {
        super.onStart();
        // isCanceled is false on the first show because the constructor has just started a
        // session, so no second session is opened; it becomes true only after onStop.
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
            manager.authenticate(null, 0, cancellationSignal, new MyCallBack(), null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling frees the sensor while the dialog is hidden; onStart sees the cancelled
        // signal and restarts.
        if (cancellationSignal != null)
            cancellationSignal.cancel();
    }

    /**
     * Host callbacks for the cancel press, the result of each attempt, and a sensor lockout.
     */
    public interface OnCloseAuthenticationListener {
        void cancelFingerDialog();
        void authenticationResult(boolean isSuccess);
        void fingerPrintCooling();
    }

    /**
     * Read each time a callback fires, so a listener set after construction still receives later
     * events.
     */
    private OnCloseAuthenticationListener onCloseAuthenticationListener;

    public void setOnAuthenticationListener(OnCloseAuthenticationListener onAuthenticationListener) {
        this.onCloseAuthenticationListener = onAuthenticationListener;
    }

    /**
     * Inner (non-static) so it can reach the enclosing dialog's listener field.
     */
    public class MyCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        public MyCallBack() {
        }

        private static final String TAG = "MyCallBack";

        // 当出现错误的时候回调此函数
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // 尝试次数过多，指纹被锁定
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                // Only the lockout code reaches the listener; any other error code is dropped
                // here.
                onCloseAuthenticationListener.fingerPrintCooling();
            }
        }

        // 当指纹验证失败的时候会回调此函数
        @Override
        public void onAuthenticationFailed() {
            // Each rejected finger reports false at once; this callback keeps no attempt counter.
            if(onCloseAuthenticationListener != null)
                onCloseAuthenticationListener.authenticationResult(false);
        }

        /**
         * Help hints such as a partial or dirty read are ignored.
         */
        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence help) {
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // Reports success but leaves the dialog open; the listener decides whether to dismiss
            // it.
            if(onCloseAuthenticationListener != null)
                onCloseAuthenticationListener.authenticationResult(true);
        }
    }
}
