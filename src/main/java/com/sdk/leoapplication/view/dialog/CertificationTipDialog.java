/*
 * First step of real-name verification: a centered prompt that can be left only through its two
 * buttons. Close dismisses it and reports onFail to the caller. Confirm opens a
 * CertificationConfirmDialog on SDK's current activity while this prompt stays open, and when that
 * form succeeds this prompt reports onSuccess and then closes itself.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.ResourcesUtil;

public class CertificationTipDialog {

    private Dialog dialog;
    private View inflate;
    private Context mContext;
    private SdkCallback mSdkCallback;

    public void showDialog(Context activity, SdkCallback callback){        //实名认证提示弹框
        mSdkCallback = callback;
        mContext = activity;
        inflate = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "realname_tips_dialog"), null);

        dialog = new Dialog(activity, ResourcesUtil.getStyleId(mContext, "custom_dialog"));
        // Only an explicit button press closes this dialog; touches outside and the back key are
        // ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setContentView(inflate);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置弹框属性
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.create();
        dialog.show();

        TextView close = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes before reporting, so the caller gets onFail with the prompt already gone.
                close();
                mSdkCallback.onFail();

            }
        });
        TextView confirm = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 二次确认弹出
                CertificationConfirmDialog confirmDialog = new CertificationConfirmDialog();
                // Uses SDK's current activity, not the context given to showDialog; each press of
                // confirm opens a new form.
                confirmDialog.showDialog(SDK.getInstance().getActivity(), new SdkCallback() {
                    @Override
                    public void onSuccess() {
                        // Order differs from the close button: the caller gets onSuccess while
                        // this prompt is still showing, and it is dismissed afterwards.
                        mSdkCallback.onSuccess();
                        close();
                    }

                    @Override
                    public void onFail() {
                        // Passes a failure from the form on to the caller without closing this
                        // prompt.
                        mSdkCallback.onFail();
                    }
                });
            }
        });

    }

    public void close(){
        // Clearing the field makes repeated calls do nothing.
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
}
