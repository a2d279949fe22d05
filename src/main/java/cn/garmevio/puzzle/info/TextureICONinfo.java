package cn.garmevio.puzzle.info;

import java.io.Serializable;

/**
 * One background texture as listed in the texture JSON: its id, image, icons and lock ("vip").
 */
public class TextureICONinfo implements Serializable {

    private String textureId;
    private String textureImageName;
    private String textureIcon;
    private String textureHgihlightIcon;
    private String lock;

    public String getTextureId() {
        return textureId;
    }

    public String getTextureImageName() {
        return textureImageName;
    }

    public String getTextureIcon() {
        return textureIcon;
    }

    public String getTextureHgihlightIcon() {
        return textureHgihlightIcon;
    }

    public String getLock() {
        return lock;
    }
}
