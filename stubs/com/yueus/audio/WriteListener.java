// Part of the stand-in for com.yueus.audio (see AudioRecordHandler): told as recorded sound is
// written.
package com.yueus.audio;

public interface WriteListener {
    void onStart();

    void onWrite(byte[] data);

    void onWriteRange(byte[] data, int offset, int length);

    void onFinish();
}
