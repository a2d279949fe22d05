/*
 * Maps Thumb objects to the four-column THUMB table through greenDAO's AbstractDao, keyed by a
 * nullable Long id in _id. Writes go through the two bindValues overloads and reads go through
 * readKey and the two readEntity forms. Property ordinals, column order, 1-based bind indexes and
 * cursor offsets must stay aligned. _queryTemplatePreview_Thumbs lists the rows whose THUMB_ID
 * equals a given value, building its query once and reusing it.
 */
package com.cyretro.jane.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyretro.jane.data.j5.entity.Thumb;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "THUMB".
*/
public class ThumbDao extends AbstractDao<Thumb, Long> {

    public static final String TABLENAME = "THUMB";

    /**
     * Properties of entity Thumb.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n maps to cursor offset + n and bind index n + 1; Thumb_pic at ordinal 3 is
         * bound at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Thumb_id = new Property(1, long.class, "thumb_id", false, "THUMB_ID");
        public final static Property Thumb_num = new Property(2, int.class, "thumb_num", false, "THUMB_NUM");
        public final static Property Thumb_pic = new Property(3, String.class, "thumb_pic", false, "THUMB_PIC");
    }

    /**
     * Built lazily on the first call to _queryTemplatePreview_Thumbs and then kept; the build is
     * guarded by the lock on this.
     */
    private Query<Thumb> templatePreview_ThumbsQuery;

    public ThumbDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the superclass and is not stored, and there is no attachEntity
     * override here.
     */
    public ThumbDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"THUMB\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"THUMB_ID\" INTEGER NOT NULL ," + // 1: thumb_id
                "\"THUMB_NUM\" INTEGER NOT NULL ," + // 2: thumb_num
                "\"THUMB_PIC\" TEXT);"); // 3: thumb_pic
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THUMB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Thumb entity) {
        // Clearing is needed because a null thumb_pic is left unbound and must become NULL, not
        // the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getThumb_id());
        stmt.bindLong(3, entity.getThumb_num());
 
        String thumb_pic = entity.getThumb_pic();
        if (thumb_pic != null) {
            stmt.bindString(4, thumb_pic);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Thumb entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getThumb_id());
        stmt.bindLong(3, entity.getThumb_num());
 
        String thumb_pic = entity.getThumb_pic();
        if (thumb_pic != null) {
            stmt.bindString(4, thumb_pic);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null, not 0, when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Thumb readEntity(Cursor cursor, int offset) {
        // offset is the index of the _id column in the cursor row; only _id and THUMB_PIC can come
        // back null.
        return new Thumb(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // thumb_id
            cursor.getInt(offset + 2), // thumb_num
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // thumb_pic
        );
    }
     
    @Override
    public void readEntity(Cursor cursor, Thumb entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThumb_id(cursor.getLong(offset + 1));
        entity.setThumb_num(cursor.getInt(offset + 2));
        entity.setThumb_pic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Thumb entity, long rowId) {
        // Writes SQLite's assigned row id back, so hasKey returns true after an insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Thumb entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Thumb entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "thumbs" to-many relationship of TemplatePreview. */
    public List<Thumb> _queryTemplatePreview_Thumbs(long templatePreviewId) {
        // The lock ensures the query is built once even if several threads make the first call
        // together; only the build runs under the lock.
        synchronized (this) {
            if (templatePreview_ThumbsQuery == null) {
                QueryBuilder<Thumb> queryBuilder = queryBuilder();
                // The condition is THUMB_ID = ? with parameter index 0, whose value setParameter
                // supplies on every call.
                queryBuilder.where(Properties.Thumb_id.eq(null));
                templatePreview_ThumbsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance for the calling thread, so setting its parameter
        // does not alter a query running on another thread.
        Query<Thumb> query = templatePreview_ThumbsQuery.forCurrentThread();
        query.setParameter(0, templatePreviewId);
        // For templatePreviewId 7 this lists every Thumb row with THUMB_ID 7, or an empty list
        // when there is none.
        return query.list();
    }

}
