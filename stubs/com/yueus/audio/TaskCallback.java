// Part of the stand-in for com.yueus.audio, a voice-message library built on a native Speex codec
// that can't be had here (see AudioRecordHandler): told when a task has a result.
package com.yueus.audio;

public interface TaskCallback {
    void onResult(Object result);
}
