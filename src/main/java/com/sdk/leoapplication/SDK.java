/*
 * Gives the program one process-wide entry point that implements ISdk by forwarding every call,
 * with its arguments untouched, to a single SdkImpl created when the class is initialized. It
 * holds no state of its own beyond that delegate. All session, user, role, payment and callback
 * data read through it therefore lives in SdkImpl, and callers reach it through getInstance rather
 * than by constructing it.
 */
package com.sdk.leoapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.callback.SdkResultCallback;
import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.model.userbean.RoleParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.proxy.sdk.ISdk;
import com.sdk.leoapplication.proxy.sdk.SdkImpl;
import com.sdk.leoapplication.view.floatball.FloatBallView;

import org.json.JSONObject;

public final class SDK implements ISdk{

    /**
     * Final and assigned once in the private constructor, so every call on INSTANCE reaches the
     * same SdkImpl for as long as the class stays loaded.
     */
    private final ISdk mSdkImpl;

    /**
     * Created eagerly during class initialization, which the JVM runs exactly once, so getInstance
     * needs no lazy check.
     */
    private static final SDK INSTANCE = new SDK();
    public static SDK getInstance() {
        return INSTANCE;
    }

    /**
     * Private so INSTANCE stays the only SDK; building the delegate here means it exists before
     * any method can be called.
     */
    private SDK() {
        mSdkImpl = new SdkImpl();
    }

    /**
     * Nothing is stored here: getActivity below asks the delegate, so it reflects only what
     * SdkImpl records from the Bundle and Activity passed on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        mSdkImpl.onCreate(savedInstanceState,activity);
    }

    /**
     * Whether and when isInitSuccess turns true is decided entirely in SdkImpl; this method adds
     * no guard against repeated calls.
     */
    @Override
    public void init(Context context, SdkCallback callback) {
        mSdkImpl.init(context,callback);
    }

    @Override
    public RoleParam getEnterRoleParam() {
        return mSdkImpl.getEnterRoleParam();
    }

    @Override
    public void onStart() {
        mSdkImpl.onStart();
    }

    @Override
    public void onPause() {
        mSdkImpl.onPause();
    }

    @Override
    public void onResume() {
        mSdkImpl.onResume();
    }

    @Override
    public void onStop() {
        mSdkImpl.onStop();
    }

    @Override
    public void onDestroy() {
        mSdkImpl.onDestroy();
    }

    @Override
    public void onRestart() {
        mSdkImpl.onRestart();
    }

    @Override
    public void setPayParam(PayParam mPayParam) {
        mSdkImpl.setPayParam(mPayParam);
    }

    @Override
    public PayParam getPayParam() {
        return mSdkImpl.getPayParam();
    }

    @Override
    public Activity getActivity() {
        return mSdkImpl.getActivity();
    }

    @Override
    public boolean getIsBackGround() {
        return mSdkImpl.getIsBackGround();
    }

    @Override
    public void attachBaseContext(Application application) {
        mSdkImpl.attachBaseContext(application);
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        mSdkImpl.setUserInfo(userInfo);
    }

    @Override
    public UserInfo getUserInfo() {
        return mSdkImpl.getUserInfo();
    }

    @Override
    public void setRoleParam(RoleParam data) {
        mSdkImpl.setRoleParam(data);
    }

    @Override
    public RoleParam getRoleParam() {
        return mSdkImpl.getRoleParam();
    }

    @Override
    public boolean isInitSuccess() {
        return mSdkImpl.isInitSuccess();
    }

    @Override
    public boolean isShouldBeInit() {
        return mSdkImpl.isShouldBeInit();
    }

    /**
     * SdkManager.getPublicParams hands this result to NetWorkCheck.getNetWork when filling its
     * net_type parameter.
     */
    @Override
    public Application getApplication() {
        return mSdkImpl.getApplication();
    }

    /**
     * Read by SdkManager.getPublicParams for the sess_id parameter, so it becomes part of the
     * signed request parameters.
     */
    @Override
    public String getSessionId() {
        return mSdkImpl.getSessionId();
    }

    @Override
    public boolean isIslock() {
        return mSdkImpl.isIslock();
    }

    @Override
    public void setIslock(boolean islock) {
        mSdkImpl.setIslock(islock);
    }


    @Override
    public void setInitStatus(boolean initStatus) {
        mSdkImpl.setInitStatus(initStatus);
    }

    @Override
    public void setResultCallback(SdkResultCallback resultCallback) {
        mSdkImpl.setResultCallback(resultCallback);
    }

    /**
     * The int code and JSONObject pass through untouched, with no null check on data made here.
     */
    @Override
    public void sendResult(int result, JSONObject data) {
        mSdkImpl.sendResult(result,data);
    }

    /**
     * Like every other method, the send* methods add no logic of their own; whatever notification
     * they trigger happens inside SdkImpl.
     */
    @Override
    public void sendInitSuccess() {
        mSdkImpl.sendInitSuccess();
    }

    @Override
    public void sendLoginSuccess() {
        mSdkImpl.sendLoginSuccess();
    }

    @Override
    public void sendLogoutSuccess() {
        mSdkImpl.sendLogoutSuccess();
    }

    @Override
    public void sendPaySuccess(PayParam mPayParam) {
        mSdkImpl.sendPaySuccess(mPayParam);
    }

    /**
     * createRole, enterGame and roleUpLevel each take the RoleParam for that event and forward it;
     * any role later returned by getRoleParam or getEnterRoleParam is held by the delegate, not
     * here.
     */
    @Override
    public void createRole(RoleParam mRoleParam) {
        mSdkImpl.createRole(mRoleParam);
    }

    @Override
    public void enterGame(RoleParam mRoleParam) {
        mSdkImpl.enterGame(mRoleParam);
    }

    @Override
    public void roleUpLevel(RoleParam mRoleParam) {
        mSdkImpl.roleUpLevel(mRoleParam);
    }

    @Override
    public boolean isAutoLogin() {
        return mSdkImpl.isAutoLogin();
    }

    @Override
    public void setAutoLogin(boolean autoLogin) {
        mSdkImpl.setAutoLogin(autoLogin);
    }

    @Override
    public boolean isReLogin() {
        return mSdkImpl.isReLogin();
    }

    @Override
    public void setReLogin(boolean reLogin) {
        mSdkImpl.setReLogin(reLogin);
    }

    /**
     * The random user name and password accessors only relay strings to and from the delegate;
     * this class neither generates nor keeps them.
     */
    @Override
    public String getRandomUserName() {
        return mSdkImpl.getRandomUserName();
    }

    @Override
    public void setRandomUserName(String randomUserName) {
        mSdkImpl.setRandomUserName(randomUserName);
    }

    @Override
    public String getRandomPsw() {
        return mSdkImpl.getRandomPsw();
    }

    @Override
    public void setRandomPsw(String randomPsw) {
        mSdkImpl.setRandomPsw(randomPsw);
    }

    /**
     * The float ball view reference is kept by the delegate; setting and reading it here only
     * forwards.
     */
    @Override
    public void setFloatBallView(FloatBallView mFloatBallView) {
        mSdkImpl.setFloatBallView(mFloatBallView);
    }

    @Override
    public FloatBallView getFloatBallView() {
        return mSdkImpl.getFloatBallView();
    }

    @Override
    public boolean isSdkLogoutFlag() {
        return mSdkImpl.isSdkLogoutFlag();
    }

    @Override
    public void setSdkLogoutFlag(boolean sdkLogoutFlag) {
        mSdkImpl.setSdkLogoutFlag(sdkLogoutFlag);
    }
}
