package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.jane.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The transfer list's rows: a header per queue (icon, title, count) and under it one row per
 * image, with its thumbnail (the local file for uploads, the address for downloads), its name
 * and its progress. Groups and children are parallel lists.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private ImageLoader imageLoader;
	private List<GroupItemInfo> groups = new ArrayList<GroupItemInfo>();
	private List<List<TransportImgsInfo>> children = new ArrayList<List<TransportImgsInfo>>();

	public ExpandableListViewAdapter(Context context, ExpandableListView listView, ImageLoader imageLoader)
	{
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void setGroupData(List<GroupItemInfo> groups)
	{
		this.groups = groups;
	}

	public void setChildData(List<List<TransportImgsInfo>> children)
	{
		this.children = children;
	}

	@Override
	public int getGroupCount()
	{
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	private LinearLayout row(View convertView)
	{
		if(convertView != null)
		{
			return (LinearLayout)convertView;
		}
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(Utils.toPixel(20), Utils.toPixel(10), Utils.toPixel(20), Utils.toPixel(10));
		row.addView(new ImageView(context), Utils.toPixel(80), Utils.toPixel(80));
		TextView text = new TextView(context);
		text.setTextColor(0xffffffff);
		text.setPadding(Utils.toPixel(20), 0, 0, 0);
		row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal), Utils.toPixel(160), ViewGroup.LayoutParams.WRAP_CONTENT);
		return row;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		LinearLayout row = row(convertView);
		GroupItemInfo info = groups.get(groupPosition);
		ImageView icon = (ImageView)row.getChildAt(0);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon.setImageResource(info.iconRes);
		((TextView)row.getChildAt(1)).setText(info.title + " (" + info.count + ")");
		row.getChildAt(2).setVisibility(View.GONE);
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		LinearLayout row = row(convertView);
		TransportImgsInfo info = children.get(groupPosition).get(childPosition);
		ImageView thumb = (ImageView)row.getChildAt(0);
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage(!TextUtils.isEmpty(info.srcPath) ? "file://" + info.srcPath : info.url, thumb);
		((TextView)row.getChildAt(1)).setText(info.name);
		ProgressBar bar = (ProgressBar)row.getChildAt(2);
		bar.setVisibility(View.VISIBLE);
		bar.setProgress(info.progress);
		return row;
	}
}
