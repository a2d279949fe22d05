package cn.garmevio.api;

/**
 * 上层自己调用接口的数据类
 */

public class BeautyRespInfo<T> {
}
