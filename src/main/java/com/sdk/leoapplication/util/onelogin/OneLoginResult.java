/*
 * Base class with two empty onResult overloads; subclasses override only the one they need.
 */
package com.sdk.leoapplication.util.onelogin;

import org.json.JSONObject;

/**
 * 一键登录结果回调，按需重写
 */
public class OneLoginResult {

    public void onResult(int code) {
    }

    public void onResult(int code, JSONObject data) {
    }
}
