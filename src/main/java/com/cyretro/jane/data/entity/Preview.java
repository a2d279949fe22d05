/*
 * Holds one preview record for greenDAO persistence, with its catalogue and download fields, a
 * to-one PreviewFlag that carries feature flags (history, draft, favorite, hide, new), and a
 * to-many list of PuzzleResource rows. Relations load lazily through a DaoSession that is attached
 * with __setDaoSession; until then, any lazy load, delete, refresh or update throws DaoException.
 * The "Master" getters prefer the in-memory value and fall back to the lazy loaders, turning a
 * DaoException into a null result. The flag getters read only the in-memory previewFlag, and the
 * flag setters change it through editFlag, creating a PreviewFlag when none is present.
 */
package com.cyretro.jane.data.entity;

import com.cyretro.jane.data.protheus.PreviewFlagBlackBox;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Preview {

    private Long id;
    private String previewId;
    private String name;
    private int type;
    private int category;
    private String categoryName;
    private long order;
    private int statisticsCode;
    private String statisticsUrl;
    private String smallThumbUrl;
    private String thumbUrl;
    private int size;
    private String measure;
    private String relateId;

    private List<String> requisiteFontIds;
    private List<String> requisiteMusicIds;

    private boolean isAsset;
    private boolean isDownloaded;
    private int height;
    private boolean isVertical;

    private String dirPath;

    /**
     * Foreign key of the to-one flag row; getPreviewFlag loads by this value and setPreviewFlag
     * overwrites it with the flag's id.
     */
    private long previewFlagId;

    /**
     * In-memory flag object, filled by getPreviewFlag, setPreviewFlag, setPreviewFlagSimply or
     * editFlag; null makes every isXxx flag query return false.
     */
    private PreviewFlag previewFlag;

    /**
     * Null means "not loaded yet"; getPuzzleResources queries only in that case, so an empty list
     * counts as loaded.
     */
    private List<PuzzleResource> puzzleResources;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PreviewDao myDao;

    /**
     * previewFlagId value for which previewFlag was last loaded or set; null means never resolved,
     * forcing getPreviewFlag to query.
     */
    private transient Long previewFlag__resolvedKey;

    /**
     * Leaves previewFlag, puzzleResources and the DAO session unset, and assigns isAsset and
     * isDownloaded without the coupling that setAsset and setDownloaded apply.
     */
    public Preview(Long id, String previewId, String name, int type, int category,
                   String categoryName, long order, int statisticsCode, String statisticsUrl,
                   String smallThumbUrl, String thumbUrl, int size, String measure, String relateId,
                   List<String> requisiteFontIds, List<String> requisiteMusicIds, boolean isAsset,
                   boolean isDownloaded, int height, boolean isVertical, String dirPath,
                   long previewFlagId) {
        this.id = id;
        this.previewId = previewId;
        this.name = name;
        this.type = type;
        this.category = category;
        this.categoryName = categoryName;
        this.order = order;
        this.statisticsCode = statisticsCode;
        this.statisticsUrl = statisticsUrl;
        this.smallThumbUrl = smallThumbUrl;
        this.thumbUrl = thumbUrl;
        this.size = size;
        this.measure = measure;
        this.relateId = relateId;
        this.requisiteFontIds = requisiteFontIds;
        this.requisiteMusicIds = requisiteMusicIds;
        this.isAsset = isAsset;
        this.isDownloaded = isDownloaded;
        this.height = height;
        this.isVertical = isVertical;
        this.dirPath = dirPath;
        this.previewFlagId = previewFlagId;
    }

    public Preview() {
    }

    public boolean isAsset() {
        return isAsset;
    }

    /**
     * Setting true also forces isDownloaded to true; setting false leaves isDownloaded as it was.
     */
    public void setAsset(boolean asset) {
        isAsset = asset;
        if (isAsset) {
            isDownloaded = true;
        }
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        // While isAsset is true this always stores true, so an asset can never read as not
        // downloaded; for example, setAsset(true) then setDownloaded(false) still leaves
        // isDownloaded true.
        isDownloaded = isAsset ? true : downloaded;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public List<PuzzleResource> getPuzzleResourcesSimply() {
        return puzzleResources;
    }

    /**
     * Returns the cached list when it has elements; otherwise defers to getPuzzleResources, which
     * returns an already-set empty list without querying and queries only when the list is null.
     */
    public List<PuzzleResource> getPuzzleResourcesMaster() {
        // use lazy-loading
        if (puzzleResources != null && !puzzleResources.isEmpty()) {
            return puzzleResources;
        } else {
            // A detached entity with no cached list throws DaoException in getPuzzleResources, so
            // callers get null here instead of an exception.
            try {
                return getPuzzleResources();
            } catch (DaoException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public void setPuzzleResources(List<PuzzleResource> puzzleResources) {
        this.puzzleResources = puzzleResources;
    }

    public PreviewFlag getPreviewFlagSimply() {
        return previewFlag;
    }

    /**
     * Unlike getPreviewFlag, a flag already held in memory is returned as is, so one created by
     * editFlag or setPreviewFlagSimply is not replaced by a reload keyed on previewFlagId.
     */
    public PreviewFlag getPreviewFlagMaster() {
        // use lazy-loading
        if (previewFlag != null) {
            return previewFlag;
        } else {
            try {
                return getPreviewFlag();
            } catch (DaoException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Assigns only the object; previewFlagId and the resolved key stay unchanged, so a later
     * direct getPreviewFlag call may reload and replace it.
     */
    public void setPreviewFlagSimply(PreviewFlag previewFlag) {
        this.previewFlag = previewFlag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPreviewId() {
        return previewId;
    }

    public void setPreviewId(String previewId) {
        this.previewId = previewId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public int getStatisticsCode() {
        return statisticsCode;
    }

    public void setStatisticsCode(int statisticsCode) {
        this.statisticsCode = statisticsCode;
    }

    public String getStatisticsUrl() {
        return statisticsUrl;
    }

    public void setStatisticsUrl(String statisticsUrl) {
        this.statisticsUrl = statisticsUrl;
    }

    public String getSmallThumbUrl() {
        return smallThumbUrl;
    }

    public void setSmallThumbUrl(String smallThumbUrl) {
        this.smallThumbUrl = smallThumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public List<String> getRequisiteFontIds() {
        return requisiteFontIds;
    }

    public void setRequisiteFontIds(List<String> requisiteFontIds) {
        this.requisiteFontIds = requisiteFontIds;
    }

    public List<String> getRequisiteMusicIds() {
        return requisiteMusicIds;
    }

    public void setRequisiteMusicIds(List<String> requisiteMusicIds) {
        this.requisiteMusicIds = requisiteMusicIds;
    }

    public boolean getIsAsset() {
        return this.isAsset;
    }

    /**
     * Unlike setAsset, assigns directly and does not force isDownloaded to true.
     */
    public void setIsAsset(boolean isAsset) {
        this.isAsset = isAsset;
    }

    public boolean getIsDownloaded() {
        return this.isDownloaded;
    }

    /**
     * Unlike setDownloaded, assigns directly, so an asset can be stored as not downloaded here.
     */
    public void setIsDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean getIsVertical() {
        return this.isVertical;
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public long getPreviewFlagId() {
        return previewFlagId;
    }

    public void setPreviewFlagId(long previewFlagId) {
        this.previewFlagId = previewFlagId;
    }

    public boolean isHistory() {
        // Reads only the in-memory flag and never triggers lazy loading, so an entity whose flag
        // was never resolved reports false.
        return previewFlag != null && PreviewFlagBlackBox.isFlagOne(previewFlag.getIntegerFlag());
    }

    public boolean isDraft() {
        return previewFlag != null && PreviewFlagBlackBox.isFlagTwo(previewFlag.getIntegerFlag());
    }

    public boolean isFavorite() {
        return previewFlag != null && PreviewFlagBlackBox.isFlagFour(previewFlag.getIntegerFlag());
    }

    public boolean isHide() {
        return previewFlag != null && PreviewFlagBlackBox.isFlagEight(previewFlag.getIntegerFlag());
    }

    public boolean isNew() {
        return previewFlag != null && PreviewFlagBlackBox.isFlagSixteen(previewFlag.getIntegerFlag());
    }

    /** 设置“是否历史” */
    public void setHistory(boolean flag) {
        // The values 1, 2, 4, 8 and 16 used by these setters are handed to PreviewFlagBlackBox
        // together with the current integer flag; 1 is also the value editFlag treats as history
        // and gives a timestamp.
        editFlag(flag, 1);
    }

    /** 设置“是否草稿” */
    public void setDraft(boolean flag) {
        editFlag(flag, 2);
    }

    /** 设置“是否收藏” */
    public void setFavorite(boolean flag) {
        editFlag(flag, 4);
    }

    /** 设置“是否隐藏” */
    public void setHide(boolean flag) {
        editFlag(flag, 8);
    }

    /** 设置“是否新” */
    public void setNew(boolean flag) {
        editFlag(flag, 16);
    }

    /**
     * 编辑标识
     * @param flag true: 启用某项特征标识
     *             false: 取消某项特征标识
     * @param what 要设置的特征标识条目
     */
    private void editFlag(boolean flag, int what) {
        // Enabling with no flag object creates one whose integer flag is just 'what'; disabling
        // with no flag object does nothing, since there is nothing to clear.
        if (flag) {
            if (previewFlag != null) {
                previewFlag.setFlag(PreviewFlagBlackBox.setFlag(what, previewFlag.getIntegerFlag()));
            } else {
                // The new PreviewFlag is built from this preview's previewId and category;
                // previewFlagId and the resolved key are not updated to point at it.
                previewFlag = new PreviewFlag(this.previewId, this.category, what);
            }
            if (what == 1) {
                // History is the only feature that records a time: enabling it stamps the current
                // millis, and disabling it below resets the stamp to 0.
                previewFlag.setHistoryTimestamp(System.currentTimeMillis());
            }
        } else {
            if (previewFlag != null) {
                previewFlag.setFlag(PreviewFlagBlackBox.clearFlag(what, previewFlag.getIntegerFlag()));
                if (what == 1) {
                    previewFlag.setHistoryTimestamp(0L);
                }
            }
        }
    }

    /** To-one relationship, resolved on first access. */
    public PreviewFlag getPreviewFlag() {
        long __key = this.previewFlagId;
        // Reloads when nothing has been resolved yet or when previewFlagId changed since the last
        // load; otherwise it returns the cached object without touching the session.
        if (previewFlag__resolvedKey == null || !previewFlag__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PreviewFlagDao targetDao = daoSession.getPreviewFlagDao();
            // The query runs outside the lock; only the assignment of the result and its key is
            // synchronized, so concurrent callers may both query but each stores a consistent
            // pair.
            PreviewFlag previewFlagNew = targetDao.load(__key);
            synchronized (this) {
                previewFlag = previewFlagNew;
                previewFlag__resolvedKey = __key;
            }
        }
        return previewFlag;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setPreviewFlag(PreviewFlag previewFlag) {
        // previewFlagId is a primitive long with no null form, so a null target is refused rather
        // than leaving the key dangling.
        if (previewFlag == null) {
            throw new DaoException(
                    "To-one property 'previewFlagId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.previewFlag = previewFlag;
            // Keeps the foreign key and the resolved key in step, so the next getPreviewFlag call
            // returns this object without querying.
            previewFlagId = previewFlag.getId();
            previewFlag__resolvedKey = previewFlagId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations
     * are not persisted, make changes to the target entity.
     */
    public List<PuzzleResource> getPuzzleResources() {
        if (puzzleResources == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PuzzleResourceDao targetDao = daoSession.getPuzzleResourceDao();
            List<PuzzleResource> puzzleResourcesNew =
                    targetDao._queryPreview_PuzzleResources(id);
            synchronized (this) {
                // Checked again under the lock so a list set by another thread or by
                // setPuzzleResources during the query is not overwritten.
                if (puzzleResources == null) {
                    puzzleResources = puzzleResourcesNew;
                }
            }
        }
        return puzzleResources;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPuzzleResources() {
        // Also makes getPuzzleResourcesMaster query again, since it falls through to
        // getPuzzleResources when the list is null.
        puzzleResources = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session, so delete, refresh and
        // update all need the entity attached first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public String getRelateId() {
        return this.relateId;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity; the relation loaders and the delete, refresh and
        // update calls then throw DaoException.
        myDao = (daoSession != null) ? daoSession.getPreviewDao() : null;
    }
}
