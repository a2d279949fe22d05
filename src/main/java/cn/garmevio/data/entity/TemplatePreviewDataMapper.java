/*
 * Converts between the storage-side Preview, with its PreviewFlag and PuzzleResource children, and
 * the UI-side TemplatePreview, with ResArr and PreviewDic. transform copies the fields, decodes
 * flag bits into the history, draft, favourite, new-tip and label fields, and maps the resources.
 * retransform goes the other way: it rebuilds an integer flag from those fields and rebuilds
 * resource file paths from dirPath. Null input yields null at each level. The collection methods
 * skip null results and return null for null or empty input. Resource paths depend on
 * file-existence checks made at call time, so results change as files are downloaded or removed.
 */
package cn.garmevio.data.entity;

import android.text.TextUtils;

import cn.garmevio.data.TemplatePreviewHelper;

import com.blankj.utilcode.util.FileUtils;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;
import com.cyretro.jane.data.entity.PuzzleResource;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;
import com.cyretro.jane.data.protheus.CategoryHelper;
import com.cyretro.jane.data.protheus.PreviewFlagBlackBox;
import com.cyretro.jane.data.protheus.PreviewHelper;
import com.cyretro.jane.data.protheus.TypeBlackBox;
import com.cyretro.jane.data.protheus.UnlockWayAdapter;
import com.cyretro.jane.data.utils.FilePathReviser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TemplatePreviewDataMapper {
    public TemplatePreviewDataMapper() {
    }

    /**
     * Assets are always marked downloaded, whatever preview.isDownloaded() says. Category is
     * stored as theme, so it also drives getRestype_id and the statistics name.
     */
    public TemplatePreview transform(Preview preview) {
        TemplatePreview rlt = null;
        if (preview != null) {
            rlt = new TemplatePreview();
            boolean isAsset = preview.isAsset();
            boolean isDownloaded = preview.isDownloaded();
            int category = preview.getCategory();
            rlt.setIsAssert(isAsset);
            if (isAsset) {
                rlt.setDownedSuccess(true);
            } else {
                rlt.setDownedSuccess(isDownloaded);
            }
            rlt.setTheme(category);
            rlt.setRestype(preview.getCategoryName());
            rlt.setFile_tracking_id(preview.getPreviewId());
            rlt.setName(preview.getName());
            rlt.setType(TypeBlackBox.toTemplateType(preview.getType()));
            rlt.setTracking_code(preview.getStatisticsCode());
            rlt.setTj_url(preview.getStatisticsUrl());
            rlt.setSize(preview.getSize());
            rlt.setMeasure(preview.getMeasure());
            rlt.setOrder(preview.getOrder());
            rlt.setThumb_80(preview.getSmallThumbUrl());
            rlt.setThumb_120(preview.getThumbUrl());
            rlt.setRelateId(preview.getRelateId());
            rlt.setNeedFontId(getRequisiteIdsStr(preview.getRequisiteFontIds()));
            rlt.setNeedMusicId(getRequisiteIdsStr(preview.getRequisiteMusicIds()));
            // Adds a trailing separator, so dir "/t/p" becomes "/t/p/". retransform removes it
            // again with FilePathReviser.
            rlt.setStyleJsonPath(preview.getDirPath() + File.separator);
            rlt.setVertical(preview.isVertical());
            rlt.setHeight(preview.getHeight());
            // Without a flag master, history, draft, favourite and new tip stay unset and read as
            // -1 or false through the bean's getters, and the label stays 0.
            PreviewFlag flag = preview.getPreviewFlagMaster();
            if (flag != null) {
                int intFlag = flag.getIntegerFlag();
                // Bits are decoded only for categories that CategoryHelper.isCategoryAvailable
                // accepts with false; for other categories the flag is ignored. Flag one brings
                // the history timestamp from the flag.
                if (CategoryHelper.isCategoryAvailable(category, false)) {
                    //history
                    if (PreviewFlagBlackBox.isFlagOne(intFlag)) {
                        rlt.setHistory(flag.getHistoryTimestamp());
                    }
                    if (PreviewFlagBlackBox.isFlagTwo(intFlag)) {
                        rlt.setIsDraft(true);
                    }
                    if (PreviewFlagBlackBox.isFlagFour(intFlag)) {
                        rlt.setIsFavourite(true);
                    }
                }
                if (CategoryHelper.isCategoryAvailable(category, false)) {
                    //new
                    if (PreviewFlagBlackBox.isFlagSixteen(intFlag)) {
                        // Passing false stops setIsNewMustTip from stamping the current time, so
                        // the stored new-timestamp set on the next line is the one kept.
                        rlt.setIsNewMustTip(true,false);
                        rlt.setNewTimestamp(flag.getNewTimestamp());
                    }
                    if (PreviewFlagBlackBox.isFlagThirtyTwo(intFlag)) {
                        rlt.setLabel(1);
                    }
                    // This is checked after flag 32, so when both bits are present the label ends
                    // as 2.
                    if (PreviewFlagBlackBox.isFlagSixtyFour(intFlag)) {
                        rlt.setLabel(2);
                    }
                }
            }

            List<PuzzleResource> resources = preview.getPuzzleResourcesMaster();
            // An empty resource list leaves res_arrList null rather than empty.
            if (resources != null && resources.size() > 0) {
                rlt.setRes_arrList(transformResArrCollection(resources, isAsset));
            }
        }
        return rlt;
    }

    public List<TemplatePreview> transform(Collection<Preview> previews) {
        return transform(previews, false);
    }

    /**
     * With hasValidatorForUnity false, every non-null result is kept; with true, only those for
     * which TemplatePreviewHelper.isOrientationMismatch returns true. Null or empty input returns
     * null, while input whose items are all dropped returns an empty list.
     */
    public List<TemplatePreview> transform(Collection<Preview> previews, boolean hasValidatorForUnity) {
        List<TemplatePreview> rlt = null;
        if (previews != null && !previews.isEmpty()) {
            rlt = new ArrayList<>(20);
            for (Preview item : previews) {
                TemplatePreview preview = transform(item);
                if (preview != null) {
                    if (!hasValidatorForUnity || TemplatePreviewHelper.isOrientationMismatch(preview)) {
                        rlt.add(preview);
                    }
                }
            }
        }
        return rlt;
    }

    /* <---------- ResArr相关转换方法 ---------> */

    private ResArr transformResArr(PuzzleResource resource, boolean isAsset) {
        // infoBackup always holds the remote url. info holds the file name for assets, or when
        // FileUtils.isFileExists(filePath) is true, and the remote url otherwise.
        ResArr rlt = null;
        if (resource != null) {
            rlt = new ResArr();
            rlt.setMinPicNum(resource.getMinPicNum());
            rlt.setMaxPicNum(resource.getMaxPicNum());
            String url = resource.getUrl();
            final String filePath = resource.getFilePath();
            // FileUtils.getFileName keeps the last path segment, so "/d/x/a.png" gives "a.png".
            // retransformResArr later joins that name back onto dirPath.
            final String fileName = FileUtils.getFileName(filePath);
            rlt.setInfoBackup(url);
            if (isAsset) {
                rlt.setInfo(fileName);
            } else {
                // The disk is checked at conversion time, so the same resource maps to its url
                // before download and to its file name afterwards.
                if (FileUtils.isFileExists(filePath)) {
                    rlt.setInfo(fileName);
                } else {
                    rlt.setInfo(url);
                }
            }
            // The PreviewDic is built only when a resource preview exists; otherwise it stays
            // null.
            PuzzleResourcePreview resourcePreview = resource.getPuzzleResourcePreviewMaster();
            if (resourcePreview != null) {
                rlt.setPreviewDic(transformPreviewDic(resourcePreview));
            }
        }
        return rlt;
    }

    private List<ResArr> transformResArrCollection(Collection<PuzzleResource> resources, boolean isAsset) {
        List<ResArr> rlt = null;
        if (resources != null && !resources.isEmpty()) {
            rlt = new ArrayList<>(20);
            for (PuzzleResource item : resources) {
                ResArr arr = transformResArr(item, isAsset);
                if (arr != null) {
                    rlt.add(arr);
                }
            }
        }
        return rlt;
    }

    /* <---------- PreviewDic相关转换方法 ---------> */
    private PreviewDic transformPreviewDic(PuzzleResourcePreview preview) {
        PreviewDic rlt = null;
        if (preview != null) {
            rlt = new PreviewDic();
            rlt.setPreviewTitle(preview.getTitle());
            rlt.setPreviewDescriptions(preview.getDesc());
            rlt.setPreviewImage(preview.getThumbUrl());
            // The unlock way becomes a string here, and UnlockWayAdapter.parseUnlockWay turns it
            // back in retransformPreviewDic.
            rlt.setPreviewLock(UnlockWayAdapter.unlockWayToString(preview.getUnlockWay()));
            rlt.setShareText(preview.getShareText());
            rlt.setSharelink(preview.getShareUrl());
        }
        return rlt;
    }

    /* <---------- 工具类 Methods ---------> */
    private String getRequisiteIdsStr(List<String> idList) {
        // Joins ids with commas and no spaces, so ["3","17"] gives "3,17". A null or empty list,
        // or one whose join is empty, gives null rather than "". retransform splits the text again
        // with PreviewHelper.parseCommaList.
        String str = "";
        if (idList != null && !idList.isEmpty()) {
            for (int i = 0; i < idList.size(); i++) {
                str += idList.get(i) + (i == idList.size() - 1 ? "" : ",");
            }
        }
        if (str.isEmpty())
            str = null;
        return str;
    }

    /**
     * Reading the bean's getters here writes their defaults into the TemplatePreview passed in.
     * After this call its null fields become 0, -1 or false, and isAssert becomes true.
     */
    public Preview retransform(TemplatePreview preview) {
        Preview rlt = null;
        if (preview != null) {
            rlt = new Preview();
            String previewId = preview.getFile_tracking_id();
            int category = preview.getTheme();
            boolean isAsset = preview.getIsAssert();
            int type = preview.getType();
            TypeBlackBox.toPreviewType(type);
            rlt.setAsset(isAsset);
            if (isAsset) {
                rlt.setAsset(true);
                rlt.setDownloaded(true);
            } else {
                rlt.setAsset(false);
                rlt.setDownloaded(preview.getDownedSuccess());
            }
            rlt.setPreviewId(previewId);
            rlt.setCategory(category);
            rlt.setCategoryName(preview.getRestype());
            rlt.setName(preview.getName());
            rlt.setType(TypeBlackBox.toPreviewType(type));
            rlt.setStatisticsCode(preview.getTracking_code());
            rlt.setStatisticsUrl(preview.getTj_url());
            rlt.setSize(preview.getSize());
            rlt.setMeasure(preview.getMeasure());
            rlt.setOrder(preview.getOrder());
            rlt.setSmallThumbUrl(preview.getThumb_80());
            rlt.setThumbUrl(preview.getThumb_120());
            rlt.setRequisiteFontIds(PreviewHelper.parseCommaList(preview.getNeedFontId()));
            rlt.setRequisiteMusicIds(PreviewHelper.parseCommaList(preview.getNeedMusicId()));
            // Removes the trailing separator that transform added. The result is also the base for
            // every resource filePath.
            String dirPath = FilePathReviser.trimTrailingSeparator(preview.getStyleJsonPath());
            rlt.setDirPath(dirPath);
            rlt.setVertical(preview.isVertical());
            rlt.setHeight(preview.getHeight());
            PreviewFlag flag = new PreviewFlag();
            //构建flag master
            int intFlag = 0;
            if (CategoryHelper.isCategoryAvailable(category, false)) {
                // Any positive history sets flag one, but the timestamp written is the current
                // time, not the bean's history value. Unset history (-1) clears the bit.
                if (preview.getHistory() > 0) {
                    intFlag = PreviewFlagBlackBox.setFlagOne(intFlag);
                    flag.setHistoryTimestamp(System.currentTimeMillis());
                } else {
                    intFlag = PreviewFlagBlackBox.clearFlagOne(intFlag);
                    flag.setHistoryTimestamp(0L);
                }
                if (preview.getIsDraft()) {
                    intFlag = PreviewFlagBlackBox.setFlagTwo(intFlag);
                } else {
                    intFlag = PreviewFlagBlackBox.clearFlagTwo(intFlag);
                }
                if (preview.getIsFavourite()) {
                    intFlag = PreviewFlagBlackBox.setFlagFour(intFlag);
                } else {
                    intFlag = PreviewFlagBlackBox.clearFlagFour(intFlag);
                }
            }
            if (CategoryHelper.isCategoryAvailable(category, false)) {
                // The new-tip bit is written only for non-asset previews, and the hide bit below
                // only for assets. newTimestamp is copied as it is, not restamped.
                if (!isAsset) {
                    if (preview.getIsNewMustTip()) {
                        intFlag = PreviewFlagBlackBox.setFlagSixteen(intFlag);
                        flag.setNewTimestamp(preview.getNewTimestamp());
                    } else {
                        intFlag = PreviewFlagBlackBox.clearFlagSixteen(intFlag);
                        flag.setNewTimestamp(0L);
                    }
                }
            }
            if (isAsset) {
                if (preview.getIsHide()) {
                    intFlag = PreviewFlagBlackBox.setFlagEight(intFlag);
                } else {
                    intFlag = PreviewFlagBlackBox.clearFlagEight(intFlag);
                }
            }
            // The raw label is used, so a downloaded template keeps its label bit. Label 1 maps to
            // flag 32 and label 2 to flag 64, matching transform; any other non-zero label sets no
            // bit.
            if(preview.hasLabelWithoutHide()) {
                switch (preview.getLabelWithoutHide()) {
                    case 1:
                        intFlag = PreviewFlagBlackBox.setFlagThirtyTwo(intFlag);
                        break;
                    case 2:
                        intFlag = PreviewFlagBlackBox.setFlagSixtyFour(intFlag);
                        break;
                }
            }

            // The flag carries the same previewId and category as the Preview it is attached to.
            flag.setFlag(intFlag);
            flag.setPreviewId(previewId);
            flag.setCategory(category);
            rlt.setPreviewFlagSimply(flag);

            List<ResArr> arrList = preview.getRes_arrList();
            if (arrList != null && arrList.size() > 0) {
                // dirPath has no trailing separator here; retransformResArr adds one when it
                // builds each filePath.
                rlt.setPuzzleResources(retransformResArrCollection(arrList, isAsset, previewId, category, dirPath));
            }
        }
        return rlt;
    }

    /**
     * Runs transform(Preview) on each item, so the result matches transform(previews) with
     * hasValidatorForUnity false. That includes returning null for null or empty input.
     */
    public List<TemplatePreview> retransform(Collection<Preview> previews) {
        List<TemplatePreview> rlt = null;
        if (previews != null && !previews.isEmpty()) {
            rlt = new ArrayList<>(20);
            for (Preview item : previews) {
                TemplatePreview preview = transform(item);
                if (preview != null) {
                    rlt.add(preview);
                }
            }
        }
        return rlt;
    }

    /**
     * filePath is dirPath, a separator, then the name taken from info. Assets use that path as
     * both url and filePath. Other previews take their url from infoBackup and get filePath only
     * when FileUtils.isFileExists(filePath) is true.
     */
    private PuzzleResource retransformResArr(ResArr resArr, boolean isAsset, String previewId, int category, String dirPath) {
        PuzzleResource rlt = null;
        if (resArr != null) {
            rlt = new PuzzleResource();
            rlt.setMinPicNum(resArr.getMinPicNum());
            rlt.setMaxPicNum(resArr.getMaxPicNum());
            String backupUrl = resArr.getInfoBackup();
            // Example: dirPath "/t/p" and info "a.png" give filePath "/t/p/a.png". An info of
            // "/old/a.png" gives the same path, because only its last segment is kept.
            String fileName = getUrlOrFileName(resArr.getInfo());
            String filePath = dirPath + File.separator + fileName;
            if (isAsset) {
                rlt.setUrl(filePath);
                rlt.setFilePath(filePath);
            } else {
                rlt.setUrl(backupUrl);
                if (FileUtils.isFileExists(filePath)) {
                    rlt.setFilePath(filePath);
                }
            }
            PreviewDic previewDic = resArr.getPreviewDic();
            if (previewDic != null) {
                rlt.setPuzzleResourcePreviewSimply(retransformPreviewDic(previewDic, previewId, category));
            }
        }
        return rlt;
    }

    /**
     * Empty or null input gives null. Strings starting with "http" are returned unchanged, and
     * anything else is passed through FileUtils.getFileName.
     */
    private String getUrlOrFileName(String resArr) {
        String rlt = null;
        if (TextUtils.isEmpty(resArr)) {
            rlt = null;
        } else if (resArr.startsWith("http")) {
            rlt = resArr;
        } else {
            rlt = FileUtils.getFileName(resArr);
        }
        return rlt;
    }

    /**
     * Null entries are skipped, and null or empty input returns null.
     */
    private List<PuzzleResource> retransformResArrCollection(Collection<ResArr> resArrList, boolean isAsset, String previewId, int category, String dirPath) {
        List<PuzzleResource> rlt = null;
        if (resArrList != null && !resArrList.isEmpty()) {
            rlt = new ArrayList<>(20);
            for (ResArr item : resArrList) {
                PuzzleResource resource = retransformResArr(item, isAsset, previewId, category, dirPath);
                if (resource != null) {
                    rlt.add(resource);
                }
            }
        }
        return rlt;
    }

    private PuzzleResourcePreview retransformPreviewDic(PreviewDic previewDic, String previewId, int category) {
        PuzzleResourcePreview rlt = null;
        if (previewDic != null) {
            rlt = new PuzzleResourcePreview();
            // Each resource preview is stamped with its parent's previewId and category, which
            // PreviewDic does not carry.
            rlt.setPreviewId(previewId);
            rlt.setCategory(category);
            rlt.setTitle(previewDic.getPreviewTitle());
            rlt.setDesc(previewDic.getPreviewDescriptions());
            rlt.setThumbUrl(previewDic.getPreviewImage());
            rlt.setUnlock(UnlockWayAdapter.parseUnlockWay(previewDic.getPreviewLock()));
            rlt.setShareText(previewDic.getShareText());
            rlt.setShareUrl(previewDic.getSharelink());
        }
        return rlt;
    }
}
