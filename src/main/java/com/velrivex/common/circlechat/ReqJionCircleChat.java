/*
 * Shows a page where the user types a short reason and asks to join a circle chat identified by a
 * unique key. Tapping send hides the keyboard and calls joinCircle. joinCircle runs the server
 * request on a new thread while a progress dialog is shown, then posts the result back through a
 * Handler to setResultInfo. On success the registered listener is told and the page closes; on a
 * failure code or a missing response a tip dialog is shown and the page stays open. getPara should
 * supply the key before send is tapped, since that key goes into the request.
 */
package com.velrivex.common.circlechat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo.CircleChatInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessageV2;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqJionCircleChat extends BasePage
{
	private ImageView backButton;
	private TextView sendButton;
	private EditText msgInput;

	private ReqJionCircleChatListener listener;

	/**
	 * Created when the page is constructed, so posted runnables run on the thread that built the
	 * view and can safely touch its widgets.
	 */
	private Handler handler = new Handler();

	private  ProgressDialog progressDialog;

	private String uniqueKey;

	private int type = -1;

	/**
	 * Shared by the back and send buttons; the identity of the clicked view decides which action
	 * runs.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == backButton)
			{
				CommunityLayout.instance.onBack();
			}else if(v == sendButton)
			{
				Utils.hideInput(CommunityLayout.appContext);
				// The trimmed text is sent as the reason, and an empty string is still sent.
				String msg = msgInput.getText().toString().trim();

				joinCircle(msg);
			}
		}
	};

	public ReqJionCircleChat(Context context)
	{
		this(context, null);
	}

	public ReqJionCircleChat(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ReqJionCircleChat(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initViews(context);
	}

	private void initViews(Context context)
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(R.drawable.progressbar_anim_dark);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("请稍后.....");

		setBackgroundColor(0xfff0f0f0);

		addLayout(context);
	}

	private void addLayout(Context context)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		View v = LayoutInflater.from(context).inflate(R.layout.req_jion_circle_chat_layout, null);
		addView(v, params);

		backButton = (ImageView) v.findViewById(R.id.req_circlechat_back);
		sendButton = (TextView) v.findViewById(R.id.req_circlechat_send);
		msgInput = (EditText) v.findViewById(R.id.req_circlechat_msg);

		// Caps the reason at 20 characters and keeps it on one line.
		msgInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		msgInput.setSingleLine();

		backButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
	}

	/**
	 * The dialog is shown before the thread starts and is dismissed in the posted runnable whether
	 * or not a result came back.
	 */
	private void joinCircle(final String reason)
	{
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject reqParams = new JSONObject();

				try {
					reqParams.put("user_id", Configure.getUid());
					reqParams.put("unique_key", uniqueKey);
					reqParams.put("join_reason", reason);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A null result here leads to the network-error tip in setResultInfo.
				final CircleChatInfo joinResult =  ServiceUtils.reqJoinCircleChat(reqParams);

				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();

						setResultInfo(joinResult);
					}
				});
			}
		}).start();
	}

	/**
	 * Code 0 means success and any other code shows the server's message. The listener is notified
	 * before the page is closed.
	 */
	private void setResultInfo(CircleChatInfo info)
	{
		if(info != null)
		{
			if(info.code==0)
			{
				if(listener != null)
				{
					listener.onJoinResult(info);
				}

				CommunityLayout.instance.onBack();
			}else
			{
				DialogUtils.showTips(getContext(), info.message, 0, 0);
			}
		}else
		{
			DialogUtils.showTips(getContext(), "网络错误，请检查网络", 0, 0);
		}
	}

	public void setReqJionCircleChatListener(ReqJionCircleChatListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Stores the key that is sent as unique_key; type is only stored here.
	 */
	public void getPara(String uniqueKey, int type)
	{
		this.uniqueKey = uniqueKey;
		this.type = type;
	}

	/**
	 * Receives the CircleChatInfo from setResultInfo, which the compiler accepts as a
	 * ResultMessageV2.
	 */
	public interface ReqJionCircleChatListener
	{
		void onJoinResult(ResultMessageV2 info);
	}
}
