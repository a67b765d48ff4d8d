/*
 * Holds the SDK's runtime state and turns game calls into callback results and reported events.
 * attachBaseContext stores the Application only in the main process, and onCreate stores the
 * Activity; both getters throw until then. init checks game_id, sets up the database, asks for
 * permissions once per instance on API 23 and above, then signals success. The send* methods pack
 * user and payment fields into JSON with fixed result codes and pass them to the callback held in
 * CallbackManager. Lifecycle calls keep only a background flag, and the role methods keep the last
 * parameters and post a named event.
 */
package com.sdk.leoapplication.proxy.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.callback.CallbackManager;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.callback.SdkResultCallback;
import com.sdk.leoapplication.controller.EventController;
import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.model.userbean.RoleParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.permission.SdkPermission;
import com.sdk.leoapplication.util.DeviceUtil;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.view.floatball.FloatBallView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部实现类
 */
public class SdkImpl implements ISdk {

    /**
     * Read by sendLoginSuccess and sendPaySuccess, so setUserInfo must run before either is
     * called.
     */
    private UserInfo mUserInfo;

    private RoleParam mRoleParam;

    /**
     * Latest parameters from enterGame, createRole and roleUpLevel; only the enter value has a
     * getter.
     */
    private RoleParam mEnterRoleParam;
    private RoleParam mCreateRoleParam;
    private RoleParam mLevelRoleParam;
    private PayParam mPayParam;

    /**
     * init sets shouldBeInit to true once game_id is present, and setInitStatus later overwrites
     * both flags with the same value.
     */
    private boolean shouldBeInit;
    private boolean isInitSuccess;

    private Activity mActivity;
    private Application mApplication;

    /**
     * Created on first getSessionId call and then reused for the life of this instance.
     */
    private String sessionId;

    private FloatBallView mFloatBallView;

    private Handler handler;
    private Runnable runnable;

    //是否需要再次请求权限
    private boolean isNeedRequestPermission = true;
    private String randomUserName, randomPsw;

    public String getRandomUserName() {
        return randomUserName;
    }

    public void setRandomUserName(String randomUserName) {
        this.randomUserName = randomUserName;
    }

    public String getRandomPsw() {
        return randomPsw;
    }

    public void setRandomPsw(String randomPsw) {
        this.randomPsw = randomPsw;
    }


    @Override
    public void setFloatBallView(FloatBallView mFloatBallView) {
        this.mFloatBallView = mFloatBallView;
    }

    @Override
    public FloatBallView getFloatBallView() {
        return mFloatBallView;
    }

    private boolean sdkLogoutFlag = false;

    @Override
    public boolean isSdkLogoutFlag() {
        return sdkLogoutFlag;
    }

    @Override
    public void setSdkLogoutFlag(boolean sdkLogoutFlag) {
        this.sdkLogoutFlag = sdkLogoutFlag;
    }

    private boolean islock = false;

    @Override
    public boolean isIslock() {
        return islock;
    }

    @Override
    public void setIslock(boolean islock) {
        this.islock = islock;
    }

    /**
     * 重新登录
     */
    private boolean reLogin = false;

    @Override
    public boolean isReLogin() {
        return reLogin;
    }

    @Override
    public void setReLogin(boolean reLogin) {
        this.reLogin = reLogin;
    }


    private boolean autoLogin = false;

    @Override
    public boolean isAutoLogin() {
        return autoLogin;
    }

    @Override
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Override
    public void attachBaseContext(Application application) {
        // In any other process mApplication stays null, so getApplication throws there.
        if (shouldInit(application)) {
            mApplication = application;
        }
    }

    @Override
    public Application getApplication() {
        if (mApplication != null) {
            return mApplication;
        }
        throw new NullPointerException("未调用attachBaseContext方法");
    }

    @Override
    public String getSessionId() {
        // Lazy creation means every caller in this instance gets the same id, whichever of them
        // asks first.
        if (sessionId == null) {
            sessionId = DeviceUtil.getSessionId(16);
        }
        return sessionId;
    }

    @Override
    public void setResultCallback(SdkResultCallback callback) {
        // The callback goes into a static field, so it is shared by every SdkImpl instance, and a
        // later call replaces the earlier one.
        CallbackManager.mResultCallback = callback;
    }

    @Override
    public void sendResult(int code, JSONObject result) {
        CallbackManager.mResultCallback.onResult(code, result);
    }

    @Override
    public void sendInitSuccess() {
        // Sent with code 1 and built from SDK and channel config; if building the JSON fails, the
        // exception is only printed and no result is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("game_id", SdkManager.readSdkConfig("game_id"));
            jsonObject.put("partner_id", SdkManager.readSdkConfig("partner_id"));
            jsonObject.put("channel_id", SdkManager.readChannelConfig("ad_code"));
            jsonObject.put("game_pkg", SdkManager.readSdkConfig("game_pkg"));
            sendResult(1, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendLoginSuccess() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The same user id is written under the keys uid, userId and account.
            jsonObject.put("uid", mUserInfo.getUserId());
            jsonObject.put("userId", mUserInfo.getUserId());
            jsonObject.put("account", mUserInfo.getUserId());
            jsonObject.put("token", mUserInfo.getToken());
            sendResult(3, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void sendPaySuccess(PayParam payParam) {
        try {
            // Sent with code 9; the price is stored as a string, and because any Exception is
            // caught, a failure here means no result reaches the game.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mUserInfo.getUserId());
            jsonObject.put("user_id", mUserInfo.getUserId());
            jsonObject.put("account", mUserInfo.getUserId());
            jsonObject.put("cpOrderNo", payParam.getCpBill());
            jsonObject.put("orderNo", payParam.getOrderID());
            jsonObject.put("amount", String.valueOf(payParam.getPrice()));
            jsonObject.put("extension", payParam.getExtension());
            sendResult(9, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public RoleParam getEnterRoleParam() {
        return mEnterRoleParam;
    }

    @Override
    public void sendLogoutSuccess() {
    }


    private boolean backGround;

    @Override
    public void onStart() {
        // onStart and onResume clear the flag and onPause sets it, so getIsBackGround is true from
        // a pause until the next start or resume; onStop leaves it unchanged.
        backGround = false;
    }


    @Override
    public void onPause() {
        backGround = true;
    }

    @Override
    public void onResume() {
        backGround = false;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }


    /**
     * 当前进程是否为应用主进程
     */
    private boolean shouldInit(Application application) {
        // The current process qualifies only when an entry has both this pid and the application's
        // main process name; if the list is null, the answer is false.
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            String mainProcessName = application.getApplicationInfo().processName;
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean getIsBackGround() {
        return backGround;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;
    }

    @Override
    public Activity getActivity() {
        if (mActivity != null) {
            return mActivity;
        }
        throw new NullPointerException("未调用onCreate方法");
    }

    @Override
    public void setInitStatus(boolean isInitSuccess) {
        // Both flags are kept equal, so after setInitStatus(false) isShouldBeInit is also false.
        this.isInitSuccess = isInitSuccess;
        this.shouldBeInit = isInitSuccess;
    }

    @Override
    public void setUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    @Override
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void setRoleParam(RoleParam mRoleParam) {
        this.mRoleParam = mRoleParam;
    }

    @Override
    public RoleParam getRoleParam() {
        return mRoleParam;
    }

    @Override
    public void setPayParam(PayParam mPayParam) {
        this.mPayParam = mPayParam;
    }

    @Override
    public PayParam getPayParam() {
        return mPayParam;
    }


    @Override
    public boolean isInitSuccess() {
        return isInitSuccess;
    }


    @Override
    public boolean isShouldBeInit() {
        return shouldBeInit;
    }

    @Override
    public void init(Context context, SdkCallback initCallback) {

        String gameId = SdkManager.readSdkConfig("game_id");

        // Without game_id, init shows a dialog whose button exits the process and returns at once,
        // so shouldBeInit stays unchanged and initCallback is never called.
        if (TextUtils.isEmpty(gameId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("获取GameId为空,应用没初始化,请继承AppApplication");
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            builder.show();
            return;
        }

        //初始化数据库
        DbHelper.getInstance().init(context);

        shouldBeInit = true;
        // Clearing isNeedRequestPermission before the request means a second init on the same
        // instance skips the prompt and goes straight to permissionYes.
        if (isNeedRequestPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            isNeedRequestPermission = false;

            Set<String> mPermissions = new HashSet<String>();
            mPermissions.add(android.Manifest.permission.READ_PHONE_STATE);
            mPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions = mPermissions.toArray(new String[0]);

            SdkPermission.requestPermission(mActivity
                    , new SdkPermission.PermissionCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            LogUtil.d("请求权限allGranted:" + allGranted);

                            // Success is reported whether or not the permissions were granted; the
                            // grant result is only logged.
                            permissionYes(initCallback);
                        }
                    }
                    , permissions);

        } else {

            // This branch runs either when permissions were already requested once or when the
            // device is below API 23; the logs tell the two cases apart.
            if (!isNeedRequestPermission) {
                LogUtil.d("SdkImpl已经获取权限，不需要再次请求");
            } else {
                LogUtil.d("SdkImpl低于23版本，不需要请求权限");
            }

            isNeedRequestPermission = false;

            permissionYes(initCallback);

        }

    }

    public void permissionYes(SdkCallback initCallback) {
        // Calls initCallback directly, so a null callback reaching init fails here.
        initCallback.onSuccess();
    }


    @Override
    public void createRole(RoleParam mCreateRoleParam) {
        // The parameters are stored before the "create" event is posted; enterGame and roleUpLevel
        // follow the same order with "enter" and "levelup".
        this.mCreateRoleParam = mCreateRoleParam;
        EventController.postSdkEvent("create", mCreateRoleParam);
    }

    @Override
    public void enterGame(RoleParam enterRoleParam) {
        this.mEnterRoleParam = enterRoleParam;
        EventController.postSdkEvent("enter", enterRoleParam);
    }

    //升级
    @Override
    public void roleUpLevel(RoleParam mLevelRoleParam) {
        this.mLevelRoleParam = mLevelRoleParam;
        EventController.postSdkEvent("levelup", mLevelRoleParam);
    }

}
