// Plain stand-in for the phone's device id (OAID) service (not the vendor's code): it reports
// support and an OAID made once and kept for the install in the app's private "mdid_stub" prefs.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean logEnable, IIdentifierListener listener) {
        SharedPreferences sp = context.getSharedPreferences("mdid_stub", Context.MODE_PRIVATE);
        String stored = sp.getString("oaid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            sp.edit().putString("oaid", stored).apply();
        }
        final String oaid = stored;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
