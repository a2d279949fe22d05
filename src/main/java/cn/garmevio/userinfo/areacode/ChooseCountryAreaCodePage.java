package cn.garmevio.userinfo.areacode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.util.Utils;

import com.elnenor.janelogin.Tools.CountryDataSource;
import com.elnenor.janelogin.Tools.CountrySortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机号的国家或地区。点一行即把名称和区号（不带 "+"）交给监听器并关闭页面。
 * 背景图由调用方持有，本页不回收。
 */
public class ChooseCountryAreaCodePage extends SimpleAnimFrameLayoutPage {

	public interface OnCountryAreaCodeListener {
		void onCountryAreaCodeSelected(String countryName, String countryAreaCode);
	}

	private OnCountryAreaCodeListener listener;
	private final List<SortModel> models = new ArrayList<>();

	public ChooseCountryAreaCodePage(Context context, Bitmap background) {
		super(context);
		if (background != null) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		} else {
			setBackgroundResource(R.drawable.puzzle_bg);
		}
		for (CountrySortModel country : CountryDataSource.getCountries()) {
			SortModel model = new SortModel();
			model.setChineseName(country.name);
			model.setEnglishName(country.englishName);
			model.setZoneCode(country.dialCode.substring(1));
			// 英文界面按英文名首字母分组，常用地区仍在最前
			model.setSortKey("★".equals(country.sortLetters) ? country.sortLetters
					: country.englishName.substring(0, 1).toUpperCase());
			models.add(model);
		}
		buildViews();
	}

	private void buildViews() {
		int topBarHeight = Utils.scalePx(85);
		FrameLayout topBar = new FrameLayout(getContext());
		topBar.setBackgroundColor(0x33000000);
		addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, topBarHeight, Gravity.TOP));

		ImageView backButton = new ImageView(getContext());
		backButton.setImageDrawable(Utils.createStateDrawable(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance.onBackPressed();
			}
		});
		topBar.addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

		TextView title = new TextView(getContext());
		title.setTextSize(17);
		title.setTextColor(0xffffffff);
		title.setText(R.string.homeloginpage_country_region);
		topBar.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		ListView listView = new ListView(getContext());
		listView.setBackgroundColor(0xffffffff);
		listView.setDivider(null);
		listView.setAdapter(new SortAdapter(getContext(), models));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SortModel model = models.get(position);
				if (listener != null) {
					listener.onCountryAreaCodeSelected(ChangeLanguageHelper.isEnglish() ? model.getEnglishName() : model.getChineseName(),
							model.getZoneCode());
				}
				MainActivity.instance.onBackPressed();
			}
		});
		LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		flp.topMargin = topBarHeight;
		addView(listView, flp);
	}

	public void setCountryAreaCodeListener(OnCountryAreaCodeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean handleBack() {
		return tryStartExit();
	}
}
