/*
 * Callback asking the host to launch an app by package and activity class name.
 */
package cn.garmevio.pagePhotoPicker;

public interface OpenCameraListener {
    public void launchApp(String packageName, String localCameraClassName);
}
