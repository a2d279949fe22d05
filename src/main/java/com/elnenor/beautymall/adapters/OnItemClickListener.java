package com.elnenor.beautymall.adapters;

import android.view.View;

/**
 * Told which item of a list or popup was clicked.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
