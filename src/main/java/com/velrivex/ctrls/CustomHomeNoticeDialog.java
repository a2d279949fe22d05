/*
 * Builds and wraps a centered notice dialog whose card stacks a scrollable content area, an
 * optional confirm button and an optional cancel text, top to bottom. The outer class owns the
 * Dialog and forwards almost every setter to the private ContentView, which creates all child
 * views once in its constructor and later swaps only the content area's children. Button clicks go
 * through one shared listener that runs the caller's listener and then, unless turned off,
 * dismisses the dialog. The dismiss listener and back-key listener are attached to the Dialog
 * itself.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CustomHomeNoticeDialog
{
	private Dialog dialog;
	private ContentView contentView;
	private Context context;
	/**
	 * Read only when the dialog is dismissed, so it can be set or replaced at any time, including
	 * after show; null means nothing is called.
	 */
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Both flags are read only once, while ContentView builds its buttons; setConfirmBold and
	 * setCancelBold change the paint directly afterwards.
	 */
	private boolean boldConfirm = false;
	private boolean boldCancel = false;

	/**
	 * Sizes are in dip; the title and message defaults apply only through the two-argument
	 * setTitleAndMessage, while the confirm and cancel sizes apply when the buttons are built.
	 */
	private int titleTextSize = 15;
	private int messageTextSize = 12;
	private int confirmTextSize = 14;
	private int cancelTextSize = 14;
	/**
	 * Passed through Utils.scaleDp as the top and bottom padding of the content area inside the
	 * scroll view.
	 */
	private int contentPaddingTop = 67;
	private int contentPaddingBottom = 60;

	/**
	 * Default gap below the title, passed through Utils.scaleWidthPx when both title and message
	 * are shown.
	 */
	private int titleBottomMargin = 3;
	/**
	 * Extra line spacing for the title text, used as the additive part of setLineSpacing with a
	 * multiplier of 1.
	 */
	private int lineSpacing = 5;
	private int messageSideMargin = 50;

	/**
	 * attrs and defStyle are not read; every constructor only runs initDialog.
	 */
	public CustomHomeNoticeDialog(Context context, AttributeSet attrs, int defStyle)
	{
		initDialog(context);
	}

	public CustomHomeNoticeDialog(Context context, AttributeSet attrs)
	{
		initDialog(context);
	}

	public CustomHomeNoticeDialog(Context context)
	{
		initDialog(context);
	}

	private void initDialog(Context context)
	{
		this.context = context;

		dialog = new Dialog(context, R.style.custom_alter_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// The window width comes from Utils.getShortSide(), and the card inside it has a fixed
		// width of scaleDp(568), centered by ContentView.
		wlp.width = Utils.getShortSide();
		window.setAttributes(wlp);
		window.setGravity(Gravity.CENTER);
		contentView = new ContentView(context);
		dialog.setContentView(contentView);
		// The wrapper is installed once so that dismissListener can change later without touching
		// the Dialog again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if(dismissListener != null)
				{
					dismissListener.onDismiss(dialog);
				}
			}
		});
	}

	public void setCanceledOnTouchOutside(boolean flag)
	{
		dialog.setCanceledOnTouchOutside(flag);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		dismissListener = listener;
	}

	/**
	 * Does nothing when context is null; otherwise context is cast to Activity, so it must be one.
	 */
	public void show()
	{
		// Showing a dialog on a finishing activity would crash
		if(context != null && !((Activity)context).isFinishing())
		{
			dialog.show();
		}
	}

	public void setConfirmBold(boolean bold)
	{
		contentView.setConfirmBold(bold);
	}

	public void setCancelBold(boolean bold)
	{
		contentView.setCancelBold(bold);
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	/**
	 * Clears the whole scroll area, including any title or message, before adding the view.
	 */
	public void setContent(View contentView)
	{
		this.contentView.setContent(contentView);
	}

	public void setContent(View content, LinearLayout.LayoutParams params)
	{
		contentView.setContent(content, params);
	}

	/**
	 * Appends below whatever the content area already holds, without clearing it.
	 */
	public void addContent(View content, LinearLayout.LayoutParams params)
	{
		contentView.addContent(content, params);
	}

	/**
	 * A null or empty text hides the cancel row, but the listener is still stored.
	 */
	public void setCancelButton(String text, View.OnClickListener listener)
	{
		contentView.setCancelButton(text, listener);
	}

	public void setConfirmButton(String text, View.OnClickListener listener)
	{
		contentView.setConfirmButton(text, listener);
	}

	public void setConfirmTextColor(int color)
	{
		contentView.setConfirmTextColor(color);
	}

	public void setCancelTextColor(int color)
	{
		contentView.setCancelTextColor(color);
	}

	/**
	 * Defaults to true; when false, clicks only run the caller's listener and the caller must
	 * dismiss.
	 */
	public void setAutoDismiss(boolean autoDismiss)
	{
		contentView.setAutoDismiss(autoDismiss);
	}

	/**
	 * Enabling or disabling also resets the confirm text color, which overrides any earlier
	 * setConfirmTextColor.
	 */
	public void setConfirmEnabled(boolean flag)
	{
		contentView.setConfirmEnabled(flag);
	}

	public void setCancelEnabled(boolean flag)
	{
		contentView.setCancelEnabled(flag);
	}

	/**
	 * For example, setTitleAndMessage("A", "B") becomes sizes 15 and 12, both centered
	 * horizontally, with a gap of titleBottomMargin (3).
	 */
	public void setTitleAndMessage(String title, String message)
	{
		setTitleAndMessage(title, titleTextSize, message, messageTextSize);
	}

	public void setTitleAndMessage(String title, int titleTextSize, String message, int messageTextSize)
	{
		setTitleAndMessage(title, titleTextSize, Gravity.CENTER_HORIZONTAL, message, messageTextSize, Gravity.CENTER_HORIZONTAL);
	}

	public void setTitleAndMessage(String title, int titleTextSize, int titleTextAlign, String message, int messageTextSize, int messageTextAlign)
	{
		setTitleAndMessage(title, titleTextSize, titleTextAlign, message, messageTextSize, messageTextAlign, titleBottomMargin);
	}

	public void setTitleAndMessage(String title, int titleTextSize, int titleTextAlign, String message, int messageTextSize, int messageTextAlign, int distance)
	{
		contentView.setTitleAndMessage(title, titleTextSize, titleTextAlign, message, messageTextSize, messageTextAlign,distance);
	}

	/**
	 * Passes a null title and a gap of 0, so only the message-only branch of
	 * ContentView.setTitleAndMessage runs.
	 */
	public void setMessage(String strMsg,int msgTextSize,int messageTextAlign)
	{
		contentView.setTitleAndMessage(null, 0, Gravity.CENTER_HORIZONTAL,strMsg, msgTextSize, messageTextAlign, 0);
	}

	public void setMessage(String strMsg,int msgTextSize)
	{
		contentView.setTitleAndMessage(null, 0, Gravity.CENTER_HORIZONTAL,strMsg, msgTextSize, Gravity.CENTER_HORIZONTAL, 0);
	}

	/**
	 * Replaces any earlier key listener. The listener runs on the back key's up event only. Both
	 * events are consumed, so back no longer cancels the dialog. listener must be
	 * non-null.
	 */
	public void setOnBackKeyListener(final onBackKeyListener listener)
	{
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean result = false;
				// Keys other than back return false, so the dialog handles them as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (event.getAction() == KeyEvent.ACTION_UP)
						listener .onBackPressed();
					result = true;
				}
				return result;
			}
		});
	}

	public interface onBackKeyListener
	{
		void onBackPressed();
	}

	/**
	 * Root view of the dialog; it holds the card and keeps the click listeners and the autoDismiss
	 * flag.
	 */
	private class ContentView extends RelativeLayout
	{
		private LinearLayout cardLayout;
		private ScrollView scrollView;
		private LinearLayout contentLayout;

		private TextView cancelText;

		private RelativeLayout confirmButton;
		private TextView confirmText;
		private ImageView confirmIcon;

		private View.OnClickListener cancelListener;
		private View.OnClickListener confirmListener;

		private boolean autoDismiss = true;
		public void setAutoDismiss(boolean autoDismiss)
		{
			this.autoDismiss = autoDismiss;
		}

		public ContentView(Context context)
		{
			super(context);
			initViews(context);
		}

		/**
		 * Children are added to the vertical card in this order: scroll view, confirm button,
		 * cancel text; that order is their order on screen.
		 */
		private void initViews(Context context)
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.scaleDp(568), LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			cardLayout = new LinearLayout(context);
			cardLayout.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(cardLayout, lp);
			cardLayout.setOrientation(LinearLayout.VERTICAL);
			
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			scrollView = new ScrollView(context);
			cardLayout.addView(scrollView, lp);
			scrollView.setVerticalFadingEdgeEnabled(false);

			LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(Utils.scaleDp(418), Utils.scaleDp(78));
			params.gravity = Gravity.CENTER_HORIZONTAL;
			// This gap under the confirm button is set to 0 the first time a cancel text is shown,
			// and it stays 0 if cancel is later hidden.
			params.bottomMargin = Utils.scaleWidthPx(40);
			confirmButton = new RelativeLayout(context);
			// clickListener is already set here because field initializers run after
			// super(context) and before initViews.
			confirmButton.setOnClickListener(clickListener);
			confirmButton.setVisibility(View.GONE);
			cardLayout.addView(confirmButton, params);
			//icon
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			confirmIcon = new ImageView(context);
			confirmIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			confirmIcon.setImageResource(R.drawable.custom_dialog_comfirm_selector);
			Utils.applyThemeFilter(context, confirmIcon);
			confirmButton.addView(confirmIcon, lp);

			//text
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			confirmText = new TextView(context);
			confirmText.setGravity(Gravity.CENTER);
			// Uses the confirmTextSize field of the outer instance.
			confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, confirmTextSize);
			confirmText.setTextColor(0xFFFFFFFF);
			confirmText.getPaint().setFakeBoldText(boldConfirm);
			confirmText.setText("确认");
			confirmButton.addView(confirmText, rlp);

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Utils.scaleDp(418), Utils.scaleDp(90));
			llp.gravity = Gravity.CENTER_HORIZONTAL;
			cancelText = new TextView(context);
			cardLayout.addView(cancelText, llp);
			cancelText.setGravity(Gravity.CENTER);
			cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cancelTextSize);
			cancelText.setTextColor(0xFFA0A0A0);
			cancelText.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			cancelText.getPaint().setFakeBoldText(boldCancel);
			cancelText.setText("取消");
			cancelText.setOnClickListener(clickListener);
			cancelText.setVisibility(View.GONE);
			
			contentLayout = new LinearLayout(context);
			// Top and bottom padding keep title and message away from the card edges and from the
			// confirm button.
			contentLayout.setPadding(0,Utils.scaleDp(contentPaddingTop),0,Utils.scaleDp(contentPaddingBottom));
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			scrollView.addView(contentLayout, flp);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
		}

		public void setConfirmBold(boolean bold)
		{
			confirmText.getPaint().setFakeBoldText(bold);
		}

		public void setCancelBold(boolean bold)
		{
			cancelText.getPaint().setFakeBoldText(bold);
		}

		public void setCancelButton(String text, View.OnClickListener listener)
		{
			cancelListener = listener;
			if(text != null && text.length() > 0)
			{
				// With cancel visible, the cancel row directly follows the confirm button with no
				// margin between.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)confirmButton.getLayoutParams();
				params.bottomMargin = 0;
				confirmButton.setLayoutParams(params);
				cancelText.setVisibility(View.VISIBLE);
				cancelText.setText(text);
			}
			else
			{
				cancelText.setVisibility(View.GONE);
			}
		}

		public void setConfirmButton(String text, View.OnClickListener listener)
		{
			confirmListener = listener;
			// Null or empty text hides the confirm button, so it cannot be clicked.
			if(text != null && text.length() > 0)
			{
				confirmButton.setVisibility(View.VISIBLE);
				confirmText.setText(text);
			}
			else
			{
				confirmButton.setVisibility(View.GONE);
			}
		}

		public void setConfirmTextColor(int color)
		{
			if(confirmButton != null)
			{
				confirmText.setTextColor(color);
			}
		}

		public void setCancelTextColor(int color)
		{
			if(cancelText != null)
			{
				cancelText.setTextColor(color);
			}
		}

		public void setConfirmEnabled(boolean flag)
		{
			if(confirmButton != null)
			{
				confirmButton.setEnabled(flag);
				if(flag)
				{
					confirmText.setTextColor(0xFFFFFFFF);
				}
				else
				{
					confirmText.setTextColor(0xFFAAAAAA);
				}
			}
		}

		public void setCancelEnabled(boolean flag)
		{
			if(cancelText != null)
			{
				cancelText.setEnabled(flag);
				// Enabling sets a fixed grey that replaces the color selector applied during
				// build.
				if(flag)
				{
					cancelText.setTextColor(0xFFA6A6A6);
				}
				else
				{
					cancelText.setTextColor(0xFFAAAAAA);
				}
			}
		}

		public void setTitleAndMessage(String title, int titleTextSize, int titleTextAlign, String message, int msgTextSize, int messageTextAlign, int distance)
		{
			// Any earlier content, including views from setContent or addContent, is removed
			// first; if both title and message are null or empty, the area stays empty.
			contentLayout.removeAllViews();
			LinearLayout.LayoutParams params;
			TextView titleText = new TextView(getContext());
			titleText.getPaint().setFakeBoldText(true);
			titleText.setTextColor(0xFF333333);
			titleText.setLineSpacing(lineSpacing, 1);
			titleText.setGravity(titleTextAlign);
			titleText.getPaint().setFakeBoldText(false);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
			TextView messageText = new TextView(getContext());
			messageText.setTextColor(0xFFA3A3A3);
			messageText.setGravity(messageTextAlign);
			messageText.getPaint().setFakeBoldText(false);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgTextSize);
			// Only in this case does the title get the bottom gap; for example, distance 3 becomes
			// Utils.scaleWidthPx(3) between title and message.
			if(title != null && title.length() > 0 && message != null && message.length() > 0)
			{
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(60);
				params.rightMargin = Utils.scaleWidthPx(60);
				params.bottomMargin = Utils.scaleWidthPx(distance);

				titleText.setText(title);
				contentLayout.addView(titleText, params);

				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(messageSideMargin);
				params.rightMargin = Utils.scaleWidthPx(messageSideMargin);
				messageText.setText(message);
				contentLayout.addView(messageText, params);
			}
			else if(title != null && title.length() > 0)
			{
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(60);
				params.rightMargin = Utils.scaleWidthPx(60);

				titleText.setText(title);
				contentLayout.addView(titleText, params);
			}
			else if(message != null && message.length() > 0)
			{
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(messageSideMargin);
				params.rightMargin = Utils.scaleWidthPx(messageSideMargin);

				messageText.setText(message);
				contentLayout.addView(messageText, params);
			}
		}

		public void setContent(View view)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setContent(view, params);
		}

		public void setContent(View view, LinearLayout.LayoutParams params)
		{
			contentLayout.removeAllViews();
			contentLayout.addView(view, params);
		}

		public void addContent(View view, LinearLayout.LayoutParams params)
		{
			contentLayout.addView(view, params);
		}

		/**
		 * Shared by the confirm button and the cancel text; it tells them apart by reference.
		 */
		private OnClickListener clickListener = new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(view == cancelText)
				{
					if(cancelListener != null)
					{
						// The listener receives the ContentView, not the clicked child.
						cancelListener.onClick(ContentView.this);
					}
					if(autoDismiss)
					{
						// Calls the outer class's dismiss, which closes the Dialog and so triggers
						// the dismiss listener.
						dismiss();
					}
				}
				else if(view == confirmButton)
				{
					if(confirmListener != null)
					{
						confirmListener.onClick(ContentView.this);
					}
					if(autoDismiss)
					{
						dismiss();
					}
				}
			}
		};
	}
}
