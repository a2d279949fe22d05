package cn.garmevio.jane.page.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnefen.circle.CommunityLayout;
import com.velrivex.common.chatlist.ChatListPageNew;
import com.velrivex.common.circle.CircleInfoAndThreadListV170;
import com.velrivex.common.circle.CirclePageV120;
import com.velrivex.common.friendbytag.SearchPage;
import com.velrivex.common.friendbytag.SearchQuanInfo;
import com.velrivex.common.friendbytag.SearchThread;
import com.velrivex.common.friendbytag.SearchUserInfo;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.MyPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.communitylib.R;
import cn.garmevio.api.jane.login.entity.LoginInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.Start;
import cn.garmevio.pageMain.MainPage;
import server.AppServer;
import server.CommunityHandler;

/** The community's tabs and Meet, the profile edit and the user search, signed in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTest {

    /** Starts the server, signs in with the phone as the log-in page keeps it, and starts the app to its home page. */
    static MainActivity signedInHome(String phone) throws Exception {
        AppServer.start();
        final LoginInfo[] login = new LoginInfo[1];
        LoginBiz.login("86", phone, "password1", null, info -> login[0] = (LoginInfo) info);
        run(() -> login[0] != null);
        Configure.setPocoUid(login[0].mUserId);
        Configure.setPocoAccessToken(login[0].mAccessToken);
        Configure.setPocoRefreshToken(login[0].mRefreshToken);
        Configure.setPocoExpireTime(login[0].mExpireTime);
        Configure.setPocoNick("nick" + phone.substring(phone.length() - 4));
        Start.launch(3000);
        return (MainActivity) Start.launch(3000);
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
        target.performClick();
        idle(2000);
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
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        assertEquals(1, views(root, MeetPageV120.class).size());
        assertNotNull(text(activity, "Green field after the rain"));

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

    @Test
    public void userSearchFindsByNickname() throws Exception {
        MainActivity activity = signedInHome("13800000033");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        root.findViewById(cn.garmevio.communitylib.R.id.searchBtn).performClick();
        idle(1000);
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
        views(root, CirclePageV120.class).get(0).findViewById(R.id.search).performClick();
        idle(1000);
        SearchPage search = views(root, SearchPage.class).get(0);
        ((EditText) search.findViewById(R.id.searchText)).setText("l");
        run(() -> text(search, "Best walk this week?") != null && text(search, "Lin") != null && text(search, "Walkers") != null);
        int[] rows = {R.id.check_user, R.id.check_quan, R.id.check_thread};
        Class<?>[] pages = {SearchUserInfo.class, SearchQuanInfo.class, SearchThread.class};
        for (int i = 0; i < rows.length; i++) {
            search.findViewById(rows[i]).performClick();
            idle(2000);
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
        views(root, CirclePageV120.class).get(0).findViewById(R.id.search).performClick();
        idle(1000);
        SearchPage search = views(root, SearchPage.class).get(0);
        ((EditText) search.findViewById(R.id.searchText)).setText("walkers");
        run(() -> text(search, "Walkers") != null);
        tap(search, "Walkers");
        run(() -> !views(root, CircleInfoAndThreadListV170.class).isEmpty()
                && text(views(root, CircleInfoAndThreadListV170.class).get(0), "Best walk this week?") != null);
        assertNotNull(text(views(root, CircleInfoAndThreadListV170.class).get(0), "Best walk this week?"));
    }

    @Test
    public void profileEditKeepsTheNewNicknameOnTheServer() throws Exception {
        MainActivity activity = signedInHome("13800000032");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        back(activity);
        tap(activity, "Me");
        run(() -> text(activity, "Title edit text") != null);
        text(activity, "Title edit text").performClick();
        idle(2000);
        root.findViewById(cn.garmevio.communitylib.R.id.editpage_btn1id).performClick();
        idle(1000);
        List<EditText> edits = views(root, EditText.class);
        edits.get(edits.size() - 1).setText("Walker");
        text(activity, "完成").performClick();
        String me = Configure.getPocoUid();
        run(() -> "Walker".equals(AppServer.handler(CommunityHandler.class).user(me).getString("nick_name")));
        assertTrue("Walker".equals(AppServer.handler(CommunityHandler.class).user(me).getString("nick_name")));
    }
}
