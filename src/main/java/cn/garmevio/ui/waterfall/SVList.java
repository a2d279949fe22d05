/*
 * The base for the pull header and footer rows. It holds the shared state code, the inner content
 * view and a loading flag, and each subclass sizes itself through setVisibleHeight.
 */
package cn.garmevio.ui.waterfall;

import android.view.View;
import android.widget.LinearLayout;

public abstract class SVList extends LinearLayout {
    protected int state;
    protected View contentView;
    protected boolean loading;

    public abstract void setVisibleHeight(int height);

    protected SVList() {
        super(null);
    }
}
