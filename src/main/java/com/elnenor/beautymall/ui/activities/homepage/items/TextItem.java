/*
 * A list item that carries just one line of text, set once at construction.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import me.drakeet.multitype.Item;

/**
 * Section item
 */
public class TextItem implements Item {

    private String text;

    /**
     * constructor
     */
    public TextItem(String text){
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
