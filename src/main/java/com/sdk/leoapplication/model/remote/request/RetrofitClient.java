/*
 * Lazily builds one Retrofit instance for ConstantUtil.GAME_URL and returns it on every later
 * call; ShowRedPacketIcon creates its Apis service from it.
 */
package com.sdk.leoapplication.model.remote.request;

import android.os.Handler;
import android.os.Looper;

import com.sdk.leoapplication.ConstantUtil;

import retrofit2.Retrofit;

/**
 * 平台接口的 Retrofit（地址 ConstantUtil.GAME_URL），回调在主线程执行
 */
public class RetrofitClient {

    private static Retrofit mRetrofit;

    private RetrofitClient() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public static synchronized Retrofit getInstance() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(ConstantUtil.GAME_URL)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return mRetrofit;
    }
}
