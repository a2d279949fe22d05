/*
 * Stand-in for the class that the RenderScript compiler generates from Composite.rs (the .rs
 * source and its compiled bitcode are not in the tree). It does the script's job in plain Java on
 * the allocations' pixels: the overlay is blended onto each pixel with a blend mode, at an
 * opacity of alpha (0-255); the mode numbers are those of MakeMixAndEffect's blend-mode names
 * (see filter.blendChannel).
 */
package cn.garmevio.image;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_Composite extends ScriptC {

    private Allocation overlay;
    private int alpha = 255;
    private int mode = 1;

    public ScriptC_Composite(RenderScript rs) {
        super(rs);
    }

    public void set_overlay(Allocation v) {
        overlay = v;
    }

    public void set_alpha(int v) {
        alpha = v;
    }

    public void set_mode(int v) {
        mode = v;
    }

    public void forEach_root(Allocation in, Allocation out) {
        Bitmap b = toBitmap(in);
        Bitmap o = toBitmap(overlay);
        int w = Math.min(b.getWidth(), o.getWidth()), h = Math.min(b.getHeight(), o.getHeight());
        int[] px = new int[w * h], op = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        o.getPixels(op, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i], s = op[i];
            int a = ((s >>> 24) * alpha) / 255;
            int res = c & 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int base = (c >> shift) & 0xff, top = (s >> shift) & 0xff;
                int mixed = filter.blendChannel(mode, base, top);
                res |= ((base * (255 - a) + mixed * a) / 255) << shift;
            }
            px[i] = res;
        }
        b.setPixels(px, 0, w, 0, 0, w, h);
        out.copyFrom(b);
        b.recycle();
        o.recycle();
    }

    /** The allocation's pixels as a new ARGB_8888 bitmap. */
    static Bitmap toBitmap(Allocation a) {
        Bitmap b = Bitmap.createBitmap(a.getType().getX(), a.getType().getY(), Bitmap.Config.ARGB_8888);
        a.copyTo(b);
        return b;
    }

    public void destroy() {
        overlay = null;
    }
}
