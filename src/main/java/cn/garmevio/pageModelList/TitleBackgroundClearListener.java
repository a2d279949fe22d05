/*
 * Animation listener that clears the background of its owner's title view when an animation ends;
 * owner must be assigned first, since it is read without a null check.
 */
package cn.garmevio.pageModelList;

import android.view.animation.Animation;

class TitleBackgroundClearListener implements Animation.AnimationListener{
	ThumbItemV2 owner;

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if(owner.titleView != null)
		{
			owner.titleView.setBackgroundDrawable(null);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation){}

	@Override
	public void onAnimationStart(Animation animation){}
}
