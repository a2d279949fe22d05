/*
 * Builds one selectable list row in code. An inner RelativeLayout 88 scaled pixels tall holds a
 * title on the left, an arrow on the right, a check mark just left of the arrow and a one-pixel
 * divider along the bottom. Callers fill the title with setText and toggle the check mark and the
 * arrow through their visibility setters. Both icons start hidden.
 */
package cn.garmevio.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.tianutils.ShareData;

public class ChooseItem extends RelativeLayout {
	public TextView titleView;
	public ImageView checkView;
	private ImageView arrowView;

	@SuppressLint("ResourceType")
	public ChooseItem(Context context) {
		super(context);

		RelativeLayout.LayoutParams lp;
		// The row height uses Utils.scalePx, while the margins below use ShareData.scalePx.
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scalePx(88));
		RelativeLayout child = new RelativeLayout(context);
		addView(child, lp);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.leftMargin = ShareData.scalePx(30);
		titleView = new TextView(context);
		titleView.setTextSize(16);
		titleView.setTextColor(0xf0333333);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		child.addView(titleView, lp);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = ShareData.scalePx(30);
		arrowView = new ImageView(getContext());
		// The id 2 is what the check mark's LEFT_OF rule refers to, so the two values must change
		// together.
		arrowView.setId(2);
		arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		arrowView.setImageResource(R.drawable.portfolio_arrow);
		arrowView.setVisibility(View.GONE);
		child.addView(arrowView, lp);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Anchors the check mark to the left of the arrow by the id set on the arrow above.
		lp.addRule(RelativeLayout.LEFT_OF, 2);
		lp.rightMargin = ShareData.scalePx(30);
		checkView = new ImageView(context);
		checkView.setImageResource(R.drawable.userinfo_area_edit_ok);
		checkView.setVisibility(View.GONE);
		child.addView(checkView, lp);

		// The divider is one pixel high and starts 30 scaled pixels in, matching the title's left
		// margin.
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.leftMargin = ShareData.scalePx(30);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		View split = new View(context);
		split.setBackgroundColor(0xffc2cbc3);
		child.addView(split,lp);
	}

	public void setText(String text) {
		titleView.setText(text);
	}

	public void setCheckVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
		checkView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setArrowVisible( boolean visible ){
		arrowView.setVisibility(visible?View.VISIBLE:View.GONE);
	}
}
