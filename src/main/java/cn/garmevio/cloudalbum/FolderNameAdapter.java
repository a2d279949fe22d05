package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.api.jane.storage.entity.FolderInfo;

import java.util.List;

/** One row per album, showing its name; the move screen lists the albums a photo can go to. */
public class FolderNameAdapter extends BaseAdapter
{
	private final Context context;
	private final List<FolderInfo> folders;

	public FolderNameAdapter(Context context, List<FolderInfo> folders)
	{
		this.context = context;
		this.folders = folders;
	}

	@Override
	public int getCount()
	{
		return folders == null ? 0 : folders.size();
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
		TextView text = (TextView)convertView;
		if(text == null)
		{
			text = new TextView(context);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			text.setTextColor(0xff333333);
			text.setGravity(Gravity.CENTER_VERTICAL);
			int pad = (int)(16 * context.getResources().getDisplayMetrics().density);
			text.setPadding(pad, 0, pad, 0);
			text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pad * 3));
		}
		text.setText(folders.get(position).mFolderName);
		return text;
	}
}
