package com.cyretro.jane.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PUZZLE_RESOURCE_PREVIEW".
*/
public class PuzzleResourcePreviewDao extends AbstractDao<PuzzleResourcePreview, Long> {

    public static final String TABLENAME = "PUZZLE_RESOURCE_PREVIEW";

    /**
     * Properties of entity PuzzleResourcePreview.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PreviewId = new Property(1, String.class, "previewId", false, "PREVIEW_ID");
        public final static Property Category = new Property(2, int.class, "category", false, "CATEGORY");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property ThumbUrl = new Property(5, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property Unlock = new Property(6, String.class, "unlock", false, "UNLOCK");
        public final static Property ShareText = new Property(7, String.class, "shareText", false, "SHARE_TEXT");
        public final static Property ShareUrl = new Property(8, String.class, "shareUrl", false, "SHARE_URL");
    }

    public PuzzleResourcePreviewDao(DaoConfig config) {
        super(config);
    }
    
    public PuzzleResourcePreviewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUZZLE_RESOURCE_PREVIEW\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PREVIEW_ID\" TEXT NOT NULL ," + // 1: previewId
                "\"CATEGORY\" INTEGER NOT NULL ," + // 2: category
                "\"TITLE\" TEXT," + // 3: title
                "\"DESC\" TEXT," + // 4: desc
                "\"THUMB_URL\" TEXT," + // 5: thumbUrl
                "\"UNLOCK\" TEXT," + // 6: unlock
                "\"SHARE_TEXT\" TEXT," + // 7: shareText
                "\"SHARE_URL\" TEXT);"); // 8: shareUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUZZLE_RESOURCE_PREVIEW\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PuzzleResourcePreview entity) {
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
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(6, thumbUrl);
        }
        String unlock = entity.getUnlock();
        if (unlock != null) {
            stmt.bindString(7, unlock);
        }
        String shareText = entity.getShareText();
        if (shareText != null) {
            stmt.bindString(8, shareText);
        }
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(9, shareUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PuzzleResourcePreview entity) {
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
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(6, thumbUrl);
        }
        String unlock = entity.getUnlock();
        if (unlock != null) {
            stmt.bindString(7, unlock);
        }
        String shareText = entity.getShareText();
        if (shareText != null) {
            stmt.bindString(8, shareText);
        }
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(9, shareUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PuzzleResourcePreview readEntity(Cursor cursor, int offset) {
        return new PuzzleResourcePreview(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // previewId
            cursor.getInt(offset + 2), // category
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // desc
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumbUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // unlock
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // shareText
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // shareUrl
        );
    }
     
    @Override
    public void readEntity(Cursor cursor, PuzzleResourcePreview entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPreviewId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumbUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnlock(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setShareText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShareUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PuzzleResourcePreview entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PuzzleResourcePreview entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PuzzleResourcePreview entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
