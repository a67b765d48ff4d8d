/*
 * Drives payment from MainActivity's callPayment through PayActivity and its pay dialog, checking
 * the order shown, the channel list, the pay URL, platform-coin payment, cancelling and the result
 * codes the app reports. login() starts MainActivity, wraps the result callback through record()
 * and logs in with the offered account; openPay() then builds PayActivity from the intent
 * MainActivity started and keeps the shown dialog holding ll_pay. backGame() calls the pay page's
 * JavaScript bridge and advances the main looper so the app's pay checks run.
 * MissingFileBitmapFactory makes missing icon files decode to null.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sdk.leoapplication.callback.CallbackManager;
import com.sdk.leoapplication.callback.SdkResultCallback;
import com.sdk.leoapplication.view.floatball.FloatBallDialog;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentTest.MissingFileBitmapFactory.class)
public class PaymentTest extends AppTestSupport {

    /**
     * Keyed by result code; a repeated code keeps only its latest data, and insertion order is
     * kept for the failure message.
     */
    private final Map<Integer, JSONObject> results = new LinkedHashMap<>();
    private MainActivity main;
    private String user;
    private PayActivity pay;
    private Dialog dialog;
    /**
     * Read from the SDK's pay parameters once the order has arrived; the pay URL and the server's
     * payOrder use it.
     */
    private String orderId;

    @Test
    public void paidOrderEndsInCode9() throws Exception {
        login();
        main.role("r1", "勇者", "10", "s1", "一区", "enter");
        openPay();
        assertEquals(user, text(R.id.tv_role_name));
        assertEquals("6.0元", text(R.id.tv_money));
        assertEquals("立即充值6.0元", text(R.id.tv_price));
        assertEquals(View.GONE, dialog.findViewById(R.id.platcoin).getVisibility());
        ListView list = dialog.findViewById(R.id.listView);
        // Three channel rows must be laid out and the first two icons decoded before pixels are
        // read.
        AppTestSupport.waitFor("the channel icons", () -> list.getChildCount() == 3 && icon(list, 0) != null && icon(list, 1) != null);
        assertEquals(16, icon(list, 0).getWidth());
        // The centre pixel of each icon must match the colour the test expects.
        assertEquals(0xFF1AAD19, icon(list, 0).getPixel(8, 8));
        assertEquals(0xFF1677FF, icon(list, 1).getPixel(8, 8));
        // The first channel is selected without a tap, so paying sends pay_channel=1.
        assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.radio)).isChecked());

        dialog.findViewById(R.id.ll_pay).performClick();
        String url = ((WebView) dialog.findViewById(R.id.tbs_container)).getUrl();
        // The pay page URL starts with the sdk.url system property and the pay.pay method, then
        // carries the order id, channel and game id.
        assertTrue(url, url.startsWith(System.getProperty("sdk.url") + "?method=pay.pay&"));
        assertTrue(url, url.contains("order_id=" + orderId + "&") && url.contains("pay_channel=1&") && url.contains("game_id="));

        // The order is marked paid on the server before returning to the game, so the app's check
        // reports code 9.
        AppTestSupport.server().payOrder(orderId);
        backGame();
        JSONObject data = results.get(9);
        assertNotNull(results.toString(), data);
        assertEquals("6.0", data.getString("amount"));
        assertEquals(SDK.getInstance().getPayParam().getCpBill(), data.getString("cpOrderNo"));
        assertEquals(orderId, data.getString("orderNo"));
        assertEquals("ext1", data.getString("extension"));
        assertEquals(SDK.getInstance().getUserInfo().getUserId(), data.getString("uid"));
        // After a success the app reports a type 2 red-packet check with the user's SDK token.
        AppTestSupport.waitFor("the red-packet report", () -> AppTestSupport.server().requests().stream()
                .anyMatch(r -> r.get("method").equals("ball.redPack.hasRedPack") && "2".equals(r.get("type"))
                && SDK.getInstance().getUserInfo().getSdkToken().equals(r.get("sdk_token"))));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertClosed();
    }

    @Test
    public void unpaidOrderEndsInCode11AfterThreeChecks() throws Exception {
        login();
        openPay();
        dialog.findViewById(R.id.ll_pay).performClick();
        backGame();
        assertTrue(results.containsKey(11));
        // With the order never paid, the app asks pay.check exactly three times for this order
        // before reporting code 11.
        assertEquals(3, AppTestSupport.server().requests().stream()
                .filter(r -> r.get("method").equals("pay.check") && orderId.equals(r.get("order_id"))).count());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertClosed();
    }

    @Test
    public void platformCoinPaysOnlyWithBalance() {
        login();
        openPay();
        // The first attempt is made with no balance, so it is refused and the dialog closes.
        payWithPlatformCoin();
        AppTestSupport.waitFor("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertClosed();

        // After a top-up of 6, a second order shows the balance row and the same payment succeeds.
        AppTestSupport.server().topUp(user, 6);
        openPay();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.platcoin).getVisibility());
        assertEquals("6元", text(R.id.tv_balance));
        payWithPlatformCoin();
        AppTestSupport.waitFor("the payment", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertClosed();
    }

    @Test
    public void exitCancelsWithCode13() {
        login();
        openPay();
        dialog.findViewById(R.id.iv_exit).performClick();
        assertTrue(results.containsKey(13));
        assertClosed();
    }

    @Test
    public void payWithoutLoginEndsInCode11() {
        main = AppTestSupport.startMain().get();
        record();
        // With no UserInfo, PayActivity shows the login hint and reports code 11 instead of
        // opening a pay dialog.
        SDK.getInstance().setUserInfo(null);
        main.callPayment("p6", "60元宝", "60元宝", "6", "r1", "勇者", "10", "cp1", "ext1", "s1", "一区");
        pay = Robolectric.buildActivity(PayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("请先登录再进行充值", ShadowToast.getTextOfLatestToast());
        assertTrue(results.containsKey(11));
    }

    @Test
    public void yearCardOrderReachesPayDialog() {
        login();
        main.role("r1", "勇者", "10", "s1", "一区", "enter");
        // The float-ball page address must be known before the dialog is built.
        AppTestSupport.waitFor("the float-ball page address", () -> !FloatBallDialog.FLOATBALLINDEX.isEmpty());
        FloatBallDialog ball = new FloatBallDialog(main, "");
        ball.show();
        // Opens the card dialog, recognised by its iv_pay view.
        ball.bugCard();
        Dialog card = dialogWith(R.id.iv_pay);
        CharSequence price = ((TextView) card.findViewById(R.id.iv_title2)).getText();
        assertEquals("300元/年（限时一折）", price.toString());
        // The price text carries exactly one strikethrough span.
        assertEquals(1, ((Spanned) price).getSpans(0, price.length(), StrikethroughSpan.class).length);
        card.findViewById(R.id.iv_pay).performClick();
        AppTestSupport.idle();
        dialog = dialogWith(R.id.ll_pay);
        // The pay dialog opens first; the year-card price appears once its order is answered.
        AppTestSupport.waitFor("the year-card order", () -> text(R.id.tv_price).equals("立即充值0.01元"));
        assertFalse(card.isShowing());
        // The order request names the card, a money value of 0.01 and the logged-in user.
        assertTrue(AppTestSupport.server().requests().stream().anyMatch(r -> r.get("method").equals("pay.order")
                && "小豚年卡".equals(r.get("product_name")) && "0.01".equals(r.get("money"))
                && r.get("user_id").equals(SDK.getInstance().getUserInfo().getUserId())));
    }

    private void login() {
        main = AppTestSupport.startMain().get();
        record();
        user = AppTestSupport.loginWithOfferedAccount(main);
    }

    /** Records the result codes the app sends, then hands them on to the app's own callback. */
    private void record() {
        // Captured after startMain, so the wrapper forwards to the callback this activity
        // installed.
        SdkResultCallback app = CallbackManager.mResultCallback;
        SDK.getInstance().setResultCallback((code, data) -> {
            results.put(code, data);
            app.onResult(code, data);
        });
    }

    /** The game page's callPayment; PayActivity is started as MainActivity asks, and its PayDialog gets the order. */
    private void openPay() {
        // The nanoTime suffix gives each call a new cp order number, so two orders in one test
        // differ.
        main.callPayment("p6", "60元宝", "60元宝", "6", "r1", "勇者", "10", "cp" + System.nanoTime(), "ext1", "s1", "一区");
        // PayActivity is built from the exact intent MainActivity started, so it receives the pay
        // parameters.
        pay = Robolectric.buildActivity(PayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        dialog = dialogWith(R.id.ll_pay);
        // Three channel rows show the order has been answered, so getOrderID() is set by the next
        // line.
        AppTestSupport.waitFor("the order", () -> ((ListView) dialog.findViewById(R.id.listView)).getChildCount() == 3);
        orderId = SDK.getInstance().getPayParam().getOrderID();
    }

    private void payWithPlatformCoin() {
        ListView list = dialog.findViewById(R.id.listView);
        // Row 2 is the platform-coin channel; its description is checked before paying.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("平台币支付", ((TextView) list.getChildAt(2).findViewById(R.id.tv_desc)).getText().toString());
        dialog.findViewById(R.id.ll_pay).performClick();
    }

    /** The pay page's "back to game": androidPayJSPlug.backGame(), then pay.check once a second. */
    private void backGame() throws Exception {
        // The SDK WebView wraps an android.webkit.WebView, which is where Robolectric keeps the
        // JavaScript interfaces.
        View inner = ((WebView) dialog.findViewById(R.id.tbs_container)).getView();
        Object bridge = shadowOf((android.webkit.WebView) inner).getJavascriptInterface("androidPayJSPlug");
        Method backGame = bridge.getClass().getMethod("backGame");
        backGame.setAccessible(true);
        backGame.invoke(bridge);
        // The loading dialog, recognised by its phone_iv view, must be showing until a result
        // arrives.
        Dialog loading = dialogWith(R.id.phone_iv);
        assertTrue(loading.isShowing());
        // One second of main-looper time lets the first check fall due; later checks run while
        // waitFor polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.waitFor("the pay result", () -> results.containsKey(9) || results.containsKey(11));
        assertFalse(loading.isShowing());
    }

    private void assertClosed() {
        AppTestSupport.waitFor("the pay dialog to close", () -> !dialog.isShowing());
        // The dialog closing alone is not enough; PayActivity must also be finishing.
        assertTrue(pay.isFinishing());
    }

    private static Bitmap icon(ListView list, int row) {
        Object d = ((ImageView) list.getChildAt(row).findViewById(R.id.imageView)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Searches from the newest shown dialog back, so the most recent match wins.
     */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog with " + id);
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Robolectric's BitmapFactory shadow answers decodeFile with a made-up 100x100 bitmap even for a missing
     *  file (Android answers null), so NetImageView would take every icon for one in its cache. */
    @Implements(BitmapFactory.class)
    public static class MissingFileBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            // File.length() is 0 for a missing or empty file, so such paths decode to null as on
            // Android.
            return new File(path).length() == 0 ? null : ShadowBitmapFactory.decodeFile(path, options);
        }
    }
}
