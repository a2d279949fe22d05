package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The slides of the cloud album screens: a page comes in from the right, a bottom bar from below. */
public class LayoutAnimtion
{
	private static final long DURATION = 300;

	private static Animation slide(float fromX, float toX, float fromY, float toY)
	{
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		return anim;
	}

	public static void animateIn(Context context, View page)
	{
		page.startAnimation(slide(1f, 0f, 0f, 0f));
	}

	public static void playExitAnimation(Context context, View page)
	{
		Animation anim = slide(0f, 1f, 0f, 0f);
		anim.setFillAfter(true);
		page.startAnimation(anim);
	}

	public static Animation bottomBarInAnimation()
	{
		return slide(0f, 0f, 1f, 0f);
	}

	public static Animation bottomBarOutAnimation()
	{
		return slide(0f, 0f, 0f, 1f);
	}
}
