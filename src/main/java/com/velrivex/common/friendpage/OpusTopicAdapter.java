/*
 * Supplies list rows for a list of topic strings. Each row is a TopicItem that shows the topic
 * wrapped in '#' signs, with a one-pixel divider under it. getItem and getItemId return fixed
 * values (null and 0). A click therefore identifies its row only by the topic string passed to the
 * listener from setOnTopicClickListener. Rows are reused through convertView.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

import java.util.List;

public class OpusTopicAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so getCount and getView see later changes to the caller's list.
     */
    private List<String> topics;

    public OpusTopicAdapter(Context context, List<String> topics) {
        this.context = context;
        this.topics = topics;
    }

    private int matchParent = -1;
    private int wrapContent = -2;

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled convertView is assumed to be a TopicItem, because the cast below does not
        // check its type.
        if (convertView == null) {
            view = new TopicItem(context);
        } else {
            view = convertView;
        }
        TopicItem item = (TopicItem) view;
        String topic = topics.get(position);
        item.bindTopic(topic);
        // A fresh listener is set on every bind, replacing the one on a recycled row, so the row
        // reports the position it shows now.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any row is clicked, because this call does not
                // check for null.
                topicClickListener.onItemClick(v, topics.get(position));
            }
        });
        return view;
    }

    private OnSomethingClickListener topicClickListener;

    public void setOnTopicClickListener(OnSomethingClickListener listener) {
        topicClickListener = listener;
    }

    /**
     * Inner, not static, so it can use the adapter's matchParent and wrapContent fields.
     */
    class TopicItem extends LinearLayout {
        private TextView dividerLine;
        private TextView spacerText;
        private ImageView iconView;
        private LinearLayout row;
        private TextView titleText;


        public TopicItem(Context context) {
            super(context);
            init(context);
        }


        private void init(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundResource(R.drawable.textview_white_selector3);


            row = new LinearLayout(context);
            // The row is 88 scaled pixels high and centers its children vertically.
            LayoutParams rowParams = new LayoutParams(matchParent, Utils.scalePixel(88));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(rowParams);


            titleText = new TextView(context);
            LayoutParams titleParams = new LayoutParams(wrapContent, wrapContent);
            titleParams.leftMargin = Utils.scalePixel(26);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            titleText.setTextColor(0xff555555);
            row.addView(titleText, titleParams);


            spacerText = new TextView(context);
            // Zero width with weight 1 makes the spacer take all the width the title leaves.
            LayoutParams spacerParams = new LayoutParams(0, wrapContent);
            spacerParams.weight = 1;
            row.addView(spacerText, spacerParams);

            addView(row);

            dividerLine = new TextView(context);
            // One pixel high, indented by the same 26 scaled pixels as the title so the two line
            // up.
            LayoutParams dividerParams = new LayoutParams(matchParent,1);
            dividerParams.leftMargin = Utils.scalePixel(26);
            dividerLine.setBackgroundResource(R.drawable.mypage_vertival_line);
            addView(dividerLine, dividerParams);
        }

        public void bindTopic(String topic) {
            // A null topic leaves a recycled row's old title in place; "sports" shows as
            // "#sports#".
            if (topic != null) {
                titleText.setText("#" + topic + "#");
            }
        }

    }
}
