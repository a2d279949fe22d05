/*
 * Holds the parameters of a backTo jump: the site class to return to, the parameters for it and
 * the animator set, with the context kept in the base class.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

/**
 * 返回到
 */
public class BackToData extends SiteJumpData
{
	/**
	 * 要返回到的界面的钩子类
	 */
	public Class<? extends BaseSite> backSiteClass;

	/**
	 * 进入要跳转到的界面时的参数
	 */
	public HashMap<String, Object> siteParams;

	/**
	 * 控制页面动画的动画集
	 */
	public AnimatorHolder animatorHolder;

	/**
	 * Sets only the jump type and leaves every field null for the caller to set.
	 */
	public BackToData()
	{
		super(SiteJumpType.backTo);
	}

	/**
	 * Stores each argument as given; the context goes into the field inherited from SiteJumpData.
	 */
	public BackToData(Context context, Class<? extends BaseSite> backSiteClass, HashMap<String, Object> siteParams, AnimatorHolder animatorHolder)
	{
		super(SiteJumpType.backTo);

		this.context = context;
		this.backSiteClass = backSiteClass;
		this.siteParams = siteParams;
		this.animatorHolder = animatorHolder;
	}
}
