package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.util.Utils;

/**
 * One row of a settings list. Type 0 is a section header (titleText); any other type is a
 * tappable entry (nameText, with a red dot for news). withLine draws a divider under the row.
 */
public class ItemView extends RelativeLayout
{
	public TextView titleText;
	public TextView nameText;
	public View redDot;

	public ItemView(Context context, int type, boolean withLine)
	{
		super(context);
		if(type == 0)
		{
			titleText = new TextView(context);
			titleText.setTextColor(0xff999999);
			titleText.setTextSize(12);
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			titleText.setPadding(Utils.dpToPx(16), Utils.dpToPx(16), Utils.dpToPx(16), Utils.dpToPx(6));
			addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		else
		{
			setBackgroundColor(Color.WHITE);
			nameText = new TextView(context);
			nameText.setId(View.generateViewId());
			nameText.setTextColor(0xff333333);
			nameText.setTextSize(15);
			nameText.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dpToPx(50));
			lp.leftMargin = Utils.dpToPx(16);
			addView(nameText, lp);

			redDot = new View(context);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.RED);
			redDot.setBackground(dot);
			redDot.setVisibility(GONE);
			lp = new LayoutParams(Utils.dpToPx(6), Utils.dpToPx(6));
			lp.addRule(RIGHT_OF, nameText.getId());
			lp.addRule(CENTER_VERTICAL);
			lp.leftMargin = Utils.dpToPx(4);
			addView(redDot, lp);
		}
		if(withLine)
		{
			View line = new View(context);
			line.setBackgroundColor(0xffe5e5e5);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.leftMargin = Utils.dpToPx(16);
			addView(line, lp);
		}
	}
}
