/*
 * Compound view that, when built from XML, inflates the share_picture layout into itself as its
 * children.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

public class New_View extends LinearLayout
{
	public New_View(Context context, AttributeSet attrs)
	{

		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.share_picture,this,true);
	}

}
