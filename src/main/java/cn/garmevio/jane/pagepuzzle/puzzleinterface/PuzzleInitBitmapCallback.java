/*
 * Declares one argument-free callback method with no return value.
 */
package cn.garmevio.jane.pagepuzzle.puzzleinterface;

/**
 * 所有的Bitmap均初始化完成后的通知接口
 */
public interface PuzzleInitBitmapCallback {

    void onInitBitmap();
}
