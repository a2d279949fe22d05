/*
 * Fills VipDialog's six @BindView fields by finding each id in the bound source and casting the
 * view to the field's type, and clears them on unbind. Each instance keeps its target until
 * unbind, after which a second unbind throws.
 */
package cn.garmevio.jane.pay;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;

public class VipDialog_ViewBinding<T extends VipDialog> implements Unbinder {
    protected T target;

    /**
     * The description strings name the field in the error ButterKnife raises when a required id is
     * absent from the source or has the wrong type.
     */
    public VipDialog_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mBackImgBtn = finder.findRequiredViewAsType(source, R.id.vip_dialog_ib_back, "field 'mBackImgBtn'", ImageButton.class);
        target.mDescLinearLayout = finder.findRequiredViewAsType(source, R.id.vip_dialog_ll_root, "field 'mDescLinearLayout'", LinearLayout.class);
        target.mImageView = finder.findRequiredViewAsType(source, R.id.vip_dialog_iv, "field 'mImageView'", ImageView.class);
        target.mTextView = finder.findRequiredViewAsType(source, R.id.vip_dialog_tv, "field 'mTextView'", TextView.class);
        target.mRecoverLinearLayout = finder.findRequiredViewAsType(source, R.id.vip_dialog_ll_recover, "field 'mRecoverLinearLayout'", LinearLayout.class);
        target.mRecoverLoadingImageView = finder.findRequiredViewAsType(source, R.id.vip_dialog_iv_recover_loading, "field 'mRecoverLoadingImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The target is nulled at the end of the first unbind, so any later call fails here
        // instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBackImgBtn = null;
        target.mDescLinearLayout = null;
        target.mImageView = null;
        target.mTextView = null;
        target.mRecoverLinearLayout = null;
        target.mRecoverLoadingImageView = null;

        this.target = null;
    }
}
