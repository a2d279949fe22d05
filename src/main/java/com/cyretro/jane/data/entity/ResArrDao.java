package com.cyretro.jane.data.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyretro.jane.data.j5.entity.ResArr;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "RES_ARR".
*/
public class ResArrDao extends AbstractDao<ResArr, Long> {

    public static final String TABLENAME = "RES_ARR";

    /**
     * Properties of entity ResArr.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Res_id = new Property(1, long.class, "res_id", false, "RES_ID");
        public final static Property Info = new Property(2, String.class, "info", false, "INFO");
        public final static Property Proportion = new Property(3, String.class, "proportion", false, "PROPORTION");
        public final static Property MaxPicNum = new Property(4, int.class, "maxPicNum", false, "MAX_PIC_NUM");
        public final static Property MinPicNum = new Property(5, int.class, "minPicNum", false, "MIN_PIC_NUM");
        public final static Property InfoBackup = new Property(6, String.class, "infoBackup", false, "INFO_BACKUP");
    }

    private DaoSession daoSession;

    private Query<ResArr> templatePreview_ResArrsQuery;

    public ResArrDao(DaoConfig config) {
        super(config);
    }
    
    public ResArrDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RES_ARR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RES_ID\" INTEGER NOT NULL ," + // 1: res_id
                "\"INFO\" TEXT," + // 2: info
                "\"PROPORTION\" TEXT," + // 3: proportion
                "\"MAX_PIC_NUM\" INTEGER NOT NULL ," + // 4: maxPicNum
                "\"MIN_PIC_NUM\" INTEGER NOT NULL ," + // 5: minPicNum
                "\"INFO_BACKUP\" TEXT);"); // 6: infoBackup
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RES_ARR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ResArr entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRes_id());
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }
 
        String proportion = entity.getProportion();
        if (proportion != null) {
            stmt.bindString(4, proportion);
        }
        stmt.bindLong(5, entity.getMaxPicNum());
        stmt.bindLong(6, entity.getMinPicNum());
 
        String infoBackup = entity.getInfoBackup();
        if (infoBackup != null) {
            stmt.bindString(7, infoBackup);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ResArr entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRes_id());
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(3, info);
        }
 
        String proportion = entity.getProportion();
        if (proportion != null) {
            stmt.bindString(4, proportion);
        }
        stmt.bindLong(5, entity.getMaxPicNum());
        stmt.bindLong(6, entity.getMinPicNum());
 
        String infoBackup = entity.getInfoBackup();
        if (infoBackup != null) {
            stmt.bindString(7, infoBackup);
        }
    }

    @Override
    protected final void attachEntity(ResArr entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ResArr readEntity(Cursor cursor, int offset) {
        return new ResArr(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // res_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // info
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // proportion
            cursor.getInt(offset + 4), // maxPicNum
            cursor.getInt(offset + 5), // minPicNum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // infoBackup
        );
    }
     
    @Override
    public void readEntity(Cursor cursor, ResArr entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRes_id(cursor.getLong(offset + 1));
        entity.setInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProportion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMaxPicNum(cursor.getInt(offset + 4));
        entity.setMinPicNum(cursor.getInt(offset + 5));
        entity.setInfoBackup(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ResArr entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ResArr entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ResArr entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "resArrs" to-many relationship of TemplatePreview. */
    public List<ResArr> _queryTemplatePreview_ResArrs(long res_id) {
        synchronized (this) {
            if (templatePreview_ResArrsQuery == null) {
                QueryBuilder<ResArr> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Res_id.eq(null));
                templatePreview_ResArrsQuery = queryBuilder.build();
            }
        }
        Query<ResArr> query = templatePreview_ResArrsQuery.forCurrentThread();
        query.setParameter(0, res_id);
        return query.list();
    }

}
