package cn.garmevio.jane.page.templatelist.templatelist;

import static cn.garmevio.jane.page.templatelist.templatelist.TemplateListTest.cell;
import static cn.garmevio.jane.page.templatelist.templatelist.TemplateListTest.find;
import static cn.garmevio.jane.page.templatelist.templatelist.TemplateListTest.shown;
import static cn.garmevio.jane.page.templatelist.templatelist.TemplateListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.config.Configure;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.AppUser;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.templatelist.TemplateOperateTipsPage;
import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateAdapter;
import cn.garmevio.pageMain.MainPage;
import cn.garmevio.pageShare.UnlockSharePage;
import server.AccountHandler;
import server.AppServer;

/**
 * The template jobs of a user signed in on the app's log-in page: a favourite by long-press, the download
 * history with its delete by a held finger, and a locked template unlocked by credits. A class of their own: the sign-in leaves process-wide state (user caches, started services) that a
 * phone's next process would not have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateSignedInTest {

    @After
    public void stopServer() {
        AppServer.stop();
    }

    /** Taps a category tab, the bar first brought round to it as a user's swipe would. */
    private static void tapTab(String name) throws InterruptedException {
        View[] found = new View[1]; // the tab's button, once the page is laid out
        assertTrue(name, waitFor(() -> (found[0] = AppUser.find(TextView.class, v -> name.contentEquals(v.getText()))) != null
                && found[0].getWidth() > 0));
        View tab = found[0];
        while (!tab.isClickable()) tab = (View) tab.getParent();
        ViewGroup bar = (ViewGroup) tab.getParent();
        while (!(bar instanceof HorizontalScrollView)) bar = (ViewGroup) bar.getParent();
        Rect at = new Rect(0, 0, tab.getWidth(), tab.getHeight());
        bar.offsetDescendantRectToMyCoords(tab, at);
        bar.scrollTo(at.centerX() - bar.getWidth() / 2, 0);
        waitFor(5, () -> false);
        assertTrue(name, tab.getGlobalVisibleRect(new Rect()));
        tab.performClick();
        waitFor(10, () -> false);
    }

    /** Signs in on the app's log-in page (from the Me tab) and opens the template list with the home page's button. */
    private static MainActivity signedInTemplateList(String phone) throws Exception {
        AppServer.start();
        AppUser.signIn(phone); // the app started twice, then its log-in page from the Me tab
        MainActivity home = MainActivity.instance;
        View templates = home.findViewById(R.id.main_page_bottom_template);
        assertTrue(templates.isShown() && templates.getWidth() > 0);
        templates.performClick();
        assertTrue(waitFor(() -> home.getActivePage() instanceof TemplateListPage));
        return home;
    }

    /** Taps the locked memo template and, on its unlock page, the unlock by credits. */
    private static void unlockByCredits(MainActivity home) throws Exception {
        tapTab(AppUser.text(R.string.modellistpage_memo));
        assertTrue(waitFor(() -> shown(home, "90002")));
        cell(home, "90002").mDraweeView.performClick();
        assertTrue(waitFor(() -> home.getTopOverlayPage() instanceof UnlockSharePage));
        // the lock opens the unlock choices once the page has slid in with the template's picture
        assertTrue(waitFor(() -> ((ImageView) home.findViewById(R.id.unlock_share_page_iv_template)).getDrawable() != null));
        waitFor(1, () -> false);
        home.findViewById(R.id.unlock_share_page_rl_download_or_unlock).performClick();
        View credits = home.findViewById(R.id.unlock_share_page_rl_unlock_integral);
        assertTrue(waitFor(() -> credits.isShown() && credits.getWidth() > 0));
        credits.performClick();
        waitFor(20, () -> false);
    }

    @Test
    public void lockedTemplateUnlocksByCreditsOnlyWhenTheSignedInUserHasEnough() throws Exception {
        MainActivity home = signedInTemplateList("13800000042");
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90002") != null));
        unlockByCredits(home); // the day's sign-in points only: the credits shake, and the template stays locked
        assertTrue(TemplatePreviewHelper.isLockedPreview(TemplateManager.getTemplateById("90002")));

        AccountHandler accounts = AppServer.handler(AccountHandler.class);
        String user = Configure.getPocoUid();
        accounts.addCredit(user, 60 - accounts.addCredit(user, 0)); // up to the unlock's face value, earned elsewhere
        for (int i = 0; i < 3 && !(home.getActivePage() instanceof MainPage); i++) { // back to the home page, which reads them
            home.onBackPressed();
            waitFor(20, () -> false);
        }
        assertTrue(waitFor(() -> "60".equals(Configure.getPocoIntegral())));
        home.findViewById(R.id.main_page_bottom_template).performClick();
        assertTrue(waitFor(() -> home.getActivePage() instanceof TemplateListPage));
        unlockByCredits(home);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90002").getDownedSuccess()));
        assertFalse(TemplatePreviewHelper.isLockedPreview(TemplateManager.getTemplateById("90002")));
        assertEquals("0", Configure.getPocoIntegral());
        assertEquals(0, accounts.addCredit(user, 0));
    }

    @Test
    public void favouriteAddedByLongPressIsListedInFavourites() throws Exception {
        MainActivity home = signedInTemplateList("13800000041");
        tapTab(AppUser.text(R.string.modellistpage_simple));
        assertTrue(waitFor(() -> shown(home, "20310")));
        waitFor(() -> home.getTopOverlayPage() == null); // the long-press tip the list shows once, closed on its own
        cell(home, "20310").mDraweeView.performLongClick();
        View favourite = cell(home, "20310").mFnImageView;
        assertTrue(waitFor(() -> favourite.isShown() && favourite.getWidth() > 0));
        favourite.performClick();
        assertTrue(waitFor(() -> home.getTopOverlayPage() instanceof TemplateOperateTipsPage)); // "added"

        tapTab(AppUser.text(R.string.modellistpage_favourite));
        assertTrue(waitFor(() -> shown(home, "20310") && !shown(home, "20280")));
    }

    /** Downloads a template from its tab, then deletes it from this phone (long-press, its delete mark, confirm). */
    private static void downloadThenDelete(MainActivity home, int tab, String id) throws Exception {
        tapTab(AppUser.text(tab));
        assertTrue(waitFor(() -> shown(home, id)));
        cell(home, id).mDraweeView.performClick(); // the download, recorded for this user
        assertTrue(waitFor(() -> TemplateManager.getTemplateById(id).getDownedSuccess()));
        waitFor(10, () -> false);
        waitFor(() -> home.getTopOverlayPage() == null); // the long-press tip the list shows once, closed on its own
        cell(home, id).mDraweeView.performLongClick();
        View delete = cell(home, id).mDeleteImageView;
        waitFor(() -> delete.getWidth() > 0);
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        delete.performClick();
        tapDialog(R.string.draftlistpage2_confirm_delete);
        assertTrue(waitFor(() -> !TemplateManager.getTemplateById(id).getDownedSuccess()));
    }

    /** Taps the delete dialog's button under this label. */
    private static void tapDialog(int label) throws InterruptedException {
        waitFor(10, () -> false);
        TextView text = AppUser.find(TextView.class, v -> AppUser.text(label).contentEquals(v.getText()));
        ((ViewGroup) text.getParent()).getChildAt(0).performClick(); // the button under that label
        waitFor(10, () -> false);
    }

    /** The ids the download history lists, in its order. */
    private static List<String> history(MainActivity home) {
        List<String> ids = new ArrayList<>();
        for (AdapterView<?> list : find(home.getWindow().getDecorView(), AdapterView.class, new ArrayList<>())) {
            if (list.getAdapter() instanceof SingleTemplateAdapter) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    ids.add(((SingleTemplateAdapter) list.getAdapter()).getPreview(i).getFile_tracking_id());
                }
            }
        }
        return ids;
    }

    @Test
    public void downloadHistoryListsWhatTheSignedInUserDownloadedAndDeletesByLongPress() throws Exception {
        MainActivity home = signedInTemplateList("13800000029");
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90003") != null));
        downloadThenDelete(home, R.string.modellistpage_postcard, "90003"); // the history lists what is not on this phone
        downloadThenDelete(home, R.string.modellistpage_simple, "90001");

        for (int i = 0; i < 3 && !(home.getActivePage() instanceof MainPage); i++) { // back to the home page (a tip first)
            home.onBackPressed();
            waitFor(20, () -> false);
        }
        AppUser.openMenu(); // its menu button at the top left, then the menu's history entry
        AppUser.tap("Download history");
        assertTrue(waitFor(() -> history(home).size() == 2 && history(home).containsAll(Arrays.asList("90001", "90003"))));

        // a finger slid sideways past the touch slop on the postcard's cell, held, then lifted: its mask and delete mark, and no download
        View cell = historyCell(home, "90003");
        finger(home, cell, 40, 10);
        assertTrue(cell.findViewById(R.id.single_template_item_rl_mask).isShown());
        assertFalse(cell.findViewById(R.id.single_template_item_iv_downloading).isShown()); // the tap's download
        View delete = cell.findViewById(R.id.single_template_item_ib_del);
        assertTrue(delete.isShown() && delete.getWidth() > 0 && delete.getHeight() > 0);

        delete.performClick(); // cancel keeps it, confirm deletes it
        tapDialog(R.string.registerloginpage_cancel);
        assertTrue(history(home).size() == 2 && history(home).containsAll(Arrays.asList("90001", "90003")));
        delete.performClick();
        tapDialog(R.string.draftlistpage2_confirm_delete);
        assertTrue(waitFor(() -> history(home).equals(Arrays.asList("90001"))));
        finger(home, historyCell(home, "90001"), 0, 1); // a tap downloads it again (the download service runs)
        AppUser.waitFor("90001 downloaded", () -> TemplateManager.getTemplateById("90001").getDownedSuccess());
    }

    /** The download history's cell of this template. */
    private static View historyCell(MainActivity home, String id) {
        AdapterView<?> grid = find(home.getWindow().getDecorView(), AdapterView.class, new ArrayList<>()).stream()
                .filter(list -> list.getAdapter() instanceof SingleTemplateAdapter).findFirst().get();
        return grid.getChildAt(history(home).indexOf(id) - grid.getFirstVisiblePosition());
    }

    /** A finger on the cell's middle, moved dx px sideways, held for this many tenths of a second, then lifted. */
    private static void finger(MainActivity home, View cell, int dx, int tenths) throws InterruptedException {
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        waitFor(tenths, () -> false);
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * tenths, MotionEvent.ACTION_UP, x + dx, y, 0));
        waitFor(10, () -> false);
    }
}
