/*
 * Shows a scrolling grid of image and video thumbnails grouped under per-day headers and lets the
 * user select, number and preview them. loadFiles scans folders and loadImages takes a ready list;
 * each builds a flat list of ListItemInfo rows (headers plus rows of up to `columns` thumbs) on a
 * worker thread and posts it back through mainHandler, where ImageAdapter binds each row to a
 * reused ListItem holding ThumbItem cells. Bitmaps come from a bounded imageCache filled by a
 * loader thread, an optional fallback thread and a preload thread that starts once scrolling goes
 * idle. All three loops stop and posted results are dropped once `cancelled` is set by clear or
 * onClose. Selection lives on the shared ImageInfo objects (selected, uploadId), kept in step with
 * MPhotoPickerPage's static infos array and curPicIndex counter.
 */
package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.JniUtils;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.IconButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.PLog;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The page builds all of its views in code, with no layout resource; the grid and its row and cell
 * views are created in loadPids and ImageAdapter.getView.
 */
public class MImagePage extends BasePage {

	/**
	 * Within this class only MODE_CHOOSE changes behaviour: it shows each header's select-all
	 * button and hides its count. The other values behave alike here.
	 */
	public static final int MODE_NORMAL    = 1;
	public static final int MODE_CHOOSE    = 2;
	public static final int MODE_PUZZLES    = 3;//拼图

	/**
	 * SORT_TYPE_GRID fills rows in list order with no headers; SORT_TYPE_DATE groups by local
	 * calendar day under headers. loadItemsFromFiles treats any value other than SORT_TYPE_GRID as
	 * date sorting, while buildListItems returns an empty list for a value that is neither.
	 */
	public static final int SORT_TYPE_DATE = 1; // 按日期排序
	public static final int SORT_TYPE_GRID = 2; // 按行列序排序
	
	public interface OnItemLongClickListener {
		public void onItemLongClick(View thumb);
	} 

	/**
	 * Receives the toggled image as a one-element array, or null after a header's select-all
	 * changed a whole day group.
	 */
	public interface OnImageSelectListener {
		public void onImageSelected(ImageStore.ImageInfo[] infos);
	}
	
	/**
	 * Returning true cancels the pending toggle or preview for the image passed in.
	 */
	public interface OnPreChooseImageListener {
		public boolean onPreChoose(ImageStore.ImageInfo[] infos);
	}
	
	/**
	 * Receives the total thumbnail count over all rows; header rows contribute nothing because
	 * their thumbs list stays empty.
	 */
	public interface OnGetImageSizeListener{
		public void onImageSizeChanged(int size);
	}
	
	private OnItemLongClickListener itemLongClickListener;
	private OnImageSelectListener imageSelectListener;
	private OnPreChooseImageListener preChooseListener;
	private OnGetImageSizeListener imageSizeListener;
	private GridView gridView;
	private ImageAdapter adapter;
	/**
	 * Read by the loader, fallback and preload threads and by posted UI callbacks. clear and
	 * onClose set it, and each load or reload resets it to false.
	 */
	private boolean cancelled = false;
	/**
	 * These defaults hold until the first onSizeChanged, which recomputes size, margin, column
	 * count and cache limit from the real width and height.
	 */
	private int thumbSize = Utils.scaleWidthPx(234);
	private int thumbMargin = Utils.scaleWidthPx(6);
	/**
	 * Upper bound on imageCache entries; loadThumbnail evicts the oldest entry once the size
	 * reaches this value.
	 */
	private int cacheLimit = 25;
	private String[] filePaths;
	/**
	 * Flat adapter data: header and thumbnail rows in display order. It is replaced as a whole on
	 * the main thread rather than edited in place, except by removeImage.
	 */
	private ArrayList<ListItemInfo> listItems = new ArrayList<ListItemInfo>();

	/**
	 * Holds the list last passed to loadImages; images below is its array snapshot.
	 */
	private ArrayList<ImageStore.ImageInfo> imageList = new ArrayList<ImageStore.ImageInfo>();

	private ProgressBar progressBar;
	/**
	 * scrolling is true from any scroll-state change until the grid goes idle. loadRequested is
	 * cleared by scrolling and by each loader start, which stops a running preload pass.
	 */
	private boolean scrolling = false;
	private boolean loadRequested = false;
	/**
	 * Chooses which isCloud value rebuildItems keeps: cloud items in video mode, local items
	 * otherwise.
	 */
	private boolean videoMode = false;
	/**
	 * Read when ThumbItem cells and their click listeners are created, so it takes effect only for
	 * cells built after it is set. It is separate from the integer mode.
	 */
	private boolean chooseMode;
	/**
	 * Thumbnails per row; onSizeChanged recomputes it, and ListItem.bind recreates a row's cells
	 * when their count no longer matches.
	 */
	private int columns = 3;
	private boolean fromFiles;

	/**
	 * Only cells created after this call see the new value; cells already built keep their
	 * listeners and badge visibility.
	 */
	public void setmode(boolean chooseMode){
		this.chooseMode = chooseMode;
	}

	/**
	 * Updates the model flag, then refreshes the one visible cell showing this image. Rows that
	 * are off screen pick up the flag the next time they are bound.
	 */
	public void setSelected(ImageStore.ImageInfo info, boolean selected) {
		if (info != null) {
			info.selected = selected;
		}
		int count = gridView.getChildCount();
		for (int i = 0; i < count; ++i) {
			// The cast holds because ImageAdapter.getView only ever creates ListItem views.
			ListItem item = (ListItem) gridView.getChildAt(i);
			ListItemInfo listItemInfo = item.getInfo();
			if (listItemInfo != null) {
				int index = -1;
				for (int k = 0; k < listItemInfo.thumbs.size(); ++k) {
					ThumbInfo thumbInfo = listItemInfo.thumbs.get(k);
					if (thumbInfo.imageInfo == info) {
						index = k;
						break;
					}
				}
				// An image appears in at most one row, so the search stops at the first visible
				// row that holds it.
				if (index != -1) {
					ThumbItem thumbItem = item.getThumbItem(index);
					if (thumbItem != null) {
						thumbItem.updateSelection(selected,info);
					}
					break;
				}
			}
		}
	}

	public void reload() {
		reload(false);
	}

	/**
	 * Rebuilds the grouping only when needed. The scan sets exists exactly when some thumb would
	 * be dropped by rebuildItems' filter (checked, or isCloud not matching videoMode); otherwise
	 * the current rows are just rebound. Passing true forces a rebuild regardless.
	 */
	public void reload(boolean clearSelection) {
		// reload images without rescan
		boolean exists = false;
		// The inner break leaves only the current row, so the scan keeps going; that does not
		// change the result once exists is true.
		for (int i = 0; i < listItems.size(); ++i) {
			ListItemInfo item = listItems.get(i);
			for (int j = 0; j < item.thumbs.size(); ++j) {
				ThumbInfo thumbInfo = item.thumbs.get(j);
				if (thumbInfo.imageInfo.checked || (!videoMode && thumbInfo.imageInfo.isCloud)
						|| (videoMode && !thumbInfo.imageInfo.isCloud)) {
					exists = true;
					break;
				}
			}
		}

		// Reset so loaders and posted thumbnail updates run again after an earlier clear.
		cancelled = false;

		if (exists || clearSelection) {
			rebuildItems();
		} else {
			adapter.notifyDataSetChanged();
		}
		getImageSize();

	}

	/**
	 * Removes the first thumb that references del by identity, then returns. It edits only the
	 * data model: header counts stay as they were, a row may be left empty, and the adapter is not
	 * notified, so the grid changes on the next rebind or rebuild.
	 */
	public void removeImage(ImageStore.ImageInfo del) {
		// remove from thumbs
		for (int i = 0; i < listItems.size(); ++i) {
			ListItemInfo item = listItems.get(i);
			for (int j = 0; j < item.thumbs.size(); ++j) {
				ArrayList<ThumbInfo> thumbs = item.thumbs;
				for (int k = 0; k < thumbs.size(); ++k) {
					ThumbInfo thumbInfo = thumbs.get(k);
					if (del == thumbInfo.imageInfo) {
						thumbs.remove(k);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 得到图片数量
	 */
	private void getImageSize(){
		// Sums thumbs over every row and reports the total, including thumbs that are not on
		// screen.
		int size = 0;
		for(ListItemInfo info:listItems){
			size+=info.thumbs.size();
		}
		if(imageSizeListener!=null){
			imageSizeListener.onImageSizeChanged(size);
		}
	}

	/**
	 * Drops the store's cache and every cached bitmap under the cache lock, then sets cancelled so
	 * running threads end and pending UI posts do nothing.
	 */
	public void clear() {
		ImageStore.clearCache(false);
		synchronized (imageCache) {
			imageCache.clear();
		}
		cancelled = true;

	}

	/**
	 * Posts the rebuild to the main looper, so it can be called from any thread; rebuildItems
	 * itself touches the adapter and must run on the UI thread.
	 */
	public void AdapternotifyDataSetChanged(){
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				rebuildItems();
			}
			
		});
	}

	/**
	 * Clears the flag on every model image, then unchecks the visible cells. setChecked passes no
	 * ImageInfo, so each cell's number text is cleared as well.
	 */
	public void clearSelected() {
		// clear selected items
		for (int i = 0; i < listItems.size(); ++i) {
			ListItemInfo listItemInfo = listItems.get(i);
			for (int j = 0; j < listItemInfo.thumbs.size(); ++j) {
				listItemInfo.thumbs.get(j).imageInfo.selected = false;
			}
		}
		int count = gridView.getChildCount();
		for (int i = 0; i < count; ++i) {
			ListItem item = (ListItem) gridView.getChildAt(i);
			for (int j = 0, len = item.thumbItems.length; j < len; ++j) {
				ThumbItem thumbItem = item.getThumbItem(j);
				if (thumbItem != null) {
					thumbItem.setChecked(false);
				}
			}
		}
	}

	/**
	 * Returns images in display order, skipping any whose checked flag is set.
	 */
	public ArrayList<ImageStore.ImageInfo> getImages() {
		ArrayList<ImageStore.ImageInfo> images = new ArrayList<ImageStore.ImageInfo>();
		for (int i = 0, item_size = listItems.size(); i < item_size; ++i) {
			ListItemInfo item = listItems.get(i);
			for (int j = 0; j < item.thumbs.size(); ++j) {
				ThumbInfo thumbInfo = item.thumbs.get(j);
				if(!thumbInfo.imageInfo.checked){
					images.add(thumbInfo.imageInfo);
				}
			}
		}
		return images;
	}

	private OnFinishListener onFinishListener;
	public void setOnFinishListener(OnFinishListener listener) {
		onFinishListener = listener;
	}
	public static interface OnFinishListener {
		public void onFinish(ImageStore.ImageInfo info);
	}

	/**
	 * Each constructor delegates to loadPids, which creates the adapter and grid, so every public
	 * method can assume gridView and adapter exist.
	 */
	public MImagePage(Context context) {
		super(context);

		loadPids(context);
	}

	public MImagePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public MImagePage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	private void loadPids(Context context) {
		adapter = new ImageAdapter();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		gridView = new GridView(context);
		gridView.setVerticalFadingEdgeEnabled(false);
		gridView.setAdapter(adapter);
		// A fully transparent selector removes the default press highlight on grid rows.
		ColorDrawable d = new ColorDrawable();
		d.setAlpha(0);
		gridView.setSelector(d);
		gridView.setCacheColorHint(0xf0f0f0);
		// Bottom padding leaves empty space below the last row.
		gridView.setPadding(0, 0, 0, Utils.scaleDp(100));
		addView(gridView, lp);

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state change marks the grid as scrolling and cancels a pending preload
				// request. Only the idle state clears the mark and asks for a new preload, so
				// preloading pauses while the user drags or flings.
				scrolling = true;
				loadRequested = false;
				if (scrollState == SCROLL_STATE_IDLE) {
					scrolling = false;
					requestPreload();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Adds a centered spinner at most once; a second call while it is showing does nothing.
	 */
	private void showLoading() {
		if (progressBar == null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar = new ProgressBar(getContext());
			addView(progressBar, lp);
		}
	}

	private void hideLoading() {
		if (progressBar != null) {
			removeView(progressBar);
			progressBar = null;
		}
	}

	public void setOnImageSelectListener(OnImageSelectListener listener) {
		imageSelectListener = listener;
	}
	
	public void setOnPreChooseImageListener(OnPreChooseImageListener listener){
		preChooseListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}
	
	public void setOnGetImageSizeListener(OnGetImageSizeListener listener){
		imageSizeListener = listener;
	}

	private int mode = MODE_NORMAL;

	private boolean progressHidden = false;

	/**
	 * Applies the mode to the rows on screen now; getView applies it to rows bound later.
	 */
	public void setMode(int value) {
		mode = value;
		boolean choose = mode == MODE_CHOOSE;

		int count = gridView.getChildCount();
		for (int i = 0; i < count; ++i) {
			ListItem item = (ListItem) gridView.getChildAt(i);
			item.setChooseMode(choose);
		}
	}

	/**
	 * When run with a non-null message, copies it into the progress dialog if one exists.
	 */
	private class ProgressRunnable implements Runnable {
		public String message;

		@Override
		public void run() {
			if (message != null) {
				if (progressDialog != null) {
					progressDialog.setMessage(message);
				}
			}
		}
	}

	private Runnable pendingTask = null;

	private ProgressRunnable progressTask = new ProgressRunnable();

	/**
	 * Progress may be reported off the main thread, so each update is posted to mainHandler before
	 * it touches the dialog.
	 */
	private ImageStore.ProgressListener processProgressListener = new ImageStore.ProgressListener() {
		@Override
		public void onProgress(final int total, final int current) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.setMessage("正在处理图片..." + current + "/" + total);
					}
				}
			});
		}
	};

	private ImageStore.ProgressListener deleteProgressListener = new ImageStore.ProgressListener() {
		@Override
		public void onProgress(final int total, final int current) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.setMessage("正在删除图片..." + current + "/" + total);
					}
				}
			});
		}
	};

	/**
	 * Makes later loadFiles calls show the inline spinner from showLoading.
	 */
	public void hideProgressDialog() {
		progressHidden = true;
	}

	/**
	 * Any dialog is dismissed at the start of each load and again when its results arrive.
	 */
	private ProgressDialog progressDialog;

	public void loadFiles(Context context, String[] paths, boolean videoMode,
			int sortType) {
		loadFiles(context, paths, videoMode, 0, false, sortType);
	}

	/**
	 * time is passed as the since argument to the folder scan. The worker thread builds rows from
	 * the scan; the posted runnable dismisses any dialog and, unless cancelled, hides the spinner
	 * and swaps in the new rows. A null scan result leaves the previous rows on screen.
	 */
	public void loadFiles(final Context context, String[] paths,
			final boolean videoMode, final int time, final boolean filter,
			final int sortType) {
		fromFiles = true;
		this.videoMode = videoMode;
		filePaths = paths;
		cancelled = false;

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (progressHidden) {
			showLoading();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ListItemInfo> loaded = loadItemsFromFiles(
						filePaths, videoMode, time, filter, sortType);

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The cast requires context to be an Activity; the finishing check keeps a
						// dismiss from running against an Activity that is closing.
						if ((Activity) context != null
								&& !((Activity) context).isFinishing()) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}

						// Results that arrive after clear or onClose are discarded, and the
						// spinner is left as it is.
						if (!cancelled) {
							hideLoading();
							if (loaded != null) {
								listItems = loaded;
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Snapshot of the list given to loadImages, in its original order; the preview code indexes it
	 * through each image's uploadState.
	 */
	ImageStore.ImageInfo[] images;

	public void loadImages(final ArrayList<ImageStore.ImageInfo> infos,
			final boolean videoMode, final int sortType) {
		fromFiles = false;

		this.videoMode = videoMode;
		cancelled = false;
		filePaths = null;

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		imageList = infos;
		// uploadState is overwritten with the position in this array. For example, the third image
		// in infos gets uploadState 2 and is found again as images[2] when opened for preview.
		images = new ImageStore.ImageInfo[imageList.size()];
		for (int i = 0; i < imageList.size(); i++) {
			images[i] = imageList.get(i);
			// 记录下原始序号，不受选择影响
			images[i].uploadState = i;
		}

		// images is filled on the calling thread before the worker starts, so taps can index it
		// even before the rows arrive.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ListItemInfo> loaded = buildListItems(infos,
						sortType);

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						if (!cancelled) {
							if (loaded != null) {
								listItems = loaded;
								adapter.notifyDataSetChanged();
							}
							// The size listener is told the count even when the built list was
							// null and the old rows were kept.
							getImageSize();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Regroups the images already loaded, using the current column count, with no new scan. Unlike
	 * buildListItems it does not sort: it keeps the existing order and opens a new header each
	 * time an image's day differs from the previous one. A day whose images are not adjacent
	 * therefore gets more than one header. It must run on the main thread because it notifies the
	 * adapter.
	 */
	private void rebuildItems() {
		// collect all currently loaded images
		ArrayList<ImageStore.ImageInfo> allImages = new ArrayList<ImageStore.ImageInfo>();
		for (int i = 0, item_size = listItems.size(); i < item_size; ++i) {
			ListItemInfo item = listItems.get(i);
			for (int j = 0; j < item.thumbs.size(); ++j) {
				ThumbInfo thumbInfo = item.thumbs.get(j);
				// Keeps unchecked images whose isCloud matches videoMode; this is the complement
				// of the test in reload.
				if (!thumbInfo.imageInfo.checked
						&& ((videoMode && thumbInfo.imageInfo.isCloud)
						|| (!videoMode && !thumbInfo.imageInfo.isCloud))) {
					allImages.add(thumbInfo.imageInfo);
				}
			}
		}

		ArrayList<ListItemInfo> newListItems = new ArrayList<ListItemInfo>();

		// Calendar starts at the current time, so thisYear, currMonth and today describe the
		// current day before cal is reused for each image.
		Calendar cal = Calendar.getInstance();
		Format dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date date = new Date();
		int thisYear = cal.get(Calendar.YEAR);
		int currMonth = cal.get(Calendar.MONTH);
		int today = cal.get(Calendar.DAY_OF_MONTH);

		int count = 0;
		int total = allImages.size();
		int index = 0;
		long lastTime = 0;
		ListItemInfo curItem = null;
		while (index < total) {
			ImageStore.ImageInfo info = allImages.get(index);

			// dateTaken is in seconds, so it is multiplied by 1000 for Calendar and Date.
			cal.setTimeInMillis(info.dateTaken * 1000L);

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int dw = cal.get(Calendar.DAY_OF_WEEK);

			// Truncates to local midnight; since dateTaken*1000 has no millisecond part, the
			// result is exactly midnight and seconds since epoch serve as the day key.
			date.setTime(info.dateTaken * 1000L);
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);

			int rowStart;
			// A new day key closes the previous header by writing its final count, then opens a
			// header for this day.
			if (date.getTime() / 1000L != lastTime) {
				lastTime = date.getTime() / 1000L;
				if (curItem != null) {
					curItem.count = "" + count;
				}

				// create header
				curItem = new ListItemInfo();
				// precision is today's day of month minus the image's day. It picks a relative
				// title only within the current month: 0 for today and 1 for yesterday. For
				// example, today 15 and an image from the 14th give 1; on the 1st, the last day of
				// the previous month falls to the plain-date branch.
				int precision = today - day;
				date.setTime(info.dateTaken * 1000L);
				if (year == thisYear && month == currMonth && precision < 2
						&& precision >= 0) {
					curItem.title = relativeDayNames[precision];
					curItem.dateText = dateFormat.format(date);
					// dw is Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, so
					// weekNames index 0 is never read.
					curItem.dateText += "(" + weekNames[dw] + ")";
				} else {
					curItem.title = dateFormat.format(date);
					curItem.dateText = "(" + weekNames[dw] + ")";
				}

				curItem.type = ListItemInfo.TYPE_HEADER;
				newListItems.add(curItem);
				rowStart = index;
				count = 0;
			} else {
				rowStart = index;
			}

			// Fills rows of up to columns images from rowStart. When an image of another day
			// appears, it closes any partly filled row and breaks out of both loops, leaving index
			// on that image so the outer loop opens its header. For example, with 3 columns and
			// days A,A,A,A,B, the rows are [A,A,A] and [A], then a header for B.
			rows:
			while (true) {
				if (rowStart >= total) {
					index = rowStart;
					break;
				}
				ListItemInfo item = new ListItemInfo();
				item.type = ListItemInfo.TYPE_ITEM;
				index = rowStart;
				// index is reset to rowStart for each new row and advanced once per thumb placed.
				for (int k = 0; k < columns; ++k) {
					if (index < total) {
						ImageStore.ImageInfo image = allImages.get(index);

						// not the same day, then start a new group
						date.setTime(image.dateTaken * 1000L);
						date.setHours(0);
						date.setMinutes(0);
						date.setSeconds(0);
						if (date.getTime() / 1000L != lastTime) {
							// A row is added only when it holds at least one thumb, so the day
							// break never emits an empty row.
							if (index > rowStart) {
								newListItems.add(item);
							}
							break rows;
						}

						ThumbInfo thumb = new ThumbInfo();
						thumb.imageInfo = image;
						item.thumbs.add(thumb);

						++count;
						++index;
					}
				}

				if (index > rowStart) {
					newListItems.add(item);
				}
				rowStart = index;
			}
		}

		// The last group is never closed by a following day change, so its count is written here.
		if (curItem != null) {
			curItem.count = "" + count;
		}

		// The new list is assigned before notifying, so getView binds only the rebuilt rows.
		listItems = newListItems;
		adapter.notifyDataSetChanged();
		getImageSize();
	}

	/**
	 * Builds rows from a given list without filtering. Grid sort fills rows of columns in input
	 * order. Date sort buckets by local midnight, keeps first-seen order in groupList, then orders
	 * groups newest first by each group's first image; images keep their input order inside a
	 * group. A null list returns null, so the caller keeps its rows.
	 */
	private ArrayList<ListItemInfo> buildListItems(
			ArrayList<ImageStore.ImageInfo> list, int sortType) {
		if (list == null)
			return null;

		ArrayList<ListItemInfo> myListItems = new ArrayList<ListItemInfo>();

		ImageStore.ImageInfo[] sortedImages = list
				.toArray(new ImageStore.ImageInfo[list.size()]);

		// build items
		if (sortType == SORT_TYPE_GRID) {
			int len = sortedImages.length;
			ListItemInfo curItem = new ListItemInfo();
			for (int i = 0; i < len;) {
				ListItemInfo item = new ListItemInfo();
				item.type = ListItemInfo.TYPE_ITEM;
				myListItems.add(item);

				for (int k = 0; k < columns; ++k) {
					if (i >= len) {
						break;
					}

					ImageStore.ImageInfo info = sortedImages[i];
					ThumbInfo thumb = new ThumbInfo();
					thumb.imageInfo = info;
					item.thumbs.add(thumb);

					++i;
				}
			}
		} else if (sortType == SORT_TYPE_DATE) {
			// The HashMap finds a day's group in constant time; groupList keeps the groups in a
			// list so they can be sorted.
			ArrayList<ArrayList> groupList = new ArrayList<ArrayList>();
			HashMap<Long, ArrayList> groups = new HashMap<Long, ArrayList>();
			Date date = new Date();
			for (int i = 0; i < sortedImages.length; ++i) {
				ImageStore.ImageInfo info = sortedImages[i];

				date.setTime(info.dateTaken * 1000L);
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);

				long key = date.getTime();

				ArrayList<ImageStore.ImageInfo> group = groups.get(key);
				if (group == null) {
					group = new ArrayList<ImageStore.ImageInfo>();
					groups.put(key, group);
					groupList.add(group);
				}
				group.add(info);
			}

			// Returns 1 when list1's first image is older, so newer days come first. Distinct
			// groups hold distinct days, so their first timestamps never tie; empty groups compare
			// as equal.
			Collections.sort(groupList, new Comparator() {
				@Override
				public int compare(Object obj1, Object obj2) {
					ArrayList<ImageStore.ImageInfo> list1 = (ArrayList<ImageStore.ImageInfo>) obj1;
					ArrayList<ImageStore.ImageInfo> list2 = (ArrayList<ImageStore.ImageInfo>) obj2;
					if (list1.size() > 0 && list2.size() > 0) {
						return list1.get(0).dateTaken < list2.get(0).dateTaken ? 1
								: -1;
					}
					return 0;
				}
			});

			// Captures the current year, month and day once, before cal is reused for each group's
			// first timestamp.
			Calendar cal = Calendar.getInstance();
			int thisYear = cal.get(Calendar.YEAR);
			int currMonth = cal.get(Calendar.MONTH);
			int today = cal.get(Calendar.DAY_OF_MONTH);
			Format dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

			for (int i = 0; i < groupList.size(); ++i) {
				ArrayList<ImageStore.ImageInfo> group = groupList.get(i);
				if (group == null) {
					continue;
				}

				int count = group.size();
				if (count == 0) {
					continue;
				}

				// The header is labelled from the group's first image; all images in a group share
				// its local day.
				long time = group.get(0).dateTaken * 1000L;
				cal.setTimeInMillis(time);

				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int dw = cal.get(Calendar.DAY_OF_WEEK);

				Date headerDate;
				ListItemInfo headerInfo = new ListItemInfo();
				int precision = today - day;
				// headerDate is the same Date object as date; resetting it to the group's
				// timestamp makes the formatter print that group's day.
				headerDate = date;
				date.setTime(time);
				if (year == thisYear && month == currMonth && precision < 2
						&& precision >= 0) {
					headerInfo.title = relativeDayNames[precision];

					headerInfo.dateText = dateFormat.format(headerDate);
					headerInfo.dateText += "(" + weekNames[dw] + ")";
				} else {
					headerInfo.title = dateFormat.format(headerDate);
					headerInfo.dateText = "(" + weekNames[dw] + ")";
				}

				headerInfo.count = count + "";
				headerInfo.type = ListItemInfo.TYPE_HEADER;
				myListItems.add(headerInfo);
				// Splits the group into rows of up to columns thumbs; the last row holds the
				// remainder, e.g. 7 images in 3 columns give rows of 3, 3 and 1.
				for (int j = 0; j < count;) {
					ListItemInfo listItem = new ListItemInfo();
					listItem.type = ListItemInfo.TYPE_ITEM;
					myListItems.add(listItem);

					for (int k = 0; k < columns; ++k) {
						if (j >= count) {
							break;
						}

						ImageStore.ImageInfo info = group.get(j);
						ThumbInfo thumb = new ThumbInfo();
						thumb.imageInfo = info;
						listItem.thumbs.add(thumb);

						++j;
					}
				}
			}
		}

		return myListItems;
	}

	/**
	 * Runs on the loadFiles worker thread. ImageStore scans the given folders for images or videos
	 * taken since the since value, and a null result is passed back as null. Rows are then built
	 * as in buildListItems, except that any sort type other than grid uses date grouping and the
	 * filter applies only there.
	 */
	private ArrayList<ListItemInfo> loadItemsFromFiles(String[] paths,
			boolean videoMode, int since, boolean filter, int sortType) {
		ArrayList<ImageStore.ImageInfo> list = ImageStore
				.getMultiFolderImagesSince(getContext(), paths, videoMode,
						since);

		if (list == null)
			return null;

		ArrayList<ListItemInfo> myListItems = new ArrayList<ListItemInfo>();

		ImageStore.ImageInfo[] sortedImages = list
				.toArray(new ImageStore.ImageInfo[list.size()]);
		// Grid sort ignores the filter flag, so every scanned image becomes a cell.
		if (sortType == SORT_TYPE_GRID) {
			int len = sortedImages.length;
			ListItemInfo curItem = new ListItemInfo();
			for (int i = 0; i < len;) {
				ListItemInfo item = new ListItemInfo();
				item.type = ListItemInfo.TYPE_ITEM;
				myListItems.add(item);

				for (int k = 0; k < columns; ++k) {
					if (i >= len) {
						break;
					}

					ImageStore.ImageInfo info = sortedImages[i];
					ThumbInfo thumb = new ThumbInfo();
					thumb.imageInfo = info;
					item.thumbs.add(thumb);

					++i;
				}
			}
		} else {
			ArrayList<ArrayList> groupList = new ArrayList<ArrayList>();
			HashMap<Long, ArrayList> groups = new HashMap<Long, ArrayList>();
			Date date = new Date();
			for (int i = 0; i < sortedImages.length; ++i) {
				ImageStore.ImageInfo info = sortedImages[i];

				// With filter on, an image for which JniUtils.imgFilter returns true is skipped
				// before grouping, and it does not count towards its header.
				if (filter && JniUtils.imgFilter(info.path)) {
					continue;
				}
				date.setTime(info.dateTaken * 1000L);
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);

				long time = date.getTime();

				ArrayList<ImageStore.ImageInfo> group = groups.get(time);
				if (group == null) {
					group = new ArrayList<ImageStore.ImageInfo>();

					groups.put(time, group);
					groupList.add(group);
				}
				group.add(info);
			}
			// Same ordering as in buildListItems: the group with the newer first image comes
			// first.
			Collections.sort(groupList, new Comparator() {

				@Override
				public int compare(Object obj1, Object obj2) {
					ArrayList<ImageStore.ImageInfo> list1 = (ArrayList<ImageStore.ImageInfo>) obj1;
					ArrayList<ImageStore.ImageInfo> list2 = (ArrayList<ImageStore.ImageInfo>) obj2;
					if (list1.size() > 0 && list2.size() > 0) {
						return list1.get(0).dateTaken < list2.get(0).dateTaken ? 1
								: -1;
					}
					return 0;
				}
			});
			Calendar cal = Calendar.getInstance();
			int thisYear = cal.get(Calendar.YEAR);
			int currMonth = cal.get(Calendar.MONTH);
			int today = cal.get(Calendar.DAY_OF_MONTH);
			Format dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

			for (int i = 0; i < groupList.size(); ++i) {
				ArrayList<ImageStore.ImageInfo> group = groupList.get(i);
				if (group == null) {
					continue;
				}

				int count = group.size();
				if (count == 0) {
					continue;
				}

				// The header is labelled from the first image in the group, after the filtered
				// images have been removed.
				long time = group.get(0).dateTaken * 1000L;
				cal.setTimeInMillis(time);

				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				int dw = cal.get(Calendar.DAY_OF_WEEK);

				Date headerDate;
				ListItemInfo headerInfo = new ListItemInfo();
				int precision = today - day;
				headerDate = date;
				date.setTime(time);
				if (year == thisYear && month == currMonth && precision < 2
						&& precision >= 0) {
					headerInfo.title = relativeDayNames[precision];

					headerInfo.dateText = dateFormat.format(headerDate);
					headerInfo.dateText += "(" + weekNames[dw] + ")";
				} else {
					headerInfo.title = dateFormat.format(headerDate);
					headerInfo.dateText = "(" + weekNames[dw] + ")";
				}

				headerInfo.type = ListItemInfo.TYPE_HEADER;

				headerInfo.count = count + "";
				myListItems.add(headerInfo);
				for (int j = 0; j < count;) {
					ListItemInfo listItem = new ListItemInfo();
					listItem.type = ListItemInfo.TYPE_ITEM;
					myListItems.add(listItem);

					for (int k = 0; k < columns; ++k) {
						if (j >= count) {
							break;
						}

						ImageStore.ImageInfo info = group.get(j);
						ThumbInfo thumb = new ThumbInfo();
						thumb.imageInfo = info;
						listItem.thumbs.add(thumb);

						++j;
					}
				}
			}
		}

		return myListItems;
	}

	/**
	 * Derives the grid geometry from the new width and height once both are positive. The first
	 * pass skips the rebuild because the rows come from a load; a later width change regroups the
	 * rows for the new column count.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w > 0 && h > 0) {
			PLog.println("onSizeChanged");

			thumbMargin = Utils.scaleWidthPx(6);
			thumbSize = Utils.scaleWidthPx(234);

			// Example: w 1080 with a 234 px thumb and 6 px margin gives 1080 / 240 = 4 columns.
			columns = w / (thumbSize + thumbMargin);
			// Continuing the example, the thumb widens to fill the row: 1080 / 4 - 6 = 264 px.
			thumbSize = w / columns - thumbMargin;
			// The cache holds one screen of rows plus one: with h 1920, (1920 / 264 + 1) * 4 = (7
			// + 1) * 4 = 32 entries.
			cacheLimit = ((h / thumbSize) + 1) * columns;
			// A rebuild runs only for a real width change after the first sizing; height-only
			// changes keep the rows and update cacheLimit alone.
			if (!firstSize && lastWidth != w) {
				rebuildItems();
			}
			lastWidth = w;
			firstSize = false;
		}
	}

	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs 1 to 7, so index 0 is padding.
	 */
	private String[] weekNames = { "周一", "周日", "周一", "周二", "周三", "周四", "周五",
			"周六", };

	/**
	 * Indexed by days before today: 0 is today and 1 is yesterday.
	 */
	private String[] relativeDayNames = { "今天", "昨天", };

	/**
	 * firstSize and lastWidth let onSizeChanged tell the first layout from a later width change.
	 */
	private boolean firstSize = true;

	private int lastWidth = 0;

	/**
	 * Each build creates fresh ThumbInfo wrappers, and the cache and updateThumb match them by
	 * identity, so a rebuild starts a new set of cache entries.
	 */
	class ThumbInfo {
		public ImageStore.ImageInfo imageInfo;
	}

	/**
	 * Header rows use title, dateText and count; thumbnail rows use thumbs. type tells bind which
	 * layout to show.
	 */
	static class ListItemInfo {
		public static final int TYPE_ITEM = 1;
		public static final int TYPE_HEADER = 2;

		public String title;
		public String dateText;
		public String count;
		public ArrayList<ThumbInfo> thumbs = new ArrayList<ThumbInfo>();
		public int type = TYPE_ITEM;
	}

	/**
	 * Row count is the size of listItems. getItem and getItemId return fixed placeholders, so
	 * positions are the only way rows are identified.
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when the grid supplies one, reapplies the current mode, then binds
		 * the row at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = new ListItem(getContext());
			}
			ListItem item = (ListItem) view;
			item.setChooseMode(mode == MODE_CHOOSE);
			item.bind(listItems.get(position));

			if (position == 0) {
				item.onFirstVisible();
			}

			return view;
		}
	}

	/**
	 * loaded is set before decoding starts, so it means a loader thread has claimed the entry.
	 * bitmap stays null until the decode finishes, and eviction sets it back to null.
	 */
	private class CacheImage {
		public ThumbInfo thumb;
		public Bitmap bitmap = null;
		public boolean loaded = false;
	}

	/**
	 * One view type serves both kinds of row: bind shows either the header layout or the thumbnail
	 * row and hides the other.
	 */
	private class ListItem extends RelativeLayout {
		private ListItemInfo info;

		private LinearLayout thumbRow;

		private ThumbItem[] thumbItems;

		private RelativeLayout headerLayout;

		private TextView titleView;

		private TextView dateView;

		private TextView countView;

		public ListItem(Context context) {
			super(context);

			initLayout(context);
		}

		public ListItem(Context context, AttributeSet attrs) {
			super(context, attrs);

			initLayout(context);
		}

		public ListItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			initLayout(context);
		}

		/**
		 * Builds the thumbnail row, then a header layout with title, date, count and a select-all
		 * button, then the cells. A later appType check can recolour the header text.
		 */
		public void initLayout(Context context) {
			LayoutParams lpRow = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			lpRow.addRule(CENTER_HORIZONTAL);
			lpRow.bottomMargin = Utils.scaleDp(thumbMargin);

			thumbRow = new LinearLayout(context);
			addView(thumbRow, lpRow);

			LayoutParams lpHeader = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lpHeader.topMargin = Utils.scaleWidthPx(40);
			lpHeader.bottomMargin = Utils.scaleWidthPx(20);

			headerLayout = new RelativeLayout(context);
			addView(headerLayout, lpHeader);

			LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lpTitle.addRule(RelativeLayout.CENTER_VERTICAL);
			lpTitle.bottomMargin = Utils.scaleWidthPx(20);
			lpTitle.leftMargin = Utils.scaleWidthPx(20);

			titleView = new TextView(context);
			headerLayout.addView(titleView, lpTitle);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			titleView.setTextColor(Color.GRAY);
			titleView.setId(R.id.mimagepage_titletext_id);

			LayoutParams lpDate = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lpDate.addRule(RelativeLayout.CENTER_VERTICAL);
			// RIGHT_OF needs titleView's id, which is set before this rule is added.
			lpDate.addRule(RIGHT_OF, titleView.getId());
			lpDate.leftMargin = Utils.scaleWidthPx(5);
			lpDate.bottomMargin = Utils.scaleWidthPx(10);

			dateView = new TextView(context);
			headerLayout.addView(dateView, lpDate);
			dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			dateView.setTextColor(Color.GRAY);

			LayoutParams lpCount = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lpCount.addRule(RelativeLayout.CENTER_VERTICAL);
			lpCount.addRule(ALIGN_PARENT_RIGHT);
			lpCount.rightMargin = Utils.scaleDp(5);
			lpCount.bottomMargin = Utils.scaleDp(10);

			countView = new TextView(context);
			headerLayout.addView(countView, lpCount);
			countView.setTextSize(14);
			countView.setTextColor(0xff797980);

			LayoutParams lpBtn = new LayoutParams(LayoutParams.WRAP_CONTENT,
					Utils.scaleDp(50));
			lpBtn.addRule(RelativeLayout.CENTER_VERTICAL);
			lpBtn.addRule(ALIGN_PARENT_RIGHT);
			lpBtn.rightMargin = Utils.scaleDp(5);
			lpBtn.bottomMargin = Utils.scaleDp(10);

			// The select-all button starts hidden; setChooseMode shows it in place of the count in
			// choose mode.
			selectAllButton = new IconButton(context);
			selectAllButton.setButtonImage(R.drawable.main_sel_all_normal,
					R.drawable.main_sel_all_hover);
			headerLayout.addView(selectAllButton, lpBtn);
			selectAllButton.setOnClickListener(selectAllListener);
			selectAllButton.setVisibility(GONE);

			createThumbs(context);
			
			if(Utils.hasCommunityColorE() && Community.appType == 5){
				titleView.setTextColor(Utils.getCommunityColorF());
				dateView.setTextColor(Utils.getCommunityColorF());
				countView.setTextColor(Utils.getCommunityColorF());
			}
		}

		/**
		 * Creates one cell per column with equal weight. In choose mode the whole cell takes
		 * clicks; otherwise the check badge and the image take separate clicks, which
		 * thumbClickListener tells apart by the view passed in.
		 */
		private void createThumbs(Context context) {
			thumbItems = new ThumbItem[columns];
			for (int i = 0; i < thumbItems.length; ++i) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						thumbSize, thumbSize);
				lp.weight = 1.0f;
				if(i!=0){
					lp.leftMargin = Utils.scaleWidthPx(thumbMargin);
				}
				// The last cell gets one extra pixel of left margin.
				if(i==thumbItems.length -1){
					lp.leftMargin=Utils.scaleWidthPx(thumbMargin)+1;
				}
				
				ThumbItem item = new ThumbItem(context);
				thumbRow.addView(item, lp);
				if (chooseMode) {
					item.setOnClickListener(thumbClickListener);
				} else {
					item.checkView.setOnClickListener(thumbClickListener);
					item.thumbView.setOnClickListener(thumbClickListener);
				}
				thumbItems[i] = item;
			}
		}

		private IconButton selectAllButton;

		/**
		 * Acts on the rows between this header and the next one. The first pass decides the new
		 * state: if any image there is unselected, the whole group becomes selected; if all are
		 * already selected, the group is cleared. For example, a group of 5 with 4 selected ends
		 * with 5 selected. The listener is then told with null and every row is rebound.
		 */
		private View.OnClickListener selectAllListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// select stays false only if every image in the group is selected; the inner check
				// stops early once one unselected image is found.
				boolean select = false;
				int totalCount = listItems.size();
				for (int i = 0; i < totalCount; ++i) {
					ListItemInfo item = listItems.get(i);
					if (item == info) {
						// search next group, if one of the images is not
						// selected, select
						for (int j = i + 1; j < totalCount; ++j) {
							ListItemInfo item1 = listItems.get(j);
							if (item1.type == ListItemInfo.TYPE_HEADER) {
								break;
							}

							if (!select) {
								int count = item1.thumbs.size();
								for (int k = 0; k < count; ++k) {
									ThumbInfo thumbInfo = item1.thumbs.get(k);
									if (!thumbInfo.imageInfo.selected) {
										select = true;
										break;
									}
								}
							}
						}
						break;
					}
				}

				// select all images
				for (int i = 0; i < totalCount; i++) {
					ListItemInfo item = listItems.get(i);
					if (item == info) {
						for (int j = i + 1; j < totalCount; ++j) {
							ListItemInfo item1 = listItems.get(j);
							if (item1.type == ListItemInfo.TYPE_HEADER) {
								break;
							}

							int count = item1.thumbs.size();
							for (int k = 0; k < count; ++k) {
								ThumbInfo thumbInfo = item1.thumbs.get(k);
								thumbInfo.imageInfo.selected = select;
							}
						}
						break;
					}
				}

				// uploadId numbers are not assigned here, unlike the check-badge path, so cells
				// selected this way show no number.
				if(imageSelectListener != null){
					imageSelectListener.onImageSelected(null);
				}
				
				adapter.notifyDataSetChanged();
			}
		};

		public void onFirstVisible() {
		}

		public ListItemInfo getInfo() {
			return info;
		}

		/**
		 * Header rows show either the select-all button or the count, never both.
		 */
		public void setChooseMode(boolean chooseMode) {
			selectAllButton.setVisibility(chooseMode ? VISIBLE : GONE);
			countView.setVisibility(chooseMode ? GONE : VISIBLE);
		}

		/**
		 * Recreates the cells when the column count has changed since this row view was built,
		 * then fills them from the bound row. Header rows only set text; thumbnail rows set each
		 * cell's bitmap, selection and visibility.
		 */
		public void bind(ListItemInfo listItemInfo) {
			// createThumbs reads the current columns and chooseMode, so recycled rows adapt to
			// width changes here.
			if (thumbItems.length != columns) { // recreate items
				thumbRow.removeAllViews();
				createThumbs(getContext());
			}

			info = listItemInfo;

			if (info.type == ListItemInfo.TYPE_ITEM) {
				headerLayout.setVisibility(GONE);
				thumbRow.setVisibility(VISIBLE);
				for (int i = 0; i < thumbItems.length; ++i) {
					ThumbItem item = thumbItems[i];
					if (i < info.thumbs.size()) {
						ThumbInfo thumb = info.thumbs.get(i);
						// A cache hit shows the bitmap at once. A miss returns null, which also
						// clears any bitmap left from a recycled row, and the loader fills the
						// cell later through updateThumb.
						item.setBitmap(loadThumbnail(item, thumb));
						item.updateSelection(thumb.imageInfo.selected,thumb.imageInfo);
						// The video flag is passed as the cell's choose mode; for a non-video
						// image this clears the overlay image.
						item.setChooseMode(thumb.imageInfo.isVideo);
						item.setVisibility(VISIBLE);
					} else {
						// Unused cells in a short row become INVISIBLE rather than GONE, so the
						// filled cells keep their column widths.
						item.setVisibility(INVISIBLE);
					}
				}
			} else if (info.type == ListItemInfo.TYPE_HEADER) {
				headerLayout.setVisibility(VISIBLE);
				thumbRow.setVisibility(GONE);
				titleView.setText(info.title);
				// count already holds the number as a string; the suffix is appended here.
				countView.setText(info.count + "张");

				if (info.dateText != null) {
					dateView.setText(info.dateText);
				}
			}
		}

		public ThumbItem getThumbItem(int index) {
			if (index >= 0 && index < thumbItems.length) {
				return thumbItems[index];
			}
			return null;
		}

		private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (itemLongClickListener != null) {
					itemLongClickListener.onItemLongClick(v);
				}
				for (int i = 0; i < thumbItems.length; ++i) {
					if (thumbItems[i] == v) {
						info.thumbs.get(i).imageInfo.selected = true;
						thumbItems[i].setChecked(true);
						break;
					}
				}

				// Set so that the click which follows this long press is swallowed once by
				// thumbClickListener.
				suppressClick = true;
				return false;
			}
		};

		/**
		 * Consumed and reset by the next click.
		 */
		private boolean suppressClick = false;

		/**
		 * Finds the cell for v, then follows one of three paths: a whole-cell tap in choose mode
		 * toggles the selection; a check-badge tap toggles the selection and maintains upload
		 * numbering; an image tap opens a preview. preChooseListener can cancel each path before
		 * anything changes.
		 */
		private View.OnClickListener thumbClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (suppressClick) {
					suppressClick = false;
					return;
				}

				if (info == null) {
					return;
				}

				// v can be a cell, a cell's checkView or a cell's thumbView, depending on how
				// createThumbs attached the listener.
				for (int i = 0; i < thumbItems.length; ++i) {
					if (thumbItems[i] == v) {//v为选择中一个缩略图
						ThumbInfo thumb = info.thumbs.get(i);
						boolean cancel = false;
						if (preChooseListener != null) {
							cancel = preChooseListener
									.onPreChoose(new ImageStore.ImageInfo[] { thumb.imageInfo });
						}
						if (!cancel) {
							thumb.imageInfo.selected = !thumb.imageInfo.selected;
							thumbItems[i].updateSelection(thumb.imageInfo.selected, thumb.imageInfo);
							if (imageSelectListener != null) {
								imageSelectListener
										.onImageSelected(new ImageStore.ImageInfo[] { thumb.imageInfo });
							}
						}
						break;
					}else if(thumbItems[i].checkView == v){//勾选图
						// Badge path: hidden images and, when the ratio limit is on, images over
						// it are refused before the pre-choose hook runs.
						ThumbInfo thumb = info.thumbs.get(i);
						if(!thumb.imageInfo.visible){
							return;
						}
						//长宽比小于16:9不让选择
						if(MPhotoPickerPage.IsLimitSize && Utils.isRatioOverLimit(thumb.imageInfo.path)){
							DialogUtils.showTips(getContext(), "图片比例小于16:9会更美",Toast.LENGTH_SHORT, 1);
							return;
						}
						boolean cancel = false;
						if (preChooseListener != null) {
							cancel = preChooseListener
									.onPreChoose(new ImageStore.ImageInfo[] { thumb.imageInfo });
						}
						if (!cancel) {
							// Set before updateSelection so that call also refreshes numbering and
							// shading on the other visible cells.
							selectionChanged = true;
							thumb.imageInfo.selected = !thumb.imageInfo.selected;
							if(thumb.imageInfo.selected){
								hasSelection = true;
								CircleShenCeStat.trackEventRes(R.string.秀发布_相册选图页面_选中图片);
								// A newly selected image gets the next number. For example, with
								// two images already selected, curPicIndex goes from 2 to 3 and
								// this image shows 3.
								MPhotoPickerPage.curPicIndex++;
								thumb.imageInfo.uploadId = MPhotoPickerPage.curPicIndex;
							}else{
								CircleShenCeStat.trackEventRes(R.string.秀发布_相册选图页面_取消选中图片);
								// On deselect, scanAllImage closes the gap in numbering and sets
								// this image's uploadId to -1.
								scanAllImage(thumb.imageInfo);
								// hasSelection goes back to false once no numbered image is left,
								// which allows video previews again.
								if(MPhotoPickerPage.curPicIndex <= 0)
									hasSelection = false;
							}
							thumbItems[i].updateSelection(thumb.imageInfo.selected, thumb.imageInfo);
							if (imageSelectListener != null) {
								imageSelectListener
										.onImageSelected(new ImageStore.ImageInfo[] { thumb.imageInfo });
							}
						}
						break;
					}else if(thumbItems[i].thumbView == v){//点大图查看
						ThumbInfo thumb = info.thumbs.get(i);
						boolean cancel = false;
						if (preChooseListener != null) {
							cancel = preChooseListener
									.onPreChoose(new ImageStore.ImageInfo[] { thumb.imageInfo });
						}
						if (!cancel) {
							// A video cannot be previewed while pictures are selected; the tap
							// shows a tip and stops.
							if(thumb.imageInfo.isVideo && hasSelection){
								DialogUtils.showTipsDuration(getContext(), "不能同时选择视频跟图片哦",Toast.LENGTH_SHORT);
								return;
							}else if(thumb.imageInfo.isVideo){
								CircleShenCeStat.trackEventRes(R.string.秀发布_相册选图页面_点击查看视频);
							}else{
								CircleShenCeStat.trackEventRes(R.string.秀发布_相册选图页面_点击查看图片);
							}
							//把当前显示列表中选中的图片索引存起来
							ArrayList<Integer> shownSmallIds = new ArrayList<Integer>();
							//将全部图片中选中的图片索引存起来
							ArrayList<Integer> chooseSmallIds = new ArrayList<Integer>();
							// The preview needs the picker's full image array; without it the tap
							// does nothing.
							if(MPhotoPickerPage.infos == null)
								return;
							// chooseSmallIds holds positions in MPhotoPickerPage.infos, and
							// shownSmallIds holds positions in images, which loadImages fills.
							for(int j =0 ;j < MPhotoPickerPage.infos.length;j++){
								if(MPhotoPickerPage.infos[j].selected)
									chooseSmallIds.add(j);
							}
							for(int z =0 ;z < images.length;z++){
								if(images[z].selected)
									shownSmallIds.add(z);
							}
							MImageBrowserNoTitle preView = new MImageBrowserNoTitle(getContext());
							preView.setOnChooseImageListener(new MImageBrowserNoTitle.OnChooseImageListener() {
								
								@Override
								public void onChoose(ImageStore.ImageInfo info) {
									if(onFinishListener != null)
										onFinishListener.onFinish(info);
								}
							});
							// uploadState is the tapped image's position in images, set by
							// loadImages.
							preView.setImagessinglepreview(MPhotoPickerPage.infos, images, thumb.imageInfo.uploadState,shownSmallIds,chooseSmallIds,true);
							// The preview opens as a new page; its choose callback forwards the
							// chosen image to onFinishListener when one is set.
							CommunityLayout.instance.openPage(preView, 1);
						}
						break;
					}
				}
			}
		};
	}

	/**
	 * Stacks layers over the thumbnail: a shade for disabling videos, a label layer with the video
	 * duration, a centered overlay, a choose shade and the numbered check badge in the top-right
	 * corner.
	 */
	private class ThumbItem extends RelativeLayout {
		private ImageView thumbView;

		private ImageView shadeView;
		
		private ImageView overlayView;

		private ContinueView checkView;
		
		private ImageView chooseShade;

		private TextView durationView;
		
		RelativeLayout labelLayout;

		public ThumbItem(Context context) {
			super(context);
			initLayout(context);
		}

		public ThumbItem(Context context, AttributeSet attrs) {
			super(context, attrs);
			initLayout(context);
		}

		public ThumbItem(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initLayout(context);
		}

		public void initLayout(Context context) {
			// The grey placeholder background is skipped when appType is 5.
			if(Community.appType != 5){
				setBackgroundColor(0xffe7e7e7);
			}

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.addRule(CENTER_IN_PARENT);
			
			thumbView = new ImageView(context);
			thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(thumbView, lp);

			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.addRule(CENTER_IN_PARENT);
			
			shadeView = new ImageView(context);
			shadeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(shadeView, lp);

			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			labelLayout = new RelativeLayout(context);
			labelLayout.setBackgroundResource(R.drawable.photo_picker_shadow);
			addView(labelLayout, lp);

			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.addRule(ALIGN_PARENT_RIGHT);
			lp.rightMargin = Utils.scaleDp(12);
			lp.bottomMargin = Utils.scaleDp(5);
			durationView = new TextView(context);
			durationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			durationView.setTextColor(0xffffffff);
			durationView.setGravity(Gravity.CENTER);
			labelLayout.addView(durationView, lp);

			// overlayView is cleared by setChooseMode for non-video images.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			overlayView = new ImageView(context);
			overlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(overlayView, lp);

			
			// chooseShade is created hidden.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			chooseShade = new ImageView(context);
			addView(chooseShade, lp);
			chooseShade.setImageResource(R.drawable.main_choose_shade);
			chooseShade.setVisibility(View.GONE);
			
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.topMargin = Utils.scaleWidthPx(1);
			lp.rightMargin = Utils.scaleWidthPx(1);
			lp.addRule(ALIGN_PARENT_TOP);
			lp.addRule(ALIGN_PARENT_RIGHT);
			checkView = new ContinueView(context);
			checkView.setTextStyle(Color.WHITE, 14);
			addView(checkView, lp);
			// In choose mode the badge starts invisible, since the whole cell handles taps.
			if(chooseMode){
				checkView.setVisibility(View.INVISIBLE);
			}
			checkView.setBackground(R.drawable.pic_uncheck);
		}

		/**
		 * Only the false case acts, clearing the overlay image.
		 */
		public void setChooseMode(boolean chooseMode) {

			if (!chooseMode) {
				overlayView.setImageBitmap(null);
			}
		}

		public void setBitmap(Bitmap bmp) {
			thumbView.setImageBitmap(bmp);
		}

		/**
		 * Passes no ImageInfo, so the video branch is skipped and the number text is cleared.
		 */
		public void setChecked(boolean checked) {
			updateSelection(checked, null);
		}

		/**
		 * Redraws this cell's badge, number, duration label and shade. When selectionChanged is
		 * set it also refreshes other visible cells, then re-shades every visible cell, so one
		 * call updates the whole screen.
		 */
		public void updateSelection(boolean selected, ImageStore.ImageInfo info) {
			// Videos show their duration and never show a badge; they get a whitish shade while
			// pictures are selected.
			if (info != null && info.isVideo) {
				labelLayout.setVisibility(VISIBLE);
				DecimalFormat df = new DecimalFormat("00");//设置保留位数
				// Example: a duration of 125400 ms gives seconds round(125.4) % 60 = 5 and minutes
				// round(125.4) / 60 = 2, shown as "02:05".
				String sec = df.format(Math.round(info.duration*1.0f/1000.0f)%60);
				String min = df.format(Math.round(info.duration*1.0f/1000.0f)/60);
				durationView.setText(min + ":" + sec);
				checkView.setVisibility(View.INVISIBLE);
				// hasSelection belongs to the page, so the shade tracks the selection across all
				// cells.
				if(hasSelection){
					shadeView.setBackgroundColor(0xb0ffffff);
				}else{
					shadeView.setBackgroundColor(0x00ffffff);
				}
			} else {
				// Non-video cells hide the label and show the badge unless the page is in choose
				// mode.
				labelLayout.setVisibility(INVISIBLE);
				if(chooseMode)
					checkView.setVisibility(INVISIBLE);
				else
					checkView.setVisibility(VISIBLE);
				shadeView.setBackgroundColor(0x00ffffff);
			}
			// An image id of 0 removes the checked image from the badge.
			if(selected)
				checkView.setImage(R.drawable.pic_checked);
			else
				checkView.setImage(0);
			// The number is shown only while the image is selected.
			if(info != null){
				checkView.setText(selected ? info.uploadId + "" : "");
			}else{
				checkView.setText("");
			}
			// Cleared before the loop so the nested updateSelection calls do not repeat this
			// refresh.
			if(selectionChanged){//当图片被选择的时候，全部更新蒙版及序号
				selectionChanged = false;
				int count = gridView.getChildCount();
				for (int i = 0; i < count; ++i) {
					ListItem item = (ListItem) gridView.getChildAt(i);
					ListItemInfo listItemInfo = item.getInfo();
					if (listItemInfo != null) {
						for (int k = 0; k < listItemInfo.thumbs.size(); ++k) {
							ThumbInfo thumbInfo = listItemInfo.thumbs.get(k);
							// On select, cells numbered at or above the new number are redrawn. On
							// deselect, scanAllImage has already set info.uploadId to -1, so every
							// visible cell whose uploadId is at least -1 is redrawn with its
							// shifted number.
							if (thumbInfo.imageInfo.uploadId >= info.uploadId) {
								ThumbItem thumbItem = item.getThumbItem(k);
								if (thumbItem != null) {
									thumbItem.updateSelection(thumbInfo.imageInfo.selected,thumbInfo.imageInfo);
								}
							}
						}
					}
				}
			}
			//更新所有item的蒙版
			int count = gridView.getChildCount();
			// Shades every visible video while pictures are selected and unshades the rest.
			for (int i = 0; i < count; ++i) {
				ListItem item = (ListItem) gridView.getChildAt(i);
				ListItemInfo listItemInfo = item.getInfo();
				if (listItemInfo != null) {
					for (int k = 0; k < listItemInfo.thumbs.size(); ++k) {
						ThumbInfo thumbInfo = listItemInfo.thumbs.get(k);
						if(hasSelection && thumbInfo.imageInfo.isVideo){
							ThumbItem thumbItem = item.getThumbItem(k);
							thumbItem.shadeView.setBackgroundColor(0xb0ffffff);
						}else{
							ThumbItem thumbItem = item.getThumbItem(k);
							thumbItem.shadeView.setBackgroundColor(0x00ffffff);
						}
					}
				}
			
			}
		}
	}

	/**
	 * Set by the badge tap and consumed by the next updateSelection call.
	 */
	boolean selectionChanged = false;

	/**
	 * 有图片被选中时为true，此时不允许查看视频
	 */
	boolean hasSelection = false;
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	private boolean loaderRunning = false;
	/**
	 * Created with the looper of the thread that builds the page, so posted work runs on that
	 * thread.
	 */
	private Handler mainHandler = new Handler();
	/**
	 * Guarded by its own monitor, which the UI thread and the loader threads share. Entries are
	 * kept in insertion order, so index 0 is the oldest and is evicted first.
	 */
	private ArrayList<CacheImage> imageCache = new ArrayList<CacheImage>();
	/**
	 * Round-robin position of the main loader; loadThumbnail moves it so loading starts near the
	 * newest entries.
	 */
	private int cursor = 0;
	/**
	 * Written by the loader: true when the thumb it last decoded had no thumbBytes. loadThumbnail
	 * uses it to decide whether to start the fallback loader.
	 */
	private boolean fullLoad = false;

	/**
	 * Returns a decoded bitmap on a cache hit. On a miss it evicts the oldest entry at the limit,
	 * queues a new entry for thumbInfo, starts the loader and returns null; the cell is filled
	 * later through updateThumb. Entries are matched by ThumbInfo identity.
	 */
	private Bitmap loadThumbnail(ThumbItem thumbItem, ThumbInfo thumbInfo) {
		synchronized (imageCache) {
			int count = imageCache.size();
			for (int i = 0; i < count; ++i) {
				CacheImage image = imageCache.get(i);
				// Entries that are still being decoded do not count as hits.
				if (image.thumb == thumbInfo && image.loaded) {
					return image.bitmap;
				}
			}

			// not found in cache, add to list
			// remove from cache
			if (imageCache.size() >= cacheLimit) {
				CacheImage toRemoved = imageCache.get(0);
				toRemoved.bitmap = null;
				imageCache.remove(0);
			}

			// Aims the loader near the newest entries, about one screen back. For example, with 20
			// entries and 12 visible cells the cursor becomes 8, so the loader's first pick is
			// index 9.
			cursor = imageCache.size() - getItemCount();
			if (cursor < 0) {
				cursor = 0;
			}

			// start cache
			CacheImage image = new CacheImage();
			image.thumb = thumbInfo;
			imageCache.add(image);
			startLoader();

			// Starts a second decoder when the new thumb already has thumbBytes and the last
			// decode found none.
			if (thumbInfo.imageInfo.thumbBytes != null && fullLoad) {
				startFallbackLoader();
			}
		}
		// The miss path returns null so bind can show the empty cell right away.
		return null;
	}

	/**
	 * Estimates how many cells are on screen from the visible row range: rows 4 to 9 in 3 columns
	 * give 6 * 3 = 18. A range that computes to zero rows falls back to 15.
	 */
	private int getItemCount() {
		// compute item count based on visible range
		int firstVisible = gridView.getFirstVisiblePosition();
		int lastVisible = gridView.getLastVisiblePosition();
		int visibleCount = Math.abs(lastVisible - firstVisible + 1);
		int itemCount = 15;
		if (visibleCount > 0) {
			itemCount = columns * visibleCount;
		}
		return itemCount;
	}

	/**
	 * The flag is set on the calling thread before the thread starts, so repeated calls while it
	 * runs do not start another loader.
	 */
	private void startLoader() {
		if (!loaderRunning) {
			loaderRunning = true;
			new Thread(loaderTask).start();
		}
	}

	/**
	 * Looks for the visible cell showing this ThumbInfo. If its row has been rebound to other data
	 * nothing happens, and a later bind takes the bitmap from the cache.
	 */
	private void updateThumb(ThumbInfo thumb, Bitmap bmp) {
		int count = gridView.getChildCount();
		for (int i = 0; i < count; ++i) {
			ListItem item = (ListItem) gridView.getChildAt(i);
			ListItemInfo listItemInfo = item.getInfo();
			if (listItemInfo != null) {
				int index = -1;
				for (int k = 0; k < listItemInfo.thumbs.size(); ++k) {
					ThumbInfo thumbInfo = listItemInfo.thumbs.get(k);
					if (thumbInfo == thumb) {
						index = k;
						break;
					}
				}

				if (index != -1) {
					ThumbItem thumbItem = item.getThumbItem(index);
					if (thumbItem != null) {
						thumbItem.setBitmap(bmp);
					}

					// A ThumbInfo belongs to one row, so the search ends at the first match.
					break;
				}
			}
		}
	}

	/**
	 * Runs until every cache entry is claimed or the page is cancelled. Each pass checks under the
	 * lock that some entry is unloaded, advances the cursor round-robin and takes that entry, then
	 * decodes outside the lock and posts the bitmap to the UI. At the end it clears its flag and
	 * asks for a preload.
	 */
	private Runnable loaderTask = new Runnable() {
		@Override
		public void run() {
			// Starting a loader stops any preload pass that is running.
			loadRequested = false;
			do {
				CacheImage cImage = null;
				synchronized (imageCache) {
					int count = imageCache.size();
					boolean loadEnd = true;
					for (int i = 0; i < count; ++i) {
						CacheImage image = imageCache.get(i);
						if (!image.loaded) {
							loadEnd = false;
							break;
						}
					}

					// loadEnd is true when every entry is claimed, including when the cache is
					// empty.
					if (loadEnd) {
						break;
					}

					// The size is at least one here, because an unloaded entry was found.
					cursor = (cursor + 1) % imageCache.size();
					cImage = imageCache.get(cursor);
				}

				// The cursor can land on an already claimed entry; that pass then only loops
				// again.
				if (!cImage.loaded) {
					// Claimed before decoding so the fallback thread skips this entry.
					cImage.loaded = true;
					final ThumbInfo thumb = cImage.thumb;
					if (thumb.imageInfo.thumbBytes == null) {
						fullLoad = true;
					} else {
						fullLoad = false;
					}
					cImage.bitmap = ImageStore.loadThumbnail(getContext(),
							thumb.imageInfo);

					final Bitmap bmp = cImage.bitmap;
					// The bitmap is handed to the UI thread, and the cancelled check there drops
					// it after clear or onClose.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!cancelled) {
								updateThumb(thumb, bmp);
							}
						}
					});

					// A one-millisecond pause between decodes gives other threads time to run.
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {

					}
				}
			} while (!cancelled);

			// Loading has finished or been cancelled; requestPreload does nothing when cancelled
			// is set.
			loaderRunning = false;
			requestPreload();
		}
	};

	/**
	 * True while the fallback loader thread runs; requestPreload does nothing while it is set.
	 */
	private boolean fallbackRunning = false;

	private void startFallbackLoader() {
		if (!fallbackRunning) {
			// The flag is set after the thread starts, so two calls racing here could both start a
			// thread.
			new Thread(fallbackLoaderTask).start();
			fallbackRunning = true;
		}
	}

	/**
	 * Decodes, in cache order, the unclaimed entries that already have thumbBytes, alongside the
	 * main loader. It exits when no such entry remains or the page is cancelled, then asks for a
	 * preload.
	 */
	private Runnable fallbackLoaderTask = new Runnable() {
		@Override
		public void run() {
			loadRequested = false;
			CacheImage cImage = null;
			do {
				synchronized (imageCache) {
					int count = imageCache.size();
					boolean loadEnd = true;
					for (int i = 0; i < count; ++i) {
						CacheImage image = imageCache.get(i);
						if (!image.loaded
								&& image.thumb.imageInfo.thumbBytes != null) {
							cImage = image;
							loadEnd = false;
							break;
						}
					}

					if (loadEnd) {
						break;
					}
				}

				// cImage can keep the previous pass's entry, but the loaded check stops it being
				// decoded twice.
				if (cImage != null) {
					if (!cImage.loaded) {
						cImage.loaded = true;
						final ThumbInfo thumb = cImage.thumb;
						cImage.bitmap = ImageStore.loadThumbnail(getContext(),
								thumb.imageInfo); // decode

						final Bitmap bmp = cImage.bitmap;
						if (thumb.imageInfo.isVideo && bmp != null) { // 如果是视频，打印读出来的图片大小
							Log.i("bmpsize", "getWidth:" + bmp.getWidth());
							Log.i("bmpsize", "getHeight:" + bmp.getHeight());
							Log.i("bmpsize", "-----------");
						}
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!cancelled) {
									updateThumb(thumb, bmp);
								}
							}
						});

						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {

						}
					}
				}

			} while (!cancelled);

			// Cleared before requesting a preload, since requestPreload needs both loaders idle.
			fallbackRunning = false;
			requestPreload();
		}
	};

	/**
	 * Row at which the next preload pass starts; requestPreload sets it from the last visible row.
	 */
	private int scrollPosition = 0;

	/**
	 * Set after a preload pass has visited every row; after that startPreload never starts
	 * another.
	 */
	private boolean thumbsDone = false;

	/**
	 * Starts a preload only when neither loader is running, the page is not cancelled and the grid
	 * is idle. The pass starts at the last visible row.
	 */
	private void requestPreload() {
		if (!loaderRunning && !fallbackRunning && !cancelled && !scrolling) {
			loadRequested = true;
			scrollPosition = gridView.getLastVisiblePosition();
			startPreload();
		}
	}

	private boolean preloadRunning = false;

	/**
	 * At most one preload thread runs at a time.
	 */
	private void startPreload() {
		if (!preloadRunning && !thumbsDone) {
			new Thread(preloadTask).start();
			preloadRunning = true;
		}
	}

	/**
	 * Walks the rows from scrollPosition and wraps at the end, asking ImageStore.cacheThumbnail to
	 * prepare thumbnails for images that have no thumbBytes. For example, with 10 rows and a start
	 * at 7 it visits 7, 8, 9, then 0 to 6. It stops early when the page is cancelled or a scroll
	 * or loader start clears loadRequested.
	 */
	private Runnable preloadTask = new Runnable() {
		@Override
		public void run() {
			int position = scrollPosition;
			int counter = 0;

			do {
				// Positions outside the list, such as -1 before the grid has rows, are skipped;
				// they still count towards the pass.
				if (position >= 0 && position < listItems.size()) {
					ListItemInfo listItemInfo = listItems.get(position);
					for (int i = 0; i < listItemInfo.thumbs.size(); ++i) {
						ThumbInfo thumbInfo = listItemInfo.thumbs.get(i);
						// Images that already have thumbBytes are left as they are.
						if (thumbInfo.imageInfo.thumbBytes == null) {
							ImageStore.cacheThumbnail(getContext(), thumbInfo.imageInfo);
						}

						if (cancelled || !loadRequested) {
							break;
						}
					}
				}
				// A pass visits as many positions as there are rows; with no rows the first check
				// marks the preload as done.
				counter++;
				if (counter >= listItems.size()) {
					thumbsDone = true;
					break;
				}

				// Wraps to row 0 after the last row.
				position = (position + 1) % listItems.size();

				if (cancelled || !loadRequested) {
					break;
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {

				}
			} while (true);

			preloadRunning = false;
		}
	};

	/**
	 * Setting cancelled stops the loader, fallback and preload threads and makes their pending UI
	 * posts do nothing.
	 */
	@Override
	public void onClose() {
		super.onClose();
		cancelled = true;
	}

	@Override
	public void onRestore() {

	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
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


	/**
	 * 取消选中图片后，把序号排在它后面的图片序号依次减一
	 * @param imageInfo 被取消选中的图片
	 */
	public void scanAllImage(ImageStore.ImageInfo imageInfo) {
		Log.i("jdoe", "scanAllImage");
		// Must run before the deselected image's uploadId is changed elsewhere, since it is the
		// threshold. For example, with numbers 1 to 4 and 2 deselected, 3 and 4 become 2 and 3,
		// and curPicIndex drops from 4 to 3.
		for(int i = 0;i < MPhotoPickerPage.infos.length;i++){
			if(MPhotoPickerPage.infos[i].uploadId > imageInfo.uploadId){
				MPhotoPickerPage.infos[i].uploadId--;
			}
		}
		MPhotoPickerPage.curPicIndex--;
		// -1 marks the image as unnumbered; updateSelection's renumbering pass uses it as its
		// lower bound.
		imageInfo.uploadId = -1;
	}
}
