/*
 * Builds one row for a country and area-code chooser from two stacked sections. The first is a 42
 * dp row holding a name label between a top line and a bottom line. The second is a 112 dp section
 * with its own top line, a left label and a right-aligned code label. The child views are public
 * fields, so a caller sets the texts and can change lines directly; the code label starts as
 * "+86".
 */
package cn.garmevio.userinfo.areacode;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.util.Utils;

public class ChoooseCountryItem extends LinearLayout {

    private Context context;
    /**
     * ARGB background for the whole item.
     */
    private final int backgroundColor = 0xe6eaf0eb;

    public RelativeLayout rowLayout;
    public View topLine;
    public TextView nameText;
    private View separatorLine;
    public FrameLayout bottomContainer;
    public View bottomLine;
    public TextView leftText;
    public TextView codeText;

    public ChoooseCountryItem(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(backgroundColor);
        //第一行
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(42));
        // Both sections carry weight 1 on top of their fixed heights, so space beyond 154 dp (42 +
        // 112) is split equally; with 174 dp available, each section grows by 10 dp.
        layoutParams.weight = 1;
        rowLayout = new RelativeLayout(context);
        addView(rowLayout, layoutParams);

        // Separator lines are 1 pixel high, not 1 dp.
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topLine = new View(context);
        rowLayout.addView(topLine, rowParams);
        topLine.setBackgroundResource(R.drawable.choose_country_area_code_line);

        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The name fills the row but is indented 32 dp and centred vertically by its gravity.
        rowParams.leftMargin = Utils.dpToPx(32);
        nameText = new TextView(context);
        rowLayout.addView(nameText, rowParams);
        nameText.setGravity(Gravity.CENTER_VERTICAL);
        nameText.setTextColor(0xff535f56);
        nameText.setTextSize(13.5f);

        rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        separatorLine = new View(context);
        rowLayout.addView(separatorLine, rowParams);
        separatorLine.setBackgroundResource(R.drawable.choose_country_area_code_line);

        //第二行
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(112));
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        bottomContainer = new FrameLayout(context);
        addView(bottomContainer, layoutParams);
        // This left padding insets every child of the bottom section, including its top line, by
        // 78 units converted through UtilsIni.toRealPixel.
        bottomContainer.setPadding(UtilsIni.toRealPixel(78), 0, 0, 0);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        bottomLine = new View(context);
        bottomContainer.addView(bottomLine, layoutParams2);
        bottomLine.setBackgroundResource(R.drawable.choose_country_area_code_line);

        layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        leftText = new TextView(context);
        bottomContainer.addView(leftText, layoutParams2);
        leftText.setTextColor(0xff535f56);
        leftText.setTextSize(15.5f);

        layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the code 78 dp from the right edge, because the container pads only its left side.
        layoutParams2.rightMargin = Utils.dpToPx(78);
        layoutParams2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        codeText = new TextView(context);
        bottomContainer.addView(codeText, layoutParams2);
        codeText.setTextColor(0xff535f56);
        codeText.setTextSize(13.5f);
        // Placeholder shown until a caller sets codeText.
        codeText.setText("+86");
    }
}
