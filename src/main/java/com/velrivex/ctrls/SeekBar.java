/*
 * Builds a white horizontal bar split evenly into a filter tab and a sort tab, each with a centred
 * grey label and a down arrow on the right, with a one-pixel grey line under the bar. Each tab's
 * FrameLayout tag holds a Boolean that records whether the tab is expanded. The shared click
 * listener flips that flag, calls setStatus to recolour the label and swap the arrow, then reports
 * the tab index and new status to OnBtnClickListener. Setting a tab's status to 1 collapses the
 * other tab, so at most one tab is expanded after any setStatus call.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class SeekBar extends RelativeLayout
{
	/**
	 * Tab indices used by setText, setStatus and the listener callback; both setters do nothing
	 * for any other value.
	 */
	public static final int TAB_FILTER = 0;
	public static final int TAB_SORT = 1;

	private TextView filterText;
	private TextView sortText;
	private FrameLayout filterLayout;
	private FrameLayout sortLayout;
	private ImageView filterArrow;
	private ImageView sortArrow;
	/**
	 * Optional; clicks still update the bar's own state while this is null.
	 */
	private OnBtnClickListener btnClickListener;


	public SeekBar(Context context)
	{
		super(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(90));
		params.addRule(RelativeLayout.BELOW, 1);
		LinearLayout container = new LinearLayout(context);
		container.setBackgroundColor(0xffffffff);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, params);
		// The id is assigned before the divider below reads it through getId() to position itself
		// under the container.
		container.setId(R.id.SeekBar_seekBar_id);

		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Each tab gets weight 1 with the same params, so the container gives the two tabs equal
		// shares of its width.
		containerParams.weight = 1;
		filterLayout = new FrameLayout(context);
		container.addView(filterLayout, containerParams);
		filterLayout.setOnClickListener(clickListener);
		// The tag must already be a Boolean before the first click, because the click listener
		// casts and negates it; false means collapsed.
		filterLayout.setTag(Boolean.valueOf(false));

		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		filterText = new TextView(context);
		filterLayout.addView(filterText, textParams);
		filterText.setText("筛选");
		filterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		filterText.setTextColor(0xff999999);
		
		textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		textParams.rightMargin = Utils.scaleDp(30);
		filterArrow = new ImageView(context);
		filterArrow.setImageResource(R.drawable.framework_pull_sellet_down);
		filterLayout.addView(filterArrow, textParams);
		
		// This separator image has no right margin, so it sits at the filter tab's right edge,
		// between the two tabs; the sort tab has no such image.
		textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.seekbar_split);
		filterLayout.addView(image, textParams);

		containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		containerParams.weight = 1;
		sortLayout = new FrameLayout(context);
		container.addView(sortLayout, containerParams);
		sortLayout.setOnClickListener(clickListener);
		sortLayout.setTag(Boolean.valueOf(false));

		textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		sortText = new TextView(context);
		sortLayout.addView(sortText, textParams);
		sortText.setText("排序");
		sortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		sortText.setTextColor(0xff999999);
		
		textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		textParams.rightMargin = Utils.scaleDp(30);
		sortArrow = new ImageView(context);
		sortArrow.setImageResource(R.drawable.framework_pull_sellet_down);
		sortLayout.addView(sortArrow, textParams);
		
		// Height 1 is in raw pixels and is not scaled through Utils.scaleDp, unlike the bar
		// height.
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		viewParams.addRule(RelativeLayout.BELOW, container.getId());
		View view = new View(context);
		view.setBackgroundColor(0xffd2d2d2);
		addView(view, viewParams);
	}

	/**
	 * As a field initializer this runs before the constructor body, so the listener is already
	 * non-null when both tabs register it.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == filterLayout)
			{
				// Example: the tag is false, so up is true; setStatus(TAB_FILTER, 1) expands
				// filter and collapses sort, and the listener receives (0, 1). A second click
				// reads true and reports (0, 0).
				Boolean up = !(Boolean)filterLayout.getTag();
				setStatus(TAB_FILTER, up ? 1 : 0);
				if(btnClickListener != null) btnClickListener.onButtonClick(TAB_FILTER, up ? 1 : 0);
			}
			else if(v == sortLayout)
			{
				Boolean up = !(Boolean)sortLayout.getTag();
				setStatus(TAB_SORT, up ? 1 : 0);
				if(btnClickListener != null) btnClickListener.onButtonClick(TAB_SORT, up ? 1 : 0);
			}
		}
	};
	
	/**
	 * Only the label changes; colours and arrows stay under setStatus control.
	 */
	public void setText(int index, String text)
	{
		if(index == TAB_FILTER)
		{
			filterText.setText(text);
		}
		else if(index == TAB_SORT)
		{
			sortText.setText(text);
		}
	}
	
	/**
	 * Status 1 marks this tab expanded with dark text and an up arrow, and resets the other tab to
	 * collapsed. Any other status collapses only this tab and leaves the other tab as it was.
	 */
	public void setStatus(int index, int status)
	{
		if(index == TAB_FILTER)
		{
			if(status == 1)
			{
				filterLayout.setTag(Boolean.valueOf(true));
				sortLayout.setTag(Boolean.valueOf(false));
				filterText.setTextColor(0xff333333);
				filterArrow.setImageResource(R.drawable.framework_pull_sellet_up);
				sortText.setTextColor(0xff999999);
				sortArrow.setImageResource(R.drawable.framework_pull_sellet_down);
			}
			else
			{
				filterLayout.setTag(Boolean.valueOf(false));
				filterText.setTextColor(0xff999999);
				filterArrow.setImageResource(R.drawable.framework_pull_sellet_down);
			}
		}
		else if(index == TAB_SORT)
		{
			if(status == 1)
			{
				sortLayout.setTag(Boolean.valueOf(true));
				filterLayout.setTag(Boolean.valueOf(false));
				sortText.setTextColor(0xff333333);
				sortArrow.setImageResource(R.drawable.framework_pull_sellet_up);
				filterText.setTextColor(0xff999999);
				filterArrow.setImageResource(R.drawable.framework_pull_sellet_down);
			}
			else
			{
				sortLayout.setTag(Boolean.valueOf(false));
				sortText.setTextColor(0xff999999);
				sortArrow.setImageResource(R.drawable.framework_pull_sellet_down);
			}
		}
	}
	
	public void setOnBtnClickListener(OnBtnClickListener listener)
	{
		this.btnClickListener = listener;
	}
	

	/**
	 * Called only from tab clicks, not from direct setStatus calls, with TAB_FILTER or TAB_SORT
	 * and the status after the click: 1 for expanded, 0 for collapsed.
	 */
	public interface OnBtnClickListener
	{
		public void onButtonClick(int index, int status);
	}

}
