/*
 * Base class for frame-layout pages that fixes the order of setup. The constructor stores the
 * context, then calls initParams, onPreInit, setContentView, onAfterInit, onLoadData and
 * onBindData in that order, and subclasses fill in the steps they need.
 */
package cn.garmevio.jane.page.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;

public abstract class BaseFrameLayoutPage extends SimpleFrameLayoutPage implements BaseViewInterface {
    protected Context pageContext;

    /**
     * These hooks run inside the superclass constructor, before a subclass's constructor body and
     * field initializers. An override can rely only on pageContext and on state it assigns itself,
     * and a subclass field initializer will overwrite whatever an override stored.
     */
    public BaseFrameLayoutPage(@NonNull Context context, Bundle initParams, Object... args) {
        super(context);
        // Assigned before any hook, so every override can use it.
        this.pageContext = context;
        initParams(initParams, args);
        onPreInit(context);
        setContentView(context);
        onAfterInit(context);
        onLoadData();
        onBindData();
    }

    protected void initParams(Bundle initParams, Object... args) {
        // intentionally empty
    }

    protected void onPreInit(Context context) {
        // intentionally empty
    }

    protected abstract void setContentView(Context context);

    protected void onAfterInit(Context context) {
        // intentionally empty
    }

    @Override
    public void onLoadData() {
        // intentionally empty
    }

    @Override
    public void onBindData() {
        // intentionally empty
    }
}
