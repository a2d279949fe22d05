/*
 * Placeholder layout shown where content has been deleted: a centred icon with the caption
 * "该内容已删除" beneath it, on a light grey background. All three constructors run the same init, so
 * the view looks the same whether it is built in code or inflated.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

/**
 *
 *删除页面数据所显示的界面
 */

public class OpusDetailMissDefaultView extends RelativeLayout {

    private int matchSize = RelativeLayout.LayoutParams.MATCH_PARENT;
    private int wrapSize = RelativeLayout.LayoutParams.WRAP_CONTENT;

    public OpusDetailMissDefaultView(Context context) {
        super(context);
        init(context);
    }

    public OpusDetailMissDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpusDetailMissDefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setBackgroundColor(0xfff0f0f0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchSize, wrapSize);

        RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        // The icon sits at the centre of the layout, and the caption is placed relative to it.
        iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.delete_thread_default_icon);
        // The id is set before the caption's BELOW rule reads imageView.getId(); without it the
        // rule would have no anchor.
        imageView.setId(R.id.opusdetailmisdefaultview_icon_id);
        imageView.setLayoutParams(iconParam);
        this.addView(imageView);

        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
        // Keeps 42 dp, scaled through Utils.scaleDp, between the icon and the caption.
        textParam.topMargin = Utils.scaleDp(42);
        textParam.addRule(RelativeLayout.BELOW, imageView.getId());
        textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView textView = new TextView(context);
        textView.setText("该内容已删除");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setLayoutParams(textParam);
        this.addView(textView);
    }

}
