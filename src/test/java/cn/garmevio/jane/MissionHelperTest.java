package cn.garmevio.jane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionHelper;
import com.elnenor.beautymall.ui.activities.BeautyMallHomePageActivity;
import com.elnenor.missionhall.ui.activities.HallActivity;
import com.elnenor.missionhall.ui.activities.MissionInfoActivity;
import server.AppServer;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.views.ErrorLayout;

/**
 * The mall and the mission hall, opened offline from the home page's own calls, show their offline views;
 * with the replacement server, the hall lists its missions, a mission opens from the hall and from its link,
 * and the wallet's "earn rewards" and "get welfare" lead to the hall and the mall's home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MissionHelperTest {

    /** Launches the app with no network and returns the activity the app starts next. */
    private static Activity openOffline(Activity from, Intent intent) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) from.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNotNull(intent);
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        for (int t = 0; t < 30; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return a;
    }

    /** Starts the activity that the intent names, for a user signed in as 100001, and moves the looper until done. */
    static Activity open(Intent intent, Predicate<Activity> done) throws Exception {
        assertNotNull(intent);
        Activity a;
        // the mall server answers only once the page is up and its first layout is due, as a phone's network does
        synchronized (AppServer.handler(server.MallHandler.class)) {
            a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        }
        for (int t = 0; t < 100 && !done.test(a); t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("last toast: " + ShadowToast.getTextOfLatestToast(), true, done.test(a));
        return a;
    }

    private static Activity signedIn() {
        Configure.setPocoUid("100001");
        return Start.launch(1500);
    }

    @Test
    public void missionHallListsMissionsAndOpensOne() throws Exception {
        AppServer.start();
        Activity main = signedIn();
        MissionHelper.getInstance().openMissionHall(main);
        Activity hall = open(shadowOf(main).getNextStartedActivity(), MissionHelperTest::listsMissions);
        LinearLayout missions = hall.findViewById(com.elnenor.missionhall.R.id.ll_missions_hall);
        assertEquals("Share a collage", ((TextView) missions.getChildAt(0)).getText().toString());
        missions.getChildAt(0).performClick();
        assertMissionShown(shadowOf(hall).getNextStartedActivity());
    }

    @Test
    public void missionLinkOpensTheMission() throws Exception {
        AppServer.start();
        Activity main = signedIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("missionhallforjane://missionInfo?missionId=42"));
        // the system hands the link to the activity that the manifest names for it
        link.setClassName(main, main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals(MissionInfoActivity.class.getName(), link.getComponent().getClassName());
        assertMissionShown(link);
    }

    private static void assertMissionShown(Intent intent) throws Exception {
        open(intent, info -> "Share a collage".equals(((TextView) info
                .findViewById(com.elnenor.missionhall.R.id.tv_MissionName)).getText().toString()));
    }

    private static boolean listsMissions(Activity hall) {
        return ((LinearLayout) hall.findViewById(com.elnenor.missionhall.R.id.ll_missions_hall)).getChildCount() == 2;
    }

    @Test
    public void walletLeadsToTheHallAndTheMall() throws Exception {
        AppServer.start();
        Activity main = signedIn();
        MissionHelper.getInstance().openWallet(main);
        Intent walletIntent = shadowOf(main).getNextStartedActivity();
        Activity wallet = open(walletIntent, w -> w.findViewById(com.elnenor.missionhall.R.id.ll_wallet_prize) != null);

        wallet.findViewById(com.elnenor.missionhall.R.id.ll_wallet_welfare).performClick();
        Intent welfare = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BeautyMallHomePageActivity.class.getName(),
                main.getPackageManager().resolveActivity(welfare, 0).activityInfo.name);
        assertEquals("100001", welfare.getStringExtra("MH_TO_BM_USERID"));

        wallet.findViewById(com.elnenor.missionhall.R.id.ll_wallet_prize).performClick();
        Intent toHall = shadowOf(wallet).getNextStartedActivity();
        assertEquals(HallActivity.class.getName(), toHall.getComponent().getClassName());
        // the hall starts with the wallet's user and lists the missions
        Activity hall = open(toHall, MissionHelperTest::listsMissions);
        ((LinearLayout) hall.findViewById(com.elnenor.missionhall.R.id.ll_missions_hall)).getChildAt(0).performClick();
        assertEquals(MissionInfoActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mallHomeShowsNoNetworkThenCartOpens() throws Exception {
        Activity main = Start.launch(1500);
        MissionHelper.getInstance().openMall(main);
        Activity home = openOffline(main, shadowOf(main).getNextStartedActivity());
        ErrorLayout error = home.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());

        // A signed-in user with a phone goes from the home's cart button to the shopping bag.
        BeautyUser.userId = "1";
        BeautyUser.telNumber = "13800000000";
        home.findViewById(R.id.im_new_home_page_fab).performClick();
        Activity bag = openOffline(home, shadowOf(home).getNextStartedActivity());
        BeautyUser.userId = null;
        BeautyUser.telNumber = null;
        assertEquals(View.VISIBLE, bag.findViewById(R.id.rl_loading_err).getVisibility());
    }

    @Test
    public void missionHallShowsNetOffView() throws Exception {
        Activity main = Start.launch(1500);
        MissionHelper.getInstance().openMissionHall(main);
        Activity hall = openOffline(main, shadowOf(main).getNextStartedActivity());
        android.view.ViewGroup content = hall.findViewById(com.elnenor.missionhall.R.id.fl_content_hall);
        // The mission list's scroll view and the net-off view that retries on a tap.
        assertEquals(2, content.getChildCount());
        assertEquals(true, content.getChildAt(1).isClickable());
    }
}
