/*
 * Holds the data for one single-image row in a home section: the section position it reports on
 * tap, the image URL and a target URL.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import me.drakeet.multitype.Item;

/**
 * Section banner
 */
public class SingleImageItem implements Item {
    /**
     * Fixed at construction and passed as the first argument to onItemClick.
     */
    private int  position;
    private String imageUrl;
    private String targetUrl;

    /**
     * constructor
     */
    public SingleImageItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
