/*
 * Hosts PayDialog inside its own activity. onCreate builds the dialog with a callback that only
 * logs success or failure, finishes the activity when the dialog is dismissed, and shows the
 * dialog at once. The lifecycle overrides forward resume and pause to the SDK singleton.
 */
package com.sdk.leoapplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.view.dialog.PayDialog;

/**
 * 充值页：MainActivity.callPayment 存好 PayParam 后打开，弹出 PayDialog，弹框关闭时结束
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayDialog payDialog = new PayDialog(this, new SdkCallback() {
            @Override
            public void onSuccess() {
                LogUtil.d("PayActivity:支付成功");
            }

            @Override
            public void onFail() {
                LogUtil.d("PayActivity:支付失败");
            }
        });
        // Dismissal, whatever causes it, is the only path that finishes this activity; without
        // this listener an empty activity would stay on screen after the dialog closes.
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        payDialog.show();
    }

    // MainActivity 在本页下面处于暂停状态，前后台状态由本页上报，PayDialog 的订单检测才会执行
    @Override
    protected void onResume() {
        super.onResume();
        SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.getInstance().onPause();
    }
}
