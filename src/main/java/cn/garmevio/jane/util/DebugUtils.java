/*
 * Sends a debug string as a broadcast Intent with action cn.garmevio.jane.DEBUG_RECEIVER, and does
 * nothing when isDebug is false. The methods differ only in the extra key holding the text
 * (debugmsg, memorymsg or tongjimsg), so a receiver can tell them apart by key. Only
 * sendDebugMessage also logs the text through PLog.
 */
package cn.garmevio.jane.util;

import android.content.Context;
import android.content.Intent;

import cn.garmevio.apiManage.utils.log.PLog;

public class DebugUtils {
    /**
     * 通过广播发送log信息到调试界面
     *
     * @param isDebug 是否发送log
     * @param msg     log信息
     */

    public static void sendDebugMessage(Context context, boolean isDebug, String msg) {
        if (isDebug) {
            Intent intent = new Intent("cn.garmevio.jane.DEBUG_RECEIVER");
            intent.putExtra("debugmsg", msg);
            PLog.log("Memrroy", " " + msg);
            context.sendBroadcast(intent);
        }
    }


    public static void sendMemoryMessage(Context context, boolean isDebug, String msg) {
        if (isDebug) {
            Intent intent = new Intent("cn.garmevio.jane.DEBUG_RECEIVER");
            intent.putExtra("memorymsg", msg);
            context.sendBroadcast(intent);
        }
    }


    public static void sendStatsMessage(Context context, boolean isDebug, String msg) {
        if (isDebug) {
            Intent intent = new Intent("cn.garmevio.jane.DEBUG_RECEIVER");
            intent.putExtra("tongjimsg", msg);
            context.sendBroadcast(intent);
        }
    }
}
