/*
 * Collects ad codes as constants in nested interfaces: string codes for ad positions, and integer
 * codes for boot ad play types and boot ad resource types.
 */
package cn.garmevio.adsense.constant;

/**
 * 广告相关常量
 */
public final class AdConstant {

    /**
     * 广告开发位类型
     */
    public interface PositionAdType {
        String homePage1 = "hp1";
        String homePage2 = "hp2";
        String homePage3 = "hp3";
        String homePage4 = "hp4";
        String homePage5 = "hp5";
        String homePage6 = "hp6";
        String homePage7 = "hp7";
        String homePage8 = "hp8";
        String bootPosition = "boot";
        String sharePosition = "share";
        String rmbPosition = "rmb";
        /**
         * LotterySington sends this code when it requests lottery ad data.
         */
        String lotteryPosition = "lottery";
        String sidebarTxtPosition = "sidebar_txt";
        String sidebarBannerPosition = "sidebar_banner";
    }

    /**
     * 启动广告播放类型
     */
    public interface BootAdPlayType {
        int typeFour = 4;
        int typeFive = 5;
    }

    /**
     * 启动广告资源类型
     */
    public interface BootAdResourceType {
        int typeOne = 1;
        int typeTwo = 2;
        int typeThree = 3;
    }

}
