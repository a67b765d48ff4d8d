/*
 * Initializes the app process. SDK receives the application before onCreate runs. onCreate then
 * checks the network, and only when it is available does it start SdkManager, request the OAID,
 * initialize OneLoginUtils and configure and load the X5 WebView core. The OAID arrives
 * asynchronously through a listener and is saved to SharedPreferences under "SdkOaid", so readers
 * of that key may find it absent early in the run or on unsupported devices.
 */
package com.sdk.leoapplication;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.NetworkUtil;
import com.sdk.leoapplication.util.SharedPreferencesUtil;
import com.sdk.leoapplication.util.onelogin.OneLoginUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class AppApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached when SDK receives the
        // application.
        SDK.getInstance().attachBaseContext(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        Context context = getBaseContext();

        boolean flag = NetworkUtil.isEnableNetwork(context);
        // Returning here leaves SdkManager, the OAID, one-click login and X5 uninitialized until
        // the next process start.
        if (!flag) {
            Toast toast = Toast.makeText(context, null,Toast.LENGTH_LONG);
            toast.setText("当前没有网络环境");
            toast.show();
            return;
        }

        SdkManager.getInstance().init(context);

        getOAID(getBaseContext());

        OneLoginUtils.init(this);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // The settings map is applied before initX5Environment so that the core load uses it.
        QbSdk.initTbsSettings(map);


        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回調，為true表示x5內核加載成功
                LogUtil.d("onViewInitFinished is " + arg0);
            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);

    }

    public void getOAID(final Context context) {
            try {

                // Exceptions thrown by InitSdk are caught below and only logged, so startup
                // continues without an OAID.
                MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean b, IdSupplier idSupplier) {
                        // A null supplier means there is no result, so nothing is written and any
                        // previously stored value stays.
                        if (idSupplier == null) {
                           
                            return;
                        }

                        LogUtil.d("AppApplication获取设备参数oaid 是否支持 ==>" + idSupplier.isSupported());

                        if (idSupplier.isSupported()) {
                            LogUtil.d("AppApplication获取设备参数oaid idSupplier.getOAID()=" + idSupplier.getOAID());
                            SharedPreferencesUtil.putString(context, "SdkOaid", idSupplier.getOAID());
                        } else {
                            LogUtil.d("AppApplication获取设备参数oaid为空 不赋值");
                        }
                    }
                });
            } catch (Exception e) {
                LogUtil.d("AppApplication获取设备参数oaid 异常");
                e.printStackTrace();
            }
    }
}
