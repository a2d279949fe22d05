/*
 * Shows a top-up screen with a toolbar title, a back button and two tabs that switch pages in a
 * ViewPager. Each time onCreateView runs, it inflates a new view and builds a new list of the two
 * page fragments. That list must exist before initViews attaches the adapter, because the adapter
 * reads it for pages and counts. Tab labels come from the titles array by the same index, so
 * titles and fragments must stay the same length and order.
 */
package com.elnenor.beautymall.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.fragments.topupFragment.ExpensesFragment;
import com.elnenor.beautymall.ui.fragments.topupFragment.TrafficFragment;

import java.util.ArrayList;
import java.util.List;

public class TopUPCenterFragment extends BeautyMallBaseFragment {
    private static final String TAG = TopUPCenterFragment.class.getSimpleName();

    private Context hostContext;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Tab labels, matched by index to the fragments list: the first to ExpensesFragment, the
     * second to TrafficFragment.
     */
    private String[] titles = new String[]{"话费","流量"};
    private List<Fragment> fragments;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TopUpPagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topup_center_bm, container, false);
        hostContext = getActivity();
        // Must run before initViews, because attaching the adapter and linking the tabs read
        // fragments through getCount and getItem.
        initFragments();
        initViews();
        initData();
        initListeners();
        return rootView;
    }

    private List<Fragment> initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new ExpensesFragment());
        fragments.add(new TrafficFragment());
        return fragments;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.txt_mall_toolbar_title);
        backButton = (ImageView) rootView.findViewById(R.id.img_mall_toolbar_back);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tl_top_up);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_top_up);
        // Uses the child fragment manager, so nested pages belong to this fragment.
        pagerAdapter = new TopUpPagerAdapter(getChildFragmentManager());
        // In fixed mode, all tabs are shown at once and share the bar width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(pagerAdapter);
        // Creates one tab per page, labels it with getPageTitle, and keeps the tab selection and
        // the swiped page in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initData() {
        titleView.setText("充值中心");

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }



    class TopUpPagerAdapter extends FragmentPagerAdapter {

        public TopUpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is in the
            // manager yet, and then it gets the prebuilt instance from the list.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes titles by the same position as fragments, so a third page without a third
            // title would go out of bounds.
            return titles[position];
        }
    }

}
