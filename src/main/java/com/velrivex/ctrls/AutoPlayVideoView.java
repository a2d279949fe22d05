/*
 * Wraps a VideoView in a page that plays either a local file or a network video streamed through
 * an HttpProxyCacheServer, and restarts it on completion so it loops. While the player prepares, a
 * first-frame image loaded through DnImg and a spinning loading icon cover the video. The info
 * listener (API 18 and up) or onPrepared (below that) hides them once frames render. A Handler
 * drives a countdown shown beside a mute button, and both share the duration, minutes, seconds and
 * voiceOn fields. The host calls onPause, onStart and onClose to pause, restart and release the
 * player, the proxy and pending Handler tasks.
 */
package com.velrivex.ctrls;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.AutoPlayActivity;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;

/**
 * 对视频播放的封装
 * 注意：关闭页面的时候，要调用onClose
 *      暂停页面的时候，要手动调用onPause
 *      返回重新播放的时候，要手动调用onStart
 */
public class AutoPlayVideoView extends BasePage{
    /**
     * Created only for network paths in setPath; onClose shuts it down and clears it.
     */
    HttpProxyCacheServer proxyServer;
    String path;	//视频的路径（本地和网络）
    Context context;
    LayoutInflater inflater;
    
    LinearLayout contentLayout;	//整个视图的容器
    RelativeLayout titleBar;	//标题栏（关闭按钮 + 完成按钮）
    ImageView backButton;	//标题栏的返回按钮
    TextView finishButton;	//标题栏的完成按钮
    RelativeLayout videoContainer;	//保存VideoView、第一帧、Loading的容器
    LinearLayout voiceContainer;	//音量按钮和时间的容器
	VideoView videoView;	//视频播放控件
	/**
	 * Captured in onPrepared, so it is null until the video is prepared; uses outside the player
	 * callbacks check for null first.
	 */
	MediaPlayer mediaPlayer;	//视频播放器
	
	LinearLayout.LayoutParams linearParams;	//线性布局的参数
	/**
	 * Shared scratch field reassigned by every layout step; each method reads a view's current
	 * params into it before changing them, so its value between calls means nothing.
	 */
	RelativeLayout.LayoutParams relativeParams;	//相对布局的参数
	
	ImageView firstFrameView;	//视频的第一帧，用于播放器loading过程的过度
	DnImg firstFrameLoader;
	
	ImageView loadingIcon;	//视频loading过程的显示
	
	ImageView voiceButton;	//音量按钮
	TextView timeText;	//时间文字
	
	/**
	 * Bound to the looper of the thread that builds the view; DnImg results are posted through it
	 * before touching views, and countdownTask reschedules itself on it.
	 */
	Handler handler = new Handler();	//用于播放时间的实时更新
	ProgressDialog progressDialog;
	
	Format timeFormat = new DecimalFormat("00");
	
	/**
	 * Set once frames render (or on prepare below API 18) and cleared when buffering starts;
	 * setFirstFrame checks it so a late image does not cover video that is already playing.
	 */
	boolean bufferReady = false;	//是否缓冲完毕，准备开始播放了
	boolean loadingStarted = false;	//是否开始显示loading动画
	boolean voiceOn = true;	//是否打开声音
	/**
	 * When true, updateTime nudges the displayed seconds as traced there.
	 */
	boolean fixTime = true;	//是否要修正时间的偏差

	int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
	int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Also the cache directory given to the proxy in getProxy, and the folder deleteTempFiles
	 * clears after errors.
	 */
	String cachePath = Utils.getExternalStoragePath() + Constant.localPageVideoCacheDir;
	
	public AutoPlayVideoView(Context context) {
		super(context);
		
		this.context = context;
		
		initLayout();
	}

	private void initLayout() {
		setBackgroundColor(0xff000000);
		
		inflater = LayoutInflater.from(context);
		
		//1.存放所有容器的容器
		contentLayout = new LinearLayout(context);
		relativeParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Fills the page, so the title bar and the video container stack vertically inside it.
		addView(contentLayout, relativeParams);
		
		//2.标题栏
		titleBar = (RelativeLayout)inflater.inflate(R.layout.video_preview_title_bar, null);
		linearParams = new LinearLayout.LayoutParams(matchParent, Utils.scaleWidthPx(96));
		// Hidden until setIsShowTitle(true).
		titleBar.setVisibility(View.GONE);
		contentLayout.addView(titleBar, linearParams);
		//标题栏的返回按钮
		backButton = (ImageView)titleBar.findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this page as a popup of the shared main layout.
				CommunityLayout.mainLayout.hidePopup(AutoPlayVideoView.this);
			}
		});
		//标题栏的完成按钮
		finishButton = (TextView)titleBar.findViewById(R.id.finish);
		
		//3.视频播放容器
		videoContainer = new RelativeLayout(context);
		linearParams = new LinearLayout.LayoutParams(matchParent, matchParent);
		contentLayout.addView(videoContainer, linearParams);
		//3.1.视频播放控件
		relativeParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Must run before addView because it is what creates videoView.
		initVideoView();
		videoContainer.addView(videoView, relativeParams);
		//3.2.音量按钮和时间的容器
		voiceContainer = new LinearLayout(context);
		// INVISIBLE rather than GONE; showVoiceBar shows it only after the player is prepared.
		voiceContainer.setVisibility(View.INVISIBLE);
		relativeParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		videoContainer.addView(voiceContainer, relativeParams);
		//音量按钮
		voiceButton = new ImageView(context);
		linearParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		linearParams.leftMargin = Utils.scaleDp(10);
		voiceButton.setBackgroundResource(R.drawable.voice_on_icon);
		voiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(voiceOn){
					voiceButton.setBackgroundResource(R.drawable.voice_off_icon);
					if(mediaPlayer != null){
						mediaPlayer.setVolume(0, 0);
					}
				}else{
					voiceButton.setBackgroundResource(R.drawable.voice_on_icon);
					if(mediaPlayer != null){
						mediaPlayer.setVolume(1, 1);
					}
				}
				// The flag flips after the volume change, so later startPlayback and onStart calls
				// reapply the chosen state.
				voiceOn = !voiceOn;
			}
		});
		voiceContainer.addView(voiceButton, linearParams);	
		//时间显示
		timeText = new TextView(context);
		linearParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
		linearParams.leftMargin = Utils.scaleDp(2);
		linearParams.gravity = Gravity.CENTER_VERTICAL;
		timeText.setTextColor(0xffffffff);
		timeText.setGravity(Gravity.CENTER);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		timeText.setShadowLayer(10, 0, 0, 0x70000000);	
		voiceContainer.addView(timeText, linearParams);
		
		//3.3.视频播放文件的第一帧
		firstFrameView = new ImageView(context);
		// The id lets showVoiceBar and positionLoading align their views to this frame through
		// RelativeLayout rules.
		firstFrameView.setId(R.id.autoplay_firstframe);
		firstFrameView.setScaleType(ScaleType.CENTER_CROP);
		relativeParams = new RelativeLayout.LayoutParams(matchParent, matchParent);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after the VideoView, so it is drawn on top of it until hideFirstFrame fades it
		// out.
		videoContainer.addView(firstFrameView, relativeParams);
		
		//3.4.loading
		
		loadingIcon = new ImageView(context);
		loadingIcon.setVisibility(View.INVISIBLE);
		loadingIcon.setImageResource(R.drawable.video_loading_icon);
		relativeParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		videoContainer.addView(loadingIcon, relativeParams);
	}
	
	public void setFirstFrame(String path){
		if(!TextUtils.isEmpty(path)){
			firstFrameLoader = new DnImg();
			// Passes 640 as the size on screens whose short side exceeds 720, and 440 otherwise.
			firstFrameLoader.loadImage(path, Utils.shortSide > 720 ? 640 : 440, new DnImg.OnDnImgListener() {
				@Override
				public void onProgress(String url, int loadedSize, int totalSize) {
				}
				
				@Override
				public void onLoaded(String url, String file, final Bitmap bmp) {
					// View changes are posted to the handler so they run on its looper thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(bmp != null && firstFrameView != null){
								int w = bmp.getWidth();
								int h = bmp.getHeight();
								float ratio = h * 1.0f / w;	//高/宽
								relativeParams = (RelativeLayout.LayoutParams)firstFrameView.getLayoutParams();
								// Keeps the bitmap's aspect ratio at short-side width: a 640x360
								// bitmap gives ratio 0.5625, and with a short side of 1080 the
								// height becomes 607.
								relativeParams.height = (int)(ratio * Utils.shortSide);
								firstFrameView.setLayoutParams(relativeParams);
								positionLoading();
								// If playback already rendered, only the resized height is
								// applied.
								if(!bufferReady){
									firstFrameView.setImageBitmap(bmp);
									showLoading();
								}
							}
						}
					});
				}
				
			});
		}
	}
	
	private void initVideoView() {
		videoView = new VideoView(context);
		videoView.setId(R.id.autoplay_surfaceview);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer m) {
				// VideoView has no volume control, so the player is kept for setVolume and
				// getDuration.
				mediaPlayer = m;
				startPlayback();
				showVoiceBar();
				positionLoading();
				// Below API 18 no info listener is registered, so preparation alone counts as the
				// start of rendering.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
					bufferReady = true;
					hideFirstFrame();
					hideLoading();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					// Starting again from the completion callback makes the video loop; a failure
					// clears partial cache files and closes the hosting activity.
					startPlayback();
				} catch (Exception e) {
					e.printStackTrace();
					deleteTempFiles(cachePath);
					DialogUtils.showTipsDuration(getContext(), "播放出错", Toast.LENGTH_SHORT);
					((AutoPlayActivity)context).closeActivity();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Deletes partial .download files from the cache folder, shows a tip, then casts
				// the context to AutoPlayActivity to close it.
				deleteTempFiles(cachePath);
				DialogUtils.showTipsDuration(getContext(), "播放器出错", Toast.LENGTH_SHORT);
				((AutoPlayActivity)context).closeActivity();
				// Returning true marks the error as handled, so VideoView adds no handling of its
				// own.
				return true;
			}
		});
		//缓冲监听
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what){
						case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
							bufferReady = true;
							hideFirstFrame();
							hideLoading();
							Log.i("setOnInfoListener", "开始播放");
							break;
						// A stall shows the loading icon and stops the countdown, so the displayed
						// time does not run ahead of the video.
						case MediaPlayer.MEDIA_INFO_BUFFERING_START:
							bufferReady = false;
							showLoading();
							handler.removeCallbacks(countdownTask);
							Log.i("setOnInfoListener", "正在缓冲。。。");
							break;		
						case MediaPlayer.MEDIA_INFO_BUFFERING_END:
							bufferReady = true;
							hideFirstFrame();
							hideLoading();
							Log.i("setOnInfoListener", "缓冲完成");
							// Resumes the countdown half a second after buffering ends.
							handler.postDelayed(countdownTask, 500);
							break;
					}
					return false;
				}
			});
		}
	}
	
	private void hideFirstFrame(){
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0f);
		alpha.setDuration(30);
		// fillAfter holds the view at zero alpha after the 30 ms fade, until onAnimationEnd makes
		// it INVISIBLE.
		alpha.setFillAfter(true);
		firstFrameView.startAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				firstFrameView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	private void deleteTempFiles(String path){
		try{
			ArrayList<File> files = new ArrayList<>();
			// Collects only the files directly in the folder; subfolders are not searched.
			collectFiles(files, path);

			for(int i = 0; i < files.size(); i ++){
				File file = files.get(i);
				String filename = file.getName();
				// Only names ending in .download are deleted; finished .cmp4 cache files stay.
				if(filename.endsWith(".download")){
					Log.i("deleteFile", filename);
					file.delete();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void collectFiles(ArrayList<File> list, String path) {
		File[] files = new File(path).listFiles();
		for(int i = 0; i < files.length; i ++) {
			File f = files[i];
			if(f.isFile()){
				list.add(f);
			}
		}
	}

	private void startPlayback(){
		// Volume is reapplied on each start so the mute choice survives looping.
		mediaPlayer.start();
		//设置音量
		if(voiceOn){
			mediaPlayer.setVolume(1, 1);
		}else{
			mediaPlayer.setVolume(0, 0);
		}
		//更新时间
		duration = mediaPlayer.getDuration();
		updateTime();
		handler.removeCallbacks(countdownTask);
		// Removing first leaves a single pending countdown; the first tick comes one second after
		// start.
		handler.postDelayed(countdownTask, 1000);
	}
	
	//显示声音按钮和时间
	private void showVoiceBar() {
		voiceContainer.setVisibility(View.VISIBLE);
		relativeParams = (RelativeLayout.LayoutParams)voiceContainer.getLayoutParams();
		// Pins the bar to the top edge of the first-frame view, 10 dp down; an INVISIBLE frame
		// still takes up layout, so the bar keeps its place after the fade.
		relativeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.autoplay_firstframe);
		relativeParams.topMargin = Utils.scaleDp(10);
		voiceContainer.setLayoutParams(relativeParams);
	}
	
	public void setVoiceVisable(boolean visable){
		voiceButton.setVisibility(visable ? View.VISIBLE : View.GONE);
		// With the mute button gone, the time text gets a 20 dp left margin in its place.
		if(!visable){
			linearParams = (LinearLayout.LayoutParams)timeText.getLayoutParams();
			linearParams.leftMargin = Utils.scaleDp(20);
			timeText.setLayoutParams(linearParams);
		}
	}
	
	private void positionLoading(){
		relativeParams = (RelativeLayout.LayoutParams)loadingIcon.getLayoutParams();
		// Places the icon 20 dp in from the top-left corner of the first-frame view; setFirstFrame
		// calls this again after resizing the frame.
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.autoplay_firstframe);
		relativeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.autoplay_firstframe);
		relativeParams.topMargin = Utils.scaleDp(20);
		relativeParams.leftMargin = Utils.scaleDp(20);
		loadingIcon.setLayoutParams(relativeParams);
	}
	
	private void showLoading() {
		// The guard keeps repeated calls from restarting the spin; hideLoading clears it.
		if(!loadingStarted){
			loadingStarted = true;
			loadingIcon.setVisibility(View.VISIBLE);
			RotateAnimation rotateAnim = new RotateAnimation(0, 360,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setDuration(1000);
			// One full turn per second around the icon's centre, repeating until hideLoading
			// clears the animation.
			rotateAnim.setRepeatCount(Animation.INFINITE);
			rotateAnim.setInterpolator(new LinearInterpolator());
			loadingIcon.startAnimation(rotateAnim);
		}
	}
	
	private void hideLoading(){
		loadingStarted = false;
		loadingIcon.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
	}
	
	public void setIsFixTime(boolean b){
		this.fixTime = b;
	}
	
	public void setIsShowTitle(boolean b){
		titleBar.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	
	public void setFinishBtnEnable(boolean enable){
		if(!enable){
			finishButton.setAlpha(0.7f);
			finishButton.setEnabled(false);
		}else{
			finishButton.setAlpha(1.0f);
			finishButton.setEnabled(true);
		}
	}
	
	public void setFinishListener(OnClickListener l){
		finishButton.setOnClickListener(l);
	}
	
	private HttpProxyCacheServer getProxy() {
		// The cache is capped at 1024*1024*1024 bytes (1 GiB) in cachePath, with file names from
		// MyFileNameGenerator.
		return new HttpProxyCacheServer.Builder(context).fileNameGenerator(new MyFileNameGenerator()).
				maxCacheSize(1024 * 1024 * 1024).cacheDirectory(new File(cachePath)).build();
	}

	class MyFileNameGenerator implements FileNameGenerator {
		@Override
		public String generate(String url) {
			// Names each cached video by the MD5 hex of its URL plus .cmp4, so the same URL always
			// maps to the same cache file.
			return Utils.md5Hex(url) + ".cmp4";
		}
	}

	public void setPath(String path) {
		File file = new File(path);
		// A path naming an existing file is played directly; anything else is treated as a URL and
		// routed through a new proxy.
		if (file != null && file.exists()) {
			this.path =  path;
			videoView.setVideoPath(this.path);
			videoView.requestFocus();
		} else{
			// Only shows tips; playback setup goes on even with no network.
			checkNetwork();
			try{
				proxyServer = getProxy();
				// VideoView reads the proxy's local URL, and the proxy fetches and caches the
				// original.
				this.path = proxyServer.getProxyUrl(path);
				videoView.setVideoPath(this.path);
				videoView.requestFocus();
			}catch (Exception e){
				e.printStackTrace();
				deleteTempFiles(cachePath);
				DialogUtils.showTipsDuration(getContext(), "读取视频失败", Toast.LENGTH_SHORT);
			}
		}
	}

	private void checkNetwork(){
		// Setting the shared CommunityLayout.enabled flag makes later pages skip the mobile-data
		// tip unless something clears it.
		if(!Utils.isWifiConnected() && !CommunityLayout.enabled && Utils.isNetworkAvailable(getContext())){
			CommunityLayout.enabled = true;
			DialogUtils.showTipsDuration(getContext(), "您正在使用流量观看视频", Toast.LENGTH_SHORT);
		}
		if(!Utils.isNetworkAvailable(getContext())){
			DialogUtils.showTipsDuration(getContext(), "网络不给力,请稍后再试", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Filled by updateTime from the player and counted down by countdownTask.
	 */
	int duration;	//总播放时间(毫秒)
	int seconds = 0;	//播放时间（秒）
	int minutes = 0;	//播放时间（分）
	//计时器
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			seconds --;
			if(seconds < 0){
				seconds = 0;
				// The repost below undoes this removal, so the task keeps ticking and holds 00:00
				// once time runs out.
				handler.removeCallbacks(countdownTask);
				if(minutes > 0){
					minutes --;
					seconds = 59;
				}
			}
			timeText.setText(timeFormat.format(minutes) + ":" + timeFormat.format(seconds));
			handler.postDelayed(countdownTask, 1000);
		}
	};
	
	void updateTime(){
		if(fixTime){
			// Example: 75400 ms rounds to 75 s, leaving 15 seconds, trimmed to 14; minutes is
			// 75400/60000 = 1, so 01:14 shows, or 01:15 without fixTime; values under 2 are raised
			// by one.
			seconds = Math.round(duration * 1.0f / 1000) % 60;
			if(seconds > 10){
				seconds --;
			}
			if(seconds < 2){
				seconds ++;
			}
		}else{
			seconds = Math.round(duration * 1.0f / 1000) % 60;
		}
		minutes = duration / 60000;
		timeText.setText(timeFormat.format(minutes) + ":" + timeFormat.format(seconds));
	}
	
	@Override
	public void onPause() {
		try{
			// Stops the countdown and resets the text to the full length, which matches onStart
			// restarting from position 0.
			handler.removeCallbacks(countdownTask);
			updateTime();
			if(videoView != null){
				videoView.pause();
				if(mediaPlayer != null){
					// Muted on pause; voiceOn is unchanged, so onStart restores the chosen volume.
					mediaPlayer.setVolume(0, 0);
				}

			}
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		try{
			if(videoView != null){
				// Always restarts from the beginning rather than resuming.
				videoView.seekTo(0);
				videoView.start();
				handler.removeCallbacks(countdownTask);
				handler.postDelayed(countdownTask, 1000);
				if(mediaPlayer != null){
					if(voiceOn){
						mediaPlayer.setVolume(1, 1);
					}else{
						mediaPlayer.setVolume(0, 0);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onStart();
	}
	
	@Override
	public void onClose() {
		// Stops the proxy server so it no longer serves or caches this video.
		if(proxyServer != null){
			proxyServer.shutdown();
			proxyServer = null;
		}
		try{
			videoView.pause();
			// Once videoView is null, later onPause and onStart calls skip their work through
			// their null checks.
			videoView = null;
		}catch (Exception e){
			e.printStackTrace();
		}
		if(firstFrameLoader != null){
			firstFrameLoader.stopAll();
		}
		if(firstFrameView != null){
			firstFrameView.setImageBitmap(null);
			firstFrameView = null;
		}
		// A null token removes every pending task on the handler, including countdownTask and any
		// queued first-frame update.
		handler.removeCallbacksAndMessages(null);
		super.onClose();
	}
}
