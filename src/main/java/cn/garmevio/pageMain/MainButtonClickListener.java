/*
 * Opens the market page, the about page or the template list, depending on which of the page's
 * three buttons was tapped, and stops gallery drawing first.
 */
package cn.garmevio.pageMain;

import android.view.View;

import cn.garmevio.AppMarket.AppMarketPage2;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.page.about.AboutPage;

class MainButtonClickListener implements View.OnClickListener
{
	MainPage_new page;
	
	@Override
	public void onClick(View view)
	{
        // The tapped view is locked for 1500 ms against repeat taps, and ButtonUnlockRunnable
        // unlocks it.
        view.setClickable(false);
		page.handler.postDelayed(new ButtonUnlockRunnable(this, view), 1500);
		if(view == page.marketButton)
		{
			page.gallery.setIsDrawView(false);
			AppMarketPage2 marketPage = new AppMarketPage2(page.getContext());
			MainActivity.instance.showOverlay(marketPage);

			TongJi.addEvent("精彩推荐界面");
		}
		else if(view == page.aboutButton)
		{
			page.gallery.setIsDrawView(false);
			AboutPage aboutPage = new AboutPage(page.context);
			aboutPage.setScreenBmp(page.captureBitmap());
			MainActivity.instance.showOverlay(aboutPage);
		}
		else if(view == page.moreButton)
		{
			// The more button stays without a listener until the page's onResume sets
			// moreClickListener again.
			page.moreButton.setOnClickListener(null);
			page.gallery.setIsDrawView(false);
			MainActivity.instance.showTemplateList(Configure.getModelTheme(), page.gallery.getCurrentIndex());
			TongJi.addEvent("首页/点击更多模板按钮");
		}
	}
}
