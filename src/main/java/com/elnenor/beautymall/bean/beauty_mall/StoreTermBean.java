package com.elnenor.beautymall.bean.beauty_mall;

/**
 * The mall's terms or point rules: one text, paragraphs apart by blank lines.
 */
public class StoreTermBean {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
