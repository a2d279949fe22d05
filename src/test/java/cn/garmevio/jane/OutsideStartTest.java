package cn.garmevio.jane;

import static cn.garmevio.jane.page.templatelist.templatelist.TemplateListTest.find;
import static cn.garmevio.jane.page.templatelist.templatelist.TemplateListTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateListPage;
import cn.garmevio.jane.pagepuzzle.Collage;
import cn.garmevio.photopicker.ImgItem;
import cn.garmevio.photopicker.PhotoPickerPage;
import server.AppServer;

/** The two outside starts: a jane:// template link and the circle API's puzzle action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OutsideStartTest {

    @After
    public void clear() {
        System.clearProperty("start.data");
        System.clearProperty("start.action");
        System.clearProperty("start.imgs");
        AppServer.stop();
        // the process ends, as a phone's does between two starts: the template data layer (made and
        // synced once, by JaneApplication.onCreate) and the picker's media lists are process-wide
        try {
            for (Class<?> singleton : new Class<?>[] {com.cyretro.jane.data.DataManager.class, cn.garmevio.photopicker.PickerManager.class}) {
                java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void templateLinkDownloadsTheStoreTemplateAndOpensItInTheEditor() throws Exception {
        Gallery.photos(600, 800, Color.RED, Color.BLUE, Color.GREEN);
        AppServer.start();
        Start.launch(3000);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90001") != null));
        System.setProperty("start.data", "jane://action_model/?templateId=90001");
        MainActivity app = (MainActivity) Start.launch(3000);
        assertTrue(waitFor(() -> app.getActivePage() instanceof PhotoPickerPage));
        assertTrue(TemplateManager.getTemplateById("90001").getDownedSuccess());
        assertTrue(waitFor(() -> find(app.getWindow().getDecorView(), ImgItem.class, new ArrayList<>()).size() >= 3));
        assertNotNull(Collage.pick(app, 0, 1));
    }

    @Test
    public void circleApiStartPreselectsItsPicturesForEachTemplateChosen() throws Exception {
        File[] photos = Gallery.photos(600, 800, Color.RED, Color.BLUE);
        System.setProperty("start.action", "cn.garmevio.jane.circleapi.puzzle");
        System.setProperty("start.imgs", photos[0] + "," + photos[1]);
        MainActivity app = (MainActivity) Start.launch(3000);
        assertTrue(waitFor(() -> app.getActivePage() instanceof TemplateListPage));
        for (int chosen = 0; chosen < 2; chosen++) { // a template, back from its picker to the list, then another
            View simple = AppUser.find(View.class, v -> v instanceof TextView && "Simple".contentEquals(((TextView) v).getText()));
            while (!simple.isClickable()) simple = (View) simple.getParent();
            simple.performClick(); // the Simple tab
            Rect onScreen = new Rect();
            View[] template = new View[1]; // the first template shown, then the second
            long skip = chosen;
            assertTrue(waitFor(() -> (template[0] = find(app.getWindow().getDecorView(), View.class, new ArrayList<>()).stream().filter(
                    v -> v.getId() == R.id.image && v.getGlobalVisibleRect(onScreen) && onScreen.left >= 0).skip(skip).findFirst().orElse(null)) != null));
            template[0].performClick();
            assertTrue(waitFor(() -> app.getActivePage() instanceof PhotoPickerPage));
            if (chosen == 0) {
                AppUser.find((View) app.getActivePage(), ImageButton.class, v -> v.getWidth() > 0).performClick(); // its back button
                assertTrue(waitFor(() -> app.getActivePage() instanceof TemplateListPage));
            }
        }
        assertNotNull(Collage.pick(app)); // Next with the two pictures, none picked by hand
    }
}
