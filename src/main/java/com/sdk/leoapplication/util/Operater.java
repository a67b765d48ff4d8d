/*
 * Holds a single LogoutListener and, when doLogout is called, forwards to its loginByAccout. With
 * no listener set, doLogout does nothing, and a later setListener replaces the earlier listener.
 */
package com.sdk.leoapplication.util;

import com.sdk.leoapplication.callback.LogoutListener;

public class Operater {
    private LogoutListener mListener;

    /**
     * 设置切换账号接口
     *
     * @param listener
     */
    public void setListener(LogoutListener listener) {
        mListener = listener;
    }

    /**
     * 执行切换账号接口
     */
    public void doLogout() {
        if (mListener != null) {
            LogUtil.d("Operater正常登出账号...");
            mListener.loginByAccout();
        }
    }
}
