package com.velrivex.common.circlechat;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import com.velrivex.common.chatpage.HandlerHelper;
import com.velrivex.common.chatpage.MessageManager;
import com.velrivex.common.chatpage.PullToRefreshListView;
import com.velrivex.common.chatpage.UserDBTools;
import com.velrivex.common.chatpage.UserInfoLoader;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RecordView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTChatMsgDb;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.taltabex.mqtt.entity.MQTTChatUser;
import com.garnefen.circle.Configure;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CircleChatPage extends BasePage
{
	private static final String TAG = "CircleChatPage";
	private String groupId;
	CustomGenericDialog genericDialog;
	private PopupWindow popupWindow;
	private CharSequence inputText;
	private int listPosition;
	private boolean loadingMore;
	private boolean autoScroll;
	private int historyOffset;
	private String chatId;
	private String avatarUrl;
	private String cameraPath; //聊天页标题
	private String outputDir;  //聊天页头像
	private String currentIconUrl;
	private PullToRefreshListView listView;
	private ChatAdapter adapter;
	private RelativeLayout bottomLayout;
	private RelativeLayout bottomLayout2;
	private TextView titleView;
	private EditText inputEdit;
	private RecordView recordView;
	private ImageView iconView;
	private TextView titleView2;
	private boolean initialized2 = false;
	private DnImg imageLoader = new DnImg();
	private ListViewImgLoader listImgLoader = new ListViewImgLoader();
	private ArrayList<MQTTChatMsg> chatMsgs;
	private ArrayList<MQTTChatMsg> pendingMsgList;
	private boolean allowSend;
	private boolean isAtBottom;
	private boolean firstLoad;
	private long lastMsgTime;//加时间提示
	private ArrayList<String> imagePathList;
	private boolean hasMore2;
	private boolean enterSend;
	private MessageManager.SendMsgListener sendMsgListener;
	private UserInfoLoader.NetAccessListener userInfoListener;
	private int pageSize2;
	private MQTTChat.OnReceiveListener receiveListener;
	private View.OnClickListener clickListener;
	private long lastRecordTime;
	private ArrayList<MQTTChatMsg> cachedMsgList;
	private boolean historyLoaded;
	private Runnable flushRunnable;
	private HandlerHelper handlerHelper;
	boolean initialized;

	public void setGroupId(final String id, final String chatName)
	{
		groupId = id;
		chatId = groupId;
		avatarUrl = Configure.getUid();
		Utils.hideInput(this);

		// Listener registration and user loading wait 100 ms and go through handlerHelper, so none
		// of it runs straight from this call.
		handlerHelper.postDelayedIfAlive(new Runnable() {
			@Override
			public void run()
			{
				UserInfoLoader.addListener(userInfoListener);
				loadUserInfo(chatName);
				MessageManager.setSendMsgListener(sendMsgListener);
			}
		}, 100);
	}

	private void loadUserInfo(String chatName)
	{
		MQTTChatUser userObj = new MQTTChatUser();
		userObj.userId = chatId;
		UserDBTools.loadUserInfo(userObj);
		if(userObj != null)
		{
			if(TextUtils.isEmpty(chatName))
			{
				if(!TextUtils.isEmpty(userObj.username))
					cameraPath = userObj.username;
				else
					cameraPath = chatId;
			}else
			{
				cameraPath = chatName;
			}

			titleView2.setText(cameraPath);
			if(!TextUtils.isEmpty(userObj.avatarUrl))
			{
				outputDir = userObj.avatarUrl;
				setUserIcon(userObj.avatarUrl);
			}
			// Only a shield value of exactly 1 sets enterSend.
			enterSend = userObj.shield == 1;
		}

		UserInfoLoader.loadUserInfo(userObj);
		currentIconUrl = Configure.getIcon();

		setUserIcon(currentIconUrl);

		// Sending is allowed only when the KOL flag is the string "1"; any other value turns it
		// off.
		if(Configure.getKol().equals("1"))
		{
			allowSend = true;
		}else
		{
			allowSend = false;
		}
		firstLoad = true;
		initChat();
	}

	private void updateMsgStatus(long listener, int direction)
	{
		//更新聊天状态
		for(int i = 0; i < chatMsgs.size(); i++)
		{
			// Every message with a matching timestamp is updated, not just the first.
			if(chatMsgs.get(i).timestamp == listener)
			{
				chatMsgs.get(i).direction = direction;
			}
		}
	}

	private void initChat()
	{
		getDraftMsg();
		ArrayList<MQTTChatMsg> list = loadRecentMsgs(chatId);
		initChatMsg(list);
		// Fewer than pageSize2 local messages, or none, triggers a silent history load, so the
		// "all records loaded" tip is not shown here.
		if(list == null || list != null && list.size() < pageSize2)
		{
			hasMore2 = true;
			loadMoreHistory(true);
		}

		// The chat is removed before the receive listener is attached for this chatId.
		MQTTChat.getInstance().removeChat(chatId, "client");
		MQTTChat.getInstance().addReceiveListener(receiveListener, chatId);
	}

	private boolean isShowableMsg(MQTTChatMsg msg)
	{
		// A null message is never showable; others must be group messages of type tips, text,
		// image, sound or file.
		return (msg == null) ? false : ("group".equals(msg.latitude) && ((msg.address.equals("tips")) || (msg.address.equals("text")) || (msg.address.equals("image")) || (msg.address.equals("sound")) || (msg.address.equals("file"))));
	}

	private ArrayList<MQTTChatMsg> loadRecentMsgs(String chatId)
	{
		// Times are in seconds. The first content message in chatMsgs gives the upper bound; with
		// none, the current time is used.
		long lastTime = System.currentTimeMillis() / 1000;
		for(MQTTChatMsg msg : chatMsgs)
		{
			if("text".equals(msg.address) || "image".equals(msg.address) || ("sound".equals(msg.address)) || "file".equals(msg.address))
			{
				lastTime = msg.receiveTime;
				break;
			}
		}
		// Twice pageSize2 is fetched because duplicates and unshowable types are dropped before
		// the page is cut.
		ArrayList<MQTTChatMsg> list = MQTTChat.getInstance().getMessagesBetween(chatId, "group", lastTime,
				pageSize2 * 2);

		ArrayList<MQTTChatMsg> resultList = null;
		if(list != null && list.size() > 0)
		{
			ArrayList<MQTTChatMsg> list2 = new ArrayList<MQTTChatMsg>();
			for(MQTTChatMsg msg : list)
			{
				// Messages count as duplicates when their groupId matches one already in chatMsgs.
				boolean isRepeat = false;
				for(MQTTChatMsg msg2 : chatMsgs)
				{
					if(msg.groupId.equals(msg2.groupId))
					{
						isRepeat = true;
					}
				}
				if(isRepeat == false)
				{
					list2.add(msg);
				}
			}
			ArrayList<MQTTChatMsg> list3 = new ArrayList<MQTTChatMsg>();
			int t2 = list2.size();
			for(int t1 = 0; t1 < t2; t1++)
			{
				MQTTChatMsg msg = list2.get(t1);

				if(isShowableMsg(msg))
				{
					list3.add(msg);
				}
			}

			// Oldest first, so the tail of the list holds the newest messages.
			Collections.sort(list3, new Comparator() {
				public int compare(Object o1, Object o2)
				{
					MQTTChatMsg p1 = (MQTTChatMsg) o1;
					MQTTChatMsg p2 = (MQTTChatMsg) o2;
					return compareByTime(p1, p2);
				}

				public int compareByTime(MQTTChatMsg p1, MQTTChatMsg p2)
				{
					return (int) (p1.receiveTime - p2.receiveTime);
				}
			});

			resultList = new ArrayList<>();
			int t3 = list3.size();
			// Keeps only the newest pageSize2 entries; with 25 sorted and pageSize2 of 10, indexes
			// 15 to 24 are kept.
			for(int t4 = (list3.size() < pageSize2 ? 0 : (list3.size() - pageSize2)); t4 < t3; t4++)
			{
				MQTTChatMsg msg = list3.get(t4);
				resultList.add(msg);
			}
			if(resultList != null && resultList.size() > 0)
			{
				int t5 = resultList.size();
				for(int i = 0; i < t5; i++)
				{
					// The first message, and any message more than lastMsgTime after the one
					// before it, is marked for a time tip. With lastMsgTime 300 and times 1000,
					// 1100 and 1500, the first and third are marked.
					if(i == 0)
					{
						imagePathList.add(resultList.get(i).groupId);
					} else if(i < t5)
					{
						long time1 = resultList.get(i).receiveTime;
						long time2 = resultList.get(i - 1).receiveTime;
						if(Math.abs(time1 - time2) > lastMsgTime)
						{
							imagePathList.add(resultList.get(i).groupId);
						}
					}
				}

				collectImageMessages(resultList);
			} else
			{
				// Callers get null, never an empty list, when nothing survives filtering.
				resultList = null;
			}
		} else
		{
			resultList = null;
		}
		return resultList;
	}

	private void saveMsgsToDb(final MQTTChatMsg[] msgs)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// The peer and type are taken from msgs[0], so the array must not be empty. The
				// write runs off the UI thread.
				MQTTChatMsgDb.updateMsgs(msgs, MQTTChat.getInstance().getDbPath(), msgs[0].nickname, msgs[0].latitude);
			}
		}).start();
	}

	private void setSoundReaded(final MQTTChatMsg msg)
	{
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				MQTTChat.getInstance().insertMsg(msg);
			}
		}).start();
	}

	private void showPopup(View anchor, CharSequence text, String path, int positionPopp, int x, int y)
	{
		inputText = text;
		listPosition = positionPopp;
		View popupView = createPopupView(getContext(), path);
		popupWindow = new PopupWindow(popupView, Utils.scaleWidthPx(92), Utils.scaleWidthPx(80));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Position 2 puts the popup above the anchor with 10 px offsets. Otherwise it is centred
		// on x and placed above y.
		if(listPosition == 2)
		{
			popupWindow.showAsDropDown(anchor, 10, -anchor.getHeight() - popupWindow.getHeight() - 10);
			return;
		}
		popupWindow.showAsDropDown(anchor, x - popupWindow.getWidth() / 2, y - popupWindow.getHeight() - anchor.getHeight());
	}

	private View createPopupView(Context context, String path)
	{
		RelativeLayout layout = new RelativeLayout(context);
		layout.setMinimumWidth(Utils.scaleWidthPx(92));
		layout.setMinimumHeight(Utils.scaleWidthPx(80));
		layout.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams paraLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paraLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView tv = new TextView(context);
		tv.setText(path);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine();
		tv.setTextColor(0xffffffff);
		tv.setTextSize(14);
		layout.addView(tv, paraLayout);
		tv.setOnClickListener(clickListener);
		return layout;
	}

	private void loadMoreHistory(final boolean silent)
	{
		// loadingMore only becomes true once a history query returns nothing, and from then on it
		// means everything is loaded. autoScroll keeps two loads from running at once.
		if(loadingMore)
		{
			if(!silent)
			{
				DialogUtils.showTips(getContext(), "已加载全部记录", 0, 1);
			}
			listView.hideProgress();
		} else if(!autoScroll)
		{
			autoScroll = true;
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					// The anchor time is fixed on the first load only: the oldest shown message,
					// or now. Later pages move forward by historyOffset.
					if(lastRecordTime == 0)
					{
						lastRecordTime = System.currentTimeMillis() / 1000;
						if(chatMsgs != null && chatMsgs.size() > 0)
						{
							lastRecordTime = chatMsgs.get(0).receiveTime;
						}
					}
					final ArrayList<MQTTChatMsg> chatList = MQTTChat.getInstance().getGroupHistory("group_history",
							lastRecordTime, groupId, historyOffset, pageSize2);
					if(chatList != null && chatList.size() > 0)
					{
						final ArrayList<MQTTChatMsg> list = new ArrayList<>();
						boolean isRepeat = false;

						for(MQTTChatMsg msg : chatList)
						{
							for(MQTTChatMsg msg2 : chatMsgs)
							{
								if(msg.groupId.equals(msg2.groupId))
								{
									isRepeat = true;
								}
							}
							if(isRepeat == false)
							{
								// Messages loaded from history are marked as read.
								msg.readState = 1;
								list.add(msg);
							}

							// The flag is reset for each fetched message so one duplicate does not
							// hide the messages after it.
							isRepeat = false;
						}
						// The offset grows only by new, non-duplicate messages.
						historyOffset = historyOffset + list.size();
						// History goes in front of the current messages, keeping the oldest-first
						// order.
						list.addAll(chatMsgs);
						for(int i = 0; i < chatList.size(); i++)
						{
							if(i == 0)
							{
								imagePathList.add(chatList.get(i).groupId);
							} else
							{
								long time1 = chatList.get(i).receiveTime;
								long time2 = chatList.get(i - 1).receiveTime;
								if(Math.abs(time1 - time2) > lastMsgTime)
								{
									imagePathList.add(chatList.get(i).groupId);
								}
							}

						}
						// The merged list is built on the worker thread, but chatMsgs is only
						// replaced on the handler thread.
						handlerHelper.postIfAlive(new Runnable() {
							@Override
							public void run()
							{
								chatMsgs.clear();
								chatMsgs.addAll(list);
								adapter.notifyDataSetChanged();
								// Selecting the fetched count keeps the view near the item that
								// was on top before the load.
								listView.setSelection(chatList.size());
								listView.hideProgress();
							}
						});
					}
					else
					{
						handlerHelper.postIfAlive(new Runnable() {
							@Override
							public void run()
							{
								loadingMore = true;
								if(!silent)
								{
									DialogUtils.showTips(getContext(), "已加载全部记录", 0, 1);
								}
								listView.hideProgress();
							}
						});
					}
					// The busy flag clears as soon as the result is posted, before the posted UI
					// update runs.
					autoScroll = false;
				}
			}).start();
		}
	}

	private void getHistoryFromLocal()
	{
		handlerHelper.postDelayedIfAlive(new Runnable() {
			@Override
			public void run()
			{
				long lastTime = System.currentTimeMillis() / 1000;
				for(MQTTChatMsg msg : chatMsgs)
				{
					if("text".equals(msg.address) || "image".equals(msg.address) || ("sound".equals(msg.address)) || "file".equals(msg.address))
					{
						lastTime = msg.receiveTime;
						break;
					}
				}
				ArrayList<MQTTChatMsg> list = null;
				list = MQTTChat.getInstance().getMessagesBetween(chatId, "group", lastTime,
						pageSize2 * 2);

				ArrayList<MQTTChatMsg> list2 = new ArrayList<>();
				if(list != null && list.size() > 0)
				{
					for(MQTTChatMsg msg : list)
					{
						boolean isRepeat = false;
						for(MQTTChatMsg msg2 : chatMsgs)
						{
							if(msg.groupId.equals(msg2.groupId))
							{
								isRepeat = true;
							}
						}
						if(isRepeat == false)
						{
							list2.add(msg);
						}
					}
				}

				if(list2 != null && list2.size() > 0)
				{
					if(list2.size() < pageSize2)
					{
						hasMore2 = true;
					}

					ArrayList<MQTTChatMsg> list3 = new ArrayList<MQTTChatMsg>();
					int t2 = list2.size();
					for(int t1 = 0; t1 < t2; t1++)
					{
						MQTTChatMsg msg = list2.get(t1);

						if(isShowableMsg(msg))
						{
							list3.add(msg);
						}
					}

					Collections.sort(list3, new Comparator() {
						public int compare(Object o1, Object o2)
						{
							MQTTChatMsg p1 = (MQTTChatMsg) o1;
							MQTTChatMsg p2 = (MQTTChatMsg) o2;
							return compareByTime(p1, p2);
						}

						public int compareByTime(MQTTChatMsg p1, MQTTChatMsg p2)
						{
							return (int) (p1.receiveTime - p2.receiveTime);
						}
					});

					ArrayList<MQTTChatMsg> resultList = new ArrayList<>();
					int t3 = list3.size();
					for(int t4 = (list3.size() < pageSize2 ? 0 : (list3.size() - pageSize2)); t4 < t3; t4++)
					{
						MQTTChatMsg msg = list3.get(t4);
						resultList.add(msg);
					}

					int t5 = resultList.size();
					for(int i = 0; i < t5; i++)
					{
						if(i == 0)
						{
							imagePathList.add(resultList.get(i).groupId);
						} else if(i < t5)
						{
							long time1 = resultList.get(i).receiveTime;
							long time2 = resultList.get(i - 1).receiveTime;
							if(Math.abs(time1 - time2) > lastMsgTime)
							{
								imagePathList.add(resultList.get(i).groupId);
							}
						}
					}
					int size = chatMsgs.size();
					resultList.addAll(chatMsgs);
					chatMsgs = resultList;
					collectImageMessages(chatMsgs);

					listView.hideProgress();
					adapter.notifyDataSetChanged();
					// Old size 8 plus 10 new gives selection 10, the first message that was
					// already shown.
					listView.setSelection(chatMsgs.size() - size);//找到定位的位置
				} else
				{
					hasMore2 = true;
					listView.hideProgress();
				}
			}
		}, 500);
	}

	private boolean isDisplayType(String sendType)
	{
		return ("text".equals(sendType) || "image".equals(sendType) || ("sound".equals(sendType)) || "tips".equals(sendType));
	}

	public void initChatMsg(ArrayList<MQTTChatMsg> list)
	{
		// An empty or null list leaves chatMsgs unchanged, but the view is still refreshed and
		// scrolled.
		if(list != null && list.size() > 0)
		{
			chatMsgs.clear();
			for(MQTTChatMsg msg : list)
			{
				// Only text, image, sound and tips messages are kept here.
				if(!isDisplayType(msg.address))
				{
					continue;
				}
				chatMsgs.add(msg);
			}
		}
		adapter.notifyDataSetChanged();
		scrollToBottom(200);
	}

	/**
	 * Messages wait in cachedMsgList; flushRunnable is expected to drain it.
	 */
	private void queueForSave(MQTTChatMsg msg)
	{
		long t1 = System.currentTimeMillis();
		cachedMsgList.add(msg);
		scheduleSave();
	}

	private void scheduleSave()
	{
		// The flush thread starts at most once; later calls only add to the cache.
		if(!historyLoaded)
		{
			new Thread(flushRunnable).start();
			historyLoaded = true;
		}
	}

	private void addReceivedMsg(MQTTChatMsg msg)
	{
		// Received messages are tracked for time tips and saved, but not added to chatMsgs here.
		trackTimeTip(msg);
		{
			// Image messages that carry a video URL or card id are also kept in pendingMsgList.
			if((!TextUtils.isEmpty(msg.videoUrl) || !TextUtils.isEmpty(msg.cardId)) && msg.address.equals("image"))
			{
				pendingMsgList.add(msg);
			}
		}

		queueForSave(msg);

	}

	private void appendMsg(MQTTChatMsg msg, boolean isScrollBottom)
	{
		trackTimeTip(msg);
		chatMsgs.add(msg);
		if((!TextUtils.isEmpty(msg.videoUrl) || !TextUtils.isEmpty(msg.cardId)) && msg.address.equals("image"))
		{
			pendingMsgList.add(msg);
		}
		adapter.notifyDataSetChanged();

		if(isScrollBottom)
		{
			scrollToBottom(200);
		}
	}

	private void saveDraft()
	{
		if(inputEdit != null)
		{
			String draft = inputEdit.getText().toString();
			// Blank drafts are not saved. The text goes in soundUrl, with "draft" as its type.
			if(!TextUtils.isEmpty(draft.trim()))
			{
				MQTTChatMsg draftMsg = new MQTTChatMsg();
				draftMsg.receiveTime = System.currentTimeMillis() / 1000;
				draftMsg.extra = Configure.getUid();
				draftMsg.latitude = "group";
				draftMsg.soundUrl = draft;
				draftMsg.content = groupId;//群属性
				draftMsg.nickname = chatId;
				draftMsg.senderName = "client";
				draftMsg.address = "draft";

				MQTTChat.getInstance().insertMsgWithPeer(draftMsg, chatId);
			}
		}
	}

	private void getDraftMsg()
	{
		MQTTChatMsg[] list = MQTTChat.getInstance().getMessages(chatId, "group");
		if(list != null)
		{
			for(final MQTTChatMsg msg : list)
			{
				// Only the first draft found is put back, and only when the input field exists.
				if(msg.address.equals("draft"))
				{
					if(inputEdit != null)
					{
						handlerHelper.postIfAlive(new Runnable() {
							@Override
							public void run()
							{
								inputEdit.setText(new SmileyParser(getContext()).parse(msg.soundUrl, 50));
								inputEdit.setSelection(inputEdit.getText().length());
							}
						});
						break;
					}
				}

			}
		}

		// Every stored draft is deleted after the restore, whether or not one was used.
		clearDrafts();

	}

	private void clearDrafts()
	{
		MQTTChatMsg[] list = MQTTChat.getInstance().getMessages(chatId, "group");
		if(list != null)
		{
			for(final MQTTChatMsg msg : list)
			{
				if(msg.address.equals("draft"))
				{
					MQTTChat.getInstance().deleteMsgById(msg);
				}

			}
		}
	}

	private void trackTimeTip(MQTTChatMsg msg)
	{
		// With no marks or no messages yet, the message is always marked. Otherwise it is marked
		// only if it is not already marked and its gap from the last shown message exceeds
		// lastMsgTime.
		if(imagePathList.size() > 0 && chatMsgs.size() > 0)
		{
			long time = chatMsgs.get(chatMsgs.size() - 1).receiveTime;
			if(!imagePathList.contains(msg.groupId))
			{
				if(Math.abs(msg.receiveTime - time) > lastMsgTime)
				{
					imagePathList.add(msg.groupId);
				}
			}
		} else
		{
			imagePathList.add(msg.groupId);
		}
	}
}
