/*
 * Builds and shows a centered, wrap-sized red packet popup from a layout resource, fills two text
 * views with the given amount and message, and wires a close icon and an open icon. showDialog
 * must run before setOnDismissListener, because the listener attaches to the dialog it creates;
 * close() then sets that field to null.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.view.floatball.FloatBallDialog;

public class RedPacketDialog {

    private Context mContext;
    private View inflate;
    private Dialog dialog;

    /**
     * Each call inflates a new view and replaces the stored dialog. Touches outside the popup do
     * not cancel it.
     */
    public void showDialog(Context context, String money, String content) {
        mContext = context;
        inflate = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "red_packet_dialog"), null);

        dialog = new Dialog(context, ResourcesUtil.getStyleId(context, "custom_dialog"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // initComponent runs after show(), reading views from the inflated layout that the showing
        // dialog now holds.
        dialog.create();
        dialog.show();


        initComponent(money, content);

    }


    private void initComponent(String money, String content) {
        // iv_avatar is looked up as a TextView and shows the money string.
        TextView avatar = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "iv_avatar"));
        avatar.setText(money);
        TextView tv_name = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_name"));
        tv_name.setText(content);
        //关闭按钮
        ImageView closeButton = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "iv_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        //开红包按钮
        ImageView open = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "iv_open"));
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏弹框
                close();
                // The popup is replaced by a FloatBallDialog on the SDK's current activity, with
                // true as its second argument.
                new FloatBallDialog(SDK.getInstance().getActivity(), true).show();

            }
        });

    }


    /**
     * 关闭弹框
     */
    public void close() {
        // Setting dialog to null makes later close() calls do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * dialog is null before showDialog and after close, so this must be called in between. The
     * callback runs on every dismissal, including from both buttons.
     */
    public void setOnDismissListener(SdkCallback sdkCallback) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sdkCallback.onSuccess();
            }
        });
    }
}
