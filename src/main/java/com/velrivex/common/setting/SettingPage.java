/*
 * Builds a settings screen entirely in code: a top bar with a centred title and a back button sits
 * above a scroll view that holds a vertical column of SettingItem rows and a centred logout text.
 * A single click listener decides what to do by comparing the clicked view with the stored fields.
 * It opens popups through CommunityLayout.instance, starts an update check, forwards a stored url,
 * or asks to confirm logout. checkUpdate and onBack share the progressDialog field, and the
 * alipayBindItem row only acts once setUrls has stored a non-empty url.
 */
package com.velrivex.common.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.login.OnLoginListener;
import com.velrivex.common.login.ResetPasswordPage;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.services.appupdate.AppUpdateClient;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.AppInfo;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

/**
 * A page that owns its whole view tree; all rows and the logout text share the clickListener
 * field.
 */
public class SettingPage extends BasePage{
	//UI
	private RelativeLayout topBar;
	private ImageButton backButton;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private SettingItem resetPasswordItem;
	private SettingItem messageNotifyItem;
	private SettingItem clearCacheItem;
	private SettingItem alipayBindItem;
	private SettingItem aboutItem;
	private SettingItem feedbackItem;
	private SettingItem checkUpdateItem;
	/**
	 * The logout entry is a plain TextView rather than a SettingItem, so it has no arrow or
	 * divider and its text is centred.
	 */
	private TextView logoutView;

	/**
	 * Holds the target that a click on alipayBindItem forwards to handleUrl; while it is null or
	 * empty, that click does nothing.
	 */
	private String url;

	//Dialog
	private ProgressDialog progressDialog;
	
	public static final String PID_SETTINGPAGE = "1220043";
	public static final String MID_SETTINGPAGE = "122LT08003";
	
	/**
	 * The clickListener field initialiser runs after super(context) returns and before loadPids,
	 * so the listener is already non-null when loadPids attaches it to the rows.
	 */
	public SettingPage(Context context) {
		super(context);
		loadPids(context);
	}

	private void loadPids(Context context) {
		// Light grey page background; it shows through the 40px gaps between row groups.
		setBackgroundColor(0xffebebeb);
		
		//top bar
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new RelativeLayout(context);
		// The id is needed so that the scroll view's BELOW rule further down can refer to the top
		// bar.
		topBar.setId(R.id.Setting_mTopBar_id);
		// The same 100-scaled-px params object is used for the bar's background view and for the
		// bar itself in the page.
		rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		// Added to the bar before the title and the back button so that it is drawn beneath them.
		View view = new View(context);
		view.setBackgroundResource(R.drawable.framework_top_bar_bg);
		topBar.addView(view, rl);
		addView(topBar, rl);
		
		//title
		rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView title = new TextView(getContext());
		title.setText("设置");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(0xff333333);
		topBar.addView(title, rl);
		
		//back button
		rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageButton(getContext());
		backButton.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		// The listener tells views apart by reference, so this button must stay the same instance
		// as the backButton field.
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton, rl);

		//content
		rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Places the scroll view under the bar; without the bar's id set above, the rule would
		// have no anchor.
		rl.addRule(RelativeLayout.BELOW, topBar.getId());
		
		scrollView = new ScrollView(context);
		addView(scrollView, rl);
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Leaves a 40-scaled-px gap between the top bar and the first row.
		fl.topMargin = Utils.scaleWidthPx(40);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, fl);
		
		// Each row gets its own params object, so a margin set on one row, such as the about row's
		// topMargin, does not spread to the others.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		resetPasswordItem = new SettingItem(context);
		resetPasswordItem.setTitle("修改密码");
		resetPasswordItem.setOnClickListener(clickListener);
		contentLayout.addView(resetPasswordItem, ll);

		ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		messageNotifyItem = new SettingItem(context);
		messageNotifyItem.setTitle("新消息通知");
		messageNotifyItem.setOnClickListener(clickListener);
		contentLayout.addView(messageNotifyItem, ll);

		ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		clearCacheItem = new SettingItem(context);
		clearCacheItem.setTitle("清理缓存");
		clearCacheItem.setOnClickListener(clickListener);
		contentLayout.addView(clearCacheItem, ll);

		ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		alipayBindItem = new SettingItem(context);
		alipayBindItem.setTitle("支付宝绑定");
		alipayBindItem.setOnClickListener(clickListener);
		contentLayout.addView(alipayBindItem, ll);

		ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		// The extra top margin splits the list into two groups; the about row starts the second
		// group.
		ll.topMargin = Utils.scaleWidthPx(40);
		aboutItem = new SettingItem(context);
		aboutItem.setTitle("关于约约");
		aboutItem.setOnClickListener(clickListener);
		contentLayout.addView(aboutItem, ll);
		
		ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		checkUpdateItem = new SettingItem(context);
		checkUpdateItem.setTitle("检查新版本");
		// The unread dot is set once from AppInfo.enabled while the page is built; nothing shown
		// here updates it later.
		checkUpdateItem.setUnreadVisible(AppInfo.enabled);
		checkUpdateItem.setOnClickListener(clickListener);
		contentLayout.addView(checkUpdateItem, ll);

		ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		feedbackItem = new SettingItem(context);
		feedbackItem.setTitle("意见反馈");
		// A non-null description makes the grey text visible; it sits to the left of the unread
		// dot.
		feedbackItem.setDescription("提交您的意见，让我们做得更好");
		feedbackItem.setOnClickListener(clickListener);
		contentLayout.addView(feedbackItem, ll);

		ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utils.scaleWidthPx(100));
		logoutView = new TextView(context);
		logoutView.setText("退出当前账号");
		logoutView.setGravity(Gravity.CENTER);
		logoutView.setTextColor(0xff000000);
		// Uses normal and hover images as a state drawable, so the text gives press feedback like
		// the rows do.
		logoutView.setBackgroundDrawable(Utils.createStateDrawable3(context, R.drawable.framework_list_item_bg_normal, R.drawable.framework_list_item_bg_hover));
		logoutView.setOnClickListener(clickListener);
		contentLayout.addView(logoutView, ll);
	}
	
	/**
	 * Only url1 is kept; it is read later, when alipayBindItem is clicked.
	 */
	public void setUrls(String url1, String url2) {
		this.url = url1;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The cast requires the page to be built with an Activity context; any other Context
			// throws ClassCastException here.
			if(view == backButton) {
				((Activity)getContext()).onBackPressed();
			} else if(view == clearCacheItem) {
				// Popups go through the shared CommunityLayout.instance, which must already be set
				// when a row is clicked.
				ClearMemarySettingPage p = new ClearMemarySettingPage(getContext());
				CommunityLayout.instance.showPopupAnimated(p, true);
			}  else if(view == checkUpdateItem) {
				checkUpdate();
			} else if (view == logoutView) {
				confirmLogout();
			} else if(view == aboutItem) {
				AboutPage p = new AboutPage(getContext());
				CommunityLayout.instance.showPopupAnimated(p, true);
			}  else if(view == resetPasswordItem) {
				// Declared final so the anonymous listener can hide this same page instance when
				// the reset succeeds.
				final ResetPasswordPage resetPage = new ResetPasswordPage(getContext());
				// Pre-fills the reset form with the phone number of the logged-in account.
				resetPage.setAccount(Configure.getLoginPhone());
				resetPage.setOnLoginListener(new OnLoginListener() {
					@Override
					public void onLoginSuccess() {
						// Only success closes the popup; a failure leaves the reset page open for
						// another try.
						CommunityLayout.instance.hidePopup(resetPage);
					}
					@Override
					public void onLoginFailure() {
					}
				});
				CommunityLayout.instance.showPopupAnimated(resetPage, true);
			} else if(view == alipayBindItem) {
				// Guards against setUrls never having been called or having been passed an empty
				// string.
				if(url != null && url.length() > 0) {
					CommunityLayout.instance.handleUrl(url);
				}
			}
		}
	};
	
	private void checkUpdate() {
		// Dismisses any spinner still left from an earlier check, so repeated taps do not stack
		// dialogs.
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The dialog is indeterminate and cancelable, so the user can close it before the callback
		// arrives.
		progressDialog = ProgressDialog.show(getContext(), "", "正在检测更新...", true, true);
		CommunityLayout.instance.startAppUpdate(new AppUpdateClient.OnCheckUpdateListener() {
			@Override
			public void onCheckFinished(boolean isCheck, boolean hasUpdate) {
				// Repeated checks and onBack can also touch progressDialog, so it is null-checked
				// before dismissing and then cleared.
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				AlertDialog.Builder b = DialogUtils.createDialogBuilder(getContext(), false);
				// There are three outcomes. If isCheck is false, a failure message is shown. If
				// isCheck is true and hasUpdate is false, a no-update message is shown. If
				// hasUpdate is true, no dialog is built here.
				if(isCheck == false) {
					b.setMessage("\n" + "检测更新失败!" + "\n");
					// The empty handler means the button only closes the dialog.
					b.setNegativeButton(getContext().getString(R.string.ensure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					b.show();
				} else {
					if(hasUpdate == false) {
						b.setMessage("\n" + "没有检测到更新!" + "\n");
						b.setNegativeButton(getContext().getString(R.string.ensure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						b.show();
					}
				}
			}
		}, true);
	}
	
	private void confirmLogout() {
		// uid and nickname are read when the dialog is built, not when the user confirms, and the
		// closure captures them.
		final String uid = Configure.getUid();
		final String nickname = Configure.getNick();
		AlertDialog.Builder b = DialogUtils.createDialogBuilder(getContext(), false);
		b.setMessage("\n" + "是否退出当前账号!" + "\n");
		// The confirm label goes in the negative slot and cancel goes in the positive slot, so the
		// buttons appear by slot and not by label.
		b.setNegativeButton(getContext().getString(R.string.ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes the captured uid and nickname with fixed arguments; every other logout
				// step is left to CommunityLayout.
				CommunityLayout.instance.handleLoginState(uid, nickname, "", 1, null);
			}
		});
		b.setPositiveButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		b.show();
	}

	@Override
	public boolean onBack() {
		// Closes a visible spinner but leaves the field set; checkUpdate and its callback clear it
		// later. It returns false in every case.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// This handler and both key handlers return false without acting on their input.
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

	@Override
	public void onClose() {
		// Nothing to release here beyond what BasePage.onClose does.
		super.onClose();
	}
	
	@Override
	public void onRestore() {
	}
	
	/**
	 * An inner, non-static row view: a title on the left, then from the right an arrow, a hidden
	 * unread dot and a hidden description, with a divider along the bottom.
	 */
	class SettingItem extends RelativeLayout {
		TextView titleView;
		ImageView iconView;
		ImageView unreadView;
		TextView descriptionView;

		public SettingItem(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			// Uses white when idle and the item_cilck colour while pressed.
			setBackgroundDrawable(Utils.createStateDrawable3(context, R.color.white, R.color.item_cilck));

			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_VERTICAL);
			rl.leftMargin = Utils.scaleWidthPx(30);
			titleView = new TextView(context);
			titleView.setTextColor(0xff000000);
			// The one-argument setTextSize takes sp units, so this is 14sp.
			titleView.setTextSize(14);
			addView(titleView, rl);

			rl = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_VERTICAL);
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl.rightMargin = Utils.scaleWidthPx(30);
			ImageView arrows = new ImageView(context);
			// The id lets the unread dot anchor LEFT_OF the arrow; the description in turn anchors
			// to the dot's id.
			arrows.setId(R.id.Setting_arrows_id);
			arrows.setBackgroundResource(R.drawable.framework_arrows);
			addView(arrows, rl);
			
			rl = new RelativeLayout.LayoutParams(
					Utils.scaleWidthPx(20),
					Utils.scaleWidthPx(20));

			rl.addRule(RelativeLayout.CENTER_VERTICAL);
			rl.addRule(RelativeLayout.LEFT_OF, arrows.getId());
			rl.rightMargin = Utils.scaleWidthPx(30);
			unreadView = new ImageView(context);
			unreadView.setId(R.id.Setting_unRead_id);
			unreadView.setBackgroundResource(R.drawable.chat_list_page_unreaded_bg);
			addView(unreadView, rl);

			// Starts hidden; setUnreadVisible is the only method that shows it.
			unreadView.setVisibility(View.GONE);
			
			rl = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_VERTICAL);
			rl.addRule(RelativeLayout.LEFT_OF, unreadView.getId());
			rl.rightMargin = Utils.scaleWidthPx(30);
			descriptionView = new TextView(context);
			descriptionView.setTextColor(0xffaaaaaa);
			descriptionView.setTextSize(12);
			addView(descriptionView, rl);
			
			// Starts hidden until setDescription is called with a non-null value.
			descriptionView.setVisibility(View.GONE);
			

			rl = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					1);
			rl.leftMargin = Utils.scaleWidthPx(30);
			rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			View view = new View(context);
			view.setBackgroundColor(0xffeeeeee);
			addView(view, rl);
		}
		
		public void setIconResource(int resId) {
			iconView.setImageResource(resId);
		}

		public void setTitle(String title) {
			titleView.setText(title);
		}

		public void setUnreadVisible(boolean visible) {
			// GONE rather than INVISIBLE, so a hidden dot takes up no width in the right-hand
			// chain.
			unreadView.setVisibility(visible ? View.VISIBLE: View.GONE);
		}
		
		public void setDescription(String description) {
			// Only null hides the text. For example, setDescription("") leaves an empty but
			// visible view that still keeps its 30px right margin.
			descriptionView.setVisibility(description == null ? View.GONE: View.VISIBLE);
			descriptionView.setText(description);
		}
	}
}
