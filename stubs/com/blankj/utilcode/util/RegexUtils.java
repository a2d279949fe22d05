// Stand-in for blankj's AndroidUtilCode: pattern checks.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {
    /** A mainland China mobile number: 11 digits starting with 1 and 3 to 9. */
    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");
    /** A scheme followed by "://" and no white space. */
    private static final Pattern URL = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^\\s]*$");

    private RegexUtils() {
    }

    public static boolean isMobileExact(CharSequence input) {
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }

    public static boolean isURL(CharSequence input) {
        return input != null && URL.matcher(input).matches();
    }
}
