/*
 * Lazily builds one Retrofit instance bound to ConstantUtil.FLOAT_BALL_INDEX and returns that same
 * instance to every later caller; the private constructor prevents creating the holder itself.
 */
package com.sdk.leoapplication.model.remote.request;

import android.os.Handler;
import android.os.Looper;

import com.sdk.leoapplication.ConstantUtil;

import retrofit2.Retrofit;

/**
 * 浮标页面接口的 Retrofit（地址 ConstantUtil.FLOAT_BALL_INDEX），回调在主线程执行
 */
public class Retrofit2Client {

    private static Retrofit mRetrofit;

    private Retrofit2Client() {
    }

    /**
     * Synchronized so that two threads cannot both see null and each build a separate instance.
     */
    public static synchronized Retrofit getInstance() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(ConstantUtil.FLOAT_BALL_INDEX)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return mRetrofit;
    }
}
