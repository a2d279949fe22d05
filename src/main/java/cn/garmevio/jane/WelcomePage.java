package cn.garmevio.jane;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.bootScreen.AdvertiseListener;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;

/**
 * Page 2, shown first at every start: the app's logo on white. MainActivity moves on from it
 * after its own delay, except when a boot ad is shown here: an AdvertisementView then covers the
 * page, and the ad's end (its time, its skip button or a tap that opens its link) hands on to
 * MainActivity.showIntroOrMain.
 */
public class WelcomePage extends SimpleFrameLayoutPage
{
	private boolean handedOn = false;

	public WelcomePage(Context context)
	{
		super(context);
		setBackgroundColor(0xffffffff);
		ImageView logo = new ImageView(context);
		logo.setImageResource(R.drawable.jane_logo);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.getRealPixel(397), Utils.getRealPixel(143));
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		lp.bottomMargin = Utils.getRealPixel(100);
		addView(logo, lp);
	}

	/** Shows the ad in an AdvertisementView over the page (adStyle 4132: the launch page's). */
	public void showAd(AdvertisementInfo ad, int adStyle)
	{
		AdvertisementView view = new AdvertisementView(getContext(), new AdvertiseListener()
		{
			@Override
			public void onScaleChanged(float mScale)
			{
			}

			@Override
			public void onAdEvent(int what)
			{
				if (!handedOn && MainActivity.getInstance() != null)
				{
					handedOn = true;
					MainActivity.getInstance().showIntroOrMain(false);
				}
			}
		});
		addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.show(ad, adStyle);
	}

	@Override
	public void onClose()
	{
		handedOn = true;
	}
}
