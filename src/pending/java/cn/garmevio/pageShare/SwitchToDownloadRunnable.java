/*
 * Moves the page from the unlock tip to the download state. It hides the tip, shows the template
 * view and action button, marks the page unlocked and starts the resource download.
 */
package cn.garmevio.pageShare;

import android.util.Log;

class SwitchToDownloadRunnable
  implements Runnable
{
  final UnlockSharePage2 page;

  SwitchToDownloadRunnable(UnlockSharePage2 page)
  {
    this.page = page;
  }
  
  @Override
  public void run()
  {
    Log.d("UnlockSharePage2", "run: 2000ms后切换为下载旋转状态");
    this.page.mUnlockTipView.setVisibility(4);
    // 2 is the same NEED_DOWNLOAD state value that CreditUnlockCallback sets.
    this.page.mUnlockState = 2;
    this.page.mTemplateView.setVisibility(0);
    this.page.mUnlocked = true;
    this.page.mActionButton.setVisibility(0);
    this.page.downloadRes(this.page.mTemplateInfo, this.page.mDownloadIcon, true);
  }
}
