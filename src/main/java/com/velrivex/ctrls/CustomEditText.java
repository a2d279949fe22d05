/*
 * Extends EditText to report each text context menu action, by item id, to an optional listener
 * once the normal handling has run.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText
{

	private OnTextContextMenuItemClickListener menuItemListener;

	public CustomEditText(Context context) {
		this(context, null);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setOnTextContextMenuItemClickListener(OnTextContextMenuItemClickListener l) {
		menuItemListener = l;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The action runs first; the listener is told even when nothing consumed it, and super's
		// result is returned unchanged.
		boolean consumed = super.onTextContextMenuItem(id);
		if (menuItemListener != null) {
			menuItemListener.onMenuItemClick(id);
		}
		return consumed;
	}

	public interface OnTextContextMenuItemClickListener {
		public void onMenuItemClick(int resId);
	}
}
