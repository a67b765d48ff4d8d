/*
 * Callback with two outcomes, success or failure, carrying no result data.
 */
package com.sdk.leoapplication.callback;

public interface SdkCallback {

    void onSuccess();

    void onFail();
}
