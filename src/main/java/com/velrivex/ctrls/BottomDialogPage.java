/*
 * A deprecated bottom sheet page that slides its main container up when built, and slides it back
 * down before removing itself from the shared main layout. Callers add option buttons and a title
 * line to a vertical container. A tap on the backdrop runs whichever cancel listener is current,
 * the same one the cancel button uses. While the slide-out runs, touches and back presses are
 * swallowed so the page cannot be dismissed twice.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

/**
 * 自定义底部对话框
 *
 */
@Deprecated
public class BottomDialogPage extends BasePage 
{
	public BottomDialogPage(Context context)
	{
		super(context);
		loadPids(context);
	}

	public BottomDialogPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public BottomDialogPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		loadPids(context);
	}

	RelativeLayout mainContainer;
	TextView cancelButton;
	LinearLayout customBtnContainer;
	View.OnClickListener cancelListener;
	
	//是否禁止点击
	private boolean touchBlocked = false;
	/** 禁用事件 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Returning true without dispatching consumes every touch while blocked.
		return touchBlocked ? true : super.dispatchTouchEvent(e);
	}
	
	private void loadPids(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// The root fills the page, so taps that no child handles reach this listener.
		RelativeLayout root = (RelativeLayout)inflater.inflate(R.layout.bottom_dialog_page, null);
		root.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(cancelListener != null){
					// Reads the field at tap time, so a listener set later through
					// setOnCancleListener also handles backdrop taps.
					cancelListener.onClick(cancelButton);
				}
			}
		});
		addView(root, relativeParam);
		
		cancelButton = (TextView)findViewById(R.id.bottom_dialog__cancel);
		cancelListener = new OnClickListener(){
			@Override
			public void onClick(View v)
			{
            	// The default cancel goes through the main layout's back handling and then
            	// notifies replayListener.
            	CommunityLayout.mainLayout.onBack();
				if(replayListener != null){
					replayListener.onCancel();
				}
            }
        };
		cancelButton.setOnClickListener(cancelListener);

		customBtnContainer = (LinearLayout)findViewById(R.id.bottom_dialog_custom_btn_container);
		mainContainer = (RelativeLayout)findViewById(R.id.bottom_dialog_main_container);

		// Called from every constructor, so the slide-in starts as soon as the page is built.
		slideIn();
	}
	
	/**
	 * 取消按钮的点击事件
	 */
	public void setOnCancleListener(View.OnClickListener l){
		// Replacing the listener drops the default one, along with its replayListener
		// notification, for both the button and the backdrop.
		if(cancelButton != null){
			cancelListener = l;
			cancelButton.setOnClickListener(cancelListener);
		}
	}
	
	/**
	 * 添加次级按钮
	 * @param light：是否高亮显示
	 */
	public void addCustomBtn(String text, boolean light, View.OnClickListener l){
		// Empty text or a missing container adds nothing.
		if(customBtnContainer != null && !TextUtils.isEmpty(text)){
			
			TextView item = new TextView(getContext());
			item.setBackgroundResource(R.drawable.items_layout_bgk_selector);
			item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			item.setTextColor(getResources().getColorStateList(light ? R.color.near_top_txt_selector : R.color.dialog_item_btn_txt_selector));
			item.setGravity(Gravity.CENTER);
			item.setText(text);
			
			LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(-1, Utils.scaleDp(110));
			// Each button after the first gets a 1 px top margin separating it from the row above.
			if(customBtnContainer.getChildCount() > 0){
				linearParam.topMargin = 1;
			}
			customBtnContainer.addView(item, linearParam);
			item.setOnClickListener(l);
		}
	}
	
	/**
	 * 添加提示信息
	 */
	public void addTitle(String text){
		if(customBtnContainer != null && !TextUtils.isEmpty(text)){
			
			TextView item = new TextView(getContext());
			item.setBackgroundColor(0xFFFFFFFF);
			item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			item.setTextColor(0xA05C5C5C);
			item.setGravity(Gravity.CENTER);
			item.setText(text);
			
			LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(-1, Utils.scaleDp(110));
			if(customBtnContainer.getChildCount() > 0){
				((LinearLayout.LayoutParams)customBtnContainer.getChildAt(0).getLayoutParams()).topMargin = 1;
			}
			// The title goes in at index 0, above any buttons, and the former first row gets the 1
			// px top margin instead.
			customBtnContainer.addView(item, 0, linearParam);
		}
	}
	
	/**
	 * 从下往上滑出弹出框
	 */
	private void slideIn(){
		Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in);
		mainContainer.startAnimation(slideIn);
	}
	
	/**
	 * 从上往下收回弹出框
	 */
	public void downAnimation(){
		touchBlocked = true;
		TranslateAnimation slideOut = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_out);
		slideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				CommunityLayout.mainLayout.hidePopup(BottomDialogPage.this);
				// Touches are unblocked only after the page is hidden.
				touchBlocked = false;
			}
		});
		
		mainContainer.startAnimation(slideOut);
	}
	
	private ReplayCIrecleNoteBGListener replayListener;

	public void setReplayNoteGBlistener(ReplayCIrecleNoteBGListener listener){
		this.replayListener = listener;
	}

	public static interface ReplayCIrecleNoteBGListener{
		void onCancel();
	}

	@Override
	public boolean onBack() {
		// Back presses during the slide-out are consumed and ignored.
		if(touchBlocked){
			return true;
		}
		downAnimation();
		if(replayListener != null){
			replayListener.onCancel();
		}
		// Always reports the back press as handled.
		return true;
	}
}
