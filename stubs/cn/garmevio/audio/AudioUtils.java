// Stand-in for the audio factory's native wrapper cn.garmevio.audio.AudioUtils (decoding, mixing
// and AAC encoding in a native library that can't be had). Without an audio codec here it works
// on AAC data only: toAac takes the AAC track out of an MP4/M4A or ADTS file, mixAudio keeps the
// base track (the others can't be decoded to mix them in), extendToDuration repeats ADTS frames.
package cn.garmevio.audio;

import cn.garmevio.video.NativeUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AudioUtils {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /** Writes src's AAC audio to target as ADTS; nothing is written when src holds no AAC. */
    public static boolean toAac(String src, String target) {
        byte[] data = read(src);
        // ADTS: sync word 0xFFF, then the layer bits 00 (an MP3 frame, 0xFFFB..., has layer bits set).
        if (data != null && data.length > 1 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xF6) == 0xF0) {
            return write(target, data, data.length);
        }
        return NativeUtils.getAACFromVideo(src, target) == 0;
    }

    /** Mixes the tracks into target; here only the base track reaches target (see the top). */
    public static boolean mixAudio(String base, double baseVolume, String target, List<String> paths, List<double[]> ranges, List<Double> volumes) {
        return toAac(base, target);
    }

    /** Repeats the ADTS file src into target until it lasts at least seconds. */
    public static boolean extendToDuration(String src, String target, double seconds) {
        byte[] data = read(src);
        if (data == null || data.length < 7 || (data[0] & 0xFF) != 0xFF) {
            return false;
        }
        double frameSeconds = 1024.0 / RATES[Math.min((data[2] >> 2) & 0xF, RATES.length - 1)];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        double time = 0;
        while (time < seconds) {
            int pos = 0;
            while (pos + 7 <= data.length && time < seconds) {
                int len = ((data[pos + 3] & 3) << 11) | ((data[pos + 4] & 0xFF) << 3) | ((data[pos + 5] & 0xFF) >> 5);
                if (len < 7 || pos + len > data.length) {
                    break;
                }
                out.write(data, pos, len);
                pos += len;
                time += frameSeconds;
            }
            if (pos == 0) {
                return false;
            }
        }
        return write(target, out.toByteArray(), out.size());
    }

    private static byte[] read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean write(String path, byte[] data, int length) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data, 0, length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
