/*
 * Blocking HTTP GET downloads through HttpURLConnection onto local files, plus helpers that open a
 * response stream or read it as text. downloadWithRetryAndBackup builds a local file path and
 * passes it to downloadWithRetry. That calls the two-argument downloadFile, which splits the path
 * into directory and file name and calls the three-argument downloadFile that does the transfer. A
 * file already on disk counts as downloaded and no request is made, while a failed transfer
 * deletes the file it created. All methods are static, share the two timeout constants and run on
 * the calling thread.
 */
package cn.garmevio.jane.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {
    private static final int connectTimeout = 180000; //连接超时、单位毫秒  ,3分钟
    private static final int readTimeout = 180000; //读取超时、单位毫秒 ,3分钟



    /**
     * Makes sure pathName exists as a directory and that the file exists, creating either as
     * needed. Returns true only when the file was already there; a newly created file, a failed
     * mkdirs, a null argument or an IOException from createNewFile all give false. rootPath is
     * only checked for null.
     */
    public static boolean createFileIfAbsent(String rootPath, String pathName, String fileName) {
        if (rootPath != null && pathName != null && fileName != null){
            //确保目录存在
            File path = new File(pathName);
            if (path.exists() || path.mkdirs()) {
                // fileName is used as it is when it already contains pathName. Otherwise the two
                // are joined with no separator added, so pathName must end with one:
                // "/sdcard/app/" + "a.zip" gives "/sdcard/app/a.zip".
                if (!fileName.contains(pathName)) {
                    fileName = pathName + fileName;
                }

                File file = new File(fileName);
                //确保文件存在
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Downloads urlString into the file and returns true on success, or at once when the file
     * already exists. After the empty file is created, a non-200 response or any exception removes
     * it with FileUtils.deleteFile and returns false.
     */
    public static boolean downloadFile(String urlString, String pathName, String fileName) {
        if (urlString != null && pathName != null && fileName != null) {
            //确保目录存在
            File path = new File(pathName);
            if (path.exists() || path.mkdirs()) {
            } else {
                return false;
            }
            //确保文件存在
            if (!fileName.contains(pathName)) {
                fileName = pathName + fileName;
            }
            File file = new File(fileName);
            long length = 0;
            if (file.exists()) {
                return true;
            } else {
                try {
                    if (!file.createNewFile()) {
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // length is read from the file just created, so it is 0 whenever createNewFile
            // succeeded.
            length = file.length();
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //请求方式为GET
                conn.setRequestMethod("GET");
                //连接超时
                conn.setConnectTimeout(connectTimeout);
                //读取超时
                conn.setReadTimeout(readTimeout);
                //允许输入流
                conn.setDoInput(true);
                //此方法执行时,才开始建立连接
                conn.connect();
                //是否成功请求到数据
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    long lengthOnline = conn.getContentLength();
                    // With a local length of 0, a reported length of 0 returns true and leaves an
                    // empty file, while an unknown length (-1) still reads the body.
                    if (length == lengthOnline) {
                        return true;
                    } else {
                        //以流的形式读取返回的数据
                        InputStream in = conn.getInputStream();
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] data = new byte[10240];
                            int total = 0;
                            int count = -1;
                            // Opening the FileOutputStream truncates the file, and bytes are
                            // copied in 10240-byte chunks until read returns -1. The nested
                            // finally blocks close the file stream and then the input stream, even
                            // when a read or write throws.
                            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
                            try {
                                while ((count = in.read(data, 0, data.length)) != -1) {
                                    total += count;
                                    fileOutputStream.write(data, 0, count);
                                }
                                fileOutputStream.flush();
                            } finally {
                                fileOutputStream.close();
                            }
                            out.close();
                        } finally {
                            in.close();
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on a non-200 status or a caught exception, so an empty or partly written
            // file is not left behind for the exists check above to treat as finished.
            FileUtils.deleteFile(file);
        }
        return false;
    }

    /**
     * localPath is the full target path. Its parent becomes pathName, and because localPath
     * contains that parent it is used unchanged as the file name. A path with no parent, such as
     * "a.zip", gives a null parent and so false.
     */
    public static boolean downloadFile(String resPath, String localPath) {
        if (resPath != null && localPath != null) {
            File file = new File(localPath);
            return downloadFile(resPath, file.getParent(), localPath);
        }
        return false;
    }

    public static boolean downloadWithRetry(String url, String localFile, String spareHost, int retry) {
        if (url != null && localFile != null) {
            String host = null;
            final String mark = ".garmevio.cn";
            if (url.contains(mark)) {
                host = url.substring(0, url.indexOf(mark) + mark.length());
            }
            String src = url;
            do {
                if (downloadFile(src, localFile)) {
                    return true;
                }
                //失败，则考虑使用备用地址
                src = host != null && src.contains(host) ? src.replaceFirst(host, spareHost) : url;
                retry--;
            } while (retry > 0);
            return false;
        }
        return false;
    }

    public static boolean downloadWithRetryAndBackup(String urlString, String localPath, String localFileName, String spareHost, int retry) {
        if (urlString != null && localPath != null && localFileName != null) {
            // A "/" is added only when localPath lacks a trailing one, so "/sdcard/d" and
            // "/sdcard/d/" with "a.zip" both give "/sdcard/d/a.zip".
            String localFilePath = (localPath.endsWith("/"))?
                    localPath + localFileName: localPath + "/" + localFileName;
            return downloadWithRetry(urlString, localFilePath, spareHost, retry);
        }
        return false;
    }

    /**
     * 打开输入流
     */
    public static InputStream openStream(String urlString) {
        // Returns the body stream on HTTP 200 and null for any other status or an exception. The
        // caller owns the returned stream and has to close it; the connection is not disconnected
        // here.
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //请求方式为GET
            conn.setRequestMethod("GET");
            //连接超时
            conn.setConnectTimeout(connectTimeout);
            //读取超时
            conn.setReadTimeout(readTimeout);
            //允许输入流
            conn.setDoInput(true);
            //此方法执行时,才开始建立连接
            conn.connect();
            //是否成功请求到数据
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //以流的形式读取返回的数据
                return conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static String fetchText(String url) {
        // Stays null when openStream returns null; otherwise holds whatever FileUtils.readStream
        // produces.
        String str = null;
        InputStream is = openStream(url);
        if (is != null) {
            str = FileUtils.readStream(is);
        }
        return str;
    }
}
