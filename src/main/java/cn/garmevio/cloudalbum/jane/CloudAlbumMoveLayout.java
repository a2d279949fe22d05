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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.storage.entity.PhotoInfo;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's "choose an album" screen (the page's select map of CloudAlbumConfigInit1): it
 * loads the user's albums and lists them; tapping one moves the photos there when the page was
 * opened to move them (12289, 20481), else hands it to onFolderSelected; the new-album entry calls
 * openByMode, cancel and next call onCancelMove and onFinishMove. Without a network the
 * list stays empty (AlbumDataDealt shows the toast).
 */
public abstract class CloudAlbumMoveLayout extends RelativeLayout
{
	protected Context context;
	protected Handler handler = new Handler();
	protected String pocoUid;
	protected String accessToken;
	protected Map<String, Integer> animIds;
	protected Drawable background;
	/** How the page was opened (4097 from the home page, 12289, 20481 ...), handed on to the new-album page. */
	protected int moveMode;
	/** The album the photos come from; folderInfo is it once the list has loaded. */
	protected String folderId;
	protected String folderName;
	protected FolderInfo folderInfo;
	protected List<String> folderNames = new ArrayList<>();
	protected List<FolderInfo> folders = new ArrayList<>();

	private final FolderAdapter adapter = new FolderAdapter();

	public CloudAlbumMoveLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public void setPageData(Drawable bk, Map<String, Integer> ids, String folderId, String name, int fromPage)
	{
		background = bk;
		animIds = ids;
		this.folderId = folderId;
		folderName = name;
		moveMode = fromPage;
		if (bk != null)
		{
			setBackgroundDrawable(bk);
		}
		View root = LayoutInflater.from(context).inflate(ids.get(CloudAlbumConfig1.KEY_RANDOM_FOLDER_LAYOUT), this, false);
		addView(root);
		GridView grid = (GridView) root.findViewById(ids.get(CloudAlbumConfig1.KEY_RANDOM_FOLDER_GRID_VIEW));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				FolderInfo target = folders.get(position);
				if (moveMode == 12289 || moveMode == 20481)
				{
					movePhotos(target);
				}
				else
				{
					// The page opens the album picked to upload to once the photos are chosen.
					folderInfo = target;
					onFolderSelected(target);
				}
			}
		});
		root.findViewById(ids.get(CloudAlbumConfig1.KEY_RANDOM_FOLDER_CONTENT)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openByMode();
			}
		});
		root.findViewById(ids.get(CloudAlbumConfig1.KEY_RANDOM_FOLDER_CANCEL)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCancelMove();
			}
		});
		root.findViewById(ids.get(CloudAlbumConfig1.KEY_RANDOM_FOLDER_NEXT_STEP)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onFinishMove();
			}
		});
		getPageDate();
		loadFolders();
	}

	private void loadFolders()
	{
		AlbumDataDealt.getFolderInfos(context, pocoUid, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>()
		{
			@Override
			public void onStart()
			{
				onLogin();
			}

			@Override
			public void onData(FolderInfos data)
			{
				folders.clear();
				folderNames.clear();
				for (FolderInfo info : data.mFolderInfos)
				{
					folderNames.add(info.mFolderName);
					if (info.mFolderId != null && info.mFolderId.equals(folderId))
					{
						folderInfo = info;
					}
					else
					{
						folders.add(info);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	/**
	 * Moves the photos to the album picked: from the album screen (12289) the selected ones, from
	 * the photo browser (20481) the one whose id the page was given as its name.
	 */
	private void movePhotos(FolderInfo target)
	{
		StringBuilder ids = new StringBuilder();
		if (moveMode == 20481)
		{
			ids.append(folderName);
		}
		else if (CloudAlbumOperationCallback.selectedPhotos != null)
		{
			for (PhotoInfo photo : CloudAlbumOperationCallback.selectedPhotos)
			{
				ids.append(ids.length() == 0 ? "" : ",").append(photo.photoId);
			}
		}
		AlbumDataDealt.sendAlbumRequestAltFiveStrings(context, pocoUid, accessToken, folderId, target.mFolderId, ids.toString(), handler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void onStart()
			{
				onLogin();
			}

			@Override
			public void onData(BaseResponseInfo data)
			{
				onFinishMove();
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	private class FolderAdapter extends BaseAdapter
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
			View item = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(animIds.get(CloudAlbumConfig1.KEY_RANDOM_FOLDER_ITEM_LAYOUT), parent, false);
			((TextView) item.findViewById(animIds.get(CloudAlbumConfig1.KEY_RANDOM_FOLDER_TV))).setText(folders.get(position).mFolderName);
			return item;
		}
	}

	protected abstract void onRefresh(CloudAlbumRefreshInterface callback, boolean needThank);

	protected abstract void onBack();

	/** The server refused the account's token. */
	protected abstract void onLogin();

	protected abstract void playExitAnimation();

	/** The new-album entry was tapped. */
	protected abstract void openByMode();

	protected abstract void onFolderSelected(FolderInfo folder);

	protected abstract void getPageDate();

	protected abstract void onFinishMove();

	protected abstract void onCancelMove();
}
