/*
 * Holds shared helpers for the timeline page: picking a day's data out of a list, turning a
 * two-digit month into a localized name, splitting strings, and choosing the on-screen size of a
 * cover image. getImageSize relies on splitString to parse its "width,height" input and on
 * Utils.getRealPixel to scale the chosen base sizes. Everything is static, so the public flags
 * below are shared by every caller.
 */
package cn.garmevio.pageTimeline;

import android.text.TextUtils;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.timeline.info.TimeDataInfo;
import cn.garmevio.jane.util.Utils;

import java.util.List;

public class TimelineHelper
{
    public static final String startDate = "2016-12-1";
    /**
     * Static and non-final, so a change made by any caller is seen by all other users of the
     * class.
     */
    public static boolean useFallback = false;
    public static boolean showAll = true;

    /**
     * find a timeline by date; the last match wins
     */
    public static TimeDataInfo findByTimeline(String timeline, List<TimeDataInfo> queue)
    {
        // Stays null when the list is null or empty, or when no element matches.
        TimeDataInfo natTimeDataInfo = null;
        if ((queue != null) && (queue.size() > 0)) {
            for (int i=0; i<queue.size(); i++) {
                // equals is called on each element's getTimeline(), so every element must have a
                // non-null timeline; a null timeline argument simply matches nothing.
                natTimeDataInfo = queue.get(i).getTimeline().equals(timeline) ? queue.get(i) : natTimeDataInfo;
            }
        }
        return natTimeDataInfo;
    }

    /**
     * get the localized name of a two-digit month, or the input itself if it is not one
     */
    public static String getMonthName(String month)
    {
        // Only the exact strings "01" to "12" match, so "1" or "1 " is returned unchanged; a null
        // month throws NullPointerException because a switch on a String dereferences it.
        switch (month)
        {
            case "01":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_jan);
                break;

            case "02":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_feb);
                break;

            case "03":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_mar);
                break;

            case "04":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_apr);
                break;

            case "05":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_may);
                break;

            case "06":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_june);
                break;

            case "07":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_july);
                break;

            case "08":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_aug);
                break;

            case "09":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_sep);
                break;

            case "10":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_oct);
                break;

            case "11":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_nov);
                break;

            case "12":
                month = ChangeLanguageHelper.getString(R.string.timelinehelper_dec);
                break;
        }
        return month;
    }

    /**
     * split a string by a separator; null if either is empty
     */
    public static String[] splitString(String news, String separator)
    {
        String[] strings;
        // String.split treats the separator as a regular expression and drops trailing empty
        // strings, so "1080," splits to a single element.
        strings = TextUtils.isEmpty(news) || TextUtils.isEmpty(separator) ? null : news.split(separator);
        return strings;
    }

    /**
     * get the display size of an image from its "width,height" string and the layout mode
     */
    public static float[] getImageSize(String size, int mode)
    {
        float[] ret;
        // Fallback base size, scaled by Utils.getRealPixel like every other size below; used for
        // an empty or malformed size string, a mode outside 0 to 10, and any mode without its own
        // case.
        int defalutSize = 308;
        if ((size==null) || (size.equals(""))) {
            ret = new float[]
                    {Utils.getRealPixel(defalutSize), Utils.getRealPixel(defalutSize)};
        } else {
            String[] imageSize = TimelineHelper.splitString(size, ",");
            // A size string that does not split into exactly two parts, such as "1080" or
            // "1080,1920,1", falls back to the square default.
            if ((imageSize==null) || (imageSize.length!=2) || (mode>10) || (mode<0)) {
                ret = new float[]
                        {Utils.getRealPixel(defalutSize), Utils.getRealPixel(defalutSize)};
            } else {
                // Non-numeric parts make Float.valueOf throw NumberFormatException, which is not
                // caught here.
                float width = Float.valueOf(imageSize[0]);
                float height = Float.valueOf(imageSize[1]);
                ret = new float[2];
                switch (mode)
                {
                    case 1:
                    case 2:
                    case 8:
                    case 9:
                        // aspect ratio close to the reference ratio
                        float standard = 0.5620117F;
                        standard = width / height - standard;
                        // Matches when the ratio is within 0.01 of the reference: "1080,1920"
                        // gives 0.5625 - 0.5620117 = 0.0004883, so the result is 237 by 422;
                        // "1000,1000" gives a difference of 0.438 and falls back to 308 by 308.
                        if ((Math.abs(standard)>=0) && (Math.abs(standard)<=0.01)) {
                            ret[0] = Utils.getRealPixel(237);
                            ret[1] = Utils.getRealPixel(422);
                        } else {
                            ret[0] = Utils.getRealPixel(defalutSize);
                            ret[1] = Utils.getRealPixel(defalutSize);
                        }
                        break;

                    case 3:
                    case 5:
                    case 10:
                        ret[0] = Utils.getRealPixel(237);
                        ret[1] = Utils.getRealPixel(422);
                        break;

                    case 4:
                    case 7:
                        // The ratio is compared directly with 0.5625, so "1080,1920" (exactly
                        // 0.5625) gets 237 by 422, while a wider "800,1000" (0.8) keeps the 237
                        // width with a 308 height.
                        if (width / height <= 0.5625) {
                            ret[0] = Utils.getRealPixel(237);
                            ret[1] = Utils.getRealPixel(422);
                        } else {
                            ret[0] = Utils.getRealPixel(237);
                            ret[1] = Utils.getRealPixel(defalutSize);
                        }
                        break;

                    case 6:
                        standard = 0.6713092F;
                        standard = width / height - standard;
                        // Same tolerance test against a different reference ratio; a match gives
                        // 284 by 432, anything else gives 308 by 207.
                        if ((Math.abs(standard)>=0) && (Math.abs(standard)<=0.01)) {
                            ret[0] = Utils.getRealPixel(284);
                            ret[1] = Utils.getRealPixel(432);
                        } else {
                            ret[0] = Utils.getRealPixel(defalutSize);
                            ret[1] = Utils.getRealPixel(207);
                        }
                        break;

                    default:
                        ret[0] = Utils.getRealPixel(defalutSize);
                        ret[1] = Utils.getRealPixel(defalutSize);
                        break;
                }
            }
        }
        return ret;
    }
}
