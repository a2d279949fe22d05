/*
 * Builds a full-screen overlay on a translucent dark panel and reports completion when the panel
 * is tapped. The two-argument constructor lays out a fixed puzzle tutorial whose center image,
 * caption and arrow depend on type. The one-argument constructor builds only the panel and expects
 * setPageData, which adds a caller-supplied image and button. Either setCompleteListener or
 * setPageData stores the callback and attaches the shared click listener to the panel, which
 * forwards taps to it.
 */
package cn.garmevio.jane.page.intro;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

public class IntroPage extends RelativeLayout implements IPage
{
	/**
	 * Values accepted for type; any other value leaves the center image and lower caption without
	 * content and the arrow view unattached.
	 */
	public static final int TYPE_VIDEO = 0x001;
	public static final int TYPE_PICTURE = 0x002;
	private Context context;

	/**
	 * Scratch params reused by each layout step; each step assigns a new instance before adding
	 * its view, so views never share params.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private RelativeLayout container;

	/**
	 * Stays 0, matching neither type constant, when the one-argument constructor is used.
	 */
	private int type;/*判断是参考哪个*/

	public IntroPage(Context context, int type)
	{
		super(context);
		this.context = context;
		this.type = type;
		setupContainer();
		// setupViews runs only here, after setupContainer has created the panel it adds into.
		setupViews();
	}

	public IntroPage(Context context)
	{
		super(context);
		this.context = context;
		// Without setupViews the panel starts empty; setPageData fills it.
		setupContainer();
	}

	private void setupContainer()
	{
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container = new RelativeLayout(context);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// ARGB color with alpha 0xc3, about 76% opaque, so content behind the page shows through.
		container.setBackgroundColor(0xc33d2626);

		addView(container, layoutParams);
	}

	private void setupViews()
	{
		/*顶部文字*/
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = Utils.getScaledSize(172);
		TextView textView = new TextView(getContext());
		container.addView(textView, layoutParams);
		textView.setText(R.string.intropage_puzzle_up_text);
		textView.setTextColor(0xffffffff);
		textView.setGravity(14);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

		/*右上角图标*/
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.rightMargin = Utils.getScaledSize(174);
		layoutParams.topMargin = Utils.getScaledSize(178);
		ImageView rightDownIcon = new ImageView(getContext());
		container.addView(rightDownIcon, layoutParams);
		rightDownIcon.setImageResource(R.drawable.intropage_puzzle_nomal_down_icon);

		/*中心内容*/
		layoutParams = new LayoutParams(Utils.getScaledSize(512), Utils.getScaledSize(512));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = Utils.getScaledSize(254);
		ImageView imageView = new ImageView(getContext());
		container.addView(imageView, layoutParams);
		// The id lets the lower caption and the picture-type arrow be placed BELOW this image.
		imageView.setId(R.id.intro_center_introdution);

		if (this.type == TYPE_VIDEO)
		{
			imageView.setImageResource(R.drawable.intropage_puzzle_video_templete_icon);
		}
		else if (this.type == TYPE_PICTURE)
		{
			imageView.setImageResource(R.drawable.intropage_puzzle_nomal_templete_icon);
		}

		/*中心图片下方的文字*/
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW,R.id.intro_center_introdution);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = Utils.getScaledSize(52);
		textView = new TextView(getContext());
		container.addView(textView, layoutParams);
		textView.setTextColor(0xffffffff);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

		if (this.type == TYPE_VIDEO)
		{
			textView.setText(R.string.intropage_video_puzzle_down_text);
		}
		else if (this.type == TYPE_PICTURE)
		{
			textView.setText(R.string.intropage_picture_puzzle_down_text);
		}

		/*左侧向中心的箭头*/
		imageView = new ImageView(getContext());

		if (this.type == TYPE_VIDEO)
		{
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The video arrow is anchored to the panel's bottom, while the picture arrow further
			// down hangs under the center image.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.bottomMargin = Utils.getScaledSize(466);
			layoutParams.leftMargin = Utils.getScaledSize(284);
			container.addView(imageView, layoutParams);
			imageView.setImageResource(R.drawable.intropage_puzzle_video_up_icon);

		}
		else if (this.type == TYPE_PICTURE)
		{
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.intro_center_introdution);
			layoutParams.topMargin = Utils.getScaledSize(12);
			layoutParams.leftMargin = Utils.getScaledSize(164);
			container.addView(imageView, layoutParams);
			imageView.setImageResource(R.drawable.intropage_puzzle_nomal_up_icon);
		}

		/*确认按钮*/
		layoutParams = new LayoutParams(Utils.getScaledSize(130), Utils.getScaledSize(130));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = Utils.getScaledSize(144);
		EffectiveImageButton imageButton = new EffectiveImageButton(getContext());
		imageButton.setButtonImage(R.drawable.puzzlewordtips_icon_ok_normal,R.drawable.puzzlewordtips_icon_ok_highlight);
		// No listener is set on this button here.
		container.addView(imageButton, layoutParams);
	}

	private OnCompleteCallBack completeCallBack;

	// 设置监听，点击整个页面时触发回调
	public void setCompleteListener(OnCompleteCallBack callBack)
	{
		// A null callback is allowed because the click listener checks for it; calling this again,
		// or calling setPageData, replaces the stored callback.
		this.completeCallBack = callBack;
		container.setOnClickListener(clickListener);
	}


	/**
	 * The IPage hooks below do nothing; each boolean hook returns false.
	 */
	@Override
	public void onRestore()
	{

	}

	@Override
	public void onClose()
	{

	}


	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean handleBack()
	{
		return false;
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

	// 新引导页设置数据
	public void setPageData(int[] data, OnCompleteCallBack callBack)
	{
		// data must hold at least three ids: data[0] is the info image, and data[1] and data[2]
		// are the button's two images; a shorter array throws on indexing.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode gives the image's size without loading its pixels.
		BitmapFactory.decodeResource(getContext().getResources(), data[0], options);
		float width = Utils.getScreenWidth() * 0.7f;
		// Height keeps the image's aspect ratio at 70% of the screen width; for example, a 600x400
		// image on a 1000-wide screen gives width 700 and height 400*700/600 = 466.67, cut to 466.
		float height = options.outHeight * width / options.outWidth;
		options.inJustDecodeBounds = false;
		layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The image top sits at 15% of the screen height, and the button's bottom margin below is
		// 12%.
		layoutParams.topMargin = (int) (Utils.getScreenHeight() * 0.15f);
		ImageView imgInfo = new ImageView(getContext());
		imgInfo.setScaleType(ImageView.ScaleType.FIT_XY);
		imgInfo.setImageResource(data[0]);
		container.addView(imgInfo, layoutParams);

		layoutParams = new LayoutParams(Utils.getScaledSize(136), Utils.getScaledSize(136));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.bottomMargin = (int) (Utils.getScreenHeight() * 0.12f);
		EffectiveImageButton imgbtnOk = new EffectiveImageButton(getContext());
		imgbtnOk.setButtonImage(data[1], data[2]);
		container.addView(imgbtnOk, layoutParams);

		this.completeCallBack = callBack;
		// Shares clickListener with setCompleteListener, so whichever of the two ran last decides
		// the callback.
		container.setOnClickListener(clickListener);
	}

	// 点击页面时的回调对象
	public interface OnCompleteCallBack
	{
		/**
		 * Called once per click on the panel; nothing stops repeated calls.
		 */
		void onComplete();
	}

	private OnClickListener clickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Taps before a callback is set, or with a null one, do nothing.
			if (completeCallBack != null)
			{
				completeCallBack.onComplete();
			}
		}
	};
}
