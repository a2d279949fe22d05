/*
 * Downloads the resource named by a template preview's first ResArr into the template's item
 * directory. The file is saved with a "tmp" suffix and then renamed into place by
 * onDownloadSuccess. That method rescans the folder, replaces the ResArr info URL with the local
 * path, marks the preview downloaded and persists it. The static download does this synchronously
 * through DownloadUtils. Constructing an instance instead starts an AsyncTask that streams over
 * HttpURLConnection and reports start, progress and result to the callback. Both paths clear the
 * preview's fontResDownload or musicResDownload reference according to its theme.
 */
package cn.garmevio.jane.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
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

/**
 * 模板附属资源下载
 */
public abstract class AdditionalResDownloader {

  /**
   * Returns false without touching any file when the preview, its first ResArr or that entry's URL
   * is missing; otherwise it returns the download result directly to the caller.
   */
  public static boolean download(TemplatePreview templatePreview) {
    if (templatePreview == null) {
      return false;
    }

    ResArr resArr = TemplatePreviewHelper.getFirstResArr(templatePreview);
    if (resArr == null) {
      return false;
    }

    String fontUrl = resArr.getInfo();
    if (TextUtils.isEmpty(fontUrl)) {
      return false;
    }

    String templatePreviewId = templatePreview.getFile_tracking_id();
    //　获取模板应当存放的路径
    int theme = templatePreview.getTheme();
    String styleJsonPath = templatePreview.getStyleJsonPath();

    // Fallback directory when the preview carries no style JSON path; the file name is appended to
    // it directly, so it must end with a separator.
    if (TextUtils.isEmpty(styleJsonPath)) {
      styleJsonPath = AppFileHelper.getItemDirWithSeparator(false, theme, templatePreviewId);
    }
    //　保存的资源文件名
    String fontFileName = buildResFileName(templatePreview.getName(),
        templatePreviewId, fontUrl, theme);
    String filePath = styleJsonPath + fontFileName;
    //　遗留的　.tmp 临时文件，若存在则删除
    String tmpFilePath = filePath + "tmp";
    // A leftover temp file from an earlier attempt is removed so it cannot be taken as this
    // download's result.
    if (FileUtils.exists(tmpFilePath)) {
      new File(tmpFilePath).delete();
    }
    //　使用 .tmp 临时文件名保存下载后的文件
    boolean fontDownloaded = DownloadUtils.downloadWithRetryAndBackup(fontUrl, styleJsonPath,
        fontFileName + "tmp", "http://res-mirror.example", 4);
    if (fontDownloaded) {
      onDownloadSuccess(templatePreview, filePath);
    } else {
      onDownloadFailed(templatePreview);
    }
    return fontDownloaded;
  }

  private static String buildResFileName(String name, String templatePreviewId, String url, int theme) {
    return PreviewHelper.buildFileName(name, templatePreviewId, url, theme);
  }

  private static void onDownloadSuccess(TemplatePreview templatePreview, String filePath) {
    // Renaming happens before the scan so that the media scan sees the final name. The ResArr info
    // is then overwritten with the local path, so later reads of it get the file rather than the
    // URL.
    clearResDownload(templatePreview);
    FileUtils.renameFile(filePath + "tmp", filePath);
    MediaScannerHelper.scanDirectory(new File(filePath).getParent());
    ResArr resArr = TemplatePreviewHelper.getFirstResArr(templatePreview);
    // No null check here; this relies on the same first ResArr that was found before the download
    // started.
    resArr.setInfo(filePath);

    templatePreview.setDownedSuccess(true);
    TemplatePreviewUtils.updatePreview(templatePreview);
  }

  private static void onDownloadFailed(TemplatePreview templatePreview) {
    clearResDownload(templatePreview);
  }

  /**
   * Theme 7 clears fontResDownload and theme 12 clears musicResDownload; other themes and a null
   * preview leave everything unchanged.
   */
  private static void clearResDownload(TemplatePreview templatePreview) {
    if (templatePreview != null) {
      int theme = templatePreview.getTheme();
      if (theme == 7) {
        templatePreview.fontResDownload = null;
      } else if (theme == 12) {
        templatePreview.musicResDownload = null;
      }
    }
  }


  private final TemplatePreview preview;
  private TemplatePreviewDownloadCallback callback;

  /**
   * The task starts inside the constructor, so only the callback passed here is sure to receive
   * onStart; setCallback affects only events that come later.
   */
  public AdditionalResDownloader(TemplatePreview templatePreview, TemplatePreviewDownloadCallback templatePreviewDownloadCallback) {
    this.preview = templatePreview;
    this.callback = templatePreviewDownloadCallback;
    new DownloadTask().execute(preview);
  }

  public void setCallback(TemplatePreviewDownloadCallback callback) {
    this.callback = callback;
  }

  public TemplatePreviewDownloadCallback getCallback() {
    return callback;
  }

  /**
   * Per AsyncTask, the pre-execute, progress and post-execute hooks run on the main thread, and
   * doInBackground runs on a worker thread.
   */
  private class DownloadTask extends AsyncTask<TemplatePreview, Integer, Boolean> {
    /*存在本地的文件路径*/
    private String filePath;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (callback != null) {
        callback.onStart(preview);
      }
    }

    @Override
    protected Boolean doInBackground(TemplatePreview[] templatePreviews) {
      return doDownload(templatePreviews);
    }

    protected Boolean doDownload(TemplatePreview[] templatePreviews) {
      // Only the first element is used; the constructor always passes the preview field.
      TemplatePreview templatePreview = templatePreviews[0];
      if (templatePreview == null) {
        return false;
      }

      ResArr resArr = TemplatePreviewHelper.getFirstResArr(templatePreview);
      if (resArr == null) {
        return false;
      }

      String fontUrl = resArr.getInfo();
      if (TextUtils.isEmpty(fontUrl)) {
        return false;
      }

      String templatePreviewId = templatePreview.getFile_tracking_id();
      //　获取模板应当存放的路径
      int theme = templatePreview.getTheme();
      String styleJsonPath = templatePreview.getStyleJsonPath();

      if (TextUtils.isEmpty(styleJsonPath)) {
        styleJsonPath = AppFileHelper.getItemDirWithSeparator(false, theme, templatePreviewId);
      }
      //　保存的资源文件名
      String fontFileName = buildResFileName(templatePreview.getName(), templatePreviewId, fontUrl, theme);
      // Stored in the field so notifyResult can hand it to onSuccess; it is only read there when
      // the result is true, which requires this line to have run.
      filePath = styleJsonPath + fontFileName;
      //　遗留的　.tmp 临时文件，若存在则删除
      String tmpFilePath = filePath + "tmp";
      if (FileUtils.exists(tmpFilePath)) {
        FileUtils.deleteFile(tmpFilePath);
      }
      //　使用 .tmp 临时文件名保存下载后的文件
      File f = new File(filePath + "tmp");
      try {
        // Returns false before any connection if the folder or file can't be made; an IOException
        // is only printed, and the download goes on.
        if (!f.getParentFile().exists() && !f.getParentFile().mkdirs()) {
          return false;
        }
        if (!f.createNewFile()) {
          return false;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      long localFileSize = f.length();
      HttpURLConnection conn = null;
      try {
        conn = (HttpURLConnection) new URL(fontUrl).openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(40000);
        conn.setReadTimeout(90000);
        conn.setDoInput(true);

        conn.connect();

        // Any other status code falls through to the failure path after the finally block.
        if (conn.getResponseCode() == 200) {                //根据返回值得到输入信息流
          // Content length is -1 when the server doesn't send one; progress is then never
          // published, but the body is still saved.
          int downFileSize = conn.getContentLength();
          //检查本地文件，如果文件大小和网络文件大小相同就不下载了
          if (localFileSize != downFileSize) {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int readLen = 0;
            final int buffSize = 10 * 1024;
            byte[] buff = new byte[buffSize];
            int total = 0;
            FileOutputStream fout = null;
            try {
              fout = new FileOutputStream(filePath + "tmp");

              while ((readLen = in.read(buff, 0, buffSize)) != -1) {
                total += readLen;

                if (downFileSize > 0) {
                  // Example: 5120 of 20480 bytes read gives (5120/20480)*100 = 25.
                  int progress = (int) ((total / (float) downFileSize) * 100);
                  publishProgress(progress);
                }
                fout.write(buff, 0, readLen);
              }
            } finally {
              if (fout != null) {
                fout.close();
              }
              bout.close();
              in.close();
            }
          }
          // This runs on the worker thread, so the preview is persisted before onPostExecute
          // notifies the callback.
          onDownloadSuccess(templatePreview, filePath);
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }
      // Reached on a non-200 response or any exception, with the result reported as failure.
      onDownloadFailed(preview);
      return false;
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
      reportProgress(values);
    }

    protected void reportProgress(Integer[] values) {
      if (callback != null) {
        callback.onProgress(values[0]);
      }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      notifyResult(aBoolean);
    }

    /**
     * The callback is nulled after one result, so a listener receives at most one success or
     * failure from this downloader.
     */
    protected void notifyResult(Boolean success) {
      super.onPostExecute(success);
      if (callback != null) {
        if (success) {
          callback.onSuccess(preview, filePath);
        } else {
          callback.onFailure(preview);
        }
      }
      callback = null;
    }
  }
}
