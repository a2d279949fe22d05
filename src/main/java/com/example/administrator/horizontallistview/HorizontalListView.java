package com.example.administrator.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal list: header views, then the adapter's items, then footer views, as ListView
 * orders them (positions count the headers first). The list draws no dividers, so the divider
 * settings only record the choice.
 */
public class HorizontalListView extends AbsHorizontalListView
{
	private static class FixedView
	{
		final View view;
		final boolean selectable;

		FixedView(View view, boolean selectable)
		{
			this.view = view;
			this.selectable = selectable;
		}
	}

	private final List<FixedView> headers = new ArrayList<FixedView>();
	private final List<FixedView> footers = new ArrayList<FixedView>();
	private ListAdapter adapter;
	private final List<View> itemViewCache = new ArrayList<View>();
	private boolean headerDividers = true, footerDividers = true;

	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			onChanged();
		}
	};

	public HorizontalListView(Context context)
	{
		super(context);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable)
	{
		headers.add(new FixedView(v, isSelectable));
		dataChanged = true;
		requestLayout();
	}

	public void addFooterView(View v, Object data, boolean isSelectable)
	{
		footers.add(new FixedView(v, isSelectable));
		dataChanged = true;
		requestLayout();
	}

	public int getHeaderViewsCount()
	{
		return headers.size();
	}

	public int getFooterViewsCount()
	{
		return footers.size();
	}

	/** The width of the gap drawn between items: none in this list. */
	public int getDividerWidth()
	{
		return 0;
	}

	public void setHeaderDividersEnabled(boolean enabled)
	{
		headerDividers = enabled;
	}

	public void setFooterDividersEnabled(boolean enabled)
	{
		footerDividers = enabled;
	}

	@Override
	public ListAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		itemViewCache.clear();
		dataChanged = true;
		requestLayout();
	}

	@Override
	public int getCount()
	{
		return headers.size() + (adapter == null ? 0 : adapter.getCount()) + footers.size();
	}

	@Override
	protected View obtainView(int position)
	{
		if (position < headers.size()) return headers.get(position).view;
		int p = position - headers.size();
		int n = adapter == null ? 0 : adapter.getCount();
		if (p < n)
		{
			View old = p < itemViewCache.size() ? itemViewCache.get(p) : null;
			View v = adapter.getView(p, old, this);
			while (itemViewCache.size() <= p) itemViewCache.add(null);
			itemViewCache.set(p, v);
			return v;
		}
		return footers.get(p - n).view;
	}

	@Override
	protected long itemIdAt(int position)
	{
		int p = position - headers.size();
		return adapter != null && p >= 0 && p < adapter.getCount() ? adapter.getItemId(p) : -1;
	}

	@Override
	protected boolean isItemClickable(int position)
	{
		int n = adapter == null ? 0 : adapter.getCount();
		if (position < headers.size()) return headers.get(position).selectable;
		int p = position - headers.size();
		return p < n ? adapter.isEnabled(p) : footers.get(p - n).selectable;
	}

	@Override
	public void setSelection(int position)
	{
		super.setSelection(position);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				adjustToCenter();
			}
		});
	}
}
