/*
 * Builds, entirely in code, a fixed placeholder page for a post whose content has been deleted.
 * The page has a top bar with a back button and a "post details" title, an icon centered on the
 * page, and a "content deleted" tip below it. loadPids is the one setup path for every
 * constructor: it paints the background, builds the views, then wires the back button to
 * CommunityLayout.instance.onBack().
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

public class DefaultThreadPage extends BasePage {

    /**
     * Aliases for the RelativeLayout size constants used by all the layout params in buildLayout.
     */
    private static final int WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
    private static final int MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
    /**
     * Created in buildLayout and given its click listener in bindListeners, which is why those two
     * calls keep their order.
     */
    private ImageView backButton;
    private TextView title;

    public DefaultThreadPage(Context context) {
        super(context);
        loadPids(context);
    }

    public DefaultThreadPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);

    }

    public DefaultThreadPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Called last in each constructor, after the superclass is built, so addView works on a fully
     * constructed page.
     */
    private void loadPids(Context context) {
        // Opaque light grey background for the whole page, given as an ARGB value.
        this.setBackgroundColor(0xffededed);
        buildLayout(context);
        bindListeners(context);
    }

    private void buildLayout(Context context) {

        // Full-width top bar pinned to the top of the page, with its height taken from its
        // content.
        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(R.id.circle_default_thread_layout);
        relativeLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
        relativeLayout.setLayoutParams(topBarParams);
        this.addView(relativeLayout);


        // The back button sits at the left edge of the top bar because it is added to the bar, not
        // to the page.
        RelativeLayout.LayoutParams leftBtnParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        leftBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.framework_back_btn);

        relativeLayout.addView(backButton, leftBtnParams);

        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        title = new TextView(context);
        title.setText("帖子详情");
        title.setTextColor(0xff666666);
        // 16 dp text, which is not scaled by the system font size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        relativeLayout.addView(title, titleParam);


        RelativeLayout.LayoutParams deleteImgParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // The icon is added to the page, so it is centered on the whole page rather than inside
        // the top bar.
        deleteImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView deleteIcon = new ImageView(context);
        deleteIcon.setImageResource(R.drawable.delete_thread_default_icon);
        // This id is what the tip's BELOW rule points to; without it the tip could not be placed
        // under the icon.
        deleteIcon.setId(R.id.circle_default_thread_icon);
        deleteIcon.setLayoutParams(deleteImgParams);
        this.addView(deleteIcon);


        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Space between the icon and the tip, taken from Utils.scaleDp(42).
        tipsParams.topMargin = Utils.scaleDp(42);
        tipsParams.addRule(RelativeLayout.BELOW, deleteIcon.getId());
        tipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView tips = new TextView(context);
        tips.setText("该内容已删除");
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tips.setLayoutParams(tipsParams);
        this.addView(tips);


    }

    private void bindListeners(final Context context) {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is left to the shared CommunityLayout instance.
                CommunityLayout.instance.onBack();
            }
        });

    }

}
