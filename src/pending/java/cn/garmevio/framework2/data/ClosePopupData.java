/*
 * Holds the parameters of a closePopup jump: the parameters passed back on closing, how many
 * popups to close and the animator set.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;

import java.util.HashMap;

/**
 * 关闭弹窗
 */
public class ClosePopupData extends SiteJumpData
{
	/**
	 * 关闭弹窗时传递的参数
	 */
	public HashMap<String, Object> popupParams;

	/**
	 * 要返回几个弹窗
	 */
	public int popupCount;

	/**
	 * 控制页面动画的动画集
	 */
	public AnimatorHolder animatorHolder;

	/**
	 * Sets only the jump type; popupCount stays 0 until it is assigned.
	 */
	public ClosePopupData()
	{
		super(SiteJumpType.closePopup);
	}

	/**
	 * Stores the arguments unchanged, with the context going into the inherited field.
	 */
	public ClosePopupData(Context context, HashMap<String, Object> popupParams, int popupCount, AnimatorHolder animatorHolder)
	{
		super(SiteJumpType.closePopup);

		this.context = context;
		this.popupParams = popupParams;
		this.popupCount = popupCount;
		this.animatorHolder = animatorHolder;
	}
}
