package cn.garmevio.cloudalbum.jane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.jane.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's category screen (the folder map of CloudAlbumConfigInit1): a bar with back
 * and the category's name over a grid of the albums in the opened album's category. A tap on an
 * album goes to onFolderClick; a failed load shows the title as a retry button.
 */
public abstract class CloudAlbumClassifiedLayout extends RelativeLayout
{
	/** The names the page reads its ids under, each one a key of CloudAlbumConfig1. */
	public static class ResKeys extends CloudAlbumConfig1
	{
		public final String dialogTheme = KEY_DIALOG_STYLE;
		public final String exitAnimation = KEY_PAGE_OUT_ANIM;
	}

	protected Context context;
	protected String userId;
	protected String accessToken;
	protected Map<String, Integer> resourceMap;
	protected final ResKeys resourceKeys = new ResKeys();
	/** The handler the album requests answer on. */
	protected Handler requestParam = new Handler();
	/** Whether a reload shows the wait dialog. */
	protected boolean reloadParam = true;
	/** How the page was opened (4096, 4097, 12289, 20481), read by onRequestSuccess. */
	protected int requestCode;
	protected Object eventData;
	protected String createdFolderName;
	protected FolderInfo createdFolder;
	/** The background handed on to the album page opened from here. */
	protected Drawable albumInfo;
	protected List<String> allFolderNames = new ArrayList<>();
	protected LinearLayout mainContainer;
	protected TextView titleText;
	private FolderInfo openedFolder;
	private final List<FolderInfo> folders = new ArrayList<>();
	private BaseAdapter adapter;

	public CloudAlbumClassifiedLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public void setPageData(Drawable bk, Map<String, Integer> ids, String folderId, FolderInfo folderInfo, String folderName, int countPicNumber)
	{
		resourceMap = ids;
		albumInfo = bk;
		openedFolder = folderInfo;
		eventData = folderId;
		createdFolderName = folderName;
		setBackground(bk);
		mainContainer = new LinearLayout(context);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mainContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout bar = new LinearLayout(context);
		TextView back = new TextView(context);
		back.setText(R.string.cloudalbum_back);
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackClick();
			}
		});
		bar.addView(back);
		titleText = new TextView(context);
		titleText.setText(folderName + " (" + countPicNumber + ")");
		bar.addView(titleText);
		mainContainer.addView(bar);
		initTitleStyle();

		GridView grid = new GridView(context);
		grid.setNumColumns(2);
		adapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return folders.size();
			}

			@Override
			public Object getItem(int position)
			{
				return folders.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View item = convertView != null ? convertView : LayoutInflater.from(context).inflate(resourceMap.get(CloudAlbumConfig1.KEY_FOLDER_SUB_ITEM_LAYOUT), parent, false);
				FolderInfo folder = folders.get(position);
				((TextView) item.findViewById(resourceMap.get(CloudAlbumConfig1.KEY_FOLDER_SUB_FOLDER_NAME))).setText(folder.mFolderName);
				((TextView) item.findViewById(resourceMap.get(CloudAlbumConfig1.KEY_FOLDER_IMAGE_COUNT))).setText(folder.mPhotoCount);
				return item;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onFolderClick(folders.get(position));
			}
		});
		mainContainer.addView(grid);
		reload(reloadParam);
	}

	/** Reloads the albums of the opened album's category without the wait dialog. */
	protected void getFolderInfos()
	{
		reload(false);
	}

	protected void reload(boolean showDialog)
	{
		titleText.setOnClickListener(null);
		AlbumDataDealt.getFolderInfos(context, userId, accessToken, requestParam, showDialog, new AlbumDataCallBack<FolderInfos>()
		{
			@Override
			public void onStart()
			{
				onLoginExpired();
			}

			@Override
			public void onData(FolderInfos data)
			{
				folders.clear();
				allFolderNames.clear();
				for (FolderInfo folder : data.mFolderInfos)
				{
					allFolderNames.add(folder.mFolderName);
					if (openedFolder == null || openedFolder.mCatId == null || openedFolder.mCatId.equals(folder.mCatId))
					{
						folders.add(folder);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish()
			{
				if (folders.isEmpty())
				{
					titleText.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							onRetryClick();
						}
					});
				}
			}
		});
	}

	protected abstract void setRefreshState(CloudAlbumRefreshInterface refreshView, boolean on);

	protected abstract void initTitleStyle();

	protected abstract void onBackClick();

	protected abstract void onLoginExpired();

	protected abstract void onRetryClick();

	protected abstract void onRequestSuccess();

	public abstract void onFolderCreated();

	protected abstract void playExitAnimation();

	protected abstract void onFolderClick(FolderInfo folder);

	protected abstract void onAlbumBack();
}
