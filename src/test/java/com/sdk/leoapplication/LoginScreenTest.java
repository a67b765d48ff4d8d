/*
 * Drives MainActivity's login screen under Robolectric and checks the results against the request
 * log that server() exposes. It covers the offered random account, the order of the login form's
 * checks, password and token logins of saved accounts, one-click login by phone number, the
 * agreement dialogs and the service screen. Every test reaches the screen through start(), which
 * replaces the previous activity and wraps CallbackManager.mResultCallback so that codes and
 * results fill in step before the app's own callback runs. calls() slices the log from a mark
 * taken just before an action, so it counts only the requests that action made.
 */
package com.sdk.leoapplication;

import static com.sdk.leoapplication.AppTestSupport.server;
import static com.sdk.leoapplication.AppTestSupport.waitFor;
import static com.sdk.leoapplication.AppTestSupport.waitForGamePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdk.leoapplication.callback.CallbackManager;
import com.sdk.leoapplication.callback.SdkResultCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.tipsOnline.AlarmService;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.util.sql.UserData;
import com.sdk.leoapplication.view.LoginFragment;
import com.sdk.leoapplication.view.ShowFragment;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The login screen: account login and its checks, random account, saved accounts, one-click, agreements, service screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AppTestSupport {

    /**
     * Set as the device's line-1 number for one-click login; the app then uses it as the logged-in
     * username.
     */
    private static final String PHONE = "13912345670";

    /**
     * codes and results are parallel lists filled by the same callback, so results.get(i) is the
     * data sent with codes.get(i).
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> results = new ArrayList<>();
    /**
     * The running MainActivity; start() destroys it before building the next one, so at most one
     * is alive.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void newPlayerIsOfferedRandomAccountOnce() {
        // Clearing the SDK's cached pair makes the first start fetch a new random account.
        forgetRandomAccount();
        // The mark is taken before the first start, so the count below covers the random-account
        // requests of both starts.
        int mark = server().requests().size();
        MainActivity a = loginScreen();
        String name = text(a, R.id.login_edit_username);
        String pass = text(a, R.id.login_edit_password);
        assertEquals(name + "/" + pass, SDK.getInstance().getRandomUserName() + "/" + SDK.getInstance().getRandomPsw());
        assertTrue(ShadowToast.showedToast("请牢记账号密码"));
        // The saved-account arrow stays hidden while no account has logged in yet.
        assertEquals(View.GONE, a.findViewById(R.id.login_iv_more).getVisibility());
        // A second start must show the same pair and must not ask the server for another one.
        a = start();
        assertEquals(name + "/" + pass, text(a, R.id.login_edit_username) + "/" + text(a, R.id.login_edit_password));
        assertEquals(1, calls(mark, "user.getRandUser").size());
    }

    @Test
    public void loginChecksRunInOrder() {
        // Each step below repairs the previous failing condition and breaks the next one, so the
        // toasts prove the order: agreement, name, password, name length, then the generic
        // refusal.
        MainActivity a = loginScreen();
        int mark = server().requests().size();
        CheckBox agree = a.findViewById(R.id.login_check_box);
        agree.setChecked(false);
        assertEquals("请先阅读并同意用户协议", tapLogin(a));
        agree.setChecked(true);
        type(a, R.id.login_edit_username, "");
        assertEquals("请输入用户名", tapLogin(a));
        type(a, R.id.login_edit_username, "abcdef12");
        assertEquals("请输入密码", tapLogin(a));
        // "abc12" has 5 characters, one short of the 6-12 rule, while the password is filled.
        type(a, R.id.login_edit_username, "abc12");
        type(a, R.id.login_edit_password, "123456");
        assertEquals("用户名过短，用户名为6-12个字母或数字", tapLogin(a));
        type(a, R.id.login_edit_username, "abcdef12");
        // A 5-character password gets the generic refusal rather than a length message.
        type(a, R.id.login_edit_password, "12345");
        assertEquals("用户名或是密码错误", tapLogin(a));
        // None of the refused taps may reach the server.
        assertTrue(calls(mark, "user.login").isEmpty());
    }

    @Test
    public void unknownOfferedAccountIsRegisteredThenLoggedIn() {
        forgetRandomAccount();
        MainActivity a = loginScreen();
        int mark = server().requests().size();
        // The test expects both a user.login and a user.userReg carrying the offered name, and
        // result code 3 among the recorded codes.
        String name = AppTestSupport.loginWithOfferedAccount(a);
        assertEquals(name, calls(mark, "user.login").get(0).get("username"));
        assertEquals(name, calls(mark, "user.userReg").get(0).get("username"));
        assertEquals(name, SDK.getInstance().getUserInfo().getUserName());
        assertTrue(codes.contains(3));
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneLogsIn() {
        String name = AppTestSupport.loginWithOfferedAccount(loginScreen());
        // The password the first login left in SpUtil; it serves as the right password after the
        // wrong one.
        String pass = SpUtil.init(app()).getString("password", "");
        MainActivity a = switchedLoginScreen();
        assertEquals(name, text(a, R.id.login_edit_username));
        type(a, R.id.login_edit_password, "wrong999");
        ((CheckBox) a.findViewById(R.id.login_check_box)).setChecked(true);
        tapLogin(a);
        // Code 4 is the refusal the app reports through the wrapped callback.
        waitFor("the refusal", () -> codes.contains(4));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // Clearing the float ball, started services and toasts leaves only the second login's
        // effects for the assertions below.
        SDK.getInstance().setFloatBallView(null);
        shadowOf(app()).clearStartedServices();
        ShadowToast.reset();
        type(a, R.id.login_edit_password, pass);
        tapLogin(a);
        waitForGamePage(a);
        UserInfo user = SDK.getInstance().getUserInfo();
        SpUtil sp = SpUtil.init(app());
        // After login SpUtil must hold the name, the password, the SDK token and the user id of
        // the current UserInfo.
        assertEquals(name + "/" + pass + "/" + user.getSdkToken() + "/" + user.getUserId(), sp.getString("username", "") + "/"
                + sp.getString("password", "") + "/" + sp.getString("user_token", "") + "/" + sp.getString("user_id", ""));
        UserData row = DbHelper.getInstance().getAllUser().get(0);
        assertEquals(name + "/" + pass + "/" + user.getSdkToken(), row.username + "/" + row.password + "/" + row.token);
        // Because the two lists line up, lastIndexOf(3) finds the data of the most recent success;
        // its uid and token must match UserInfo.
        JSONObject result = results.get(codes.lastIndexOf(3));
        assertEquals(user.getUserId() + "/" + user.getToken(), result.optString("uid") + "/" + result.optString("token"));
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNotNull(SDK.getInstance().getFloatBallView());
        assertTrue(ShadowToast.showedToast("登录成功"));
        String url = ((WebView) a.findViewById(R.id.tbs_container)).getUrl();
        // The game page URL must carry the configured partner_id and this user's id.
        assertTrue(url, url.contains("partner_id=" + SdkManager.readSdkConfig("partner_id")) && url.contains("user_id=" + user.getUserId()));
    }

    @Test
    public void savedAccountsArePickedWithTokenAndDeleted() {
        // With a number present, MainActivity's own one-click at start logs PHONE in without any
        // tap.
        phoneNumber(PHONE);
        start();
        // MainActivity's own one-click attempt two seconds after a first start; its login is kept in this app's SpUtil
        waitFor("the one-click login at start", () -> PHONE.equals(SpUtil.init(app()).getString("username", "")));
        String phoneId = SpUtil.init(app()).getString("user_id", "");
        // Removing the number keeps later starts from one-clicking again.
        phoneNumber(null);

        MainActivity a = start();
        assertEquals(PHONE, text(a, R.id.login_edit_username));
        // A phone account is offered for token login, so the password row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.password_rl).getVisibility());
        // 10000000 + a value in [0, 89999999) always has 8 digits; e.g. Math.random() = 0.5 gives
        // 54999999, so "ka54999999" is 10 characters, inside the 6-12 rule.
        String account = "ka" + (10000000 + (int) (Math.random() * 89999999));
        type(a, R.id.login_edit_username, account);
        type(a, R.id.login_edit_password, "pass1234");
        ((CheckBox) a.findViewById(R.id.login_check_box)).setChecked(true);
        tapLogin(a);
        waitForGamePage(a);

        a = switchedLoginScreen();
        ListView list = openList(a);
        assertEquals(2, list.getAdapter().getCount());
        // The newest login is listed first with the last-login suffix; the older phone account
        // follows without it.
        assertEquals(account + "\r (上次登录)", row(list, 0));
        assertEquals(PHONE, row(list, 1));
        // Picking the phone row fills its name and hides the password row, so the next tap must be
        // a token login.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(PHONE, text(a, R.id.login_edit_username));
        assertEquals(View.GONE, a.findViewById(R.id.password_rl).getVisibility());
        int mark = server().requests().size();
        tapLogin(a);
        waitForGamePage(a);
        // The token login must send the user id saved by the one-click login at start.
        assertEquals(phoneId, calls(mark, "user.tokenLogin").get(0).get("user_id"));
        assertEquals(PHONE, SDK.getInstance().getUserInfo().getUserName());

        list = openList(a);
        // Row 0 is the password account logged in above; its delete icon opens a confirmation
        // naming it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除帐号" + account + "及相关信息", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed deletion run before the list is counted.
        AppTestSupport.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith(PHONE));
        // A fresh start and a new list show that the deletion reached storage, not only the
        // adapter.
        list = openList(switchedLoginScreen());
        assertEquals("the deleted account stays deleted", 1, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith(PHONE));
    }

    @Test
    public void pickedSavedAccountKeepsItsOwnPassword() throws Exception {
        MainActivity a = loginScreen();
        // Two fresh names of 10 characters each, built as in the saved-accounts test.
        String[] names = {"pa" + (10000000 + (int) (Math.random() * 89999999)), "pb" + (10000000 + (int) (Math.random() * 89999999))};
        String[] passes = {"passa111", "passb222"};
        for (int i = 0; i < 2; i++) {
            // Registered straight through Apis with the lowercase MD5 of the password, so the
            // form's login below finds an existing account; the response body is closed.
            RetrofitClient.getInstance().create(Apis.class).accountRegister(names[i], MD5Util.encode(passes[i]).toLowerCase(),
                    SdkManager.getInstance().getPublicParams()).execute().body().close();
            type(a, R.id.login_edit_username, names[i]);
            type(a, R.id.login_edit_password, passes[i]);
            ((CheckBox) a.findViewById(R.id.login_check_box)).setChecked(true);
            tapLogin(a);
            waitForGamePage(a);
            a = switchedLoginScreen();
        }

        ListView list = openList(a);
        // names[1] logged in last and sits at row 0, so names[0] is row 1.
        assertEquals(names[0], row(list, 1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        tapLogin(a);
        waitForGamePage(a);

        a = switchedLoginScreen();
        // After names[0] was picked and logged in, the restart must show names[0] with its own
        // password, not the password of names[1].
        assertEquals(names[0] + "/" + passes[0], text(a, R.id.login_edit_username) + "/" + text(a, R.id.login_edit_password));
        int mark = server().requests().size();
        tapLogin(a);
        waitForGamePage(a);
        // This login goes through user.login with the picked name.
        assertEquals(names[0], calls(mark, "user.login").get(0).get("username"));
        assertEquals(names[0], SDK.getInstance().getUserInfo().getUserName());
    }

    @Test
    public void oneClickLoginReachesGamePage() {
        MainActivity a = loginScreen();
        int mark = server().requests().size();
        // The number is set after the screen is up, so only the tap below uses it.
        phoneNumber(PHONE);
        a.findViewById(R.id.quicklogin).performClick();
        // The latest dialog is the waiting dialog the tap opened; it must close once the result
        // arrives.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        waitFor("the one-click result", () -> !waiting.isShowing());
        waitForGamePage(a);
        assertEquals(PHONE, SDK.getInstance().getUserInfo().getUserName());
        // The test expects the token sent in user.oneLogin to begin with "tk_", the number and an
        // underscore.
        assertTrue(calls(mark, "user.oneLogin").get(0).get("token").startsWith("tk_" + PHONE + "_"));
    }

    @Test
    public void oneClickWithoutNumberShowsHint() {
        MainActivity a = loginScreen();
        int mark = server().requests().size();
        // A null line-1 number means the app finds no number to log in with.
        phoneNumber(null);
        a.findViewById(R.id.quicklogin).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        AppTestSupport.idle();
        // The hint toast is shown, the waiting dialog closes and no user.oneLogin is sent.
        assertEquals("一键登录失败，建议打开数据流量后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting.isShowing());
        assertTrue(calls(mark, "user.oneLogin").isEmpty());
    }

    @Test
    public void agreementDialogsOpenTheirPagesAndClose() throws Exception {
        MainActivity a = loginScreen();
        click(a, R.id.privacy);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Each link opens a dialog whose WebView loads its own page, recognised by the end of its
        // URL.
        assertTrue(page(privacy).getUrl().endsWith("/privacy.html"));
        privacy.findViewById(R.id.tv_close).performClick();
        assertFalse(privacy.isShowing());

        click(a, R.id.user);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(page(agreement).getUrl().endsWith("/agreement.html"));
        // The dialog's JavaScript interface "agreePrivacy" is taken from the inner
        // android.webkit.WebView and its yes() is called by reflection, as the page's script
        // would.
        Object bridge = shadowOf((android.webkit.WebView) page(agreement).getView()).getJavascriptInterface("agreePrivacy");
        Method yes = bridge.getClass().getMethod("yes");
        // setAccessible lets the call go through even when the bridge's class is not public.
        yes.setAccessible(true);
        yes.invoke(bridge);
        assertFalse(agreement.isShowing());
    }

    @Test
    public void serviceScreenShowsInitValuesAndReturns() {
        MainActivity a = loginScreen();
        click(a, R.id.showQQ);
        // The service link swaps fragment_container to ShowFragment, whose texts the test expects
        // to come from the SDK's init data.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ShowFragment);
        assertEquals("客服QQ：800800800", text(a, R.id.show_qq));
        assertEquals("客服电话：400-800-8000", text(a, R.id.show_phone));
        assertEquals("玩家群：玩家交流群", text(a, R.id.show_group));
        // Back asks to leave the game both on the service screen and, after returning, on the
        // login screen.
        assertBackAsksToLeave(a);
        click(a, R.id.show_return_login);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertBackAsksToLeave(a);
    }

    /** The app's start timers (real time) may fire in a later test: a restart's token login must find no token. */
    @After
    public void endApp() {
        if (controller != null) {
            // Stopping the activity here keeps it from reacting to later tests' events.
            controller.pause().stop().destroy();
        }
        SpUtil.init(app()).putString("user_token", "");
    }

    /** Starts (or restarts) the app; records its result codes. */
    private MainActivity start() {
        if (controller != null) {
            // Destroying the previous activity first keeps two MainActivity instances from
            // reacting at once.
            controller.pause().stop().destroy();
        }
        SDK.getInstance().setAutoLogin(false);  // a new start is a new process
        controller = AppTestSupport.startMain();
        // The callback in place right after startMain is kept and called after recording, so the
        // app's own handling is unchanged.
        SdkResultCallback app = CallbackManager.mResultCallback;
        CallbackManager.mResultCallback = (code, data) -> {
            codes.add(code);
            results.add(data);
            app.onResult(code, data);
        };
        return controller.get();
    }

    /** Restarts the app after a login and taps 切换账号 on its auto-login notice. */
    private MainActivity switchedLoginScreen() {
        MainActivity a = start();
        click(a, R.id.swich_account);
        return a;
    }

    private MainActivity loginScreen() {
        MainActivity a = start();
        // Returns only once init has succeeded and the username field holds an account, offered or
        // saved.
        waitFor("the offered account", () -> SDK.getInstance().isInitSuccess() && text(a, R.id.login_edit_username).length() > 0);
        return a;
    }

    private static void forgetRandomAccount() {
        SDK.getInstance().setRandomUserName(null);
        SDK.getInstance().setRandomPsw(null);
    }

    private static void phoneNumber(String number) {
        // The permission is granted so the app may read the number; a null number leaves none to
        // read.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    private static ListView openList(MainActivity a) {
        click(a, R.id.login_iv_more);
        // The arrow opens a PopupWindow whose content view is the saved-account ListView.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private static void assertBackAsksToLeave(MainActivity a) {
        // Resetting first makes getLatestAlertDialog return only a dialog opened by this back
        // press, or null.
        ShadowAlertDialog.reset();
        a.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(leave != null && leave.isShowing() && "退出游戏".equals(shadowOf(leave).getTitle().toString()));
        leave.dismiss();
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view with no view to reuse and reads its username text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_username)).getText().toString();
    }

    private static WebView page(Dialog dialog) {
        return dialog.findViewById(R.id.privay_content);
    }

    /**
     * from must not exceed the log size; with from = 12 and 15 requests logged, requests 12 to 14
     * are filtered by their "method" field.
     */
    private static List<Map<String, String>> calls(int from, String method) {
        List<Map<String, String>> all = server().requests();
        return all.subList(from, all.size()).stream().filter(r -> method.equals(r.get("method"))).collect(Collectors.toList());
    }

    private static String tapLogin(MainActivity a) {
        click(a, R.id.login_btn);
        // Returns the latest toast, which can be an older one if this tap showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted, so its toast and views are in place when the
        // caller reads them.
        AppTestSupport.idle();
    }

    private static void type(MainActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
