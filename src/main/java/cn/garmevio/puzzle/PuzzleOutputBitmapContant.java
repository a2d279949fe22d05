/*
 * Chooses the pixel size of a puzzle's output image from its template theme or from an aspect
 * ratio. The size fields are static, and the public outputSizeSmall and outputSizeTall are not
 * final, so changing them alters every later result.
 */
package cn.garmevio.puzzle;

import cn.garmevio.data.entity.TemplatePreview;

public class PuzzleOutputBitmapContant {
    public static int outputSizeSmall = 768;
    private static int outputSizeSquare = 640;
    private static int outputSizeMedium = 1795;

    private static int outputSizeStandard = 1136;
    public static final int DEFAULT_SIZE = 1136;
    private static int outputSizeLarge = 2048;
    public static int outputSizeTall = 2436;

    /**
     * preview must be non-null. Themes 3, 9 and 10 give 768, 11 gives 640, 5 gives 1795, and 13
     * gives 2436 when not vertical and 2048 when vertical; all other themes give 2048.
     */
    public static int getOutputSizeForTheme(TemplatePreview preview) {
        int size;
        switch (preview.getTheme()) {
            case 3:
                size = outputSizeSmall;
                break;
            case 9:
            case 10:
                size = outputSizeSmall;
                break;
            case 11:
                size = outputSizeSquare;
                break;
            case 5:
                size = outputSizeMedium;
                break;
            case 13:
                if(!preview.isVertical()){
                    size = outputSizeTall;
                }else{
                    size = outputSizeLarge;
                }
                break;
            default:
                size = outputSizeLarge;
                break;
        }
        return  size;
    }

    /** The output size for a template theme, as getOutputSizeForTheme gives it; theme 13 as vertical. */
    public static int getStandSize(int theme) {
        switch (theme) {
            case 3:
            case 9:
            case 10:
                return outputSizeSmall;
            case 11:
                return outputSizeSquare;
            case 5:
                return outputSizeMedium;
            default:
                return outputSizeLarge;
        }
    }

    public static int getOutputSizeForRatio(float ratio) {
        int target = 0;
        // The comparison is an exact float match, so only a ratio of exactly 1 gives 640, while
        // 0.999f gives 1136.
        if (ratio == 1) {
            target = outputSizeSquare;
        } else {
            target = outputSizeStandard;
        }
        return target;
    }


}
