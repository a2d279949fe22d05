package cn.garmevio.jane.pagepuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.Gallery;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.Start;
import cn.garmevio.jane.page.intro.IntroPage;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.ImgItem;
import cn.garmevio.savepage.SavePage;

/** What the collage tests share: a user's way from the home page to the editor, and what the screen shows. */
public class Collage {
    static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00;

    public final MainActivity activity;

    /** Takes red, blue and green photos, starts the app twice (intro, then home, signed out) and opens the template list. */
    public Collage() throws Exception {
        Gallery.photos(600, 800, RED, BLUE, GREEN);
        Start.launch(3000);
        Configure.clearLoginInfo(); // a fresh phone: the app keeps its sign-in in process-wide caches
        activity = (MainActivity) Start.launch(3000);
        activity.findViewById(R.id.main_page_bottom_template).performClick();
        run(1000);
    }

    /** Taps a category of the template list and its first template, picks photos (0 red, 1 blue, 2 green) and goes on. */
    public PuzzlesPage openEditor(String category, int... photos) {
        tap(byText(category));
        android.graphics.Rect onScreen = new android.graphics.Rect();
        for (View v : views()) {
            if ((v.getId() == R.id.image || v.getId() == R.id.template_layout_item_rl)
                    && v.getGlobalVisibleRect(onScreen) && onScreen.left >= 0 && onScreen.right <= v.getResources().getDisplayMetrics().widthPixels) {
                v.performClick();
                break;
            }
        }
        run(1500);
        return pick(activity, photos);
    }

    /** Picks photos in the shown picker (0 red, 1 blue, 2 green) and goes on to the editor. */
    public static PuzzlesPage pick(MainActivity activity, int... photos) {
        List<View> shown = new ArrayList<>(), items = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), shown);
        for (View v : shown) if (v instanceof ImgItem) items.add(v);
        for (int photo : photos) {
            items.get(items.size() - 3 + photo).performClick();
            run(200);
        }
        for (View v : shown) if (v instanceof TextView && "Next".contentEquals(((TextView) v).getText())) ((View) v.getParent()).performClick();
        run(3000);
        if (activity.getActivePage() instanceof IntroPage) activity.onBackPressed(); // the first-use help
        run(1000);
        return (PuzzlesPage) activity.getActivePage();
    }

    /** Taps a text's button: the text itself, or the clickable view that holds it. */
    public void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        run(1000);
    }

    public View byText(String text) {
        for (View v : views()) if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        throw new AssertionError("no view shows " + text);
    }

    public <T> T byClass(Class<T> cls) {
        for (View v : views()) if (cls.isInstance(v)) return cls.cast(v);
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    public List<View> views() {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The collage as the screen shows it. */
    public Bitmap picture() {
        View view = byClass(cn.garmevio.jane.pagepuzzle.view.PuzzleView.class);
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    /** A finger on the collage from (x1, y1) to (x2, y2), in tenths of a step. */
    public void drag(float x1, float y1, float x2, float y2) {
        View view = byClass(cn.garmevio.jane.pagepuzzle.view.PuzzleView.class);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x2, y2, 0));
        run(1500);
    }

    /** Adds a text from the bottom bar and types it in the text page. */
    public void addText(String text) {
        tap(byText("文字"));
        byClass(android.widget.EditText.class).setText(text);
        activity.onBackPressed();
        run(1000);
    }

    /** Picks a background colour from the bottom bar's background page. */
    public void pickBackground(int index) {
        tap(byText("背景"));
        List<View> colors = new ArrayList<>();
        for (View v : views()) if (v instanceof cn.garmevio.jane.pagepuzzle.widget.ColorImageButton) colors.add(v);
        colors.get(index).performClick();
        run(1000);
        activity.onBackPressed();
        run(1000);
    }

    /** Taps the editor's done button and "Save phone", runs until the Saved page shows; returns the picture it wrote. */
    public File savePhone() {
        File[] before = savedPhotos();
        tap(activity.findViewById(101));
        tap(byText("Save phone"));
        for (int t = 0; t < 100 && !(activity.getActivePage() instanceof SavePage); t++) run(100);
        File[] after = savedPhotos();
        if (!(activity.getActivePage() instanceof SavePage) || after.length != before.length + 1) {
            throw new AssertionError("no Saved page, or not one new picture: " + Arrays.toString(after));
        }
        for (File file : after) if (!Arrays.asList(before).contains(file)) return file;
        throw new AssertionError("no new picture");
    }

    /** The pictures in the phone's camera folder that the app saved. */
    public static File[] savedPhotos() {
        File[] saved = new File(Utils.getCameraPath()).listFiles((dir, name) -> name.startsWith("JanePhoto_"));
        return saved == null ? new File[0] : saved;
    }

    /** How many pixels of the picture are near black, as the added text draws. */
    public static int dark(Bitmap bmp) {
        int n = 0;
        for (int y = 0; y < bmp.getHeight(); y += 2) {
            for (int x = 0; x < bmp.getWidth(); x += 2) {
                if (near(bmp.getPixel(x, y), Color.BLACK)) n++;
            }
        }
        return n;
    }

    /** The colour at (fx, fy) of the picture, in fractions of its size. */
    public static int at(Bitmap bmp, float fx, float fy) {
        return bmp.getPixel((int) (bmp.getWidth() * fx), (int) (bmp.getHeight() * fy));
    }

    /** Whether two colours are alike, as a JPEG keeps a solid colour. */
    public static boolean near(int c, int color) {
        return Math.abs(Color.red(c) - Color.red(color)) < 40 && Math.abs(Color.green(c) - Color.green(color)) < 40
                && Math.abs(Color.blue(c) - Color.blue(color)) < 40;
    }

    /** Whether the colour is one of the photos'. */
    public static boolean photo(int c) {
        return near(c, RED) || near(c, BLUE) || near(c, GREEN);
    }

    /** Moves the main looper and the app's worker threads on together, 100 ms a step. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
