/*
 * Downloads URLs with one shared OkHttp client, blocking the calling thread. It can also keep a
 * JSON log file mapping each URL to its saved file, so later calls can skip that URL. download
 * checks and updates the log around executeDownload. That method records in-flight Call objects in
 * runningCalls to spot a second request for the same URL, runs the request and passes the response
 * to writeResponseToFile. The body goes to a "_tmp" file that is renamed to the target only after
 * a full read, so a partial body is left only under the _tmp name. Results are reported as a
 * STATE_ constant and through the optional callback.
 */
package cn.garmevio.jane.common.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descreption: 使用okhttp下载
 */

public class SimpleOkHttpDownloadUtils {
    /**
     * Return values of executeDownload; download itself returns nothing.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FAILED = 3;
    /**
     * Passed to onDownloadSuccess instead of the URL when the log shows the file is already
     * present.
     */
    public static final String EXIST_MARK = "exist";

    /**
     * Used for the read and write timeouts; the connect timeout is left at the client's default.
     */
    private static final int TIMEOUT_SECONDS = 300;
    private static volatile SimpleOkHttpDownloadUtils instance = null;
    private OkHttpClient client = null;
    /**
     * Calls started by executeDownload that have not finished yet. Every access happens inside
     * synchronized(runningCalls).
     */
    private List<Call> runningCalls = new ArrayList<>();

    private SimpleOkHttpDownloadUtils(){
        client = new OkHttpClient()
                .newBuilder().readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }


    /**
     * Double-checked locking. Because instance is volatile, a thread that sees it non-null also
     * sees the fully built client.
     */
    public static SimpleOkHttpDownloadUtils getInstance(){
        if(instance == null){
            synchronized(SimpleOkHttpDownloadUtils.class){
                if(instance == null){
                    instance = new SimpleOkHttpDownloadUtils();
                }
            }
        }
        return instance;
    }


    public interface DownloadCallback{
        void onDownloadSuccess(String url);
        void onDownloadFailed(String url);
    }

    /**
     * With autoBreakPoint, logPath holds a JSON map from URL to saved path. If the recorded path
     * passes FileUtils.isFileExists, success is reported without any request. Otherwise the stale entry is
     * removed and the map saved before downloading again.
     */
    public void download(String url, String path, String fileName,
                                DownloadCallback callback,
                                boolean autoBreakPoint, String logPath){

        Map<String, String> downloadMap = null;
        if(autoBreakPoint){
            if(!TextUtils.isEmpty(logPath)){
                downloadMap = loadDownloadMap(logPath);
            }
            if(downloadMap != null && downloadMap.containsKey(url)){
                if(FileUtils.isFileExists(downloadMap.get(url))){
                    //文件已存在
                    if(callback!= null){
                        callback.onDownloadSuccess(EXIST_MARK);
                    }
                    return;
                }
                else{
                    downloadMap.remove(url);
                    saveDownloadMap(downloadMap, logPath);
                }
            }
        }
        // Runs even when autoBreakPoint is false; the log is then neither read nor written.
        int result = executeDownload(url, path, fileName, callback);
        if(result == STATE_SUCCESS && autoBreakPoint){
            if(downloadMap == null){
                downloadMap = new HashMap<>();
            }
            // Recorded as path + separator + fileName, e.g. "/sdcard/d" and "a.apk" give
            // "/sdcard/d/a.apk", where writeResponseToFile leaves the file. With an empty logPath
            // the map is still built, but saveDownloadMap writes nothing.
            downloadMap.put(url, path+File.separator+fileName);
            saveDownloadMap(downloadMap, logPath);
        }
    }

    /**
     * Blocks until the body is written, so it cannot run on Android's main thread. Empty url, path
     * or fileName fails at once. The callback fires on success and on failure, but not when
     * STATE_DOWNLOADING or the canceled-call STATE_SUCCESS is returned.
     */
    public int executeDownload(String url, String path, String fileName,
                               DownloadCallback callback) {
        int result = STATE_FAILED;
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)){
            if(callback != null)
                callback.onDownloadFailed(url);
            return result;
        }

        Request request;
        Call call;
        Response response;
        synchronized (runningCalls){
            // Iterates over a copy so entries can be removed from runningCalls inside the loop.
            // Matching compares url with the string form of each request's HttpUrl.
            for(Call excutingCall: new ArrayList<>(runningCalls)){
                if(excutingCall.request().url().toString().equals(url)){
                    //检查任务状态
                    if(excutingCall.isExecuted()){
                        return STATE_DOWNLOADING;
                    }
                    else if(excutingCall.isCanceled()){
                        if(runningCalls.contains(excutingCall)) {
                            runningCalls.remove(excutingCall);
                        }
                        // A call that was canceled before it ran ends this call with STATE_SUCCESS
                        // and no callback. Any other stale entry for the URL is dropped and a new
                        // call is made.
                        return STATE_SUCCESS;
                    }
                    if(runningCalls.contains(excutingCall)) {
                        runningCalls.remove(excutingCall);
                    }
                }
            }
            request= new Request.Builder().url(url).build();
            call = client.newCall(request);
            // Registered before execute, so a request for the same URL from another thread finds
            // it while it runs.
            runningCalls.add(call);
        }

        try {
            // execute blocks; IOException covers connection failures and timeouts.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (runningCalls) {
                if(runningCalls.contains(call)) {
                    runningCalls.remove(call);
                }
            }
            if(callback != null){
                callback.onDownloadFailed(url);
            }
            return result;
        }

        // Only status 200 counts as success, so other 2xx codes such as 206 fail. The non-success
        // branch closes the response; on success, writeResponseToFile closes the body stream.
        if (response.isSuccessful() && response.code() == 200){
            if(writeResponseToFile(response, path, fileName)){
                synchronized (runningCalls) {
                    if(runningCalls.contains(call)) {
                        runningCalls.remove(call);
                    }
                }
                if(callback != null){
                    callback.onDownloadSuccess(url);
                }
                result = STATE_SUCCESS;
            }
            else{
                synchronized (runningCalls) {
                    if(runningCalls.contains(call)) {
                        runningCalls.remove(call);
                    }
                }
                if(callback != null){
                    callback.onDownloadFailed(url);
                }
            }
        }
        else{
            response.close();
            synchronized (runningCalls) {
                if(runningCalls.contains(call)) {
                    runningCalls.remove(call);
                }
            }
            if(callback != null){
                callback.onDownloadFailed(url);
            }
        }

        return result;
    }

    /**
     * Writes to fileName + "_tmp" in path, then deletes any file with the target name and renames
     * the temporary file to it. mkdir creates only the last directory level, so the parent of path
     * must already exist. Example: path "/sdcard/d" and fileName "a.apk" write
     * "/sdcard/d/a.apk_tmp" and end as "/sdcard/d/a.apk".
     */
    private boolean writeResponseToFile(Response response, String path, String fileName){
        File dir = new File(path);
        if (!dir.exists()) {
            if(!dir.mkdir()){
                return false;
            }
        }
        String localPath;
        if(path.endsWith("/")) {
            localPath = path + fileName +"_tmp";
        } else{
            localPath = path + File.separator + fileName+"_tmp";
        }
        File file = new File(localPath);

        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        FileOutputStream fos = null;
        byte[] buffer = new byte[10 * 1024];
        int len;
        BufferedInputStream bis = new BufferedInputStream(response.body().byteStream(),
                10240);

        try{
            // Opening the stream truncates any _tmp file left by an earlier attempt. read returns
            // -1 at the end of the body, which ends the loop.
            fos = new FileOutputStream(file);
            while ((len = bis.read(buffer, 0, 10240)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush(); // 将缓冲区的字节数据刷入磁盘文件
            fos.close();
            bis.close();

            // 如果之前存在相同名称下载的文件，删除
            String originPath = localPath.substring(0, localPath.length() - "_tmp".length());
            File originFile = new File(originPath);
            // The old target is removed first because File.renameTo's behaviour with an existing
            // destination depends on the platform.
            if (originFile.exists()){
                FileUtils.deleteFile(originFile);
            }

            // 重命名下载的文件
            if(!file.renameTo(originFile)){
                return false;
            }
        }
        catch(Exception ex){
            // On any failure both streams are closed and false is returned; the _tmp file stays on
            // disk.
            ex.printStackTrace();
            try {
                if(fos != null){
                    fos.close();
                }
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }


    /**
     * Returns null when the log is missing, unreadable or not valid JSON. An empty log is passed
     * to FileUtils.deleteFile.
     */
    private Map<String, String> loadDownloadMap(String logPath){
        Map<String, String> downloadMap = null;
        if(!TextUtils.isEmpty(logPath) && FileUtils.isFileExists(logPath)){
            try {
                String jsonStr = FileUtils.readStream(new FileInputStream(new File(logPath)));
                if(!TextUtils.isEmpty(jsonStr)){
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    downloadMap = jsonToMap(jsonObject);
                }
                else{
                    FileUtils.deleteFile(logPath);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadMap;
    }

    private void saveDownloadMap(Map<String, String> downloadMap, String logPath){
        // Does nothing for a null map or an empty logPath. Otherwise the whole map is written as
        // one JSON object through FileUtils.writeFile.
        if(downloadMap != null && !TextUtils.isEmpty(logPath)){
            JSONObject jsonObject = new JSONObject(downloadMap);
            FileUtils.writeFile(jsonObject.toString().getBytes(), logPath, true);
        }
    }


    /**
     * Copies every key of the object and casts each value to String, matching the string paths
     * that saveDownloadMap writes.
     */
    private Map<String, String> jsonToMap(JSONObject object) throws JSONException {
        Map<String, String> downloadMap = new HashMap<>();
        Iterator<String> keys = object.keys();
        String key = null;
        while (keys.hasNext()) {
            key = keys.next();
            downloadMap.put(key, (String) object.get(key));
        }
        return downloadMap;
    }
}
