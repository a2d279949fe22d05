/*
 * Callback interface for cloud upload events: each method gets a type and taskId to tell tasks
 * apart, plus a progress percent, an error message, or the remote and local names with image width
 * and height.
 */
package cn.garmevio.api.jane.storage.v1;

public interface CloudListener {
    /**
     *文件上传进度
     */
    void onProgress(int type, int taskId, int percent, int totalSize);

    /**
     *上传错误
     */
    void onError(int type, int taskId, String msg);

    /**
     *上传完成
     */
    void onComplete(int type, int taskId, String remote, String local, String fileName, int width);

    /**
     *文件上传成功
     */
    void onFileReady(int type, int taskId, String remote, String url, String fileName, int width, int height);

    /**
     *上传失败
     */
    void onFailed(int type, int taskId, String remote, String local, String fileName, int width, int height);

}
