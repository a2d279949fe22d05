/*
 * Shows the comma-separated choiceness list from Configure as a vertical list that the user
 * reorders by dragging each row's handle. The new order is written back when the page closes. The
 * page and its adapter share one list, hotThreadNames, so moves made through the ItemTouchHelper
 * callback change the same list that onClose later joins. A drag starts with a touch on the
 * handle, passes through the adapter's drag listener to itemTouchHelper.startDrag, and comes back
 * as onItemMove calls. onClose stores and saves the string before it notifies the optional
 * ChoicenessListListener.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 热门话题排序界面
 */
public class MoveHotThreadItemPage extends BasePage
{
	/**
	 * Called by onClose only after the joined list has been stored and saved, so a listener that
	 * reads Configure sees the new order.
	 */
	public interface ChoicenessListListener{
		void onListChanged();
	}

	public ChoicenessListListener mChoicenessListener;
	private RecyclerView recyclerView;
	private ItemTouchHelper itemTouchHelper;
	private MyAdapter adapter;
	private TextView uploadLastView;
	/**
	 * Passed by reference to the adapter, so both sides change the same list, and onClose reads it
	 * to build the saved string.
	 */
	private List<String> hotThreadNames = new ArrayList<String>();

	public MoveHotThreadItemPage(Context context)
	{
		super(context);
		loadPids(context);
	}

	public MoveHotThreadItemPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public MoveHotThreadItemPage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		loadPids(context);
	}

	/**
	 * All three constructors share this, so each one builds the same layout.
	 */
	private void loadPids(Context context)
	{
		initLayout(context);
	}

	private void initLayout(Context context)
	{
		setBackgroundColor(0xfff0f0f0);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_move_thread_list, null);
		addView(contentView, params);

		uploadLastView = (TextView) contentView.findViewById(R.id.upload_last);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.adjust_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Each element returned by Utils.splitComma becomes one row, in the stored order.
		String[] woolList = Utils.splitComma(Configure.getChoicenessList());
		for(int i=0;i<woolList.length;i++)
		{
			hotThreadNames.add(woolList[i]);
		}

		// The listener uses itemTouchHelper, which is assigned a few lines below; this works
		// because onStartDrag only runs on a later touch, after initLayout has finished.
		adapter = new MyAdapter(context,hotThreadNames,new SimpleItemTouchHelperCallback.OnStartDragListener() {
			@Override
			public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
				itemTouchHelper.startDrag(viewHolder);
			}
		});
		recyclerView.setAdapter(adapter);


		// The callback gets the adapter as its ItemTouchHelperAdapter, so drag moves reach
		// onItemMove and removals reach onItemDismiss.
		SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		uploadLastView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.reloadItems();
			}
		});
	}

	public void setChoicenessListListener(ChoicenessListListener listener)
	{
		mChoicenessListener = listener;
	}

	@Override
	public void onClose()
	{
		super.onClose();
		// Joins the names with a comma between each pair and none at the end, so [a, b, c] becomes
		// "a,b,c"; an empty list gives an empty string.
		String str = "";
		for (int i = 0;i<hotThreadNames.size();i++){
			str+=hotThreadNames.get(i);
			if(i!=hotThreadNames.size()-1) str+=",";
		}
		Configure.setChoicenessList(str);
		Configure.saveConfig(getContext());
		if(mChoicenessListener != null) {
			mChoicenessListener.onListChanged();
		}
	}

	private class MyAdapter extends RecyclerView.Adapter implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter
	{
		private List<String> items = null;
		private SimpleItemTouchHelperCallback.OnStartDragListener dragListener;
		private Context context;

		public MyAdapter(Context context,List<String> items,SimpleItemTouchHelperCallback.OnStartDragListener listener)
		{
			super();
			this.dragListener = listener;
			this.items = items;
			this.context = context;
		}

		@Override
		public MoveHotItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(80));
			View itemView = LayoutInflater.from(context).inflate(R.layout.move_hot_item,null);
			itemView.setLayoutParams(layoutParams);
			return new MoveHotItemHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			MoveHotItemHolder myHolder = (MoveHotItemHolder)holder;
			String content = items.get(position);
			myHolder.title.setText(content);
			// Set again on each bind, so the touch listener passes this holder to the drag
			// listener on ACTION_DOWN; returning false leaves the touch unconsumed for other
			// handlers.
			myHolder.handle.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
					{
						dragListener.onStartDrag(holder);
					}
					return false;
				}
			});
		}

		@Override
		public int getItemCount()
		{
			return items != null?items.size():0;
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition)
		{
			// Moves the entry and shifts those between, matching notifyItemMoved for any two
			// positions.
			items.add(toPosition,items.remove(fromPosition));
			notifyItemMoved(fromPosition,toPosition);
			return true;
		}

		@Override
		public void onItemDismiss(int position)
		{
			// Removes the entry from the shared list as well, so the removed name is missing from
			// the string onClose saves.
			items.remove(position);
			notifyItemRemoved(position);
		}

		public void reloadItems(){
			// Empties the shared list in place rather than replacing it, so the page's reference
			// sees the reloaded rows.
			items.removeAll(items);
			// The rows come from the strChoicenessList of a fresh ConfigInfo, not from Configure
			// or from the current list.
			String[] woolList = Utils.splitComma(new ConfigInfo().strChoicenessList);
			for(int i=0;i<woolList.length;i++)
			{
				items.add(woolList[i]);
			}
			notifyDataSetChanged();
			// items is already the list the page holds, so this assignment keeps the page's field
			// on the same object.
			hotThreadNames = items;
		}

		class MoveHotItemHolder extends RecyclerView.ViewHolder implements SimpleItemTouchHelperCallback.ItemTouchHelperViewHolder
		{
			public TextView title;
			public ImageView handle;
			public MoveHotItemHolder(View view)
			{
				super(view);
				title = (TextView)view.findViewById(R.id.text);
				handle = (ImageView) view.findViewById(R.id.handle);
			}

			@Override
			public void onItemSelected()
			{
				// Scales from 0 to 1.05 around the row's centre, and setFillAfter keeps the last
				// frame, so the lifted row stays slightly enlarged until onItemClear clears the
				// animation.
				itemView.setBackgroundResource(R.drawable.move_hot_item_shadow);
				Animation animation = new ScaleAnimation(0,1.05f,0,1.05f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation.setFillAfter(true);
				itemView.startAnimation(animation);
				itemView.bringToFront();
				itemView.setAlpha(1f);
			}

			@Override
			public void onItemClear()
			{
				// Restores the normal row background and drops the enlarged frame left by
				// onItemSelected.
				itemView.setBackgroundResource(R.drawable.move_hot_thread_item_bg);
				itemView.clearAnimation();
				hotThreadNames = items;
			}
		}
	}

}
