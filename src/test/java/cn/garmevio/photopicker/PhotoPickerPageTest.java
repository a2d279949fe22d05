package cn.garmevio.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import cn.garmevio.jane.pagepuzzle.Collage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Picking photos for a template: one too many is refused with a message, the rest go on to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoPickerPageTest {

    @Test
    public void aPhotoBeyondTheTemplatesCountIsRefused() throws Exception {
        Collage collage = new Collage();
        collage.openEditor("Simple", 0, 1, 2); // the template takes 1 or 2 photos
        assertEquals("You have selected 2 photo(s)", ShadowToast.getTextOfLatestToast());
        Bitmap shown = collage.picture();
        assertTrue(Collage.photo(Collage.at(shown, 0.5f, 0.27f)) && Collage.photo(Collage.at(shown, 0.5f, 0.73f)));
    }
}
