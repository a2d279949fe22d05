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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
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
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.views.ErrorLayout;

/**
 * The mall and the mission hall, opened offline from the home page's own calls, show their offline views;
 * with the replacement server, a user signed in on the log-in page opens the hall from the menu, reads a
 * mission's agreement and opens it, takes the mission and finds it by name in the record; a mission opens from
 * its link, is taken there and shows taken when its link opens again (one that is gone says so), and the
 * wallet's "earn rewards" and "get welfare" lead to the hall and the mall's welfare topics, one of which opens its page;
 * a goods page lists the coupons it takes, one collected there, and the mall home's flash sale opens its goods and today's and tomorrow's lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out as drawn: a touch finds its link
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
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        for (int t = 0; t < 100 && !done.test(a); t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("last toast: " + ShadowToast.getTextOfLatestToast(), true, done.test(a));
        return a;
    }

    @Test
    public void missionShowsItsAgreementAndIsTaken() throws Exception {
        AppServer.start();
        AppUser.signIn("13800000001");
        Activity hall = MallTest.menu("Task List", MissionHelperTest::listsMissions);
        MallTest.tap(hall.getWindow().getDecorView(), "Share a collage");
        Activity info = MallTest.next(hall, a -> MallTest.shows(a, "领取任务"));
        TextView agreement = info.findViewById(com.elnenor.missionhall.R.id.tv_missionrule_info);
        MallTest.waitFor("the agreement line shows", () -> agreement.isShown() && agreement.getText().toString().contains("《the mission agreement》"));
        // its link opens the whole agreement, a page that the server serves
        int link = agreement.getText().toString().indexOf("《") + 2;
        MallTest.run(1000);
        android.text.Layout lines = agreement.getLayout();
        int line = lines.getLineForOffset(link);
        MallTest.touch(agreement, agreement.getTotalPaddingLeft() + lines.getPrimaryHorizontal(link),
                agreement.getTotalPaddingTop() + (lines.getLineTop(line) + lines.getLineBottom(line)) / 2f);
        Activity page = MallTest.next(info, a -> a instanceof com.elnenor.missionhall.ui.activities.AgreementActivity);
        String url = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        try (java.util.Scanner served = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertEquals(true, served.useDelimiter("\\A").next().contains("Mission agreement"));
        }
        page.finish();
        MallTest.tap(info.getWindow().getDecorView(), "领取任务");
        MallTest.waitFor("the mission is taken", () -> MallTest.shows(info, "去完成"));
        // the hall's record lists it by its name, all of it shown
        MallTest.tap(hall.getWindow().getDecorView(), "任务记录");
        Activity record = MallTest.next(hall, a -> MallTest.shows(a, "Share a collage"));
        MallTest.waitFor("the record is all shown", () -> !MallTest.shows(record, "正在加载…"));
    }

    @Test
    public void missionLinkOpensTheMissionOrSaysItIsGone() throws Exception {
        AppServer.start();
        AppUser.signIn("13800000001");
        Activity main = MainActivity.instance;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("missionhallforjane://missionInfo?missionId=42"));
        // the system hands the link to the activity that the manifest names for it
        link.setClassName(main, main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals(MissionInfoActivity.class.getName(), link.getComponent().getClassName());
        Activity mission = open(link, a -> "Share a collage".equals(((TextView) a
                .findViewById(com.elnenor.missionhall.R.id.tv_MissionName)).getText().toString()) && MallTest.shows(a, "领取任务"));
        // the link's page knows the signed-in user: the mission is taken, and its link shows it taken
        MallTest.tap(mission.getWindow().getDecorView(), "领取任务");
        MallTest.waitFor("the mission is taken", () -> MallTest.shows(mission, "去完成"));
        open(link, a -> MallTest.shows(a, "去完成"));
        // a mission that is not there: the prompt says so
        link.setData(Uri.parse("missionhallforjane://missionInfo?missionId=99"));
        open(link, info -> ShadowDialog.getLatestDialog() != null && MallTest.shows(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), "This mission has ended or does not exist."));
    }

    @Test
    public void missionPageResumedOfflineReloadsOnItsRetry() throws Exception {
        AppServer.start();
        AppUser.signIn("13800000001");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("missionhallforjane://missionInfo?missionId=42"));
        link.setClassName(MainActivity.instance, MissionInfoActivity.class.getName());
        org.robolectric.android.controller.ActivityController<MissionInfoActivity> page =
                Robolectric.buildActivity(MissionInfoActivity.class, link).setup();
        MallTest.waitFor("the mission shows", () -> MallTest.shows(page.get(), "Share a collage"));
        // the page is left and opened again twice with no network, then its offline view retries with one
        ConnectivityManager cm = (ConnectivityManager) page.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        page.pause().resume().pause().resume();
        shadowOf(cm).setActiveNetworkInfo(online);
        MallTest.tap(page.get().getWindow().getDecorView(), "网络不给力，点击重新加载");
        MallTest.waitFor("the mission shows again", () -> MallTest.shows(page.get(), "Share a collage"));
    }

    /** The welfare topics shown, each with its picture. */
    private static int topicsShown(Activity home) {
        int[] shown = {0};
        AppUser.find(home.getWindow().getDecorView(), android.widget.ImageView.class, v -> {
            shown[0] += v.getId() == R.id.im_home_page && v.getDrawable() != null && v.getHeight() > 0 ? 1 : 0;
            return false;
        });
        return shown[0];
    }

    private static boolean listsMissions(Activity hall) {
        LinearLayout missions = hall.findViewById(com.elnenor.missionhall.R.id.ll_missions_hall);
        return missions != null && missions.getChildCount() == 2;
    }

    @Test
    public void walletLeadsToTheHallAndTheMall() throws Exception {
        AppServer.start();
        AppUser.signIn("13800000001");
        Activity wallet = MallTest.menu("Wallet", w -> MallTest.shows(w, "赚奖励"));

        // welfare: the mall's topics, each its picture, for the wallet's user
        MallTest.tap(wallet.getWindow().getDecorView(), "领福利");
        Activity welfare = MallTest.next(wallet, a -> topicsShown(a) > 0);
        assertEquals(BeautyMallHomePageActivity.class.getName(), welfare.getClass().getName());
        assertEquals(Configure.getPocoUid(), welfare.getIntent().getStringExtra("MH_TO_BM_USERID"));
        // scrolled to the end of the first page (5), the list asks for the next: its last topic (the 7th) comes into view with its picture
        android.support.v7.widget.RecyclerView topics = welfare.findViewById(R.id.rv_beauty_mall_homepage);
        MallTest.waitFor("the second page's last topic shows", () -> {
            topics.scrollBy(0, 300);
            android.support.v7.widget.RecyclerView.ViewHolder last = topics.findViewHolderForAdapterPosition(2 + 6);
            android.widget.ImageView picture = last == null ? null : last.itemView.findViewById(R.id.im_home_page);
            return picture != null && picture.isShown() && picture.getDrawable() != null && last.itemView.getTop() < topics.getHeight();
        });
        // a topic opens its page: its name, its text and its picture, which the server serves
        MallTest.tap(topics.findViewHolderForAdapterPosition(2 + 6).itemView.findViewById(R.id.im_home_page));
        Activity topic = MallTest.next(welfare, a -> MallTest.shows(a, "Share and save"));
        MallTest.waitFor("the topic's text and picture show", () -> MallTest.shows(topic, "Share your collages and keep an eye on the shop's offers.")
                && AppUser.find(topic.getWindow().getDecorView(), android.widget.ImageView.class,
                        v -> v.getId() == R.id.tv_project_detail_item_top_image && v.isShown() && v.getDrawable() != null) != null);

        MallTest.tap(wallet.getWindow().getDecorView(), "赚奖励");
        // the hall starts with the wallet's user and lists the missions
        Activity hall = MallTest.next(wallet, MissionHelperTest::listsMissions);
        MallTest.tap(hall.getWindow().getDecorView(), "Share a collage");
        assertEquals(MissionInfoActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodsPageListsItsCouponsAndOneIsCollected() throws Exception {
        AppServer.start();
        AppUser.signIn("13800000003");
        Activity home = MallTest.menu("Shop", a -> MallTest.shows(a, "Photo frame"));
        MallTest.tap(home.getWindow().getDecorView(), "Photo frame");
        Activity detail = MallTest.next(home, a -> a.findViewById(R.id.tv_goods_detail_shopping_now).isClickable());
        // below the price, the coupon row: both seed coupons hold for the goods
        View list = detail.findViewById(R.id.rv_goods_detail);
        for (int drags = 0; drags < 3 && !MallTest.shows(list, "共2张可用"); drags++) {
            MallTest.drag(list);
        }
        MallTest.tap(list, "共2张可用");
        // its list, where one is collected and then leads to its goods
        View coupons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        MallTest.waitFor("the coupons are listed", () -> MallTest.shows(coupons, "5 off") && MallTest.shows(coupons, "2 off"));
        MallTest.tap((View) MallTest.withText(coupons, "2 off").getParent(), "Collect now");
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        MallTest.waitFor("the coupon is collected", () -> MallTest.shows((View) MallTest.withText(again, "2 off").getParent(), "Eligible goods"));
    }

    @Test
    public void flashSaleShowsOnTheMallHomeAndListsTodayAndTomorrow() throws Exception {
        AppServer.start();
        AppUser.signIn("13800000001");
        // the mall home's flash sale: today's goods and the "more" tile
        Activity home = MallTest.menu("Shop", a -> a.findViewById(R.id.section_flash_sale_container) != null
                && ((android.view.ViewGroup) a.findViewById(R.id.section_flash_sale_container)).getChildCount() == 2);
        android.view.ViewGroup tiles = home.findViewById(R.id.section_flash_sale_container);
        // today's tile opens its goods
        MallTest.tap(tiles.getChildAt(0));
        MallTest.next(home, a -> a.findViewById(R.id.tv_goods_detail_shopping_now).isClickable() && MallTest.shows(a, "Photo frame"));
        MallTest.tap(tiles.getChildAt(1));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(com.elnenor.beautymall.ui.activities.FlashSaleActivity.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.elnenor.beautymall.ui.activities.FlashSaleActivity> shown =
                Robolectric.buildActivity(com.elnenor.beautymall.ui.activities.FlashSaleActivity.class, started).setup();
        Activity sale = shown.get();
        MallTest.waitFor("today's goods are listed", () -> page(sale, "Photo frame"));
        // tomorrow's tab: its own goods
        MallTest.tap(sale.findViewById(R.id.tv_flash_sale_date_next));
        MallTest.waitFor("tomorrow's goods are listed", () -> page(sale, "Photo book") && !page(sale, "Photo frame"));
        // the page closed, its countdowns stop: the times left that they publish no longer fall
        shown.pause().stop().destroy();
        MallTest.run(200);
        long today = KeyConstant.FLASH_SALE_TODAY_TIME, tomorrow = KeyConstant.FLASH_SALE_TOMORROW_TIME;
        MallTest.run(2500);
        assertEquals(today, KeyConstant.FLASH_SALE_TODAY_TIME);
        assertEquals(tomorrow, KeyConstant.FLASH_SALE_TOMORROW_TIME);
    }

    /** Whether the flash sale's page that its pager has chosen (the one on screen once it has scrolled there) shows this text. */
    private static boolean page(Activity sale, String text) {
        android.support.v4.view.ViewPager pages = sale.findViewById(R.id.vp_flash_sale);
        View page = pages == null ? null : AppUser.find(pages, android.view.ViewGroup.class,
                v -> v.getParent() == pages && v.getLeft() == pages.getCurrentItem() * pages.getWidth());
        return page != null && MallTest.shows(page, text);
    }

    @Test
    public void withdrawalAccountIsAddedShownAndDeleted() throws Exception {
        AppServer.start();
        AppUser.signIn("13800000002");
        Activity wallet = MallTest.menu("Wallet", w -> MallTest.shows(w, "赚奖励"));
        MallTest.tap(wallet.findViewById(com.elnenor.missionhall.R.id.toolbar_iv_more_wallet));
        MallTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提现账号");
        // none yet: the add entry
        MallTest.waitFor("the add entry shows", () -> wallet.findViewById(com.elnenor.missionhall.R.id.ll_add_count).isShown());
        MallTest.tap(wallet.findViewById(com.elnenor.missionhall.R.id.ll_add_count));
        // the code sent to the account's phone, then the account's details
        MallTest.waitFor("the phone shows", () -> MallTest.shows(wallet, "13800000002"));
        MallTest.tap(wallet.findViewById(com.elnenor.missionhall.R.id.tv_countdown));
        server.WalletHandler walletServer = AppServer.handler(server.WalletHandler.class);
        MallTest.waitFor("the code is sent", () -> walletServer.sentCode(Configure.getPocoUid()) != null);
        ((TextView) wallet.findViewById(com.elnenor.missionhall.R.id.et_tel_validation)).setText(walletServer.sentCode(Configure.getPocoUid()));
        MallTest.tap(wallet.findViewById(com.elnenor.missionhall.R.id.bt_submit));
        MallTest.waitFor("the details form", () -> wallet.findViewById(com.elnenor.missionhall.R.id.et_alipay_account) != null);
        ((TextView) wallet.findViewById(com.elnenor.missionhall.R.id.et_alipay_account)).setText("ada@example.com");
        ((TextView) wallet.findViewById(com.elnenor.missionhall.R.id.et_username)).setText("Ada");
        MallTest.tap(wallet.findViewById(com.elnenor.missionhall.R.id.bt_submit));
        MallTest.waitFor("bound", () -> ShadowDialog.getLatestDialog().findViewById(com.elnenor.missionhall.R.id.tv_submit) != null);
        MallTest.tap(ShadowDialog.getLatestDialog().findViewById(com.elnenor.missionhall.R.id.tv_submit));
        // the account page shows the account that the server keeps, its middle hidden
        MallTest.waitFor("the account shows", () -> MallTest.shows(wallet, "ada***@example.com"));
        MallTest.tap(wallet.findViewById(com.elnenor.missionhall.R.id.ll_alipay_account_wallet));
        MallTest.tap(wallet.findViewById(com.elnenor.missionhall.R.id.tv_manage));
        MallTest.tap(ShadowDialog.getLatestDialog().findViewById(com.elnenor.missionhall.R.id.tv_pop_delete));
        MallTest.tap(ShadowDialog.getLatestDialog().findViewById(com.elnenor.missionhall.R.id.tv_confirmdelete));
        // deleted: the add entry again
        MallTest.waitFor("the add entry shows again", () -> wallet.findViewById(com.elnenor.missionhall.R.id.ll_add_count) != null
                && wallet.findViewById(com.elnenor.missionhall.R.id.ll_add_count).isShown());
    }

    @Test
    public void mallHomeShowsNoNetworkThenCartOpens() throws Exception {
        AppServer.stop(); // no network: no server answers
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
        AppServer.stop(); // no network: no server answers
        Activity main = Start.launch(1500);
        MissionHelper.getInstance().openMissionHall(main);
        Activity hall = openOffline(main, shadowOf(main).getNextStartedActivity());
        android.view.ViewGroup content = hall.findViewById(com.elnenor.missionhall.R.id.fl_content_hall);
        // The mission list's scroll view and the net-off view that retries on a tap.
        assertEquals(2, content.getChildCount());
        assertEquals(true, content.getChildAt(1).isClickable());
    }
}
