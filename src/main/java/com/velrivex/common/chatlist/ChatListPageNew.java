/*
 * Builds and runs the chat list screen: a title bar, a swipeable conversation list and a bottom
 * tab bar. The list has three sources. loadChatList reads stored conversations and builds
 * synthetic rows for circle notices, system messages and say-hello messages on a worker thread.
 * loadRecentMessages and the MQTT receive listener pass single messages to onNewMessage, and the
 * notification listener updates the counts on the synthetic rows. Each source builds a fresh list
 * of ListItemInfo and hands it to refreshList, which rebuilds the adapter's shared items list with
 * pinned rows first, then newest first. Listeners registered during construction are removed in
 * onClose, and onStart reloads every source each time the page is shown.
 */
package com.velrivex.common.chatlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.circlechat.CircleChatPage;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.PublishButtonView;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTChatMsgDb;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.PLog;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListPageNew extends BasePage {
	private LinearLayout contentLayout;
	private RelativeLayout titleBar;
	private ImageView backButton;
	private TextView titleText;
	private RelativeLayout listContainer;
	private SwipeMenuListView chatListView;
	private ChatListAdapter chatListAdapter;
	private HomePageNavigationBar navigationBar;
	private Button actionButton;

	/**
	 * Of these user-id constants, only SYSTEM_IM_UID is read here: loadChatList and
	 * loadRecentMessages compare it against a message's extra field and skip those conversations.
	 */
	public static final String OFFICIAL_IM_UID_CIRCLE = "10000";
	public static final String OFFICIAL_IM_UID_BEAUTY = "10100";
	public static final String OFFICIAL_IM_UID_JANE   = "10200";
	public static final String OFFICIAL_IM_UID_COMPLEX= "10300";
	public static final String OFFICIAL_IM_UID_MAN    = "10400";
	public static final String OFFICIAL_IM_UID_INTER  = "10500";
	public static final String OFFICIAL_IM_UID_PLUS   = "10600";
	public static final String OFFICIAL_IM_UID_TINY   = "10700";
	public static final String OFFICIAL_IM_UID_POCO   = "10800";
	public static final String SYSTEM_IM_UID = "10001";

	/**
	 * These three ids are the defaultName keys of the synthetic rows (system messages, circle
	 * notices, say-hello). Click handling, pinning, deleting and notification updates find and
	 * tell these rows apart by them.
	 */
	private final String systemMsgId = "9376001";
	private final String circleNoticeId = "9376002";
	private final String sayHelloId = "9376003";
	private final String filterKey = "chat_list_filter";
	/**
	 * Created without a looper argument, so it posts to the thread that constructs the page. The
	 * worker threads below post their adapter changes back through it.
	 */
	private Handler handler = new Handler();

	/**
	 * All three constructors pass to the base view and then build the whole view tree and register
	 * listeners through loadPids.
	 */
	public ChatListPageNew(Context context) {
		super(context);
		loadPids(context);
	}

	public ChatListPageNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public ChatListPageNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	/**
	 * Runs once at the end of loadPids, after backButton, titleBar and titleText exist. When
	 * Community.appType is 1, the back button stays GONE and no publish button is added. For any
	 * other app type, both are shown, and tapping back hands control to the host through
	 * outsideCallback with an empty argument array.
	 */
	private void refreshTitleBar(){
		if(Community.appType != 1){
			addPublishButton(getContext());
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_点击返回);
					if (CommunityLayout.instance.outsideCallback != null) {
						CommunityLayout.instance.outsideCallback.onArgs(new Object[0]);
					}
				}
			});
		}

		//修改标题、背景、返回按钮颜色
		if(Utils.hasCustomTheme()){
			titleBar.setBackgroundColor(Utils.getThemeTitleBarColor());
			titleText.setTextColor(Utils.getThemeTitleTextColor());
			Utils.applyThemeToBackButton(getContext(),backButton);
		}
	}
	/**
	 * Builds the layout: a vertical contentLayout holding the title bar, a weighted list container
	 * and the tab bar. It then wires up the swipe menu, the click handlers and the adapter. The
	 * last step registers the notification, user-info, MQTT and event listeners, which onClose
	 * removes.
	 */
	private void loadPids(Context context) {
		setBackgroundColor(0xfff0f0f0);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout, params);

		titleBar = new RelativeLayout(context);
		titleBar.setBackgroundColor(0xffffffff);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.custom_titlebar_height));
		contentLayout.addView(titleBar, titleParams);

		backButton = new ImageView(context);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButton.setImageResource(R.drawable.framework_back_normal);
		backButton.setVisibility(View.GONE);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		Utils.initBackButton(context,backButton);

		titleBar.addView(backButton, backParams);

		titleText = new TextView(context);
		titleText.setTextColor(0xff666666);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleText.setText("聊天");
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(titleText, titleTextParams);
		// Tapping the title forces a reload of recent messages by clearing the loadingRecent guard
		// first. Without the reset, the call would return at once whenever the guard was still
		// set.
		titleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingRecent = false;
				loadRecentMessages();
			}
		});

		listContainer = new RelativeLayout(context);
		LinearLayout.LayoutParams listAttr = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 with MATCH_PARENT lets the list take the height left between the title bar and
		// the fixed-height tab bar.
		listAttr.weight = 1;
		contentLayout.addView(listContainer, listAttr);

		chatListView = new SwipeMenuListView(context);
		chatListView.setCacheColorHint(0x00000000);
		ColorDrawable drawable1 = new ColorDrawable(0x00000000);
		drawable1.setAlpha(0);
		chatListView.setSelector(drawable1);
		chatListView.setDividerHeight(0);
		LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		listContainer.addView(chatListView, listParams);
		// The view type picks the first button label. Type 0 rows get a wider grey "取消置顶" (unpin)
		// button, and type 1 rows get a yellow "置顶" (pin) button. Both types get a red delete
		// button as the second item, so menu index 1 is always delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu swipeMenu) {
				switch (swipeMenu.getViewType()) {
					case 0:
						SwipeMenuItem openItem = new SwipeMenuItem(getContext());
						openItem.setBackground(new ColorDrawable(0xffB2B2B2));
						openItem.setWidth(Utils.scaleWidthPx(200));
						openItem.setTitleSize(16);
						openItem.setTitleColor(0xffffffff);
						openItem.setTitle("取消置顶");
						swipeMenu.addMenuItem(openItem);

						SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
						deleteItem.setBackground(new ColorDrawable(0xffFE5656));
						deleteItem.setWidth(Utils.scaleWidthPx(136));
						deleteItem.setTitleSize(16);
						deleteItem.setTitleColor(0xffffffff);
						deleteItem.setTitle("删除");
						swipeMenu.addMenuItem(deleteItem);
						break;
					case 1:
						SwipeMenuItem openItem2 = new SwipeMenuItem(getContext());
						openItem2.setBackground(new ColorDrawable(0xffEFBE15));
						openItem2.setWidth(Utils.scaleWidthPx(136));
						openItem2.setTitleSize(16);
						openItem2.setTitleColor(0xffffffff);
						openItem2.setTitle("置顶");
						swipeMenu.addMenuItem(openItem2);

						SwipeMenuItem deleteItem2 = new SwipeMenuItem(getContext());
						deleteItem2.setBackground(new ColorDrawable(0xffFE5656));
						deleteItem2.setWidth(Utils.scaleWidthPx(136));
						deleteItem2.setTitleSize(16);
						deleteItem2.setTitleColor(0xffffffff);
						deleteItem2.setTitle("删除");
						swipeMenu.addMenuItem(deleteItem2);
						break;
				}
			}
		};
		chatListView.setMenuCreator(creator);
		// Both actions need a SwipeMenuLayout whose contentItem is a ChatListAdapter.BaseItem,
		// since that is where the row's ListItemInfo lives. Index 0 toggles pinning from the row's
		// current user.top value: top 0 pins, anything else unpins. Index 1 deletes the row. The
		// listener returns false in every case.
		chatListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(View view, int position, SwipeMenu menu, int index) {
				if (!(view instanceof SwipeMenuLayout)) {
					return false;
				}
				switch (index){
					case 0: //置顶
						if(((SwipeMenuLayout)view).contentItem instanceof ChatListAdapter.BaseItem){
							ChatListAdapter.ListItemInfo info = ((ChatListAdapter.BaseItem)((SwipeMenuLayout)view).contentItem).info;
							if(info.user.top == 0) {
								CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_点击置顶);
							}else {
								CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_取消置顶);
							}
							setItemTop(info, info.user.top == 0);
						}
						break;
					case 1: //删除
						if(((SwipeMenuLayout)view).contentItem instanceof ChatListAdapter.BaseItem){
							CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_点击删除);
							ChatListAdapter.ListItemInfo info = ((ChatListAdapter.BaseItem)((SwipeMenuLayout)view).contentItem).info;
							deleteItem(info);
						}
						break;
				}
				return false;
			}
		});
		// set SwipeListener 侧滑事件
		chatListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int i) {
			}
			@Override
			public void onSwipeEnd(int i) {
				CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_左滑操作更多);
			}
		});
		//set 是否处于滑动状态的回调
		chatListView.setOnBusyListener(new LazyListView.OnBusyListener() {
			@Override
			public void onBusyChanged(boolean busy) {
			}
		});
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Clicks are acted on only when the row carries a BaseItem and the permission
				// check passes. The action depends on the row type: 0 for one-to-one chat, 1 for a
				// synthetic notice row, 2 for group chat.
				if(view instanceof SwipeMenuLayout && ((SwipeMenuLayout)view).contentItem instanceof ChatListAdapter.BaseItem) {
					if(!ViewOnClickAction.checkPermission(R.integer.聊天列表_点击用户)){
						return;
					}
					ChatListAdapter.ListItemInfo itemInfo = ((ChatListAdapter.BaseItem)((SwipeMenuLayout)view).contentItem).info;
					if(itemInfo != null) {
						switch (itemInfo.type){
							case 0:
								CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_点击普通聊天);
								//清除未读消息
								((ChatListAdapter.BaseItem)((SwipeMenuLayout)view).contentItem).setReaded();
								CommunityLayout.instance.openUserProfile(Configure.getUid(), itemInfo.lastMsg.nickname,Configure.getNick(),itemInfo.name);
								break;
							case 1:
								// Synthetic rows are told apart only by defaultName. The
								// system-messages page opens only after noticeCountData has been
								// loaded by loadNotices or the notification listener, so an early
								// tap does nothing.
								if(circleNoticeId.equals(itemInfo.defaultName)){
									CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_点击圈消息);
									// 打开圈消息页面
									IPage notePage = PageLoader.createPage(1280000008, ChatListPageNew.this.getContext());
									CommunityLayout.instance.showPopupAnimated(notePage, true);
								}else if(systemMsgId.equals(itemInfo.defaultName)){
									if(noticeCountData != null) {
										CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_点击系统消息);
										IPage noticePage = PageLoader.createPage(1280129, ChatListPageNew.this.getContext());
										noticePage.callMethod("setNoticData", noticeCountData);
										CommunityLayout.instance.showPopupAnimated(noticePage, true);
									}
								}else if(sayHelloId.equals(itemInfo.defaultName)){
									CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_点击打招呼);
									//清理打招呼未读消息&个数
									MQTTChat.getInstance().clearChat("tb_hello");
									NotificationDataUtils.getInstance().clearPendingMsgCount();
									//打开打招呼聊天页面
									SayHelloListPage page = new SayHelloListPage(ChatListPageNew.this.getContext());
									CommunityLayout.instance.showPopupAnimated(page, true);
								}
								break;

							case 2:
								// Group membership is checked at click time because a row can
								// outlive the group in the local database. A former member gets a
								// dialog instead of the chat page.
								if(GroupChatDBManager.getInstance().containsGroupChat(itemInfo.defaultName)) {
									CircleShenCeStat.trackEventRes(R.string.聊天_聊天页面_点击普通聊天);
									//打开聊天页面
									CircleChatPage groupChatPage = (CircleChatPage) PageLoader.createPage(1280314, ChatListPageNew.this.getContext());
									groupChatPage.setGroupId(itemInfo.defaultName, itemInfo.name);
									CommunityLayout.instance.showPopupAnimated(groupChatPage, true);
								}else {
									final CustomGenericDialog dialog = new CustomGenericDialog(ChatListPageNew.this.getContext());
									dialog.setTitleAndMessage("","你已不在该圈聊");
									dialog.setConfirmButton("关闭", new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									dialog.show();
								}
								break;
						}
					}
				}
			}
		});
		// Tab栏的内容
		navigationBar = new HomePageNavigationBar(context);
		// Tab index 3 is this page, so it is pre-checked and has no case in the switch. With auto
		// state change turned off, a tab tap only opens the other page; it does not move the
		// checked state here. Tab 2 opens the topic page only when appType is 1.
		navigationBar.setCheckById(3);
		navigationBar.setAutoChangeBtnState(false);
		// 底部导航栏中单击不同Tab页的监听
		navigationBar.setOnCheckLinster(new HomePageNavigationBar.onCheckListener() {
			@Override
			public void onCheck(int index) {
				switch (index){
					case 0:
						CommunityLayout.instance.openMeetPage();
						break;
					case 1:
						CommunityLayout.instance.openCircleHome();
						break;
					case 2:
						if(Community.appType == 1){
							CommunityLayout.instance.openTopicPage();
						}
						break;
					case 4:
						CommunityLayout.instance.openMyPage();
						break;
				}
			}
		});
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(100));
		contentLayout.addView(navigationBar, barParams);

		// The adapter starts empty and keeps the items list that every later path mutates in
		// place. refreshList clears and refills that same list rather than replacing it.
		chatListAdapter = new ChatListAdapter(context, new ArrayList<ChatListAdapter.ListItemInfo>());
		chatListAdapter.setOnItemClickListner(itemClickListener);
		chatListView.setTopMargin(20);
		chatListView.setAdapter(chatListAdapter);
		refreshTitleBar();

		CommunityLayout layout = CommunityLayout.instance;
		// The CommunityLayout reference is not used further. syncGroupChats runs before the lists
		// load, so group-membership checks see the current groups.
		CommunityLayout.syncGroupChats();

		NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationListener);

		UserInfoLoader.addListener(userInfoListener);

		registerMsgListener();

		Event.addListener(eventListener);
	}

	/**
	 * The publish button is added to the page root rather than contentLayout. It is pinned to the
	 * bottom centre so it overlaps the tab bar. A tap goes through the permission check and then
	 * opens the publish entry popup.
	 */
	private void addPublishButton(Context context){
		PublishButtonView downView = new PublishButtonView(context);
		LayoutParams downParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		downParam.addRule(ALIGN_PARENT_BOTTOM);
		downParam.addRule(CENTER_HORIZONTAL);
		addView(downView,downParam);
		downView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!ViewOnClickAction.checkPermission(R.integer.好朋友_发布照片_右上角icon)){
					return;
				}
				CircleShenCeStat.trackClick(R.string.底部table栏_所在页面_点击发布, R.string.页面_聊天_聊天页面);

				showPublishEntry();
			}
		});
	}

	private void registerMsgListener(){
		MQTTChat.getInstance().addBackgroundMsgReceiveListener(msgReceiveListener);
	}

	/**
	 * Only messages whose address is tips, text, image, sound or file change the list; anything
	 * else, including null, is ignored. A message counts as say-hello when its poiName holds JSON
	 * with type "sayHello". Malformed JSON is logged and the message is treated as an ordinary
	 * chat.
	 */
	private void onNewMessage(MQTTChatMsg msg){
		if(msg != null && (msg.address.equals("tips") ||
				msg.address.equals("text") ||
				msg.address.equals("image")||
				msg.address.equals("sound") ||
				msg.address.equals("file"))){
			boolean isSayHello = false;
			try {
				if(!TextUtils.isEmpty(msg.poiName)) {
					JSONObject jsonObject = new JSONObject(msg.poiName);
					if (jsonObject != null && jsonObject.has("type")) {
						String type = jsonObject.getString("type");
						if ("sayHello".equals(type)) {
							isSayHello = true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(isSayHello){
				JSONQuery jsonQuery = new JSONQuery(Configure.getHelloNotice());
				// A say-hello message is dropped when it is already read or when the user has
				// deleted the say-hello row. That deleted state is the "delete" flag stored by
				// deleteItem.
				if(msg.readState != 0 || "1".equals(jsonQuery.getString("delete"))){
					return;
				}

				ArrayList<ChatListAdapter.ListItemInfo> mList = new ArrayList<>();
				ChatListAdapter.ListItemInfo tagItemInfo = null;
				// Reuses the existing say-hello row when there is one, adding to its unread count
				// and making this message its last message. Otherwise a new synthetic row is built
				// with the same fields loadChatList uses.
				for(ChatListAdapter.ListItemInfo item : chatListAdapter.items){
					if(sayHelloId.equals(item.defaultName)) {
						if(msg.readState == 0){
							item.unreadCount++;
						}
						item.lastMsg = msg;

						tagItemInfo = item;
						break;
					}
				}
				if(tagItemInfo == null) {
					tagItemInfo = new ChatListAdapter.ListItemInfo();
					tagItemInfo.type = 1;
					tagItemInfo.name = "打招呼";
					tagItemInfo.iconRes = R.drawable.chat_page_say_hello_icon_pre;
					tagItemInfo.defaultName = sayHelloId;
					tagItemInfo.userInfoRequested = true;
					if(msg.readState == 0){
						tagItemInfo.unreadCount += 1;
					}
					tagItemInfo.lastMsg = msg;
				}


				// The row's user is rebuilt every time, so its pinned state always comes from the
				// isTop value in the say-hello config.
				MQTTChatUser user = new MQTTChatUser();
				user.username = "打招呼";
				user.top = "1".equals(jsonQuery.getString("isTop")) ? 1 : 0;
				tagItemInfo.user = user;


				// The row is taken out of the adapter list and placed first in mList. mList is
				// filled before refreshList runs, because refreshList clears the adapter list, and
				// this ordering keeps the row from appearing twice. refreshList then re-sorts
				// everything, so being first here does not guarantee it ends up at the top.
				if (chatListAdapter.items.contains(tagItemInfo)) {
					chatListAdapter.items.remove(tagItemInfo);
				}
				mList.add(tagItemInfo);

				mList.addAll(chatListAdapter.items);
				this.refreshList(mList);
				chatListAdapter.notifyDataSetChanged();

			}else {

				ArrayList<ChatListAdapter.ListItemInfo> mList = new ArrayList<>();
				//更新
				ChatListAdapter.ListItemInfo tempItemInfo = null;
				for (ChatListAdapter.ListItemInfo item : chatListAdapter.items) {
					// A conversation's key depends on latitude: for "group" messages the key is
					// the content field, otherwise it is nickname. This matches how loadChatList
					// and the new-row branch below set defaultName.
					String defaultName = "";
					if("group".equals(msg.latitude)){
						defaultName = msg.content;
					}else{
						defaultName = msg.nickname;
					}
					if (item.defaultName.equals(defaultName)) {
						// An existing row is updated only when its last message has a non-empty
						// groupId that differs from the incoming one. A message with the same
						// groupId is treated as already shown, so the unread count is not raised
						// twice for it. A row whose last message is a draft keeps the draft as its
						// preview but still has its unread count raised.
						if (item.lastMsg != null && !TextUtils.isEmpty(item.lastMsg.groupId)) {
							if (!item.lastMsg.groupId.equals(msg.groupId)) { // received latest msg
								if (msg.readState == 0) {
									item.unreadCount++;
								}
								if (!item.lastMsg.address.equals("draft")) {
									item.lastMsg = msg;
								}

								tempItemInfo = item;
								break;
							}
						}
					}
				}
				// With no matching row, a new one is created keyed the same way. This also covers
				// a repeated message, which then becomes a second row with the same defaultName;
				// refreshList's addedIds check keeps only one of them. UserDBTools.loadUserInfo
				// fills in the user, and userInfoListener attaches it later by userId.
				if (tempItemInfo == null) {
					ChatListAdapter.ListItemInfo itemInfo = new ChatListAdapter.ListItemInfo();
					itemInfo.lastMsg = msg;
					if (msg.readState == 0) {
						itemInfo.unreadCount += 1;
					}
					if("group".equals(itemInfo.lastMsg.latitude)){
						itemInfo.defaultName = msg.content;
						itemInfo.type = 2;
					}else{
						itemInfo.defaultName = msg.nickname;
						itemInfo.type = 0;
					}
					MQTTChatUser user = new MQTTChatUser();
					user.userId = itemInfo.defaultName;
					user.username = itemInfo.name;
					itemInfo.user = user;

					UserDBTools.loadUserInfo(user);

					tempItemInfo = itemInfo;
				}
				if (chatListAdapter.items.contains(tempItemInfo)) {
					chatListAdapter.items.remove(tempItemInfo);
				}
				// Group rows are kept only while the group is still in GroupChatDBManager. A
				// message for a group the user has left drops that row from the rebuilt list.
				if (tempItemInfo.type != 2 || (tempItemInfo.type == 2 && GroupChatDBManager.getInstance().containsGroupChat(tempItemInfo.defaultName))) {
					mList.add(tempItemInfo);
				}

				mList.addAll(chatListAdapter.items);
				this.refreshList(mList);
				chatListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sets user.top to 1 or 0 from b and re-sorts from a copy of the adapter list. The copy is
	 * needed because refreshList clears the adapter list first. Chat rows (types 0 and 2) persist
	 * the flag through UserDBTools.saveUser. Synthetic rows store it as "isTop" in their notice
	 * config JSON, which loadChatList and the listeners read back.
	 */
	private void setItemTop(ChatListAdapter.ListItemInfo info, boolean b) {
		if(info.type == 0 || info.type == 2) {
			info.user.top = b ? 1 : 0;
			UserDBTools.saveUser(info.user.userId,  info.user.avatarUrl, info.user.username,
					info.user.shield, info.user.kol, info.user.top, info.user.chatState, info.user.gender);

			ArrayList<ChatListAdapter.ListItemInfo> mList = new ArrayList<>();
			mList.addAll(chatListAdapter.items);
			this.refreshList(mList);
		}else{
			info.user.top = b ? 1:0;
			if(circleNoticeId.equals(info.defaultName)) {//圈消息
				// A config string that fails to parse leaves jsonObject null. It is then replaced
				// by a fresh object, so the write still happens but any other keys in the
				// unparseable string are lost.
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(Configure.getCircleNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if(jsonObject == null) {
						jsonObject = new JSONObject();

					}
					jsonObject.put("isTop", info.user.top == 1 ? "1": "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setCircleNotice(jsonObject.toString());
			}else if(systemMsgId.equals(info.defaultName)){//系统消息
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(Configure.getSystemNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if(jsonObject == null) {
						jsonObject = new JSONObject();

					}
					jsonObject.put("isTop", info.user.top == 1 ? "1": "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setSystemNotice(jsonObject.toString());
			}else if(sayHelloId.equals(info.defaultName)){//打招呼
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(Configure.getHelloNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (jsonObject == null) {
						jsonObject = new JSONObject();

					}
					jsonObject.put("isTop", info.user.top == 1 ? "1" : "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setHelloNotice(jsonObject.toString());
			}

			ArrayList<ChatListAdapter.ListItemInfo> mList = new ArrayList<>();
			mList.addAll(chatListAdapter.items);
			this.refreshList(mList);
		}


		chatListAdapter.notifyDataSetChanged();
	}

	/**
	 * Chat rows have their local messages deleted by type ("group" or "client"). The chat-list
	 * membership is removed on a background thread, since that call is made off the UI thread
	 * here. Synthetic rows are instead marked with "delete":"1" in their notice config, and every
	 * loader and listener checks that flag before recreating the row.
	 */
	private void deleteItem(ChatListAdapter.ListItemInfo info) {
		if(info.type == 0 || info.type == 2) {
			MQTTChat.getInstance().deleteMsg(info.defaultName, info.type == 2 ? "group" : "client");
			final ChatListAdapter.ListItemInfo item = info;
			new Thread(new Runnable() {
				@Override
				public void run() {
					MQTTChat.getInstance().removeChatlistMember(Configure.getUid(), item.defaultName, item.type == 2 ? "group" : "client");
				}
			}).start();
		}else{
			if(circleNoticeId.equals(info.defaultName)) {//圈消息
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(Configure.getCircleNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if(jsonObject == null) {
						jsonObject = new JSONObject();

					}
					jsonObject.put("delete", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setCircleNotice(jsonObject.toString());
			}else if(systemMsgId.equals(info.defaultName)){//系统消息
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(Configure.getSystemNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if(jsonObject == null) {
						jsonObject = new JSONObject();

					}
					jsonObject.put("delete","1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setSystemNotice(jsonObject.toString());
			}else if(sayHelloId.equals(info.defaultName)){//打招呼
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(Configure.getHelloNotice());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (jsonObject == null) {
						jsonObject = new JSONObject();

					}
					jsonObject.put("delete", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Configure.setHelloNotice(jsonObject.toString());
				// After marking the say-hello config as deleted, chatExists is called on the
				// "tb_hello" chat; its return value is not used here.
				MQTTChat.getInstance().chatExists("tb_hello");
			}

		}


		// The row is removed directly, without refreshList, because removing one entry leaves the
		// order of the rest sorted.
		chatListAdapter.items.remove(info);
		chatListAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the newest count data for the click handler, then updates or creates the circle-notice
	 * row and the system-messages row. The circle row needs appType 1, showTotalDot and a
	 * non-empty circle config; the system row needs showFollowDot and a non-empty system config.
	 * Neither is touched when its config says "delete":"1". Existing rows take totalCount or
	 * commentCount as their unread count.
	 */
	private NotificationDataUtils.OnNotificationUpdateListener notificationListener = new NotificationDataUtils.OnNotificationUpdateListener() {
		@Override
		public void onNotificationUpdated(final PageDataInfo.NoticCountData countData, int reqId, int followCount, int commentCount) {
			if(countData != null) {
				ChatListPageNew.this.noticeCountData = countData;
				if(Community.appType == 1 && ChatListPageNew.this.noticeCountData.showTotalDot && !TextUtils.isEmpty(Configure.getCircleNotice())) {//圈消息
					JSONQuery jsonQuery = new JSONQuery(Configure.getCircleNotice());
					if(!"1".equals(jsonQuery.getString("delete"))) {
						ArrayList<ChatListAdapter.ListItemInfo> mList = new ArrayList<>();
						ChatListAdapter.ListItemInfo tagItemInfo = null;
						for (ChatListAdapter.ListItemInfo item : chatListAdapter.items) {
							if(item.type == 1 && circleNoticeId.equals(item.defaultName)){
								tagItemInfo = item;
								break;
							}
						}
						if(tagItemInfo != null) {
							tagItemInfo.unreadCount = noticeCountData.totalCount;

							JSONQuery jsonExQuery = new JSONQuery(jsonQuery.getString("extra"));
							// The arrival time is in seconds. A missing or non-positive value is
							// replaced by the current time, for example 1700000000000 ms becomes
							// 1700000000 s. The row then sorts as the newest unpinned entry. The
							// preview text is stored in the message's soundUrl field, read from
							// the "msg" key of the "extra" JSON.
							long arrive_time = jsonQuery.getLong("arrive_time");
							if(arrive_time <= 0){
								arrive_time = System.currentTimeMillis()/1000;
							}

							tagItemInfo.lastMsg.receiveTime = arrive_time;
							tagItemInfo.lastMsg.soundUrl = jsonExQuery.getString("msg");
						}else{
							tagItemInfo = new ChatListAdapter.ListItemInfo();
							tagItemInfo.type = 1;
							tagItemInfo.name = "圈消息";
							tagItemInfo.defaultName = circleNoticeId;
							tagItemInfo.iconRes = R.drawable.chat_list_circle_notice_icon_pre;
							tagItemInfo.unreadCount = NotificationDataUtils.getInstance().getCachedCountData().totalCount;
							tagItemInfo.userInfoRequested = true;

							MQTTChatMsg msg = new MQTTChatMsg();
							msg.address = "text";
							JSONQuery jsonExQuery = new JSONQuery(jsonQuery.getString("extra"));
							long arrive_time = jsonQuery.getLong("arrive_time");
							if(arrive_time <= 0){
								arrive_time = System.currentTimeMillis()/1000;
							}
							msg.receiveTime = arrive_time;
							msg.soundUrl = jsonExQuery.getString("msg");
							tagItemInfo.lastMsg = msg;


							MQTTChatUser user = new MQTTChatUser();
							user.username = "圈消息";
							user.top = "1".equals(jsonQuery.getString("isTop"))?1:0;
							tagItemInfo.user = user;

							mList.add(tagItemInfo);

						}
						// When the row already exists, it is not added to mList separately; it
						// reaches mList through addAll of the adapter items. A new row is placed
						// first, but refreshList re-sorts everything anyway.
						mList.addAll(chatListAdapter.items);
						refreshList(mList);
						chatListAdapter.notifyDataSetChanged();
					}
				}
				if(ChatListPageNew.this.noticeCountData.showFollowDot && !TextUtils.isEmpty(Configure.getSystemNotice())) {//系统消息
					JSONQuery jsonQuery = new JSONQuery(Configure.getSystemNotice());
					if(!"1".equals(jsonQuery.getString("delete"))) {
						ArrayList<ChatListAdapter.ListItemInfo> mList = new ArrayList<>();
						ChatListAdapter.ListItemInfo tagItemInfo = null;
						for (ChatListAdapter.ListItemInfo item : chatListAdapter.items) {
							if(item.type == 1 && systemMsgId.equals(item.defaultName)){
								tagItemInfo = item;
								break;
							}
						}
						if(tagItemInfo != null) {
							tagItemInfo.unreadCount = noticeCountData.commentCount;

							JSONQuery jsonExQuery = new JSONQuery(jsonQuery.getString("extra"));
							long arrive_time = jsonQuery.getLong("arrive_time");
							if(arrive_time <= 0){
								arrive_time = System.currentTimeMillis()/1000;
							}
							tagItemInfo.lastMsg.receiveTime = arrive_time;
							tagItemInfo.lastMsg.soundUrl = jsonExQuery.getString("msg");
						}else{
							tagItemInfo = new ChatListAdapter.ListItemInfo();
							tagItemInfo.type = 1;
							tagItemInfo.iconRes = R.drawable.chat_page_new_message_icon_pre;
							tagItemInfo.name = "系统消息";
							tagItemInfo.defaultName = systemMsgId;
							tagItemInfo.unreadCount = NotificationDataUtils.getInstance().getCachedCountData().commentCount;
							tagItemInfo.userInfoRequested = true;

							MQTTChatMsg msg = new MQTTChatMsg();
							msg.address = "text";
							JSONQuery jsonExQuery = new JSONQuery(jsonQuery.getString("extra"));
							long arrive_time = jsonQuery.getLong("arrive_time");
							if(arrive_time <= 0){
								arrive_time = System.currentTimeMillis()/1000;
							}
							msg.receiveTime = arrive_time;
							msg.soundUrl = jsonExQuery.getString("msg");
							tagItemInfo.lastMsg = msg;

							MQTTChatUser user = new MQTTChatUser();
							user.username = "系统消息";
							user.top = "1".equals(jsonQuery.getString("isTop"))?1:0;
							tagItemInfo.user = user;

							mList.add(tagItemInfo);
						}
						mList.addAll(chatListAdapter.items);
						refreshList(mList);
						chatListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Attaches a loaded user to every row whose defaultName matches the user's id, which can be
	 * more than one row. The redraw is posted through the handler so the adapter is notified on
	 * the page's own thread, whatever thread the loader calls back on.
	 */
	UserInfoLoader.NetAccessListener userInfoListener = new UserInfoLoader.NetAccessListener() {
		@Override
		public void onUserLoaded(MQTTChatUser user) {
			if(user == null || chatListAdapter == null || chatListAdapter.items == null){
				return;
			}
			for(ChatListAdapter.ListItemInfo item : chatListAdapter.items){
				if(!TextUtils.isEmpty(item.defaultName) && item.defaultName.equals(user.userId)){
					item.user = user;
				}
			}

			//刷新
			handler.post(new Runnable() {
				@Override
				public void run() {
					chatListAdapter.notifyDataSetChanged();

				}
			});
		}

		@Override
		public void onIconLoaded(String userId, String filename) {

		}
	};
	/**
	 * onMessages is given a batch. If the batch's last groupId equals the last-message groupId of
	 * the current first row, the whole batch is treated as already shown and skipped. That check
	 * assumes the first row has a lastMsg. With an empty list, every message in the batch is
	 * handled one by one.
	 */
	MQTTChat.OnReceiveListener msgReceiveListener = new MQTTChat.OnReceiveListener() {
		@Override
		public void onMessage(MQTTChatMsg msg) {
			onNewMessage(msg);
		}

		@Override
		public void onMessages(MQTTChatMsg[] msgs) {
			if(msgs != null && msgs.length > 0){
				if(chatListAdapter.items.size() > 0) {
					ChatListAdapter.ListItemInfo itemInfo = chatListAdapter.items.get(0);
					if(!msgs[msgs.length - 1].groupId.equals(itemInfo.lastMsg.groupId)) {
						for (MQTTChatMsg msg : msgs) {
							onNewMessage(msg);
						}
					}else{
						PLog.println("repeat**************");
					}
				}else{
					for (MQTTChatMsg msg : msgs) {
						onNewMessage(msg);
					}
				}

			}
		}

		@Override
		public void onKicked() {

		}
	};

	/**
	 * The adapter's own click callback opens the user's space page only for one-to-one rows (type
	 * 0), passing defaultName as the user id, after a permission check. Other row types and long
	 * clicks do nothing.
	 */
	ChatListAdapter.OnItemClickListner itemClickListener = new ChatListAdapter.OnItemClickListner() {
		@Override
		public void onItemClick(ChatListAdapter.ListItemInfo info) {
			if(info.type == 0){
				if(!ViewOnClickAction.checkPermission(R.integer.遇见_附近页_去Ta空间)){
					return;
				}
				IPage spacePage = PageLoader.createPage(1280175, ChatListPageNew.this.getContext());
				spacePage.callMethod("setData", info.defaultName);
				CommunityLayout.instance.showPopupWithAnimId(spacePage, 1);
			}

		}

		@Override
		public void onItemLongClick(ChatListAdapter.ListItemInfo info) {
		}
	};


	/**
	 * The first time the help flag is set, a private-content dialog is shown instead and the flag
	 * is saved, so later taps go straight to the publish entry. The blurred background bitmap is
	 * built once and reused until it is recycled. Choosing photos closes the entry popup and opens
	 * the picker.
	 */
	private void showPublishEntry(){
		boolean isPrompt = Configure.isHelpNeededInMode3("show_private_dialog_for_jane");
		if(isPrompt) {
			Configure.addHelpFlag("show_private_dialog_for_jane");
			Configure.saveConfig(getContext());
			SomeoneOpusPage.showPrivateDialogForJane(getContext());
		}else {
			if(publishBgBitmap == null || publishBgBitmap.isRecycled()){
				publishBgBitmap = Utils.getViewBlurBitmap(ChatListPageNew.this,0xdbffffff);
			}

			if(CommunityLayout.restoreInfo != null){
				CommunityLayout.restoreInfo.clear();
			}
			PulishShowPageV2.isPageIn = 7;

			final PublishEntryPageV2 entryPage = (PublishEntryPageV2) PageLoader.createPage(1280010004, getContext());
			entryPage.setGaoSiBgk(publishBgBitmap);
			entryPage.setPublishType(1);
			entryPage.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {
				@Override
				public void onPhotosClick(){
					CommunityLayout.instance.hidePopup(entryPage);
					pickPhotos();
				}
			});

			entryPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {
				@Override
				public void onResult(String data) {
				}
			});

			CommunityLayout.instance.showPopupWithAnimId(entryPage, 5);
		}
	}

	private Bitmap publishBgBitmap;
	/**
	 * Does nothing for null or empty paths. Otherwise it opens the clip page with the paths as a
	 * list and the extra info. When all clips finish, it opens the next page with the edited image
	 * list. Any exception from page creation or callMethod is caught and logged, so a failure
	 * leaves the user on the current screen.
	 */
	private void publishImages(String[] paths,ShareData.ShareExtraInfo info){
		if (paths != null && paths.length > 0) {
			PulishShowPageV2.isPageIn = 7;
			try {
				IPage page = PageLoader.createPage(1280310, getContext());
				CommunityLayout.instance.showPopupAnimated(page, true);
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < paths.length; i++) {
					list.add(paths[i]);
				}
				page.callMethod("setData", list, true);
				page.callMethod("setExtraInfo",info);
				page.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
					@Override
					public void onClipComplete(String path, int total, int current) {
					}

					@Override
					public void onClipsComplete(List<PageDataInfo.EditImageInfo> paths) {
						IPage page = PageLoader.createPage(1280185, ChatListPageNew.this.getContext());
						CommunityLayout.instance.showPopupAnimated(page, true);
						if (paths != null) {
							page.callMethod("setData", paths);
						}
					}
				});
				CommunityLayout.instance.showPopupAnimated(page, true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the picker for up to 9 images. A finished choice closes the picker and sends the paths
	 * to publishImages with no extra info; cancelling does nothing.
	 */
	private void pickPhotos() {
		PulishShowPageV2.isPageIn = 7;
		final MPhotoPickerPage photoPickerPage = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
		photoPickerPage.setChooseMaxNumber(9);
		photoPickerPage.setMode(1, true, true);
		CommunityLayout.instance.showPopupWithAnimId(photoPickerPage, 3);
		photoPickerPage.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancelClick(View view) {

			}
		});
		photoPickerPage.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onImagesChosen(String[] paths) {
				CommunityLayout.instance.hidePopup(photoPickerPage);
				publishImages(paths,null);
			}
		});
	}

	@Override
	public void onStop() {
		// Unread badges are set hidden both when the page stops and when it starts, so they stay
		// hidden whenever this page is shown.
		NotificationDataUtils.getInstance().setUnreadHidden(true);
		super.onStop();
	}

	private boolean firstLoad = true;
	@Override
	public void onStart() {
		super.onStart();
		NotificationDataUtils.getInstance().setUnreadHidden(true);
		if(CommunityLayout.instance != null && CommunityLayout.instance.outsideCallback != null) CommunityLayout.instance.outsideCallback.onProgress(777, 0);
		loadNotices(false);
		loadChatList();
		loadRecentMessages();
	}

	private PageDataInfo.NoticCountData noticeCountData;
	/**
	 * The count data is fetched on a worker thread and written to noticeCountData there, then the
	 * tab badge and red spot are updated on the handler thread. Only on the first completed load
	 * is the system notification cancelled and the chat counts refreshed; firstLoad keeps that
	 * from running again.
	 */
	private void loadNotices(final boolean refresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				noticeCountData = NotificationDataUtils.getInstance().getCountData(refresh);
				handler.post(new Runnable() {
					@Override
					public void run() {
						int unreadTotal = NotificationDataUtils.getInstance().getUnreadTotal();
						navigationBar.chatItem.setBadgeCount(unreadTotal);
						navigationBar.chatItem.setRedSpotVisible(NotificationDataUtils.getInstance().hasPendingAlerts());

						if (firstLoad) {
							CommunityLayout.instance.cancelNotification();
							firstLoad = false;
							NotificationDataUtils.getInstance().refreshChatCounts();
						}
					}
				});
			}
		}).start();
	}
	private String avatarTempPath = Utils.getSdcardPath()+ Constant.PATH_APPDIR+"/avatartemp.jpg";
	private boolean loadingChatList = false;
	private ArrayList<ChatListAdapter.ListItemInfo> loadedItems;
	/**
	 * loadingChatList keeps a second load from starting while one is running. It is cleared only
	 * in the posted runnables on the handler thread, so a repeated onStart or group-change event
	 * during a load is ignored. The list is built into loadedItems off the UI thread and handed to
	 * refreshList on the handler thread.
	 */
	private void loadChatList(){
		if(loadingChatList)
			return;
		loadingChatList = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadedItems = new ArrayList<>();
				MQTTChatMsgDb.ChatListInfo[] items = MQTTChat.getInstance().getFilteredChatList();

				//圈消息
				JSONQuery jsonQuery = new JSONQuery(Configure.getCircleNotice());
				if (Community.appType == 1 && !"1".equals(jsonQuery.getString("delete"))) {
					ChatListAdapter.ListItemInfo info1 = new ChatListAdapter.ListItemInfo();
					info1.type = 1;
					info1.name = "圈消息";
					info1.defaultName = circleNoticeId;
					info1.iconRes = R.drawable.chat_list_circle_notice_icon_pre;
					info1.unreadCount = NotificationDataUtils.getInstance().getCachedCountData().totalCount;
					info1.userInfoRequested = true;

					MQTTChatMsg msg = new MQTTChatMsg();
					msg.address = "text";
					JSONQuery jsonExQuery = new JSONQuery(jsonQuery.getString("extra"));
					long arrive_time = jsonQuery.getLong("arrive_time");
					// With no stored arrival time, a row that has unread items gets the current
					// time in seconds so it sorts near the top. A row with nothing unread gets a
					// placeholder time of 1 (system and say-hello rows use 2). These placeholders
					// sort below any real timestamp, so the rows sit at the bottom of the unpinned
					// rows.
					if (arrive_time <= 0 && info1.unreadCount > 0) {//从未有消息推送记录，要为显示红点要设置一个最新时间
						arrive_time = System.currentTimeMillis() / 1000;
					} else if (arrive_time <= 0) {
						arrive_time = 1;
					}
					msg.soundUrl = jsonExQuery.getString("msg");
					msg.receiveTime = arrive_time;
					info1.lastMsg = msg;

					MQTTChatUser user = new MQTTChatUser();
					user.username = "圈消息";
					user.top = "1".equals(jsonQuery.getString("isTop")) ? 1 : 0;
					info1.user = user;

					loadedItems.add(info1);
				}

				//系统消息
				JSONQuery systemQuery = new JSONQuery(Configure.getSystemNotice());
				if(!"1".equals(systemQuery.getString("delete"))) {
					ChatListAdapter.ListItemInfo info2 = new ChatListAdapter.ListItemInfo();
					info2.type = 1;
					info2.name = "系统消息";
					info2.iconRes = R.drawable.chat_page_new_message_icon_pre;
					info2.defaultName = systemMsgId;
					info2.unreadCount = NotificationDataUtils.getInstance().getCachedCountData().commentCount;
					info2.userInfoRequested = true;

					MQTTChatMsg msg = new MQTTChatMsg();
					msg.address = "text";
					JSONQuery jsonExQuery = new JSONQuery(systemQuery.getString("extra"));
					long arrive_time = systemQuery.getLong("arrive_time");
					if (arrive_time <= 0 && info2.unreadCount > 0) {
						arrive_time = System.currentTimeMillis() / 1000;
					} else if (arrive_time <= 0) {
						arrive_time = 2;
					}
					msg.soundUrl = jsonExQuery.getString("msg");
					msg.receiveTime = arrive_time;
					info2.lastMsg = msg;

					MQTTChatUser user = new MQTTChatUser();
					user.username = "系统消息";
					user.top = "1".equals(systemQuery.getString("isTop")) ? 1 : 0;
					info2.user = user;

					loadedItems.add(info2);
				}

				//打招呼
				JSONQuery helloQuery = new JSONQuery(Configure.getHelloNotice());
				if(!"1".equals(helloQuery.getString("delete"))) {
					// The say-hello row appears only when getMsgList returns at least one message.
					// Every message with readState 0 adds one to its unread count. The first
					// message is used as the preview; if that entry is null, a placeholder built
					// from the config is used instead.
					ArrayList<MQTTChatMsg> msgs = MQTTChat.getInstance().getMsgList();
					if (msgs != null && msgs.size() > 0) {
						ChatListAdapter.ListItemInfo info3 = new ChatListAdapter.ListItemInfo();
						info3.type = 1;
						info3.name = "打招呼";
						info3.iconRes = R.drawable.chat_page_say_hello_icon_pre;
						info3.defaultName = sayHelloId;
						info3.userInfoRequested = true;
						MQTTChatMsg msg = msgs.get(0);

						for (MQTTChatMsg msgItem : msgs) {
							if (msgItem != null) {
								if (msgItem.readState == 0) {
									info3.unreadCount++;
								}
							}
						}

						if (msg == null) {
							msg = new MQTTChatMsg();
							msg.address = "text";
							JSONQuery jsonExQuery = new JSONQuery(helloQuery.getString("extra"));
							long arrive_time = helloQuery.getLong("arrive_time");
							if (arrive_time <= 0 && info3.unreadCount > 0) {
								arrive_time = System.currentTimeMillis() / 1000;
							} else if (arrive_time <= 0) {
								arrive_time = 2;
							}
							msg.soundUrl = jsonExQuery.getString("msg");
							msg.receiveTime = arrive_time;
							info3.lastMsg = msg;
						} else {
							info3.lastMsg = msg;
						}

						MQTTChatUser user = new MQTTChatUser();
						user.username = "打招呼";
						user.top = "1".equals(helloQuery.getString("isTop")) ? 1 : 0;
						info3.user = user;

						loadedItems.add(info3);
					}
				}

				if (loadedItems != null && loadedItems.size() > 0 || (items != null && items.length > 0)) {
					if (items != null && items.length > 0) {
						for (MQTTChatMsgDb.ChatListInfo item : items) {
							// Stored conversations are skipped when they are groups the user has
							// left, when their last message comes from SYSTEM_IM_UID, or when the
							// peer is the current user.
							if((item.lastMsg != null && (("group".equals(item.lastMsg.latitude) && !GroupChatDBManager.getInstance().containsGroupChat(item.lastMsg.content)) || SYSTEM_IM_UID.equals(item.lastMsg.extra))) || item.peerId.equals(Configure.getUid())){
								continue;
							}
							ChatListAdapter.ListItemInfo listItem = new ChatListAdapter.ListItemInfo();
							listItem.defaultName = item.peerId;

							listItem.unreadCount = item.unreadCount;
							// Group conversations are keyed by the last message's content rather
							// than peerId, matching onNewMessage. A conversation with no last
							// message gets an empty message with time 0 and type 2, so it sorts
							// last among unpinned rows.
							if (item.lastMsg != null) {
								listItem.lastMsg = item.lastMsg;
								if("group".equals(item.chatType)){
									listItem.type = 2;
									listItem.defaultName = item.lastMsg.content;
								}else{
									listItem.type = 0;
								}
							} else {
								MQTTChatMsg emptyMsg = new MQTTChatMsg();
								emptyMsg.receiveTime = 0;
								listItem.lastMsg = emptyMsg;
								listItem.type = 2;
							}

							MQTTChatUser user = new MQTTChatUser();
							user.userId = listItem.defaultName;
							user.username = listItem.name;
							listItem.user = user;
							UserDBTools.loadUserInfo(user);

							loadedItems.add(listItem);
						}

					}

					// If neither synthetic rows nor stored conversations were found, the adapter
					// list is left as it was and only the guard flag is reset.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (chatListAdapter != null) {
								refreshList(loadedItems);
								chatListAdapter.notifyDataSetChanged();
							}
							loadingChatList = false;
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadingChatList = false;
						}
					});
				}
			}
		}).start();
	}
	private ArrayList<ChatListAdapter.ListItemInfo> pendingItems = new ArrayList<>();
	private HashMap<String,String> addedIds = new HashMap<>();


	/**
	 * Clears the adapter list and rebuilds it by repeated selection from items, which must all
	 * have a non-null user and lastMsg. Each pass picks a pinned row (top 1) over any unpinned
	 * one, and among equals the latest receiveTime; on equal times the later item in the list wins
	 * because of >=. The picked row is removed from items, so the caller's list is emptied.
	 * Example: A(top 0, t 5), B(top 1, t 3), C(top 1, t 7) gives C, B, A.
	 */
	private void refreshList(ArrayList<ChatListAdapter.ListItemInfo> items){
		if(chatListAdapter.items != null){
			chatListAdapter.items.clear();
			addedIds.clear();
		}

		if(items == null || items.size() < 1){
			return;
		}

		int size = items.size();
		for(int i = 0;i < size;i++){
			ChatListAdapter.ListItemInfo tempItemInfo = null;
			long tempTime = 0;
			for(ChatListAdapter.ListItemInfo item : items){
				if(item.user.top == 1){
					if(tempItemInfo != null && tempItemInfo.user.top == 1){
						if(item.lastMsg.receiveTime >= tempTime) {
							tempItemInfo = item;
							tempTime = item.lastMsg.receiveTime;
						}
					}else{
						tempItemInfo = item;
						tempTime = item.lastMsg.receiveTime;
					}
				}else if(tempItemInfo == null){
					tempItemInfo = item;
					tempTime = item.lastMsg.receiveTime;
				}else if(tempItemInfo.user.top == 0 && item.lastMsg.receiveTime >= tempTime){
					tempItemInfo = item;
					tempTime = item.lastMsg.receiveTime;
				}
			}
			boolean isContained = false;
			// addedIds holds the defaultName of each row already placed. When a picked row has the
			// same key as a placed one, the earlier row is removed and the new one is appended at
			// the end of the list, so only one row per conversation remains.
			if(tempItemInfo != null && addedIds.containsKey(tempItemInfo.defaultName)){
				for(ChatListAdapter.ListItemInfo temp: chatListAdapter.items){
					if(temp.defaultName.equals(tempItemInfo.defaultName)){
						chatListAdapter.items.remove(temp);
						chatListAdapter.items.add(tempItemInfo);
						isContained = true;
						break;
					}
				}
			}
			if(tempItemInfo != null && !isContained) {
				chatListAdapter.items.add(tempItemInfo);
				addedIds.put(tempItemInfo.defaultName, tempItemInfo.defaultName);
			}
			items.remove(tempItemInfo);
		}
	}
	private boolean loadingRecent = false;
	/**
	 * Fetches recent conversations for the current user on a worker thread. It skips left groups
	 * (checked here by nickname), system-user and shielded senders, and messages from the current
	 * user. Each remaining message is posted to the handler thread and merged through
	 * onNewMessage. The loadingRecent guard is cleared here only when the fetch returns null; the
	 * title-bar tap clears it before reloading.
	 */
	private void loadRecentMessages(){
		if(loadingRecent)
			return;
		loadingRecent = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<MQTTChatMsg> msgs = MQTTChat.getInstance().fetchChatList(Configure.getUid());
				if(msgs != null){
					if (!msgs.isEmpty()) {
						for (final MQTTChatMsg msg : msgs) {
							if(("group".equals(msg.latitude) && !GroupChatDBManager.getInstance().containsGroupChat(msg.nickname)) || SYSTEM_IM_UID.equals(msg.extra) || MQTTChat.getInstance().isShielded(msg.extra) || msg.nickname.equals(Configure.getUid()))
								continue;
							handler.post(new Runnable() {
								@Override
								public void run() {
									onNewMessage(msg);

								}
							});
						}
					}
				}else{
					loadingRecent = false;
				}
			}
		}).start();
	}
	@Override
	public void onPageResult(int requestCode, String[] paths, HashMap<String,Object> result) {
		super.onPageResult(requestCode,paths,result);
		if(paths.length > 0){
			PulishShowPageV2.isPageIn = 7;
			ShareData.ShareExtraInfo extraInfo = null;
			if(result != null && result.containsKey("extra")){
				extraInfo = Utils.parseExtraInfo(result.get("extra").toString());
			}
			if(Community.appType == 2|| Community.appType == 3){
				CommunityLayout.instance.sendSharedImages(paths, extraInfo, requestCode,"",null);
			}else{
				if(requestCode == 1){//图片数组
					publishImages(paths,extraInfo);
				}else if(requestCode == 2){//视频
					CutVideoPage cutVideoPage = (CutVideoPage) PageLoader.createPage(1280010003, getContext());
					cutVideoPage.setVideoUrl(paths[0]);
					cutVideoPage.setVideoExtraInfo(extraInfo);
					CommunityLayout.instance.showPopup(cutVideoPage);
				}
			}
		}
	}
	@Override
	public void onClose() {
		super.onClose();
		Event.removeListener(eventListener);
		UserInfoLoader.removeListener(userInfoListener);
		NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationListener);
		if(msgReceiveListener != null) {
			if (MQTTChat.getInstance() != null) {
				MQTTChat.getInstance().removeBackgroundMsgReceiveListener(msgReceiveListener);
			}
		}
		navigationBar.release();

		if(publishBgBitmap != null) {
			publishBgBitmap = null;
		}
	}

	/**
	 * A group-chat change reruns the whole onStart sequence, so rows for left or joined groups are
	 * rebuilt from storage. A load already in progress makes the chat-list part of that rerun
	 * return early.
	 */
	private Event.OnEventListener eventListener = new Event.OnEventListener() {
		@Override
		public void onEvent(EventId id, Object[] args) {
			if(id == EventId.GROUP_CHAT_CHANGED){
				onStart();
			}
		}
	};

	@Override
	public boolean onBack() {
		CommunityLayout.instance.closeAfterDelay(getContext());
		return true;
	}
}
