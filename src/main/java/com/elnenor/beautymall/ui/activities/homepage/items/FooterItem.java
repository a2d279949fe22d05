/*
 * Marker list item with no data, used to place the footer row.
 */
package com.elnenor.beautymall.ui.activities.homepage.items;

import me.drakeet.multitype.Item;

public class FooterItem implements Item {

    /**
     * constructor
     */
    public FooterItem() {
    }
}
