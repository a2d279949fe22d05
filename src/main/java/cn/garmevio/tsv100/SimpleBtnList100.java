/*
 * A horizontally scrolling strip that lays out Item views in one LinearLayout row, reports clicks
 * to a Callback and tracks a single selected index. setItems rebuilds the row and carries the
 * selection over by itemId. select and clearSelection tell items about the change through
 * onSelected and onUnselected. Centring the selected item needs measured widths, so
 * requestScrollToSelected and the row's onLayout share the laidOut, scrollPending and
 * scrollRequested flags to run the scroll once layout has happened.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SimpleBtnList100 extends HorizontalScrollView
{
	/**
	 * Receives a clicked item together with its position in items at the moment of the click.
	 */
	public static interface Callback
	{
		void onItemClick(Item item, int index);
	}

	/**
	 * The base selection hooks do nothing, so subclasses override them to change their look;
	 * itemId is what setItems matches to keep a selection across a new list.
	 */
	public static class Item extends FrameLayout
	{
		public int itemId;

		public Item(Context context)
		{
			super(context);
		}

		public Item(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public Item(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}

		public void onUnselected(int index)
		{
		}

		public void onSelected(int index)
		{
		}
	}

	protected LinearLayout buttonContainer;
	/**
	 * Set once the row reports a changed layout and never reset here, so after that first layout a
	 * posted scroll runs straight away.
	 */
	protected boolean laidOut = false;
	/**
	 * True while a runnable posted by requestScrollToSelected has not run yet; it stops onLayout
	 * from scrolling first.
	 */
	protected boolean scrollPending = false;
	/**
	 * True while a scroll to the selected item is still owed, either to the posted runnable or to
	 * a later onLayout.
	 */
	protected boolean scrollRequested = false;
	protected OnTouchListener touchListener;

	protected ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * -1 means nothing is selected.
	 */
	protected int selectedIndex = -1;
	protected Callback callback;

	public SimpleBtnList100(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public SimpleBtnList100(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SimpleBtnList100(Context context)
	{
		super(context);
		init(context);
	}

	protected void init(Context context)
	{
		setHorizontalScrollBarEnabled(false);

		// When the row's bounds change and a requested scroll is still owed after its runnable ran
		// too early, the scroll runs here without animation, because item widths are only valid
		// after layout.
		buttonContainer = new LinearLayout(getContext())
		{
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom)
			{
				super.onLayout(changed, left, top, right, bottom);

				if(changed)
				{
					laidOut = true;

					if(scrollRequested && !scrollPending)
					{
						scrollRequested = false;
						scrollToSelected(false);
					}
				}
			}
		};
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		buttonContainer.setGravity(Gravity.CENTER);

		// Wrap-content width lets the row grow wider than the view so it can scroll; it sits
		// left-aligned and vertically centred.
		LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		buttonContainer.setLayoutParams(lp);
		addView(buttonContainer);
	}

	public ArrayList<Item> getItems()
	{
		return items;
	}

	/**
	 * For example, if the old selection had itemId 7 and the new list holds itemId 7 at index 2,
	 * selectedIndex becomes 2 and that item gets onSelected(2) while every other item gets
	 * onUnselected. If several new items share the id, each gets onSelected and selectedIndex ends
	 * at the last.
	 */
	public void setItems(ArrayList<Item> items, Callback callback)
	{
		Integer selectedItemId = null;
		if(this.items != null)
		{
			if(selectedIndex >= 0 && selectedIndex < this.items.size())
			{
				selectedItemId = this.items.get(selectedIndex).itemId;
			}
		}
		this.callback = callback;
		selectedIndex = -1;

		// Detaching all views first lets items from the same list be added again without already
		// having a parent.
		buttonContainer.removeAllViews();

		// Only a different old list is emptied, so passing the current list back does not clear it
		// before the loop.
		if(this.items != null && this.items != items)
		{
			this.items.clear();
		}

		this.items = items;

		if(this.items != null)
		{
			for(int i = 0, len = this.items.size(); i < len; ++i)
			{
				Item item = this.items.get(i);
				buttonContainer.addView(item);

				item.setOnClickListener(itemClickListener);

				if(selectedItemId != null && selectedItemId.intValue() == item.itemId)
				{
					selectedIndex = i;
					item.onSelected(i);
				}
				else
				{
					item.onUnselected(i);
				}
			}
		}
	}

	/**
	 * Finds the clicked view by identity and reports its index; it does not change the selection,
	 * so callers call select themselves.
	 */
	protected OnClickListener itemClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(items != null)
			{
				for(int i = 0, len = items.size(); i < len; ++i)
				{
					Item item = items.get(i);
					if(item == v)
					{
						if(callback != null)
						{
							callback.onItemClick(item, i);
						}
						return;
					}
				}
			}
		}
	};

	/**
	 * Sums width plus horizontal margins of every item before the selected one, then subtracts
	 * half the free space. Example: three 100px items without margins, index 2, a 200px view
	 * without padding gives 200 - (200 - 100) / 2 = 150, centring the item. HorizontalScrollView
	 * clamps the position to the scrollable range.
	 */
	protected void scrollToSelected(boolean smooth)
	{
		if(selectedIndex >= 0 && selectedIndex < items.size())
		{
			int x = 0;
			for(int i = 0; i < selectedIndex; ++i)
			{
				Item item = items.get(i);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)item.getLayoutParams();
				int leftMargin = 0;
				int rightMargin = 0;
				if(lp != null)
				{
					leftMargin = lp.leftMargin;
					rightMargin = lp.rightMargin;
				}
				x += leftMargin + rightMargin + item.getWidth();
			}

			Item item = items.get(selectedIndex);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)item.getLayoutParams();
			int leftMargin = 0;
			int rightMargin = 0;
			if(lp != null)
			{
				leftMargin = lp.leftMargin;
				rightMargin = lp.rightMargin;
			}

			// 使选中项居中
			x -= (getWidth() - getPaddingLeft() - getPaddingRight() - (leftMargin + rightMargin + item.getWidth())) / 2;

			if(smooth)
			{
				smoothScrollTo(x, 0);
			}
			else
			{
				scrollTo(x, 0);
			}
		}
		else
		{
			// With no valid selection the strip returns to its start.
			scrollTo(0, 0);
		}
	}

	/**
	 * If layout has already happened when the posted runnable runs, it scrolls with the requested
	 * animation; otherwise scrollRequested stays true and onLayout scrolls later without
	 * animation.
	 */
	public void requestScrollToSelected(final boolean smooth)
	{
		scrollRequested = true;
		scrollPending = true;

		post(new Runnable()
		{
			public void run()
			{
				scrollPending = false;

				if(laidOut)
				{
					scrollRequested = false;
					scrollToSelected(smooth);
				}
			}
		});
	}

	/**
	 * Any previous selection is unselected first, so an invalid index leaves nothing selected; no
	 * scrolling happens here.
	 */
	public void select(int index)
	{
		clearSelection();

		if(items != null && index >= 0 && index < items.size())
		{
			Item item = items.get(index);
			item.onSelected(index);
			selectedIndex = index;
		}
	}

	public void clearSelection()
	{
		if(items != null)
		{
			if(selectedIndex >= 0 && selectedIndex < items.size())
			{
				items.get(selectedIndex).onUnselected(selectedIndex);
			}
			selectedIndex = -1;
		}
	}

	/**
	 * The items list is emptied in place, which also empties a list the caller passed to setItems.
	 */
	public void clear()
	{
		buttonContainer.removeAllViews();
		if(items != null)
		{
			items.clear();
		}

		this.callback = null;
		this.touchListener = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// The listener sees every touch before normal dispatch and its return value is ignored, so
		// it cannot consume events.
		if(touchListener != null)
		{
			touchListener.onTouch(this,event);
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Replaces any earlier listener; null turns it off.
	 */
	public void AddDispatchTouchListener(OnTouchListener listener)
	{
		touchListener = listener;
	}
}
