package com.elnenor.beautymall.ui.activities.homepage.items;

import me.drakeet.multitype.Item;

/**
 * A blank spacer of the home page: its height as the server gives it (design pixels with a unit,
 * such as "20px") and its background colour.
 */
public class EmptyItem implements Item {
    private final String height;
    private final String color;

    public EmptyItem(String height, String color) {
        this.height = height;
        this.color = color;
    }

    public String getHeight() {
        return height;
    }

    public String getColor() {
        return color;
    }
}
