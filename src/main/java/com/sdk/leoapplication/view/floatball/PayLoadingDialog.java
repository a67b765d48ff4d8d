/*
 * Shows a loading dialog built from a named layout, with bottom gravity, and plays a looping frame
 * animation of the loading drawables in its image view. Its size depends on screen orientation.
 * dismiss closes the dialog and drops it, so showDialog can create a fresh one later.
 */
package com.sdk.leoapplication.view.floatball;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.util.DisplayUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

/**
 * 支付等待弹窗
 */
public class PayLoadingDialog {
    private Context mContext;
    private Dialog dialog;
    private View inflate;
    /**
     * Resolved when the object is constructed, so the SDK activity must already exist; showDialog
     * uses only the array's length and looks each frame up again by name.
     */
    private int[] loadingImages = {
            ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_0"),
            ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_1"),
            ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_2"),
            ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_3"),
            ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_4"),
            ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_5"),
            ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_6"),
            ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_7")

    };


    //展示弹窗按钮
    public void showDialog(Context mContext) {
        this.mContext = mContext;
        int loadingViewId = ResourcesUtil.getLayoutId(mContext, "pay_loading_dialog_style");
        inflate = LayoutInflater.from(mContext).inflate(loadingViewId, null);
        //描绘dialog
        dialog = new Dialog(mContext, ResourcesUtil.getStyleId(mContext, "DialogLeft"));
        // A touch outside the dialog closes it without calling dismiss(), so the dialog field
        // stays set until dismiss runs.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        //设置窗口显示在底部
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        //设置窗口横向充满屏幕
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            //竖屏
            params.width = DisplayUtil.getScreenWidth(mContext);
            params.height = DisplayUtil.getScreenWidth(mContext);

        }

        //把修改好相关参数加入到window中
        window.setAttributes(params);
        dialog.create();
        //展示dialog
        dialog.show();

        // The view id is resolved against the SDK activity, not the context passed in.
        ImageView imageView = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "phone_iv"));
        //生成AnimationDrawable动画
        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Eight frames at 100 ms each make a 800 ms cycle, which repeats because the animation is
        // not one-shot.
        for (int i = 0; i < loadingImages.length; i++) {
            int id = ResourcesUtil.getDrawableId(SDK.getInstance().getActivity(), "loading_" + i);
            Drawable drawable = SDK.getInstance().getActivity().getResources().getDrawable(id);
            //添加一帧
            animationDrawable.addFrame(drawable, 100);  //(图片资源，展示时长)

        }
        imageView.setImageDrawable(animationDrawable);
        //执行animation动画。
        animationDrawable.start();
    }

    public void dismiss() {
        // The null check and reset let dismiss run before showDialog or more than once.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }
}
