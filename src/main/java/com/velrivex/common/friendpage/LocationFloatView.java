/*
 * Floating location bar with an icon and a text label that can collapse. An icon tap toggles the
 * label with a 300 ms scale-and-fade animation, then tells iconClickListener 1 after starting the
 * hide or 2 after starting the show. The animating flag, set and cleared by the animation
 * callbacks, makes icon taps during an animation do nothing. Taps on the label go to
 * textClickListener when one is set.
 */
package com.velrivex.common.friendpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 * 位置浮层
 */
public class LocationFloatView extends RelativeLayout implements View.OnClickListener
{
	private TextView textView;
	private ImageView iconView;
	private LinearLayout textLayout;

	/**
	 * Tracks the target state: the show and hide methods set it when the animation starts, not
	 * when it ends.
	 */
	private boolean textVisible = false;
	private boolean animating = false;
	View.OnClickListener textClickListener;
	OnSomethingClickListener iconClickListener;

	public LocationFloatView(Context context)
	{
		this(context, null);
	}

	public LocationFloatView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LocationFloatView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.initView(context);
	}

	private void initView(Context context)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.location_float_view, null);
		this.addView(v);

		textLayout = (LinearLayout) v.findViewById(R.id.location_float_text_layout);
		textView = (TextView) v.findViewById(R.id.location_float_text);
		iconView = (ImageView) v.findViewById(R.id.location_float_icon);

		// The view starts with the label shown, matching textVisible.
		textLayout.setVisibility(VISIBLE);
		iconView.setOnClickListener(this);
		textLayout.setOnClickListener(this);
		// The label is capped at the scaled width of 410 dp, on one line, cut off with an ellipsis
		// at the end.
		textView.setMaxWidth(Utils.scaleDp(410));
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textVisible = true;
	}

	public void setText(String str)
	{
		textView.setText(str);
	}

	public void setOnTextClickListener(View.OnClickListener listener)
	{
		textClickListener = listener;
	}

	public void setOnLocationIconClickListener(OnSomethingClickListener listener)
	{
		iconClickListener = listener;
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if(id == R.id.location_float_icon)
		{
			// A tap during an animation is dropped entirely, listener call included.
			if(!animating)
			{
				if(textVisible)
				{
					hideText();
					if(iconClickListener != null)
					{
						iconClickListener.onItemClick(view, 1);
					}
				}
				else
				{
					showTextWithFade();
					if(iconClickListener != null)
					{
						iconClickListener.onItemClick(view, 2);
					}
				}
			}
		}
		else if(id == R.id.location_float_text_layout && textClickListener != null)
		{
			textClickListener.onClick(view);
		}
	}

	/**
	 * Uses property animators, which change the view's real scale. They overshoot to 1.2 and
	 * settle at 1.0, pivoting on the left edge at half height. Both animators are passed to play
	 * with no ordering, so they run at the same time.
	 */
	private void showTextWithScale()
	{
		textLayout.setVisibility(VISIBLE);
		textVisible = true;
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator textScaleXAnimator = ObjectAnimator.ofFloat(textLayout, "scaleX", 0.0f, 1.2f, 1.0f);
		ObjectAnimator textScaleYAnimator = ObjectAnimator.ofFloat(textLayout, "scaleY", 0.0f, 1.2f, 1.0f);
		textLayout.setPivotX(0);
		// getHeight is 0 before layout, which would put the pivot at the top edge.
		textLayout.setPivotY(textLayout.getHeight() / 2f);
		set.setDuration(300);
		set.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				animating = true;
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				animating = false;
				super.onAnimationEnd(animation);
			}
		});
		set.play(textScaleXAnimator);
		set.play(textScaleYAnimator);
		set.start();
	}

	private void showTextWithFade()
	{
		textVisible = true;
		textLayout.setVisibility(VISIBLE);
		AnimationSet set = new AnimationSet(false);
		// Width grows from 0 and height from half size, pivoting on the left edge at half height,
		// while alpha fades in.
		ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		set.setDuration(300);
		// No fill after: once finished, the view draws untransformed, which is its full visible
		// state.
		set.setFillAfter(false);
		// The overshoot is set only on the scale; the alpha keeps the default interpolator.
		scale.setInterpolator(new OvershootInterpolator(1.0f));
		set.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		set.addAnimation(scale);
		set.addAnimation(alpha);
		textLayout.startAnimation(set);
	}

	private void hideText()
	{
		textVisible = false;

		AnimationSet set = new AnimationSet(false);
		// The reverse of the show animation; the label stays VISIBLE until onAnimationEnd sets it
		// GONE.
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		set.setDuration(300);
		set.setFillAfter(false);
		set.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				animating = true;
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animating = false;
				textLayout.setVisibility(GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		set.addAnimation(scale);
		set.addAnimation(alpha);
		textLayout.startAnimation(set);
	}
}
