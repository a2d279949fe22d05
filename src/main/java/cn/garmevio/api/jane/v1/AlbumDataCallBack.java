package cn.garmevio.api.jane.v1;

/**
 * 文件夹数据回调
 *
 */
public interface AlbumDataCallBack<T> {

    /**
     * 请求开始
     */
    void onStart();

    /**
     * 请求完成
     */
    void onData(T data);

    /**
     * 回调结束
     */
    void onFinish();

}
