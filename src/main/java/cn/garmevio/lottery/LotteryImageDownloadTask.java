/*
 * Runnable that downloads lottery.lotteryInfo.picUrl into JaneLottery.lotteryDir as lottery.img;
 * lottery must be set before run.
 */
package cn.garmevio.lottery;

import cn.garmevio.jane.common.util.SimpleOkHttpDownloadUtils;

class LotteryImageDownloadTask implements Runnable {
    JaneLottery lottery;

    @Override
    public void run() {
        SimpleOkHttpDownloadUtils.getInstance().download(lottery.lotteryInfo.picUrl, JaneLottery.lotteryDir, "lottery.img", null, false, null);
    }
}
