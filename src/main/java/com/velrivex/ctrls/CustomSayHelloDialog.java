/*
 * Builds a centered dialog in code: a wide panel with a message area directly above a confirm
 * button and an optional cancel button. The outer class owns the Dialog and forwards setters to a
 * private ContentView that holds the views, the caller's listeners and the auto-dismiss flag. Both
 * buttons start hidden and appear once given non-empty text. A shared click listener runs the
 * caller's listener and then dismisses the dialog unless auto-dismiss is off. This dialog has no
 * scroll area, always uses the themed confirm drawable and always draws the first message line
 * bold.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 * 类名：CustomSayHelloDialog
 */
public class CustomSayHelloDialog
{
	/**
	 * Read by ContentView.initViews during construction. Field initializers run before the
	 * constructor body, so initViews sees these values, but later changes to the fields do not
	 * reach the built labels; setConfirmBold and setCancelBold act on the labels directly.
	 */
	private boolean boldConfirmText = true;
	private boolean boldCancelText = true;

	private int defaultTextSize = 16;
	private int confirmTextSize = 14;
	private int cancelTextSize = 13;
	/**
	 * Padding around the message block, scaled by Utils.scaleDp. The container sits directly in
	 * the panel, so this is the space above the text and between the text and the confirm button.
	 */
	private int topPadding = 65;
	private int bottomPadding = 54;

	/**
	 * Default bottom argument forwarded by setMessage, setMessageSized and setMessageAligned.
	 */
	private int defaultBottomMargin = 30;

	private Dialog dialog;
	private Context context;
	private ContentView contentView;
	/**
	 * The dismiss wrapper installed in initDialog reads this field on every dismiss, so it may be
	 * set before or after show and is skipped while null.
	 */
	private OnDismissListener onDismissListener;

	public CustomSayHelloDialog(Context context, AttributeSet attrs, int defStyle)
	{
		initDialog(context);
	}

	public CustomSayHelloDialog(Context context, AttributeSet attrs)
	{
		initDialog(context);
	}

	public CustomSayHelloDialog(Context context)
	{
		initDialog(context);
	}

	/**
	 * Creates the styled Dialog, stretches its window to the width from Utils.getScreenWidth and
	 * centers it, then installs the ContentView as its whole content. The dismiss wrapper is
	 * attached once here.
	 */
	private void initDialog(Context context)
	{
		this.context = context;

		dialog = new Dialog(context, R.style.custom_alter_dialog);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams params = w.getAttributes();
		params.width = Utils.getScreenWidth();
		w.setAttributes(params);
		w.setGravity(Gravity.CENTER);

		contentView = new ContentView(context);
		dialog.setContentView(contentView);
		dialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if(onDismissListener != null)
				{
					onDismissListener.onDismiss(dialog);
				}
			}
		});
	}

	public void setTouchOutsideCancelable(boolean cancelable)
	{
		dialog.setCanceledOnTouchOutside(cancelable);
	}

	public void setOnDismissListener(OnDismissListener onDismissListener)
	{
		this.onDismissListener = onDismissListener;
	}

	/**
	 * The context is cast to Activity, so it must be one. Showing is skipped while that Activity
	 * is finishing.
	 */
	public void show()
	{
		if(context != null && !((Activity)context).isFinishing())
		{
			dialog.show();
		}
	}

	public void setConfirmBold(boolean enabled)
	{
		contentView.setConfirmBold(enabled);
	}

	public void setCancelBold(boolean enabled)
	{
		contentView.setCancelBold(enabled);
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	public void setContentView(View view)
	{
		contentView.setContentView(view);
	}

	public void setContentViewWithParams(View view, LinearLayout.LayoutParams params)
	{
		contentView.setContentViewWithParams(view, params);
	}

	public void addContentView(View view, LinearLayout.LayoutParams params)
	{
		contentView.addContentView(view, params);
	}

	public void setCancelButton(String text, View.OnClickListener l)
	{
		contentView.setCancelButton(text, l);
	}

	public void setConfirmButton(String text, View.OnClickListener l)
	{
		contentView.setConfirmButton(text, l);
	}

	public void setConfirmTextColor(int color)
	{
		contentView.setConfirmTextColor(color);
	}

	public void setCancelTextColor(int color)
	{
		contentView.setCancelTextColor(color);
	}

	public void setAutoDismiss(boolean autoDismiss)
	{
		contentView.setAutoDismiss(autoDismiss);
	}

	public void setConfirmEnabled(boolean b)
	{
		contentView.setConfirmEnabled(b);
	}

	public void setCancelEnabled(boolean b)
	{
		contentView.setCancelEnabled(b);
	}

	/**
	 * Convenience chain ending in setMessageFull. setMessage("A", "B") becomes setMessageFull("A",
	 * 16, 1, "B", 16, 1, 30), where 1 is Gravity.CENTER_HORIZONTAL.
	 */
	public void setMessage(String firstMsg, String secondMsg)
	{
		setMessageSized(firstMsg, defaultTextSize, secondMsg, defaultTextSize);
	}

	public void setMessageSized(String firstMsg, int firstSize, String secondMsg, int secondSize)
	{
		setMessageAligned(firstMsg, firstSize, 1, secondMsg, secondSize, 1);
	}

	public void setMessageAligned(String firstMsg, int firstSize, int firstAlign, String secondMsg, int secondSize, int secondAlign)
	{
		setMessageFull(firstMsg, firstSize, firstAlign, secondMsg, secondSize, secondAlign, defaultBottomMargin);
	}

	public void setMessageFull(String firstMsg, int firstSize, int firstAlign, String secondMsg, int secondSize, int secondAlign, int bottom)
	{
		contentView.setMessageFull(firstMsg, firstSize, firstAlign, secondMsg, secondSize, secondAlign, bottom);
	}

	/**
	 * Passes a null first line, so ContentView.setMessageFull takes its second-only branch; the
	 * first size and alignment given here are never shown.
	 */
	public void setSecondMessageAligned(String secondMsg, int secondSize, int secondAlign)
	{
		setMessageFull(null, 0, 1, secondMsg, secondSize, secondAlign, 0);
	}

	/**
	 * Same as setSecondMessageAligned with alignment fixed at 1, which is
	 * Gravity.CENTER_HORIZONTAL.
	 */
	public void setSecondMessage(String secondMsg, int secondSize)
	{
		setMessageFull(null, 0, 1, secondMsg, secondSize, 1, 0);
	}
	public interface onBackKeyListener {
		void onBackKey();
	}

	/**
	 * Returning true consumes back, so the dialog is not cancelled by it. onKey runs for both the
	 * down and the up event, but the listener is called only on the up event. The listener must not be null.
	 */
	public void setOnBackKeyListener(final onBackKeyListener listener)
	{
		// Dialog keeps one key listener, so a later call replaces the earlier back-key listener.
		this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean on = false;
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					on = true;
					if(event.getAction() == KeyEvent.ACTION_UP)
						listener.onBackKey();
				}
				return on;
			}
		});
	}
	/**
	 * Root view: a RelativeLayout centering a vertical panel. The panel stacks messageContainer,
	 * the confirm button and the cancel button in add order. Nothing scrolls, so tall content
	 * makes the panel itself taller.
	 */
	private class ContentView extends RelativeLayout
	{
		private LinearLayout messageContainer;
		private LinearLayout dialogPanel;
		private RelativeLayout confirmButton;
		private ImageView confirmBackground;
		private TextView confirmLabel;
		private TextView cancelButton;
		private OnClickListener confirmClickListener;
		private OnClickListener cancelClickListener;
		private boolean autoDismiss = true;

		public ContentView(Context context)
		{
			super(context);
			initViews(context);
		}

		public void setAutoDismiss(boolean autoDismiss)
		{
			this.autoDismiss = autoDismiss;
		}

		private void initViews(Context context)
		{
			RelativeLayout.LayoutParams params = null;
			//	放置内容的布局	//
			params = new RelativeLayout.LayoutParams(
					Utils.scaleDp(612), LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialogPanel = new LinearLayout(context);
			dialogPanel.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(dialogPanel, params);

			dialogPanel.setOrientation(LinearLayout.VERTICAL);
			//	消息内容	//
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			messageContainer = new LinearLayout(context);
			messageContainer.setPadding(0, Utils.scaleDp(topPadding), 0, Utils.scaleDp(bottomPadding));
			dialogPanel.addView(messageContainer, params1);
			messageContainer.setOrientation(LinearLayout.VERTICAL);

			//	确定按钮	//
			params1 = new LinearLayout.LayoutParams(
					Utils.scaleDp(418), Utils.scaleDp(78));
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			confirmButton = new RelativeLayout(context);
			confirmButton.setOnClickListener(clickListener);
			// Both buttons start GONE and take no space until setConfirmButton or setCancelButton
			// gives them non-empty text.
			confirmButton.setVisibility(View.GONE);
			dialogPanel.addView(confirmButton, params1);

			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			confirmBackground = new ImageView(context);
			confirmBackground.setScaleType(ImageView.ScaleType.FIT_XY);
			confirmBackground.setImageResource(R.drawable.custom_dialog_comfirm_selector);
			// The theme filter is applied once here, since nothing in this dialog installs a
			// different confirm drawable later.
			Utils.applyThemeFilter(context, confirmBackground);
			confirmButton.addView(confirmBackground, params);

			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			confirmLabel = new TextView(context);
			confirmLabel.setGravity(Gravity.CENTER);
			confirmLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, confirmTextSize);
			confirmLabel.setTextColor(0xFFFFFFFF);
			confirmLabel.getPaint().setFakeBoldText(boldConfirmText);
			confirmLabel.setText("发送");
			confirmButton.addView(confirmLabel, params);

			//	取消按钮	//
			params1 = new LinearLayout.LayoutParams(
					Utils.scaleDp(418), Utils.scaleDp(90));
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			cancelButton = new TextView(context);
			dialogPanel.addView(cancelButton, params1);
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cancelTextSize);
			// Boldness comes from both the BOLD typeface and the fake-bold paint flag.
			// setCancelBold toggles only the paint flag, so turning it off still leaves the bold
			// typeface.
			cancelButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// The ColorStateList is replaced by a single color once setCancelEnabled or
			// setCancelTextColor runs.
			cancelButton.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			cancelButton.getPaint().setFakeBoldText(boldCancelText);
			cancelButton.setText(getContext().getString(R.string.cancel));
			cancelButton.setOnClickListener(clickListener);
			cancelButton.setVisibility(View.GONE);
		}

		public void setConfirmBold(boolean enabled)
		{
			confirmLabel.getPaint().setFakeBoldText(enabled);
		}

		public void setCancelBold(boolean enabled)
		{
			cancelButton.getPaint().setFakeBoldText(enabled);
		}

		public void setCancelButton(String text, View.OnClickListener l)
		{
			cancelClickListener = l;
			// A null or empty label hides the cancel button but still stores the listener. A
			// non-empty label shows it and sets the confirm button's bottom margin to 0.
			if(text != null && text.length() > 0)
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)confirmButton.getLayoutParams();
				params.bottomMargin = 0;
				confirmButton.setLayoutParams(params);
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText(text);
			}
			else
			{
				cancelButton.setVisibility(View.GONE);
			}
		}

		public void setConfirmButton(String text, View.OnClickListener l)
		{
			confirmClickListener = l;
			// Same rule as setCancelButton: null or empty text hides the confirm button, and the
			// listener is kept either way.
			if(text != null && text.length() > 0)
			{
				confirmButton.setVisibility(View.VISIBLE);
				confirmLabel.setText(text);
			}
			else
			{
				confirmButton.setVisibility(View.GONE);
			}
		}

		public void setConfirmTextColor(int color)
		{
			if(confirmButton != null)
				confirmLabel.setTextColor(color);
		}

		public void setCancelTextColor(int color)
		{
			if(cancelButton != null)
				cancelButton.setTextColor(color);
		}

		/**
		 * Also overwrites the label color with a fixed dark or light gray, replacing the white set
		 * in initViews and any color from setConfirmTextColor.
		 */
		public void setConfirmEnabled(boolean b)
		{
			if(confirmButton != null)
			{
				confirmButton.setEnabled(b);
				if(b)
				{
					confirmLabel.setTextColor(0xff333333);
				}
				else
				{
					confirmLabel.setTextColor(0xffaaaaaa);
				}
			}
		}

		/**
		 * Enabled and disabled states use two close grays. Either one replaces the selector colors
		 * from initViews and any value from setCancelTextColor.
		 */
		public void setCancelEnabled(boolean b)
		{
			if(cancelButton != null)
			{
				cancelButton.setEnabled(b);
				if(b)
				{
					cancelButton.setTextColor(0xffa6a6a6);
				}
				else
				{
					cancelButton.setTextColor(0xffaaaaaa);
				}
			}
		}

		/**
		 * Clears the container, then adds zero, one or two TextViews depending on which strings
		 * are non-empty. Neither line gets side margins or a gap between them. The first line is
		 * always fake-bold black and the second is dark gray. For setSecondMessage("Hi", 14), the
		 * both-lines and first-only tests fail on the null first string, so only the second-only
		 * branch adds a view.
		 */
		public void setMessageFull(String firstMsg, int firstSize, int firstAlign, String secondMsg, int secondSize, int secondAlign, int bottom)
		{
			messageContainer.removeAllViews();
			TextView first = new TextView(getContext());
			first.getPaint().setFakeBoldText(true);
			first.setTextColor(0xFF000000);
			first.setGravity(firstAlign);
			first.setTextSize(TypedValue.COMPLEX_UNIT_DIP, firstSize);
			TextView second = new TextView(getContext());
			second.setTextColor(0xFF333333);
			second.setGravity(secondAlign);
			second.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondSize);
			if(firstMsg != null && firstMsg.length() > 0 && secondMsg != null && secondMsg.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				first.setText(firstMsg);
				messageContainer.addView(first, params);

				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				second.setText(secondMsg);
				messageContainer.addView(second, params);
			}
			else if(firstMsg != null && firstMsg.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				first.setText(firstMsg);
				messageContainer.addView(first, params);
			}
			else if(secondMsg != null && secondMsg.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				second.setText(secondMsg);
				messageContainer.addView(second, params);
			}
		}

		public void setContentView(View view)
		{
			setContentViewWithParams(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		public void setContentViewWithParams(View view, LinearLayout.LayoutParams param)
		{
			// Removing first makes this replace any message or earlier view; addContentView
			// appends without clearing.
			messageContainer.removeAllViews();
			messageContainer.addView(view, param);
		}

		public void addContentView(View view, LinearLayout.LayoutParams param)
		{
			messageContainer.addView(view, param);
		}

		/**
		 * Matches the clicked view against the two stored buttons. The caller's listener receives
		 * ContentView rather than the tapped button and runs before the dismiss. The unqualified
		 * dismiss() is the outer dialog's method.
		 */
		private OnClickListener clickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(v == cancelButton)
				{
					if(cancelClickListener != null)
					{
						cancelClickListener.onClick(ContentView.this);
					}
					if(autoDismiss)
						dismiss();
				}
				else if(v == confirmButton)
				{
					if(confirmClickListener != null)
					{
						confirmClickListener.onClick(ContentView.this);
					}
					if(autoDismiss)
						dismiss();
				}
			}
		};
	}
}
