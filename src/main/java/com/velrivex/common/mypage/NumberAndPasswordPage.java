/*
 * Builds, entirely in code, a settings page that shows the current login method, a change-password
 * row, a bind-phone row and QQ, WeChat and Weibo rows that start hidden. Every constructor runs
 * loadPids, which builds the view tree, attaches click handlers and registers an event listener
 * that onClose later removes. setData must be called after construction to fill the header and
 * phone row from Configure. It and the REFRESH_BINDMOBILE listener both write the shared
 * isPhoneBound flag, which the password and phone row handlers read at click time to decide
 * whether to open another page or show a tip.
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;

/**
 * 账号和密码页面
 */
public class NumberAndPasswordPage extends BasePage
{
	private LinearLayout rootLayout;
	private TitleBarView titleBar;
	private LinearLayout headerLayout;
	private TextView loginTypeText;
	private LinearLayout dividerGroup1;
	private TextView divider1;
	private LinearLayout dividerGroup2;
	private TextView divider2;
	private LinearLayout dividerGroup3;
	private TextView divider3;
	private LinearLayout passwordRow;
	private TextView passwordLabel;
	private ImageView passwordArrow;
	private LinearLayout phoneRow;
	private TextView phoneLabel;
	private TextView phoneValue;
	private ImageView phoneArrow;
	private LinearLayout weiboRow;
	private TextView weiboLabel;
	private ImageView weiboArrow;
	private LinearLayout wechatRow;
	private TextView wechatLabel;
	private ImageView wechatArrow;
	private LinearLayout qqRow;
	private TextView qqLabel;
	private ImageView qqArrow;
	private TextView hintView;
	private TextView noticeView;
	private TextView tipView;
	/**
	 * Equal to the platform values of LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2), and
	 * used as shorthand in the layout code below.
	 */
	public static final int MP = -1;
	public static final int WC = -2;
	
	public NumberAndPasswordPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}
	
	public NumberAndPasswordPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}
	
	public NumberAndPasswordPage(Context context)
	{
		super(context);
		loadPids(context);
	}
	
	/**
	 * Fills the header text and the phone row from Configure. Call it only after construction,
	 * because the views it touches are created by loadPids.
	 */
	public void setData(String phoneNumber)
	{
		
		// Codes other than "1" to "4" match no branch and leave the header with the empty text set
		// in createViews.
		String loginType = Configure.getLoginType();  //1 表示手机登陆  2表示QQ登陆  3表示微信登录  4表示微博登录
		if(loginType.equals("1"))
		{
			loginTypeText.setText("当前登录方式为手机登录");
		}
		else if(loginType.equals("2"))
		{
			loginTypeText.setText("当前登录方式为QQ登录");
		}
		else if(loginType.equals("3"))
		{
			loginTypeText.setText("当前登录方式为微信登录");
		}
		else if(loginType.equals("4"))
		{
			loginTypeText.setText("当前登录方式为微博登录");
		}
		
		
		// A phone counts as bound only when the stored phone is non-empty and not the string "0".
		// For example, a stored "0" falls to the else branch and shows 未绑定.
		if (!TextUtils.isEmpty(Configure.getLoginPhone()) && !"0".equals(Configure.getLoginPhone()))
		{
			// The click listener attached by bindListeners is still there. setOnClickListener had
			// already made the row clickable during construction, so setClickable(false) here is
			// what stops taps once a phone is bound.
			phoneArrow.setVisibility(View.INVISIBLE);
			phoneRow.setClickable(false);
			isPhoneBound = true;
			// Shows a plus sign, the zone, a space, then the number. For example, zone 86 and
			// phone 123 give "+86 123".
			phoneValue.setText("+" + Configure.getZoneNum() + " " + Configure.getLoginPhone());
		}
		else
		{ 
			isPhoneBound = false;
			phoneValue.setText("未绑定");
			// Changing the password needs a bound phone, so the password row stays hidden until
			// the REFRESH_BINDMOBILE listener makes it visible again.
			passwordRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared setup for all three constructors. The views must exist before bindListeners attaches
	 * handlers to them, and before setData or the event listener write into them.
	 */
	private void loadPids(Context context)
	{
		setBackgroundColor(0xfff5f5f5);
		createViews(context);
		bindListeners(context);
		// The listener is registered once per page instance and removed in onClose.
		Event.addListener(eventListener);
	}

	@Override
	public void onClose()
	{
		// Unregisters the listener added in loadPids before the base class closes the page, so
		// this page stops receiving events after it is closed.
		Event.removeListener(eventListener);
		super.onClose();
	}
	
	/**
	 * Reacts only to REFRESH_BINDMOBILE. It marks the phone as bound, rewrites the phone text from
	 * Configure and shows the password row again. The phone arrow and the row's clickability,
	 * which setData set for the unbound case, are left unchanged, so a later tap on the phone row
	 * reaches the isPhoneBound check and shows the already-bound tip.
	 */
	Event.OnEventListener eventListener=new Event.OnEventListener()
	{
		
		@Override
		public void onEvent(EventId id, Object[] paramArrayOfObject)
		{
			if (id == EventId.REFRESH_BINDMOBILE)
			{
				isPhoneBound = true;
				phoneValue.setText("+"+Configure.getZoneNum()+" "+Configure.getLoginPhone());
				passwordRow.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Builds the tree inside rootLayout in display order, because a vertical LinearLayout stacks
	 * children in the order they are added. The order is: title bar, header, password row,
	 * divider, phone row, QQ row, divider, WeChat row, divider, Weibo row.
	 */
	private void createViews(Context context)
	{
		
		rootLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(MP, WC);
		rootLayout.setLayoutParams(layoutParams1);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		titleBar = new TitleBarView(context);
		RelativeLayout.LayoutParams _params1 = new RelativeLayout.LayoutParams(MP, WC);
		titleBar.setTitle("账号和密码");
		rootLayout.addView(titleBar, _params1);
		
		// The header height goes through Utils.scaleDp, like every size on this page except the
		// divider lines. Gravity CENTER keeps the single login-type line in the middle of the
		// header.
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(MP, Utils.scaleDp(120));
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setGravity(Gravity.CENTER);
		rootLayout.addView(headerLayout, headerLayoutParams);
		
		loginTypeText = new TextView(context);
		LinearLayout.LayoutParams loginTypeTextparams = new LinearLayout.LayoutParams(WC, WC);
		loginTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		loginTypeText.setTextColor(0xff333333);
		loginTypeText.setText("");
		headerLayout.addView(loginTypeText, loginTypeTextparams);
		
		LinearLayout.LayoutParams passwdRowParams = new LinearLayout.LayoutParams(MP, Utils.scaleDp(44 * 2));
		passwordRow = new LinearLayout(context);
		passwordRow.setBackgroundResource(R.drawable.textview_white_selector4);
		passwordRow.setGravity(Gravity.CENTER_VERTICAL);
		// Every row on this page is Utils.scaleDp(44 * 2) tall, that is scaleDp(88), so all rows
		// scale the same way.
		LinearLayout.LayoutParams passwordRowParams = new LinearLayout.LayoutParams(MP, Utils.scaleDp(44 * 2));
		passwordRow.setLayoutParams(passwordRowParams);
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(passwordRow);
		
		passwordLabel = new TextView(context);
		passwordLabel.setPadding(Utils.scaleDp(30), 0, 0, 0);
		// A width of 0 with weight 1 gives the label all the width left over after the arrow,
		// which pushes the arrow against the right margin.
		LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(0, WC);
		layoutParams6.weight = 1;
		passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		passwordLabel.setTextColor(0xff333333);
		passwordLabel.setGravity(Gravity.START);
		passwordLabel.setText("修改登录密码");
		passwordRow.addView(passwordLabel, layoutParams6);
		
		passwordArrow = new ImageView(context);
		LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(WC, WC);
		layoutParams7.rightMargin = Utils.scaleDp(30);
		passwordArrow.setImageResource(R.drawable.mypage_right_icon);
		passwordRow.addView(passwordArrow, layoutParams7);
		
		// Each divider group is a white strip that holds a thin line inset from the left. The
		// white background therefore fills the inset, and the line does not run to the screen
		// edge.
		LinearLayout.LayoutParams dividerGroupParams = new LinearLayout.LayoutParams(MP, WC);
		dividerGroup1 = new LinearLayout(context);
		dividerGroup1.setBackgroundColor(0xffffffff);
		dividerGroup1.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(dividerGroup1, dividerGroupParams);

		
		// A height of 1 is in raw pixels and is not scaled, so the line stays one pixel thick on
		// every screen density.
		LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(MP, 1);
		layoutParams10.leftMargin = Utils.scaleDp(30);
		divider1 = new TextView(context);
		divider1.setBackgroundResource(R.drawable.mypage_vertival_line);
		dividerGroup1.addView(divider1, layoutParams10);
		

		LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(MP, Utils.scaleDp(44 * 2));
		phoneRow = new LinearLayout(context);
		phoneRow.setBackgroundResource(R.drawable.textview_white_selector4);
		phoneRow.setGravity(Gravity.CENTER_VERTICAL);
		phoneRow.setLayoutParams(layoutParams11);
		phoneRow.setOrientation(LinearLayout.HORIZONTAL);
		

		phoneLabel = new TextView(context);
		phoneLabel.setPadding(Utils.scaleDp(30), 0, 0, 0);
		// Uses the same weight rule as the password label. Here the leftover width lies after the
		// phone value and the arrow, so the number sits just left of the arrow.
		LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(0, WC);
		layoutParams12.weight = 1;
		phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		phoneLabel.setTextColor(0xff333333);
		phoneLabel.setGravity(Gravity.START);
		phoneLabel.setText("绑定手机号");
		phoneRow.addView(phoneLabel, layoutParams12);
		
		phoneValue = new TextView(context);
		LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(WC, WC);
		layoutParams13.rightMargin = Utils.scaleDp(20);
		phoneValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		phoneValue.setTextColor(0xff999999);
		phoneValue.setText("");
		phoneRow.addView(phoneValue, layoutParams13);
		
		phoneArrow = new ImageView(context);
		LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(WC, WC);
		layoutParams14.rightMargin = Utils.scaleDp(30);
		phoneArrow.setImageResource(R.drawable.mypage_right_icon);
		phoneRow.addView(phoneArrow, layoutParams14);
		
		rootLayout.addView(phoneRow);
		
		
		LinearLayout.LayoutParams layoutParams19 = new LinearLayout.LayoutParams(MP, Utils.scaleDp(44 * 2));
		// Only the QQ row has a top margin, which separates the social-account block from the
		// phone rows. The row starts GONE, so the margin takes no space until the row is made
		// visible.
		layoutParams19.topMargin = Utils.scaleDp(40);
		qqRow = new LinearLayout(context);
		qqRow.setBackgroundResource(R.drawable.textview_white_selector4);
		qqRow.setVisibility(qqRow.GONE);
		qqRow.setGravity(Gravity.CENTER_VERTICAL);
		qqRow.setLayoutParams(layoutParams19);
		qqRow.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(qqRow);
		
		qqLabel = new TextView(context);
		qqLabel.setPadding(Utils.scaleDp(30), 0, 0, 0);
		LinearLayout.LayoutParams layoutParams20 = new LinearLayout.LayoutParams(0, WC);
		layoutParams20.weight = 1;
		qqLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		qqLabel.setTextColor(0xff000000);
		qqLabel.setGravity(Gravity.START);
		qqLabel.setText("绑定QQ");
		qqRow.addView(qqLabel, layoutParams20);
		
		qqArrow = new ImageView(context);
		LinearLayout.LayoutParams layoutParams21 = new LinearLayout.LayoutParams(WC, WC);
		layoutParams21.rightMargin = Utils.scaleDp(30);
		qqArrow.setImageResource(R.drawable.mypage_right_icon);
		qqRow.addView(qqArrow, layoutParams21);
		
	
		LinearLayout.LayoutParams dividerGroup2Params = new LinearLayout.LayoutParams(MP, WC);
		dividerGroup2 = new LinearLayout(context);
		dividerGroup2.setBackgroundColor(0xffffffff);
		dividerGroup2.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(dividerGroup2, dividerGroup2Params);
		
		LinearLayout.LayoutParams layoutParams16 = new LinearLayout.LayoutParams(MP, 1);
		layoutParams16.leftMargin = Utils.scaleDp(30);
		divider2 = new TextView(context);
		divider2.setBackgroundResource(R.drawable.mypage_vertival_line);
		dividerGroup2.addView(divider2, layoutParams16);
		
		LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(MP, Utils.scaleDp(44 * 2));
		wechatRow = new LinearLayout(context);
		// Hidden at creation, like the QQ and Weibo rows, and nothing in this class makes it
		// visible.
		wechatRow.setVisibility(View.GONE);
		wechatRow.setBackgroundResource(R.drawable.textview_white_selector4);
		wechatRow.setGravity(Gravity.CENTER_VERTICAL);
		wechatRow.setLayoutParams(layoutParams17);
		wechatRow.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(wechatRow);
		
		wechatLabel = new TextView(context);
		wechatLabel.setPadding(Utils.scaleDp(30), 0, 0, 0);
		LinearLayout.LayoutParams layoutParams18 = new LinearLayout.LayoutParams(0, WC);
		layoutParams18.weight = 1;
		wechatLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		wechatLabel.setTextColor(0xff000000);
		wechatLabel.setGravity(Gravity.START);
		wechatLabel.setText("绑定微信");
		wechatRow.addView(wechatLabel, layoutParams18);

		wechatArrow = new ImageView(context);
		LinearLayout.LayoutParams wechatArrowParams = new LinearLayout.LayoutParams(WC, WC);
		wechatArrowParams.rightMargin = Utils.scaleDp(30);
		wechatArrow.setImageResource(R.drawable.mypage_right_icon);
		wechatRow.addView(wechatArrow, wechatArrowParams);
		
		LinearLayout.LayoutParams dividerGroup3Params = new LinearLayout.LayoutParams(MP, WC);
		dividerGroup3 = new LinearLayout(context);
		dividerGroup3.setBackgroundColor(0xffffffff);
		dividerGroup3.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(dividerGroup3, dividerGroup3Params);

		LinearLayout.LayoutParams divider3Params = new LinearLayout.LayoutParams(MP, 1);//这个黑线
		divider3Params.leftMargin = Utils.scaleDp(30);
		divider3 = new TextView(context);
		divider3.setBackgroundResource(R.drawable.mypage_vertival_line);
		dividerGroup3.addView(divider3, divider3Params);
		
		LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(MP, Utils.scaleDp(44 * 2));
		weiboRow = new LinearLayout(context);
		weiboRow.setVisibility(weiboRow.GONE);
		weiboRow.setBackgroundResource(R.drawable.textview_white_selector4);
		weiboRow.setGravity(Gravity.CENTER_VERTICAL);
		weiboRow.setLayoutParams(layoutParams22);
		weiboRow.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(weiboRow);
		
		weiboLabel = new TextView(context);
		weiboLabel.setPadding(Utils.scaleDp(30), 0, 0, 0);
		LinearLayout.LayoutParams layoutParams23 = new LinearLayout.LayoutParams(0, WC);
		layoutParams23.weight = 1;
		weiboLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		weiboLabel.setTextColor(0xff000000);
		weiboLabel.setGravity(Gravity.START);
		weiboLabel.setText("绑定微博");
		weiboRow.addView(weiboLabel, layoutParams23);
	
		weiboArrow = new ImageView(context);
		LinearLayout.LayoutParams layoutParams24 = new LinearLayout.LayoutParams(WC, WC);
		layoutParams24.rightMargin = Utils.scaleDp(30);
		weiboArrow.setImageResource(R.drawable.mypage_right_icon);
		weiboRow.addView(weiboArrow, layoutParams24);
		
		// The finished tree is attached to the page only after all rows are in place.
		addView(rootLayout);
	}

	/**
	 * Attaches handlers to the back button and to each row. The password and phone handlers read
	 * isPhoneBound when clicked, not when attached, so they follow later changes from setData and
	 * the event listener.
	 */
	private void bindListeners(Context context)
	{
		titleBar.setOnBackBtnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes this popup first, then hides the soft keyboard. The cast requires the
				// page's Context to be an Activity.
				CommunityLayout.main.closePopupPage(NumberAndPasswordPage.this);
				Utils.hideInput((Activity) getContext());
				
			}
		});
		
		passwordRow.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The gate repeats the setData rule, so the handler still works if it is reached
				// while the row is visible but no phone is bound.
				if(isPhoneBound)
				{
					CircleShenCeStat.trackEventRes(R.string.账号管理_我的_设置_账号和密码页面_点击修改登录密码);
					TongJi.trackEventById(R.integer.我的_设置_账号和密码_修改密码);
					// Both statistics calls run before the page with id 1280161 is created and
					// shown.
					IPage page = PageLoader.createPage(1280161, getContext());
					CommunityLayout.main.showPopupAnimated(page, true);
					// The completion callback is handed over after the page is shown. When that
					// page reports completion, this page closes as well.
					page.callMethod("setOnComplete", new OnCompleteListener()
					{
						@Override
						public void onComplete()
						{
							CommunityLayout.main.closePopupPage(NumberAndPasswordPage.this);
						}
					});
				}else
				{
					DialogUtils.showTips(getContext(), "请先绑定手机", 0, 0);
				}
			}
		});
		
		phoneRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Normally setData makes the row unclickable once bound. After the bind event,
				// however, the row stays clickable, and this tip is what the user sees.
				if(isPhoneBound) DialogUtils.showTips(getContext(), "你已经绑定,无需重复绑定", 0, 0);
				else
				{
					TongJi.trackEventById(R.integer.我的_设置_账号和密码_绑定手机号);
					// No completion callback is attached here. This page updates only if a
					// REFRESH_BINDMOBILE event arrives.
					IPage page = PageLoader.createPage(1280164, getContext());
					CommunityLayout.main.showPopupAnimated(page,true);
				}
			}
		});
		
		qqRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//入口没打开
			}
		});
		
		wechatRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//入口没打开
			}
		});
		
		weiboRow.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//入口没打开
			}
		});
		
	}

	/** 编辑用户信息 */
	class EditUserInfoTask extends AsyncTask
	{
		/**
		 * Runs off the UI thread and hands its arguments to doRequest. The raw AsyncTask type is
		 * why the parameters arrive as Object[].
		 */
		@Override
		protected Object doInBackground(Object[] paramArrayOfParams)
		{
			return doRequest((String[]) paramArrayOfParams);
		}

		@Override
		protected void onPostExecute(Object object)
		{
			// onPostExecute runs on the UI thread, so showResult can show toasts and close the
			// page.
			showResult((PageDataInfo.ResultMessage) object);
		}

		protected PageDataInfo.ResultMessage doRequest(String... args)
		{
			// Reads args[0], args[1] and args[2] in order. Passing fewer than three strings throws
			// ArrayIndexOutOfBoundsException.
			return ReqData.updateUserField(args[0], args[1], args[2]);
		}

		protected void showResult(PageDataInfo.ResultMessage message)
		{
			// A null result shows a network error. A non-zero errorCode shows the message's
			// requestId as a toast. Only errorCode 0 reaches the success branch.
			if (message == null)
				Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
			else if (message.errorCode != 0)
				Toast.makeText(getContext(), message.requestId, Toast.LENGTH_SHORT).show();
			else
			{
				// On success it dispatches AFTER_EDITSEX with "男" when isMale is true and "女"
				// otherwise, then closes this page and hides the keyboard.
				Event.dispatch(EventId.AFTER_EDITSEX, isMale ? "男" : "女");
				CommunityLayout.main.closePopupPage(NumberAndPasswordPage.this);
				Utils.hideInput((Activity) getContext());
				
				super.onPostExecute(message);
			}
		}
	}

	class DialogTisView extends LinearLayout
	{
		private LinearLayout contentLayout;
		private TextView messageText;

		public DialogTisView(Context context)
		{
			super(context);

			contentLayout = new LinearLayout(context);
			// The box is sized through Utils.scaleDp, like the rows, and Gravity CENTER keeps the
			// single message in its middle.
			LayoutParams lp = new LayoutParams(Utils.scaleDp(560), Utils.scaleDp(292));
			contentLayout.setGravity(Gravity.CENTER);
			contentLayout.setLayoutParams(lp);

			messageText = new TextView(context);
			LayoutParams messageTextParams = new LayoutParams(WC, WC);
			messageText.setTextColor(0xff000000);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			messageText.setText("确定清除缓存的数据和图片?");
			contentLayout.addView(messageText, messageTextParams);

			addView(contentLayout);
		}
	}
	
	private String loginType;
	/**
	 * Starts false, so a row tapped before setData runs behaves as if no phone were bound.
	 */
	private boolean isPhoneBound = false;
	/**
	 * Starts true, and its only reader is the success branch of EditUserInfoTask.
	 */
	private boolean isMale = true;

}
