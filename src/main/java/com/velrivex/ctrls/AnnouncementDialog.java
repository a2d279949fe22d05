/*
 * Shows a centred card with a bold title, a grey rule and body text. initDialog builds the Dialog
 * and ContentView, and ContentView's initView assigns the outer titleView and bodyView fields, so
 * setTitleAndBody relies on construction having run. setContentView instead replaces everything
 * inside the card's padded body area with a caller's view, and the back-key hook lets the caller
 * decide what Back does.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 * 圈子公告对话框
 */
public class AnnouncementDialog
{
	private Dialog      dialog;
	/**
	 * Kept for show, which checks the Activity state before displaying.
	 */
	private Context context;

	private TextView titleView;
	private TextView bodyView;
	/**
	 * Text sizes in dp, read only while initView builds the two TextViews.
	 */
	private int titleSize = 15;
	private int bodySize = 14;

	private ContentView contentView;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * All three constructors build the same dialog through initDialog.
	 */
	public AnnouncementDialog(Context context)
	{
		initDialog(context);
	}

	public AnnouncementDialog(Context context, AttributeSet attrs)
	{
		initDialog(context);
	}

	public AnnouncementDialog(Context context, AttributeSet attrs, int style)
	{
		initDialog(context);
	}

	private void initDialog(Context context)
	{
		this.context = context;
		dialog = new Dialog(context, R.style.custom_alter_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = Utils.getShortSide();
		window.setAttributes(wl);
		window.setGravity(Gravity.CENTER);

		contentView = new ContentView(context);
		dialog.setContentView(contentView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if( dismissListener != null )
				{
					dismissListener.onDismiss(dialog);
				}
			}
		});
	}

	public void setCanceledOnTouchOutside(boolean cancel)
	{
		dialog.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * Stored rather than passed to the Dialog, whose own listener from initDialog forwards to it,
	 * so it can be replaced at any time.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		dismissListener = listener;
	}

	/**
	 * Shows only while the context, taken to be an Activity, is not finishing, so a call made
	 * after the Activity starts finishing is skipped.
	 */
	public void show()
	{
		if( context != null && !((Activity)context).isFinishing() )
		{
			dialog.show();
		}
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	public void setContentView(View view)
	{
		contentView.setContent(view);
	}

	public void setContentView(View view, LinearLayout.LayoutParams lp)
	{
		contentView.setContent(view, lp);
	}

	/**
	 * These views are shown only until setContentView replaces the body area.
	 */
	public void setTitleAndBody(String title, String content)
	{
		titleView.setText(title);
		bodyView.setText(content);
	}

	/**
	 * Back is consumed on both key down and key up, so the dialog never cancels itself on Back;
	 * the listener runs once, on key up, and must not be null.
	 */
	public void setOnBackKeyListener(final CustomSayHelloDialog.onBackKeyListener listener)
	{
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean consumed = false;
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					consumed = true;
					if(event.getAction() == KeyEvent.ACTION_UP)
						listener.onBackKey();
				}
				return consumed;
			}
		});
	}

	public interface onBackKeyListener
	{
		public void onBackKey();
	}

	private class ContentView extends RelativeLayout
	{
		private LinearLayout cardLayout;
		private LinearLayout bodyLayout;
		public ContentView(Context context)
		{
			super(context);
			initView(context);
		}

		private void initView(Context context)
		{
			// The card is a fixed 520 scaled dp wide and centred in the window, whose width was
			// set to the screen's short side.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Utils.scaleDp(520), RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			cardLayout = new LinearLayout(context);

			/* 设置对话框的样式背景 */
			cardLayout.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(cardLayout, rlp);

			cardLayout.setOrientation(LinearLayout.VERTICAL);
			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			bodyLayout = new LinearLayout(context);
			bodyLayout.setPadding(Utils.scaleDp(32), Utils.scaleDp(16), Utils.scaleDp(32), Utils.scaleDp(16));
			bodyLayout.setOrientation(LinearLayout.VERTICAL);
			cardLayout.addView(bodyLayout, rlp);

			titleView = new TextView(context);
			LayoutParams pp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleView.setText("圈公告标题");
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
			titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			bodyLayout.addView(titleView, pp);

			RelativeLayout rLayout = new RelativeLayout(context);
			// A 16 dp tall row holds a 1 dp light grey line centred vertically, leaving equal
			// space above and below it.
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(16));
			bodyLayout.addView(rLayout, rp);
			View line = new View(context);
			RelativeLayout.LayoutParams lineRp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(1));
			line.setBackgroundColor(Color.LTGRAY);
			lineRp.addRule(RelativeLayout.CENTER_IN_PARENT);
			rLayout.addView(line, lineRp);

			bodyView = new TextView(context);
			pp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			bodyView.setText("这是圈子公告的正文");
			bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bodySize);
			bodyLayout.addView(bodyView, pp);
		}

		public void setContent(View view)
		{
			setContent(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		/**
		 * Clearing the body area removes the default title, rule and body before the view is
		 * added; the card background and padding stay.
		 */
		public void setContent(View view, LinearLayout.LayoutParams lp)
		{
			bodyLayout.removeAllViews();
			bodyLayout.addView(view, lp);
		}
	}
}
