/*
 * Downloads the image at imageUrl into SspConstant.cameraDirectory under a file name derived from
 * the URL, and skips the download when a file with that name already exists there.
 */
package cn.garmevio.specialsubject.thread;

import android.text.TextUtils;

import cn.garmevio.adsense.utils.UrlAssist;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.specialsubject.assist.SspConstant;

import java.io.File;

public class ShareImageRunnable implements Runnable {
    private String imageUrl;

    public ShareImageRunnable(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        String fileName = UrlAssist.decodeIfHttpUrl(imageUrl);
        if (!TextUtils.isEmpty(fileName)) {
            try {
                fileName = UrlAssist.toImageFileName(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Checked again because toImageFileName may still produce an empty name; on an
            // exception fileName keeps the decoded value from the first step.
            if (!TextUtils.isEmpty(fileName)) {
                File file = new File(SspConstant.cameraDirectory + fileName);
                if (!file.exists()) {
                    DownloadUtils.downloadFile(imageUrl, SspConstant.cameraDirectory, fileName);
                }
            }
        }
    }
}
