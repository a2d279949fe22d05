/*
 * Callback reporting a GL request's outcome: onError with message, or onComplete.
 */
package cn.garmevio.puzzleVideo;

public interface GLRequestListener {
    void onError(String msg);

    void onComplete();

}
