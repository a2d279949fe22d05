/*
 * Shows a full-screen overlay with a background, a search bar, a publish button and four entry
 * buttons, and opens other pages from it. The constructor inflates the layout, gives every control
 * one shared click listener, and starts an entrance animation in which the buttons rise from a
 * lowered offset. Taps are dispatched by view id. The entry buttons record statistics, check a
 * permission or user flags, then build a page through PageLoader by numeric id and pop it up via
 * CommunityLayout.main. For some users a one-time tag dialog replaces the navigation. The publish
 * button notifies OnCloseListener and then closes the overlay.
 */
package com.velrivex.common.friendbytag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomHomeNoticeDialog;
import com.velrivex.ctrls.listvideocontrol.ListVideoHelper;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class FoundPage extends BasePage {
	/**
	 * Optional callback that stays null until setOnCloseListener is called. The publish handler
	 * checks it for null before use.
	 */
	OnCloseListener closeListener;
	Context context;
	Handler handler = new Handler();
    LayoutInflater inflater;
    RelativeLayout contentView;
    RelativeLayout bgView;
	RelativeLayout searchBar;
	RelativeLayout btnContainer;
	RelativeLayout.LayoutParams layoutParams;
	LinearLayout cupidBtn;
	LinearLayout nearBtn;
	LinearLayout tagFriendBtn;
	LinearLayout groupChatBtn;
	TextView publishBtn;

	/**
	 * The whole view tree is built and animated here, so a listener set afterwards is still in
	 * place before any tap can reach it.
	 */
	public FoundPage(Context context){
		super(context);
		this.context = context;
        initViews();
	}
	public void setOnCloseListener(OnCloseListener closeListener){
		this.closeListener = closeListener;
	}


	/**
	 * Pauses list video playback, then inflates the layout to fill this page. The four buttons are
	 * shifted down by a 40 scaled-dp offset before the animation starts, because
	 * playEntranceAnimation reads getTranslationY() as each button's start value.
	 */
	private void initViews() {
		ListVideoHelper.pause();
		inflater = LayoutInflater.from(context);
		contentView = (RelativeLayout) inflater.inflate(R.layout.found_layout, null);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(contentView, layoutParams);

        BtnClickListener btnClickListener = new BtnClickListener();

		bgView = (RelativeLayout) contentView.findViewById(R.id.aniBGK);
		bgView.setOnClickListener(btnClickListener);

		searchBar = (RelativeLayout) contentView.findViewById(R.id.search_near_topbar);
		searchBar.setOnClickListener(btnClickListener);

		// The container's top margin comes from Utils.scaleWidthPx(322), a reference-width value
		// scaled to the screen.
		btnContainer = (RelativeLayout)contentView.findViewById(R.id.btnContainer);
		((RelativeLayout.LayoutParams)btnContainer.getLayoutParams()).topMargin = Utils.scaleWidthPx(322);


		publishBtn = (TextView)contentView.findViewById(R.id.publish_btn);
		publishBtn.setOnClickListener(btnClickListener);

		//丘比特
		cupidBtn = (LinearLayout) findViewById(R.id.cupidBtn);
		cupidBtn.setTranslationY(Utils.scaleDp(40));
		cupidBtn.setOnClickListener(btnClickListener);

		//附近
		nearBtn = (LinearLayout) findViewById(R.id.nearBtn);
		nearBtn.setTranslationY(Utils.scaleDp(40));
		nearBtn.setOnClickListener(btnClickListener);

		//趣友
		tagFriendBtn = (LinearLayout) findViewById(R.id.tagFriendBtn);
		tagFriendBtn.setTranslationY(Utils.scaleDp(40));
		tagFriendBtn.setOnClickListener(btnClickListener);

		//语音群聊
		groupChatBtn = (LinearLayout) findViewById(R.id.groupChatBtn);
		groupChatBtn.setTranslationY(Utils.scaleDp(40));
		groupChatBtn.setOnClickListener(btnClickListener);

		// This call must stay last, since it uses every view field assigned above along with their
		// preset offsets.
		playEntranceAnimation();
	}

	/**
	 * A null bitmap falls back to the solid colour 0xfff0f0f0. Any other bitmap becomes the
	 * background drawable.
	 */
	public void setGaoSiBgk(Bitmap bm) {
		if(bm != null) {
			bgView.setBackgroundDrawable(new BitmapDrawable(bm));
		} else {
			bgView.setBackgroundColor(0xfff0f0f0);
		}
	}

	/**
	 * A single instance serves all six clickable views and tells them apart by getId().
	 */
	class BtnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Tapping the background outside the buttons closes the overlay.
			if(id == R.id.aniBGK) {
				CommunityLayout.main.closePage(FoundPage.this);
			} else if(id == R.id.search_near_topbar) {
				CircleShenCeStat.trackEventRes(R.string.遇见_发现_遇见_发现页面_点击搜索);
				if(ViewOnClickAction.checkPermission(R.integer.遇见_搜索)){
					IPage page;
					page = PageLoader.createPage(1280027,getContext());
					page.callMethod("setSearchType", 1);
					CommunityLayout.main.showPopupWith(page, false, false);
				}
				Utils.hideKeyboardContext(context);
			} else if(id == R.id.cupidBtn) {
				TongJi.trackEventById(R.integer.遇见_丘比特页);
				CircleShenCeStat.trackEventRes(R.string.遇见_发现_遇见_发现页面_点击丘比特);
				// The dialog replaces navigation only when all three hold: the role is "*", the
				// popup flag is false, and the tips flag is "1". showTagDialog flips both flags,
				// so the next tap on this button navigates to the page.
				if ("*".equals(Configure.getUserRole()) && !Configure.isHasPopuped() && "1".equals(Configure.getShowTagTips())) {//添加卖萌的tag
					showTagDialog();
				}else {
					IPage page = PageLoader.createPage(1280024, getContext());
					CommunityLayout.main.popupPage(page, 3);
				}
				Utils.hideKeyboardContext(context);
			} else if(id == R.id.nearBtn) {
				TongJi.trackEventById(R.integer.遇见_附近页);
				CircleShenCeStat.trackEventRes(R.string.遇见_发现_遇见_发现页面_点击附近);
				if ("*".equals(Configure.getUserRole()) && !Configure.isHasPopuped() && "1".equals(Configure.getShowTagTips())) {//添加卖萌的tag
					showTagDialog();
				}else {
					IPage page = PageLoader.createPage(1280025, getContext());
					CommunityLayout.main.popupPage(page, 3);
				}
				Utils.hideKeyboardContext(context);
			} else if(id == R.id.tagFriendBtn) {
				TongJi.trackEventById(R.integer.遇见_趣友页);
				CircleShenCeStat.trackEventRes(R.string.遇见_发现_遇见_发现页面_点击趣友);
				if ("*".equals(Configure.getUserRole()) && !Configure.isHasPopuped() && "1".equals(Configure.getShowTagTips())) {//添加卖萌的tag
					showTagDialog();
				}else {
					IPage page = PageLoader.createPage(1280026, getContext());
					CommunityLayout.main.popupPage(page, 3);
				}
				Utils.hideKeyboardContext(context);
			} else if(id == R.id.groupChatBtn) {
				// The microphone permission is requested first. The statistic, the permission
				// check and the navigation all run only in onSucceed. A denial just logs the
				// request code.
				PermissionUtil.requestPermission(getContext(), Permission.MICROPHONE, new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
						CircleShenCeStat.trackEventRes(R.string.遇见_发现_遇见_发现页面_点击语音群聊);
						if(ViewOnClickAction.checkPermission(R.integer.遇见_语音群聊页)){
							IPage page = PageLoader.createPage(1280209, getContext());
							CommunityLayout.main.popupPage(page, 3);
						}
						Utils.hideKeyboardContext(context);
					}

					@Override
					public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
						Log.v("permissiontag", "requestCode--->" + requestCode);
					}
				});
			} else if(id == R.id.publish_btn) {
				// The listener is told about the publish action before the overlay is closed.
				if(closeListener != null) {
					closeListener.onPublish();
				}
				CommunityLayout.main.closePage(FoundPage.this);
			}
		}
	}

	/**
	 * Sets the popup flag and clears the tips flag, then saves the configuration before the dialog
	 * appears. As a result, the dialog will not be offered again even if it is cancelled. The
	 * confirm button opens the tag page with setData(null, 1), and the cancel button dismisses the
	 * dialog.
	 */
	private void showTagDialog(){
		Configure.setHasPopuped(true);
		Configure.setShowTagTips("0");
		Configure.saveConfig(context);
		final CustomHomeNoticeDialog dialog = new CustomHomeNoticeDialog(context);
		dialog.setTitleAndMessage("\u6dfb\u52a0\u5174\u8da3\u6807\u7b7e\u80fd\u591f\u63d0\u5347\n\u4f60\u627e\u5230\u8da3\u5473\u76f8\u6295\u5c0f\u4f19\u4f34\u7684\u51e0\u7387\u54e6!", "*\u8fdb\u5165[\u6211\u7684]\u2014[\u7f16\u8f91]\u2014[\u6211\u7684\u6807\u7b7e]\u8bbe\u5b9a");
		dialog.setConfirmButton("\u6dfb\u52a0\u6807\u7b7e", new OnClickListener() {
			@Override
			public void onClick(View v) {
				IPage page = PageLoader.createPage(1280239, getContext());
				page.callMethod("setData", null,1);
				CommunityLayout.main.popupPage(page, true);
			}
		});
		dialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * The background and search bar fade in from 0 to 1 over 100 ms. Each button moves from its 40
	 * dp offset up past its resting place to -20 or -25 dp, then settles at 0.
	 */
	private void playEntranceAnimation() {
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(bgView, "Alpha", new float[]{0F, 1F});
		animator1.setDuration(100);

		ObjectAnimator animator2 = ObjectAnimator.ofFloat(searchBar, "Alpha", new float[]{0F, 1F});
		animator2.setDuration(100);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(cupidBtn, "translationY", new float[]{cupidBtn.getTranslationY(), -Utils.scaleDp(20), 0F});
		// The durations run 480, 520, 560 and 600 ms, 40 ms apart, so the buttons finish one after
		// another from the first to the last.
		animator3.setDuration(480);

		ObjectAnimator animator4 = ObjectAnimator.ofFloat(nearBtn, "translationY", new float[]{nearBtn.getTranslationY(), -Utils.scaleDp(25), 0F});
		animator4.setDuration(520);

		ObjectAnimator animator5 = ObjectAnimator.ofFloat(tagFriendBtn, "translationY", new float[]{tagFriendBtn.getTranslationY(), -Utils.scaleDp(20), 0F});
		animator5.setDuration(560);

		ObjectAnimator animator6 = ObjectAnimator.ofFloat(groupChatBtn, "translationY", new float[]{groupChatBtn.getTranslationY(), -Utils.scaleDp(25), 0F});
		animator6.setDuration(600);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new DecelerateInterpolator());
		// All six animators start together. The staggered landing comes only from their different
		// durations, and the decelerate interpolator is applied to every one.
		animatorSet.play(animator3).with(animator1).with(animator4).with(animator5).with(animator6).with(animator2);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				searchBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

     /**
      * The publish button calls onPublish just before the page closes itself.
      */
     public interface OnCloseListener {
		void onClose();
		void onPublish();
	}

}
