/*
 * Draws a fixed-length code box on top of an EditText. onDraw splits the width into passwordLength
 * equal cells with division lines between them and strokes a border. It then draws each entered
 * character either as plain text or as a filled circle, depending on the inputMode attribute. Text
 * comes from typing (phone input type, hidden cursor) or from appendText and deleteLast, and
 * appendText caps the length. Every redraw checks whether the trimmed text has reached
 * passwordLength and reports each new full value once to the OnPasswordFullListener.
 */
package com.elnenor.beautymall.views.passwordView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.elnenor.beautymall.R;

public class PasswordEditText extends EditText {
	private Paint paint;
	/**
	 * Fixed at 6, and nothing here changes it, so the cell count and the full-length check in
	 * onDraw both use 6.
	 */
	private int passwordLength = 6;
	private int bgFrameColor = getResources().getColor(R.color.bm_color_99000000);
	private int bgColor;
	private int bgCorner = 0;
	/**
	 * Field initializers run in order before the constructor body, so divisionLineColor and
	 * passwordColor start as the frame color; readAttributes can override each one.
	 */
	private int divisionLineColor = bgFrameColor;
	private int divisionLineSize = getResources().getDimensionPixelOffset(R.dimen.y1);
	private int passwordColor = divisionLineColor;
	private int passwordRadius = getResources().getDimensionPixelSize(R.dimen.x24);
	private int inputMode;
	private int cellWidth;
	/**
	 * Replaced in readAttributes by the bgSize attribute or, when that is absent, by 1dp converted
	 * to pixels.
	 */
	private float strokeWidth = 1;
	private OnPasswordFullListener fullListener;
	private String currentChar;
	/**
	 * Last value passed to the listener; it is cleared when the text drops below full length, so
	 * entering the same code again fires again.
	 */
	private String notifiedPassword;

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		readAttributes(context, attrs);
		setInputType(InputType.TYPE_CLASS_PHONE);
		setCursorVisible(false);
	}

	public PasswordEditText(Context context) {
		this(context, null);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
		divisionLineSize = (int) typedArray.getDimension(R.styleable.PasswordEditText_divisionLineSize, divisionLineSize);
		passwordRadius = (int) typedArray.getDimension(R.styleable.PasswordEditText_passwordRadius, passwordRadius);
		// The (int) casts truncate fractional pixel sizes, including the float strokeWidth.
		strokeWidth = (int) typedArray.getDimension(R.styleable.PasswordEditText_bgSize, dpToPx((int) strokeWidth));
		bgCorner = (int) typedArray.getDimension(R.styleable.PasswordEditText_bgCorner, 0);
		bgFrameColor = typedArray.getColor(R.styleable.PasswordEditText_bgFrameColor, bgFrameColor);
		divisionLineColor = typedArray.getColor(R.styleable.PasswordEditText_divisionLineColor, divisionLineColor);
		// Falls back to divisionLineColor as just read from the attributes, not to the field
		// default.
		passwordColor = typedArray.getColor(R.styleable.PasswordEditText_passwordColor, divisionLineColor);
		// The default 0 draws characters as text; any other value draws dots.
		inputMode = typedArray.getInteger(R.styleable.PasswordEditText_inputMode, 0);
		bgColor = typedArray.getColor(R.styleable.PasswordEditText_bgColor, getResources().getColor(R.color.bm_color_ffffff));
		typedArray.recycle();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
	}

	private int dpToPx(int dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: width 620, 6 cells and 2px lines give (620 - 5*2)/6 = 101 with integer
		// division, so a few pixels at the right can stay unused.
		cellWidth = (getWidth() - (passwordLength - 1) * divisionLineSize) / passwordLength;
		// drawBorder, drawDivisions and drawDots all use strokeWidth as their offset.
		drawBorder(canvas);
		drawDivisions(canvas);
		drawDots(canvas);
		if (fullListener != null) {
			String s = getText().toString().trim();
			// This check runs on every redraw, so the listener is only called when the full
			// password differs from the one last reported.
			if (s.length() >= passwordLength) {
				if (!s.equals(notifiedPassword)) {
					notifiedPassword = s;
					fullListener.onPasswordFull(s);
				}
			} else {
				notifiedPassword = null;
			}
		}
	}

	private void drawBorder(Canvas canvas) {
		paint.setColor(bgFrameColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		RectF rect = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
		// A zero corner draws only the stroked rectangle; a rounded corner first fills with
		// bgColor and then strokes the frame, so bgColor is painted only when bgCorner is
		// non-zero.
		if (bgCorner == 0) {
			canvas.drawRect(rect, paint);
		} else {
			paint.setColor(bgColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rect, bgCorner, bgCorner, paint);
			paint.setColor(bgFrameColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(rect, bgCorner, bgCorner, paint);
		}
	}

	private void drawDots(Canvas canvas) {
		int length = getText().length();
		paint.setColor(passwordColor);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < length; i++) {
			float cx = i * divisionLineSize + i * cellWidth + cellWidth / 2 + strokeWidth;
			// Text starts a third of the way into the cell, and its baseline sits at half the cell
			// width rather than half the view height.
			int x = i * divisionLineSize + i * cellWidth + cellWidth / 3;
			int y = cellWidth / 2;
			currentChar = String.valueOf(getText().toString().charAt(i));
			//inputMode为0时显示明文，否则画圆点
			if (inputMode == 0) {
				// Text mode sets the size and black color on the shared paint in every iteration,
				// so passwordColor only reaches the dots.
				paint.setTextSize(dpToPx(30));
				paint.setColor(Color.BLACK);
				canvas.drawText(currentChar, x, y, paint);
			} else {
				canvas.drawCircle(cx, getHeight() / 2, passwordRadius, paint);
			}
		}
	}

	private void drawDivisions(Canvas canvas) {
		paint.setStrokeWidth(divisionLineSize);
		paint.setColor(divisionLineColor);
		for (int i = 0; i < passwordLength - 1; i++) {
			float stopX = (i + 1) * divisionLineSize + (i + 1) * cellWidth + strokeWidth;
			canvas.drawLine(stopX, strokeWidth, stopX, getHeight() - strokeWidth, paint);
		}
	}

	public void appendText(String s) {
		// "12345"+"6" fits; "12345"+"67" has length 7 and is dropped whole rather than truncated.
		String text = getText().toString().trim() + s;
		if (text.length() <= passwordLength) {
			setText(text);
		}
	}

	public void deleteLast() {
		String text = getText().toString().trim();
		// Empty text is left unchanged; otherwise the last character of the trimmed text is
		// removed.
		if (!TextUtils.isEmpty(text)) {
			setText(text.substring(0, text.length() - 1));
		}
	}

	/**
	 * The listener is only checked in onDraw, so it fires on the first redraw after the text
	 * reaches full length.
	 */
	public void setOnPasswordFullListener(OnPasswordFullListener fullListener) {
		this.fullListener = fullListener;
	}

	public interface OnPasswordFullListener {
		void onPasswordFull(String password);
	}

}
