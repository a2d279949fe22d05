/*
 * Shows an image above a text label, both centred inside an inner container, plus a hidden badge
 * pinned to the top-right corner of the outer layout. The constructor builds every child through
 * initViews, so the setters rely on those views existing. iconId is only stored and returned.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.util.Utils;

public class Icon extends RelativeLayout
{
	private RelativeLayout container = null;
	private int iconId;
	private TextView label;
	private ImageView icon;
	private ImageView newBadge;

	public Icon(Context context)
	{
		super(context);
		initViews();
	}

	/**
	 * Public, so a second call adds another set of views and repoints the fields at the new ones.
	 */
	public void initViews()
	{
		container = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(container, containerParams);

		icon = new ImageView(getContext());
		RelativeLayout.LayoutParams paramsTheme = new RelativeLayout.LayoutParams(Utils.scalePixel(60), Utils.scalePixel(60));
		paramsTheme.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// An id is needed so the label's BELOW rule can refer to the icon; it only has to be
		// unique among the container's children.
		icon.setId(16);
		container.addView(icon, paramsTheme);

		label = new TextView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scalePixel(30));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, icon.getId());
		container.addView(label, params);

		// The badge is added to the outer layout, not the container, so it sits in the Icon's
		// corner rather than the image's.
		RelativeLayout.LayoutParams newBadgeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		newBadgeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		newBadgeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		newBadge = new ImageView(getContext());
		newBadge.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		newBadge.setImageResource(2130838274);
		newBadge.setVisibility(GONE);
		addView(newBadge, newBadgeParam);
	}

	public void setLabelText(String text)
	{
		label.setText(text);
	}

	public int getIconId()
	{
		return iconId;
	}

	public void setIconId(int iconId)
	{
		this.iconId = iconId;
	}

	public void setImageResource(int recourse)
	{
		icon.setImageResource(recourse);
	}

	/**
	 * Every value other than VISIBLE, INVISIBLE included, maps to GONE, so a hidden badge takes no
	 * space.
	 */
	public void setImgNewVisibility(int visibility)
	{
		if(visibility == View.VISIBLE)
		{
			newBadge.setVisibility(View.VISIBLE);
		}
		else
		{
			newBadge.setVisibility(View.GONE);
		}
	}

	public void setTextColor(int color)
	{
		label.setTextColor(color);
	}

	/**
	 * TextView.setTextSize(float) reads the value in scaled pixels.
	 */
	public void setTextSize(float size)
	{
		label.setTextSize(size);
	}
}
