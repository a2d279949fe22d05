package cn.garmevio.jane.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The spinning of loading icons: a turn about the view's centre every durationMs, repeated
 * repeatCount times (-1: until cleared).
 */
public class AnimationUtils
{
	public static void startRotateAnimation(View view, long durationMs, int repeatCount)
	{
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMs);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(repeatCount < 0 ? Animation.INFINITE : repeatCount);
		view.startAnimation(rotate);
	}

	public static void startRotate(View view, long durationMs, int repeatCount) { startRotateAnimation(view, durationMs, repeatCount); }
	public static void startLoopAnimation(View view, long durationMs, int repeatCount) { startRotateAnimation(view, durationMs, repeatCount); }
}
