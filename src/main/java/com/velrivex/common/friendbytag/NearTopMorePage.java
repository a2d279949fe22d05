/*
 * Bottom-sheet menu that either clears the user's stored location and quits, or simply closes. The
 * constructors inflate the layout, wire one click listener, build the UI-thread handler and slide
 * the sheet in. The quit action shows a progress dialog and asks the server, on a background
 * thread, to clean the location. The reply comes back through the handler, which dismisses the
 * dialog, shows a tip and dispatches CLEAR_AND_QUIT when the reply is non-empty. Closing always
 * goes through the slide-out, which hides the popup in CommunityLayout when it ends.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.DialogUtils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

import org.json.JSONObject;

public class NearTopMorePage extends BasePage
{
	RelativeLayout backLayout;
	RelativeLayout bottomDialog;
	LinearLayout quitLayout;
	LinearLayout cancelLayout;
	/**
	 * Created in the quit branch and dismissed by the handler for either message, so the handler
	 * relies on quit having run first.
	 */
	ProgressDialog progressDialog;
	/**
	 * Lets back, cancel and onBack start the slide-out only once; the hide that the handler starts
	 * after a quit does not change this flag.
	 */
	boolean closable = true;
	Context context;
	Handler handler;
	
	public NearTopMorePage(Context context)
	{
		super(context);
		this.context = context;
		loadPids(context);
	}
	
	public NearTopMorePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		loadPids(context);
	}
	
	public NearTopMorePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		loadPids(context);
	}
	
	void loadPids(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout content = (RelativeLayout) inflater.inflate(R.layout.near_top_more, null);
		this.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		Mylistener myListener = new Mylistener();
		
		backLayout = (RelativeLayout) content.findViewById(R.id.back);
		backLayout.setOnClickListener(myListener);
		
		bottomDialog = (RelativeLayout) content.findViewById(R.id.bottomdialog);

		quitLayout = (LinearLayout) content.findViewById(R.id.quit);
		cancelLayout = (LinearLayout) content.findViewById(R.id.cancel);
		
		quitLayout.setOnClickListener(myListener);
		cancelLayout.setOnClickListener(myListener);
		
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Dismissed first so that the dialog closes for both outcomes.
				progressDialog.dismiss();
				// Message 291 carries the server's text: an empty string shows a failure tip,
				// while any other text is shown as the tip and fires CLEAR_AND_QUIT; the sheet
				// hides in both cases.
				if(msg.what == 291)
				{
					String errorMessage = (String)msg.obj;
					if(!(errorMessage.length() > 0))
					{
						DialogUtils.showTips(context, "清除失败", 0, 0);
					}
					else
					{
						DialogUtils.showTips(context, errorMessage, 0, 1);
						Event.dispatch(EventId.CLEAR_AND_QUIT);
					}
					startHideAnimation();
				}
				// Message 564 means no reply came back; the sheet stays open and quit can be
				// tapped again.
				if(msg.what == 564)
				{
					DialogUtils.showTips(context, "清除坐标失败", 0, 0);
				}
			}
		};

		startShowAnimation();
	}
	
	private void startShowAnimation()
	{
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 1f, 
				Animation.RELATIVE_TO_SELF, 0f
		);
		animation.setDuration(300);
		animation.setFillAfter(false);
		bottomDialog.startAnimation(animation);
	}

	/**
	 * Slides the sheet down by its own height over 300 ms, then hides this popup in
	 * CommunityLayout when the animation ends.
	 */
	private void startHideAnimation()
	{
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 1f
		);
		animation.setDuration(300);
		animation.setFillAfter(false);
		bottomDialog.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				CommunityLayout.instance.hidePopup(NearTopMorePage.this);
			}
			
		});
	}
	
	class Mylistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			
			if(id == R.id.back)
			{
				if(closable)
				{
					startHideAnimation();
					closable = false;
				}
			}
			else if (id == R.id.cancel)
			{
				if(closable)
				{
					startHideAnimation();
					closable = false;
				}
			}
			else if(id == R.id.quit)
			{
				// The dialog is cancelable, so the user can dismiss it while the request is still
				// running.
				TongJi.trackEventById(R.integer.遇见_附近页_清除地理位置并退出);
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在清除地理坐标...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// An empty JSON request is sent; a null reply becomes message 564, and any
						// non-null reply, even an empty one, becomes message 291 with the text in
						// obj.
						JSONObject in = new JSONObject();
						String resultMessage = ServiceUtils.cleanUserLocation(in);
						if(resultMessage != null)
						{
							Message msg = new Message();
							msg.obj = resultMessage;
							msg.what = 291;
							handler.sendMessage(msg);
						}else
						{
							handler.sendEmptyMessage(564);
						}
					}
					
				}).start();
			}
		}
	}
	
	/**
	 * Always reports the back press as handled, even when the sheet is already closing.
	 */
	@Override
	public boolean onBack()
	{
		if(closable)
		{
			startHideAnimation();
			closable = false;
		}
		return true;
	}
}
