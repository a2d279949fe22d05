/*
 * Shows a full-screen dialog holding a page inflated from a layout resource, with text buttons
 * added at run time above a cancel action. The outer class owns the Dialog, and ContentView
 * inflates the page, finds the cancel view and both containers by id, and is exposed through
 * getContentView. A tap that reaches the page root is routed to the current cancel listener, with
 * the cancel view as its source. slideOut plays an exit animation on the main container and blocks
 * all touches until it ends, but it does not dismiss the dialog.
 */
package com.velrivex.ctrls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 * 底部选择对话框，含取消按钮
 *
 */
public class CustomBottomDialog {
	private ContentView contentView;
	private Context context;
	private Dialog dialog;

	public CustomBottomDialog( Context context) {
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.mydialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Matching the parent in both directions lets the inflated page cover the screen, so taps
		// outside the buttons land on its root.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		contentView = new ContentView(context);
		dialog.setContentView(contentView);
	}

	public void show() {
		// context must be an Activity, or the cast throws ClassCastException.
		if (context != null && !((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public ContentView getContentView() {
		return contentView;
	}

	/**
	 * 底部选择对话框，含取消按钮
	 *
	 */
	public class ContentView extends RelativeLayout {
		private LinearLayout buttonContainer;
		private TextView cancelButton;
		private RelativeLayout mainContainer;

		private View.OnClickListener cancelListener;

		/**
		 * True only between a slideOut call and the end of its animation.
		 */
		private boolean touchBlocked = false;

		public ContentView(Context context) {
			super(context);
			initViews(context);
		}

		public ContentView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initViews(context);
		}

		public ContentView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initViews(context);
		}

		// 退出动画播放期间屏蔽所有触摸
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (touchBlocked) {
				// Consuming the event here keeps it from reaching any child, so taps during the
				// exit animation do nothing.
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}

		private void initViews(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);

			RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			RelativeLayout bp = (RelativeLayout) inflater.inflate(R.layout.bottom_dialog_page, null);
			bp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads cancelListener at click time, so a listener set later through
					// setOnCancleListener also handles taps on the page root.
					if (cancelListener != null) {
						cancelListener.onClick(cancelButton);
					}
				}
			});
			addView(bp, fParams);

			cancelButton = (TextView) findViewById(R.id.bottom_dialog__cancel);
			// A no-op default, so neither the cancel view nor a tap on the page root does anything
			// until a listener is set.
			cancelListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			};
			cancelButton.setOnClickListener(cancelListener);

			buttonContainer = (LinearLayout) findViewById(R.id.bottom_dialog_custom_btn_container);
			mainContainer = (RelativeLayout) findViewById(R.id.bottom_dialog_main_container);
		}

		/**
		 * 设置取消按钮的监听
		 */
		public void setOnCancleListener(OnClickListener onCancle) {
			// Replaces both the cancel view's click handler and the target of taps on the page
			// root.
			if (cancelButton != null) {
				cancelListener = onCancle;
				cancelButton.setOnClickListener(cancelListener);
			}
		}

		/**
		 * 加入按钮
		 */
		public void addButton(String text, boolean nearTop, OnClickListener onClick) {
			// Null or empty text adds nothing.
			if (buttonContainer != null && !TextUtils.isEmpty(text)) {
				TextView tv = new TextView(getContext());
				tv.setBackgroundColor(-1);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
				tv.setTextColor(getResources().getColorStateList(
						nearTop ? R.color.near_top_txt_selector : R.color.cancel_btn_txt_selector));

				tv.setGravity(Gravity.CENTER);
				tv.setText(text);
				
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleButtonSize(110));
				// Each row after the first gets a 1 px top margin, leaving a one-pixel gap between
				// rows; -1 above is opaque white.
				if (buttonContainer.getChildCount() > 0) {
					lParams.topMargin = 1;
				}
				buttonContainer.addView(tv, lParams);

				tv.setOnClickListener(onClick);
			}
		}


		private void slideIn(){
			Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);
			mainContainer.startAnimation(slide);
		}

		public void slideOut(){
			touchBlocked = true;
			// The cast requires the animation resource to define a translate animation, or it
			// throws ClassCastException.
			TranslateAnimation slide = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
			slide.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Touches resume when the animation ends; the dialog stays open until dismiss
					// is called.
					touchBlocked = false;
				}
			});

			mainContainer.startAnimation( slide );
		}
		
	}


}
