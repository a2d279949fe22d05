/*
 * Loads a thumbnail from a video frame described by the request URI. The URI's path names the
 * file, and its query gives seek_time, video_duration, index and rotation. The frame is decoded
 * natively, then cropped to a centred square, scaled to the configured width and rotated. Null is
 * returned when the path or seek time is missing, when the seek time is -1, or when the config
 * lacks a positive width and height.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.loader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.BitmapRequest;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.UrlUtils;
import cn.garmevio.video.NativeUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoBitmapLoader extends AbsLoader {
    private static final String TAG = "VideoBitmapLoader";
    public static final String KEY_SEEK_TIME = "seek_time";
    /**
     * Used here as a monitor so that native frame decodes from the dispatcher threads run one at a
     * time. Being static, it is shared by every instance.
     */
    public static final AtomicBoolean decodeLock = new AtomicBoolean(true);
    public static final String KEY_ROTATION = "rotation";
    public static final String KEY_INDEX = "index";
    public static final String KEY_VIDEO_DURATION = "video_duration";
    public static final String NO_SEEK_VALUE = "-1";

    private boolean debug2 = false;

    @Override
    protected Bitmap decodeBitmap(BitmapRequest request) {
        String path = "";
        String seekTime = "";
        String rotation = "";
        String videoDuration = "";
        String index = "";
        String directionUri = request.imageUri;
        path = UrlUtils.getPath2(directionUri);
        HashMap<String, String> map = UrlUtils.getQueryParameters(directionUri);
        seekTime = map.get(KEY_SEEK_TIME);
        rotation = map.get(KEY_ROTATION);
        index = map.get(KEY_INDEX);
        videoDuration = map.get(KEY_VIDEO_DURATION);
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(seekTime) && !seekTime.equals(NO_SEEK_VALUE)) {
            // seek_time may be fractional: 1000.6 rounds to 1001. video_duration and index must be
            // integer strings, or Integer.valueOf throws and the dispatcher logs the failure.
            int time = Math.round(Float.parseFloat(seekTime));
            Integer videoTime = Integer.valueOf(videoDuration);
            if (time >= videoTime) {
                time = videoTime;
            }
            if (time < videoTime) {
                Bitmap temp = null;
                synchronized (decodeLock) {
                    temp = NativeUtils.decodeFrameBySeekTime(path, time, Integer.valueOf(index));
                }
                if (debug2) {
                    Log.d(TAG, "onLoadImage seektime: " + time);
                }
                if (debug2) {
                    Log.d(TAG, "onLoadImage videoPath: " + path);
                }

                if (temp != null && !temp.isRecycled() && null != request.displayConfig && request.displayConfig.width > 0 && request.displayConfig.height > 0) {
                    //从帧中间裁出正方形，按显示宽度缩放
                    int width = temp.getWidth();
                    int height = temp.getHeight();
                    // A 1920x1080 frame gives min 1080 and offsetX (1920 - 1080) / 2 = 420, which
                    // keeps the central 1080x1080 square.
                    int min = width > height ? height : width;
                    int offsetX = 0;
                    int offsetY = 0;
                    if (width > height) {
                        offsetX = (width - height) / 2;
                    } else {
                        offsetY = (height - width) / 2;
                    }
                    // Only width sets the scale, because the crop is square. A config width of 200
                    // gives 200 / 1080 ≈ 0.185 and a result near 200x200; the configured height is
                    // only checked to be positive.
                    float scale = 1.0f * request.displayConfig.width / min;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // rotation must also parse as an integer. It is applied after scaling, so 90
                    // turns the square without changing its size.
                    if (Integer.valueOf(rotation) != 0) {
                        matrix.postRotate(Integer.valueOf(rotation));
                    }
                    Bitmap result = Bitmap.createBitmap(temp, offsetX, offsetY, min, min, matrix, true);
                    temp.recycle();
                    if (result != null) {
                        if (debug2) {
                            Log.d(TAG, "ret bmp: w " + " " + result.getWidth() + "  " + "ret bmp：h " + " " + result.getHeight());
                        }
                    }
                    return result;
                }
            }
        }
        return null;
    }
}
