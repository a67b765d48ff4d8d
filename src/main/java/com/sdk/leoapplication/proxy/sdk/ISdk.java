/*
 * Declares the operations the SDK's internal layer exposes: forwarding host lifecycle calls,
 * tracking init state, holding the current user, role and payment data, delivering results to the
 * game's callback, reporting role events, and a set of login-related flags. In SdkImpl,
 * attachBaseContext and onCreate must run before getApplication and getActivity, and init should
 * follow onCreate because its permission request uses the stored activity.
 */
package com.sdk.leoapplication.proxy.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.callback.SdkResultCallback;
import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.model.userbean.RoleParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.view.floatball.FloatBallView;

import org.json.JSONObject;

public interface ISdk {
	void attachBaseContext(Application application);

	Application getApplication();

	void onCreate(Bundle savedInstanceState, Activity activity);

	void onStart();

	void onPause();

	void onResume();

	void onStop();

	void onRestart();

	void onDestroy();

	Activity getActivity();

	boolean isInitSuccess();

	boolean isShouldBeInit();

	/**
	 * In SdkImpl this writes the same value to both isInitSuccess and isShouldBeInit, so reporting
	 * a failure also clears the flag that init sets to true.
	 */
	void setInitStatus(boolean isInitSuccess);

	UserInfo getUserInfo();

	void setUserInfo(UserInfo mUserInfo);

	RoleParam getRoleParam();

	RoleParam getEnterRoleParam();

	void setRoleParam(RoleParam mRoleParam);

	void setPayParam(PayParam payParam);

	PayParam getPayParam();

	/**
	 * Reports completion through the given callback; in SdkImpl it returns early without calling
	 * it when the game_id config is empty.
	 */
	void init(Context context, SdkCallback callback);

	void setResultCallback(SdkResultCallback cpCallback);

	/**
	 * Hands a code and JSON payload to the callback registered through setResultCallback; the
	 * send* methods build their payloads and go through here.
	 */
	void sendResult(int code, JSONObject data);

	void sendInitSuccess();

	void sendLoginSuccess();

	void sendLogoutSuccess();

	void sendPaySuccess(PayParam payParam);

	void createRole(RoleParam mCreateRoleParam);

	void enterGame(RoleParam roleParam);

	void roleUpLevel(RoleParam mLevelRoleParam);

	String getSessionId();

	boolean getIsBackGround();

	String getRandomUserName();

	void setRandomUserName(String randomUserName);

	String getRandomPsw();

	void setRandomPsw(String randomPsw);

	void setFloatBallView(FloatBallView mFloatBallView);

	FloatBallView getFloatBallView();

	boolean isSdkLogoutFlag();

	void setSdkLogoutFlag(boolean sdkLogoutFlag);

	boolean isIslock();

	void setIslock(boolean islock);

	boolean isReLogin();

	void setReLogin(boolean reLogin);

	boolean isAutoLogin();

	void setAutoLogin(boolean autoLogin);
}
