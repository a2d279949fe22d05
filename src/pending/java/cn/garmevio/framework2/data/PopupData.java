/*
 * Holds the parameters of a popup jump: the site class to show as a popup, its parameters and the
 * animator set.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

/**
 * 弹窗
 */
public class PopupData extends SiteJumpData
{
	/**
	 * 要弹出的界面的钩子类
	 */
	public Class<? extends BaseSite> popupSiteClass;

	/**
	 * 进入要跳转到的界面时的参数
	 */
	public HashMap<String, Object> siteParams;

	/**
	 * 控制页面动画的动画集
	 */
	public AnimatorHolder animatorHolder;

	/**
	 * Sets only the jump type and leaves the fields null for the caller to fill.
	 */
	public PopupData()
	{
		super(SiteJumpType.popup);
	}

	/**
	 * Stores each argument as given; the context goes into the inherited field.
	 */
	public PopupData(Context context, Class<? extends BaseSite> popupSiteClass, HashMap<String, Object> siteParams, AnimatorHolder animatorHolder)
	{
		super(SiteJumpType.popup);

		this.context = context;
		this.popupSiteClass = popupSiteClass;
		this.siteParams = siteParams;
		this.animatorHolder = animatorHolder;
	}
}
