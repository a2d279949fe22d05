package com.elnenor.beautymall.ui.activities.homepage;

/**
 * Click on a home page entry: the section (level one) and the entry in it (level two).
 */
public interface ItemClickListener {
    void onItemClick(int one, int two);
}
