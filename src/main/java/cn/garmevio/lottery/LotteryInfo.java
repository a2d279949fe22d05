/*
 * Holds the picture URL that LotteryImageDownloadTask downloads as lottery.img.
 */
package cn.garmevio.lottery;

public class LotteryInfo {
    public String picUrl;
}
