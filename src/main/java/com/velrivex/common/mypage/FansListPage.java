/*
 * A paged list of a user's followers with a follow or unfollow button on each row. setData stores
 * the user id and loads page 1 on an AsyncTask, and pulling up loads the next page; each page is
 * appended to one list that the adapter shares. Each row's button changes the follow state on a
 * background thread and then reads the new state back from the server. Global events update or
 * remove rows. Leaving the page dispatches refresh events so other screens can update their fan
 * counts and follow data.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo.FollowStateInfo;
import com.velrivex.common.serverapi.PageDataInfo.FriendInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.PullupRefreshListview.PullupRefreshListener;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.Event.OnEventListener;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg.OnDnImgListener;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen page: a vertical LinearLayout holds the title bar and then the pull-up list, on a
 * white background.
 */
public class FansListPage extends BasePage {
	/**
	 * -1 and -2 are the values of ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, and the
	 * layout code below uses these short forms.
	 */
	public static final int MP = -1;
	public static final int WC = -2;
	private LinearLayout contentLayout;
	private RelativeLayout rootLayout;
	private TitleBarView titleBar;
	private PullupRefreshListview listView;
	private ListViewAdapter adapter;
	private TextView emptyView;

	private TextView followCountView;

	/**
	 * The adapter is given this same list object, so appending to it or removing from it only
	 * needs notifyDataSetChanged to reach the screen.
	 */
	private List<FriendInfo> friendList = new ArrayList<FriendInfo>();

	/**
	 * Starts as the current account's id; setData replaces it, and later paging and follow
	 * requests use whatever value is stored.
	 */
	private String userId = Configure.getUid();

	/**
	 * Set after any successful follow or unfollow from a row; read when leaving the page to decide
	 * whether to dispatch REFRESH_AFTER_EDIT_FOLLOW.
	 */
	private boolean followChanged = false;

	/**
	 * Count of pages loaded so far. setData requests page "1" and success makes this 1; the next
	 * pull-up then asks for pageIndex+1 = 2.
	 */
	private int pageIndex = 0;

	/**
	 * Only this constructor builds the views, wires the listeners and registers the event
	 * listener, which setData, onStop and the event handler rely on.
	 */
	public FansListPage(Context context) {
		super(context);
		loadPids(context);
	}
	public FansListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FansListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Loads one page of followers in the background and appends it on the UI thread. params are
	 * {userId, page number as a string}.
	 */
	class ReqDataTask extends AsyncTask<String, Object, Object> {
		@Override
		protected Object doInBackground(String... params) {
			return requestPage(params);
		}
		@Override
		protected void onPostExecute(Object result) {
			applyResult((List<FriendInfo>) result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * params[1] must be a decimal page number, because Integer.parseInt throws on any other
		 * text.
		 */
		protected List<FriendInfo> requestPage(String... params) {
			return ReqData.fetchFriendList(params[0],
					Integer.parseInt(params[1]));
		}
		/**
		 * The loading indicator is stopped before the result is checked, so it clears on success,
		 * on an empty page and on a null (failed) request alike.
		 */
		protected void applyResult(List<FriendInfo> result) {
			listView.finishLoading();
			if (result != null && result.size() > 0) {
				pageIndex++;
				for (FriendInfo item : result) {
					friendList.add(item);
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}else{
				// A null or empty page counts as the end of the list, so a failed request also
				// stops further pull-up loads.
				listView.setHasMore(false);
			}
		}
	}

	/**
	 * An empty or null id is ignored and nothing is loaded. Each call starts from page 1 and
	 * appends, without clearing rows already shown.
	 */
	public void setData(String userId) {
		if (TextUtils.isEmpty(userId))
			return;
		this.userId = userId;
		new ReqDataTask().execute(new String[] {userId, "1"});
	}

	private void loadPids(Context context) {
		setBackgroundColor(0xffffffff);

		// The list and title bar must exist before bindListeners and initMoreButton attach
		// listeners to them.
		buildLayout(context);
		bindListeners(context);
		initMoreButton();
		Event.addListener(eventListener);
	}
	/**
	 * Runs after bindListeners, so when appType is not 1 it sets the more button's listener a
	 * second time and adds the tracking call. For appType 1 the button is not made visible here.
	 */
	private void initMoreButton() {
		if (Community.appType != 1) {
			titleBar.setMoreBtnVisibility(true);
			titleBar.setBtnMoreIcon(R.drawable.framework_home_icon);
			titleBar.setOnMoreBtnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.粉丝_我的_粉丝页面_点击回到APP首页);
					CommunityLayout.instance.clearPopups();
					CommunityLayout.instance.onBack();
				}
			});
		}

	}
	private void buildLayout(Context context) {
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		addView(contentLayout, contentParams);

		titleBar = new TitleBarView(context);
		titleBar.setTitle("粉丝");
		RelativeLayout.LayoutParams titlelayoutParams = new RelativeLayout.LayoutParams(
				MP, WC);
		contentLayout.addView(titleBar, titlelayoutParams);

		listView = new PullupRefreshListview(context);
		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
				MP, MP);
		// A white 1px divider on a white page.
		listView.setDivider(new ColorDrawable(0xffffffff));
		listView.setDividerHeight(1);
		contentLayout.addView(listView, listViewParams);
		// The adapter receives the page's own friendList rather than a copy, which is why
		// ReqDataTask and the event listener can change it directly.
		adapter = new ListViewAdapter(context, friendList);
		listView.setAdapter(adapter);

	}

	private void bindListeners(Context context) {
		listView.setPullupRefreshListener(new PullupRefreshListener() {
			@Override
			public void onLoadMore() {
				// Pull-up does nothing until the first page has arrived, so paging cannot begin
				// before setData has loaded rows.
				if (friendList.size() > 0) {
					new ReqDataTask().execute(
							new String[] { userId, pageIndex+1 + "" });
					listView.startLoading();
				}
			}
		});

		// Closes the page and dispatches the same refresh events as onBack, because this button
		// does not go through onBack.
		titleBar.setOnBackBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CircleShenCeStat.trackEventRes(R.string.粉丝_我的_粉丝页面_点击返回);

				CommunityLayout.instance.closePage(FansListPage.this);
				Event.dispatch(EventId.REFRESH_MYPAGE_FANSCOUNT);
				if (followChanged) {
					Event.dispatch(EventId.REFRESH_AFTER_EDIT_FOLLOW);

				}

			}
		});

		titleBar.setOnMoreBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommunityLayout.instance.clearPopups();
				CommunityLayout.instance.onBack();
			}
		});
	}

	/**
	 * System back: tells the profile page to refresh its fan count, and refreshes follow data
	 * elsewhere only if a row's follow state changed here.
	 */
	@Override
	public boolean onBack() {
		Event.dispatch(EventId.REFRESH_MYPAGE_FANSCOUNT);
		if (followChanged) {
			Event.dispatch(EventId.REFRESH_AFTER_EDIT_FOLLOW);
		}
		return super.onBack();
	}

	/**
	 * Releases the avatars the adapter's loader holds when the page stops.
	 */
	@Override
	public void onStop() {
		adapter.releaseImages();
		super.onStop();
	}
	/**
	 * Unregisters the listener added in loadPids so events no longer reach a closed page.
	 */
	@Override
	public void onClose() {
		if (eventListener != null) {
			Event.removeListener(eventListener);
		}
		super.onClose();
	}
	/**
	 * Builds reusable FriendListItem rows over the shared list, with one image loader for every
	 * row's avatar.
	 */
	class ListViewAdapter extends BaseAdapter {
		private Context context;
		private List<FriendInfo> friendList = null;
		private ListViewImgLoader imageLoader = new ListViewImgLoader();

		public ListViewAdapter(Context context, List<FriendInfo> items) {
			this.context = context;
			friendList = items;
			// Caps the loader's memory cache and its number of concurrent download tasks.
			imageLoader.setMemoryCacheSize(1048576);
			imageLoader.setMaxTaskCount(6);
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public Object getItem(int location) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		/**
		 * A recycled convertView is reused as a FriendListItem and rebound to the row at this
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendListItem item;
			if (convertView == null) {
				item = new FriendListItem(context);
			} else {
				item = (FriendListItem) convertView;
			}

			item.bind(friendList.get(position), imageLoader);
			// Only the first row shows the top spacer. A recycled view is reset each time, so a
			// spacer cannot stay on a lower row.
			if (position == 0) {
				item.setTopVisibility(VISIBLE);
			} else {
				item.setTopVisibility(GONE);
			}
			return item;
		}
		public void releaseImages() {
			imageLoader.releaseAll();
		}
	}

	/**
	 * One follower row: an optional top spacer, a 136-unit content row holding the avatar, the
	 * text column and the follow button, and a 1px divider. It remembers the FriendInfo it last
	 * showed.
	 */
	class FriendListItem extends LinearLayout {

		private LinearLayout contentRow;
		private RoundedImageView avatar;
		private LinearLayout textColumn;
		private TextView nameView;
		private TextView signView;
		private ImageView genderIcon;
		private ImageView levelIcon;
		private ImageView careButton;
		private TextView divider;
		/**
		 * Created on the thread that builds the row, so the background follow thread uses it to
		 * post toast messages back to that thread.
		 */
		private Handler handler = new Handler();
		private FriendInfo friendInfo;
		private FollowStateInfo followState;
		private TextView hiddenView1;
		private TextView hiddenView2;
		private boolean selected;
		private TextView topSpacer;
		public FriendListItem(Context context) {
			super(context);
			init(context);
		}
		public FriendListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}
		public FriendListItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}
		private void init(Context context) {
			buildLayout(context);
		}
		private void buildLayout(Context context) {
			setBackgroundColor(0xfff0f0f0);

			setOrientation(LinearLayout.VERTICAL);
			setPadding(0, 0, 0, 0);

			topSpacer = new TextView(context);
			topSpacer.setBackgroundColor( 0xfff0f0f0);
			// Hidden by default; the adapter shows it only for position 0.
			LayoutParams topParams = new LayoutParams(MP, Utils.scaleDp(20));
			topSpacer.setVisibility(GONE);
			addView(topSpacer, topParams);

			contentRow = new LinearLayout(context);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					MP, Utils.scaleDp(136));
			contentRow.setOrientation(LinearLayout.HORIZONTAL);
			contentRow.setBackgroundResource(R.drawable.textview_white_selector3);
			contentRow.setGravity(Gravity.CENTER_VERTICAL);
			contentRow.setLayoutParams(contentParams);

			avatar = new RoundedImageView(context);
			LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(
					Utils.scaleDp(96), Utils.scaleDp(96));
			avatarParams.gravity = Gravity.CENTER_VERTICAL;
			avatarParams.leftMargin = Utils.scaleDp(30);
			avatar.setBorderWidth(Utils.scaleDp(1));
			avatar.setBorderColor(0xfff0f0f0);
			// The radius of 48 is half of the 96 width and height, so the avatar is drawn as a
			// circle.
			avatar.setCornerRadius(Utils.scaleDp(48));
			avatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			contentRow.addView(avatar, avatarParams);

			textColumn = new LinearLayout(context);
			// Width 0 with weight 1 lets the text column take all space left between the avatar
			// and the follow button.
			LinearLayout.LayoutParams textColumnParams = new LinearLayout.LayoutParams(
					0, WC);
			textColumnParams.leftMargin = Utils.scaleDp(26);
			textColumnParams.weight = 1;
			textColumnParams.gravity = Gravity.CENTER_VERTICAL;
			textColumn.setOrientation(LinearLayout.VERTICAL);
			textColumn.setLayoutParams(textColumnParams);

			LinearLayout tmpRow = new LinearLayout(context);
			LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(
					WC, WC);
			tmpParams.gravity = Gravity.CENTER_VERTICAL;
			tmpRow.setOrientation(LinearLayout.HORIZONTAL);
			textColumn.addView(tmpRow, tmpParams);

			nameView = new TextView(context);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					WC, WC);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
					.getDimension(R.dimen.name_size));
			nameView.setTextColor(0xff333333);
			nameView.getPaint().setFakeBoldText(true);
			nameView.setSingleLine();
			nameView.setMaxWidth((int) getResources().getDimension(
					R.dimen.custom_nickname_width));
			nameView.setEllipsize(TruncateAt.END);
			tmpRow.addView(nameView, nameParams);

			hiddenView1 = new TextView(context);
			LinearLayout.LayoutParams nameParams1 = new LinearLayout.LayoutParams(
					WC, WC);
			hiddenView1.setVisibility(GONE);
			tmpRow.addView(hiddenView1, nameParams1);

			hiddenView2 = new TextView(context);
			LinearLayout.LayoutParams nameParams2 = new LinearLayout.LayoutParams(
					WC, WC);
			hiddenView2.setVisibility(GONE);
			tmpRow.addView(hiddenView2, nameParams2);

			genderIcon = new ImageView(context);
			LinearLayout.LayoutParams genderParams = new LinearLayout.LayoutParams(
					Utils.scaleDp(24), Utils.scaleDp(24));
			genderParams.leftMargin = Utils.scaleDp(5);
			genderParams.gravity = Gravity.CENTER_VERTICAL;
			tmpRow.addView(genderIcon, genderParams);

			// Hidden, although bind still sets its level image.
			levelIcon = new ImageView(context);
			levelIcon.setVisibility(GONE);
			LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(
					WC, WC);
			levelParams.leftMargin = Utils.scaleDp(5);
			levelParams.gravity = Gravity.CENTER_VERTICAL;
			tmpRow.addView(levelIcon, levelParams);

			signView = new TextView(context);
			LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(
					WC, WC);
			signParams.topMargin = Utils.scaleDp(12);
			signParams.gravity = Gravity.CENTER_VERTICAL;
			signView.setTextSize(getResources().getDimension(
					R.dimen.sign_size));
			signView.setTextColor(0xff808080);
			signView.setSingleLine();
			signView.setEllipsize(TruncateAt.END);
			textColumn.addView(signView, signParams);
			contentRow.addView(textColumn);

			careButton = new ImageView(context);
			LinearLayout.LayoutParams careButtonParams = new LinearLayout.LayoutParams(
					WC, WC);
			careButtonParams.gravity = Gravity.CENTER_VERTICAL;
			careButtonParams.rightMargin = Utils.scaleDp(16);
			careButton.setImageResource(R.drawable.fans_list_care2);
			Utils.applyThemeFilter(context, careButton);
			contentRow.addView(careButton, careButtonParams);
			addView(contentRow);

			divider = new TextView(context);
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
					MP, 1);
			divider.setBackgroundResource(R.drawable.care_list_divider);
			addView(divider, dividerParams);

			bindListeners(context);
		}

		private void bindListeners(Context context) {
			careButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Toggles the follow state off the UI thread, then re-reads it from the server
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.d("cgfstag", "mInfo.state--->"+friendInfo.followState);
							// "follow" and "both" mean this account already follows the row's
							// user, so the tap unfollows. The states in the next branch follow
							// instead, and any other state does nothing.
							if ("follow".equals(friendInfo.followState) || "both".equals(friendInfo.followState)) {
								CircleShenCeStat.trackEventRes(R.string.粉丝_我的_粉丝页面_取消关注);
								final ResultMessage result = ReqData.unfollowUser(userId,
										friendInfo.userId);
								// A null result is treated as a network failure. Otherwise the
								// server's message is shown whether or not the request succeeded.
								if (result == null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showTipsDuration(getContext(),
													"网络错误", 0);
										}
									});
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showTipsDuration(getContext(),
													result.errorMsg, 0);
										}
									});

									// Only errorCode 0 counts as success. The button is not
									// redrawn here: CheckFollowStateTask fetches the real state
									// and updates the row.
									if (result.errorCode == 0) {
										TongJi.trackEventById(R.integer.我的_粉丝_取消关注);
										followChanged = true;
										new CheckFollowStateTask()
												.execute(new String[] {
														userId,
														friendInfo.userId });

									}
								}
							} else if ("unfollow".equals(friendInfo.followState) || "none".equals(friendInfo.followState) || "fans".equals(friendInfo.followState)) {
								// Same flow as the unfollow branch, but calling followUser.
								CircleShenCeStat.trackEventRes(R.string.粉丝_我的_粉丝页面_点击关注);
								final ResultMessage result = ReqData.followUser(userId,
										friendInfo.userId);
								if (result == null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showTipsDuration(getContext(),
													"网络错误", 0);
										}
									});
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											DialogUtils.showTipsDuration(getContext(),
													result.errorMsg, 0);
										}
									});

									if (result.errorCode == 0) {
										TongJi.trackEventById(R.integer.我的_粉丝_加关注);
										followChanged = true;
										new CheckFollowStateTask()
												.execute(new String[] {
														userId,
														friendInfo.userId });

									}
								}
							}
						}
					}).start();

				}
			});

			// Tapping anywhere on the row opens the page created from that page id. setData is
			// passed the user id only when the row has been bound.
			contentRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.粉丝_我的_粉丝页面_点击用户头像_昵称);
					IPage page = PageLoader.createPage(
							1280175, getContext());
					CommunityLayout.instance.openPage(page, 1);
					if (friendInfo != null) {
						page.callMethod("setData", friendInfo.userId);
					}
                    
				}
			});
		}

		/**
		 * Three cases: a null info hides the divider; the same object as last time only refreshes
		 * the button icon; a different object rebinds every field and starts an avatar load.
		 */
		public void bind(final FriendInfo info, final ListViewImgLoader loader) {
			if (info == null) {
				divider.setVisibility(GONE);
			} else if (info == friendInfo) {
				if ("fans".equals(info.followState)) {
					careButton.setImageResource(R.drawable.fans_list_care2);
					CommunityLayout.skinPackageManager.applyDrawable(careButton, R.drawable.fans_list_care2);
					Utils.applyThemeFilter(FansListPage.this.getContext(), careButton);
				} else if ("both".equals(info.followState)){
					careButton.clearColorFilter();
					careButton.setImageResource(R.drawable.fans_list_page_cared_selector);
				}
			} else {
				friendInfo = info;
				nameView.setText(info.nickname);

				// Only that exact sex value shows the male icon; any other value, null included,
				// shows the female icon.
				if ("男".equals(info.sex)) {
					genderIcon.setImageResource(R.drawable.user_male_icon);
				} else {
					genderIcon.setImageResource(R.drawable.user_female_icon);
				}

				levelIcon.setImageResource(BitmapUtil.getLevelIconRes(info.level));

				if (TextUtils.isEmpty(info.signature)) {
					signView.setVisibility(GONE);
				} else {
					signView.setVisibility(VISIBLE);
					signView.setText(info.signature);
				}
				// Only "fans" and "both" set an icon. For other states the button keeps the image
				// set in buildLayout or by an earlier bind.
				if ("fans".equals(info.followState)) {
					careButton.setImageResource(R.drawable.fans_list_care2);
					CommunityLayout.skinPackageManager.applyDrawable(careButton, R.drawable.fans_list_care2);
					Utils.applyThemeFilter(FansListPage.this.getContext(), careButton);
				} else if ("both".equals(info.followState)){
					careButton.clearColorFilter();
					careButton.setImageResource(R.drawable.fans_list_page_cared_selector);
				}

				// Resetting to the default image first keeps a recycled row from showing the
				// previous user's avatar while the new one downloads.
				avatar.setImageResource(R.drawable.avatar_icon_default_bg);
				// Requests the avatar keyed by this ImageView's hash code, passing 200 to the
				// loader.
				loader.loadImage(avatar.hashCode(), info.avatarUrl, 200,
						new OnDnImgListener() {
							@Override
							public void onProgress(String url, int total, int now) {
							}
							@Override
							public void onLoaded(String url, String path,
									Bitmap bmp) {
								// The callback converts the bitmap with toAvatarBitmap before
								// showing it, and ignores a null bitmap or a URL that does not
								// match.
								if (bmp != null && url.equals(info.avatarUrl)) {
									Bitmap newBitmap = BitmapUtil.toAvatarBitmap(bmp);
									avatar.setImageBitmap(newBitmap);

								}
							}
						});

			}
		}

		public void setTopVisibility(int vis) {
			topSpacer.setVisibility(vis);
		}

		/**
		 * Reads the follow state between params[0] (this account) and params[1] (the row's user)
		 * after a follow change, then redraws the button.
		 */
		class CheckFollowStateTask extends AsyncTask<String, Object, Object> {
			@Override
			protected Object doInBackground(String... params) {
				return fetchFollowState(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				applyFollowState((FollowStateInfo) result);
			}
			protected FollowStateInfo fetchFollowState(String... params) {
				return ReqData.fetchFollowState(params[0], params[1]);
			}
			/**
			 * A null result (failed request) leaves the button and the stored state unchanged.
			 */
			protected void applyFollowState(final FollowStateInfo result) {
				if (result != null) {
					careButton.clearColorFilter();
					followState = result;
					// Writes into the FriendInfo held in the shared list, so later binds and the
					// click handler see the new state.
					FriendListItem.this.friendInfo.followState = result.followState;
					FriendListItem.this.friendInfo.followExtra = result.followExtra;
					if ("fans".equals(result.followState)) {
						CommunityLayout.skinPackageManager.applyDrawable(careButton, R.drawable.fans_list_care2);
						Utils.applyThemeFilter(FansListPage.this.getContext(), careButton);
						
					} else if ("both".equals(result.followState)){
						careButton.setImageResource(R.drawable.fans_list_page_cared_selector);
					}
					super.onPostExecute(result);
				}
			}
		}

	}

	/**
	 * Listens for global events while the page is open. Each branch changes at most the first row
	 * whose userId matches, then stops.
	 */
	OnEventListener eventListener = new OnEventListener() {
		@Override
		public void onEvent(EventId id, Object[] params) {
			// params[0] is the user id and params[1] the new FollowStateInfo. Nothing changes when
			// the id is empty or the state is null.
			if (id == EventId.REFRESH_FOLLOW_STATE) {
				String userId_ = (String) params[0];
				FollowStateInfo state = (FollowStateInfo) params[1];

				for (int i = 0; i < friendList.size(); i++) {
					if (!TextUtils.isEmpty(userId_) && state != null
							&& friendList.get(i).userId.equals(userId_)) {
						friendList.get(i).followState = state.followState;
						adapter.notifyDataSetChanged();
						return;
					}

				}

			} else if (id == EventId.AFTER_REMOVE_FANS) {
				// Removes the first row whose user id matches params[0]. An empty id removes
				// nothing.
				String userId_ = (String) params[0];
				for (int i = 0; i < friendList.size(); i++) {
					if (!TextUtils.isEmpty(userId_)
							&& friendList.get(i).userId.equals(userId_)) {
						friendList.remove(i);
						adapter.notifyDataSetChanged();
						return;
					}

				}

			}
		}
	};

}
