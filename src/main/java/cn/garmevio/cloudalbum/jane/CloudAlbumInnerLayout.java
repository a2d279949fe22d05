package cn.garmevio.cloudalbum.jane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.api.jane.storage.entity.PhotoInfos;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.JaneStringUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.pageCloudAlbum.CAEvent;
import cn.garmevio.pageCloudAlbum.CAEventCode;
import cn.garmevio.pageTimeline.pulltorefresh.PullToRefreshLayout;
import cn.garmevio.pageTimeline.pulltorefresh.PullableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's album screen (the photo map of CloudAlbumConfigInit1): a title bar (back, the
 * album's name, which lists the other albums, and more), the transfer tip, the album's cover and
 * counts, and its photos grouped by day, pulled down to reload and up to load the next page. A tap
 * opens a photo; a long press or the select button starts select mode, whose bottom toolbar saves,
 * moves or deletes the selected photos.
 */
public abstract class CloudAlbumInnerLayout extends RelativeLayout
{
	/** The names the page reads its ids under, each one a key of CloudAlbumConfig1. */
	public static class ResKeys extends CloudAlbumConfig1
	{
		public final String topInAnim = KEY_SELECT_ALL_ANIM;
		public final String topOutAnim = KEY_CANCEL_ANIM;
		public final String toolbarInAnim = KEY_SELECT_ALL_ANIM;
		public final String toolbarOutAnim = KEY_UNSELECT_ALL_ANIM;
		public final String enterAnim = KEY_PAGE_IN_ANIM;
		public final String exitAnim = KEY_PAGE_OUT_ANIM;
		public final String dialogStyle = KEY_DIALOG_STYLE;
		public final String loadingLayout = KEY_ALBUM_TIP_LAYOUT;
		public final String loadingText = KEY_ALBUM_TIP_CONTENT;
		public final String popUpAnchor = KEY_HEAD_BAR;
		public final String tabLeftEnabledBg = KEY_NORMAL_BTN_SHAPE;
		public final String tabLeftDisabledBg = KEY_GRAY_BG;
		public final String tabRightEnabledBg = KEY_DELETE_SHAPE;
		public final String tabRightDisabledBg = KEY_GRAY_BG;
	}

	private static final int COLUMNS = 4;

	protected Context context;
	protected String pocoUid;
	protected String pocoAccessToken;
	protected Handler handler = new Handler();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected Map<String, Integer> resMap;
	protected final ResKeys resIds = new ResKeys();
	/** The background handed on to the pages opened from here. */
	protected Drawable pageTag;
	/** The picture of the page this one was opened over, shown behind it. */
	protected Drawable pageBackground;
	protected FolderInfo folderInfo;
	protected String currentFolderId;
	/** The names of all albums, handed on to the pages opened from here. */
	protected List<String> pickedPhotos = new ArrayList<>();
	protected List<PhotoInfo> photos = new ArrayList<>();
	protected Map<String, List<PhotoInfo>> groups = new LinkedHashMap<>();
	/** The page the next request asks for; 1 reloads the album. */
	protected int pageNum = 1;
	/** Whether a finished transfer may reload the photos; off while photos are selected. */
	protected boolean needRefresh = true;
	protected View parentView;
	protected View contentView;
	protected View selectBar;
	protected View leftButton;
	protected View rightButton;
	protected TextView titleText;
	protected View rightBar;
	protected View tipView;
	protected TextView tipText;
	protected View folderView;
	protected ImageView thumbnail;
	protected PullToRefreshLayout pullLayout;
	protected PhotoAdapter adapter;
	protected View toolbar;
	protected View bottomBar;
	protected ImageView tabLeft;
	protected ImageView tabRight;
	protected TextView selectedCountText;
	protected int toolbarHeight;
	/** The empty album's hint. */
	protected View cachedView;
	protected CloudAlbumPopUpWindow popUpWindow;
	private TextView folderText;
	private final List<FolderInfo> folders = new ArrayList<>();

	public CloudAlbumInnerLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public void setPageData(Drawable bk, FolderInfo info, List<String> allAlbums, Map<String, Integer> ids, Drawable windowBg)
	{
		pageTag = bk;
		pageBackground = windowBg;
		// the page closed before paused the shared loader
		imageLoader.resume();
		folderInfo = info;
		currentFolderId = info != null ? info.mFolderId : null;
		if (allAlbums != null)
		{
			pickedPhotos.addAll(allAlbums);
		}
		// A page closed while selecting leaves select mode on: a new album screen starts without it.
		CloudAlbumOperationCallback.isSelectMode = false;
		// The photo map lacks the tip layout and the toolbar backgrounds: they are the values the
		// other maps give these keys.
		resMap = new HashMap<>(ids);
		Object[][] missing = {{resIds.loadingLayout, R.layout.cloudalbum_album_tip}, {resIds.loadingText, R.id.cloudalbum_album_tip_content},
				{resIds.tabLeftEnabledBg, R.drawable.cloudalbum_normal_btn_shape}, {resIds.tabLeftDisabledBg, R.drawable.cloudalbum_gray_bg}};
		for (Object[] entry : missing)
		{
			if (!resMap.containsKey(entry[0]))
			{
				resMap.put((String) entry[0], (Integer) entry[1]);
			}
		}
		setBackgroundDrawable(windowBg);
		parentView = this;
		float density = getResources().getDisplayMetrics().density;
		toolbarHeight = (int) (56 * density);

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setBackgroundDrawable(bk);
		if (bk == null)
		{
			column.setBackgroundColor(0xfff2f2f2);
		}
		contentView = column;
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(context);
		bar.setId(resMap.get(resIds.popUpAnchor));
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xff333333);
		selectBar = bar;
		leftButton = button(R.string.cloudalbum_back, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBack();
			}
		});
		bar.addView(leftButton);
		titleText = button(0, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!CloudAlbumOperationCallback.isSelectMode)
				{
					showFolderMenu();
				}
			}
		});
		titleText.setGravity(Gravity.CENTER);
		titleText.setText(info != null ? info.mFolderName : null);
		bar.addView(titleText, new LinearLayout.LayoutParams(0, toolbarHeight, 1));
		rightButton = button(R.string.cloudalbum_inner_more, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPopUpWindow();
			}
		});
		bar.addView(rightButton);
		column.addView(bar);

		LinearLayout tip = new LinearLayout(context);
		tipView = tip;
		tipView.setVisibility(GONE);
		tipText = button(0, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openFolderSettings();
			}
		});
		tip.addView(tipText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		tip.addView(button(R.string.cloudalbum_inner_close, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideTipView();
			}
		}));
		column.addView(tip);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		folderView = header;
		thumbnail = new ImageView(context);
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		header.addView(thumbnail, new LinearLayout.LayoutParams(toolbarHeight, toolbarHeight));
		folderText = new TextView(context);
		folderText.setTextColor(0xff333333);
		folderText.setPadding(toolbarHeight / 4, 0, 0, 0);
		header.addView(folderText);
		column.addView(header);
		showFolderInfo();

		PullableListView list = new PullableListView(context);
		adapter = new PhotoAdapter();
		list.setAdapter(adapter);
		pullLayout = new PullToRefreshLayout(context);
		pullLayout.setPullableView(list);
		pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(final PullToRefreshLayout layout)
			{
				pageNum = 1;
				refreshPhotos(new PullResult(layout, true), false);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout layout)
			{
				pageNum++;
				refreshPhotos(new PullResult(layout, false), false);
			}
		});
		column.addView(pullLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		cachedView = button(R.string.cloudalbum_inner_empty, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onUploadClick();
			}
		});
		((TextView) cachedView).setTextColor(0xff666666);
		cachedView.setVisibility(GONE);
		LayoutParams emptyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emptyParams.addRule(CENTER_IN_PARENT);
		addView(cachedView, emptyParams);

		LinearLayout actions = new LinearLayout(context);
		actions.setOrientation(LinearLayout.VERTICAL);
		actions.setBackgroundColor(0xcc333333);
		rightBar = actions;
		actions.addView(button(R.string.cloudalbum_inner_upload, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onUploadClick();
			}
		}));
		actions.addView(button(R.string.cloudalbum_inner_select, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startSelectMode();
			}
		}));
		LayoutParams actionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		actionParams.addRule(ALIGN_PARENT_RIGHT);
		actionParams.addRule(ALIGN_PARENT_BOTTOM);
		actionParams.setMargins(0, 0, toolbarHeight / 4, toolbarHeight / 4);
		addView(actions, actionParams);

		LinearLayout tools = new LinearLayout(context);
		tools.setBackgroundColor(0xff333333);
		toolbar = tools;
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		bottomBar = row;
		tabLeft = new ImageView(context);
		tabLeft.setContentDescription(getResources().getString(R.string.cloudalbum_inner_save));
		tabLeft.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (selectedCount() > 0)
				{
					downloadPhotos(new ArrayList<>(CloudAlbumOperationCallback.selectedPhotos));
				}
			}
		});
		int tab = toolbarHeight * 2 / 3;
		row.addView(tabLeft, new LinearLayout.LayoutParams(tab, tab));
		row.addView(button(R.string.cloudalbum_inner_save, null));
		selectedCountText = button(R.string.cloudalbum_pager_move, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (selectedCount() > 0)
				{
					openUploadPage();
				}
			}
		});
		selectedCountText.setGravity(Gravity.CENTER);
		row.addView(selectedCountText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		tabRight = new ImageView(context);
		tabRight.setContentDescription(getResources().getString(R.string.cloudalbumpagerpage_delete_image));
		tabRight.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (selectedCount() > 0)
				{
					showDeleteImageDialog();
				}
			}
		});
		row.addView(button(R.string.cloudalbum_inner_delete, null));
		row.addView(tabRight, new LinearLayout.LayoutParams(tab, tab));
		row.setPadding(tab / 2, 0, tab / 2, 0);
		tools.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight));
		toolbar.setVisibility(GONE);
		bottomBar.setVisibility(GONE);
		LayoutParams toolParams = new LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight);
		toolParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(tools, toolParams);

		setPullEnabled(true);
		getPageData();
		animateIn();
		loadFolders(false);
		pageNum = 1;
		refreshPhotos(null, true);
	}

	private TextView button(int text, OnClickListener listener)
	{
		TextView button = new TextView(context);
		if (text != 0)
		{
			button.setText(text);
		}
		button.setTextColor(0xffffffff);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		button.setPadding(pad, pad, pad, pad);
		button.setOnClickListener(listener);
		return button;
	}

	private int selectedCount()
	{
		return CloudAlbumOperationCallback.selectedPhotos == null ? 0 : CloudAlbumOperationCallback.selectedPhotos.size();
	}

	/** Shows the album's cover, photo count and last change under the title bar. */
	private void showFolderInfo()
	{
		if (folderInfo == null)
		{
			return;
		}
		String updated;
		try
		{
			updated = folderInfo.getUpdateTime();
		}
		catch (NumberFormatException e)
		{
			updated = "";
		}
		folderText.setText(getResources().getString(R.string.cloudalbum_inner_info, folderInfo.mPhotoCount == null ? "0" : folderInfo.mPhotoCount, updated));
		if (!TextUtils.isEmpty(folderInfo.mCoverImgUrl))
		{
			imageLoader.displayImage(folderInfo.mCoverImgUrl, thumbnail);
		}
	}

	/** Starts select mode with nothing selected; the page's enterSelectMode shows its bars. */
	protected void startSelectMode()
	{
		needRefresh = false;
		if (CloudAlbumOperationCallback.selectedPhotos == null)
		{
			CloudAlbumOperationCallback.selectedPhotos = new ArrayList<>();
		}
		CloudAlbumOperationCallback.selectedPhotos.clear();
		showSelectedCount();
		enterSelectMode();
	}

	private void toggleSelected(PhotoInfo photo)
	{
		if (CloudAlbumOperationCallback.selectedPhotos == null)
		{
			CloudAlbumOperationCallback.selectedPhotos = new ArrayList<>();
		}
		photo.selected = !photo.selected;
		if (photo.selected)
		{
			CloudAlbumOperationCallback.selectedPhotos.add(photo);
		}
		else
		{
			CloudAlbumOperationCallback.selectedPhotos.remove(photo);
		}
		showSelectedCount();
		adapter.notifyDataSetChanged();
	}

	private void showSelectedCount()
	{
		titleText.setText(JaneStringUtils.getString(context, R.string.cloudalbuminnerlayout_selected) + " " + selectedCount());
		onSelectedCountChanged(selectedCount());
	}

	/** Lists the user's albums under the title; the one picked is opened here. */
	private void showFolderMenu()
	{
		if (folders.isEmpty())
		{
			return;
		}
		PopupMenu menu = new PopupMenu(context, titleText);
		for (int i = 0; i < folders.size(); i++)
		{
			menu.getMenu().add(0, i, i, folders.get(i).mFolderName);
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				onFolderSelected(folders.get(item.getItemId()));
				return true;
			}
		});
		menu.show();
	}

	/** Opens the album with this id here. */
	protected void loadFolder(String folderId)
	{
		currentFolderId = folderId;
		getFolderInfos();
	}

	/** Reloads the albums, takes the current one's name and counts from them, then its photos. */
	protected void getFolderInfos()
	{
		loadFolders(true);
	}

	private void loadFolders(final boolean reloadPhotos)
	{
		AlbumDataDealt.getFolderInfos(context, pocoUid, pocoAccessToken, handler, false, new AlbumDataCallBack<FolderInfos>()
		{
			@Override
			public void onStart()
			{
				onLoginRequired();
			}

			@Override
			public void onData(FolderInfos data)
			{
				folders.clear();
				pickedPhotos.clear();
				for (FolderInfo folder : data.mFolderInfos)
				{
					folders.add(folder);
					pickedPhotos.add(folder.mFolderName);
					if (folder.mFolderId != null && folder.mFolderId.equals(currentFolderId))
					{
						folderInfo = folder;
					}
				}
				if (folderInfo != null && !CloudAlbumOperationCallback.isSelectMode)
				{
					titleText.setText(folderInfo.mFolderName);
				}
				showFolderInfo();
				if (reloadPhotos)
				{
					pageNum = 1;
					refreshPhotos(null, true);
				}
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	/**
	 * Loads page pageNum of the album's photos: page 1 replaces them, a later page adds to them.
	 * callback (may be null) hears how it ended; showDialog shows the wait dialog meanwhile.
	 */
	protected void refreshPhotos(final CloudAlbumRefreshInterface callback, boolean showDialog)
	{
		final int page = pageNum;
		AlbumDataDealt.getPhotoInfos(context, pocoUid, pocoAccessToken, currentFolderId, page, 0, handler, showDialog, new AlbumDataCallBack<PhotoInfos>()
		{
			@Override
			public void onStart()
			{
				onLoginRequired();
				failed(callback);
			}

			@Override
			public void onData(PhotoInfos data)
			{
				if (page == 1)
				{
					photos.clear();
				}
				photos.addAll(data.photoInfos);
				showPhotos();
				if (callback != null)
				{
					callback.onSuccess();
					callback.onFinish();
				}
			}

			@Override
			public void onFinish()
			{
				failed(callback);
			}
		});
		// Without a network or a sign-in AlbumDataDealt only shows its toast and never answers.
		if (!NetWorkUtils.isNetworkAvailable(context) || TextUtils.isEmpty(pocoUid) || TextUtils.isEmpty(pocoAccessToken))
		{
			failed(callback);
		}
	}

	private void failed(CloudAlbumRefreshInterface callback)
	{
		if (pageNum > 1)
		{
			pageNum--;
		}
		if (callback != null)
		{
			callback.onFailure();
			callback.onFinish();
		}
	}

	/** Groups the photos by the day they were added, in the server's order, and shows them. */
	private void showPhotos()
	{
		groups = new LinkedHashMap<>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		for (PhotoInfo photo : photos)
		{
			String day;
			try
			{
				day = format.format(new Date(Long.parseLong(photo.addTime) * 1000L));
			}
			catch (NumberFormatException e)
			{
				day = "";
			}
			List<PhotoInfo> group = groups.get(day);
			if (group == null)
			{
				group = new ArrayList<>();
				groups.put(day, group);
			}
			group.add(photo);
		}
		adapter.setGroups(groups);
		cachedView.setVisibility(photos.isEmpty() ? VISIBLE : GONE);
	}

	/** Deletes the selected photos from the album; on success the page reloads. */
	protected void deleteSelectedPhotos()
	{
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < selectedCount(); i++)
		{
			ids.append(i == 0 ? "" : ",").append(CloudAlbumOperationCallback.selectedPhotos.get(i).photoId);
		}
		AlbumDataDealt.sendAlbumRequestWithFourStrings(context, pocoUid, pocoAccessToken, currentFolderId, ids.toString(), handler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void onStart()
			{
				onLoginRequired();
			}

			@Override
			public void onData(BaseResponseInfo data)
			{
				ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.cloudalbuminnerlayout_delete_success));
				postRefreshEvent();
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	/** Deletes this album with its photos and goes back to the album list, which reloads. */
	protected void deleteFolder()
	{
		AlbumDataDealt.sendAlbumRequestAltFourStrings(context, pocoUid, pocoAccessToken, currentFolderId, handler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void onStart()
			{
				onLoginRequired();
			}

			@Override
			public void onData(BaseResponseInfo data)
			{
				ToastUtils.showToast(context, JaneStringUtils.getString(context, R.string.cloudalbuminnerlayout_delete_success));
				EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_ALBUM_CREATED));
				onBack();
			}

			@Override
			public void onFinish()
			{
				folderView.setVisibility(VISIBLE);
				rightBar.setVisibility(VISIBLE);
			}
		});
		// AlbumDataDealt answers nothing without a network or a sign-in.
		if (!NetWorkUtils.isNetworkAvailable(context) || TextUtils.isEmpty(pocoUid) || TextUtils.isEmpty(pocoAccessToken))
		{
			folderView.setVisibility(VISIBLE);
			rightBar.setVisibility(VISIBLE);
		}
	}

	/** Adds photos from the phone to this album. */
	protected void onUploadClick()
	{
		clearCacheAndPick();
	}

	/** Ends a pull's wait: refreshFinish for a reload, loadMoreFinish for a next page. */
	private static class PullResult implements CloudAlbumRefreshInterface
	{
		private final PullToRefreshLayout layout;
		private final boolean reload;

		PullResult(PullToRefreshLayout layout, boolean reload)
		{
			this.layout = layout;
			this.reload = reload;
		}

		@Override
		public void onSuccess()
		{
			finish(0);
		}

		@Override
		public void onFailure()
		{
			finish(1);
		}

		private void finish(int result)
		{
			if (reload)
			{
				layout.refreshFinish(result);
			}
			else
			{
				layout.loadMoreFinish(result);
			}
		}

		@Override
		public void onFinish()
		{
		}
	}

	/** The photo list: each day's title, then its photos COLUMNS to a row. */
	protected class PhotoAdapter extends BaseAdapter
	{
		private final List<Object> rows = new ArrayList<>();

		void setGroups(Map<String, List<PhotoInfo>> groups)
		{
			rows.clear();
			for (Map.Entry<String, List<PhotoInfo>> group : groups.entrySet())
			{
				rows.add(group.getKey());
				List<PhotoInfo> list = group.getValue();
				for (int i = 0; i < list.size(); i += COLUMNS)
				{
					rows.add(list.subList(i, Math.min(i + COLUMNS, list.size())));
				}
			}
			notifyDataSetChanged();
		}

		/** Lets go of the photos when the page closes. */
		public void release()
		{
			rows.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return rows.size();
		}

		@Override
		public Object getItem(int position)
		{
			return rows.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			return rows.get(position) instanceof String ? 0 : 1;
		}

		@Override
		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Object row = rows.get(position);
			if (row instanceof String)
			{
				TextView day = convertView != null ? (TextView) convertView : new TextView(context);
				day.setTextColor(0xff333333);
				day.setPadding(toolbarHeight / 4, toolbarHeight / 4, 0, toolbarHeight / 8);
				day.setText((String) row);
				return day;
			}
			LinearLayout line = (LinearLayout) convertView;
			int size = Math.max(parent.getWidth(), getResources().getDisplayMetrics().widthPixels) / COLUMNS;
			if (line == null)
			{
				line = new LinearLayout(context);
				for (int i = 0; i < COLUMNS; i++)
				{
					ImageView cell = new ImageView(context);
					cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
					cell.setPadding(6, 6, 6, 6);
					line.addView(cell, new LinearLayout.LayoutParams(size, size));
				}
			}
			List<PhotoInfo> cells = (List<PhotoInfo>) row;
			for (int i = 0; i < COLUMNS; i++)
			{
				ImageView cell = (ImageView) line.getChildAt(i);
				if (i >= cells.size())
				{
					cell.setVisibility(INVISIBLE);
					cell.setOnClickListener(null);
					cell.setOnLongClickListener(null);
					continue;
				}
				final PhotoInfo photo = cells.get(i);
				cell.setVisibility(VISIBLE);
				imageLoader.displayImage(photo.photoUrl, cell);
				// Selected photos are tinted and framed, so that they stand apart from the others.
				if (CloudAlbumOperationCallback.isSelectMode && photo.selected)
				{
					cell.setColorFilter(0x8024c3a3);
					cell.setBackgroundColor(0xff24c3a3);
				}
				else
				{
					cell.clearColorFilter();
					cell.setBackgroundColor(0xffdddddd);
				}
				cell.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (CloudAlbumOperationCallback.isSelectMode)
						{
							toggleSelected(photo);
						}
						else
						{
							openPhotoViewer(currentFolderId, photo, groups);
						}
					}
				});
				cell.setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						if (!CloudAlbumOperationCallback.isSelectMode)
						{
							startSelectMode();
							toggleSelected(photo);
						}
						return true;
					}
				});
			}
			return line;
		}
	}

	protected abstract void setPullEnabled(boolean enabled);

	protected abstract void onBack();

	/** The server refused the account's token. */
	protected abstract void onLoginRequired();

	protected abstract void hideTipView();

	protected abstract void showPopUpWindow();

	/** folderId: the album the photo is in; groups: its photos by day. */
	protected abstract void openPhotoViewer(String folderId, PhotoInfo info, Map<String, List<PhotoInfo>> groups);

	protected abstract void onSelectedCountChanged(int count);

	protected abstract void enterSelectMode();

	/** Saves these photos to the phone. */
	protected abstract void downloadPhotos(List<PhotoInfo> info);

	/** Moves the selected photos to another album. */
	protected abstract void openUploadPage();

	protected abstract void showDeleteImageDialog();

	protected abstract void clearCacheAndPick();

	/** The transfer tip was tapped. */
	protected abstract void openFolderSettings();

	protected abstract void getPageData();

	protected abstract void animateIn();

	protected abstract void onFolderSelected(FolderInfo folder);

	/** The selected photos were deleted. */
	protected abstract void postRefreshEvent();
}
