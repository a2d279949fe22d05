/*
 * Builds a two-state toggle from stacked image layers: an off background at the bottom, a
 * transition layer above it that fades the on background in or out, and a thumb row on top whose
 * padding moves the thumb. A tap and each public switch method go through animateToOn or
 * animateToOff. Those set localState before the click listener reads it, so the listener always
 * gets the new state. Callers can pick a 200 ms fade or an instant change.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class CustomSwitch extends FrameLayout
{
	/**
	 * Same values as ViewGroup.LayoutParams MATCH_PARENT (-1) and WRAP_CONTENT (-2), so they can
	 * be passed to any LayoutParams constructor in this class.
	 */
	private static final int MATCH_PARENT = -1;
	private static final int WRAP_CONTENT = -2;
	
	private Context context;
	
	//view
	private ImageView transitionView;
	private ImageView thumbView;
	
	//res
	private Drawable onDrawable;
	private Drawable offDrawable;
	
	private OnSwitchClickListener onSwitchClickListener;
	
	// 本地状态 0：OFF    1:ON
	private int localState = 0;
	
	public interface OnSwitchClickListener
	{
		void onStateChanged(int state);
	}
	
	public CustomSwitch(Context context)
	{
		super(context);
		this.initView(context);
		this.context = context;
	}
	
	public CustomSwitch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initView(context);
		this.context = context;
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initView(context);
		this.context = context;
	}
	
	/**
	 * The order of addView calls sets the drawing order: off background first, the transition
	 * layer over it, and the thumb row last, so the thumb is drawn above both backgrounds.
	 */
	private void initView(Context context)
	{
		// res
		this.onDrawable = getResources().getDrawable(R.drawable.switch_on_bg);
		this.offDrawable = getResources().getDrawable(R.drawable.switch_off_bg);
		
		// The switch gives itself layout params at construction: wrap-content width and a height
		// of Utils.scaleDp(59).
		this.setLayoutParams(new FrameLayout.LayoutParams(WRAP_CONTENT, Utils.scaleDp(59)));
		
		// 关的背景
		ImageView offBg = new ImageView(context);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		offBg.setImageResource(R.drawable.switch_off_bg);
		this.addView(offBg, flp);
		
		this.transitionView = new ImageView(context);
		flp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		this.addView(transitionView, flp);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		flp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		// Gravity.BOTTOM pins the thumb row to the bottom edge of the frame.
		flp.gravity = Gravity.BOTTOM;
		this.addView(layout, flp);
		
		this.thumbView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		this.thumbView.setImageResource(R.drawable.switch_thumb);
		layout.addView(thumbView, lp);
		
		this.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The state is read before toggling, so a tap from 0 goes to 1 and the listener
				// call below receives the new value, 1.
				if(localState == 0)
				{
					CustomSwitch.this.animateToOn(200);
				}
				else
				{
					CustomSwitch.this.animateToOff(200);
				}
				
				if(onSwitchClickListener != null)
				{
					onSwitchClickListener.onStateChanged(localState);
				}
			}
		});
	}
	
	// 滑动到on
	// 0表示立即切换，200表示渐变切换
	private void animateToOn(int duration)
	{
		// 中间的状态设为透明背景
		this.transitionView.setImageDrawable(this.getResources().getDrawable(android.R.color.transparent));
		// thumb的padding
		this.thumbView.setPadding(Utils.scaleDp(40), 0, 0, 0);
		
		// Set before the drawable is built, so getLocalState already reports 1 while the fade is
		// still running.
		this.localState = 1;
		
		TransitionDrawable transitionDrawable = null;
		// With duration 0 both layers are the on image, so there is nothing to fade and the on
		// background shows at once; otherwise it fades in from transparent over duration ms.
		if(duration == 0)
		{
			transitionDrawable = new TransitionDrawable(new Drawable[] {
				onDrawable, onDrawable
			});
		}
		else
		{
			transitionDrawable = new TransitionDrawable(new Drawable[] {
				this.getResources().getDrawable(android.R.color.transparent), onDrawable
			});
		}
		
		// Cross-fade makes the first layer fade out while the second fades in, instead of the
		// second being drawn over a still-opaque first layer.
		transitionDrawable.setCrossFadeEnabled(true);
		transitionDrawable.startTransition(duration);
		this.transitionView.setImageDrawable(transitionDrawable);
	}
	
	// 滑动到off
	// 0表示立即切换，200表示渐变切换
	private void animateToOff(int duration)
	{
		// 中间的状态设为透明背景
		this.transitionView.setImageDrawable(this.getResources().getDrawable(android.R.color.transparent));
		// thumb的padding
		this.thumbView.setPadding(0, 0, Utils.scaleDp(40), 0);
		
		this.localState = 0;
		
		TransitionDrawable transitionDrawable = null;
		// Off is shown by leaving the transition layer fully transparent so the off background
		// below shows through; duration 0 uses two transparent layers, any other value fades the
		// on image out.
		if(duration == 0)
		{
			transitionDrawable = new TransitionDrawable(new Drawable[] {
				this.getResources().getDrawable(android.R.color.transparent), this.getResources().getDrawable(android.R.color.transparent)
			});
		}
		else
		{
			transitionDrawable = new TransitionDrawable(new Drawable[] {
				onDrawable, this.getResources().getDrawable(android.R.color.transparent)
			});
		}
		
		transitionDrawable.setCrossFadeEnabled(true);
		transitionDrawable.startTransition(duration);
		this.transitionView.setImageDrawable(transitionDrawable);
	}
	
	/**
	 * Runs a 200 ms fade; the click listener is only called from a tap, not from here.
	 */
	public void switchOn()
	{
		this.animateToOn(200);
	}
	
	public void switchOff()
	{
		this.animateToOff(200);
	}
	
	// 立即切换到on
	public void setOnImmediately()
	{
		this.animateToOn(0);
	}
	
	// 立即切换到off
	public void setOffImmediately()
	{
		this.animateToOff(0);
	}
	
	/**
	 * Returns 0 for off and 1 for on; the value changes at the start of each switch, before the
	 * fade ends.
	 */
	public int getLocalState()
	{
		return this.localState;
	}
	
	public void setOnSwitchClickListener(OnSwitchClickListener onSwitchClickListener)
	{
		this.onSwitchClickListener = onSwitchClickListener;
	}
}
