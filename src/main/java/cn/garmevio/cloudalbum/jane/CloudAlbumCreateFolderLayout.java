package cn.garmevio.cloudalbum.jane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.FolderInfos;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.cloudalbum.jane.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.pageCloudAlbum.CAEvent;
import cn.garmevio.pageCloudAlbum.CAEventCode;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud album's new-album screen (the create map of CloudAlbumConfigInit1): a name field, a
 * create button in the bar and one below the field. A name that is empty or already an album's
 * shows the tip instead of a request; a created album is handed to onCreateFolder. Opened for an
 * album (from its album screen), the field holds its name and the buttons rename it.
 */
public abstract class CloudAlbumCreateFolderLayout extends RelativeLayout
{
	protected Context context;
	protected Handler handler = new Handler();
	protected String pocoUid;
	protected String accessToken;
	protected Map<String, Integer> idMap;
	protected CloudAlbumConfig1 config = new CloudAlbumConfig1();
	protected Drawable backgroundDrawable;
	/** How the page was opened (4096 home, 4097 move, 12289, 20481 ...), deciding what a created album leads to. */
	protected int resultCode;
	/** Id of the album the page was opened for, if any. */
	protected String currentPath;
	protected List<String> folderNameList = new ArrayList<>();
	protected View errorView;
	protected TextView rightTextBtn;
	private EditText nameEdit;
	private String createdName;
	/** The album being renamed (opened from its album screen), else null. */
	private FolderInfo editedFolder;

	public CloudAlbumCreateFolderLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public void setPageData(Drawable bk, Map<String, Integer> ids, List<String> allAlbums, FolderInfo updateFolderDetail, String content, int from)
	{
		idMap = ids;
		backgroundDrawable = bk;
		resultCode = from;
		currentPath = updateFolderDetail != null ? updateFolderDetail.mFolderId : null;
		editedFolder = updateFolderDetail;
		if (allAlbums != null)
		{
			folderNameList.addAll(allAlbums);
		}
		View root = LayoutInflater.from(context).inflate(ids.get(CloudAlbumConfig1.KEY_CREATE_FOLDER_LAYOUT), this, false);
		addView(root);
		errorView = root.findViewById(ids.get(CloudAlbumConfig1.KEY_CREATE_FOLDER_TIP));
		rightTextBtn = (TextView) root.findViewById(ids.get(CloudAlbumConfig1.KEY_CREATE_FOLDER_TEXT));
		nameEdit = (EditText) root.findViewById(ids.get(CloudAlbumConfig1.KEY_CREATE_FOLDER_EDIT));
		root.findViewById(ids.get(CloudAlbumConfig1.KEY_CANCEL_ICON)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackClicked();
			}
		});
		OnClickListener create = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createFolder(nameEdit.getText().toString().trim());
			}
		};
		rightTextBtn.setOnClickListener(create);
		root.findViewById(ids.get(CloudAlbumConfig1.KEY_CREATE_FOLDER_BUTTON)).setOnClickListener(create);
		nameEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				errorView.setVisibility(GONE);
				setRightTextBtnColor(s.toString().trim().length() > 0);
			}
		});
		nameEdit.setText(content != null || editedFolder == null ? content : editedFolder.mFolderName);
		setRightTextBtnColor(nameEdit.getText().toString().trim().length() > 0);
		startEnterAnimation();
	}

	private void createFolder(final String name)
	{
		if (name.length() == 0 || folderNameList.contains(name))
		{
			errorView.setVisibility(VISIBLE);
			return;
		}
		if (editedFolder != null)
		{
			renameFolder(name);
			return;
		}
		AlbumDataDealt.sendAlbumRequestWithFiveStrings(context, pocoUid, accessToken, name, null, null, handler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void onStart()
			{
				onLoginClick();
			}

			@Override
			public void onData(BaseResponseInfo data)
			{
				createdName = name;
				folderNameList.add(name);
				onFirstEnter();
				onCreateFolder(name);
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	/** Gives the album being edited this name; its album screen and the album list show it. */
	private void renameFolder(final String name)
	{
		int catId;
		try
		{
			catId = Integer.parseInt(editedFolder.mCatId);
		}
		catch (NumberFormatException e)
		{
			catId = 0;
		}
		AlbumDataDealt.sendAlbumRequestWithIntAndThreeStrings(context, pocoUid, accessToken, editedFolder.mFolderId, catId, name, editedFolder.mSummary, editedFolder.mCoverImgUrl, handler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void onStart()
			{
				onLoginClick();
			}

			@Override
			public void onData(BaseResponseInfo data)
			{
				editedFolder.mFolderName = name;
				EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_ALBUM_BACK));
				EventBus.getDefault().post(new CAEvent(CAEventCode.EVENT_ALBUM_CREATED));
				onBackClicked();
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	/** Reloads the albums and opens the one just created (onFolderConfirmed). */
	protected void getFolderInfos()
	{
		AlbumDataDealt.getFolderInfos(context, pocoUid, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>()
		{
			@Override
			public void onStart()
			{
				onLoginClick();
			}

			@Override
			public void onData(FolderInfos data)
			{
				folderNameList.clear();
				FolderInfo created = null;
				for (FolderInfo info : data.mFolderInfos)
				{
					folderNameList.add(info.mFolderName);
					if (info.mFolderName != null && info.mFolderName.equals(createdName))
					{
						created = info;
					}
				}
				if (created != null)
				{
					onFolderConfirmed(created);
				}
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	protected abstract void onRefreshStateChanged(CloudAlbumRefreshInterface refreshInterface, boolean isRefresh);

	protected abstract void onBackClicked();

	/** The server refused the account's token. */
	protected abstract void onLoginClick();

	/** isSelected: a name has been typed, so the bar's create button can be used. */
	protected abstract void setRightTextBtnColor(boolean isSelected);

	protected abstract void onFolderClick(String name, FolderInfo folderInfo, int position);

	protected abstract void onCreateFolder(String folderName);

	protected abstract void onFolderConfirmed(FolderInfo selectedFolder);

	/** An album has been created: the first one earns the user's reward. */
	public abstract void onFirstEnter();

	protected abstract void startEnterAnimation();
}
