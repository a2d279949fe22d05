package com.elnenor.missionhall.utils;

import java.util.regex.Pattern;

/** Checks of what a user types for a withdraw account. */
public class RegularUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern CJK = Pattern.compile("^[\\u4e00-\\u9fa5·]+$");
    private static final Pattern ENGLISH = Pattern.compile("^[A-Za-z]+( [A-Za-z]+)*$");

    public static boolean isEmailValid(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isCJKOnly(String text) {
        return text != null && CJK.matcher(text).matches();
    }

    public static boolean isEnglishOnly(String text) {
        return text != null && ENGLISH.matcher(text).matches();
    }
}
