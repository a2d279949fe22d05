package com.elnenor.missionhall.wallet.coupon.LayoutManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds a coupon page's content (its children in the layout) and the states laid over it: the
 * first page loading (shown at start), the second page "loading failed", the third page the
 * content, an empty page per coupon kind, and the fifth page "no network". A tap on the layout
 * goes to its click listener (the page retries).
 */
public class CouponLayoutManager extends FrameLayout {

    public enum CouponType {
        unused, used, expired
    }

    private final ProgressBar loading;
    private final TextView message;

    public CouponLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        loading = new ProgressBar(context);
        message = new TextView(context);
        message.setTextColor(0xFF666666);
        message.setGravity(Gravity.CENTER);
        message.setBackgroundColor(0xFFF4F4F4);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showFirstPage();
    }

    private void showFirstPage() {
        setContentVisible(false);
        message.setVisibility(GONE);
        loading.setVisibility(VISIBLE);
    }

    /** Loading failed. */
    public void showSecondPage() {
        showMessage("加载失败，点击重试");
    }

    /** The coupons. */
    public void showThirdPage(CouponType type) {
        showContentPage(null);
    }

    /** The content, or the given view in its place. */
    public void showContentPage(View content) {
        if (content != null && content.getParent() == null) {
            addView(content, 0);
        }
        setContentVisible(true);
        loading.setVisibility(GONE);
        message.setVisibility(GONE);
    }

    public void showEmptyView(CouponType type) {
        String kind = type == CouponType.used ? "已使用" : type == CouponType.expired ? "已过期" : "可用";
        showMessage("暂无" + kind + "的优惠券");
    }

    /** No network. */
    public void showFifthPage() {
        showMessage("网络不给力，请检查网络后重试");
    }

    private void showMessage(String text) {
        setContentVisible(false);
        loading.setVisibility(GONE);
        message.setText(text);
        message.setVisibility(VISIBLE);
    }

    private void setContentVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != loading && child != message) {
                child.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }
}
