package com.elnenor.beautymall.views.span;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.elnenor.beautymall.R;

/**
 * Shows the "收货地址" caption that follows an address label in the muted caption colour.
 */
public class ArrowSpan extends ForegroundColorSpan {
    public ArrowSpan(Context context) {
        super(context.getResources().getColor(R.color.bm_color_999999));
    }
}
