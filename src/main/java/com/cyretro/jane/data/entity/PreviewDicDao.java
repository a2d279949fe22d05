/*
 * Maps PreviewDic objects to rows of PREVIEW_DIC and back through greenDAO's AbstractDao. The
 * bindValues pair writes the eight fields into parameters 1–8, and readKey and the readEntity pair
 * read them from cursor columns offset+0 to offset+7. Because of that, the Properties ordinals,
 * the createTable column order and these indexes must stay in step. Every column except the key is
 * nullable text. Unlike PreviewDao, this DAO keeps no session field and loads no related rows.
 */
package com.cyretro.jane.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyretro.jane.data.j5.entity.PreviewDic;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PREVIEW_DIC".
 */
public class PreviewDicDao extends AbstractDao<PreviewDic, Long> {

    public static final String TABLENAME = "PREVIEW_DIC";

    /**
     * Properties of entity PreviewDic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the "_id" primary key. Each later ordinal is the bind index minus one and
         * the cursor offset used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PreviewImage = new Property(1, String.class, "previewImage", false, "PREVIEW_IMAGE");
        public final static Property PreviewTitle = new Property(2, String.class, "previewTitle", false, "PREVIEW_TITLE");
        public final static Property PreviewDescriptions = new Property(3, String.class, "previewDescriptions", false, "PREVIEW_DESCRIPTIONS");
        public final static Property PreviewLock = new Property(4, String.class, "previewLock", false, "PREVIEW_LOCK");
        public final static Property ShareText = new Property(5, String.class, "shareText", false, "SHARE_TEXT");
        public final static Property Sharelink = new Property(6, String.class, "sharelink", false, "SHARELINK");
        public final static Property PreviewImageBackup = new Property(7, String.class, "previewImageBackup", false, "PREVIEW_IMAGE_BACKUP");
    }


    public PreviewDicDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes to the base class only; no field keeps it, and no attachEntity override
     * hands it to entities.
     */
    public PreviewDicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the statement does nothing if PREVIEW_DIC already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the SQLite rowid. A NULL
        // id on insert gets a new key, which may reuse the key of a deleted row. No other column
        // is NOT NULL, so any of them may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PREVIEW_DIC\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PREVIEW_IMAGE\" TEXT," + // 1: previewImage
                "\"PREVIEW_TITLE\" TEXT," + // 2: previewTitle
                "\"PREVIEW_DESCRIPTIONS\" TEXT," + // 3: previewDescriptions
                "\"PREVIEW_LOCK\" TEXT," + // 4: previewLock
                "\"SHARE_TEXT\" TEXT," + // 5: shareText
                "\"SHARELINK\" TEXT," + // 6: sharelink
                "\"PREVIEW_IMAGE_BACKUP\" TEXT);"); // 7: previewImageBackup
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, a missing table does not cause an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PREVIEW_DIC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PreviewDic entity) {
        // The statement is reused, so old bindings must be cleared first. Every field here is
        // optional, and any null field simply stays unbound and is stored as NULL.
        stmt.clearBindings();

        // A null id lets SQLite assign the key, which updateKeyAfterInsert then copies back into
        // the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String previewImage = entity.getPreviewImage();
        if (previewImage != null) {
            stmt.bindString(2, previewImage);
        }

        String previewTitle = entity.getPreviewTitle();
        if (previewTitle != null) {
            stmt.bindString(3, previewTitle);
        }

        String previewDescriptions = entity.getPreviewDescriptions();
        if (previewDescriptions != null) {
            stmt.bindString(4, previewDescriptions);
        }

        String previewLock = entity.getPreviewLock();
        if (previewLock != null) {
            stmt.bindString(5, previewLock);
        }

        String shareText = entity.getShareText();
        if (shareText != null) {
            stmt.bindString(6, shareText);
        }

        String sharelink = entity.getSharelink();
        if (sharelink != null) {
            stmt.bindString(7, sharelink);
        }

        String previewImageBackup = entity.getPreviewImageBackup();
        if (previewImageBackup != null) {
            stmt.bindString(8, previewImageBackup);
        }
    }

    /**
     * Twin of the DatabaseStatement overload for Android's SQLiteStatement; both must keep the
     * same index order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PreviewDic entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String previewImage = entity.getPreviewImage();
        if (previewImage != null) {
            stmt.bindString(2, previewImage);
        }

        String previewTitle = entity.getPreviewTitle();
        if (previewTitle != null) {
            stmt.bindString(3, previewTitle);
        }

        String previewDescriptions = entity.getPreviewDescriptions();
        if (previewDescriptions != null) {
            stmt.bindString(4, previewDescriptions);
        }

        String previewLock = entity.getPreviewLock();
        if (previewLock != null) {
            stmt.bindString(5, previewLock);
        }

        String shareText = entity.getShareText();
        if (shareText != null) {
            stmt.bindString(6, shareText);
        }

        String sharelink = entity.getSharelink();
        if (sharelink != null) {
            stmt.bindString(7, sharelink);
        }

        String previewImageBackup = entity.getPreviewImageBackup();
        if (previewImageBackup != null) {
            stmt.bindString(8, previewImageBackup);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the block that starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public PreviewDic readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first so missing values come back as null. Arguments
        // follow column order 0–7.
        return new PreviewDic(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // previewImage
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // previewTitle
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // previewDescriptions
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // previewLock
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // shareText
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sharelink
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // previewImageBackup
        );
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, PreviewDic entity, int offset) {
        // Overwrites every field of an existing entity, nulls included, using the same offsets as
        // the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPreviewImage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPreviewTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPreviewDescriptions(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPreviewLock(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShareText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSharelink(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPreviewImageBackup(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(PreviewDic entity, long rowId) {
        // Copies the key SQLite assigned on insert into the entity, so later getKey and hasKey
        // calls find it.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(PreviewDic entity) {
        // Returns null for a null entity, while hasKey below calls getId on its argument directly
        // and so needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PreviewDic entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
