/*
 * Shows a cache-clearing settings screen with a custom top bar and two rows: one for the chat
 * image cache and one for the page cache, each with a size label. The sizes are computed on a
 * background thread by walking the cache directories. Each result is posted back through a Handler
 * on the main looper, which writes it into its label. Tapping a row asks for confirmation, then
 * deletes that row's directories on another thread behind a progress dialog; back on the main
 * thread it shows a toast and recomputes the sizes. The constructor builds every view through
 * loadPids, which starts the first size computation as its last step.
 */
package com.velrivex.common.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;
import com.garnefen.circle.PLog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class ClearMemarySettingPage extends BasePage
{
	public ClearMemarySettingPage(Context context)
	{
		super(context);
		loadPids(context);
	}

	/**
	 * These are the message codes for the handler: 1 carries the formatted chat cache size and 2
	 * the page cache size, each as a String in msg.obj.
	 */
	private static final int MSG_CHAT_CACHE_SIZE = 1;
	private static final int MSG_WEB_CACHE_SIZE = 2;

	private RelativeLayout topBar;
	private ImageButton backButton;
	private ScrollView scrollView;
	private RelativeLayout contentLayout;
	private RelativeLayout clearChatItem;
	private RelativeLayout clearWebItem;
	private TextView clearChatText;
	private TextView chatCacheSizeText;
	private TextView clearWebText;
	private TextView webCacheSizeText;
	/**
	 * The handler is bound to the main looper so the background size thread can update TextViews.
	 * It relies on both size labels existing before any message arrives, which holds because
	 * refreshCacheSizes is called at the end of loadPids.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ClearMemarySettingPage.MSG_CHAT_CACHE_SIZE: {
					ClearMemarySettingPage.this.chatCacheSizeText.setText(msg.obj.toString());
					break;
				}

				case ClearMemarySettingPage.MSG_WEB_CACHE_SIZE: {
					ClearMemarySettingPage.this.webCacheSizeText.setText(msg.obj.toString());
					break;
				}
			}
		}
	};
	/**
	 * This is kept as a field so the completion runnable can dismiss the dialog that the confirm
	 * handler opened.
	 */
	private ProgressDialog progressDialog;

	private void loadPids(Context context)
	{
		this.setBackgroundColor(0xffebebeb);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, Utils.scaleWidthPx(100));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBar = new RelativeLayout(context);
		// The bar needs an id for the scroll view's BELOW rule.
		topBar.setId(R.id.setting_topbar);
		//topbar背景图片填充
		layoutParams = new RelativeLayout.LayoutParams(-1,Utils.scaleWidthPx(100));
		View view = new View(context);
		view.setBackgroundResource(R.drawable.framework_top_bar_bg);
		topBar.addView(view,layoutParams);
		this.addView(topBar, layoutParams);

		//topbar的标题
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView textView = new TextView(getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		textView.setTextColor(0xff333333);
		textView.setText("清理缓存");
		topBar.addView(textView, layoutParams);

		//topbar的返回按钮
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageButton(getContext());
		backButton.setButtonImage(R.drawable.framework_back_normal,R.drawable.framework_back_hover);
		backButton.setOnClickListener(clickListener);
		topBar.addView(backButton, layoutParams);


		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
		scrollView = new ScrollView(context);
		this.addView(scrollView, layoutParams);

		// The content starts 40 scaled px below the bar, inside the scroll view.
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams2.topMargin = Utils.scaleWidthPx(40);
		layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout = new RelativeLayout(context);
		scrollView.addView(contentLayout, layoutParams2);

		layoutParams = new RelativeLayout.LayoutParams(-1, Utils.scaleWidthPx(90));
		clearChatItem = new RelativeLayout(context);
		clearChatItem.setBackgroundColor(0xffffffff);
		// The ids on the rows and title labels back the later BELOW and RIGHT_OF rules. The page
		// row sits 20 scaled px below the chat row, and each size label sits 30 to the right of
		// its title.
		clearChatItem.setId(R.id.setting_clear);
		clearChatItem.setOnClickListener(clickListener);
		// This replaces the plain white background set just above with the state drawable built
		// from the normal and hover images.
		clearChatItem.setBackgroundDrawable(Utils.createStateDrawable3(context, R.drawable.framework_list_item_bg_normal, R.drawable.framework_list_item_bg_hover));
		contentLayout.addView(clearChatItem, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = Utils.scaleWidthPx(25);
		clearChatText = new TextView(context);
		clearChatText.setText("清除聊天图片缓存");
		clearChatText.setTextSize(14);
		clearChatText.setTextColor(0xdd000000);
		clearChatText.setId(R.id.setting_cache);
		clearChatItem.addView(clearChatText, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = Utils.scaleWidthPx(30);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, clearChatText.getId());
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		chatCacheSizeText = new TextView(context);
		// This is placeholder text that stays until the first size message arrives.
		chatCacheSizeText.setText("正在计算缓存大小...");
		chatCacheSizeText.setTextSize(12);
		chatCacheSizeText.setTextColor(0xcc000000);
		clearChatItem.addView(chatCacheSizeText, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(-1, Utils.scaleWidthPx(90));
		layoutParams.topMargin = Utils.scaleWidthPx(20);
		layoutParams.addRule(RelativeLayout.BELOW, clearChatItem.getId());
		clearWebItem = new RelativeLayout(context);
		clearWebItem.setBackgroundColor(0xffffffff);
		clearWebItem.setId(R.id.setting_web);
		clearWebItem.setOnClickListener(clickListener);
		clearWebItem.setBackgroundDrawable(Utils.createStateDrawable3(context, R.drawable.framework_list_item_bg_normal, R.drawable.framework_list_item_bg_hover));
		contentLayout.addView(clearWebItem, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = Utils.scaleWidthPx(25);
		clearWebText = new TextView(context);
		clearWebText.setText("清除页面缓存");
		clearWebText.setTextSize(14);
		clearWebText.setTextColor(0xdd000000);
		clearWebText.setId(R.id.setting_web2);
		clearWebItem.addView(clearWebText, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = Utils.scaleWidthPx(30);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, clearWebText.getId());
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		webCacheSizeText = new TextView(context);
		webCacheSizeText.setText("正在计算缓存大小...");
		webCacheSizeText.setTextSize(12);
		webCacheSizeText.setTextColor(0xcc000000);
		clearWebItem.addView(webCacheSizeText, layoutParams);
		refreshCacheSizes();
	}

	/**
	 * Both measurements run in one background thread, chat first and then page. Each result is
	 * sent as soon as it is ready, so the chat label can update before the page scan finishes.
	 */
	private void refreshCacheSizes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String chatRecDir = Utils.getExternalStoragePath() + Constant.chatRecDir;
				String imageCacheDir = Utils.getExternalStoragePath() + Constant.imageCacheDir;
				// The chat figure counts the chat record and image cache directories. The clear
				// action also deletes the camera image cache, which this figure does not include.
				String chatCacheSize = formatSize(calculateSize(new String[]{chatRecDir, imageCacheDir}));
				Message msg = new Message();
				msg.what = MSG_CHAT_CACHE_SIZE;
				msg.obj = chatCacheSize;
				handler.sendMessage(msg);

				// getDir returns the app-private webcache directory, creating it if needed, and it
				// is measured along with three external-storage directories.
				String webImageCacheDir = getContext().getDir("webcache", Context.MODE_PRIVATE).getPath();
				String webImageCacheDir2 = Utils.getExternalStoragePath() + Constant.webImageCacheDir;
				String localPageImageCacheDir = Utils.getExternalStoragePath() + Constant.localPageImageCacheDir;
				String localPageCacheDir = Utils.getExternalStoragePath() + Constant.localPageCacheDir;
				String webCacheSize = formatSize(calculateSize(new String[]{webImageCacheDir, webImageCacheDir2, localPageImageCacheDir, localPageCacheDir}));
				Message msg2 = new Message();
				msg2.what = MSG_WEB_CACHE_SIZE;
				msg2.obj = webCacheSize;
				handler.sendMessage(msg2);
			}
		}).start();
	}

	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Casting to Activity requires the page to be built with an Activity context; with any
			// other context this throws ClassCastException.
			if (v == backButton)
			{
				((Activity) getContext()).onBackPressed();
			}
			else if (v == clearChatItem || v == clearChatText || v == chatCacheSizeText) {
				// A tap on the chat row or on either of its labels reaches here. Three directories
				// are cleared, including the camera image cache.
				String chatRecDir = Utils.getExternalStoragePath() + Constant.chatRecDir;
				String imageCacheDir = Utils.getExternalStoragePath() + Constant.imageCacheDir;
				String cameraImageCacheDir = Utils.getExternalStoragePath() + Constant.cameraImageCacheDir;
				showClearDialog(new String[]{chatRecDir, imageCacheDir, cameraImageCacheDir}, "\n聊天缓存清理后将不可恢复，确定清除所有缓存？\n");
			}
			else if (v == clearWebItem || v == clearWebText || v == webCacheSizeText) {
				String webImageCacheDir = getContext().getDir("webcache", Context.MODE_PRIVATE).getPath();
				String webImageCacheDir2 = Utils.getExternalStoragePath() + Constant.webImageCacheDir;
				String localPageImageCacheDir = Utils.getExternalStoragePath() + Constant.localPageImageCacheDir;
				String localPageCacheDir = Utils.getExternalStoragePath() + Constant.localPageCacheDir;
				PLog.println("webcache dir = " + webImageCacheDir);
				showClearDialog(new String[]{webImageCacheDir, webImageCacheDir2, localPageImageCacheDir, localPageCacheDir}, "\n确定清除所有页面缓存？\n");
			}
		}
	};

	/**
	 * Null paths return without showing a dialog. The cancel button only dismisses, and the paths
	 * and message are fixed when the dialog is built.
	 */
	private void showClearDialog(final String paths[], String title) {
		if (paths == null) {
			return;
		}
		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this.getContext(), false);
		builder.setMessage(title);
		builder.setNegativeButton(this.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(this.getContext().getString(R.string.ensure), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The progress dialog opens on the main thread before the worker starts, so it
				// covers the whole deletion.
				progressDialog = ProgressDialog.show(getContext(),"","正在删除...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (String path : paths) {
							// Each path is deleted inside its own try, so an exception on one path
							// does not stop the remaining ones.
							try {
								Utils.deleteDirectory(path);
							} catch (Exception e) { }
						}
						// The results come back through handler.post, so the dismiss, the toast
						// and the refresh run on the main thread. The size labels keep their old
						// text until the new scan reports.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								Toast.makeText(getContext(), "清理完成", Toast.LENGTH_SHORT).show();
								refreshCacheSizes();
							}
						});
					}
				}).start();
			}
		});
		builder.show();
	}

	/**
	 * The method picks the largest unit not above the size, divides by 1024, 1048576 or 1073741824
	 * and prints two decimals. For example, 500 gives 500.00B, 1536 gives 1.50K and 3145728 gives
	 * 3.00M. Zero or negative sizes show a single space.
	 */
	private String formatSize(long size) {
		DecimalFormat df= new DecimalFormat( "#.00");
		if (size < 1) {
			return " ";
		} else if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "M";
		} else {
			return df.format((double) size / 1073741824) + "G";
		}
	}

	/**
	 * This sums file lengths recursively. For a subdirectory it adds the contents through
	 * recursion and then also adds the directory entry's own length, since both if tests run for
	 * it. A path that is missing, is not a directory, or whose listFiles returns null adds
	 * nothing, and a null array returns 0.
	 */
	private long calculateSize(String[] paths) {
		long byteCount = 0;
		if (paths != null) {
			for (String path : paths) {
				File curFile = new File(path);
				if (curFile.exists() && curFile.isDirectory()) {
					File files[] = curFile.listFiles();
					if (files != null && files.length > 0) {
						for (File file : files) {
							if (file.isDirectory()) {
								byteCount += this.calculateSize(new String[]{file.getAbsolutePath()});
							}
							if (file.exists()) {
								byteCount += file.length();
							}
						}
					}
				}
			}
		}
		return byteCount;
	}


	/**
	 * These Activity hooks all return false and onRestore is empty, so any effect of those return
	 * values comes from BasePage's handling; onClose only defers to BasePage.
	 */
	@Override
	public boolean onBack()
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

	@Override
	public void onClose()
	{
		super.onClose();
	}

	@Override
	public void onRestore() {
	}
}
