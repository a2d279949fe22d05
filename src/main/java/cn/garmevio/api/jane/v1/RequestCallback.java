package cn.garmevio.api.jane.v1;

/**
 * Http 请求回调
 *
 */
public interface RequestCallback<T> {

    /**
     * 请求回调
     */
    void callback(T response);

}
