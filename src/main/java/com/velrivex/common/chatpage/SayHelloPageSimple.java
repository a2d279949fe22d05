/*
 * Shows a say-hello dialog with a 16-character text box and sends its text to one peer as a chat
 * message. After construction, setData supplies both ids. If the two ids are equal it opens an
 * error dialog instead; otherwise a worker thread waits for the page animation, and then the
 * connect listener and the send listener are registered. Pressing send shows a progress dialog,
 * starts a friend-status lookup on a second thread and hands the message to the peer's
 * MessageManager. The result comes back through sendListener.onSent, which closes the page on
 * success, and onClose dismisses both dialogs and removes the listeners.
 */
package com.velrivex.common.chatpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.mypage.ReqData;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.CustomSayHelloDialog;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.MQTTChat;
import com.taltabex.mqtt.MQTTConnection;
import com.taltabex.mqtt.entity.MQTTChatMsg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

import org.json.JSONException;
import org.json.JSONObject;

public class SayHelloPageSimple extends BasePage
{
	private CustomSayHelloDialog sayHelloDialog;
	private RelativeLayout rootLayout;
	/**
	 * Both ids come from setData and are copied into every outgoing message.
	 */
	private String peerId;
	private String myId;
	private TextView sendView;
	private TextView cancelView;
	private ProgressDialog progressDialog;
	private Toast emptyToast;
	private HandlerHelper handlerHelper;
	private EditText inputEdit;
	
	public SayHelloPageSimple(Context context)
	{
		super(context);
		handlerHelper = new HandlerHelper(this);
		init(context);
	}

	public SayHelloPageSimple(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handlerHelper = new HandlerHelper(this);
		init(context);
	}

	public SayHelloPageSimple(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		handlerHelper = new HandlerHelper(this);
		init(context);
	}
	
	/**
	 * Receives the friend-status code from the lookup started by the send button; onResult is
	 * called on that worker thread, not the UI thread, so implementations must post any UI work
	 * themselves.
	 */
	private SayHelloSateListener stateListener;
	public void init(Context context)
	{
		inputEdit = new EditText(context);
		inputEdit.setSingleLine();
		inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		inputEdit.setBackgroundResource(R.drawable.edittext_background);
		inputEdit.setTextColor(0xff000000);
		inputEdit.setHint("最多允许输入16个字");
		// The length filter caps input at 16 characters; pasted text longer than that is
		// truncated.
		inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		Utils.tintCursor(inputEdit);

		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(Utils.scaleDp(520), ViewGroup.LayoutParams.WRAP_CONTENT);
		inputParams.gravity = Gravity.CENTER_HORIZONTAL;
		inputParams.setMargins(0, Utils.scaleDp(26), 0, 0);
		sayHelloDialog = new CustomSayHelloDialog(getContext());
		sayHelloDialog.setMessageSized("想认识TA，从主动说声hi开始~", 16, "", 0);
		// With auto-dismiss off, tapping send leaves the dialog open; it is closed by cancel, by a
		// successful send or by onClose.
		sayHelloDialog.setAutoDismiss(false);
		sayHelloDialog.addContentView(inputEdit, inputParams);
		sayHelloDialog.setConfirmButton("发送", new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TongJi.trackEventById(R.integer.打招呼页_发送);
				
				// Whitespace-only input counts as empty and shows emptyToast, but the untrimmed
				// text is what gets sent.
				if(inputEdit.getText().toString().trim().length() > 0)
				{
					// The progress dialog is created once and reused for later attempts.
					if(progressDialog == null)
					{
						progressDialog = new ProgressDialog(getContext());
						progressDialog.setMessage("正在发送");
					}
					progressDialog.show();
					
					//检查是否成为好友
					new Thread(new Runnable()
					{
						@Override
						public void  run()
						{
							// The lookup runs in parallel with the send below; its result does not
							// gate sending.
							final int result = ReqData.fetchFriendStatus(peerId);
							if(stateListener != null)
							{
								stateListener.onResult(result);
							}
						}
					}).start();
					
					String text = inputEdit.getText().toString();
					final MQTTChatMsg msg = new MQTTChatMsg();
					// Seconds rather than milliseconds: 12,345 ms becomes 12 by integer division.
					msg.receiveTime = System.currentTimeMillis() / 1000;
					msg.extra = myId;
					msg.senderName = "client";
					msg.soundUrl = text;
					msg.content = peerId;
					// The message is kept under the peer's id, so it belongs to the one-to-one
					// conversation with that peer.
					msg.nickname = peerId;
					msg.latitude = "client";
					msg.address = "text";
					msg.msgType = MQTTChatMsg.TYPE_ONLINE;
					// Each press gets a fresh id from the shared MQTTChat, so a retry after a
					// failure carries a different groupId.
					msg.groupId = MQTTChat.getInstance().createUniqueId();
					
					JSONObject json = new JSONObject();
					try
					{
						json.put("nickname", Configure.getNick());
						json.put("avatar", Configure.getIcon());
						json.put("sex", Configure.getSex());
						json.put("type", "sayHello");
						
					}
					catch(JSONException e)
					{
						// A JSONException leaves json with whichever keys were already put, and
						// that partial object is still sent.
						e.printStackTrace();
					}
					// The sender's nickname, avatar and sex, plus the sayHello type, travel as a
					// JSON string in poiName.
					msg.poiName = json.toString();
					
					sendMessage(msg);
				}
				else
				{
					emptyToast.show();
				}
			}
		});
		sayHelloDialog.setCancelButton(getContext().getString(R.string.cancel), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TongJi.trackEventById(R.integer.打招呼页_取消);
				
				sayHelloDialog.dismiss();
				// Casts the context to Activity, so this page must be created with an Activity
				// context.
				Utils.hideKeyboard((Activity)getContext());
			}
		});
		sayHelloDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Every dismissal, whatever its cause, also closes this popup page.
				CommunityLayout.instance.closePopupPage(SayHelloPageSimple.this);
			}
		});
		sayHelloDialog.show();
		
		emptyToast = DialogUtils.makeTipsToast(getContext(), "发送内容不能为空", Toast.LENGTH_SHORT, 0);
		
		// Opens the keyboard 150 ms after the dialog is shown.
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Utils.showKeyboard(inputEdit);
			}
		}, 150);
	}
	
	private void sendMessage(MQTTChatMsg msg)
	{
		// Sends through the manager keyed by peerId; the outcome arrives later in
		// sendListener.onSent.
		MessageManager.getManager(peerId).sendMessage(msg);
	}
	
	public void setSayHelloSateListener(SayHelloSateListener l)
	{
		this.stateListener = l;
	}
	
	/**
	 * peerId must be non-null, because equals is called on it.
	 */
	public void setData(String myId, final String peerId)
	{
		this.peerId = peerId;
		this.myId = myId;
		
		// Equal ids mean chatting with oneself: no listeners are registered, and dismissing the
		// error dialog closes the page.
		if(this.peerId.equals(this.myId))
		{
			CustomGenericDialog dialog = new CustomGenericDialog(getContext());
			dialog.setTitleAndMessage(null, "不能和自己聊天");
			dialog.setConfirmButton(getContext().getString(R.string.ensure), null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					CommunityLayout.instance.closePopupPage(SayHelloPageSimple.this);
				}
			});
			dialog.show();
		}
		else
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// waitAnimation runs off the UI thread; the listener registration is then
					// posted back through handlerHelper 100 ms later.
					Utils.waitAnimation(SayHelloPageSimple.this);
					
					handlerHelper.postDelayedIfAlive(new Runnable()
					{
						@Override
						public void run()
						{
							registerConnectListener();
							MessageManager.setSendMsgListener(sendListener);
						}
					}, 100);
				}
			}).start();
		}
	}
	
	private void registerConnectListener()
	{
		MQTTChat.getInstance().addConnectListener(connectListener);
	}
	
	private void unregisterConnectListener()
	{
		if(MQTTChat.getInstance() != null)
		{
			MQTTChat.getInstance().removeConnectListener(connectListener);
		}
	}
	
	private MQTTConnection.ConnectListener connectListener = new MQTTConnection.ConnectListener()
	{
		@Override
		public void onConnectionChanged(boolean connected)
		{
			
		}

		@Override
		public void onReconnectStart()
		{
			
		}

		@Override
		public void onReconnectResult(boolean success)
		{
			
		}

		@Override
		public void onConnectStart()
		{
			
		}

		@Override
		public void onConnectFinished(boolean success)
		{
			
		}
	};
	
	private MessageManager.SendMsgListener sendListener = new MessageManager.SendMsgListener()
	{
		@Override
		public void onProgress(MQTTChatMsg msg, int progress, int total)
		{
			
		}

		@Override
		public void onStatusChanged(MQTTChatMsg msg, int status, int reason)
		{
			
		}

		@Override
		public void onSent(MQTTChatMsg msg, final boolean success)
		{
			// The UI work is posted through handlerHelper rather than run inside the callback.
			handlerHelper.postIfAlive(new Runnable()
			{
				@Override
				public void run()
				{
					if(progressDialog != null)
					{
						progressDialog.dismiss();
					}
					// On failure the say-hello dialog stays open with its text, so the user can
					// press send again.
					if(success)
					{
						if(sayHelloDialog != null)
						{
							sayHelloDialog.dismiss();
						}
						DialogUtils.showTips(getContext(), "发送成功", 0, 1);
						CommunityLayout.instance.closePopupPage(SayHelloPageSimple.this);
					}
					else
					{
						DialogUtils.showTips(getContext(), "发送失败", 0, Toast.LENGTH_SHORT);
					}
				}
			});
		}
	};
	
	@Override
	public void onClose()
	{
		super.onClose();
		Utils.hideKeyboard((Activity)getContext());
		
		if(progressDialog != null)
		{
			progressDialog.dismiss();
		}
		if(sayHelloDialog != null)
		{
			sayHelloDialog.dismiss();
		}
		handlerHelper.cancelMessages((Object)null);
		unregisterConnectListener();
		// Undoes the setSendMsgListener call made in setData, just as the line above undoes the
		// connect listener.
		MessageManager.clearSendMsgListener(sendListener);
	}
	
	/**
	 * Send and cancel handling keyed to sendView and cancelView; unlike the dialog's send button,
	 * it skips the friend-status lookup and leaves msgType, groupId and poiName unset.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == sendView)
			{
				TongJi.trackEventById(R.integer.打招呼页_发送);
				
				if(inputEdit.getText().toString().trim().length() > 0)
				{
					if(progressDialog == null)
					{
						progressDialog = new ProgressDialog(getContext());
					}
					progressDialog.show();
					
					String text = inputEdit.getText().toString();
					final MQTTChatMsg msg = new MQTTChatMsg();
					msg.receiveTime = System.currentTimeMillis() / 1000;
					msg.extra = myId;
					msg.senderName = "client";
					msg.soundUrl = text;
					msg.content = peerId;
					msg.nickname = peerId;
					msg.latitude = "client";
					msg.address = "text";
					
					sendMessage(msg);
				}
				else
				{
					emptyToast.show();
				}
			}
			else if(v == cancelView)
			{
				if(sayHelloDialog != null)
				{
					sayHelloDialog.dismiss();
				}
				TongJi.trackEventById(R.integer.打招呼页_取消);
				CommunityLayout.instance.closePopupPage(SayHelloPageSimple.this);
			}
		}
	};

	/**
	 * Callback type for the friend-status code fetched when send is pressed.
	 */
	public interface SayHelloSateListener
	{
		void onResult(int state);
	}
}
