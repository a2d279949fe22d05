/*
 * Forwards the share result to the page, then clears the static ShareManager2 callback so the
 * static field no longer holds this page.
 */
package cn.garmevio.pageShare;

import cn.garmevio.myShare.ShareManager2;
import cn.garmevio.myShare.ShareManager2$ShareCallback;

class UnlockShareCallback2
  implements ShareManager2$ShareCallback
{
  final UnlockSharePage2 page;

  UnlockShareCallback2(UnlockSharePage2 page)
  {
    this.page = page;
  }
  
  @Override
  public void onSuccess()
  {
    this.page.onShareSuccess();
    ShareManager2.sShareCallback = null;
  }
  
  @Override
  public void onFail()
  {
    this.page.onShareFail();
    ShareManager2.sShareCallback = null;
  }
}
