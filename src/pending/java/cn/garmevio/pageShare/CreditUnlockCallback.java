/*
 * Handles the result of the credit-consumption request sent by UnlockClickListener. On success it
 * stores the returned credit, switches the page into the download state and starts downloading the
 * template resources; otherwise it shows a failure toast. It reaches the page through the click
 * listener that created it.
 */
package cn.garmevio.pageShare;

import android.util.Log;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.apiManage.credit.entity.CreditConsumerInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.statistics.TongJi;

class CreditUnlockCallback
  implements RequestCallback
{
  final UnlockClickListener listener;

  CreditUnlockCallback(UnlockClickListener listener)
  {
    this.listener = listener;
  }
  
  public void handleCreditInfo(CreditConsumerInfo creditConsumerInfo)
  {
    // A null result or any nonzero code counts as failure and falls through to the toast.
    if ((creditConsumerInfo != null) && (creditConsumerInfo.mCode == 0))
    {
      Log.d("UnlockSharePage2", "callback: the credit consumer info -> " + creditConsumerInfo.toString());
      if (!creditConsumerInfo.mCredit.isEmpty())
      {
        // The credit is saved and clearAll runs only when the returned credit is not empty.
        Configure.setUserCredit(String.valueOf(creditConsumerInfo.mCredit));
        Configure.clearAll();
      }
      TongJi.addEvent("模板解锁/积分免解锁");
      this.listener.page.mDownloadIcon.setImageResource(2130837874);
      // 2 == NEED_DOWNLOAD
      this.listener.page.mUnlockState = 2;
      // 4 is INVISIBLE and 0 is VISIBLE: the credit panel is hidden and the template view shown
      // before the download starts.
      this.listener.page.mCreditUnlockView.setVisibility(4);
      this.listener.page.mTemplateView.setVisibility(0);
      this.listener.page.mUnlocked = true;
      this.listener.page.downloadRes(this.listener.page.mTemplateInfo, this.listener.page.mDownloadIcon, true);
      return;
    }
    Toast.makeText(this.listener.page.mContext, "积分解锁失败", 0).show();
  }
  
  @Override
  public void callback(Object result)
  {
    // The result is cast without a check, so any other result type throws ClassCastException.
    handleCreditInfo((CreditConsumerInfo)result);
  }
}
