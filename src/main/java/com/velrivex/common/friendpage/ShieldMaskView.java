/*
 * Full-cover mask of translucent black, with a 60dp shield icon centred above a white 13dp text
 * label and an 18dp gap between them.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 * 显示一个已被屏蔽的标签
 */

public class ShieldMaskView extends LinearLayout
{
	private ImageView icon;
	private TextView label;

	public ShieldMaskView(Context context)
	{
		this(context, null);
	}

	public ShieldMaskView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ShieldMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.initView(context);
	}

	private void initView(Context context)
	{
		//背景
		this.setBackgroundColor(0xB2000000);

		// Vertical orientation with centre gravity stacks the icon above the label in the middle
		// of the view.
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);

		//盾牌图片
		icon = new ImageView(context);
		LayoutParams lp = new LayoutParams(Utils.scaleDp(60), Utils.scaleDp(60));
		icon.setImageResource(R.drawable.shield_icon);
		this.addView(icon, lp);

		//说明文字
		label = new TextView(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.scaleDp(18);
		label.setTextColor(0xFFFFFFFF);
		// Size is in dip units, so it does not follow the user's font scale setting.
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		this.addView(label, lp);

	}
}
