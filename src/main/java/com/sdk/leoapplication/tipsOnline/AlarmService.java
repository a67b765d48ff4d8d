/*
 * Sends an online heartbeat for the logged-in user and role every five minutes while the service
 * runs. startService launches it once. On API 21 and above, onStartCommand starts a worker thread
 * that sleeps, reports, and repeats. On older versions, a repeating AlarmManager alarm redelivers
 * the start intent every interval, and each delivery reports once. The static isServiceStart flag
 * and the volatile pushThread flag are cleared in onDestroy; they stop the loop and allow a later
 * restart. sendPlayInfo reads the current user and role from SDK and posts them with Retrofit, and
 * it only logs the result.
 */
package com.sdk.leoapplication.tipsOnline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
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

public class AlarmService extends Service {
    /**
     * The interval is 1000 * 60 * 5 = 300000 ms. It is both the worker thread's sleep and the
     * alarm's repeat period.
     */
    private static Long minTime = 1000 * 60 * 5L;
    /**
     * This flag becomes true when onStartCommand first runs and false in onDestroy. It makes
     * startService a no-op while an instance is alive.
     */
    private static boolean isServiceStart = false;

    /**
     * The worker thread reads this flag and onDestroy writes it from the main thread, so it is
     * volatile to make the stop visible across threads.
     */
    private volatile boolean pushThread = false;

    public static void startService(Context context) {
        if (isServiceStart) return;

        LogUtil.d("AlarmService:[AlarmService]开启后台服务");
        try {
            Intent intent = new Intent(context, AlarmService.class);
            intent.putExtra("flags", "3");
            // KITKAT_WATCH is API 20, so this branch covers API 21 and newer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                context.startService(intent);
            } else {
                // Request code 0 with this intent identifies the alarm. Intent matching ignores
                // extras, so stopService's intent without the "flags" extra still cancels this
                // alarm.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                // The first alarm fires immediately, then once every 300000 ms.
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), minTime, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopService(Context context) {
        LogUtil.d("AlarmService:[AlarmService]关闭后台服务");
        Intent intent = new Intent(context, AlarmService.class);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            context.stopService(intent);
        } else {
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            alarm.cancel(pendingIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isServiceStart = true;
        try {
            // A null intent makes this call throw inside the try; the exception is only printed
            // and nothing is reported.
            String flg = intent.getStringExtra("flags");
            if (flg != null && flg.equals("3")) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    getPushThread();
                } else {
                    getHttp();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void getPushThread() {
        pushThread = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread is never interrupted, so after onDestroy it can sleep for up to one
                // more interval before it sees the flag and exits.
                while (pushThread) {
                    try {
                        Thread.sleep(minTime);
                        // The flag is checked again after the sleep so that no report is sent once
                        // the service has been destroyed during the wait.
                        if (pushThread) getHttp();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void getHttp() {
        sendPlayInfo();
    }

    public void sendPlayInfo() {
        UserInfo info = SDK.getInstance().getUserInfo();
        RoleParam role = SDK.getInstance().getEnterRoleParam();

        // Both a logged-in user and an entered role are required; until the game supplies a role,
        // each tick only logs and returns.
        if (info == null || role == null) {
            LogUtil.d("AlarmService:[AlarmService]上报在线数据失败：用户尚未登录");
            return;
        }

        SdkManager manager = SdkManager.getInstance();
        RetrofitClient.getInstance().create(Apis.class).
                tipsOnline(info.getUserId(), info.getUserName(), "auto", role.getRoleId(), role.getRoleName(), role.getRoleLevel(), role.getServerId(), role.getServerName(), manager.getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            return;
                        }
                        try {
                            // string() reads and consumes the whole body, so it can be read only
                            // once.
                            String str = responseBody.string();
                            JSONObject jsonObject = new JSONObject(str);
                            String state = jsonObject.optString("state");
                            LogUtil.d("jsonObject:" + jsonObject.toString());
                            // A state of "1" means success, and any other non-empty state logs the
                            // server's message. A missing state logs nothing.
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    LogUtil.d("AlarmService:tipsOnline日志数据上报成功");
                                } else {
                                    LogUtil.d("AlarmService:tipsOnline上报在线数据失败，返回： " + jsonObject.optString("message"));
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.d("AlarmService:[AlarmService]上报在线数据失败，返回： " + t.toString());
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // This stops the worker loop and clears the guard so that a later startService can start
        // the service again.
        pushThread = false;
        isServiceStart = false;
        super.onDestroy();
    }
}
