/*
 * Walks the register, phone-register, account-register, forgot-password and guest screens reached
 * from MainActivity's login screen, asserting toasts, requests logged by server() and the login
 * that follows. start() builds MainActivity and waits for LoginFragment before each test; stop()
 * turns auto-login off and destroys the activity afterwards. The helpers act on that one activity:
 * open() taps and waits for a fragment type, waitForGame() waits for this player's token in the
 * game page URL, and lastSent() gives the fields of the newest request of a method. newPhone()
 * yields a fresh number, so accounts made by other tests don't clash.
 */
package com.sdk.leoapplication;

import static com.sdk.leoapplication.AppTestSupport.server;
import static com.sdk.leoapplication.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.view.AccountFragment;
import com.sdk.leoapplication.view.ForeverFragment;
import com.sdk.leoapplication.view.GuestFragment;
import com.sdk.leoapplication.view.LoginFragment;
import com.sdk.leoapplication.view.PhoneFragment;
import com.sdk.leoapplication.view.RegisterFragment;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestSupport {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = AppTestSupport.startMain();
        activity = controller.get();
        waitFor("the login screen", () -> current() instanceof LoginFragment);
    }

    @After
    public void stop() {
        SDK.getInstance().setAutoLogin(false);
        controller.pause().stop().destroy();  // leaves EventBus, which outlives the test
    }

    @Test
    public void phoneRegistrationLogsInWithTheSentCode() {
        open(R.id.login_register, RegisterFragment.class);
        open(R.id.register_phone_btn, PhoneFragment.class);
        String phone = newPhone();
        type(R.id.phone_username, phone);
        // Sending checks the success toast, the countdown text and the phone and type of the
        // request.
        sendCode(R.id.phone_send_btn, phone, "general");
        String code = server().lastSmsCode(phone, "general");
        // Ten seconds of main-looper time lets the countdown end and restores the button text.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));  // the main looper's clock
        assertEquals("发送", text(R.id.phone_send_btn));

        // A code certain to differ from the sent one: 111111 when the sent code is 000000,
        // otherwise 000000.
        type(R.id.phone_code, code.equals("000000") ? "111111" : "000000");
        click(R.id.phone_reg_btn);
        waitFor("the refused code", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("验证码错误")));
        assertTrue(current() instanceof PhoneFragment);
        // The wrong attempt leaves the sent code unchanged on the server.
        assertEquals(code, server().lastSmsCode(phone, "general"));

        type(R.id.phone_code, code);
        click(R.id.phone_reg_btn);
        waitForGame(phone);
        // The phone login sends the MD5 of the 6-digit password the app saved after registration.
        String password = lastSent("user.loginV4").get("password");
        String saved = saved("password");
        assertTrue(saved, saved.matches("\\d{6}"));
        assertEquals(MD5Util.encode(saved), password);
    }

    @Test
    public void phoneNumberIsCheckedBeforeSending() {
        open(R.id.login_register, RegisterFragment.class);
        open(R.id.register_phone_btn, PhoneFragment.class);
        int sent = server().requests().size();
        click(R.id.phone_send_btn);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the app's number check, so no request is sent.
        type(R.id.phone_username, "1380013800");
        click(R.id.phone_send_btn);
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server().requests().size());
        // Eleven characters with a letter pass the local check but are refused after the request,
        // which the app logs under "sendCode:".
        type(R.id.phone_username, "1380013800o");
        click(R.id.phone_send_btn);
        waitFor("the refusal", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("sendCode:")));
        assertFalse("no code was sent", ShadowToast.showedToast("发送成功"));
        // After the refusal, one second of main-looper time is enough for the button to read "发送"
        // again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("发送", text(R.id.phone_send_btn));
    }

    @Test
    public void accountRegistrationLogsInByItself() {
        open(R.id.login_register, RegisterFragment.class);
        open(R.id.register_account_btn, AccountFragment.class);
        // Each row holds name, password and the expected toast; every row breaks one rule the
        // previous row kept.
        String[][] checks = {{"", "", "请输入用户名"}, {"ab12345", "", "请输入密码"},
                {"ab123", "abc123", "用户名格式错误,用户名为6-12个字母或数字"},
                {"ab12345", "abc12", "密码格式错误,密码为6-12个字母或数字"}};
        for (String[] check : checks) {
            type(R.id.account_username, check[0]);
            type(R.id.account_password, check[1]);
            click(R.id.account_login_btn);
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // "ac" plus the last 8 digits of a new number gives a 10-character name.
        String name = "ac" + newPhone().substring(3);
        type(R.id.account_username, name);
        type(R.id.account_password, "pass1234");
        click(R.id.account_login_btn);
        waitFor("the login screen", () -> current() instanceof LoginFragment);
        assertTrue(ShadowToast.showedToast("注册成功,请登入"));
        // The app fills the login form with the new account and then logs in by itself.
        assertEquals(name, text(R.id.login_edit_username));
        assertEquals("pass1234", text(R.id.login_edit_password));
        waitForGame(name);
        assertEquals(MD5Util.encode("pass1234"), lastSent("user.login").get("password"));
    }

    @Test
    public void takenAccountNameShowsServerMessage() throws Exception {
        open(R.id.login_register, RegisterFragment.class);
        String name = "tk" + newPhone().substring(3);
        // The name is registered directly first, so the app's own registration is refused by the
        // server.
        RetrofitClient.getInstance().create(Apis.class)
                .accountRegister(name, MD5Util.encode("first123"), SdkManager.getInstance().getPublicParams()).execute();
        open(R.id.register_account_btn, AccountFragment.class);
        type(R.id.account_username, name);
        type(R.id.account_password, "pass1234");
        click(R.id.account_login_btn);
        waitFor("the server's message", () -> ShadowToast.showedToast("用户名已存在"));
        // The refusal keeps the account screen open.
        assertTrue(current() instanceof AccountFragment);
    }

    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        String phone = phoneAccount("old12345");
        open(R.id.forever_password, ForeverFragment.class);
        type(R.id.forever_username, phone);
        sendCode(R.id.forever_send_btn, phone, "editpwd");
        type(R.id.forever_code, server().lastSmsCode(phone, "editpwd"));
        type(R.id.forever_password, "new12345");
        type(R.id.forever_password_confirm, "new12345");
        click(R.id.forever_submit_btn);
        waitFor("the login screen", () -> current() instanceof LoginFragment);
        assertTrue(ShadowToast.showedToast("修改成功,请登入"));
        assertEquals(MD5Util.encode("new12345"), lastSent("user.editPwd").get("password"));

        // The old password must now be refused and the new one must log in.
        login(phone, "old12345");
        waitFor("the refusal", () -> ShadowToast.showedToast("用户名或密码错误"));
        login(phone, "new12345");
        waitForGame(phone);
    }

    @Test
    public void forgotPasswordRefusesMismatch() {
        open(R.id.forever_password, ForeverFragment.class);
        type(R.id.forever_username, newPhone());
        type(R.id.forever_code, "123456");
        type(R.id.forever_password, "new12345");
        type(R.id.forever_password_confirm, "new12346");
        int sent = server().requests().size();
        click(R.id.forever_submit_btn);
        assertEquals("输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught before any request, and the screen stays open.
        assertEquals(sent, server().requests().size());
        assertTrue(current() instanceof ForeverFragment);
    }

    @Test
    public void guestRegisterSavesPictureAndEntersGame() {
        open(R.id.login_guest, GuestFragment.class);
        // Leaving and reopening the guest screen must still offer an account.
        open(R.id.guest_return_login, LoginFragment.class);
        open(R.id.login_guest, GuestFragment.class);
        waitFor("the offered guest account", () -> text(R.id.username).length() > 0);
        String name = text(R.id.username);
        String password = text(R.id.password);
        click(R.id.guest_reg_btn);
        waitFor("the saved-password dialog", () -> shownDialogWith(R.id.save_pwd_user) != null);
        Dialog dialog = shownDialogWith(R.id.save_pwd_user);
        assertEquals("账号：" + name, ((TextView) dialog.findViewById(R.id.save_pwd_user)).getText().toString());
        assertEquals("密码：" + password, ((TextView) dialog.findViewById(R.id.save_pwd_pwd)).getText().toString());
        // The app saves a picture named after the account in its external pictures folder.
        File picture = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
        assertTrue(picture.getPath(), picture.length() > 0);
        assertEquals(MD5Util.encode(password), lastSent("user.userReg").get("password"));
        // The guest name and password are saved in local storage.
        assertEquals(name + "/" + password, saved("username") + "/" + saved("password"));

        dialog.findViewById(R.id.save_pwd_go).performClick();
        waitForGame(name);
        assertFalse(dialog.isShowing());
    }

    // ---- helpers ----

    private androidx.fragment.app.Fragment current() {
        // The fragment currently shown in fragment_container, or null when there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the view and waits for the fragment it opens. */
    private void open(int id, Class<?> fragment) {
        click(id);
        waitFor(fragment.getSimpleName(), () -> fragment.isInstance(current()));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted, so the toast or fragment it produced is in place.
        AppTestSupport.idle();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** This player's game page (activities other tests left on EventBus may log others in too). */
    private void waitForGame(String name) {
        WebView game = activity.findViewById(R.id.tbs_container);
        waitFor("the game page of " + name, () -> SDK.getInstance().getUserInfo() != null
                && name.equals(SDK.getInstance().getUserInfo().getUserName()) && game.getUrl() != null
                && game.getUrl().contains("token=" + SDK.getInstance().getUserInfo().getToken()));
    }

    private String saved(String key) {
        // Reads the app's SharedPreferences file named by ConstantUtil.LOCAL_STORAGE_NAME in
        // private mode; a missing key gives "".
        return activity.getSharedPreferences(ConstantUtil.LOCAL_STORAGE_NAME, 0).getString(key, "");
    }

    private void sendCode(int button, String phone, String type) {
        click(button);
        waitFor("the sent code", () -> ShadowToast.showedToast("发送成功"));
        // The button turns into a countdown of digits followed by "秒" once the code is sent.
        assertTrue(text(button), text(button).matches("\\d+秒"));
        Map<String, String> sent = lastSent("user.sendSmsCode");
        assertEquals(phone + "/" + type, sent.get("phone") + "/" + sent.get("type"));
    }

    private void login(String name, String password) {
        type(R.id.login_edit_username, "");
        type(R.id.login_edit_username, name);
        type(R.id.login_edit_password, password);
        click(R.id.login_btn);
    }

    /** A phone account registered through the app's own calls, with the given password. */
    private static String phoneAccount(String password) throws Exception {
        String phone = newPhone();
        Apis apis = RetrofitClient.getInstance().create(Apis.class);
        // Sends a general code, then registers by phone with that code and the MD5 of the
        // password.
        apis.sendCode(phone, "", "general", SdkManager.getInstance().getPublicParams()).execute();
        apis.registerByPhone(phone, server().lastSmsCode(phone, "general"), MD5Util.encode(password),
                SdkManager.getInstance().getPublicParams()).execute();
        // Registration uses up the code, so the server no longer holds one for this number.
        assertNull(server().lastSmsCode(phone, "general"));
        return phone;
    }

    private static String newPhone() {
        // Zero-padding keeps 11 digits; e.g. nextInt returning 4321 gives "13800004321".
        return "138" + String.format("%08d", ThreadLocalRandom.current().nextInt(100000000));
    }
}
