/*
 * Adapter for a horizontal, expandable list. Each row is a BaseItemContainer holding a BaseGroup
 * header, plus one BaseItem child for every entry of ItemInfo.values after index 0 while the row
 * is expanded. Three indices drive binding: expandedPosition, the inherited selectedPosition and
 * selectedSubPosition. Taps reach handleSelectClick and become expandGroup or selectItem; id-based
 * calls resolve an index path through findIndexPath and end in selectSubItem or scrollToSubItem.
 * Insert and remove shift those indices so that they keep pointing at the same rows.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 该适配器用于可扩展的列表
 */
public abstract class BaseExAdapter extends AbsDragAdapter
{
	/**
	 * -1 means no row is expanded; at most one row is expanded at a time.
	 */
	protected int expandedPosition = -1;//当前展开的位置
	/**
	 * An index into values of the selected row, where 1 is the first child. -1 means no child is
	 * selected.
	 */
	protected int selectedSubPosition = -1;

	protected static final int TYPE_ITEM = 0x10000000;

	private static final String TAG3 = "AbsExAdapter";

	/**
	 * Chooses what the expand animation of a row with a selected child tracks: the selected child,
	 * or the group header.
	 */
	protected boolean animateToView = true;

	public BaseExAdapter(AbsExConfig config)
	{
		super(config);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Stays null when getItemViewType returned -1 for a row that is not an ItemInfo.
		ExViewHolder holder = null;
		if (viewType == TYPE_ITEM)
		{
			BaseItemContainer container = createContainer(parent.getContext(), (AbsExConfig) config);

			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(config.itemWidth,
					config.itemSpacing);
			container.setLayoutParams(lp);

			holder = new ExViewHolder(container);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Unlike BaseAdapter, base binding runs first here, so the container state set below wins.
		super.onBindViewHolder(holder, position);
		if (getItemViewType(position) == TYPE_ITEM)
		{
			BaseItemContainer itemView = (BaseItemContainer) holder.itemView;
			itemView.setItemInfo((ItemInfo) items.get(position), position);
			// Click dispatch, handleSelectClick, onDragViewClick and findContainer read this tag
			// back as the row position.
			itemView.setTag(position);
			itemView.group.setVisibility(View.VISIBLE);

			if (this.expandedPosition == position)
			{
				// setState(true) rebuilds the child items without animation, so the touch
				// listeners below must be attached again after every bind.
				itemView.setState(true);
			} else
			{
				itemView.setState(false);
			}

			// A selected child is shown only on the selected row, and only when a child index is
			// recorded.
			if(this.selectedPosition == position && selectedSubPosition != -1)
			{
				itemView.selectItem(selectedSubPosition);
			}else
			{
				itemView.setUnSelected();
			}
			for (int i = 0; i < itemView.items.size(); i++)
			{
				itemView.items.get(i).setOnTouchListener(animationClickListener);
			}
			itemView.group.setOnTouchListener(scrollListener);
		}
	}

	@Override
	protected void dispatchSecondaryClick(View view)
	{
		// Children are direct children of the container, so the parent check keeps out views from
		// other layouts.
		if(view.getParent() instanceof  BaseItemContainer)
		{
			BaseItemContainer container = (BaseItemContainer) view.getParent();
			if(container.getTag()!=null)
			{
				int p = (int) container.getTag();
				if (view instanceof BaseItem)
				{
					int indexOfView = container.indexOfChild(view);
					// The group header is child 0, so the first BaseItem is at index 1 and is
					// reported as subposition 0. The callback therefore gets a 0-based child
					// index, while onChildSelected gets the 1-based index into values.
					int position = indexOfView - 1;
					if (itemClickListener != null)
					{
						((OnItemClickListener)itemClickListener).onChildPress((ItemInfo)items.get(p),p,position);
					}
				}
			}
		}
	}

	@Override
	protected void dispatchClick(View view)
	{
		if(view.getParent() instanceof  BaseItemContainer)
		{
			BaseItemContainer container = (BaseItemContainer) view.getParent();
			if(container.getTag()!=null)
			{
				int p = (int) container.getTag();
				if (view instanceof BaseItem)
				{
					int indexOfView = container.indexOfChild(view);
					// Same 0-based conversion as for a press: index 1 becomes 0.
					int position = indexOfView - 1;
					if (itemClickListener != null)
					{
						((OnItemClickListener)itemClickListener).onChildTap((ItemInfo)items.get(p),p,position);
					}
				}
			}
		}
	}

	protected void scrollToView(View child,float rate)
	{
		if(child!=null && recyclerView!=null)
		{
			// The offset is the child's screen x minus recyclerView.getLeft() and paddingLeft,
			// scaled by rate. For example, child x 500, left 0, paddingLeft 20 and rate 0.5 give
			// 480 * 0.5 = 240 px. It is called with the animation fraction, so each frame scrolls
			// a further share of the remaining distance.
			float centerX = recyclerView.getLeft();
			int[] location = new int[2];
			child.getLocationOnScreen(location);
			float left = location[0] - centerX - config.paddingLeft;
			recyclerView.smoothScrollBy((int) (left * rate), 0);
		}
	}

	@Override
	protected void handleSelectClick(View view)
	{
		if (view.getParent() instanceof BaseItemContainer)
		{
			BaseItemContainer container = (BaseItemContainer) view.getParent();
			// The tag is cast without a null check, so this assumes the container has been bound.
			int position = (int) container.getTag();
			if(view instanceof BaseGroup)
			{
				expandGroup((BaseGroup)view, position);
			}else if(view instanceof BaseItem)
			{
				selectItem((BaseItem) view,position);
			}
		}
	}

	@Override
	protected void onDragViewClick(View v)
	{
		// Only a long press on a group header can start a drag; anything else cancels it.
		if(v instanceof BaseGroup && v.getParent() instanceof BaseItemContainer)
		{
			BaseItemContainer parent = (BaseItemContainer)v.getParent();
			int position = (int) parent.getTag();
			if(dragCallBack!=null)
			{
				dragCallBack.onDragStart((ItemInfo)items.get(position),position);
			}
			if(((ItemInfo)items.get(position)).dragging && recyclerView instanceof DragRecycleView)
			{
				// If the dragged row lies right of the expanded row, collapsing that row shifts
				// every later row left by its extra width. The list scrolls back by the same
				// amount so the dragged row stays under the finger.
				if(position > expandedPosition
						&& expandedPosition!=-1
						&& findContainer(expandedPosition)!=null)
				{//向右拖拖拽且超过扩展的条目，所有条目将会左移
					recyclerView.smoothScrollBy(- getGroupWidth(expandedPosition), 0);
				}
				// Collapsing before startDrag makes the drag work with collapsed rows only.
				collapseGroup(expandedPosition);
				expandedPosition = -1;
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(parent);
				startDrag(holder);
			}else
			{
				scrollListener.cancelDrag();
			}
		}else
		{
			scrollListener.cancelDrag();
		}
	}

	@Override
	public void onDragFinished(RecyclerView.ViewHolder holder)
	{
		if(holder.itemView instanceof BaseItemContainer)
		{
			// Can be -1 when the holder is no longer bound, so the bounds check keeps the callback
			// from seeing an invalid index.
			int position = holder.getAdapterPosition();
			if(dragCallBack!=null
					&& position >= 0
					&& position < items.size())
			{
				dragCallBack.onDragFinished((ItemInfo)items.get(position),position);
			}
		}
	}

	/**
	 * 获取展开的条目的拓宽总值
	 */
	protected int getGroupWidth(int position)
	{
		// Example: 4 values, extraSpacing 10 and extraTop 40 give (10 + 40) * 3 = 150 px.
		// Out-of-range positions give 0.
		int w = 0;
		if (position >= 0 && position < items.size())
		{
			int len = ((ItemInfo) items.get(position)).values.length;
			w = (((AbsExConfig) config).extraSpacing + ((AbsExConfig) config).extraTop) * (len - 1);
		}
		return w;
	}

	protected void expandGroup(final BaseGroup page,final int position)
	{
		// The listener hears the group selection whether the row then expands or collapses.
		page.onClick();
		if(itemClickListener !=null)
		{
			itemClickListener.onItemSelected(items.get(position), position);
		}
		final BaseItemContainer container = (BaseItemContainer) page.getParent();
		// A tap on an expanded row collapses it and recentres its header.
		if (container.expanded)
		{//目前该条目为展开状态
			this.expandedPosition = -1;
			container.collapse();
			scrollToCenter(container.group);
		} else
		{//目前为收缩状态
			if (this.expandedPosition != -1 && this.expandedPosition != position)
			{
				// The previous row is collapsed before expandedPosition moves, so only one row
				// stays open.
				collapseGroup(expandedPosition);
			}
			this.expandedPosition = position;

			// Children must exist before expand() starts the width animation, and their touch
			// listeners are attached here because no bind follows.
			container.addItems();
			for (int i = 0; i < container.items.size(); i++)
			{
				container.items.get(i).setOnTouchListener(animationClickListener);
			}
			container.expand();
			if(this.selectedPosition == position && selectedSubPosition!=-1)
			{
				final BaseItem selectedItem = container.selectItem(selectedSubPosition);
				// The callback is cleared when the animation ends, so it is set again for every
				// expansion.
				container.setAnimationCallBack(new BaseItemContainer.AnimationCallBack()
				{
					@Override
					public void onAnimationProgress(float value)
					{
						if(animateToView)
						{
							scrollToCenter(selectedItem);
						}else
						{
							scrollToView(container.group,value);
						}
					}
				});
			}else
			{
				container.setAnimationCallBack(new BaseItemContainer.AnimationCallBack()
				{
					@Override
					public void onAnimationProgress(float value)
					{
						scrollToView(container.group,value);
					}
				});
			}
		}
	}

	protected void collapseGroup(int position)
	{
		// Off-screen rows have no attached container and fall back to a rebind; that rebind reads
		// the updated expandedPosition and binds the row collapsed.
		BaseItemContainer container = findContainer(position);
		if(container!=null)
		{
			container.collapse();
		}else
		{
			notifyItemChanged(position);
		}
	}

	protected BaseItemContainer findContainer(int position)
	{
		BaseItemContainer container = null;
		// Only attached children are scanned, so rows outside the visible window give null.
		LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
		for (int i = 0; i < lm.getChildCount(); i++)
		{
			if(lm.getChildAt(i) instanceof BaseItemContainer)
			{
				BaseItemContainer iContainer = (BaseItemContainer) lm.getChildAt(i);
				if(iContainer.getTag()!=null && ((int)(iContainer.getTag())) == position)
				{
					container = iContainer;
					break;
				}
			}
		}
		return container;
	}

	protected void selectItem(final BaseItem item, final int position)
	{
		item.onClick();
		BaseItemContainer parent = (BaseItemContainer) item.getParent();

		// Rebinding the old selected row clears its highlight.
		if(this.selectedPosition !=-1 && this.selectedPosition!=position)
		{
			notifyItemChanged(this.selectedPosition);
		}

		// The group is child 0, so this is the 1-based index into values that selectSubItem and
		// bind use.
		selectedSubPosition = parent.indexOfChild(item);
		this.selectedPosition = position;

		parent.selectItem(selectedSubPosition);
		scrollToCenter(item);

		// Selecting a child in a row that is not expanded rebinds the old expanded row, which
		// binds it collapsed, and then animates this row open while keeping the chosen child
		// centred.
		if(expandedPosition!=position)
		{
			notifyItemChanged(expandedPosition);
			expandedPosition = position;
			parent.expand();
			parent.setAnimationCallBack(new BaseItemContainer.AnimationCallBack()
			{
				@Override
				public void onAnimationProgress(float value)
				{
					scrollToCenter(item);
				}
			});
		}

		if(itemClickListener!=null)
		{
			((OnItemClickListener)itemClickListener).onChildSelected((ItemInfo)items.get(selectedPosition),selectedPosition,selectedSubPosition);
		}
	}

	public ItemInfo getItemInfo(int position)
	{
		// Positions below zero are not checked here.
		return items != null && items.size() > position ? (ItemInfo) items.get(position) : null;
	}

	public ItemInfo findItemInfo(int id)
	{
		ItemInfo dstInfo = null;
		if (items != null)
		{
			int count = items.size();

			for (int i = 0; i < count; i++)
			{
				ItemInfo info = (ItemInfo) items.get(i);
				// Matches only the group id in values[0], not the child ids.
				if (info.values[0] == id)
				{
					dstInfo = info;
					break;
				}
			}
		}
		return dstInfo;
	}

	public <T extends ItemInfo> int indexOfItem(ArrayList<T> dataList, int id)
	{
		int index = -1;
		if (dataList != null)
		{
			int count = dataList.size();

			for (int i = 0; i < count; i++)
			{
				if (dataList.get(i).values[0] == id)
				{
					index = i;
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Returns {row, child index}. For a row with values {7, 8, 9}, id 9 gives {i, 2}, and id 7
	 * gives {i, -1} because a group match leaves the child index at -1. No match gives {-1, -1}.
	 */
	public static int[] findIndexPath(ArrayList<? extends ItemInfo> dataList, int id)
	{
		int[] indexPath = new int[2];
		indexPath[0] = -1;
		indexPath[1] = -1;

		if (dataList != null)
		{
			int l = dataList.size();

			for (int i = 0; i < l; i++)
			{
				ItemInfo info = dataList.get(i);

				int index = indexInArray(info.values, id);
				if (index > -1)
				{
					indexPath[0] = i;
					if (index > 0)
					{
						indexPath[1] = index;
					}
					break;
				}
			}
		}

		return indexPath;
	}

	private static int indexInArray(int[] array, int value)
	{
		int index = -1;

		if (array != null)
		{
			int l = array.length;
			for (int i = 0; i < l; i++)
			{
				if (array[i] == value)
				{
					index = i;
					break;
				}
			}
		}

		return index;
	}

	public int[] getIndexPath(int id)
	{
		return findIndexPath((ArrayList) items, id);
	}

	/**
	 * Returns values[0] of the first row whose values hold id anywhere, or -1.
	 */
	public int getGroupValue(int id)
	{
		int value = -1;
		for (int i = 0, l = items.size(); i < l; i++)
		{
			ItemInfo info = (ItemInfo) items.get(i);
			int itemIndex = indexInArray(info.values, id);
			if (itemIndex > -1)
			{
				value = info.values[0];
				break;
			}
		}
		return value;
	}

	@Override
	public int selectByIdWithDefaults(int id)
	{
		// An id that matches a group gives subposition -1; selectSubItem then expands that row but
		// returns -1 without selecting.
		int[] indexs = findIndexPath((ArrayList) items, id);
		return selectSubItem(indexs[0], indexs[1], true, true, true);
	}

	/**
	 * @param position 对应第几组
	 * @return 选中成功返回position，否则返回-1
	 */
	@Override
	public int selectItemPosition(int position)
	{
		// Selects the first child of the row, which is values[1].
		return selectSubItem(position, 1, true, true, true);
	}

	public int updateViewTags(int groupPosition, int subItemPosition)
	{
		return selectSubItem(groupPosition, subItemPosition, true, true, true);
	}



	@Override
	public int selectById(int id, boolean autoScroll, boolean scrollToItem)
	{
		int selectedIndex;
		int[] indexs = findIndexPath((ArrayList) items, id);
		selectedIndex = selectSubItem(indexs[0], indexs[1], true, autoScroll, scrollToItem);
		return selectedIndex;
	}

	public int selectValueWithOptions(int value, boolean expand, boolean autoScroll, boolean scrollToItem)
	{
		int[] indexPath = findIndexPath((ArrayList) items, value);
		return selectSubItem(indexPath[0], indexPath[1], expand, autoScroll, scrollToItem);
	}

	public int selectValue(int value, int subIndex)
	{
		int selectedIndex;
		// value is looked up as a group id with indexOfItem, and subIndex is the 1-based index
		// into values.
		selectedIndex = selectSubItem(indexOfItem(items, value), subIndex, true, true, true);
		return selectedIndex;
	}

	public int selectIndexWithOptions(int value, int subIndex, boolean expand, boolean autoScroll, boolean scrollToItem)
	{
		return selectSubItem(indexOfItem(items, value), subIndex, expand, autoScroll, scrollToItem);
	}

	/**
	 * @param position 列表对应的索引
	 * @param subposition 对应子条目的索引
	 * @param expand 是否需要扩展
	 * @param autoScroll 是否要滑动到中间
	 * @param scrollToItem 是否回调子条目选中的监听
	 * @return 返回对应的条目索引，失败返回-1。
	 */
	public int selectSubItem(int position, int subposition, boolean expand, boolean autoScroll, boolean scrollToItem)
	{
		if (items == null || items.size() <= position || position < 0)
		{
			return -1;
		}

		// Expansion happens before the subposition check, so an invalid child index still leaves
		// the row expanded.
		if (expand)
		{
			setExpandedPosition(position);
		}

		ItemInfo info = (ItemInfo) items.get(position);
		// Index 0 is the group itself and cannot be selected as a child.
		if (subposition <= 0 || subposition >= info.values.length)
		{
			return -1;
		}

		this.selectedPosition = position;
		this.selectedSubPosition = subposition;

		if(autoScroll)
		{
			int recycleHalf = config.centerX;
			int w = config.paddingLeft + config.itemWidth + config.paddingRight;
			int pageWidth = ((AbsExConfig)config).extraTop + ((AbsExConfig)config).extraWidth;
			int space = ((AbsExConfig)config).extraSpacing;
			// Example: centerX 540, paddingLeft 20, itemWidth 100, paddingRight 20 (w = 140),
			// extraTop 40, extraWidth 10 (pageWidth 50), space 10, subposition 2. This gives
			// itemViewWidth 140 + 60 + 10 = 210, itemViewHalf 230 and distance 310. The row is
			// placed 310 px from the start so that the child centre lands near centerX.
			int itemViewWidth = w + (pageWidth + space) * (subposition - 1) + space;
			int itemViewHalf = ((AbsExConfig)config).extraTop / 2 + itemViewWidth;
			int distance = recycleHalf - itemViewHalf;
			((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(selectedPosition, distance);
		}
		if (scrollToItem && itemClickListener != null)
		{
			((OnItemClickListener)itemClickListener).onChildSelected((ItemInfo)items.get(selectedPosition),selectedPosition,selectedSubPosition);
		}

		// A full rebind applies the new expansion and selection to every visible row.
		notifyDataSetChanged();

		return position;
	}

	@Override
	public void scrollToId(int value)
	{
		int[] indexPath = findIndexPath((ArrayList) items, value);
		scrollToSubItem(indexPath[0], indexPath[1], true);
	}

	@Override
	public void scrollToPosition(int position)
	{
		scrollToSubItem(position, 1, true);
	}

	public void scrollToValue(int value)
	{
		scrollToIndex(indexOfItem(items, value), true);
	}

	public void scrollToIndex(int index, boolean expand)
	{
		if (items == null || items.size() <= index || index < 0)
		{
			// Out-of-range indices do nothing.
			return;
		}
		if (expand)
		{
			setExpandedPosition(index);
		} else
		{
			if (expandedPosition == index)
			{
				notifyItemChanged(index);
				expandedPosition = -1;
			}
		}
		((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, -config.paddingRight);
	}

	public void scrollToSubItem(int position, int subPosition, boolean ensureSub)
	{
		if (items == null || items.size() <= position || position < 0)
		{
			return;
		}

		// Uses the same layout arithmetic as selectSubItem, but without paddingRight and with the
		// sign reversed, because this scrolls by a relative amount from the current position.
		int recycleHalf = config.centerX;
		int w = config.paddingLeft + config.itemWidth;

		int pageWidth = ((AbsExConfig)config).extraTop;
		pageWidth += ((AbsExConfig)config).extraWidth;
		int space = ((AbsExConfig)config).extraSpacing;
		int itemViewWidth = w + (pageWidth + space) * (subPosition - 1) + space;
		int itemViewHalf = ((AbsExConfig)config).extraTop / 2 + itemViewWidth;
		int distance = itemViewHalf - recycleHalf;

		// The row expands before the scroll, whatever ensureSub is.
		setExpandedPosition(position);

		if(ensureSub)
		{
			recyclerView.smoothScrollBy(distance, 0);
		}else
		{
			recyclerView.scrollBy(distance, 0);
		}
	}

	@Override
	public void insertItem(int position, AbsAdapter.ItemInfo item)
	{
		if(items != null && item != null)
		{
			// Positions at or below 0 insert at the front, and positions at or beyond the end
			// append. Example: inserting at 2 while row 3 is selected moves the selection to 4.
			if(position <= 0)
			{
				position = 0;
				items.add(0, item);
				if (selectedPosition >= 0)
				{
					selectedPosition++;
				}
			}else if(position < items.size())
			{
				items.add(position, item);
				if (selectedPosition >= position)
				{
					selectedPosition++;
				}
			}else
			{
				position = items.size();
				items.add(item);
			}

			// Appending uses position == size, so only a row past the end would shift here.
			if (expandedPosition >= position)
			{
				expandedPosition++;
			}

			notifyItemInserted(position);
			// Rows after the insertion are rebound so that their position tags match their new
			// indices.
			notifyItemRangeChanged(position, items.size() - position);
		}
	}

	@Override
	public int removeItemById(int id)
	{
		// Only the row is used; the child index from the lookup is dropped, and a miss gives -1,
		// so nothing is removed.
		int index = -1;

		int[] indexes = findIndexPath((ArrayList) items, id);
		index = indexes[0];

		return removeItemAt(index);
	}

	/**
	 * @param position 需要删除的条目索引
	 */
	@Override
	public int removeItemAt(int position)
	{
		int ret = position;
		if(items != null && items.size() > position && position >= 0)
		{
			// Removing the selected row clears both selection indices, and removing an earlier row
			// shifts them down by one.
			if(selectedPosition > position)
			{
				selectedPosition--;
			}else if(selectedPosition == position)
			{
				selectedPosition = -1;
				selectedSubPosition = -1;
			}

			if(expandedPosition > position)
			{
				expandedPosition--;
			}else if(expandedPosition == position)
			{
				expandedPosition = -1;
			}

			items.remove(position);

			notifyItemRemoved(position);
			notifyItemRangeChanged(position, items.size() - position);
		}else
		{
			// Returns -1 for out-of-range positions without changing anything.
			ret = -1;
		}
		return ret;
	}

	@Override
	public void clearSelection()
	{
		this.selectedSubPosition = -1;
		super.clearSelection();
	}

	@Override
	public int getItemViewType(int position)
	{
		Object item = items.get(position);
		// -1 marks rows that are not ItemInfo; onCreateViewHolder builds no holder for them.
		return (item instanceof ItemInfo) ? TYPE_ITEM : -1;
	}

	public void setExpandedPosition(int position)
	{
		if (this.expandedPosition != position)
		{
			int oldValue = this.expandedPosition;
			this.expandedPosition = position;

			// Both the old and the new row are rebound, so the old one binds collapsed and the new
			// one expanded, without animation.
			if (oldValue != -1)
			{
				notifyItemChanged(oldValue);
			}

			if (this.expandedPosition != -1)
			{
				notifyItemChanged(this.expandedPosition);
			}
		}
	}

	public void setAnimateToView(boolean animateToView)
	{
		this.animateToView = animateToView;
	}

	protected abstract BaseItemContainer createContainer(Context context, AbsExConfig config);

	public static class ExViewHolder extends RecyclerView.ViewHolder
	{
		public ExViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	public static abstract class ItemInfo extends AbsDragAdapter.ItemInfo
	{
		/**
		 * values[0] is the group id and values[1..] are the child ids; a container shows
		 * values.length - 1 children.
		 */
		public int[] values;

		public ItemInfo()
		{
			values = new int[1];
			// Copies itemId as it stands when this constructor runs, so the base class must set it
			// before this point.
			values[0] = itemId;
		}
	}

	public interface OnItemClickListener extends AbsAdapter.OnItemClickListener
	{
		/**
		 * subposition is 0-based among the children here, unlike onChildSelected.
		 */
		void onChildTap(ItemInfo item, int position, int subposition);

		void onChildPress(ItemInfo item, int position, int subposition);

		void onChildSelected(ItemInfo item, int position, int subposition);
	}
}
