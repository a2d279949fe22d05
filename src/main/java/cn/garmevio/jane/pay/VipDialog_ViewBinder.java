/*
 * Connects ButterKnife to VipDialog by handing each bind call to a new VipDialog_ViewBinding,
 * which performs the view lookups.
 */
package cn.garmevio.jane.pay;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VipDialog_ViewBinder implements ViewBinder<VipDialog> {
    @Override
    public Unbinder bind(Finder finder, VipDialog target, Object source) {
        return new VipDialog_ViewBinding<>(target, finder, source);
    }
}
