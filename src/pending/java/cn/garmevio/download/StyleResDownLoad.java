/*
 * Downloads and installs a template's style zip. The static downloadStyleRes requires every font
 * and music id listed on the preview to be ready. It then takes the URL from the preview's ResArr,
 * downloads the zip into the style json path and passes it to installStyleRes, which unzips it,
 * stores the version, parses the style JSON and registers the preview. Creating an instance starts
 * an AsyncTask at once that runs downloadStyleRes in the background and reports through the
 * callback field. The two nested callback interfaces are adapted to that single callback type.
 */
package cn.garmevio.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.ResArr;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.jane.common.util.DownloadUtils;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

public class StyleResDownLoad {

    /**
     * 下载主题资源包，下载前先检查它依赖的字体和音乐
     */
    @SuppressLint("UseSparseArrays")
    public static boolean downloadStyleRes(Context context, TemplatePreview preview) {
        // A null context or preview gives false before anything is checked or downloaded.
        if (context == null || preview == null) {
            return false;
        }
        // Fonts are checked first and music second, and both before the style zip itself, so a
        // missing dependency stops the download early.
        if (!areFontResReady(preview)) {
            return false;
        }
        if (!areMusicResReady(preview)) {
            return false;
        }

        // Before install, the ResArr info holds the download URL. On success installStyleRes
        // overwrites it with the version.
        ResArr resArr = TemplatePreviewHelper.a(preview);

        String downUrl = resArr != null ? resArr.getInfo() : null;
        if (TextUtils.isEmpty(downUrl)) {
            return false;
        }

        // Passed unchanged to DownloadUtils.a.
        int downFlag = 4;
        String downPath = preview.getStyleJsonPath();
        // Path and name are joined with no separator added: style path "/s/" and tracking id "7"
        // give "/s/7.zip".
        String downName = preview.getFile_tracking_id() + ".zip";

        File styleFile = new File(downPath + downName);
        // The result of the delete is ignored.
        if (styleFile.exists()) {
            styleFile.delete();
        }

        // The statistics call comes before the download, so attempts that later fail are also
        // recorded.
        TemplateStatisticsHelper.a(context, preview, "下载模板");

        boolean isDownOK = DownloadUtils.a(downUrl, downPath, downName, "http://res.example", downFlag);
        // Install runs only if the download reported success, because && short-circuits.
        if (isDownOK && installStyleRes(context, preview, downPath + downName)) {
            return true;
        } else {
            // Every return after the download leaves styleResDownLoad null. Install success clears
            // it itself, and both failure paths clear it here.
            preview.styleResDownLoad = null;
            return false;
        }
    }

    /**
     * 安装已经下载完成的素材资源包.
     */
    public static boolean installStyleRes(Context mContext, TemplatePreview preview, String localPath) {
        // Returns true only when the unzip does not throw, FileUtils.isFileExists(downPath) is true and
        // TemplatePreviewHelper.g gives a non-empty value. Exceptions are printed and give false.
        if (preview != null) {
            // A null ResArr gives false without unzipping.
            ResArr resArr = TemplatePreviewHelper.a(preview);
            if (resArr != null) {
                boolean isOK = false;
                String downPath = preview.getStyleJsonPath();
                try {
                    // Unzipping writes into the same style json path checked next, and it deletes
                    // the zip when it finishes.
                    TemplatePreviewUnzipHelper.unzip(preview, localPath);
                    if (FileUtils.isFileExists(downPath)) {
                        // An empty version counts as failure even though the extracted files stay
                        // on disk.
                        String downVer = TemplatePreviewHelper.g(preview);
                        if (!TextUtils.isEmpty(downVer)) {
                            preview.setDownedSuccess(true);
                            preview.setIsNewMustTip(true);

                            // This replaces the URL that downloadStyleRes read from the same info
                            // field.
                            resArr.setInfo(downVer);

                            preview.styleBean = ParseJsonUtils.parseStyleJson(mContext, preview);

                            preview.styleResDownLoad = null;

                            // Registration with AppDataManager is skipped when the preview already
                            // has a draft.
                            if (preview.draft == null) {
                                AppDataManager.a().a(preview, 1);
                            }
                            isOK = true;
                        }
                    }
                } catch (Exception e) {
                    // If parsing throws, the flags and info set above stay changed while the
                    // method returns false.
                    e.printStackTrace();
                }
                return isOK;
            }
        }
        return false;
    }

    /**
     * 该主题需要的音乐，是不是都已经下载好.
     */
    public static boolean areMusicResReady(TemplatePreview preview) {
        if (preview != null) {
            String needMusicId = preview.getNeedMusicId();
            // Null, empty or all-space text means no music is needed, so the check passes.
            if (needMusicId == null || needMusicId.trim().replace(" ", "").isEmpty()) {
                return true;
            }
            // All spaces are removed, not only trimmed: " 3, 5 " becomes "3,5" and splits into "3"
            // and "5". String.split drops trailing empties, so "3,5," also gives two ids.
            String[] musicIds = needMusicId.trim().replace(" ", "").split(",");

            // Stops at the first id that is not ready. Later ids are not checked.
            for (String musicId : musicIds) {
                if (!isMusicResReady(musicId)) {
                    return false;
                }
            }
            return true;
        }
        // areFontResReady has no such check and needs a non-null preview.
        return false;
    }

    /**
     * 这个音乐，是不是能倍正常使用，或者已经下载好.
     */
    private static boolean isMusicResReady(String musicId) {
        // An id with no matching preview is logged and counts as not ready.
        TemplatePreview musicPreview = TemplatePreviewUtils.b(musicId);
        if (musicPreview == null) {
            PLog.tag("Mark").log("MusicPreview is null which id is %s", musicId);
            return false;
        }
        // Ready when no download is needed. Otherwise the result of MusicResDownload.a decides.
        return !musicPreview.getNeedDown() || MusicResDownload.a(musicPreview);
    }

    /**
     * 这个主题的字体，是不是都已经下载到本地
     */
    public static boolean areFontResReady(TemplatePreview preview) {
        // Precondition: preview is non-null. downloadStyleRes checks this before calling.
        String needFontId = preview.getNeedFontId();
        if (needFontId == null || needFontId.trim().replace(" ", "").isEmpty()) {
            return true;
        }
        // Ids are parsed the same way as music ids in areMusicResReady.
        String[] fontIds = needFontId.trim().replace(" ", "").split(",");

        for (String fontId : fontIds) {
            if (!isFontResReady(fontId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 这个字体，是不是能倍正常使用，或者已经下载下来了
     * <p/>
     *
     * @param fontId the fontId
     * @return is the font can be used
     */
    private static boolean isFontResReady(String fontId) {
        // An id with no matching preview is logged and counts as not ready.
        TemplatePreview fontPreview = TemplatePreviewUtils.a(fontId);
        if (fontPreview == null) {
            PLog.tag("Mark").log("FontPreview is null which id is %s", fontId);
            return false;
        }
        // Ready when no download is needed. Otherwise the result of FontResDownload.a decides.
        return !fontPreview.getNeedDown() || FontResDownload.a(fontPreview);
    }

    /**
     * Adapts the no-argument Callback. A null input gives a null callback, so every notification
     * is skipped.
     */
    private static TemplatePreviewDownloadCallback toDownloadCallback(Callback callback) {
        return callback == null ? null : new TemplatePreviewDownloadCallback() {

            @Override
            public void a(TemplatePreview preview) {
                callback.a();
            }

            @Override
            public void a(int progress) {
                // The progress value is dropped because b takes no argument.
                callback.b();
            }

            @Override
            public void a(TemplatePreview preview, String destPath) {
                // The destination path is dropped.
                callback.c();
            }

            @Override
            public void b(TemplatePreview preview) {
                callback.d();
            }
        };
    }

    /**
     * Maps start to a, success to b and failure to c. Progress is ignored.
     */
    private static TemplatePreviewDownloadCallback toDownloadCallbackFromPreview(TemplatePreviewCallback callback) {
        return callback == null ? null : new TemplatePreviewDownloadCallback() {

            @Override
            public void a(TemplatePreview preview) {
                callback.a(preview);
            }

            @Override
            public void a(int progress) {

            }

            @Override
            public void a(TemplatePreview preview, String destPath) {
                callback.b(preview);
            }

            @Override
            public void b(TemplatePreview preview) {
                callback.c(preview);
            }
        };
    }

    public interface Callback {
        void a();

        void b();

        void c();

        void d();
    }

    public interface TemplatePreviewCallback {
        void a(TemplatePreview preview);

        void b(TemplatePreview preview);

        void c(TemplatePreview preview);
    }


    private Context context;

    private TemplatePreview preview;

    /**
     * Read by DownloadTask each time it reports, so replacing it changes where later events go.
     */
    private TemplatePreviewDownloadCallback callback;

    public StyleResDownLoad(Context context, TemplatePreview preview, TemplatePreviewCallback callback) {
        // A null callback becomes a null download callback, and the task still runs.
        this(context, preview, toDownloadCallbackFromPreview(callback));
    }

    public StyleResDownLoad(Context context, TemplatePreview preview, TemplatePreviewDownloadCallback callback) {
        this.context = context;
        this.preview = preview;
        this.callback = callback;

        // AsyncTask runs onPreExecute inside execute on the calling thread, so only a callback
        // passed to the constructor sees the start event. Later setCallback calls see just the
        // result.
        new DownloadTask().execute(preview);
    }

    public void setCallback(Callback callback) {
        // Replaces the current callback. A null argument clears it.
        setDownloadCallback(toDownloadCallback(callback));
    }

    public void setCallback(TemplatePreviewCallback callback) {
        setDownloadCallback(toDownloadCallbackFromPreview(callback));
    }

    public void setDownloadCallback(TemplatePreviewDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Inner class, so it reads the outer context, preview and callback fields.
     */
    private class DownloadTask extends AsyncTask<TemplatePreview, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (callback != null) {
                callback.a(preview);
            }
        }

        @Override
        protected Boolean doInBackground(TemplatePreview... previews) {
            // Runs on the background thread.
            return download(previews);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // AsyncTask calls this on the main thread with the value from doInBackground.
            notifyResult(success);
        }

        protected Boolean download(TemplatePreview... previews) {
            // Only the first preview is used, which is the one passed by the constructor.
            return downloadStyleRes(context, previews[0]);
        }

        protected void notifyResult(Boolean success) {
            if (callback != null) {
                if (success) {
                    // The destination path passed on success is always null here.
                    callback.a(preview, null);
                } else {
                    callback.b(preview);
                }
            }
        }
    }

}
