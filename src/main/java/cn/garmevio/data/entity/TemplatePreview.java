/*
 * Holds one template's display, download and flag state as a Serializable, Cloneable bean that
 * TemplatePreviewDataMapper fills from a Preview and converts back. Most boxed fields are lazily
 * defaulted: their getter writes a default (0, -1, false, or true for isAssert) into a null field
 * and returns it, so reading a bean also changes its stored state. Theme drives the statistics
 * category name, the resource type id and the video check. Download state decides whether the
 * label is shown, and the first res_arr entry supplies the url. Equality and hashing use only
 * file_tracking_id.
 */
package cn.garmevio.data.entity;

import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.TemplateResTypeMapper;
import cn.garmevio.jane.download.FontResDownload;
import cn.garmevio.jane.download.MusicResDownload;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.DraftBox.Draft;
import cn.garmevio.jane.page.templatelist.templatelist.LayoutEntrance;
import cn.garmevio.jsonBean.StyleBean;

import com.blankj.utilcode.util.RegexUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson and Java serialization both skip the transient helper fields, and clone copies them by
 * reference.
 */
public class TemplatePreview implements Serializable, Cloneable {

    /**
     * 模板名字
     */
    private String name;
    /**
     * 模板类型
     */
    private Integer type;
    /**
     * 模板分类名称
     */
    private String restype;
    /**
     * 模板资源类型ID
     */
    private Integer restype_id;
    /**
     * 模板分类编号(category)
     */
    private Integer theme;
    /**
     * 依赖的字体id
     */
    private String needFontId;
    /**
     * 依赖的音乐id
     */
    private String needMusicId;
    /**
     * 标签标记，0 表示无标签
     */
    private int label = 0;
    /**
     * 是否已下载
     */
    private Boolean downedSuccess;
    /**
     * 统计地址
     */
    private String tj_url;
    /**
     * 模板id
     */
    private String file_tracking_id;
    /**
     * 模板统计码
     */
    private Integer tracking_code;
    /**
     * 历史记录时间戳
     */
    private Long history;
    /**
     * 是否是草稿
     */
    private Boolean isDraft;
    /**
     * 是否已收藏
     */
    private Boolean isFavourite;
    /**
     * 是否显示 new 提示
     */
    private Boolean isNewMustTip;
    /**
     * new 标记时间戳
     */
    private long newTimestamp;
    /**
     * 排序字段
     */
    private Long order;

    /**
     * Runtime-only collaborators: being transient, they are left out of Java serialization and
     * Gson's default field mapping, so a deserialized instance has them as null.
     */
    public transient StyleBean styleBean;
    public transient FontResDownload fontResDownload;//依赖字体下载类
    public transient MusicResDownload musicResDownload;//依赖音乐下载类
    public transient StyleResDownLoad styleResDownload;//下载类
    public transient Draft draft;
    /**
     * 是否隐藏
     */
    private Boolean isHide;
    /**
     * 模板大小
     */
    private Integer size;
    /**
     * 模板大小单位
     */
    private String measure;
    /**
     * 模板高度
     */
    private Integer height;
    /**
     * json所在文件夹路径
     */
    private String styleJsonPath;
    /**
     * 小缩略图地址
     */
    private String thumb_80;
    /**
     * 大缩略图地址
     */
    private String thumb_120;
    /**
     * 是否是asset中模板
     */
    private Boolean isAssert;

    /**
     * 是否是竖版模板
     */
    private boolean isVertical;

    @Deprecated
    private String tags;

    private LayoutEntrance layoutEntrance;

    /**
     * 模板素材信息列表
     */
    @SerializedName("res_arr")
    public List<ResArr> res_arrList;

    private String mUrl;

    /**
     * 缩略图地址
     */
    private String ssThumbUrl;

    /**
     * 关联id
     */
    private String relateId;

    /* <---------- Constructor methods ---------> */

    public TemplatePreview() {

    }

    /* <---------- Methods > ---------> */

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Like most boxed getters here, this stores its default (0) into the field on first read, so
     * afterwards the field is no longer null.
     */
    public Integer getType() {
        if(type == null) type = 0;
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * 模板分类名称
     */
    public String getRestype() {
        return restype;
    }

    /**
     * 模板分类名称
     */
    public void setRestype(String restype) {
        this.restype = restype;
    }

    /**
     * Theme 9 or 10 gives the fixed name 长图 and 15 gives 布局. Any other theme falls back to
     * restype, which may be null. That includes -1, which an unset theme reads as.
     */
    public String getCategoryNameForStatistics() {
        switch (getTheme()) {
            case 9:
            case 10:
                return "长图";
            case 15:
                return "布局";
            default:
                return getRestype();
        }
    }

    /**
     * The result is derived from theme, not stored: getTheme(), which is -1 when unset, is passed
     * to TemplateResTypeMapper.getMappedType.
     */
    public Integer getRestype_id() {
        return TemplateResTypeMapper.getMappedType(getTheme());
    }

    public void setRestype_id(Integer restype_id) {
        this.restype_id = restype_id;
    }

    public Long getOrder() {
        if(order == null) order = 0L;
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public Integer getTracking_code() {
        if(tracking_code == null) tracking_code = 0;
        return tracking_code;
    }
    /**
     * Gives the decimal text of the code. Because getTracking_code() turns null into 0, an unset
     * code gives "0", and 4521 gives "4521".
     */
    public String getTracking_codeStr(){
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

    /**
     * 模板大小
     */
    public Integer getSize() {
        if(size == null) size = 0;
        return size;
    }

    /**
     * 模板大小
     */
    public void setSize(Integer size) {
        this.size = size;
    }

    public String getNeedFontId() {
        return needFontId;
    }

    public void setNeedFontId(String needFontId) {
        this.needFontId = needFontId;
    }

    /**
     * Unset history reads as -1. The mapper sets the history flag only for values above 0.
     */
    public Long getHistory() {
        if(history == null) history = -1L;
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

    /**
     * Unset theme reads as -1, which takes the default branch of getCategoryNameForStatistics and
     * makes isVideoTemplate false.
     */
    public Integer getTheme() {
        if(theme == null) theme = -1;
        return theme;
    }

    /**
     * theme 为 11 时是视频模板
     */
    public boolean isVideoTemplate() {
        return getTheme() == 11;
    }

    public void setTheme(Integer theme) {
        this.theme = theme;
    }

    public void setLabel(int label) {
        this.label = label;
    }


    /**
     * Labels are hidden once the template is downloaded: a label of 2 counts here only while
     * isDownloaded() is false. The WithoutHide variants ignore download state.
     */
    public boolean hasLabel() {
        return !isDownloaded() && label != 0;
    }

    public boolean hasLabelWithoutHide() {
        return label != 0;
    }

    public int getLabel() {
        return isDownloaded() ? 0 : label;
    }

    public int getLabelWithoutHide() {
        return label;
    }

    @Deprecated
    public Boolean getNeedDown() {
        return !getDownedSuccess();
    }

    /**
     * Stores the negation, so passing null throws a NullPointerException while the Boolean is
     * unboxed.
     */
    @Deprecated
    public void setNeedDown(Boolean needDown) {
        downedSuccess = !needDown;
    }

    /**
     * getDownedSuccess/setDownedSuccess and isDownloaded/setDownloaded share one field, and
     * reading it turns null into false.
     */
    public Boolean getDownedSuccess() {
        return isDownloaded();
    }

    public void setDownedSuccess(Boolean downedSuccess) {
        setDownloaded(downedSuccess);
    }

    public Boolean isDownloaded() {
        if(downedSuccess == null) downedSuccess = false;
        return downedSuccess;
    }

    public void setDownloaded(Boolean downloaded) {
        downedSuccess = downloaded;
    }

    public Boolean getIsNewMustTip() {
        if(isNewMustTip == null) isNewMustTip = false;
        return isNewMustTip;
    }

    public void setIsNewMustTip(Boolean isNewMustTip) {
        setIsNewMustTip(isNewMustTip, true);
    }

    /**
     * With updateTime true, switching the tip on stamps the current time and switching it off
     * resets newTimestamp to 0. With updateTime false the timestamp is left alone, which lets the
     * mapper restore a stored one. A null isNewMustTip with updateTime true throws on unboxing.
     */
    public void setIsNewMustTip(Boolean isNewMustTip, boolean updateTime) {
        if (updateTime) {
            if (isNewMustTip) {
                newTimestamp = System.currentTimeMillis();
            } else {
                newTimestamp = 0L;
            }
        }
        this.isNewMustTip = isNewMustTip;
    }

    public Boolean getIsHide() {
        if(isHide == null) isHide = false;
        return isHide;
    }

    public void setIsHide(Boolean isHide) {
        this.isHide = isHide;
    }

    public Integer getHeight() {
        if(height == null) height = 0;
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * 是否是assets中模板，默认为true
     */
    public Boolean getIsAssert() {
        if(isAssert == null) isAssert = true;
        return isAssert;
    }

    /**
     * Shares the field and the default of true with getIsAssert(). A bean that never had it set is
     * therefore mapped back as an asset, and so as downloaded.
     */
    public Boolean isAsset(){
        if(isAssert == null) isAssert = true;
        return isAssert;
    }

    public void setIsAssert(Boolean isAssert) {
        this.isAssert = isAssert;
    }

    public Boolean getIsDraft() {
        if(isDraft == null) isDraft = false;
        return isDraft;
    }

    public void setIsDraft(Boolean isDraft) {
        this.isDraft = isDraft;
    }

    public String getFile_tracking_id() {
        return file_tracking_id;
    }

    /**
     * Returns file_tracking_id, the value equals and hashCode compare.
     */
    public String getPreviewId(){
        return file_tracking_id;
    }

    public void setFile_tracking_id(String file_tracking_id) {
        this.file_tracking_id = file_tracking_id;
    }

    public Boolean getIsFavourite() {
        if(isFavourite == null) isFavourite = false;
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

    public LayoutEntrance getLayoutEntrance(){
        return layoutEntrance;
    }

    public void setLayoutEntrance(LayoutEntrance layoutEntrance){
        this.layoutEntrance = layoutEntrance;
    }

    @Override
    public Object clone() {
        TemplatePreview rlt = null;
        try {
            // The class implements Cloneable, so super.clone() copies every field by reference,
            // including the transient helpers.
            rlt = (TemplatePreview) super.clone();
            // 只复制第一个素材
            if (res_arrList != null && res_arrList.size() > 0) {
                List<ResArr> list = new ArrayList<>();
                ResArr arr = res_arrList.get(0);
                list.add(arr != null ? (ResArr) arr.clone() : null);
                rlt.res_arrList = list;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rlt;
    }

    /**
     * Uses the first resource's info and switches to infoBackup when RegexUtils.isURL returns false
     * for info. Returns null when there is no first resource.
     */
    public String getUrl(){
        String rlt = null;
        ResArr arr = TemplatePreviewHelper.getFirstResArr(this);
        if(arr != null){
            rlt = arr.getInfo();
            // Example: for a non-asset resource that is already on disk, the mapper sets info to a
            // bare file name such as "a.png". That is not a URL, so the remote infoBackup is
            // returned.
            if(!RegexUtils.isURL(rlt)){
                rlt = arr.getInfoBackup();
            }
        }
        return rlt;
    }

    public String getSsThumbUrl() {
        return ssThumbUrl;
    }

    public void setSsThumbUrl(String ssThumbUrl) {
        this.ssThumbUrl = ssThumbUrl;
    }

    public String getRelateId() {
        return relateId;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }



    /* <---------- Methods override > ---------> */

    @Override
    public boolean equals(Object o) {
        // Identity is the template id alone. Two previews with the same file_tracking_id are equal
        // even if every other field differs, and two with null ids are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TemplatePreview other = (TemplatePreview) o;
        if(this.file_tracking_id != null){
           return file_tracking_id.equals(other.file_tracking_id);
        }
        return other.file_tracking_id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0.
        return file_tracking_id != null ? file_tracking_id.hashCode() : 0;
    }
}
