/*
 * Maps Preview objects to rows of the PREVIEW table and back through greenDAO's AbstractDao. The
 * bindValues pair writes the entity's 22 fields into statement parameters 1–22, and readKey and
 * the readEntity pair read them from cursor columns offset+0 to offset+21. Because of that, the
 * Properties ordinals, the column order in createTable, the bind indexes minus one and the cursor
 * offsets all have to agree. Two list fields pass through their own StringListConverter in both
 * directions. The deep-loading methods join a PREVIEW_FLAG row onto each preview through
 * PREVIEW_FLAG_ID and depend on the DaoSession handed to the two-argument constructor.
 */
package com.cyretro.jane.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyretro.jane.data.protheus.StringListConverter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "PREVIEW".
 */
public class PreviewDao extends AbstractDao<Preview, Long> {

    public static final String TABLENAME = "PREVIEW";

    /**
     * Properties of entity Preview.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: it is the bind index minus one and the cursor
         * offset used in readEntity. The fourth argument marks id as the primary key, stored in
         * the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PreviewId = new Property(1, String.class, "previewId", false, "PREVIEW_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Category = new Property(4, int.class, "category", false, "CATEGORY");
        public final static Property CategoryName = new Property(5, String.class, "categoryName", false, "CATEGORY_NAME");
        /**
         * ORDER is an SQL keyword, so this column name only works because every column name in the
         * generated SQL is wrapped in double quotes.
         */
        public final static Property Order = new Property(6, long.class, "order", false, "ORDER");
        public final static Property StatisticsCode = new Property(7, int.class, "statisticsCode", false, "STATISTICS_CODE");
        public final static Property StatisticsUrl = new Property(8, String.class, "statisticsUrl", false, "STATISTICS_URL");
        public final static Property SmallThumbUrl = new Property(9, String.class, "smallThumbUrl", false, "SMALL_THUMB_URL");
        public final static Property ThumbUrl = new Property(10, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property Size = new Property(11, int.class, "size", false, "SIZE");
        public final static Property Measure = new Property(12, String.class, "measure", false, "MEASURE");
        public final static Property RelateId = new Property(13, String.class, "relateId", false, "RELATE_ID");
        /**
         * Typed String here because the column holds TEXT, while the entity holds a List<String>;
         * requisiteFontIdsConverter translates between them.
         */
        public final static Property RequisiteFontIds = new Property(14, String.class, "requisiteFontIds", false, "REQUISITE_FONT_IDS");
        public final static Property RequisiteMusicIds = new Property(15, String.class, "requisiteMusicIds", false, "REQUISITE_MUSIC_IDS");
        public final static Property IsAsset = new Property(16, boolean.class, "isAsset", false, "IS_ASSET");
        public final static Property IsDownloaded = new Property(17, boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        public final static Property Height = new Property(18, int.class, "height", false, "HEIGHT");
        public final static Property IsVertical = new Property(19, boolean.class, "isVertical", false, "IS_VERTICAL");
        public final static Property DirPath = new Property(20, String.class, "dirPath", false, "DIR_PATH");
        /**
         * Holds the _id of the PREVIEW_FLAG row matched by the LEFT JOIN in getSelectDeep. It is a
         * primitive long in a NOT NULL column, so every preview stores some value here.
         */
        public final static Property PreviewFlagId = new Property(21, long.class, "previewFlagId", false, "PREVIEW_FLAG_ID");
    }

    /**
     * One converter per list column. bindValues uses it to turn the list into the stored text, and
     * readEntity uses it to turn that text back into a list. A null list skips the converter and
     * is stored as SQL NULL.
     */
    private final StringListConverter requisiteFontIdsConverter = new StringListConverter();
    private final StringListConverter requisiteMusicIdsConverter = new StringListConverter();

    /**
     * Read by attachEntity, getSelectDeep and loadCurrentDeep to reach the session and the
     * PreviewFlag DAO.
     */
    private DaoSession daoSession;

    /**
     * Holds the SELECT ... LEFT JOIN text that getSelectDeep builds once and every deep query
     * reuses.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so the deep-loading methods and attachEntity's session handoff need
     * the two-argument constructor.
     */
    public PreviewDao(DaoConfig config) {
        super(config);
    }

    public PreviewDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is also applied to the CREATE INDEX below, so with ifNotExists both
        // statements do nothing when the objects already exist.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id means a row inserted with a NULL id gets a fresh key from SQLite
        // that is never taken from a deleted row. PREVIEW_ID and CATEGORY_NAME are NOT NULL text,
        // so every entity must supply them.
        db.execSQL("CREATE TABLE " + constraint + "\"PREVIEW\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PREVIEW_ID\" TEXT NOT NULL ," + // 1: previewId
                "\"NAME\" TEXT," + // 2: name
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"CATEGORY\" INTEGER NOT NULL ," + // 4: category
                "\"CATEGORY_NAME\" TEXT NOT NULL ," + // 5: categoryName
                "\"ORDER\" INTEGER NOT NULL ," + // 6: order
                "\"STATISTICS_CODE\" INTEGER NOT NULL ," + // 7: statisticsCode
                "\"STATISTICS_URL\" TEXT," + // 8: statisticsUrl
                "\"SMALL_THUMB_URL\" TEXT," + // 9: smallThumbUrl
                "\"THUMB_URL\" TEXT," + // 10: thumbUrl
                "\"SIZE\" INTEGER NOT NULL ," + // 11: size
                "\"MEASURE\" TEXT," + // 12: measure
                "\"RELATE_ID\" TEXT," + // 13: relateId
                "\"REQUISITE_FONT_IDS\" TEXT," + // 14: requisiteFontIds
                "\"REQUISITE_MUSIC_IDS\" TEXT," + // 15: requisiteMusicIds
                "\"IS_ASSET\" INTEGER NOT NULL ," + // 16: isAsset
                "\"IS_DOWNLOADED\" INTEGER NOT NULL ," + // 17: isDownloaded
                "\"HEIGHT\" INTEGER NOT NULL ," + // 18: height
                "\"IS_VERTICAL\" INTEGER NOT NULL ," + // 19: isVertical
                "\"DIR_PATH\" TEXT," + // 20: dirPath
                "\"PREVIEW_FLAG_ID\" INTEGER NOT NULL );"); // 21: previewFlagId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_PREVIEW_CATEGORY ON \"PREVIEW\"" +
                " (\"CATEGORY\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes IDX_PREVIEW_CATEGORY, since SQLite drops a table's
        // indexes with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PREVIEW\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Preview entity) {
        // The statement is reused across entities, so the previous entity's bindings must be wiped
        // first. Any parameter not bound below then stays NULL, which is how null fields reach the
        // database.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so the insert writes NULL into _id and SQLite
        // picks the key; updateKeyAfterInsert then copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because PREVIEW_ID is declared NOT NULL; CATEGORY_NAME at
        // index 6 is handled the same way.
        stmt.bindString(2, entity.getPreviewId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getCategory());
        stmt.bindString(6, entity.getCategoryName());
        stmt.bindLong(7, entity.getOrder());
        stmt.bindLong(8, entity.getStatisticsCode());

        String statisticsUrl = entity.getStatisticsUrl();
        if (statisticsUrl != null) {
            stmt.bindString(9, statisticsUrl);
        }

        String smallThumbUrl = entity.getSmallThumbUrl();
        if (smallThumbUrl != null) {
            stmt.bindString(10, smallThumbUrl);
        }

        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(11, thumbUrl);
        }
        stmt.bindLong(12, entity.getSize());

        String measure = entity.getMeasure();
        if (measure != null) {
            stmt.bindString(13, measure);
        }

        String relateId = entity.getRelateId();
        if (relateId != null) {
            stmt.bindString(14, relateId);
        }

        // An empty list still goes through the converter and is stored as its text form. Only a
        // null list is stored as NULL, and readEntity turns that back into null.
        List<String> requisiteFontIds = entity.getRequisiteFontIds();
        if (requisiteFontIds != null) {
            stmt.bindString(15, requisiteFontIdsConverter.convert(requisiteFontIds));
        }

        List<String> requisiteMusicIds = entity.getRequisiteMusicIds();
        if (requisiteMusicIds != null) {
            stmt.bindString(16, requisiteMusicIdsConverter.convert(requisiteMusicIds));
        }
        // Booleans are written as 1 or 0 into INTEGER columns; readEntity treats any nonzero value
        // as true.
        stmt.bindLong(17, entity.getIsAsset() ? 1L : 0L);
        stmt.bindLong(18, entity.getIsDownloaded() ? 1L : 0L);
        stmt.bindLong(19, entity.getHeight());
        stmt.bindLong(20, entity.getIsVertical() ? 1L : 0L);

        String dirPath = entity.getDirPath();
        if (dirPath != null) {
            stmt.bindString(21, dirPath);
        }
        stmt.bindLong(22, entity.getPreviewFlagId());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. The two
     * must stay identical in index order and null handling, because the base class calls whichever
     * overload matches the statement it holds.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Preview entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getPreviewId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getCategory());
        stmt.bindString(6, entity.getCategoryName());
        stmt.bindLong(7, entity.getOrder());
        stmt.bindLong(8, entity.getStatisticsCode());

        String statisticsUrl = entity.getStatisticsUrl();
        if (statisticsUrl != null) {
            stmt.bindString(9, statisticsUrl);
        }

        String smallThumbUrl = entity.getSmallThumbUrl();
        if (smallThumbUrl != null) {
            stmt.bindString(10, smallThumbUrl);
        }

        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(11, thumbUrl);
        }
        stmt.bindLong(12, entity.getSize());

        String measure = entity.getMeasure();
        if (measure != null) {
            stmt.bindString(13, measure);
        }

        String relateId = entity.getRelateId();
        if (relateId != null) {
            stmt.bindString(14, relateId);
        }

        List<String> requisiteFontIds = entity.getRequisiteFontIds();
        if (requisiteFontIds != null) {
            stmt.bindString(15, requisiteFontIdsConverter.convert(requisiteFontIds));
        }

        List<String> requisiteMusicIds = entity.getRequisiteMusicIds();
        if (requisiteMusicIds != null) {
            stmt.bindString(16, requisiteMusicIdsConverter.convert(requisiteMusicIds));
        }
        stmt.bindLong(17, entity.getIsAsset() ? 1L: 0L);
        stmt.bindLong(18, entity.getIsDownloaded() ? 1L: 0L);
        stmt.bindLong(19, entity.getHeight());
        stmt.bindLong(20, entity.getIsVertical() ? 1L: 0L);

        String dirPath = entity.getDirPath();
        if (dirPath != null) {
            stmt.bindString(21, dirPath);
        }
        stmt.bindLong(22, entity.getPreviewFlagId());
    }

    @Override
    protected final void attachEntity(Preview entity) {
        // After the base class registers the entity, the entity receives this DAO's session so it
        // can reach other DAOs. After the one-argument constructor, the session handed over is
        // null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from any block of columns, such as the Preview part of a
        // joined row; _id is the first column of that block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Preview readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0–21. Each nullable column is tested with isNull first so
        // the field gets a real null, since the primitive getters cannot return one. NOT NULL
        // columns are read directly.
        return new Preview(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // previewId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.getInt(offset + 3), // type
                cursor.getInt(offset + 4), // category
                cursor.getString(offset + 5), // categoryName
                cursor.getLong(offset + 6), // order
                cursor.getInt(offset + 7), // statisticsCode
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // statisticsUrl
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // smallThumbUrl
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thumbUrl
                cursor.getInt(offset + 11), // size
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // measure
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // relateId
                cursor.isNull(offset + 14) ? null : requisiteFontIdsConverter.convert(cursor.getString(offset + 14)), // requisiteFontIds
                cursor.isNull(offset + 15) ? null : requisiteMusicIdsConverter.convert(cursor.getString(offset + 15)), // requisiteMusicIds
                cursor.getShort(offset + 16) != 0, // isAsset
                cursor.getShort(offset + 17) != 0, // isDownloaded
                cursor.getInt(offset + 18), // height
                cursor.getShort(offset + 19) != 0, // isVertical
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // dirPath
                cursor.getLong(offset + 21) // previewFlagId
        );
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Preview entity, int offset) {
        // Refills an existing entity instead of building a new one, using the same offsets and
        // null handling as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPreviewId(cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setCategory(cursor.getInt(offset + 4));
        entity.setCategoryName(cursor.getString(offset + 5));
        entity.setOrder(cursor.getLong(offset + 6));
        entity.setStatisticsCode(cursor.getInt(offset + 7));
        entity.setStatisticsUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSmallThumbUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThumbUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSize(cursor.getInt(offset + 11));
        entity.setMeasure(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRelateId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRequisiteFontIds(cursor.isNull(offset + 14) ? null : requisiteFontIdsConverter.convert(cursor.getString(offset + 14)));
        entity.setRequisiteMusicIds(cursor.isNull(offset + 15) ? null : requisiteMusicIdsConverter.convert(cursor.getString(offset + 15)));
        entity.setIsAsset(cursor.getShort(offset + 16) != 0);
        entity.setIsDownloaded(cursor.getShort(offset + 17) != 0);
        entity.setHeight(cursor.getInt(offset + 18));
        entity.setIsVertical(cursor.getShort(offset + 19) != 0);
        entity.setDirPath(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPreviewFlagId(cursor.getLong(offset + 21));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(Preview entity, long rowId) {
        // rowId is the key SQLite assigned on insert; writing it into the entity lets later getKey
        // and hasKey calls see the stored row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Preview entity) {
        // Returns null for a null entity instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Preview entity) {
        // Calls getId on the argument directly, so unlike getKey it needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built on first call and cached in selectDeep. This DAO's columns get alias T and come first,
     * followed by the PreviewFlag DAO's columns under T0; loadCurrentDeep relies on that order.
     * The LEFT JOIN keeps previews with no matching flag row, and the trailing space lets callers
     * append a WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPreviewFlagDao().getAllColumns());
            builder.append(" FROM PREVIEW T");
            builder.append(" LEFT JOIN PREVIEW_FLAG T0 ON T.\"PREVIEW_FLAG_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected Preview loadCurrentDeep(Cursor cursor, boolean lock) {
        // Preview's 22 columns are read from cursor index 0. The PreviewFlag block starts right
        // after them, so offset here is 22.
        Preview entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;
        PreviewFlag previewFlag = loadCurrentOther(daoSession.getPreviewFlagDao(), cursor, offset);
        // Under the LEFT JOIN, a preview with no matching flag row gives an empty flag block. When
        // that load yields null, the preview's flag is left as it was.
        if (previewFlag != null) {
            entity.setPreviewFlag(previewFlag);
        }
        return entity;
    }

    public Preview loadDeep(Long key) {
        // Only single-column keys are allowed, because the WHERE clause built below binds exactly
        // one value.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Appends an equality test on T's primary-key column with one ? placeholder. The key fills
        // it as its decimal string, so key 42 is passed as "42".
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            // No row returns null, and more than one row throws with the row count. The single row
            // found is loaded with lock=true because nothing else holds the identity scope lock
            // during this call.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the early return and the exception.
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new Preview objects. */
    public List<Preview> loadAllDeepFromCursor(Cursor cursor) {
        // Leaves the cursor open; loadDeepAllAndCloseCursor is the variant that closes it. count
        // presizes the list and reserves room in the identity scope.
        int count = cursor.getCount();
        List<Preview> list = new ArrayList<Preview>(count);

        // An empty cursor returns an empty list without ever locking the identity scope.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch, so each row is loaded with lock=false.
            // The finally block releases the lock even if a row fails to load.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Closes the cursor even when reading a row throws; queryDeep depends on this for cleanup.
     */
    protected List<Preview> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Preview> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the cached text, which ends in a space, so it must
        // start with a clause keyword and name columns through the T and T0 aliases. For example,
        // queryDeep("WHERE T.\"CATEGORY\"=?", "3") returns the previews of category 3 with their
        // flags attached. selectionArg fills the ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
