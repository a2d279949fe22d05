/*
 * Bottom-sheet menu for one nearby-user item, with report, follow or unfollow, back and cancel
 * actions. Each constructor inflates the layout, wires one shared click listener, builds the
 * UI-thread handler and slides the sheet in. The caller must then pass the item through
 * getdatafromitem before the report or follow action is tapped, because those branches and the
 * handler read foodieItem. Network calls run on a plain thread or an AsyncTask and return their
 * results to the UI thread through the handler or onPostExecute. The sheet is removed from
 * CommunityLayout only when its slide-out animation ends.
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

public class NearItemMorePage extends BasePage
{
	RelativeLayout backLayout;
	RelativeLayout bottomDialog;

	LinearLayout reportLayout;
	LinearLayout cancelLayout;
	LinearLayout addAttentionLayout;
	Context context;
	/**
	 * Its resultMessage decides which tip message 546 shows.
	 */
	CircleInfo.YONSuccessInfo reportResultInfo;
	foodieData foodieItem;
	Handler handler;
	int		position;
	private String selfUserId = Configure.getUid();
	/**
	 * Starts true and is set false once the slide-out begins, so repeated taps or back presses
	 * cannot start a second slide-out or a second report or follow request.
	 */
	boolean closable = true;
	static boolean sReserved = false;
	static boolean sFollowed = false;
	
	public NearItemMorePage(Context context)
	{
		super(context);
		this.context = context;
		loadPids(context);
	}
	
	public NearItemMorePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		loadPids(context);
	}
	
	public NearItemMorePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		loadPids(context);
	}
	
	/**
	 * Stores the item and its position, then asks the handler to redraw the follow label; every
	 * constructor builds the handler first, and the message is handled later on the UI thread,
	 * after foodieItem is set.
	 */
	public void getdatafromitem(foodieData foodieItem, int position, boolean followed)
	{
		this.foodieItem = foodieItem;
		this.position = position;
		sFollowed = followed;
		handler.sendEmptyMessage(291);
	}
	
	/**
	 * Called from every constructor; it assigns every view field and the handler that
	 * getdatafromitem and the listener rely on.
	 */
	void loadPids(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout content = (RelativeLayout) inflater.inflate(R.layout.near_item_more, null);
		this.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		Mylistener myListener = new Mylistener();
		
		backLayout = (RelativeLayout) content.findViewById(R.id.back);
		backLayout.setOnClickListener(myListener);
		
		bottomDialog = (RelativeLayout) content.findViewById(R.id.bottomdialog);

		reportLayout = (LinearLayout) content.findViewById(R.id.report);
		cancelLayout = (LinearLayout) content.findViewById(R.id.cancel);
		addAttentionLayout = (LinearLayout) content.findViewById(R.id.add_attention);
		
		reportLayout.setOnClickListener(myListener);
		cancelLayout.setOnClickListener(myListener);
		addAttentionLayout.setOnClickListener(myListener);
		
		
		// 处理异步线程传回的消息
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Message 291 redraws the label from foodieItem: followed items get grey text and
				// no icon, while other items get the accent color and the add icon, and a non-zero
				// theme color replaces the text color and tints the icon.
				if(msg.what == 291)
				{
					TextView nick = (TextView)addAttentionLayout.findViewById(R.id.attention_state);
					nick.setText(foodieItem.followText);
					if(foodieItem.followed)
					{
						nick.setTextColor(0xff666666);
						nick.setCompoundDrawables(null, null, null, null);
					}
					else
					{
						nick.setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
						Drawable img = context.getResources().getDrawable(R.drawable.near_more_add_img_selector);
						if (Utils.getThemeColor() != 0) nick.setTextColor(Utils.getThemeColor());
						Utils.applyThemeToDrawable(img);
						// setCompoundDrawables draws a drawable only within its bounds, so the
						// bounds are set to the drawable's minimum size; without this the icon
						// would not appear.
						img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
						nick.setCompoundDrawables(img, null, null, null);
					}
					
				}
				if(msg.what == 819)
				{
					DialogUtils.showTips(context, "举报失败", 1, 0);
				}
				// An empty obj string counts as failure; otherwise any resultMessage other than
				// the two success texts is shown as the server's own message, and a success text
				// shows the standard success tip.
				if(msg.what == 546)
				{
					if("".equals(msg.obj.toString()))
					{
						DialogUtils.showTips(context, "举报失败", 1, 0);
					}
					else if(!"举报成功".equals(reportResultInfo.resultMessage) && !"success".equals(reportResultInfo.resultMessage))
					{
						DialogUtils.showTips(context, reportResultInfo.resultMessage, 0, 0);
					}
					else
					{
						DialogUtils.showTips(context, "举报成功", 0, 1);
					}
				}
				super.handleMessage(msg);
			}
		};

		startShowAnimation();
	}
	
	/**
	 * Slides the sheet up over 300 ms, starting one full sheet height below its place; fill-after
	 * is off because the layout position is already final.
	 */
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
	 * Returns true only for a non-null response with errorCode 0, so a null response counts as
	 * failure; it is called only from the background thread in the follow branch.
	 */
	private boolean followUser(String uid, String fUserId)
	{
		PageDataInfo.ResultMessage result = ReqData.followUser(this.selfUserId, fUserId);
		if(result != null && 0 == result.errorCode)
			return true;
		return false;
	}

	/**
	 * Uses the same success rule as followUser: a non-null result with errorCode 0.
	 */
	private boolean unfollowUser(String uid, String fUserId)
	{
		PageDataInfo.ResultMessage result = ReqData.unfollowUser(this.selfUserId, fUserId);
		if(result != null && 0 == result.errorCode)
			return true;
		return false;
	}
	
	/**
	 * Slides the sheet down by its own height over 300 ms, then asks CommunityLayout to hide this
	 * popup when the slide ends.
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
				CommunityLayout.instance.hidePopup(NearItemMorePage.this);
			}
			
		});
	}
	
	/**
	 * One listener serves all four tappable views and branches on the view id; back and cancel
	 * only start the close.
	 */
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
			else if(id == R.id.report)
			{
				if(closable)
				{
					// The payload marks a user complaint against foodieItem.userId; a
					// JSONException is only logged, so the URL is still built from whatever was
					// already put.
					JSONObject in = new JSONObject();
					try
					{
						in.put("cmp_type", "user_complain");
						in.put("cmp_content_id", foodieItem.userId);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					String url = ServiceUtils.reportComplaint(in);
					// The complaint URL is loaded into a page opened by id as an animated popup,
					// and this sheet then starts to close.
					IPage page = PageLoader.createPage(1280188, getContext());
					CommunityLayout.instance.showPopupAnimated(page, true);
					page.callMethod("loadUrl", url);
					startHideAnimation();
					closable = false;
				}
			}
			else if(id == R.id.add_attention)
			{
				// The event is tracked on every tap, including a tap on one's own item and taps
				// made after closing has begun.
				TongJi.trackEventById(R.integer.遇见_附近页_加关注);
				// Following oneself is refused with a tip before any request is sent, and the
				// sheet stays open.
				if(selfUserId.equals(foodieItem.userId))
				{
					DialogUtils.showTips(context, "不能自己关注自己", 0, 0);
				}
				else
				{
					// After the sheet has begun closing, further taps send no request.
					if(!closable)
						return;
					// The blocking request runs on a new thread and toggles the state: followed
					// items are unfollowed and all others are followed. Tips are posted to the
					// handler so they show on the UI thread.
					new Thread(new Runnable(){
						@Override
						public void run()
						{
							if(foodieItem.followed)
							{
								if(unfollowUser(selfUserId, foodieItem.userId))
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											DialogUtils.showTips(context, "取消关注成功", 0, 1);
										}
									});
									// The flag flips only on success and before the refresh task
									// runs, so updateFollowState styles the label for the new
									// state; on failure both the flag and the label stay as they
									// were.
									foodieItem.followed = false;
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											// An AsyncTask has to be executed from the UI thread,
											// so the task is posted through the handler; it
											// refreshes the label inside v, the add-attention
											// view.
											new CheckFollowStateTask(v, position).execute(selfUserId, foodieItem.userId);
										}
									});
								}
								else
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											DialogUtils.showTips(context, "取消关注失败", 0, 1);
										}
									});
								}
							}
							else
							{
								if(followUser(selfUserId, foodieItem.userId))
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											DialogUtils.showTips(context, "关注成功", 0, 1);
										}
									});
									foodieItem.followed = true;
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											new CheckFollowStateTask(v, position).execute(selfUserId, foodieItem.userId);
										}
									});
								}
								else
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											DialogUtils.showTips(context, "关注失败", 0, 1);
										}
									});
								}
							}
						}
					}).start();

					// The sheet starts closing right after the thread starts, without waiting for
					// the result; the tips and the label refresh arrive later through the handler.
					if(closable)
					{
						startHideAnimation();
						closable = false;
					}
				}
			}
		}
	}
	
	/**
	 * Returns true in every case, even when the sheet is already closing.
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
	
	/**
	 * Fetches one user's follow state and writes its nickName into both the item and the label;
	 * execute receives the viewer's id and the target id, and only params[1] goes into the
	 * request.
	 */
	class CheckFollowStateTask extends AsyncTask<String, Integer, PageDataInfo.FollowStateInfo>
	{
		private View attentionView;
		private int position;
		
		@Override
		protected void onPostExecute(PageDataInfo.FollowStateInfo result)
		{
			updateFollowState(result);
		}
		
		public CheckFollowStateTask(View attentionView, int position)
		{
			this.attentionView = attentionView;
			this.position = position;
		}

		@Override
		protected PageDataInfo.FollowStateInfo  doInBackground(String... params)
		{
			return fetchFollowState(params);
		}

		/**
		 * Any exception, including a missing params[1] or a failed request, is logged and returns
		 * null.
		 */
		protected PageDataInfo.FollowStateInfo fetchFollowState(String... params)
		{
			PageDataInfo.FollowStateInfo result = null;
			JSONObject in = new JSONObject();
			try
			{
				in.put("f_user_id", params[1]);
				result = ServiceUtils.getFollowState(in);
			}
			catch (Exception e)
			{
				Log.i("abc", "Exception:"+e);
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Runs on the UI thread, and a null result leaves the label unchanged. Otherwise the
		 * nickName becomes both the label text and the stored followText that message 291 reuses,
		 * and the styling follows foodieItem.followed, which was already flipped.
		 */
		protected void updateFollowState(PageDataInfo.FollowStateInfo result)
		{
			if (result != null) 
			{
				foodieItem.followText = result.nickName;
				TextView nick = (TextView)attentionView.findViewById(R.id.attention_state);
				nick.setText(result.nickName);
				if(foodieItem.followed)
				{
					nick.setTextColor(0xff666666);
					nick.setCompoundDrawables(null, null, null, null);
				}
				else
				{
					nick.setTextColor(getResources().getColor(R.color.cupid_start_chat_txt_selector));
					Drawable img = context.getResources().getDrawable(R.drawable.cupid_add_care_img_selector);
					if (Utils.getThemeColor() != 0) nick.setTextColor(Utils.getThemeColor());
					Utils.applyThemeToDrawable(img);
					img.setBounds(0, 0, img.getMinimumWidth(),img.getMinimumHeight());
					nick.setCompoundDrawables(img, null, null, null);
				}
				super.onPostExecute(result);
			}
		}
	}
}
