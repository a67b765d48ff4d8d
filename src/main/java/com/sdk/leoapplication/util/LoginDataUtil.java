/*
 * Applies a successful login response. It parses the "data" object into a UserInfo and installs it
 * in SDK. It persists credentials to SpUtil and the DbHelper account store, then announces the
 * login. It starts the AlarmService heartbeat and may report the login to the server. It may also
 * show the float ball, and it finally posts an EnterGameMessage carrying a sorted query string of
 * partner, package, user and token values. If "data" is absent, the method does nothing at all.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.EnterGameMessage;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.tipsOnline.AlarmService;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.util.sql.UserData;
import com.sdk.leoapplication.view.floatball.FloatBallView;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginDataUtil {
    /**
     * 处理登录返回的用户信息
     * @param obj JSONObject
     * @param sp SpUtil
     */
    public static void saveDataJsonObject(JSONObject obj, SpUtil sp, String oldType, String password) {
        Context context = SDK.getInstance().getApplication();
        // The toast is created with no text here, and its text is set only after every step
        // succeeds.
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
        JSONObject data = obj.optJSONObject("data");
        if (data != null) {
            String userId = data.optString("user_id");
            String username = data.optString("username");
            String nickname = data.optString("nick_name");

            String token = data.optString("token");
            String userToken = data.optString("sdk_token");
            String headImg = data.optString("head_img");
            String userType = data.optString("user_type");
            String bindPhone = data.optString("bind_phone");
            String phone = data.optString("phone");
            String email = data.optString("email");
            String qq = data.optString("qq");
            String weixin = data.optString("weixin");
            String trueName = data.optString("truename");
            String idNo = data.optString("idno");
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(userId);
            userInfo.setUserName(username);
            userInfo.setNickName(nickname);

            userInfo.setToken(token);
            userInfo.setSdkToken(userToken);
            userInfo.setHeadImg(headImg);
            // optString returns "" for a missing key. An absent or non-numeric user_type or
            // bind_phone therefore makes Integer.valueOf throw NumberFormatException, which is not
            // caught here, so none of the following steps run.
            userInfo.setUserType(Integer.valueOf(userType));
            userInfo.setBindPhone(Integer.valueOf(bindPhone));
            userInfo.setPhone(phone);
            userInfo.seteMail(email);
            userInfo.setQq(qq);
            userInfo.setWeixin(weixin);
            userInfo.setTrueName(trueName);
            userInfo.setIdNo(idNo);
            SDK.getInstance().setUserInfo(userInfo);

            sp.putString("username", username);
            // A null or empty password leaves any previously stored password in place.
            if (password != null && !TextUtils.isEmpty(password)) {
                sp.putString("password", password);
            }
            sp.putString("user_token", userToken);
            sp.putString("user_id", userId);

            UserData userData = null;
            // Account rows for one-key and token logins store an empty password, and only "NORMAL"
            // logins keep the password. For any other oldType, userData stays null when it is
            // handed to save.
            if (oldType.equals("oneLogin") || oldType.equals("token_login")) {
                userData = new UserData(userId, userToken, userType,
                        username, "");
            }
            if (oldType.equals("NORMAL")) {
                userData = new UserData(userId, userToken, userType,
                        username, password);
            }
            DbHelper.getInstance().save(userData);

            SDK.getInstance().setAutoLogin(true);
            SDK.getInstance().sendLoginSuccess();

            // This starts the five-minute online heartbeat, and the call is ignored if the service
            // is already running.
            AlarmService.startService(SDK.getInstance().getApplication());
            // TreeMap sorts the keys, so the string is always built in the order game_pkg,
            // partner_id, token, user_id. For example, it yields
            // "game_pkg=g&partner_id=p&token=t&user_id=u&", keeping the trailing ampersand.
            Map<String, String> paramMap = new TreeMap<String, String>();
            paramMap.put("partner_id", SdkManager.readSdkConfig("partner_id"));
            paramMap.put("game_pkg", SdkManager.readSdkConfig("game_pkg"));
            paramMap.put("user_id", userInfo.getUserId());
            paramMap.put("token", userInfo.getToken());
            StringBuilder params = new StringBuilder();
            for (String s : paramMap.keySet()) {
                String value = paramMap.get(s);
                // Keys whose config or user value is null are left out of the string entirely.
                if (value == null) {
                    continue;
                }
                params.append(s);
                params.append("=");
                params.append(value);
                params.append("&");
            }
            // An empty idno counts as a first login, and the login upload below is sent only when
            // idno is present.
            boolean isFirstLogin = TextUtils.isEmpty(idNo);
            if (!isFirstLogin) {
                SdkManager manager = SdkManager.getInstance();
                RetrofitClient.getInstance().create(Apis.class)
                        .uploadUserLoginout(userId, SdkManager.readSdkConfig("game_id"), "1", SDK.getInstance().getSessionId(), manager.getPublicParams())
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                ResponseBody responseBody = response.body();
                                if (responseBody == null) {
                                    return;
                                }
                                String str = null;
                                try {
                                    str = responseBody.string();
                                    JSONObject jsonObject = new JSONObject(str);
                                    String state = jsonObject.optString("state");
                                    LogUtil.d("autoRegister:" + jsonObject.toString());
                                    if (!TextUtils.isEmpty(state)) {
                                        // On success the "data" object is parsed, and a missing
                                        // "data" key throws JSONException, which is caught and
                                        // printed.
                                        if (state.equals("1")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                        } else {
                                            String message = jsonObject.optString("message");
                                            if (!TextUtils.isEmpty(message) && message != null) {
                                                LogUtil.d(message);
                                            }
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                LogUtil.d("onFailure" + t.toString());
                            }
                        });
            }

            String open_ball = SdkManager.readSdkConfig("open_ball");
            // The float ball is shown only when the SDK config sets open_ball to "1", and it is
            // bound to the current activity from SDK.
            if (open_ball.equals("1")) {
                // sdk注销悬浮球设置
                SDK.getInstance().setSdkLogoutFlag(false);
                final FloatBallView ball = FloatBallView.getInstance(SDK.getInstance().getActivity());
                ball.show();

                // 保存下ball对象
                SDK.getInstance().setFloatBallView(ball);
            }

            toast.setText("登录成功");
            toast.show();

            // Subscribers receive the parameter string built above, trailing ampersand included.
            EventBus.getDefault().post(new EnterGameMessage(params.toString()));
        }
    }
}
