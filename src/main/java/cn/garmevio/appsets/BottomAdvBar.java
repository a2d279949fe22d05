/*
 * Shows one banner ad at the bottom of a page, either as a GIF or as a width-scaled still image,
 * and opens its link when tapped. init builds both child views, shows the cached ad from
 * MainAdSingleton, and then, unless the app is ad-free, starts a worker thread that fetches a
 * recommended ad and posts the result to messageHandler on the view's thread. picPath, clickUrl
 * and the two monitor lists are shared by the loader, the handler and the click listener. Each
 * later load replaces them.
 */
package cn.garmevio.appsets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.adsense.actualtime.ActualTimeAdData;
import cn.garmevio.adsense.entity.MainAdInformation;
import cn.garmevio.adsense.mainad.MainAdSingleton;
import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.config.Configure;
import cn.garmevio.gif.GifView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jsonBean.AtAdBean;
import cn.garmevio.statistics.TongJi;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class BottomAdvBar extends RelativeLayout
{
	/**
	 * Message codes from the worker thread. MSG_LOCAL_AD means the fetched image file name matches
	 * the cached one, so only the link and monitors change. MSG_NET_AD means a new image was
	 * downloaded.
	 */
	private static final int MSG_LOCAL_AD = 11;
	private static final int MSG_NET_AD = 22;

	/**
	 * Static, so every instance shares it. getLocalData sets it false when no cached image can be
	 * shown and passes that value to the callback.
	 */
	public static boolean adLoaded = false;

	private Context context = null;
	private GifView gifView = null;
	private ShareScaleImgView scaleImgView = null;
	/**
	 * Must be set before init, because init calls getLocalData synchronously and that method only
	 * notifies a callback that is already set.
	 */
	public AppSetsPage1.AdViewCallBack callBack = null;

	//the local ad pic path
	private String picPath = null;
	//the ad clickUrl
	private String clickUrl = null;
	//the ad statistics
	private String statUrl = null;
	//曝光点
	private List<String> showMonitors;
	//点击监控
	private List<String> clickMonitors;

	public BottomAdvBar(Context context) {
		super(context);
		this.context = context;
	}
	
	public BottomAdvBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public BottomAdvBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * 设置回调
	 * @param callBack
	 */
	public void setOnCallBackListener(AppSetsPage1.AdViewCallBack callBack){
		this.callBack = callBack;

	}
	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {

		// gifView is created in init, so init must run before the bar is first sized. Zero sizes
		// are skipped so the GIF is never given an empty display area.
		if(width>0 && height>0)
		{
			gifView.setShowDimension(width,height);

			gifView.requestLayout();
		}

		super.onSizeChanged(width, height, oldw, oldh);
	}

	/**
	 * Adds two overlapping children, both hidden until showLocalAd makes one of them visible.
	 */
	public void init()
	{
		// layout param
		LayoutParams gLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// 初始化gif
		gifView = new GifView(getContext());
		gifView.setVisibility(GONE);
		gifView.setScaleType(2);
		addView(gifView,gLp);

		// layout param
		LayoutParams iLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// 初始化图片
		scaleImgView = new ShareScaleImgView(this.getContext());
		scaleImgView.setVisibility(GONE);
		addView(scaleImgView,iLp);

		// The listener is set on the whole bar, so a tap on either child opens the ad.
		this.setOnClickListener(clickListener);

		//读取本地化广告信息
		getLocalData();
		//无广告模式不调用网络请求接口
		if(!Configure.isAdFree()){
			// Runs after getLocalData, so picPath already holds the cached path that the worker
			// compares against.
			getNetData();
		}

	}

	/**
	 * The link and monitors are copied from the cached ad even when its picture file is missing.
	 * In that case picPath stays null and the callback is told no ad is shown.
	 */
	private void getLocalData()
	{
		picPath = null;
		clickUrl = null;
		MainAdInformation information = MainAdSingleton.getInstance().getRmbAd();
		if(information != null){
			File file = new File(information.getPicturePath());
			if(file.exists()){
				picPath = information.getPicturePath();
			}
			clickUrl = information.getClickUrl();
			clickMonitors = information.getClickMonitor();
			showMonitors = information.getShowMonitor();
		}
		if(!TextUtils.isEmpty(picPath)){
			File file = new File(picPath);
			if(file.exists()){
				showLocalAd();//显示缓存的本地图片广告
			}else{
				adLoaded = false;
				if(callBack != null){
					callBack.onAdShowChanged(adLoaded);//广告显示状态改变  回调
				}
			}
		}else{
			adLoaded = false;
			if(callBack != null){
				callBack.onAdShowChanged(adLoaded);//广告显示状态改变  回调
			}
		}

	}

	/**
	 * The lookup and download block, so they run off the UI thread. If either file name is empty,
	 * no message is posted and the bar keeps what getLocalData showed.
	 */
	private void getNetData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				AtAdBean atAdBean = ActualTimeAdData.getInstance().getRecommendAd();
				if(atAdBean != null){
					String oldimageName = ActualTimeAdData.getInstance().getFileName(picPath);
					String newimageName = ActualTimeAdData.getInstance().getImageFileName(atAdBean.getPic());
					if(!TextUtils.isEmpty(oldimageName) && !TextUtils.isEmpty(newimageName)) {
						if (oldimageName.equals(newimageName)) {
							Message msg = messageHandler.obtainMessage();
							Bundle bundle = new Bundle();
							// The cast needs the bean's list to be an ArrayList at runtime. Any
							// other List type would throw ClassCastException here.
							bundle.putStringArrayList("clickMonitor", (ArrayList<String>) atAdBean.getClickMonitor());
							bundle.putStringArrayList("showMonitor", (ArrayList<String>) atAdBean.getShowMonitor());
							bundle.putString("clickUrl", atAdBean.getClickUrl());

							msg.what = MSG_LOCAL_AD;

							msg.setData(bundle);
							msg.sendToTarget();

						} else {
							// The download runs on this worker thread. Only the resulting path is
							// handed to the UI thread.
							String ImagePath = ActualTimeAdData.getInstance().downloadImage(atAdBean, ActualTimeAdData.getInstance().recommendDir);

							Message msg = messageHandler.obtainMessage();

							Bundle bundle = new Bundle();
							bundle.putStringArrayList("clickMonitor", (ArrayList<String>) atAdBean.getClickMonitor());
							bundle.putStringArrayList("showMonitor", (ArrayList<String>) atAdBean.getShowMonitor());
							bundle.putString("clickUrl", atAdBean.getClickUrl());
							bundle.putString("newPicPath", ImagePath);

							msg.what = MSG_NET_AD;

							msg.setData(bundle);
							msg.sendToTarget();
						}
					}
				}
			}
		}).start();
	}

	private void handleClickUrl(String urlString) {
		if (urlString != null) {
			ArrayList<String> params = new ArrayList<String>();

			int i = urlString.indexOf("://");
			String command = "";
			if (i != -1) {
				command = urlString.substring(0, i);
			}

			int j = urlString.indexOf("?");
			if (j != -1) {
				String tempstr = urlString.substring(j + 1);
				if (tempstr != null) {
					String[] paramArr = tempstr.split("&");
					for (int k = 0; k < paramArr.length; k++) {
						params.add(paramArr[k]);
					}
				}
			}

			((MainActivity) context).executeCommand(command, params);
		}
	}
	
	/**
	 * Handler(Callback) uses the looper of the constructing thread, so messages are handled where
	 * the view was built. They are ignored unless AppSetsPage1 is the active page.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what)
			{
				case MSG_LOCAL_AD:
				{
					// The image is unchanged, so nothing is redrawn. The new metadata replaces the
					// old, and the impression is reported again.
					if(MainActivity.instance.getActivePage() instanceof AppSetsPage1)
					{
						Bundle data = msg.getData();
						clickUrl = data.getString("clickUrl");
						clickMonitors = data.getStringArrayList("clickMonitor");
						showMonitors = data.getStringArrayList("showMonitor");
						StatisticsMonitor.reportShow(showMonitors);
					}
				}
				break;
				case MSG_NET_AD:
				{
					if(MainActivity.instance.getActivePage() instanceof AppSetsPage1)
					{
						Bundle data = msg.getData();
						picPath = data.getString("newPicPath");
						clickUrl = data.getString("clickUrl");
						clickMonitors = data.getStringArrayList("clickMonitor");
						showMonitors = data.getStringArrayList("showMonitor");

						showLocalAd();
					}
				}
					break;
			}
			// Returning false lets Handler.handleMessage also run. The base Handler's version does
			// nothing.
			return false;
		}
	});

	
	/**
	 * The extension picks the view. For example, "a.gif" and "a.GIF" go to gifView, while "a.Gif"
	 * goes through BitmapFactory. Any exception raised while showing or reporting is swallowed.
	 */
	private void showLocalAd() {
		if(picPath != null)
		{
			try {
				if (picPath.endsWith(".gif") || picPath.endsWith(".GIF")) {
					gifView.setGifImage(picPath);
					gifView.setVisibility(View.VISIBLE);
					scaleImgView.setVisibility(GONE);
					// Hides the still image and drops its bitmap so the GIF shows alone.
					scaleImgView.setImageBitmap(null);
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(picPath);
					if (bitmap != null && !bitmap.isRecycled()) {
						scaleImgView.setImageBitmap(bitmap);
						scaleImgView.setVisibility(View.VISIBLE);
						gifView.setVisibility(GONE);
					}
				}
				callBack.onAdShowChanged(true);//广告显示状态控制

				if((NetWorkUtils.isNetworkAvailable(getContext())) && (statUrl != null && statUrl.startsWith("http://"))){
					TongJi.addHttpCount(statUrl);
				}
				StatisticsMonitor.reportShow(showMonitors);//上报曝光
			}catch (Exception e){

			}
		}
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Click monitors are reported before the URL is checked, so a tap on an ad with no
			// link still counts.
			StatisticsMonitor.reportClick(clickMonitors);

			if(!TextUtils.isEmpty(clickUrl)){
				if (!TextUtils.isEmpty(clickUrl)) {
					ProtocolJumpAssist.handleProtocolUrl(clickUrl);
				} else {
					if (clickUrl != null) {
						handleClickUrl(URLDecoder.decode(clickUrl));
					}
				}
			}
		}
	};

	/**
	 * 释放gif资源
	 */
	public void stopGif(){
		// gifView is null before init, so calling this earlier does nothing.
		if(gifView != null){
			gifView.release();
		}
	}

}
