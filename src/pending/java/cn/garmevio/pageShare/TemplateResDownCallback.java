/*
 * Download callback bound to one page and one status icon. On start it spins the icon; on success
 * it stops the spin, marks the template downloaded, fires the page's action click listener and
 * detaches itself from the downloader; on failure it shows an error icon. Each event is also
 * forwarded to the page's optional download listener.
 */
package cn.garmevio.pageShare;

import android.util.Log;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.garmevio.download.StyleResDownLoad$DownCallback;

class TemplateResDownCallback
  implements StyleResDownLoad$DownCallback
{
  final UnlockSharePage2 page;
  final ImageView imageView;

  TemplateResDownCallback(UnlockSharePage2 page, ImageView imageView)
  {
    this.page = page;
    this.imageView = imageView;
  }
  
  @Override
  public void onStart()
  {
    Log.d("UnlockSharePage2", "start: download res");
    this.imageView.setImageResource(2130837874);
    AnimationSet animationSet = new AnimationSet(true);
    // Type 1 is RELATIVE_TO_SELF, so the icon turns about its own centre. At 800 ms per turn with
    // 1000 repeats, 1001 turns last 800800 ms, about 13 minutes, unless cleared first.
    RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
    rotateAnimation.setDuration(800L);
    rotateAnimation.setRepeatCount(1000);
    animationSet.addAnimation(rotateAnimation);
    this.imageView.startAnimation(animationSet);
    if (this.page.mDownloadListener != null) {
      this.page.mDownloadListener.onStart();
    }
  }
  
  @Override
  public void onSuccess()
  {
    Log.d("UnlockSharePage2", "success: download res success and the template info -> " + this.page.mTemplateInfo.toString());
    this.imageView.clearAnimation();
    // Outside the NEED_DOWNLOAD state (2) the icon is hidden; in that state the icon stays and the
    // page is marked unlocked.
    if (this.page.mUnlockState != 2) {
      this.imageView.setVisibility(4);
    } else {
      this.page.mUnlocked = true;
    }
    this.page.mTemplateInfo.setNeedDown(false);
    this.page.mTemplateInfo.setDownedSuccess(true);
    if (this.page.mActionClickListener != null) {
      // Passes the action button to the action click listener as if it had been tapped, so the
      // action continues once the resources are ready.
      this.page.mActionClickListener.onClick(this.page.mActionButton);
    }
    if (this.page.mDownloadListener != null) {
      this.page.mDownloadListener.onSuccess();
    }
    if (this.page.mTemplateInfo.mStyleResDownLoad != null)
    {
      // The callback is cleared before the reference is dropped, so the downloader no longer
      // points back to this page.
      this.page.mTemplateInfo.mStyleResDownLoad.setDownCallback(null);
      this.page.mTemplateInfo.mStyleResDownLoad = null;
    }
  }
  
  @Override
  public void onFail()
  {
    Log.d("UnlockSharePage2", "fail: dowanload res fail");
    this.imageView.clearAnimation();
    this.imageView.setImageResource(2130837871);
    if (this.page.mDownloadListener != null) {
      this.page.mDownloadListener.onFail();
    }
  }
}
