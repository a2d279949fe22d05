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
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.LoginInfo;
import cn.garmevio.api.jane.req.RelationReq;
import cn.garmevio.config.Configure;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.Start;
import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateAdapter;
import cn.garmevio.jane.pagepuzzle.Collage;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.photopicker.ImgItem;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.specialsubject.adpter.SpecialSubjectAdapter;
import server.AccountHandler;
import server.AppServer;

/**
 * The template jobs from the home page: the bundled tabs, the store's list and a download, a locked template
 * (unpaid VIP; credits), the download history and a topic, all but the first against the replacement server.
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
    private static TemplateAdapter.ThumbViewHolder cell(MainActivity home, String id) throws Exception {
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

    private static boolean shown(MainActivity home, String id) {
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

    /** Signs in as LoginStyle does: the account server's answer kept in Configure. */
    private static LoginInfo[] signIn() throws InterruptedException {
        LoginInfo[] login = new LoginInfo[1];
        LoginBiz.login("86", "13800000029", "password29", null, info -> login[0] = (LoginInfo) info);
        assertTrue(waitFor(() -> login[0] != null) && login[0].mCode == 0);
        Configure.setPocoUid(login[0].mUserId);
        Configure.setPocoAccessToken(login[0].mAccessToken);
        Configure.setPocoRefreshToken(login[0].mRefreshToken);
        Configure.setPocoExpireTime(login[0].mExpireTime);
        return login;
    }

    @Test
    public void lockedTemplateUnlocksByCreditsOnlyWhenTheSignedInUserHasEnough() throws Exception {
        AppServer.start();
        Start.launch(3000);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90002") != null));
        MainActivity home = openTab(1);
        String user = signIn()[0].mUserId;
        assertTrue(waitFor(() -> shown(home, "90002")));
        cell(home, "90002").mDraweeView.performClick();
        assertTrue(waitFor(() -> home.getTopOverlayPage() instanceof UnlockSharePage));
        // the lock opens the unlock choices once the template's picture is shown
        assertTrue(waitFor(() -> ((ImageView) home.findViewById(R.id.unlock_share_page_iv_template)).getDrawable() != null));
        home.findViewById(R.id.unlock_share_page_rl_download_or_unlock).performClick();
        assertTrue(waitFor(() -> home.findViewById(R.id.unlock_share_page_rl_unlock_integral).isShown()));
        home.findViewById(R.id.unlock_share_page_rl_unlock_integral).performClick();
        assertTrue(waitFor(() -> "Not enough credits".equals(ShadowToast.getTextOfLatestToast())));
        TemplatePreview locked = TemplateManager.getTemplateById("90002");
        assertFalse(locked.getDownedSuccess());
        assertTrue(TemplatePreviewHelper.isLockedPreview(locked));

        AppServer.handler(AccountHandler.class).addCredit(user, 60); // the unlock's face value, earned elsewhere
        home.findViewById(R.id.unlock_share_page_rl_unlock_integral).performClick();
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90002").getDownedSuccess()));
        assertFalse(TemplatePreviewHelper.isLockedPreview(TemplateManager.getTemplateById("90002")));
        assertEquals("0", Configure.getPocoIntegral());
        assertEquals(0, AppServer.handler(AccountHandler.class).addCredit(user, 0));
    }

    @Test
    public void downloadHistoryListsWhatTheSignedInUserDownloaded() throws Exception {
        AppServer.start();
        Start.launch(3000);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90003") != null));
        MainActivity home = (MainActivity) Start.launch(3000);
        LoginInfo[] login = signIn();
        // what the template list records when this user's download of 90003 succeeds (on another phone)
        RelationReq.addRelation(login[0].mUserId, login[0].mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, "90003", null);
        waitFor(10, () -> false);

        long t = SystemClock.uptimeMillis(); // the menu button at the top left, then its history entry
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 58, 50, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 58, 50, 0));
        waitFor(10, () -> false);
        home.findViewById(R.id.download_history).performClick();
        assertTrue(waitFor(() -> {
            for (AdapterView<?> list : find(home.getWindow().getDecorView(), AdapterView.class, new ArrayList<>())) {
                if (list.getAdapter() instanceof SingleTemplateAdapter && list.getAdapter().getCount() == 1) {
                    return "90003".equals(((SingleTemplateAdapter) list.getAdapter()).getPreview(0).getFile_tracking_id());
                }
            }
            return false;
        }));
    }

    @Test
    public void topicFromTheHomeBannerListsItsTemplates() throws Exception {
        AppServer.start();
        Start.launch(3000);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90001") != null));
        MainActivity home = (MainActivity) Start.launch(3000);
        home.showSpecialSubjectDetail("41695"); // what the home page's topic banner opens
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
}
