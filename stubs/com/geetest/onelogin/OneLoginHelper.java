// Plain stand-in for the carrier one-click sign-in service (not the vendor's code), written from
// the app's calls. It reads the device's own line number; a token has the form
// "tk_<phone>_<random hex>", from which the platform server stand-in reads the phone number.
package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private Context context;
    private String appId;
    private boolean logEnable;
    private boolean preTokenValid;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnable = enable;
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        return this;
    }

    /** Looks for the device's number ahead of a request. */
    public void register(String custom, int timeout) {
        preTokenValid = readPhone() != null;
    }

    public boolean isPreGetTokenResultValidate() {
        return preTokenValid;
    }

    /** Answers later on the main thread through listener.onResult. */
    public void requestToken(OneLoginThemeConfig config, final AbstractOneLoginListener listener) {
        final String phone = readPhone();
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject result = new JSONObject();
            try {
                if (phone != null) {
                    result.put("status", 200);
                    result.put("process_id", randomHex());
                    result.put("token", "tk_" + phone + "_" + randomHex());
                    result.put("authcode", "");
                } else {
                    result.put("status", 500);
                    result.put("errorCode", "-20202");
                    result.put("errorMsg", "no phone number on this device");
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onResult(result);
        });
    }

    public void stopLoading() {
    }

    public void dismissAuthActivity() {
    }

    private String readPhone() {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
