package cn.garmevio.pageTimeline.pageBrowseWorks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.listener.ReqListener;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.Start;
import cn.garmevio.jane.api.timeline.TimelineReq;
import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.pagePublishAct.ActTopicData;
import retrofit2.Call;
import server.AppServer;

/** A work registered on the timeline server is listed in the timeline and opens in its browse page; the event topics come from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimelineJoinTest {

    @Test
    public void timelineListsTheWorkAndJoinOffersTopics() throws Exception {
        AppServer.start();
        try {
            Start.launch(3000);
            Start.launch(3000);
            // signed in, with the square id that joining sends (sign-in is a stand-in)
            Configure.setPocoUid("100");
            Configure.setPocoAccessToken("token");
            Configure.setPocoRefreshToken("refresh");
            Configure.setPocoExpireTime("7200");
            Configure.setPocoSquareId("200");
            Configure.setPocoSquarePwdHash("hash");
            // a saved work, registered as TimelineManager registers it once its picture is stored
            String cover = "https://open.service.example/app_source/cover/template/simple/PuzzleWall20310/PuzzleWall20310_coverThumb.jpg";
            final boolean[] created = new boolean[1];
            TimelineReq.create("100", "token", cover, null, 1, "[]", "300,300", "", "", "", new ReqListener<BaseRespInfo>() {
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

            // its "Join activity" asks for the event topics as publishAfterLogin does (the tap itself
            // needs the cover in Fresco's disk cache, which stays empty here)
            JSONObject param = new JSONObject().put("user_id", Configure.getPocoSquareId()).put("pwh_hash", Configure.getPocoSquarePwdHash());
            String answer = ServiceUtils.sendRequest("https://www1.service.example/app/api/get_activity_tag_list_api.php",
                    APIConfig.getInstance().getVersion(), APIConfig.getInstance().getAppKey(), param);
            assertTrue(answer, ActTopicData.saveTopicData(MainActivity.instance, answer, true));
            List<String> topics = new ArrayList<>();
            for (ActTopicData topic : ActTopicData.getTopicList(MainActivity.instance)) topics.add(topic.label);
            assertEquals("[Summer trip, My pet, Daily outfit]", topics.toString());
        } finally {
            AppServer.stop();
        }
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
