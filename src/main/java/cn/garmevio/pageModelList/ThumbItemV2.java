/*
 * Builds a thumbnail tile whose overlays (check icon, tip layer, two-button toolbar) are added as
 * child views on first need and afterwards only shown or hidden. Clicks and long clicks reach
 * onClick and onLongClick only after setLoadingState(false) registers them on the image. A long
 * click builds the toolbar when setToolBarEnable(true) was called. A click while checked starts
 * the state spinner and asks the listener to confirm, and any other click is forwarded to the
 * listener by its source view.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.image.filter;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;

public class ThumbItemV2 extends RelativeLayout implements View.OnClickListener,View.OnLongClickListener
{
	private static String TAG = "ThumbItem";
	private Context context;
	protected ThumbItemV2(){super(null);}

	public ImageView image;				//图片
	/**
	 * Scratch params shared by every overlay builder; each assigns a fresh instance before
	 * addView, so no two children share one params object.
	 */
	private RelativeLayout.LayoutParams params;

	TextView titleView;

	private RelativeLayout toolBar;			//工具栏
	private LinearLayout toolBarLayout;			//工具栏布局

	private ImageButton firstButton;		//第一个按钮
	private ImageButton secondButton;		//第二个按钮

	private ImageView checkIcon;	//选中图标(checked == true 才显示)
	private boolean checked;		//是否显示选中图标

	private boolean toolBarEnabled;	//是否允许长按图片出工具栏

	private ImageView stateIcon;				//状态图标
	private RelativeLayout tipLayout;			//提示层
	private TextView tipText;
	private ThumbItemV2$OnOperateListener listener;

	
	/**
	 * Showing the tip layer first guarantees tipLayout exists before the red, centred TextView is
	 * added to it; a null message is shown as empty text.
	 */
	public void setTipText(String tipMsg)
	{
		setTipVisible( true);
		if(tipText == null)
		{
			params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			tipText = new TextView(context);
			tipText.setTextColor(Color.RED);
			tipLayout.addView(tipText, params);
		}
		if(tipMsg == null)
		{
			tipMsg = "";
		}
		tipText.setText(tipMsg);
	}
	/**
	 * The icon is built on the first true, 32 scaled pixels square at the right edge; false only
	 * hides it so it can be reused.
	 */
	public void setCheckedState(boolean value)
	{
		checked = value;
		if(value)
		{
			if(checkIcon == null)
			{
				params = new LayoutParams(Utils.scalePixel(32), Utils.scalePixel(32));
				params.addRule(RelativeLayout.ALIGN_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				checkIcon = new ImageView(context);
				checkIcon.setImageResource(2130838007);
				addView(checkIcon, params);
			}
			else
			{
				checkIcon.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(checkIcon != null)
			{
				checkIcon.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 
	 * @return true:工具栏改变了    false:没改变
	 */
	public boolean createToolBar()
	{
		// True only when the toolbar is built on this call; showing an existing toolbar again, or
		// a disabled toolbar, returns false, so onLongClick applies the filtered background just
		// once.
		boolean isChange = false;
		if(toolBarEnabled)
		{
			if(toolBar == null)
			{
				// The toolbar covers the whole item and is clickable, so a tap anywhere on it
				// reaches onClick, which hides it.
				params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				toolBar = new RelativeLayout(context);
				toolBar.setGravity(Gravity.CENTER_VERTICAL);
				toolBar.setOnClickListener(this);
				addView(toolBar, params);

				if(toolBarLayout == null)
				{
					params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					toolBarLayout = new LinearLayout(context);
					toolBarLayout.setGravity(Gravity.CENTER_VERTICAL);
					toolBar.addView(toolBarLayout, params);

					// Each button is 90 scaled pixels square with 18 on each side, so the row is 2
					// × (90 + 36) = 252 scaled pixels wide.
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Utils.scalePixel(90), Utils.scalePixel(90));
					params1.weight = 1;
					params1.leftMargin = Utils.scalePixel(18);
					params1.rightMargin = Utils.scalePixel(18);
					firstButton = new ImageButton(context, 2130837990, 2130837991);
					firstButton.setOnClickListener(this);
					toolBarLayout.addView(firstButton, params1);

					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(Utils.scalePixel(90), Utils.scalePixel(90));
					params2.weight = 1;
					params2.leftMargin = Utils.scalePixel(18);
					params2.rightMargin = Utils.scalePixel(18);
					secondButton = new ImageButton(context, 2130837997, 2130837998);
					secondButton.setOnClickListener(this);
					toolBarLayout.addView(secondButton, params2);

					isChange = true;
				}
			}
			else
			{
				toolBar.setVisibility(View.VISIBLE);
			}
		}
		return isChange;
	}
	/**
	 * 
	 * @param state 0:空状态图标 1:loading图标 2.结束图标
	 * @return true:开始显示loading图标  false:其他情况
	 */
	public boolean setStateIcon(int state)
	{
		if(stateIcon != null)
		{
			// The tag holds the last state, and stateIcon needs a numeric tag before the first
			// call; repeating the same state returns early, so a running spinner is not restarted.
			if(state == Integer.parseInt(stateIcon.getTag().toString()))
			{
				return false;
			}
			stateIcon.setTag(state);
			if(state == 0)
			{
				stateIcon.setImageResource(2130838006);
			}
			else if(state == 1)
			{
				stateIcon.setImageResource(2130838076);

				// Rotates about the icon's centre every 800 ms; a repeat count of -1 repeats
				// without end.
				RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(800);
				animation.setRepeatCount(-1);
				stateIcon.startAnimation(animation);
				// The only true result, which onClick uses to decide that a confirm request should
				// start.
				return true;
			}
			else if(state == 2)
			{
				stateIcon.setImageResource(2130838162);
			}
			// States 0 and 2, and any other value, stop the spinner; another value keeps the old
			// image but still updates the tag.
			stateIcon.clearAnimation();
			stateIcon.setAnimation(null);
		}
		return false;
	}
	/**
	 * 隐藏工具栏
	 */
	public void hideToolBar()
	{
		if(toolBar != null)
		{
			toolBar.setVisibility(View.GONE);
		}
	}
	public void setTipVisible(boolean isVisible)
	{
		if(isVisible)
		{
			if(tipLayout == null)
			{
				params = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				tipLayout = new RelativeLayout(context);
				addView(tipLayout, params);
			}
			else
			{
				tipLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(tipLayout != null)
			{
				tipLayout.setVisibility(View.GONE);
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////    <<<<<< EVENT <<<<<<

	@Override
	public void onClick(View v)
	{
		// Every click hides the toolbar first, including taps on the toolbar's own buttons.
		hideToolBar();
		// The listener is asked only if the spinner really started, so taps while already in state
		// 1 do nothing; onConfirm returning false leaves it spinning, true shows state 2 and
		// clears the check.
		if(checked && (v == image || v == stateIcon))	//选中状态
		{
			if(setStateIcon(1))
			{
				if(listener != null)
				{
					if(listener.onConfirm())
					{
						setStateIcon(2);
						setCheckedState(false);
					}
				}
			}
		}
		else
		{
			// A tap on the toolbar background matches none of these views and only hides the
			// toolbar.
			if(v == image)
			{
				if(listener != null)
				{
					listener.onImageClick();
				}
			}
			else if(v == firstButton)
			{
				if(listener != null)
				{
					listener.onFirstButtonClick();
				}
			}
			else if(v == secondButton)
			{
				if(listener != null)
				{
					listener.onSecondButtonClick();
				}
			}

		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Always returns true, consuming the long click so the image's click does not also fire.
		if(v == image)
		{
			boolean flag = createToolBar();		//是否创建了工具栏
			// Shows "flag:true" or "flag:false" on every long press of the image.
			setTipText("flag:" + flag);

			if(flag)
			{
				Bitmap bmp;
				Bitmap bmp2;
				Bitmap bmp3;
				// The image's drawable must be a BitmapDrawable, or this cast throws.
				BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
				if(bd != null)
				{
					bmp = bd.getBitmap();
					// The filtered result is made from a mutable ARGB_8888 copy scaled to its own
					// size, leaving the image's bitmap untouched.
					bmp2 = bmp.copy(Bitmap.Config.ARGB_8888, true);
					int scalW = bmp2.getWidth();
					int scalH = bmp2.getHeight();
					bmp3 = Bitmap.createScaledBitmap(bmp2, scalW, scalH, false);
					bmp3 = filter.applyEffect(bmp3, 0);
					toolBar.setBackgroundDrawable(new BitmapDrawable(bmp3));
				}
			}
		}
		return true;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////    >>>>>>>>>>> EVENT >>>>>>>>>>>
	/**
	 * 
	 * @param isLoading true：开始显示loading状态
	 * false：结束显示loading状态
	 */
	public void setLoadingState(boolean isLoading)
	{
		// Ending the loading state stops the rotation but keeps the spinner image until the caller
		// sets another; the tile ignores taps until this has been called with false.
		if(image != null)
		{
			if(isLoading)
			{
				image.setImageResource(2130837620);
				RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(800);
				animation.setRepeatCount(-1);
				image.startAnimation(animation);
			}
			else
			{
				image.clearAnimation();
				image.setAnimation(null);
				image.setOnClickListener(this);
				image.setOnLongClickListener(this);
			}
		}
	}
	public void setToolBarEnable(boolean value)
	{
		// Read only by createToolBar; disabling does not hide a toolbar that is already shown.
		toolBarEnabled = value;
	}

}
