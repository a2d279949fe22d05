/*
 * Holds one resource row and a to-one link to PreviewDic that shares its key: the PreviewDic is
 * loaded by this entity's own id. A DaoSession must first be attached through __setDaoSession; it
 * supplies both the PreviewDicDao used for the link and the ResArrDao behind delete, refresh and
 * update, each of which throws DaoException while detached.
 */
package com.cyretro.jane.data.j5.entity;

import com.cyretro.jane.data.entity.DaoSession;
import com.cyretro.jane.data.entity.ResArrDao;

import org.greenrobot.greendao.DaoException;

@Deprecated
public class ResArr
{
    private Long id;
    private long res_id;
    private String info;
    private String proportion;
    private int maxPicNum;
    private int minPicNum;
    private String infoBackup;

    /**
     * Cached PreviewDic; only meaningful together with previewDic__resolvedKey, which records the
     * id it was loaded for.
     */
    private PreviewDic previewDic;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient ResArrDao myDao;
    /**
     * Id the cache was resolved for; null means not resolved yet, and any mismatch with id makes
     * getPreviewDic load again.
     */
    private transient Long previewDic__resolvedKey;

    public ResArr(Long id, long res_id, String info, String proportion, int maxPicNum, int minPicNum,
            String infoBackup)
    {
        this.id = id;
        this.res_id = res_id;
        this.info = info;
        this.proportion = proportion;
        this.maxPicNum = maxPicNum;
        this.minPicNum = minPicNum;
        this.infoBackup = infoBackup;
    }

    public ResArr()
    {
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public long getRes_id()
    {
        return res_id;
    }

    public void setRes_id(long res_id)
    {
        this.res_id = res_id;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public String getProportion()
    {
        return proportion;
    }

    public void setProportion(String proportion)
    {
        this.proportion = proportion;
    }

    public int getMaxPicNum()
    {
        return maxPicNum;
    }

    public void setMaxPicNum(int maxPicNum)
    {
        this.maxPicNum = maxPicNum;
    }

    public int getMinPicNum()
    {
        return minPicNum;
    }

    public void setMinPicNum(int minPicNum)
    {
        this.minPicNum = minPicNum;
    }

    public String getInfoBackup()
    {
        return infoBackup;
    }

    public void setInfoBackup(String infoBackup)
    {
        this.infoBackup = infoBackup;
    }

    /** To-one relationship, resolved on first access; null when detached from the DAO context. */
    public PreviewDic getPreviewDicMaster()
    {
        PreviewDic previewDic;
        // A non-null cache is returned even if id has changed since it was loaded; only a null
        // cache leads to a lookup, whose DaoException is swallowed so a detached entity yields
        // null.
        if (this.previewDic != null)
        {
            previewDic = this.previewDic;
        }
        else
        {
            previewDic = null;
            try
            {
                previewDic = getPreviewDic();
            }
            catch (DaoException e)
            {
            }
        }
        return previewDic;
    }

    /**
     * Sets only the cache, leaving id and previewDic__resolvedKey untouched, so a later
     * getPreviewDic reloads over it whenever the resolved key does not match id.
     */
    public void setPreviewDicSimply(PreviewDic previewDic)
    {
        this.previewDic = previewDic;
    }

    /** To-one relationship, resolved on first access. */
    public PreviewDic getPreviewDic()
    {
        Long __key = this.id;
        // Example: resolved for id 5, then setId(6) makes the keys differ and triggers a load for
        // 6; a load that finds no row caches null with key 6, so later calls return null without
        // querying.
        if (previewDic__resolvedKey == null || !previewDic__resolvedKey.equals(__key))
        {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null)
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            PreviewDic previewDicNew = daoSession.getPreviewDicDao().load(__key);
            // The load runs outside the lock; the lock only keeps the cached object and its key
            // written as a pair.
            synchronized (this)
            {
                previewDic = previewDicNew;
                previewDic__resolvedKey = __key;
            }
        }
        return previewDic;
    }

    public void setPreviewDic(PreviewDic previewDic)
    {
        synchronized (this)
        {
            this.previewDic = previewDic;
            // Attaching a PreviewDic overwrites this entity's own id with the PreviewDic's id, and
            // clearing it with null sets id to null.
            id = previewDic == null ? null : previewDic.getId();
            previewDic__resolvedKey = id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession)
    {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getResArrDao() : null;
    }

}
