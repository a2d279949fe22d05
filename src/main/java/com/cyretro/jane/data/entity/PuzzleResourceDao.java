package com.cyretro.jane.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PUZZLE_RESOURCE".
*/
public class PuzzleResourceDao extends AbstractDao<PuzzleResource, Long> {

    public static final String TABLENAME = "PUZZLE_RESOURCE";

    /**
     * Properties of entity PuzzleResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PreviewId = new Property(1, long.class, "previewId", false, "PREVIEW_ID");
        public final static Property MinPicNum = new Property(2, int.class, "minPicNum", false, "MIN_PIC_NUM");
        public final static Property MaxPicNum = new Property(3, int.class, "maxPicNum", false, "MAX_PIC_NUM");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property FilePath = new Property(5, String.class, "filePath", false, "FILE_PATH");
        public final static Property PuzzleResourcePreviewId = new Property(6, long.class, "puzzleResourcePreviewId", false, "PUZZLE_RESOURCE_PREVIEW_ID");
    }

    private DaoSession daoSession;

    public PuzzleResourceDao(DaoConfig config) {
        super(config);
    }
    
    public PuzzleResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUZZLE_RESOURCE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PREVIEW_ID\" INTEGER NOT NULL ," + // 1: previewId
                "\"MIN_PIC_NUM\" INTEGER NOT NULL ," + // 2: minPicNum
                "\"MAX_PIC_NUM\" INTEGER NOT NULL ," + // 3: maxPicNum
                "\"URL\" TEXT," + // 4: url
                "\"FILE_PATH\" TEXT," + // 5: filePath
                "\"PUZZLE_RESOURCE_PREVIEW_ID\" INTEGER NOT NULL);"); // 6: puzzleResourcePreviewId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUZZLE_RESOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PuzzleResource entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPreviewId());
        stmt.bindLong(3, entity.getMinPicNum());
        stmt.bindLong(4, entity.getMaxPicNum());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(6, filePath);
        }
        stmt.bindLong(7, entity.getPuzzleResourcePreviewId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PuzzleResource entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPreviewId());
        stmt.bindLong(3, entity.getMinPicNum());
        stmt.bindLong(4, entity.getMaxPicNum());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(6, filePath);
        }
        stmt.bindLong(7, entity.getPuzzleResourcePreviewId());
    }

    @Override
    protected final void attachEntity(PuzzleResource entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PuzzleResource readEntity(Cursor cursor, int offset) {
        return new PuzzleResource(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // previewId
            cursor.getInt(offset + 2), // minPicNum
            cursor.getInt(offset + 3), // maxPicNum
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // filePath
            cursor.getLong(offset + 6) // puzzleResourcePreviewId
        );
    }
     
    @Override
    public void readEntity(Cursor cursor, PuzzleResource entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPreviewId(cursor.getLong(offset + 1));
        entity.setMinPicNum(cursor.getInt(offset + 2));
        entity.setMaxPicNum(cursor.getInt(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFilePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPuzzleResourcePreviewId(cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PuzzleResource entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PuzzleResource entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PuzzleResource entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    private Query<PuzzleResource> preview_PuzzleResourcesQuery;

    /** Internal query to resolve the "puzzleResources" to-many relationship of Preview. */
    public List<PuzzleResource> _queryPreview_PuzzleResources(long previewId) {
        synchronized (this) {
            if (preview_PuzzleResourcesQuery == null) {
                QueryBuilder<PuzzleResource> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.PreviewId.eq(null));
                preview_PuzzleResourcesQuery = queryBuilder.build();
            }
        }
        Query<PuzzleResource> query = preview_PuzzleResourcesQuery.forCurrentThread();
        query.setParameter(0, previewId);
        return query.list();
    }

}
