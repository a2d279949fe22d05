package com.velrivex.common.gaode;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnefen.circle.CommunityLayout;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

/**
 * A location page: a title bar with a back button, an optional bar above the list, and a list of
 * places; choosing one hands it to the listener and closes the page.
 */
abstract class PlaceListPage extends BasePage {

	protected GetAddressInfoListener listener;
	protected final LinearLayout header;
	private final LinearLayout list;

	PlaceListPage(Context context, String title) {
		super(context);
		setBackgroundColor(0xfff0f0f0);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Utils.getCommunityColorE());
		root.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleDp(96)));
		TextView back = new TextView(context);
		back.setText("返回");
		back.setTextColor(Utils.getCommunityColorF());
		back.setPadding(Utils.scaleDp(28), 0, Utils.scaleDp(28), 0);
		back.setGravity(Gravity.CENTER);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		bar.addView(back, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(17);
		titleView.setTextColor(Utils.getCommunityColorF());
		bar.addView(titleView);

		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		root.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ScrollView scroll = new ScrollView(context);
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		root.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setCallBackListener(GetAddressInfoListener listener) {
		this.listener = listener;
	}

	protected void close() {
		Utils.hideKeyboardContext(getContext());
		CommunityLayout.instance.closePage(this);
	}

	protected void clearPlaces() {
		list.removeAllViews();
	}

	/** A row; a place row (address not null) hands its place on when tapped. */
	protected void addRow(final String name, final String address, final double longitude, final double latitude,
			final int type, boolean checked) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.VERTICAL);
		row.setBackgroundColor(Color.WHITE);
		row.setPadding(Utils.scaleDp(28), Utils.scaleDp(20), Utils.scaleDp(28), Utils.scaleDp(20));
		TextView nameView = new TextView(getContext());
		nameView.setText(name);
		nameView.setTextSize(15);
		nameView.setTextColor(checked ? Utils.getThemeColorOrDefault() : 0xff333333);
		row.addView(nameView);
		if (address != null && address.length() > 0) {
			TextView addressView = new TextView(getContext());
			addressView.setText(address);
			addressView.setTextSize(12);
			addressView.setTextColor(0xff999999);
			row.addView(addressView);
		}
		row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (address != null && listener != null) {
					listener.onGetAddressInfo(longitude, latitude, name, address, type);
				}
				close();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 1;
		list.addView(row, lp);
	}

	/** A grey line of text in the list. */
	protected void addNote(String text) {
		TextView note = new TextView(getContext());
		note.setText(text);
		note.setTextColor(0xff999999);
		note.setGravity(Gravity.CENTER);
		note.setPadding(0, Utils.scaleDp(30), 0, Utils.scaleDp(30));
		list.addView(note);
	}

	@Override
	public boolean onBack() {
		close();
		return true;
	}
}
