package com.elnenor.beautymall.views.dialog;

import android.view.View;

/**
 * Prepares the waiting animation's views: they draw with PorterDuff modes, which need a software
 * layer.
 */
public class DialogViewHelper {

    public static void setup(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
