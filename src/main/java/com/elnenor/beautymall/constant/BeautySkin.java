package com.elnenor.beautymall.constant;

/**
 * The host app's skin colour that mall icons are tinted with; 0 leaves them untinted.
 */
public class BeautySkin {
    public static int beautySkin = 0;
}
