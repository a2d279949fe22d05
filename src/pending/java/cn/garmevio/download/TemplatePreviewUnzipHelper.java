/*
 * Extracts a template's style zip into the preview's style json path. For themes other than 11,
 * the leading folder named by the first entry is removed from later entry names. Each entry's
 * canonical path must stay inside the target directory, and file names are mapped through
 * PreviewExtensionBlackBox before writing. After a full pass, the directory is marked to skip
 * media scanning and the zip is deleted.
 */
package cn.garmevio.download;

import android.text.TextUtils;

import cn.garmevio.dao.TemplatePreview;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileUtils;
import com.cyretro.jane.data.protheus.PreviewExtensionBlackBox;
import com.cyretro.jane.data.utils.MediaScannerHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TemplatePreviewUnzipHelper {

    public static void unzip(TemplatePreview preview, String zipPath) throws IOException {
        File zipFile = FileUtils.getFileByPath(zipPath);
        unzipFile(preview, zipFile);
    }

    /**
     * 解压缩功能.
     */
    public static void unzipFile(TemplatePreview preview, File zipFile) throws IOException {
        // A null preview or file returns with no work and no exception.
        if (preview == null || zipFile == null) {
            return;
        }

        // Holds the prefix taken from the first entry. It stays null for theme 11, so no names are
        // stripped there.
        String tempName = null;

        // Entry names are appended with no separator added, as in StyleResDownLoad.
        String targetDirectory = preview.getStyleJsonPath();
        File targetDirectoryFile = new File(targetDirectory);

        // Opened outside the try, and closed by the outer finally on every path after this point.
        ZipFile zipFile1 = new ZipFile(zipFile);
        try {
        Enumeration<?> enumeration = zipFile1.entries();

        BufferedInputStream inputStream;
        BufferedOutputStream outputStream;
        ZipEntry entry;
        String entryName;

        while (enumeration.hasMoreElements()) {
            entry = (ZipEntry) enumeration.nextElement();
            entryName = entry.getName();

            // The prefix is cut from the start of the name. With prefix "style/", the entry
            // "style/a.json" becomes "a.json".
            if (!TextUtils.isEmpty(tempName) && entryName.startsWith(tempName)) {
                entryName = entryName.substring(tempName.length());
            }

            // 主题 11 以外，第一个条目作为根目录，之后的条目去掉这个前缀
            if (preview.getTheme().intValue() != 11 && TextUtils.isEmpty(tempName)) {
                tempName = entryName;
            }

            // For the first entry "style/" (not stripped, since tempName was still empty), this
            // gives targetDirectory + "style/". That entry equals tempName, so no directory is
            // made for it.
            String targetPath = targetDirectory + entryName;
            File targetFile = new File(targetPath);

            if (entry.isDirectory()) {
                // Containment is checked before anything is created. A throw ends extraction,
                // keeps the zip and skips the scan marking.
                if (!isInsideDirectory(targetDirectoryFile, targetFile)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }
                // The prefix directory itself is not created. A false from FileUtils.createOrExistsDir ends
                // extraction without an exception.
                if (!entryName.equals(tempName) && !FileUtils.createOrExistsDir(targetFile)) {
                    return;
                }
                continue;
            }

            // Containment is checked on the mapped name, because that is the path actually
            // written.
            targetFile = new File(PreviewExtensionBlackBox.getMapFileName(targetPath));
            if (!isInsideDirectory(targetDirectoryFile, targetFile)) {
                throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
            }
            // A false from FileUtils.createOrExistsFile also ends extraction quietly, leaving earlier entries in
            // place.
            if (!FileUtils.createOrExistsFile(targetFile)) {
                return;
            }

            inputStream = null;
            outputStream = null;

            try {
                inputStream = new BufferedInputStream(zipFile1.getInputStream(entry));
                outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

                // Copies each entry in 1024-byte chunks until read returns -1.
                byte[] bytes = new byte[1024];
                int length;
                while ((length = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, length);
                }
            } finally {
                // Both streams of the entry are closed even if the copy throws.
                CloseUtils.closeIO(inputStream, outputStream);
            }
        }
        } finally {
            CloseUtils.closeIO(zipFile1);
        }

        // Reached only after every entry is written. The early returns above skip both this call
        // and the zip deletion.
        MediaScannerHelper.skipScanDir(targetDirectory);
        FileUtils.deleteFile(zipFile);
    }

    /**
     * Canonical paths resolve ".." and symlinks. Adding a trailing separator stops "/a/bc" from
     * passing as inside "/a/b".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The directory itself counts as inside.
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

}
