package cn.garmevio.jane.pagepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.garmevio.jane.pagepuzzle.service.SaveBitmapService;
import cn.garmevio.jane.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        // The system's part: the save service, in its own process on a phone, answers the bind.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SaveBitmapService.class),
                Robolectric.buildService(SaveBitmapService.class).create().get().onBind(new Intent()));
        collage.tap(collage.activity.findViewById(101));
        collage.tap(collage.byText("Save phone"));
        File[] saved = new File(Utils.getCameraPath()).listFiles((dir, name) -> name.startsWith("JanePhoto_"));
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertTrue(Collage.near(Collage.at(jpeg, 0.5f, 0.27f), Collage.at(shown, 0.5f, 0.27f)));
        assertTrue(Collage.near(Collage.at(jpeg, 0.5f, 0.73f), Collage.at(shown, 0.5f, 0.73f)));
        assertTrue(Collage.near(Collage.at(jpeg, 0.02f, 0.5f), Collage.at(shown, 0.02f, 0.5f)));
        assertTrue(Collage.dark(jpeg) > 50);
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
}
