/*
 * Callable that downloads one picture into a directory unless a file with that name already
 * exists, and returns null when it completes.
 */
package cn.garmevio.adsense.thread;

import cn.garmevio.jane.common.util.DownloadUtils;

import com.blankj.utilcode.util.FileUtils;

import java.util.concurrent.Callable;

public class DownloadPictureCallable implements Callable {
    private String dirPath;
    private String url;
    private String fileName;

    @Override
    public Object call() throws Exception {
        return downloadPicture();
    }

    public DownloadPictureCallable(String url, String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.url = url;
        this.fileName = fileName;
    }

    public Void downloadPicture() throws Exception {
        if (!FileUtils.isFileExists(dirPath + fileName)) {
            // Downloading under a 'temp_' name and renaming only on success keeps a partial file
            // from passing the existence check above. dirPath must end with a separator, since it
            // is concatenated directly with the file name.
            if (DownloadUtils.downloadFile(url, dirPath, "temp_" + fileName)) {
                FileUtils.rename(dirPath + "temp_" + fileName, fileName);
            }
        }
        return null;
    }
}
