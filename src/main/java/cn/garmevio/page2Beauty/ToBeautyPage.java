/*
 * Implements a page that slides a beauty panel in and out with translate animations and answers
 * the page framework's back key. showBeautyView drops the panel in from above. A back click,
 * routed through firstViewClickListener, slides it down with exitFirstView2, hides the first view
 * and then forwards the back press to the activity. The animating flag ties handleBack to that
 * exit, so back presses are swallowed while it is set.
 */
package cn.garmevio.page2Beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageframework.IPage;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;

public class ToBeautyPage extends RelativeLayout implements IPage{
	protected ToBeautyPage(){super(null);}
	private static String TAG = "ToBeautyPage";
	private Activity activity;
	private RelativeLayout beautyView;
	private RelativeLayout firstView;
	private View.OnClickListener firstViewClickListener;
	Context context;
	/**
	 * This field and the package-visible ones below are shared with FirstViewClickListener, which
	 * posts its two-second re-enable through handler.
	 */
	Handler handler;
	Listener listener;
	ImageButton toBeautyButton;
	CheckBox tipCheck;
	ImageView backButton;
	boolean beautyEnabled;
	private Bitmap screenBmp;
	/**
	 * Set by handleBack and cleared 50 ms after the exit animation ends.
	 */
	private boolean animating;
	boolean backPressed;


	public static interface Listener {
		void onToBeautyClicked(boolean enabled);
	}


	//显示美化界面动画
	final void showBeautyView() {
		AnimationSet animationSet = new AnimationSet(true);
		beautyView.setVisibility(View.VISIBLE);
		// Example: with top 100 and height 600, the panel starts 700 px higher and moves down to
		// its place over 500 ms. If it has not been laid out yet, both values are 0 and it appears
		// without sliding.
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0,
				- beautyView.getHeight() - beautyView.getTop() ,0);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				backButton.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		beautyView.startAnimation(animationSet);
	}

	//隐藏美化界面动画
	public void exitFirstView2() {
		PLog.a(TAG,"exitFirstView()");
		AnimationSet animationSet = new AnimationSet(true);
		// Example: a screen height of 1920 and a panel top of 100 give an 1820 px drop, which
		// brings the panel's top to the screen bottom in 300 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0,
				0,Utils.getScreenHeight() - beautyView.getTop());
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setDuration(300);
		animationSet.addAnimation(translateAnimation);

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			PLog.a(TAG,"exitFirstView()--onAnimationEnd");
			firstView.setVisibility(View.INVISIBLE);
			// After 50 ms this clears animating, and backPressed decides whether the activity gets
			// a back press.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animating = false;
					if(backPressed) {
						PLog.a(TAG, "exitFirstView()--调用onBackPressed()");
						activity.onBackPressed();
					}
				}
			},50);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		beautyView.startAnimation(animationSet);
	}

	@Override
	public boolean onActivityResumed() {
		PLog.a(TAG,"  跳转返回     onActivityResumed ---  ");
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean handleBack() {
		// A press that arrives while animating is set returns true and does nothing. Otherwise a
		// visible first view gets a simulated back click, and the method returns true. With no
		// visible first view, the method drops the listener, frees the bitmap and returns false.
		boolean result = true;

		if(animating == false)
		{
			animating = true;
			if(firstViewClickListener != null && firstView != null && firstView.getVisibility() == View.VISIBLE)
			{
				PLog.a(TAG,"mFirstView.getVisibility() == VISIBLE");
				firstViewClickListener.onClick(backButton);
				result = true;
			}else{
				firstViewClickListener = null;
				recycleScreenBmp();
				result = false;
			}
		}
		if(result){
			return true;
		}
		return false;
	}

	private void recycleScreenBmp(){
		if (screenBmp != null)
		{
			// 丢弃之前的图片
			if (screenBmp != null && !screenBmp.isRecycled())
			{
				screenBmp.recycle();
				screenBmp = null;
			}
			PLog.a(TAG, "recycledScreenBmp()");
		}
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
									  Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
