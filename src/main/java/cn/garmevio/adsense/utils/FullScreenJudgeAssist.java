/*
 * Decides whether the shared screen size counts as full screen, either from a fixed list of
 * resolutions or from a height-to-width ratio of at least 2.
 */
package cn.garmevio.adsense.utils;

import cn.garmevio.tianutils.ShareData;

public class FullScreenJudgeAssist {

    /**
     * 判断是否是全面屏手机
     */
    public static boolean isFullScreen() {
        // For example, 2160x1080 gives 2.0 and passes. A zero width with a nonzero height divides
        // to Infinity and also passes.
        if ((ShareData.screenHeight == 2016 && ShareData.screenWidth == 1080) || (ShareData.screenHeight == 1440 && ShareData.screenWidth == 720)
                || (ShareData.screenHeight == 2960 && ShareData.screenWidth == 1440)|| (ShareData.screenHeight == 2220 && ShareData.screenWidth == 1080)
                || (ShareData.screenHeight == 2040 && ShareData.screenWidth == 1080)
                //宽高比大于2：1
                || (ShareData.screenHeight * 1.0f / ShareData.screenWidth) >= 2.0f) {
            return true;
        }

        return false;
    }

}
