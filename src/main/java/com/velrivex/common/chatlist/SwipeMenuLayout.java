package com.velrivex.common.chatlist;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a SwipeMenuListView: the adapter's view (contentItem) over its menu, which shows when
 * the content is slid left by up to the menu's width.
 */
public class SwipeMenuLayout extends FrameLayout {

    public interface OnMenuClickListener {
        void onMenuClick(SwipeMenuLayout layout, int index);
    }

    public final View contentItem;
    public final SwipeMenu menu;
    private final LinearLayout menuView;
    private int menuWidth;
    int position;

    public SwipeMenuLayout(View contentItem, SwipeMenu menu, final OnMenuClickListener listener) {
        super(contentItem.getContext());
        this.contentItem = contentItem;
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView tv = new TextView(getContext());
            tv.setText(item.getTitle());
            tv.setTextColor(item.getTitleColor());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            tv.setGravity(Gravity.CENTER);
            if (item.getBackground() != null) tv.setBackgroundDrawable(item.getBackground());
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onMenuClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(contentItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int getMenuWidth() {
        return menuWidth;
    }

    /** Slides the content left by dx (0 .. menu width). */
    public void setOffset(float dx) {
        contentItem.setTranslationX(-Math.max(0, Math.min(menuWidth, dx)));
    }

    public float getOffset() {
        return -contentItem.getTranslationX();
    }

    public boolean isOpen() {
        return getOffset() > 0;
    }

    public void open() {
        contentItem.animate().translationX(-menuWidth).setDuration(150).start();
    }

    public void close() {
        contentItem.animate().translationX(0).setDuration(150).start();
    }
}
