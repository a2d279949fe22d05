package cn.garmevio.jane.common.anim;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing, so that callers override only the events
 * they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener
{
	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
