/*
 * Drives the copying of resource files out of the app's assets and data folder, renaming most of
 * them to a .img extension. Background runnables walk lists of paths or FileBundles and pass each
 * one to AssertManagerUtils or FileUtils. CopyFileRunnable reports completion through a Handler on
 * the main looper. Separate rename listeners handle asset copies, zip extraction file names and
 * unzipped directory names.
 */
package cn.garmevio.resloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jsonBean.FileBundle;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import com.velrivex.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 资源文件加载
 */
public class ResFileLoader {
    /**
     * Static, so all loaders share it. Each constructor call replaces it with a fresh map that
     * holds empty strings under keys 0 to 6.
     */
    protected static HashMap<Integer, Object> cache;

    public ResFileLoader(){
        // The null field initializer runs before this body, so the main-looper Handler is the
        // value that remains.
        mainHandler = new Handler(Looper.getMainLooper());
        cache = new HashMap<Integer, Object>();
        cache.put(0, "");
        cache.put(1, "");
        cache.put(2, "");
        cache.put(3, "");
        cache.put(4, "");
        cache.put(5, "");
        cache.put(6, "");
    }

    protected Handler mainHandler = null;



    //解压文件目录修改：只保留最后一个"_"之后的部分
    private ZipUtils.OnChangeUnZipFileDirListener unZipFileDirListener = new ZipUtils.OnChangeUnZipFileDirListener() {
        @Override
        public String onChangeFileDir(String oldDir) {
            String newDir = oldDir;
            // The whole string is searched, so "Theme_19790" becomes "19790" and "a_b/c" becomes
            // "b/c".
            int index = newDir.lastIndexOf("_");
            if (index != -1) {
                newDir = oldDir.substring(index + 1, oldDir.length());
            }
            return newDir;
        }
    };

    /**
     * 解压文件名类型修改：.json .bak .sub .mp4 .mp3 保持不变，其余改为.img
     */
    public static ZipUtils.OnChangeUnZipFileTypeListener unZipFileTypeListener = new ZipUtils.OnChangeUnZipFileTypeListener() {
        @Override
        public String onChangeFileType(String oldPath) {
            String newPath = oldPath;
            if(oldPath==null)return newPath;
            //后缀规则,json bak sub mp4 mp3
            if(oldPath.endsWith(".json") || oldPath.endsWith(".bak") || oldPath.endsWith(".sub") || oldPath.endsWith(".mp4") || oldPath.endsWith(".mp3")){
                return newPath;
            }else{
                int index = oldPath.lastIndexOf(".");
                if (index != -1) {
                    newPath = oldPath.substring(0, index) + ".img";
                }else{
                    newPath = oldPath + ".img";
                }
            }
            return newPath;
        }
    };




    //读取assert、SDCard文件,文件名类型修改
    private AssertManagerUtils.OnChangeCopyFileTypeListener copyFileTypeListener = new AssertManagerUtils.OnChangeCopyFileTypeListener() {
        @Override
        public String onChangeFileType(String oldName) {
            String newName = oldName;
            //保留.zip .json .mp4 .mp3，其余改为img
            if(oldName.endsWith(".zip") || oldName.endsWith(".json") || oldName.endsWith(".mp4") || oldName.endsWith(".mp3")){
                return newName;
            }else{
                int index = oldName.lastIndexOf(".");
                if (index != -1) {
                    newName = oldName.substring(0, index) + ".img";
                }else{
                    newName = oldName + ".img";
                }
            }
            return newName;
        }
    };

    /**
     * Any dot in the path selects a single-file copy; without one, the whole folder is copied. So
     * "template/a.json" copies one file and "template/simple" copies a directory.
     */
    public void copyAssertPath(Context context, String basePath, String path) {
        if (path.contains(".")) {
            AssertManagerUtils.copyAssetFile(context, basePath, path, copyFileTypeListener);
        } else {
            AssertManagerUtils.copyAssetFolder(context, basePath, path, copyFileTypeListener);
        }
    }


    public interface OnCopyFileListener {
        void onFinished();
    }

    /**
     * Handles each FileBundle by copyType: 0 copies an asset path relative to basePath, 1 copies a
     * data-folder file by name, and other values are skipped. When a listener is set, onFinished
     * is posted to the main thread after the last bundle.
     */
    class CopyFileRunnable implements Runnable {
        private Context context;
        private String basePath;
        private List<FileBundle> bundles;
        private OnCopyFileListener listener;

        ResFileLoader loader;

        @Override
        public void run() {
            for (int i = 0; i < bundles.size(); i++) {
                FileBundle bundle = bundles.get(i);
                String filePath = bundle.filePath;
                if (bundle.copyType == 0) {
                    new File(filePath);
                    // The prefix is cut by length alone, so filePath must begin with basePath.
                    // With basePath "res/", "res/template/simple/" becomes "template/simple" once
                    // the trailing separator is trimmed.
                    String FilePath2 = filePath.substring(basePath.length(), filePath.length());
                    if(FilePath2.endsWith(File.separator)){
                        FilePath2 = FilePath2.substring(0, FilePath2.length()-1);
                    }

                    PLog.d("ResFileLoader","FilePath2:" + FilePath2);
                    loader.copyAssertPath(context, basePath, FilePath2);
                } else if (bundle.copyType == 1) {
                    if (filePath != null) {
                        // lastIndexOf returns -1 when there is no slash, so the whole string
                        // becomes the file name.
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                        FileUtils.copyFile(context, fileName, filePath);
                    }
                }
            }

            if (listener != null) {
                loader.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                });
            }
        }
    }


    //按文件名逐个复制文件
    class CopyDataFile2SDRunnable implements Runnable {
        private Context context;
        private List<String> paths;

        @Override
        public void run() {
            if (paths != null) {
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    FileUtils.copyFile(context, fileName, path);
                }
            }
        }
    }

    //data中不存在的assert文件，复制到data
    class CopyAssertFile2DataRunnable implements Runnable {
        private Context context;
        private String basePath;
        private List<String> paths;

        @Override
        public void run() {
            if (paths != null) {
                for (int i = 0; i < paths.size(); i++) {
                    boolean find = false;
                    String path = paths.get(i);
                    path = path.substring(basePath.length(), path.length());

                    String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

                    // The names are listed again for every path. A null result leaves find false,
                    // so the asset is copied.
                    String[] strFileNames = FileUtils.getDataFileNames(context);
                    if(strFileNames!=null){
                        for (String f : strFileNames) {
                            if (fileName.equals(f)) {
                                find = true;
                                break;
                            }
                        }
                    }

                    if (!find) {
                        AssertManagerUtils.copyAssetToData(context, path);
                    }
                }
            }
        }
    }
}
