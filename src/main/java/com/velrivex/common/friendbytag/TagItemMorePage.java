/*
 * Shows a bottom action sheet for one user entry, with report, follow or unfollow, and cancel
 * options. It slides up when built and slides down before CommunityLayout removes the popup. The
 * caller hands in the entry through getdatafromitem, which asks the handler to paint the follow
 * label from item.followText and item.followed. Report builds a complaint URL and opens it in
 * another popup page. Follow toggles call the server on a worker thread, post their results back
 * through handler, and then CheckFollowStateTask fetches the label text again. canDismiss lets the
 * slide-out start only once per page.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import org.json.JSONException;
import org.json.JSONObject;

public class TagItemMorePage extends BasePage {
	RelativeLayout backLayout;
	RelativeLayout bottomDialog;

	LinearLayout reportLayout;
	LinearLayout cancelLayout;
	LinearLayout attentionLayout;

	Context context;

	/**
	 * Read once when the page is built; the self-follow check and both follow requests use this
	 * id, not their uid parameters.
	 */
	private String currentUserId = Configure.getUid();

	static boolean pageFlag = false;
	/**
	 * Static, so the most recent getdatafromitem call on any instance sets it; the label code
	 * reads item.followed instead.
	 */
	static boolean followed = false;

	foodieData item;
	int position;
	CircleInfo.YONSuccessInfo resultInfo;

	Handler handler;

	public TagItemMorePage(Context context) {
		super(context);
		this.context = context;
		loadPids(this.context);
	}

	public TagItemMorePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadPids(this.context);
	}

	public TagItemMorePage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		loadPids(this.context);
	}

	/**
	 * Starts true and is cleared the first time back, cancel, report or follow slides the sheet
	 * out, so later taps don't start a second slide-out and a second hidePopup.
	 */
	boolean canDismiss = true;

	@Override
	public boolean onBack() {
		if (canDismiss) {
			slideOut();
			canDismiss = false;
		}
		return true;
	}

	@Override
	public void onResume() {

	}

	/**
	 * Call only after construction, because handler is created in loadPids; the label refresh for
	 * message 291 then runs on the handler's thread.
	 */
	public void getdatafromitem(foodieData item, int pos, boolean follow) {
		this.item = item;
		position = pos;
		followed = follow;
		handler.sendEmptyMessage(291);
	}

	/**
	 * Inflates with this.context, so each constructor must set that field before calling; the
	 * context parameter itself is not read.
	 */
	void loadPids(Context context) {
		RelativeLayout layout =
				(RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.near_item_more, null);
		this.addView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		Mylistener mylistener = new Mylistener();

		backLayout = (RelativeLayout) layout.findViewById(R.id.back);
		bottomDialog = (RelativeLayout) layout.findViewById(R.id.bottomdialog);
		reportLayout = (LinearLayout) layout.findViewById(R.id.report);
		cancelLayout = (LinearLayout) layout.findViewById(R.id.cancel);
		attentionLayout = (LinearLayout) layout.findViewById(R.id.add_attention);

		reportLayout.setOnClickListener(mylistener);
		cancelLayout.setOnClickListener(mylistener);
		backLayout.setOnClickListener(mylistener);
		attentionLayout.setOnClickListener(mylistener);

		// A Handler built without a Looper binds to the constructing thread, and the worker thread
		// in Mylistener relies on that to run tips and view changes there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 291: refresh follow state, 819: report failed, 546: report result
				if (msg.what == 291) {
					TextView follow_more = (TextView) attentionLayout.findViewById(R.id.attention_state);
					follow_more.setText(item.followText);

					// When item.followed is true the label is grey with no icon; otherwise it takes the
					// accent colour and the follow icon.
					if (item.followed) {
						follow_more.setTextColor(0xff666666);
						follow_more.setCompoundDrawables(null, null, null, null);
					} else {
						follow_more.setTextColor(
								getResources().getColor(R.color.cupid_start_chat_txt_selector));
						Drawable drawable1;
						drawable1 = context.getResources().getDrawable(R.drawable.someone_follow_normal);
						// A theme colour of zero means no theme, so the colour from the resource
						// stays.
						if (Utils.getThemeColor() != 0x00) {
							follow_more.setTextColor(Utils.getThemeColor());
						}
						Utils.applyThemeToDrawable(drawable1);
						// setCompoundDrawables draws with the bounds already set on the drawable,
						// so they are set to its minimum size first.
						drawable1.setBounds(
								0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
						follow_more.setCompoundDrawables(drawable1, null, null, null);

					}
				}
				if (msg.what == 819) {
					DialogUtils.showTips(context, "举报失败", 1, 0);
				}
				if (msg.what == 546) {
					// An empty payload counts as failure; otherwise the reply text in resultInfo.b
					// decides whether the success tip or that text itself is shown.
					if ("".equals(msg.obj.toString())) {
						DialogUtils.showTips(context, "举报失败", 1, 0);
					} else {
						if ("举报成功".equals(resultInfo.b) || "success".equals(resultInfo.b)) {
							DialogUtils.showTips(
									context, "举报成功", 0, 1);
						} else {
							DialogUtils.showTips(
									context, resultInfo.b, 0, 0);
						}
					}
				}
				super.handleMessage(msg);
			}
		};
		slideIn();
	}

	class Mylistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back) {
				if (canDismiss) {
					slideOut();
					canDismiss = false;
				}
			}
			// Back and cancel are checked in separate if statements, but either one only slides
			// the sheet out once.
			if (id == R.id.cancel) {
				if (canDismiss) {
					slideOut();
					canDismiss = false;
				}
			} else if (id == R.id.report) {
				// Report works only before a dismissal has started; the complaint names the
				// reported user by item.userId, and a JSONException is only logged.
				if (canDismiss) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("cmp_type", "user_complain");
						jsonObject.put("cmp_content_id", item.userId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String url = ServiceUtils.reportComplaint(jsonObject);

					// The page is shown as an animated popup before loadUrl is called on it; then
					// this sheet slides out beneath it.
					IPage page = PageLoader.createPage(1280188, getContext());
					CommunityLayout.instance.showPopupAnimated(page, true);
					page.callMethod("loadUrl", url);
					slideOut();
					canDismiss = false;
				}
			} else if (id == R.id.add_attention) {
				TongJi.trackEventById(R.integer.遇见_趣友页_tag详情页_关注);
				if (currentUserId.equals(item.userId)) {
					DialogUtils.showTips(
							context, "不能自己关注自己", 0, 0);
				} else {
					// Network calls run off the main thread. Tips are posted back through handler
					// because they touch views. item.followed is flipped only after the server accepts
					// the request, and CheckFollowStateTask then reloads the label.
					new Thread(
									new Runnable() {
										@Override
										public void run() {
											// The current item.followed, read on the worker
											// thread, chooses between unfollow and follow.
											if (item.followed) {
												if (requestUnfollow(currentUserId, item.userId)) {
													handler.post(
															new Runnable() {
																@Override
																public void run() {
																	DialogUtils.showTips(
																			context,
																			"取消关注成功",
																			0,
																			1);
																}
															});
													handler.post(
															new Runnable() {
																@Override
																public void run() {
																	// The flag is flipped on the main thread before the
																	// task starts, so applyFollowState styles the label
																	// for the new state.
																	item.followed = false;
																	// v is the clicked attention layout, which is where
																	// the task looks up attention_state.
																	new CheckFollowStateTask(v, position)
																			.execute(
																					new String[] {
																						currentUserId, item.userId
																					});
																}
															});
												} else {
													handler.post(
															new Runnable() {
																@Override
																public void run() {
																	DialogUtils.showTips(
																			context,
																			"取消关注失败",
																			0,
																			1);
																}
															});
												}
											} else {
												if (requestFollow(currentUserId, item.userId)) {
													handler.post(
															new Runnable() {
																@Override
																public void run() {
																	DialogUtils.showTips(
																			context,
																			"关注成功",
																			0,
																			1);
																}
															});
													handler.post(
															new Runnable() {
																@Override
																public void run() {
																	item.followed = true;
																	new CheckFollowStateTask(v, position)
																			.execute(
																					new String[] {
																						currentUserId, item.userId
																					});
																}
															});
												} else {
													handler.post(
															new Runnable() {
																@Override
																public void run() {
																	DialogUtils.showTips(
																			context,
																			"关注失败",
																			0,
																			1);
																}
															});
												}
											}
										}
									})
							.start();

					// The sheet slides out at once without waiting for the request; the tips and
					// the task posted later still run through handler.
					if (canDismiss) {
						slideOut();
						canDismiss = false;
					}
				}
			}
		}
	}

	/**
	 * Blocking server call, made from the worker thread; true only for a non-null reply whose
	 * errorCode is 0.
	 */
	private boolean requestFollow(String uid, String friendId) {
		PageDataInfo.ResultMessage resultMessage = ReqData.followUser(currentUserId, friendId);
		if (resultMessage != null) {
			if (resultMessage.errorCode == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same contract as requestFollow, and any exception is logged and turned into false.
	 */
	private boolean requestUnfollow(String uid, String friendId) {
		JSONObject param = new JSONObject();
		try {
			param.put("friend_id", friendId);
			PageDataInfo.ResultMessage resultMessage = ReqData.unfollowUser(currentUserId, friendId);
			if (resultMessage != null) {
				if (resultMessage.errorCode == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Moves bottomDialog up from one full height of its own below, back to its laid-out place, in
	 * 300 ms; that end position is its layout, so no fill is needed.
	 */
	private void slideIn() {
		TranslateAnimation animation =
				new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF,
						0,
						TranslateAnimation.RELATIVE_TO_SELF,
						0,
						TranslateAnimation.RELATIVE_TO_SELF,
						1,
						TranslateAnimation.RELATIVE_TO_SELF,
						0);
		animation.setDuration(300);
		animation.setFillAfter(false);
		bottomDialog.startAnimation(animation);
	}

	/**
	 * Moves the sheet from its place down by one full height of its own in 300 ms; when the
	 * animation ends, the whole page is removed from the CommunityLayout popup.
	 */
	private void slideOut() {
		TranslateAnimation animation =
				new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF,
						0,
						TranslateAnimation.RELATIVE_TO_SELF,
						0,
						TranslateAnimation.RELATIVE_TO_SELF,
						0,
						TranslateAnimation.RELATIVE_TO_SELF,
						1);
		animation.setDuration(300);
		animation.setFillAfter(false);
		bottomDialog.startAnimation(animation);
		animation.setAnimationListener(
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						CommunityLayout.instance.hidePopup(TagItemMorePage.this);
					}
				});
	}

	/**
	 * Fetches the follow label text in the background and applies it on the main thread through
	 * onPostExecute.
	 */
	class CheckFollowStateTask extends AsyncTask<String, String, PageDataInfo.FollowStateInfo> {
		private View stateView;
		private int position;

		public CheckFollowStateTask(View view, int position) {
			super();
			this.stateView = view;
			this.position = position;
		}

		/**
		 * Uses only params[1], the other user's id; any exception leaves the result null.
		 */
		protected PageDataInfo.FollowStateInfo fetchFollowState(String... params) {
			JSONObject param = new JSONObject();
			PageDataInfo.FollowStateInfo result = null;
			try {
				param.put("f_user_id", params[1]);
				result = ServiceUtils.getFollowState(param);
			} catch (Exception e) {
				Log.i("abc", "Exception:" + e);
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * A null result leaves the label as it was; otherwise the new text is also stored in
		 * item.followText so a later 291 refresh shows the same words.
		 */
		protected void applyFollowState(PageDataInfo.FollowStateInfo result) {
			if (result != null) {
				item.followText = result.nickName;
				TextView follow_more = (TextView) stateView.findViewById(R.id.attention_state);
				follow_more.setText(result.nickName);
				if (item.followed) {
					follow_more.setTextColor(0xff666666);
					follow_more.setCompoundDrawables(null, null, null, null);
				} else {
					follow_more.setTextColor(
							getResources().getColor(R.color.cupid_start_chat_txt_selector));
					if (Utils.getThemeColor() != 0x00) {
						follow_more.setTextColor(Utils.getThemeColor());
					}
					// The unfollowed state here uses cupid_add_care_img_selector, not the
					// someone_follow_normal icon that the 291 refresh uses.
					Drawable drawable1 = context.getResources().getDrawable(R.drawable.cupid_add_care_img_selector);
					com.velrivex.utils.Utils.applyThemeToDrawable(drawable1);
					drawable1.setBounds(
							0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					follow_more.setCompoundDrawables(drawable1, null, null, null);
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected PageDataInfo.FollowStateInfo doInBackground(String... params) {
			return fetchFollowState(params);
		}

		@Override
		protected void onPostExecute(PageDataInfo.FollowStateInfo result) {
			applyFollowState(result);
		}
	}
}
