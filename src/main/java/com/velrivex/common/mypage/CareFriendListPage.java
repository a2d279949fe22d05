/*
 * Shows a pageable list of users fetched for a request id, with a way to unfollow each one. The
 * single-argument constructor builds the title bar and pull-up list, and setData stores the id and
 * fetches page 1 through ReqDataTask. Each load-more fetches page + 1 and appends the result to
 * the friends list, which the adapter shares. Tapping a row's arrow asks for confirmation,
 * unfollows on a worker thread, then posts the friend to the handler, which removes it from the
 * list on the handler's thread. followChanged records a successful unfollow, so leaving the page
 * dispatches REFRESH_AFTER_EDIT_FOLLOW.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.PageDataInfo.FriendInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 */
public class CareFriendListPage extends BasePage {
	PullupRefreshListview listView;
	TitleBarView titleBar;
	private LinearLayout rootLayout;

	CareFriendListAdapter adapter;
	private List<FriendInfo> friends = new ArrayList<>();
	/**
	 * The values -2 and -1 equal the Android layout constants WRAP_CONTENT and MATCH_PARENT.
	 */
	public static final int WC = -2;
	public static final int MP = -1;
	private String requestId;
	private boolean followChanged = false;
	/**
	 * page counts how many non-empty pages have arrived. setData asks for "1", and a non-empty
	 * reply raises page from 0 to 1, so the next load-more asks for 1 + 1 = 2.
	 */
	private int page = 0;
	/**
	 * The Handler binds to the looper of the thread that creates the page. Worker-thread unfollow
	 * results come back here, so friends and the adapter are changed on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && msg.obj != null) {
				// List.remove(Object) matches with equals and removes only the first equal entry.
				friends.remove(msg.obj);
				adapter.notifyDataSetChanged();
			}
		}
	};

	public CareFriendListPage(Context context) {
		super(context);
		// Only this constructor builds the views and listeners; pages made with the other
		// constructors have no list, title bar or adapter.
		loadPids(context);
	}

	public CareFriendListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CareFriendListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(String data) {
		if (!TextUtils.isEmpty(data)) {
			requestId = data;
			// The page number is passed as a string because the task's parameters are a String[];
			// requestFriends parses it back with Integer.parseInt.
			new ReqDataTask().execute(new String[]{data, "1"});
		}
	}

	private void loadPids(Context context) {
		this.setBackgroundColor(0xffffffff);
		initTitleAndList(context);
		initListeners(context);
		initHomeButton();
	}
	/**
	 * 添加回到APP首页的入口
	 */
	private void initHomeButton() {
		if (Community.appType != 1) {
			titleBar.setMoreBtnVisibility(true);
			titleBar.setBtnMoreIcon(R.drawable.framework_home_icon);
			// loadPids calls this after initListeners, so for these app types this listener
			// replaces the one set there and also records the statistics event before going back.
			titleBar.setOnMoreBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.关注_我的_关注页面_点击回到APP首页);
					CommunityLayout.instance.clearPopups();
					CommunityLayout.instance.onBack();
				}
			});
		}
	}

	private void initTitleAndList(Context context) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(MP, MP);
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(p);

		titleBar = new TitleBarView(context);
		titleBar.setTitle("关注");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MP, WC);
		rootLayout.addView(titleBar, params);

		listView = new PullupRefreshListview(context);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(MP, MP);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(0);
		rootLayout.addView(listView, params2);
		this.addView(rootLayout);
		// The adapter gets the same friends list instance, so appendFriends and the handler only
		// need notifyDataSetChanged for changes to show.
		adapter = new CareFriendListAdapter(context, friends);
		listView.setAdapter(adapter);
		adapter.setOnCancelClickListener(new CareFriendListAdapter.OnCancelClickListener() {
			@Override
			public void onCancel(FriendInfo friend) {
				cancelFollow(friend);
			}
		});
	}

	private void initListeners(Context context) {
		listView.setPullupRefreshListener(new PullupRefreshListview.PullupRefreshListener() {
			@Override
			public void onLoadMore() {
				// Load-more runs only after at least one row exists, which also means setData has
				// already set requestId.
				if (friends.size() > 0) {
					new ReqDataTask().execute(new String[]{requestId, String.valueOf(page + 1)});
					// The loading state started here is ended by finishLoading in appendFriends,
					// whether or not the fetch returned rows.
					listView.startLoading();
				}
			}
		});
		titleBar.setOnBackBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleShenCeStat.trackEventRes(R.string.关注_我的_关注页面_点击返回);
				// The page is closed before the event is sent, and this path includes the
				// remaining count of friends, while onBack sends the event with no count.
				CommunityLayout.instance.closePage(CareFriendListPage.this);
				if (followChanged) {
					Event.dispatch(EventId.REFRESH_AFTER_EDIT_FOLLOW, friends.size());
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

	private void cancelFollow(final FriendInfo friend) {
		final BottomPopuWindow popup = new BottomPopuWindow(getContext());
		popup.addMessage("是否取消关注");
		popup.addButton(getContext().getString(R.string.ensure),false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();

				// The unfollow request runs on a plain thread so the network call stays off the UI
				// thread; the list is only changed later through the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						PageDataInfo.ResultMessage message = ReqData.unfollowUser(requestId, friend.userId);
						// A null result or a nonzero errorCode leaves the row in place and
						// followChanged untouched, and no message is shown.
						if (message != null && message.errorCode == 0) {
							CircleShenCeStat.trackEventRes(R.string.关注_我的_关注页面_取消关注);
							TongJi.trackEventById(R.integer.我的_关注_取消关注);
							// This flag is set on the worker thread and read when the user leaves
							// the page, through the back button or onBack.
							followChanged = true;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = friend;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		});
		popup.show(this);
	}

	@Override
	public boolean onBack() {
		if (followChanged){
			Event.dispatch(EventId.REFRESH_AFTER_EDIT_FOLLOW);
		}
		return super.onBack();
	}

	@Override
	public void onStop() {
		// Cached avatar bitmaps are released whenever the page stops.
		adapter.recycleImages();
		super.onStop();
	}

	/**
	 * The task is raw-typed. execute(new String[]{...}) passes that array itself as the varargs
	 * Object[], so the cast to String[] in doInBackground holds.
	 */
	class ReqDataTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<FriendInfo> doInBackground(Object[] params) {
			return requestFriends((String[]) params);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			appendFriends((List<FriendInfo>) result);
		}

		protected List<FriendInfo> requestFriends(String... params) {
			// params[0] is the request id and params[1] is the page number as text, for example
			// {requestId, "2"}.
			return ReqData.fetchFollowerList(params[0], Integer.parseInt(params[1]));
		}

		protected void appendFriends(List<FriendInfo> result) {
			listView.finishLoading();
			// A null or empty reply does not advance page and turns off further load-more. A
			// failed fetch that returns null therefore also ends paging.
			if (result != null && result.size() > 0) {
				page++;
				for (FriendInfo data : result) {
					friends.add(data);
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			} else {
				listView.setHasMore(false);
			}
		}
	}

	/**
	 * 粉丝关注个人条目
	 */
	public static class FriendListItem extends LinearLayout {
		/**
		 * This field is public so the adapter can attach the unfollow click handler to it.
		 */
		public ImageView arrow;
		private LinearLayout contentLayout;
		private RoundedImageView avatar;
		private TextView nameView;
		private TextView levelView;
		private TextView signView;
		private TextView dividerView;
		private TextView blankView;
		private LinearLayout textLayout;
		private TextView titleTag;
		private ImageView genderIcon;
		private FriendInfo friend;
		private ImageView vipIcon;
		private boolean isDividerVisible = true;

		public FriendListItem(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			initViews(context);
		}

		public FriendListItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initViews(context);
		}

		public FriendListItem(Context context) {
			super(context);
			initViews(context);
		}

		private void initViews(Context context) {
			buildLayout(context);
			setClickListeners(context);
		}

		/**
		 * Builds a vertical stack: a 20-unit scaled spacer hidden by default, a 136-unit scaled
		 * content row, and a 1-pixel divider. The content row holds the avatar, a text column, and
		 * the arrow.
		 */
		private void buildLayout(Context context) {
			this.setBackgroundColor(0xfff0f0f0);
			this.setOrientation(LinearLayout.VERTICAL);
			blankView = new TextView(context);
			blankView.setBackgroundColor(0xfff0f0f0);
			LinearLayout.LayoutParams blankLayoutParams = new LinearLayout.LayoutParams(
					MP, Utils.scalePixel(20));
			blankView.setVisibility(GONE);
			addView(blankView, blankLayoutParams);
			contentLayout = new LinearLayout(context);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					MP, Utils.scalePixel(136));
			contentLayout.setOrientation(LinearLayout.HORIZONTAL);
			contentLayout.setBackgroundResource(R.drawable.textview_white_selector3);
			contentLayout.setGravity(Gravity.CENTER_VERTICAL);
			addView(contentLayout, contentParams);

			avatar = new RoundedImageView(context);
			LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(
					Utils.scalePixel(96), Utils.scalePixel(96));
			avatarParams.leftMargin = Utils.scalePixel(30);
			avatarParams.gravity = Gravity.CENTER_VERTICAL;
			avatar.setBorderWidth(Utils.scalePixel(1));
			avatar.setBorderColor(0xfff0f0f0);
			// A radius of 48 is half of the 96 avatar size, which rounds the avatar into a circle.
			avatar.setCornerRadius(Utils.scalePixel(48));
			avatar.setBackgroundResource(R.drawable.avatar_icon_default_bg);
			contentLayout.addView(avatar, avatarParams);

			textLayout = new LinearLayout(context);
			// Zero width with weight 1 makes the text column take all the space between the avatar
			// and the arrow.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParams.leftMargin = Utils.scalePixel(23);
			textParams.weight = 1.0f;
			textParams.gravity = Gravity.CENTER_VERTICAL;
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setLayoutParams(textParams);
			LinearLayout textSubLayout = new LinearLayout(context);
			LinearLayout.LayoutParams textSubParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textSubParams.gravity = Gravity.CENTER_VERTICAL;
			textSubLayout.setOrientation(LinearLayout.HORIZONTAL);
			textLayout.addView(textSubLayout, textSubParams);

			nameView = new TextView(context);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
			nameView.setTextColor(0xff333333);
			TextPaint tp = nameView.getPaint();
			tp.setFakeBoldText(true);
			nameView.setSingleLine();
			nameView.setMaxWidth((int) getResources().getDimension(R.dimen.custom_nickname_width));
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			textSubLayout.addView(nameView, nameParams);

			titleTag = new TextView(context);
			LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleTag.setVisibility(GONE);
			textSubLayout.addView(titleTag, tagParams);

			levelView = new TextView(context);
			LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			levelView.setVisibility(GONE);
			textSubLayout.addView(levelView, levelParams);

			genderIcon = new ImageView(context);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.scalePixel(24), Utils.scalePixel(24));
			iconParams.leftMargin = Utils.scalePixel(5);
			iconParams.gravity = Gravity.CENTER_VERTICAL;
			textSubLayout.addView(genderIcon, iconParams);

			vipIcon = new ImageView(context);
			vipIcon.setVisibility(GONE);
			LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			vipParams.leftMargin = Utils.scalePixel(5);
			vipParams.gravity = Gravity.CENTER_VERTICAL;
			textSubLayout.addView(vipIcon, vipParams);

			signView = new TextView(context);
			LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			signParams.topMargin = Utils.scalePixel(12);
			signParams.gravity = Gravity.CENTER_VERTICAL;
			signView.setTextSize(getResources().getDimension(R.dimen.sign_size));
			signView.setTextColor(0xff808080);
			signView.setText("");
			signView.setSingleLine();
            signView.setEllipsize(TextUtils.TruncateAt.END);
			textLayout.addView(signView, signParams);
			contentLayout.addView(textLayout);

			arrow = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.rightMargin = Utils.scalePixel(16);
			arrow.setImageResource(R.drawable.care_friend_list_selector);
			contentLayout.addView(arrow, params);
			dividerView = new TextView(context);
			LinearLayout.LayoutParams dividerParams =
					new LinearLayout.LayoutParams(MP, 1);
			dividerView.setBackgroundResource(R.drawable.care_list_divider);
			addView(dividerView, dividerParams);
		}
		public void setDividerVisable(boolean visible){
			if (visible){
				dividerView.setVisibility(VISIBLE);
			}else{
				dividerView.setVisibility(GONE);
			}
		}

		private void setClickListeners(final Context context) {
			/*点击跳转对方主页*/
			contentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.关注_我的_关注页面_点击用户头像_昵称);
					// The page is opened first, and setData is then called on it with the user id
					// only when a friend has been bound, so a row tapped before any bind opens the
					// page without data.
					IPage page = PageLoader.createPage(1280175, FriendListItem.this.getContext());
					CommunityLayout.instance.openPage(page, 1);
					if (friend != null) {
						page.callMethod("setData", friend.userId);
					}
				}
			});
		}

		public void setData(FriendInfo friend, ListViewImgLoader imgLoader) {
			if (friend == null) return;
			// Rebinding the same friend, as judged by equals, returns early, so the name, icons
			// and avatar are not set again and the avatar is not reloaded.
			if (friend.equals(this.friend)) return;
			this.friend = friend;
			nameView.setText(friend.nickName);
			if (!TextUtils.isEmpty(friend.remark)) {
				signView.setVisibility(VISIBLE);
				signView.setText(friend.remark);
			} else {
				signView.setVisibility(GONE);
			}

			// Only the exact value "男" selects the male icon; any other value, including null,
			// shows the female icon.
			if ("男".equals(friend.relation)) {
				genderIcon.setImageResource(R.drawable.user_male_icon);
			} else {
				genderIcon.setImageResource(R.drawable.user_female_icon);
			}
			int imgId = BitmapUtil.getTypeIcon(friend.friendType);
			vipIcon.setImageResource(imgId);
			// Only "follow" and "both" change the arrow drawable; any other signature leaves
			// whatever drawable the row already had.
			if ("follow".equals(friend.signature)) {
				CommunityLayout.skinPackageManager.applyDrawable(arrow,R.drawable.care_friend_list_selector);
			} else if ("both".equals(friend.signature)) {
				CommunityLayout.skinPackageManager.applyDrawable(arrow,R.drawable.fans_list_page_cared_selector);
			}
			// The avatar is reset to the default first so a recycled row does not keep the
			// previous user's picture while the new one loads. The request is keyed by the avatar
			// view's hashCode.
			avatar.setImageResource(R.drawable.avatar_icon_default_bg);
			imgLoader.loadImage(avatar.hashCode(), friend.avatar, 200, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String s, int i, int i2) {

				}

				@Override
				public void onLoaded(String s, String s2, Bitmap bitmap) {
					if (bitmap != null) {
						// A loaded bitmap is cut to a circle before display, and a null bitmap
						// leaves the default image.
						Bitmap bm = BitmapUtil.toCircle(bitmap);
						avatar.setImageBitmap(bm);
					}
				}
			});
		}

		/**
		 * The adapter calls this on every bind with VISIBLE for position 0 and GONE for all other
		 * positions.
		 */
		public void setBlankVisibility(int blankVisibility) {
			blankView.setVisibility(blankVisibility);
		}
	}
}
