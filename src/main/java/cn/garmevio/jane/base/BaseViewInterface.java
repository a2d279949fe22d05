package cn.garmevio.jane.base;

/**
 * 页面view相关
 */

public interface BaseViewInterface {
}
