package com.elnenor.beautymall.bean.homepage;

/**
 * One picture of a home page banner.
 */
public class BannerBean {
    private String imageUrl;
    private String adverName;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdverName() {
        return adverName;
    }

    public void setAdverName(String adverName) {
        this.adverName = adverName;
    }
}
