package cn.garmevio.jane.page.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.garnefen.circle.CommunityLayout;
import com.velrivex.common.chatlist.ChatListPageNew;
import com.velrivex.common.circle.ActivityInfoPage172;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.circle.CircleInfoAndThreadListV170;
import com.velrivex.common.circle.CirclePageV120;
import com.velrivex.common.circle.EditDescriPage;
import com.velrivex.common.circle.MoveHotThreadItemPage;
import com.velrivex.common.circle.SimpleItemTouchHelperCallback;
import com.velrivex.common.circle.ThreadDetailInfoPage;
import com.velrivex.common.friendbytag.SearchPage;
import com.velrivex.common.friendbytag.SearchQuanInfo;
import com.velrivex.common.friendbytag.SearchThread;
import com.velrivex.common.friendbytag.SearchUserInfo;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.FriendListHead;
import com.velrivex.common.friendpage.FriendOpusListPage;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.friendpage.OpusGridItemView;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.mypage.CareFriendListPage;
import com.velrivex.common.mypage.EditSignPage;
import com.velrivex.common.mypage.EditUserInfoPage2;
import com.velrivex.common.mypage.FansListPage;
import com.velrivex.common.mypage.MyPage;
import com.velrivex.common.mypage.SomeOnePage;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.SideTagBar;
import com.velrivex.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import cn.garmevio.communitylib.R;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.AppUser;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageMain.MainPage;
import server.AppServer;
import server.CommunityHandler;

/** The community's tabs and Meet, the profile edit and the user search, signed in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTest {

    /** Starts the server and the app, and signs in with the phone on the app's log-in page; the home page shows. */
    static MainActivity signedInHome(String phone) throws Exception {
        AppServer.start();
        AppUser.signIn(phone);
        // frames run as soon as they are asked for, as these tests were written for
        ShadowChoreographer.setPaused(false);
        return MainActivity.instance;
    }

    /** A call that another user's own app makes to the community server, as ServiceUtils sends it. */
    static void peer(String userId, String call, String param) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServiceUtils.serverUrl + "/" + call).openConnection();
        connection.setDoOutput(true);
        String req = "{\"user_id\":\"" + userId + "\",\"access_token\":\"token" + userId + "\",\"param\":" + param + "}";
        connection.getOutputStream().write(("req=" + URLEncoder.encode(req, "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
    }

    /** Taps a view that a user can see: shown and with a size on screen. */
    static void press(View view) throws InterruptedException {
        assertNotNull(view);
        assertTrue("not on screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        idle(2000);
    }

    /** Selects the tab with this label (its tab view takes the tap). */
    static void tab(MainActivity activity, String label) throws InterruptedException {
        View view = text(activity, label);
        while (view != null && !view.getClass().getName().endsWith("TabView")) {
            view = (View) view.getParent();
        }
        press(view);
    }

    /** The text shown beside a label in the same cell (a count under 关注). */
    static String beside(View root, String label) {
        ViewGroup cell = (ViewGroup) text(root, label).getParent();
        for (TextView view : views(cell, TextView.class)) {
            if (!label.contentEquals(view.getText())) {
                return view.getText().toString();
            }
        }
        return null;
    }

    /** Moves the main looper and the app's threads on until done (at most 15 s). */
    static void run(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int t = 0; t < 150 && !done.getAsBoolean(); t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root) && root.isShown()) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    /** The shown view with this text, else one whose text holds it. */
    static TextView text(MainActivity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    static TextView text(View root, String text) {
        List<TextView> shown = views(root, TextView.class);
        for (TextView view : shown) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        for (TextView view : shown) {
            if (view.getText().toString().contains(text)) {
                return view;
            }
        }
        return null;
    }

    static void tap(MainActivity activity, String text) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) throws InterruptedException {
        TextView view = text(root, text);
        assertNotNull("no " + text, view);
        // a label takes the tap of the row around it that listens (a bottom item, a button)
        View target = view;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        press(target);
    }

    /** Presses back until the home page shows again. */
    static void back(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 4 && !(activity.getActivePage() instanceof MainPage); i++) {
            activity.onBackPressed();
            idle(1000);
        }
    }

    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    @After
    public void stop() {
        AppServer.stop();
    }

    @Test
    public void meetListsPostsAndEachTabOpensSignedIn() throws Exception {
        MainActivity activity = signedInHome("13800000011");
        View root = activity.getWindow().getDecorView();
        // Mo posts again: his two posts lead the list, and each names him
        peer("900002", "create_article", "{\"content\":\"Clouds over the hill\",\"type\":1,\"cover_img_url\":\"http://community-oss.example/seed/field.png\",\"cover_width\":64,\"cover_height\":48}");
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        assertEquals(1, views(root, MeetPageV120.class).size());
        assertTrue(names(root, "Clouds over the hill", "Mo"));
        // a swipe up the list brings his older post
        View list = root.findViewById(R.id.meetlistview);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() - 100;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, x, y - 60 * i, 0));
        }
        run(() -> text(activity, "Green field after the rain") != null);
        assertTrue(names(root, "Green field after the rain", "Mo"));
        // a post's place line holds no picture address
        assertNull(text(views(root, MeetPageV120.class).get(0), "http://"));

        back(activity);
        tap(activity, "Following");
        assertEquals(1, views(root, FriendPage1.class).size());
        back(activity);
        tap(activity, "Chat");
        assertEquals(1, views(root, ChatListPageNew.class).size());
        back(activity);
        tap(activity, "Me");
        assertEquals(1, views(root, MyPage.class).size());
        assertTrue(AppServer.handler(CommunityHandler.class).user(Configure.getPocoUid()) != null);
    }

    /** Whether the shown post with this text shows this name. */
    private static boolean names(View root, String text, String name) {
        for (OpusArticleView post : views(root, OpusArticleView.class)) {
            if (text(post, text) != null) {
                return views(post, TextView.class).stream().anyMatch(view -> name.contentEquals(view.getText()));
            }
        }
        return false;
    }

    @Test
    public void userSearchFindsByNickname() throws Exception {
        MainActivity activity = signedInHome("13800000033");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        press(root.findViewById(cn.garmevio.communitylib.R.id.searchBtn));
        // typed on while the search for "q" is still out: "li" is searched when it returns
        ((EditText) root.findViewById(cn.garmevio.communitylib.R.id.searchText)).setText("q");
        ((EditText) root.findViewById(cn.garmevio.communitylib.R.id.searchText)).setText("li");
        // Lin's row, with her signature
        run(() -> text(activity, "Lakes and fields") != null);
        assertNotNull(text(activity, "Lakes and fields"));
    }

    @Test
    public void searchAllListsAndItsMoreRowsOpen() throws Exception {
        MainActivity activity = signedInHome("13800000034");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        // the circle page's search bar, as the circle tab opens it
        CommunityLayout.instance.openTopicPage();
        idle(1000);
        press(views(root, CirclePageV120.class).get(0).findViewById(R.id.search));
        SearchPage search = views(root, SearchPage.class).get(0);
        ((EditText) search.findViewById(R.id.searchText)).setText("l");
        run(() -> text(search, "Best walk this week?") != null && text(search, "Lin") != null && text(search, "Walkers") != null);
        int[] rows = {R.id.check_user, R.id.check_quan, R.id.check_thread};
        Class<?>[] pages = {SearchUserInfo.class, SearchQuanInfo.class, SearchThread.class};
        for (int i = 0; i < rows.length; i++) {
            press(search.findViewById(rows[i]));
            assertEquals(1, views(root, pages[i].asSubclass(View.class)).size());
            // its rows come, and a tap on the list's header row (position 0) opens nothing
            ListView list = views(root, pages[i].asSubclass(View.class)).get(0).findViewById(R.id.all_info_list);
            run(() -> list.getCount() > 2);
            assertTrue(list.getCount() > 2);
            list.performItemClick(list.getChildAt(0), 0, 0);
            idle(1000);
            assertEquals(1, views(root, pages[i].asSubclass(View.class)).size());
            activity.onBackPressed();
            idle(1000);
        }
        assertEquals(1, views(root, SearchPage.class).size());
    }

    @Test
    public void circleOpensFromSearchAndListsItsThreads() throws Exception {
        MainActivity activity = signedInHome("13800000035");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        CommunityLayout.instance.openTopicPage();
        idle(1000);
        press(views(root, CirclePageV120.class).get(0).findViewById(R.id.search));
        SearchPage search = views(root, SearchPage.class).get(0);
        ((EditText) search.findViewById(R.id.searchText)).setText("walkers");
        run(() -> text(search, "Walkers") != null);
        tap(search, "Walkers");
        run(() -> !views(root, CircleInfoAndThreadListV170.class).isEmpty()
                && text(views(root, CircleInfoAndThreadListV170.class).get(0), "Best walk this week?") != null);
        // the thread's row opens it
        View row = text(views(root, CircleInfoAndThreadListV170.class).get(0), "Best walk this week?");
        while (row.getId() != R.id.note_item) {
            row = (View) row.getParent();
        }
        press(row);
        run(() -> !views(root, ThreadDetailInfoPage.class).isEmpty() && text(activity, "Round the lake, twice.") != null);
        assertNotNull(text(views(root, ThreadDetailInfoPage.class).get(0), "Round the lake, twice."));
    }

    @Test
    public void circleSummaryEditorTakesALongSummary() throws Exception {
        MainActivity activity = signedInHome("13800000043");
        // a stored summary past the 60-character limit opens cut to 60, the cursor at its end
        String summary = "We walk round the lake on Sundays and up the hill at dawn, all year.";
        EditDescriPage editor = new EditDescriPage(activity);
        editor.setParams("1", summary);
        activity.addContentView(editor, new ViewGroup.LayoutParams(-1, -1));
        assertEquals(summary.substring(0, 60), views(editor, EditText.class).get(0).getText().toString());
    }

    @Test
    public void profileEditKeepsTheNewNicknameOnTheServer() throws Exception {
        MainActivity activity = signedInHome("13800000032");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        back(activity);
        tap(activity, "Me");
        run(() -> text(activity, "Edit") != null);
        press(text(activity, "Edit"));
        press(root.findViewById(cn.garmevio.communitylib.R.id.editpage_btn1id));
        List<EditText> edits = views(root, EditText.class);
        edits.get(edits.size() - 1).setText("Walker");
        press(text(activity, "完成"));
        String me = Configure.getPocoUid();
        run(() -> "Walker".equals(AppServer.handler(CommunityHandler.class).user(me).getString("nick_name")));
        assertTrue("Walker".equals(AppServer.handler(CommunityHandler.class).user(me).getString("nick_name")));
    }

    /** Meet, then Mo's page from his name on his post. */
    private static SomeOnePage openMosPage(MainActivity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 2);
        press(text(activity, "Mo"));
        run(() -> !views(root, SomeOnePage.class).isEmpty() && text(views(root, SomeOnePage.class).get(0), "TA的秀") != null);
        return views(root, SomeOnePage.class).get(0);
    }

    /** The works page (TA的秀, or 发布 on Me) lists the user's posts with their text. */
    static void worksList(View root, String text) throws InterruptedException {
        run(() -> !views(root, SomeoneOpusPage.class).isEmpty() && text(views(root, SomeoneOpusPage.class).get(0), text) != null);
        assertNotNull(text(views(root, SomeoneOpusPage.class).get(0), text));
    }

    /** A finger's drag on the view, from one height to another. */
    static void drag(View view, int fromY, int toY) throws InterruptedException {
        long t = android.os.SystemClock.uptimeMillis();
        int step = fromY < toY ? 50 : -50;
        for (int y = fromY; y != toY + step; y += step) {
            int action = y == fromY ? MotionEvent.ACTION_DOWN : y == toY ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + Math.abs(y - fromY) / 10, action, view.getWidth() / 2, y, 0));
        }
        idle(1000);
    }

    @Test
    public void someonesWorksListTheirPosts() throws Exception {
        MainActivity activity = signedInHome("13800000036");
        // Lin comments on Mo's post: it shows under the post
        peer("900001", "create_comment", "{\"art_id\":\"102\",\"content\":\"So green\",\"type\":\"1\"}");
        tap(openMosPage(activity), "TA的秀");
        View root = activity.getWindow().getDecorView();
        worksList(root, "Green field after the rain");
        worksList(root, "So green");
        // the page opens scrolled to the first post (the list picks it while not touched); a swipe down brings back the
        // header with the list/grid buttons, as a finger does
        ListView list = views(root, PullupRefreshListview.class).get(0);
        drag(list, 100, 1100);
        // dragged until the header is past, the comment under Mo's post stands on the screen, below the pinned head
        drag(list, 1100, 400);
        SomeoneOpusPage page = views(root, SomeoneOpusPage.class).get(0);
        View head = views(page, FriendListHead.class).get(0);
        TextView comment = text(page, "So green");
        int[] headAt = new int[2], at = new int[2];
        head.getLocationOnScreen(headAt);
        comment.getLocationOnScreen(at);
        assertTrue("under the pinned head", headAt[1] + head.getHeight() <= at[1] && at[1] + comment.getHeight() <= root.getHeight());
        drag(list, 100, 1100);
        press(views(root, SomeoneOpusPage.HeadList.class).get(0).gridModeButton);
        run(() -> !views(root, OpusGridItemView.class).isEmpty());
        press(views(root, OpusGridItemView.class).get(0));
        run(() -> !views(root, CommentPage.class).isEmpty() && text(views(root, CommentPage.class).get(0), "Green field after the rain") != null);
        assertNotNull(text(views(root, CommentPage.class).get(0), "Green field after the rain"));
    }

    @Test
    public void followOnSomeonesPageFollowsThem() throws Exception {
        MainActivity activity = signedInHome("13800000037");
        SomeOnePage page = openMosPage(activity);
        run(() -> text(page, "关注") != null);
        tap(page, "关注");
        String me = Configure.getPocoUid();
        run(() -> AppServer.handler(CommunityHandler.class).follows(me, "900002") && text(page, "已关注") != null);
        assertTrue(AppServer.handler(CommunityHandler.class).follows(me, "900002"));
        assertNotNull(text(page, "已关注"));
    }

    @Test
    public void meShowsItsCountsAndListsFollowsAndFans() throws Exception {
        MainActivity activity = signedInHome("13800000038");
        View root = activity.getWindow().getDecorView();
        String me = Configure.getPocoUid();
        peer("900001", "follow_user", "{\"friend_id\":\"" + me + "\"}");
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 2);
        tap(activity, "Follow");
        run(() -> AppServer.handler(CommunityHandler.class).follows(me, "900002"));
        back(activity);
        tap(activity, "Me");
        MyPage page = views(root, MyPage.class).get(0);
        run(() -> "1".equals(beside(page, "粉丝")));
        assertEquals("0", beside(page, "发布"));
        assertEquals("1", beside(page, "关注"));
        assertEquals("1", beside(page, "粉丝"));
        tap(page, "关注");
        run(() -> !views(root, CareFriendListPage.class).isEmpty() && text(views(root, CareFriendListPage.class).get(0), "Mo") != null);
        assertNotNull(text(views(root, CareFriendListPage.class).get(0), "Mo"));
        activity.onBackPressed();
        idle(1000);
        tap(page, "粉丝");
        run(() -> !views(root, FansListPage.class).isEmpty() && text(views(root, FansListPage.class).get(0), "Lin") != null);
        assertNotNull(text(views(root, FansListPage.class).get(0), "Lin"));
    }

    @Test
    public void aNewUsersSignatureIsEditedAndKept() throws Exception {
        MainActivity activity = signedInHome("13800000039");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Me");
        run(() -> text(activity, "Edit") != null);
        tap(activity, "Edit");
        tap(activity, "态度宣言");
        assertEquals(1, views(root, EditSignPage.class).size());
        views(views(root, EditSignPage.class).get(0), EditText.class).get(0).setText("Rain or shine");
        tap(views(root, EditSignPage.class).get(0), "完成");
        String me = Configure.getPocoUid();
        run(() -> "Rain or shine".equals(AppServer.handler(CommunityHandler.class).user(me).getString("motto")));
        assertEquals("Rain or shine", AppServer.handler(CommunityHandler.class).user(me).getString("motto"));
    }

    @Test
    public void theProfileEditorLoadedAgainKeepsOneAlbum() throws Exception {
        MainActivity activity = signedInHome("13800000044");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        back(activity);
        tap(activity, "Me");
        run(() -> text(activity, "Edit") != null);
        tap(activity, "Edit");
        EditUserInfoPage2 page = views(root, EditUserInfoPage2.class).get(0);
        // the editor loads the profile again, as the page's params hand it on
        page.setParams(new HashMap<>());
        idle(2000);
        // a new user's album holds only the add tile
        assertEquals(1, views(page, GridView.class).get(0).getAdapter().getCount());
    }

    @Test
    public void followingsOtherTabsListWhatOthersDid() throws Exception {
        MainActivity activity = signedInHome("13800000040");
        View root = activity.getWindow().getDecorView();
        String me = Configure.getPocoUid();
        CommunityHandler server = AppServer.handler(CommunityHandler.class);
        // the user's post, and a floor in Mo's thread
        PostTest.publishPhoto(activity, "My lake");
        back(activity);
        PostTest.newFloor(activity, "By the lake.");
        back(activity);
        // then Mo comments on the post, answers in the thread and visits the page
        peer("900002", "create_comment", "{\"art_id\":\"" + server.articlesOf(me).get(0).getString("article_title") + "\",\"content\":\"Lovely light\",\"type\":\"1\"}");
        peer("900002", "create_reply", "{\"thread_id\":\"201\",\"content\":\"Same here.\"}");
        peer("900002", "get_master_info", "{\"target_user_id\":\"" + me + "\"}");
        tap(activity, "Following");
        run(() -> text(activity, "Show feed") != null);
        tab(activity, "Show feed");
        run(() -> text(activity, "Lovely light") != null);
        assertNotNull(text(activity, "Lovely light"));
        tab(activity, "Circle feed");
        run(() -> text(activity, "Same here.") != null);
        assertNotNull(text(activity, "Same here."));
        // the notice's row opens its thread
        tap(activity, "Same here.");
        run(() -> !views(root, ThreadDetailInfoPage.class).isEmpty() && text(activity, "Round the lake, twice.") != null);
        assertNotNull(text(views(root, ThreadDetailInfoPage.class).get(0), "Round the lake, twice."));
        activity.onBackPressed();
        idle(1000);
        tab(activity, "Visitors");
        run(() -> text(activity, "Mo") != null);
        assertNotNull(text(activity, "Mo"));
        // Following opened again lists the user's post
        back(activity);
        tap(activity, "Following");
        run(() -> !views(root, FriendOpusListPage.class).isEmpty() && text(views(root, FriendOpusListPage.class).get(0), "My lake") != null);
        assertNotNull(text(views(root, FriendOpusListPage.class).get(0), "My lake"));
    }

    @Test
    public void aPostsEventTagOpensTheEventWithItsPosts() throws Exception {
        MainActivity activity = signedInHome("13800000041");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> text(activity, "Green week") != null);
        press((View) text(activity, "Green week").getParent());
        run(() -> !views(root, ActivityInfoPage172.class).isEmpty()
                && text(views(root, ActivityInfoPage172.class).get(0), "Green field after the rain") != null);
        ActivityInfoPage172 page = views(root, ActivityInfoPage172.class).get(0);
        assertNotNull(text(page, "Show us something green this week."));
        assertNotNull(text(page, "Green field after the rain"));
        // opened by its link, it is not given another event's kept detail whose id holds its own (51 in 510)
        CircleInfo.ActivityDetailInfo other = ServiceUtils.getActivityDetail(new org.json.JSONObject().put("topic_id", "51"));
        other.topicId = "510";
        other.summary = "Blue week.";
        CommunityLayout.restoreInfo.put(Utils.buildSnsUrl("1280336", "topic_id", "510"), other);
        CommunityLayout.instance.dispatchAction("1280336", Utils.buildSnsUrl("1280336", "topic_id", "51"));
        run(() -> text(activity, "Blue week.") != null || views(root, ActivityInfoPage172.class).stream()
                .anyMatch(p -> p != page && text(p, "Show us something green this week.") != null));
        assertNull(text(activity, "Blue week."));
        assertTrue(views(root, ActivityInfoPage172.class).stream().anyMatch(p -> p != page && text(p, "Show us something green this week.") != null));
    }

    @Test
    public void hotThreadOrderKeepsARowDraggedPastTwoOthers() {
        String before = com.garnefen.circle.Configure.getChoicenessList();
        com.garnefen.circle.Configure.setChoicenessList("a,b,c");
        MoveHotThreadItemPage page = new MoveHotThreadItemPage(RuntimeEnvironment.getApplication());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.adjust_list);
        ((SimpleItemTouchHelperCallback.ItemTouchHelperAdapter) list.getAdapter()).onItemMove(0, 2);
        page.onClose();
        assertEquals("b,c,a", com.garnefen.circle.Configure.getChoicenessList());
        com.garnefen.circle.Configure.setChoicenessList(before);
    }

    @Test
    public void memberTagBarTouchedOnItsBottomEdgeReleases() {
        SideTagBar bar = new SideTagBar(RuntimeEnvironment.getApplication(), java.util.Arrays.asList("A", "B"));
        bar.layout(0, 0, 20, 100);
        List<Integer> got = new ArrayList<>();
        bar.setOnTouchBarLisstener((tag, index, pressed) -> got.add(index));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
        assertEquals(java.util.Collections.singletonList(-1), got);
    }
}
