/*
 * Serves as the open helper that combines a J5 upgrade step with the Jane schema helper, both
 * opened on the same database name. A fresh database gets the Jane tables and has version 9
 * recorded. An upgrade runs the J5 step, then table creation, then the Jane migration, each
 * depending on oldVersion. Each path ends in applyVersion, which records the version and starts
 * SyncService.
 */
package com.cyretro.jane.data.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.LogUtils;
import com.cyretro.jane.data.config.impl.ConfigurationImpl;
import com.cyretro.jane.data.entity.DaoMaster;
import com.cyretro.jane.data.j5.J5OpenHelper;
import com.cyretro.jane.data.service.SyncService;

import org.greenrobot.greendao.database.Database;

/**
 * <p>OpenHelperProxy.
 * </p>
 */
public class OpenHelperProxy extends DaoMaster.OpenHelper {
    /**
     * Upgrades from versions below 6 create the Jane tables. Below 5, the J5 upgrade also runs
     * first.
     */
    private static final int JANE_UPGRADE_VERSION = 6;
    private static final int J5_UPGRADE_VERSION = 5;

    private final Context context;
    private final JaneDataOpenHelper janeDataOpenHelper;
    private final J5OpenHelper j5OpenHelper;

    // Set when onCreate runs as part of an upgrade, so the version is applied only once
    private boolean upgrading;

    public OpenHelperProxy(Context context, String name) {
        super(context, name);
        this.context = context;
        j5OpenHelper = new J5OpenHelper(context, name);
        janeDataOpenHelper = new JaneDataOpenHelper(context, name);
    }

    @Override
    public void onCreate(Database db) {
        LogUtils.d("onCreate");
        try {
            // Any exception from table creation is ignored, so the version is still applied
            // afterwards.
            janeDataOpenHelper.onCreate(db);
        } catch (Exception e) {
        }
        if (!upgrading) {
            applyVersion(9);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d("onUpgrade, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        try {
            // Example: from version 4, the J5 step runs, then onCreate runs with upgrading set so
            // it skips applyVersion(9), then the Jane migration runs and does nothing below 6.
            // From version 7, only the preview migration runs. Errors are logged and newVersion is
            // still applied.
            if (oldVersion < J5_UPGRADE_VERSION) {
                j5OpenHelper.onUpgrade(db, oldVersion, newVersion);
            }
            if (oldVersion < JANE_UPGRADE_VERSION) {
                upgrading = true;
                onCreate(db);
            }
            janeDataOpenHelper.onUpgrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            LogUtils.e("Upgrade db error >>> " + e.getMessage());
        }

        applyVersion(newVersion);
    }

    // Stores the database version in the configuration and starts a sync
    private void applyVersion(int newVersion) {
        LogUtils.d("happen earthquake inside db");
        ConfigurationImpl.getInstance().setDbVersionPlaceholder(newVersion);

        SyncService.start(context);
    }
}
