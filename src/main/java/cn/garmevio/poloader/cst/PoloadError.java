/*
 * Integer error codes that Worker passes to Poloader.onError with a task id.
 */
package cn.garmevio.poloader.cst;

/**
 * 下载出错常量
 */
public interface PoloadError {

    // 无法获取连接对象
    int NULL_CONNECTION = 0;
    int MALFORMED_URL = 1;
    int SOCKET_TIMEOUT = 2;
    // IO错误
    int IO_FAILURE = 138;
    // 被取消
    int CANCELLED = 4;
    int FILE_ERROR = 5;
    int UNKNOWN_ERROR = 6;
}
