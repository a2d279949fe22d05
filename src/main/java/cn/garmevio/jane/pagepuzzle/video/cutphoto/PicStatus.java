package cn.garmevio.jane.pagepuzzle.video.cutphoto;

/**
 * 支持两种操作:
 * 1 适应屏幕
 * 2 原画
 */

public enum PicStatus {
    /**
     * New ImageCutInfo objects start at STATUS_ADAPTE.
     */
    STATUS_ADAPTE, STATUS_ORIGINAL
}
