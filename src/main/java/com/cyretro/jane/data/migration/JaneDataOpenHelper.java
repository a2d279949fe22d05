/*
 * Creates and upgrades the greenDAO schema for the four preview-related tables. onCreate builds
 * each table with ifNotExists set to false, so creation fails if a table already exists. onUpgrade
 * touches only the preview table.
 */
package com.cyretro.jane.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.stetho.common.LogUtil;
import com.cyretro.jane.data.entity.DaoMaster;
import com.cyretro.jane.data.entity.PreviewDao;
import com.cyretro.jane.data.entity.PreviewFlagDao;
import com.cyretro.jane.data.entity.PuzzleResourceDao;
import com.cyretro.jane.data.entity.PuzzleResourcePreviewDao;

import org.greenrobot.greendao.database.Database;

public class JaneDataOpenHelper extends DaoMaster.OpenHelper {
    public JaneDataOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        PreviewDao.createTable(db, false);
        PuzzleResourceDao.createTable(db, false);
        PuzzleResourcePreviewDao.createTable(db, false);
        PreviewFlagDao.createTable(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("Updating > 1");
        // Only schema versions 6 to 8 need the preview table migrated
        if (oldVersion >= 6 && oldVersion <= 8) {
            LogUtil.d("Updating > 2");
            // Migrates the preview table through MigrationHelper. Versions outside this range are
            // not handled here, and the other tables are left unchanged.
            MigrationHelper.migrateTable(db, PreviewDao.class);
        }
    }
}
