/*
 * Abstract Android view that shows one cloud album folder's photos as a list grouped by day, with
 * select, save, download and share actions. setup stores the drawables, folder and shared
 * ImageLoader, then initViews inflates the layout, wires every button and the pull-to-refresh
 * listener, and issues the first loadPhotos. loadPhotos asks AlbumRequest for one page, merges it
 * into photos, regroups by date with groupPhotosByDate, hands the groups to the adapter and
 * reports through setUIDateCallBack. Selection state is held in static fields, so every instance
 * sees the same values, and subclasses react through the abstract hooks. userId and token must be
 * assigned before setup, because initViews loads at once.
 */
package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.storage.AlbumRequest;
import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.api.jane.storage.entity.PhotoInfos;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumInnerLayout extends RelativeLayout
{
	protected RelativeLayout contentLayout;
	public static boolean isSelecting = false;
	public static boolean isSelectAll = false;
	//选中图片的Id
	public static List<String> selectedPhotos = new ArrayList<String>();
	public static Boolean isLoading = false;
	/**
	 * Static, so a value written here by one instance is read by every other instance; the reload
	 * button clears it before calling onReload.
	 */
	protected static boolean forceReload = false;
	public RelativeLayout bottomBar;
	public RelativeLayout extraLayout;
	public MoreFunctionWindow moreWindow;
	public Context context = null;
	public ImageView saveButton;
	protected int lastPosition = -1;
	protected RelativeLayout rootView;
	public Handler handler;
	protected ImageLoader imageLoader;
	protected PullToRefreshLayout refreshLayout;
	public ProgressDialog progressDialog;
	public String token;
	public String userId;
	protected boolean isPreview = false;
	public FolderInfo folderInfo;
	public ImageView shareButton;
	protected ImageView downloadButton;
	/**
	 * Page number sent with each request, starting at 1: refresh resets it to 1, and load-more
	 * raises it before the request and lowers it again on an empty or failed result.
	 */
	public int page = 1;
	/**
	 * All rows loaded so far across pages; page 1 replaces it, and later pages replace it with old
	 * rows plus new ones.
	 */
	public List<PhotoInfo> photos;
	public RelativeLayout multiSelectLayout;//多选模块布局
	public RelativeLayout titleLayout;//标题栏布局
	public PressedButton backButton;// 返回
	public PressedButton reloadButton;//重载
	protected PressedButton selectAllButton;//全选
	public TextView titleText;
	public TextView hintText;
	public TextView manageText;//管理文字
	protected LinearLayout emptyHintLayout;//空图片布局
	protected ListView photoListView;//listview
	public AlbumPhotoListAdapter photoAdapter;
	/**
	 * Set to the same list object as selectedPhotos on each button click, so changes to one show
	 * in the other.
	 */
	public List<String> selectedIds;
	/**
	 * Each share click appends every selected id followed by a comma, so ids a and b give "a,b,".
	 */
	public String selectedUrls = "";
	/**
	 * Day label to that day's photos, in the order groupPhotosByDate inserted them, newest day
	 * first.
	 */
	protected Map<String, List<PhotoInfo>> photoGroups;
	public Button selectButton;

	protected Drawable backgroundDrawable;//背景设置
	protected Drawable previewDrawable;

	/**
	 * loadPhotos calls at most one of these per response; none is called when userId or token is
	 * empty, since no request is sent.
	 */
	public interface setUIDateCallBack
	{
		void onLoadSuccess();

		void onLoadEmpty();

		void onLoadError();
	}

	public CloudAlbumInnerLayout(Context context)
	{
		super(context);
		this.context = context;
		// Handler bound to the thread that builds this view, passed to every photo list request.
		handler = new Handler();
	}
	//对图片按日期分组管理
	protected Map groupPhotosByDate(List<PhotoInfo> photos)
	{
		// A LinkedHashMap keeps groups in insertion order, which after the sort below is newest
		// day first.
		Map<String, List<PhotoInfo>> groupMap = new LinkedHashMap<String, List<PhotoInfo>>();
		// Two arrays of the same length kept index-aligned, so each swap in the sort moves a time
		// and its photo together.
		Long[] dates = new Long[photos.size()];
		PhotoInfo[] Realdates = new PhotoInfo[photos.size()];

		for(int i =  0 ; i<photos.size();i++ )
		{
			// addTime is parsed as a number of seconds; a parse failure is printed and the loop
			// goes on to the next photo.
			try{
				dates[i] = Long.valueOf(photos.get(i).addTime);

				Realdates[i] = photos.get(i);
			}catch (Exception e){
				System.out.println("the Exception is >>>>>>>>>>"+ e);
			}
		}
		//按时间从新到旧排序
		for(int i = 0;i < dates.length; i++ )
		{
			for(int j = i+1;j < dates.length;j++){
				if(dates[i] < dates[j]){
					Long t = dates[i];
					dates[i] = dates[j];
					dates[j] = t;

					PhotoInfo photoInfo = Realdates[i];
					Realdates[i] = Realdates[j];Realdates[j] = photoInfo;
				}
			}
		}
		for(int index=0 ; index<photos.size(); index++){
			try
			{

				SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

				Long date=null;
				date =dates[index];
				String dataString=null;
				//时间单位为秒
				dataString = format.format(new Date(date * 1000L));
				// Photos with the same day label join one list, keeping their newest-first order
				// within the day.
				if(groupMap.containsKey(dataString)){
					groupMap.get(dataString).add(Realdates[index]);
				}else{
					List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
					photoList.add(Realdates[index]);
					groupMap.put(dataString, photoList);
				}
			}catch (Exception e){
				System.out.println("the Exception is >>>>>>>>>>"+ e);
			}
		}
		return groupMap;
	}

	//初始化所有的views
	protected void initViews(){
		// Starts empty so the first loadPhotos can add the server rows to it.
		photos = new ArrayList<PhotoInfo>();
		// showProgressDialog also stores the new dialog in the progressDialog field.
		progressDialog = showProgressDialog("正在加载...");
		progressDialog.show();
		// Inflated without a parent, so mainLP below supplies the layout parameters when it is
		// added.
		rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(CloudAlbumConfig.INNER_LAYOUT,null);
		RelativeLayout.LayoutParams mainLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(rootView, mainLP);
		rootView.setBackgroundDrawable(null);
		rootView.setBackgroundDrawable(backgroundDrawable);
		selectAllButton = (PressedButton) rootView.findViewById(CloudAlbumConfig.SELECT_ALL_BUTTON_ID);
		selectAllButton.setVisibility(View.GONE);
		/** 标题栏 **/
		titleLayout = (RelativeLayout) rootView.findViewById(CloudAlbumConfig.TITLE_BAR_ID);
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(CloudAlbumConfig.REFRESH_LAYOUT_ID);
		refreshLayout.setVisibility(View.GONE);
		backButton = (PressedButton) rootView.findViewById(CloudAlbumConfig.BACK_BUTTON_ID);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		//多选模块布局
		multiSelectLayout = (RelativeLayout) rootView.findViewById(CloudAlbumConfig.MULTI_SELECT_LAYOUT_ID);
		multiSelectLayout.setVisibility(View.GONE);
		//全选按钮
		selectAllButton = (PressedButton) rootView.findViewById(CloudAlbumConfig.SELECT_ALL_BUTTON_ID);
		selectAllButton.setVisibility(View.GONE);
		titleText = (TextView) rootView.findViewById(CloudAlbumConfig.TITLE_TEXT_ID);
		// Reads folderInfo, so setup must assign it before calling initViews.
		titleText.setText(folderInfo.mFolderName);
		reloadButton = (PressedButton) rootView.findViewById(CloudAlbumConfig.RELOAD_BUTTON_ID);
		reloadButton.setVisibility(View.VISIBLE);
		reloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!NetWorkUtils.isNetworkAvailable(context)){
					ToastUtils.showToast(context,"无网络连接！");
				}else{
					forceReload = false;
					onReload();
				}
			}
		});
		manageText = (TextView) rootView.findViewById(CloudAlbumConfig.MANAGE_TEXT_ID);
		manageText.setVisibility(View.GONE);
		manageText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onManageClick();

			}
		});
		bottomBar = (RelativeLayout) rootView.findViewById(CloudAlbumConfig.BOTTOM_BAR_ID);
		bottomBar.setVisibility(View.GONE);
		bottomBar.setBackgroundColor(0xff615950);
		saveButton = (PressedButton) bottomBar.findViewById(CloudAlbumConfig.SAVE_BUTTON_ID);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each selected id is looked up by a linear scan of photos; e.g. ids x and y where
				// only x is loaded give an array of x's source URL and null.
				selectedIds = selectedPhotos;
				if(selectedIds != null && selectedIds.size() > 0) {
					String[] photoSourceUrls = new String[selectedIds.size()];
					for(int i = 0; i < selectedIds.size(); i ++)
					{
						for(int j = 0; j < photos.size(); j++)
						{
							if(photos.get(j).photoId.equals(selectedIds.get(i)))
							{
								photoSourceUrls[i] = photos.get(j).sourcePhotoUrl;
								System.out.printf("abc 下载mSourcePhotoUrl = %s", photos.get(j).sourcePhotoUrl);
								break;
							}
						}
					}
					downloadPhotos(photoSourceUrls);
				} else {
					ToastUtils.showToast(getContext().getApplicationContext(), "您还未选中图片呢!");
				}
			}
		});
		downloadButton = (PressedButton) bottomBar.findViewById(CloudAlbumConfig.DOWNLOAD_BUTTON_ID);

		downloadButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				selectedIds = selectedPhotos;
				if(selectedIds!=null && selectedIds.size()>0)
				{
					// The image memory cache is cleared before the download hook runs, and only
					// when something is selected.
					imageLoader.clearMemoryCache();
					onDownloadClick();
				}
				else
				{
					ToastUtils.showToast(getContext().getApplicationContext(), "您还未选中图片呢!");
				}
			}
		});
		shareButton = (PressedButton) bottomBar.findViewById(CloudAlbumConfig.SHARE_BUTTON_ID);
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedIds = selectedPhotos;
				if(selectedIds!=null && selectedIds.size()>0)
				{
					for(int j = 0;j<selectedIds.size(); j++)
					{
						selectedUrls += selectedIds.get(j)+",";
					}
					onShareClick();
				}
				else
				{
					ToastUtils.showToast(getContext().getApplicationContext(), "您还未选中图片呢!");
				}
			}
		});
		extraLayout = (RelativeLayout) rootView.findViewById(CloudAlbumConfig.EXTRA_LAYOUT_ID);
		hintText = (TextView) rootView.findViewById(CloudAlbumConfig.HINT_TEXT_ID);
		hintText.setVisibility(View.VISIBLE);
		//选择按钮
		selectButton = (Button) rootView.findViewById(CloudAlbumConfig.SELECT_BUTTON_ID);
		selectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectedIds = selectedPhotos;
				// A static setter, so this changes pull-down for every PullToRefreshLayout, not
				// just this one.
				PullToRefreshLayout.setCanPullDown(true);
				onSelectMode();

			}
		});
		emptyHintLayout = (LinearLayout) rootView.findViewById(CloudAlbumConfig.EMPTY_HINT_LAYOUT_ID);
		photoListView = (ListView) rootView.findViewById(CloudAlbumConfig.PHOTO_LIST_ID);
		photoListView.setVisibility(View.GONE);
		contentLayout = (RelativeLayout) rootView.findViewById(CloudAlbumConfig.MORE_FUNCTION_LAYOUT_ID);
		contentLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onMoreFunctionClick();
			}
		});

		// The adapter callback refreshes the title with the current selection count and forwards
		// item taps and edit mode changes to the subclass hooks.
		photoAdapter = new AlbumPhotoListAdapter
		(
			folderInfo.mFolderId,
			getContext().getApplicationContext(),
			imageLoader,
			new AlbumPhotoListAdapter$ListAdapterCallback()
			{
				@Override
				public void onDataChanged(){
					titleText.setText("你已经选中了" + selectedPhotos.size() + "张");
					onSelectedCountChanged(selectedPhotos.size());
				}

				@Override
				public void onFolderClick(String folderId, int position,
				List<PhotoInfo> photos){
					onItemAction(folderId, position, photos);
				}

				@Override
				public void onEditModeChanged()
				{
					refreshSelectionUi();
				}
			}
		);
		photoListView.setAdapter(photoAdapter);
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
				{
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
					{
						// Back to page 1 so loadPhotos replaces the whole list instead of
						// appending.
						page = 1;
						loadPhotos(new setUIDateCallBack()
						{
							@Override
							public void onLoadSuccess()
							{
								refreshLayout.finish(PullToRefreshLayout.REFRESH_SUCCEED);
							}

							@Override
							public void onLoadEmpty()
							{
								refreshLayout.finish(PullToRefreshLayout.REFRESH_SUCCEED);
							}

							@Override
							public void onLoadError()
							{
								refreshLayout.finish(PullToRefreshLayout.REFRESH_FAIL);
							}
						});
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
					{
						// Raised before the request because loadPhotos reads page when it builds
						// the request.
						page += 1;
						loadPhotos(new setUIDateCallBack()
						{
							@Override
							public void onLoadSuccess()
							{
								refreshLayout
										.finish(PullToRefreshLayout.LOAD_MORE_SUCCEED);
							}

							@Override
							public void onLoadEmpty()
							{
								// Rolled back so the next load-more asks for the same page again;
								// onNoMoreData is called here in place of finishing the refresh
								// layout.
								page -= 1;
								onNoMoreData();
							}

							@Override
							public void onLoadError()
							{
								page -= 1;
								refreshLayout.finish(PullToRefreshLayout.LOAD_MORE_FAIL);
							}
						});
					}
				});
		// First load of the folder; onMoreLoaded runs only after a successful first page.
		loadPhotos(new setUIDateCallBack()
		{
			@Override
			public void onLoadSuccess()
			{
				onMoreLoaded();
				progressDialog.dismiss();

			}

			@Override
			public void onLoadEmpty(){
			}

			@Override
			public void onLoadError(){
			}
		});
		// The dialog is dismissed here only when no request is sent, because then no response
		// branch closes it.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(token)){
			progressDialog.dismiss();
		}
	}

	/**
	 * Order matters: drawables, folderInfo and imageLoader are set before initViews, because it
	 * reads all three, and setAnim(true) runs once the views exist.
	 */
	public void setup(Drawable preview, Drawable background, FolderInfo folderInfo,  boolean isPreview){
		this.backgroundDrawable = background;
		this.isPreview = isPreview;
		setBackgroundDrawable(null);
		if(preview != null){
			setBackgroundDrawable(preview);
			previewDrawable = preview;
		}
		this.folderInfo = folderInfo;
		imageLoader = ImageLoader.getInstance();
		imageLoader.resume();
		initViews();
		setAnim(true);
	}
	/* 下拉刷新上拉加载 */
	public void loadPhotos(final setUIDateCallBack callback){
		// The empty hint is hidden up front; only a response branch shows it again.
		emptyHintLayout.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(token)){
			// Requests the current page of this folder for the current user and token; the fifth
			// argument is always 0 here.
			AlbumRequest.getPhotoListAsync(userId, token, folderInfo.mFolderId, page, 0, handler, new RequestCallback()
			{
				@Override
				public void callback(Object obj){
					handleResponse((PhotoInfos) obj);
				}

				public void handleResponse(PhotoInfos result)
				{
					if(result != null)
					{
						// Code 0 is success, 205 goes to onSessionExpired, and any other code
						// shows a parse failure toast; all three close the dialog.
						if(result.mCode == 0)
						{
							// This is the old rows plus this page's rows. On page 1 the list is
							// replaced by this page alone. On later pages, tempPhotos grows past
							// photos only when the server returned rows, and that case calls
							// onLoadSuccess; a page with no rows calls onLoadEmpty.
							List<PhotoInfo> tempPhotos = new ArrayList<PhotoInfo>();
							tempPhotos.addAll(photos);
							tempPhotos.addAll(result.photoInfos);
							//第一页数据
							if(page == 1){
								//没数据
								if(tempPhotos.size() == 0 || tempPhotos == null){
									refreshLayout.setVisibility(View.GONE);
									emptyHintLayout.setVisibility(View.VISIBLE);
									photoListView.setVisibility(View.GONE);
									photos = result.photoInfos;
									photoGroups = groupPhotosByDate(photos);
									photoAdapter.setGroups(photoGroups);
									progressDialog.dismiss();
									callback.onLoadSuccess();
								} else {
									refreshLayout.setVisibility(View.VISIBLE);
									emptyHintLayout.setVisibility(View.GONE);
									photoListView.setVisibility(View.VISIBLE);
									// The old list object is emptied before the field is pointed
									// at this page's rows.
									photos.removeAll(photos);
									photos = result.photoInfos;
									photoGroups = groupPhotosByDate(photos);
									photoAdapter.setGroups(photoGroups);
									progressDialog.dismiss();
									callback.onLoadSuccess();
								}
							} else
							//有数据再往下拉 -----上拉加载更多
							if(page>1 && tempPhotos.size()>photos.size()){
								refreshLayout.setVisibility(View.VISIBLE);
								emptyHintLayout.setVisibility(View.GONE);
								photoListView.setVisibility(View.VISIBLE);
								photos = tempPhotos;
								photoGroups = groupPhotosByDate(tempPhotos);
								photoAdapter.setGroups(photoGroups);
								progressDialog.dismiss();
								callback.onLoadSuccess();
							} else
							if(page>1 && tempPhotos.size()==photos.size()){
								//加载更多时没有新数据
								refreshLayout.setVisibility(View.VISIBLE);
								emptyHintLayout.setVisibility(View.GONE);
								photoListView.setVisibility(View.VISIBLE);
								photoGroups = groupPhotosByDate(photos);
								photoAdapter.setGroups(photoGroups);
								progressDialog.dismiss();
								callback.onLoadEmpty();
							}
							else
							{
								emptyHintLayout.setVisibility(View.VISIBLE);
								refreshLayout.setVisibility(View.GONE);
								photoListView.setVisibility(View.GONE);
								progressDialog.dismiss();
							}
						}
						else if(result.mCode == 205){
							// The session hook runs first, then the dialog closes and the caller
							// is told the load failed.
							onSessionExpired();
							progressDialog.dismiss();
							callback.onLoadError();
						}
						else{
							Toast.makeText(getContext(), "数据解析失败,请返回上一页重新进入", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
							callback.onLoadError();
						}
					}
					else{
						// A null result means the request gave no data, so it is reported as a
						// network failure.
						Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						callback.onLoadError();
					}
				}
			});
		}
	}
	protected abstract void onItemClick(String mFolderId);
	/**
	 * Called only after the first load in initViews succeeds.
	 */
	protected abstract void onMoreLoaded();

	protected abstract void  onItemAction(String folderId, int position, List<PhotoInfo> photos);
	//分享按钮的点击监听
	protected abstract void onShareClick();
	/**
	 * Receives the source URLs in selection order; an entry is null when its id was not found in
	 * photos.
	 */
	protected abstract void downloadPhotos(String[] photoSourceUrl);

	//管理按钮
	protected abstract void onManageClick();
	//更多按钮
	protected abstract void onMoreFunctionClick();
	protected abstract void onReload();
	/**
	 * Called only when at least one photo is selected, after the memory cache was cleared.
	 */
	protected abstract void onDownloadClick();
	/**
	 * Called with the size of selectedPhotos each time the adapter reports a data change.
	 */
	protected abstract void onSelectedCountChanged(int count);
	/**
	 * Called when load-more returned no new rows, after page has been lowered again.
	 */
	protected abstract void onNoMoreData();
	/**
	 * Called when the adapter reports an edit mode change.
	 */
	protected abstract void refreshSelectionUi();
	/**
	 * Called when the server answers with code 205.
	 */
	protected abstract void onSessionExpired();
	//选择照片按钮的点击监听
	protected abstract void onSelectMode();

	/**
	 * Replaces the progressDialog field with a new dialog and returns it; the user can close it
	 * with back or an outside touch while a request is still running.
	 */
	public ProgressDialog showProgressDialog(String message){
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		return progressDialog;
	}
	/**
	 * Called by the title bar back button.
	 */
	protected abstract void onBackPressed();
	/**
	 * Called with true as the last step of setup.
	 */
	protected abstract void setAnim(boolean isOpen);
}
