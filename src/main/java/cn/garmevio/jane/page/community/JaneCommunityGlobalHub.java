/*
 * Holds static state that carries data between pages without passing it through constructors: the
 * save result (template preview, puzzle info, and an extras Bundle with save_type and save_path),
 * a one-shot restore request, a pending redirect Uri, the tab to open, and two flags. The restore
 * flow is ordered: setRestoring(true) arms it and wipes old values, then the setRestore* calls
 * record data only while it stays armed. buildRestoreBundle copies the recorded values into a
 * Bundle under JaneCommunityPage keys and clears them. takeRestoreBundle prefers a pending
 * redirect, and both the redirect and the restore data are consumed when taken.
 */
package cn.garmevio.jane.page.community;

import android.net.Uri;
import android.os.Bundle;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.util.SaveType;
import cn.garmevio.puzzle.PuzzleData;

public class JaneCommunityGlobalHub {

    /**
     * Filled by prepareSave from the first PuzzleData's style and cleared by reset.
     */
    private static TemplatePreview templatePreview;

    private static PuzzleInfo puzzleInfo;

    private static String sourcePath;

    private static String tempPath;

    private static boolean enabled;

    /**
     * A null value reads as false through isRestoring, and clearRestore sets it back to null.
     */
    private static Boolean restoring;

    private static Integer restoreType;

    private static String restoreFilePath;

    private static TemplatePreview restoreTemplatePreview;

    private static String restoreUserWords;

    private static String restoreTimelineTags;

    /**
     * Starts at the int default 0 until setPageType is called; consumePageType then falls back to
     * 1.
     */
    private static int pageType;

    private static Uri redirectUri;

    private static boolean fromCommunity;

    /**
     * reset runs first so values from an earlier save cannot leak into this one. The puzzle list
     * must hold at least one entry, since get(0) throws on an empty list. puzzleInfo is
     * overwritten here but reset does not clear it.
     */
    public static void prepareSave(SaveType.Signal signal, PuzzleInfo puzzleInfo, String savePath) {
        reset();
        templatePreview = puzzleInfo.getPuzzleDatas().get(0).getStyleBean().templatePreview;
        extras.putSerializable("save_type", signal);
        extras.putString("save_path", savePath);
        JaneCommunityGlobalHub.puzzleInfo = puzzleInfo;
    }

    /**
     * A single Bundle is created once and reused, so callers holding the getExtras result also see
     * later clears and puts.
     */
    private static Bundle extras = new Bundle();

    public static Bundle getExtras() {
        return extras;
    }

    public static TemplatePreview getTemplatePreview() {
        return templatePreview;
    }

    public static PuzzleInfo getPuzzleInfo() {
        return puzzleInfo;
    }

    /**
     * Clears only the extras and the template preview; puzzleInfo and the restore and redirect
     * state are left as they are.
     */
    static void reset() {
        extras.clear();
        templatePreview = null;
    }

    public static String getSourcePath() {
        return sourcePath;
    }

    public static void setSourcePath(String sourcePath) {
        JaneCommunityGlobalHub.sourcePath = sourcePath;
    }

    public static String getTempPath() {
        return tempPath;
    }

    public static void setTempPath(String tempPath) {
        JaneCommunityGlobalHub.tempPath = tempPath;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        JaneCommunityGlobalHub.enabled = enabled;
    }

    /**
     * A pending redirect wins over a restore request. When a redirect bundle is returned,
     * buildRestoreBundle is not called, so any armed restore data stays in place for a later call.
     */
    public static Bundle takeRestoreBundle() {
        Bundle bundle = takeRedirectBundle();
        if (bundle == null) {
            bundle = buildRestoreBundle();
        }
        return bundle;
    }

    /**
     * Both branches call clearRestore, so restore data can be read only once. The second call
     * returns null until setRestoring(true) is called again.
     */
    public static Bundle buildRestoreBundle() {
        Bundle bundle;
        if (isRestoring()) {
            bundle = new Bundle();
            bundle.putBoolean(JaneCommunityPage.keyIsRestore, true);
            // Keys for null fields are left out, and the page then reads restoreType with its
            // default of -1.
            if (restoreType != null) {
                bundle.putInt(JaneCommunityPage.keyRestoreType, restoreType);
            }
            if (restoreFilePath != null) {
                bundle.putString(JaneCommunityPage.keyRestoreFilePath, restoreFilePath);
            }
            if (restoreTemplatePreview != null) {
                bundle.putSerializable(JaneCommunityPage.keyRestoreTemplatePreview, restoreTemplatePreview);
            }
            if (restoreUserWords != null) {
                bundle.putString(JaneCommunityPage.keyRestoreUserWords, restoreUserWords);
            }
            if (restoreTimelineTags != null) {
                bundle.putString(JaneCommunityPage.keyRestoreTimelineTags, restoreTimelineTags);
            }
            clearRestore();
        } else {
            clearRestore();
            bundle = null;
        }
        return bundle;
    }

    public static boolean isRestoring() {
        return restoring == null ? false : restoring;
    }

    public static void setRestoring(boolean restoring) {
        // Clearing happens before the flag is set, so setRestoreInfo, setRestoreUserWords and
        // setRestoreTimelineTags must come after this call or their values are lost.
        clearRestore();
        JaneCommunityGlobalHub.restoring = restoring;
    }

    public static void setRestoreInfo(int restoreType, String filePath, TemplatePreview templatePreview) {
        // Ignored unless restoring is armed. For example, calling this before setRestoring(true)
        // stores nothing.
        if (isRestoring()) {
            JaneCommunityGlobalHub.restoreType = restoreType;
            JaneCommunityGlobalHub.restoreFilePath = filePath;
            JaneCommunityGlobalHub.restoreTemplatePreview = templatePreview;
        }
    }

    public static void setRestoreUserWords(String userWords) {
        if (isRestoring()) {
            restoreUserWords = userWords;
        }
    }

    public static void setRestoreTimelineTags(String tags) {
        if (isRestoring()) {
            restoreTimelineTags = tags;
        }
    }

    private static void clearRestore() {
        restoring = null;
        restoreType = null;
        restoreFilePath = null;
        restoreTemplatePreview = null;
        restoreUserWords = null;
        restoreTimelineTags = null;
    }

    public static void setPageType(int pageType) {
        JaneCommunityGlobalHub.pageType = pageType;
    }

    /**
     * Read-and-reset: after setPageType(3), the first call returns 3 and the next returns 1.
     */
    public static int consumePageType() {
        int pageType = JaneCommunityGlobalHub.pageType;
        JaneCommunityGlobalHub.pageType = 1;
        return pageType;
    }

    public static Bundle takeRedirectBundle() {
        Bundle bundle = null;
        if (redirectUri != null) {
            bundle = new Bundle();
            bundle.putParcelable(JaneCommunityPage.keyRedirectUri, redirectUri);
        }
        // Cleared whether or not a bundle was built, so a redirect is delivered at most once.
        redirectUri = null;
        return bundle;
    }

    public static Uri getRedirectUri() {
        return redirectUri;
    }

    public static void setRedirectUri(Uri redirectUri) {
        JaneCommunityGlobalHub.redirectUri = redirectUri;
    }

    public static boolean getFromCommunity() {
        return fromCommunity;
    }

    public static void setFromCommunity(boolean fromCommunity) {
        JaneCommunityGlobalHub.fromCommunity = fromCommunity;
    }

}
