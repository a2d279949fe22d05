/*
 * Downloads images and videos over HTTP into a cache directory, naming each file from its URL, and
 * reports progress and completion to one optional listener. downloadImage and downloadVideo build
 * the target path, call downloadFile, then send one onComplete with the path, or with null when no
 * file is present. downloadFile keeps the open HttpURLConnection in a field, so cancel can
 * disconnect a running transfer, and each new download first disconnects any previous one. Calls
 * block on network I/O for the whole transfer.
 */
package com.velrivex.common.photopicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {
    private String            cacheDir;
    private OnDownloadListener downloadListener;
    private HttpURLConnection connection;

    /**
     * Callbacks go through this wrapper so downloadListener is read at call time and may be null
     * or replaced later.
     */
    private OnDownloadListener forwardingListener = new OnDownloadListener() {
        @Override
        public void onComplete(String filePath) {
            if (downloadListener != null) {
                downloadListener.onComplete(filePath);
            }
        }

        @Override
        public void onProgress(String filePath, int position, int length) {
            if (downloadListener != null) {
                downloadListener.onProgress(filePath, position, length);
            }
        }
    };

    public DownloadHelper(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public String downloadImage(String url) {
        String filePath = getImagePath(url);

        // A failed request still counts as complete when an earlier copy survives at the path. The
        // path is returned in every case, so callers must check that the file exists.
        if (downloadFile(url, filePath, forwardingListener)) {
            forwardingListener.onComplete(filePath);
        } else if (new File(filePath).exists()) {
            forwardingListener.onComplete(filePath);
        } else {
            forwardingListener.onComplete(null);
        }

        return filePath;
    }

    public String downloadVideo(String url) {
        String filePath = getVideoPath(url);

        if (downloadFile(url, filePath, forwardingListener)) {
            forwardingListener.onComplete(filePath);
        } else if (new File(filePath).exists()) {
            forwardingListener.onComplete(filePath);
        } else {
            forwardingListener.onComplete(null);
        }

        return filePath;
    }

    public void setDownloadListener(OnDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void cancel() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Checks only the image path, so a file fetched with downloadVideo is not reported here.
     */
    public boolean isDownloaded(String url) {
        String filePath = getImagePath(url);
        return new File(filePath).exists();
    }

    private String getImagePath(String url) {
        return buildLocalPath(url, ".img");
    }

    private String getVideoPath(String url) {
        return buildLocalPath(url, ".video");
    }

    // Builds the cache file path from the URL's last segment (cleaned, without extension) plus the URL hash
    private String buildLocalPath(String url, String extension) {
        String path = null;

        if (url != null) {
            String dir = cacheDir;
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }

            int idx = url.lastIndexOf('/');
            String name = (idx == -1) ? url : url.substring(idx);
            name = name.replace("?", "");
            name = name.replace("&", "");
            name = name.replace("=", "");
            name = name.replace(":", "");
            name = name.replace("-", "");

            idx = name.lastIndexOf('.');
            name = (idx != -1) ? name.substring(0, idx) : name;

            name += url.hashCode();

            path = dir + name + extension;
        }

        return path;
    }

    public boolean downloadFile(String urls, String filePath, OnDownloadListener listener) {
        boolean rst  = false;

        if (urls != null && filePath != null) {
            // The size of any file already at the path lets an unchanged download be skipped and
            // decides whether that file is kept after a failure.
            boolean exist  = false;
            long    length = 0;
            File file = new File(filePath);
            if (file.exists()) {
                exist = true;
                length = file.length();
            }

            try {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }

                URL url = new URL(urls);
                System.out.println(urls);
                connection = (HttpURLConnection)url.openConnection();
                // Automatic redirects are off so the loop below follows 302 replies itself and
                // passes set-cookie on as Cookie. Other redirect codes fall to the non-200 branch.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(30000);
                connection.setDoInput(true);
                // Identity encoding keeps the body uncompressed, so the bytes read can be compared
                // with Content-Length.
                connection.setRequestProperty("Accept-Encoding", "identity");

                int status = connection.getResponseCode();

                // A 302 without Location ends the loop and is then treated as a failure.
                while (status == 302) {
                    String location = connection.getHeaderField("Location");
                    String cookie = connection.getHeaderField("set-cookie");

                    if (location == null)
                        break;

                    System.out.println("Location:" + location);

                    connection.disconnect();
                    connection = (HttpURLConnection)(new URL(location)).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(30000);
                    connection.setDoInput(true);

                    if (cookie != null) {
                        connection.setRequestProperty("Cookie", cookie);
                    }

                    status = connection.getResponseCode();
                }

                if (status == 200) {
                    int len = connection.getContentLength();
                    // A file of exactly the advertised length, say 5120 bytes against
                    // Content-Length 5120, counts as already downloaded and nothing is read.
                    if (exist && length == len) {
                        rst = true;
                    } else {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        byte[] buffer = new byte[2048];
                        int sum = 0;
                        int n;

                        // Data goes to a .tmp file first and replaces filePath only on success.
                        // The extension after the last '.' is replaced, e.g. /cache/pic142.img
                        // becomes /cache/pic142.tmp.
                        String tmpFilePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".tmp";
                        FileOutputStream fileOut = new FileOutputStream(tmpFilePath);

                        while ((n = in.read(buffer, 0, buffer.length)) != -1) {
                            sum += n;
                            fileOut.write(buffer, 0, n);
                            if (listener != null) {
                                // Progress reports a null path, the running byte total and
                                // Content-Length, which is -1 when the server gives none.
                                listener.onProgress(null, sum, len);
                            }
                        }// while

                        fileOut.close();
                        // With len -1 and 800 bytes read the file is renamed into place; 800 of
                        // 1000 bytes leaves it unrenamed and returns false.
                        if (sum == len || (len <= 0 && sum > 0)) {
                            new File(tmpFilePath).renameTo(new File(filePath));
                            rst = true;
                            System.out.println("ok");
                        }

                        os.close();
                        in.close();
                    }
                } else {
                    System.out.println("" + connection.getResponseMessage());
                }
            } catch (Exception e) {
                System.out.println("" + e.getMessage());
            }

            file = new File(filePath);
            // After a failure the file is deleted only if it did not exist beforehand, so an
            // earlier copy is kept.
            if (!rst && file.exists()) {
                if (!exist) {
                    file.delete();
                }
            }

            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }

        return rst;
    }

    public static interface OnDownloadListener {
        void onComplete(String filePath);
        void onProgress(String filePath, int position, int length);
    }
}
