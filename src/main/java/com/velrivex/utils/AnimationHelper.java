/*
 * Builds one-shot view animations for sliding up out of place, sliding down into place and fading
 * out, each in its own AnimationSet with the caller's duration in milliseconds.
 */
package com.velrivex.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationHelper
{
	public static AnimationSet slideOutUp(int duration)
	{
		AnimationSet as = new AnimationSet(true);
	    // Moves vertically from 0 to minus one own height, so the view ends fully above its
	    // original spot; fill-after keeps it there when the animation ends.
	    TranslateAnimation animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,-0.0f,
	            Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,-1.0f);
	    animation.setDuration(duration);
	    animation.setInterpolator(new AccelerateInterpolator());
	    as.setFillAfter(true);
	    as.addAnimation(animation);
	    return as;
	}
	
	public static AnimationSet slideInDown(int duration)
	{
		AnimationSet as = new AnimationSet(true);
	    // Starts one own height above the normal position and ends at it, the reverse of
	    // slideOutUp.
	    TranslateAnimation animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f,
	            Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF,0.0f);
	    animation.setDuration(duration);
	    animation.setInterpolator(new AccelerateInterpolator());
	    as.setFillAfter(true);
	    as.addAnimation(animation);
	    return as;
	}

	public static AnimationSet fadeOut(int duration)
	{
		AnimationSet as = new AnimationSet(true);
		// No fill-after is set here, so the view returns to full opacity once the fade ends unless
		// the caller hides it.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(duration);
		as.addAnimation(animation);
		return as;
	}
}
