/*
 * Base for pages built as FrameLayouts. The constructor runs a fixed sequence: preInit, layout
 * inflation, ButterKnife binding, initData, initViews, then initListeners. onClose undoes the
 * binding. Every IPage lifecycle, result and key callback here returns false, and subclasses
 * override only the ones they need.
 */
package cn.garmevio.jane.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.garmevio.pageframework.IPage;

/**
 * 新页面继承基类
 */
public abstract class BasePage extends FrameLayout implements BaseViewInterface, IPage{
	protected Context context;

	private Unbinder unbinder;

	public BasePage(Context context) {
		// Pages created through this constructor receive a null bundle in initData.
		this(context, null);
	}

	public BasePage(Context context, Bundle bundle) {
		super(context, null);
		this.context = context;

		// These hooks run inside the constructor, before any subclass field initializers, so
		// overrides must not depend on such fields.
		preInit();
		// The default id of zero skips inflation and leaves the page without child views.
		if (getLayoutId() != 0) {
			addView(inflate(this.context, getLayoutId(), null));
		}
		// Binding after inflation lets ButterKnife find the inflated child views.
		unbinder = ButterKnife.bind(this);
		initData(bundle);
		initViews();
		initListeners();
	}

	/**
	 * IPage传参数是bundle，在此方法之后执行读取bundle参数
	 */
	protected void preInit(){
	}

	protected void initData(Bundle bundle) {

	}

	/**
	 * 初始化view时被调用
	 */
	public void initViews() {
	}

	/**
	 *  初始化监听器时被调用
	 */
	public void initListeners() {
	}

	/**
	 * 获得view的layoutId
	 * @return layout_id
	 */
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public void onClose() {
		if (unbinder != null) {
			unbinder.unbind();
			// Clearing the field makes a second onClose do nothing.
			unbinder = null;
		}
	}

	@Override
	public boolean handleBack(){
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
