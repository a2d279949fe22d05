// Stand-in for the app's JNI video wrapper cn.garmevio.video.NativeUtils, whose native codec
// library can't be had. Metadata and frames come from android.media.MediaMetadataRetriever;
// cutting, audio extraction and muxing copy the compressed samples with MediaExtractor and
// MediaMuxer. compressVideo needs an encoder this machine lacks: it copies the video track
// unchanged at its own size.
package cn.garmevio.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class NativeUtils {
    private static MediaMetadataRetriever retriever;
    private static String retrieverPath;
    /** Next frame index of each file read with getNextFrameFromFile. */
    private static final Map<String, Integer> nextFrames = new HashMap<>();

    /** Rotation in degrees stored in the video's metadata, 0 when it can't be read. */
    public static int getRotateAngleFromFile(String path) {
        return (int) metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, 0);
    }

    /** Duration in seconds, 0 when the file can't be read. */
    public static float getDurationFromFile(String path) {
        return metadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, 0) / 1000f;
    }

    /** Frames a second, 30 when the file doesn't say. */
    public static float getFPSFromFile(String path) {
        MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(path);
            int t = track(ex, "video/");
            MediaFormat f = t < 0 ? null : ex.getTrackFormat(t);
            return f != null && f.containsKey(MediaFormat.KEY_FRAME_RATE) ? f.getInteger(MediaFormat.KEY_FRAME_RATE) : 30f;
        } catch (IOException | RuntimeException e) {
            return 30f;
        } finally {
            ex.release();
        }
    }

    /** Writes the frame size into the two boxes the caller passes, as the native call did; -1 when unknown. */
    public static void getVideoWidthAndHeight(String path, Integer width, Integer height) {
        setBox(width, (int) metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, -1));
        setBox(height, (int) metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, -1));
    }

    /** Bytes of one RGB frame of the file. */
    public static int getVideoBufferSize(String path) {
        int w = (int) metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, 0);
        int h = (int) metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, 0);
        return Math.max(w * h * 3, 3);
    }

    /** The frame nearest seekTime (seconds), decoded unrotated; null when the file can't be read. The decoder stays open for the same file until endDecodeFrameBySeekTime. */
    public static synchronized Bitmap decodeFrameBySeekTime(String path, int seekTime, int index) {
        return frameAt(path, seekTime * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    private static synchronized Bitmap frameAt(String path, long timeUs, int option) {
        try {
            if (retriever == null || !path.equals(retrieverPath)) {
                endDecodeFrameBySeekTime();
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                retrieverPath = path;
            }
            return retriever.getFrameAtTime(timeUs, option);
        } catch (RuntimeException e) {
            endDecodeFrameBySeekTime();
            return null;
        }
    }

    public static synchronized void endDecodeFrameBySeekTime() {
        if (retriever != null) {
            release(retriever);
            retriever = null;
            retrieverPath = null;
        }
    }

    /** Frame number frameIndex of the file (at 30 frames a second), null when it can't be read. */
    public static Bitmap getNextFrameBitmapFromFile(String path, int frameIndex) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            return r.getFrameAtTime(frameIndex * 1000000L / 30, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(r);
        }
    }

    /**
     * Decodes the file's next frame as RGB bytes into data and its size into the two boxes; returns
     * the frame's number, starting again at 0 after the last frame. -1 when nothing can be read.
     */
    public static synchronized int getNextFrameFromFile(String path, int key, Integer width, Integer height, byte[] data) {
        Integer next = nextFrames.get(path);
        int index = next == null ? 0 : next;
        float fps = getFPSFromFile(path);
        if (index / fps > getDurationFromFile(path)) {
            index = 0;
        }
        Bitmap frame = frameAt(path, (long) (index * 1000000L / fps), MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame == null) {
            setBox(width, -1);
            setBox(height, -1);
            return -1;
        }
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length && i * 3 + 2 < data.length; i++) {
            data[i * 3] = (byte) (pixels[i] >> 16);
            data[i * 3 + 1] = (byte) (pixels[i] >> 8);
            data[i * 3 + 2] = (byte) pixels[i];
        }
        setBox(width, w);
        setBox(height, h);
        nextFrames.put(path, index + 1);
        return index;
    }

    /** Copies seconds start to end of the file (each track) into outPath. */
    public static int mixVideoSegment(String inPath, String outPath, int start, int end) {
        return copyTracks(outPath, 0, new String[]{inPath}, new String[]{null}, start * 1000000L, end * 1000000L) ? 0 : -1;
    }

    /** Releases what mixVideoSegment held: nothing is held between calls here. */
    public static void endMixing() {
    }

    /** Writes the video's first AAC audio track to aacPath as an ADTS AAC file; -1, writing nothing, when it has none. */
    public static int getAACFromVideo(String videoPath, String aacPath) {
        MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(videoPath);
            int t = track(ex, "audio/mp4a");
            if (t < 0) {
                return -1;
            }
            MediaFormat f = ex.getTrackFormat(t);
            int rate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE), channels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
            int rateIndex = 4;
            for (int i = 0; i < rates.length; i++) {
                if (rates[i] == rate) {
                    rateIndex = i;
                }
            }
            int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
            ex.selectTrack(t);
            ByteBuffer buf = ByteBuffer.allocate(1 << 20);
            byte[] sample = new byte[1 << 20];
            int size;
            try (FileOutputStream out = new FileOutputStream(aacPath)) {
                while ((size = ex.readSampleData(buf, 0)) >= 0) {
                    int len = size + 7;
                    byte[] h = {(byte) 0xFF, (byte) 0xF1, (byte) (((profile - 1) << 6) | (rateIndex << 2) | (channels >> 2)),
                            (byte) (((channels & 3) << 6) | (len >> 11)), (byte) ((len >> 3) & 0xFF), (byte) (((len & 7) << 5) | 0x1F), (byte) 0xFC};
                    out.write(h);
                    buf.position(0);
                    buf.get(sample, 0, size);
                    out.write(sample, 0, size);
                    buf.clear();
                    ex.advance();
                }
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            ex.release();
        }
    }

    /** Joins the video track of videoPath and the audio of aacPath into outPath. */
    public static int muxerMp4(String videoPath, String aacPath, String outPath, int fps) {
        return copyTracks(outPath, 0, new String[]{videoPath, aacPath}, new String[]{"video/", "audio/"}, 0, Long.MAX_VALUE) ? 0 : -1;
    }

    /** Writes the video track of srcPath to dir + name; no encoder here, so size and bit rate stay the source's. */
    public static void compressVideo(Context context, String srcPath, String dir, String name, int width, int height, int bitRate, int index,
                                     TaskFinishCallback callback, VideoResolutionCallBack progress) {
        String out = dir + name;
        boolean ok = copyTracks(out, 0, new String[]{srcPath}, new String[]{"video/"}, 0, Long.MAX_VALUE);
        if (progress != null && ok) {
            progress.onResolution(1f);
        }
        if (ok) {
            callback.onCompleted(out);
        } else {
            callback.onError(-1);
        }
    }

    public static void compressVideo(String srcPath, String dir, String name, int width, int height, int fps, int frameRate, int index, TaskFinishCallback callback) {
        compressVideo(null, srcPath, dir, name, width, height, 0, index, callback, null);
    }

    /** Frees what compressVideo held for group index: nothing is held here. */
    public static void cleanVideoGroupByIndex(int index) {
    }

    /** Copies from each source its track of the given mime prefix (every track for null) between the two times into one MP4. */
    private static boolean copyTracks(String outPath, int rotation, String[] sources, String[] mimes, long startUs, long endUs) {
        MediaMuxer muxer = null;
        MediaExtractor[] exs = new MediaExtractor[sources.length];
        try {
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Map<MediaExtractor, Map<Integer, Integer>> maps = new HashMap<>();
            for (int s = 0; s < sources.length; s++) {
                MediaExtractor ex = exs[s] = new MediaExtractor();
                ex.setDataSource(sources[s]);
                Map<Integer, Integer> map = new HashMap<>();
                for (int t = 0; t < ex.getTrackCount(); t++) {
                    MediaFormat f = ex.getTrackFormat(t);
                    String mime = f.getString(MediaFormat.KEY_MIME);
                    if (mimes[s] == null || (mime != null && mime.startsWith(mimes[s]))) {
                        ex.selectTrack(t);
                        map.put(t, muxer.addTrack(f));
                        if (mimes[s] != null) {
                            break;
                        }
                    }
                }
                maps.put(ex, map);
            }
            if (sources[0] != null && mimes[0] != null && mimes[0].startsWith("video")) {
                rotation = getRotateAngleFromFile(sources[0]);
            }
            muxer.setOrientationHint(rotation);
            muxer.start();
            ByteBuffer buf = ByteBuffer.allocate(4 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (MediaExtractor ex : exs) {
                if (startUs > 0) {
                    ex.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
                long first = -1;
                int size;
                while ((size = ex.readSampleData(buf, 0)) >= 0) {
                    long time = ex.getSampleTime();
                    if (time > endUs) {
                        break;
                    }
                    if (first < 0) {
                        first = time;
                    }
                    info.set(0, size, time - first, ex.getSampleFlags());
                    muxer.writeSampleData(maps.get(ex).get(ex.getSampleTrackIndex()), buf, info);
                    ex.advance();
                }
            }
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            for (MediaExtractor ex : exs) {
                if (ex != null) {
                    ex.release();
                }
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }

    private static int track(MediaExtractor ex, String mimePrefix) {
        for (int t = 0; t < ex.getTrackCount(); t++) {
            String mime = ex.getTrackFormat(t).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return t;
            }
        }
        return -1;
    }

    private static long metadata(String path, int key, long fallback) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String value = r.extractMetadata(key);
            return value == null ? fallback : Long.parseLong(value);
        } catch (RuntimeException e) {
            return fallback;
        } finally {
            release(r);
        }
    }

    /** Sets the value inside a caller's Integer box, as the native code's SetIntField did (through Unsafe where the JVM closes the field). */
    private static void setBox(Integer box, int value) {
        try {
            Field f = Integer.class.getDeclaredField("value");
            try {
                f.setAccessible(true);
                f.setInt(box, value);
            } catch (RuntimeException | IllegalAccessException denied) {
                Class<?> u = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = u.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Object unsafe = theUnsafe.get(null);
                Object offset = u.getMethod("objectFieldOffset", Field.class).invoke(unsafe, f);
                u.getMethod("putInt", Object.class, long.class, int.class).invoke(unsafe, box, offset, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void release(MediaMetadataRetriever r) {
        try {
            r.release();
        } catch (Exception ignored) {
        }
    }
}
