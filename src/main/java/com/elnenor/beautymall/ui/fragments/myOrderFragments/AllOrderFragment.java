/*
 * Placeholder for the all-orders page: it inflates its layout once into the inherited rootView,
 * runs its empty init hooks only while the inherited initialized flag is false, and passes the
 * created view to bindRootView.
 */
package com.elnenor.beautymall.ui.fragments.myOrderFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.fragments.BeautyMallBaseFragment;

public class AllOrderFragment extends BeautyMallBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView means that coming back to this fragment shows the same view hierarchy
        // instead of a newly inflated one.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_all_orders_bm, container, false);
        }
        if (!initialized){
            initViews();
            initData();
            initListener();
        }
        return rootView;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindRootView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
