/*
 * Text field that uses its right-side compound drawable as a clear button. The button shows only
 * while the field has focus and holds text, and a touch that ends over it empties the text. The
 * drawable is captured once at construction. If none was set, no listeners are added and the field
 * behaves as a plain EditText.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener
{
	/**
	 * 删除按钮的引用
	 */
	private Drawable clearDrawable;
	/**
	 * Kept so that text changes made while unfocused don't reveal the icon.
	 */
	private boolean focused;

	public ClearEditText(Context context)
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initClearDrawable();
	}

	private void initClearDrawable()
	{
		// Index 2 is the right drawable in (left, top, right, bottom) order. It is captured here
		// before being hidden.
		clearDrawable = getCompoundDrawables()[2];
		if(clearDrawable == null) return;
		// Bounds are required because setCompoundDrawables uses the drawable's bounds as they are.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// The live right drawable is checked rather than clearDrawable, so a hidden icon can't
			// be tapped.
			if(getCompoundDrawables()[2] != null)
			{
				// The hit area is the horizontal strip occupied by the drawable, between the start
				// of the total right padding and the plain right padding; the vertical position is
				// not checked.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
				if(touchable)
				{
					// The empty text fires onTextChanged, which hides the icon while focused. The
					// event still reaches super below.
					this.setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		this.focused = hasFocus;
		if(hasFocus)
		{
			setClearIconVisible(getText().length() > 0);
		}
		else
		{
			setClearIconVisible(false);
		}
	}

	/**
	 * 设置删除图标的显示与隐藏
	 */
	protected void setClearIconVisible(boolean visible)
	{
		Drawable x = visible ? clearDrawable : null;
		// Only the right slot is swapped; the other three drawables are passed back unchanged.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if(focused)
		{
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}
}
