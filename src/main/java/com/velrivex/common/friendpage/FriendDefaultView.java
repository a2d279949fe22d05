/*
 * Empty-state view for the friend feed. It is a vertical column on a light grey background,
 * holding an icon and three centred lines of text: no followed friends have posted yet, a short
 * line of encouragement, and a prompt to follow people. Each child is centred horizontally with
 * its own scaled top margin, and the icon's large margin pushes the whole block down the screen.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class FriendDefaultView extends LinearLayout {

	private int matchWidth = LayoutParams.MATCH_PARENT;
	/**
	 * Holds WRAP_CONTENT. It is used for both icon dimensions and for the height of each text
	 * view.
	 */
	private int wrapHeight = LayoutParams.WRAP_CONTENT;

	private ImageView icon;
	private TextView title;
	private TextView subtitle;
	private TextView hint;


	public FriendDefaultView(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context context) {
		setBackgroundColor(0xfff0f0f0);
		setOrientation(VERTICAL);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(wrapHeight, wrapHeight);
		icon = new ImageView(context);
		iconParams.topMargin = Utils.scalePx(300);
		icon.setImageResource(R.drawable.friend_opus_default_tips_icon);
		iconParams.gravity = Gravity.CENTER;
		addView(icon, iconParams);

		// Each text view gets a fixed scaled width of 400 with centred gravity, so long lines wrap
		// inside that width and stay centred.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(Utils.scalePx(400), wrapHeight);
		title = new TextView(context);
		title.setTextColor(0xff000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		title.setText("还没有关注的朋友发布状态!");
		title.setGravity(Gravity.CENTER);
		titleParams.gravity = Gravity.CENTER;
		titleParams.topMargin = Utils.scalePx(28);
		addView(title, titleParams);

		LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(Utils.scalePx(400), wrapHeight);
		subtitle = new TextView(context);
		subtitle.setTextColor(0xff999999);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		subtitle.setText("没有人是一座孤岛:");
		subtitle.setGravity(Gravity.CENTER);
		subtitleParams.gravity = Gravity.CENTER;
		subtitleParams.topMargin = Utils.scalePx(30);
		addView(subtitle, subtitleParams);

		LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(Utils.scalePx(400), wrapHeight);
		hint = new TextView(context);
		hint.setTextColor(0xff999999);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		hint.setText("快去 [遇见] 关注那些你感兴趣的人吧!");
		hint.setGravity(Gravity.CENTER);
		hintParams.gravity = Gravity.CENTER;
		hintParams.topMargin = Utils.scalePx(8);
		addView(hint, hintParams);
	}


}
