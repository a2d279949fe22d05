/*
 * Holds the parameters of an openAndClosePopup jump: how many popups to close, whether to keep the
 * current popup, the site class to open with its parameters, and the animator set.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;

import java.util.HashMap;

/**
 * 关闭弹窗, 并打开界面
 */
public class OpenAndClosePopupData extends SiteJumpData
{
	/**
	 * 是否保留当前弹窗界面
	 */
	public boolean keepPopup;

	/**
	 * 要返回几个弹窗
	 */
	public int popupCount;

	/**
	 * 要跳转到的界面的钩子类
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
	 * Sets only the jump type; keepPopup stays false and popupCount stays 0 until they are
	 * assigned.
	 */
	public OpenAndClosePopupData()
	{
		super(SiteJumpType.openAndClosePopup);
	}

	/**
	 * Copies each argument into its field as given, with the context going into the field
	 * inherited from SiteJumpData.
	 */
	public OpenAndClosePopupData(Context context, boolean keepPopup, int popupCount, Class<? extends BaseSite> openSiteClass, HashMap<String, Object> siteParams, AnimatorHolder animatorHolder)
	{
		super(SiteJumpType.openAndClosePopup);

		this.context = context;
		this.keepPopup = keepPopup;
		this.popupCount = popupCount;
		this.openSiteClass = openSiteClass;
		this.siteParams = siteParams;
		this.animatorHolder = animatorHolder;
	}
}
