/*
 * Feeds a ViewPager from a caller-supplied list of order fragments, one page per entry, and titles
 * each page from a fixed four-entry array by position.
 */
package com.elnenor.beautymall.adapters.myorder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单ViewPager适配器
 */
public class MyOrderPagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = MyOrderPagerAdapter.class.getSimpleName();
	private List<Fragment> fragments;
	private String[] pageTitles = {"全部", "待付款", "待发货", "已发货"};

	/**
	 * A null list becomes an empty one, giving zero pages; a non-null list is kept by reference,
	 * so the caller's later edits to it show through.
	 */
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
		return pageTitles[position];
	}

}
