/*
 * Shows a full-screen progress page that runs one template job on a background thread, then shows
 * a success or failure icon and message and closes itself. The job is a cache clear or a template
 * reload, chosen by resetMode. The constructor builds the views and starts the job at once, so the
 * job begins as soon as the page is created. Both jobs report through a ThreadHandlerCallback
 * whose handlers route to onSuccess or onFailure. Those schedule a delayed back press on the
 * shared Handler and set finished, which handleBack reads to decide its result.
 */
package cn.garmevio.pageSetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.util.AnimationUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

/**
 * 模板清理和重置页面
 */


@SuppressLint("ViewConstructor")
public class CacheSettingStatePage extends RelativeLayout implements IPage {

	/**
	 * Id given to the loading image so that the message text can be placed BELOW it inside the
	 * inner RelativeLayout.
	 */
	private static final int viewId = 2;

	private ImageView loadingView;
	private TextView messageView;
	private Context context;

	private boolean resetMode = false;
	private boolean finished = false;
	/**
	 * Created on the thread that builds the page; it delays the automatic close after a result is
	 * shown.
	 */
	private Handler handler = new Handler();

	public CacheSettingStatePage(Context context, Bitmap bk, boolean resetMode) {
		super(context);
		this.context = context;
		this.resetMode = resetMode;
		// A background is set only when the filtered drawable is non-null; otherwise the layout
		// keeps its default background.
		Drawable drawable = Utils.toFilteredDrawableC(bk);
		if(drawable != null){
			ViewCompat.setBackground(this, drawable);
		}
		// The layout must exist first, because startOperation touches loadingView and messageView.
		buildLayout();
		startOperation();
	}

	private void startOperation(){
		loadingView.clearAnimation();
		loadingView.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
		if(resetMode){
			messageView.setText("正在重置");
		}
		else{
			messageView.setText("正在清除缓存");
		}
		messageView.setVisibility(VISIBLE);

		// Spins the loading image at 500 ms per cycle until a result handler clears the animation.
		AnimationUtils.startLoopAnimation(loadingView, 500, -1);

		if(resetMode){
			resetTemplates();
		}
		else{
			clearCache();
		}

	}

	public void clearCache(){
		final ThreadHandlerCallback callback = new ThreadHandlerCallback() {
			@Override
			public void onSuccess(Object[] param) {
				CacheSettingStatePage.this.onSuccess();
			}

			@Override
			public void onFail(Object[] param) {
				CacheSettingStatePage.this.onFailure();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				TemplateManager.clearTemplates();
				// Reports SUCCESS once clearTemplates returns, and the callback routes that to the
				// page's onSuccess.
				callback.notifyResult(ThreadHandlerCallback.State.SUCCESS);
			}
		}).start();
	}

	public void resetTemplates(){
		final ThreadHandlerCallback callback = new ThreadHandlerCallback() {
			@Override
			public void onSuccess(Object[] param) {
				CacheSettingStatePage.this.onSuccess();
			}

			@Override
			public void onFail(Object[] param) {
				CacheSettingStatePage.this.onFailure();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reloads using the page's context and, like clearCache, reports SUCCESS after the
				// call returns.
				TemplateManager.reloadTemplates(context);
				callback.notifyResult(ThreadHandlerCallback.State.SUCCESS);
			}
		}).start();
	}

	private void onSuccess(){
		loadingView.clearAnimation();
		loadingView.setAnimation(null);
		loadingView.setImageResource(R.drawable.share_state_success);
		messageView.setVisibility(VISIBLE);
		if(resetMode){
			messageView.setText("重置成功");
		}
		else{
			messageView.setText("清除成功！");
		}

		// The result stays on screen for 800 ms. finished is set before onBackPressed so that
		// handleBack returns false during that back press.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finished = true;
				MainActivity.instance.onBackPressed();
			}
		}, 800);

	}

	private void onFailure(){
		loadingView.clearAnimation();
		loadingView.setImageResource(R.drawable.share_state_fail);
		messageView.setVisibility(VISIBLE);
		if(resetMode){
			messageView.setText("重置失败");
		}
		else{
			messageView.setText("清除失败！");
		}

		// Same close path as onSuccess, but after 500 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finished = true;
				MainActivity.instance.onBackPressed();
			}
		}, 500);
	}

	private void buildLayout(){
		RelativeLayout.LayoutParams params;
		int imageWidth;

		{
			// An inner layout centered in the page holds the image and the text as one group.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			RelativeLayout relativeLayout = new RelativeLayout(context);
			this.addView(relativeLayout, params);

			{
				imageWidth = Utils.scaleDimension(225);
				params = new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT);
				params.addRule(CENTER_HORIZONTAL);
				loadingView = new ImageView(context);
				loadingView.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
				loadingView.setId(viewId);
				relativeLayout.addView(loadingView, params);
			}

			{
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(CENTER_HORIZONTAL);
				params.addRule(BELOW, viewId);
				// The text sits 120 scaled units below the image, which is 225 scaled units wide.
				params.topMargin = Utils.scaleDimension(120);
				messageView = new TextView(context);
				messageView.setText("");
				messageView.setTextSize(17);
				messageView.setTextColor(0xffffffff);
				relativeLayout.addView(messageView, params);
			}

			relativeLayout.setVisibility(VISIBLE);
			relativeLayout.setClickable(false);

		}

	}

	@Override
	public void onClose() {

	}

	@Override
	public boolean handleBack() {
		// Returns true while the job runs or its result is still showing, and false once the
		// delayed close has set finished.
		return !finished;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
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
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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
