/*
 * Turns template records read from the network JSON into Preview objects and archives each one's
 * files into the app's item directory. toPreviews drives the work: it calls toPreview per record,
 * which fills fields, computes a sort order from resolveOrder and computeOrder, builds flag marks
 * and converts the resource entries through toPuzzleResources, toPuzzleResource and
 * toPuzzleResourcePreview. toPreviews then drops records it cannot use and copies files out of
 * each preview's temporary directory before repointing its paths. The class keeps no per-call
 * state; its only field is a constant used in order arithmetic.
 */
package com.cyretro.jane.data.j5;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;
import com.cyretro.jane.data.entity.PuzzleResource;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;
import com.cyretro.jane.data.j5.entity.PreviewDic;
import com.cyretro.jane.data.j5.entity.ResArr;
import com.cyretro.jane.data.j5.entity.TemplatePreview;
import com.cyretro.jane.data.protheus.AppFileHelper;
import com.cyretro.jane.data.protheus.CategoryHelper;
import com.cyretro.jane.data.protheus.PreviewFlagBlackBox;
import com.cyretro.jane.data.protheus.PreviewHelper;
import com.cyretro.jane.data.protheus.PreviewPrinter;
import com.cyretro.jane.data.protheus.UnlockWayAdapter;
import com.cyretro.jane.data.utils.FilePathReviser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Deprecated
public class J5Mapper {

    /**
     * Multiplied by a per-type factor of 0 to 3 in computeOrder; the record's own order is
     * subtracted from that product.
     */
    private static final long ORDER_BASE_VALUE = 1436150904877L;

    // region 外部API

    //根据网络模板列表填充封装类
    public List<Preview> toPreviews(Collection<TemplatePreview> templatePreviews) {
        PreviewPrinter.printTemplatePreviews(templatePreviews);
        // Stays null when the input is null or empty, so callers get null rather than an empty
        // list then; a non-empty input can still yield an empty list if every record is skipped.
        List<Preview> previews = null;
        if (templatePreviews != null && !templatePreviews.isEmpty()) {
            // 20 is only the starting capacity; the list grows as needed.
            int base = 20;
            previews = new ArrayList<>(base);
            //遍历网络json列表
            for (TemplatePreview t : templatePreviews) {
                //转换单个模板Json为保存对象
                Preview preview = toPreview(t);
                if (preview == null) {
                    //null值过滤
                    continue;
                }
                // Records of category 11 are converted but never archived or returned.
                int category = preview.getCategory();
                if (category == 11) {
                    //跳过该分类
                    continue;
                }
                //提取首个大图资源
                PuzzleResource mainResource = PreviewHelper.getFirstMasterResource(preview);
                // Without a master resource there is no main file to archive, so the record is
                // dropped.
                if (mainResource == null) {
                    continue;
                }

                //获取原临时工作目录
                String tempDir = preview.getDirPath();
                //获取大图资源原始名称
                String mainResName = FileUtils.getFileName(mainResource.getFilePath());
                //检查临时大图文件存在性
                String srcPath = tempDir + File.separator + mainResName;
                // The main file must already sit in the temporary directory under the name taken
                // from the resource's file path; e.g. dir "/tmp/p" and file path "x/main.png" give
                // "/tmp/p/main.png".
                if (!FileUtils.isFileExists(srcPath)) {
                    //文件不存在，说明存在错误
                    continue;
                }
                //获取归档目录
                String dirPath = AppFileHelper.getItemDir(false, preview.getCategory(), preview.getPreviewId());

                // Categories 7 and 12 archive only the main file, renamed by
                // PreviewHelper.buildResourceFileName; every other category copies the whole
                // temporary directory and keeps the main file's original name.
                if (category == 7 || category == 12) {
                    //归档大图
                    String resName = PreviewHelper.buildResourceFileName(preview);
                    String destPath = dirPath + File.separator + resName;
                    // A failed copy drops the record before its paths are changed, so only
                    // archived previews reach the result.
                    if (!FileUtils.copyFile(srcPath, destPath)) {
                        continue;
                    }
                    preview.setDirPath(dirPath);
                    mainResource.setFilePath(destPath);
                } else {
                    if (!FileUtils.copyDir(tempDir, dirPath)) {
                        continue;
                    }
                    preview.setDirPath(dirPath);
                    mainResource.setFilePath(dirPath + File.separator + mainResName);
                }

                //到这里，这个模板资源算是归档完成
                previews.add(preview);
            }
        }
        // Receives the list as built, which may be null.
        PreviewPrinter.logPreviews(previews);
        return previews;
    }

    //根据模板的json实例填充封装类
    public Preview toPreview(TemplatePreview templatePreview) {
        // Returns null only for a null input; otherwise a Preview is built even when the record
        // has no resources, in which case no puzzle resources are set.
        Preview preview = null;
        if (templatePreview != null) {
            //previewId
            String fileTrackingId = templatePreview.getFile_tracking_id();
            int category = templatePreview.getTheme();
            String restypeId = templatePreview.getRestype();

            int type = templatePreview.getType();
            //非负类型统一视为 0
            int previewType;
            // Any non-negative type becomes 0 while negative types are kept: type 3 gives 0, type
            // -2 stays -2. computeOrder still receives the raw type.
            if (type >= 0) {
                previewType = 0;
            } else {
                previewType = type;
            }

            preview = new Preview();
            // Every converted preview is marked as non-asset and downloaded, whatever the record
            // holds.
            preview.setAsset(false);
            preview.setDownloaded(true);
            preview.setCategory(category);
            preview.setCategoryName(restypeId);
            preview.setPreviewId(fileTrackingId);
            preview.setName(templatePreview.getName());
            preview.setType(previewType);
            preview.setStatisticsCode(templatePreview.getTracking_code());

            String tjUrl = templatePreview.getTj_url();
            preview.setStatisticsUrl(tjUrl);

            preview.setSize(templatePreview.getSize());

            // E.g. an orderBackup of 0 with order 42 resolves to 42, which computeOrder then
            // offsets by the type's base.
            long prevOrder = resolveOrder(templatePreview);
            int orderTemp = computeOrder(category, type, prevOrder);
            preview.setOrder(orderTemp);

            preview.setSmallThumbUrl(templatePreview.getThumb_80());
            String thumbUrl;
            String thumbBackupUrl = templatePreview.getThumb_120Backup();
            String thumbOriginUrl = templatePreview.getThumb_120();
            // The backup thumbnail wins only when it is non-empty and starts with "http"; a backup
            // of "cache/t.png" falls back to thumb_120.
            if (TextUtils.isEmpty(thumbBackupUrl) || !thumbBackupUrl.startsWith("http")) {
                thumbUrl = thumbOriginUrl;
            } else {
                thumbUrl = thumbBackupUrl;
            }
            preview.setThumbUrl(thumbUrl);

            preview.setRequisiteFontIds(PreviewHelper.parseCommaList(templatePreview.getNeedFontId()));
            preview.setRequisiteMusicIds(PreviewHelper.parseCommaList(templatePreview.getNeedMusicId()));

            // This is the temporary working directory that toPreviews reads the main file from and
            // later replaces with the archive directory.
            String dirPath = FilePathReviser.trimTrailingSeparator(templatePreview.getStyleJsonPath());
            preview.setDirPath(dirPath);

            int height = templatePreview.getHeight();
            preview.setHeight(height);

            //previewFlag处理
            boolean flagNeedDown = templatePreview.getNeedDown();
            boolean flagDownSuccess = templatePreview.getDownedSuccess();
            long flagHistoryTimestamp = templatePreview.getHistory();

            PreviewFlag flag = new PreviewFlag();
            // Marks are accumulated through PreviewFlagBlackBox and attached to the preview only
            // when the result is non-zero.
            int flagMark = 0;
            //处理草稿、收藏和历史标记
            if (CategoryHelper.isCategoryAvailable(category, false)) {
                // 历史
                if (flagHistoryTimestamp > 0) {
                    // A history timestamp of 0 or below sets no history mark and stores no
                    // timestamp.
                    flagMark = PreviewFlagBlackBox.setFlagOne(flagMark);
                    flag.setHistoryTimestamp(flagHistoryTimestamp);
                }
                //草稿
                if (templatePreview.isDraft()) {
                    flagMark = PreviewFlagBlackBox.setFlagTwo(flagMark);
                }
                //收藏
                if (templatePreview.isFavourite()) {
                    flagMark = PreviewFlagBlackBox.setFlagFour(flagMark);
                }
            }

            // The New mark needs a non-negative raw type, an available category, no pending
            // download and a successful download; 7777777L is stored as its timestamp.
            if (previewType >= 0 && CategoryHelper.isCategoryAvailable(category, false)) {
                //New 标记
                if (!flagNeedDown && flagDownSuccess
                        && CategoryHelper.isCategoryAvailable(category, false)) {
                    flagMark = PreviewFlagBlackBox.setFlagSixteen(flagMark);
                    flag.setNewTimestamp(7777777L);
                }
            }

            // A record that ends with no marks gets no PreviewFlag attached.
            if (flagMark != 0) {
                flag.setFlag(flagMark);
                flag.setCategory(category);
                flag.setPreviewId(fileTrackingId);
                //存入预览对象中
                preview.setPreviewFlagSimply(flag);
            }

            List<ResArr> resArrs = templatePreview.getResArrsMaster();
            if (resArrs != null && resArrs.size() > 0) {
                // Only the first resource's proportion decides the vertical layout.
                String proportion = resArrs.get(0).getProportion();
                boolean vertical = PreviewHelper.isFreeLayout(proportion);
                preview.setVertical(vertical);

                List<PuzzleResource> puzzleResources = toPuzzleResources(resArrs, category, fileTrackingId);
                if (puzzleResources != null && !puzzleResources.isEmpty()) {
                    {
                        if (category == 7) {
                            //两个资源合并为一个：取有效的网络地址和本地路径
                            if (puzzleResources.size() == 2) {
                                PuzzleResource r1 = puzzleResources.get(0);
                                PuzzleResource r2 = puzzleResources.get(1);
                                String url1 = r1.getUrl();
                                String url2 = r2.getUrl();
                                String filePath1 = r1.getFilePath();
                                String filePath2 = r2.getFilePath();

                                String newUrl = null;
                                String newFilePath = null;

                                if (!TextUtils.isEmpty(url1) && url1.startsWith("http")) {
                                    newUrl = url1;
                                } else {
                                    if (!TextUtils.isEmpty(url2) && url2.startsWith("http")) {
                                        newUrl = url2;
                                    }
                                }

                                if (!TextUtils.isEmpty(filePath1) && !filePath1.startsWith("http")) {
                                    newFilePath = filePath1;
                                } else {
                                    if (!TextUtils.isEmpty(filePath2) && !filePath2.startsWith("http")) {
                                        newFilePath = filePath2;
                                    }
                                }

                                r1.setUrl(newUrl);
                                r1.setFilePath(newFilePath);

                                puzzleResources.remove(1);
                            }
                        }
                    }
                    preview.setPuzzleResources(puzzleResources);
                }
            }
        }
        return preview;
    }

    /**
     * 构建resource对象
     */
    private PuzzleResource toPuzzleResource(ResArr resArr, int category, String previewId) {
        // Returns null only for a null entry.
        PuzzleResource puzzleResource = null;
        if (resArr != null) {
            puzzleResource = new PuzzleResource();

            int minNum = resArr.getMinPicNum();
            puzzleResource.setMinPicNum(minNum);
            int maxNum = resArr.getMaxPicNum();
            puzzleResource.setMaxPicNum(maxNum);

            String urlBackup = resArr.getInfoBackup();
            String urlOrigin = resArr.getInfo();
            String url;
            // Same rule as the thumbnail: the backup info URL is used only when it starts with
            // "http".
            if (TextUtils.isEmpty(urlBackup) || !urlBackup.startsWith("http")) {
                url = urlOrigin;
            } else {
                url = urlBackup;
            }
            puzzleResource.setUrl(url);

            // A non-http info value is taken as a local path and stored as the file path too, so
            // url and filePath can hold the same value; toPreviews later reads this path to find
            // the main file.
            if (!TextUtils.isEmpty(urlOrigin) && !urlOrigin.startsWith("http")) {
                puzzleResource.setFilePath(urlOrigin);
            }

            PreviewDic previewDic = resArr.getPreviewDicMaster();
            if (previewDic != null) {
                // The category and previewId are copied in so the resource preview carries the
                // same keys as its parent Preview.
                PuzzleResourcePreview resourcePreview = toPuzzleResourcePreview(previewDic, category, previewId);
                puzzleResource.setPuzzleResourcePreviewSimply(resourcePreview);
            }
        }
        return puzzleResource;
    }

    private List<PuzzleResource> toPuzzleResources(Collection<ResArr> resArrs, int category, String previewId) {
        // Null for a null or empty input; null entries are skipped, so the list can be shorter
        // than the input.
        List<PuzzleResource> list = null;
        if (resArrs != null && !resArrs.isEmpty()) {
            list = new ArrayList<>();
            for (ResArr ra : resArrs) {
                PuzzleResource tmp = toPuzzleResource(ra, category, previewId);
                if (tmp != null) {
                    list.add(tmp);
                }
            }
        }
        return list;
    }

    private PuzzleResourcePreview toPuzzleResourcePreview(PreviewDic previewDic, int category, String previewId) {
        PuzzleResourcePreview preview = null;
        if (previewDic != null) {
            preview = new PuzzleResourcePreview();
            preview.setCategory(category);
            preview.setPreviewId(previewId);

            preview.setTitle(previewDic.getPreviewTitle());

            preview.setDesc(previewDic.getPreviewDescriptions());
            preview.setThumbUrl(previewDic.getPreviewImage());
            // The lock text is converted by UnlockWayAdapter into the unlock setting.
            preview.setUnlock(UnlockWayAdapter.parseUnlockWay(previewDic.getPreviewLock()));

            preview.setShareText(previewDic.getShareText());
            preview.setShareUrl(previewDic.getSharelink());
        }
        return preview;
    }

    // region 内部业务处理

    private static long resolveOrder(TemplatePreview templatePreview) {
        // Prefers the backup order, with 0 counting as unset: a backup of 9 gives 9, a backup of 0
        // with order 42 gives 42. A null record gives 0.
        long order = 0L;
        if (templatePreview != null) {
            long tempOrder = templatePreview.getOrder();
            order = templatePreview.getOrderBackup();
            //备份值为 0 时使用原始排序值
            if (order == 0L) {
                order = tempOrder;
            }
        }
        return order;
    }

    private int computeOrder(int category, int type, long prevOrder) {
        int order = 0;

        // Category 12 ignores the type and uses only the magnitude of the stored order: -5 gives
        // 5.
        if (category == 12) {
            order = (int) Math.abs(prevOrder);
        } else {
            // 按类型取基准值，再与原始排序值求差
            int baseOrder = 0;
            // Type -1 maps to factor 2, 0 to 1, -2 to 3 and anything else to 0, so e.g. type 5
            // with prevOrder 300 gives |0 - 300| = 300.
            switch (type) {
                case -1:
                    baseOrder = 2;
                    break;
                case 0:
                    baseOrder = 1;
                    break;
                case -2:
                    baseOrder = 3;
                    break;
                default:
                    baseOrder = 0;
                    break;
            }

            long BASE_ORDER = baseOrder * J5Mapper.ORDER_BASE_VALUE;

            // Category 10 with type 0 makes the base negative, so the result becomes
            // |-ORDER_BASE_VALUE - prevOrder|.
            if (type == 0 && category == 10) {
                BASE_ORDER *= (-1);
            }

            // The absolute value is taken on the long and then narrowed to int, which keeps only
            // the low 32 bits of the difference.
            order = (int) Math.abs((BASE_ORDER - prevOrder));
        }
        return order;
    }

}
