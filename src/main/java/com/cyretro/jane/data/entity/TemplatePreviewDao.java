/*
 * Maps TemplatePreview objects to rows of the TEMPLATE_PREVIEW SQLite table through greenDAO's
 * AbstractDao, keyed by a nullable Long id stored in the _id column. Four things describe the same
 * 30 columns in the same order: the Properties ordinals, the column order in createTable, the
 * 1-based statement indexes in both bindValues overloads, and the cursor offsets in both
 * readEntity forms. A column that is added or moved must therefore change all four together.
 * Writes go through bindValues and reads go through readKey and readEntity. After an insert,
 * updateKeyAfterInsert copies the new row id back into the entity, and attachEntity hands each
 * attached entity this DAO's session.
 */
package com.cyretro.jane.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyretro.jane.data.j5.entity.TemplatePreview;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEMPLATE_PREVIEW".
*/
public class TemplatePreviewDao extends AbstractDao<TemplatePreview, Long> {

    /**
     * Table name without quotes; createTable and dropTable repeat this literal in quoted form
     * rather than reading the constant, so a rename must touch all three.
     */
    public static final String TABLENAME = "TEMPLATE_PREVIEW";

    /**
     * Properties of entity TemplatePreview.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinal n is read from cursor offset + n in readEntity and bound at statement
         * index n + 1 in bindValues; for example Tj_url at ordinal 29 is read from offset + 29 and
         * bound at index 30. Id is the only primary-key property and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Restype = new Property(3, String.class, "restype", false, "RESTYPE");
        public final static Property Restype_id = new Property(4, int.class, "restype_id", false, "RESTYPE_ID");
        /**
         * The Java name order maps to the column ORDER, which is an SQL keyword; createTable
         * quotes every column name, so the table can still be created with it.
         */
        public final static Property Order = new Property(5, long.class, "order", false, "ORDER");
        public final static Property Tracking_code = new Property(6, int.class, "tracking_code", false, "TRACKING_CODE");
        public final static Property Tags = new Property(7, String.class, "tags", false, "TAGS");
        public final static Property Thumb_80 = new Property(8, String.class, "thumb_80", false, "THUMB_80");
        public final static Property Thumb_120 = new Property(9, String.class, "thumb_120", false, "THUMB_120");
        public final static Property Size = new Property(10, int.class, "size", false, "SIZE");
        public final static Property NeedFontId = new Property(11, String.class, "needFontId", false, "NEED_FONT_ID");
        public final static Property History = new Property(12, long.class, "history", false, "HISTORY");
        public final static Property StyleJsonPath = new Property(13, String.class, "styleJsonPath", false, "STYLE_JSON_PATH");
        public final static Property Theme = new Property(14, int.class, "theme", false, "THEME");
        /**
         * Boolean properties are stored as INTEGER 1 or 0 and read back as true for any nonzero
         * value.
         */
        public final static Property NeedDown = new Property(15, boolean.class, "needDown", false, "NEED_DOWN");
        public final static Property DownedSuccess = new Property(16, boolean.class, "downedSuccess", false, "DOWNED_SUCCESS");
        public final static Property IsNewMustTip = new Property(17, boolean.class, "isNewMustTip", false, "IS_NEW_MUST_TIP");
        public final static Property IsHide = new Property(18, boolean.class, "isHide", false, "IS_HIDE");
        public final static Property Height = new Property(19, int.class, "height", false, "HEIGHT");
        public final static Property IsAssert = new Property(20, boolean.class, "isAssert", false, "IS_ASSERT");
        public final static Property IsDraft = new Property(21, boolean.class, "isDraft", false, "IS_DRAFT");
        public final static Property File_tracking_id = new Property(22, String.class, "file_tracking_id", false, "FILE_TRACKING_ID");
        /**
         * The two coefficient floats live in REAL columns; they are bound as doubles and read back
         * with getFloat, so a value round-trips at float precision.
         */
        public final static Property FontTopLineDistanceCoefficient = new Property(23, float.class, "fontTopLineDistanceCoefficient", false, "FONT_TOP_LINE_DISTANCE_COEFFICIENT");
        public final static Property FontLeftLineDistanceCoefficient = new Property(24, float.class, "fontLeftLineDistanceCoefficient", false, "FONT_LEFT_LINE_DISTANCE_COEFFICIENT");
        public final static Property OrderBackup = new Property(25, long.class, "orderBackup", false, "ORDER_BACKUP");
        public final static Property Thumb_120Backup = new Property(26, String.class, "thumb_120Backup", false, "THUMB_120_BACKUP");
        public final static Property IsFavourite = new Property(27, boolean.class, "isFavourite", false, "IS_FAVOURITE");
        public final static Property NeedMusicId = new Property(28, String.class, "needMusicId", false, "NEED_MUSIC_ID");
        public final static Property Tj_url = new Property(29, String.class, "tj_url", false, "TJ_URL");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes that null to each entity.
     */
    private DaoSession daoSession;


    public TemplatePreviewDao(DaoConfig config) {
        super(config);
    }
    
    public TemplatePreviewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "TEMPLATE_PREVIEW"
        // (...) and does nothing on an existing table; with false it fails if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns and String fields get nullable TEXT columns,
        // matching bindValues, which always binds primitives but skips null strings. _id is
        // INTEGER PRIMARY KEY, so SQLite assigns a row id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPLATE_PREVIEW\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"RESTYPE\" TEXT," + // 3: restype
                "\"RESTYPE_ID\" INTEGER NOT NULL ," + // 4: restype_id
                "\"ORDER\" INTEGER NOT NULL ," + // 5: order
                "\"TRACKING_CODE\" INTEGER NOT NULL ," + // 6: tracking_code
                "\"TAGS\" TEXT," + // 7: tags
                "\"THUMB_80\" TEXT," + // 8: thumb_80
                "\"THUMB_120\" TEXT," + // 9: thumb_120
                "\"SIZE\" INTEGER NOT NULL ," + // 10: size
                "\"NEED_FONT_ID\" TEXT," + // 11: needFontId
                "\"HISTORY\" INTEGER NOT NULL ," + // 12: history
                "\"STYLE_JSON_PATH\" TEXT," + // 13: styleJsonPath
                "\"THEME\" INTEGER NOT NULL ," + // 14: theme
                "\"NEED_DOWN\" INTEGER NOT NULL ," + // 15: needDown
                "\"DOWNED_SUCCESS\" INTEGER NOT NULL ," + // 16: downedSuccess
                "\"IS_NEW_MUST_TIP\" INTEGER NOT NULL ," + // 17: isNewMustTip
                "\"IS_HIDE\" INTEGER NOT NULL ," + // 18: isHide
                "\"HEIGHT\" INTEGER NOT NULL ," + // 19: height
                "\"IS_ASSERT\" INTEGER NOT NULL ," + // 20: isAssert
                "\"IS_DRAFT\" INTEGER NOT NULL ," + // 21: isDraft
                "\"FILE_TRACKING_ID\" TEXT," + // 22: file_tracking_id
                "\"FONT_TOP_LINE_DISTANCE_COEFFICIENT\" REAL NOT NULL ," + // 23: fontTopLineDistanceCoefficient
                "\"FONT_LEFT_LINE_DISTANCE_COEFFICIENT\" REAL NOT NULL ," + // 24: fontLeftLineDistanceCoefficient
                "\"ORDER_BACKUP\" INTEGER NOT NULL ," + // 25: orderBackup
                "\"THUMB_120_BACKUP\" TEXT," + // 26: thumb_120Backup
                "\"IS_FAVOURITE\" INTEGER NOT NULL ," + // 27: isFavourite
                "\"NEED_MUSIC_ID\" TEXT," + // 28: needMusicId
                "\"TJ_URL\" TEXT);"); // 29: tj_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPLATE_PREVIEW\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TemplatePreview entity) {
        // Clearing first matters because the statement is reused: a null String below is simply
        // not bound, and only the cleared binding turns it into NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 unbound, so the insert stores NULL in _id and SQLite picks the
        // next row id, which updateKeyAfterInsert then writes back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each String is bound only when non-null; otherwise its TEXT column receives NULL through
        // the cleared binding.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // int values are widened to long for binding; SQLite INTEGER stores either width.
        stmt.bindLong(3, entity.getType());
 
        String restype = entity.getRestype();
        if (restype != null) {
            stmt.bindString(4, restype);
        }
        stmt.bindLong(5, entity.getRestype_id());
        // order is a long field and is bound as a full 64-bit value without narrowing.
        stmt.bindLong(6, entity.getOrder());
        stmt.bindLong(7, entity.getTracking_code());
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }
 
        String thumb_80 = entity.getThumb_80();
        if (thumb_80 != null) {
            stmt.bindString(9, thumb_80);
        }
 
        String thumb_120 = entity.getThumb_120();
        if (thumb_120 != null) {
            stmt.bindString(10, thumb_120);
        }
        stmt.bindLong(11, entity.getSize());
 
        String needFontId = entity.getNeedFontId();
        if (needFontId != null) {
            stmt.bindString(12, needFontId);
        }
        stmt.bindLong(13, entity.getHistory());
 
        String styleJsonPath = entity.getStyleJsonPath();
        if (styleJsonPath != null) {
            stmt.bindString(14, styleJsonPath);
        }
        stmt.bindLong(15, entity.getTheme());
        // Booleans are bound as 1 or 0 to fit the INTEGER NOT NULL columns.
        stmt.bindLong(16, entity.getNeedDown() ? 1L: 0L);
        stmt.bindLong(17, entity.getDownedSuccess() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsNewMustTip() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsHide() ? 1L: 0L);
        stmt.bindLong(20, entity.getHeight());
        stmt.bindLong(21, entity.getIsAssert() ? 1L: 0L);
        stmt.bindLong(22, entity.getIsDraft() ? 1L: 0L);
 
        String file_tracking_id = entity.getFile_tracking_id();
        if (file_tracking_id != null) {
            stmt.bindString(23, file_tracking_id);
        }
        // float is widened to double for binding into the REAL column.
        stmt.bindDouble(24, entity.getFontTopLineDistanceCoefficient());
        stmt.bindDouble(25, entity.getFontLeftLineDistanceCoefficient());
        stmt.bindLong(26, entity.getOrderBackup());
 
        String thumb_120Backup = entity.getThumb_120Backup();
        if (thumb_120Backup != null) {
            stmt.bindString(27, thumb_120Backup);
        }
        stmt.bindLong(28, entity.getIsFavourite() ? 1L: 0L);
 
        String needMusicId = entity.getNeedMusicId();
        if (needMusicId != null) {
            stmt.bindString(29, needMusicId);
        }
 
        String tj_url = entity.getTj_url();
        if (tj_url != null) {
            stmt.bindString(30, tj_url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TemplatePreview entity) {
        // Same binding order and null handling as the DatabaseStatement overload, but for
        // Android's SQLiteStatement; the two must stay in step so rows are written identically
        // through either path.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getType());
 
        String restype = entity.getRestype();
        if (restype != null) {
            stmt.bindString(4, restype);
        }
        stmt.bindLong(5, entity.getRestype_id());
        stmt.bindLong(6, entity.getOrder());
        stmt.bindLong(7, entity.getTracking_code());
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(8, tags);
        }
 
        String thumb_80 = entity.getThumb_80();
        if (thumb_80 != null) {
            stmt.bindString(9, thumb_80);
        }
 
        String thumb_120 = entity.getThumb_120();
        if (thumb_120 != null) {
            stmt.bindString(10, thumb_120);
        }
        stmt.bindLong(11, entity.getSize());
 
        String needFontId = entity.getNeedFontId();
        if (needFontId != null) {
            stmt.bindString(12, needFontId);
        }
        stmt.bindLong(13, entity.getHistory());
 
        String styleJsonPath = entity.getStyleJsonPath();
        if (styleJsonPath != null) {
            stmt.bindString(14, styleJsonPath);
        }
        stmt.bindLong(15, entity.getTheme());
        stmt.bindLong(16, entity.getNeedDown() ? 1L: 0L);
        stmt.bindLong(17, entity.getDownedSuccess() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsNewMustTip() ? 1L: 0L);
        stmt.bindLong(19, entity.getIsHide() ? 1L: 0L);
        stmt.bindLong(20, entity.getHeight());
        stmt.bindLong(21, entity.getIsAssert() ? 1L: 0L);
        stmt.bindLong(22, entity.getIsDraft() ? 1L: 0L);
 
        String file_tracking_id = entity.getFile_tracking_id();
        if (file_tracking_id != null) {
            stmt.bindString(23, file_tracking_id);
        }
        stmt.bindDouble(24, entity.getFontTopLineDistanceCoefficient());
        stmt.bindDouble(25, entity.getFontLeftLineDistanceCoefficient());
        stmt.bindLong(26, entity.getOrderBackup());
 
        String thumb_120Backup = entity.getThumb_120Backup();
        if (thumb_120Backup != null) {
            stmt.bindString(27, thumb_120Backup);
        }
        stmt.bindLong(28, entity.getIsFavourite() ? 1L: 0L);
 
        String needMusicId = entity.getNeedMusicId();
        if (needMusicId != null) {
            stmt.bindString(29, needMusicId);
        }
 
        String tj_url = entity.getTj_url();
        if (tj_url != null) {
            stmt.bindString(30, tj_url);
        }
    }

    @Override
    protected final void attachEntity(TemplatePreview entity) {
        // The superclass attach runs first, then the entity receives this DAO's session, which may
        // be null as noted on the field.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the offset, returning null when _id is NULL rather than the
        // 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TemplatePreview readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's _id column in the cursor row, so every column is
        // read at offset plus its ordinal; with offset 0 name comes from column 1, with offset 5
        // from column 6. Nullable columns are checked with isNull and come back as null, while
        // primitive columns are read directly.
        return new TemplatePreview(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // restype
            cursor.getInt(offset + 4), // restype_id
            cursor.getLong(offset + 5), // order
            cursor.getInt(offset + 6), // tracking_code
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tags
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumb_80
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumb_120
            cursor.getInt(offset + 10), // size
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // needFontId
            cursor.getLong(offset + 12), // history
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // styleJsonPath
            cursor.getInt(offset + 14), // theme
            cursor.getShort(offset + 15) != 0, // needDown
            cursor.getShort(offset + 16) != 0, // downedSuccess
            cursor.getShort(offset + 17) != 0, // isNewMustTip
            cursor.getShort(offset + 18) != 0, // isHide
            cursor.getInt(offset + 19), // height
            cursor.getShort(offset + 20) != 0, // isAssert
            cursor.getShort(offset + 21) != 0, // isDraft
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // file_tracking_id
            cursor.getFloat(offset + 23), // fontTopLineDistanceCoefficient
            cursor.getFloat(offset + 24), // fontLeftLineDistanceCoefficient
            cursor.getLong(offset + 25), // orderBackup
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // thumb_120Backup
            cursor.getShort(offset + 27) != 0, // isFavourite
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // needMusicId
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // tj_url
        );
    }
     
    @Override
    public void readEntity(Cursor cursor, TemplatePreview entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // form, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setRestype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRestype_id(cursor.getInt(offset + 4));
        entity.setOrder(cursor.getLong(offset + 5));
        entity.setTracking_code(cursor.getInt(offset + 6));
        entity.setTags(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumb_80(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumb_120(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSize(cursor.getInt(offset + 10));
        entity.setNeedFontId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHistory(cursor.getLong(offset + 12));
        entity.setStyleJsonPath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTheme(cursor.getInt(offset + 14));
        entity.setNeedDown(cursor.getShort(offset + 15) != 0);
        entity.setDownedSuccess(cursor.getShort(offset + 16) != 0);
        entity.setIsNewMustTip(cursor.getShort(offset + 17) != 0);
        entity.setIsHide(cursor.getShort(offset + 18) != 0);
        entity.setHeight(cursor.getInt(offset + 19));
        entity.setIsAssert(cursor.getShort(offset + 20) != 0);
        entity.setIsDraft(cursor.getShort(offset + 21) != 0);
        entity.setFile_tracking_id(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // getFloat narrows the stored REAL value back to float, undoing the widening done in
        // bindValues.
        entity.setFontTopLineDistanceCoefficient(cursor.getFloat(offset + 23));
        entity.setFontLeftLineDistanceCoefficient(cursor.getFloat(offset + 24));
        entity.setOrderBackup(cursor.getLong(offset + 25));
        entity.setThumb_120Backup(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setIsFavourite(cursor.getShort(offset + 27) != 0);
        entity.setNeedMusicId(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setTj_url(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TemplatePreview entity, long rowId) {
        // rowId is the id SQLite assigned to the new row; storing it makes hasKey return true
        // afterwards and lets later updates and deletes locate the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TemplatePreview entity) {
        // Tolerates a null entity by returning null, unlike hasKey.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TemplatePreview entity) {
        // entity must not be null here; an entity whose id is still null, such as one not yet
        // inserted, reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated.
        return true;
    }
    
}
