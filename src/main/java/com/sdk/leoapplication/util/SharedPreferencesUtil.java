/*
 * Static string read and write on the preferences file named ConstantUtil.LOCAL_STORAGE_NAME, the
 * same file SpUtil uses.
 */
package com.sdk.leoapplication.util;

import android.content.Context;

import com.sdk.leoapplication.ConstantUtil;

public class SharedPreferencesUtil {

    public static void putString(Context context, String key, String value) {
        // apply writes to disk asynchronously, but a later getString in this process already sees
        // the new value.
        context.getSharedPreferences(ConstantUtil.LOCAL_STORAGE_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(ConstantUtil.LOCAL_STORAGE_NAME, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }
}
