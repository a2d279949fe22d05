/*
 * Shows a full-screen page with a circular progress animation and an "uploading" label over a
 * supplied background bitmap, or a default background if none can be used. The constructor builds
 * the views and starts a background task right away. Every 500 ms that task raises a shared
 * counter from 1 to 50 and posts each value to the main thread, where setCircleProgress swaps the
 * frame image. onClose recycles the background bitmap and cancels the task.
 */
package cn.garmevio.savepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

public class UploadWorkPage extends RelativeLayout implements IPage
{
	private RelativeLayout container;
	private RelativeLayout progressLayout;
	private ImageView progressImage;
	private ImageView centerImage;
	private TextView uploadingText;

	private UploadTask uploadTask;
	/**
	 * The bitmap passed to the constructor; onClose recycles it, so the caller must not draw with
	 * it after the page is closed.
	 */
	private Bitmap backgroundBitmap = null;
	/**
	 * Holds 49 frames (indices 0–48), while the task counts up to 50; setCircleProgress clamps the
	 * index, so the last values all show the final frame.
	 */
	private int[] progressFrames = { R.drawable.business_video_progress_3, R.drawable.business_video_progress_4,
			R.drawable.business_video_progress_5, R.drawable.business_video_progress_6, R.drawable.business_video_progress_7,
			R.drawable.business_video_progress_8, R.drawable.business_video_progress_9, R.drawable.business_video_progress_10,
			R.drawable.business_video_progress_11, R.drawable.business_video_progress_12, R.drawable.business_video_progress_13,
			R.drawable.business_video_progress_14, R.drawable.business_video_progress_15, R.drawable.business_video_progress_16,
			R.drawable.business_video_progress_17, R.drawable.business_video_progress_18, R.drawable.business_video_progress_19,
			R.drawable.business_video_progress_20, R.drawable.business_video_progress_21, R.drawable.business_video_progress_22,
			R.drawable.business_video_progress_23, R.drawable.business_video_progress_24, R.drawable.business_video_progress_25,
			R.drawable.business_video_progress_26, R.drawable.business_video_progress_27, R.drawable.business_video_progress_28,
			R.drawable.business_video_progress_29, R.drawable.business_video_progress_30, R.drawable.business_video_progress_31,
			R.drawable.business_video_progress_32, R.drawable.business_video_progress_33, R.drawable.business_video_progress_34,
			R.drawable.business_video_progress_35, R.drawable.business_video_progress_36, R.drawable.business_video_progress_37,
			R.drawable.business_video_progress_38, R.drawable.business_video_progress_39, R.drawable.business_video_progress_40,
			R.drawable.business_video_progress_41, R.drawable.business_video_progress_42, R.drawable.business_video_progress_43,
			R.drawable.business_video_progress_44, R.drawable.business_video_progress_45, R.drawable.business_video_progress_46,
			R.drawable.business_video_progress_47, R.drawable.business_video_progress_48, R.drawable.business_video_progress_49,
			R.drawable.business_video_progress_49, R.drawable.business_video_progress_50, };
	/**
	 * Only the background thread changes this; the main thread sees each value as a copy passed
	 * through publishProgress.
	 */
	private int progress = 0;
	private String filePath;

	public UploadWorkPage(Context context, Bitmap bm, String filePath)
	{
		super(context);
		backgroundBitmap = bm;
		this.filePath = filePath;
		initViews();
		// Starting the task here means the animation begins as soon as the page is built; onClose
		// is the only place that stops it.
		uploadTask = new UploadTask();
		uploadTask.execute();
	}

	private void initViews()
	{
		// A recycled bitmap cannot be drawn, so that case falls back to the bundled background,
		// the same as a null bitmap.
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		}else
		{
			setBackgroundResource(R.drawable.intro_page_bg);
		}
		// A wrap-content wrapper centred in the page keeps the ring and the label centred together
		// as one group.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		container = new  RelativeLayout(getContext());
		addView(container, lp);
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressLayout = new RelativeLayout(getContext());
		// The label's BELOW rule further down refers to this id, so the two values must stay equal
		// or the label loses its position under the ring.
		progressLayout.setId(1000);
		container.addView(progressLayout, lp);
		
		lp = new LayoutParams(Utils.getRealPixel(176), Utils.getRealPixel(176));
		progressImage = new ImageView(getContext());
		progressLayout.addView(progressImage, lp);
		// Frame 0 is shown until the first update arrives, about 500 ms after the task starts.
		progressImage.setImageResource(progressFrames[0]);
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		centerImage = new ImageView(getContext());
		progressLayout.addView(centerImage,lp);
		
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = Utils.getRealPixel(20);
		lp.addRule(RelativeLayout.BELOW, 1000);
		lp.addRule(CENTER_HORIZONTAL);
		uploadingText = new TextView(getContext());
		container.addView(uploadingText, lp);
		uploadingText.setText(R.string.cloudalbumconfiginit1_uploading);
		uploadingText.setTextColor(0xffffffff);
		uploadingText.setTextSize(15);
	}
	
	/**
	 * 设置进度条
	 */
	public void setCircleProgress(int progress)
	{
		// Example: a value of 50 becomes 48, the last index; only the upper bound is clamped, so a
		// negative value would index outside the array.
		if(progress >= progressFrames.length)
		{
			progress = progressFrames.length - 1;
		}
		progressImage.setImageResource(progressFrames[progress]);
	}
	
	/**
	 * This hook and each activity hook below return false without doing anything; the page has no
	 * state tied to them.
	 */
	@Override
	public boolean handleBack()
	{
		return false;
	}

	@Override
	public void onRestore()
	{
		
	}

	@Override
	public void onClose()
	{
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			// Setting the field to null after recycling means a second onClose skips the bitmap,
			// because the guard above fails.
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		// Passing true interrupts the background thread if it is blocked in sleep.
		uploadTask.cancel(true);
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
	
	private class UploadTask extends AsyncTask<Void, Integer, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			// Fifty steps of 500 ms each make the animation last about 25 seconds; the counter is
			// raised before the sleep, so the first value published is 1.
			while(progress < 50){
				progress ++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// publishProgress hands the value to the main thread, where onProgressUpdate can
				// safely touch the ImageView.
				publishProgress(new Integer(progress));
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Each publishProgress call sends exactly one value, so only index 0 is read.
			int curProgress = values[0];
			setCircleProgress(curProgress);
		}
		
	}

}
