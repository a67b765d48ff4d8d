/*
 * Reports a role event to the server's user.log action for the logged-in SDK user and forgets it.
 * The user comes from SDK, the role fields from the given RoleParam, and the shared public
 * parameters from SdkManager. Retrofit runs the request asynchronously, and every outcome is only
 * logged, never returned to the caller.
 */
package com.sdk.leoapplication.controller;

import android.text.TextUtils;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.RoleParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.util.LogUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventController {

    public static void postSdkEvent(String event, RoleParam role) {

        UserInfo user = SDK.getInstance().getUserInfo();

        // Without a logged-in user nothing is sent; role must not be null, since its getters below
        // are called unguarded.
        if (user == null) {
            LogUtil.d("EVENT:" + event + "日志数据上报失败：用户尚未登录！");
            return;
        }
        Apis api = RetrofitClient.getInstance().create(Apis.class);

        SdkManager manager = SdkManager.getInstance();
        api.reportRole(
                user.getUserId(),
                user.getUserName(),
                role.getRoleId(),
                role.getRoleName(),
                role.getRoleLevel(),
                role.getServerId(),
                role.getServerName(),
                event,
                manager.getPublicParams()
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();

                // Retrofit leaves body() null for non-2xx statuses, so those responses are dropped
                // with no log line.
                if (body == null) return;

                try {
                    String s = body.string();
                    JSONObject object = new JSONObject(s);
                    String state = object.optString("state");
                    LogUtil.d(object.toString());
                    // A state of "1" logs success, any other non-empty state logs the server's
                    // message, and a missing state leaves only the raw JSON log above.
                    if (!TextUtils.isEmpty(state)) {

                        if (state.equals("1")) {
                            LogUtil.d("EVENT:" + event + "日志数据上报成功");
                        } else {
                            String message = object.optString("message");
                            LogUtil.d("EVENT:" + event + "日志数据上报失败：" + message);
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures end here, are logged only, and are not retried.
                LogUtil.d("EVENT:" + event + "日志数据上报异常：" + t.toString());
            }
        });
    }

}
