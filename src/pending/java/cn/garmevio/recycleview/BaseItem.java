/*
 * Abstract FrameLayout cell used both as a plain row and as a container child. Subclasses draw
 * data in bindItem and react to the selection and click callbacks that the adapters call.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseItem extends FrameLayout implements IItem
{

	public BaseItem(@NonNull Context context)
	{
		super(context);
	}

	public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaseItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * position is the row index for plain rows and for group headers, but for container children
	 * it is the index into values (1 and up).
	 */
	public abstract void bindItem(AbsAdapter.ItemInfo item, int position);
}
