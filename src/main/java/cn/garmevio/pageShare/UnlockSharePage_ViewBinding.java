/*
 * Binds an UnlockSharePage's view fields to the views found in a layout source through a
 * ButterKnife Finder, and gives its vip row a click handler. The constructor looks up each
 * required view by id, casts it to the field's type and stores it on the target. The vip view also
 * gets a debouncing listener that calls popupVipDialog. unbind is meant to run once after
 * construction: it nulls every bound field, detaches the listener and drops the target, so a
 * second call throws.
 */
package cn.garmevio.pageShare;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;

/**
 * The type parameter lets the same binding serve UnlockSharePage or any subclass of it, since only
 * fields and methods declared on UnlockSharePage are touched.
 */
public class UnlockSharePage_ViewBinding<T extends UnlockSharePage> implements Unbinder {
    /**
     * Holds the page from construction until unbind; null here is the marker that bindings were
     * already cleared.
     */
    protected T target;

    /**
     * Kept separately so unbind can still reach the vip view to remove its listener after
     * target.mVipRootView has been set to null.
     */
    private View vipView;

    public UnlockSharePage_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type fails the lookup, and
        // the quoted description names the field in the resulting error.
        target.mLoadingImgView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_iv_loading, "field 'mLoadingImgView'", ImageView.class);
        target.mBackImgBtn = finder.findRequiredViewAsType(source, R.id.unlock_share_page_ib_back, "field 'mBackImgBtn'", ImageButton.class);
        target.mInfoRelativeLayout = finder.findRequiredViewAsType(source, R.id.unlock_share_page_percent_rl_info, "field 'mInfoRelativeLayout'", PercentRelativeLayout.class);
        target.mTemplateImgView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_iv_template, "field 'mTemplateImgView'", ImageView.class);
        target.mTitleTextView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_tv_template_title, "field 'mTitleTextView'", TextView.class);
        target.mDescTextView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_tv_template_desc, "field 'mDescTextView'", TextView.class);
        target.mFontTipsTextView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_tv_font_tips, "field 'mFontTipsTextView'", TextView.class);
        target.mDownloadOrUnlockImgBtn = finder.findRequiredViewAsType(source, R.id.unlock_share_page_ib_download_or_unlock, "field 'mDownloadOrUnlockImgBtn'", ImageButton.class);
        target.mDownloadOrUnlockRl = finder.findRequiredViewAsType(source, R.id.unlock_share_page_rl_download_or_unlock, "field 'mDownloadOrUnlockRl'", RelativeLayout.class);
        target.mUnlockRelativeLayout = finder.findRequiredViewAsType(source, R.id.unlock_share_page_percent_rl_unlock, "field 'mUnlockRelativeLayout'", PercentRelativeLayout.class);
        target.mShareUnlockRootLinearLayout = finder.findRequiredViewAsType(source, R.id.unlock_share_page_ll_share_root, "field 'mShareUnlockRootLinearLayout'", LinearLayout.class);
        target.mShareUnlockRelativeLayout = finder.findRequiredViewAsType(source, R.id.unlock_share_page_rl_unlock_share, "field 'mShareUnlockRelativeLayout'", RelativeLayout.class);
        target.mShareTipsTextView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_tv_share_tips, "field 'mShareTipsTextView'", TextView.class);
        target.mIntegralLockRootLinearLayout = finder.findRequiredViewAsType(source, R.id.unlock_share_page_ll_integral_root, "field 'mIntegralLockRootLinearLayout'", LinearLayout.class);
        target.mIntegralLockRelativeLayout = finder.findRequiredViewAsType(source, R.id.unlock_share_page_rl_unlock_integral, "field 'mIntegralLockRelativeLayout'", RelativeLayout.class);
        target.mIntegralTitleTextView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_tv_integral_title, "field 'mIntegralTitleTextView'", TextView.class);
        target.mIntegralTextView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_tv_integral, "field 'mIntegralTextView'", TextView.class);
        target.mStateLinearLayout = finder.findRequiredViewAsType(source, R.id.unlock_share_page_ll_state, "field 'mStateLinearLayout'", LinearLayout.class);
        target.mStateImgView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_iv_state, "field 'mStateImgView'", ImageView.class);
        target.mStateTextView = finder.findRequiredViewAsType(source, R.id.unlock_share_page_tv_state, "field 'mStateTextView'", TextView.class);
        // This view feeds both a field and a click method, so it is found once as a plain View,
        // then cast for the field, and the raw reference is reused for the listener.
        View view = finder.findRequiredView(source, R.id.unlock_share_page_ll_vip, "field 'mVipRootView' and method 'popupVipDialog'");
        target.mVipRootView = finder.castView(view, R.id.unlock_share_page_ll_vip, "field 'mVipRootView'", LinearLayout.class);
        vipView = view;
        // The debouncing listener ignores taps that arrive before it re-enables itself, so a quick
        // double tap calls popupVipDialog once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.popupVipDialog();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran; throwing keeps a repeated call from failing
        // later on the null vipView.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling each field lets the views be released with their layout even if the page object
        // lives on.
        target.mLoadingImgView = null;
        target.mBackImgBtn = null;
        target.mInfoRelativeLayout = null;
        target.mTemplateImgView = null;
        target.mTitleTextView = null;
        target.mDescTextView = null;
        target.mFontTipsTextView = null;
        target.mDownloadOrUnlockImgBtn = null;
        target.mDownloadOrUnlockRl = null;
        target.mUnlockRelativeLayout = null;
        target.mShareUnlockRootLinearLayout = null;
        target.mShareUnlockRelativeLayout = null;
        target.mShareTipsTextView = null;
        target.mIntegralLockRootLinearLayout = null;
        target.mIntegralLockRelativeLayout = null;
        target.mIntegralTitleTextView = null;
        target.mIntegralTextView = null;
        target.mStateLinearLayout = null;
        target.mStateImgView = null;
        target.mStateTextView = null;
        target.mVipRootView = null;

        // The anonymous listener captures target, so it is removed before vipView is dropped.
        vipView.setOnClickListener(null);
        vipView = null;

        // Clearing the target last makes the guard above reject any later unbind call.
        this.target = null;
    }
}
