/*
 * Runs the app's start under Robolectric and prints what it reached instead of asserting. It waits
 * for the login screen to be ready, then dumps the visible view tree of the activity window, the
 * latest toast and the log lines under the app's tag. A timeout in the wait is printed and the
 * dump still runs, so the output shows where the start stopped.
 */
package com.sdk.leoapplication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start on this machine (README: mvn -B test -Dtest=AppLauncher): the platform stand-in server,
 * then AppApplication and MainActivity under Robolectric; prints the screen and the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppTestSupport {

    @Test
    public void start() {
        MainActivity activity = AppTestSupport.startMain().get();
        try {
            // Ready means the username field holds an offered account and the health_game view is
            // not showing. Both arrive asynchronously, so the looper keeps running until they do.
            AppTestSupport.waitFor("the login screen", () -> {
                EditText name = activity.findViewById(R.id.login_edit_username);
                return name != null && name.getText().length() > 0 && !AppTestSupport.shown(activity.findViewById(R.id.health_game));
            });
        } catch (AssertionError e) {
            System.out.println(e.getMessage());
        }
        System.out.println("==== screen ====");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("==== log ====");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("7cwan")) {
            System.out.println(item.msg);
        }
    }

    /**
     * Prints one line per visible view, depth-first, with children indented two spaces more than
     * their parent. A view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id, such as NO_ID (-1), print "-" instead of a resource entry
        // name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " #" + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
