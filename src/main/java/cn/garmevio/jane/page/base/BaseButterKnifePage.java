/*
 * Inflates the layout that a subclass names through provideLayoutId2 into this page and binds its
 * annotated views with ButterKnife. It keeps the Unbinder so that onClose can release the
 * bindings.
 */
package cn.garmevio.jane.page.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * ButterKnife页面基类
 */
public abstract class BaseButterKnifePage extends BaseFrameLayoutPage {
    private Unbinder unbinder;

    public BaseButterKnifePage(Context context) {
        this(context, null);
    }

    public BaseButterKnifePage(Context context, Bundle initParams) {
        super(context, initParams);
    }

    @Override
    protected void setContentView(final Context context) {
        // The base version returns 0, so a subclass that does not override provideLayoutId2 with a
        // positive id fails here during construction.
        final int layoutId = provideLayoutId2();
        if (layoutId > 0) {
            View rootView = inflate(pageContext, layoutId, null);
            addView(rootView);
            unbinder = ButterKnife.bind(this); // bind this
        } else {
            throw new IllegalStateException("You must override provideLayoutId() method");
        }
    }

    protected int provideLayoutId2() {
        return 0;
    }

    @Override
    public void onClose() {
        if (null != unbinder) {
            unbinder.unbind();
            // Cleared after unbinding, so a second onClose does nothing.
            unbinder = null;
        }
    }
}
