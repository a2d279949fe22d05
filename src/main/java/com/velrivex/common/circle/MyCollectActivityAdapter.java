/*
 * RecyclerView adapter over collected activity entries, whose item count follows the list size or
 * is zero when the list is null. It also sets up a ListViewImgLoader with a cache size and count,
 * and declares an ActivityHolder that only wraps an item view.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.utils.ListViewImgLoader;

import java.util.List;

/**
 *	我的收藏 活动列表
 */
public class MyCollectActivityAdapter extends RecyclerView.Adapter
{
	private List<CircleInfo.CollectThreadInfo> activities;
	private ListViewImgLoader imageLoader;
	private Context context;

	public MyCollectActivityAdapter(Context context,List<CircleInfo.CollectThreadInfo> list)
	{
		super();
		this.context = context;
		this.activities = list;

		imageLoader = new ListViewImgLoader();
		imageLoader.setCacheSize(1024*1024);
		imageLoader.setCacheCount(10);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{

	}

	@Override
	public int getItemCount()
	{
		return activities!=null? activities.size():0;
	}

	private class ActivityHolder extends RecyclerView.ViewHolder{

		public ActivityHolder(View itemView)
		{
			super(itemView);
		}
	}
}
