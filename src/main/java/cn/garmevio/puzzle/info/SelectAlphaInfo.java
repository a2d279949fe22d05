/*
 * Serializable bean holding three strings, colour, textures and alphas, read and written only
 * through plain getters and setters. Nothing here parses their contents, and the fields are
 * declared after the accessors.
 */
package cn.garmevio.puzzle.info;

import java.io.Serializable;

public class SelectAlphaInfo implements Serializable {


    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTextures() {
        return textures;
    }

    public void setTextures(String textures) {
        this.textures = textures;
    }

    public String getAlphas() {
        return alphas;
    }

    public void setAlphas(String alphas) {
        this.alphas = alphas;
    }



    private String color;
    private String textures;
    private String alphas;


}
