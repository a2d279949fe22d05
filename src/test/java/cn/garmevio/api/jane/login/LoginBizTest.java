package cn.garmevio.api.jane.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnenor.beautyaccount.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.api.jane.login.entity.LoginInfo;
import server.AppServer;

/** The phone log-in through the app's own account client (LoginBiz, HttpRequest), with and without the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginBizTest {

    /** Runs LoginBiz.login as LoginStyle does and moves the main looper until its callback comes. */
    private static LoginInfo login(String phone, String password) throws InterruptedException {
        final LoginInfo[] result = new LoginInfo[1];
        LoginBiz.login("86", phone, password, null, info -> result[0] = info);
        for (int t = 0; t < 300 && result[0] == null; t++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    @Test
    public void loginReadsTheServersToken() throws Exception {
        AppServer.start();
        try {
            LoginInfo info = login("13800000001", "password1");
            assertEquals(info.toString(), 0, info.mCode);
            assertTrue(info.toString(), Long.parseLong(info.mUserId) > 0 && info.mAccessToken.length() > 0
                    && info.mRefreshToken.length() > 0 && Long.parseLong(info.mExpireTime) > 0);
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void loginWithoutServerFailsAsOffline() throws Exception {
        AppServer.stop();
        LoginInfo info = login("13800000001", "password1");
        assertEquals(info.toString(), HttpRequest.errorCodeFail, info.mCode);
    }
}
