/*
 * Shows a loading view that downloads and unzips a template archive while displaying a large
 * percentage number over a thin progress bar. setEffect builds the views through initLayout,
 * describes a DownLoadTask whose files go under a folder per resource id, and queues it with
 * MutilDownloader. The anonymous HttpCallBack then drives the view. Progress up to 90 is shown
 * directly; past that, timerListener raises the number. On save, it finds the unzipped template
 * file and reports to the DownLoaderCallBack from setDownCallback, so that callback must be set
 * before the download ends. handleBack refuses back navigation until loadFinished is set, and
 * onClose stops the timer and detaches the download callbacks.
 */
package cn.garmevio.business.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.common.download.DownLoadTask;
import cn.garmevio.jane.common.download.HttpCallBack;
import cn.garmevio.jane.common.download.MutilDownloader;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.TimerFactory;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;

public class BusinessVideoLoadingPage extends RelativeLayout implements IPage
{

	private RelativeLayout container;

	private ProgressBar progressBar;

	private RelativeLayout numberLayout;

	private TextView progressText;

	private Bitmap bitmap;

	/**
	 * Id of the scheduled progress timer, or -1 when none is scheduled. onProgress sets it, and
	 * onFileSaved, onFailure and onClose cancel it and reset it to -1.
	 */
	private int timerId = -1;

	private String resourceId;

	private TemplatePreview preview;

	private TimerFactory timer;

	private TextView percentSign;

	/**
	 * False while downloading; set true on both save and failure, and read by handleBack.
	 */
	private boolean loadFinished = false;

	/**
	 * Set to null once the download is saved, fails or the page closes, so the later clean-up
	 * steps skip it.
	 */
	private DownLoadTask downloadTask = null;

	private int downloadId = -1;

	private DownLoaderCallBack callback;

	public BusinessVideoLoadingPage(Context context)
	{
		super(context);
	}

	public BusinessVideoLoadingPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BusinessVideoLoadingPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Builds a container of width by height centred in this page. Inside it are a 3-pixel-unit bar
	 * at the bottom with range 0 to 100, and a centred layout with the 100dip digits and a 15dip
	 * percent sign.
	 */
	public void initLayout(float x, float y, float width, float height)
	{
		LayoutParams params = new LayoutParams((int) width, (int)height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container = new RelativeLayout(getContext());
		addView(container, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.toPixel(3));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.progress_style));
		progressBar.setMax(100);
		progressBar.setProgress(0);
		container.addView(progressBar, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		numberLayout = new RelativeLayout(getContext());
		container.addView(numberLayout, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "font/CODE Light.otf");
		progressText = new TextView(getContext());
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 100f);
		progressText.setTextColor(Color.WHITE);
		progressText.setTypeface(typeface);
		progressText.setText("0");
		progressText.setIncludeFontPadding(false);
		// The id lets the percent sign's ALIGN_BOTTOM and RIGHT_OF rules point at the digits.
		// RelativeLayout resolves those rules among siblings, so the id only needs to be unique
		// inside numberLayout.
		progressText.setId(1);
		numberLayout.addView(progressText, params);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		params.addRule(RelativeLayout.RIGHT_OF, 1);
		params.bottomMargin = Utils.toPixel(30);
		params.leftMargin = Utils.toPixel(4);
		percentSign = new TextView(getContext());
		percentSign.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		percentSign.setTextColor(Color.WHITE);
		percentSign.setTypeface(typeface);
		percentSign.setText("%");
		percentSign.setIncludeFontPadding(false);
		numberLayout.addView(percentSign, params);

	}

	public DownLoaderCallBack getDownCallback()
	{
		return callback;
	}

	public void setDownCallback(DownLoaderCallBack callback)
	{
		this.callback = callback;
	}

	/**
	 * Must run before anything else on this page, since it creates the timer factory and every
	 * view that the download callbacks and timerListener later touch.
	 */
	public void setEffect(final TemplatePreview preview, final String id, float x, float y, float width, float height)
	{
		timer = new TimerFactory();
		initLayout(x, y, width, height);
		this.preview = preview;
		this.resourceId = id;
		// The archive URL is the info of the first ResArr. With no list, or an empty one, url
		// stays "" and toImageName("") returns "", so the download path is basePath itself.
		String url = "";
		if (preview.getRes_arrList() != null && preview.getRes_arrList().size() > 0)
		{
			url = preview.getRes_arrList().get(0).getInfo();
		}

		final String basePath = FileUtils.getStoragePath() + "PocoJane/appdata/Business/" + id + File.separator;
		downloadTask = new DownLoadTask();
		// Task id joins the resource id and the tracking id, e.g. id "12" and tracking id "345"
		// give "12_345".
		downloadTask.setId(id + "_" + preview.getFile_tracking_id());
		downloadTask.setType(preview.getFile_tracking_id());
		downloadTask.setDownloadUrl(url);
		downloadTask.setDownloadFilePath(basePath + toImageName(url));
		downloadTask.setUnZip(true);
		// The archive unzips into basePath plus the tracking id, which is the same folder
		// onFileSaved scans for the template.
		downloadTask.setUnZipPath(basePath + preview.getFile_tracking_id() + File.separator);
		downloadTask.setDownloadState(4);
		HashMap<Integer, Object> unZipFilter = new HashMap<Integer, Object>();
		downloadTask.setUnZipFilter(unZipFilter);
		downloadTask.addUserHttpCallBack(new HttpCallBack()
		{
			@Override
			public void onStart()
			{
				loadFinished = false;
			}

			@Override
			public void onProgress(long count, long currentsize)
			{
				PLog.log("7777", "总共字节==>" + count + "\n已经下载字节数" + currentsize);
				// Computed in double to avoid integer division, e.g. count 2000 and currentsize
				// 900 give 45. If count is 0, the division gives NaN, which casts to 0, or
				// infinity, which casts to Integer.MAX_VALUE and so takes the timer branch.
				int progress = (int) ((double) currentsize / (double) count * 100d);
				PLog.log("6666", "总共下载==>" + currentsize / count);
				// Above 90 the text stays at the last value shown. The timerId check makes sure
				// only one timer is ever scheduled per download.
				if (progress <= 90)
				{
					progressText.setText(progress + "");
					progressBar.setProgress(progress);
				} else if (timerId == -1)
				{
					timerId = TimerFactory.scheduleTimer(timerListener, 500);
				}
			}

			@Override
			public void onFileSaved(File file)
			{
				// The timer is cancelled first so it cannot change the number after the result is
				// handled.
				if (timerId != -1)
				{
					TimerFactory.cancelTimer(timerId);
					timerId = -1;
				}

				loadFinished = true;
				FilenameFilter filenameFilter = new FilenameFilter()
				{

					@Override
					public boolean accept(File dir, String filename)
					{
						return filename.startsWith("Template");
					}
				};
				File videoTemplateDir = new File(basePath + BusinessVideoLoadingPage.this.preview.getFile_tracking_id());
				// File.list returns null when the folder is missing or is not a directory, and the
				// null check handles that case. The order of names is unspecified, so with several
				// matches the chosen one is not defined.
				String[] templateList = videoTemplateDir.list(filenameFilter);
				String templateName = "";
				if (templateList != null && templateList.length > 0)
				{
					templateName = templateList[0];
				}

				String filePath = videoTemplateDir.getPath() + File.separator + templateName;

				// Counts as a failure when no name starts with "Template" or the built path does
				// not exist; the callback gets status -1.
				if (null == templateName || templateName.equals("") || !FileUtils.isFileExists(filePath))
				{
					if (callback != null)
					{
						callback.onError(new Exception("res change Erro"), -1, "res change Erro");
					}
					Toast.makeText(BusinessVideoLoadingPage.this.getContext(), "下载失败", 250).show();
				} else
				{
					if (BusinessVideoLoadingPage.this.preview.getRes_arrList() != null && BusinessVideoLoadingPage.this.preview.getRes_arrList().size() > 0)
					{
						// Overwrites the first ResArr info, which was the archive URL, with the
						// template file name. This changes the preview object the caller passed
						// in.
						BusinessVideoLoadingPage.this.preview.getRes_arrList().get(0).setInfo(templateName);
					}

					// The resource is recorded as downloaded before the callback fires, so a
					// callback reading BusinessResource already sees it.
					BusinessResource.getInstance(getContext()).markDownloaded(resourceId);

					if (callback != null)
					{
						// The reported path is the unzip folder plus the file name, e.g. basePath
						// + "345/" + "Template1".
						callback.onSuccess(resourceId, basePath + BusinessVideoLoadingPage.this.preview.getFile_tracking_id() + File.separator + templateName);
					}
				}

				// deleteTask runs before downloadTask is cleared, because it needs the task
				// reference.
				MutilDownloader.getInstance().deleteTask(downloadTask);
				if (null != downloadTask)
				{
					downloadTask.ClearUserAllHttpCallBack();
					downloadTask = null;
				}

			}

			@Override
			public void onFailure(Throwable arg0, int statusCode, String errorMsg)
			{
				// Same clean-up as the save path, except that the original throwable, status code
				// and message go straight to the callback.
				if (timerId != -1)
				{
					TimerFactory.cancelTimer(timerId);
					timerId = -1;
				}
				loadFinished = true;
				MutilDownloader.getInstance().deleteTask(downloadTask);
				if (null != downloadTask)
				{
					downloadTask.ClearUserAllHttpCallBack();
					downloadTask = null;
				}

				if (callback != null)
				{
					callback.onError(arg0, statusCode, errorMsg);
				}

				Toast.makeText(BusinessVideoLoadingPage.this.getContext(), "下载失败", 250).show();
			}
		});

		downloadId = MutilDownloader.getInstance().addTask(downloadTask);
	}

	/**
	 * Keeps only the text after the last slash. .zip and .json names are kept as they are; any
	 * other last extension becomes .img. For example, "a/b/cover.png" gives "cover.img",
	 * "a/b/pack.zip" gives "pack.zip", "a/noext" gives "noext", and null returns null.
	 */
	public String toImageName(String url)
	{
		if (url != null)
		{
			int index = url.lastIndexOf("/");
			if (index != -1)
			{
				url = url.substring(index + 1, url.length());
			}

			if (!url.endsWith(".zip") && !url.endsWith(".json"))
			{
				index = url.lastIndexOf(".");
				if (index != -1)
				{
					url = url.substring(0, index) + ".img";
				}
			}
		}

		return url;
	}

	// Once the download passes 90%, the shown progress keeps creeping up to at most 99
	private TimerFactory.OnTimerListener timerListener = new TimerFactory.OnTimerListener()
	{
		@Override
		public void onTimer()
		{
			// Ticks do nothing while the number is hidden. The current value is read back from
			// progressText, so that text must always hold a plain integer.
			if (numberLayout != null && numberLayout.getVisibility() == VISIBLE)
			{
				String text = progressText.getText().toString();
				int progress = Integer.parseInt(text);
				// Stops at 99, so the timer alone never shows 100.
				if (progress < 99)
				{
					progress++;
					if (progress > 100)
					{
						progress = 100;
					}
					progressText.setText(progress + "");
					progressBar.setProgress(progress);
				}
			}
		}

	};

	/**
	 * These activity hooks all return false and do nothing, leaving each event to other handlers.
	 */
	@Override
	public boolean onActivityResult_2(int arg0, int arg1, Intent arg2)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int arg0, KeyEvent arg1)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int arg0, KeyEvent arg1)
	{
		return false;
	}

	@Override
	public boolean handleBack()
	{
		// Returns true while the download runs, which consumes the back press, and false once it
		// is saved or has failed.
		if (loadFinished)
		{
			return false;
		}

		return true;
	}

	@Override
	public boolean onActivityResumed()
	{
		return false;
	}

	@Override
	public boolean onActivityStopped()
	{
		return false;
	}

	@Override
	public boolean onActivityPaused()
	{
		return false;
	}

	@Override
	public boolean onActivityStarted()
	{
		return false;
	}

	@Override
	public boolean onActivityDestroyed()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// Cancels the timer and detaches the HttpCallBack so a still-running download no longer
		// touches these views. The task is only removed from MutilDownloader on save or failure,
		// not here.
		if (timerId != -1)
		{
			TimerFactory.cancelTimer(timerId);
			timerId = -1;
		}
		if (null != downloadTask)
		{
			downloadTask.ClearUserAllHttpCallBack();
			downloadTask = null;
		}

		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void onRestore()
	{

	}

	/**
	 * onSuccess gets the resource id and the full template path. onError gets the throwable, the
	 * status code (-1 when no template file is found) and the message.
	 */
	public interface DownLoaderCallBack
	{
		void onSuccess(String resourceId, String path);

		void onError(Throwable arg0, int arg1, String arg2);
	}

}
