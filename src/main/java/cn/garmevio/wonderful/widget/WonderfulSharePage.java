/*
 * Shows a share sheet over a dimmed page and sends a fixed promotional picture and text to one of
 * several platforms. The constructor builds the view tree. Every tap on an icon, on the sheet or
 * on the page background goes through one click listener. That listener makes sure the picture
 * exists on external storage and then either configures the ShareManager for the tapped platform
 * and shares, or slides the sheet away and leaves the page. The closing flag links
 * closeWithAnimation and handleBack so that the close runs once, and activity results are
 * forwarded to the Qzone handler the ShareManager exposes.
 */
package cn.garmevio.wonderful.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;

import java.io.File;

@SuppressLint("ViewConstructor")
public class WonderfulSharePage extends RelativeLayout implements IPage {

	private Context context = null;
	private Bitmap bitmap = null;

	private EffectiveImageButton backButton = null;
	/**
	 * Set by the constructor, but every click replaces it with the fixed path on external storage
	 * before it is used.
	 */
	private String aboutPicPath = null;
	private String shareText = null;
	private String shareLink = null;
	private String aboutTitle;

	private View shareButtonsView;
	private ImageView wechatIcon, friendsIcon, qqZoneIcon, weiboIcon, zaiyiqiIcon;
	private RelativeLayout shareLayout, cancelView, contentLayout, maskLayout;



	private static final int SHARE_REQUEST_CODE = 11;
	private ShareManager shareManager;

	private View.OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {

			// Recomputed on each click, so every share below uses this copy on external storage
			// whatever path the constructor received.
			aboutPicPath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
			shareText = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
			aboutTitle = "关于/分享给好友";
			File file = new File(aboutPicPath);
			// The picture is copied out of the assets only when the file is missing, so later
			// clicks reuse the same copy.
			if(file!=null)
			{
				if (!file.exists()) {
					AssertManagerUtils.copyAssetFile(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
				}
			}
			if (v == backButton) {
				shareManager.setPlatform(1006);
			}else if(v == wechatIcon)
			{
				TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享微信好友,context);
				shareManager.setPlatform(10000)
						.setTitle(shareText);

			}
			else if(v == friendsIcon)
			{
				TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享朋友圈,context);
				shareManager.setPlatform(10001)
						.setTitle(shareText);

				TongJi.addEvent(aboutTitle);
			}
			else if(v == qqZoneIcon)
			{
				TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享QQ空间,context);
				// This platform takes a localized heading as its title and the promotional
				// sentence as its body, while the other ShareManager platforms put the sentence in
				// the title.
				shareManager.setPlatform(10004)
						.setTitle(ChangeLanguageHelper.getString(R.string.dialog_share_from_jane))
						.setText(shareText);
			}
			else if(v == weiboIcon)
			{
				TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享微博,context);
				shareManager.setPlatform(1005)
						.setTitle("#简拼# - ");
			}
			else if(v == zaiyiqiIcon)
			{
				TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享instagram,context);
				// This platform goes through a system chooser instead of the ShareManager, so it
				// is left out of the common share call below.
				shareToInstagram();
			}
			else
			{
				// Any other view, including the page background, the sheet and the cancel row,
				// dismisses the page: the sheet plays its exit animation, the bitmap is released
				// and the page slides away.
				shareButtonsView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.cloudalbum_functiondialog_exit));
				recycleBitmap();
				closeWithAnimation();
				return;
			}
			// The four ShareManager platforms share the same picture, link and callback; their
			// platform code and text were set in the branches above.
			if(v == wechatIcon || v == friendsIcon || v == qqZoneIcon || v == weiboIcon){
				shareManager.setImagePath(aboutPicPath)
						.setLink(shareLink)
						.setCallback(shareCallback)
						.share();
			}
		}
	};
	/**
	 * Each outcome shows a localized toast and then clears the static ShareManager.shareCallback
	 * field.
	 */
	private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {

		@Override
		public void success() {
			ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_success));
			ShareManager.shareCallback = null;
		}

		@Override
		public void fail() {
			ToastUtils.showToast(context, ChangeLanguageHelper.getString(R.string.share_fail));
			ShareManager.shareCallback = null;
		}
	};

	public WonderfulSharePage(Context context, Bitmap bitmap, String aboutPicPath) {
		super(context);
		this.context = context;
		// The link is read once here and reused for every share.
		this.shareManager = new ShareManager(context);
		this.shareLink = shareManager.getShareUrl();
		this.bitmap = bitmap;
		this.aboutPicPath = aboutPicPath;
		initViews();
	}

	public void initViews(){
		// The page is dimmed with black at about 30 percent alpha (0x4C of 0xFF) only when a
		// background bitmap can be made from the passed image.
		if(Utils.makeBackgroundBitmap(bitmap) != null){
			setBackgroundColor(0x4C000000);
		}
		// The page itself listens for clicks, so a tap outside the sheet reaches the listener's
		// dismiss branch.
		setOnClickListener(clickListener);

		RelativeLayout fullLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(fullLayout, fullParams);

		// The content area's height is the screen height minus a fixed amount scaled by
		// Utils.getRealPixel.
		RelativeLayout.LayoutParams shareContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getScreenHeight() - Utils.getRealPixel(750-378));
		contentLayout = new RelativeLayout(context);
		contentLayout.setId(2);
		fullLayout.addView(contentLayout, shareContentParams);

		RelativeLayout.LayoutParams shareButtonsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		shareButtonsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// The sheet is inflated without a parent and then attached at the bottom of fullLayout.
		shareButtonsView = LayoutInflater.from(context).inflate(R.layout.share_buttons_layout, null);
		fullLayout.addView(shareButtonsView, shareButtonsParams);

		// These lookups search this view's descendants, so they only find the views after the
		// inflated sheet has been added above.
		shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
		wechatIcon = (ImageView) findViewById(R.id.wechat_icon);
		friendsIcon = (ImageView) findViewById(R.id.friends_icon);
		qqZoneIcon = (ImageView) findViewById(R.id.qqzone_icon);
		weiboIcon = (ImageView) findViewById(R.id.weibo_icon);
		zaiyiqiIcon = (ImageView) findViewById(R.id.zaiyiqi_icon);
		cancelView = (RelativeLayout) findViewById(R.id.cancel_nor);

		wechatIcon.setOnClickListener(clickListener);
		friendsIcon.setOnClickListener(clickListener);
		qqZoneIcon.setOnClickListener(clickListener);
		weiboIcon.setOnClickListener(clickListener);
		zaiyiqiIcon.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);

		// A listener on the sheet itself sends taps on its empty areas to the dismiss branch as
		// well.
		shareButtonsView.setOnClickListener(clickListener);
		shareButtonsView.startAnimation(AnimationUtils.loadAnimation(context,R.anim.cloudalbum_functiondialog_enter));

	}

	/**
	 * Set when the slide-out starts and never reset, so the page runs its close only once.
	 */
	private boolean closing = false;

	private void closeWithAnimation(){
		if (closing) {
			return;
		}
		closing = true;
		// Slides the share layout for 500 ms and, when the slide ends, asks the main activity to
		// go back.
		AnimUtils.translateView(shareLayout, 0, 1, 500, false, new AnimUtils.AnimEndCallBack() {
			@Override
			public void onAnimationEnd2(Animation animation) {
				MainActivity.instance.onBackPressed();
			}
		});
	}


	public void shareToInstagram() {
		sendShareIntent("image/*", aboutPicPath, shareText);
	}

	/**
	 * Sends a plain ACTION_SEND that carries a file Uri to the picture and the text, wrapped in a
	 * chooser. The context must be an Activity for the cast, and the result comes back with
	 * request code 11.
	 */
	private void sendShareIntent(String type, String imagePath, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		File file = new File(imagePath);
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		((Activity)context).startActivityForResult(Intent.createChooser(intent, "Share to"), SHARE_REQUEST_CODE);
	}

	@Override
	public boolean handleBack() {
		// The first back starts the closing slide; the back its end sends closes the page.
		if (closing) {
			return false;
		}
		closeWithAnimation();
		return true;
	}
	@Override
	public boolean onActivityStopped() {
		return false;
	}

	private Handler handler = new Handler();
	@Override
	public boolean onActivityResumed() {
		// Hides the keyboard 50 ms after resume, through the handler created with the page.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.hideKeyboard(context, getApplicationWindowToken());
			}
		}, 50);
		return false;
	}


	@Override
	public boolean onActivityPaused() {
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

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		// Results reach the Qzone handler only when the ShareManager has one; the page returns
		// false either way.
		if(shareManager.getQzoneBlog() != null){
			shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onRestore() {
	}

	private String className = getClass().getName();

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityStarted() {
		return false;
	}

	/**
	 * Recycles only a live bitmap and clears the field, so a second call does nothing.
	 */
	private void recycleBitmap() {
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
	}
}
