/*
 * Full-screen dialog that shows a BindPocoFrameBg card with the given avatar, account name and
 * hint, plus a back button near the bottom. The constructor stores its arguments and builds the
 * layout. The card is added invisible and a runnable is posted 200 ms later. animateIn slides the
 * card down from above, exitLoginFrame slides it off the bottom, and back presses go through the
 * back button's click listener.
 */
package cn.garmevio.shareUI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.R;
import cn.garmevio.shareWeibo.Share;
import cn.garmevio.jane.common.util.UtilsIni;

public class BindPocoDialogBg extends Dialog {

	private Context context = null;
	private RelativeLayout rootLayout = null;
	private RelativeLayout.LayoutParams frameParams = null;
	ImageView backButton = null;
	Share.ShareListener shareListener = null;
	/**
	 * Field initializers run before the constructor body, so this listener and the handler below
	 * already exist when initLayout attaches the listener and posts the runnable.
	 */
	private View.OnClickListener backClickListener = new BindPocoBackClickListener(this);

	BindPocoFrameBg frame = null;

	private int loginState = 0;
	private Bitmap bitmap;
	private String accountName;
	private String hintText;
	Share.DialogListener dialogListener;
	public BindPocoDialogBg(Context context,int theme,String text,Bitmap bitmap, String accountName,
			Share.DialogListener dialogListener,Share.ShareListener shareListener){
		super(context, theme);
		// These fields are set before initLayout because setupFrame passes hintText, bitmap,
		// accountName and shareListener on to the card.
		this.bitmap = bitmap;
		this.accountName = accountName;
		this.hintText = text;
		this.dialogListener = dialogListener;
		this.shareListener = shareListener;
		this.context  = context;
		initLayout();
	}

	private void initLayout() {
		int w = UtilsIni.getScreenW();
		int h = UtilsIni.getScreenH();

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(w, h);
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundResource(R.drawable.shareview_bg);

		setContentView(rootLayout, rootParams);
		setupFrame();
		initBackButton();
	}

	private void initBackButton(){
		frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		frameParams.bottomMargin = UtilsIni.getRealPixel(150);

		backButton = new ImageView(context);
	    backButton.setImageResource(R.drawable.choosepreviewbackbuttonimage);
		backButton.setOnClickListener(backClickListener);
		rootLayout.addView(backButton, frameParams);
	}
	
	final void animateIn(){
		AnimationSet set = new AnimationSet(true);
		frame.setVisibility(View.VISIBLE);
		// The start offset is -(height + top), which puts the card's bottom edge at the top of the
		// root layout: top 300 and height 400 give -700. getHeight and getTop are zero before
		// layout, so this must run after the card is laid out.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -frame.getHeight() - frame.getTop(), 0);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		set.addAnimation(animation);
		animation.setAnimationListener(new BindPocoEnterAnimationListener(this));
		frame.startAnimation(set);
	}

	Handler handler = new Handler();
	protected void setupFrame() {
		frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		BindPocoFrameDialogListener mb = new BindPocoFrameDialogListener(this);
		frame = new BindPocoFrameBg(context,hintText,bitmap,accountName,mb,shareListener);
		rootLayout.addView(frame, frameParams);

		frame.setVisibility(View.INVISIBLE);
		Runnable runnable = new BindPocoShowFrameRunnable(this);
		handler.postDelayed(runnable, 200);
	}
	public void exitLoginFrame(){
		AnimationSet set = new AnimationSet(true);
		// Moves the card down by screenH - top, so its top edge ends at the screen bottom: a
		// screen height of 1280 and a top of 300 give 980 px over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, UtilsIni.getScreenH() - frame.getTop());
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(300);
		set.addAnimation(animation);
		animation.setAnimationListener(new BindPocoExitAnimationListener(this));
		frame.startAnimation(set);
	}
	boolean backHandled = false;
	@Override
	public void onBackPressed() {
		// Only the first press acts, because nothing here resets the flag. While the card is
		// visible the press is handled as a tap on the back button; otherwise the default dialog
		// behavior runs.
		if(!backHandled){
			backHandled = true;
			if(backClickListener != null && frame != null && frame.getVisibility() == View.VISIBLE){
				backClickListener.onClick(backButton);
			}
			else{
				super.onBackPressed();
			}
		}
	}
}
