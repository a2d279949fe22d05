/*
 * One entry of the editor list: type 0 holds text in text, and type 1 holds a picture path in src.
 */
package com.velrivex.common.TextPicView;

public class MixItem {
    public String src = "";
    public String text = "";
    public int type = 0;
}
