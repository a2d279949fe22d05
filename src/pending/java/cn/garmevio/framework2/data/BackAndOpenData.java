/*
 * Holds the parameters of a backAndOpen jump: the site class to go back to, the site class to open
 * afterwards with its parameters, and the animator set, plus the context kept in the SiteJumpData
 * base.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

/**
 * 返回后打开
 */
public class BackAndOpenData extends SiteJumpData
{
	/**
	 * 要退回到的界面的钩子类
	 */
	public Class<? extends BaseSite> backSiteClass;

	/**
	 * 要重新打开的界面的钩子类
	 */
	public Class<? extends BaseSite> openSiteClass;

	/**
	 * 进入要跳转到的界面时的参数
	 */
	public HashMap<String, Object> siteParams;

	/**
	 * 控制页面动画的动画集
	 */
	public AnimatorHolder animatorHolder;

	/**
	 * Sets only the jump type; the public fields stay null until the caller fills them in.
	 */
	public BackAndOpenData()
	{
		super(SiteJumpType.backAndOpen);
	}

	/**
	 * Sets the jump type and stores each argument as given, with the context going into the
	 * inherited field.
	 */
	public BackAndOpenData(Context context, Class<? extends BaseSite> backSiteClass, Class<? extends BaseSite> openSiteClass,
						   HashMap<String, Object> siteParams, AnimatorHolder animatorHolder)
	{
		super(SiteJumpType.backAndOpen);

		this.context = context;
		this.backSiteClass = backSiteClass;
		this.openSiteClass = openSiteClass;
		this.siteParams = siteParams;
		this.animatorHolder = animatorHolder;
	}
}
