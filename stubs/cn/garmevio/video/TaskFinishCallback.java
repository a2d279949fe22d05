// Callback of the native video wrapper cn.garmevio.video.NativeUtils (a stand-in here): told when
// compressVideo ends. Callers written against either form of it override onCompleted/onError or
// onFinish; onCompleted hands on to onFinish.
package cn.garmevio.video;

public interface TaskFinishCallback {
    default void onCompleted(String path) {
        onFinish(path);
    }

    default void onFinish(String path) {
    }

    default void onError(int code) {
    }
}
