/*
 * Hosts a full-size ListView of folders, filled through a FolderPageAdapter that the constructor
 * creates with the same mode. Folder lists and the click listener set on this page are passed on
 * to that adapter.
 */
package cn.garmevio.photopicker;

import android.content.Context;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.adapter.FolderPageAdapter;
import cn.garmevio.photopicker.info.FolderInfo;
import cn.garmevio.photopicker.pickerinterface.FolderClickListener;

import java.util.List;

public class FolderPage extends RelativeLayout
{
	private Context context;
	private ListView listView;
	private FolderPageAdapter adapter;

	private RelativeLayout.LayoutParams listParams;
	private int mode;

	private List<FolderInfo> folders;
	private FolderClickListener folderClickListener;

	public FolderPage(Context context, int mode)
	{
		super(context);
		this.context = context;
		this.mode = mode;
		initList();
	}


	public void setData(List<FolderInfo> folders)
	{
		this.folders = folders;
		// A null or empty list is stored but not passed to the adapter, so the rows shown stay as
		// they were.
		if(this.folders != null && this.folders.size() > 0)
		{
			adapter.setFolders(this.folders);
			adapter.notifyDataSetChanged();
		}
	}

	public void setFolderClickListener(FolderClickListener folderClickListener)
	{
		this.folderClickListener = folderClickListener;
		adapter.setFolderClickListener(this.folderClickListener);
	}

	private void initList()
	{
		listView = new ListView(context);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(1);
		listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listParams.setMargins(0, Utils.dpToPx(4), 0, 0);
		addView(listView, listParams);

		// The adapter is created during construction, so setData and setFolderClickListener can
		// use it right away.
		adapter = new FolderPageAdapter(context, mode);
		listView.setAdapter(adapter);
	}


	public void clearData()
	{
		// Empties, in place, the list object last given to setData; the adapter is not notified
		// here.
		if(folders != null)
		{
			folders.clear();
		}
	}

}
