/*
 * Shows a circle's join state and two counts (num and threadnum) from an inflated layout, plus a
 * looping hint animation on the go_describ icon. The animation is built once in loadPids and is
 * started and stopped only through visiGoDescir and invisiGoDesicri, which also toggle the icon's
 * visibility.
 */
package com.velrivex.common.circle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class CircleInfoView extends BasePage
{
	private RelativeLayout rootLayout;

	private TextView joinStateText;
	private TextView numText;
	private TextView threadNumText;

	private ImageView goDescribeIcon;

	private ImageView numIcon;
	private ImageView countIcon;

	private AnimatorSet blinkAnimatorSet;

	public CircleInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}

	public CircleInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public CircleInfoView(Context context)
	{
		super(context);
		loadPids(context);
	}

	private void loadPids(Context context)
	{
		// Height is fixed at Utils.toPixels(384) whatever the content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.toPixels(384));

		rootLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.circle_info_detaile_view_layout, null);
		addView(rootLayout, params);
		joinStateText = (TextView)rootLayout.findViewById(R.id.join_circle_state);
		numText = (TextView)rootLayout.findViewById(R.id.num);
		threadNumText = (TextView)rootLayout.findViewById(R.id.threadnum);

		goDescribeIcon = (ImageView)rootLayout.findViewById(R.id.go_describ);

		numIcon = (ImageView)rootLayout.findViewById(R.id.info_num_icon);
		countIcon = (ImageView)rootLayout.findViewById(R.id.info_count_icon);


		// One cycle: the icon slides 50 px left over 1500 ms while fading in for 1000 ms, then
		// animator4 fades it out from 1000 ms to 1500 ms, so both end together and the set lasts
		// 1500 ms.
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(goDescribeIcon, "translationX", 0, -50);
		animator2.setInterpolator(new AccelerateInterpolator());
		animator2.setDuration(1500);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(goDescribeIcon, "alpha", 0.0f, 1.0f);
		animator3.setInterpolator(new AccelerateInterpolator());
		animator3.setDuration(1000);

		ObjectAnimator animator4 = ObjectAnimator.ofFloat(goDescribeIcon, "alpha", 1.0f, 0.0f);
		animator4.setInterpolator(new AccelerateInterpolator());
		animator4.setDuration(500);

		blinkAnimatorSet = new AnimatorSet();
		blinkAnimatorSet.setInterpolator(new AccelerateInterpolator());

		blinkAnimatorSet.play(animator2).with(animator3);
		blinkAnimatorSet.play(animator4).after(animator3);

		blinkAnimatorSet.addListener(new Animator.AnimatorListener()
		{
			// Tracks whether the current run was cancelled; reset on each start so a later start
			// loops again.
			private boolean canceled;

			@Override
			public void onAnimationStart(Animator animation)
			{
				canceled = false;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// AnimatorSet.cancel also fires onAnimationEnd after onAnimationCancel, so this
				// flag is what keeps the loop from restarting once invisiGoDesicri cancels it.
				if(!canceled)
				{
					blinkAnimatorSet.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				canceled = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});
	}

	/**
	 * Fades only the inflated content; the page view's own alpha is left unchanged.
	 */
	@Override
	public void setAlpha(float value)
	{
		rootLayout.setAlpha(value);
	}

	public void visiGoDescir()
	{
		goDescribeIcon.setVisibility(View.VISIBLE);
		blinkAnimatorSet.start();
	}

	public void invisiGoDesicri()
	{
		blinkAnimatorSet.cancel();
		goDescribeIcon.setVisibility(View.GONE);
	}

	/**
	 * Updates only the join-state text; the counts keep their current text.
	 */
	public void setCircleState(String state)
	{
		if("1".equals(state)) /**"1" 表示已加入当前圈子*/
		{
			joinStateText.setText("你已加入");
		}
		else
		{
			joinStateText.setText("尚未加入");
		}
	}

	public void setData(String state, String num, String threadNum)
	{
		if("1".equals(state)) /**"1" 表示已加入当前圈子*/
		{
			joinStateText.setText("你已加入");
		}
		else
		{
			joinStateText.setText("尚未加入");
		}

		// An empty or null count leaves the previous text in place.
		if(!TextUtils.isEmpty(num))
		{
			numText.setText(num);
		}

		if(!TextUtils.isEmpty(threadNum))
		{
			threadNumText.setText(threadNum);
		}
	}
}
