/*
 * Binds the two views used by LongCommonPage into its fields using ButterKnife's Finder. unbind
 * clears those fields again.
 */
package cn.garmevio.pageLongCommon;

import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import cn.garmevio.jane.R;
import cn.garmevio.widget.stagger.StaggeredGridView;

public class LongCommonPage_ViewBinding<T extends LongCommonPage> implements Unbinder {
    protected T target;

    public LongCommonPage_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mBackImageBtn = finder.findRequiredViewAsType(source, R.id.longcommon_back, "field 'mBackImageBtn'", ImageButton.class);
        target.mGridView = finder.findRequiredViewAsType(source, R.id.longcommon__gv, "field 'mGridView'", StaggeredGridView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the target is set to null after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBackImageBtn = null;
        target.mGridView = null;

        this.target = null;
    }
}
