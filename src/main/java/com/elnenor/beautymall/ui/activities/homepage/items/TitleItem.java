package com.elnenor.beautymall.ui.activities.homepage.items;

import me.drakeet.multitype.Item;

/**
 * A section title of the home page (the section at position).
 */
public class TitleItem implements Item {
    private final String title;
    private final int position;

    public TitleItem(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
