/*
 * Shared helpers for the app's Robolectric tests. One local platform server per class loader
 * reaches the app through the sdk.url system property. MainActivity is started with permissions
 * granted, and loops run the main looper while background OkHttp calls and Timer threads deliver
 * their results. Tests call startMain, then waitFor or loginWithOfferedAccount, then inspect
 * requests through sent and lastSent and views through shown, shownDialogWith and ball. After each
 * test, settleApp drains pending work and resets EventBus and the SDK's login flags.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.platform.PlatformServer;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Base of the app's tests: the platform stand-in server, the app's start, waiting on the main looper, and
 * settling what a test's app left running so that it does not reach into the next test.
 */
public abstract class AppTestSupport {

    /**
     * The two runtime permissions granted in startMain. Its results array has one entry per name
     * here, so the two must keep the same length.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created lazily by server() and kept for the life of the class loader; nothing here stops it.
     */
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() {
        server();
    }

    /**
     * The app's java.util.Timer tasks and network calls run in real time on their own threads: let them land
     * in this test, then give the next test a fresh EventBus (old activities stay registered on the old one).
     */
    @After
    public void settleApp() {
        // The cast assumes the app's Retrofit client is backed by an OkHttpClient; its dispatcher
        // counts the calls still running.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getInstance().callFactory()).dispatcher();
        // In-flight calls and Timer tasks get at most 5 s of real time. After that the test ends
        // anyway and no failure is raised.
        long end = System.currentTimeMillis() + 5000;
        // As a do-while, the loop always runs at least one 20 ms sleep and one looper run, so
        // results posted just before the check are still delivered.
        do {
            sleep();
            idle();
        } while ((calls.runningCallsCount() > 0 || timerPending()) && System.currentTimeMillis() < end);
        // Clearing EventBus's static defaultInstance makes the next getDefault() build a new bus.
        // Subscribers registered by this test's activities then receive nothing from later tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // These flags live on the SDK singleton and would otherwise carry into the next test's
        // start.
        SDK.getInstance().setAutoLogin(false);
        SDK.getInstance().setReLogin(false);
    }

    /** A Timer thread with a task still to run waits timed; one with none waits for good. */
    private static boolean timerPending() {
        // Every live thread in the process is checked by name. java.util.Timer names its threads
        // Timer-0, Timer-1 and so on, so a timer left by an earlier test also counts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.getState() == Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    /** One stand-in server per class loader; sdk.url must point at it before ConstantUtil loads. */
    public static synchronized PlatformServer server() {
        // Synchronized and null-checked so all classes in the same loader share one server.
        // start() returns the address that is stored in sdk.url.
        if (server == null) {
            server = new PlatformServer();
            System.setProperty("sdk.url", server.start());
        }
        return server;
    }

    /** Starts MainActivity as a player would and answers the permission request with "allow" if it is asked. */
    public static ActivityController<MainActivity> startMain() {
        // setup() drives the activity through create, start, resume and becoming visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The app asks for permissions through a fragment tagged SdkPermissionFragment on the
        // framework FragmentManager. When that fragment is absent, nothing is answered.
        Fragment permission = controller.get().getFragmentManager().findFragmentByTag("SdkPermissionFragment");
        if (permission != null) {
            // The grant is recorded in the shadow application before the callback, so permission
            // checks the app makes from the callback see the permissions as held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
            permission.onRequestPermissionsResult(2, PERMISSIONS, results);
        }
        // Runs whatever the permission answer posted to the main looper before the controller is
        // returned.
        idle();
        return controller;
    }

    public static void idle() {
        // Runs only the tasks already due on the paused main looper. It does not advance the
        // clock, so delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers and Timer tasks arrive from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls for at most 10 s of real time, running the looper before each check so results
        // posted by other threads reach the UI first. The 20 ms sleep between checks lets those
        // threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        // Fails with an AssertionError naming what was awaited; AppLauncher catches this error.
        fail("timed out waiting for " + what);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Logs in through LoginFragment with the account the login screen offers and waits for the game page. */
    public static String loginWithOfferedAccount(MainActivity activity) {
        EditText name = activity.findViewById(R.id.login_edit_username);
        // The username field is filled asynchronously with the offered account, so login waits
        // until it has text.
        waitFor("the offered account", () -> name.getText().length() > 0);
        ((CheckBox) activity.findViewById(R.id.login_check_box)).setChecked(true);
        activity.findViewById(R.id.login_btn).performClick();
        waitForGamePage(activity);
        // The name is read after login, so it is the account that was actually used.
        return name.getText().toString();
    }

    public static void waitForGamePage(MainActivity activity) {
        WebView game = activity.findViewById(R.id.tbs_container);
        // The page counts as loaded once the WebView's URL carries a user_id parameter.
        waitFor("the game page", () -> game.getUrl() != null && game.getUrl().contains("user_id="));
    }

    /** What the app sent to the stand-in under this method, oldest first. */
    public static List<Map<String, String>> sent(String method) {
        List<Map<String, String>> found = new ArrayList<>();
        // Filters every request the server recorded by its method field. The list is rebuilt on
        // each call, so later requests show up.
        for (Map<String, String> request : server().requests()) {
            if (method.equals(request.get("method"))) {
                found.add(request);
            }
        }
        return found;
    }

    public static Map<String, String> lastSent(String method) {
        List<Map<String, String>> found = sent(method);
        // An empty match becomes an AssertionError, so the test fails with the method name rather
        // than an index error.
        if (found.isEmpty()) {
            throw new AssertionError("no " + method + " request");
        }
        return found.get(found.size() - 1);
    }

    public static boolean shown(View view) {
        // isShown also requires the view to be attached and every ancestor to be visible, so a
        // VISIBLE view inside a hidden parent does not count.
        return view != null && view.isShown();
    }

    /** The first dialog still showing that holds a view with this id, or null. */
    public static Dialog shownDialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // ShadowDialog keeps dialogs in its list after they are dismissed, hence the isShowing
            // check.
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** The float ball: the ImageView the app added to the activity's window, or null. */
    public static ImageView ball(MainActivity activity) {
        // Reads the views Robolectric's window manager holds for the activity. The first ImageView
        // found is taken as the ball.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v instanceof ImageView) {
                return (ImageView) v;
            }
        }
        return null;
    }
}
