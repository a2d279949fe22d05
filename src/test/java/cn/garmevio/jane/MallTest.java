package cn.garmevio.jane;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.elnenor.beautymall.R;
import server.AppServer;

/**
 * The mall against the replacement server, as a user goes through it: signed in on the log-in page,
 * the menu's Shop opens the mall's home, where a good opens with its name and price; the menu's points
 * row opens the points page, and the user's points open their detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MallTest {

    @Before
    public void signIn() throws Exception {
        AppServer.start();
        AppUser.signIn("13800000001");
    }

    /** The shown view under root that shows this text, or null. */
    static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts shown under root, for a failure's message. */
    static String texts(View root) {
        if (!root.isShown()) {
            return "";
        }
        StringBuilder all = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "|" : "");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    static boolean shows(View root, String text) {
        return withText(root, text) != null;
    }

    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A finger's tap on a view the user sees (shown, with a size), a second after the last (the mall takes one tap a second). */
    static void tap(View view) {
        assertNotNull("nothing to tap", view);
        run(1000);
        assertTrue("not seen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(300);
    }

    static void tap(View root, String text) {
        for (int t = 0; t < 50 && withText(root, text) == null; t++) {
            run(100);
        }
        View view = withText(root, text);
        assertNotNull("no \"" + text + "\" shown in " + texts(root) + "; last toast: " + ShadowToast.getTextOfLatestToast(), view);
        tap(view);
    }

    /** Runs the app until the condition holds (at most 20 s). */
    static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        boolean held = done.call();
        for (int t = 0; t < 200 && !held; t++) {
            run(100);
            held = done.call();
        }
        assertTrue(what + "; last toast: " + ShadowToast.getTextOfLatestToast(), held);
    }

    /** The screen that this one started, as the system starts it, run until done holds. */
    static Activity next(Activity from, Predicate<Activity> done) throws Exception {
        Intent[] intent = new Intent[1];
        waitFor("a screen starts", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        String cls = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent[0], 0).activityInfo.name;
        Activity a = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent[0]).setup().get();
        waitFor("the screen " + cls + " is ready", () -> done.test(a));
        return a;
    }

    /** Opens the menu (the home page's logo); the first opening fetches its services, which the app keeps for the next. */
    static View openMenu() throws Exception {
        tap(menuButton());
        run(2000);
        MainActivity.instance.onBackPressed();
        run(1000);
        tap(menuButton());
        run(1000);
        return MainActivity.instance.getWindow().getDecorView();
    }

    /** The home page's menu button (top left). */
    private static View menuButton() throws Exception {
        cn.garmevio.pageMain.MainPage home = AppUser.find(MainActivity.instance.getWindow().getDecorView(),
                cn.garmevio.pageMain.MainPage.class, p -> true);
        assertNotNull("the home page is shown", home);
        java.lang.reflect.Field button = cn.garmevio.pageMain.MainPage.class.getDeclaredField("moreButton");
        button.setAccessible(true);
        return (View) button.get(home);
    }

    /** The menu, then one of its services. */
    static Activity menu(String service, Predicate<Activity> done) throws Exception {
        View menu = openMenu();
        waitFor("the menu shows " + service, () -> shows(menu, service));
        tap(menu, service);
        return next(MainActivity.instance, done);
    }

    /** The menu's points row. */
    private static Activity points() throws Exception {
        openMenu();
        View row = MainActivity.instance.findViewById(cn.garmevio.jane.R.id.myintegral_background);
        waitFor("the menu shows the points", row::isShown);
        tap(row);
        // the user's points, as the server has them
        return next(MainActivity.instance, a -> {
            TextView points = a.findViewById(R.id.tv_myitegration_myintegration_other);
            return points != null && points.isShown() && points.getText().toString().matches("\\d+");
        });
    }

    private static Activity goodsDetail(Activity home, String name) throws Exception {
        tap(home.getWindow().getDecorView(), name);
        // the goods on sale: their status line is hidden and their buttons take taps
        return next(home, a -> a.findViewById(R.id.tv_goods_detail_status).getVisibility() == View.GONE
                && a.findViewById(R.id.tv_goods_detail_shopping_now).isClickable());
    }

    @Test
    public void goodsDetailShowsNameAndPrice() throws Exception {
        Activity home = menu("Shop", a -> shows(a, "Photo frame"));
        Activity detail = goodsDetail(home, "Photo frame");
        // the user scrolls past the pictures to the name and price
        ((RecyclerView) detail.findViewById(R.id.rv_goods_detail)).scrollBy(0, 800);
        run(300);
        assertTrue(shows(detail.findViewById(R.id.rv_goods_detail), "Photo frame"));
        assertTrue(shows(detail.findViewById(R.id.rv_goods_detail), "¥29.00"));
    }

    @Test
    public void pointsPageOpensItsDetail() throws Exception {
        Activity points = points();
        tap(points.findViewById(R.id.rl_integrationdetail_myintegration_other));
        next(points, a -> a.findViewById(R.id.rl_marquee).isShown());
    }

}
