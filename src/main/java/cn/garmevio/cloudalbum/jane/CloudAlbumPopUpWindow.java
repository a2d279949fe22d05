package cn.garmevio.cloudalbum.jane;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.api.jane.storage.entity.VolumeInfo;
import cn.garmevio.api.jane.v1.AlbumDataCallBack;
import cn.garmevio.jane.R;

import java.util.List;
import java.util.Map;

/**
 * The album screen's "more" menu: the album's name, the account's used space, and the actions
 * edit album (OPERATION_EDIT), upload photos (OPERATION_UPLOAD) and delete album
 * (OPERATION_DELETE), each handed to the callback after the menu closes.
 */
public class CloudAlbumPopUpWindow extends PopupWindow
{
	public static final int OPERATION_EDIT = 32769;
	public static final int OPERATION_UPLOAD = 32770;
	public static final int OPERATION_DELETE = 32771;

	public interface PopUpWindowCallback
	{
		/** The server refused the account's token. */
		void onNeedLogin();

		void onItemClick(int operation);
	}

	private final Context context;
	private final Map<String, Integer> resMap;
	private final CloudAlbumInnerLayout.ResKeys resIds;
	private final LinearLayout content;
	private final TextView nameText;
	private final TextView volumeText;
	private PopUpWindowCallback callback;
	private FolderInfo folderInfo;

	public CloudAlbumPopUpWindow(Context context, View parent, Map<String, Integer> resMap, CloudAlbumInnerLayout.ResKeys resIds)
	{
		super(context);
		this.context = context;
		this.resMap = resMap;
		this.resIds = resIds;
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xff333333);
		nameText = item(0, 0);
		volumeText = item(0, 0);
		volumeText.setTextColor(0xffaaaaaa);
		item(R.string.cloudalbum_popup_edit, OPERATION_EDIT);
		item(R.string.cloudalbum_inner_upload, OPERATION_UPLOAD);
		item(R.string.cloudalbumconfiginit1_delete_album, OPERATION_DELETE).setTextColor(0xffff6666);
		item(R.string.cloudalbuminnerpage1_cancel, 0);
		setContentView(content);
		setWidth(parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** A row of the menu; a tap closes the menu and, for an operation, tells the callback. */
	private TextView item(int text, final int operation)
	{
		TextView item = new TextView(context);
		if (text != 0)
		{
			item.setText(text);
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
					if (operation != 0 && callback != null)
					{
						callback.onItemClick(operation);
					}
				}
			});
		}
		item.setTextColor(0xffffffff);
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		item.setPadding(pad, pad, pad, pad);
		content.addView(item);
		return item;
	}

	/** Fills the menu for this album and asks the server for the account's used space. */
	public void setData(String uid, String token, FolderInfo folderInfo, List<String> allAlbums, final PopUpWindowCallback callback)
	{
		this.folderInfo = folderInfo;
		this.callback = callback;
		nameText.setText(folderInfo != null ? folderInfo.mFolderName : null);
		volumeText.setVisibility(View.GONE);
		// Runs from the menu's first frame, once it is shown.
		content.startAnimation(AnimationUtils.loadAnimation(context, resMap.get(resIds.toolbarInAnim)));
		AlbumDataDealt.getVolumeInfo(context, uid, token, folderInfo != null ? folderInfo.mFolderId : null, new Handler(), new AlbumDataCallBack<VolumeInfo>()
		{
			@Override
			public void onStart()
			{
				dismiss();
				callback.onNeedLogin();
			}

			@Override
			public void onData(VolumeInfo data)
			{
				volumeText.setText(context.getString(R.string.cloudalbum_popup_volume, data.formatUsedVolume, data.formatMaxVolume));
				volumeText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	/** Without photos the album's line says so instead of counting them. */
	public void setPhotosAvailable(boolean available)
	{
		if (folderInfo != null)
		{
			nameText.setText(folderInfo.mFolderName + (available ? " (" + folderInfo.mPhotoCount + ")" : " - " + context.getString(R.string.cloudalbum_popup_no_photos)));
		}
	}
}
