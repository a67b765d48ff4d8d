/*
 * Logs in with the account MainActivity offers at its first start, then checks the logged-in name
 * and that the game page URL carries the user's token and the configured game_pkg.
 */
package com.sdk.leoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void accountLoginReachesGamePage() {
        MainActivity activity = AppTestSupport.startMain().get();
        String name = AppTestSupport.loginWithOfferedAccount(activity);
        String url = ((WebView) activity.findViewById(R.id.tbs_container)).getUrl();
        assertEquals(name, SDK.getInstance().getUserInfo().getUserName());
        // The token checked here is UserInfo.getToken(), the value the URL carries.
        assertTrue(url, url.contains("token=" + SDK.getInstance().getUserInfo().getToken()));
        assertTrue(url, url.contains("game_pkg=" + SdkManager.readSdkConfig("game_pkg")));
    }
}
