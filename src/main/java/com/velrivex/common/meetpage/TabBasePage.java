/*
 * Base for pages switched by tabs. It holds a title that defaults to "tag" and an empty loadDatas
 * hook that subclasses override to load their content.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.util.AttributeSet;

import com.velrivex.framework.BasePage;

/**tab 切换page父类
 * */
public class TabBasePage extends BasePage
{

	public String mTitle="tag";

	public TabBasePage(Context context)
	{
		super(context);
	}

	public TabBasePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TabBasePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setTitle(String title){
		mTitle=title;
	}

	public void loadDatas(){

	}
}
