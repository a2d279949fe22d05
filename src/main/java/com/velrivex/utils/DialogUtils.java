/*
 * Static helpers that build, configure and at once show the project's custom dialog classes, show
 * top-anchored tip toasts, and choose a platform theme for AlertDialog builders. Each dialog
 * method creates a new dialog, sets its text and buttons, and calls show; many add an inline
 * listener that only dismisses. The tip methods instead share one Toast and one TipsView through
 * static fields, with one Handler runnable that clears them after a fixed delay. Repeated tips
 * therefore reuse the same toast until that delay passes.
 */
package com.velrivex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.mypage.TipsView;
import com.velrivex.ctrls.CustomAlertDialog;
import com.velrivex.ctrls.CustomCreateCircleDialog;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.CustomHomeNoticeDialog;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.garnefen.circle.PLog;

import java.lang.reflect.Field;

public class DialogUtils 
{
	public static final int DURATION_SHORT = 0;
	public static final int DURATION_LONG = 1;
	
	/**
	 * Shared by showTipsWithType and hideTipsRunnable. Both are null before the first tip and
	 * again after each hide.
	 */
	private static Toast toast;
	private static TipsView tipsView;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first initializes this class,
	 * and hideTipsRunnable runs on that thread.
	 */
	private static Handler handler = new Handler();
	
	public static void showConfirmDialog(Context context,String titleText, boolean singleButton, boolean cancel, String messageEnsure, View.OnClickListener ensureListener)
	{
		CustomAlertDialog dialog;
		// With cancel, the dialog keeps the default layout (null rule) and gets a cancel button
		// that only dismisses. Without cancel, a rule with a bigger button (62 high and 66 wide,
		// against the defaults 52 and 43) is used and no cancel button is set.
		if(cancel)
		{
			dialog = new CustomAlertDialog(context, null);
			
			final CustomAlertDialog alertDialog = dialog;
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			};
			
			dialog.setCancelButton(context.getString(R.string.cancel), listener);
		}
		else
		{
			DialogRule rule=new DialogRule();
			rule.paddingTop=16;
			rule.titleTextSize=14;
			rule.messageTextSize=13;
			rule.buttonHeight=62;
			rule.buttonWidth=66;
			rule.marginBottom=30;
			rule.marginTop=60;
			dialog = new CustomAlertDialog(context, rule);
		}
		
		// The caller's text goes in as the message with an empty title, and singleButton is passed
		// inverted to setConfirmMode.
		dialog.setMessage("", titleText);
		dialog.setConfirmMode(!singleButton);
		dialog.setEnsureButton(messageEnsure, ensureListener);
		dialog.show();
	}
	
	public static void showConfirmDialogWithRule(Context context,String titleText, boolean singleButton, boolean cancel, String messageEnsure, View.OnClickListener ensureListener)
	{
		CustomAlertDialog dialog;
		if(cancel)
		{
			// This rule matches the DialogRule defaults except for cornerRadius 3. The other
			// branch also enlarges the button to 66 by 70.
			DialogRule rule=new DialogRule();
			rule.paddingTop=16;
			rule.titleTextSize=14;
			rule.messageTextSize=13;
			rule.buttonHeight=52;
			rule.buttonWidth=43;
			rule.marginBottom=30;
			rule.marginTop=60;
			rule.cornerRadius=3;
			dialog = new CustomAlertDialog(context, rule);
			final CustomAlertDialog alertDialog = dialog;
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			};
			
			dialog.setCancelButton(context.getString(R.string.cancel), listener);
		}
		else
		{
			DialogRule rule=new DialogRule();
			rule.paddingTop=16;
			rule.titleTextSize=14;
			rule.messageTextSize=13;
			rule.buttonHeight=66;
			rule.buttonWidth=70;
			rule.marginBottom=30;
			rule.marginTop=60;
			rule.cornerRadius=3;
			dialog = new CustomAlertDialog(context, rule);
		}
		
		dialog.setMessage("", titleText);
		dialog.setConfirmMode(!singleButton);
		dialog.setEnsureButton(messageEnsure, ensureListener);
		dialog.show();
	}
	//弹出"确定"和"取消"双按钮的对话框，确定和取消文本及监听器由客户决定
	public static void showTwoButtonDialog(Context context,String messageContent, boolean cancel, String ensureText, String cancelText, View.OnClickListener ensureListener, View.OnClickListener cancelListener)
	{
		CustomAlertDialog dialog;
		// Both variants use cornerRadius 17 and contentHeight 120 and differ only in button size
		// (52 by 31, or 66 by 58). The cancel variant also adds a dismiss-only button with the
		// localized cancel label, on top of the two buttons the caller supplies below.
		if(cancel)
		{
			DialogRule rule=new DialogRule();
			rule.paddingTop=16;
			rule.titleTextSize=14;
			rule.messageTextSize=13;
			rule.buttonHeight=52;
			rule.buttonWidth=31;
			rule.marginBottom=30;
			rule.marginTop=60;
			rule.cornerRadius=17;
			rule.contentWidth=78;
			rule.contentHeight=120;
			rule.paddingBottom=36;
			dialog = new CustomAlertDialog(context, rule);
			
			final CustomAlertDialog alertDialog = dialog;
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			};
			
			dialog.setCancelButton(context.getString(R.string.cancel), listener);
		}
		else
		{
			DialogRule rule=new DialogRule();
			rule.paddingTop=16;
			rule.titleTextSize=14;
			rule.messageTextSize=13;
			rule.buttonHeight=66;
			rule.buttonWidth=58;
			rule.marginBottom=30;
			rule.marginTop=60;
			rule.cornerRadius=17;
			rule.contentWidth=78;
			rule.contentHeight=120;
			rule.paddingBottom=36;
			dialog = new CustomAlertDialog(context, rule);
		}
		
		dialog.setMessage("", messageContent);
		// Confirm mode is always on here. The second button carries the caller's cancelText and
		// cancelListener.
		dialog.setConfirmMode(true);
		dialog.setEnsureButton(ensureText, ensureListener);
		dialog.setSecondButton(cancelText, cancelListener);
		dialog.show();
	}

	public static void showNoticeDialog(Context context, String title, String message, String buttonText, View.OnClickListener ensureListener, View.OnClickListener cancelListener)
	{
		CustomHomeNoticeDialog dialog = new CustomHomeNoticeDialog(context);
		dialog.setTitleAndMessage(title, message);
		dialog.setConfirmButton(buttonText, ensureListener);
		// A cancel button exists only when a cancel listener is given. Its wrapper runs the
		// caller's listener first and then dismisses, so that listener still sees the dialog open.
		if(cancelListener != null)
		{
			final CustomHomeNoticeDialog alertDialog = dialog;
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelListener.onClick(v);
					alertDialog.dismiss();
				}
			};

			dialog.setCancelButton("", listener);
		}
		dialog.show();
	}

    public static void showGenericDialog(Context context, String title, String message, View.OnClickListener ensureListener)
    {
        CustomGenericDialog dialog = new CustomGenericDialog(context);
        dialog.setTitleAndMessage(title, message);
        dialog.setConfirmButton(context.getString(R.string.ensure), ensureListener);

		// The cancel button only dismisses; the confirm button runs ensureListener as given.
		final CustomGenericDialog alertDialog = dialog;
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		};
		dialog.setCancelButton(context.getString(R.string.cancel), listener);
        dialog.show();
    }

	/**
	 * Runs after the tip delay. It cancels the shared toast and drops both shared references, so
	 * the next tip builds a new TipsView and Toast instead of reusing them.
	 */
	private static Runnable hideTipsRunnable = new Runnable() {

		@Override
		public void run() {
			if(toast != null)
			{
				toast.cancel();
				toast = null;
			}
			if(tipsView != null)
			{
				tipsView = null;
			}
		}
	};

	/**
	 * Builds a standalone tip toast without showing it and without touching the shared fields,
	 * because the local tipsView shadows the static one. The caller must call show.
	 */
	public static Toast makeTipsToast(Context context, String message, int duration, int tipsType)
	{
		Toast temp = new Toast(context);
		TipsView tipsView = new TipsView(context);
		tipsView.setTipsType(tipsType);
		tipsView.setTipsText(message);
		temp.setDuration(duration);
		temp.setView(tipsView);
		temp.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		
		return temp;
	}

	public static void showConfirmCancelDialog(Context context,String title, String message, View.OnClickListener ensureListener, View.OnClickListener cancelListener)
	{
		CustomAlertDialog dialog  = new CustomAlertDialog(context, null);
		dialog.setConfirmMode(true);
		dialog.setMessage(title, message);
		dialog.setEnsureButton(context.getString(R.string.ensure), ensureListener);
		// The cancel listener is installed as given, with no dismiss wrapper, so a null
		// cancelListener passes straight through.
		dialog.setCancelButton(context.getString(R.string.cancel), cancelListener);
		dialog.show();
	}

	/**
	 * Like showConfirmCancelDialog, but the message is not bold and the cancel button only
	 * dismisses.
	 */
	public static void showEnsureDialog(Context context, String title, String message, View.OnClickListener ensureListener)
	{
		CustomAlertDialog dialog = new CustomAlertDialog(context, null);
		dialog.setBoldMessage(false);
		dialog.setMessage(title, message);
		dialog.setConfirmMode( true );
		dialog.setEnsureButton(context.getString(R.string.ensure), ensureListener);
		final CustomAlertDialog alertDialog = dialog;
		View.OnClickListener tempListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		};
		dialog.setCancelButton(context.getString(R.string.cancel), tempListener);
		dialog.show();
	}

	/**
	 * Same buttons as showEnsureDialog, but it passes empty strings for both labels instead of the
	 * localized ensure and cancel texts.
	 */
	public static void showPlainDialog(Context context, String title, String message, View.OnClickListener ensureListener)
	{
		CustomAlertDialog dialog = new CustomAlertDialog(context, null);
		dialog.setBoldMessage(false);
		dialog.setConfirmMode(true);
		dialog.setMessage(title, message);
		dialog.setEnsureButton("", ensureListener);
		final CustomAlertDialog alertDialog = dialog;
		dialog.setCancelButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showCreateCircleDialog(Context context, String buttonText, String title, String message){
		CustomCreateCircleDialog dialog = new CustomCreateCircleDialog(context);
		dialog.setTitleAndMessage(title, message);
		// The only button dismisses. The anonymous class can use dialog directly because the local
		// is never reassigned.
		dialog.setConfirmButton(buttonText, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static CustomAlertDialog showViewDialog(Context context, View view)
	{
		// Returned so the caller can dismiss it later, since no buttons are attached here.
		CustomAlertDialog dialog = new CustomAlertDialog(context, null);
		dialog.setCustomView(view);
		dialog.show();
		return dialog;
	}
	public static void showOptionalButtonDialog(Context context,String title, String message, String buttomText, View.OnClickListener ensureListener, String cancelText, View.OnClickListener cancelListener)
	{
		CustomAlertDialog dialog = new CustomAlertDialog(context, null);
		dialog.setConfirmMode(true);
		dialog.setMessage(title, message);
		// A null ensureListener is replaced by one that just dismisses. cancelListener is used as
		// given, even when null.
		if (ensureListener == null){
			dialog.setEnsureButton(buttomText, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}else{
			dialog.setEnsureButton(buttomText,  ensureListener);
		}
		dialog.setCancelButton(cancelText, cancelListener);
		dialog.show();
	}
	public static void showNoticeWithListener(Context context, String title, String message, final View.OnClickListener listener){
		CustomHomeNoticeDialog dialog = new CustomHomeNoticeDialog(context);
		dialog.setTitleAndMessage(title, message);
		dialog.setConfirmButton("", listener);
		dialog.setCancelButton("", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showManageMemberDialog(Context context, String title, String message, View.OnClickListener listener){
		CustomManageMemberDialog dialog = new CustomManageMemberDialog(context);
		dialog.setAltConfirmStyle(true);
		dialog.setMessage(title, message);
		dialog.setConfirmButton(context.getString(R.string.ensure), listener);
		final CustomManageMemberDialog alertDialog = dialog;
		dialog.setCancelButton(context.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public static void showSimpleCreateCircleDialog(Context context, String content, String message){
		CustomCreateCircleDialog dialog = new CustomCreateCircleDialog(context);
		dialog.setTitleAndMessage(content, message);
		dialog.setConfirmButton(context.getString(R.string.ensure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public static void showTips(Context context, String tips, int duration, int type){
		showTipsWithType(context, tips, duration, type);
	}

	/**
	 * Creates the shared TipsView and Toast on first use and then reuses them. The context,
	 * duration and gravity of that first call stay in force until hideTipsRunnable clears them,
	 * and later calls change only the text, the type and the hide delay.
	 */
	public static void showTipsWithType(Context context, String tips, int duration, int type)
	{
		if(tipsView==null){
			tipsView = new TipsView(context);
		}
		// type 0 keeps the tips view's current type
		if(type != 0)
			tipsView.setTipsType(type);
		tipsView.setTipsText(tips);
		// Removing the pending hide before posting a new one restarts the timer on each tip. For
		// example, a short tip followed one second later by a long tip is cleared 3500 ms after
		// the second call, not 2000 ms after the first.
		handler.removeCallbacks(hideTipsRunnable);
		if(toast==null){
			toast = new Toast(context);
			toast.setDuration(duration);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
			toast.setView(tipsView);
		}
		// Only DURATION_SHORT and DURATION_LONG schedule a hide; these are 0 and 1, the same
		// values as Toast.LENGTH_SHORT and LENGTH_LONG. Any other duration leaves the shared toast
		// and view in place until a later short or long tip.
		if(duration == DURATION_SHORT)
			handler.postDelayed(hideTipsRunnable, 2000);
		else if(duration == DURATION_LONG)
			handler.postDelayed(hideTipsRunnable, 3500);
		toast.show();
	}

	public static void showTipsDuration(Context context, String tips, int duration)
	{
		// Type 0 keeps the tip type left by the previous call.
		showTipsWithType(context, tips, duration, 0);
	}

	/**
	 * Creates the dialog builder.
	 */
	public static AlertDialog.Builder createDialogBuilder(Context context, boolean darkBackground)
	{
		// Dialogs from this builder take their theme from the wrapped context rather than from the
		// caller's own theme.
		return new AlertDialog.Builder(new ContextThemeWrapper(context,
				getDialogTheme(darkBackground)));
	}

	/**
	 * 动态获取当前使用的style
	 */
	public static int getDialogTheme(boolean darkBackground)
	{
		int theme = 0;
		// On API 11 and later, the Holo dialog themes are found by field name through reflection;
		// older releases use Theme_Dialog directly.
		if (Build.VERSION.SDK_INT >= 11)
		{
			int light_theme = 0;
			try
			{
				Class styleClass = android.R.style.class;
				Field light_field = styleClass.getField("Theme_Holo_Light_Dialog");
				Field dark_field = styleClass.getField("Theme_Holo_Dialog");

				if(light_field != null && dark_field != null)
				{
					light_theme = light_field.getInt(null);
					theme = dark_field.getInt(null);
				}
				else
				{
					light_theme = 0;
					theme = 0;
				}
			}
			catch (Exception e)
			{
				PLog.println("getDialogTheme Exception in cn.garmevio.utils.DialogUtils");
			}finally
			{
				// Resource ids are positive, so both values above zero means both lookups
				// succeeded. Any exception above leaves at least one of them at zero and falls
				// back to Theme_Dialog; for example, a failure on the dark field keeps theme at 0.
				if (light_theme > 0 && theme > 0)
				{
					theme = darkBackground ? theme : light_theme;
				}
				else
				{
					theme = android.R.style.Theme_Dialog;
				}
			}
		}
		else
		{
			theme = android.R.style.Theme_Dialog;
		}
		return theme;
	}

	/**
	 * Layout numbers given to the CustomAlertDialog constructor. A new rule starts from these
	 * defaults, and the callers above override only some fields.
	 */
	public static class DialogRule {
		public int paddingTop=16;
		public int titleTextSize=14;
		public int messageTextSize=13;
		public int buttonHeight=52;
		public int buttonWidth=43;
		public int marginBottom=30;
		public int marginTop=60;
		public int cornerRadius=0;
		public int contentWidth = 78;
		public int contentHeight = 90;
		public int paddingBottom = 36;
	}
}
