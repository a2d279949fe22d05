package cn.garmevio.jane.pagepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.AppUser;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.userinfo.login.HomeLoginPage;
import com.velrivex.common.friendpage.PulishShowPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.CommunityHandler;

/** The collage editor's jobs, from the home page as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzlesPageTest {

    @Test
    public void editorShowsThePickedPhotosAndSwapsTwoCellsByDrag() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        Bitmap before = collage.picture();
        int top = Collage.at(before, 0.5f, 0.27f), bottom = Collage.at(before, 0.5f, 0.73f);
        assertTrue(Collage.photo(top) && Collage.photo(bottom) && !Collage.near(top, bottom));

        collage.drag(before.getWidth() * 0.5f, before.getHeight() * 0.27f, before.getWidth() * 0.5f, before.getHeight() * 0.73f);
        Bitmap after = collage.picture();
        assertTrue(Collage.near(Collage.at(after, 0.5f, 0.27f), bottom));
        assertTrue(Collage.near(Collage.at(after, 0.5f, 0.73f), top));
    }

    @Test
    public void typedTextShowsInTheCollage() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        int none = Collage.dark(collage.picture());
        collage.addText("Hello, a typed text");
        int typed = Collage.dark(collage.picture());
        assertTrue(none + " < " + typed, typed > none + 50);
    }

    @Test
    public void slowDragOfTheTypedTextMovesItAndOpensNoEditor() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        collage.addText("Hello, a dragged text");
        float[] from = darkCentre(collage.picture());
        // ten moves of 2 px: a finger that moves slowly
        collage.drag(from[0], from[1], from[0] + 20, from[1]);
        for (View v : collage.views()) assertTrue("the text editor opened", !(v instanceof android.widget.EditText));
        float[] to = darkCentre(collage.picture());
        assertTrue(from[0] + " -> " + to[0], to[0] > from[0] + 10);
    }

    @Test
    public void backgroundColourFillsTheMargin() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        int white = Collage.at(collage.picture(), 0.02f, 0.5f);
        collage.pickBackground(3);
        int picked = Collage.at(collage.picture(), 0.02f, 0.5f);
        assertTrue(Collage.near(white, Color.WHITE) && !Collage.near(picked, Color.WHITE) && !Collage.photo(picked));
    }

    @Test
    public void saveWritesPhotosBackgroundAndTextIntoAJpeg() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        collage.addText("Hello, a saved text");
        collage.pickBackground(3);
        Bitmap shown = collage.picture();
        File saved = collage.savePhone();
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(Collage.near(Collage.at(jpeg, 0.5f, 0.27f), Collage.at(shown, 0.5f, 0.27f)));
        assertTrue(Collage.near(Collage.at(jpeg, 0.5f, 0.73f), Collage.at(shown, 0.5f, 0.73f)));
        assertTrue(Collage.near(Collage.at(jpeg, 0.02f, 0.5f), Collage.at(shown, 0.02f, 0.5f)));
        assertTrue(Collage.dark(jpeg) > 50);
        // back in the editor, a second save writes a second picture
        collage.activity.onBackPressed();
        Collage.run(1000);
        assertNotEquals(saved, collage.savePhone());
    }

    @Test
    public void savedPageSharesThroughTheStandIns() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        collage.savePhone();
        List<View> row = new ArrayList<>();
        for (View v : collage.views()) if (v instanceof EffectiveImageButton && ((ViewGroup) v.getParent()).getChildCount() == 4) row.add(v);
        assertEquals(4, row.size()); // WeChat Moments, WeChat, Weibo, QQ zone: none of their apps is here
        for (View button : row) {
            ShadowToast.reset();
            collage.tap(button);
            assertEquals(AppUser.text(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void joinActivitySignsInAndPublishesToTheCommunity() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1);
        collage.savePhone();
        AppServer.start(); // the phone goes online: the account and community servers answer
        try {
            AppUser.tap(AppUser.text(R.string.savepage_join_activity));
            AppUser.waitFor("log-in page", () -> AppUser.find(HomeLoginPage.class, v -> true) != null);
            signIn("13800000039");
            publish();
        } finally {
            AppServer.stop();
        }
    }

    /** Signs in on the app's log-in page that shows. */
    public static void signIn(String phone) throws Exception {
        AppUser.type(AppUser.text(R.string.homeloginpage_input_mobile_number), phone);
        AppUser.type(AppUser.text(R.string.homeloginpage_password), "password1");
        AppUser.tap(AppUser.text(R.string.homeloginpage_login));
        AppUser.waitFor("signed in", Configure::isLoggedIn);
    }

    /** Publishes on the community's publish page once it shows; the community server keeps the post. */
    public static void publish() throws Exception {
        AppUser.waitFor("community publish page", () -> AppUser.find(PulishShowPage.class, v -> true) != null
                && com.garnefen.circle.Configure.isLoggedIn());
        AppUser.tap("发布");
        AppUser.waitFor("post kept", () -> !AppServer.handler(CommunityHandler.class).articlesOf(Configure.getPocoUid()).isEmpty());
    }

    @Test
    public void layoutRouteOpensTheEditorAndItsLayoutPage() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Layout", 0, 1, 2);
        Bitmap shown = collage.picture();
        assertTrue(Collage.photo(Collage.at(shown, 0.27f, 0.27f)) && Collage.photo(Collage.at(shown, 0.73f, 0.27f))
                && Collage.photo(Collage.at(shown, 0.5f, 0.73f)));
        collage.tap(collage.byText("布局"));
        collage.byClass(EditLayoutPage.class);
    }

    /** The mean x and y of the picture's near-black pixels, where the added text draws. */
    private static float[] darkCentre(Bitmap bmp) {
        float x = 0, y = 0;
        int n = 0;
        for (int j = 0; j < bmp.getHeight(); j += 2) {
            for (int i = 0; i < bmp.getWidth(); i += 2) {
                if (Collage.near(bmp.getPixel(i, j), Color.BLACK)) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        return new float[]{x / n, y / n};
    }
}
