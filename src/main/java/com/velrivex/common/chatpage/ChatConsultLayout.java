/*
 * Lays out a white consult-message card 475 scaled pixels wide and centred vertically. It holds a
 * 140-square cover image on the left and a text column on the right, with a grey title of up to
 * three lines at the top and a red price at the bottom. All views are built once in the
 * constructor, and the fields keep the image and text views for later filling.
 */
package com.velrivex.common.chatpage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.entity.MQTTChatMsg;

public class ChatConsultLayout extends RelativeLayout
{
	private ImageView coverImage;
	private TextView titleView;
	private TextView priceView;
	
	private MQTTChatMsg consultMsg;
	
	public ChatConsultLayout(Context context)
	{
		super(context);
		
		initViews(context);
	}
	
	private void initViews(Context context)
	{		
		// 消息View
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(Utils.getScaledPixel(475), RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLp.addRule(CENTER_VERTICAL);
		LinearLayout consultLayout = new LinearLayout(context);
		// The 18 left and 10 right padding, the 140 image and the column's 20 left margin leave
		// the text column at most 475 − 18 − 10 − 140 − 20 = 287 scaled pixels.
		consultLayout.setPadding(Utils.getScaledPixel(18), Utils.getScaledPixel(20), Utils.getScaledPixel(10), Utils.getScaledPixel(20));
		consultLayout.setBackgroundColor(Color.WHITE);
		this.addView(consultLayout, contentLp);
		
		// 照片
		LinearLayout.LayoutParams photoLp = new LinearLayout.LayoutParams(Utils.getScaledPixel(140), Utils.getScaledPixel(140));
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The light grey background shows as a placeholder for as long as the image view has no
		// picture.
		coverImage.setBackgroundColor(0xffe2e2e2);
		consultLayout.addView(coverImage, photoLp);
		
		// Matching the parent height stretches the column to the row's height, which is at least
		// the image's 140. That lets ALIGN_PARENT_BOTTOM below put the price on the row's lower
		// edge even when the title is short.
		LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutLp.leftMargin = Utils.getScaledPixel(20);
		RelativeLayout layout = new RelativeLayout(context);
		consultLayout.addView(layout, layoutLp);
		
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleView = new TextView(context);
		titleView.setTextColor(0xff666666);
		titleView.setId(R.id.chatpage_title);
		titleView.setMaxLines(3);
		// A title longer than three lines is cut with an ellipsis at its end.
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		layout.addView(titleView, titleLp);
		
		RelativeLayout.LayoutParams priceLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		priceLp.addRule(ALIGN_PARENT_BOTTOM);
		priceView = new TextView(context);
		priceView.setTextColor(0xffff6a6e);
		priceView.setMaxLines(3);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		priceView.setEllipsize(TextUtils.TruncateAt.END);
		layout.addView(priceView, priceLp);
	}
	
	public void setConsultInfo(MQTTChatMsg msg, DnImg mImgReader, MemoryCache mMemoryCache)
	{
	}
	
}
