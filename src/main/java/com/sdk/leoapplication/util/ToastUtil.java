/*
 * Shows a short toast through the SDK's application object, so no Activity is needed.
 */
package com.sdk.leoapplication.util;

import android.widget.Toast;

import com.sdk.leoapplication.SDK;

public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(SDK.getInstance().getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
