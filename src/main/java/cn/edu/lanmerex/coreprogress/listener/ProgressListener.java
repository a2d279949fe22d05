/*
 * Receives progress as bytes so far, content length and a done flag.
 */
package cn.edu.lanmerex.coreprogress.listener;

public interface ProgressListener {
    void onProgress(long currentBytes, long contentLength, boolean done);
}
