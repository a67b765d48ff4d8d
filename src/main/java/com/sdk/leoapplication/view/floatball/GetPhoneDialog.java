/*
 * Shows a centred, content-sized waiting dialog built from the dialog_get_phone layout and
 * custom_dialog style, and closes it later. The single Dialog field is the only state: showDialog
 * sets it and dismiss clears it, so dismiss closes something only after a showDialog on the same
 * instance.
 */
package com.sdk.leoapplication.view.floatball;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sdk.leoapplication.util.ResourcesUtil;

/**
 * 一键登录取号时的等待弹窗
 */
public class GetPhoneDialog {

    /**
     * Null before the first showDialog and after dismiss. Dismiss relies on that null to do
     * nothing when it is called twice or before anything was shown.
     */
    private Dialog dialog;

    public void showDialog(Activity activity) {
        View inflate = LayoutInflater.from(activity).inflate(ResourcesUtil.getLayoutId(activity, "dialog_get_phone"), null);
        dialog = new Dialog(activity, ResourcesUtil.getStyleId(activity, "custom_dialog"));
        // Touches outside the window do not close it, so it stays up until dismiss is called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);

        Window window = dialog.getWindow();
        // Centre the window and size it to its content in both directions; setAttributes writes
        // the changed params back to the window.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a second dismiss finds null and does nothing.
            dialog = null;
        }
    }
}
