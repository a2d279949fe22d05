/*
 * Shows a white, full-height list of province entries under a titled bar. Tapping an entry that
 * has sub-cities opens an EditCityPage filled with those sub-cities. All three constructors go
 * through loadPids, which builds the views before wiring listeners, because the listeners use
 * titleBar and cityListView. Callers add entries with setData, which appends to the cities list
 * shared with CityListAdapter, and register a completion listener with setOnCompleteListener. When
 * the city page reports completion, this page passes the tapped row view and the city page's
 * parameters to that listener and then closes itself.
 */
package com.velrivex.common.mypage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.BasePage;
import com.garnefen.circle.CommunityLayout;

import java.util.ArrayList;
import java.util.List;

/**地址的省级页面*/
public class EditProvincePage extends BasePage {
    public static final int MP = LayoutParams.MATCH_PARENT;
    public static final int WC = LayoutParams.WRAP_CONTENT;
    private LinearLayout rootLayout;
    private LinearLayout listContainer;
    private TitleBarView titleBar;
    private ListView cityListView;
    private CityListAdapter cityAdapter ;

    /**
     * This is the same list instance handed to CityListAdapter in buildLayout, so setData changes
     * it in place and only has to notify the adapter; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<PageDataInfo.CityInfo> cities = new ArrayList<PageDataInfo.CityInfo>();

    /**
     * Called when the nested city page completes, with no null check, so it must be registered
     * before the user picks a sub-city.
     */
    OnSomethingClickListener completeListener;



    /** 填充列表 */
    public void setData(List<PageDataInfo.CityInfo> list){
        // A null or empty list is ignored. Otherwise entries are appended, not replaced, so
        // calling setData twice with the same three entries shows six rows.
        if(list != null && list.size() > 0){
            cities.addAll(list);
            cityAdapter.notifyDataSetChanged();
        }
    }
    
    public EditProvincePage(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public EditProvincePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public EditProvincePage(Context context) {
        super(context);
        loadPids(context);
    }

    private void loadPids(Context context) {
        this.setBackgroundColor(0xfff5f5f5);

        this.buildLayout(context);
        this.setListeners(context);
    }

    /** 创建布局 */
    private void buildLayout(Context context) {
        rootLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MP, WC);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        titleBar = new TitleBarView(context);
        layoutParams = new RelativeLayout.LayoutParams(MP, WC);
        titleBar.setTitle("地区");
        rootLayout.addView(titleBar, layoutParams);

        listContainer = new LinearLayout(context);
        // Height 0 with weight 1 makes the list container take all the vertical space left below
        // the title bar.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MP, 0);
        llp.weight = 1;
        listContainer.setBackgroundColor(Color.WHITE);
        listContainer.setGravity(Gravity.CENTER_VERTICAL);
        listContainer.setLayoutParams(llp);
        listContainer.setOrientation(LinearLayout.VERTICAL);

        cityListView = new ListView(context);
        llp = new LinearLayout.LayoutParams(MP, MP);
        // A null divider removes the ListView's default separator lines between rows.
        cityListView.setDivider(null);
        listContainer.addView(cityListView, llp);

        cityAdapter = new CityListAdapter(context,cities);
        cityListView.setAdapter(cityAdapter);

        rootLayout.addView(listContainer);
        addView(rootLayout);
    }

    /** 实现监听  */
    private void setListeners(Context context) {
        titleBar.setOnBackBtnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                CommunityLayout.main.closePage(EditProvincePage.this);
            }
        });


        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                /** 添加城市页面 */
                if(cities.get(position).subCities != null && cities.get(position).subCities.size() > 0){
                    if(cities.get(position).subCities!=null && cities.get(position).subCities.size() >0){
                        EditCityPage page =  new EditCityPage(getContext());
                        // The city page is opened before its data and listener are passed through
                        // callMethod, so those calls act on a page that is already showing.
                        CommunityLayout.main.openPage(page, true);

                        /** 填充城市列表 */
                        page.callMethod("setData", cities.get(position).subCities);
                        /** 设置城市页面的完成监听，回传点击的省份条目 */
                        page.callMethod("setOnCompleteListener", new OnSomethingClickListener() {
                            @Override
                            public void onItemClick(View clickedView, Object... param) {
                                // Forwards this page's tapped province row view together with the
                                // city page's parameters unchanged, then closes this page too, so
                                // both levels close on one completion.
                                completeListener.onItemClick(view,param);
                                CommunityLayout.main.closePage(EditProvincePage.this);
                            }
                        });
                    }
                }
            }
        });

    }

    public void setOnCompleteListener(OnSomethingClickListener listener){
        this.completeListener = listener;
    }


    @Override
    public void onClose() {
        super.onClose();
    }
}
