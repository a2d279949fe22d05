package cn.garmevio.jane;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;

import java.util.List;

/**
 * Page 2, shown first at every start: the app's logo on white. MainActivity moves on from it
 * after its own delay, except when a boot ad is shown here: the ad's cached picture then covers
 * the page for the ad's show time (or until its skip button is tapped), and the page itself hands
 * on to MainActivity.showIntroOrMain.
 */
public class WelcomePage extends SimpleFrameLayoutPage
{
	/** The ad style with a skip button in its corner. */
	public static final int STYLE_SKIP = 4132;

	private final Handler handler = new Handler();
	private boolean handedOn = false;

	private final Runnable handOn = new Runnable()
	{
		@Override
		public void run()
		{
			if (!handedOn && MainActivity.getInstance() != null)
			{
				handedOn = true;
				MainActivity.getInstance().showIntroOrMain(false);
			}
		}
	};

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

	/**
	 * Shows the ad's first downloaded picture over the page; without one the page hands on at
	 * once. With STYLE_SKIP a skip button hands on early.
	 */
	public void showAd(AdvertisementInfo ad, int adStyle)
	{
		List<String> paths = ad.getPicsPath();
		String path = paths != null && !paths.isEmpty() ? paths.get(0) : null;
		android.graphics.Bitmap bmp = path != null ? BitmapFactory.decodeFile(path) : null;
		if (bmp == null)
		{
			handler.post(handOn);
			return;
		}
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(bmp);
		addView(image, new FrameLayout.LayoutParams(-1, -1));
		if (adStyle == STYLE_SKIP)
		{
			TextView skip = new TextView(getContext());
			skip.setText(R.string.welcome_skip);
			skip.setTextColor(0xffffffff);
			skip.setBackgroundColor(0x99000000);
			int pad = Utils.getRealPixel(16);
			skip.setPadding(pad * 2, pad, pad * 2, pad);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.topMargin = lp.rightMargin = Utils.getRealPixel(40);
			addView(skip, lp);
			skip.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					handler.removeCallbacks(handOn);
					handOn.run();
				}
			});
		}
		handler.postDelayed(handOn, ad.getShow_time());
	}

	@Override
	public void onClose()
	{
		handler.removeCallbacks(handOn);
	}
}
