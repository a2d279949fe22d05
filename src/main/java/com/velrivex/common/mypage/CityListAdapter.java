/*
 * Adapter that shows each CityInfo as a row with its name, a right arrow when the city has
 * children, and a bottom divider; only the first row also shows a grey band above it. It reads the
 * list it was given directly, so the owner's later changes appear after notifyDataSetChanged.
 * getView reuses convert views as CityItem and rebinds each one to its position.
 */
package com.velrivex.common.mypage;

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

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;

import java.util.List;

public class CityListAdapter extends BaseAdapter{

    /**
     * Kept by reference, not copied, and must be non-null because getCount calls size on it.
     */
    private List<PageDataInfo.CityInfo> cities;
    private Context context;
    public static final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

    public CityListAdapter(Context con, List<PageDataInfo.CityInfo> cities){
        this.context = con;
        this.cities = cities;
    }
    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CityItem item;
        // This method creates no other view type, so a recycled view is always a CityItem and the
        // cast holds.
        if(view == null){
            item = new CityItem(context);
        }else{
            item = (CityItem) view;
        }

        item.bind(cities.get(i));
        // The else branch matters: a recycled row that once sat at position 0 would otherwise keep
        // its top band.
        if(i == 0){
            item.setTopDividerVisibility(View.VISIBLE);
        }else{
            item.setTopDividerVisibility(View.GONE);
        }
        return item;
    }

    /**
     * One row view, stacked top to bottom: a band hidden by default; a horizontal row of name,
     * weighted spacer and arrow; then a 1-pixel indented divider.
     */
    class CityItem extends LinearLayout {
        private LinearLayout row;
        private TextView bottomDivider,cityName,topDivider;
        private ImageView arrowIcon;
        private TextView placeholder;


        public CityItem(Context context) {
            super(context);
            initViews(context);
        }

        private void initViews(Context context) {
            this.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams Pasw_Params_Bor_Sub = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(20));
            topDivider = new TextView(context);
            topDivider.setBackgroundColor(0xfff5f5f5);
            topDivider.setVisibility(View.GONE);
            addView(topDivider, Pasw_Params_Bor_Sub);

            row = new LinearLayout(context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(rowParams);

            cityName = new TextView(context);
            LinearLayout.LayoutParams cityParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            cityParams.leftMargin = Utils.scaleDp(30);
            cityName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            cityName.setTextColor(0xff000000);
            row.addView(cityName,cityParams);

            placeholder = new TextView(context);
            // Zero width with weight 1 takes up the free space, which pushes the arrow to the
            // right end.
            LinearLayout.LayoutParams alignParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
            alignParams.weight = 1;
            row.addView(placeholder,alignParams);

            arrowIcon = new ImageView(context);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            imageParams.rightMargin = Utils.scaleDp(30);
            arrowIcon.setImageResource(R.drawable.mypage_right_icon);
            //默认隐藏
            arrowIcon.setVisibility(View.GONE);
            row.addView(arrowIcon, imageParams);
            addView(row);

            bottomDivider = new TextView(context);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(MATCH_PARENT, 1);
            dividerParams.leftMargin = Utils.scaleDp(30);
            bottomDivider.setBackgroundResource(R.drawable.mypage_vertival_line);
            addView(bottomDivider,dividerParams);
        }

        public void setTopDividerVisibility(int visibility) {
            topDivider.setVisibility(visibility);
        }

        public void bind(PageDataInfo.CityInfo city) {
            // A null city leaves the row as it was, so a recycled row keeps the previous city's
            // name and arrow.
            if (city != null) {
                cityName.setText(city.cityName);
                // The arrow shows only when children is non-null and non-empty.
                if (city.children != null && city.children.size() > 0) {
                    arrowIcon.setVisibility(View.VISIBLE);
                }else {
                    arrowIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
