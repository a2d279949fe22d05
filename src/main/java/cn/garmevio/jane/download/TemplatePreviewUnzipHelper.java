/*
 * Extracts a downloaded style zip into the preview's style folder and then deletes the zip. Each
 * entry name is resolved against that folder, for most themes with a shared leading prefix
 * removed, and any resolved path that falls outside the folder aborts extraction with an
 * IOException. After all entries are written the folder is passed to the media scanner; an
 * exception or a failed file or directory creation skips both the scan and the zip deletion.
 */
package cn.garmevio.jane.download;

import android.text.TextUtils;

import cn.garmevio.data.entity.TemplatePreview;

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

/**
 * 预览资源的解压
 */
public class TemplatePreviewUnzipHelper {

    /**
     * 将压缩包解压到样式目录
     */
    public static void unzip(TemplatePreview preview, String source) throws IOException {
        unzipToDirectory(preview, FileUtils.getFileByPath(source));
    }

    /**
     * 将压缩包解压到样式目录, 成功后删除压缩包
     */
    public static void unzipToDirectory(TemplatePreview preview, File sourceFile) throws IOException {
        if (null != preview && null != sourceFile) {
            String targetPath = preview.getStyleJsonPath();
            // Canonical form of the target folder, the reference for every containment check
            // below.
            String basePath = new File(TextUtils.isEmpty(targetPath) ? "" : targetPath).getCanonicalPath();

            ZipFile zipFile = new ZipFile(sourceFile);
            try {
            Enumeration zipEntries = zipFile.entries();

            String head = null;
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) zipEntries.nextElement();
                String entryName = zipEntry.getName();

                // Prefix stripping, e.g. head style01/ turns style01/a.json into a.json so the
                // contents land directly in the target folder; the first entry is never stripped
                // because head is still unset when it is read.
                if (!TextUtils.isEmpty(head) && entryName.startsWith(head)) {
                    entryName = entryName.substring(head.length());
                }

                // For any theme other than 11 the first entry name becomes the prefix; for theme
                // 11 every entry keeps its full name.
                if (preview.getTheme() != 11 && TextUtils.isEmpty(head)) {
                    head = entryName;
                }

                // Plain concatenation, so the target path string must supply any separator between
                // folder and entry.
                String filePath = targetPath + entryName;
                File temp = new File(filePath);

                if (!zipEntry.isDirectory()) {
                    // The containment check runs on the path returned by replaceExtension, the one
                    // actually written, so a name such as ../x is rejected before any file is
                    // created.
                    final File targetFile = new File(PreviewExtensionBlackBox.replaceExtension(filePath));
                    if (!isInsideFolder(basePath, targetFile)) {
                        throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
                    }
                    // A creation failure returns without an exception, leaving earlier files in
                    // place and the zip undeleted.
                    if (FileUtils.createOrExistsFile(targetFile)) {
                        BufferedInputStream bis = null;
                        BufferedOutputStream bos = null;
                        try {
                            bis = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                            // Copies through a 1 KB buffer; both streams are closed in finally
                            // even if a read or write throws.
                            final byte[] bytes = new byte[1024];
                            int size;
                            while ((size = bis.read(bytes)) != -1) {
                                bos.write(bytes, 0, size);
                            }
                        } finally {
                            CloseUtils.closeIO(bis, bos);
                        }
                    } else {
                        // 文件创建失败
                        return;
                    }
                } else {
                    if (!isInsideFolder(basePath, temp)) {
                        throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
                    }
                    // The prefix directory itself is not created, since its contents are
                    // redirected to the target folder.
                    if (!entryName.equals(head) && !FileUtils.createOrExistsDir(temp)) {
                        return;
                    }
                }
            }

            } finally {
                // Closes the zip on every way out of the loop, including the early returns and
                // thrown exceptions.
                CloseUtils.closeIO(zipFile);
            }

            MediaScannerHelper.scanDirectory(targetPath);
            FileUtils.deleteFile(sourceFile);
        }
    }

    /**
     * Compares canonical paths so .. segments and symbolic links are resolved first. The separator
     * is appended to the base so a sibling such as /data/style2/a is refused for base /data/style,
     * while the base itself is accepted.
     */
    private static boolean isInsideFolder(String basePath, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
}
