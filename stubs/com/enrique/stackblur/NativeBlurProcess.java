// Stand-in for StackBlur's native blur (com.enrique.stackblur.NativeBlurProcess): hands on to the
// plain Java box blur of the NativeStackBlur stand-in.
package com.enrique.stackblur;

import android.graphics.Bitmap;

import com.commit451.nativestackblur.NativeStackBlur;

public class NativeBlurProcess {
    /** Returns a blurred copy; the original is left as it is. */
    public Bitmap blur(Bitmap original, float radius) {
        return NativeStackBlur.process(original, (int) radius);
    }
}
