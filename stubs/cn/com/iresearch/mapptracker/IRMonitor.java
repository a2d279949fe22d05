// Stand-in for the iResearch app tracking SDK (cn.com.iresearch.mapptracker.IRMonitor): without its
// service it records and sends nothing.
package cn.com.iresearch.mapptracker;

import android.content.Context;

public class IRMonitor {
    private static final IRMonitor INSTANCE = new IRMonitor();

    public static IRMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String uid, boolean debug, String extra) {
    }

    public void setAppChannel(Context context, String channel) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }
}
