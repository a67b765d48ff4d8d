/*
 * Single-method contract that receives an integer result code together with a JSON payload.
 */
package com.sdk.leoapplication.callback;

import org.json.JSONObject;

/**
 * SDK 结果回调：code 为结果码，data 为附带数据
 */
public interface SdkResultCallback {

    void onResult(int code, JSONObject data);
}
