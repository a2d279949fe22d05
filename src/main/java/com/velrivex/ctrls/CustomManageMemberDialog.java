/*
 * Builds a centered confirmation dialog entirely in code: a fixed-width panel holding a scrollable
 * message area, an optional confirm button and an optional cancel button. The outer class owns the
 * Dialog and forwards nearly every setter to the private ContentView, which holds the views, the
 * caller's listeners and the auto-dismiss flag. Callers set the message or a custom view, give
 * each wanted button a non-empty label, then call show. Both buttons start hidden and appear only
 * once labelled. A shared click listener runs the caller's listener first and then dismisses the
 * dialog unless auto-dismiss was turned off.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 * 类名：CustomManageMemberDialog
 */
public class CustomManageMemberDialog
{
	/**
	 * Picks which confirm background drawable is installed, but it is read only inside
	 * ContentView.setConfirmButton and setCancelButton, so setAltConfirmStyle must be called
	 * before those to have any effect.
	 */
	private boolean useAltConfirmDrawable = false;
	/**
	 * These bold flags and the sizes and paddings below are read by ContentView.initViews while
	 * the constructor runs. Java runs field initializers before the constructor body, so initViews
	 * sees these values. Changing them afterwards does not touch views already built;
	 * setConfirmBold and setCancelBold change the live labels instead.
	 */
	private boolean boldConfirmText = false;
	private boolean boldCancelText = true;
	/**
	 * Unlike the other style fields, this one is read each time setMessageFull builds the first
	 * message line, so setBodyBold only affects messages set after it.
	 */
	private boolean boldBodyText = true;

	private int defaultTextSize = 16;
	private int confirmTextSize = 14;
	private int cancelTextSize = 14;
	private int topPadding = 64;
	private int bottomPadding = 63;

	/**
	 * Gap placed under the first message line, applied only when both lines are present; the
	 * shorter setMessage variants pass it through as the bottom argument.
	 */
	private int defaultBottomMargin = 30;

	private Dialog dialog;
	private Context context;
	private ContentView contentView;
	/**
	 * Held here rather than set on the Dialog directly: the wrapper installed in initDialog reads
	 * this field on every dismiss, so the callback can be set or replaced before or after show and
	 * is simply skipped while null.
	 */
	private OnDismissListener onDismissListener;

	public CustomManageMemberDialog(Context context, AttributeSet attrs, int defStyle)
	{
		initDialog(context);
	}

	public CustomManageMemberDialog(Context context, AttributeSet attrs)
	{
		initDialog(context);
	}

	public CustomManageMemberDialog(Context context)
	{
		initDialog(context);
	}

	/**
	 * Creates the styled Dialog, stretches its window to the width from Utils.getScreenWidth and
	 * centers it, then installs a single ContentView as its whole content. The dismiss wrapper is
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
	 * The context is cast to Activity, so it must be one. Skipping show while the Activity is
	 * finishing avoids attaching a dialog window to an Activity that is going away.
	 */
	public void show()
	{
		if(context != null && !((Activity)context).isFinishing())
		{
			dialog.show();
		}
	}

	public void setBodyBold(boolean enabled)
	{
		boldBodyText = enabled;
	}

	public void setConfirmBold(boolean enabled)
	{
		contentView.setConfirmBold(enabled);
	}

	public void setCancelBold(boolean enabled)
	{
		contentView.setCancelBold(enabled);
	}

	public void setAltConfirmStyle(boolean enabled)
	{
		useAltConfirmDrawable = enabled;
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
	 * Convenience chain: setMessage fills in defaultTextSize for both lines, setMessageSized fills
	 * in alignment 1, which is Gravity.CENTER_HORIZONTAL, and setMessageAligned fills in
	 * defaultBottomMargin. For example, setMessage("A", "B") ends as setMessageFull("A", 16, 1,
	 * "B", 16, 1, 30).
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

	public interface onBackKeyListener {
		void onBackKey();
	}

	/**
	 * Returning true consumes the back key, so the dialog is not cancelled by it and only the
	 * listener reacts. onKey runs for both the down and the up event, and the listener is called
	 * only for the up event. The listener must not be null.
	 */
	public void setOnBackKeyListener(final onBackKeyListener listener)
	{
		// Dialog keeps one key listener, so calling this again replaces the previous back-key
		// listener.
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
	 * Root view of the dialog: a RelativeLayout that centers a vertical panel. The panel stacks
	 * its children in add order, first the ScrollView holding messageContainer, then the confirm
	 * button, then the cancel button, so that add order is also the on-screen order.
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
		/**
		 * Wraps messageContainer so tall messages or custom content scroll inside the panel while
		 * the buttons stay below it.
		 */
		private ScrollView sv;
		/**
		 * When true, a click on either button dismisses the dialog right after the caller's
		 * listener returns; when false, the caller must call dismiss itself.
		 */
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
					Utils.scaleDp(540), LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			dialogPanel = new LinearLayout(context);
			dialogPanel.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(dialogPanel, params);

			dialogPanel.setOrientation(LinearLayout.VERTICAL);
			//	消息内容	//
			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			sv = new ScrollView(context);
			dialogPanel.addView(sv, params);
			sv.setVerticalFadingEdgeEnabled(false);

			//	确定按钮	//
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					Utils.scaleDp(418), Utils.scaleDp(84));
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			// This bottom margin separates the confirm button from the panel edge only while there
			// is no cancel button; setCancelButton sets it to 0 once a cancel label is given.
			params1.bottomMargin = Utils.scaleWidthPx(52);
			confirmButton = new RelativeLayout(context);
			// Both buttons share clickListener, which tells them apart by comparing the clicked
			// view against the stored button references.
			confirmButton.setOnClickListener(clickListener);
			// Both buttons start GONE and take no space until setConfirmButton or setCancelButton
			// gives them non-empty text.
			confirmButton.setVisibility(View.GONE);
			dialogPanel.addView(confirmButton, params1);

			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			confirmBackground = new ImageView(context);
			confirmBackground.setScaleType(ImageView.ScaleType.FIT_XY);
			confirmBackground.setImageResource(R.drawable.custom_manager_member_dialog_comfirm_selector);
			confirmButton.addView(confirmBackground, params);

			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			confirmLabel = new TextView(context);
			confirmLabel.setGravity(Gravity.CENTER);
			confirmLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, confirmTextSize);
			confirmLabel.setTextColor(0xFFFFFFFF);
			confirmLabel.getPaint().setFakeBoldText(boldConfirmText);
			confirmLabel.setText("确认");
			confirmButton.addView(confirmLabel, params);

			//	取消按钮	//
			params1 = new LinearLayout.LayoutParams(
					Utils.scaleDp(418), Utils.scaleDp(100));
			params1.gravity = Gravity.CENTER;
			cancelButton = new TextView(context);
			dialogPanel.addView(cancelButton, params1);
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cancelTextSize);
			// The ColorStateList lets the label color follow the view's state; setCancelEnabled
			// and setCancelTextColor replace it with a single fixed color.
			cancelButton.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			cancelButton.getPaint().setFakeBoldText(boldCancelText);
			cancelButton.setText(getContext().getString(R.string.cancel));
			cancelButton.setOnClickListener(clickListener);
			cancelButton.setVisibility(View.GONE);

			//	消息内容	//
			messageContainer = new LinearLayout(context);
			messageContainer.setPadding(0, Utils.scaleDp(topPadding), 0, Utils.scaleDp(bottomPadding));
			FrameLayout.LayoutParams sparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sv.addView(messageContainer, sparams);
			messageContainer.setOrientation(LinearLayout.VERTICAL);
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
			// non-empty label shows it, drops the confirm button's bottom margin to 0, and
			// reinstalls the confirm background chosen by useAltConfirmDrawable. Hiding the cancel
			// button again later leaves that margin at 0.
			if(text != null && text.length() > 0)
			{
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)confirmButton.getLayoutParams();
				params.bottomMargin = 0;
				confirmButton.setLayoutParams(params);
				cancelButton.setVisibility(View.VISIBLE);
				cancelButton.setText(text);
				confirmBackground.setImageResource(useAltConfirmDrawable ?
						R.drawable.custom_dialog_comfirm_selector :
						R.drawable.custom_manager_member_dialog_comfirm_selector);
				if(useAltConfirmDrawable)
					Utils.applyThemeFilter(getContext(), confirmBackground);
			}
			else
			{
				cancelButton.setVisibility(View.GONE);
			}
		}

		public void setConfirmButton(String text, View.OnClickListener l)
		{
			confirmClickListener = l;
			// Same rule as setCancelButton: null or empty text hides the button, and the listener
			// is stored either way. The background is reinstalled here too, so the current
			// useAltConfirmDrawable value wins.
			if(text != null && text.length() > 0)
			{
				confirmButton.setVisibility(View.VISIBLE);
				confirmLabel.setText(text);
				confirmBackground.setImageResource(useAltConfirmDrawable ?
						R.drawable.custom_dialog_comfirm_selector :
						R.drawable.custom_manager_member_dialog_comfirm_selector);
				if(useAltConfirmDrawable)
					Utils.applyThemeFilter(getContext(), confirmBackground);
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
		 * Besides enabling or disabling clicks, this overwrites the label color with a fixed dark
		 * or light gray, replacing the white set in initViews and any color from
		 * setConfirmTextColor.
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
		 * Same as setConfirmEnabled: the fixed grays replace both the selector installed in
		 * initViews and any color from setCancelTextColor.
		 */
		public void setCancelEnabled(boolean b)
		{
			if(cancelButton != null)
			{
				cancelButton.setEnabled(b);
				if(b)
				{
					cancelButton.setTextColor(0xff333333);
				}
				else
				{
					cancelButton.setTextColor(0xffaaaaaa);
				}
			}
		}

		/**
		 * Always clears the container first, so it replaces earlier messages and custom views. It
		 * then adds zero, one or two TextViews depending on which strings are non-empty. The first
		 * line gets side margins of 60 and the second gets 30, both passed through
		 * Utils.scaleWidthPx. The bottom gap is applied only when both lines are shown. For
		 * example, setMessage("Title", "") matches only the first-only branch and adds one view
		 * with no gap. With both strings null or empty, nothing is added and only the container's
		 * padding remains.
		 */
		public void setMessageFull(String firstMsg, int firstSize, int firstAlign, String secondMsg, int secondSize, int secondAlign, int bottom)
		{
			messageContainer.removeAllViews();
			TextView first = new TextView(getContext());
			first.getPaint().setFakeBoldText(boldBodyText);
			first.setTextColor(0xFF000000);
			first.setGravity(firstAlign);
			first.setTextSize(TypedValue.COMPLEX_UNIT_DIP, firstSize);
			TextView second = new TextView(getContext());
			second.setTextColor(0xFF000000);
			second.setGravity(secondAlign);
			second.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondSize);
			if(firstMsg != null && firstMsg.length() > 0 && secondMsg != null && secondMsg.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(60);
				params.rightMargin = Utils.scaleWidthPx(60);
				params.bottomMargin = Utils.scaleWidthPx(bottom);
				first.setText(firstMsg);
				messageContainer.addView(first, params);

				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(30);
				params.rightMargin = Utils.scaleWidthPx(30);
				second.setText(secondMsg);
				messageContainer.addView(second, params);
			}
			else if(firstMsg != null && firstMsg.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(60);
				params.rightMargin = Utils.scaleWidthPx(60);
				first.setText(firstMsg);
				messageContainer.addView(first, params);
			}
			else if(secondMsg != null && secondMsg.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(30);
				params.rightMargin = Utils.scaleWidthPx(30);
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
			// Removing first makes this a replacement for any message or earlier view;
			// addContentView appends without clearing.
			messageContainer.removeAllViews();
			messageContainer.addView(view, param);
		}

		public void addContentView(View view, LinearLayout.LayoutParams param)
		{
			messageContainer.addView(view, param);
		}

		/**
		 * The caller's listener receives ContentView itself, not the tapped button, and runs
		 * before the dismiss. The unqualified dismiss() resolves to the outer dialog's dismiss,
		 * because RelativeLayout declares no such method.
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
