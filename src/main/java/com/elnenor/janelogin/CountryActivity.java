/*
 * Shows a list of countries with a letter side bar for jumping to sections, and returns the tapped
 * country's name and dial code to the activity that started it. initView binds the views and
 * initData builds the list and adapter. initListener's handlers use the adapter and countries
 * fields, which only initData sets. The result intent carries the extras countryName and
 * countryNumber.
 */
package com.elnenor.janelogin;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elnenor.janelogin.Tools.CountryDataSource;
import com.elnenor.janelogin.Tools.CountrySortAdapter;
import com.elnenor.janelogin.Tools.CountrySortModel;
import com.elnenor.janelogin.Tools.SideBar;

import java.util.List;

public class CountryActivity extends LoginBaseActivity {

    private ListView listView;
    private CountrySortAdapter adapter;
    String TAG = "CountryActivity";
    private SideBar sideBar;
    private List<CountrySortModel> countries;
    private ImageButton backButton;

    @Override
    protected void initView() {
        setContentView(R.layout.jane_coogame_country);
        backButton = findViewById(R.id.ibtn_back_country);
        listView = findViewById(R.id.country_lv_list);
        sideBar = findViewById(R.id.country_sidebar);
    }

    @Override
    protected void initData() {

        // The same list instance backs the adapter and the click handler, so a clicked position
        // indexes the entry shown at that row.
        countries = CountryDataSource.getCountries();
        adapter = new CountrySortAdapter(this, countries);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                //滚动ListView到该字母对应的位置
                int selectedPosition = adapter.getPositionForSection(s.charAt(0));
                // A result of -1 is treated as no entry for the touched letter, and the list keeps
                // its current scroll position.
                if (selectedPosition != -1) {
                    listView.setSelection(selectedPosition);

                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String countryName = countries.get(position).name;
                String countryNumber = countries.get(position).dialCode;
                Intent intent = new Intent();
                intent.putExtra("countryName", countryName);
                intent.putExtra("countryNumber", countryNumber);
                // The caller's onActivityResult reads RESULT_OK with these two extras. Leaving
                // through the back button finishes without setting a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
