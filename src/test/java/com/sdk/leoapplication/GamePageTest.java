/*
 * Drives the game page after login against the local platform server. It covers the year-card
 * member greeting and real-name check, logging out from the real-name tip, role reports, and the
 * red-packet icon and dialog. Each test sets server state (accounts, year cards, switches, red
 * packets) around the app's login, then waits on the main looper for dialogs and network answers.
 * Requests are matched to the current player by sdk_token, because the server's record also holds
 * earlier tests' traffic.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.view.LoginFragment;
import com.sdk.leoapplication.view.floatball.FloatBallDialog;
import com.sdk.leoapplication.view.floatball.FloatBallView;
import com.tencent.smtt.sdk.WebView;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The game page after login, member dialog, real-name check, role reports, red packets. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest extends AppTestSupport {

    @Before
    public void freshPlayer() {
        SDK.getInstance().setRandomUserName(null);  // a new offered account for each test
        SDK.getInstance().setRandomPsw(null);
        FloatBallView.getInstance(RuntimeEnvironment.getApplication()).hide();  // a ball left by an earlier test
    }

    @After
    public void reset() {
        // Restores the red-packet switch that noRedPacketDialogWhenSwitchedOff turns off, since
        // every test in the class loader shares the server.
        AppTestSupport.server().setSwitch("open_redpack", "1");
        SDK.getInstance().setReLogin(false);
        FloatBallView.setShowRedPacket(false);
        FloatBallView.getInstance(RuntimeEnvironment.getApplication()).hide();
    }

    @Test
    public void memberPassesRealNameCheck() throws Exception {
        MainActivity activity = AppTestSupport.startMain().get();
        EditText name = activity.findViewById(R.id.login_edit_username);
        AppTestSupport.waitFor("the offered account", () -> name.getText().length() > 0);
        String pwd = ((EditText) activity.findViewById(R.id.login_edit_password)).getText().toString();
        // Registers the offered account straight through the API with the lowercase MD5 of the
        // shown password, so the server knows the account before buyYearCard gives it a year card.
        // execute() runs synchronously, and the body is closed after use.
        RetrofitClient.getInstance().create(Apis.class).accountRegister(name.getText().toString(),
                MD5Util.encode(pwd).toLowerCase(), SdkManager.getInstance().getPublicParams()).execute().body().close();
        AppTestSupport.server().buyYearCard(name.getText().toString());
        AppTestSupport.loginWithOfferedAccount(activity);

        String url = ((WebView) activity.findViewById(R.id.tbs_container)).getUrl();
        String token = SDK.getInstance().getUserInfo().getToken();
        // The game URL starts with ConstantUtil.H5GAME_INDEX and carries the logged-in user's
        // token, user_id and partner_id values.
        assertTrue(url, url.startsWith(ConstantUtil.H5GAME_INDEX) && url.contains("token=" + token)
                && url.contains("user_id=" + SDK.getInstance().getUserInfo().getUserId())
                && url.contains("partner_id=" + SdkManager.readSdkConfig("partner_id")));
        assertTrue(FloatBallDialog.FLOATBALLINDEX.endsWith("/ball.html"));
        // The float-ball dialog is created and loaded at login but not shown, so it is the first
        // entry in ShadowDialog's list while isShowing is false.
        Dialog preloaded = ShadowDialog.getShownDialogs().get(0);
        assertTrue(preloaded instanceof FloatBallDialog && !preloaded.isShowing());
        assertEquals(FloatBallDialog.FLOATBALLINDEX, ((WebView) preloaded.findViewById(R.id.float_ball_root)).getUrl());
        AppTestSupport.waitFor("the member dialog", () -> dialogWithText("尊敬的年卡会员，欢迎回来！") != null);

        // The real-name tip comes next; its tv_confirm leads to the form that has tv_submit.
        Dialog tip = waitForDialog(R.id.tv_confirm);
        tip.findViewById(R.id.tv_confirm).performClick();
        Dialog confirm = waitForDialog(R.id.tv_submit);
        ((EditText) confirm.findViewById(R.id.tv_realname)).setText("张三");
        ((EditText) confirm.findViewById(R.id.tv_idno)).setText("110101199003071234");
        // A submit with both fields filled sends one user.editIdCheck request. On success the
        // values are stored on the user info and both dialogs close.
        confirm.findViewById(R.id.tv_submit).performClick();
        AppTestSupport.waitFor("the check", () -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("110101199003071234", SDK.getInstance().getUserInfo().getIdNo());
        assertEquals("张三", SDK.getInstance().getUserInfo().getTrueName());
        // Every log line is checked, not only those under the app's tag.
        assertTrue("the ID number stays out of the log",
                ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("110101199003071234")));
        assertFalse(confirm.isShowing());
        assertFalse(tip.isShowing());
        assertEquals(1, requests("user.editIdCheck").size());
    }

    @Test
    public void emptyRealNameFieldsAreRejected() {
        MainActivity activity = AppTestSupport.startMain().get();
        AppTestSupport.loginWithOfferedAccount(activity);
        Dialog tip = waitForDialog(R.id.tv_confirm);
        // Without a year card there is no member greeting, but the real-name tip still appears.
        assertNull("no year card, no member dialog", dialogWithText("尊敬的年卡会员，欢迎回来！"));
        tip.findViewById(R.id.tv_confirm).performClick();
        Dialog confirm = waitForDialog(R.id.tv_submit);
        // A submit with both fields empty is refused on the device: a toast appears, the form
        // stays open and no request reaches the server.
        confirm.findViewById(R.id.tv_submit).performClick();
        assertEquals("姓名以及证件号码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
        // The looper runs before the form is checked, so a close posted by the click would already
        // have happened.
        AppTestSupport.idle();
        assertTrue(confirm.isShowing());
        assertTrue(requests("user.editIdCheck").isEmpty());
    }

    @Test
    public void closingTheRealNameTipLogsOut() {
        MainActivity activity = AppTestSupport.startMain().get();
        AppTestSupport.loginWithOfferedAccount(activity);
        View ball = ball(activity);
        assertNotNull(ball);
        Dialog tip = waitForDialog(R.id.tv_close);
        // Back is swallowed while the tip waits for an answer.
        tip.onBackPressed();
        assertTrue("back does not close the tip without an answer", tip.isShowing());
        // tv_close logs out the way changeUser does: a restart intent, a finishing activity, an
        // empty token and the ball removed.
        tip.findViewById(R.id.tv_close).performClick();
        AppTestSupport.idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("", SDK.getInstance().getUserInfo().getSdkToken());
        assertFalse(ball.isAttachedToWindow());
        MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTestSupport.idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertTrue(AppTestSupport.shown(login.findViewById(R.id.login_btn)));
    }

    @Test
    public void roleReportsAndRedPacketIcon() {
        MainActivity activity = AppTestSupport.startMain().get();
        AppTestSupport.loginWithOfferedAccount(activity);
        // Role ids are built from the user id, so each test's roles are distinct on the shared
        // server.
        String user = SDK.getInstance().getUserInfo().getUserId();
        String role = "r" + user;
        // A red packet for server s1 and this role is placed on the server before the role is
        // reported.
        AppTestSupport.server().giveRedPack("s1", role);
        activity.role(role, "勇者", "1", "s1", "一区", "create");
        activity.role(role, "勇者", "2", "s1", "一区", "levelup");
        activity.role(role, "勇者", "2", "s1", "一区", "enter");
        // The last call (enter, level 2) is what getRoleParam holds immediately on the main
        // thread, while the reports go out in the background.
        assertEquals("2", SDK.getInstance().getRoleParam().getRoleLevel());
        AppTestSupport.waitFor("three role reports", () -> roleReports(user).size() == 3);
        // the three reports travel on their own connections, so they may arrive in any order
        Map<String, Map<String, String>> reports = roleReports(user).stream().collect(Collectors.toMap(r -> r.get("type"), r -> r));
        assertEquals(new HashSet<>(Arrays.asList("create", "levelup", "enter")), reports.keySet());
        assertEquals("2", reports.get("levelup").get("role_lev"));
        assertEquals(role, reports.get("enter").get("role_id"));

        // The red-packet poll answers off the main thread; the icon state is read from
        // FloatBallView's static getShowRedPacket.
        AppTestSupport.waitFor("the red-packet icon", FloatBallView::getShowRedPacket);
        assertEquals("1", requests("ball.redPack.hasRedPack").get(0).get("type"));
        ImageView ball = ball(activity);
        // After 3 s idle, the ball has dimmed to 0.5 and its drawable is a LayerDrawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ball.getDrawable() instanceof android.graphics.drawable.LayerDrawable);
        assertEquals(0.5f, ball.getAlpha(), 0.01f);
    }

    @Test
    public void redPacketDialogOpensFloatBallPage() {
        MainActivity activity = AppTestSupport.startMain().get();
        AppTestSupport.loginWithOfferedAccount(activity);
        String role = "r" + SDK.getInstance().getUserInfo().getUserId();
        activity.role(role, "勇者", "1", "s1", "一区", "create");
        activity.role(role, "勇者", "1", "s1", "一区", "enter");
        // Advances the looper clock by 10 s so delayed tasks posted after the role reports run;
        // the dialog may still wait on the network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Dialog red = waitForDialog(R.id.iv_open);
        assertEquals("新角色红包", ((TextView) red.findViewById(R.id.iv_avatar)).getText().toString());
        assertEquals("恭喜获得新角色红包，打开悬浮球领取", ((TextView) red.findViewById(R.id.tv_name)).getText().toString());
        // A further 30 s of looper time and an idle network give any repeated poll the chance to
        // show the dialog again, and the count below must still be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AppTestSupport.waitFor("the network", GamePageTest::networkIdle);

        // Opening the red packet closes its dialog and shows the float-ball page dialog.
        red.findViewById(R.id.iv_open).performClick();
        AppTestSupport.idle();
        assertFalse(red.isShowing());
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof FloatBallDialog && page.isShowing());
        assertEquals(FloatBallDialog.FLOATBALLINDEX, ((WebView) page.findViewById(R.id.float_ball_root)).getUrl());
        assertEquals("shown once", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.iv_open) != null).count());
    }

    @Test
    public void noRedPacketDialogWhenSwitchedOff() {
        AppTestSupport.server().setSwitch("open_redpack", "0");
        MainActivity activity = AppTestSupport.startMain().get();
        AppTestSupport.loginWithOfferedAccount(activity);
        String role = "r" + SDK.getInstance().getUserInfo().getUserId();
        activity.role(role, "勇者", "1", "s1", "一区", "create");
        activity.role(role, "勇者", "1", "s1", "一区", "enter");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The poll still runs with the switch at 0. Waiting for its request and an idle network
        // makes sure its answer was handled before the dialog check.
        AppTestSupport.waitFor("the red-packet poll's answer",
                () -> !requests("ball.redPack.createRoleRedPack").isEmpty() && networkIdle());
        assertNull(shownDialogWith(R.id.iv_open));
    }

    /** The requests of the logged-in player with this method. */
    private static List<Map<String, String>> requests(String method) {
        // The token is read at call time, and requests from earlier tests on the shared server
        // carry other tokens, so they are excluded.
        String token = SDK.getInstance().getUserInfo().getSdkToken();
        return sent(method).stream().filter(r -> token.equals(r.get("sdk_token"))).collect(Collectors.toList());
    }

    private static List<Map<String, String>> roleReports(String userId) {
        // Role reports come from the server's reports list rather than its requests, filtered to
        // the user.log entries of this user.
        return AppTestSupport.server().reports().stream()
                .filter(r -> "user.log".equals(r.get("method")) && userId.equals(r.get("user_id"))).collect(Collectors.toList());
    }

    private static Dialog waitForDialog(int id) {
        // The dialog is looked up again after the wait, so one that closed between the two lookups
        // yields null.
        AppTestSupport.waitFor("a dialog with " + id, () -> shownDialogWith(id) != null);
        return shownDialogWith(id);
    }

    private static Dialog dialogWithText(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches views whose text contains the string, ignoring case, and
            // isShowing then skips dismissed dialogs.
            d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (d.isShowing() && !found.isEmpty()) {
                return d;
            }
        }
        return null;
    }

    /** No call of the app's platform client is running (its answers are then posted to the main looper). */
    private static boolean networkIdle() {
        // The looper runs first so answers already received are handled before the running-call
        // count is read.
        AppTestSupport.idle();
        return ((OkHttpClient) RetrofitClient.getInstance().callFactory()).dispatcher().runningCallsCount() == 0;
    }
}
