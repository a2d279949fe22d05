package cn.garmevio.api;

/**
 * 美容接口调用帮助类
 */

public class BeautyApiHelper {
}
