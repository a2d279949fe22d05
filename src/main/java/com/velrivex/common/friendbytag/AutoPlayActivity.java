package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velrivex.ctrls.AutoPlayVideoView;

import cn.garmevio.communitylib.R;

/** Full-screen player of one video, started with a VideoPlayInfo in the "VIDEOINFO" extra. */
public class AutoPlayActivity extends Activity {

	private AutoPlayVideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoPlayInfo info = getIntent().getExtras() == null ? null
				: (VideoPlayInfo) getIntent().getExtras().getSerializable("VIDEOINFO");
		if (info == null || info.Path == null) {
			finish();
			return;
		}
		videoView = new AutoPlayVideoView(this);
		videoView.setVoiceVisable(info.VoiceVisable);
		videoView.setIsFixTime(info.FixTime);
		videoView.setFinishBtnEnable(info.FinishBtnEnable);
		videoView.setFinishListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		setContentView(videoView);
		videoView.setPath(info.Path);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoView != null) videoView.onStart();
	}

	@Override
	protected void onPause() {
		if (videoView != null) videoView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.onClose();
			videoView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/** Leaves the player with the same fade it was opened with. */
	public void closeActivity() {
		finish();
		overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
	}
}
