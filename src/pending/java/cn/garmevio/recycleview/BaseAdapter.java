/*
 * Adapter for a flat list in which every row is one BaseItem built by the subclass. Each row is
 * sized from the config, bound to its data, tagged with its position and shown as selected or not
 * by comparing against selectedPosition. Click dispatch passes only BaseItem views on to the
 * AbsDragAdapter handling, and other views are ignored.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter extends AbsDragAdapter
{
	/**
	 * The only view type: getItemViewType returns it for every position, so onCreateViewHolder
	 * always reaches the branch that builds a holder.
	 */
	private static final int TYPE_ITEM = 0x10000000;

	public BaseAdapter(AbsConfig config)
	{
		super(config);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Stays null for any view type other than TYPE_ITEM.
		ViewHolder holder = null;
		if (viewType == TYPE_ITEM)
		{
			BaseItem item = createItem(parent.getContext());

			// The row width is config.itemWidth and its height is config.itemSpacing.
			ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(config.itemWidth,
					config.itemSpacing);
			item.setLayoutParams(lp);

			holder = new ViewHolder(item);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if(getItemViewType(position) == TYPE_ITEM) {
			BaseItem itemView = (BaseItem) holder.itemView;
			itemView.bindItem(items.get(position), position);
			// The tag records the adapter position the view was last bound to.
			itemView.setTag(position);
			if (this.selectedPosition == position) {
				itemView.onSelected();
			} else {
				itemView.onUnSelected();
			}
			// Each bound row shares the inherited scrollListener as its touch listener.
			holder.itemView.setOnTouchListener(scrollListener);
		}
		// Base binding runs after the row state is set here.
		super.onBindViewHolder(holder, position);
	}

	@Override
	protected void dispatchSecondaryClick(View view)
	{
		// Only BaseItem rows reach the inherited secondary-click handling.
		if(view instanceof BaseItem)
		{
			super.dispatchSecondaryClick(view);
		}
	}

	@Override
	protected void dispatchClick(View view)
	{
		if(view instanceof BaseItem)
		{
			super.dispatchClick(view);
		}
	}

	@Override
	protected void handleSelectClick(View view)
	{
		// The item reacts to the click itself before the inherited selection logic runs.
		if(view instanceof BaseItem)
		{
			((BaseItem) view).onClick();
			super.handleSelectClick(view);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		return TYPE_ITEM;
	}

	/**
	 * Called once per created holder, with the parent's context.
	 */
	protected abstract BaseItem createItem(Context context);

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
