/*
 * Shows a full-screen dialog that checks a drawn gesture pattern against the one SPManager holds
 * under Utils.PWD_GESTURE, and reports the verdict through OnCloseGestureListener. A pattern
 * string shorter than 4 characters only shows a toast. A longer one stores its verdict in
 * isSuccess and reports it right away. Dismissing the dialog reports the stored isSuccess again,
 * so a listener may get the same verdict twice, and a dismissal before any full-length attempt
 * reports false.
 */
package com.bravatro.eagletotpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;
import com.bravatro.eagletotpauth.view.gesturepassword.GestureLockViewGroup;

public  class CloseGestureDialog extends Dialog {

    /**
     * Used for the toast and the string lookups in the gesture callback.
     */
    private Context context;

    public CloseGestureDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
        initDialog(context);
    }

    public CloseGestureDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialog(context);
    }

    protected CloseGestureDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    private GestureLockViewGroup gestureView;
    private TextView tvTitle;
    private void initDialog(Context context) {
        setContentView(R.layout.dialog_gesture);
        this.context = context;
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // The back key closes the dialog, which fires the dismiss listener, but taps outside it do
        // not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        gestureView = findViewById(R.id.gestureLockViewGroup);
        gestureView.setOnGestureLockViewListener(onGestureLockViewListener);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(context.getString(R.string.please_draw_the_pattern));
        // Reports the last stored verdict on every dismissal, including one from the back key.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
               if(onCloseGestureListener != null)
                   onCloseGestureListener.onVerifyListener(isSuccess);
            }
        });
    }

    /**
     * Field initializers run after super() and before the constructor body, so this listener
     * already exists when initDialog hands it to the view.
     */
    private GestureLockViewGroup.OnGestureLockViewListener onGestureLockViewListener = new GestureLockViewGroup
            .OnGestureLockViewListener() {
        @Override
        public void onBlockSelected(int cId) {
        }


        @Override
        public void onGesturePwdReturnStr(String pwdStr) {
            // For example, a 3-character string shows the toast and leaves isSuccess and the
            // listener untouched.
            if(pwdStr.length()<4){
                Toast.makeText(context,context.getString(R.string.connection_points_more_3),Toast.LENGTH_SHORT).show();
            }else{
                // TextUtils.equals treats one null argument as unequal, so a null stored value
                // never matches a non-null pattern.
                if(TextUtils.equals(SPManager.getInstance().getString(Utils.PWD_GESTURE),pwdStr)){
                    // A match does not dismiss the dialog; the listener decides what happens next.
                    isSuccess = true;
                    if(onCloseGestureListener != null)
                        onCloseGestureListener.onVerifyListener(true);
                }else{
                    isSuccess = false;
                    if(onCloseGestureListener != null)
                        onCloseGestureListener.onVerifyListener(false);
                }
            }
        }

        @Override
        public void onGestureEvent(boolean matched) {
        }

        @Override
        public void onUnmatchedExceedBoundary() {
        }
    };

    public interface OnCloseGestureListener {
        void onVerifyListener(boolean isSuccess);
    }



    private String tempPwd;
    /**
     * Holds the last verdict and starts false, so the dismiss listener reports false if no
     * full-length pattern was checked.
     */
    private boolean isSuccess = false;


    /**
     * Checked for null at each use, so the dialog works with no listener set.
     */
    private OnCloseGestureListener onCloseGestureListener;

    public void setOnCloseGestureListener(OnCloseGestureListener onCloseGestureListener) {
        this.onCloseGestureListener = onCloseGestureListener;
    }

}
