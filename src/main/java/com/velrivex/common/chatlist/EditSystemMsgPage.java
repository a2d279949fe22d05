/*
 * Shows a pageable list of system messages in which the user can check items and delete them. The
 * constructor inflates the layout, puts an 88-unit spacer view ahead of the message adapter inside
 * a MergeAdapter, and wires the buttons. A pull-up on the list runs a request on a worker thread,
 * and the result is posted back through the Handler to append a page. Entering and leaving edit
 * mode swaps the two title bars: the outgoing bar slides up, and when that finishes a shared
 * animation listener reads normalMode to choose which bar slides in. The fields selectAllMode and
 * hasChecked are shared by the buttons, the item callbacks, paging and deletion to keep the
 * select-all label, the delete bar and the delete request consistent.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CustomAnimationListener;
import com.velrivex.common.mergeadapter.MergeAdapter;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessageV2;
import com.velrivex.common.serverapi.PageDataInfo.SystemMsgInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSystemMsgPage extends BasePage {
	private PullupRefreshListview listView;
	private TextView selectAllButton;
	private TextView completeButton;
	private LinearLayout deleteButton;
	private TextView deleteText;
	private ImageView deleteIcon;
	private EditSystemSmgAdater adapter;
	private List<SystemMsgInfo> msgList = new ArrayList<SystemMsgInfo>();
	/**
	 * Increments only after a non-empty page arrives, so an empty or failed fetch asks again for
	 * the same page number.
	 */
	private int pageNum = 1;
	private static final int PAGE_SIZE = 10;
	private Handler handler = new Handler();
	/**
	 * True means the next press of the select-all button checks every item. False means every
	 * loaded item is treated as checked. It also decides the delete request's shape and whether
	 * newly loaded items arrive pre-checked.
	 */
	private boolean selectAllMode = true; // 全选模式
	/**
	 * Gates the delete confirmation dialog; kept in step with the delete bar's enabled look.
	 */
	private boolean hasChecked = false; // 是否有选中
	/**
	 * Read by the topOutAnimation finish callback. True brings in the system bar plus the delete
	 * bar; false brings back the circle bar.
	 */
	private boolean normalMode = true;
	/**
	 * While true, each newly loaded page gets showCheck = 1 so its checkboxes appear.
	 */
	private boolean editMode = false; // 编辑模式下显示checkbox
	/**
	 * Chooses whether a request sends first_id or last_id.
	 */
	private boolean useFirstId = false;
	private String firstId = "0"; // 首条记录的ID
	/**
	 * Set to the id of the last item of each loaded page and sent as last_id on the next request.
	 */
	private String lastId = "0"; // 上一页最后一条记录的ID
	private MergeAdapter mergeAdapter;

	private ImageView backButton;
	private TextView editButton;

	private Animation showAnimation;
	private Animation hideAnimation;
	private Animation topInAnimation;
	private Animation topOutAnimation;
	private CustomAnimationListener animationListener;

	private RelativeLayout circleBarLayout;
	private RelativeLayout systemBarLayout;
	private RelativeLayout deleteLayout;

	public EditSystemMsgPage(Context context) {
		this(context, null);
	}

	public EditSystemMsgPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditSystemMsgPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		loadPids(context);
	}

	private void loadPids(Context context) {
		mergeAdapter = new MergeAdapter();

		// Same colour as the spacer view added below, so the spacer blends into the page.
		this.setBackgroundColor(0xfff0f0f0);

		bindViews(context);
		bindListeners(context);
	}

	private void bindViews(Context context) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.edit_system_msg_layout, null);
		// The layout was inflated with a null parent, so the match-parent params are supplied
		// here.
		this.addView(layout, lp);

		selectAllButton = (TextView) layout
				.findViewById(R.id.edit_system_msg_selectall);
		completeButton = (TextView) layout
				.findViewById(R.id.edit_system_msg_complete);
		deleteButton = (LinearLayout) layout
				.findViewById(R.id.system_msg_delete);
		listView = (PullupRefreshListview) layout
				.findViewById(R.id.edit_system_msg_list);
		deleteIcon = (ImageView) layout
				.findViewById(R.id.edit_system_msg_del_iv);
		deleteText = (TextView) layout
				.findViewById(R.id.edit_system_msg_del_tv);

		backButton = (ImageView) layout.findViewById(R.id.system_message_back);
		editButton = (TextView) layout.findViewById(R.id.system_message_edit);
		// Stays hidden until a non-empty page arrives, so edit mode cannot be entered on an empty
		// list.
		editButton.setVisibility(View.GONE);

		systemBarLayout = (RelativeLayout) layout
				.findViewById(R.id.edit_system_barlayout);
		circleBarLayout = (RelativeLayout) layout
				.findViewById(R.id.edit_circle_msg_barlayout);
		deleteLayout = (RelativeLayout) layout
				.findViewById(R.id.edit_system_msg_delete_layout);
		// Starts hidden and at 0.3 alpha, the same look setDeleteEnabled(false) gives, since
		// nothing is checked yet.
		deleteLayout.setVisibility(View.GONE);
		deleteLayout.setAlpha(0.3f);

		selectAllButton.setOnClickListener(clickListener);
		completeButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		// Utils.toPixel(88) gives the spacer height. Because the spacer is added to mergeAdapter
		// before the message adapter, it sits above the first message.
		AbsListView.LayoutParams linearParams = new AbsListView.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, Utils.toPixel(88));

		View view = new View(context);
		view.setBackgroundColor(0xfff0f0f0);
		view.setLayoutParams(linearParams);
		mergeAdapter.addView(view);

		adapter = new EditSystemSmgAdater(context, msgList);
		mergeAdapter.addAdapter(adapter);

		listView.setAdapter(mergeAdapter);

		// Offsets are fractions of the view's own size. This one slides up from one full height
		// below; hideAnimation reverses it, topInAnimation enters from one height above, and
		// topOutAnimation leaves upward.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		showAnimation.setDuration(200);

		hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		hideAnimation.setDuration(250);

		// Fill-after keeps the incoming views at their final position once the animation ends.
		showAnimation.setFillAfter(true);

		topInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		topInAnimation.setDuration(250);

		topOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		topOutAnimation.setDuration(250);

		topInAnimation.setFillAfter(true);

		// 添加动画效果
		animationListener = new CustomAnimationListener();
		// Only topOutAnimation carries the listener, so the incoming bar starts moving only after
		// the outgoing bar has finished sliding away.
		topOutAnimation.setAnimationListener(animationListener);
		animationListener.setAnimListener(new CustomAnimationListener.MyAnimListener() {

			@Override
			public void onAnimationFinished(Animation animation) {
				if (normalMode) {
					systemBarLayout.startAnimation(topInAnimation);
					systemBarLayout.setVisibility(View.VISIBLE);
					deleteLayout.startAnimation(showAnimation);
					deleteLayout.setVisibility(View.VISIBLE);
				} else {
					circleBarLayout.startAnimation(topInAnimation);
					circleBarLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		applyTheme();
	}

	private void applyTheme() {
		// A theme text colour of 0 is treated as no theme colour.
		if (Utils.getThemeTextColor() != 0) {
			editButton.setTextColor(Utils.getThemeTextColor());
			completeButton.setTextColor(Utils.getThemeTextColor());
			selectAllButton.setTextColor(Utils.getThemeTextColor());
		}
		Utils.setBackButtonStyle(getContext(), backButton);
		
		// Runs after the plain theme colour, so bar colours override it. The casts assume each
		// bar's second child is a TextView; changing that layout order throws ClassCastException.
		if (Utils.isThemeBarEnabled()) {
			systemBarLayout.setBackgroundColor(Utils.getThemeBarColor());
			circleBarLayout.setBackgroundColor(Utils.getThemeBarColor());
			((TextView) circleBarLayout.getChildAt(1)).setTextColor(Utils.getThemeBarTextColor());
			((TextView) systemBarLayout.getChildAt(1)).setTextColor(Utils.getThemeBarTextColor());
			
			selectAllButton.setTextColor(Utils.getThemeBarTextColor());
			editButton.setTextColor(Utils.getThemeBarTextColor());
			completeButton.setTextColor(Utils.getThemeBarTextColor());
			
			Utils.setThemeBackButtonStyle(getContext(), backButton);
		}
	}
	
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == selectAllButton) {
				toggleSelectAll();
			} else if (v == completeButton) {
				hideCheckboxes();
				exitEditMode();

				selectAllMode = false;
				toggleSelectAll();
				CircleShenCeStat.trackEventRes(R.string.聊天_系统消息_聊天_系统消息页面_点击完成);
			} else if (v == deleteButton) {
				// With nothing checked, the press is ignored. Otherwise deletion starts only after
				// the user confirms the dialog.
				if (hasChecked) {
					DialogUtils.showConfirmDialog(getContext(), "确定删除选中项？", false, true, getContext().getString(R.string.ensure),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									deleteSelected();
									CircleShenCeStat.trackEventRes(R.string.聊天_系统消息_聊天_系统消息页面_点击删除);
								}
							});
				}
			} else if (v == backButton) {
				CircleShenCeStat.trackEventRes(R.string.聊天_系统消息_聊天_系统消息页面_点击返回);
				CommunityLayout.instance.onBack();
			} else if (v == editButton) {
				CircleShenCeStat.trackEventRes(R.string.聊天_系统消息_聊天_系统消息页面_点击编辑);
				// Set before the animation starts so its finish callback brings in the system bar
				// and the delete bar.
				normalMode = true;
				editMode = true;

				showCheckboxes();

				circleBarLayout.startAnimation(topOutAnimation);
				circleBarLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * normalMode is cleared so that, once the system bar has slid out, the circle bar comes back.
	 * The delete bar is set GONE right after its slide-out starts.
	 */
	private void exitEditMode() {
		normalMode = false;
		editMode = false;

		deleteLayout.startAnimation(hideAnimation);
		deleteLayout.setVisibility(View.GONE);

		systemBarLayout.startAnimation(topOutAnimation);
		systemBarLayout.setVisibility(View.INVISIBLE);
	}

	private void showCheckboxes() {

		// A null entry throws inside the try and is only logged, so the loop goes on to the
		// remaining items.
		for (int i = 0; i < adapter.list.size(); i++) {
			try {
				adapter.list.get(i).showCheck = 1;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		adapter.notifyDataSetChanged();
	}

	private void hideCheckboxes() {

		for (int i = 0; i < adapter.list.size(); i++) {
			try {
				adapter.list.get(i).showCheck = 0;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * An empty or missing list leaves selectAllMode and the label unchanged. Example: with 3 items
	 * and selectAllMode true, all 3 get checked = 1, the label becomes 取消全选, delete is enabled and
	 * selectAllMode becomes false.
	 */
	private void toggleSelectAll() {
		if (adapter != null && adapter.list != null && adapter.list.size() > 0) {
			if (selectAllMode) { // 变为全选
				CircleShenCeStat.trackEventRes(R.string.聊天_系统消息_聊天_系统消息页面_点击全选);
				for (int i = 0; i < adapter.list.size(); i++) {
					try {
						adapter.list.get(i).checked = 1;
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				selectAllMode = false;
				selectAllButton.setText("取消全选");

				hasChecked = true;
				setDeleteEnabled(true);
			} else { // 取消全选
				CircleShenCeStat.trackEventRes(R.string.聊天_系统消息_聊天_系统消息页面_取消全选);
				for (int i = 0; i < adapter.list.size(); i++) {
					try {
						adapter.list.get(i).checked = 0;
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				selectAllMode = true;
				selectAllButton.setText("全选");

				hasChecked = false;
				setDeleteEnabled(false);
			}

			adapter.notifyDataSetChanged();
		}

	}

	private void bindListeners(Context context) {
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {

			@Override
			public void onLoadMore() {
				// The fetch runs asynchronously; its result reaches setSystemSmsList through the
				// Handler, which calls finishLoading.
				getSystemSmsList();
				listView.startLoading();
			}
		});
		adapter.setOnclickEditSystemItemListener(new EditSystemSmgAdater.OnclickEditSystemItemListener() {

			@Override
			public void onReadItem(View v, SystemMsgInfo info) {
				// Marks the item read only in memory and hides the view the adapter passed in; no
				// request is sent.
				v.setVisibility(View.GONE);
				info.readState = "1";
			}

			@Override
			public void onCheckItem(SystemMsgInfo info) {
				info.checked = 1;
				hasChecked = true;
				setDeleteEnabled(true);

				// Looks for any item still unchecked. Example: with 3 items of which 2 are
				// checked, checking the third finds no zero, so selectAllMode becomes false and
				// the label becomes 取消全选.
				boolean hasUnselected = false; // 是否有未选中的项目
				for (int i = 0; i < adapter.list.size(); i++) {
					try {
						if (adapter.list.get(i).checked == 0) {
							hasUnselected = true;
							selectAllMode = true;
							selectAllButton.setText("全选");
							break;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				if (!hasUnselected) {
					selectAllMode = false;
					selectAllButton.setText("取消全选");
				}
			}

			@Override
			public void onUncheckItem(SystemMsgInfo info) {
				info.checked = 0;
				// One item is now unchecked, so select-all is always re-offered. The scan only
				// decides whether delete stays enabled.
				selectAllMode = true;
				selectAllButton.setText("全选");

				boolean hasSelected = false; // 是否有选中项目
				for (int i = 0; i < adapter.list.size(); i++) {
					try {
						if (adapter.list.get(i).checked == 1) {
							hasChecked = true;
							hasSelected = true;
							setDeleteEnabled(true);
							break;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

				if (!hasSelected) {
					hasChecked = false;
					setDeleteEnabled(false);
				}
			}
		});
	}

	/**
	 * Written on the worker thread and read inside the runnable it posts to the main thread.
	 */
	List<SystemMsgInfo> fetchedMsgs = null;

	private void getSystemSmsList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();

				try {
					json.put("user_id", Configure.getUid());
					json.put("page", pageNum);
					json.put("page_size", PAGE_SIZE);

					if (useFirstId) {
						json.put("first_id", firstId);
					} else {
						json.put("last_id", lastId);
					}

					fetchedMsgs = ServiceUtils.getSystemMsgList(json);

					// Delays posting the result by 200 ms.
					Thread.currentThread().sleep(200);

					handler.post(new Runnable() {

						@Override
						public void run() {
							setSystemSmsList(fetchedMsgs);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void setSystemSmsList(List<SystemMsgInfo> list) {
		listView.finishLoading();

		// A null or empty page ends paging and leaves pageNum unchanged.
		if (list == null || list.size() <= 0) {
			listView.setHasMore(false);
			return;
		}

		if (list != null && list.size() > 0) {
			pageNum++;
			for (SystemMsgInfo smsInfo : list) {
				// When every item is selected, new items join already checked so the select-all
				// state stays true for them.
				if (!selectAllMode) {
					smsInfo.checked = 1;
				}

				if (editMode) {
					smsInfo.showCheck = 1;
				}

				lastId = smsInfo.id;
			}

			NotificationDataUtils.getInstance().clearNotice1();

			editButton.setVisibility(View.VISIBLE);
			msgList.addAll(list);
			adapter.notifyDataSetChanged();

			// This compares this page's size, so any page shorter than PAGE_SIZE stops paging.
			if (list.size() < PAGE_SIZE) {
				listView.setHasMore(false);
			}
		}
	}

	private void deleteSelected() {
		// Example: if the checked items have ids "12" and "15", this is "12,15".
		final String checkedIds = getCheckedNoticeId();

		// With no checked ids, no request is made.
		if (!TextUtils.isEmpty(checkedIds)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject jObject = new JSONObject();

						// When selectAllMode is false (everything selected), the request carries
						// only type "sys" instead of listing ids.
						if (!selectAllMode) {
							jObject.put("type", "sys");
						} else {
							jObject.put("notice_ids", checkedIds);
						}

						final ResultMessageV2 result = ServiceUtils
								.deleteNotices(jObject);

						// The result is applied on the main thread because it updates views. It
						// may be null, which setDelNoticeResult handles.
						handler.post(new Runnable() {

							@Override
							public void run() {
								setDelNoticeResult(result);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void setDelNoticeResult(ResultMessageV2 result) {
		if (result != null) {
			if (result.code == 0) { // 删除成功
				if (adapter != null && adapter.list != null
						&& adapter.list.size() > 0) {
					// Checked items are collected first and removed afterwards, which avoids
					// changing adapter.list while the for-each loop is iterating it.
					List<SystemMsgInfo> list = new ArrayList<SystemMsgInfo>();
					for (SystemMsgInfo msgInfo : adapter.list) {
						if (msgInfo.checked == 1) {
							list.add(msgInfo);
						}
					}

					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							adapter.list.remove(list.get(i));
						}
					}

					adapter.notifyDataSetChanged();
				}

				hasChecked = false;
				setDeleteEnabled(false);
				DialogUtils.showTips(getContext(), "删除成功", 0, 1);
				// After an all-selected delete, the edit button is hidden and edit mode is left.
				if (!selectAllMode) {
					editButton.setVisibility(View.GONE);
					exitEditMode();
				}
			} else if (!TextUtils.isEmpty(result.message)) {
				DialogUtils.showTips(getContext(), result.message, 0, 0);
			} else {
				DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
			}
		} else {
			DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
		}
	}

	/**
	 * Joins the ids of checked items with commas, dropping the trailing comma. Returns "" when
	 * nothing is checked or the list is empty.
	 */
	private String getCheckedNoticeId() {
		String ids = "";

		if (adapter != null && adapter.list != null && adapter.list.size() > 0) {
			for (int i = 0; i < adapter.list.size(); i++) {
				if (adapter.list.get(i).checked == 1) {
					ids += adapter.list.get(i).id + ",";
				}
			}

			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
		}

		return ids;
	}

	private void setDeleteEnabled(boolean b) {
		// Enabled means the red selector colours and full opacity. Disabled means a fixed colour,
		// the hover icon and 0.3 alpha.
		if (b) {
			ColorStateList csl = getResources().getColorStateList(
					R.color.textview_red_selector3);
			deleteText.setTextColor(csl);
			deleteIcon.setImageResource(R.drawable.circle_message_delete_seletor);

			deleteLayout.setAlpha(1f);

		} else {
			deleteText.setTextColor(0xffff6666);
			deleteIcon.setImageResource(R.drawable.circle_msg_del_icon_hover);

			deleteLayout.setAlpha(0.3f);
		}
	}

	@Override
	public void onClose() {
		// Releases the adapter before the base page closes.
		if (adapter != null) {
			adapter.release();
		}
		super.onClose();
	}
}
