/*
 * Sets up the logistics-check toolbar: every onCreateView inflates a new layout, runs all three
 * init steps, binds the toolbar title and back views, and sets the title text. Unlike the
 * fragments that test rootView and initialized, it rebuilds its view each time it is created.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;

public class CheckLogisticsFragment extends BeautyMallBaseFragment {


    private TextView titleView;
    private ImageView backView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_logistics_bm, container, false);
        initViews();
        initData();
        initListener();
        return rootView;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.txt_mall_toolbar_title);
        backView = (ImageView) rootView.findViewById(R.id.img_mall_toolbar_back);
    }

    @Override
    protected void initData() {
        titleView.setText("查看物流");
    }

    @Override
    protected void initListener() {
    }


}
