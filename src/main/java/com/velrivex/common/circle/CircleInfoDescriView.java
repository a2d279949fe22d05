/*
 * Shows a circle's description text, or a default placeholder when there is none; both views come
 * from one inflated layout, and setContent and setDefaultView switch which one is visible.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;

public class CircleInfoDescriView extends BasePage
{
	private RelativeLayout rootLayout;

	private TextView descriptionText;
	private TextView defaultText;

	public CircleInfoDescriView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}

	public CircleInfoDescriView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public CircleInfoDescriView(Context context)
	{
		super(context);
		loadPids(context);
	}

	private void loadPids(Context context)
	{
		// Inflated without a parent and then added, so the layout root's own layout params are not
		// applied here.
		rootLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.circle_info_descri_layout, null);
		addView(rootLayout);
		descriptionText = (TextView)rootLayout.findViewById(R.id.circle_descri_tv);
		defaultText = (TextView)rootLayout.findViewById(R.id.default_text);
	}

	public void setContent(String text)
	{
		descriptionText.setText(text);
		descriptionText.setVisibility(VISIBLE);
		// INVISIBLE rather than GONE keeps both views' space, so switching between them does not
		// change the layout size.
		defaultText.setVisibility(INVISIBLE);
	}

	public void setDefaultView()
	{
		descriptionText.setVisibility(INVISIBLE);
		defaultText.setVisibility(VISIBLE);
	}
}
