package cn.garmevio.jane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garmevio.api.jane.v1.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.jane.util.Utils;

/**
 * PageActivity with the debug panel drawn above every page: a "调试" label, the server
 * environment switch (beta / prod), and the memory and log lines that DebugUtils broadcasts with
 * the action cn.garmevio.jane.DEBUG_RECEIVER. The panel stays hidden until setDebugVisible(true).
 */
public abstract class DebugActivity extends PageActivity
{
	public static final String DEBUG_ACTION = "cn.garmevio.jane.DEBUG_RECEIVER";

	protected TextView debugText;
	protected RadioGroup envGroup;
	protected RadioButton betaButton;
	protected RadioButton prodButton;
	protected TextView memoryText;
	protected TextView debugMsgText;
	private DebugReceiver debugReceiver;

	/** Switching the environment stores it and rebuilds APIConfig for it. */
	private final RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			String env = checkedId == betaButton.getId() ? APIConfig.ENV_BETA : APIConfig.ENV_PROD;
			Configure.setDebugApiVersion(env);
			APIConfig.release();
			APIConfig.initForEnv(DebugActivity.this, Utils.getVersionName(DebugActivity.this), env);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		debugText = new TextView(this);
		debugText.setText("调试");
		debugText.setTextColor(0xffff0000);
		panel.addView(debugText);

		envGroup = new RadioGroup(this);
		envGroup.setOrientation(LinearLayout.HORIZONTAL);
		betaButton = new RadioButton(this);
		betaButton.setId(View.generateViewId());
		betaButton.setText(APIConfig.ENV_BETA);
		envGroup.addView(betaButton);
		prodButton = new RadioButton(this);
		prodButton.setId(View.generateViewId());
		prodButton.setText(APIConfig.ENV_PROD);
		envGroup.addView(prodButton);
		panel.addView(envGroup);

		memoryText = new TextView(this);
		memoryText.setTextColor(0xff0000ff);
		memoryText.setMaxLines(1);
		panel.addView(memoryText);

		debugMsgText = new TextView(this);
		debugMsgText.setTextColor(0xff0000ff);
		debugMsgText.setMaxLines(40);
		debugMsgText.setMovementMethod(ScrollingMovementMethod.getInstance());
		panel.addView(debugMsgText);

		setDebugVisible(false);
		debugText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The label toggles the log and the environment switch; the memory line stays.
				int shown = debugMsgText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
				debugMsgText.setVisibility(shown);
				envGroup.setVisibility(shown);
			}
		});

		debugReceiver = new DebugReceiver();
		registerReceiver(debugReceiver, new IntentFilter(DEBUG_ACTION));
	}

	public void setDebugVisible(boolean visible)
	{
		int v = visible ? View.VISIBLE : View.GONE;
		debugText.setVisibility(v);
		memoryText.setVisibility(v);
		debugMsgText.setVisibility(v);
		envGroup.setVisibility(v);
		if (visible)
		{
			envGroup.setOnCheckedChangeListener(null);
			(APIConfig.ENV_BETA.equals(Configure.getDebugApiVersion()) ? betaButton : prodButton).setChecked(true);
			envGroup.setOnCheckedChangeListener(checkListener);
		}
	}

	@Override
	public void onDestroy()
	{
		if (debugReceiver != null)
		{
			unregisterReceiver(debugReceiver);
			debugReceiver = null;
		}
		super.onDestroy();
	}

	/** Appends each "debugmsg" line to the log and shows the latest non-empty "memorymsg". */
	private class DebugReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String memoryInfo = intent.getStringExtra("memorymsg");
			String logMessage = intent.getStringExtra("debugmsg");
			if (logMessage != null)
			{
				debugMsgText.setText(debugMsgText.getText() + "\n" + logMessage);
			}
			if (memoryInfo != null && !memoryInfo.isEmpty())
			{
				memoryText.setText(memoryInfo);
			}
		}
	}
}
