/*
 * Encodes raw YUV 4:2:0 frames into H.264 and writes the result to an MP4 file through MediaMuxer.
 * The expected call order is the constructor, then configure, then prepareEncoder (which creates
 * and starts the codec and creates the muxer), then startEncoding. startEncoding runs
 * runEncodeLoop on the calling thread until the encoder reports end of stream, and then releases
 * everything. A producer thread calls queueFrame, which stores each frame together with its
 * microsecond timestamp in the shared queues and wakes the loop waiting on timestampQueue.
 * Progress is reported through the callback: onEncodeStart, then onFrameSubmitted on the main
 * looper, then onEncodeFinished.
 */
package cn.garmevio.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import junit.framework.Assert;

public class VideoEncode {
    private static final String LOG_TAG = "EncodeDecodeTest";
    private static final boolean VERBOSE = true;
    private static final String MIME_TYPE = "video/avc";        // H.264 Advanced Video Coding

    // Y, U and V values of the test pattern
    private static final int TEST_Y = 120;
    private static final int TEST_U = 160;
    private static final int TEST_V = 200;

    private static final int CONFIGURE_FLAG_ENCODE = 1;
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;

    /**
     * Wait in microseconds for each dequeue call that is given this timeout, which is 10 ms.
     */
    private static final int TIMEOUT_US = 10000;

    /**
     * Static, so a configure call on any instance changes the bit rate used by the next
     * prepareEncoder of every instance.
     */
    private static int BIT_RATE = 2 * 1024 * 1024;            // 2Mbps
    /**
     * Static and overwritten by prepareEncoder to whichever of the two YUV 4:2:0 layouts the codec
     * reports; startEncoding passes it to runEncodeLoop.
     */
    private static int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    /**
     * Capacity of frameQueue; once it is reached, queueFrame drops the oldest frame before adding
     * a new one.
     */
    private static int QUEUE_CAPACITY = 10;
    /**
     * When set to true, runEncodeLoop shrinks frameCount on each idle pass so that input ends once
     * the queue runs dry.
     */
    public boolean inputEnded = false;

    private Handler unusedHandler;
    /**
     * Bound to the main looper, so onFrameSubmitted runs on the main thread rather than the
     * encoding thread.
     */
    private Handler eventHandler;

    public MediaCodec encoder;
    public MediaMuxer muxer;
    /**
     * Stays -1 until the encoder reports its output format and the track is added to the muxer.
     */
    public int trackIndex;
    public boolean muxerStarted;
    private MediaCodec.BufferInfo bufferInfo;

    public int width = 1920;
    public int height = 1080;
    public boolean nv12Supported = false;
    public float frameRate = 30.0f;
    private EncodeVideoCallback callback;
    private Integer defaultIntOne = new Integer(1);
    private Integer defaultIntOneAlt = new Integer(1);
    private Float defaultFloatOne = new Float(1.0f);
    private Integer defaultIntMinusOne = new Integer(-1);

    /**
     * Number of frames to submit before the end-of-stream buffer is sent; queueFrame and
     * runEncodeLoop both decrement it.
     */
    public int frameCount = 300;

    private String outputDir = "";
    private String outputFileName = "";

    /**
     * Raw frames waiting for the encoder, consumed in arrival order by runEncodeLoop.
     */
    public ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(QUEUE_CAPACITY);
    /**
     * Timestamps consumed on the output side to stamp each sample written to the muxer.
     */
    public LinkedBlockingDeque<Long> ptsQueue = new LinkedBlockingDeque<Long>();
    /**
     * Timestamps consumed on the input side for queueInputBuffer; the same object is also the lock
     * and condition shared by queueFrame and runEncodeLoop.
     */
    public LinkedBlockingDeque<Long> timestampQueue = new LinkedBlockingDeque<Long>();

    final Object monitor = new Object();

    /**
     * The output path is built by plain string concatenation of outputDir and fileName, so
     * outputDir must end with a separator for the file to land inside it. Any existing file at
     * that path is deleted so the muxer starts from an empty file.
     */
    public VideoEncode(String outputDir, String fileName) {
        this.outputDir = outputDir;
        this.outputFileName = fileName;
        File outputDirectory = new File(this.outputDir);
        if (!outputDirectory.exists()) {
            outputDirectory.mkdirs();
        }
        File oldfile = new File(this.outputDir + this.outputFileName);
        if (oldfile.exists()) {
            oldfile.delete();
        }

        this.eventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message 0 is the one runEncodeLoop sends after each submitted frame; the
                // callback is assigned in startEncoding.
                if (message.what == 0) {
                    callback.onFrameSubmitted();
                }
            }
        };
    }

    /**
     * Must run before prepareEncoder and startEncoding, because those read width, height and the
     * bit rate when they build the format and size the buffers.
     */
    public void configure(int width, int height, int totalFrameCount, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameCount = totalFrameCount;
        BIT_RATE = bitRate;
    }

    /**
     * Blocks until encoding ends; any exception from the loop is printed and not rethrown.
     */
    public void startEncoding(EncodeVideoCallback callback) {
        this.callback = callback;
        try {
            this.runEncodeLoop(encoder, colorFormat);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("bbb", "Exception ");
        }
    }

    /**
     * Requires a non-null encoder; the muxer is stopped only if it was created.
     */
    public void release() {
        encoder.stop();
        encoder.release();
        encoder = null;
        if (muxer != null) {
            muxer.stop();
            muxer.release();
            muxer = null;
        }
    }

    /**
     * Runs under the timestampQueue lock so that the frame and its two timestamps are added or
     * dropped as a unit. When the queue is full, the oldest frame and both of its timestamps are
     * removed, and frameCount is lowered so the loop's target matches what can still arrive. A
     * null buffer is ignored.
     */
    public void queueFrame(byte[] buffer, float pts) {
        synchronized(timestampQueue){
            if (buffer != null) {
                if (frameQueue.size() >= QUEUE_CAPACITY) {
                    this.ptsQueue.poll();
                    this.timestampQueue.poll();
                    frameQueue.poll();
                    this.frameCount--;
                }

                // pts is in seconds; for example, 0.5f becomes 500000 microseconds.
                long ptsTime = (long) (pts * 1000.0f * 1000.0f);
                this.ptsQueue.add(ptsTime);
                this.timestampQueue.add(ptsTime);
                // Wakes the loop blocked in timestampQueue.wait; the loop resumes only after this
                // method releases the lock, by which time the frame has been added as well.
                timestampQueue.notify();
                frameQueue.add(buffer);
            }
        }
    }

    /**
     * Creates an AVC encoder with a one-second key-frame interval and the frame rate truncated to
     * an int. An IOException is only printed, which can leave encoder or muxer null.
     */
    public void prepareEncoder() {
        String outputPath = this.outputDir + this.outputFileName;
        bufferInfo = new MediaCodec.BufferInfo();

        MediaCodecInfo codecInfo = null;

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height);

        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, (int)this.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        encoder = null;
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            codecInfo = encoder.getCodecInfo();
            String[] types = codecInfo.getSupportedTypes();
            nv12Supported = false;

            // Scans every supported type's colour formats and picks semi-planar if any type lists
            // it, otherwise planar.
            for (int j = 0; j < types.length; j++) {
                MediaCodecInfo.CodecCapabilities tmp = codecInfo.getCapabilitiesForType(types[j]);
                for (int i = 0; i < tmp.colorFormats.length; i++) {
                    int type = tmp.colorFormats[i];
                    if (type == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                        nv12Supported = true;
                    }
                }
            }

            if (nv12Supported) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            } else {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            }

            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            // A flag of 1 is MediaCodec's encode flag; no surface or crypto is used, so input
            // arrives as byte buffers.
            encoder.configure(format, null, null, CONFIGURE_FLAG_ENCODE);
            encoder.start();

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Reset so that the first output-format change adds the track and starts the muxer.
        trackIndex = -1;
        muxerStarted = false;
    }

    /**
     * Single-step path: blocks without a timeout for an input buffer, feeds one frame (or end of
     * stream when frameIndex equals frameCount), then drains output. The drain returns after the
     * first sample is written, after the track is set up, or on the end-of-stream flag.
     */
    public void encodeFrame(final byte[] sourceFrame, final int frameIndex) {
        try {

            ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
            ByteBuffer[] encoderOutputBuffers = null;

            int inputBufferIndex = encoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                // Sending end of stream uses a zero-length buffer stamped with the current
                // monotonic time in microseconds.
                if (frameIndex == this.frameCount) {
                    // zero-length frame marks the end of the stream
                    encoder.queueInputBuffer(inputBufferIndex, 0, 0, System.nanoTime() / 1000,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                    Log.d(LOG_TAG, "sent input EOS (with zero-length frame)");
                } else {
                    ByteBuffer inputBuf = encoderInputBuffers[inputBufferIndex];
                    // the buffer should be sized to hold one full frame
                    Assert.assertTrue(inputBuf.capacity() >= sourceFrame.length);
                    inputBuf.clear();
                    inputBuf.put(sourceFrame);
                    // The timestamp is derived from the frame index rather than from the queues.
                    encoder.queueInputBuffer(inputBufferIndex, 0, sourceFrame.length, computePtsUs(frameIndex), 0);
                }
            } else {
                Log.i("AvcEncoder", "input buffer " + frameIndex + " not read");
            }

            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            // Keeps dequeuing until the codec reports nothing available within the timeout.
            do {
                encoderOutputBuffers = encoder.getOutputBuffers();
                if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (muxerStarted) {
                        throw new RuntimeException("format changed twice");
                    }
                    MediaFormat newFormat = encoder.getOutputFormat();
                    Log.d(LOG_TAG, "encoder output format changed: " + newFormat);
                    // The track must be added and the muxer started before any writeSampleData
                    // call; a second format change throws.
                    trackIndex = muxer.addTrack(newFormat);
                    muxer.start();
                    muxerStarted = true;
                    return;
                } else if (encoderStatus < 0) {
                    // let's ignore it
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                    }
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        Log.d(LOG_TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        // Zeroing the size keeps the write branch below from sending config data
                        // to the muxer.
                        bufferInfo.size = 0;
                        encoder.releaseOutputBuffer(encoderStatus, false);
                    }
                    if (bufferInfo.size != 0) {
                        if (!muxerStarted) {
                            throw new RuntimeException("muxer hasn't started");
                        }

                        // Restricts the buffer to the valid bytes the codec reported, so the muxer
                        // reads exactly size bytes from offset.
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);

                        muxer.writeSampleData(this.trackIndex, encodedData, bufferInfo);
                        encoder.releaseOutputBuffer(encoderStatus, false);
                        Log.d(LOG_TAG, "sent " + bufferInfo.size + " bytes to muxer");
                        return;
                    }
                }
                // Checks the flags of the most recent dequeue, so an end-of-stream buffer stops
                // the drain.
                boolean end = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (end){
                    return;
                }
                encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            } while (encoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER);
            Log.d(LOG_TAG, "now we try again ");

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * Clears the frame and paints one block a quarter of the width wide and half the height high.
     * Blocks 0–3 run left to right across the top half, and blocks 4–7 run right to left across
     * the bottom half. For 1920x1080 and frameIndex 5, startX = 480*2 = 960 and startY = 540, so
     * rows 540–1079 and columns 960–1439 are filled.
     */
    private void fillTestPattern(int frameIndex, int colorFormat, byte[] frameData) {
        int startY = 0;
        final int uvStride = this.width / 2;
        boolean semiPlanar = isSemiPlanarFormat(colorFormat);

        // throw away data
        Arrays.fill(frameData, (byte) 0);

        // one of eight blocks, a quarter wide and half high
        int block = frameIndex % 8;
        int startX;
        if (block < 4) {
            startX = block * (this.width / 4);
        } else {
            startX = this.width / 4 * (7 - block);
            startY = this.height / 2;
        }

        final int uvPlaneStart = this.width * this.height;
        for (int y = this.height / 2 + startY - 1; y >= startY; --y) {
            for (int x = this.width / 4 + startX - 1; x >= startX; --x) {
                frameData[y * this.width + x] = (byte) TEST_Y;

                // Chroma is subsampled 2x2, so it is written only at even x and y.
                if ((x & 0x01) == 0 && (y & 0x01) == 0) {
                    if (semiPlanar) {
                        // For even y, y*uvStride equals (y/2)*width, which is the start of chroma
                        // row y/2 in an interleaved plane the full width wide.
                        frameData[uvPlaneStart + y * uvStride + x] = (byte) TEST_U;
                        frameData[uvPlaneStart + y * uvStride + x + 1] = (byte) TEST_V;
                    }
                    else {
                        frameData[uvPlaneStart + y / 2 * uvStride + x / 2] = (byte) TEST_U;

                        // The second chroma plane starts a quarter of the luma size after the
                        // first, at height/2*uvStride.
                        frameData[uvPlaneStart + this.height / 2 * uvStride + y / 2 * uvStride + x / 2] = (byte) TEST_V;
                    }
                }
            }
        }
    }

    /**
     * Maps a colour format to whether its chroma is interleaved; formats outside these five throw.
     */
    private static boolean isSemiPlanarFormat(int format) {
        switch (format) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:             // I420
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return false;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:         // NV12
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                throw new RuntimeException("unknown format " + format);
        }
    }

    /**
     * Copies luma unchanged and swaps the order of the two quarter-size chroma planes. For 4x2,
     * the quarter size is 2, so output[8..9] takes input[10..11] and output[10..11] takes
     * input[8..9].
     */
    public byte[] convertYuvLayout(byte[] frameData, int width, int height) {
        byte[] convertData = new byte[frameData.length];
        for (int i = 0; i < width * height; i++) {
            convertData[i] = frameData[i];
        }

        for (int i = width * height; i < width * height + width / 2 * height / 2; i++) {
            convertData[i] = frameData[i + width / 2 * height / 2];
        }

        for (int i = width * height + width / 2 * height / 2; i < width * height + width / 2 * height / 2 * 2; i++) {
            convertData[i] = frameData[i - width / 2 * height / 2];
        }
        return convertData;
    }


    /**
     * Copies luma and interleaves the two chroma planes, putting the second plane's byte first in
     * each pair. For 4x2, the offset is 8 and quadCount is 2: output[8]=input[10],
     * output[9]=input[8], output[10]=input[11], output[11]=input[9].
     */
    void planarToSemiPlanar(byte[] input, byte[] output, int width, int height) {
        int offset = width * height;
        int quadCount = width * height / 4;
        System.arraycopy(input, 0, output, 0, width * height);

        for (int i = 0; i < quadCount; i ++) {
            output[offset + i * 2 + 1] = input[offset + i];
            output[offset + i * 2] = input[offset + quadCount + i];
        }
    }

    /**
     * Returns silently if either array is null. Luma is copied, and then bytes in steps of two
     * exchange places with their neighbours. For requiredSize 8: output[7]=input[8],
     * output[9]=input[10], output[8]=input[7], output[10]=input[9].
     */
    private void copyPlanes(byte[] input, byte[] output, int width, int height) {
        if (input == null || output == null)
            return;
        int requiredSize = width * height;
        System.arraycopy(input, 0, output, 0, requiredSize);

        for (int i = 0; i < requiredSize; i ++) {
            output[i] = input[i];
        }

        for (int i = 0; i < requiredSize / 2; i = i + 2) {
            output[requiredSize + i - 1] = input[i + requiredSize];
        }

        for (int i = 0; i < requiredSize / 2; i = i + 2) {
            output[requiredSize + i] = input[i + requiredSize - 1];
        }
    }

    /**
     * Alternates between feeding one queued frame and draining one output buffer until an output
     * buffer carries the end-of-stream flag, then releases the codec and muxer. Input ends with a
     * zero-length end-of-stream buffer once decodeCount reaches frameCount.
     */
    private void runEncodeLoop(final MediaCodec encoder, final int encColorFormat) {
        ByteBuffer[] decoderInputBuffers = encoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        int decodeCount = 0;
        // create tmp Array
        byte[] nv21 = new byte[this.width * this.height * 3 / 2];
        byte[] nv12 = new byte[this.width * this.height * 3 / 2];
        int w = width;
        int h = height;
        long encoded = 0;

        boolean decoderInputDone = false;
        boolean decoderOutputDone = false;

        inputEnded = false;

        callback.onEncodeStart();
        while (!decoderOutputDone) {
            // Busy-waits while no frame is queued and more are expected. With inputEnded set, each
            // pass lowers frameCount; for example, with 120 submitted and frameCount 300, after
            // 180 passes the condition fails and end of stream is sent.
            if (this.frameQueue.size() == 0 && decodeCount < this.frameCount) {
                if (this.inputEnded) {
                    this.frameCount--;
                }

                continue;
            }//No incoming raw frames yet

            // feed input
            if (!decoderInputDone) {
                synchronized(timestampQueue){
                    // Sleeps until queueFrame notifies, but only when no timestamp is pending and
                    // more frames are expected.
                    if (timestampQueue.size() == 0 && decodeCount < this.frameCount) {
                        try {
                            timestampQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    int inputIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        long timestamp = 0;
                        // With no queued timestamp, as on the end-of-stream pass, one is derived
                        // from the submission count.
                        if (timestampQueue.size() > 0) {
                            timestamp = timestampQueue.poll();// presentationTimeUs pushed into encoder
                        }
                        else {
                            timestamp = this.computePtsUs(decodeCount);

                        }
                        // Once the target is reached, a zero-length end-of-stream buffer is sent
                        // and no further input is fed.
                        if (decodeCount >= this.frameCount) {
                            encoder.queueInputBuffer(inputIndex, 0, 0, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            decoderInputDone = true;
                            Log.d(LOG_TAG, "sent input EOS (with zero-length frame)");
                        } else {
                            // A timestamp was taken but no frame is available, so the count is
                            // forced to the target and the next pass sends end of stream.
                            if (frameQueue.size() <= 0) {
                                decodeCount = frameCount;
                                continue;
                            }
                            byte[] normFrame = frameQueue.poll();
                            ByteBuffer decoderInputBuf = decoderInputBuffers[inputIndex];
                            decoderInputBuf.clear();
                            decoderInputBuf.put(normFrame);

                            encoder.queueInputBuffer(inputIndex, 0, normFrame.length, timestamp, 0);
                            Log.d(LOG_TAG, "submitted frame " + decodeCount + " to enc");
                            // Posts message 0 so that the callback learns of each frame accepted
                            // by the encoder.
                            eventHandler.sendEmptyMessage(0);
                        }
                        decodeCount++;
                    } else {
                        Log.d(LOG_TAG, "input buffer not available");
                    }
                }
            }
            // drain encoder output
            if (!decoderOutputDone) {
                int outputIndex = encoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_US);
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.d(LOG_TAG, "no output from encoder available");
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    decoderOutputBuffers = encoder.getOutputBuffers();
                    Log.d(LOG_TAG, "encoder output buffers changed");
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = encoder.getOutputFormat();
                    Log.d(LOG_TAG, "encoder output format changed: " + newFormat);
                    if (muxerStarted) {
                        throw new RuntimeException("format changed twice");
                    }

                    Log.d(LOG_TAG, "encoder output format changed: " + newFormat);
                    // Adds the track and starts the muxer before any sample is written; a second
                    // format change throws.
                    trackIndex = muxer.addTrack(newFormat);
                    muxer.start();
                    muxerStarted = true;

                } else if (outputIndex < 0) {
                    Log.d(LOG_TAG, "unexpected result from encoder.dequeueOutputBuffer: " + outputIndex);
                } else {
                    ByteBuffer decoderOutputBuffer = decoderOutputBuffers[outputIndex];
                    if (decoderOutputBuffer == null) {
                        Log.d(LOG_TAG, "encoderOutputBuffer " + outputIndex + " was null");
                    }
                    // Config buffers have their size set to zero, so they are released without
                    // being written to the muxer.
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, w, h);
                        format.setByteBuffer("csd-0", decoderOutputBuffer);
                        decoderInfo.size = 0;
                    } else {
                        if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            decoderOutputDone = true;
                        }

                        String doneMsg = "";
                        if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                            doneMsg = " (EOS)";
                        }
                        Log.d(LOG_TAG, "passed " + decoderInfo.size + " bytes to decoder" + doneMsg);
                    }
                    if (decoderInfo.size != 0) {
                        // Each written sample takes its timestamp from the head of ptsQueue
                        // instead of the encoder's own value; while ptsQueue is empty, samples are
                        // released without being written.
                        if (this.ptsQueue.size() > 0) {
                            decoderOutputBuffer.position(decoderInfo.offset);
                            decoderOutputBuffer.limit(decoderInfo.offset + decoderInfo.size);
                            decoderInfo.presentationTimeUs = this.ptsQueue.poll();
                            Log.i("abc", "pts = " + decoderInfo.presentationTimeUs);
                            muxer.writeSampleData(trackIndex, decoderOutputBuffer, decoderInfo);
                            encoded += decoderInfo.size;
                        }
                    }

                    // Every dequeued output buffer is handed back, written or not, so the codec
                    // can reuse it.
                    encoder.releaseOutputBuffer(outputIndex, false);
                }
            }
        }
        // Resets the timestamp base for the next run and reports completion after the codec and
        // muxer are released.
        if (decoderOutputDone) {
            this.release();
            this.baseTimeUs = 0;
            this.callback.onEncodeFinished();
        }

        Log.d(LOG_TAG, "decoded " + 0 + " frames at " + width + "x" + height + ": raw=" + 0 + ", enc=" + encoded);
        if (0 != frameCount) {
            Log.d(LOG_TAG, "expected 120 frames, only decoded " + 0);
        }
    }

    /**
     * Converts a frame index to microseconds at frameRate; for example, index 45 at 30 fps gives
     * 1.5 s, or 1500000.
     */
    public long computePtsUs(final int index) {
        return (long) ((index / frameRate) * 1000000);
    }

    public long baseTimeUs = 0;

    /**
     * The first call takes the current monotonic time in microseconds, and each later call adds
     * 33333, about one frame at 30 fps. A base of zero restarts the sequence.
     */
    protected long nextTimestampUs() {
        if (baseTimeUs == 0) {
            baseTimeUs = System.nanoTime() / 1000L;
        } else {
            baseTimeUs = baseTimeUs + 33333;
        }
        return baseTimeUs;
    }
}
