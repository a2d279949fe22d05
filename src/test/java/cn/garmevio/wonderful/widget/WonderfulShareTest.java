package cn.garmevio.wonderful.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.jane.AppUser;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.Start;
import cn.garmevio.pageMain.MainPage;

/**
 * Sharing the app by touch, from the home page's About and from the menu's share sheet: WeChat answers that it is
 * not installed, the system share gets the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WonderfulShareTest {

    @Test
    public void weChatIsNotInstalledAndSystemShareSendsThePicture() throws Exception {
        Start.launch(3000);
        MainActivity activity = (MainActivity) Start.launch(3000);
        tap(activity.findViewById(260));

        tap(activity.findViewById(R.id.about_wechat));
        assertEquals("还没有安装微信", ShadowToast.getTextOfLatestToast());

        tap(activity.findViewById(R.id.about_intasgarm));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    @Test
    public void theMenuShareSheetSharesByTouch() throws Exception {
        Start.launch(3000);
        MainActivity activity = (MainActivity) Start.launch(3000);
        Field more = MainPage.class.getDeclaredField("moreButton"); // the home page's top-left button
        more.setAccessible(true);
        tap((View) more.get(activity.getActivePage()));
        tap(activity.findViewById(R.id.recommend));
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof WonderfulSharePage);

        tap(activity.findViewById(R.id.wechat_icon));
        assertTrue(ShadowToast.showedToast("还没有安装微信"));
        assertEquals(AppUser.text(R.string.share_fail), ShadowToast.getTextOfLatestToast());
        tap(activity.findViewById(R.id.cancel_nor));
        assertTrue(String.valueOf(activity.getActivePage()), activity.getActivePage() instanceof WonderfulServicePage);
    }

    /** A user's tap: only on a view that shows, with a size on screen. */
    private static void tap(View view) {
        assertTrue(view + " shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        idle();
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }
}
