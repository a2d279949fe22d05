package cn.garmevio.adsense.entity;

/**
 * 通用广告实体类
 */
public final class MainAdInformation extends BaseMainInformation {
}
