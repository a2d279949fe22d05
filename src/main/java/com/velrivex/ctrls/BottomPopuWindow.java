/*
 * Builds a bottom-anchored action sheet from an inflated full-screen layout that holds a vertical
 * container of caller-added buttons and message rows above a cancel row. Callers add rows first
 * and then call show, which wraps the layout in a new PopupWindow and dims the host window.
 * Tapping the backdrop or the cancel row calls dismiss. The dismiss callback notifies the
 * listener, then clears the showing flag and restores window alpha 300 ms later, so show calls
 * made during that delay are ignored.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class BottomPopuWindow{
	PopupWindow popupWindow;
	RelativeLayout rootLayout;
	LinearLayout buttonContainer;
	TextView cancelText;
	
	Context context;
	LayoutInflater inflater;
	
	OnDialogDismissListener dismissListener;

	/**
	 * Guards against stacking popups: set in show and cleared only by the delayed runnable that
	 * runs after dismissal.
	 */
	boolean showing = false;
	
	Handler handler = new Handler();
	
	public BottomPopuWindow(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		initViews();
	}
	
	private void initViews(){
		rootLayout = (RelativeLayout)inflater.inflate(R.layout.bottom_dialog_page, null);
		// A transparent root lets the dimmed host window show through around the sheet.
		rootLayout.setBackgroundColor(0);
		// The root fills the screen, so a tap on any area not covered by a child view lands here
		// and closes the sheet.
		rootLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		buttonContainer = (LinearLayout)rootLayout.findViewById(R.id.bottom_dialog_custom_btn_container);
		
		cancelText = (TextView)rootLayout.findViewById(R.id.bottom_dialog__cancel);
		cancelText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setCancelText(String text){
		// Null or empty text falls back to the built-in default label instead of leaving the row
		// blank.
		cancelText.setText(text != null && text.length()>0 ? text.toString() : "取消");
	}
	
	public void addButton(String text , boolean isImportant , OnClickListener onClickListener){
		// Empty text or a missing container adds nothing and gives no error.
		if(buttonContainer != null && !TextUtils.isEmpty(text)){
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(context.getResources().getColorStateList(isImportant ? R.color.near_top_txt_selector : R.color.dialog_item_btn_txt_selector));
			textView.setGravity(Gravity.CENTER);
			textView.setText(text);
			textView.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(110));
			// Each row after the first gets a one-pixel top margin, leaving a thin gap between
			// rows.
			if(buttonContainer.getChildCount() > 0){
				lp.topMargin = 1;
			}
			// Appending at the current child count keeps buttons in the order they were added.
			buttonContainer.addView(textView, buttonContainer.getChildCount(),lp);
			textView.setOnClickListener(onClickListener);
		}
	}
	
	public void addMessage(String text){
		addTextView(text, 15, 110);
	}
	
	public void addTextView(String text , int textSize , int h){
		if(buttonContainer != null && !TextUtils.isEmpty(text)){
			TextView messageTextView = new TextView(context);
			messageTextView.setLineSpacing(Utils.scaleDp(10), 1);
			// The size is reduced by one, so addMessage's 15 renders at 14 dip in a row of scaled
			// height 110.
			messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 1);
			messageTextView.setTextColor(0xa05c5c5c);
			messageTextView.setGravity(Gravity.CENTER);
			messageTextView.setPadding(Utils.scaleDp(28), 0, Utils.scaleDp(28), 0);
			messageTextView.setText(text);
			messageTextView.setBackgroundColor(0xFFFFFFFF);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scaleDp(h));
			// The message goes in at index 0, so the row that was first gets the one-pixel gap
			// above it. Each later message lands above the earlier ones.
			if(buttonContainer.getChildCount() > 0){
				((LinearLayout.LayoutParams)buttonContainer.getChildAt(0).getLayoutParams()).topMargin = 1;
			}
			buttonContainer.addView(messageTextView, 0,lp);
			messageTextView.setOnClickListener(null);
		}
	}
	
	public interface OnDialogDismissListener{
		public void onDialogDismiss();
	}
	
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	
	public void show(View anchorView){
		if(!showing){
			showing = true;
			// A new PopupWindow is created on every show and replaces the previous reference.
			popupWindow = new PopupWindow(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
			popupWindow.setContentView(rootLayout);
			popupWindow.setFocusable(true); 
			popupWindow.setOutsideTouchable(true); 
			// PopupWindow needs a background drawable for outside touches to dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
			// Dims the host window to 0.7 alpha while the sheet is up. It is restored to 1 only in
			// the delayed dismiss runnable.
			Utils.setWindowAlpha(Float.valueOf(0.7f), context);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(dismissListener != null){
						dismissListener.onDialogDismiss();
					}
					// For 300 ms after dismissal, showing stays true and the window stays dimmed,
					// so a show call in that span does nothing.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showing = false;
							Utils.setWindowAlpha(Float.valueOf(1f), context);
						
						}
					}, 300);
				}
			});
		}
	}
	
	public void setOnDialogDismissListener(OnDialogDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
  
}
