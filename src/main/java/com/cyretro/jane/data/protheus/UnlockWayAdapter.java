/*
 * Maps between unlock-way strings and ints: only "WeiChatFriends" (in any case) and 2 convert to
 * each other, and every other value maps to the none form.
 */
package com.cyretro.jane.data.protheus;

import android.text.TextUtils;

public final class UnlockWayAdapter {

    private static final String UNLOCK_WAY_NONE = "none";
    private static final String UNLOCK_WAY_WECHAT = "WeiChatFriends";

    /**
     * This is the same bit value as UnlockFlagBlackBox's flag, yet unlockWayToString prints it as
     * "none" through its default branch.
     */
    private static final int UNLOCK_WAY_FOR_NONE = 0x40000000;
    private static final int UNLOCK_WAY_FOR_WECHAT = 2;

    /**
     * 目前预览的解锁方式仅对微信好友的解锁，其他为 UNLOCK_WAY_FOR_NONE
     */
    public static int parseUnlockWay(String unlockWay) {
        return (!TextUtils.isEmpty(unlockWay) && unlockWay.equalsIgnoreCase(UNLOCK_WAY_WECHAT))
                ? UNLOCK_WAY_FOR_WECHAT
                : UNLOCK_WAY_FOR_NONE;
    }
    
    public static String unlockWayToString(int unlockWay) {
        String targetUnlockWay;
        switch (unlockWay) {
            case UNLOCK_WAY_FOR_WECHAT:
                targetUnlockWay = UNLOCK_WAY_WECHAT;
                break;
            default:
                targetUnlockWay = UNLOCK_WAY_NONE;
                break;
        }

        return targetUnlockWay;
    }
}
