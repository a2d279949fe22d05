/*
 * Builds the album list's pop-up menu with four buttons: top, rename, delete and info. Each button
 * gets a listener that receives this window, so those actions can reach its state.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

/**
 * 相册列表更多按钮上拉窗口
 */
public class MoreFunctionWindow2 extends MoreFunctionWindow
{
	MoreFunctionWindow2$DeleteCallback deleteCallback;

	/**
	 * Passes null for all five parent arguments, but initView calls methods on context, so context
	 * must be non-null before initView runs.
	 */
	protected MoreFunctionWindow2()
	{
		super(null,null,null,null,null);
	}
	/**
	 * 重写父类：初始化窗口内各控件
	 */
	@Override
	protected void initView()
	{
		loadFolderInfos();
		//获取屏幕WindowManager
		windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(CloudAlbumConfig.moreWindowLayout, null);
		renameButton = (Button) menuView.findViewById(CloudAlbumConfig.moreWindowRenameButton);
		infoButton = (Button) menuView.findViewById(CloudAlbumConfig.moreWindowInfoButton);
		deleteButton = (Button) menuView.findViewById(CloudAlbumConfig.moreWindowDeleteButton);
		topButton = (Button) menuView.findViewById(CloudAlbumConfig.moreWindowTopButton);
		
		// All four buttons share this one LayoutParams object, so each is screen-wide and a
		// twelfth of the screen tall. For example, 1000 pixels tall truncates to 83. Changing the
		// object later changes all four buttons.
		ViewGroup.LayoutParams layoutParams = topButton.getLayoutParams();
		layoutParams.width = windowManager.getDefaultDisplay().getWidth();
		layoutParams.height = windowManager.getDefaultDisplay().getHeight()/12;
		topButton.setLayoutParams(layoutParams);
		topButton.setOnClickListener(new AlbumTopClickListener2(this));
		renameButton.setLayoutParams(layoutParams);
		//相册重命名
		renameButton.setOnClickListener(new AlbumRenameClickListener2(this));
		deleteButton.setLayoutParams(layoutParams);
		//相册删除
		deleteButton.setOnClickListener(new AlbumDeleteClickListener2(this));
		infoButton.setLayoutParams(layoutParams);
		infoButton.setOnClickListener(new AlbumInfoClickListener2(this));
		setContentView(menuView);
		// The window spans the screen width and is only as tall as its content.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(CloudAlbumConfig.moreWindowAnimation);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Touches on the menu view go to this dismiss listener, separate from the interceptor set
		// below.
		menuView.setOnTouchListener(new MenuDismissTouchListener2(this));
		setOutsideTouchable(true);
		//当点击PopupWindow窗口顶部区域，触发dismiss
		setTouchInterceptor(new MenuTouchInterceptor2(this));
	}
}
