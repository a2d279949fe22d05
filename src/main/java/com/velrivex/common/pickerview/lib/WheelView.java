package com.velrivex.common.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.velrivex.common.pickerview.adapter.NumericWheelAdapter;
import com.velrivex.common.pickerview.listener.OnItemSelectedListener;

/**
 * A picker wheel: five rows of the adapter's items, the middle one chosen. Dragging turns it; on
 * release it settles on the nearest row and tells the listener. A cyclic wheel wraps around.
 */
public class WheelView extends View {

	private static final int VISIBLE_ROWS = 5;

	private NumericWheelAdapter adapter;
	private OnItemSelectedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentItem;
	/** Pixels the wheel is turned past the current item (down positive). */
	private float offset;
	private float lastY;
	private boolean cyclic = true;
	private boolean customTextSize;
	private float textSize;
	private int gravity = Gravity.CENTER;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		if (currentItem >= adapter.getItemsCount()) currentItem = Math.max(0, adapter.getItemsCount() - 1);
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int item) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, item));
		offset = 0;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/** With true, setTextSize decides the text size. */
	public void setCustomTextSizeEnable(boolean enable) {
		customTextSize = enable;
	}

	/** In sp; used once setCustomTextSizeEnable(true). */
	public void setTextSize(float sp) {
		if (customTextSize) {
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
			requestLayout();
			invalidate();
		}
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
		invalidate();
	}

	private float rowHeight() {
		return textSize * 2.2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) (rowHeight() * VISIBLE_ROWS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) return;
		int count = adapter.getItemsCount();
		float row = rowHeight();
		float middle = getHeight() / 2f;
		paint.setTextSize(textSize);
		paint.setColor(0xffdddddd);
		canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, paint);
		canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, paint);
		for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) index = ((index % count) + count) % count;
			else if (index < 0 || index >= count) continue;
			float y = middle + i * row + offset;
			boolean chosen = Math.abs(y - middle) < row / 2;
			paint.setColor(chosen ? 0xff333333 : 0xffaaaaaa);
			String text = adapter.getLabel(index);
			float w = paint.measureText(text);
			int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			float x = hg == Gravity.LEFT ? getPaddingLeft() : hg == Gravity.RIGHT ? getWidth() - getPaddingRight() - w : (getWidth() - w) / 2;
			canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				shiftRows();
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				offset = 0;
				invalidate();
				if (listener != null) listener.onItemSelected(currentItem);
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** Keeps the offset within one row by moving the current item. */
	private void shiftRows() {
		float row = rowHeight();
		while (offset > row / 2) {
			if (!moveBy(-1)) {
				offset = row / 2;
				break;
			}
			offset -= row;
		}
		while (offset < -row / 2) {
			if (!moveBy(1)) {
				offset = -row / 2;
				break;
			}
			offset += row;
		}
	}

	private boolean moveBy(int delta) {
		int count = adapter.getItemsCount();
		int to = currentItem + delta;
		if (cyclic) {
			currentItem = ((to % count) + count) % count;
			return true;
		}
		if (to < 0 || to >= count) return false;
		currentItem = to;
		return true;
	}
}
