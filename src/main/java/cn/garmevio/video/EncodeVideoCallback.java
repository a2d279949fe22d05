package cn.garmevio.video;

/** Told by VideoEncode as it encodes: the loop starts, each frame is taken, the file is done. */
public interface EncodeVideoCallback {
    void onEncodeStart();

    void onFrameSubmitted();

    void onEncodeFinished();
}
