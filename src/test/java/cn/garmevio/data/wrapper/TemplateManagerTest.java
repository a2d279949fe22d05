package cn.garmevio.data.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.garmevio.adsense.entity.MainResourceInformation;
import cn.garmevio.adsense.mainresource.MainResourceManagerSingleton;

import com.cyretro.jane.data.config.impl.ConfigurationImpl;
import com.cyretro.jane.data.service.SyncService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The templates job: once the bundled templates are carried into the database, the home page's
 * built-in entries each open one of them and a puzzle launch finds one for its picture count.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    @Test
    public void bundledTemplatesServeTheHomeEntriesAndAPictureCount() throws Exception {
        // JaneApplication.onCreate has run DataManager.init, whose new database starts SyncService;
        // Robolectric runs no started service, so the test does the system's part.
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !ConfigurationImpl.getInstance().isAssetTemplatesSynced(); i++) {
            Thread.sleep(100);
        }
        assertNotNull(TemplateManager.getTemplateAt(2));

        MainResourceManagerSingleton.getInstance().reload();
        List<MainResourceInformation> home = MainResourceManagerSingleton.getInstance().getInformationList();
        assertTrue(!home.isEmpty());
        for (MainResourceInformation entry : home) {
            assertEquals(4, entry.getResourceType());
            assertEquals(entry.getId(), TemplateManager.getTemplateOrRelated(entry.getId()).getFile_tracking_id());
        }
    }
}
