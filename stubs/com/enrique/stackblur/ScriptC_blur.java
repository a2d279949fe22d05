// Stand-in for the class generated from StackBlur's blur.rs script (com.enrique.stackblur.ScriptC_blur),
// written as the generator names its members. The kernels run in plain Java: a box blur of the given
// rows, or of the given columns, of the input allocation, in place.
package com.enrique.stackblur;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

import com.commit451.nativestackblur.NativeStackBlur;

public class ScriptC_blur extends ScriptC {
    private Allocation gIn;
    private int width;
    private int height;
    private int radius;

    public ScriptC_blur(RenderScript rs, Resources resources, int resourceId) {
        super(rs, resources, resourceId);
    }

    public void set_gIn(Allocation in) {
        gIn = in;
    }

    public void set_width(int width) {
        this.width = width;
    }

    public void set_height(int height) {
        this.height = height;
    }

    public void set_radius(int radius) {
        this.radius = radius;
    }

    /** Blurs along each row whose index the allocation holds. */
    public void forEach_blur_h(Allocation rows) {
        blur(rows, true);
    }

    /** Blurs along each column whose index the allocation holds. */
    public void forEach_blur_v(Allocation columns) {
        blur(columns, false);
    }

    private void blur(Allocation lines, boolean horizontal) {
        int[] pixels = new int[width * height];
        gIn.copyTo(pixels);
        int[] out = pixels.clone();
        int[] index = new int[horizontal ? height : width];
        lines.copyTo(index);
        for (int i : index) {
            if (horizontal) {
                NativeStackBlur.blurLine(pixels, out, i * width, width, 1, radius);
            } else {
                NativeStackBlur.blurLine(pixels, out, i, height, width, radius);
            }
        }
        gIn.copyFrom(out);
    }
}
