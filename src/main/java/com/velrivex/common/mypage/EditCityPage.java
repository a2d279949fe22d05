/*
 * Page that lists cities under a titled bar and returns the user's pick. setData appends cities to
 * the list the adapter shares. A tap records the city's name, passes the row view and CityInfo to
 * the registered listener, and closes the page. EditUserInfoTask sends a three-field update and,
 * on success, closes the page and dispatches AFTER_EDITCITY with the recorded name, so it depends
 * on a tap having set selectedCity first.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditCityPage extends BasePage {

    private LinearLayout rootLayout, listContainer;
    private ListView cityList;
    /**
     * Shared with the adapter, which reads this same list; replacing the list instead of changing
     * it would leave the adapter showing the old one.
     */
    private List<PageDataInfo.CityInfo> cities = new ArrayList<>();
    private TitleBarView titleBar;
    private CityListAdapter adapter;
    public static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Set on each item tap and read by EditUserInfoTask when it dispatches its event.
     */
    private String selectedCity;
    OnSomethingClickListener itemClickListener;


    public EditCityPage(Context context) {
        super(context);
        loadPids(context);
    }

    public EditCityPage(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        loadPids(context);
    }

    public EditCityPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public void setData(List<PageDataInfo.CityInfo> cities) {
        // Null or empty input is ignored; otherwise cities are appended, not replaced, so calling
        // twice with the same list shows each city twice.
        if (cities != null && cities.size() > 0) {
            this.cities.addAll(cities);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * buildLayout runs before bindListeners because the listeners attach to the titleBar and
     * cityList it creates.
     */
    private void loadPids(Context context) {
        setBackgroundColor(0xfff5f5f5);
        buildLayout(context);
        bindListeners(context);
    }

    private void buildLayout(Context context) {
        rootLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(MP, WC);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBarView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(MP, WC);
        titleBar.setTitle("地区");
        rootLayout.addView(titleBar, titleParams);

        listContainer = new LinearLayout(context);
        // Zero height with weight 1 gives the list container the height left below the title bar.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(MP, 0);
        containerParams.weight = 1;
        listContainer.setBackgroundColor(Color.WHITE);
        listContainer.setGravity(Gravity.CENTER_VERTICAL);
        listContainer.setLayoutParams(containerParams);
        listContainer.setOrientation(LinearLayout.VERTICAL);

        cityList = new ListView(context);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(MP,MP);
        // Each row draws its own dividers, so the ListView's divider is removed.
        cityList.setDivider(null);
        listContainer.addView(cityList,listParams);

        adapter = new CityListAdapter(context, cities);
        cityList.setAdapter(adapter);
        rootLayout.addView(listContainer);
        addView(rootLayout);
    }

    private void bindListeners(Context context) {
        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunityLayout.instance.closePage(EditCityPage.this);
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the same list the adapter shows, so row i is cities.get(i).
                selectedCity = cities.get(i).cityName;
                // The listener is optional; the page closes either way.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, cities.get(i));
                }
                CommunityLayout.instance.closePage(EditCityPage.this);
            }
        });
    }

    public void setOnCompleteListener(OnSomethingClickListener listener) {
        this.itemClickListener = listener;
    }

    class EditUserInfoTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // Copies the Object[] into a String[], so the varargs call works whatever array type
            // execute received; an element that is not a String throws ArrayStoreException.
            return requestEdit(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((PageDataInfo.ResultMessage) o);
        }

        protected PageDataInfo.ResultMessage requestEdit(String... params) {
            // Takes exactly three strings; fewer throws ArrayIndexOutOfBoundsException.
            return ReqData.updateUserField(params[0], params[1], params[2]);
        }

        protected void handleResult(final PageDataInfo.ResultMessage msg) {
            if (msg == null) {
                Toast.makeText(getContext(), "网络错误！", Toast.LENGTH_SHORT).show();
                return;
            }

            // On a non-zero errorCode, the text in requestId is shown and the page stays open.
            if (msg.errorCode != 0) {
                Toast.makeText(getContext(), msg.requestId, Toast.LENGTH_SHORT).show();
                return;
            } else {
                CommunityLayout.instance.closePage(EditCityPage.this);
                // The event carries selectedCity, which stays null if no item was tapped.
                Event.dispatch(EventId.AFTER_EDITCITY, selectedCity);
                super.onPostExecute(msg);
                return;
            }

        }

    }


}
