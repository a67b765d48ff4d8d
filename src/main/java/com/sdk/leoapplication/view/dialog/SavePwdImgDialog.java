/*
 * show builds a non-cancelable dialog from layout and view names resolved through ResourcesUtil
 * and fills in the account and password. Right after showing, it calls savePanel to render the
 * panel view into a PNG. The go button is the only way out: it dismisses the dialog, then calls
 * onSuccess. Each call to show builds a new Dialog and overwrites the dialog field.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 快速注册成功：展示账号密码，并把这块面板存成图片，点击进入游戏后回调 onSuccess
 */
public class SavePwdImgDialog {

    private Activity mActivity;
    private String mUser;
    private String mPwd;
    private SdkCallback mSdkCallback;
    private Dialog dialog;

    public SavePwdImgDialog(Activity activity, String user, String pwd, SdkCallback callback) {
        mActivity = activity;
        mUser = user;
        mPwd = pwd;
        mSdkCallback = callback;
    }

    public void show() {
        // With a null root, the inflated layout's own root layout params are dropped; the size
        // comes instead from the window attributes set below.
        View inflate = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayoutId(mActivity, "dialog_save_pwd_img"), null);
        dialog = new Dialog(mActivity, ResourcesUtil.getStyleId(mActivity, "custom_dialog"));
        // 只能点进入游戏关闭
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(inflate);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applied after setContentView, these attributes center the window and wrap its size to
        // the content.
        window.setAttributes(params);

        TextView tvUser = inflate.findViewById(ResourcesUtil.getViewId(mActivity, "save_pwd_user"));
        tvUser.setText("账号：" + mUser);
        TextView tvPwd = inflate.findViewById(ResourcesUtil.getViewId(mActivity, "save_pwd_pwd"));
        tvPwd.setText("密码：" + mPwd);
        inflate.findViewById(ResourcesUtil.getViewId(mActivity, "save_pwd_go")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before onSuccess, so the callback runs with the dialog already
                // closed.
                dialog.dismiss();
                mSdkCallback.onSuccess();
            }
        });

        // create forces the dialog's onCreate before show attaches the window, but layout happens
        // on a later frame, so the panel may still be unmeasured when savePanel runs.
        dialog.create();
        dialog.show();

        savePanel(inflate.findViewById(ResourcesUtil.getViewId(mActivity, "save_pwd_panel")));
    }

    /**
     * 把账号密码面板画成 PNG，存到应用的图片目录（没有外部存储时存到 files 目录），文件名为账号名
     */
    private void savePanel(View panel) {
        // A zero size means no layout pass has run yet, and createBitmap rejects a zero width or
        // height.
        if (panel.getWidth() == 0 || panel.getHeight() == 0) {
            // 还没布局过：按 600px 宽、高度不限先量一次
            panel.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Lays the panel out at its measured size, 600 px wide and as tall as its content, so
            // getWidth and getHeight below read those values.
            panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));

        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to the internal files directory.
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = mActivity.getFilesDir();
        }
        dir.mkdirs();
        // The file is named after the account, so saving the same account again overwrites the
        // earlier image.
        File file = new File(dir, mUser + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            LogUtil.d("账号密码图片已保存:" + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
