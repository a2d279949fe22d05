/*
 * Callback that receives a single float resolution value through onResolution.
 */
package cn.garmevio.video;

public interface VideoResolutionCallBack {
    void onResolution(float resolution);
}
