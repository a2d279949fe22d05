package cn.garmevio.jane.page.templatelist.templatelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.adsense.entity.MainResourceInformation;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.Start;
import cn.garmevio.jane.pagepuzzle.Collage;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.pageMain.adpter.GalleryAdapter;
import cn.garmevio.pageMain.widget.Gallery3DView;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.photopicker.ImgItem;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.specialsubject.adpter.SpecialSubjectAdapter;
import server.AppServer;

/**
 * The template jobs from the home page: the bundled tabs, the store's list and a download, a locked template
 * (unpaid VIP) and a topic, all but the first against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateListTest {

    @After
    public void stopServer() {
        AppServer.stop();
    }

    /** Moves the main looper and the app's threads on together until the condition holds (at most 20 s). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(200, condition);
    }

    static boolean waitFor(int steps, BooleanSupplier condition) throws InterruptedException {
        // what a click has just posted runs first: ButterKnife's clicks stay off until their re-enable has run
        shadowOf(Looper.getMainLooper()).idle();
        for (int t = 0; t < steps && !condition.getAsBoolean(); t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    public static <T extends View> List<T> find(View view, Class<T> cls, List<T> found) {
        if (cls.isInstance(view) && view.isShown()) found.add(cls.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), cls, found);
        }
        return found;
    }

    /** Starts the app to its home page (the second launch), opens the template list and the tab of a category. */
    private static MainActivity openTab(int category) throws InterruptedException {
        Start.launch(3000);
        MainActivity home = (MainActivity) Start.launch(3000);
        Thread.sleep(1000); // the home page's buttons take one tap a second
        home.findViewById(R.id.main_page_bottom_template).performClick();
        waitFor(() -> home.getActivePage() instanceof TemplateListPage);
        home.findViewById(PreviewCategoryMapper.getViewIndex(category) + 0x1002).performClick();
        waitFor(10, () -> false);
        return home;
    }

    /** The shown cell of a template in the lists (the template that a cell is bound to is its own). */
    static TemplateAdapter.ThumbViewHolder cell(MainActivity home, String id) throws Exception {
        Field bound = TemplateAdapter.ThumbViewHolder.class.getDeclaredField("preview");
        bound.setAccessible(true);
        for (RecyclerView list : find(home.getWindow().getDecorView(), RecyclerView.class, new ArrayList<>())) {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof TemplateAdapter.ThumbViewHolder && bound.get(holder) != null
                        && id.equals(((TemplatePreview) bound.get(holder)).getFile_tracking_id())) {
                    return (TemplateAdapter.ThumbViewHolder) holder;
                }
            }
        }
        return null;
    }

    static boolean shown(MainActivity home, String id) {
        try {
            return cell(home, id) != null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void layoutTabShowsItsNineEntrancesAndSimpleTabItsBundledTemplates() throws Exception {
        MainActivity home = openTab(15);
        int shown = 0;
        for (ImageView icon : find(home.getWindow().getDecorView(), ImageView.class, new ArrayList<>())) {
            if (icon.getId() == R.id.template_layout_item_iv && icon.getDrawable() != null && icon.getHeight() > 0) shown++;
        }
        assertEquals(9, shown);

        home.findViewById(PreviewCategoryMapper.getViewIndex(0) + 0x1002).performClick();
        waitFor(10, () -> false);
        for (String id : new String[]{"20310", "20280"}) assertTrue(id, waitFor(50, () -> shown(home, id)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storeTemplateDownloadsAndOpensInTheEditorWithTwoPickedPhotos() throws Exception {
        AppServer.start();
        Collage collage = new Collage(); // the phone's photos, the app to its template list
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90001") != null));
        MainActivity home = collage.activity;
        collage.tap(collage.byText("Simple"));
        assertTrue(waitFor(() -> shown(home, "90001")));
        assertFalse(TemplateManager.getTemplateById("90001").getDownedSuccess());

        cell(home, "90001").mDraweeView.performClick();
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90001").getDownedSuccess()));
        TemplateAdapter.ThumbViewHolder done = cell(home, "90001"); // its downloaded badge
        assertTrue(done.mRightBottomImageView.isShown() || done.mRightTopImageView.isShown());
        cell(home, "90001").mDraweeView.performClick();
        assertTrue(waitFor(() -> home.getActivePage() instanceof PhotoPickerPage));
        assertTrue(waitFor(() -> find(home.getWindow().getDecorView(), ImgItem.class, new ArrayList<>()).size() >= 3));
        Collage.pick(home, 0, 1);
        Bitmap shown = collage.picture(); // the template's two cells, one above the other
        assertTrue(Collage.photo(Collage.at(shown, 0.5f, 0.27f)) && Collage.photo(Collage.at(shown, 0.5f, 0.73f)));
    }

    @Test
    public void lockedTemplateOpensUnlockPageAndVipOfferButStaysLockedUnpaid() throws Exception {
        AppServer.start();
        Start.launch(3000);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90002") != null));
        MainActivity home = openTab(1);
        assertTrue(waitFor(() -> shown(home, "90002")));
        assertTrue(TemplatePreviewHelper.isLockedPreview(TemplateManager.getTemplateById("90002")));

        cell(home, "90002").mDraweeView.performClick();
        assertTrue(waitFor(() -> home.getTopOverlayPage() instanceof UnlockSharePage));
        // the page covers the screen, and its download button stands clear above the VIP bar
        View page = (View) home.findViewById(R.id.unlock_share_page_ll_vip).getParent();
        View screen = home.getWindow().getDecorView();
        assertTrue(page.getWidth() + "x" + page.getHeight(), page.getWidth() == screen.getWidth() && page.getHeight() >= screen.getHeight() * 9 / 10);
        int[] button = new int[2], vip = new int[2];
        home.findViewById(R.id.unlock_share_page_ib_download_or_unlock).getLocationInWindow(button);
        home.findViewById(R.id.unlock_share_page_ll_vip).getLocationInWindow(vip);
        assertTrue(button[1] + " / " + vip[1], button[1] + home.findViewById(R.id.unlock_share_page_ib_download_or_unlock).getHeight() <= vip[1]);
        home.findViewById(R.id.unlock_share_page_ll_vip).performClick();
        assertTrue(waitFor(() -> home.getTopOverlayPage() instanceof VipDialog));
        TextView offer = home.findViewById(R.id.vip_dialog_tv);
        assertTrue(offer.isShown() && offer.getText().length() > 0);
        offer.performClick();
        waitFor(10, () -> false);
        TemplatePreview locked = TemplateManager.getTemplateById("90002");
        assertFalse(locked.getDownedSuccess());
        assertTrue(TemplatePreviewHelper.isLockedPreview(locked));
    }

    @Test
    public void topicFromTheHomeBannerListsItsTemplates() throws Exception {
        AppServer.start();
        Start.launch(3000);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90001") != null));
        MainActivity home = (MainActivity) Start.launch(3000);
        Gallery3DView carousel = home.findViewById(256);
        int topic = -1; // the place of the server's topic banner among the carousel's items
        Field items = GalleryAdapter.class.getDeclaredField("resources");
        items.setAccessible(true);
        List<?> resources = (List<?>) items.get(carousel.getAdapter());
        for (int i = 0; i < resources.size(); i++) {
            if (((MainResourceInformation) resources.get(i)).getResourceType() == 5) topic = carousel.getHeaderViewsCount() + i;
        }
        assertTrue(topic > 0);
        // slow swipes bring the banner to the middle, then a tap on it
        int[] where = new int[2];
        carousel.getLocationInWindow(where);
        float y = where[1] + carousel.getHeight() * 0.9f; // low on the banners: the served lottery picture lies over their top right
        View banner = null;
        for (int swipes = 0; swipes < 10; swipes++) {
            banner = topic < carousel.getFirstVisiblePosition() ? null : carousel.getChildAt(topic - carousel.getFirstVisiblePosition());
            int off = banner == null ? carousel.getWidth() / 2 : banner.getLeft() + banner.getWidth() / 2 - carousel.getWidth() / 2;
            if (banner != null && Math.abs(off) < banner.getWidth() / 4) break;
            long t = SystemClock.uptimeMillis();
            float x = where[0] + carousel.getWidth() / 2 + off / 2;
            home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 10; step++) { // whole pixels, so the list moves by off
                home.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 50, MotionEvent.ACTION_MOVE, x - off * step / 10, y, 0));
            }
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - off, y, 0)); // held still
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, x - off, y, 0));
            waitFor(3, () -> false);
        }
        assertTrue(banner != null && Math.abs(banner.getLeft() + banner.getWidth() / 2 - carousel.getWidth() / 2) < banner.getWidth() / 4);
        long t = SystemClock.uptimeMillis();
        float x = where[0] + banner.getLeft() + banner.getWidth() / 2f;
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(waitFor(() -> {
            for (RecyclerView list : find(home.getWindow().getDecorView(), RecyclerView.class, new ArrayList<>())) {
                if (list.getAdapter() instanceof SpecialSubjectAdapter && list.getAdapter().getItemCount() >= 2) return true;
            }
            return false;
        }));
        boolean titled = false;
        for (TextView text : find(home.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            titled |= "Spring collages".contentEquals(text.getText());
        }
        assertTrue(titled);
    }

    @Test
    public void topicWithoutShareInfoStillListsItsTemplates() throws Exception {
        AppServer.start();
        Start.launch(3000);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90001") != null));
        MainActivity home = (MainActivity) Start.launch(3000);
        home.showSpecialSubjectDetail("41696");
        assertTrue(waitFor(() -> {
            for (RecyclerView list : find(home.getWindow().getDecorView(), RecyclerView.class, new ArrayList<>())) {
                if (list.getAdapter() instanceof SpecialSubjectAdapter && list.getAdapter().getItemCount() >= 2) return true;
            }
            return false;
        }));
    }
}
