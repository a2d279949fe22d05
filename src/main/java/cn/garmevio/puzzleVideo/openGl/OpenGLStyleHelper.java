package cn.garmevio.puzzleVideo.openGl;

/**
 * Process-wide static settings read by the renderers; they are not synchronized.
 */
public class OpenGLStyleHelper {

    public static final int MODEL_STYLE_A = 39085332;

    //视频渲染
    public static final int MODEL_VIDEO = 40405060;

    public static boolean enableFilter = true;
    /** Cleared once a preview or an export of the video collage is started. */
    public static boolean isWorking = false;

    public static boolean enableTexture = true;

    public static boolean enableAudio = true;

    public static float offsetX = 0.0F;
    public static float offsetY = 0.0F;
}
