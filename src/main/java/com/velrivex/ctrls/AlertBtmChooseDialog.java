/*
 * Shows a bottom sheet of text options plus a separate cancel row, and reports which one the user
 * picks. The outer class owns the Dialog, pinned to the bottom at the screen's short-side width;
 * ContentView builds the rows when setItems is called and routes every row tap through one click
 * listener, which dismisses before calling OnItemChooseListener. setOnChooseListener also hooks
 * the dialog's cancel event, so Back or an outside touch reaches the same onCancel3.
 */
package com.velrivex.ctrls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 * 底部弹出的选项选择对话框
 */
public class AlertBtmChooseDialog
{
	private ContentView contentView;
	private Dialog      dialog;

	/**
	 * Kept in a field because the Dialog's own dismiss listener, installed once in initDialog,
	 * reads it at dismiss time, so it can be set before or after show.
	 */
	private DialogInterface.OnDismissListener dismissListener;

	public AlertBtmChooseDialog(Context context)
	{
		initDialog(context);
	}

	private void initDialog(Context context)
	{
		dialog = new Dialog(context, R.style.mydialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = Utils.getShortSide();
		wl.alpha = 0.97f;
		wl.dimAmount = 0.7f;
		window.setAttributes(wl);
		window.setGravity(Gravity.BOTTOM);

		contentView = new ContentView(context);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(Utils
																			  .getShortSide
					                                                                  (),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if(dismissListener != null)
				{
					dismissListener.onDismiss(dialog);
				}
			}
		});
	}

	public void setCanceledOnTouchOutside(boolean cancel)
	{
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void show()
	{
		dialog.show();
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	/**
	 * Must be called before show for any rows to exist, and calling it again rebuilds them. A null
	 * array leaves the sheet empty, without even the cancel row.
	 */
	public void setItems(String[] items)
	{
		contentView.populate(items);
	}

	/**
	 * Dismissing in code does not fire the cancel listener, so a tap on the cancel row reports
	 * onCancel3 once from the click listener, while Back or an outside touch reports it from here.
	 */
	public void setOnChooseListener(final OnItemChooseListener listener)
	{
		contentView.setOnChooseListener(listener);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(listener != null)
					listener.onCancel3();
			}
		});
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		this.dismissListener = listener;
	}

	/**
	 * onItemChosen receives the option's index in the array given to setItems; onCancel3 runs when
	 * the cancel row is tapped or the dialog is cancelled.
	 */
	public interface OnItemChooseListener
	{
		void onItemChosen(int which);

		void onCancel3();
	}

	private class ContentView extends LinearLayout
	{
		private OnItemChooseListener listener;
		private ListItem             cancelItem;

		public ContentView(Context context)
		{
			super(context);
			initView(context);
		}

		private void initView(Context context)
		{
			setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			setOrientation(LinearLayout.VERTICAL);
		}

		public void populate(String[] items)
		{
			removeAllViews();
			if(items == null)
				return;
			for(int i = 0; i < items.length; i++)
			{
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						Utils.scaleWidthPx(100));
				ListItem item = new ListItem(getContext());
				item.setText(items[i]);
				item.setOnClickListener(clickListener);
				addView(item, lp);
				// The last option hides its divider because the cancel row sits below a scaled
				// 30-unit gap rather than directly beneath it.
				if(i == items.length - 1)
				{
					item.setDividerVisibility(View.GONE);
				}
			}
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					Utils.scaleWidthPx(100));
			lp.topMargin = Utils.scaleWidthPx(30);
			// Added after all options, so option i is child i and the cancel row is the last
			// child.
			cancelItem = new ListItem(getContext());
			cancelItem.setText(getContext().getString(R.string.cancel));
			cancelItem.setOnClickListener(clickListener);
			addView(cancelItem, lp);
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim
					.animated_slide_bottom_in));
		}

		public void setOnChooseListener(OnItemChooseListener listener)
		{
			this.listener = listener;
		}

		private OnClickListener clickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(v == cancelItem)
				{
					startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animated_slide_bottom_in));
					AlertBtmChooseDialog.this.dismiss();
					if(listener != null)
					{
						listener.onCancel3();
					}
				}
				else if(v instanceof ListItem)
				{
					// With no listener set, option taps do nothing and the dialog stays open,
					// whereas the cancel row still dismisses.
					if(listener != null)
					{
						// The child index equals the option index because options were added first
						// and in order; for items {'A','B','C'}, tapping 'B' yields 1, and pos
						// stays -1 only if the view is no longer a child.
						int pos = -1;
						int childCount = getChildCount();
						for(int i = 0; i < childCount; i++)
						{
							View child = getChildAt(i);
							if(v == child)
							{
								pos = i;
								break;
							}
						}
						AlertBtmChooseDialog.this.dismiss();
						listener.onItemChosen(pos);
					}
				}
			}
		};

	}

	/**
	 * A row with a centred 16 dp label, over a 1-pixel divider at the bottom inset a scaled 30
	 * units from each side, on a state drawable built from white and item_cilck.
	 */
	class ListItem extends RelativeLayout
	{
		TextView label;
		View     divider;
		private String text;

		public ListItem(Context context)
		{
			super(context);
			initView(context);
		}
		@SuppressWarnings("deprecation")
		private void initView(Context context)
		{
			setBackgroundDrawable(Utils.createStateDrawable3(context,
					R.color.white, R.color.item_cilck));
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			label = new TextView(context);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			label.setGravity(Gravity.CENTER);
			label.setTextColor(0xff333333);
			addView(label, rlp);
			rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			rlp.leftMargin = Utils.scaleWidthPx(30);
			rlp.rightMargin = Utils.scaleWidthPx(30);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			divider = new View(context);
			divider.setBackgroundColor(0xffdddddd);
			addView(divider, rlp);
		}

		public void setText(String txt)
		{
			label.setText(txt);
			text = txt;
		}

		public String getText()
		{
			return text;
		}

		public void setDividerVisibility(int visibility)
		{
			divider.setVisibility(visibility);
		}
	}
}
