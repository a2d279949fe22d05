/*
 * Animation listener that reveals the page's action button once its animation ends; start and
 * repeat events are ignored.
 */
package cn.garmevio.pageShare;

import android.view.animation.Animation;

class ActionButtonShowAnimListener
  implements Animation.AnimationListener
{
  final UnlockSharePage2 page;

  ActionButtonShowAnimListener(UnlockSharePage2 page)
  {
    this.page = page;
  }
  
  @Override
  public void onAnimationEnd(Animation animation)
  {
    // 0 is View.VISIBLE, so the button appears only after the animation completes.
    this.page.mActionButton.setVisibility(0);
  }
  
  @Override
  public void onAnimationRepeat(Animation animation) {}
  
  @Override
  public void onAnimationStart(Animation animation) {}
}
