/*
 * Callback for a click on a view that carries any number of extra values.
 */
package com.velrivex.common.friendpage;

import android.view.View;

public interface OnSomethingClickListener {
    void onItemClick(View view,Object... values);
}
