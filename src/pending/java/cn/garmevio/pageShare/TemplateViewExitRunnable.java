/*
 * Runs after the template view has exited. An unlocked page triggers the main activity's back
 * navigation; otherwise the page is told that the template view exited.
 */
package cn.garmevio.pageShare;

import android.util.Log;

import cn.garmevio.jane.MainActivity;

class TemplateViewExitRunnable
  implements Runnable
{
  final TemplateViewExitAnimListener listener;

  TemplateViewExitRunnable(TemplateViewExitAnimListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void run()
  {
    if (this.listener.page.mUnlocked)
    {
      Log.d("UnlockSharePage2", "run: templateViewExitAnim() -> 调用onBackPressed()");
      // Goes through the static MainActivity instance, which must be set when this runs.
      MainActivity.instance.onBackPressed();
      return;
    }
    this.listener.page.onTemplateViewExited();
  }
}
