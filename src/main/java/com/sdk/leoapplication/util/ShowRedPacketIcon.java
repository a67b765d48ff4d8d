/*
 * Reports a red-packet trigger for the current user and role, and if the server reply marks it
 * active, turns on the float ball's red-packet icon. The call is built from RetrofitClient and
 * Apis, and its reply is handled on the main thread. Nothing here ever turns the icon back off.
 */
package com.sdk.leoapplication.util;

import android.text.TextUtils;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.RoleParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.view.floatball.FloatBallView;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 上报红包触发类型（1 角色升级，2 充值），有红包时让悬浮球显示红包图标
 */
public class ShowRedPacketIcon {

    private static ShowRedPacketIcon instance;

    public static ShowRedPacketIcon getInstance() {
        if (instance == null) {
            instance = new ShowRedPacketIcon();
        }
        return instance;
    }

    public void uploadRedPacketTye(String type) {
        UserInfo userInfo = SDK.getInstance().getUserInfo();
        RoleParam roleParam = SDK.getInstance().getRoleParam();
        // Without both a logged-in user and a role, nothing is sent and no callback ever runs.
        if (userInfo == null || roleParam == null) {
            return;
        }
        SdkManager manager = SdkManager.getInstance();
        RetrofitClient.getInstance().create(Apis.class).showRedPack(type, roleParam.getServerId(), roleParam.getRoleId(), userInfo.getSdkToken(), manager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> mresponse) {
                ResponseBody body = mresponse.body();
                // A non-2xx reply has a null body in Retrofit, so HTTP errors end here silently.
                if (body == null) {
                    return;
                }
                try {
                    String response = body.string();
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.optString("state");
                    LogUtil.d("uploadRedPacketTye:" + jsonObject.toString());
                    // Only a state of exactly "1" goes on; a missing state, which optString
                    // returns as empty, or any other value stops here.
                    if (TextUtils.isEmpty(state) || !state.equals("1")) {
                        return;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Accepts status as boolean true or as the string "1". For example,
                    // {"status":1} passes because optString turns the number 1 into "1", while
                    // {"status":0} or a missing data object leaves the icon unchanged.
                    if (data != null && (data.optBoolean("status") || "1".equals(data.optString("status")))) {
                        FloatBallView.setShowRedPacket(true);
                    }
                } catch (IOException e) {
                    // Read and parse errors are only printed, and the icon state is left as it
                    // was.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                LogUtil.d("onResponse,onFailure" + e.toString());
            }
        });
    }
}
