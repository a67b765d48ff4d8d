/*
 * Single-method contract invoked to switch to another account; it takes no arguments.
 */
package com.sdk.leoapplication.callback;

/**
 * 切换账号（退出登录）接口
 */
public interface LogoutListener {

    void loginByAccout();
}
