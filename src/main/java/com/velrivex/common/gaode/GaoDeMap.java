package com.velrivex.common.gaode;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a circle's place: its name, address and coordinates. The AMap map view is not shipped
 * with the app (see the README), so no map is drawn.
 */
public class GaoDeMap extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		double latitude = getIntent().getDoubleExtra("getLatitude", 0);
		double longitude = getIntent().getDoubleExtra("getLongitude", 0);
		CharSequence name = getIntent().getCharSequenceExtra("getBuildingName");
		CharSequence address = getIntent().getCharSequenceExtra("getAddress");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView back = new TextView(this);
		back.setText("返回");
		back.setTextColor(0xff333333);
		back.setTextSize(16);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);

		TextView nameView = new TextView(this);
		nameView.setText(name);
		nameView.setTextSize(18);
		nameView.setTextColor(0xff333333);
		nameView.setPadding(0, pad, 0, pad / 2);
		root.addView(nameView);

		TextView addressView = new TextView(this);
		addressView.setText(address);
		addressView.setTextColor(0xff666666);
		root.addView(addressView);

		TextView coords = new TextView(this);
		coords.setText(String.format(java.util.Locale.US, "%.6f, %.6f", latitude, longitude));
		coords.setTextColor(0xff999999);
		coords.setGravity(Gravity.START);
		coords.setPadding(0, pad / 2, 0, 0);
		root.addView(coords);

		setContentView(root);
	}
}
