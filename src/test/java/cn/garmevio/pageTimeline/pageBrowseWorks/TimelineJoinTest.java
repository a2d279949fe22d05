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

import com.alibaba.fastjson.JSONObject;
import com.velrivex.common.friendpage.PulishShowPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.pagepuzzle.Collage;
import cn.garmevio.jane.pagepuzzle.PuzzlesPageTest;
import cn.garmevio.jane.page.community.JaneCommunityPostPage;
import cn.garmevio.pagePublishAct.PublishActPage;
import cn.garmevio.savepage.SavePage;
import server.AppServer;
import server.CommunityHandler;
import server.TimelineHandler;

/** The editor's Timeline save signs in and publishes the work, which the timeline lists and opens in its browse page;
 * joining an event offers the server's topics and posts the work to the community, which lists it in the timeline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineJoinTest {

    @Test
    public void timelineListsTheSavedWorkAndJoinOffersTopics() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        AppServer.start(); // the phone goes online: the account, community and timeline servers answer
        try {
            // the editor's Timeline save: the log-in page, then the community's publish page
            collage.tap(collage.activity.findViewById(101));
            collage.tap(collage.byText("Timeline save"));
            PuzzlesPageTest.signIn("13800000031");
            PuzzlesPageTest.publish();
            final String me = Configure.getPocoUid();
            assertEquals(1, AppServer.handler(TimelineHandler.class).worksOf(me).size());
            idleUntil(() -> MainActivity.instance.getActivePage() instanceof SavePage); // the publish page closed

            MainActivity.instance.showSpecialSubject(null); // no screen opens the timeline (README)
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
            idleUntil(() -> last(decor, PulishShowPage.class) != null);
            tap(last(decor, PulishShowPage.class), "发布");
            idleUntil(() -> AppServer.handler(CommunityHandler.class).articlesOf(me).size() == 2);
            List<JSONObject> mine = AppServer.handler(TimelineHandler.class).worksOf(me);
            assertEquals(2, mine.size());
            assertTrue(mine.get(0).getString("cover_img_url").startsWith("http://community-oss.example/upload/"));
            // the picked topic stays with the post and the work
            assertEquals("Summer trip", mine.get(0).getString("option"));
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
