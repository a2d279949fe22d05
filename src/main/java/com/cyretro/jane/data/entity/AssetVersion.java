/*
 * Holds three integer version numbers, for fonts, music and templates, which Gson maps to and from
 * the snake_case JSON keys named in the SerializedName annotations.
 */
package com.cyretro.jane.data.entity;

import com.google.gson.annotations.SerializedName;

public final class AssetVersion {

    /**
     * The no-argument constructor lets Gson instantiate the object; any key absent from the JSON
     * leaves its field at 0.
     */
    public AssetVersion() {}

    public AssetVersion(int fontVersion, int musicVersion, int templateVersion) {
        this.fontVersion = fontVersion;
        this.musicVersion = musicVersion;
        this.templateVersion = templateVersion;
    }

    @SerializedName("font_version")
    private int fontVersion;

    @SerializedName("music_version")
    private int musicVersion;

    @SerializedName("template_version")
    private int templateVersion;

    public int getFontVersion() {
        return fontVersion;
    }

    public void setFontVersion(int fontVersion) {
        this.fontVersion = fontVersion;
    }

    public int getMusicVersion() {
        return musicVersion;
    }

    public void setMusicVersion(int musicVersion) {
        this.musicVersion = musicVersion;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public void setTemplateVersion(int templateVersion) {
        this.templateVersion = templateVersion;
    }
}
