/*
 * Supplies fragments to a ViewPager as order tabs, one page per fragment in the given list. Tab
 * titles come by position from a fixed two-entry array. A null fragment list becomes an empty one,
 * so the pager then has no pages.
 */
package com.elnenor.beautymall.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyOrderPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = MyOrderPagerAdapter.class.getSimpleName();
    private List<Fragment> fragments;

    /**
     * getPageTitle looks these up by page position: position 0 is the awaiting-payment tab and
     * position 1 is the paid tab.
     */
    private String[] titles = {"待付款", "已付款"};

    public MyOrderPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        if (fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments = fragments;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


}
