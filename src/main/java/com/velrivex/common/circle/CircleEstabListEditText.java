/*
 * Text field for a circle's introduction. It caps input at 60 characters, swallows the Enter key
 * and runs pasted text through Utils.filterText.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.velrivex.utils.Utils;

public class CircleEstabListEditText extends EditText {

	private OnTextContextMenuItemListener menuItemListener;

	public CircleEstabListEditText(Context context) {
		super(context);
		initView();
	}

	public CircleEstabListEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CircleEstabListEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		setHint("输入圈子简介");
		setPadding(Utils.scaleSize(20), Utils.scaleSize(14), Utils.scaleSize(20), Utils.scaleSize(20));
		// The length filter caps the text at 60 characters, whether typed or pasted.
		InputFilter[] filters = {new InputFilter.LengthFilter(60)};
		setFilters(filters);
		setLineSpacing(Utils.scaleSize(12),1);
		// 拦截回车键，不允许换行
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only events carrying the ENTER key code are consumed. A call with a null event
				// returns false and keeps the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The paste runs first through super. The whole resulting text, not just the pasted part,
		// is then filtered and written back, the cursor moves to its end, and the value super
		// returned is passed through.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
			case android.R.id.paste:
				String replace = Utils.filterText(getText().toString());
				setText(replace);
				setSelection(replace.length());
				break;
		}
		return consumed;
	}

	public interface OnTextContextMenuItemListener{
		void onTextContextMenuAction();
	}

	public void setMenuItemListener(OnTextContextMenuItemListener menuItemListener) {
		this.menuItemListener = menuItemListener;
	}
}
