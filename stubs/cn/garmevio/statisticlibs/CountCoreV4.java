// Stand-in for the statistics engine's counting core (CountCoreV4). The statistics server is not
// rebuilt: launches are counted on the device, nothing is sent and no log is kept for a later send.
package cn.garmevio.statisticlibs;

import android.content.Context;
import android.content.SharedPreferences;

public class CountCoreV4 {
    private final SharedPreferences prefs;

    public CountCoreV4(Context context) {
        prefs = context.getSharedPreferences("count_core_v4", Context.MODE_PRIVATE);
    }

    public void sendLaunchStat(Context context, int width, int height, String time, IStat stat) {
        prefs.edit().putInt("run_num", getLiveInfo() + 1).apply();
    }

    /**
     * How many launches sendLaunchStat has counted.
     */
    public int getLiveInfo() {
        return prefs.getInt("run_num", 0);
    }

    public void addResStat(String id, String res, String time, int type, int acType) {
    }

    public void saveOfflineLog(int type, String log) {
    }

    public void saveOfflineEvent(String event, String res, String time, int type) {
    }
}
