package cn.garmevio.jane;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.page.intro.FirstPage;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateListPage;
import cn.garmevio.pageMain.MainPage;
import cn.garmevio.versionUp.VersionUpIntroducePage;
import cn.garmevio.wonderful.widget.WonderfulServicePage;
import server.AppServer;

/** The start job: the launcher activity shows the intro on a first run and the home page on the next. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the intro shows on the first start of the process: firstRun... goes first
public class StartTest {

    @Test
    public void firstRunShowsIntroThenHomePage() {
        MainActivity first = (MainActivity) Start.launch(3000);
        assertTrue(String.valueOf(first.getActivePage()), first.getActivePage() instanceof FirstPage);
        // the template sync that the start runs in the system's place carried the bundled templates in
        assertNotNull(TemplateManager.getTemplateById("20310"));

        MainActivity next = (MainActivity) Start.launch(3000);
        assertTrue(String.valueOf(next.getActivePage()), next.getActivePage() instanceof MainPage);
    }

    @Test
    public void homeMenuAndTemplateButtonOpenTheirPages() throws InterruptedException {
        Start.launch(3000);
        MainActivity home = (MainActivity) Start.launch(3000);
        // a tap on the menu button at the top left
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 58, 50, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 58, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(home.getActivePage()), home.getActivePage() instanceof WonderfulServicePage);

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000); // the home page's buttons take one tap a second
        home.findViewById(R.id.main_page_bottom_template).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(home.getActivePage()), home.getActivePage() instanceof TemplateListPage);
    }

    @Test
    public void servedBootAdShowsOnTheNextStartsOpensItsLinkAndSkips() throws Exception {
        AppServer.start();
        try {
            Start.launch(3000);
            // the first start fetches the boot ad and downloads its picture, then gives it its plays
            SharedPreferences plays = RuntimeEnvironment.getApplication().getSharedPreferences("Ad_play_record", Context.MODE_PRIVATE);
            AppUser.waitFor("boot ad cached", () -> plays.getInt("boot", 0) == 3);

            // Each start fetches the ad list again and saves it whole; the next start still reads it. (The play
            // count starts over at each fetch here: the app looks for its record under /data/data, not on the host.)
            // Start 2 taps the ad, start 3 skips it, start 4 lets its time run out.
            for (int start = 2; start <= 4; start++) {
                MainActivity next = (MainActivity) Start.launch(1500);
                assertTrue("start " + start + ": " + next.getActivePage(), next.getActivePage() instanceof WelcomePage);
                ImageView picture = AppUser.find(ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 360 && v.getWidth() > 0); // the served picture
                assertTrue(picture.getParent() instanceof AdvertisementView);
                if (start == 2) {
                    picture.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                } else if (start == 3) {
                    AppUser.tap(AppUser.text(R.string.next)); // before the ad's second is up
                } else {
                    AppUser.run(1000);
                }
                assertTrue(String.valueOf(next.getMainPage()), next.getMainPage() instanceof MainPage);
                // the served link, jane://action_course, opens the course page over the home page
                assertTrue(String.valueOf(next.getActivePage()), start == 2 ? next.getActivePage() instanceof VersionUpIntroducePage : next.getActivePage() == next.getMainPage());
            }
        } finally {
            AppServer.stop();
        }
    }
}
