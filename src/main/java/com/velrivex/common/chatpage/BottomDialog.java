/*
 * Builds a bottom-anchored dialog in code with one action row, a divider and a cancel row. The
 * constructor creates every view and the Dialog at once, so show, dismiss and setActionText can be
 * called right after construction. Taps on either row go through one shared click listener, which
 * closes the dialog and then reports onConfirm or onCancel to the registered
 * OnDialogChooseListener. A shared touch listener tints each row light grey while it is pressed.
 */
package com.velrivex.common.chatpage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class BottomDialog
{
	Dialog dialog;
	RelativeLayout rootLayout;
	LinearLayout contentLayout;
	ImageView dividerLine;
	TextView actionButton;
	TextView cancelButton;
	OnDialogChooseListener listener;
	
	/**
	 * The dialog is dismissed before the callback runs, so the listener sees it already closing.
	 * With no listener set, a tap on either row does nothing and the dialog stays open.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			if(v == actionButton)
			{
				if(listener != null)
				{
					dismiss();
					listener.onConfirm();
				}
			}
			else if(v == cancelButton)
			{
				if(listener != null)
				{
					dismiss();
					listener.onCancel();
				}
			}
		}
	};
	
	/**
	 * Returning false leaves the event unconsumed, so the click listener still fires on release.
	 * Only DOWN and UP change the colour.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					v.setBackgroundColor(Color.rgb(245, 245, 245));
				}
				break;
				case MotionEvent.ACTION_UP:
				{
					v.setBackgroundColor(Color.rgb(255, 255, 255));
				}
				break;
			}
			return false;
		}
	};
	
	public BottomDialog(Context context)
	{
		
		initViews(context);
	}
	
	private void initViews(Context context)
	{
		rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(contentLayout, mLp);
		
		// Both rows have a fixed height of 100 scaled pixels, and the divider between them wraps
		// its drawable.
		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.getScaledPixel(100));
		
		actionButton = new TextView(context);
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextSize(18);
		actionButton.setTextColor(Color.rgb(255, 73, 120));
		actionButton.setBackgroundColor(Color.rgb(255, 255, 255));
		contentLayout.addView(actionButton,contentLp);
		actionButton.setOnTouchListener(touchListener);
		actionButton.setOnClickListener(clickListener);
		
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dividerLine = new ImageView(context);
		dividerLine.setBackgroundResource(R.drawable.chatpage_reportdialog_line);
		contentLayout.addView(dividerLine, itemLp);
		
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Utils.getScaledPixel(100));
		cancelButton = new TextView(context);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setText(context.getString(R.string.cancel));
		cancelButton.setTextSize(16);
		cancelButton.setTextColor(Color.rgb(153, 153, 153));
		cancelButton.setBackgroundColor(Color.rgb(255, 255, 255));
		contentLayout.addView(cancelButton,cancelLp);
		cancelButton.setOnTouchListener(touchListener);
		cancelButton.setOnClickListener(clickListener);
		
		dialog = new Dialog(context, R.style.mydialog);
		dialog.setContentView(rootLayout);
		Window window = dialog.getWindow();
		//窗口位置
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is set to the full screen width so the sheet spans edge to edge. BOTTOM
		// gravity and the bottom_dialog animation style keep it at the lower edge of the screen.
		lp.width = Utils.getScreenWidth();
		//设置透明度
		lp.alpha = 0.97f;
		//设置灰度
		lp.dimAmount = 0.7f;//减淡
		
		window.setWindowAnimations(R.style.bottom_dialog);
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		// Tapping outside the sheet closes it without calling onCancel, because that path never
		// reaches the click listener.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public void show()
	{
		if(dialog != null)
		{
			dialog.show();
		}
	}
	
	public void dismiss()
	{
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
	
	public void setOnDialogChooseListener(OnDialogChooseListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * The action row has no text until this is called; only the cancel row gets a default string.
	 */
	public void setActionText(String text)
	{
		actionButton.setText(text);
	}
	
	public interface OnDialogChooseListener
	{
		public void onConfirm();
		public void onCancel();
	}
}
