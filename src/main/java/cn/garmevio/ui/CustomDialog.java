/*
 * Full-page dialog built as a view implementing IPage. It shows a centered card with a title area
 * and a row of one or two image buttons, each with a text label laid over it. The card slides down
 * and fades in when shown, and slides down and fades out when closed. Both buttons and the end of
 * the hide animation call the activity's onBackPressed. onBack answers true while a hide is
 * starting or running, and false only once dismissed is set. After the hide, the listener hears
 * onConfirm or onCancel according to the confirmed flag, and the background bitmap is recycled.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.util.Utils;

import com.velrivex.ctrls.ImageButton;

public class CustomDialog extends RelativeLayout implements IPage
{
	private Context context;
	/**
	 * Card size; the button row's item widths are derived from width.
	 */
	private int width = Utils.scaleSize(520);
	private int height = Utils.scaleSize(404);
	private RelativeLayout.LayoutParams layoutParams = null;
	private Bitmap background;
	private String title;
	private String confirmText;
	private String cancelText;

	/**
	 * Holds all of the card's content. It starts invisible and is revealed by the show animation's
	 * start callback.
	 */
	RelativeLayout container = null;

	ImageButton confirmButton = null;
	ImageButton cancelButton = null;

	/**
	 * Optional; when null, closing reports nothing.
	 */
	CustomDialog$Listener listener;

	public CustomDialog(Context context, Bitmap background, String title, String confirmText, String cancelText)
	{
		super(context);
		this.context = context;
		this.background = background;
		this.title = title;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		initViews();
		// Runs before layout, so the container's top and height are still 0 and the slide distance
		// is 0. initViews also posts a second run after 5 ms.
		showAnimation();
	}

	public CustomDialog(Context context, Bitmap background, String title, String confirmText, String cancelText, CustomDialog$Listener listener)
	{
		super(context);
		this.context = context;
		this.background = background;
		this.title = title;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.listener = listener;
		initViews();
		showAnimation();
	}

	private void initViews()
	{
		// A supplied bitmap becomes the page background; without one, a fixed resource is used.
		if(background != null)
		{
			Drawable bg = Utils.toDrawable(background);
			if(bg != null)
			{
				this.setBackgroundDrawable(bg);
			}
		}
		else
		{
			this.setBackgroundResource(2130838266);
		}

		layoutParams = new RelativeLayout.LayoutParams(width, height);

		container = new RelativeLayout(context);
		container.setVisibility(View.INVISIBLE);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Centers the card vertically, then lifts it by 56 scaled units. For example, if scaleSize
		// returned its input, a screen 1920 tall gives 960 - 202 - 56 = 702.
		layoutParams.topMargin = Utils.getScreenHeight() / 2 - height / 2 - Utils.scaleSize(56);
		addView(container, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(width, Utils.scaleSize(309));
		TextView tv = new TextView(context);
		tv.setPadding(Utils.scaleSize(30), 0, Utils.scaleSize(30), 0);
		// Id 7 is the anchor that the button row is placed BELOW, so the two values must stay in
		// step.
		tv.setId(7);
		tv.setText(title);
		tv.setTextSize(14);
		tv.setLineSpacing(16, 1);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xffffffff);
		tv.setBackgroundResource(2130837881);
		container.addView(tv, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, 7);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		LinearLayout btnLine = new LinearLayout(context);
		container.addView(btnLine, layoutParams);

		// With a confirm text, the row splits into halves: a width of 520 gives 260 per item.
		// Without one, the cancel item alone takes the full width.
		int itemHeight = Utils.scaleSize(94);
		int itemWidth = width;
		if(confirmText != null)
		{
			itemWidth /= 2;
			LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Equal weights make the items share the row evenly.
			_lp.weight = 1;
			RelativeLayout item = new RelativeLayout(context);
			btnLine.addView(item, _lp);

			confirmButton = new ImageButton(context);
			// Both buttons share one listener, which tells them apart by identity.
			confirmButton.setOnClickListener(buttonClickListener);
			confirmButton.setButtonImage(2130837877, 2130837878);
			confirmButton.setScaleType(ImageView.ScaleType.FIT_XY);
			layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			item.addView(confirmButton, layoutParams);

			// The label is a TextView of the same size stacked over the button in the same item,
			// so the text centers on the image.
			TextView _tv = new TextView(context);
			layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			_tv.setText(confirmText);
			_tv.setTextSize(14.5f);
			_tv.setTextColor(0xffffffff);
			_tv.setGravity(Gravity.CENTER);
			item.addView(_tv, layoutParams);
		}

		// The cancel item is always added, whether or not confirm exists.
		LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		_lp.weight = 1;
		RelativeLayout item = new RelativeLayout(context);
		btnLine.addView(item, _lp);

		cancelButton = new ImageButton(context);
		cancelButton.setButtonImage(2130837879, 2130837880);
		cancelButton.setScaleType(ImageView.ScaleType.FIT_XY);
		cancelButton.setOnClickListener(buttonClickListener);
		layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		item.addView(cancelButton, layoutParams);

		TextView _tv = new TextView(context);
		layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		_tv.setText(cancelText);
		_tv.setTextSize(14.5f);
		_tv.setTextColor(0xffffffff);
		_tv.setGravity(Gravity.CENTER);
		item.addView(_tv, layoutParams);

		container.setVisibility(View.INVISIBLE);

		// A no-argument Handler binds to the current thread's looper, so the dialog must be built
		// on a thread that has one.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showAnimation();
			}
		}, 5);
	}

	/**
	 * Together these drive onBack: animating swallows presses during the hide, and dismissed marks
	 * the hide as complete.
	 */
	boolean animating = false;
	boolean dismissed = false;

	final void showAnimation()
	{
		AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
		alpha.setDuration(250);

		// Starts higher by the container's top plus its height, read at call time, and slides down
		// into place over 250 ms.
		TranslateAnimation translate = new TranslateAnimation(0F, 0F, -container.getTop() - container.getHeight(), 0F);
		translate.setDuration(250);
		translate.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				container.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Clearing the finished animation stops the fill-after transform from lingering on
				// the container.
				container.clearAnimation();
				container.setAnimation(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(alpha);
		set.addAnimation(translate);
		set.setFillAfter(true);
		container.startAnimation(set);
	}

	private void hideAnimation()
	{
		AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
		alpha.setDuration(150);

		// Moves down by the same top-plus-height distance while fading, taking 150 ms against 250
		// ms for the show.
		TranslateAnimation translate = new TranslateAnimation(0F, 0F, 0F, container.getTop() + container.getHeight());
		translate.setDuration(150);
		translate.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				animating = true;
				dismissed = false;
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The flags are set before the back press below, so onBack now sees dismissed and
				// returns false.
				animating = false;
				dismissed = true;

				container.setVisibility(View.GONE);
				container.clearAnimation();
				container.setAnimation(null);

				MainActivity.instance.onBackPressed();
				// The listener runs after the back press, and the bitmap is recycled last.
				if(listener != null)
				{
					if(confirmed)
					{
						listener.onConfirm();
					}
					else listener.onCancel();
				}
				recycleBackground();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(alpha);
		set.addAnimation(translate);
		set.setFillAfter(true);
		container.startAnimation(set);
	}

	/**
	 * Read only when the hide ends; each button sets it before triggering the back press.
	 */
	boolean confirmed = true;
	private View.OnClickListener buttonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each button records its choice, then closes through the same back-press path a
			// hardware back uses.
			if(v == confirmButton)
			{
				confirmed = true;
				MainActivity.instance.onBackPressed();
			}
			else if(v == cancelButton)
			{
				confirmed = false;
				MainActivity.instance.onBackPressed();
			}
		}
	};

	final void recycleBackground()
	{
		// The guard makes repeated calls harmless, and nulling the field means later calls skip
		// the work.
		if(background != null && background.isRecycled() == false)
		{
			background.recycle();
			background = null;
		}
	}

	public void setListener(CustomDialog$Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Apart from onBack, every IPage hook here is either empty or returns false.
	 */
	@Override
	public void onClose()
	{

	}

	@Override
	public boolean onBack()
	{
		// Back presses are swallowed while the hide animation runs.
		if(animating) return true;
		// The first press starts the hide and reports it handled; once the hide is done, false is
		// returned.
		if(!dismissed)
		{
			hideAnimation();
		}
		else
		{
			return false;
		}
		return true;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}
}
