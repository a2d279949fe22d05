package cn.garmevio.cloudalbum.jane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.jane.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's home screen (the main map of CloudAlbumConfigInit1): a toolbar (back,
 * settings, transfer list, move), the transfer bar, the album list and the new-album and rename
 * actions. setPageData loads the albums; a tap on one opens it through onInnerOpen.
 */
public abstract class CloudAlbumMainLayout extends RelativeLayout
{
	/** The names the page reads its ids under, each one a key of CloudAlbumConfig1. */
	public static class ResKeys extends CloudAlbumConfig1
	{
		public final String dialogTheme = KEY_DIALOG_STYLE;
		public final String transBarInAnim = KEY_SELECT_ALL_ANIM;
		public final String transBarOutAnim = KEY_CANCEL_ANIM;
	}

	protected Context context;
	protected String pocoUid;
	protected String accessToken;
	protected Handler handler = new Handler();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected Drawable background;
	protected Map<String, Integer> animIds;
	protected final ResKeys resIds = new ResKeys();
	protected List<FolderInfo> folderList = new ArrayList<>();
	/** The album names, handed on to the pages opened from here. */
	protected List<String> menuItems = new ArrayList<>();
	protected View contentView;
	protected View toolbar;
	protected View actionBar;
	protected View transBar;
	protected TextView transInfoText;
	protected View createFolderButton;
	protected View renameLayer;
	/** The views handed to onOperationClick, telling a rename from a new album. */
	protected View renameTarget;
	protected View createTarget;
	private ArrayAdapter<String> adapter;

	public CloudAlbumMainLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public void setPageData(Drawable bk, Map<String, Integer> ids)
	{
		background = bk;
		animIds = ids;
		setBackground(bk);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		contentView = column;
		addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(context);
		toolbar = bar;
		bar.addView(button(R.string.cloudalbum_back, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBack();
			}
		}));
		bar.addView(button(R.string.cloudalbum_main_settings, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openSettings();
			}
		}));
		bar.addView(button(R.string.cloudalbum_main_transfers, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openCreateFolder();
			}
		}));
		bar.addView(button(R.string.cloudalbum_pager_move, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openMoveAlbum();
			}
		}));
		column.addView(bar);

		transInfoText = new TextView(context);
		transBar = transInfoText;
		transBar.setVisibility(GONE);
		transBar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideTransBar();
			}
		});
		column.addView(transBar);

		LinearLayout actions = new LinearLayout(context);
		actionBar = actions;
		createFolderButton = button(R.string.cloudalbum_create_folder_title, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onUploadClick(v);
			}
		});
		createTarget = createFolderButton;
		actions.addView(createFolderButton);
		renameLayer = button(R.string.cloudalbum_main_rename, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toolbar.setVisibility(GONE);
				actionBar.setVisibility(GONE);
				renameLayer.setVisibility(GONE);
				onOperationClick(v);
			}
		});
		renameTarget = renameLayer;
		actions.addView(renameLayer);
		column.addView(actions);

		ListView list = new ListView(context);
		adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, menuItems);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onInnerOpen(folderList.get(position), new ArrayList<>(menuItems));
			}
		});
		column.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		refresh(true);
		getPageData();
	}

	private TextView button(int text, OnClickListener listener)
	{
		TextView button = new TextView(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	/** Loads the albums again and shows their names. */
	protected void refresh(boolean showDialog)
	{
		AlbumDataDealt.getFolderInfos(context, pocoUid, accessToken, handler, showDialog, new AlbumDataCallBack<FolderInfos>()
		{
			@Override
			public void onStart()
			{
				onLogin();
			}

			@Override
			public void onData(FolderInfos data)
			{
				folderList.clear();
				menuItems.clear();
				for (FolderInfo folder : data.mFolderInfos)
				{
					folderList.add(folder);
					menuItems.add(folder.mFolderName);
				}
				adapter.notifyDataSetChanged();
				// The rename action works on the second album, the first of the user's own.
				renameLayer.setVisibility(folderList.size() > 1 ? VISIBLE : GONE);
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	protected abstract void onRefresh(CloudAlbumRefreshInterface callback, boolean needThank);

	protected abstract void onBack();

	protected abstract void onLogin();

	protected abstract void onOperationClick(View v);

	protected abstract void onUploadClick(View v);

	protected abstract void hideTransBar();

	protected abstract void openCreateFolder();

	protected abstract void openSettings();

	protected abstract void openAlbumPicker();

	protected abstract void onInnerOpen(FolderInfo folderInfo, List<String> folderNames);

	protected abstract void getPageData();

	protected abstract void openMoveAlbum();
}
