package com.cyretro.jane.data;

import static org.junit.Assert.assertEquals;

import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.service.SyncService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The templates job: the app starts, SyncService copies the bundled lists into the database. */
@RunWith(RobolectricTestRunner.class)
public class TemplateSyncTest {

    @Test
    public void bundledTemplatesOfACategoryAreListedAfterTheSync() throws Exception {
        // JaneApplication.onCreate has run DataManager.init; SyncService is the step that fills
        // the database, as syncOnInit starts it.
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        DataManager dm = DataManager.getInstance();
        List<Preview> memos = dm.listPreviewsByType(0, true, 1);
        for (int i = 0; i < 200 && memos == null; i++) {
            Thread.sleep(100);
            memos = dm.listPreviewsByType(0, true, 1);
        }
        assertEquals(1, memos.size());
        assertEquals("便签 1", memos.get(0).getName());
        assertEquals(1, memos.get(0).getCategory());
    }
}
