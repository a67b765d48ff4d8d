/*
 * Instance wrapper over the same preferences file as SharedPreferencesUtil; init returns a new
 * wrapper on every call.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.leoapplication.ConstantUtil;

/**
 * 本地存储（账号、密码、token 等），文件名 ConstantUtil.LOCAL_STORAGE_NAME
 */
public class SpUtil {

    private final SharedPreferences mSp;

    private SpUtil(Context context) {
        mSp = context.getSharedPreferences(ConstantUtil.LOCAL_STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtil init(Context context) {
        return new SpUtil(context);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply is asynchronous on disk, but reads in this process see the new value at once.
        mSp.edit().putString(key, value).apply();
    }
}
