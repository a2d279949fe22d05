/*
 * Two-tab bar, "new" and "hot", inflated from view_topic_bar. A click on either tab container
 * first tells the optional listener 1 for new or 2 for hot, then restyles the tabs so the clicked
 * one gets the accent color and a visible underline. Nothing in init selects a tab, so the
 * starting look comes from the layout file.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

public class OpusTopicBar extends RelativeLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    private OnSomethingClickListener itemClickListener;
    private TextView hotLine;
    private TextView newLine;
    private TextView hotText;
    private TextView newText;
    private LinearLayout hotLayout;
    private LinearLayout newLayout;

    public OpusTopicBar(Context context) {
        // The shorter constructors chain to the three-argument one, so init runs exactly once.
        this(context, null);
    }

    public OpusTopicBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpusTopicBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout's root layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.view_topic_bar, null);
        addView(view);
        newLayout = (LinearLayout) view.findViewById(R.id.layout_new);
        hotLayout = (LinearLayout) view.findViewById(R.id.layout_hot);
        newText = (TextView) view.findViewById(R.id.tv_new);
        hotText = (TextView) view.findViewById(R.id.tv_hot);
        newLine = (TextView) view.findViewById(R.id.line_new);
        hotLine = (TextView) view.findViewById(R.id.line_hot);

        //设置tab的点击事件
        newLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
    }

    public void setOnItemClickListener(OnSomethingClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * @param position 设置某一个item被选中
     */
    private void setItemSelect(int position) {
        // 1 selects "new"; any other value, 2 included, selects "hot".
        if (position == 1) {
            newText.setTextColor(0xff96a8d0);
            hotText.setTextColor(0xff999999);
            newLine.setVisibility(View.VISIBLE);
            hotLine.setVisibility(View.GONE);
        } else {

            newText.setTextColor(0xff999999);
            hotText.setTextColor(0xff96a8d0);
            hotLine.setVisibility(View.VISIBLE);
            newLine.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views with other ids are ignored.
        if (id == R.id.layout_new) {
            // The listener is optional and is told before the restyle.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, 1);
            }
            int position = 1;
            setItemSelect(position);
        } else if (id == R.id.layout_hot) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, 2);
            }
            setItemSelect(2);
        }
    }
}
