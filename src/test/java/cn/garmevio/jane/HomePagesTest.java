package cn.garmevio.jane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.adsense.entity.MainResourceInformation;
import cn.garmevio.appsets.AppSetsPage1;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateAdapter;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateListPage;
import cn.garmevio.pageMain.MainPage;
import cn.garmevio.pageMain.utils.MainPageAssist;
import cn.garmevio.pageTimeline.UserSettingPage;
import cn.garmevio.versionUp.VersionUpDialog;
import cn.garmevio.widget.AlertDialog;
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

    @Test
    public void appSetsPageOffersTheDownloadForAnAppLinkWithoutWebAddress() {
        MainActivity activity = home();
        activity.showAppSets();
        idle(500);
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof AppSetsPage1);
        WebView web = AppUser.find(WebView.class, v -> true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "openapp://open?package=cn.garmevio.other"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void carouselCoversAndTemplateThumbnailsShowTheirPictures() throws Exception {
        AppServer.start();
        try {
            Start.launch(3000); // the store's templates and the carousel's covers arrive from the server
            for (int t = 0; t < 100 && TemplateManager.getTemplateById("90001") == null; t++) idle(100);
            MainActivity home = (MainActivity) Start.launch(3000);
            Set<String> pictures = new HashSet<>(); // the centres of the carousel's pictures
            int ads = 0;
            for (MainResourceInformation item : MainPageAssist.loadPageItems()) {
                String path = item.getPicturePath();
                Bitmap picture = item.getSource() == 1 ? BitmapFactory.decodeFile(path) : BitmapFactory.decodeStream(home.getAssets().open(path));
                assertNotNull(path, picture); // an ad slot (source 1) too: the picture it downloaded
                if (item.getSource() == 1) ads++;
                pictures.add(Integer.toHexString(centre(picture)));
            }
            assertTrue("no ad slot", ads > 0);
            ViewGroup gallery = home.findViewById(256); // the carousel
            int covers = 0;
            for (int i = 0; i < gallery.getChildCount(); i++) {
                View cover = gallery.getChildAt(i).findViewById(R.id.gallery_item_iv_cover);
                if (cover == null) continue; // the carousel's leading gap
                assertTrue(pictures + "", pictures.contains(Integer.toHexString(centre(drawn(cover)))));
                covers++;
            }
            assertTrue(covers > 0);

            idle(1000); // the home page's buttons take one tap a second
            home.findViewById(R.id.main_page_bottom_template).performClick();
            for (int t = 0; t < 50 && !(home.getActivePage() instanceof TemplateListPage); t++) idle(100);
            home.findViewById(PreviewCategoryMapper.getViewIndex(0) + 0x1002).performClick();
            Bitmap bundled = BitmapFactory.decodeStream(home.getAssets().open("template/simple/PuzzleWall20310/thumb.png"));
            Bitmap store = BitmapFactory.decodeFile("stubs/server/data/store/thumb.png");
            for (int t = 0; t < 100 && !(shows(thumb(home.getWindow().getDecorView(), "20310"), bundled)
                    && shows(thumb(home.getWindow().getDecorView(), "90001"), store)); t++) idle(100);
            assertTrue(shows(thumb(home.getWindow().getDecorView(), "20310"), bundled));
            assertTrue(shows(thumb(home.getWindow().getDecorView(), "90001"), store));
        } finally {
            AppServer.stop();
        }
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The view as the screen draws it. */
    private static Bitmap drawn(View view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /** Whether the view draws the picture: its centre, and somewhere the colour a tenth in from its left edge. */
    private static boolean shows(View view, Bitmap picture) {
        if (view == null) return false;
        Bitmap screen = drawn(view);
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        int edge = picture.getPixel(picture.getWidth() / 10, picture.getHeight() / 2);
        return centre(screen) == centre(picture) && Arrays.stream(pixels).anyMatch(pixel -> pixel == edge);
    }

    /** The shown thumbnail of a template in the template list (the template that its cell is bound to). */
    private static View thumb(View view, String id) throws Exception {
        if (view instanceof RecyclerView && view.isShown()) {
            Field bound = TemplateAdapter.ThumbViewHolder.class.getDeclaredField("preview");
            bound.setAccessible(true);
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                RecyclerView.ViewHolder holder = ((RecyclerView) view).getChildViewHolder(((RecyclerView) view).getChildAt(i));
                if (holder instanceof TemplateAdapter.ThumbViewHolder && bound.get(holder) != null
                        && id.equals(((TemplatePreview) bound.get(holder)).getFile_tracking_id())) {
                    return holder.itemView.findViewById(R.id.image);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = thumb(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
