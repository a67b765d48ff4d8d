/*
 * Modal loading dialog: the caller picks the theme, and onCreate, which runs on first show,
 * installs the dialog_loading layout and blocks closing by an outside touch.
 */
package com.sdk.leoapplication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 页面加载框：只有一个转圈的 ProgressBar
 */
public class Loading extends Dialog {

    public Loading(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
