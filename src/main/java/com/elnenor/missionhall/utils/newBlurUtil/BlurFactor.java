package com.elnenor.missionhall.utils.newBlurUtil;

/**
 * How NewBlurHelper blurs: radius of the blur, sampling (the picture is shrunk by this factor
 * first) and a colour laid over the result.
 */
public class BlurFactor {
    public static final int DEFAULT_RADIUS = 25;
    public static final int DEFAULT_SAMPLING = 1;

    public int width;
    public int height;
    public int radius = DEFAULT_RADIUS;
    public int sampling = DEFAULT_SAMPLING;
    public int color = 0x00000000;
}
