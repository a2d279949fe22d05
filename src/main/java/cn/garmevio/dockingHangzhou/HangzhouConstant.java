/*
 * Holds the app name, query strings and URL schemes used when jumping into the mall and mission
 * hall pages.
 */
package cn.garmevio.dockingHangzhou;

/**
 * 杭州跳转常量
 */

public interface HangzhouConstant {

    String janeAppName = "jane";
    String hallQuery = "misssionHall=hall";
    String walletQuery = "missionHall=wallet";

    String beautyMallScheme = "beautymallforjane://";
    String missionHallScheme = "missionhallforjane://";

}
