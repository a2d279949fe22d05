/*
 * Animation listener that, when an animation ends, first notifies the page's optional animation
 * listener and then makes the page's action button clickable again.
 */
package cn.garmevio.pageShare;

import android.view.animation.Animation;

class ActionButtonEnableAnimListener
  implements Animation.AnimationListener
{
  final UnlockSharePage2 page;

  ActionButtonEnableAnimListener(UnlockSharePage2 page)
  {
    this.page = page;
  }
  
  @Override
  public void onAnimationEnd(Animation animation)
  {
    if (this.page.mAnimListener != null) {
      this.page.mAnimListener.onAnimEnd();
    }
    this.page.mActionButton.setClickable(true);
  }
  
  @Override
  public void onAnimationRepeat(Animation animation) {}
  
  @Override
  public void onAnimationStart(Animation animation) {}
}
