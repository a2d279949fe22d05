/*
 * Privacy settings page built by inflating the mypage_private_manager layout. Each constructor
 * runs loadPids, which inflates the layout before initMoreButton uses the title bar. The title
 * bar's back button closes the page, and the blacklist row routes its clicks to this class's
 * onClick, which may open the blacklist page. A home-style more button is added only when
 * Community.appType is not 1.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.ViewOnClickAction;

/**
 * 隐私管理页面
 */
public class PrivacyManagerPage extends BasePage implements View.OnClickListener
{
	private LayoutInflater inflater;
	private TitleBarView titleBar;
	private LinearLayout blacklistLayout;
	
	public PrivacyManagerPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}
	
	public PrivacyManagerPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}
	
	public PrivacyManagerPage(Context context)
	{
		super(context);
		loadPids(context);
	}
	
	private void loadPids(Context context){
		setBackgroundColor(0xfff5f5f5);
		initViews();
		initMoreButton();

	}
	
	/**
	 * 初始化更多按钮
	 */
	private void initMoreButton() {
		// When appType is 1, the more button keeps whatever visibility and icon the layout gives
		// it.
		if(Community.appType != 1) {
			titleBar.setMoreBtnVisibility(true);
			titleBar.setBtnMoreIcon(R.drawable.framework_home_icon);
			titleBar.setOnMoreBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears all popups, including this page, before onBack runs, so the back step
					// does not act on this page.
					CommunityLayout.main.clearPopups();
					CommunityLayout.main.onBack();
				}
			});
		}
	}
	
	private void initViews()
	{
		inflater = LayoutInflater.from(getContext());
		// Inflating with a null parent ignores the layout params on the root of the XML, so
		// addView gives the root default params.
		View view = inflater.inflate(R.layout.mypage_private_manager, null);
		addView(view);
		
		// Both views come from the inflated layout by id, so the ids must exist in
		// mypage_private_manager.
		titleBar = (TitleBarView) view.findViewById(R.id.title_private_page);
		titleBar.setTitle("隐私管理");
		
		blacklistLayout = (LinearLayout) view.findViewById(R.id.layout_heimingdan);
		blacklistLayout.setOnClickListener(this);
		
		titleBar.setOnBackBtnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CircleShenCeStat.trackEventRes(R.string.社区设置_我的_社区设置_隐私管理页面_点击返回);
				CommunityLayout.main.closePopupPage(PrivacyManagerPage.this);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// The tap is tracked before the permission check, so it is counted even when the blacklist
		// page is not opened.
		if (v.getId() == R.id.layout_heimingdan)
		{
			CircleShenCeStat.trackEventRes(R.string.社区设置_我的_社区设置_隐私管理页面_点击黑名单);
			if (ViewOnClickAction.checkPermission(R.integer.我的_设置_隐私管理_黑名单页面)) {
				IPage page = PageLoader.createPage(1280247, getContext());
				CommunityLayout.main.showPopupAnimated(page, true);
			}
		}
	}
}
