/*
 * Wraps another RecyclerView adapter so that fixed header views come before its items and footer
 * views come after them. Each header or footer gets its own view type: 100000 plus its index for
 * headers, 200000 plus its index for footers. onCreateViewHolder uses the type to find the view.
 * Other types, and all item binding, go to the inner adapter at the position minus the header
 * count. On grid and staggered grid layouts, headers and footers span the full width.
 */
package com.velrivex.ctrls;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private static final int HEADER_TYPE_BASE = 100000;
	private static final int FOOTER_TYPE_BASE = 200000;

	private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
	private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
	private RecyclerView.Adapter innerAdapter;

	public HeaderAndFooterWrapper(RecyclerView.Adapter adapter)
	{
		innerAdapter = adapter;
	}

	private boolean isHeaderPosition(int position)
	{
		return position < getHeaderCount();
	}

	/**
	 * Example with 2 headers, 5 items and 1 footer: positions 0 and 1 are headers, 2 to 6 are
	 * inner items 0 to 4, and 7 is footer 0.
	 */
	private boolean isFooterPosition(int position)
	{
		return position >= getHeaderCount()+getInnerItemCount();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if(headerViews.get(viewType) != null){
			return ViewHolder.fromView(parent.getContext(),headerViews.get(viewType));
		}
		else if(footerViews.get(viewType) != null){
			return ViewHolder.fromView(parent.getContext(),footerViews.get(viewType));
		}
		return innerAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public int getItemViewType(int position)
	{
		if(isHeaderPosition(position)){
			// keyAt works by index because header keys run 100000, 100001 and so on in insertion
			// order, so the sorted keys match header order.
			return headerViews.keyAt(position);
		}
		else if(isFooterPosition(position)){
			return footerViews.keyAt(position-getHeaderCount()-getInnerItemCount());
		}
		return innerAdapter.getItemViewType(position-getHeaderCount());
	}

	private int getInnerItemCount()
	{
		return innerAdapter.getItemCount();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Header and footer holders are not bound; their views are shown as they were added.
		if(isHeaderPosition(position)){
			return;
		}
		else if(isFooterPosition(position)){
			return;
		}
		innerAdapter.onBindViewHolder(holder, position-getHeaderCount());
	}

	@Override
	public int getItemCount()
	{
		return getHeaderCount()+getFooterCount()+getInnerItemCount();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		innerAdapter.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if(manager instanceof GridLayoutManager){
			GridLayoutManager gridLayoutManager=(GridLayoutManager)manager;
			// The existing lookup is captured before it is replaced, so inner items keep their
			// original span sizes, or 1 if no lookup was set.
			final GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
			{
				@Override
				public int getSpanSize(int position)
				{
					int type = getItemViewType(position);
					if(headerViews.get(type)!=null){
						// Headers and footers take every span, so each fills a whole row.
						return gridLayoutManager.getSpanCount();
					}
					else if(footerViews.get(type)!=null){
						return gridLayoutManager.getSpanCount();
					}
					return lookup!=null?lookup.getSpanSize(position):1;
				}
			});
			gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
	{
		innerAdapter.onViewAttachedToWindow(holder);
		// Uses the holder's layout position to recognize header and footer rows, which then get
		// full span under a StaggeredGridLayoutManager.
		int position=holder.getLayoutPosition();
		if(isHeaderPosition(position)||isFooterPosition(position)){
			ViewGroup.LayoutParams lp=holder.itemView.getLayoutParams();
			if(lp!=null&&lp instanceof StaggeredGridLayoutManager.LayoutParams){
				StaggeredGridLayoutManager.LayoutParams p=(StaggeredGridLayoutManager.LayoutParams)lp;
				p.setFullSpan(true);
			}
		}
	}

	public void addHeaderView(View view)
	{
		// The key grows with the count, so headers keep their insertion order and keyAt can index
		// them directly.
		headerViews.put(headerViews.size()+HEADER_TYPE_BASE,view);
	}

	public void addFooterView(View view)
	{
		footerViews.put(footerViews.size()+FOOTER_TYPE_BASE,view);
	}

	public int getHeaderCount(){
		return headerViews.size();
	}
	public int getFooterCount(){
		return footerViews.size();
	}
}
