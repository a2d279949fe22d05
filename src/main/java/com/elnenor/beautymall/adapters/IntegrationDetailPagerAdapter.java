/*
 * Serves a list of fragments as ViewPager pages with one title per page, keeping each created
 * fragment through FragmentPagerAdapter.
 */
package com.elnenor.beautymall.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 积分详情
 */
public class IntegrationDetailPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final String[] titles;
    private final List<Fragment> fragments;
    public IntegrationDetailPagerAdapter(FragmentManager fm, Context context, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * titles is indexed by the same position as fragments, so it needs at least as many entries as
     * the fragment list.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
