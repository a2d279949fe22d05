package cn.garmevio.jane;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowChoreographer;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;

/**
 * What a user does on the screen, for the tests of the account and cloud album jobs: finds views on
 * the top page (the last drawn first), types, taps and lets the app run while its requests come back.
 */
public final class AppUser {

    private AppUser() {
    }

    /** The app started as a launcher does, run on to its home page (the first run shows the intro). */
    public static MainActivity home() {
        // frames come as the clock moves on, as on a phone (a spinner that turns forever then ends)
        ShadowChoreographer.setPaused(true);
        Start.launch(3000);
        // a fresh phone: the app keeps its sign-in in process-wide caches, which outlive a test
        Configure.clearLoginInfo();
        return (MainActivity) Start.launch(3000);
    }

    /** Lets the main looper, the services the app started and its request threads run for this long. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Start.runStartedServices();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the app until the condition holds (at most 20 s). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int t = 0; t < 400 && !condition.call(); t++) {
            run(50);
        }
        assertTrue(what, condition.call());
    }

    /** The text of a string resource as the app shows it. */
    public static String text(int id) {
        return ChangeLanguageHelper.getString(id);
    }

    /** The top-most shown view of this class that passes the test, or null. */
    public static <T extends View> T find(Class<T> cls, java.util.function.Predicate<T> test) {
        return find(MainActivity.instance.getWindow().getDecorView(), cls, test);
    }

    /** The top-most shown view of this class under this root (a dialog's window) that passes the test. */
    public static <T extends View> T find(View view, Class<T> cls, java.util.function.Predicate<T> test) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                T found = find(((ViewGroup) view).getChildAt(i), cls, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return cls.isInstance(view) && test.test(cls.cast(view)) ? cls.cast(view) : null;
    }

    /** Taps the top-most control that shows this text (or holds a text view that does). */
    public static void tap(String label) {
        View view = find(TextView.class, v -> label.equals(v.getText().toString()));
        assertNotNull("no control \"" + label + "\"", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(300);
    }

    /** Types into the top-most field whose hint is this text. */
    public static void type(String hint, String text) {
        EditText field = find(EditText.class, v -> v.getHint() != null && hint.equals(v.getHint().toString()));
        assertNotNull("no field \"" + hint + "\"", field);
        field.setText(text);
        run(100);
    }

    /** Opens the menu with the home page's top-left button. */
    public static void openMenu() {
        int[] at = new int[2];
        View button = find(cn.garmevio.jane.common.widget.EffectiveImageButton.class, v -> {
            v.getLocationOnScreen(at);
            return v.getWidth() > 0 && at[0] < v.getRootView().getWidth() / 4 && at[1] < v.getRootView().getHeight() / 8;
        });
        assertNotNull("no menu button", button);
        button.performClick();
        run(500);
    }

    /** Signs in from the home page's "Me" tab with this phone (any password: the sign-in stand-in). */
    public static void signIn(String phone) throws Exception {
        home();
        tap(text(R.string.main_page_bottom_button_mine));
        type(text(R.string.homeloginpage_input_mobile_number), phone);
        type(text(R.string.homeloginpage_password), "password1");
        tap(text(R.string.homeloginpage_login));
        waitFor("signed in", Configure::isLoggedIn);
        run(2000);
    }
}
