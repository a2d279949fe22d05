package cn.garmevio.pageSetting;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Shows one of the settings views at a time. switchTo slides the new view in from the right,
 * switchBackTo slides back to an earlier view from the left; the views stay added, hidden.
 */
public class CustomViewSwitcher extends FrameLayout
{
	private static final long DURATION = 250;
	private View currentView;

	public CustomViewSwitcher(Context context)
	{
		super(context);
	}

	/** Adds the view shown first. */
	public void addFirstView(View view)
	{
		show(view, 0);
	}

	public View getCurrentView()
	{
		return currentView;
	}

	public void switchTo(View view)
	{
		show(view, 1);
	}

	public void switchBackTo(View view)
	{
		show(view, -1);
	}

	/** direction: 1 slides in from the right, -1 from the left, 0 shows at once. */
	private void show(View view, int direction)
	{
		if (view == null || view == currentView) return;
		if (view.getParent() != this)
		{
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (currentView != null)
		{
			currentView.setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		if (direction != 0 && getWidth() > 0)
		{
			TranslateAnimation in = new TranslateAnimation(direction * getWidth(), 0, 0, 0);
			in.setDuration(DURATION);
			view.startAnimation(in);
		}
		currentView = view;
	}
}
