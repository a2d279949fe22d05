/*
 * Maps a filter theme index to one of six static triples of drawable ids, each holding the base
 * background first and two hover variants after it; PicFilterItemView decodes the chosen triple
 * for its tile images.
 */
package cn.garmevio.jane.pagepuzzle.photofilter;

import cn.garmevio.jane.R;

public class PicFilterUtils {

    /**
     * These are the same six triples PicFilterEditPage builds in initResources; being static, they
     * can be read without a page instance.
     */
    private static int[] originalThemeRes = new int[] {
            R.drawable.choose_effect_button_bg_o,
            R.drawable.choose_effect_button_o_all_hover,
            R.drawable.choose_effect_button_o_hover
    };

    private static int[] personalityThemeRes = new int[] {
            R.drawable.choose_effect_button_bg_g,
            R.drawable.choose_effect_button_bg_g_a_hover,
            R.drawable.choose_effect_button_bg_g_hover
    };

    private static int[] landscapeThemeRes = new int[] {
            R.drawable.choose_effect_button_bg_f,
            R.drawable.choose_effect_button_bg_f_a_hover,
            R.drawable.choose_effect_button_bg_f_hover
    };

    private static int[] portraitThemeRes = new int[] {
            R.drawable.choose_effect_button_bg_r,
            R.drawable.choose_effect_button_bg_r_a_hover,
            R.drawable.choose_effect_button_bg_r_hover
    };

    private static int[] foodThemeRes = new int[] {
            R.drawable.choose_effect_button_bg_m,
            R.drawable.choose_effect_button_bg_m_a_hover,
            R.drawable.choose_effect_button_bg_m_hover
    };

    private static int[] blackWhiteThemeRes = new int[] {
            R.drawable.choose_effect_button_bg_w,
            R.drawable.choose_effect_button_bg_w_a_hover,
            R.drawable.choose_effect_button_bg_w_hover
    };

    /**
     * Indices 0 to 5 give the original, landscape, portrait, food, personality and blackWhite
     * triples; any other index falls through with no default and returns null. The shared static
     * array itself is returned, so writing into it changes it for every caller.
     */
    public static int[] getThemeByIndex(int index){

        int[] resIds = null;

        switch (index){
            case 0:
                resIds = originalThemeRes;
                break;
            case 1:
                resIds = landscapeThemeRes;
                break;
            case 2:
                resIds = portraitThemeRes;
                break;
            case 3:
                resIds = foodThemeRes;
                break;
            case 4:
                resIds = personalityThemeRes;
                break;

            case 5:
                resIds = blackWhiteThemeRes;
                break;
        }

        return resIds;
    }
}
