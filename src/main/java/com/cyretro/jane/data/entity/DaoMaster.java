/*
 * Bootstraps the greenDAO schema for eight entity tables at schema version 9. The constructor
 * registers each generated DAO class so that newSession can hand the resulting config map to
 * DaoSession. createAllTables and dropAllTables run each DAO's DDL in the same fixed order.
 * OpenHelper creates the tables on first open, and DevOpenHelper rebuilds them from scratch when
 * the version is raised.
 */
package com.cyretro.jane.data.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 9): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helpers and to AbstractDaoMaster; raising it makes Android's
     * SQLiteOpenHelper call onUpgrade on databases created with a lower version.
     */
    public static final int SCHEMA_VERSION = 9;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each table is created only if absent, so existing tables and
        // their data are left in place.
        PreviewDao.createTable(db, ifNotExists);
        PreviewFlagDao.createTable(db, ifNotExists);
        PuzzleResourceDao.createTable(db, ifNotExists);
        PuzzleResourcePreviewDao.createTable(db, ifNotExists);
        PreviewDicDao.createTable(db, ifNotExists);
        ResArrDao.createTable(db, ifNotExists);
        TemplatePreviewDao.createTable(db, ifNotExists);
        ThumbDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a missing table is skipped instead of making its DROP fail.
        PreviewDao.dropTable(db, ifExists);
        PreviewFlagDao.dropTable(db, ifExists);
        PuzzleResourceDao.dropTable(db, ifExists);
        PuzzleResourcePreviewDao.dropTable(db, ifExists);
        PreviewDicDao.dropTable(db, ifExists);
        ResArrDao.dropTable(db, ifExists);
        TemplatePreviewDao.dropTable(db, ifExists);
        ThumbDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens the file, creating it, or running DevOpenHelper's drop-and-recreate
        // upgrade, as needed.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android SQLiteDatabase in greenDAO's Database interface so both constructors
        // share one path.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO that DaoSession builds must be registered here, because its constructor looks
        // each class up in daoConfigMap.
        registerDaoClass(PreviewDao.class);
        registerDaoClass(PreviewFlagDao.class);
        registerDaoClass(PuzzleResourceDao.class);
        registerDaoClass(PuzzleResourcePreviewDao.class);
        registerDaoClass(PreviewDicDao.class);
        registerDaoClass(ResArrDao.class);
        registerDaoClass(TemplatePreviewDao.class);
        registerDaoClass(ThumbDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session identity scope caches loaded entities per session, so loading the same key
        // twice in one session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables} if the tables don't exist yet for the respective database.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a newly created database.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All existing rows are lost; the tables come back empty through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
