package com.elnenor.beautymall.views.span;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.elnenor.beautymall.R;

/**
 * Colours a used coupon's discount text in the mall's accent colour.
 */
public class CouponSpan extends ForegroundColorSpan {
    public CouponSpan(Context context) {
        super(context.getResources().getColor(R.color.bm_color_e56866));
    }
}
