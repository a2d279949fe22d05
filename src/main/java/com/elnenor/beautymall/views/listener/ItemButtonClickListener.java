package com.elnenor.beautymall.views.listener;

import android.view.View;

/**
 * Told of a click on an action button of a list row, with the row's position.
 */
public interface ItemButtonClickListener {
    void onItemClick(View v, int position);
}
