package com.sdk.leoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.geetest.onelogin.OneLoginHelper;
import com.sdk.leoapplication.callback.CallbackManager;
import com.sdk.leoapplication.callback.SdkResultCallback;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.tipsOnline.AlarmService;
import com.sdk.leoapplication.util.SharedPreferencesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.view.LoginFragment;
import com.sdk.leoapplication.view.RegisterFragment;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Start-up, SDK init and activation, auto login, switch account, online-time report, back key. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestSupport {

    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> data = new ArrayList<>();

    /** A new process: no log out, no auto login yet (both are static and set by other tests' logins). */
    @Before
    @After
    public void newProcess() {
        SDK.getInstance().setReLogin(false);
        SDK.getInstance().setAutoLogin(false);
    }

    @Test
    public void startReachesInitSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1001", SdkManager.readSdkConfig("game_id"));
        assertEquals("0", SdkManager.readChannelConfig("ad_code"));
        assertEquals("demo_onelogin_app_id", ReflectionHelpers.getField(OneLoginHelper.with(), "appId"));
        String oaid = SharedPreferencesUtil.getString(app, "SdkOaid", "");
        assertFalse(oaid.isEmpty());
        AppTestSupport.server().setSwitch("game_group_name", "测试群");
        try {
            ActivityController<MainActivity> main = startAnswering(false);
            AppTestSupport.waitFor("code 1", () -> codes.contains(1));
            JSONObject d = data.get(codes.indexOf(1));
            assertEquals("1001", d.getString("game_id"));
            assertEquals("1", d.getString("partner_id"));
            assertEquals("0", d.getString("channel_id"));
            assertEquals("demo_game", d.getString("game_pkg"));
            assertTrue(SDK.getInstance().isInitSuccess());
            assertEquals("测试群", SdkManager.readSdkConfig("game_group_name"));
            Map<String, String> init = lastSent("user.init");
            assertEquals("1", init.get("install"));
            assertEquals(oaid, init.get("oaid"));
            main.pause().stop().destroy();
            int before = sent("user.init").size();
            AppTestSupport.startMain();
            AppTestSupport.waitFor("second user.init", () -> sent("user.init").size() > before);
            Map<String, String> again = lastSent("user.init");
            assertEquals("0", again.get("install"));
            TreeMap<String, String> signed = new TreeMap<>();
            for (String key : SdkManager.getInstance().getPublicParams().keySet()) {
                signed.put(key, again.get(key));
            }
            assertEquals("a later call signs its own values", signed.remove("sign"), SdkManager.formatUrlParam(signed, "utf-8", true));
        } finally {
            AppTestSupport.server().setSwitch("game_group_name", "玩家交流群");
        }
    }

    @Test
    public void refusedActivationGivesCode2() {
        AppTestSupport.server().setInitRefused(true);
        try {
            startAnswering(true);
            AppTestSupport.waitFor("code 2", () -> codes.contains(2));
            assertFalse(SDK.getInstance().isInitSuccess());
        } finally {
            AppTestSupport.server().setInitRefused(false);
        }
    }

    @Test
    public void noNetworkEndsStartWithToast() {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        base.getSharedPreferences(ConstantUtil.LOCAL_STORAGE_NAME, Context.MODE_PRIVATE).edit().remove("SdkOaid").commit();
        shadowOf((ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppApplication app = new AppApplication();
        app.attachBaseContext(base);
        app.onCreate();
        assertEquals("当前没有网络环境", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesUtil.getString(base, "SdkOaid", ""));
    }

    @Test
    public void savedTokenLogsInAutomatically() {
        ActivityController<MainActivity> first = AppTestSupport.startMain();
        String name = AppTestSupport.loginWithOfferedAccount(first.get());
        String userId = SDK.getInstance().getUserInfo().getUserId();
        first.pause().stop().destroy();
        MainActivity main = AppTestSupport.startMain().get();
        assertTrue(AppTestSupport.shown(main.findViewById(R.id.auto_login_info)));
        assertEquals("欢迎: " + name, ((TextView) main.findViewById(R.id.welcome_user_id)).getText().toString());
        AppTestSupport.waitForGamePage(main);
        assertEquals(userId, lastSent("user.tokenLogin").get("user_id"));
        String url = ((WebView) main.findViewById(R.id.tbs_container)).getUrl();
        assertTrue(url, url.contains("user_id=" + userId) && url.contains("token=" + SDK.getInstance().getUserInfo().getToken()));
    }

    @Test
    public void refusedTokenShowsLoginScreen() {
        saveLogin();
        MainActivity main = AppTestSupport.startMain().get();
        record();
        AppTestSupport.waitFor("code 4", () -> codes.contains(4));
        assertTrue(ShadowToast.showedToast("请稍后"));
        AppTestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
    }

    @Test
    public void switchAccountSkipsTokenLogin() {
        saveLogin();
        MainActivity main = AppTestSupport.startMain().get();
        int before = sent("user.tokenLogin").size();
        main.findViewById(R.id.swich_account).performClick();
        AppTestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        long end = System.currentTimeMillis() + 3500;
        AppTestSupport.waitFor("the auto login's three seconds", () -> System.currentTimeMillis() > end);
        assertEquals(before, sent("user.tokenLogin").size());
    }

    @Test
    public void onlineTimeReportSendsRole() {
        SDK.getInstance().setUserInfo(null);
        ActivityController<MainActivity> main = AppTestSupport.startMain();
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("flags"));
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        int before = sent("user.tipsOnline").size();
        service.sendPlayInfo();
        AppTestSupport.loginWithOfferedAccount(main.get());
        main.get().role("r1", "勇者", "7", "s1", "一区", "enter");
        service.sendPlayInfo();
        UserInfo user = SDK.getInstance().getUserInfo();
        AppTestSupport.waitFor("user.tipsOnline", () -> sent("user.tipsOnline").size() > before);
        Map<String, String> report = lastSent("user.tipsOnline");
        assertEquals(user.getUserId(), report.get("user_id"));
        assertEquals("auto", report.get("type"));
        assertEquals("r1", report.get("role_id"));
        assertEquals("s1", report.get("server_id"));
        assertEquals(before + 1, sent("user.tipsOnline").size());
        assertNull(shadowOf(app).getNextStoppedService());
        main.pause().stop();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(AlarmService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void backKeyReturnsToLoginThenAsksToExit() {
        MainActivity main = AppTestSupport.startMain().get();
        main.findViewById(R.id.login_register).performClick();
        AppTestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RegisterFragment);
        main.onBackPressed();
        AppTestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
    }

    /** Starts MainActivity as in a new process (SdkImpl asks once per process) and answers its permission request. */
    private ActivityController<MainActivity> startAnswering(boolean allow) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(SDK.getInstance(), "mSdkImpl"), "isNeedRequestPermission", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment permission = main.get().getFragmentManager().findFragmentByTag("SdkPermissionFragment");
        Intent asked = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(new HashSet<>(Arrays.asList(AppTestSupport.PERMISSIONS)), new HashSet<>(Arrays.asList(names)));
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        permission.onRequestPermissionsResult(2, names, new int[]{answer, answer});
        record();
        return main;
    }

    /** Wraps the result callback MainActivity set, recording each code and its data. */
    private void record() {
        SdkResultCallback app = CallbackManager.mResultCallback;
        SDK.getInstance().setResultCallback((code, d) -> {
            codes.add(code);
            data.add(d);
            app.onResult(code, d);
        });
    }

    /** A login saved by an earlier run whose token the server no longer knows. */
    private static void saveLogin() {
        SpUtil sp = SpUtil.init(RuntimeEnvironment.getApplication());
        sp.putString("username", "pk00000000");
        sp.putString("password", "secret12");
        sp.putString("user_token", "expired0token");
        sp.putString("user_id", "1");
    }
}
