/*
 * Static helpers for countdown views that turn dp and sp sizes into pixels from the context's
 * display metrics and format integers as two-character strings.
 */
package com.elnenor.beautymall.views.countdown;

import android.content.Context;

final class CountdownUtil {

    public static int dpToPx(Context context, float dpValue){
        int pxValue = 0;
        if(dpValue > 0){
            float density = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
            // + 0.5 = 5. Zero or negative dp returns 0.
            pxValue = (int) (dpValue * density + 0.5f);
        }
        return pxValue;
    }

    public static float spToPx(Context context, float spValue){
        float pxValue = 0;
        if(!(spValue <= 0)){
            float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
            pxValue = spValue * fontScale;
        }
        return pxValue;
    }

    public static String padZero(int number){
        return  number < 10 ? "0" + number : String.valueOf(number);
    }

    public static String formatTwoDigits(int number){
        // Values above 99 are divided by ten, so 123 gives "12", 42 gives "42" and 5 gives "05".
        return  number > 99 ? String.valueOf(number / 10) : (number > 9 ? String.valueOf(number) : "0" + number);
    }

}
