/*
 * Declares the listener contract that SaveSuccessReceiver uses to report a saved path or a
 * failure.
 */
package cn.garmevio.jane.pagepuzzle.receiver;

/**
 * 保存图片通过SaveSuccessReceiver广播接收后的回调接口
 */
public interface SaveBitmapCallBack {

    public void onSaveSuccess(String savePath);

    public void onSaveFailed();

    /**
     * 通知码
     * @param code
     */
    public void onSaveCode(int code);
}
