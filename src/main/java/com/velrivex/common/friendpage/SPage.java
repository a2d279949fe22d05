/*
 * Page with a light gray background filled by a vertical RecyclerView. Its adapter always reports
 * ten rows, each a newly created VideoPlayerView.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velrivex.framework.BasePage;

public class SPage extends BasePage
{
	private RecyclerView recyclerView;
	private MyAdapter adapter;

	public SPage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// The shorter constructors delegate here, so the list is built once per instance whichever
		// constructor is used.
		this.loadPids(context);
	}

	public SPage(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SPage(Context context)
	{
		this(context, null);
	}

	private void loadPids(Context context)
	{
		this.setBackgroundColor(0xfff0f0f0);
		RelativeLayout.LayoutParams rl;

		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));

		adapter = new MyAdapter(context);
		recyclerView.setAdapter(adapter);

		// Match-parent in both directions so the list covers the whole page.
		rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(recyclerView, rl);
	}

	class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		Context context;

		public MyAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Each holder gets its own player view. MyViewHolder casts the item view back, so any
			// other view type here would throw ClassCastException.
			return new MyViewHolder(new VideoPlayerView(context));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
		}

		@Override
		public int getItemCount()
		{
			// The row count is fixed and does not depend on any data.
			return 10;
		}

		class MyViewHolder extends RecyclerView.ViewHolder
		{
			public VideoPlayerView player;

			public MyViewHolder(View itemView)
			{
				super(itemView);

				player = (VideoPlayerView) itemView;
			}
		}

		private String sampleVideoPath1 = "/storage/emulated/0/DCIM/Camera/VID_20170224_143738.mp4";
		private String sampleVideoPath2 = "/storage/emulated/0/DCIM/Camera/VID_20170224_143945.mp4";
		private String sampleVideoPath3 = "/storage/emulated/0/DCIM/Camera/VID_20170224_143956.mp4";
		private String sampleVideoPath4 = "/storage/emulated/0/DCIM/Camera/VID_20170224_144005.mp4";
	}

	private void reset()
	{

	}

	@Override
	public void onClose()
	{
		super.onClose();

	}
}
