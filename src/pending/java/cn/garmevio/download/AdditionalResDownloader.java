/*
 * Downloads the extra resource a TemplatePreview's ResArr points to. It stores it under the
 * preview's style json path or, when that is empty, under a directory derived from theme and
 * tracking id. The static downloadAdditionalRes does this on the calling thread through
 * DownloadUtils. Constructing an instance instead starts an AsyncTask at once, which runs its own
 * HTTP GET and reports start, percent and result to a callback. Both paths write to the final name
 * plus "tmp", and only on success call finishDownload. That method renames the file, replaces the
 * ResArr info URL with the local path and saves the preview.
 */
package cn.garmevio.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.garmevio.dao.ResArr;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;

import com.cyretro.jane.data.protheus.AppFileHelper;
import com.cyretro.jane.data.protheus.PreviewHelper;
import com.cyretro.jane.data.utils.MediaScannerHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AdditionalResDownloader
{
    private final TemplatePreview preview;
    /**
     * Every use is null-checked, so a download can run with no listener.
     */
    private TemplatePreviewDownloadCallback callback;

    /**
     * 下载，不使用异步，不调用回调。
     * @param preview template
     * @return true when download success. otherwise false.
     */
    public static boolean downloadAdditionalRes(TemplatePreview preview)
    {
        // A missing preview, ResArr or URL returns false before any file or state is touched.
        // These exits skip onDownloadFailed, so the preview's download field is left as it was.
        if(preview == null) return false;

        ResArr res = TemplatePreviewHelper.getResArr(preview);
        if(res == null) return false;

        String url = res.getInfo();
        if(TextUtils.isEmpty(url)) return false;

        String fileTrackingId = preview.getFile_tracking_id();
        int theme = preview.getTheme();
        String savePath = preview.getStyleJsonPath();
        // The file name is appended directly to this directory, so the directory string must
        // already end with a separator.
        if(TextUtils.isEmpty(savePath)) savePath = AppFileHelper.getConcreteCategoryDirWithSep(false, theme, fileTrackingId);
        String name = getFileName(preview.getName(), fileTrackingId, url, theme);
        // For a savePath of /res/fonts/ and a name of a.ttf this is /res/fonts/a.ttf, and the
        // transfer goes to /res/fonts/a.ttftmp.
        final String FILE_PATH = savePath+name; // 最终文件名
        // A leftover temp file from an earlier attempt is removed so the new transfer does not
        // start from stale bytes.
        if(FileUtils.isFileExist(FILE_PATH + "tmp")) new File(FILE_PATH+"tmp").delete();
        // Only a successful download is moved onto the final name, so a partial transfer never
        // sits at FILE_PATH.
        if(DownloadUtils.downloadFile(url, savePath, name + "tmp", "http://res.example", 4))
        {
            finishDownload(preview, FILE_PATH);
            return true;
        }
        else
        {
            onDownloadFailed(preview);
            return false;
        }
    }

    private static String getFileName(String name, String trackingId, String info, int theme)
    {
        return PreviewHelper.getFileNameOfAdditionalResource(name, trackingId, info, theme);
    }

    /**
     * 下载完成，保存状态，使用该附加资源。
     * @param preview preview
     * @param filePath full file path
     */
    private static void finishDownload(TemplatePreview preview, String filePath)
    {
        clearResDownload(preview);

        // The rename comes before the ResArr update, so the path recorded there already names the
        // final file. That file's folder is then skipped by media scanning.
        FileUtils.moveFile(filePath + "tmp", filePath);
        MediaScannerHelper.skipScanDir(new File(filePath).getParent());

        // After this, later reads of the info return the local file rather than the remote URL.
        // The next two calls mark the preview downloaded and persist it.
        TemplatePreviewHelper.getResArr(preview).setInfo(filePath);
        preview.setDownedSuccess(true);
        AppDataManager.getInstance().updateTemplatePreview(preview);
    }

    /**
     * 下载失败，修改状态，不使用该资源。
     * @param preview preview
     */
    private static void onDownloadFailed(TemplatePreview preview)
    {
        clearResDownload(preview);
    }

    /**
     * Clears fontResDownload for theme 7 and musicResDownload for theme 12; any other theme, or a
     * null preview, is left untouched.
     */
    private static void clearResDownload(TemplatePreview preview)
    {
        if(preview != null)
        {
            int theme = preview.getTheme();
            if(theme == 7) preview.fontResDownload = null;
            else if(theme == 12) preview.musicResDownload = null;
        }
    }

    /**
     * AsyncTask.execute must be called on the main thread and runs onPreExecute synchronously, so
     * callback.onStart fires before this constructor returns.
     */
    public AdditionalResDownloader(TemplatePreview preview, TemplatePreviewDownloadCallback callback)
    {
        this.preview = preview;
        this.callback = callback;
        // 异步下载
        new DownloadTask().execute(preview);
    }


    public void setCallback(TemplatePreviewDownloadCallback callback)
    {
        this.callback = callback;
    }

    private class DownloadTask extends AsyncTask<TemplatePreview, Integer, Boolean>
    {
        /**
         * Written on the background thread and read in onPostExecute for onFinish. It stays null
         * if the task returns before the path is built.
         */
        private String filePath;

        @Override
        protected Boolean doInBackground(TemplatePreview... params)
        {
            return downloadPreview(params);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(callback != null) callback.onStart(preview);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            onDownloadResult(aBoolean);
        }

        protected Boolean downloadPreview(TemplatePreview... params)
        {
            TemplatePreview preview = params[0];
            if(preview == null) return false;

            ResArr resArr = TemplatePreviewHelper.getResArr(preview);
            if(resArr == null) return false;
            String info = resArr.getInfo();
            if(TextUtils.isEmpty(info)) return false;

            String trackingId = preview.getFile_tracking_id();
            int theme = preview.getTheme();
            String fileName = getFileName(preview.getName(), trackingId, info, theme);
            String jsonPath = preview.getStyleJsonPath();
            if(TextUtils.isEmpty(jsonPath)) jsonPath = AppFileHelper.getConcreteCategoryDirWithSep(false, theme, trackingId);
            filePath = jsonPath + fileName;

            // The temp file is deleted and recreated empty, so each run starts from zero bytes.
            if(FileUtils.isFileExist(filePath + "tmp"))
            {
                FileUtils.deleteFile(filePath + "tmp");
            }
            File file = new File(filePath + "tmp");

            try
            {
                // If the directory cannot be made or the temp file cannot be created, the task
                // returns false without calling onDownloadFailed. An IOException here is only
                // printed, and the transfer is still attempted.
                if (!file.getParentFile().exists())
                {
                    if (!file.getParentFile().mkdirs())
                    {
                        return false;
                    }
                }
                if (!file.createNewFile())
                {
                    return false;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // For the freshly created file this is 0. The body is therefore read unless the server
            // reports a content length of exactly 0, in which case the empty file is finalized as
            // a success. An unknown length of -1 still reads.
            long finishedLen = file.length();
            HttpURLConnection connection = null;
            try
            {
                URL mURL = new URL(info);
                connection = (HttpURLConnection)(mURL.openConnection());
                connection.setRequestMethod("GET");
                // Connecting times out after 40 s and each read after 90 s. A timeout throws and
                // ends in the failure path, as does any status other than 200.
                connection.setConnectTimeout(40 * 1000);
                connection.setReadTimeout(90 * 1000);
                connection.setDoInput(true);
                connection.connect();
                if(connection.getResponseCode() == 200)
                {
                    int maxLen = connection.getContentLength();
                    if (finishedLen != maxLen)
                    {
                        InputStream is = connection.getInputStream();

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] bys = new byte[1024 * 10];
                        FileOutputStream fos = null;
                        try
                        {
                            fos = new FileOutputStream(filePath + "tmp");
                            int len = 0; // 读取到的字节数
                            //读取数据
                            int percent;
                            int finish = 0;
                            while ((len = is.read(bys, 0, bys.length)) != -1)
                            {
                                finish += len;
                                // Progress is published only when the length is known. Reading
                                // 5120 of 20480 bytes gives (5120/20480)*100 = 25, and updates
                                // follow the chunk sizes the stream returns, up to 10 KB each.
                                if (maxLen > 0)
                                {
                                    percent = (int)(((float)finish / maxLen) * 100);
                                    publishProgress(percent);
                                }
                                fos.write(bys, 0, len);
                            }
                        }
                        finally
                        {
                            if (fos != null) fos.close();
                            baos.close();
                            is.close();
                        }
                    }

                    // Rename, ResArr update and persistence all run here on the background thread,
                    // before onPostExecute reaches the callback.
                    finishDownload(preview, filePath);
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (connection != null) connection.disconnect();
            }

            onDownloadFailed(AdditionalResDownloader.this.preview);

            return false;
        }

        protected void updateProgress(Integer... values)
        {
            if(callback != null) callback.onProgress(values[0]);
        }

        protected void onDownloadResult(Boolean aBoolean)
        {
            // Runs on the UI thread via onPostExecute. The callback is dropped afterwards, so one
            // set later through setCallback never hears a result.
            super.onPostExecute(aBoolean);
            if(callback != null)
            {
                if (aBoolean) callback.onFinish(preview, filePath);
                else callback.onFail(preview);
            }
            callback = null;
        }


    }
}
