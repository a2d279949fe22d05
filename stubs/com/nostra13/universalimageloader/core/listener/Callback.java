// Stand-in for the app's modified copy of Universal Image Loader (com.nostra13.universalimageloader.
// core.listener.Callback, not in the served 1.9.5): told when an ImageViewX's bitmap was recycled.
package com.nostra13.universalimageloader.core.listener;

public interface Callback {
    void onBitmapRecycle();
}
