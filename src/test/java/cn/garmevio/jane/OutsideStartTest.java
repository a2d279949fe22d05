package cn.garmevio.jane;

import static cn.garmevio.jane.page.templatelist.templatelist.TemplateListTest.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.page.templatelist.templatelist.TemplateListPage;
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
        AppServer.stop();
    }

    @Test
    public void templateLinkDownloadsTheStoreTemplateAndOpensThePicker() throws Exception {
        AppServer.start();
        Start.launch(3000);
        assertTrue(waitFor(() -> TemplateManager.getTemplateById("90001") != null));
        System.setProperty("start.data", "jane://action_model/?templateId=90001");
        MainActivity app = (MainActivity) Start.launch(3000);
        assertTrue(waitFor(() -> app.getActivePage() instanceof PhotoPickerPage));
        assertTrue(TemplateManager.getTemplateById("90001").getDownedSuccess());
    }

    @Test
    public void circleApiStartOpensTheTemplateList() throws Exception {
        System.setProperty("start.action", "cn.garmevio.jane.circleapi.puzzle");
        MainActivity app = (MainActivity) Start.launch(3000);
        assertTrue(waitFor(() -> app.getActivePage() instanceof TemplateListPage));
    }
}
