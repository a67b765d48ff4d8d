package com.sdk.leoapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sdk.platform.PlatformServer;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Test helpers: the platform stand-in server, the app's start, and waiting on the main looper. */
public final class AppTestSupport {

    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static PlatformServer server;

    private AppTestSupport() {
    }

    /** One stand-in server per class loader; sdk.url must point at it before ConstantUtil loads. */
    public static synchronized PlatformServer server() {
        if (server == null) {
            server = new PlatformServer();
            System.setProperty("sdk.url", server.start());
        }
        return server;
    }

    /** Starts MainActivity as a player would and answers the permission request with "allow" if it is asked. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment permission = controller.get().getFragmentManager().findFragmentByTag("SdkPermissionFragment");
        if (permission != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
            permission.onRequestPermissionsResult(2, PERMISSIONS, results);
        }
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers and Timer tasks arrive from other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in through LoginFragment with the account the login screen offers and waits for the game page. */
    public static String loginWithOfferedAccount(MainActivity activity) {
        EditText name = activity.findViewById(R.id.login_edit_username);
        waitFor("the offered account", () -> name.getText().length() > 0);
        ((CheckBox) activity.findViewById(R.id.login_check_box)).setChecked(true);
        activity.findViewById(R.id.login_btn).performClick();
        waitForGamePage(activity);
        return name.getText().toString();
    }

    public static void waitForGamePage(MainActivity activity) {
        WebView game = activity.findViewById(R.id.tbs_container);
        waitFor("the game page", () -> game.getUrl() != null && game.getUrl().contains("user_id="));
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
