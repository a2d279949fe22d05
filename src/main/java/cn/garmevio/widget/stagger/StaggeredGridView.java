package cn.garmevio.widget.stagger;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * The template grids: the served staggered grid, also built in code with a column count and the
 * margin between items.
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, int columnCount, int itemMargin) {
        super(context);
        setColumnCount(columnCount);
        // The grid reads its item margin only from layout attributes; set the same field.
        try {
            Field field = com.etsy.android.grid.StaggeredGridView.class.getDeclaredField("mItemMargin");
            field.setAccessible(true);
            field.setInt(this, itemMargin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Lays the items out again, as after the page it sits in was shown. */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
