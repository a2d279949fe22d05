package com.example.administrator.horizontallistview;

import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose children come from an Adapter, with the click listener of its items.
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup
{
	public interface OnItemClickListener
	{
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public AdapterView(Context context)
	{
		super(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		onItemClickListener = listener;
	}

	public final OnItemClickListener getOnItemClickListener()
	{
		return onItemClickListener;
	}

	/** Tells the listener of a click on the item at position; false when there is none. */
	public boolean performItemClick(View view, int position, long id)
	{
		if (onItemClickListener == null) return false;
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/** The number of items, header and footer views included. */
	public abstract int getCount();

	/** The position of the first child shown. */
	public abstract int getFirstVisiblePosition();

	public int getLastVisiblePosition()
	{
		return getFirstVisiblePosition() + getChildCount() - 1;
	}
}
