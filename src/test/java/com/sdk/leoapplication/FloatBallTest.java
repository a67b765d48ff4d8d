/*
 * Exercises the float ball after a login. Each test starts from a fresh offered account, with no
 * role and the ball hidden, then logs in and finds the ball as the ImageView in the activity's
 * window. Taps and drags go straight to the ball through dispatchTouchEvent. The paused main
 * looper is advanced with idleFor to run the ball's delayed snap and half-hide steps. Shared state
 * lives on the SDK and FloatBallView singletons, which reset clears after each test.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sdk.leoapplication.view.LoginFragment;
import com.sdk.leoapplication.view.floatball.FloatBallDialog;
import com.sdk.leoapplication.view.floatball.FloatBallView;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The float ball (show, drag and snap, tap to FloatBallDialog and its H5SdkBox bridge, log out). */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends AppTestSupport {

    /** Real time of this class's last tap: the ball ignores taps less than 1.5 s apart. */
    private static long lastTap;

    /**
     * Set afresh in loginWithBall for each test.
     */
    private MainActivity activity;
    private ImageView ball;

    @Before
    public void loginWithBall() {
        SDK.getInstance().setRandomUserName(null);  // a new offered account for each test
        SDK.getInstance().setRandomPsw(null);
        SDK.getInstance().setRoleParam(null);       // no role entered yet
        // A static setting on FloatBallView, cleared so every test starts from the same value.
        FloatBallView.setClick(false);
        FloatBallView.getInstance(RuntimeEnvironment.getApplication()).hide();  // a ball left by an earlier test
        activity = AppTestSupport.startMain().get();
        AppTestSupport.loginWithOfferedAccount(activity);
        ball = AppTestSupport.ball(activity);
        assertNotNull("the float ball is shown", ball);
    }

    @After
    public void reset() {
        // The static state cleared in loginWithBall is cleared again after the test, so a class
        // run after this one does not inherit a shown ball.
        SDK.getInstance().setReLogin(false);
        FloatBallView.setClick(false);
        FloatBallView.getInstance(RuntimeEnvironment.getApplication()).hide();
    }

    @Test
    public void tapOpensDialogWithPageBridge() {
        // The first tap comes before any role is reported. The ball answers with a loading toast
        // and stays visible instead of opening the dialog.
        tap();
        assertEquals("数据正在加载中，请稍后再尝试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ball.getVisibility());

        activity.role("r1", "勇者", "3", "s1", "一区", "enter");
        // Credits 6 to the logged-in user on the server, so the user refresh that follows the tap
        // should read a platcoin of 6.
        AppTestSupport.server().topUp(SDK.getInstance().getUserInfo().getUserName(), 6);
        tap();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatBallDialog && dialog.isShowing());
        // The ball is GONE while its dialog is open.
        assertEquals(View.GONE, ball.getVisibility());
        WebView page = dialog.findViewById(R.id.float_ball_root);
        assertEquals(FloatBallDialog.FLOATBALLINDEX, page.getUrl());
        assertTrue(page.getUrl().endsWith("/ball.html"));
        AppTestSupport.waitFor("the user refresh", () -> "6".equals(SDK.getInstance().getUserInfo().getPlatcoin()));

        FloatBallDialog bridge = (FloatBallDialog) dialog;
        // Calls the page-facing bridge methods directly, as the page's script would. The answer
        // comes back as a javascript: URL evaluated on the underlying android WebView and is read
        // back through its shadow.
        bridge.getRoleInfo();
        AppTestSupport.idle();
        String js = shadowOf((android.webkit.WebView) page.getView()).getLastEvaluatedJavascript();
        // The role level 3 from the role call above must appear in the JSON passed to setRoleInfo.
        assertTrue(js, js.startsWith("javascript:window.H5_7CWAN_WEBVIEW.setRoleInfo(") && js.contains("\"role_level\":\"3\""));
        // bugCard opens the year-card dialog, which is recognised by its iv_pay view.
        bridge.bugCard();
        AppTestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull("the year-card dialog", ShadowDialog.getLatestDialog().findViewById(R.id.iv_pay));

        // After the page moves to another origin and the role level changes to 4, getRoleInfo must
        // evaluate nothing new. The last script therefore stays the one captured before.
        page.loadUrl("https://elsewhere.example/");
        activity.role("r1", "勇者", "4", "s1", "一区", "levelup");
        bridge.getRoleInfo();
        AppTestSupport.idle();
        assertEquals("no role for a page off the index origin", js,
                shadowOf((android.webkit.WebView) page.getView()).getLastEvaluatedJavascript());
    }

    @Test
    public void dragMovesInsideScreenAndSnapsToEdge() {
        // These are the ball's live window params, and each assertion below reads x and y from
        // this same object after a touch.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        int[] screen = {activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels};
        // The ball starts at the left edge, a quarter of the screen height down.
        assertEquals(0, lp.x);
        assertEquals(screen[1] / 4, lp.y);
        // After 3 s untouched, the ball slides half its width past the edge (translationX of
        // -width/2) and dims to 0.5 alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-lp.width / 2f, ball.getTranslationX(), 0.5f);
        assertEquals(0.5f, ball.getAlpha(), 0.01f);

        // A touch restores full alpha.
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        assertEquals(1f, ball.getAlpha(), 0.01f);
        // A move far past the screen is clamped: x to the screen width minus the ball width, and y
        // to the screen height minus the ball height.
        touch(MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(screen[0] - lp.width, lp.x);
        assertEquals(screen[1] - lp.height, lp.y);
        // Moving to (w/2+60, 300) after the down at (10, 200) shifts the ball by (w/2+50, 100)
        // from its start (0, h/4), so x ends at w/2+50 and y at h/4+100. The ball follows the
        // finger's offset, not its position, and the clamped move above leaves no trace.
        touch(MotionEvent.ACTION_MOVE, screen[0] / 2 + 60, 300);
        touch(MotionEvent.ACTION_UP, screen[0] / 2 + 60, 300);
        assertEquals(screen[0] / 2 + 50, lp.x);
        assertEquals(screen[1] / 4 + 100, lp.y);
        // Released right of the middle, the ball reaches the right edge within 300 ms. The later
        // half-hide on that side gives a positive translationX.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("snapped to the right edge", screen[0] - lp.width, lp.x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(lp.width / 2f, ball.getTranslationX(), 0.5f);
        assertEquals(0.5f, ball.getAlpha(), 0.01f);

        // Starting at x = w - ballWidth, a drag of -w/2 leaves x = w/2 - ballWidth, left of the
        // middle, so the ball snaps to 0.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 300 - screen[0] / 2, 300);
        touch(MotionEvent.ACTION_UP, 300 - screen[0] / 2, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("snapped to the left edge", 0, lp.x);
    }

    @Test
    public void changeUserLogsOut() {
        // A role is entered first, so the tap opens the dialog rather than showing the loading
        // toast.
        activity.role("r1", "勇者", "3", "s1", "一区", "enter");
        tap();
        FloatBallDialog dialog = (FloatBallDialog) ShadowDialog.getLatestDialog();
        // changeUser is expected to close the dialog, remove the ball's window, empty the SDK
        // token and restart MainActivity while finishing this one.
        dialog.changeUser();
        AppTestSupport.idle();

        assertFalse(dialog.isShowing());
        assertFalse("the float ball is hidden", ball.isAttachedToWindow());
        assertEquals("", SDK.getInstance().getUserInfo().getSdkToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Robolectric only records the restart intent, so it is launched by hand here, and it must
        // land on the login screen.
        MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTestSupport.idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        assertTrue(AppTestSupport.shown(login.findViewById(R.id.login_btn)));
    }

    /** A tap on the ball (at least 1.5 s after the last one), then its spin animation. */
    private void tap() {
        // Waits 1.6 s rather than 1.5 s, leaving a 100 ms margin.
        AppTestSupport.waitFor("1.5 s since the last tap", () -> System.currentTimeMillis() - lastTap > 1600);
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_UP, 10, 200);
        // Records the tap time in the same real-time clock the wait above compares against.
        lastTap = System.currentTimeMillis();
        // Advances the looper clock by 1 s so the spin animation and anything it posts finish
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with no meta state. The event is
        // recycled after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.dispatchTouchEvent(event);
        event.recycle();
    }
}
