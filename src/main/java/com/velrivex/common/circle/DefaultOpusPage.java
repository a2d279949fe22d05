/*
 * Builds in code a fallback page for content that has been deleted. It has a gray background, a
 * top bar with a back button and a fixed title, and a centered icon with a notice text below it.
 * All constructors run loadPids, which lays out the views before wiring the back button, because
 * bindListeners uses the backButton that buildTopBar creates. Tapping back calls
 * CommunityLayout.instance.onBack().
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

/**
 * <p>Title: DefaultOpusPage</p>
 * <p>Description: 默认二级界面布局</p>
 */
public class DefaultOpusPage extends BasePage {
	private ImageView backButton;
	private TextView titleView;

	private static final int MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
	private static final int WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
	public DefaultOpusPage(Context context) {
		super(context);
		loadPids(context);
	}

	public DefaultOpusPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public DefaultOpusPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	private void loadPids(Context context){
		//设置背景色
		this.setBackgroundColor(0xffededed);
		buildTopBar(context);
		bindListeners(context);
	}
	
	private void buildTopBar(Context context){
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout topBar = new RelativeLayout(context);
		topBar.setId(R.id.circle_default_opus_layout);
		topBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		topBar.setLayoutParams(params);
		this.addView(topBar);
		
		// The back button is aligned to the left of the bar, and the title is centered inside it.
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton = new ImageView(context);
		backButton.setImageResource(R.drawable.framework_back_btn);
		topBar.addView(backButton,backParams);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView = new TextView(context);
		titleView.setText("秀详情");
		titleView.setTextColor(0xff666666);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		topBar.addView(titleView,titleParams);
		
		// The icon is added to the page rather than the top bar, so it centers in the whole page.
		RelativeLayout.LayoutParams layparams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		layparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView logoImageView = new ImageView(context);
		logoImageView.setImageResource(R.drawable.delete_thread_default_icon);
		// The id has to be set here because tipParams reads it for the BELOW rule.
		logoImageView.setId(R.id.circle_default_opus_icon);
		logoImageView.setLayoutParams(layparams);
		this.addView(logoImageView);
		
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		// The notice sits 42dp below the icon, centered horizontally.
		tipParams.topMargin = Utils.scaleDp(42);
		tipParams.addRule(RelativeLayout.BELOW, logoImageView.getId());
		tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		TextView tvTip = new TextView(context);
		tvTip.setText("该内容已删除");
		tvTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tvTip.setLayoutParams(tipParams);
		this.addView(tvTip);
	}
	
	private void bindListeners(Context context){
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommunityLayout.instance.onBack();
			}
		});
	}

}
