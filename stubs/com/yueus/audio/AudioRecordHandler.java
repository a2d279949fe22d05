// Stand-in for com.yueus.audio.AudioRecordHandler, the recorder of a voice-message library whose
// native Speex encoder can't be had here. It records for real with AudioRecord, but writes the
// sound as raw 16-bit mono PCM at 8000 Hz (what SpeexPlayer here plays) instead of Speex.
package com.yueus.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordHandler implements Runnable {
    static final int RATE = 8000;

    public interface OnRecordListener {
        /** The loudness of the last piece, 0 to 1. */
        void onTimeUpdate(float amplitude);

        /** Whole seconds recorded so far. */
        void onRecordLength(int seconds);

        /** The recording stopped at its longest allowed length. */
        void onRecordEnd();
    }

    private final String path;
    private final TaskCallback startCallback;
    private OnRecordListener recordListener;
    private WriteListener writeListener;
    private int maxDuration = Integer.MAX_VALUE;
    /** null until setRecording is first called, so a run that starts before it keeps going. */
    private volatile Boolean recording;
    private volatile long samples;

    /** startCallback is told once the microphone is open, or could not be opened. */
    public AudioRecordHandler(String path, TaskCallback startCallback) {
        this.path = path;
        this.startCallback = startCallback;
    }

    public void setRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setWriteListener(WriteListener listener) {
        writeListener = listener;
    }

    /** The longest recording in seconds. */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /** Seconds recorded. */
    public float getDuration() {
        return samples / (float) RATE;
    }

    @Override
    public void run() {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
        AudioRecord record = null;
        try (FileOutputStream out = new FileOutputStream(path)) {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            startCallback.onResult(null);
            if (writeListener != null) {
                writeListener.onStart();
            }
            byte[] buf = new byte[size];
            int seconds = 0;
            while (recording == null || recording) {
                int n = record.read(buf, 0, buf.length);
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
                samples += n / 2;
                if (writeListener != null) {
                    writeListener.onWriteRange(buf, 0, n);
                }
                if (recordListener != null) {
                    int peak = 0;
                    for (int i = 0; i + 1 < n; i += 2) {
                        peak = Math.max(peak, Math.abs((short) ((buf[i] & 0xFF) | (buf[i + 1] << 8))));
                    }
                    recordListener.onTimeUpdate(peak / 32768f);
                    if ((int) getDuration() > seconds) {
                        seconds = (int) getDuration();
                        recordListener.onRecordLength(seconds);
                    }
                }
                if (getDuration() >= maxDuration) {
                    if (recordListener != null) {
                        recordListener.onRecordEnd();
                    }
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            startCallback.onResult(null);
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException ignored) {
                }
                record.release();
            }
            if (writeListener != null) {
                writeListener.onFinish();
            }
        }
    }
}
