/*
 * Checks that a fresh start of MainActivity, with permissions granted by startMain, puts
 * LoginFragment in fragment_container and shows the username field and the login button.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sdk.leoapplication.view.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void startShowsLoginScreen() {
        MainActivity activity = AppTestSupport.startMain().get();
        // The fragment is looked up by container id, so this holds only if LoginFragment is the
        // fragment currently attached there.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        View name = activity.findViewById(R.id.login_edit_username);
        assertTrue(AppTestSupport.shown(name));
        assertTrue(AppTestSupport.shown(activity.findViewById(R.id.login_btn)));
    }
}
