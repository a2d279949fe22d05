/*
 * When the template view's exit animation ends, hides that view. After 40 ms on the page's handler
 * it runs TemplateViewExitRunnable, which either navigates back or notifies the page.
 */
package cn.garmevio.pageShare;

import android.util.Log;
import android.view.animation.Animation;

class TemplateViewExitAnimListener
  implements Animation.AnimationListener
{
  final UnlockSharePage2 page;

  TemplateViewExitAnimListener(UnlockSharePage2 page)
  {
    this.page = page;
  }
  
  @Override
  public void onAnimationEnd(Animation animation)
  {
    Log.d("UnlockSharePage2", "onAnimationEnd: the Template View Exit Anim end...");
    this.page.mTemplateView.setVisibility(4);
    // The runnable receives this listener and reaches the page through it.
    this.page.mHandler.postDelayed(new TemplateViewExitRunnable(this), 40L);
  }
  
  @Override
  public void onAnimationRepeat(Animation animation) {}
  
  @Override
  public void onAnimationStart(Animation animation) {}
}
