/*
 * Shows the cloud album settings page: the user's avatar and nickname, storage used against the
 * quota, and a switch that limits photo transfer to Wi‑Fi. The constructor reads the user id and
 * token from Configure and animates the page in. loadSettings then fetches volume info
 * asynchronously behind a progress dialog, fills in the avatar and texts, and wires the switch.
 * Turning the switch off opens a warning dialog whose buttons write the setting back and reset
 * Configure. Each switch change also passes the credentials to the shared TransportImgs instance
 * and resumes it, and a back press slides the page out once before leaving.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.cloudAlbum.CloudAlbumSettingLayout;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.VolumeInfo;
import cn.garmevio.jane.util.Utils;
import com.velrivex.ctrls.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CloudAlbumSettingPage extends CloudAlbumSettingLayout implements IPage
{
	/**
	 * Starts true so the first onBack runs the slide-out; it is cleared then, so later calls
	 * return false.
	 */
	private boolean backPending = true;
	private RoundedImageView coverImage;
	TransportImgs transportImgs;
	/**
	 * Looked up by id in loadSettings; the dialog buttons and the switch handler use it, so
	 * loadSettings must have run before either can fire.
	 */
	RelativeLayout transportContainer;

	public CloudAlbumSettingPage(Context context)
	{
		super(context);
		userId = Configure.getPocoUid();
		token = Configure.getPocoAccessToken();
		LayoutAnimtion.animateIn(getContext(), this);
	}

	/**
	 * Warns that cellular data would be used and lets the user decide; setCancelable(false) means
	 * only its two buttons close it. Both buttons call Configure.clearAll and hide the transport
	 * container; they differ in the toggle state and Wi‑Fi flag they store.
	 */
	final void showWifiWarningDialog()
	{
		final Dialog commomDialog = new Dialog(context, CloudAlbumConfig.dialogStyle);
		commomDialog.setContentView(CloudAlbumConfig.dialogLayout);
		TextView okTextView = (TextView) commomDialog.findViewById(CloudAlbumConfig.dialogOkId);
		RelativeLayout title = (RelativeLayout)commomDialog.findViewById(CloudAlbumConfig.dialogTitleId);
		title.setVisibility(View.GONE);
		TextView contentTextView = (TextView) commomDialog.findViewById(CloudAlbumConfig.dialogContentId);
		contentTextView.setText("当前为蜂窝数据,\n继续上传将会消耗手机流量,\n是否继续");

		Window dialogWindow = commomDialog.getWindow();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.dimAmount = 0.0f;
		// The dialog is 70% of the display width, e.g. a 1080 px display gives 756 px; dimAmount 0
		// leaves the page behind undimmed.
		p.width = m.getDefaultDisplay().getWidth() * 70 / 100;
		dialogWindow.setAttributes(p);

		commomDialog.setCancelable(false);
		commomDialog.show();
		okTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TongJi.trackPageKey("传输列表/取消（蜂窝网络上传）");
				commomDialog.dismiss();

				// The toggle is off whenever this dialog is shown, so checking it changes its
				// state and fires its listener again. That stores true and resumes TransportImgs
				// before the lines below run.
				syncToggle.setChecked(true);
				Configure.setWifiTransportImgs(true);
				Configure.clearAll();
				transportContainer.setVisibility(View.GONE);
			}
		});

		TextView cancelTextView = (TextView) commomDialog.findViewById(CloudAlbumConfig.dialogCancelId);
		cancelTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TongJi.trackPageKey("传输列表/确认（蜂窝网络上传）");
				commomDialog.dismiss();
				// The toggle is already off, so this call changes nothing and its listener does
				// not fire.
				syncToggle.setChecked(false);
				Configure.setWifiTransportImgs(false);
				Configure.clearAll();
				transportContainer.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Moves the page right by one screen width over 256 ms. fillAfter keeps it off-screen after
	 * the end, and only then is the activity's back handling invoked.
	 */
	private void slideOut()
	{
		TranslateAnimation animation = new TranslateAnimation(0, Utils.screenWidth, 0, 0);
		animation.setDuration(256);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				MainActivity.instance.onBackPressed();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});
		animation.setFillAfter(true);
		this.startAnimation(animation);
	}


	@Override
	public void onClose()
	{

	}

	@Override
	public void loadSettings()
	{
		// Every branch of the volume callback dismisses this dialog, so it stays up until a reply
		// or a null result arrives.
		createProgressDialog("正在加载...").show();
		transportContainer = (RelativeLayout) contentLayout.findViewById(2131493064);

		// Volumes are requested in MB; the callback casts the result to VolumeInfo, then updates
		// the bar and texts and dismisses the dialog.
		AlbumRequest.getVolumeInfoAsync(userId, token, "MB", new Handler(), new RequestCallback(){
				@Override
				public void callback(Object o){
					onVolumeLoaded((VolumeInfo)o);
				}

				public void onVolumeLoaded(VolumeInfo volumeInfo){
					if(volumeInfo != null){
						if(volumeInfo.mCode == 0){
							// Integer.valueOf throws NumberFormatException if either string is not
							// a whole number; the local named currentUnused holds usedVolume.
							int currentUnused = Integer.valueOf(volumeInfo.usedVolume);
							int totalSize = Integer.valueOf(volumeInfo.maxVolume);
							// Above 512 MB used, both figures show in GB with one decimal: used
							// 1536 and max 10240 give 1.5GB and 10.0GB. The used figure is
							// truncated first with ROUND_DOWN, and the max is rounded by
							// DecimalFormat. The ".0" pattern prints no leading zero below 1, so
							// 600 MB used shows as .5GB.
							if(currentUnused > 512){
								DecimalFormat decimalFormat = new DecimalFormat(".0");
								String totalStr = decimalFormat.format(totalSize/1024.0f);
								String unusedStr = decimalFormat.format(new BigDecimal(currentUnused/1024.0f).setScale(1, BigDecimal.ROUND_DOWN));
								progressBar.setMax(totalSize);
								progressBar.setProgress(currentUnused);
								statusText.setText(totalStr + "GB");
								sizeText.setText(unusedStr + "GB");
							}else{
								// At or below 512 MB used, the raw MB strings from the reply are
								// shown; in both branches the bar works in MB.
								progressBar.setMax(totalSize);
								progressBar.setProgress(currentUnused);
								statusText.setText(volumeInfo.maxVolume + "MB");
								sizeText.setText(volumeInfo.usedVolume + "MB");
							}
							progressDialog.dismiss();
						}else if(volumeInfo.mCode == 205){
							ToastUtils.showToast(context, "删除失败");
							clearCloudData();
							progressDialog.dismiss();
						}else{
							Toast.makeText(getContext(), "数据解析失败,请返回上一页重新进入", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}

					}else{
						Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				}
			});


		// The avatar starts on a bundled drawable, which also serves as the loading, failure and
		// empty-URI image. The loaded avatar is cached in memory and on disk and decoded as
		// RGB_565.
		coverImage = (RoundedImageView) findViewById(CloudAlbumConfig.coverImageId);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverImage.setOval(true);
		coverImage.setBorderWidth(3);
		coverImage.setBorderColor(Color.argb(153, 255, 255, 255));
		coverImage.setImageResource(2130838103);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(getContext().getResources().getDrawable(2130838103)) // 设置下载时的默认图
				.showImageOnFail(getContext().getResources().getDrawable(2130838103))
				.showImageForEmptyUri(getContext().getResources().getDrawable(2130838103))
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(Configure.getPocoHeadIcon(), coverImage, displayImageOptions);
		valueText.setText(Configure.getPocoNick());

		// When the switch turns off, the false flag is stored by the dialog, not here. Here the
		// container is shown and the dialog hides it again.
		syncToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				TongJi.trackPageKey("WIFI传输开关/WIFI传输");
				if(isChecked){
					Configure.setWifiTransportImgs(true);
				}else{
					showWifiWarningDialog();
					Configure.clearAll();
					transportContainer.setVisibility(View.VISIBLE);
				}

				transportImgs = TransportImgs.getInstance();
				transportImgs.setUserInfo(userId, token);
				transportImgs.resume(context, userId, token);
			}
		});

		// The listener is attached before this, so if the stored flag differs from the toggle's
		// current state, the handler runs. When the flag is false, that includes the warning
		// dialog.
		if(Configure.isWifiTransportImgs()){
			syncToggle.setChecked(true);
		}else{
			syncToggle.setChecked(false);
		}
	}

	@Override
	protected void onBackClick(){
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void onActionClick(){
		TongJi.trackPageKey("传输列表/传输列表");
		MainActivity.instance.showCloudAlbumTransport(background, true, null);
	}

	/**
	 * Delegates to ServiceUtils.showLoginAgainDialog; it is reached when the volume request
	 * returns code 205.
	 */
	protected void clearCloudData(){
		ServiceUtils.showLoginAgainDialog();
	}

	@Override
	public boolean onActivityResult_2(int i, int i2, Intent intent)
	{
		return false;
	}

	/**
	 * Returns true only on the first call, after starting the slide-out; the back press issued
	 * when the slide ends then gets false.
	 */
	@Override
	public boolean onBack()
	{
		//返回slideout
		boolean ret = false;
		if(backPending)
		{
			backPending = false;
			slideOut();
			ret = true;
		}

		return ret;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent keyEvent){
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent keyEvent){
		return false;
	}
}
