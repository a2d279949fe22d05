/*
 * Downloads a template style package, unpacks it and marks the preview as installed, either
 * synchronously through the static methods or asynchronously through an instance. downloadStyle
 * first makes sure every font and music id the preview lists is available, fetching any that are
 * missing, then downloads the zip into the preview's style folder and hands it to installStyle to
 * unpack and record. Constructing an instance at once starts a DownloadTask that runs
 * downloadStyle on a background thread and reports start, success or failure through the stored
 * TemplatePreviewDownloadCallback. Two other listener interfaces are wrapped into that type by the
 * adaptCallback overloads.
 */
package cn.garmevio.jane.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.FontManager;
import cn.garmevio.data.wrapper.MusicManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.statistics.TemplateStatisticsHelper;

import com.blankj.utilcode.util.FileUtils;

/**
 * 样式的资源下载
 */
public class StyleResDownLoad {

    /**
     * Blocking download and install of one preview's style; network and file work run on the
     * calling thread, which is why the instance path calls it from DownloadTask.doInBackground.
     * Returns true only when installStyle succeeds; a null context or preview, a missing first
     * ResArr or an empty URL all give false without touching any files.
     */
    @SuppressLint("UseSparseArrays")
    public static boolean downloadStyle(Context context, TemplatePreview preview) {
        boolean succ = false;
        if (null != context && null != preview) {
            ResArr resArr = TemplatePreviewHelper.getFirstResArr(preview);
            if (null != resArr) {
                // The download address comes from the ResArr's backup info field; after a
                // successful install the info field is overwritten with the style JSON name.
                String url = resArr.getInfoBackup();
                if (TextUtils.isEmpty(url)) {
                    return succ;
                }

                // Fonts are checked before music and the check short-circuits, so when a font is
                // missing music is neither checked nor fetched. Either check may itself download
                // resources on this thread, and no statistics event is sent when this returns
                // early.
                if (!isFontReady(preview) || !isMusicReady(preview)) {
                    return succ;
                }

                // 统计开始下载模板
                TemplateStatisticsHelper.trackTemplatePreview(context, preview, "\u4e0b\u8f7d\u6a21\u677f");

                // The zip is saved inside the same folder it will be unpacked into and named after
                // the tracking id, e.g. tracking id 987 gives 987.zip; folder and name are joined
                // with no separator added.
                String resSaveFolder = preview.getStyleJsonPath();
                String urlSavename = preview.getFile_tracking_id() + ".zip";
                // A zip left from an earlier attempt is removed first so the download starts from
                // an empty file.
                FileUtils.deleteFile(resSaveFolder + urlSavename);
                // The backup host and the final argument go to DownloadUtils unchanged; only its
                // boolean result decides between installing and clearing state.
                if (DownloadUtils.downloadWithRetryAndBackup(
                        url, resSaveFolder, urlSavename,
                        "http://download-backup.example", 4)) {
                    succ = installStyle(context, preview, resSaveFolder + urlSavename);
                } else {
                    // styleResDownload is cleared here on download failure and by installStyle on
                    // success; when installing fails after a good download the field is left as it
                    // was.
                    preview.styleResDownload = null;
                }
            }
        }
        return succ;
    }

    /**
     * Unpacks the zip at path into the preview's style folder and, when that folder exists and a
     * style JSON name is found, records the install on the preview. An unzip exception gives
     * false; an unzip that stops without an exception still reaches the folder check, so the
     * result then depends on what was written.
     */
    public static boolean installStyle(Context context, TemplatePreview preview, String path) {
        boolean result = false;
        if (null != preview) {
            ResArr resArr = TemplatePreviewHelper.getFirstResArr(preview);
            if (null != resArr) {
                try {
                    // After a complete extraction the helper deletes the zip at path; on an
                    // exception the zip stays on disk.
                    TemplatePreviewUnzipHelper.unzip(preview, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                // Only the existence of the style folder is checked here; the JSON name lookup
                // below decides whether the install counts.
                if (FileUtils.isFileExists(preview.getStyleJsonPath())) {
                    String styleJsonName = TemplatePreviewHelper.getStyleJsonName(preview);
                    if (!TextUtils.isEmpty(styleJsonName)) {
                        // The flags, the ResArr info and the parsed styleBean are all set before
                        // updatePreview is called, so the updated preview carries them.
                        preview.setDownedSuccess(true);
                        preview.setIsNewMustTip(true);
                        resArr.setInfo(styleJsonName);
                        preview.styleBean = ParseJsonUtils.parseStyleJson(context, preview);
                        preview.styleResDownload = null;
                        // Previews attached to a draft are not passed to updatePreview; only those
                        // with a null draft are.
                        if (null == preview.draft) {
                            TemplatePreviewUtils.updatePreview(preview);
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true when the preview needs no music or every listed id is ready, false for a null
     * preview or at the first id that is unknown or fails to download. The list is comma separated
     * with spaces removed, e.g. " 12, 34 " becomes 12 and 34; a trailing comma adds nothing
     * because String.split drops trailing empty strings.
     */
    public static boolean isMusicReady(TemplatePreview preview) {
        boolean res = false;
        if (null != preview) {
            String str = preview.getNeedMusicId();
            if (null == str) {
                return true;
            }
            str = str.trim();
            str = str.replace(" ", "");
            if (TextUtils.isEmpty(str)) {
                return true;
            }
            String[] musics = str.split(",");
            // Ids are handled in list order and the loop stops at the first failure, so ids after
            // it are not fetched.
            for (int i = 0, len = musics.length; i < len; i++) {
                str = musics[i];
                if (!isMusicDownloaded(str)) {
                    return res;
                }
            }
            res = true;
        }
        return res;
    }

    /**
     * An unknown id is logged and counts as not ready; a known one not yet downloaded is fetched
     * now through MusicResDownload, and that result is returned.
     */
    private static boolean isMusicDownloaded(String id) {
        boolean res = false;
        TemplatePreview m = MusicManager.getMusicPreview(id);
        if (null == m) {
            PLog.tag("Robin").log("MusicPreview is null which id is %s", id);
        } else {
            if (m.getDownedSuccess()) {
                res = true;
            } else {
                res = MusicResDownload.download(m);
            }
        }
        return res;
    }

    /**
     * Same parsing and stopping rules as isMusicReady, applied to the font id list and resolved
     * through FontManager and FontResDownload.
     */
    public static boolean isFontReady(TemplatePreview preview) {
        boolean res = false;
        if (null != preview) {
            String str = preview.getNeedFontId();
            if (null == str) {
                return true;
            }
            str = str.trim();
            str = str.replace(" ", "");
            if (TextUtils.isEmpty(str)) {
                return true;
            }
            String[] musics = str.split(",");
            for (int i = 0, len = musics.length; i < len; i++) {
                str = musics[i];
                if (!isFontDownloaded(str)) {
                    return res;
                }
            }
            res = true;
        }
        return res;
    }

    private static boolean isFontDownloaded(String id) {
        boolean res = false;
        TemplatePreview p = FontManager.getFont(id);
        if (null == p) {
            PLog.tag("Robin").log("FontPreview is null which id is %s", id);
        } else {
            if (p.getDownedSuccess()) {
                res = true;
            } else {
                res = FontResDownload.download(p);
            }
        }
        return res;
    }

    /**
     * Shared between the instance and its DownloadTask; the listener can be replaced later through
     * the setters, while context and preview are fixed at construction.
     */
    private TemplatePreviewDownloadCallback downloadCallback;
    private TemplatePreview preview;
    private Context context;

    /**
     * 获取下载预览的对象
     */
    public TemplatePreview getPreview() {
        return preview;
    }

    /**
     * 下载样式相关的资源,音乐 字体
     *
     * @param context  上下文
     * @param preview  下载的预览对象
     * @param callback 下载监听
     */
    public StyleResDownLoad(final Context context, final TemplatePreview preview, final TemplatePreviewCallback callback) {
        // A null callback adapts to null, so the task then runs without any notifications.
        this(context, preview, adaptCallback(callback));
    }

    /**
     * 下载样式相关的资源,音乐 字体
     *
     * @param context  上下文
     * @param preview  下载的预览对象
     * @param callback 下载监听
     */
    public StyleResDownLoad(final Context context, final TemplatePreview preview, final TemplatePreviewDownloadCallback callback) {
        // Fields are assigned before execute because onPreExecute reads them. AsyncTask requires
        // execute on the main thread, where onPreExecute runs at once, so a listener supplied
        // later through setCallback misses onStart and only receives the final result.
        this.context = context;
        this.preview = preview;
        this.downloadCallback = callback;
        new DownloadTask().execute(preview);
    }

    public interface TemplatePreviewCallback {

        void onSuccess(TemplatePreview preview);

        void onStart(TemplatePreview preview);

        void onFailure(TemplatePreview preview);
    }

    /**
     * No-op implementation so callers override only the events they need.
     */
    public static class SimpleCallback implements TemplatePreviewCallback {

        @Override
        public void onStart(TemplatePreview preview) {

        }

        @Override
        public void onSuccess(TemplatePreview preview) {

        }

        @Override
        public void onFailure(TemplatePreview preview) {

        }
    }

    public interface Callback {

        void onStart();

        void onProgress();

        void onSuccess();

        void onFailure();
    }

    public void setCallback(Callback callback) {
        setDownloadCallback(adaptCallback(callback));
    }

    public void setCallback(TemplatePreviewCallback callback) {
        setDownloadCallback(adaptCallback(callback));
    }

    public void setDownloadCallback(TemplatePreviewDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Wraps a Callback so each event is forwarded without its arguments; null in gives null out,
     * which DownloadTask treats as no listener.
     */
    private static TemplatePreviewDownloadCallback adaptCallback(final Callback callback) {
        TemplatePreviewDownloadCallback downloadCallback = null;
        if (null != callback) {
            downloadCallback = new TemplatePreviewDownloadCallback() {
                @Override
                public void onStart(TemplatePreview preview) {
                    callback.onStart();
                }

                @Override
                public void onProgress(int progress) {
                    callback.onProgress();
                }

                @Override
                public void onSuccess(TemplatePreview preview, String path) {
                    callback.onSuccess();
                }

                @Override
                public void onFailure(TemplatePreview preview) {
                    callback.onFailure();
                }
            };
        }
        return downloadCallback;
    }

    /**
     * Wraps a TemplatePreviewCallback; progress events are discarded and the success path argument
     * is dropped. Null in gives null out.
     */
    private static TemplatePreviewDownloadCallback adaptCallback(final TemplatePreviewCallback callback) {
        TemplatePreviewDownloadCallback downloadCallback = null;
        if (null != callback) {
            downloadCallback = new TemplatePreviewDownloadCallback() {
                @Override
                public void onStart(TemplatePreview preview) {
                    callback.onStart(preview);
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(TemplatePreview preview, String path) {
                    callback.onSuccess(preview);
                }

                @Override
                public void onFailure(TemplatePreview preview) {
                    callback.onFailure(preview);
                }
            };
        }
        return downloadCallback;
    }

    /**
     * Runs downloadStyle off the main thread; onPreExecute and onPostExecute run on the main
     * thread, so listeners are called there.
     */
    private class DownloadTask extends AsyncTask<TemplatePreview, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            if (null != downloadCallback) {
                downloadCallback.onStart(preview);
            }
        }

        @Override
        protected Boolean doInBackground(TemplatePreview... params) {
            return download(params);
        }

        protected Boolean download(TemplatePreview... previews) {
            // Only the first argument is used; the constructor passes the same preview it stores
            // in the field.
            return downloadStyle(context, previews[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            notifyResult(aBoolean);
        }

        /**
         * The success path argument is always null because downloadStyle returns only a boolean.
         */
        protected void notifyResult(Boolean success) {
            if (null != downloadCallback) {
                if (success) {
                    downloadCallback.onSuccess(preview, null);
                } else {
                    downloadCallback.onFailure(preview);
                }
            }
        }
    }
}
