package com.velrivex.common.smiley;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.velrivex.utils.Utils;

import java.util.ArrayList;

/** The user's own stickers, four a row; tapping one hands it to the listener. */
public class CustomSmileyPage extends ScrollView {

	private static final int COLUMNS = 4;

	private final GridLayout grid;
	private final ArrayList<SmileyInfo> smileys = new ArrayList<SmileyInfo>();
	private final ArrayList<Bitmap> thumbs = new ArrayList<Bitmap>();
	private OnCustomSmileyItemChooseListener listener;

	public CustomSmileyPage(Context context) {
		super(context);
		grid = new GridLayout(context);
		grid.setColumnCount(COLUMNS);
		addView(grid);
	}

	public void setOnItemChooseListener(OnCustomSmileyItemChooseListener listener) {
		this.listener = listener;
	}

	public void addToView(SmileyInfo info) {
		if (info != null) {
			smileys.add(info);
			refresh();
		}
	}

	/** Lays the stickers out again. */
	public void refresh() {
		closeBuilder();
		grid.removeAllViews();
		int size = Utils.getScreenWidth() / COLUMNS;
		for (final SmileyInfo info : smileys) {
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setPadding(size / 8, size / 8, size / 8, size / 8);
			Bitmap thumb = info.path == null ? null : Utils.decodeSampledBitmap(info.path, size);
			if (thumb != null) {
				thumbs.add(thumb);
				view.setImageBitmap(thumb);
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onCustomSmileyChosen(info);
				}
			});
			grid.addView(view, new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
		}
	}

	/** Frees the thumbnails. */
	public void closeBuilder() {
		for (int i = 0; i < grid.getChildCount(); i++) {
			((ImageView) grid.getChildAt(i)).setImageBitmap(null);
		}
		for (Bitmap b : thumbs) b.recycle();
		thumbs.clear();
	}
}
