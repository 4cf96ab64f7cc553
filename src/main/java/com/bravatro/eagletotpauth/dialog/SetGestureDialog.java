/*
 * Runs a full-screen pattern-enrolment dialog. The GestureLockViewGroup hands each finished
 * pattern as a string to onGestureLockViewListener, which counts accepted attempts in count and
 * keeps the first one in tempPwd. A matching second attempt stores the pattern through SPManager,
 * sets isSetSuccess and dismisses the dialog, while a mismatch clears the state and starts over.
 * The dismiss listener set up in initDialog reports isSetSuccess to whatever was passed to
 * setSuccessListener. resetDialog prepares a shown-again dialog by clearing the flag and counter.
 */
package com.bravatro.eagletotpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravatro.eagletotpauth.R;
import com.bravatro.eagletotpauth.utils.SPManager;
import com.bravatro.eagletotpauth.utils.Utils;
import com.bravatro.eagletotpauth.view.gesturepassword.GestureLockViewGroup;

/**
 * Two-step pattern setup. The first valid pattern is held, and the second must match it before it
 * is saved under Utils.PWD_GESTURE.
 */
public class SetGestureDialog extends Dialog {

    private GestureLockViewGroup gestureView;
    private Context context;


    public SetGestureDialog(@NonNull Context context) {
        super(context, R.style.bottom_dialog);
        initDialog(context);
    }

    public interface OnSetSuccessListener{
        void isSetSuccess(boolean isSetSuccess);
    }

    public SetGestureDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initDialog(context);
    }

    protected SetGestureDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog(context);
    }

    private TextView tvTitle;

    /**
     * Shared by every constructor. setContentView must run first because the later findViewById
     * calls look up views in that layout.
     */
    private void initDialog(Context context) {

        setContentView(R.layout.dialog_gesture);

        this.context = context;

        // Stretches the window to match the parent in both dimensions, so the dialog covers the
        // whole screen.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width= ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height= ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        // Back press can cancel, but touches outside cannot. Cancelling also dismisses, so the
        // listener then gets false.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        gestureView = findViewById(R.id.gestureLockViewGroup);
        gestureView.setOnGestureLockViewListener(onGestureLockViewListener);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(context.getString(R.string.please_draw_the_pattern));

        // Fires on every close, whatever the cause, so the outcome is reported once per dismissal
        // and reflects isSetSuccess at that moment.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(onSetSuccessListener != null){
                    onSetSuccessListener.isSetSuccess(isSetSuccess);
                }
            }
        });

    }

    private int count;
    private String tempPwd;
    private boolean isSetSuccess = false;
    private GestureLockViewGroup.OnGestureLockViewListener onGestureLockViewListener
            = new GestureLockViewGroup.OnGestureLockViewListener(){

        @Override
        public void onBlockSelected(int cId) { }

        @Override
        public void onGestureEvent(boolean matched) {

        }

        @Override
        public void onUnmatchedExceedBoundary() {

        }

        @Override
        public void onGesturePwdReturnStr(String inputCode) {
            // Patterns shorter than four characters are rejected with a toast and do not advance
            // count, so the user stays on the same step.
            if(inputCode.length() < 4){
                Toast.makeText(context, context.getString(R.string.connection_points_more_3), Toast.LENGTH_SHORT).show();
            }else{
                count++;
                // On the first accepted pattern, only the title changes and the input is kept for
                // comparison.
                if(count == 1){
                    //传递到第二次
                    tvTitle.setText(context.getString(R.string.please_draw_the_pattern_again));
                    tempPwd = inputCode;
                }else if(count == 2){
                    // TextUtils.equals also tolerates a null tempPwd and returns false instead of
                    // throwing.
                    if(TextUtils.equals(tempPwd,inputCode)){
                        //密码一致，完成修改
                        SPManager.getInstance().putString(Utils.PWD_GESTURE,inputCode);
                        // The flag is set before dismiss() so that the dismiss listener reports
                        // true.
                        isSetSuccess = true;
                        dismiss();
                        Toast.makeText(SetGestureDialog.this.context, context.getString(R.string.open_gesture_password_success), Toast.LENGTH_SHORT).show();
                    }else{
                        //失败
                        count = 0;
                        tempPwd = null;
                        Toast.makeText(SetGestureDialog.this.context, context.getString(R.string.inconsistent_input_twice), Toast.LENGTH_SHORT).show();
                        tvTitle.setText(context.getString(R.string.please_draw_the_pattern));
                    }
                }
            }
        }
    };

    private OnSetSuccessListener onSetSuccessListener;

    /**
     * Must be set before the dialog closes, or the result is not reported.
     */
    public void setSuccessListener(OnSetSuccessListener onSetSuccessListener){
        this.onSetSuccessListener = onSetSuccessListener;
    }

    /**
     * Lets one instance be shown again. For example, after a success, count returns from 2 to 0
     * and the reported result returns to false.
     */
    public void resetDialog(){
        isSetSuccess = false;
        count = 0;
        tvTitle.setText(context.getString(R.string.set_the_pattern));
    }
}
