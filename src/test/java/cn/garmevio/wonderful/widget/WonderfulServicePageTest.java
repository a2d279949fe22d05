package cn.garmevio.wonderful.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.AppUser;
import cn.garmevio.jane.HomePagesTest;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.pay.VipPage;
import cn.garmevio.pageMain.MainPage;
import cn.garmevio.pageSetting.secondPageSetting.SettingAppPage;
import cn.garmevio.userinfo.login.HomeLoginPage;
import server.AppServer;
import server.ServiceHandler;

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

    /** The colour at the middle of the view as the screen draws it (0 while it is not shown). */
    private static int centre(View view) {
        if (!view.isShown() || view.getWidth() == 0) return 0;
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            // the ads stand-in's banner picture and text
            int banner = BitmapFactory.decodeFile("stubs/server/data/ad/sidebar_banner.png").getPixel(360, 80);
            View ad = activity.findViewById(R.id.advertising1);
            for (int t = 0; t < 50 && centre(ad) != banner; t++) HomePagesTest.idle(100);
            assertEquals(Integer.toHexString(banner), Integer.toHexString(centre(ad)));
            assertEquals("Plain ad: the ad stand-in's text", text(activity, R.id.adText));
            // the slots show on every later opening, and after a new start
            for (int opening = 2; opening <= 4; opening++) {
                activity.onBackPressed();
                HomePagesTest.idle(300);
                if (opening == 4) {
                    activity = HomePagesTest.home();
                }
                openMenu(activity);
                assertTrue("opening " + opening, activity.findViewById(R.id.beauty_serve1).isShown());
                assertEquals("Wallet", text(activity, R.id.beauty_serve_text1));
                assertEquals("Task List", text(activity, R.id.beauty_serve_text2));
                assertEquals("Shop", text(activity, R.id.beauty_serve_text3));
                assertEquals("Cloud Album", text(activity, R.id.beauty_serve_text4));
            }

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
    public void payForVipMakesAnOrderThatStaysUnpaid() throws Exception {
        AppServer.start();
        try {
            AppUser.signIn("13800000047");
            MainActivity activity = MainActivity.instance;
            openMenu(activity);
            activity.findViewById(R.id.vip_jane).performClick();
            HomePagesTest.idle(300);
            WebView web = (WebView) field(activity.getActivePage(), VipPage.class, "webView");
            // the web page's "open VIP" link
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://zt.example/buy?com.garmevio.jane.normalVipService1");
            AppUser.run(300);
            View pay = AppUser.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                    v -> AppUser.text(R.string.vip_page_pay_view_tv_immediate_pay).equals(v.getText().toString()) && v.getWidth() > 0);
            pay.performClick();
            AppUser.waitFor("pay failure shown", () -> AppUser.text(R.string.pay_status_pay_failure).equals(ShadowToast.getTextOfLatestToast()));
            // the billing stand-in: an order for the VIP goods, left unpaid
            ServiceHandler service = AppServer.handler(ServiceHandler.class);
            assertEquals(1, service.orders.size());
            assertEquals("16", service.orders.get(0).getString("goods_id"));
            assertEquals(Configure.getPocoUid(), service.orders.get(0).getString("user_id"));
            assertEquals("0", service.orders.get(0).getString("pay_status"));
            assertFalse(Configure.isPurchaseVip());
        } finally {
            AppServer.stop();
        }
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
