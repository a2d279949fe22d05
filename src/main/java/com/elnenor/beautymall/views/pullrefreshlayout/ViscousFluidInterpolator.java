/*
 * Maps animation progress through a viscous-fluid curve: past x - (1 - e^-x) while the scaled
 * input is below 1, then an exponential approach toward 1 starting from 1/e. The constructor
 * divides by the curve's value at input 1 so that input 1 maps to 1, and keeps an offset for float
 * rounding. getInterpolation applies both.
 */
package com.elnenor.beautymall.views.pullrefreshlayout;

import android.view.animation.Interpolator;

public class ViscousFluidInterpolator implements Interpolator {

    private final float VISCOUS_FLUID_NORMALIZE;
    private final float VISCOUS_FLUID_OFFSET ;

    private float tension =0;

    public ViscousFluidInterpolator() {
        this(4.5f);
    }

    public ViscousFluidInterpolator(float tension) {
        this.tension  = tension;
        // Dividing by f(1) makes the scaled curve end at 1. The offset then holds whatever float
        // error remains in that product.
        VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(tension, 1.0f);
        // account for very small floating-point error
        VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(tension, 1.0f);
    }

    /**
     * The input is multiplied by scale (the tension) first, so a larger tension reaches the
     * exponential tail sooner. At input 0 the result is 0 - (1 - 1) = 0.
     */
    private float viscousFluid(float scale,float x) {
        x *= scale;
        if (x < 1.0f) {
            x -= (1.0f - (float)Math.exp(-x));
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            x = 1.0f - (float)Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x;
    }

    @Override
    public float getInterpolation(float input) {
        final float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(tension,input);
        // The offset is added only to positive values, so input 0 stays exactly 0.
        if (interpolated > 0) {
            return interpolated + VISCOUS_FLUID_OFFSET;
        }
        return interpolated;
    }
}
