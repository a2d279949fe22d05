/*
 * Base callback for HTTP downloads: the failure, progress and success hooks do nothing unless
 * overridden, and status starts at -1.
 */
package cn.garmevio.http.download;

public abstract class MutilHttpCallBack {
    public int status;

    public MutilHttpCallBack() {
        super();
        this.status = -1;
    }

    public void onFailure(String message, int code, int detail) {
    }

    public void onProgress(long downloaded, long total) {
    }

    public void onSuccess(String result) {
    }
}
