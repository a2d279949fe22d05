package cn.garmevio.puzzleVideo.encoder.core;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One encoder feeding a MediaMuxerWrapper: drains its codec's output into the muxer and tells
 * its listener each step of its life.
 */
public abstract class MediaEncoder {
    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStarted(MediaEncoder encoder);

        void onPaused(MediaEncoder encoder);

        void onResumed(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);

        void onReleased(MediaEncoder encoder);
    }

    protected final MediaMuxerWrapper muxer;
    protected final MediaEncoderListener listener;
    protected MediaCodec codec;
    private int track = -1;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    protected MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    abstract void prepare() throws Exception;

    void start() {
        codec.start();
        listener.onStarted(this);
    }

    /** Ends the stream, writes what is left and frees the codec. */
    void stop() {
        if (codec == null) {
            return;
        }
        signalEnd();
        drain(true);
        listener.onStopped(this);
        codec.stop();
        codec.release();
        codec = null;
        listener.onReleased(this);
    }

    protected abstract void signalEnd();

    /** Moves every finished output buffer into the muxer; at the end, until the codec says so. */
    protected void drain(boolean endOfStream) {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && track >= 0 && data != null) {
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
