// Stand-in for bm's PhotoView (com.bm.library.PhotoView): hands on to the served PhotoView 1.2.4
// (uk.co.senab.photoview), which shows the image and scales it by pinch, double tap and drag.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets the user zoom and move the image. */
    public void enable() {
        setZoomable(true);
    }
}
