/*
 * Represents one template as the app's UI and JSON layer use it, and can be bound to a greenDAO
 * session so its resource list loads lazily. Most boxed properties are read through getters that
 * replace a null field with a default and store that default back. A freshly built instance
 * therefore reports type 0, order 0, size 0, height 0, theme -1, history -1 and asset true, with
 * the other flags false. The download-state accessors share one field, and the new-arrival setter
 * also drives newTimestamp. Transient fields hold download helpers and parsed style or draft
 * objects that Java serialization skips, and clone produces a copy that carries at most one
 * resource.
 */
package cn.garmevio.dao;

import cn.garmevio.DraftBox.Draft;
import cn.garmevio.download.FontsResDonLoad;
import cn.garmevio.jane.download.FontResDownload;
import cn.garmevio.jane.download.MusicResDownload;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.jsonBean.StyleBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemplatePreview implements Serializable, Cloneable {
    /** Width of one order band: TemplatePreviewUtils gives types 0, 1, -1 and -2 a band each. */
    public static final long ORDER_FACTOR = 100000000L;

    private long id;
    private Long orderBackup;
    private String thumb_120Backup;
    private Float fontTopLineDistanceCoefficient;
    private Float fontLeftLineDistanceCoefficient;

    /** Used to resolve relations (greenDAO) */
    private transient DaoSession daoSession;
    private transient TemplatePreviewDao myDao;
    private String name;
    private Integer type;
    private Boolean isAssert;
    private String restype;
    private boolean isVertical;
    @Deprecated
    private Integer restype_id;


    private Integer size;
    private Long order;
    private Boolean isFavourite;
    private Integer theme;
    private String file_tracking_id;

    private Integer tracking_code;

    private String thumb_120;
    private String thumb_80;
    private String tj_url;
    private String needFontId;
    private String needMusicId;
    @Deprecated
    private String tags;

    private Boolean downedSuccess;
    private String styleJsonPath;


    private Boolean isDraft;
    private String measure;
    private Integer height;
    private Boolean isNewMustTip;
    private Boolean isHide;
    private Long history;//如果不是-1表示最近使用并且表示最近使用时间
    @SerializedName("res_arr")
    public List<ResArr> res_arrList;


    /**
     * These transient fields are excluded from Java serialization, and Gson also skips transient
     * fields under its default settings. clone still copies these references, so a copy shares
     * them with the original.
     */
    public transient FontResDownload fontResDownload;
    public transient MusicResDownload musicResDownload;
    public transient StyleResDownLoad styleResDownLoad;
    public transient FontsResDonLoad mFontsResDonLoad;
    public transient StyleBean styleBean;
    public transient Draft draft;

    /**
     * Primitive, so it is 0 until set. It takes the current time when the new flag is switched on
     * with refresh, goes back to 0 when switched off, or is copied from a stored PreviewFlag by
     * the mapper.
     */
    private long newTimestamp;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so a detached entity keeps no stale DAO.
        myDao = daoSession != null ? daoSession.getTemplatePreviewDao() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getOrderBackup() {
        return orderBackup;
    }

    public void setOrderBackup(Long orderBackup) {
        this.orderBackup = orderBackup;
    }

    public String getThumb_120Backup() {
        return thumb_120Backup;
    }

    public void setThumb_120Backup(String thumb_120Backup) {
        this.thumb_120Backup = thumb_120Backup;
    }

    public Float getFontTopLineDistanceCoefficient() {
        return fontTopLineDistanceCoefficient;
    }

    public void setFontTopLineDistanceCoefficient(Float fontTopLineDistanceCoefficient) {
        this.fontTopLineDistanceCoefficient = fontTopLineDistanceCoefficient;
    }

    public Float getFontLeftLineDistanceCoefficient() {
        return fontLeftLineDistanceCoefficient;
    }

    public void setFontLeftLineDistanceCoefficient(Float fontLeftLineDistanceCoefficient) {
        this.fontLeftLineDistanceCoefficient = fontLeftLineDistanceCoefficient;
    }

    /** To-many relationship, resolved on first access (and after reset); one parsed from JSON keeps its own list. */
    public List<ResArr> getRes_arr() {
        // The first check runs without the lock, so an already-loaded list costs no
        // synchronization. Without a session the field is returned as it is, which may be null.
        if (res_arrList == null && daoSession != null) {
            ResArrDao targetDao = daoSession.getResArrDao();
            // The query runs outside the lock, so two threads may both query. The inner re-check
            // stores only the first result, and both callers then return that stored list.
            List<ResArr> res_arrNew = targetDao._queryTemplatePreview_Res_arr(id);
            synchronized (this) {
                if (res_arrList == null) {
                    res_arrList = res_arrNew;
                }
            }
        }
        return res_arrList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRes_arr() {
        // Uses the same object monitor as the assignment in getRes_arr, so a reset cannot fall
        // between its re-check and its store. A list given through setRes_arrList is discarded as
        // well.
        res_arrList = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        // Writes the default 0 back into the field, so even a plain read changes the stored state
        // from null to 0. The other defaulting getters below follow the same pattern.
        if (type == null) {
            type = 0;
        }

        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    @Deprecated
    public Integer getRestype_id() {
        if (restype_id == null) {
            restype_id = 0;
        }

        return restype_id;
    }

    @Deprecated
    public void setRestype_id(Integer restype_id) {
        this.restype_id = restype_id;
    }

    public Long getOrder() {
        if (order == null) {
            order = 0L;
        }

        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public Integer getTracking_code() {
        if (tracking_code == null) {
            tracking_code = 0;
        }

        return tracking_code;
    }

    public String getTracking_codeStr() {
        // getTracking_code already turns null into 0, so an unset code comes out as "0" and a code
        // of 42 as "42".
        return getTracking_code() == null ? "" : getTracking_code() + "";
    }

    public void setTracking_code(Integer tracking_code) {
        this.tracking_code = tracking_code;
    }

    @Deprecated
    public String getTags() {
        return tags;
    }

    @Deprecated
    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getThumb_80() {
        return thumb_80;
    }

    public void setThumb_80(String thumb_80) {
        this.thumb_80 = thumb_80;
    }

    public String getThumb_120() {
        return thumb_120;
    }

    public void setThumb_120(String thumb_120) {
        this.thumb_120 = thumb_120;
    }

    public Integer getSize() {
        if (size == null) {
            size = 0;
        }

        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getNeedFontId() {
        return needFontId;
    }

    public void setNeedFontId(String needFontId) {
        this.needFontId = needFontId;
    }

    public Long getHistory() {
        if (history == null) {
            // -1 is what retransform reads as not recent, because it sets the history flag only
            // when this value is above 0.
            history = -1L;
        }

        return history;
    }

    public void setHistory(Long history) {
        this.history = history;
    }

    public String getStyleJsonPath() {
        return styleJsonPath;
    }

    public void setStyleJsonPath(String styleJsonPath) {
        this.styleJsonPath = styleJsonPath;
    }

    public Integer getTheme() {
        if (theme == null) {
            // -1 is the default category. The mapper stores the result unchanged as the Preview
            // category and passes it to the CategoryHelper checks.
            theme = -1;
        }

        return theme;
    }

    public void setTheme(Integer theme) {
        this.theme = theme;
    }

    @Deprecated
    public Boolean getNeedDown() {
        // Derived entirely from downedSuccess through isDownloaded, so an unset field reads as
        // needing a download.
        return !getDownedSuccess();
    }

    @Deprecated
    public void setNeedDown(Boolean b) {
        // Stores the inverse of b. A null b throws NullPointerException on unboxing.
        this.downedSuccess = !b;
    }

    public Boolean getDownedSuccess() {
        // getDownedSuccess/setDownedSuccess and isDownloaded/setDownloaded all read and write the
        // single downedSuccess field.
        return isDownloaded();
    }

    public void setDownedSuccess(Boolean b) {
        setDownloaded(b);
    }

    public Boolean isDownloaded() {
        if (downedSuccess == null) {
            downedSuccess = false;
        }

        return downedSuccess;
    }

    public void setDownloaded(Boolean downedSuccess) {
        this.downedSuccess = downedSuccess;
    }

    public Boolean getIsNewMustTip() {
        if (isNewMustTip == null) {
            isNewMustTip = false;
        }

        return isNewMustTip;
    }

    public void setIsNewMustTip(Boolean b) {
        // Delegates with refreshTimestamp set to true, so every plain call also restamps
        // newTimestamp.
        setIsNewMustTip(b, true);
    }

    /**
     * @param refreshTimestamp 为 false 时，模板的时间戳将不被更新。
     */
    public void setIsNewMustTip(Boolean isNewMustTip, boolean refreshTimestamp) {
        if (refreshTimestamp) {
            // Unboxing happens only on this branch: a null argument throws here when refreshing,
            // but is stored as null otherwise, and getIsNewMustTip then reads it as false. For
            // example, true at time T sets newTimestamp to T, and false sets it to 0.
            newTimestamp = (isNewMustTip) ? System.currentTimeMillis() : 0L;
        }
        this.isNewMustTip = isNewMustTip;
    }

    public Boolean getIsHide() {
        if (isHide == null) {
            isHide = false;
        }

        return isHide;
    }

    public void setIsHide(Boolean isHide) {
        this.isHide = isHide;
    }

    public Integer getHeight() {
        if (height == null) {
            height = 0;
        }
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }


    public Boolean getIsAssert() {
        if (isAssert == null) {
            // An unset asset flag defaults to true here and in isAsset. The mapper's retransform
            // therefore treats such a template as an asset, marking it downloaded and rebuilding
            // its resource paths from the style directory.
            isAssert = true;
        }

        return isAssert;
    }

    /**
     * Same logic as getIsAssert, reading and defaulting the same field.
     */
    public Boolean isAsset() {
        if (isAssert == null) {
            isAssert = true;
        }

        return isAssert;
    }

    public void setIsAssert(Boolean isAssert) {
        this.isAssert = isAssert;
    }

    public Boolean getIsDraft() {
        if (isDraft == null) {
            isDraft = false;
        }

        return isDraft;
    }

    public void setIsDraft(Boolean isDraft) {
        this.isDraft = isDraft;
    }

    public String getFile_tracking_id() {
        return file_tracking_id;
    }

    public String getPreviewId() {
        // Alias of getFile_tracking_id. The mapper fills this field from Preview.getPreviewId.
        return this.file_tracking_id;
    }

    public void setFile_tracking_id(String file_tracking_id) {
        this.file_tracking_id = file_tracking_id;
    }

    public Boolean getIsFavourite() {
        if (isFavourite == null) {
            isFavourite = false;
        }

        return isFavourite;
    }

    public void setIsFavourite(Boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public String getNeedMusicId() {
        return needMusicId;
    }

    public void setNeedMusicId(String needMusicId) {
        this.needMusicId = needMusicId;
    }

    public String getTj_url() {
        return tj_url;
    }

    public void setTj_url(String tj_url) {
        this.tj_url = tj_url;
    }

    public void setRes_arrList(List<ResArr> res_arrList) {
        this.res_arrList = res_arrList;
    }

    public List<ResArr> getRes_arrList() {
        return res_arrList;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
    }

    public long getNewTimestamp() {
        return newTimestamp;
    }

    public void setNewTimestamp(long newTimestamp) {
        this.newTimestamp = newTimestamp;
    }

    @Override
    public Object clone() {
        TemplatePreview temp = null;
        try {
            // Object.clone gives a shallow copy, so every field starts out shared with the
            // original. This includes the transient helpers, the DAO session and res_arrList.
            temp = (TemplatePreview) super.clone();

            // 只复制第一个资源项
            if (this.res_arrList != null && this.res_arrList.size() > 0) {
                // A new list is built, so the copy's resource list is not the original's. It holds
                // exactly one entry: a clone of the first item, or null if that item was null. A
                // null or empty list stays shared as it is.
                List<ResArr> list = new ArrayList<ResArr>();
                ResArr arr = null;
                arr = res_arrList.get(0);
                arr = (arr != null) ? ((ResArr) arr.clone()) : null;
                list.add(arr);
                temp.setRes_arrList(list);
            }

        } catch (CloneNotSupportedException e) {
            // Not reached in practice because the class implements Cloneable. If it were, temp
            // would stay null and null would be returned.
            e.printStackTrace();
        }

        return temp;
    }
}
