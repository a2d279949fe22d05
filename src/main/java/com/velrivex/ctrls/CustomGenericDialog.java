/*
 * Builds a centred modal card dialog with a scrollable body for a title/message pair or caller
 * views, plus an optional confirm button and an optional cancel text button beneath it. The outer
 * class owns the Dialog and forwards setters to the inner ContentView, which builds the view tree
 * once and later only swaps text, visibility, colours, images and body children. Listener,
 * auto-dismiss, exit-mode and widget fields sit in the outer class and are shared, so one click
 * handler serves both buttons. Exit mode changes only the confirm button's image, and only when
 * setConfirmButton or setText runs after it is set.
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
import android.view.ViewGroup;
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
 * 自定义的对话框
 * 		可设置标题, 内容, 多个按钮
 */
public class CustomGenericDialog
{
	
	/**
	 * Created in init with the custom style; show and dismiss act only on this instance.
	 */
	private Dialog dialog;
	private ContentView contentView;

	/**
	 * Used only by show(), which casts it to Activity.
	 */
	private Context context;

	/**
	 * Read once when the buttons are built; the bold setters change the paint directly and leave
	 * these fields as they are.
	 */
	private boolean confirmBold = false;
	private boolean cancelBold = false;
	private android.content.DialogInterface.OnDismissListener dismissListener;
	/**
	 * Read by setConfirmButton and setText when they run, so it must be set before those calls to
	 * affect the confirm image.
	 */
	private boolean exitMode = false;

	/**
	 * Sizes in dip; the two-argument setTitleAndMessage also uses titleSize for the message.
	 */
	private int titleSize = 15;
	private int confirmTextSize =  15;
	private int cancelTextSize = 14;

	// 内容与上下边界距离
	private int contentTopPadding = 65;
	private int contentBottomPadding = 40;

	// 标题与内容之间的距离
	private int titleBottomMargin = 30;

	// 文本行间距
	private int lineSpacing = 4;

	// 文本内容与两边间距
	private int messageMargin = 50;

	/**
	 * attrs and defStyle are ignored; every constructor only runs init.
	 */
	public CustomGenericDialog(Context context, AttributeSet attrs, int defStyle)
	{
		init(context);
	}

	public CustomGenericDialog(Context context, AttributeSet attrs)
	{
		init(context);
	}

	public CustomGenericDialog(Context context)
	{
		init(context);
	}
	
	/**
	 * Creates the dialog, sets the window width to Utils.getShortSide() and centres it, then
	 * attaches ContentView. The card inside is a fixed scaleDp(550) wide and centred.
	 */
	private void init(Context context)
	{
		this.context = context;
		
		// 生成对话框
		dialog = new Dialog(context, R.style.custom_alter_dialog);
		
		// 设置对话框宽度
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = Utils.getShortSide();
		window.setAttributes(lp);
		
		// 设置对话框位于屏幕中央
		window.setGravity(Gravity.CENTER);
		
		// 设置对话框内容
		contentView = new ContentView(context);
		dialog.setContentView(contentView);

		// The wrapper reads dismissListener at dismiss time, so setOnDismissListener can be called
		// at any point.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				if (dismissListener != null) {
					dismissListener.onDismiss(dialog);
				}

			}
		});
		
	}

	/**
	 * 设置是退出界面
	 */
	public void setExitMode(boolean exit)
	{
		// Only stores the flag; the image changes on the next setConfirmButton or setText.
		exitMode = exit;
	}
	
	public void setCanceledOnTouchOutside(boolean cancel)
	{
		dialog.setCanceledOnTouchOutside(cancel);
	}
	
	public void setOnDismissListener(android.content.DialogInterface.OnDismissListener listener){
		this.dismissListener = listener;
	}

	public void show()
	{
		// The context must be an Activity because of the cast; a null context or a finishing
		// activity means the dialog is not shown.
		if(context != null && !((Activity)context).isFinishing())
		{
			dialog.show();
		}

	}

	public void setConfirmBold(boolean bold) {
		contentView.setConfirmBold(bold);
	}

	public void setCancelBold(boolean bold) {
		contentView.setCancelBold(bold);
	}
	
	public void dismiss()
	{

		dialog.dismiss();
	}
	
	/**
	 * Replaces all body children, including any title and message, with one full-width view.
	 */
	public void setContent(View content)
	{
		contentView.setContent(content);
	}
	
	public void setContent(View content, LinearLayout.LayoutParams lp)
	{
		contentView.setContent(content, lp);
	}
	
	/**
	 * Appends without clearing, unlike setContent.
	 */
	public void addContent(View content, LinearLayout.LayoutParams lp)
	{
		contentView.addContent(content, lp);
	}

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
	 * True by default, so either button dismisses after its listener runs; when false, the
	 * listener must dismiss.
	 */
	public void setAutoDismiss(boolean autoDismiss)
	{
		contentView.setAutoDismiss(autoDismiss);
	}

	public void setConfirmEnabled(boolean enabled){contentView.setConfirmEnabled(enabled);}

	public void setCancelEnabled(boolean enabled){contentView.setCancelEnabled(enabled);}

	/**
	 * The message reuses titleSize: ("Hi", "Body") gives both at 15 dip, centred, with
	 * scaleWidthPx(30) between them.
	 */
	public void setTitleAndMessage(String title, String message){setTitleAndMessage(title, titleSize, message, titleSize);}
	public void setTitleAndMessage(String title, int titleSize, String message, int messageSize)
	{
		setTitleAndMessage(title, titleSize, Gravity.CENTER_HORIZONTAL, message, messageSize, Gravity.CENTER_HORIZONTAL);
	}

	public void setTitleAndMessage(String title, int titleSize, int titleGravity, String message, int messageSize, int messageGravity){setTitleAndMessage(title, titleSize,titleGravity, message, messageSize, messageGravity, titleBottomMargin);}
	public void setTitleAndMessage(String title, int titleSize, int titleGravity, String message, int messageSize, int messageGravity,int bottomMargin)
	{
		contentView.setText(title, titleSize,titleGravity, message, messageSize, messageGravity, bottomMargin);
	}

	/**
	 * A null title makes setText take its message-only branch; in exit mode it still swaps the
	 * confirm image.
	 */
	public void setMessage(String message, int messageSize, int messageGravity) {
		contentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, message, messageSize, messageGravity, 0);
	}

	public void setMessage(String message, int messageSize) {
		contentView.setText(null, 0, Gravity.CENTER_HORIZONTAL, message, messageSize, Gravity.CENTER_HORIZONTAL, 0);
	}

	/**
	 * Shared with ContentView, whose setters and init write these; clickListener matches taps
	 * against these references.
	 */
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	private boolean autoDismiss = true;

	private ScrollView scrollView;
	private LinearLayout contentContainer;
	private RelativeLayout confirmButton;
	private ImageView confirmBackground;
	private TextView confirmText;
	private TextView cancelButton;
	private LinearLayout cardLayout;

	/**
	 * Routes by reference to the tapped button, hands the caller's listener contentView rather
	 * than the tapped view, then dismisses if autoDismiss is true.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == cancelButton)
			{
				if(cancelListener != null)
				{
					cancelListener.onClick(contentView);
				}
				if(autoDismiss)
				{
					dismiss();
				}
			}
			else if(v == confirmButton)
			{
				if(confirmListener != null)
				{
					confirmListener.onClick(contentView);
				}
				if(autoDismiss)
				{
					dismiss();
				}
			}
		}
	};

	public interface onBackKeyListener{
		public void onBack();
	}

	/**
	 * Replaces any key listener. Every back event is consumed, so back never cancels the dialog,
	 * and onBack runs only on ACTION_UP, once per press; other keys keep the default handling.
	 */
	public void setOnBackKeyListener(final onBackKeyListener listener){
		this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ignore = false;
				if (keyCode==KeyEvent.KEYCODE_BACK){
					if (event.getAction() == KeyEvent.ACTION_UP) {
						listener.onBack();
					}
					ignore = true;
				}
				return ignore;
			}
		});
	}

	/**
	 * Vertical card: the scroll view with the body container, then confirm, then cancel.
	 */
	private class ContentView extends RelativeLayout
	{
		public ContentView(Context context)
		{
			super(context);
			init(context);
		}
		
		public void setAutoDismiss(boolean autoDismiss)
		{
			CustomGenericDialog.this.autoDismiss = autoDismiss;
		}
		
		private void init(Context context)
		{
			LayoutParams lp;

			lp = new LayoutParams(Utils.scaleDp(550), LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			cardLayout = new LinearLayout(context);
			cardLayout.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(cardLayout, lp);
			cardLayout.setOrientation(LinearLayout.VERTICAL);


			lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			scrollView = new ScrollView(context);
			cardLayout.addView(scrollView, lp);
			scrollView.setVerticalFadingEdgeEnabled(false);

			// 下边按钮
			// 确定
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(Utils.scaleDp(400), Utils.scaleDp(84));
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			// This bottom margin is width-scaled via scaleWidthPx(40), unlike the dp sizes beside
			// it, and it is zeroed once cancel is shown.
			params2.bottomMargin = Utils.scaleWidthPx(40);
			confirmButton = new RelativeLayout(context);
			confirmButton.setOnClickListener(clickListener);
			confirmButton.setVisibility(GONE);
			cardLayout.addView(confirmButton, params2);
			RelativeLayout.LayoutParams rParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			confirmBackground = new ImageView(context);
			confirmBackground.setScaleType(ImageView.ScaleType.FIT_XY);
			// No theme filter is applied here; setConfirmButton adds it outside exit mode.
			confirmBackground.setImageResource(R.drawable.custom_dialog_comfirm_selector);
			confirmButton.addView(confirmBackground, rParams2);
			rParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rParams2.addRule(CENTER_IN_PARENT);
			confirmText = new TextView(context);
			confirmText.setGravity(Gravity.CENTER);
			confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, confirmTextSize);
			confirmText.setTextColor(0xffffffff);
			confirmText.getPaint().setFakeBoldText(confirmBold);
			// Placeholder label; setConfirmButton replaces it with the caller's text.
			confirmText.setText("确认");
			confirmButton.addView(confirmText, rParams2);
			// 取消
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(Utils.scaleDp(418), Utils.scaleDp(100));
			params.gravity = Gravity.CENTER_HORIZONTAL;
			cancelButton = new TextView(context);
			cardLayout.addView(cancelButton, params);
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cancelTextSize);
			// setCancelEnabled later replaces this state list with single colours.
			cancelButton.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			cancelButton.getPaint().setFakeBoldText(cancelBold);
			cancelButton.setText("取消");
			cancelButton.setOnClickListener(clickListener);
			cancelButton.setVisibility(GONE);



			// The body goes inside the scroll view, padded by scaleDp(65) at the top and
			// scaleDp(40) at the bottom.
			contentContainer = new LinearLayout(context);
			contentContainer.setPadding(0,Utils.scaleDp(contentTopPadding),0,Utils.scaleDp(contentBottomPadding));

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			scrollView.addView(contentContainer, params1);
			contentContainer.setOrientation(LinearLayout.VERTICAL);
		}

		public void setConfirmBold(boolean bold) {
			confirmText.getPaint().setFakeBoldText(bold);
		}

		public void setCancelBold(boolean bold) {
			cancelButton.getPaint().setFakeBoldText(bold);
		}

		public void setCancelButton(String text, OnClickListener listener)
		{
			cancelListener = listener;
			if(text != null && text.length() > 0)
			{
				// Cancel is placed directly under confirm by zeroing confirm's margin; hiding
				// cancel does not restore that margin.
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
				params2.bottomMargin = 0;
				confirmButton.setLayoutParams(params2);

				cancelButton.setVisibility(VISIBLE);
				cancelButton.setText(text);
			}
			else
			{
				cancelButton.setVisibility(GONE);
			}
			
		}

		public void setConfirmButton(String text, OnClickListener listener)
		{
			confirmListener = listener;
			// Null or empty text hides confirm but keeps the listener.
			if(text != null && text.length() > 0)
			{
				// The image is picked from exitMode at call time, and the theme filter is applied
				// only to the normal selector.
				confirmBackground.setImageResource(exitMode ? R.drawable.custom_dialog_exit_selector : R.drawable.custom_dialog_comfirm_selector);
				if(!exitMode){
					Utils.applyThemeFilter(getContext(), confirmBackground);
				}
				confirmButton.setVisibility(VISIBLE);
				confirmText.setText(text);
			}
			else
			{
				confirmButton.setVisibility(GONE);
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
			if(cancelButton != null)
			{
				cancelButton.setTextColor(color);
			}
		}

		/**
		 * Enabling forces a white label and disabling forces 0xffaaaaaa, replacing any colour from
		 * setConfirmTextColor.
		 */
		public void setConfirmEnabled(boolean enabled)
		{
			if(confirmButton != null)
			{
				confirmButton.setEnabled(enabled);
				if(enabled){
					confirmText.setTextColor(0xffffffff);
				}else{
					confirmText.setTextColor(0xffaaaaaa);
				}
			}
		}

		/**
		 * Enabling sets a fixed 0xffa6a6a6 in place of the colour state list set in init.
		 */
		public void setCancelEnabled(boolean enabled)
		{
			if(cancelButton != null)
			{
				cancelButton.setEnabled(enabled);
				if(enabled){
					cancelButton.setTextColor(0xffa6a6a6);
				}else{
					cancelButton.setTextColor(0xffaaaaaa);
				}
			}
		}

		/**
		 * Clears the body, then adds only the non-empty texts: both are separated by
		 * scaleWidthPx(bottomMargin), a single one is added alone, and if both are empty, only the
		 * padding is left.
		 */
		public void setText(String title, int titleSize,int titleGravity, String message, int messageSize, int messageGravity , int bottomMargin)
		{
			contentContainer.removeAllViews();

			// 标题
			TextView tv = new TextView(getContext());
			tv.getPaint().setFakeBoldText(true);
			tv.setTextColor(0xff000000);
			tv.setGravity(titleGravity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
			// 文本内容
			TextView tv2 = new TextView(getContext());
			tv2.setTextColor(0xff333333);
			// Adds 4 pixels between lines with a multiplier of 1.
			tv2.setLineSpacing(lineSpacing, 1.0f);
			tv2.setGravity(messageGravity);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageSize);


			// 标题与内容都有
			if(title != null && title.length() > 0 && message != null && message.length() > 0)
			{

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Title side margins are scaleWidthPx(60); the message uses messageMargin, 50.
				params.leftMargin = Utils.scaleWidthPx(60);
				params.rightMargin = Utils.scaleWidthPx(60);
				params.bottomMargin = Utils.scaleWidthPx(bottomMargin);

				tv.setText(title);
				contentContainer.addView(tv, params);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params1.leftMargin = Utils.scaleWidthPx(messageMargin);
				params1.rightMargin = Utils.scaleWidthPx(messageMargin);

				tv2.setText(message);
				contentContainer.addView(tv2, params1);
			}
			// 只有标题
			else if(title != null && title.length() > 0)
			{

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(60);
				params.rightMargin = Utils.scaleWidthPx(60);
				tv.setText(title);
				contentContainer.addView(tv, params);
			}
			// 只有文本内容
			else if(message != null && message.length() > 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = Utils.scaleWidthPx(messageMargin);
				params.rightMargin = Utils.scaleWidthPx(messageMargin);
				tv2.setText(message);
				contentContainer.addView(tv2, params);
			}

			// Runs after any branch, including the empty one. In exit mode a setText after
			// setConfirmButton leaves custom_dialog_exit_btn rather than the exit selector.
			if(exitMode){
				confirmBackground.setImageResource(R.drawable.custom_dialog_exit_btn);
			}
		}
		
		public void setContent(View v)
		{
			setContent(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		public void setContent(View v, LinearLayout.LayoutParams lp)
		{
			// Drops the title, message or earlier content before adding the new view.
			contentContainer.removeAllViews();
			contentContainer.addView(v, lp);
		}
		
		public void addContent(View v, LinearLayout.LayoutParams lp)
		{
			contentContainer.addView(v, lp);
		}
	}
}
