package cn.garmevio.pageLongCommon;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LongCommonPage_ViewBinder implements ViewBinder<LongCommonPage> {
    @Override
    public Unbinder bind(Finder finder, LongCommonPage target, Object source) {
        return new LongCommonPage_ViewBinding<>(target, finder, source);
    }
}
