package cn.garmevio.puzzleVideo.encoder.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the encoders' streams to dir + name as an MP4 once each has given its format. A
 * disabled wrapper records nothing.
 */
public class MediaMuxerWrapper {
    private final String path;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private MediaMuxer muxer;
    private boolean enabled = true;
    private boolean started;
    private int tracks;
    int videoWidth;
    int videoHeight;

    public MediaMuxerWrapper(String dir, String name) {
        new File(dir).mkdirs();
        path = dir + name;
    }

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws Exception {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        for (MediaEncoder e : encoders) {
            e.prepare();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The frame size recorded frames are drawn at. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void startRecording() {
        if (enabled) {
            for (MediaEncoder e : encoders) {
                e.start();
            }
        }
    }

    public void stopRecording() {
        for (MediaEncoder e : encoders) {
            e.stop();
        }
        if (muxer != null) {
            if (started) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++tracks == encoders.size()) {
            muxer.start();
            started = true;
        }
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }
}
