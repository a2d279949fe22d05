/*
 * Shows the chat "more" panel: a white row of icon buttons that reports a tap through
 * OnItemChooseListener as one of the CHOOSE_ constants. Only the album and camera buttons are
 * visible; the true-words button is built and wired but set to GONE. The album and camera icon
 * sets depend on Community.appType, which is read once when the views are built, so a later change
 * to it does not swap the icons.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;

public class ChooseMoreList extends RelativeLayout
{
	/**
	 * The choice codes are distinct bits (1, 2 and 4), but the click listener passes exactly one
	 * per tap, never a combination.
	 */
	public final static int CHOOSE_ALBUM = 1;
	public final static int CHOOSE_CAMERA = 1 << 1;
	public final static int CHOOSE_TRUEWORDS = 1 << 2;
	
	private LinearLayout contentLayout;
	private IconButton trueWordsButton;
	private IconButton albumButton;
	private IconButton cameraButton;
	private OnItemChooseListener listener;
	
	/**
	 * Buttons are told apart by object identity. A tap reaches the listener only after
	 * setOnItemChooseListener has been called; a tap before that is dropped.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			if(v == albumButton)
			{
				if(listener != null)
				{
					listener.onItemChoose(CHOOSE_ALBUM);
				}
			}
			else if(v == cameraButton)
			{
				if(listener != null)
				{
					listener.onItemChoose(CHOOSE_CAMERA);
				}
			}
			else if(v == trueWordsButton)
			{
				if(listener != null)
				{
					listener.onItemChoose(CHOOSE_TRUEWORDS);
				}
			}
		}
	};
	
	public ChooseMoreList(Context context)
	{
		super(context);
		
		initViews(context);
	}
	
	private void initViews(Context context)
	{
		setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, lp);
		
		
		LinearLayout.LayoutParams hLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 54 top margin spaces the row of icons from the panel's upper edge.
		hLp.weight = 1.0f;
		hLp.topMargin = Utils.getScaledPixel(54);
		LinearLayout horizonLayout = new LinearLayout(context);
		horizonLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.addView(horizonLayout, hLp);
		
		LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// With a weight of 1 each, the visible buttons split the row's spare width evenly. The
		// true-words button's 48 left margin and its share count only when it is made visible,
		// since a GONE view takes no space.
		leftLp.leftMargin = Utils.getScaledPixel(48);
		leftLp.weight = 1.0f;
		leftLp.gravity = Gravity.CENTER;
		trueWordsButton = new IconButton(context);
		// Making it visible is enough to offer the option, since its click is already wired to
		// CHOOSE_TRUEWORDS.
		trueWordsButton.setVisibility(View.GONE);
		trueWordsButton.setOrientation(LinearLayout.VERTICAL);
		trueWordsButton.setText("真心话");
		trueWordsButton.setTextColor(0xff999999);
		trueWordsButton.setButtonImage(R.drawable.chatpage_more_truewords_normal, R.drawable.chatpage_more_truewords_hover);
		trueWordsButton.setOnClickListener(clickListener);
		horizonLayout.addView(trueWordsButton, leftLp);
		
		LinearLayout.LayoutParams albumLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		albumLp.weight = 1.0f;
		albumLp.gravity = Gravity.CENTER;
		albumButton = new IconButton(context);
		albumButton.setOrientation(LinearLayout.VERTICAL);
		albumButton.setText("相册");
		albumButton.setTextColor(0xff999999);
		// Community.appType == 3 selects the _jane icons. The same test picks the camera icons
		// below, so keep the two in step.
		if(Community.appType == 3)
			albumButton.setButtonImage(R.drawable.chatpage_more_image_nromal_jane, R.drawable.chatpage_more_image_hover_jane);
		else
			albumButton.setButtonImage(R.drawable.chatpage_more_image_nromal, R.drawable.chatpage_more_image_hover);
		albumButton.setOnClickListener(clickListener);
		horizonLayout.addView(albumButton, albumLp);
		
		LinearLayout.LayoutParams cameraLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cameraLp.weight = 1.0f;
		cameraLp.gravity = Gravity.CENTER;
		cameraButton = new IconButton(context);
		cameraButton.setOrientation(LinearLayout.VERTICAL);
		cameraButton.setText("相机");
		cameraButton.setTextColor(0xff999999);
		if(Community.appType == 3)
			cameraButton.setButtonImage(R.drawable.chatpage_more_camera_normal_jane, R.drawable.chatpage_more_camera_hover_jane);
		else
			cameraButton.setButtonImage(R.drawable.chatpage_more_camera_normal, R.drawable.chatpage_more_camera_hover);
		cameraButton.setOnClickListener(clickListener);
		horizonLayout.addView(cameraButton, cameraLp);
	}
	
	/**
	 * This replaces any earlier listener, and passing null turns the callbacks off.
	 */
	public void setOnItemChooseListener(OnItemChooseListener listener)
	{
		this.listener = listener;
	}
	
	public interface OnItemChooseListener
	{
		/**
		 * type is one of CHOOSE_ALBUM, CHOOSE_CAMERA or CHOOSE_TRUEWORDS.
		 */
		public void onItemChoose(int type);
	}
	
	
}
