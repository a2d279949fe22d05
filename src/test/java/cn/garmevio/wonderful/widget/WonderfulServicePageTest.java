package cn.garmevio.wonderful.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.jane.HomePagesTest;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.pay.VipPage;
import cn.garmevio.pageMain.MainPage;
import cn.garmevio.pageSetting.secondPageSetting.SettingAppPage;
import cn.garmevio.userinfo.login.HomeLoginPage;
import server.AppServer;

/** The menu (page 35, the home page's top-left button) and what its rows and slots open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WonderfulServicePageTest {

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Taps the home page's top-left button and returns the menu that opens. */
    private static WonderfulServicePage openMenu(MainActivity activity) throws Exception {
        ((View) field(activity.getActivePage(), MainPage.class, "moreButton")).performClick();
        HomePagesTest.idle(300);
        return (WonderfulServicePage) activity.getActivePage();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void menuSlotsShowFromTheCachedSwitchesAndOpenTheirPages() throws Exception {
        AppServer.start();
        try {
            MainActivity activity = HomePagesTest.home();
            openMenu(activity);
            View setting = activity.findViewById(R.id.setting);
            assertTrue(setting.isShown() && setting.getHeight() > 0);
            // the first menu fetches the switches into sidebar.json; the next one shows them
            File cache = new File(Environment.getExternalStorageDirectory(), "PocoJane/appdata/at_adv/sidebar.json");
            for (int t = 0; t < 50 && !cache.exists(); t++) HomePagesTest.idle(100);
            activity.onBackPressed();
            HomePagesTest.idle(300);
            openMenu(activity);
            assertTrue(activity.findViewById(R.id.beauty_serve1).isShown());
            assertEquals("Wallet", text(activity, R.id.beauty_serve_text1));
            assertEquals("Task List", text(activity, R.id.beauty_serve_text2));
            assertEquals("Shop", text(activity, R.id.beauty_serve_text3));
            assertEquals("Cloud Album", text(activity, R.id.beauty_serve_text4));

            activity.findViewById(R.id.beauty_serve2).performClick();
            assertEquals("com.elnenor.missionhall.ui.activities.HallActivity",
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            activity.findViewById(R.id.beauty_serve3).performClick();
            assertEquals("com.elnenor.beautymall.ui.activities.homepage.NewBeautyMallHomeActivity",
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // no phone bound: the cloud album stays shut
            activity.findViewById(R.id.beauty_serve4).performClick();
            HomePagesTest.idle(300);
            assertEquals(35, activity.getCurrentId());
            assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof WonderfulServicePage);
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void settingsStoreTheAutoFilter() throws Exception {
        MainActivity activity = HomePagesTest.home();
        openMenu(activity);
        activity.findViewById(R.id.setting).performClick();
        HomePagesTest.idle(300);
        SettingAppPage settings = (SettingAppPage) activity.getActivePage();
        Object autoFilter = field(settings, SettingAppPage.class, "autoFilterItem");
        ((View) field(autoFilter, autoFilter.getClass(), "checkView")).performClick();
        assertFalse(activity.getSharedPreferences("model_config", Context.MODE_PRIVATE).getBoolean("auto_beauty", true));
    }

    @Test
    public void vipPageShowsNothingBoughtAndAsksForLogin() throws Exception {
        MainActivity activity = HomePagesTest.home();
        openMenu(activity);
        activity.findViewById(R.id.vip_jane).performClick();
        HomePagesTest.idle(300);
        VipPage vip = (VipPage) activity.getActivePage();
        WebView web = (WebView) field(vip, VipPage.class, "webView");
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("&buy1=0&buy2=0&buy3=0&buy4=0&buy5=0"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://zt.example/buy?com.garmevio.jane.removeAD1");
        HomePagesTest.idle(300);
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof HomeLoginPage);
    }

    @Test
    public void oneBackClosesTheShareSheetOnly() throws Exception {
        MainActivity activity = HomePagesTest.home();
        openMenu(activity);
        activity.findViewById(R.id.recommend).performClick();
        HomePagesTest.idle(300);
        assertTrue(activity.getActivePage() instanceof WonderfulSharePage);
        activity.onBackPressed();
        HomePagesTest.idle(1000);
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof WonderfulServicePage);
    }
}
