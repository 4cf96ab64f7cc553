/*
 * Shows a full-screen, non-cancelable gesture unlock that checks a drawn pattern against the one
 * SPManager holds under Utils.PWD_GESTURE. A pattern string shorter than 4 characters only shows a
 * toast. A match shows a success toast, reports OnVerifySuccess, resets the mismatch counter and
 * dismisses the dialog. A mismatch raises the counter: the second mismatch reports OnMoreTwoFail,
 * and the others show a retry toast. setCancel optionally shows a cancel icon and makes the
 * top-left area report a cancel request.
 */
package com.bravatro.eagletotpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;
import com.bravatro.eagletotpauth.view.gesturepassword.GestureLockViewGroup;

public class GestureDialog extends Dialog {

    /**
     * Used for toasts and string lookups in the gesture callback.
     */
    private Context context;

    public GestureDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
        initDialog(context);
    }

    public GestureDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialog(context);
    }

    protected GestureDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    private GestureLockViewGroup gestureView;
    private TextView tvTitle;
    /**
     * Kept so setCancel can make the cancel icon visible after construction.
     */
    private ImageView ivCancel;
    private void initDialog(Context context) {
        setContentView(R.layout.dialog_gesture);
        this.context = context;
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Back presses and outside taps cannot close it; a match or the optional cancel area is
        // the way out.
        setCancelable(false);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(context.getString(R.string.unlock_gesture_password));
        ivCancel = findViewById(R.id.iv_cancel);
        gestureView = findViewById(R.id.gestureLockViewGroup);
        gestureView.setOnGestureLockViewListener(onGestureLockViewListener);
    }

    /**
     * Field initializers run after super() and before initDialog, so this listener exists when it
     * is passed to the view.
     */
    private GestureLockViewGroup.OnGestureLockViewListener onGestureLockViewListener = new GestureLockViewGroup
            .OnGestureLockViewListener() {
        @Override
        public void onBlockSelected(int cId) {
        }


        @Override
        public void onGesturePwdReturnStr(String pwdStr) {
            // For example, a 3-character string shows the toast without changing count.
            if(pwdStr.length()<4){
                Toast.makeText(context,context.getString(R.string.connection_points_more_3),Toast.LENGTH_SHORT).show();
            }else{
                // TextUtils.equals treats one null argument as unequal, so a null stored value
                // never matches a non-null pattern.
                if(TextUtils.equals(SPManager.getInstance().getString(Utils.PWD_GESTURE),pwdStr)){
                    Toast.makeText(context,context.getString(R.string.vertif_success),Toast.LENGTH_SHORT).show();
                    if(onMoreTwoFailListener != null){
                        onMoreTwoFailListener.OnVerifySuccess(true);
                    }
                    // Reset before dismissing so a later show starts with no mismatches counted.
                    count = 0;
                    dismiss();
                }else{
                    // Only a match resets count. Trace: mismatch 1 shows a toast, mismatch 2
                    // reports OnMoreTwoFail with no toast, and mismatch 3 gives count 3 and a
                    // toast again.
                    count++;
                    if (count == 2) {
                        if(onMoreTwoFailListener != null){
                            onMoreTwoFailListener.OnMoreTwoFail(true);
                        }
                    }else{
                        Toast.makeText(context,context.getString(R.string.wrong_pattern_please_again),Toast.LENGTH_SHORT).show();
                    }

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

    /**
     * Mismatches since the last match; it persists across dismiss and show.
     */
    private int count;

    /**
     * OnMoreTwoFail and OnVerifySuccess are called only with true here.
     */
    public interface OnMoreTwoFailListener {
        void OnMoreTwoFail(boolean isMoreTwoFail);
        void OnVerifySuccess(boolean isSuccess);
        void OnCancelListener();
    }

    private OnMoreTwoFailListener onMoreTwoFailListener;

    public void setOnMoreTwoFailListener(OnMoreTwoFailListener onMoreTwoFailListener) {
        this.onMoreTwoFailListener = onMoreTwoFailListener;
    }

    /**
     * ivCancel is set in initDialog, so this can be called any time after construction.
     */
    public void setCancel() {
        ivCancel.setVisibility(View.VISIBLE);
        findViewById(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reports the request; dismissing is left to the listener.
                if(onMoreTwoFailListener != null){
                    onMoreTwoFailListener.OnCancelListener();
                }
            }
        });
    }

}
