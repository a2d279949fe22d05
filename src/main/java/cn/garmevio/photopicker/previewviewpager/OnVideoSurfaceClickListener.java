/*
 * Callback with no arguments, for a tap on a video surface.
 */
package cn.garmevio.photopicker.previewviewpager;

public interface OnVideoSurfaceClickListener {
	void onVideoSurfaceClick();
}
