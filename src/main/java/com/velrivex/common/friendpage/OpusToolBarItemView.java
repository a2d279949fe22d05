/*
 * Wraps the inflated opus_item_toolbar layout in a FrameLayout. Setters change its label text,
 * label color, label focus and a red dot indicator.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

/**
 * 说说工具栏的按钮
 */
public class OpusToolBarItemView extends FrameLayout {

    private ImageView redTipsIcon;
    private LayoutInflater inflater;
    private TextView contentText;

    public OpusToolBarItemView(Context context) {
        super(context);
        init(context);
    }

    public OpusToolBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpusToolBarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the XML root's layout_ attributes; addView then gives
        // it default FrameLayout params.
        View view = inflater.inflate(R.layout.opus_item_toolbar, null);
        addView(view);
        // Both ids must exist in the inflated layout; otherwise findViewById returns null and the
        // setters below throw.
        redTipsIcon = (ImageView) view.findViewById(R.id.iv_red_tips_toolbar);
        contentText = (TextView) view.findViewById(R.id.tv_toolbar);
    }

    /**
     * 设置小红点的可见性
     * @param visitable 可见性
     */
    public void setRedTipsVisitable(boolean visitable) {
        // GONE rather than INVISIBLE, so a hidden dot takes no space.
        redTipsIcon.setVisibility(
                visitable ? View.VISIBLE : View.GONE);
    }

    public void setContentTextColor(ColorStateList color) {
        contentText.setTextColor(color);
    }
    public void setContentTextColor(int color) {
        contentText.setTextColor(color);
    }
    public void setFousable() {
        // Focus is requested on the inner label, not on this frame.
        contentText.requestFocus();
    }
    public void setText(String text) {
        contentText.setText(text);
    }
}
