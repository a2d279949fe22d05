package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.cloudalbum.jane.TransPortInfo;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Transfer list of the cloud album (page 29): an upload tab and a download tab, each listing the
 * transfers TransPortManager holds (running, waiting for wifi, failed) with their progress. The
 * list follows the manager's status changes while the page is open.
 */
public class CloudAlbumTransportListPage extends RelativeLayout implements IPage
{
	private static final int[] UPLOAD_STATES = {32770, 32769, 32771};
	private static final int[] DOWNLOAD_STATES = {36866, 36865, 36867};

	private final TextView uploadTab;
	private final TextView downloadTab;
	private final TransferAdapter adapter = new TransferAdapter();
	private boolean showUploads = true;
	private final TransPortManager transPortManager;

	private final TransPortManager.TransInfoCallBack statusCallBack = new TransPortManager.TransInfoCallBack()
	{
		@Override
		public void onStatusChanged(int status, String subTitle)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					refresh();
				}
			});
		}
	};

	public CloudAlbumTransportListPage(Context context)
	{
		super(context);
		setBackgroundColor(0xfff2f2f2);

		LinearLayout top = new LinearLayout(context);
		top.setId(R.id.cloudalbum_head_bar);
		top.setBackgroundColor(0xffffffff);
		LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(96));
		addView(top, topParams);

		TextView back = makeTab(context, "<");
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.instance.onBackPressed();
			}
		});
		top.addView(back, new LinearLayout.LayoutParams(Utils.getRealPixel(96), LinearLayout.LayoutParams.MATCH_PARENT));
		uploadTab = makeTab(context, ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_uploading));
		downloadTab = makeTab(context, ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_downloading));
		top.addView(uploadTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		top.addView(downloadTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		uploadTab.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTab(true);
			}
		});
		downloadTab.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectTab(false);
			}
		});

		ListView list = new ListView(context);
		list.setAdapter(adapter);
		LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listParams.addRule(BELOW, top.getId());
		addView(list, listParams);

		transPortManager = TransPortManager.getInstance(context);
		transPortManager.addCallBack(statusCallBack);
		selectTab(true);
	}

	private static TextView makeTab(Context context, String text)
	{
		TextView tab = new TextView(context);
		tab.setGravity(Gravity.CENTER);
		tab.setText(text);
		tab.setTextSize(16);
		return tab;
	}

	/**
	 * @param isUpload         opens on the upload tab when true, else on the download tab
	 * @param config           the page's resource map (CloudAlbumConfigInit1)
	 * @param downloadPicNames names of the album's pictures, kept for nothing else on this page
	 */
	public void setPageData(Drawable bk, boolean isUpload, Map<String, Integer> config, List<String> downloadPicNames)
	{
		if (bk != null)
		{
			setBackgroundDrawable(bk);
		}
		selectTab(isUpload);
	}

	private void selectTab(boolean uploads)
	{
		showUploads = uploads;
		uploadTab.setTextColor(uploads ? 0xff24c3a3 : 0xff666666);
		downloadTab.setTextColor(uploads ? 0xff666666 : 0xff24c3a3);
		refresh();
	}

	private void refresh()
	{
		List<TransPortInfo> infos = new ArrayList<>();
		for (int state : showUploads ? UPLOAD_STATES : DOWNLOAD_STATES)
		{
			List<TransPortInfo> queue = TransPortManager.queues.get(state);
			if (queue != null)
			{
				infos.addAll(queue);
			}
		}
		adapter.setInfos(infos);
	}

	private static String statusText(int status)
	{
		switch (status)
		{
			case 32769:
				return ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_uploading_wait_wifi);
			case 32771:
				return ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_uploading_failed);
			case 36865:
				return ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_images_downloading_wait_wifi);
			case 36867:
				return ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_downloading_failed);
			case 36866:
				return ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_downloading);
			default:
				return ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_uploading);
		}
	}

	private class TransferAdapter extends BaseAdapter
	{
		private List<TransPortInfo> infos = new ArrayList<>();

		void setInfos(List<TransPortInfo> infos)
		{
			for (TransPortInfo old : this.infos)
			{
				old.setProgressListener(null);
			}
			this.infos = infos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return infos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return infos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Context context = parent.getContext();
			int pad = Utils.getRealPixel(20);
			LinearLayout row = new LinearLayout(context);
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER_VERTICAL);

			TransPortInfo info = infos.get(position);
			ImageView thumb = new ImageView(context);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setBackgroundColor(0xffdddddd);
			thumb.setImageBitmap(decodeThumb(info.getThumbPath(), Utils.getRealPixel(120)));
			row.addView(thumb, new LinearLayout.LayoutParams(Utils.getRealPixel(120), Utils.getRealPixel(120)));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, 0, 0);
			TextView name = new TextView(context);
			name.setTextColor(0xff333333);
			name.setSingleLine(true);
			name.setText(info.getFolderName() != null ? info.getFolderName() : info.getName());
			texts.addView(name);
			final TextView status = new TextView(context);
			status.setTextColor(0xff999999);
			texts.addView(status);
			final ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			progress.setMax(100);
			texts.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			showProgress(info, status, progress);
			info.setProgressListener(new TransPortInfo.ProgressListener()
			{
				@Override
				public void onProgress(final TransPortInfo info)
				{
					post(new Runnable()
					{
						@Override
						public void run()
						{
							showProgress(info, status, progress);
						}
					});
				}
			});
			return row;
		}

		private void showProgress(TransPortInfo info, TextView status, ProgressBar progress)
		{
			boolean running = info.getStatus() == 32770 || info.getStatus() == 36866;
			status.setText(statusText(info.getStatus()) + (running ? " " + info.getProgress() + "%" : ""));
			progress.setProgress(info.getProgress());
			progress.setVisibility(running ? VISIBLE : GONE);
		}
	}

	/** The picture at path scaled down to about size pixels; null when there is none. */
	private static Bitmap decodeThumb(String path, int size)
	{
		if (path == null)
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size)
		{
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void onRestore()
	{
		refresh();
	}

	@Override
	public void onClose()
	{
		transPortManager.removeCallBack(statusCallBack);
		adapter.setInfos(new ArrayList<TransPortInfo>());
	}

	@Override
	public boolean handleBack()
	{
		return false;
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
}
