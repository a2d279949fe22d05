/*
 * Adapts Animation.AnimationListener to a one-method callback: only the end of an animation is
 * forwarded, to the MyAnimListener set through setAnimListener, and nothing happens when none is
 * set.
 */
package com.velrivex.common.circle;

import android.view.animation.Animation;

public class CustomAnimationListener implements Animation.AnimationListener {
	private MyAnimListener listener;
	public void setAnimListener(MyAnimListener listener){
		this.listener = listener;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		if(this.listener != null){
			listener.onAnimationFinished(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	public interface MyAnimListener {
		public void onAnimationFinished(Animation animation);
	}
}
