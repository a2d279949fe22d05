package com.elnenor.missionhall.wallet.coupon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnenor.missionhall.wallet.coupon.fragment.CouponExpiredFragment;
import com.elnenor.missionhall.wallet.coupon.fragment.CouponUnusedFragment;
import com.elnenor.missionhall.wallet.coupon.fragment.CouponUsedFragment;

/** The coupon pages in tab order: unused, used, expired. The pages are made once and kept. */
public class CouponPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments = {CouponUnusedFragment.newInstance(0, "未使用"), CouponUsedFragment.newInstance(1, "已使用"),
            CouponExpiredFragment.newInstance(2, "已过期")};

    public CouponPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getFragment(int position) {
        return fragments[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
