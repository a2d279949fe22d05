package com.velrivex.common.chatlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.common.serverapi.PageDataInfo.SystemMsgInfo;

import java.util.List;

/**
 * The rows of the system message page: title, summary and time, a dot while unread, and in edit
 * mode (showCheck == 1) a check box. Opening an unread row or ticking a box is told to the page.
 */
public class EditSystemSmgAdater extends BaseAdapter {

    public interface OnclickEditSystemItemListener {
        void onReadItem(View v, SystemMsgInfo info);

        void onCheckItem(SystemMsgInfo info);

        void onUncheckItem(SystemMsgInfo info);
    }

    public List<SystemMsgInfo> list;
    private Context context;
    private OnclickEditSystemItemListener listener;

    public EditSystemSmgAdater(Context context, List<SystemMsgInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnclickEditSystemItemListener(OnclickEditSystemItemListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        context = null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
        row.bind(list.get(position));
        return row;
    }

    private class Row extends LinearLayout {
        private final CheckBox check;
        private final TextView title, summary, time;
        private final View dot;
        private SystemMsgInfo info;

        Row(Context c) {
            super(c);
            setOrientation(HORIZONTAL);
            setPadding(24, 20, 24, 20);
            setBackgroundColor(0xffffffff);
            check = new CheckBox(c);
            addView(check);
            LinearLayout texts = new LinearLayout(c);
            texts.setOrientation(VERTICAL);
            title = new TextView(c);
            title.setTextColor(0xff222222);
            title.setTextSize(16);
            summary = new TextView(c);
            summary.setTextColor(0xff666666);
            time = new TextView(c);
            time.setTextColor(0xff999999);
            time.setTextSize(12);
            texts.addView(title);
            texts.addView(summary);
            texts.addView(time);
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            dot = new View(c);
            dot.setBackgroundColor(0xffFE5656);
            addView(dot, new LayoutParams(16, 16));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    if (info == null || listener == null || (info.checked == 1) == checked) return;
                    if (checked) listener.onCheckItem(info);
                    else listener.onUncheckItem(info);
                }
            });
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info == null) return;
                    if (info.showCheck == 1) {
                        check.setChecked(!check.isChecked());
                    } else if (!"1".equals(info.readState) && listener != null) {
                        listener.onReadItem(dot, info);
                    }
                }
            });
        }

        void bind(SystemMsgInfo info) {
            this.info = null;
            check.setVisibility(info.showCheck == 1 ? VISIBLE : GONE);
            check.setChecked(info.checked == 1);
            this.info = info;
            title.setText(!TextUtils.isEmpty(info.msgTitle) ? info.msgTitle : info.subject);
            summary.setText(!TextUtils.isEmpty(info.summary) ? info.summary : info.msgContent);
            time.setText(info.msgTime);
            dot.setVisibility("1".equals(info.readState) ? GONE : VISIBLE);
        }
    }
}
