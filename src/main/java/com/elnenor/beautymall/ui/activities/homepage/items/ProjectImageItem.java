/*
 * Holds the data for one tappable banner image in a home section: the section position it reports
 * on tap and the image URL to load.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import android.support.annotation.NonNull;

import me.drakeet.multitype.Item;

/**
 * Section banner
 */
public class ProjectImageItem implements Item {

    /**
     * Set once at construction and passed as the first argument to onItemClick.
     */
    private int position;
    @NonNull
    private String imageUrl;
    /**
     * Only written by its setter; nothing shown reads it.
     */
    private long endTime;
    private long id;

    /**
     * constructor
     */
    public ProjectImageItem(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(@NonNull String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }
}
