// Stand-in for the support library's RenderScript ScriptC (android.support.v8.renderscript.ScriptC):
// the base of the classes that RenderScript generates for a script. Here each such class runs its
// kernels in plain Java.
package android.support.v8.renderscript;

import android.content.res.Resources;

public class ScriptC {
    protected ScriptC(RenderScript rs) {
    }

    protected ScriptC(RenderScript rs, Resources resources, int resourceId) {
    }

    public void destroy() {
    }
}
