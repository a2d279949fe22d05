/*
 * Holds one template preview row with its display, ordering, font and state fields, plus two
 * lazily loaded to-many lists of ResArr and Thumb rows, both queried by this entity's id. The
 * lists and the delete, refresh and update calls need a DaoSession attached through
 * __setDaoSession and throw DaoException otherwise. Each list uses null to mean not loaded; its
 * reset method sets it back to null so the next get queries again, while the setters replace the
 * cached list in memory only. Several boolean fields can be read through both getX and isX, and
 * some written through two setters, each pair touching the same field.
 */
package com.cyretro.jane.data.j5.entity;

import com.cyretro.jane.data.entity.DaoSession;
import com.cyretro.jane.data.entity.TemplatePreviewDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

@Deprecated
public class TemplatePreview
{
    /**
     * Key for the row; getResArrs and getThumbs pass it to their queries, so the lists belong to
     * whatever id is set when they are first loaded.
     */
    private Long id;
    private String name;
    private int type;
    private String restype;
    private int restype_id;
    private long order;
    private int tracking_code;
    private String tags;
    private String thumb_80;
    private String thumb_120;
    private int size;
    private String needFontId;
    private long history;
    private String styleJsonPath;
    /**
     * J5Provider selects by this value: exactly 7, exactly 12, or neither of the two.
     */
    private int theme;
    /**
     * J5Provider only returns rows where this and isAssert are both false.
     */
    private boolean needDown;
    private boolean downedSuccess;
    private boolean isNewMustTip;
    private boolean isHide;
    private int height;
    /**
     * Together with needDown, the second flag J5Provider requires to be false.
     */
    private boolean isAssert;
    private boolean isDraft;
    private String file_tracking_id;
    private float fontTopLineDistanceCoefficient;
    private float fontLeftLineDistanceCoefficient;
    private long orderBackup;
    private String thumb_120Backup;
    private boolean isFavourite;
    private String needMusicId;
    private String tj_url;

    /**
     * Null means not loaded yet; an empty list is a loaded result with no rows and is kept until
     * resetResArrs.
     */
    private List<ResArr> resArrs;

    /**
     * Same null-means-unloaded rule as resArrs, cleared by resetThumbs.
     */
    private List<Thumb> thumbs;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TemplatePreviewDao myDao;

    /**
     * Thirty arguments in field order; many neighbours share a type (thumb_80 and thumb_120, the
     * two float coefficients, the run of booleans), so a swap compiles and silently stores values
     * in the wrong fields.
     */
    public TemplatePreview(Long id, String name, int type, String restype, int restype_id, long order,
            int tracking_code, String tags, String thumb_80, String thumb_120, int size, String needFontId,
            long history, String styleJsonPath, int theme, boolean needDown, boolean downedSuccess,
            boolean isNewMustTip, boolean isHide, int height, boolean isAssert, boolean isDraft,
            String file_tracking_id, float fontTopLineDistanceCoefficient, float fontLeftLineDistanceCoefficient,
            long orderBackup, String thumb_120Backup, boolean isFavourite, String needMusicId, String tj_url)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.restype = restype;
        this.restype_id = restype_id;
        this.order = order;
        this.tracking_code = tracking_code;
        this.tags = tags;
        this.thumb_80 = thumb_80;
        this.thumb_120 = thumb_120;
        this.size = size;
        this.needFontId = needFontId;
        this.history = history;
        this.styleJsonPath = styleJsonPath;
        this.theme = theme;
        this.needDown = needDown;
        this.downedSuccess = downedSuccess;
        this.isNewMustTip = isNewMustTip;
        this.isHide = isHide;
        this.height = height;
        this.isAssert = isAssert;
        this.isDraft = isDraft;
        this.file_tracking_id = file_tracking_id;
        this.fontTopLineDistanceCoefficient = fontTopLineDistanceCoefficient;
        this.fontLeftLineDistanceCoefficient = fontLeftLineDistanceCoefficient;
        this.orderBackup = orderBackup;
        this.thumb_120Backup = thumb_120Backup;
        this.isFavourite = isFavourite;
        this.needMusicId = needMusicId;
        this.tj_url = tj_url;
    }

    /**
     * Leaves references null, numbers zero and flags false; resArrs and thumbs stay null so their
     * first get will query.
     */
    public TemplatePreview()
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getRestype()
    {
        return restype;
    }

    public void setRestype(String restype)
    {
        this.restype = restype;
    }

    public int getRestype_id()
    {
        return restype_id;
    }

    public void setRestype_id(int restype_id)
    {
        this.restype_id = restype_id;
    }

    public long getOrder()
    {
        return order;
    }

    public void setOrder(long order)
    {
        this.order = order;
    }

    public int getTracking_code()
    {
        return tracking_code;
    }

    public void setTracking_code(int tracking_code)
    {
        this.tracking_code = tracking_code;
    }

    public String getTags()
    {
        return tags;
    }

    public void setTags(String tags)
    {
        this.tags = tags;
    }

    public String getThumb_80()
    {
        return thumb_80;
    }

    public void setThumb_80(String thumb_80)
    {
        this.thumb_80 = thumb_80;
    }

    public String getThumb_120()
    {
        return thumb_120;
    }

    public void setThumb_120(String thumb_120)
    {
        this.thumb_120 = thumb_120;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public String getNeedFontId()
    {
        return needFontId;
    }

    public void setNeedFontId(String needFontId)
    {
        this.needFontId = needFontId;
    }

    public long getHistory()
    {
        return history;
    }

    public void setHistory(long history)
    {
        this.history = history;
    }

    public String getStyleJsonPath()
    {
        return styleJsonPath;
    }

    public void setStyleJsonPath(String styleJsonPath)
    {
        this.styleJsonPath = styleJsonPath;
    }

    public int getTheme()
    {
        return theme;
    }

    public void setTheme(int theme)
    {
        this.theme = theme;
    }

    /**
     * Reads the same field as isNeedDown below; either may be used.
     */
    public boolean getNeedDown()
    {
        return needDown;
    }

    public void setNeedDown(boolean needDown)
    {
        this.needDown = needDown;
    }

    public boolean getDownedSuccess()
    {
        return downedSuccess;
    }

    public void setDownedSuccess(boolean downedSuccess)
    {
        this.downedSuccess = downedSuccess;
    }

    /**
     * setIsNewMustTip and setNewMustTip both write this field, so whichever runs last wins.
     */
    public boolean getIsNewMustTip()
    {
        return isNewMustTip;
    }

    public void setIsNewMustTip(boolean isNewMustTip)
    {
        this.isNewMustTip = isNewMustTip;
    }

    public boolean getIsHide()
    {
        return isHide;
    }

    public void setIsHide(boolean isHide)
    {
        this.isHide = isHide;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public boolean getIsAssert()
    {
        return isAssert;
    }

    public void setIsAssert(boolean isAssert)
    {
        this.isAssert = isAssert;
    }

    public boolean getIsDraft()
    {
        return isDraft;
    }

    public void setIsDraft(boolean isDraft)
    {
        this.isDraft = isDraft;
    }

    public String getFile_tracking_id()
    {
        return file_tracking_id;
    }

    public void setFile_tracking_id(String file_tracking_id)
    {
        this.file_tracking_id = file_tracking_id;
    }

    public float getFontTopLineDistanceCoefficient()
    {
        return fontTopLineDistanceCoefficient;
    }

    public void setFontTopLineDistanceCoefficient(float fontTopLineDistanceCoefficient)
    {
        this.fontTopLineDistanceCoefficient = fontTopLineDistanceCoefficient;
    }

    public float getFontLeftLineDistanceCoefficient()
    {
        return fontLeftLineDistanceCoefficient;
    }

    public void setFontLeftLineDistanceCoefficient(float fontLeftLineDistanceCoefficient)
    {
        this.fontLeftLineDistanceCoefficient = fontLeftLineDistanceCoefficient;
    }

    public long getOrderBackup()
    {
        return orderBackup;
    }

    public void setOrderBackup(long orderBackup)
    {
        this.orderBackup = orderBackup;
    }

    public String getThumb_120Backup()
    {
        return thumb_120Backup;
    }

    public void setThumb_120Backup(String thumb_120Backup)
    {
        this.thumb_120Backup = thumb_120Backup;
    }

    public boolean getIsFavourite()
    {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite)
    {
        this.isFavourite = isFavourite;
    }

    public String getNeedMusicId()
    {
        return needMusicId;
    }

    public void setNeedMusicId(String needMusicId)
    {
        this.needMusicId = needMusicId;
    }

    public String getTj_url()
    {
        return tj_url;
    }

    public void setTj_url(String tj_url)
    {
        this.tj_url = tj_url;
    }

    /**
     * Second read accessor for needDown; it returns exactly what getNeedDown returns.
     */
    public boolean isNeedDown()
    {
        return this.needDown;
    }

    /**
     * Same field as getDownedSuccess; setDownedSuccess is its only setter.
     */
    public boolean isDownedSuccess()
    {
        return this.downedSuccess;
    }

    public boolean isNewMustTip()
    {
        return this.isNewMustTip;
    }

    public void setNewMustTip(boolean isNewMustTip)
    {
        this.isNewMustTip = isNewMustTip;
    }

    /**
     * Same field as getIsHide; setHide and setIsHide both write it.
     */
    public boolean isHide()
    {
        return this.isHide;
    }

    public void setHide(boolean isHide)
    {
        this.isHide = isHide;
    }

    public boolean isAssert()
    {
        return this.isAssert;
    }

    /**
     * Writes isAssert, the same field as setIsAssert; J5Provider's queries exclude rows stored
     * with it true.
     */
    public void setAssert(boolean isAssert)
    {
        this.isAssert = isAssert;
    }

    /**
     * Same field as getIsDraft; setDraft and setIsDraft are interchangeable.
     */
    public boolean isDraft()
    {
        return this.isDraft;
    }

    public void setDraft(boolean isDraft)
    {
        this.isDraft = isDraft;
    }

    /**
     * Same field as getIsFavourite, written by both setFavourite and setIsFavourite.
     */
    public boolean isFavourite()
    {
        return this.isFavourite;
    }

    public void setFavourite(boolean isFavourite)
    {
        this.isFavourite = isFavourite;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Returns null instead of throwing when detached from the DAO context.
     */
    public List<ResArr> getResArrsMaster()
    {
        List<ResArr> resArrs;
        // A cached list, whether loaded earlier or set through setResArrs, is returned as is
        // without any query; only a null cache triggers a lookup through getResArrs.
        if (this.resArrs != null)
        {
            resArrs = this.resArrs;
        }
        else
        {
            resArrs = null;
            try
            {
                resArrs = getResArrs();
            }
            catch (DaoException e)
            {
            }
        }
        return resArrs;
    }

    /**
     * Replaces the cache in memory only, without the lock used by resetResArrs, and nothing is
     * written to the database; passing null makes the next getResArrs query again.
     */
    public void setResArrs(List<ResArr> resArrs)
    {
        this.resArrs = resArrs;
    }

    /**
     * Same in-memory replacement for thumbs; passing null forces the next getThumbs to query.
     */
    public void setThumbs(List<Thumb> thumbs)
    {
        this.thumbs = thumbs;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ResArr> getResArrs()
    {
        // Example: a first call with id 4 and an attached session queries the ResArr rows for 4
        // and caches them; after setId(9) the same cached list is still returned until
        // resetResArrs.
        if (resArrs == null)
        {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null)
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query; the check inside the
            // lock keeps the first stored list, the second result is dropped, and both callers
            // then return the field.
            List<ResArr> resArrsNew = daoSession.getResArrDao()._queryTemplatePreview_ResArrs(id);
            synchronized (this)
            {
                if (resArrs == null)
                {
                    resArrs = resArrsNew;
                }
            }
        }
        return resArrs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetResArrs()
    {
        // Holds the same monitor as the store in getResArrs, so a reset and a store do not
        // interleave; a query already running can still store its result after the reset.
        resArrs = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Thumb> getThumbs()
    {
        // Follows the same steps as getResArrs, using the ThumbDao query keyed by id and the
        // thumbs cache.
        if (thumbs == null)
        {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null)
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Thumb> thumbsNew = daoSession.getThumbDao()._queryTemplatePreview_Thumbs(id);
            synchronized (this)
            {
                // As with resArrs, a second concurrent query result is discarded here in favour of
                // the list already stored.
                if (thumbs == null)
                {
                    thumbs = thumbsNew;
                }
            }
        }
        return thumbs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetThumbs()
    {
        // Synchronized on this, the same monitor getThumbs locks when storing, so a reset cannot
        // interleave with that store.
        thumbs = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete()
    {
        // Throws DaoException before touching the database when no session has been attached or
        // __setDaoSession was given null.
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
        // Passing null detaches the entity: myDao becomes null, so delete, refresh and update
        // throw, and the list getters throw once their cache is null.
        myDao = daoSession != null ? daoSession.getTemplatePreviewDao() : null;
    }

}
