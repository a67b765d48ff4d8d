/*
 * Holds the result callback in one public static field, shared process-wide and null until
 * assigned.
 */
package com.sdk.leoapplication.callback;

/**
 * 保存游戏设置的结果回调
 */
public class CallbackManager {

    public static SdkResultCallback mResultCallback;
}
