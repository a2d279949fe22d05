/*
 * One click handler for several of the page's views, dispatching on view id. One id applies or
 * downloads the template depending on the unlock state. Another starts a share when the network is
 * available. A third spends credit to unlock, and the last either applies the template and goes
 * back or starts an unlocking share.
 */
package cn.garmevio.pageShare;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.apiManage.credit.CreditRequest;
import cn.garmevio.config.Configure;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;

class UnlockClickListener
  implements View.OnClickListener
{
  final UnlockSharePage2 page;

  UnlockClickListener(UnlockSharePage2 page)
  {
    this.page = page;
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case 2131493156: 
      // Clearing mUnlocked first means a later template-view exit notifies the page instead of
      // navigating back.
      this.page.mUnlocked = false;
      if (this.page.mUnlockState == 1)
      {
        // In state 1 the template is applied only if the style's preview image exists on disk, or
        // for template 1008 regardless; otherwise the tap does nothing.
        if (((this.page.mStyleInfo != null) && (FileUtils.isFileExist(this.page.mStyleInfo.getPreviewImage()))) || (this.page.mTemplateId == 1008)) {
          this.page.applyTemplate();
        }
        break;
      }
      if (this.page.mUnlockState == 2)
      {
        Log.d("UnlockSharePage2", "onClick: mUnlockState == NEED_DOWNLOAD");
        this.page.downloadRes(this.page.mTemplateInfo, this.page.mDownloadIcon, true);
      }
      break;
    case 2131493161: 
      // 8 is GONE: a share starts only while the share layout is hidden. A template id of -1 skips
      // the share.
      if (this.page.mShareLayout.getVisibility() == 8)
      {
        if (!NetWorkUtils.isNetworkAvailable(this.page.mContext))
        {
          Toast.makeText(this.page.mContext, "无网络连接！", 1).show();
          break;
        }
        if (this.page.mTemplateId != -1) {
          this.page.startShare(false);
        }
      }
      break;
    case 2131493164: 
      if (!Configure.isLoggedIn())
      {
        Toast.makeText(this.page.mContext, "请先登录!", 0).show();
        break;
      }
      // The stored credit string is parsed on each tap, and a non-numeric value throws
      // NumberFormatException. With, say, 45 credits the tip view shakes for 1000 ms and no
      // request is sent, since 60 is the minimum.
      if (Integer.parseInt(UserInfoManager.getInstance().mCredit) < 60)
      {
        SlibTransAnimation.shakeAnim(this.page.mCreditTipView, 1000L, null);
        break;
      }
      // CreditUnlockCallback handles the outcome, using this listener to reach the page.
      CreditRequest.consumeCredit(this.page.mHandler, new CreditUnlockCallback(this), UserInfoManager.getInstance().mUserId, UserInfoManager.getInstance().mAccessToken, 1048, new String[] { "jianpin", "JNETemplate", this.page.mTemplateInfo.getFile_tracking_id() });
      break;
    case 2131493170: 
      if (this.page.mUnlocked)
      {
        this.page.applyTemplate();
        this.page.onBack();
        break;
      }
      // Marking the page unlocked before sharing means the next tap on this view applies the
      // template and goes back.
      this.page.mUnlocked = true;
      this.page.startShare(true);
      break;
    default: 
      break;
    }
  }
}
