package com.cyretro.jane.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PREVIEW_FLAG".
*/
public class PreviewFlagDao extends AbstractDao<PreviewFlag, Long> {

    public static final String TABLENAME = "PREVIEW_FLAG";

    /**
     * Properties of entity PreviewFlag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PreviewId = new Property(1, String.class, "previewId", false, "PREVIEW_ID");
        public final static Property Category = new Property(2, int.class, "category", false, "CATEGORY");
        public final static Property Flag = new Property(3, String.class, "flag", false, "FLAG");
        public final static Property HistoryTimestamp = new Property(4, long.class, "historyTimestamp", false, "HISTORY_TIMESTAMP");
        public final static Property NewTimestamp = new Property(5, long.class, "newTimestamp", false, "NEW_TIMESTAMP");
    }

    public PreviewFlagDao(DaoConfig config) {
        super(config);
    }
    
    public PreviewFlagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PREVIEW_FLAG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PREVIEW_ID\" TEXT NOT NULL ," + // 1: previewId
                "\"CATEGORY\" INTEGER NOT NULL ," + // 2: category
                "\"FLAG\" TEXT," + // 3: flag
                "\"HISTORY_TIMESTAMP\" INTEGER NOT NULL ," + // 4: historyTimestamp
                "\"NEW_TIMESTAMP\" INTEGER NOT NULL);"); // 5: newTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PREVIEW_FLAG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PreviewFlag entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String previewId = entity.getPreviewId();
        if (previewId != null) {
            stmt.bindString(2, previewId);
        }
        stmt.bindLong(3, entity.getCategory());
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(4, flag);
        }
        stmt.bindLong(5, entity.getHistoryTimestamp());
        stmt.bindLong(6, entity.getNewTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PreviewFlag entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String previewId = entity.getPreviewId();
        if (previewId != null) {
            stmt.bindString(2, previewId);
        }
        stmt.bindLong(3, entity.getCategory());
        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(4, flag);
        }
        stmt.bindLong(5, entity.getHistoryTimestamp());
        stmt.bindLong(6, entity.getNewTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PreviewFlag readEntity(Cursor cursor, int offset) {
        return new PreviewFlag(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // previewId
            cursor.getInt(offset + 2), // category
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // flag
            cursor.getLong(offset + 4), // historyTimestamp
            cursor.getLong(offset + 5) // newTimestamp
        );
    }
     
    @Override
    public void readEntity(Cursor cursor, PreviewFlag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPreviewId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.getInt(offset + 2));
        entity.setFlag(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHistoryTimestamp(cursor.getLong(offset + 4));
        entity.setNewTimestamp(cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PreviewFlag entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PreviewFlag entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PreviewFlag entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
