package com.elnenor.janelogin.Tools;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 国家列表：每组的第一行带分组字母，行内左边为名称，右边为区号。
 */
public class CountrySortAdapter extends BaseAdapter {
    private final Context context;
    private final List<CountrySortModel> countries;

    public CountrySortAdapter(Context context, List<CountrySortModel> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 分组字母 section 的第一行，没有时为 -1 */
    public int getPositionForSection(int section) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).sortLetters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            holder.letter = new TextView(context);
            holder.letter.setBackgroundColor(0xFFF2F2F2);
            holder.letter.setTextColor(Color.GRAY);
            holder.letter.setPadding(dp(16), dp(4), dp(16), dp(4));
            row.addView(holder.letter);
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setPadding(dp(16), dp(12), dp(16), dp(12));
            holder.name = new TextView(context);
            holder.name.setTextColor(Color.BLACK);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            line.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.code = new TextView(context);
            holder.code.setTextColor(Color.DKGRAY);
            line.addView(holder.code);
            row.addView(line);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CountrySortModel country = countries.get(position);
        boolean first = position == getPositionForSection(country.sortLetters.charAt(0));
        holder.letter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.letter.setText(country.sortLetters);
        holder.name.setText(country.name);
        holder.code.setText(country.dialCode);
        return convertView;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static final class ViewHolder {
        TextView letter;
        TextView name;
        TextView code;
    }
}
