/*
 * Callback receiving a type string and a file path for a camera capture.
 */
package cn.garmevio.photopicker;

public interface OpenCameraListener
{
	void onCameraCapture(String type, String path);
}
