/*
 * Fills a three-column grid with six generated text items, each a fixed prefix followed by its
 * index, through TopUpViewPagerAdapter.
 */
package com.elnenor.beautymall.ui.fragments.topupFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.TopUpViewPagerAdapter;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TrafficFragment extends BeautyMallBaseFragment {


    private Context context;
    private List<String> items;
    private TopUpViewPagerAdapter adapter;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new root view is inflated on every call, replacing any earlier one.
        rootView = inflater.inflate(R.layout.fragment_traffic_bm, container, false);

        context = getActivity();
        initViews();
        initData();
        initListeners();
        // Must run after initData, because the adapter is built with the items list created there.
        initRecyclerView();
        return rootView;
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_traffic);
        recyclerView.setLayoutManager(new GridLayoutManager(context,3));
        adapter = new TopUpViewPagerAdapter(context,items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

        items = new ArrayList<>();
        // Example: i runs from 0 to 5, giving six strings ending in 0 through 5, which fill two
        // rows of the three-column grid.
        for (int i = 0; i < 6; i++) {
            String fuck = "fuck" + "张三" + i;
            items.add(fuck);
        }
    }

    @Override
    protected void initListeners() {


    }
}
