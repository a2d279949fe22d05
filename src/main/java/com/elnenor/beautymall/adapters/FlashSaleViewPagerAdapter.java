/*
 * Supplies a list of fragments to a ViewPager as pages, one per list entry, with page state kept
 * by FragmentStatePagerAdapter.
 */
package com.elnenor.beautymall.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FlashSaleViewPagerAdapter extends FragmentStatePagerAdapter{

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    public FlashSaleViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all pages from
     * the list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
