/*
 * Builds the about screen in code: a top bar with title and back button, a centred column with the
 * launcher icon, version label, tagline and description, and at the bottom a user-agreement link
 * with a service hotline above it. One shared click listener routes the back button, the footer
 * and the hotline by view identity. Hidden gestures change the saved Configure settings: repeated
 * title taps toggle an app-version debug flag, repeated logo taps cycle the debug mode, and a long
 * press on the footer shows version details. The version label reads the mode only once, when the
 * page is constructed.
 */
package com.velrivex.common.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.webview.WebResourceCache;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;

public class AboutPage extends BasePage
{
	private RelativeLayout topBar;
	private ImageButton backButton;

	private LinearLayout content;
	private LinearLayout footer;
	private TextView hotlineView;
	/**
	 * Shown in the hotline text and used as the tel: URI for the dial intent.
	 */
	private String phoneNumber = "4000-00-0000";
	/**
	 * Counts title taps across the page's lifetime. It is reset to 0 only when the toggle fires.
	 */
	private int tapCount = 0;
	
	public AboutPage(Context context)
	{
		super(context);
		loadPids(context);
	}

	public AboutPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public AboutPage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		loadPids(context);
	}

	/**
	 * Called from every constructor, so each way of creating the page builds the same view tree.
	 */
	private void loadPids(final Context context)
	{
		this.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		RelativeLayout.LayoutParams lp;
		RelativeLayout.LayoutParams si;
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,Utils.scaleWidthPx(100));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new RelativeLayout(context);
		// The id lets the content column below anchor itself under the top bar with
		// RelativeLayout.BELOW.
		topBar.setId(R.id.aboutpage_topbar);
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,Utils.scaleWidthPx(100));
		View bg = new View(context);
		bg.setBackgroundResource(R.drawable.framework_top_bar_bg);
		topBar.addView(bg, lp);
		addView(topBar,lp);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView text = new TextView(this.getContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		text.setTextColor(0xff333333);
		text.setText("关于我们");
		topBar.addView(text,lp);
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tapCount++;
				// Fires on the 11th tap, then starts counting again. It flips bolDebugAppVer on
				// the object returned by getConfigInfo(false) and saves it.
				if(tapCount > 10){
					tapCount = 0;
					ConfigInfo config = Configure.getConfigInfo(false);
					config.bolDebugAppVer = !config.bolDebugAppVer;
					Configure.saveConfig(getContext());

					String msg = "";
					if(config.bolDebugAppVer){
						msg = "已开启版本调试模式";
					}else{
						msg = "已关闭版本调试模式"; 
					}
					Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});

		si = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		si.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		si.addRule(RelativeLayout.CENTER_VERTICAL);
		// The button gets normal and pressed images, and its click goes to the shared
		// clickListener.
		backButton = new com.velrivex.ctrls.ImageButton(this.getContext());
		backButton.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton,si);

		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.aboutpage_topbar);
		// This margin of 30 scaled px sits below the 100 px top bar.
		lp.topMargin = Utils.scaleWidthPx(30);

		//下面整个部分做为子view
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		addView(content,lp);

		{
			LinearLayout.LayoutParams logolp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			logolp.gravity = Gravity.CENTER_HORIZONTAL;
			//应用logo
			ImageView logo = new ImageView(context);
			logo.setImageResource(R.drawable.ic_launcher);
			content.addView(logo,logolp);

			logo.setOnClickListener(new OnClickListener() {
				// Counter private to this listener, separate from tapCount.
				private int count = 0;
				@Override
				public void onClick(View v) {
					count++;
					// Fires on every 4th tap. It works on a copy and installs it with
					// setConfigInfo, cycling from off to preview (debug on, forceUpdate on), then
					// to debug (forceUpdate off), then back to off. A dialog names the new mode.
					if(count > 3){
						count = 0;

						ConfigInfo config = Configure.copyConfigInfo();
						String msg = "";
						if(!config.bolDebugMode){
							msg = "预览版模式";
							config.bolDebugMode = true;
							config.forceUpdate = true;
							config.strDebugUrl = "http://beta.example/mobile/appbeta";
						}else{
							if(config.forceUpdate){
								msg = "调试版模式";
								config.forceUpdate = false;
								config.strDebugUrl = "http://beta.example/mobile/appbeta";
							}else{
								msg = "已关闭调试模式";
								config.bolDebugMode = false;
							}
						}
						Configure.setConfigInfo(config);
						Configure.saveConfig(getContext());

						AlertDialog alertDialog = new AlertDialog.Builder(
						 getContext()).create();
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setTitle("提示");
						alertDialog.setMessage(msg);
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						 getContext().getString(R.string.ensure),
						 (DialogInterface.OnClickListener) null);
						alertDialog.show();
					}
				}
			});
		}
		// The suffix follows the same mode flags as the logo toggle: preview when forceUpdate is
		// set, debug otherwise, and none when debug mode is off. It is computed once, so a toggle
		// on this page doesn't update the label.
		String titleName = Utils.getVersionNameWithConfig(context);

		String preview = "";
		ConfigInfo info = Configure.copyConfigInfo();
		if (info.bolDebugMode) {
			if (info.forceUpdate) {
				preview = "(预览版)";
			} else {
				preview = "(调试版)";
			}
		}
		String wholeName = titleName + preview;

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		llp.topMargin = Utils.scaleWidthPx(20);
		TextView viewText = new TextView(context);
		viewText.setText(wholeName);
		viewText.setTextColor(0xff888888);
		// The one-argument setTextSize takes scaled pixels, while the top bar sets dip explicitly.
		viewText.setTextSize(10);
		content.addView(viewText,llp);

		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		llp.topMargin = Utils.scaleWidthPx(10);
		viewText = new TextView(context);
		viewText.setText("最高效的时间电商平台");
		viewText.setTextColor(0xff000000);
		viewText.setTextSize(14);
		content.addView(viewText,llp);

		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		llp.topMargin = Utils.scaleWidthPx(100);
		llp.leftMargin = Utils.scaleWidthPx(25);
		llp.rightMargin = Utils.scaleWidthPx(25);
		viewText = new TextView(context);
		// ToDBC turns full-width characters in the text into half-width forms before display. For
		// example, the full-width semicolon U+FF1B becomes ';'.
		viewText.setText(ToDBC(
				"\t\t作为国内唯一一个定位为“时间电商”的平台,悠悠像 Uber 和  Airbnb 一样,也是一个"
				+" P2P(Peer-to-Peer点对点)的平台。不同的是,人们在悠悠上出售的并不是实体产品,"
				+"而是特长、技能、服务或时间。\n\t\t共享经济时代,如果你有一辆车,你可以用业余时间来开 Uber；"
				+" 如果你有一个空房间,你可以将其挂到  Airbnb上出租；同样的,当你有一技之长或任何兴趣爱好,"
				+"你也可以将你的技能、兴趣明码标价按照时间来收费,这就是时间电商的概念。\n"
				+"\t\t目前,悠悠上的服务主要分为摄影服务、兴趣服务、玩乐服务、"
				+"商业服务等品类。消费者可以在平台上找到摄影师、美食达人、"
				+"模特、化妆师、各类达人活动以及培训等五花八门的服务。"));
		viewText.setTextColor(0xff888888);
		viewText.setTextSize(12);
		content.addView(viewText,llp);

		RelativeLayout.LayoutParams layout;
		layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Places the footer 30 scaled px above the bottom edge.
		layout.bottomMargin = Utils.scaleWidthPx(30);
		footer = new LinearLayout(context);
		footer.setOnClickListener(clickListener);
		addView(footer,layout);
		footer.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String mode = "";
				if (Configure.copyConfigInfo().bolDebugMode) {
					if (Configure.copyConfigInfo().forceUpdate) {
						mode = "preview";
					} else {
						mode = "debugurl";
					}
				} else {
					mode = "release";
				}

				Utils.showAlert(getContext()
						, Utils.getVersionNameWithConfig(getContext())+ "\nwebcache："+WebResourceCache.getInstance().getVersion(getContext())
						+ "\nmode:" + mode);
				return false;
			}
		});
		TextView text2 = new TextView(context);
		text2.setText(Html.fromHtml("点击查看"));
		text2.setTextColor(0xff888888);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		footer.addView(text2,layout);
		text2 = new TextView(context);
		text2.setText(Html.fromHtml("<u>《用户许可协议》"));
		text2.setTextColor(0xff0000ff);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		footer.addView(text2,layout);

		layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A 90 px bottom margin, against the footer's 30, places the hotline above the agreement
		// link.
		layout.bottomMargin = Utils.scaleWidthPx(90);
		hotlineView = new TextView(context);
		hotlineView.setText("客服电话 : " + phoneNumber);
		hotlineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		hotlineView.setTextColor(0xff0000ff);
		hotlineView.setOnClickListener(clickListener);
		addView(hotlineView,layout);
	}

	private OnClickListener clickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(v == backButton)
			{
				// Assumes the page's context is an Activity; any other context fails this cast.
				Activity parent = (Activity)getContext();
				parent.onBackPressed();
			}else if(v == footer){
				//协议页面，待实现
			}else if(v == hotlineView){
				// Opens the dialer with the number filled in. ACTION_DIAL does not place the call
				// itself.
				Intent i = new Intent();
				i.setAction(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:" + phoneNumber));
				getContext().startActivity(i);
			}
		}
	};

	/**
	  * 半角转全角  
	  * @param input String.  
	  * @return 全角字符串.  
	 */  
	public static String ToSBC(String input) 
	{  
		// Shifts each char below 0x7F, except space, by 65248 into the full-width block, and maps
		// space to U+3000. For example, 'A' (65) becomes U+FF21 (65313).
		char c[] = input.toCharArray();  
		for (int i = 0; i < c.length; i++) {  
			if (c[i] == ' ') {  
				c[i] = '\u3000';  
			} else if (c[i] < '\177') {  
				c[i] = (char) (c[i] + 65248);  
			}  
		}  
		return new String(c);  
	}  

	/**
	 * 全角转半角  
	* @param input 全角字符串.  
	* @return 半角字符串  
	 */  
	public static String ToDBC(String input) 
	{  
		// The inverse mapping covers chars strictly between U+FF00 and U+FF5F, plus U+3000 to
		// space. For example, the full-width comma U+FF0C (65292) becomes ',' (44). Other chars,
		// including curly quotes, pass through unchanged.
		char[] c = input.toCharArray();  
		for (int i = 0; i < c.length; i++) 
		{  
			if (c[i] == '\u3000') 
			{  
				c[i] = ' ';  
			} 
			else if (c[i] > '\uFF00' && c[i] < '\uFF5F') 
			{  
				c[i] = (char) (c[i] - 65248);  
			}  
		}  
		return new String(c);
	}
	
	/**
	 * These hooks all return false and do no work of their own.
	 */
	@Override
	public boolean onBack()
	{
		return false;
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public void onClose() {
		super.onClose();
	}
}
