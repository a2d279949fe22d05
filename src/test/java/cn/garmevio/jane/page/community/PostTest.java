package cn.garmevio.jane.page.community;

import static cn.garmevio.jane.page.community.CommunityTest.run;
import static cn.garmevio.jane.page.community.CommunityTest.signedInHome;
import static cn.garmevio.jane.page.community.CommunityTest.tap;
import static cn.garmevio.jane.page.community.CommunityTest.text;
import static cn.garmevio.jane.page.community.CommunityTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velrivex.common.TextPicView.FullTextBaseView;
import com.velrivex.common.TextPicView.FullTextView;
import com.velrivex.common.TextPicView.FullTextViewV7;
import com.velrivex.common.circle.ActivityInfoPage172;
import com.velrivex.common.circle.ActivityNewlyPage;
import com.velrivex.common.circle.CircleProgressBar;
import com.velrivex.common.circle.CollectThread;
import com.velrivex.common.circle.MultiImageView;
import com.velrivex.common.circle.ReplayCircleNote;
import com.velrivex.common.circle.ThreadDetailInfoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.OpusDetailShowViewV2;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.mypage.MyPage;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.ctrls.CustomImageButton;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.ctrls.PublishButtonView;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.ContinueView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.communitylib.R;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.Gallery;
import cn.garmevio.jane.MainActivity;
import server.AppServer;
import server.CommunityHandler;

/** Publishing, following, threads with their replies, collecting a thread and sharing a post, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostTest {

    @After
    public void stop() {
        AppServer.stop();
    }

    private static CommunityHandler server() {
        return AppServer.handler(CommunityHandler.class);
    }

    /** Taps the last shown ContinueView (the page on top's next or publish button). */
    private static void next(View root) throws InterruptedException {
        List<ContinueView> buttons = views(root, ContinueView.class);
        assertTrue("no next button", !buttons.isEmpty());
        CommunityTest.press(buttons.get(buttons.size() - 1));
    }

    /** The picker's first shown photo: the cell, or its tick where the cell takes no tap. */
    private static View photo(View root) {
        for (View cell : views(root, View.class)) {
            if (cell.getClass().getName().endsWith("MImagePage$ThumbItem") && cell.getWidth() > 0) {
                return cell.hasOnClickListeners() ? cell : ((ViewGroup) cell).getChildAt(((ViewGroup) cell).getChildCount() - 1);
            }
        }
        return null;
    }

    /** Publishes a photo of the phone's gallery with these words from Meet's publish button. */
    static void publishPhoto(MainActivity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 2);
        // the phone's photo, as its gallery lists it
        Gallery.photos(80, 60, Color.rgb(200, 120, 40));

        // the first tap shows the one-time privacy note (once a run), the next opens the publish entry
        CommunityTest.press(views(root, PublishButtonView.class).get(0));
        View photos = root.findViewById(cn.garmevio.communitylib.R.id.photosBtn);
        if (photos == null || !photos.isShown()) {
            CommunityTest.press(views(root, PublishButtonView.class).get(0));
        }
        CommunityTest.press(root.findViewById(cn.garmevio.communitylib.R.id.photosBtn));
        // the picker lists it: a tap ticks it, the top bar's button takes it
        run(() -> photo(root) != null);
        CommunityTest.press(photo(root));
        CommunityTest.press(views(root, MPhotoPickerPage.class).get(0).findViewById(R.id.cancel_txt));
        next(root);
        EditText words = views(root, EditText.class).get(0);
        words.setText(text);
        next(root);
        String me = Configure.getPocoUid();
        run(() -> !server().articlesOf(me).isEmpty());
    }

    @Test
    public void publishedPhotoPostIsListedInMeet() throws Exception {
        MainActivity activity = signedInHome("13800000021");
        View root = activity.getWindow().getDecorView();
        publishPhoto(activity, "Sunset walk");
        String me = Configure.getPocoUid();
        assertEquals(1, server().articlesOf(me).size());
        assertEquals("Sunset walk", server().articlesOf(me).get(0).getString("article_url"));

        CommunityTest.back(activity);
        tap(activity, "Meet");
        run(() -> text(activity, "Sunset walk") != null);
        assertNotNull(text(activity, "Sunset walk"));

        // Me counts it, and my posts list it
        CommunityTest.back(activity);
        tap(activity, "Me");
        MyPage me2 = views(root, MyPage.class).get(0);
        run(() -> "1".equals(CommunityTest.beside(me2, "发布")));
        assertEquals("1", CommunityTest.beside(me2, "发布"));
        tap(me2, "发布");
        CommunityTest.worksList(root, "Sunset walk");
    }

    @Test
    public void postFromAnEventPageIsListedInThatEvent() throws Exception {
        MainActivity activity = signedInHome("13800000029");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> text(activity, "Green week") != null);
        Gallery.photos(80, 60, Color.rgb(60, 160, 60));
        CommunityTest.press((View) text(activity, "Green week").getParent());
        run(() -> !views(root, ActivityInfoPage172.class).isEmpty() && text(activity, "Join now") != null);
        // the first tap shows the one-time privacy note (once a run), the next opens the publish entry
        tap(activity, "Join now");
        View photos = root.findViewById(R.id.photosBtn);
        if (photos == null || !photos.isShown()) {
            tap(activity, "Join now");
        }
        CommunityTest.press(root.findViewById(R.id.photosBtn));
        run(() -> photo(root) != null);
        CommunityTest.press(photo(root));
        CommunityTest.press(views(root, MPhotoPickerPage.class).get(0).findViewById(R.id.cancel_txt));
        next(root);
        // the publish page names the event
        assertNotNull(text(views(root, PulishShowPageV2.class).get(0), "Green week"));
        views(root, EditText.class).get(0).setText("Green door");
        next(root);
        String me = Configure.getPocoUid();
        run(() -> !server().articlesOf(me).isEmpty());
        assertEquals("51", server().articlesOf(me).get(0).getJSONObject("active").getString("id"));

        // the event's newest posts list it (a grid of pictures) beside the seeded one
        CommunityTest.back(activity);
        tap(activity, "Meet");
        run(() -> text(activity, "Green door") != null);
        CommunityTest.press((View) text(activity, "Green week").getParent());
        run(() -> !views(root, ActivityInfoPage172.class).isEmpty() && text(activity, "最新") != null);
        CommunityTest.tab(activity, "最新");
        run(() -> newestCells(root) == 2);
        assertEquals(2, newestCells(root));

        // a cell's like is a like on the server
        View cell = views(views(root, ActivityNewlyPage.class).get(0), View.class).stream()
                .filter(view -> view.getClass().getName().endsWith("NewStaggerGridView")).findFirst().get();
        CommunityTest.press(cell.findViewById(R.id.can_zan_area));
        run(() -> server().likedBy(me).size() == 1);
        assertEquals(1, server().likedBy(me).size());
    }

    /** The picture cells of the event page's newest list. */
    private static long newestCells(View root) {
        return views(views(root, ActivityNewlyPage.class).get(0), View.class).stream()
                .filter(cell -> cell.getClass().getName().endsWith("NewStaggerGridView")).count();
    }

    @Test
    public void postsCommentIconOpensItsCommentPageWhichTakesAComment() throws Exception {
        MainActivity activity = signedInHome("13800000027");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 2);
        CommunityTest.press(shown(root, R.drawable.opus_cmtlist_selector));
        run(() -> !views(root, CommentPage.class).isEmpty() && text(views(root, CommentPage.class).get(0), "Green field after the rain") != null);
        CommentPage page = views(root, CommentPage.class).get(0);
        views(page, EditText.class).get(0).setText("Bright green!");
        CommunityTest.press(views(page, CustomImageButton.class).get(0));
        run(() -> server().articlesOf("900002").get(0).containsKey("comments_info") && text(page, "Bright green!") != null);
        assertEquals("Bright green!", server().articlesOf("900002").get(0).getJSONObject("comments_info")
                .getJSONArray("comments").getJSONObject(0).getString("content"));
        assertNotNull(text(page, "Bright green!"));

        // back on Meet, the post shows the comment
        activity.onBackPressed();
        CommunityTest.idle(1000);
        assertTrue(views(root, CommentPage.class).isEmpty());
        assertEquals(1, views(root, MeetPageV120.class).size());
        run(() -> text(views(root, MeetPageV120.class).get(0), "Bright green!") != null);
        assertNotNull(text(views(root, MeetPageV120.class).get(0), "Bright green!"));
    }

    @Test
    public void commentPagesFollowButtonShowsAgainOnceTheAuthorIsUnfollowed() throws Exception {
        MainActivity activity = signedInHome("13800000044");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 2);
        CommunityTest.press(shown(root, R.drawable.opus_cmtlist_selector));
        run(() -> !views(root, OpusDetailShowViewV2.class).isEmpty());
        java.lang.reflect.Field field = OpusDetailShowViewV2.class.getDeclaredField("followLayout");
        field.setAccessible(true);
        View follow = (View) field.get(views(root, OpusDetailShowViewV2.class).get(0));
        run(follow::isShown);
        CommunityTest.press(follow);
        run(() -> !follow.isEnabled());
        // unfollowed as the profile page does it, the button takes taps and shows again
        ReqData.unfollowUser(com.garnefen.circle.Configure.getUid(), "900002");
        CommunityTest.idle(1000);
        assertTrue(follow.isShown() && follow.isEnabled());
        assertNull(follow.getAnimation());
    }

    @Test
    public void likeThatFailsLeavesThePostUnlikedForTheNextTap() throws Exception {
        MainActivity activity = signedInHome("13800000045");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 2);
        View like = shown(root, R.drawable.opus_zan_dark_selector);
        // no server: the like fails and the icon goes back to unliked
        AppServer.stop();
        CommunityTest.press(like);
        AppServer.start();
        // the next tap likes the post again rather than taking back a like that never was
        CommunityTest.press(like);
        run(() -> text(root, "1 likes") != null);
        assertNotNull(text(root, "1 likes"));
    }

    /** Opens the seeded thread from Meet and writes a new floor in it; the thread page stays open. */
    static ThreadDetailInfoPage newFloor(MainActivity activity, String text) throws InterruptedException {
        ThreadDetailInfoPage thread = openThread(activity);
        EditText input = (EditText) thread.findViewById(R.id.bedittext);
        CommunityTest.press(input);
        input.setText(text);
        CommunityTest.press(thread.findViewById(R.id.btextView));
        run(() -> server().threadFloors("201").size() > 1 && text(thread, text) != null);
        return thread;
    }

    @Test
    public void threadTakesANewFloor() throws Exception {
        MainActivity activity = signedInHome("13800000028");
        ThreadDetailInfoPage thread = newFloor(activity, "By the old mill.");
        assertTrue(server().threadFloors("201").getJSONObject(1).getString("content").contains("By the old mill."));
        // the floor list shows the words typed, not the HTML the app sent
        assertEquals("By the old mill.", text(thread, "By the old mill.").getText().toString());

        // a floor with a picture: + -> Photos -> one photo, words, send
        View root = activity.getWindow().getDecorView();
        Gallery.photos(80, 60, Color.rgb(40, 90, 200));
        CommunityTest.press(thread.findViewById(R.id.bframlayout));
        CommunityTest.press(root.findViewById(R.id.photosBtn));
        run(() -> photo(root) != null);
        CommunityTest.press(photo(root));
        CommunityTest.press(views(root, MPhotoPickerPage.class).get(0).findViewById(R.id.cancel_txt));
        ((EditText) thread.findViewById(R.id.bedittext)).setText("The mill pond.");
        CommunityTest.press(thread.findViewById(R.id.btextView));
        run(() -> server().threadFloors("201").size() > 2 && text(thread, "The mill pond.") != null);
        JSONObject floor = server().threadFloors("201").getJSONObject(2);
        assertEquals("The mill pond.", floor.getString("content"));
        assertTrue(floor.getJSONArray("images").getJSONObject(0).getString("url").startsWith("http://community-oss.example/upload/"));
        // the upload bar showed the words and the picture while it uploaded, then went
        ImageView thumbnail = (ImageView) thread.findViewById(R.id.progress_imageview);
        run(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals("The mill pond.", ((TextView) thread.findViewById(R.id.progress_content)).getText().toString());
        assertTrue(views(thread, CircleProgressBar.class).isEmpty());
        // the new floor shows its picture
        View row = text(thread, "The mill pond.");
        while (views(row, MultiImageView.class).isEmpty()) {
            row = (View) row.getParent();
        }
        MultiImageView pictures = views(row, MultiImageView.class).get(0);
        run(() -> views(pictures, ImageView.class).stream().anyMatch(v -> v.getDrawable() instanceof BitmapDrawable));
        assertTrue(views(pictures, ImageView.class).stream().anyMatch(v -> v.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void floorsGivenPicturesBeforeMeasuringShowThemAll() {
        // each floor's view is measured after its list: the first wrap_content, the next after it
        MultiImageView.measuredWidth = 0;
        List<String> urls = java.util.Arrays.asList("/none/1.jpg", "/none/2.jpg");
        MultiImageView first = new MultiImageView(RuntimeEnvironment.getApplication());
        MultiImageView second = new MultiImageView(RuntimeEnvironment.getApplication());
        first.setList(urls);
        second.setList(urls);
        first.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), 0);
        second.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        // a row of two pictures, not the bare placeholder
        for (MultiImageView pictures : new MultiImageView[] {first, second}) {
            assertTrue(pictures.getChildAt(0) instanceof ViewGroup && ((ViewGroup) pictures.getChildAt(0)).getChildCount() == 2);
        }
    }

    @Test
    public void draftWhosePictureIsGoneJoinsTheTextsAroundIt() throws Exception {
        MainActivity activity = signedInHome("13800000030");
        String draft = "{\"title\":\"Mill\",\"topic\":[{\"thread_title\":\"Mills\"}],\"content\":["
                + "{\"src\":\"\",\"text\":\"a\",\"type\":0},{\"src\":\"/gone.jpg\",\"text\":\"\",\"type\":1},"
                + "{\"src\":\"\",\"text\":\"b\",\"type\":0}]}";
        for (FullTextBaseView editor : new FullTextBaseView[] {new FullTextViewV7(activity), new FullTextView(activity)}) {
            editor.setContentFromJson(draft);
            editor.setContentFromJson(draft);
            String saved = editor.getContentByJson();
            assertTrue(saved, saved.contains("\"text\":\"ab\"") && saved.indexOf("Mills") == saved.lastIndexOf("Mills"));
        }
    }

    @Test
    public void followingAnAuthorListsTheirPostsInFollowing() throws Exception {
        MainActivity activity = signedInHome("13800000022");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 2);
        tap(activity, "Follow");
        run(() -> server().follows(Configure.getPocoUid(), "900002"));
        assertTrue(server().follows(Configure.getPocoUid(), "900002"));

        CommunityTest.back(activity);
        tap(activity, "Following");
        run(() -> text(activity, "Green field after the rain") != null);
        assertNotNull(text(activity, "Green field after the rain"));
    }

    /** The shown view with that id, or the shown ImageView made from that drawable. */
    private static View shown(View root, int id) {
        for (View view : views(root, View.class)) {
            if (view.getId() == id || view instanceof ImageView && ((ImageView) view).getDrawable() instanceof StateListDrawable
                    && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == id) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + id);
    }

    /** Opens Meet, then the seeded thread from its row. */
    private static ThreadDetailInfoPage openThread(MainActivity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        LoadMoreRecyclerView list = views(root, LoadMoreRecyclerView.class).get(0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        run(() -> text(activity, "Best walk this week?") != null);
        tap(activity, "Best walk this week?");
        run(() -> text(activity, "Round the lake, twice.") != null);
        assertEquals(1, views(root, ThreadDetailInfoPage.class).size());
        return views(root, ThreadDetailInfoPage.class).get(0);
    }

    @Test
    public void threadOpensFromMeetAndTakesAReply() throws Exception {
        MainActivity activity = signedInHome("13800000023");
        View root = activity.getWindow().getDecorView();
        openThread(activity);

        // the floor's comment icon opens its reply page; the reply is that floor's, not the main post's
        CommunityTest.press(shown(root, R.drawable.all_comment_icon_selector));
        assertEquals(1, views(root, ReplayCircleNote.class).size());
        List<EditText> edits = views(views(root, ReplayCircleNote.class).get(0), EditText.class);
        edits.get(0).setText("Past the mill too.");
        tap(views(root, ReplayCircleNote.class).get(0), "发送");
        run(() -> server().replies("202").size() > 0 && text(activity, "Past the mill too.") != null);
        assertEquals("Past the mill too.", server().replies("202").getJSONObject(0).getString("content"));
        assertEquals(4, server().replies("201").size());
        assertNotNull(text(views(root, ReplayCircleNote.class).get(0), "Past the mill too."));
    }

    @Test
    public void mainPostsMoreCommentsOpensTheRepliesPage() throws Exception {
        MainActivity activity = signedInHome("13800000024");
        View root = activity.getWindow().getDecorView();
        ThreadDetailInfoPage thread = openThread(activity);
        CommunityTest.press(shown(thread, R.id.goto_comment));
        // the fourth reply is not under the main post, only on the reply page
        run(() -> !views(root, ReplayCircleNote.class).isEmpty() && text(views(root, ReplayCircleNote.class).get(0), "Up the hill at dawn.") != null);
        assertNotNull(text(views(root, ReplayCircleNote.class).get(0), "Up the hill at dawn."));
    }

    @Test
    public void collectedThreadIsListedInMyFavourites() throws Exception {
        MainActivity activity = signedInHome("13800000025");
        View root = activity.getWindow().getDecorView();
        ThreadDetailInfoPage thread = openThread(activity);
        CommunityTest.press(shown(thread, R.id.action_more));
        tap(views(root, ShareMorePage.class).get(0), "收藏");
        run(() -> server().threadsCollectedBy(Configure.getPocoUid()).contains("201"));
        CommunityTest.back(activity);
        tap(activity, "Me");
        run(() -> text(activity, "我的收藏") != null);
        tap(activity, "我的收藏");
        run(() -> !views(root, CollectThread.class).isEmpty() && text(views(root, CollectThread.class).get(0), "Best walk this week?") != null);
        assertNotNull(text(views(root, CollectThread.class).get(0), "Best walk this week?"));
    }

    @Test
    public void sharingAPostOrAThreadReachesTheShareStandIn() throws Exception {
        MainActivity activity = signedInHome("13800000026");
        View root = activity.getWindow().getDecorView();
        tap(activity, "Meet");
        run(() -> views(root, OpusArticleView.class).size() >= 1);
        CommunityTest.press(shown(root, R.drawable.opus_share_icon_selector));
        CommunityTest.press(views(root, ShareMorePage.class).get(0).findViewById(R.id.weixinfriend));
        // the post's picture is fetched, then the share finds no WeChat, as the SDK does without its app
        run(() -> ShadowToast.showedToast("分享失败"));
        assertTrue(ShadowToast.showedToast("还没有安装微信"));
        assertTrue(ShadowToast.showedToast("分享失败"));

        // a thread's More menu shares the same way
        ShadowToast.reset();
        CommunityTest.back(activity);
        ThreadDetailInfoPage thread = openThread(activity);
        CommunityTest.press(shown(thread, R.id.action_more));
        List<ShareMorePage> menus = views(root, ShareMorePage.class);
        CommunityTest.press(menus.get(menus.size() - 1).findViewById(R.id.weixinfriend));
        run(() -> ShadowToast.showedToast("分享失败"));
        assertTrue(ShadowToast.showedToast("还没有安装微信"));
    }
}
