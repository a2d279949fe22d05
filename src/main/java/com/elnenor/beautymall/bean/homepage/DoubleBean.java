package com.elnenor.beautymall.bean.homepage;

/**
 * One of the two pictures of a home page double-picture section.
 */
public class DoubleBean {
    private String imageUrl;
    private String name;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
