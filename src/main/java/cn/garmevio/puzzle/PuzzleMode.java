/*
 * Maps a template theme number to a mode code: themes 3, 9 and 10, 11 and 15 each get their own
 * code, and every other theme gets MODE_DEFAULT.
 */
package cn.garmevio.puzzle;

public class PuzzleMode {
    /**
     * 16385 is 0x4001, in the same hex series as the theme modes.
     */
    public static final int MODE_DEFAULT = 16385;
    public static final int MODE_THEME_3 = 0x4003;
    public static final int MODE_THEME_9_10 = 0x4004;
    public static final int MODE_THEME_11 = 0x4005;
    public static final int MODE_THEME_15 = 0x4006;

    public static int getModeForTheme(int theme){
        int mode;
        switch(theme){
            case 3:
                mode = MODE_THEME_3;
                break;
            case 9:
            case 10:
                mode = MODE_THEME_9_10;
                break;
            case 15:
                mode = MODE_THEME_15;
                break;
            case 11:
                mode = MODE_THEME_11;
                break;
            default:
                mode = MODE_DEFAULT;
                break;
        }
        return mode;
    }
}
