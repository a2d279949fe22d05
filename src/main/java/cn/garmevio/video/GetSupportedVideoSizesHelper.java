package cn.garmevio.video;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

/**
 * Reads once, at start, the largest frame the device's H.264 encoder takes; 0 when it has none.
 */
public class GetSupportedVideoSizesHelper {
    public static int maxWidth;
    public static int maxHeight;

    public static void init(Context context) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                        Range<Integer> w = caps.getSupportedWidths(), h = caps.getSupportedHeights();
                        maxWidth = Math.max(maxWidth, w.getUpper());
                        maxHeight = Math.max(maxHeight, h.getUpper());
                    }
                }
            }
        } catch (RuntimeException e) {
            maxWidth = maxHeight = 0;
        }
    }
}
