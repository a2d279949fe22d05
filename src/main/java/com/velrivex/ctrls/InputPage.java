/*
 * A modal input dialog page. A tinted backdrop holds a centered white rounded panel with a title,
 * a scrollable column of text-input rows and a bar of up to two buttons. setItems copies the
 * per-row arrays into parallel lists, and refreshItems then rebuilds one Item row per entry. After
 * that, each row's text is read or written by its index in the container. The button bar stays
 * hidden until one of the buttons gets non-empty text, and the back action and both buttons call
 * listener fields with the page as the view.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

import java.util.ArrayList;

/**
 * 输入框询问
 */
public class InputPage extends BasePage
{
	private RelativeLayout buttonBar;
	private TextView title;
	private TextView positiveButton;
	private TextView negativeButton;
	private ScrollView scrollView;
	private LinearLayout itemContainer;
	private View divider;
	/**
	 * These are parallel per-row lists. Only itemTexts decides how many rows exist. The other
	 * lists may be shorter, and rows past their end simply skip that setting.
	 */
	private ArrayList<String> itemTexts = new ArrayList<String>();
	private ArrayList<String> hints = new ArrayList<String>();
	private ArrayList<String> rightLabels = new ArrayList<String>();
	private ArrayList<String> leftLabels = new ArrayList<String>();
	private ArrayList<Integer> inputTypes = new ArrayList<Integer>();
	private ArrayList<Integer> maxLengths = new ArrayList<Integer>();

	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;
	private OnCancelListener cancelListener;


	/**
	 * One listener serves both buttons and tells them apart by identity. It passes the page, not
	 * the pressed button, to the caller's listener.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == negativeButton)
			{
				if(negativeListener != null)
				{
					negativeListener.onClick(InputPage.this);
				}
			}
			else if(v == positiveButton)
			{
				if(positiveListener != null)
				{
					positiveListener.onClick(InputPage.this);
				}
			}
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};

	public InputPage(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		loadPids(context);
	}

	public InputPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadPids(context);
	}

	public InputPage(Context context)
	{
		super(context);
		loadPids(context);
	}

	private void loadPids(Context context)
	{
		// The panel width is 80% of the screen's short side; for example, a short side of 1080 px
		// gives 864 px.
		final int body_width = (int)(Utils.getShortSide() * 0.8);
		setBackgroundColor(0x60000000);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(body_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout body = new LinearLayout(context);
		this.addView(body, params);
		body.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bodyDrawable = new GradientDrawable();
		bodyDrawable.setColor(0xFFFFFFFF);
		bodyDrawable.setCornerRadius(Utils.scaleWidthPx(12));
		body.setBackgroundDrawable(bodyDrawable);

		// A fixed-height header row, with the title centered inside it.
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(130));
		RelativeLayout featureItem = new RelativeLayout(context);
		body.addView(featureItem, linearParams);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		title.setTextColor(0xFF000000);
		featureItem.addView(title, relativeParams);

		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollView = new ScrollView(context);
		body.addView(scrollView, linearParams);
		scrollView.setVerticalFadingEdgeEnabled(false);

		// The bar starts hidden. setNegativeButton or setPositiveButton shows it once either
		// button gets text.
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(100));
		linearParams.topMargin = Utils.scaleWidthPx(50);
		buttonBar = new RelativeLayout(context);
		body.addView(buttonBar, linearParams);
		buttonBar.setMinimumHeight(Utils.scaleWidthPx(15));
		buttonBar.setVisibility(GONE);

		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeParams.leftMargin = Utils.scaleWidthPx(15);
		relativeParams.rightMargin = Utils.scaleWidthPx(15);
		LinearLayout buttonContainer = new LinearLayout(context);
		buttonBar.addView(buttonContainer, relativeParams);

		ColorDrawable bottomNormal = new ColorDrawable(0xFFFFFFFF);
		ColorDrawable bottomOver = new ColorDrawable(0xFFF5F5F5);
		// Each button gets its own state drawable built from the same two colors, so the two
		// buttons do not share one drawable instance and its pressed state.
		StateListDrawable bottomDrawable = Utils.createStateDrawable2(context, bottomNormal, bottomOver);
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearParams.weight = 1;
		negativeButton = new TextView(context);
		buttonContainer.addView(negativeButton, linearParams);
		negativeButton.setGravity(Gravity.CENTER);
		negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		negativeButton.setTextColor(0xFF000000);
		negativeButton.setBackgroundDrawable(bottomDrawable);
		// This default label and the positive button's default are replaced when the matching
		// setter receives non-empty text. Both buttons start hidden.
		negativeButton.setText(getContext().getString(R.string.ensure));
		negativeButton.setOnClickListener(buttonClickListener);
		negativeButton.setVisibility(GONE);

		bottomDrawable = Utils.createStateDrawable2(context, bottomNormal, bottomOver);
		linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearParams.weight = 1;
		positiveButton = new TextView(context);
		buttonContainer.addView(positiveButton, linearParams);
		positiveButton.setGravity(Gravity.CENTER);
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		positiveButton.setTextColor(0xFF000000);
		positiveButton.setBackgroundDrawable(bottomDrawable);
		positiveButton.setText(context.getString(R.string.cancel));
		positiveButton.setOnClickListener(buttonClickListener);
		positiveButton.setVisibility(GONE);

		// A 1 px line runs along the top of the bar, and the divider is a 1 px vertical line at
		// its horizontal center.
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View line = new View(context);
		line.setBackgroundColor(0xFFE6E6E6);
		buttonBar.addView(line, relativeParams);

		relativeParams = new RelativeLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		divider = new View(context);
		divider.setBackgroundColor(0xFFE6E6E6);
		buttonBar.addView(divider, relativeParams);

		// This is the scroll view's only child. refreshItems empties and refills it.
		itemContainer = new LinearLayout(context);
		scrollView.addView(itemContainer);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
	}

	public void setTitle(String text)
	{
		title.setText(text);
	}

	/**
	 * The listener is stored even when the text is empty. With empty or null text, the button's
	 * visibility is left unchanged, and the bar is hidden only if the positive button is not
	 * visible. The divider copies the other button's visibility, so it shows once both buttons
	 * have been set, in either order.
	 */
	public void setNegativeButton(String text, View.OnClickListener listener)
	{
		negativeListener = listener;
		if(text != null && text.length() > 0)
		{
			buttonBar.setVisibility(VISIBLE);
			negativeButton.setVisibility(VISIBLE);
			negativeButton.setText(text);
			divider.setVisibility(positiveButton.getVisibility());
		}
		else
		{
			if(positiveButton.getVisibility() != VISIBLE)
			{
				buttonBar.setVisibility(GONE);
			}
		}
	}

	/**
	 * Mirrors setNegativeButton, with the two buttons' roles swapped.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener)
	{
		positiveListener = listener;
		if(text != null && text.length() > 0)
		{
			buttonBar.setVisibility(VISIBLE);
			positiveButton.setVisibility(VISIBLE);
			positiveButton.setText(text);
			divider.setVisibility(negativeButton.getVisibility());
		}
		else
		{
			if(negativeButton.getVisibility() != VISIBLE)
			{
				buttonBar.setVisibility(GONE);
			}
		}
	}

	/**
	 * items must be non-null because the for-each loop dereferences it. Every other array may be
	 * null, which leaves its list empty. All lists are cleared first, so values from an earlier
	 * call never carry over to new rows.
	 */
	public void setItems(String[] items, String[] hintStrs, String[] rightLabelStrs, int[] inputTypes, int[] maxLengths, String[] leftLabels)
	{
		itemTexts.clear();
		for(String item : items)
		{
			itemTexts.add(item);
		}
		this.hints.clear();
		if(hintStrs != null)
		{
			for(String hintStr : hintStrs)
			{
				this.hints.add(hintStr);
			}
		}
		this.rightLabels.clear();
		if(rightLabelStrs != null)
		{
			for(String rightLabelStr : rightLabelStrs)
			{
				this.rightLabels.add(rightLabelStr);
			}
		}
		this.inputTypes.clear();
		if(inputTypes != null)
		{
			for(int inputType : inputTypes)
			{
				this.inputTypes.add(inputType);
			}
		}
		this.maxLengths.clear();
		if(maxLengths != null)
		{
			for(int maxLength : maxLengths)
			{
				this.maxLengths.add(maxLength);
			}
		}

		this.leftLabels.clear();
		if(leftLabels != null)
		{
			for(String leftLabel : leftLabels)
			{
				this.leftLabels.add(leftLabel);
			}
		}
		refreshItems();
	}
	/**
	 * Same as the full overload, with no max lengths and no left labels.
	 */
	public void setItems(String[] items, String[] hintStrs, String[] rightLabelStrs, int[] inputTypes)
	{
		setItems(items, hintStrs, rightLabelStrs, inputTypes, null, null);
	}

	/**
	 * Same as the full overload, using only texts, hints and right labels.
	 */
	public void setItems(String[] items, String[] hintStrs, String[] rightLabelStrs)
	{
		setItems(items, hintStrs, rightLabelStrs, null, null, null);
	}

	/**
	 * An index at or beyond the number of rows is ignored.
	 */
	public void setItemText(int index, String text)
	{
		if(index < itemContainer.getChildCount())
		{
			Item item = (Item)itemContainer.getChildAt(index);
			item.setText(text);
		}
	}
	/**
	 * Returns null when the index is at or beyond the number of rows.
	 */
	public String getItemText(int index)
	{
		if(index < itemContainer.getChildCount())
		{
			Item item = (Item)itemContainer.getChildAt(index);
			return item.getText();
		}
		return null;
	}

	public void setOnCancelListener(OnCancelListener listener)
	{
		cancelListener = listener;
	}

	/**
	 * Each row's id is set to its index. Rows are 80 units tall with 20-unit side margins and
	 * 10-unit top and bottom margins, all scaled. Optional settings are applied only where the
	 * matching list has an entry at that index.
	 */
	private void refreshItems()
	{
		itemContainer.removeAllViews();
		for(int i = 0; i < itemTexts.size(); i++)
		{
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(80));
			linearParams.leftMargin = Utils.scaleWidthPx(20);
			linearParams.rightMargin = Utils.scaleWidthPx(20);
			linearParams.topMargin = Utils.scaleWidthPx(10);
			linearParams.bottomMargin = Utils.scaleWidthPx(10);
			Item item = new Item(getContext());
			item.setText(itemTexts.get(i));
			item.setId(i);
			item.setOnClickListener(itemClickListener);
			if(i < hints.size())
			{
				item.setHint(hints.get(i));
			}
			if(i < rightLabels.size())
			{
				item.setRightLabel(rightLabels.get(i));
			}
			if(i < inputTypes.size())
			{
				item.setInputType(inputTypes.get(i));
			}
			if(i < maxLengths.size())
			{
				item.setMaxLength(maxLengths.get(i));
			}
			if(i < leftLabels.size())
			{
				item.setLeftLabel(leftLabels.get(i));
			}
			itemContainer.addView(item, linearParams);
		}

		// Past five rows, the scroll view gets a fixed height of 520 scaled units, so the panel
		// stops growing and scrolls instead. Six rows take 6 × (80 + 20) = 600 units, which is
		// more than 520. With five or fewer rows it wraps its content.
		if(itemTexts.size() > 5)
		{
			ViewGroup.LayoutParams params = scrollView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = Utils.scaleWidthPx(520);
			scrollView.setLayoutParams(params);
		}
		else
		{
			ViewGroup.LayoutParams params = scrollView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			scrollView.setLayoutParams(params);

		}
	}

	/**
	 * The cancel listener runs before BasePage's own back handling, whose result is returned.
	 */
	@Override
	public boolean onBack()
	{
		if(cancelListener != null)
		{
			cancelListener.onCancel(this);
		}
		return super.onBack();
	}

	/**
	 * ***************************************
	 * a single edittext component
	 * ***************************************
	 */
	private class Item extends RelativeLayout
	{
		private EditText editText;
		/**
		 * Starts as a blank 30×30 scaled bitmap, so the text is inset on the left before any label
		 * is set. rightDrawable starts null.
		 */
		private Drawable leftDrawable;
		private Drawable rightDrawable;

		public Item(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			initView(context);
		}

		public Item(Context context)
		{
			super(context);
			initView(context);
		}

		private void initView(Context context)
		{
			Bitmap blankCanvase = Bitmap.createBitmap(Utils.scaleWidthPx(30), Utils.scaleWidthPx(30), Bitmap.Config.ARGB_8888);
			leftDrawable = new BitmapDrawable(blankCanvase);
			((BitmapDrawable)leftDrawable).setTargetDensity((int)Utils.dpi);
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeParams.leftMargin = Utils.scaleWidthPx(30);
			editText = new EditText(context);
			editText.setTextColor(0xFF000000);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			addView(editText, relativeParams);
			editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);

			// The field's background is two nine-patch bitmaps combined into one state drawable by
			// Utils.createStateDrawable.
			Bitmap normalBmp = BitmapFactory.decodeResource(getResources(), R.drawable.framework_inputbg_gray);
			Bitmap overBmp = BitmapFactory.decodeResource(getResources(), R.drawable.framework_inputbg_light);
			NinePatchDrawable normalDrawable = new NinePatchDrawable(normalBmp, normalBmp.getNinePatchChunk(), new Rect(), null);
			NinePatchDrawable overDrawable = new NinePatchDrawable(overBmp, overBmp.getNinePatchChunk(), new Rect(), null);
			StateListDrawable stateListDrawable = Utils.createStateDrawable(context, normalDrawable, null, overDrawable, null);
			editText.setBackgroundDrawable(stateListDrawable);
			setClickable(true);
		}

		public String getText()
		{
			return editText.getText().toString();
		}

		public void setText(String text)
		{
			editText.setText(text);
		}

		/**
		 * Replaces every existing input filter with a single length limit.
		 */
		public void setMaxLength(int maxLength)
		{
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}

		public void setHint(String hint)
		{
			editText.setHint(hint);
		}

		public void setInputType(int inputType)
		{
			editText.setInputType(inputType);
		}

		/**
		 * Draws the label text into a new bitmap that then serves as the left compound drawable.
		 * The width is the text bounds plus 60 scaled units, and the text is drawn at x = 30,
		 * leaving 30 on each side. The height comes from the font metrics (bottom − top), and the
		 * baseline sits at −top so ascenders are not clipped. rightDrawable is passed again so an
		 * existing right label is kept.
		 */
		public void setLeftLabel(String hint)
		{
			Paint paint = new Paint();
			paint.setColor(0xFFAAAAAA);
			paint.setAntiAlias(true);
			paint.setTextSize(Utils.scaleWidthPx(30));
			Rect rect = new Rect();
			paint.getTextBounds(hint, 0, hint.length(), rect);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			Bitmap hintBitmap = Bitmap.createBitmap(rect.width() + Utils.scaleWidthPx(60), (int)(fontMetrics.bottom - fontMetrics.top), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(hintBitmap);
			canvas.drawText(hint, Utils.scaleWidthPx(30), -fontMetrics.top, paint);
			BitmapDrawable d = new BitmapDrawable(hintBitmap);
			d.setTargetDensity(canvas);
			leftDrawable = d;
			editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
		}

		/**
		 * Works like setLeftLabel, but the text starts at x = 0 with 30 scaled units of space
		 * after it. leftDrawable is passed again, so the order in which the two labels are set
		 * does not matter.
		 */
		public void setRightLabel(String label1)
		{
			Paint paint = new Paint();
			paint.setColor(0xFFAAAAAA);
			paint.setAntiAlias(true);
			paint.setTextSize(Utils.scaleWidthPx(30));
			Rect rect = new Rect();
			paint.getTextBounds(label1, 0, label1.length(), rect);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			Bitmap label1Bitmap = Bitmap.createBitmap(rect.width() + Utils.scaleWidthPx(30), (int)(fontMetrics.bottom - fontMetrics.top), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(label1Bitmap);
			canvas.drawText(label1, 0, -fontMetrics.top, paint);
			BitmapDrawable d = new BitmapDrawable(label1Bitmap);
			d.setTargetDensity(canvas);
			rightDrawable = d;
			editText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
		}
	}

	/**
	 * Called from onBack with the page as the view.
	 */
	public static interface OnCancelListener
	{
		public void onCancel(View v);
	}
}
