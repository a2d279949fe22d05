package cn.garmevio.pageTimeline.pageBrowseWorks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.velrivex.common.friendpage.PulishShowPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.LoginInfo;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.Start;
import cn.garmevio.jane.api.timeline.TimelineReq;
import cn.garmevio.jane.api.timeline.info.TimelineInfos;
import cn.garmevio.jane.page.community.JaneCommunityPostPage;
import cn.garmevio.pagePublishAct.PublishActPage;
import retrofit2.Call;
import server.AppServer;
import server.CommunityHandler;

/** A work registered on the timeline server is listed in the timeline and opens in its browse page; joining an event
 * offers the server's topics and posts the work to the community, which lists it in the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineJoinTest {

    @Test
    public void timelineListsTheWorkAndJoinOffersTopics() throws Exception {
        AppServer.start();
        try {
            // signed in (sign-in is a stand-in); joining asks for the community id itself
            final LoginInfo[] login = new LoginInfo[1];
            LoginBiz.login("86", "13800000031", "password1", null, info -> login[0] = (LoginInfo) info);
            idleUntil(() -> login[0] != null);
            Configure.setPocoUid(login[0].mUserId);
            Configure.setPocoAccessToken(login[0].mAccessToken);
            Configure.setPocoRefreshToken(login[0].mRefreshToken);
            Configure.setPocoExpireTime(login[0].mExpireTime);
            final String me = login[0].mUserId;
            Start.launch(3000);
            Start.launch(3000);
            // a saved work, registered as TimelineManager registers it once its picture is stored
            String cover = "https://open.service.example/app_source/cover/template/simple/PuzzleWall20310/PuzzleWall20310_coverThumb.jpg";
            final boolean[] created = new boolean[1];
            TimelineReq.create(me, login[0].mAccessToken, cover, null, 1, "[]", "300,300", "", "", "", new ReqListener<BaseRespInfo>() {
                public void onSuccess(BaseRespInfo info) { created[0] = true; }
                public void onFinish() { }
                public void onNoConnection() { }
                public void onForbidden() { }
                public void onFailure(int code, String msg) { }
                public void onNetworkFailure(Call call, Throwable t) { }
            });
            idleUntil(() -> created[0]);

            MainActivity.instance.showSpecialSubject(null);
            final View page = (View) MainActivity.instance.getCurrentPage();
            idleUntil(() -> list(page).getAdapter() != null && list(page).getAdapter().getCount() > 0);
            ListView list = list(page);
            assertEquals(1, list.getAdapter().getCount());
            clickable(list.getAdapter().getView(0, null, list)).performClick();
            idleUntil(() -> MainActivity.instance.getTopOverlayPage() instanceof BrowseWorksPage);

            // the work opens in the browse page
            final View browse = (View) MainActivity.instance.getTopOverlayPage();
            idleUntil(() -> ((ViewPager) all(browse).get(2)).getAdapter() != null);
            assertEquals(1, ((ViewPager) all(browse).get(2)).getAdapter().getCount());

            // "Join activity" offers the server's event topics
            tap(browse, "Join activity");
            idleUntil(() -> MainActivity.instance.getTopOverlayPage() instanceof PublishActPage);
            View join = (View) MainActivity.instance.getTopOverlayPage();
            List<String> topics = new ArrayList<>();
            for (View v : all(join)) if (v instanceof RadioButton) topics.add(((RadioButton) v).getText().toString());
            assertEquals("[#Summer trip#, #My pet#, #Daily outfit#]", topics.toString());
            for (View v : all(join)) if (v instanceof EditText) ((EditText) v).setText("Our trip");
            tap(join, "#Summer trip#");
            tap(join, "发布");

            // the post page publishes the work to the community, and the timeline lists it
            idleUntil(() -> MainActivity.instance.getTopOverlayPage() instanceof JaneCommunityPostPage);
            final View decor = MainActivity.instance.getWindow().getDecorView();
            // its publish page shows the work once the community has signed the user in; its button uploads and posts it
            idleUntil(() -> last(decor, PulishShowPage.class) != null && com.garnefen.circle.Configure.isLoggedIn());
            tap(last(decor, PulishShowPage.class), "发布");
            idleUntil(() -> !AppServer.handler(CommunityHandler.class).articlesOf(me).isEmpty());
            final TimelineInfos[] mine = new TimelineInfos[1];
            TimelineReq.getMyTimeline(me, login[0].mAccessToken, null, 1, null, new ReqListener<TimelineInfos>() {
                public void onSuccess(TimelineInfos info) { mine[0] = info; }
                public void onFinish() { }
                public void onNoConnection() { }
                public void onForbidden() { }
                public void onFailure(int code, String msg) { }
                public void onNetworkFailure(Call call, Throwable t) { }
            });
            idleUntil(() -> mine[0] != null);
            assertEquals(2, mine[0].getArtDataList().size());
            assertTrue(mine[0].getArtDataList().get(0).getCoverImgurl().startsWith("http://community-oss.example/upload/"));
            assertEquals("240,320", mine[0].getArtDataList().get(0).getResolution());
        } finally {
            AppServer.stop();
        }
    }

    private static void tap(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static <T extends View> T last(View root, Class<T> cls) {
        T found = null;
        for (View v : all(root)) if (cls.isInstance(v) && v.isShown()) found = cls.cast(v);
        return found;
    }

    private static ListView list(View page) {
        for (View v : all(page)) if (v instanceof ListView) return (ListView) v;
        return null;
    }

    private static View clickable(View row) {
        for (View v : all(row)) if (v.hasOnClickListeners()) return v;
        return null;
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) views.add(group.getChildAt(j));
            }
        }
        return views;
    }

    /** Moves the main looper on (and real time, for the network threads) until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int t = 0; t < 150 && !condition.getAsBoolean(); t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
