/*
 * Static helpers that read a TemplatePreview: getFirstResArr picks the first resource entry,
 * getPreviewDic reads its dictionary, and the lock checks build on that plus the global Configure
 * switches. Readiness comes from the download flag and the type, getStyleJsonName locates the
 * style json by name on disk, and buildStyleBeansFiltered turns a preview list into StyleBeans,
 * optionally keeping only entries whose picture range fits a count. No state is held between
 * calls.
 */
package cn.garmevio.data;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.PreviewDic;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.jane.util.DeviceUtils;
import cn.garmevio.jsonBean.StyleBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class TemplatePreviewHelper {


    /**
     * 判断横竖屏。
     * 只有 theme 为 13 时才按设备判断，其他一律返回 true。
     */
    public static boolean isOrientationMismatch(TemplatePreview mPreview) {
        if (mPreview == null) {
            return true;
        }
        if (mPreview.getTheme() == 13) {
            // Returns true when isVertical() and the full-screen device check disagree; a vertical
            // preview on a full-screen device, or a horizontal one on another device, gives false.
            return (!mPreview.isVertical() || !DeviceUtils.isFullScreenDevice()) && (mPreview.isVertical() || DeviceUtils.isFullScreenDevice());
        }
        return true;

    }

    /**
     * 获取第一个 ResArr，没有时返回 null.
     *
     * @param preview 预览
     * @return resArr
     */
    public static ResArr getFirstResArr(TemplatePreview preview) {
        if (preview == null) {
            return null;
        }
        List<ResArr> arrList = preview.getRes_arrList();
        // A null preview and a null or empty list all give null, so callers need only one null
        // check.
        if (arrList == null || arrList.isEmpty()) {
            return null;
        }
        return arrList.get(0);
    }

    /**
     * 获取第一个 ResArr 的预览字典，没有时返回 null.
     *
     * @param preview 预览
     * @return 预览字典
     */
    public static PreviewDic getPreviewDic(TemplatePreview preview) {
        ResArr resArr = getFirstResArr(preview);
        if (resArr != null) {
            return resArr.getPreviewDic();
        }
        return null;
    }

    /**
     * 是否是锁定的预览
     *
     * @param preview 预览
     * @return true/false
     */
    public static boolean isLockedPreview(TemplatePreview preview) {
        return isLockedFor(preview, true);
    }

    /**
     * 是否是解锁的预览
     *
     * @param preview 预览
     * @return true/false
     */
    public static boolean isUnlockedPreview(TemplatePreview preview) {
        return isLockedFor(preview, false);
    }

    /**
     * 按 previewLock 是否为 "none" 判断锁定状态.
     *
     * @param preview 预览
     * @param is      判断
     * @return true/false
     */
    private static boolean isLockedFor(TemplatePreview preview, boolean is) {
        if (preview == null) {
            return false;
        }
        PreviewDic previewDic = getPreviewDic(preview);
        if (previewDic == null) {
            return false;
        }
        String previewLock = previewDic.getPreviewLock();

        // When templates are unlocked, the switch is off or the lock value is empty, both
        // isLockedPreview and isUnlockedPreview return false, so they are not each other's
        // negation.
        boolean b = Configure.isTemplateUnlocked() || !Configure.isTemplateSwitchOn() || TextUtils.isEmpty(previewLock);
        // Otherwise is=true asks whether the lock is anything but "none" and is=false whether it
        // is "none", compared ignoring case; for example "NONE" makes only isUnlockedPreview true.
        return !b && is != previewLock.equalsIgnoreCase("none");
    }

    /**
     * 判断是否就绪.
     *
     * @param preview 预览
     * @return true/false
     */
    public static boolean isReady(TemplatePreview preview) {
        // Needs a non-null preview; ready means the download succeeded or the type is -1 or -2.
        if (preview.getDownedSuccess()) {
            return true;
        }
        return !preview.getDownedSuccess() && (preview.getType() == -1 ||
                preview.getType() == -2);
    }

    /**
     * 是否未就绪
     *
     * @param preview 预览
     * @return true/false
     */
    public static boolean isNotReady(TemplatePreview preview) {
        return !isReady(preview);
    }

    /**
     * 就绪返回 1，否则返回 2
     *
     * @param preview 预览
     * @return 状态码
     */
    public static int getStatusCode(TemplatePreview preview) {
        return isReady(preview) ? 1 : 2;
    }

    /**
     * 获取样式json名称
     *
     * @param mPreview 预览
     * @return json
     */
    public static String getStyleJsonName(TemplatePreview mPreview) {

        // Needs a non-null preview. Theme 11 searches a directory for the name; other themes take
        // the name of the ".json" file in the style folder.
        if (11 == mPreview.getTheme()) {
            return findStyleJsonName(mPreview);
        }
        String s = mPreview.getStyleJsonPath();
        return FileUtils.getFileNameBySuffix(s, ".json");
    }


    /**
     * 按 file_tracking_id 查找模板json名称，找不到时返回默认名称
     *
     * @param preview 预览
     * @return 生成json名称or默认
     */
    private static String findStyleJsonName(TemplatePreview preview) {
        // Every path that cannot look inside an existing directory falls back to "template.json".
        if (preview == null) {
            return "template.json";
        }
        String jsonPath = preview.getStyleJsonPath();
        if (TextUtils.isEmpty(jsonPath)) {
            return "template.json";
        }
        File file = new File(jsonPath);
        if (!file.exists()) {
            return "template.json";
        }
        if (!file.isDirectory()) {
            return "template.json";
        }

        // The preferred name is built from the tracking id, so id 42 gives VideoTemplate42.json
        // inside the folder at jsonPath.
        String jsonName = "VideoTemplate" + preview.getFile_tracking_id() + ".json";
        File jsonFile = new File(jsonPath, jsonName);
        if (jsonFile.isFile() && jsonFile.exists()) {
            return jsonName;
        }
        // Otherwise the first listed entry that passes isTemplateJsonName wins; File.list gives no
        // fixed order, so with several candidates the choice is not defined.
        for (String name : file.list()) {
            if (isTemplateJsonName(name)) {
                return name;
            }
        }
        return "template.json";
    }

    /**
     * 按 "." 分段后，是否同时含有 template 与 json
     *
     * @param jsonName 名称
     * @return true/false
     */
    private static boolean isTemplateJsonName(String jsonName) {
        if (TextUtils.isEmpty(jsonName)) {
            return false;
        }
        // The regex is an escaped dot, so the name splits on literal dots: "my_template.json"
        // gives two parts and passes, while "template" gives one part and fails.
        String[] split = jsonName.split("\\" + ".");
        if (split.length < 2) {
            return false;
        }
        boolean containsJsonAccess = false;
        boolean containsTemplateAccess = false;
        // Both words may come from the same part and case does not matter, so "TemplateJson.txt"
        // also passes.
        for (String s : split) {
            if (!containsTemplateAccess) {
                if (s.toLowerCase().contains("template")) {
                    containsTemplateAccess = true;
                }
            }
            if (!containsJsonAccess) {
                if (s.toLowerCase().contains("json")) {
                    containsJsonAccess = true;
                }
            }
        }
        return containsTemplateAccess && containsJsonAccess;
    }


    /**
     * 将预览列表转换成styleBean
     * @param preViews preView
     * @return styleBeans
     */
    public static List<StyleBean> buildStyleBeans(Context context, List<TemplatePreview> preViews) {
        return buildStyleBeansFiltered(context, preViews, null);
    }

    /**
     * A null or empty input returns null rather than an empty list; a null picNum keeps every
     * preview, otherwise a preview needs a first ResArr with minPicNum <= picNum <= maxPicNum.
     */
    public static List<StyleBean> buildStyleBeansFiltered(Context context, List<TemplatePreview> preViews, Integer picNum) {
        if (preViews != null && !preViews.isEmpty()) {
            List<StyleBean> list = new ArrayList<>();
            ResArr resArr;
            for (TemplatePreview preview : preViews) {
                resArr = getFirstResArr(preview);
                if (picNum != null && (resArr == null
                        || picNum < resArr.getMinPicNum()
                        || picNum > resArr.getMaxPicNum())) {
                    continue;
                }
                StyleBean styleBean;
                // Previews not yet downloaded get an empty StyleBean; downloaded ones reuse their
                // cached styleBean or parse thumbnails, and a parsed bean is not stored back on
                // the preview.
                if (!preview.isDownloaded()) {
                    styleBean = new StyleBean();
                } else {
                    if (preview.styleBean != null) {
                        styleBean = preview.styleBean;
                    } else {
                        styleBean = ParseJsonUtils.parseThumbs(context, preview);
                        if (styleBean == null) {
                            styleBean = new StyleBean();
                        }
                    }
                }
                // Each bean points back at its preview, a reused cached bean is changed in place,
                // and output order follows the input.
                styleBean.templatePreview = preview;
                list.add(styleBean);
            }
            return list;
        }
        return null;
    }

}
