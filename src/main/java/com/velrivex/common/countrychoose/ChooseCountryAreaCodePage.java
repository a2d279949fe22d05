package com.velrivex.common.countrychoose;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnenor.janelogin.Tools.CountryDataSource;
import com.elnenor.janelogin.Tools.CountrySortModel;
import com.garnefen.circle.CommunityLayout;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

/**
 * The list of countries and regions with their calling codes, grouped by their sort letters;
 * choosing one tells the listener its name and code ("+86") and closes the page.
 */
public class ChooseCountryAreaCodePage extends BasePage {

	public interface OnCountryAreaCodeListener {
		void onCountryAreaCodeSelected(String countryName, String countryAreaCode);
	}

	private OnCountryAreaCodeListener listener;

	public ChooseCountryAreaCodePage(Context context) {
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
		back.setGravity(Gravity.CENTER);
		back.setPadding(Utils.scaleDp(28), 0, Utils.scaleDp(28), 0);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		bar.addView(back, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		TextView title = new TextView(context);
		title.setText("选择国家和地区");
		title.setTextSize(17);
		title.setTextColor(Utils.getCommunityColorF());
		bar.addView(title);

		ScrollView scroll = new ScrollView(context);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		root.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		String group = null;
		for (final CountrySortModel country : CountryDataSource.getCountries()) {
			if (!country.sortLetters.equals(group)) {
				group = country.sortLetters;
				TextView letter = new TextView(context);
				letter.setText("★".equals(group) ? "常用" : group);
				letter.setTextColor(0xff999999);
				letter.setPadding(Utils.scaleDp(28), Utils.scaleDp(10), 0, Utils.scaleDp(10));
				list.addView(letter);
			}
			LinearLayout row = new LinearLayout(context);
			row.setBackgroundColor(0xffffffff);
			row.setPadding(Utils.scaleDp(28), Utils.scaleDp(26), Utils.scaleDp(28), Utils.scaleDp(26));
			TextView name = new TextView(context);
			name.setText(country.name);
			name.setTextColor(0xff333333);
			row.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			TextView code = new TextView(context);
			code.setText(country.dialCode);
			code.setTextColor(0xff999999);
			row.addView(code);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onCountryAreaCodeSelected(country.name, country.dialCode);
					close();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 1;
			list.addView(row, lp);
		}
	}

	public void setCountryAreaCodeListener(OnCountryAreaCodeListener listener) {
		this.listener = listener;
	}

	private void close() {
		CommunityLayout.instance.closePage(this);
	}

	@Override
	public boolean onBack() {
		close();
		return true;
	}
}
