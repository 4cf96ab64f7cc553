/*
 * Wraps a plain Dialog built from a layout resource, sized to full width and content height and
 * placed by the given gravity. The constructors build and configure the dialog at once, so callers
 * can read views from getDialogView before calling show.
 */
package com.bravatro.eagletotpauth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravatro.eagletotpauth.R;

/**
 *
 * 自定义Dialog
 */

public class CustomDialog {

    private View dialogView;
    private Context context;
    /**
     * Set by both constructors, so it is non-null once construction ends.
     */
    private Dialog dialog;
    private int layoutRes;
    /**
     * Only the four-argument constructor stores this; the other uses the bottom_dialog style.
     */
    private int themeResId;
    private int gravity;

    public CustomDialog( int layoutRes,int gravity,Context context) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        if (dialog == null)
            dialog = new Dialog(context,R.style.bottom_dialog);
        initDialog();
    }

    public CustomDialog( int layoutRes,int themeResId,int gravity,Context context) {
        this.context = context;
        this.themeResId = themeResId;
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        if (dialog == null)
            dialog = new Dialog(context,themeResId);
        initDialog();
    }

    private void initDialog() {
        // Inflating with a null root drops the root view's layout_ parameters; the window size is
        // set below.
        dialogView = LayoutInflater.from(context).inflate(layoutRes,null);
        dialog.setContentView(dialogView);
        Window w = dialog.getWindow();
        //设置宽高
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        //设置对话框位置
        if(gravity==0) {
            w.setGravity(Gravity.BOTTOM);//默认：bottom
        }else{
            w.setGravity(gravity);
        }
    }

    public void show(){
        if (dialog!=null && dialogView!=null) {
            dialog.show();
        }
    }

    public void dismiss(){
        // The isShowing check turns a repeated dismiss call into a no-op.
        if (dialog!=null &&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public View getDialogView() {
        return dialogView;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
