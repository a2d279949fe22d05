/*
 * Declares what a coupon list screen offers: showing data and loading states, a keyword,
 * select-all, refreshing its adapter and opening or closing swipe menus.
 */
package com.elnenor.missionhall.wallet.coupon.interfaces;

import com.elnenor.missionhall.wallet.coupon.javabean.response.JBCoupons;

public interface ICommonCoupon {
    void openSwipeMenus();

    void showCoupons(JBCoupons result);

    void setKeyword(String keyword);

    void setSelectAll(boolean isSelectAll);

    void refreshAdapter();

    void closeSwipeMenus();

    void showLoading();

    void hideLoading();
}
