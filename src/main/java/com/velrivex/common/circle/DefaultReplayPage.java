/*
 * Builds, entirely in code, a fixed placeholder page for a post's comment details whose content
 * has been deleted. The page has a top bar with a back button and a centered title, an icon
 * centered on the page, and a tip below the icon saying the content has been deleted. All three
 * constructors run the same setup through loadPids. Tapping the back button passes control to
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

public class DefaultReplayPage extends BasePage {

    /**
     * Short aliases for the RelativeLayout size constants, used by every LayoutParams built below.
     */
    private static final int WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;
    private static final int MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
    /**
     * Assigned in buildLayout and read in bindListeners, so it stays null until buildLayout has
     * run.
     */
    private ImageView backButton;
    private TextView title;

    public DefaultReplayPage(Context context) {
        super(context);
        loadPids(context);
    }

    public DefaultReplayPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);

    }

    public DefaultReplayPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Shared setup for every constructor. buildLayout must run before bindListeners because
     * buildLayout creates backButton; in the reverse order setOnClickListener would throw a
     * NullPointerException.
     */
    private void loadPids(Context context) {
        // Opaque light grey in ARGB form, drawn behind the whole page.
        this.setBackgroundColor(0xffededed);
        buildLayout(context);
        bindListeners(context);
    }

    private void buildLayout(Context context) {

        RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(R.id.circle_default_replay_layout);
        relativeLayout.setBackgroundResource(R.drawable.framework_top_bar_bg);
        relativeLayout.setLayoutParams(topBarParams);
        this.addView(relativeLayout);


        // The back button is added to the top bar, so ALIGN_PARENT_LEFT places it at the bar's
        // left edge.
        RelativeLayout.LayoutParams leftBtnParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        leftBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.framework_back_btn);
        relativeLayout.addView(backButton, leftBtnParams);

        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        title = new TextView(context);
        title.setText("帖子评论详情");
        title.setTextColor(0xff666666);
        // The size is in dp rather than sp, so the title ignores the user's font-scale setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        relativeLayout.addView(title, titleParam);


        RelativeLayout.LayoutParams deleteImgParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // The icon is added to the page itself, not to the top bar, so CENTER_IN_PARENT centers it
        // on the whole page.
        deleteImgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView deleteIcon = new ImageView(context);
        deleteIcon.setImageResource(R.drawable.delete_replay_default_icon);
        // The tip's BELOW rule finds this icon by id, so the id has to be set before tipsParams
        // reads it with getId.
        deleteIcon.setId(R.id.circle_default_replay_icon);
        deleteIcon.setLayoutParams(deleteImgParams);
        this.addView(deleteIcon);


        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Vertical gap between the icon and the tip, taken from Utils.scaleDp(42).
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
                // The page does no navigation of its own and leaves the back step to the shared
                // CommunityLayout instance.
                CommunityLayout.instance.onBack();
            }
        });

    }

}
