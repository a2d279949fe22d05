/*
 * Builds a centered modal dialog whose body is assembled in code: a scrollable message area, up to
 * two stacked buttons and a text-style cancel action, all inside a fixed-width background. The
 * outer class owns the platform Dialog and the sizing fields, while the inner ContentView builds
 * every view once in its constructor, and the outer setters forward to it. Sizes from an optional
 * rule are copied in before ContentView is created, so they shape the buttons and padding. Later
 * changes to those fields only reach values read when a message is set. A click on any of the
 * three actions runs the caller's listener, then dismisses the dialog unless that has been turned
 * off.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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

import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;

public class CustomAlertDialog {
	//dialog的布局
	private ContentView contentView;
	private Context context;
	private Dialog dialog;
	/** 控制EnsureButton上图片的 */
	private boolean confirmMode = false;
	
	/**
	 * boldEnsure and boldCancel are read only while ContentView builds its views; setBoldEnsure
	 * and setBoldCancel later change the text paint directly and leave these fields unchanged.
	 */
	private boolean boldEnsure = true;
	private boolean boldCancel = true;
	/**
	 * Read each time a message layout is built, so setBoldMessage must be called before setMessage
	 * to take effect.
	 */
	private boolean boldMessage = true;
	
	/**
	 * Kept here instead of being passed straight to the Dialog so it can be replaced at any time;
	 * the wrapper installed in initDialog reads it on every dismiss.
	 */
	private DialogInterface.OnDismissListener dismissListener;
	
	/**
	 * Text sizes in dip, overwritten by applyRule when a rule is given; setMessage uses
	 * titleTextSize for both the title and the message.
	 */
	private int titleTextSize = 16;
	private int buttonTextSize = 14;
	private int cancelTextSize = 13;
	
	/**
	 * Unscaled top and bottom padding of the message area, passed through Utils.scaleSize when the
	 * views are built.
	 */
	private int contentPaddingTop = 52;
	private int contentPaddingBottom = 43;
	
	/**
	 * titleBottomMargin is the default gap under the title when both title and message are shown;
	 * ensureBottomMargin is the gap under the ensure button until a cancel text is set, which sets
	 * that margin to 0.
	 */
	private int titleBottomMargin = 30;
	private int ensureBottomMargin = 60;
	
	/**
	 * Extra line spacing for message text; 0 or less keeps the TextView default.
	 */
	private int lineSpacing = 0;

	/**
	 * Public, but read only while ContentView is built, so assigning them after construction does
	 * not resize the buttons.
	 */
	public int buttonHeight = 78;
	public int cancelHeight = 90;
	public int buttonTopMargin = 36;
	
	
	/**
	 * attrs and defStyle are ignored; all three constructors run the same setup.
	 */
	public CustomAlertDialog(Context context, AttributeSet attrs, int defStyle, DialogUtils.DialogRule dialogRule) {
		initDialog( context ,dialogRule );
	}

	public CustomAlertDialog(Context context, AttributeSet attrs , DialogUtils.DialogRule dialogRule) {
		initDialog( context ,dialogRule );
	}

	public CustomAlertDialog(Context context, DialogUtils.DialogRule dialogRule) {
		 initDialog( context ,dialogRule );
	}

	private void initDialog( Context context ,DialogUtils.DialogRule rule){		 
		this.context = context;
		
		dialog = new Dialog( context ,R.style.custom_alter_dialog);
       	Window window = dialog.getWindow();
       	WindowManager.LayoutParams params = window.getAttributes();
       	// Width is pinned to Utils.getShortSide() and the window is centered; height stays as the
       	// style defines it.
       	params.width = Utils.getShortSide();
       	window.setAttributes(params);
       	window.setGravity(Gravity.CENTER);		 
		// The rule must be applied before ContentView is created, because initViews reads the size
		// and margin fields.
		if(rule != null) {
			applyRule( rule );
		}
		contentView = new ContentView( context );
		dialog.setContentView(contentView);
		// A single fixed wrapper, so setOnDismissListener can be called before or after show and
		// still be honoured.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if(dismissListener != null){
					dismissListener.onDismiss(dialogInterface);
				}
			}
		});
	}
	
	public void setCanceledOnTouchOutside(boolean cancel){
		dialog.setCanceledOnTouchOutside(cancel);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		dismissListener = listener;
	}
	
	/**
	 * context must be an Activity, or the cast throws ClassCastException; if the activity is
	 * finishing, nothing is shown.
	 */
	public void show(){
		if(context != null && !((Activity)context).isFinishing()){
			dialog.show();
		}
	}

	public void setBoldMessage(boolean isbold){
		boldMessage = isbold;
	}

	/**
	 * Copies rule values into this dialog's fields by a fixed mapping: paddingTop to
	 * titleTextSize, titleTextSize to buttonTextSize, messageTextSize to cancelTextSize,
	 * buttonHeight and buttonWidth to the message padding, marginBottom and marginTop to the title
	 * and ensure margins, cornerRadius to lineSpacing, and contentWidth, contentHeight and
	 * paddingBottom to the button heights and top margin. Called after construction, it only
	 * affects later message calls.
	 */
	public void applyRule( DialogUtils.DialogRule rule){
		titleTextSize = rule.paddingTop;
		buttonTextSize = rule.titleTextSize;
		cancelTextSize = rule.messageTextSize;
		
		contentPaddingTop = rule.buttonHeight;
		contentPaddingBottom = rule.buttonWidth;
		
		titleBottomMargin = rule.marginBottom;
		ensureBottomMargin = rule.marginTop;
		
		lineSpacing = rule.cornerRadius;
		
		buttonHeight = rule.contentWidth;
		cancelHeight = rule.contentHeight;
		buttonTopMargin = rule.paddingBottom;
	}
	
	public void setBoldEnsure(boolean isbold){
		contentView.setBoldEnsure(isbold);
	}
	
	public void setBoldCancel(boolean isbold){
		contentView.setBoldCancel(isbold);
	}
	/**
	 * Read only inside setEnsureButton and setCancelButton, so it must be set before those calls
	 * to choose the confirm background.
	 */
	public void setConfirmMode(boolean isConfirm){
		this.confirmMode = isConfirm;
	}
	
	/**
	 * The dialog's content view; dialogBody stacks, top to bottom, the message scroll area, the
	 * ensure button, the second button and the cancel text, all hidden except the message area
	 * until configured.
	 */
	private class ContentView extends RelativeLayout{
		private TextView cancelText;
		private RelativeLayout ensureButton;
		private RelativeLayout secondButton;
		private TextView ensureText;
		private TextView secondText;
		private ImageView ensureBackground;
		private ImageView secondBackground;
		private LinearLayout dialogBody;
		private LinearLayout messageContainer;
		private ScrollView scrollView;
		private View.OnClickListener ensureListener;
		private View.OnClickListener cancelListener;
		private View.OnClickListener secondListener;
		/**
		 * Applies to all three actions; when false, the caller must call dismiss itself.
		 */
		private boolean dismissOnClick=true;
		
		public ContentView(Context context ) {
			super(context);
			initViews(context);
		}
		
		public void setDismissOnClick(boolean click){
			dismissOnClick=click;
		}
		
		private void initViews(Context context){
			// The body is a fixed 568 units wide after scaling and is centered inside the full
			// content view.
			RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(Utils.scaleSize(568), LayoutParams.WRAP_CONTENT);
			dialogParams.addRule(CENTER_IN_PARENT);
			dialogBody = new LinearLayout(context);
			dialogBody.setBackgroundResource(R.drawable.custom_dialog_bg);
			addView(dialogBody,dialogParams);
			dialogBody.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			scrollView = new ScrollView(context);
			dialogBody.addView(scrollView,scrollParams);
			scrollView.setVerticalFadingEdgeEnabled(false);
			
			// The ensure button is 418 by buttonHeight through scaleButtonSize, and its bottom
			// margin keeps it apart from the content below until a cancel text removes it.
			LinearLayout.LayoutParams ensureParams = new LinearLayout.LayoutParams(Utils.scaleButtonSize(418),Utils.scaleButtonSize(buttonHeight));
			ensureParams.gravity = Gravity.CENTER_HORIZONTAL;
			ensureParams.bottomMargin = Utils.scaleSize(ensureBottomMargin);
			ensureButton = new RelativeLayout(context);
			// clickListener is a field initializer, which Java runs after super() and before this
			// constructor body, so it is already non-null here.
			ensureButton.setOnClickListener(clickListener);
			ensureButton.setVisibility(View.GONE);
			dialogBody.addView(ensureButton, ensureParams);
			
			RelativeLayout.LayoutParams backgrdParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT );
			ensureBackground = new ImageView(context);
			ensureBackground.setScaleType(ImageView.ScaleType.FIT_XY);
			ensureBackground.setImageResource(R.drawable.custom_dialog_exit_btn);
			ensureButton.addView(ensureBackground ,backgrdParams);
			
			RelativeLayout.LayoutParams ensureTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
			ensureTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ensureText = new TextView(context);
			ensureText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
			ensureText.setTextColor(0xffffffff);
			ensureText.getPaint().setFakeBoldText(boldEnsure);
			ensureText.setText(context.getString(R.string.ensure));
			ensureButton.addView(ensureText ,ensureTextParams);

			// The second button sits below the ensure button, separated by buttonTopMargin, and
			// uses the same 418 width.
			LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(Utils.scaleButtonSize(418) ,  Utils.scaleButtonSize(buttonHeight));
			secondParams.gravity = Gravity.CENTER_HORIZONTAL;
			secondParams.topMargin =  Utils.scaleSize(buttonTopMargin);
			secondButton = new RelativeLayout(context);
			secondButton.setOnClickListener(clickListener);
			secondButton.setVisibility(View.GONE);
			dialogBody.addView(secondButton, secondParams);

			RelativeLayout.LayoutParams backgrdParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT );
			secondBackground = new ImageView(context);
			secondBackground.setScaleType(ImageView.ScaleType.FIT_XY);
			secondBackground.setImageResource(R.drawable.line_button);
			Utils.applyThemeColor(context,secondBackground);
			secondButton.addView(secondBackground, backgrdParams2);

			RelativeLayout.LayoutParams secondTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT );
			secondTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			secondText = new TextView(context);
			secondText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
			// Falls back to 0xff96a8d0 when Utils.getThemeColor() returns 0.
			secondText.setTextColor( Utils.getThemeColor()!=0?Utils.getThemeColor():0xff96a8d0);
			// The second button's boldness also follows boldEnsure; setBoldEnsure later changes
			// only ensureText.
			secondText.getPaint().setFakeBoldText(boldEnsure);
			secondText.setText(context.getString(R.string.ensure));
			secondButton.addView(secondText, secondTextParams);
			
			// The cancel row is the last child and is sized with scaleSize, not scaleButtonSize,
			// unlike the two buttons.
			LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(Utils.scaleSize(418), Utils.scaleSize(cancelHeight));
			cancelParams.gravity = Gravity.CENTER;
			cancelText = new TextView(context);
			dialogBody.addView(cancelText, cancelParams);
			cancelText.setGravity(Gravity.CENTER);
			cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cancelTextSize);
			cancelText.setTextColor(getResources().getColorStateList(R.color.custom_updata_circle_text_selector));
			cancelText.getPaint().setFakeBoldText(boldCancel);
			cancelText.setText(context.getString(R.string.cancel));
			cancelText.setOnClickListener(clickListener);
			cancelText.setVisibility(View.GONE);
			
			messageContainer = new LinearLayout(context);
			// The message container lives inside the ScrollView, so a long message scrolls while
			// the buttons stay in view below.
			messageContainer.setPadding(0, Utils.scaleSize(contentPaddingTop), 0, Utils.scaleSize(contentPaddingBottom));
			FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			scrollView.addView(messageContainer, fParams);	
			messageContainer.setOrientation(LinearLayout.VERTICAL);
		}
		
		public void setBoldEnsure(boolean isbold){
			ensureText.getPaint().setFakeBoldText(isbold);
		}
		
		public void setBoldCancel(boolean isbold){
			cancelText.getPaint().setFakeBoldText(isbold);
		}
		
		/**
		 * The listener is stored even when the text is empty. A non-empty text shows the cancel
		 * row and sets the ensure button's bottom margin to 0 so the two sit together; nothing
		 * restores that margin if the cancel row is hidden again.
		 */
		public void setCancelButton(String text, View.OnClickListener listener){
			cancelListener = listener;
			if(text != null && text.length() > 0){
				LinearLayout.LayoutParams eParams = (LinearLayout.LayoutParams) ensureButton.getLayoutParams();
				eParams.bottomMargin = 0;
				ensureButton.setLayoutParams(eParams);
				cancelText.setVisibility(View.VISIBLE);
				cancelText.setText(text);
				// confirmMode picks the confirm selector tinted with the theme color; otherwise
				// the exit selector is used untinted.
				ensureBackground.setImageResource(confirmMode?R.drawable.custom_dialog_comfirm_selector : R.drawable.custom_dialog_exit_selector);
				if(confirmMode){
					Utils.applyThemeColor(getContext(),ensureBackground);
				}
			}else{
				cancelText.setVisibility(View.GONE);
			}
		}
		
		public void setEnsureButton(String text, View.OnClickListener listener){
			ensureListener = listener;
			// Null or empty text hides the button, but the listener is still replaced.
			if(text != null && text.length() > 0){
				ensureButton.setVisibility(View.VISIBLE);
				ensureText.setText(text);
			
				ensureBackground.setImageResource(confirmMode?R.drawable.custom_dialog_comfirm_selector : R.drawable.custom_dialog_exit_selector);
				if(confirmMode){
					Utils.applyThemeColor(getContext(),ensureBackground);
				}
			}else{
				ensureButton.setVisibility(View.GONE);
			}
		}

		public void setSecondButton(String text, View.OnClickListener listener){
			secondListener = listener;
			// Shown only when the text is non-empty and the listener is non-null.
			if(!TextUtils.isEmpty(text) && secondListener !=null){
				secondButton.setVisibility(View.VISIBLE);
				secondText.setText(text);
			}else {
				secondButton.setVisibility(View.GONE);
			}
		}
		
		public void setEnsureTextColor(int c){
			if(ensureButton != null){
				ensureText.setTextColor(c);
			}
		}
		
		public void setCancelTextColor(int c){
			if(cancelText != null){
				cancelText.setTextColor(c);
			}
		}
		
		/**
		 * Enabled text turns 0xff333333 and disabled 0xffaaaaaa, replacing any color set through
		 * setEnsureTextColor.
		 */
		public void setEnsureEnabled(boolean enable){
			if(ensureButton != null){
				ensureButton.setEnabled(enable);
				if(enable){
					ensureText.setTextColor(0xff333333);
				}else{
					ensureText.setTextColor(0xffaaaaaa);
				}
			}
		}
		
		public void setCancelEnabled(boolean enable){
			if(cancelText != null){
				cancelText.setEnabled(enable);
				if(enable){
					cancelText.setTextColor(0xff333333);
				}else{
					cancelText.setTextColor(0xffaaaaaa);
				}
			}
		}
		
		/**
		 * Clears and rebuilds the message area on each call. A non-empty title alone or a
		 * non-empty message alone is added by itself; if both are given, the title goes first with
		 * marginBtm below it. If both are null or empty, the area is left empty.
		 */
		public void setMessageLayoutFull(String title, int titleSize, int titleGravity, String message, int messageSize, int messageGravity,int marginBtm){
			messageContainer.removeAllViews();
			
			TextView titleView = new TextView(getContext());
			titleView.getPaint().setFakeBoldText(boldMessage);
			titleView.setTextColor(0xff000000);
			titleView.setGravity(titleGravity);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
			
			TextView messageView = new TextView(getContext());
			// The extra spacing is in pixels and is added per line; with lineSpacing 6, each line
			// gets 6 px more with the multiplier left at 1.0.
			if(lineSpacing > 0){
				messageView.setLineSpacing(lineSpacing, 1.0f);
			}
			messageView.setTextColor(0xff000000);
			messageView.setGravity(messageGravity);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageSize);

			// With both texts set, the title gets 60-unit side margins and a scaled marginBtm gap
			// below it (30 by default via titleBottomMargin), and the message gets 30-unit side
			// margins.
			if(title != null && title.length() > 0 && message != null && message.length() > 0)
			{
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.leftMargin = Utils.scaleSize(60);
				lParams.rightMargin = Utils.scaleSize(60);
				lParams.bottomMargin = Utils.scaleSize(marginBtm);
				titleView.setText(title);
				messageContainer.addView(titleView, lParams);
			
				lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.leftMargin = Utils.scaleSize(30);
				lParams.rightMargin = Utils.scaleSize(30);
				messageView.setText(message);
				messageContainer.addView(messageView, lParams);
			}
			else if(title != null && title.length() > 0)
			{
				// With a title only, no bottom margin is added, since nothing follows it.
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.leftMargin = Utils.scaleSize(60);
				lParams.rightMargin = Utils.scaleSize(60);
				titleView.setText(title);
				messageContainer.addView(titleView, lParams);
			}
			else if(message != null && message.length() > 0)
			{
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lParams.leftMargin = Utils.scaleSize(30);
				lParams.rightMargin = Utils.scaleSize(30);
				messageView.setText(message);
				messageContainer.addView(messageView, lParams);
			}
		}
		
		public void setCustomView(View v){
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			setCustomView(v, lParams);
		}
		
		/**
		 * Replaces everything in the message area; addCustomView appends instead, so it can be
		 * combined with a message set earlier.
		 */
		public void setCustomView(View v, LinearLayout.LayoutParams params){
			messageContainer.removeAllViews();
			messageContainer.addView(v, params);
		}
		
		public void addCustomView(View v, LinearLayout.LayoutParams params){
			messageContainer.addView(v, params);
		}
		
		/**
		 * The source is matched by identity against the three action views. Each listener receives
		 * this ContentView, not the clicked view, and runs before dismiss, so it can still read or
		 * change the dialog.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if(v == cancelText) {
					if(cancelListener != null){
						cancelListener.onClick(ContentView.this);
					}
					if(dismissOnClick){
						dismiss();
					}
				} else if(v == ensureButton) {
					if(ensureListener != null){
						ensureListener.onClick(ContentView.this);
					}
					if(dismissOnClick){
						dismiss();
					}
				}else if(v == secondButton){
					if(secondListener != null){
						secondListener.onClick(ContentView.this);
					}
					if(dismissOnClick){
						dismiss();
					}
				}
			}
		};
	}
	
	/**
	 * Triggers the wrapper set in initDialog, which forwards to the current dismissListener.
	 */
	public void dismiss(){
		dialog.dismiss();
	}

	
	public void setCustomView(View v){
		contentView.setCustomView(v);
	}
	
	public void setCustomView(View v, LinearLayout.LayoutParams params){
		contentView.setCustomView(v, params);
	}
	
	public void addCustomView(View v, LinearLayout.LayoutParams params){
		contentView.addCustomView(v, params);
	}
	
	public void setCancelButton(String text, View.OnClickListener listener){
		contentView.setCancelButton(text, listener);
	}
	
	public void setEnsureButton(String text, View.OnClickListener listener){
		contentView.setEnsureButton(text, listener);
	}

	public void setSecondButton(String text ,View.OnClickListener listener  ) {contentView.setSecondButton(text ,listener);}


	public void setEnsureTextColor(int c){
		contentView.setEnsureTextColor(c);
	}
	
	public void setCancelTextColor(int c){
		contentView.setCancelTextColor(c);
	}
	
	public void setDismissOnClick(boolean click){
		contentView.setDismissOnClick(click);
	}
	
	public void setEnsureEnabled(boolean enable){
		contentView.setEnsureEnabled(enable);
	}
	
	public void setCancelEnabled(boolean enable){
		contentView.setCancelEnabled(enable);
	}
	
	/**
	 * Both texts use titleTextSize and are centered horizontally.
	 */
	public void setMessage(String title, String message){
		setMessageStyled(title, titleTextSize, message, titleTextSize);
	}
	
	public void setMessageStyled(String title, int titleSize, String message, int messageSize){
		setMessageLayout(title, titleSize, Gravity.CENTER_HORIZONTAL, message, messageSize, Gravity.CENTER_HORIZONTAL);
	}
	
	public void setMessageLayout(String title, int titleSize, int titleGravity, String message, int messageSize, int messageGravity){
		setMessageLayoutFull(title, titleSize, titleGravity, message, messageSize, messageGravity,titleBottomMargin);
	}
	
	/**
	 * The titleBottomMargin parameter shadows the field of the same name; the shorter overloads
	 * pass the field in as the default.
	 */
	public void setMessageLayoutFull(String title, int titleSize, int titleGravity, String message, int messageSize, int messageGravity,int titleBottomMargin){
		contentView.setMessageLayoutFull(title, titleSize, titleGravity, message, messageSize, messageGravity,titleBottomMargin);
	}

	/**
	 * listener must not be null, or the first back key event throws. The back key is consumed on
	 * both its down and up events, onBack runs on the up event only, and the dialog is never
	 * cancelled by back.
	 */
	public void setOnBackKeyListener( final onBackKeyListener listener ){
		DialogInterface.OnKeyListener bl = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isKey = false;
				switch(keyCode){
					case KeyEvent.KEYCODE_BACK:
						if(event.getAction() == KeyEvent.ACTION_UP)
							listener.onBack();
						isKey = true;
						break;
				}
				// Keys other than back return false, so the dialog's default key handling still
				// applies to them.
				return isKey;
			}
		};
		dialog.setOnKeyListener( bl );

	}

	public interface onBackKeyListener{
		public void onBack();
	}
}
