// Stand-in for the support library's RenderScript (android.support.v8.renderscript.RenderScript).
// android.renderscript of the platform needs its native driver, which the JVM host (Robolectric)
// lacks, so these stand-ins keep allocations as Java pixel arrays and the scripts run in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
