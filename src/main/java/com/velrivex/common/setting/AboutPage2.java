/*
 * Builds an About screen on a white background: a title bar, a centered app icon, a logo image
 * under it and a small version label beside the logo. Taps on the icon are counted in a field that
 * lasts across clicks, and every tenth tap opens a hidden list dialog. That dialog switches the
 * API environment, toggles an update-debug flag, copies the user's phone and id to the clipboard,
 * or asks for a host and port to connect a socket. Environment changes are written through
 * Configure and then passed to the shared CommunityLayout instance, while the title bar's back
 * listener calls CommunityLayout.clearCache.
 */
package com.velrivex.common.setting;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.mypage.TitleBarView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.taltabex.mqtt.MQTTChat;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;

// 关于我们页面
public class AboutPage2 extends BasePage
{
	/**
	 * Each constructor delegates to initialize, so the views are built the same way however the
	 * page is created.
	 */
	public AboutPage2 (Context context)
	{
		super(context);

		initialize(context);
	}

	public AboutPage2 (Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initialize(context);
	}

	public AboutPage2 (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initialize(context);
	}

	private TitleBarView titleBar;
	/**
	 * The icon reference lets the tap listener check which view was clicked, and the logo's id is
	 * used to place the version label.
	 */
	private ImageView iconView;
	private ImageView logoView;
	private TextView versionText;


	public void initialize(Context context)
	{
		this.setBackgroundColor(Color.WHITE);

		titleBar = new TitleBarView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleBar.setTitle("关于我们");
		titleBar.setOnBackBtnClickListener(backClickListener);
		this.addView(titleBar, layoutParams);

		iconView = new ImageView(context);
		// The icon needs an id before the logo and version label can refer to it in their BELOW
		// rules.
		iconView.setId(R.id.aboutpage_icon);
		iconView.setImageResource(R.drawable.aboutpage_icon);
		iconView.setOnClickListener(iconClickListener);
		// The icon is a square 186 scaled units wide, placed 200 scaled units from the top and
		// centered horizontally.
		layoutParams = new RelativeLayout.LayoutParams(Utils.scaleDp(186), Utils.scaleDp(186));
		layoutParams.topMargin = Utils.scaleDp(200);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(iconView, layoutParams);

		logoView = new ImageView(context);
		// The logo needs an id because the version label is placed RIGHT_OF it.
		logoView.setId(R.id.aboutpage_logo);
		logoView.setImageResource(R.drawable.mypage_about_logo);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Utils.scaleDp(30);
		layoutParams.addRule(RelativeLayout.BELOW,iconView.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(logoView, layoutParams);

		versionText = new TextView(context);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		versionText.setTextColor(0xff593d36);
		versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		// Together these rules put the label beside the logo, 10 units to its right. Its top
		// margin below the icon is 24 against the logo's 30, so it starts slightly higher than the
		// logo.
		layoutParams.addRule(RelativeLayout.BELOW, iconView.getId());
		layoutParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
		layoutParams.topMargin = Utils.scaleDp(24);
		layoutParams.leftMargin = Utils.scaleDp(10);
		// The label is the version name with a leading v, so a version name of 2.3.1 displays as
		// v2.3.1.
		versionText.setText("v"+Utils.getVersionNameWithConfig(getContext()));
		this.addView(versionText, layoutParams);
	}

	private OnClickListener backClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Clearing CommunityLayout's cache for this context is the back handler's one action.
			CommunityLayout.clearCache(getContext());
		}
	};

	/**
	 * The counter is never reset by time, so the taps need not come quickly. It returns to zero
	 * only when the dialog opens.
	 */
	int clickCount = 0;
	// 连续点击图标10次后弹出调试菜单
	private OnClickListener iconClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == iconView){
				clickCount ++;
				// The dialog opens on the tenth tap and the counter resets, so taps 10, 20 and 30
				// each open it again.
				if (clickCount >= 10){
					clickCount = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					// The item positions 0 to 5 arrive as which in the switch: three environments,
					// the update-debug toggle, copying user info, and socket connect.
					builder.setItems(new String[]{"正式版","内测版","开发版","在线升级调试模式", "复制用户信息", "连接Socket"}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
								case 0:
								{
									// Cases 0 to 2 differ only in the environment string written,
									// which is prod, beta or devl. The config is saved before the
									// label refresh and the login call, so both run with the new
									// value already stored. The current uid and token are passed
									// back in unchanged.
									ConfigInfo info=Configure.getConfigInfo(false);
									info.strApiEnvironment = "prod";
									Configure.saveConfig(getContext());
									Toast.makeText(getContext(), "已开启" + info.strApiEnvironment + "调试环境", Toast.LENGTH_SHORT).show();
									String uid = Configure.getUid();
									String token = Configure.getToken();
									CommunityLayout.instance.refreshEnvLabel();
									CommunityLayout.instance.handleLoginState(uid, token, "", 1, null);
									break;
								}

								case 1:
								{
									ConfigInfo info=Configure.getConfigInfo(false);
									info.strApiEnvironment = "beta";
									Configure.saveConfig(getContext());
									Toast.makeText(getContext(), "已开启" + info.strApiEnvironment + "调试环境", Toast.LENGTH_SHORT).show();
									String uid = Configure.getUid();
									String token = Configure.getToken();
									CommunityLayout.instance.refreshEnvLabel();
									CommunityLayout.instance.handleLoginState(uid, token, "", 1, null);
									break;
								}

								case 2:
								{
									ConfigInfo info=Configure.getConfigInfo(false);
									info.strApiEnvironment = "devl";
									Configure.saveConfig(getContext());
									Toast.makeText(getContext(), "已开启" + info.strApiEnvironment + "调试环境", Toast.LENGTH_SHORT).show();
									String uid = Configure.getUid();
									String token = Configure.getToken();
									CommunityLayout.instance.refreshEnvLabel();
									CommunityLayout.instance.handleLoginState(uid, token, "", 1, null);
									break;
								}

								case 3:
								{
									ConfigInfo info=Configure.getConfigInfo(false);
									// This flips the update-debug flag. The toast reads the flag
									// after saving, so it reports the new state.
									info.bolDebugAppVer = !info.bolDebugAppVer;
									Configure.saveConfig(getContext());
									if(info.bolDebugAppVer) {
										Toast.makeText(getContext(), "已开启在线升级调试模式", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(getContext(), "已关闭在线升级调试模式", Toast.LENGTH_SHORT).show();
									}
									CommunityLayout.instance.refreshEnvLabel();
									break;
								}

								case 4:
								{
									// This uses the older android.content ClipboardManager, whose
									// setText puts plain text on the clipboard.
									ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
									String uid = Configure.getUid();
									// The clipboard text puts the login phone and the uid on two
									// lines, as 手机号:<phone> followed by 用户id:<uid>.
									cmb.setText("手机号:" + Configure.getLoginPhone() + " \n用户id:" + uid);
									Toast.makeText(getContext(), "用户信息已复制到剪切板", Toast.LENGTH_SHORT).show();
									break;
								}

								case 5:
								{
									// This builds a second dialog with two stacked full-width
									// inputs. The first input is read as the host and the second
									// as the port.
									AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
									LinearLayout linearLayout = new LinearLayout(getContext());
									linearLayout.setOrientation(LinearLayout.VERTICAL);
									final EditText hostInput = new EditText(getContext());
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									linearLayout.addView(hostInput, params);
									final EditText portInput = new EditText(getContext());
									linearLayout.addView(portInput, params);
									builder.setView(linearLayout);
									builder.setPositiveButton("连接", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// The connect call runs on a new thread so it does not
											// block the UI thread that delivers the button click.
											new Thread(new Runnable() {
												@Override
												public void run() {
													// The port text must be a decimal integer. Otherwise
													// no connection is attempted.
													try {
														MQTTChat.getInstance().connectSocket(hostInput.getText().toString(), Integer.valueOf(portInput.getText().toString()));
													} catch (NumberFormatException e) {
														// 端口不是有效数字，不进行连接
													}
												}
											}).start();
										}
									});
									builder.show();
									break;
								}
							}

						}
					});
					builder.setTitle("请选择调试环境");
					AlertDialog dlg = builder.create();
					dlg.show();
				}
			}
		}
	};



}
