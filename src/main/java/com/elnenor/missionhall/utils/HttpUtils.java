package com.elnenor.missionhall.utils;

public class HttpUtils {

    /** True for an http or https address, false for anything else (such as a package name). */
    public static boolean isHttpLink(String link) {
        if (link == null) return false;
        String lower = link.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
