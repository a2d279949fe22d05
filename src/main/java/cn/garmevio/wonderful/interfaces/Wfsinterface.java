/*
 * Contract for file operations on given paths: saving from a Uri, writing text, setting a mode,
 * syncing lists of entries, renaming, moving, and closing.
 */
package cn.garmevio.wonderful.interfaces;

import android.net.Uri;

import java.util.List;

public interface Wfsinterface {
    void saveFiles(Uri srcUri, int operationStatus, List<String> srcDirs, List<String> tempDirs);

    void writeFile(String path, String content, boolean append);

    void setMode(String path, String content, int end);

    void syncFiles(String topPath, String topName, List<String> list1, List<String> list2);

    void rename(String topPath, String newDirName);

    void moveFile(String src, String dir, String dest);

    void close();

}
