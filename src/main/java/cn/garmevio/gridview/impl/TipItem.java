/*
 * Builds a placeholder grid cell that shows an icon above a centred line of white text. The icon
 * area stacks a main icon and a badge at the same centre, so the badge sits over the main icon.
 * setTipByPage sets the cell's size and picks a show method by page id. Each show method then
 * swaps the text, the main icon image and size, and the badge's visibility.
 */
package cn.garmevio.gridview.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.Utils;

/**
 * 自定义GridView的TipViewitem
 */

public class TipItem extends RelativeLayout {

	/**
	 * A vertical stack centred in this layout, holding iconLayout above tipText.
	 */
	private LinearLayout container;
	
	public TextView tipText;
	private RelativeLayout iconLayout;
	/**
	 * Both are centred in iconLayout, so the badge is drawn over the middle of the main icon.
	 */
	private ImageView mainIcon,badgeIcon;
	
	/**
	 * Shown from initViews until a show method replaces it.
	 */
	private String defaultTip = "亲,明信片模板最多支持6张拼图哦~\n去试试其他风格模板吧";
	private String noTemplateTip = "亲，该类型没有适用的模板了~\n去试试其他风格模板吧";
	private String singlePicTip = "此分类只支持1张图片哦";
	private String noHistoryTip = "没有历史记录哦";
	private String draftTip = "没编辑完成的稿件\n可以先暂存到草稿箱哦!";
	
	private String downloadedTip = "你已下载完此分类素材\n去其他分类看看吧";
	
	private Context context;
	/**
	 * Always this view, set in the constructor.
	 */
	private RelativeLayout root;

	public TipItem(Context context) {
		super(context);
		this.context = context;
		this.root = this;
		// Runs after context is assigned, because initViews builds every child from that field.
		initViews();
	}

	/**
	 * Each call adds a new set of child views to this layout.
	 */
	public void initViews() {
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		addView(container, containerLp);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.CENTER;
		
		iconLayout = new RelativeLayout(context);
		
		container.addView(iconLayout, iconParams);
		// The main icon starts as a 176 real-pixel square. Template and download tips shrink it to
		// 107, and showUnfinishedTip restores 176.
		LayoutParams mainIconParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(176), Utils.getRealPixel(176));
		mainIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mainIcon = new ImageView(context);
		// This is the same image pair that showUnfinishedTip puts back.
		mainIcon.setImageResource(2130838388);
		iconLayout.addView(mainIcon, mainIconParams);
		
		LayoutParams badgeIconParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(72), Utils.getRealPixel(72));
		badgeIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		badgeIcon = new ImageView(context);
		badgeIcon.setImageResource(2130838382);
		iconLayout.addView(badgeIcon,badgeIconParams);

		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tipParams.gravity = Gravity.CENTER_HORIZONTAL;
		tipParams.topMargin = Utils.getRealPixel(28);

		tipText = new TextView(context);
		tipText.setText(defaultTip);
		tipText.setTextSize(15);
		tipText.setClickable(false);
		tipText.setTextColor(Color.WHITE);
		tipText.setSelected(false);
		tipText.setGravity(Gravity.CENTER);
		tipText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		container.addView(tipText, tipParams);
	}

	public void showTemplateTip(int pageBtn, int pageId) {

		// Indexed by pageBtn: index 2 and index 6 get their own texts, and every other index gets
		// noTemplateTip. The lookup has no range check, so a pageBtn outside 0..6 throws
		// ArrayIndexOutOfBoundsException.
		String[] tips = new String[]{noTemplateTip,
				noTemplateTip,
				singlePicTip,
				noTemplateTip,
				noTemplateTip,
				noTemplateTip,
				noHistoryTip};
		tipText.setText(tips[pageBtn]);
		
		// This view is a grid item, so it needs AbsListView.LayoutParams. The width fills the grid
		// and the height is Utils.getScreenHeight() minus Utils.getRealPixel(150) and Utils.getRealPixel(107).
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight()-Utils.getRealPixel(150)-Utils.getRealPixel(107)));
		root.setVisibility(View.VISIBLE);
		
		iconLayout.setVisibility(View.VISIBLE);
		// Template tips never show the badge.
		badgeIcon.setVisibility(View.GONE);
		tipText.setVisibility(View.VISIBLE);
		
		// Seven images, matched to tips by the same pageBtn index.
		int[] main_icons = new int[]{
				2130838117,
				2130838114,
				2130838112,
				2130838116,
				2130838110,
				2130838115,
				2130838113};
		if(pageBtn>=0&&pageBtn<main_icons.length){

			// The cast holds because initViews added mainIcon to a RelativeLayout with
			// RelativeLayout.LayoutParams.
			RelativeLayout.LayoutParams mainIconParams = (RelativeLayout.LayoutParams) mainIcon.getLayoutParams();
			if(pageBtn==6||pageBtn==2){

				mainIconParams.width = Utils.getRealPixel(107);
				mainIconParams.height = Utils.getRealPixel(107);

			}else{

				mainIconParams.width = Utils.getRealPixel(107);
				mainIconParams.height = Utils.getRealPixel(107);
			}
			// Changing the width and height fields alone does not relayout the view;
			// setLayoutParams applies them.
			mainIcon.setLayoutParams(mainIconParams);
			mainIcon.setImageResource(main_icons[pageBtn]);

			iconLayout.setVisibility(View.VISIBLE);
			badgeIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置分类提示
	 * @param pageId 0模板 1下载 2草稿
	 */
	public void setTipByPage(int pageId,int pageBtn,int CurrentID){

		PLog.debug("why113","setTipViewTextVISIBLE(mPageId = "+pageId+"\u3000mThemeBtn\u3000=\u3000"+pageBtn+" mPicNum = "+CurrentID);
		// showTemplateTip and showDownloadedTip set these params again, but the unfinished tip
		// relies on this call.
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight()-Utils.getRealPixel(150)-Utils.getRealPixel(107)));
		// Page 0 shows template tips and page 1 shows download tips; 2 and any other value show
		// the draft tip. For example, (1, 3, x) shows download image 3 with downloadedTip.
		switch(pageId){

			case 0:

				showTemplateTip(pageBtn, CurrentID);
				break;
			case 1:
				showDownloadedTip(pageBtn, CurrentID);
				break;
			case 2:

				showUnfinishedTip();
				break;

			default:
				showUnfinishedTip();
				break;
		}
	}

	/**
	 * Restores both images, the main icon's size and the badge's visibility.
	 */
	public void showUnfinishedTip(){

		// Unlike the other show methods, this one leaves root's visibility and layout params to
		// the caller.
		iconLayout.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams mainIconParams = (RelativeLayout.LayoutParams) mainIcon.getLayoutParams();
		mainIconParams.width = Utils.getRealPixel(176);
		mainIconParams.height = Utils.getRealPixel(176);
		mainIcon.setLayoutParams(mainIconParams);
		mainIcon.setImageResource(2130838388);
		badgeIcon.setImageResource(2130838382);
		badgeIcon.setVisibility(View.VISIBLE);

		tipText.setText(draftTip);
		tipText.setVisibility(View.VISIBLE);
	}

	public void showDownloadedTip(int pageBtn, int CurrentID) {

		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight()-Utils.getRealPixel(150)-Utils.getRealPixel(107)));
		root.setVisibility(View.VISIBLE);

		// Six images, so a pageBtn outside 0..5 skips the block below. The icon then keeps its
		// earlier state, for example the 176-pixel icon and visible badge left by
		// showUnfinishedTip.
		int[] main_icons = new int[]{
				2130838117,
				2130838114,
				2130838111,
				2130838116,
				2130838110,
				2130838115};
		if(pageBtn>=0&&pageBtn<main_icons.length){

			RelativeLayout.LayoutParams mainIconParams = (RelativeLayout.LayoutParams) mainIcon.getLayoutParams();
			if(pageBtn==6||pageBtn==2){

				mainIconParams.width = Utils.getRealPixel(107);
				mainIconParams.height = Utils.getRealPixel(107);

			}else{

				mainIconParams.width = Utils.getRealPixel(107);
				mainIconParams.height = Utils.getRealPixel(107);
			}
			mainIcon.setLayoutParams(mainIconParams);
			mainIcon.setImageResource(main_icons[pageBtn]);

			iconLayout.setVisibility(View.VISIBLE);
			badgeIcon.setVisibility(View.GONE);
		}
		// The text changes whatever pageBtn is, even when the icon block was skipped.
		tipText.setText(downloadedTip);
		tipText.setVisibility(View.VISIBLE);
	}
}
