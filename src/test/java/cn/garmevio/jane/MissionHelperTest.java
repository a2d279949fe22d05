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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.dockingHangzhou.MissionHelper;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.views.ErrorLayout;

/** The mall and the mission hall, opened offline from the home page's own calls, show their offline views. */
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
