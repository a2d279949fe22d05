/*
 * Progress dialog content: a fixed-size centered box holds an arc progress bar, a message and a
 * cancel text. setTimer drives the arc from a countdown so progress creeps up while waiting. The
 * timer never fills the arc on its own; finishing, by timeout or setFinish, leaves it at 0.9, and
 * cancelTimer stops it without touching the arc.
 */
package com.velrivex.ctrls.dialogview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.utils.Utils;

public class PublishDialogView extends RelativeLayout{
	private LayoutInflater inflater;
	private LinearLayout container;
	private ArcProgressBar arcProgressBar;
	private TextView contentText;
	private TextView cancelText;
	private CountDownTimer timer;

	public PublishDialogView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context){
		container=new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(Utils.scaleDp(568),Utils.scaleDp(308));
		layoutParams.addRule(CENTER_IN_PARENT);
		container.setBackgroundResource(R.drawable.custom_dialog_bg);
		addView(container,layoutParams);

		arcProgressBar=new ArcProgressBar(context);
		// The default arc color is replaced by the theme color whenever Utils.getThemeColor
		// returns non-zero.
		arcProgressBar.setArcColor(0xFF96A8D0);
		if(Utils.getThemeColor()!= 0)
			arcProgressBar.setArcColor(Utils.getThemeColor());
		arcProgressBar.setStrokeWidth(Utils.scaleDp(3));
		arcProgressBar.setArcBackgroudColor(0x20000000);
		arcProgressBar.setRadius(Utils.scaleDp(38));
		LinearLayout.LayoutParams lineLayout=new LinearLayout.LayoutParams(Utils.scaleDp(80),Utils.scaleDp(80));
		lineLayout.bottomMargin= Utils.scaleDp(28);
		lineLayout.topMargin=Utils.scaleDp(52);
		lineLayout.gravity= Gravity.CENTER_HORIZONTAL;
		container.addView(arcProgressBar,lineLayout);

		contentText=new TextView(context);
		LinearLayout.LayoutParams lineLayout1=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lineLayout1.gravity= Gravity.CENTER_HORIZONTAL;
		contentText.setTextColor(0xff333333);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		contentText.setText(R.string.publish_show_page_dialog_content_text);
		container.addView(contentText,lineLayout1);

		cancelText=new TextView(context);
		LinearLayout.LayoutParams lineLayout2=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		cancelText.setTextColor(0xff999999);
		lineLayout2.topMargin= Utils.scaleDp(42);
		cancelText.setGravity(Gravity.CENTER);
		cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		cancelText.setText(R.string.circle_cre_cancle);
		cancelText.getPaint().setFakeBoldText(true);
		container.addView(cancelText,lineLayout2);
	}

	public void setProgress(float now,float max){
		arcProgressBar.setProgress(now,max);
	}
	public void setProgress(float now){
		arcProgressBar.setProgress(now);
	}

	public void setOnCancelClickListener(View.OnClickListener listener){
		cancelText.setOnClickListener(listener);
	}
	/**
	 * Each call creates and starts a new timer and only the newest is kept in the field, so an
	 * earlier one is no longer reachable by cancelTimer or setFinish.
	 */
	public void setTimer(final int finishSeconds){
		//上传进度
		timer = new CountDownTimer(finishSeconds*1000, 10) {
			@Override
			public void onTick(long arg0) {
				// Dividing by finishSeconds+1 keeps progress below one: with finishSeconds 9 the
				// last tick gives at most 9000/10000 = 0.9, the same value set on finish.
				float progress = (float) ((finishSeconds*1000 - arg0)) / (float) ((finishSeconds+1)* 1000);
				arcProgressBar.setProgress(progress);

			}

			@Override
			public void onFinish() {
				arcProgressBar.setProgress(0.9f);
			}
		};
		timer.start();
	}

	/**
	 * Stops the countdown, then runs the finish callback directly.
	 */
	public void setFinish(){
		if(timer!=null){
			timer.cancel();
			// onFinish is called by hand because a cancelled timer does not call it.
			timer.onFinish();
		}
	}

	public void cancelTimer(){
		if(timer!=null){
			timer.cancel();
		}
	}

}
