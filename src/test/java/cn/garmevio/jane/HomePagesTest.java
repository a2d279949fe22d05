package cn.garmevio.jane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.pageMain.MainPage;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.versionUp.VersionUpDialog;
import server.AppServer;

/** Pages of the home page that open and leave through MainActivity's page ids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomePagesTest {

    /** Starts the app as Start does until the home page shows (a first run shows the intro). */
    public static MainActivity home() {
        MainActivity activity = (MainActivity) Start.launch(3000);
        if (!(activity.getActivePage() instanceof MainPage)) {
            activity = (MainActivity) Start.launch(3000);
        }
        return activity;
    }

    /** Moves the main looper and the real clock on together, as Start does. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void updateDialogShowsTheServersShortNews() throws Exception {
        AppServer.start();
        try {
            home();
            for (int t = 0; t < 50 && !(ShadowDialog.getLatestDialog() instanceof VersionUpDialog); t++) idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(dialog), dialog instanceof VersionUpDialog && dialog.isShowing());
            assertEquals("V2.8.0", ((TextView) dialog.findViewById(R.id.version_up_version_code_tv)).getText().toString());
            assertEquals(2, ((ListView) dialog.findViewById(R.id.version_up_new_funtion_display)).getAdapter().getCount());
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void aboutPageLeavesOnBack() {
        MainActivity activity = home();
        activity.openPage(10, true);
        activity.onBackPressed();
        idle(1000);
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof MainPage);
    }

    @Test
    public void timelineLeavesForUserSettings() {
        MainActivity activity = home();
        activity.showSpecialSubject(null);
        activity.initTextViews();
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof UserSettingPage);
    }
}
