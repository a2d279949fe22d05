/*
 * Sets the "isClickUsp" flag to true through RedDotSp, with MainActivity.instance as the context.
 */
package cn.garmevio.wonderful;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageMain.RedDotSp;

class ClickUspRunnable implements Runnable {
    @Override
    public void run() {
        RedDotSp sp = new RedDotSp();
        sp.putValue(MainActivity.instance, "isClickUsp", true);
    }
}
