/*
 * Moves template data between the app-side TemplatePreview/ResArr/PreviewDic model and the stored
 * Preview/PuzzleResource/PuzzleResourcePreview/PreviewFlag entities. The history, draft and
 * favourite bits are read or written only when CategoryHelper.isCategoryAvailable accepts the
 * category. Writing the new-arrival bit also requires preview type 0, and the hide bit is handled
 * only for asset templates. retransform builds a fresh PreviewFlag and stamps the preview id and
 * category onto it and onto each resource preview. Resource paths are reduced on the way in,
 * keeping a file name or URL in ResArr.info, and rebuilt from the style directory on the way out.
 */
package cn.garmevio.dao;

import android.text.TextUtils;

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

/**
 * 在 {@link TemplatePreview} 与数据库实体 {@link Preview} 之间相互转换。
 * transform：Preview -> TemplatePreview；retransform：TemplatePreview -> Preview。
 */
public class TemplatePreviewDataMapper {

    // =============================================================================================
    // public method

    public TemplatePreview transform(Preview input) {
        TemplatePreview output = null;
        if (input != null) {
            output = new TemplatePreview();

            // isAssert is reused below for the hide bit and passed down to the resource mapping,
            // where it decides how each path is kept.
            final boolean isAssert = input.isAsset();
            final boolean isDownloaded = input.isDownloaded();
            final int category = input.getCategory();

            // general preview property
            output.setIsAssert(isAssert);
            if (isAssert) {
                // 如果是asset数据，表示一定下载过
                output.setDownedSuccess(true);
            }
            else {
                output.setDownedSuccess(isDownloaded);
            }
            output.setTheme(category);
            output.setRestype(input.getCategoryName());
            output.setFile_tracking_id(input.getPreviewId());
            output.setName(input.getName());
            // TypeBlackBox converts the stored type code into the template type code, and
            // retransform uses toPreviewType for the reverse.
            output.setType(TypeBlackBox.toTemplateType(input.getType()));
            output.setTracking_code(input.getStatisticsCode());
            output.setTj_url(input.getStatisticsUrl());
            output.setSize(input.getSize());
            output.setMeasure(input.getMeasure());
            output.setOrder(input.getOrder());
            output.setThumb_80(input.getSmallThumbUrl());
            output.setThumb_120(input.getThumbUrl());

            // requisite resource.
            output.setNeedFontId(getRequisiteIdsStr(input.getRequisiteFontIds()));
            output.setNeedMusicId(getRequisiteIdsStr(input.getRequisiteMusicIds()));
            // h5.
            output.setStyleJsonPath(input.getDirPath() + File.separator);
            output.setVertical(input.isVertical());
            // others.
            output.setHeight(input.getHeight());

            // preview flag.
            PreviewFlag previewFlag = input.getPreviewFlagMaster();
            // Without a flag record, history, draft, favourite, new and hide stay unset. Their
            // getters then report the defaults -1, false, false, false and false.
            if (previewFlag != null) {
                int flag = previewFlag.getIntegerFlag();

                // 1. 静态模板：是否历史、是否草稿、是否收藏。
                if (CategoryHelper.isCategoryAvailable(category, false)) {
                    // 是否历史
                    if (PreviewFlagBlackBox.isFlagOne(flag)) {
                        // Copies the stored timestamp, so history holds the last-use time instead
                        // of -1.
                        output.setHistory(previewFlag.getHistoryTimestamp());
                    }
                    // 是否草稿
                    if (PreviewFlagBlackBox.isFlagTwo(flag)) {
                        output.setIsDraft(true);
                    }
                    // 是否收藏
                    if (PreviewFlagBlackBox.isFlagFour(flag)) {
                        output.setIsFavourite(true);
                    }
                }

                // 2. 模板：是否新上架，使用存储的时间戳而不刷新。
                if (CategoryHelper.isCategoryAvailable(category, false)) {
                    // 是否新上架
                    if (PreviewFlagBlackBox.isFlagSixteen(flag)) {
                        // Passing false for refresh keeps setIsNewMustTip from overwriting
                        // newTimestamp with the current time. The stored value is copied in on the
                        // next line, so the original arrival time survives a reload.
                        output.setIsNewMustTip(true, false);
                        output.setNewTimestamp(previewFlag.getNewTimestamp());
                    }
                }

                // 3. asset 模板：是否隐藏。
                if (isAssert) {
                    // 是否隐藏
                    if (PreviewFlagBlackBox.isFlagEight(flag)) {
                        output.setIsHide(true);
                    }
                }
            }

            // res.
            List<PuzzleResource> res = input.getPuzzleResourcesMaster();
            if (res != null && res.size() > 0) {
                // An empty or missing resource list leaves res_arrList null on the output.
                output.setRes_arrList(transformResArrCollection(res, isAssert));
            }
        }

        return output;
    }

    public List<TemplatePreview> transform(Collection<Preview> input) {
        List<TemplatePreview> output = null;
        // Null or empty input yields null, not an empty list. Null entries are dropped because
        // transform(Preview) returns null for them, and 20 is only an initial capacity.
        if (input != null && !input.isEmpty()) {
            output = new ArrayList<>(20);

            for (Preview entity : input) {
                TemplatePreview dic = transform(entity);
                if (dic != null) {
                    output.add(dic);
                }
            }
        }

        return output;
    }

    public Preview retransform(TemplatePreview input) {
        Preview output = null;
        if (input != null) {
            output = new Preview();

            String previewId = input.getFile_tracking_id();
            int category = input.getTheme();
            // getIsAssert defaults an unset flag to true, so such a template is written out as an
            // asset.
            final boolean isAsset = input.getIsAssert();
            // Computed once for the type-0 check on the new-arrival bit below. setType below
            // converts the type again in the same way.
            final int previewType = TypeBlackBox.toPreviewType(input.getType());

            // general Preview property
            output.setAsset(isAsset);
            if (isAsset) {
                output.setAsset(true);
                output.setDownloaded(true);
            }
            else {
                output.setAsset(false);
                // getDownedSuccess defaults null to false, so an unknown download state is stored
                // as not downloaded.
                output.setDownloaded(input.getDownedSuccess());
            }
            output.setPreviewId(previewId);
            output.setCategory(category);
            output.setCategoryName(input.getRestype());
            output.setName(input.getName());
            output.setType(TypeBlackBox.toPreviewType(input.getType()));
            output.setStatisticsCode(input.getTracking_code());
            output.setStatisticsUrl(input.getTj_url());
            output.setSize(input.getSize());
            output.setMeasure(input.getMeasure());
            output.setOrder(input.getOrder());
            output.setSmallThumbUrl(input.getThumb_80());
            output.setThumbUrl(input.getThumb_120());

            // requisite resource.
            output.setRequisiteFontIds(PreviewHelper.parseCommaList(input.getNeedFontId()));
            output.setRequisiteMusicIds(PreviewHelper.parseCommaList(input.getNeedMusicId()));
            // h5.
            String dirPath = FilePathReviser.trimTrailingSeparator(input.getStyleJsonPath());
            // dirPath is also the base from which retransformResArr rebuilds each resource's file
            // path.
            output.setDirPath(dirPath);
            output.setVertical(input.isVertical());
            // others.
            output.setHeight(input.getHeight());

            // preview flag.
            PreviewFlag previewFlag = new PreviewFlag();
            // The flag is built from scratch starting at 0, so each clear branch leaves its bit
            // off and only the set branches add bits.
            int flag = 0;

            // 1. 静态模板：是否历史、是否草稿、是否收藏。
            if (CategoryHelper.isCategoryAvailable(category, false)) {
                // 是否历史
                if (input.getHistory() > 0L) {
                    flag = PreviewFlagBlackBox.setFlagOne(flag);
                    previewFlag.setHistoryTimestamp(System.currentTimeMillis());
                }
                else {
                    flag = PreviewFlagBlackBox.clearFlagOne(flag);
                    previewFlag.setHistoryTimestamp(0L);
                }
                // 是否草稿
                if (input.getIsDraft()) {
                    flag = PreviewFlagBlackBox.setFlagTwo(flag);
                }
                else {
                    flag = PreviewFlagBlackBox.clearFlagTwo(flag);
                }
                // 是否收藏
                if (input.getIsFavourite()) {
                    flag = PreviewFlagBlackBox.setFlagFour(flag);
                }
                else {
                    flag = PreviewFlagBlackBox.clearFlagFour(flag);
                }
            }

            // 2. 模板（数据库类型为 0）：是否新上架。
            if (CategoryHelper.isCategoryAvailable(category, false) && previewType == 0) {
                // 是否新上架
                if (input.getIsNewMustTip()) {
                    flag = PreviewFlagBlackBox.setFlagSixteen(flag);
                    // Passes the template's own newTimestamp through, which transform later
                    // restores without refreshing it.
                    previewFlag.setNewTimestamp(input.getNewTimestamp());
                }
                else {
                    flag = PreviewFlagBlackBox.clearFlagSixteen(flag);
                    previewFlag.setNewTimestamp(0L);
                }
            }

            // 3. asset 模板：是否隐藏。
            if (isAsset) {
                if (input.getIsHide()) {
                    flag = PreviewFlagBlackBox.setFlagEight(flag);
                }
                else {
                    flag = PreviewFlagBlackBox.clearFlagEight(flag);
                }
            }

            // preview flag
            previewFlag.setFlag(flag);
            // The flag carries the same previewId and category as the Preview, and is attached
            // through setPreviewFlagSimply.
            previewFlag.setPreviewId(previewId);
            previewFlag.setCategory(category);
            output.setPreviewFlagSimply(previewFlag);

            // res.
            List<ResArr> resArrList = input.getRes_arrList();
            if (resArrList != null && resArrList.size() > 0) {
                // previewId, category and dirPath are passed down so each rebuilt resource and its
                // preview carry the parent's keys and base path.
                output.setPuzzleResources(retransformResArrCollection(resArrList, isAsset, previewId, category, dirPath));
            }
        }

        return output;
    }

    public List<TemplatePreview> retransform(Collection<Preview> input) {
        List<TemplatePreview> output = null;
        if (input != null && !input.isEmpty()) {
            output = new ArrayList<>(20);

            for (Preview entity : input) {
                TemplatePreview dic = transform(entity);
                if (dic != null) {
                    output.add(dic);
                }
            }
        }

        return output;
    }

    // =============================================================================================
    // private method - transform
    private ResArr transformResArr(PuzzleResource input, boolean isAsset) {
        // Null input gives null, which transformResArrCollection drops.
        ResArr output = null;
        if (input != null) {
            output = new ResArr();

            output.setMinPicNum(input.getMinPicNum());
            output.setMaxPicNum(input.getMaxPicNum());


            String url = input.getUrl();
            String filePathRaw = input.getFilePath();
            // FileUtils.getFileName keeps the part after the last separator; for example,
            // /x/res/a.png gives a.png.
            String fileName = FileUtils.getFileName(filePathRaw);

            // infoBackup always keeps the remote URL, so retransform can restore it as the
            // resource URL whatever info holds.
            output.setInfoBackup(url);
            // 如果是从 asset 解析到的数据，直接使用文件名。
            if (isAsset) {
                // Asset resources keep only the file name, and retransform rebuilds their full
                // path from dirPath without checking that the file exists.
                output.setInfo(fileName);
            }
            else {
                boolean isExists = FileUtils.isFileExists(filePathRaw);
                // When FileUtils.isFileExists(filePathRaw) is true, info holds fileName, otherwise the url.
                // retransform rebuilds the path as dirPath plus info.
                output.setInfo(isExists ? fileName : url);
            }

            PuzzleResourcePreview previewDic = input.getPuzzleResourcePreviewMaster();
            if (previewDic != null) {
                output.setPreviewDic(transformPreviewDic(previewDic));
            }
        }

        return output;
    }

    private List<ResArr> transformResArrCollection(Collection<PuzzleResource> input, boolean isAsset) {
        List<ResArr> output = null;
        if (input != null && !input.isEmpty()) {
            output = new ArrayList<>(20);

            for (PuzzleResource entity : input) {
                ResArr arr = transformResArr(entity, isAsset);
                if (arr != null) {
                    output.add(arr);
                }
            }
        }

        return output;
    }

    /**
     * previewImageBackup and id are left unset. The unlock way becomes a string through
     * UnlockWayAdapter.unlockWayToString, and parseUnlockWay in retransformPreviewDic reverses it.
     */
    private PreviewDic transformPreviewDic(PuzzleResourcePreview input) {
        PreviewDic output = null;
        if (input != null) {
            output = new PreviewDic();

            output.setPreviewTitle(input.getTitle());
            output.setPreviewDescriptions(input.getDesc());
            output.setPreviewImage(input.getThumbUrl());
            output.setPreviewLock(UnlockWayAdapter.unlockWayToString(input.getUnlockWay()));
            output.setShareText(input.getShareText());
            output.setSharelink(input.getShareUrl());
        }

        return output;
    }

    private String getRequisiteIdsStr(List<String> requisiteIds) {
        String exhibit = "";
        if (requisiteIds != null && !requisiteIds.isEmpty()) {
            // Appends a comma after every element except the last, so [3, 7, 9] gives "3,7,9". A
            // null or empty list, or elements that join to an empty string, return null.
            for (int step = 0; step < requisiteIds.size(); step++) {
                exhibit += requisiteIds.get(step) + (step == (requisiteIds.size() - 1) ? "" : ",");
            }
        }
        exhibit = exhibit.isEmpty() ? null : exhibit;

        return exhibit;
    }

    // =============================================================================================
    // private method - retransform
    private PuzzleResource retransformResArr(ResArr input, boolean isAsset, String previewId, int category, String dirPath) {
        PuzzleResource output = null;
        if (input != null) {
            output = new PuzzleResource();

            output.setMinPicNum(input.getMinPicNum());
            output.setMaxPicNum(input.getMaxPicNum());

            // Restores the remote URL that transformResArr saved.
            String url = input.getInfoBackup();
            // 本地路径只保留文件名，网络地址保持不变。
            String storedInfo = getUrlOrFileName(input.getInfo());
            // For example, dirPath /d/p with info a.png, or with a full local path ending in
            // a.png, gives /d/p/a.png.
            String filePathRaw = dirPath + File.separator + storedInfo;

            if (isAsset) {
                // Assets use the rebuilt local path for both url and filePath.
                output.setUrl(filePathRaw);
                output.setFilePath(filePathRaw);
            }
            else {
                output.setUrl(url);
                // Otherwise filePath is set only when FileUtils.isFileExists is true for the rebuilt path,
                // and left unset when it is not.
                if (FileUtils.isFileExists(filePathRaw)) {
                    output.setFilePath(filePathRaw);
                }
            }

            PreviewDic previewDic = input.getPreviewDic();
            if (previewDic != null) {
                // The resource preview is keyed by the parent's previewId and category rather than
                // by anything stored in PreviewDic.
                output.setPuzzleResourcePreviewSimply(retransformPreviewDic(previewDic, previewId, category));
            }
        }

        return output;
    }

    private String getUrlOrFileName(String url) {
        // Null or empty gives null, and a value starting with "http" is returned unchanged.
        // Anything else is passed through FileUtils.getFileName.
        return TextUtils.isEmpty(url) ? null : (!url.startsWith("http") ? FileUtils.getFileName(url) : url);
    }

    /**
     * Null or empty input gives null, and null resources are skipped, as in
     * transformResArrCollection.
     */
    private List<PuzzleResource> retransformResArrCollection(Collection<ResArr> input, boolean isAsset, String previewId, int category, String dirPath) {
        List<PuzzleResource> output = null;
        if (input != null && !input.isEmpty()) {
            output = new ArrayList<>(20);

            for (ResArr entity : input) {
                PuzzleResource resource = retransformResArr(entity, isAsset, previewId, category, dirPath);
                if (resource != null) {
                    output.add(resource);
                }
            }
        }

        return output;
    }

    private PuzzleResourcePreview retransformPreviewDic(PreviewDic input, String previewId, int category) {
        PuzzleResourcePreview output = null;
        if (input != null) {
            output = new PuzzleResourcePreview();

            output.setPreviewId(previewId);
            output.setCategory(category);
            output.setTitle(input.getPreviewTitle());
            output.setDesc(input.getPreviewDescriptions());
            output.setThumbUrl(input.getPreviewImage());
            // parseUnlockWay turns the stored unlock-way string back into the entity value.
            // previewImageBackup is not carried over.
            output.setUnlock(UnlockWayAdapter.parseUnlockWay(input.getPreviewLock()));
            output.setShareText(input.getShareText());
            output.setShareUrl(input.getSharelink());
        }

        return output;
    }
}
