/*
 * Shows an overlay with a top bar (back button and proportion tabs) above a pager of template
 * lists. The constructor uses two pages for a dual-proportion category and one otherwise. It
 * builds one bundle per page, builds the views, slides the page in from the bottom, then selects
 * the start page. Closing takes two passes. The first back press starts a slide-out and returns
 * true. When the animation ends, backEnabled becomes false and back is pressed again, so
 * handleBack now returns false and the page is allowed to close. onClose clears
 * TemplateManager.lastTemplateId.
 */
package cn.garmevio.jane.page.templatelist.templatelistpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateListViewBundle;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleLinearLayoutPage;

import com.blankj.utilcode.util.SizeUtils;
import com.cyretro.jane.data.protheus.CategoryHelper;

import java.util.HashMap;
import java.util.Map;

public class TemplateListPagerPage extends SimpleLinearLayoutPage implements View.OnClickListener {
    /**
     * Factory that only builds the page; open builds it and shows it as an overlay on the given
     * activity.
     */
    public static IPage create(Context context, int proportionMode, int startPosition, int category, Integer role, OnThumbItemViewListener listener) {
        return new TemplateListPagerPage(context, proportionMode, startPosition, category, role, listener);
    }

    public static void open(PageActivity activity, int proportionMode, int startPosition, int category, Integer role, OnThumbItemViewListener listener) {
        activity.showOverlay(create(activity, proportionMode, startPosition, category, role, listener));
    }

    /**
     * Bundles keyed 0..pageCount-1, handed to the pager view, which looks each one up by page
     * index.
     */
    private Map<Integer, SingleTemplateListViewBundle> bundles;
    private int pageCount;
    private int startPosition;
    private int proportionMode;

    private ImageButton backButton;
    TemplateListPagerView pagerView;
    /**
     * Stays true until the slide-out finishes; handleBack returns it, so it decides whether back
     * is consumed.
     */
    private boolean backEnabled = true;
    /**
     * Set while a slide-out runs, so repeated back presses cannot start a second animation.
     */
    private boolean animating = false;


    /**
     * @param startPosition 起始标本页位置
     */
    @SuppressLint("UseSparseArrays")
    public TemplateListPagerPage(@NonNull final Context context, int proportionMode, int startPosition
            , int category, final Integer role, OnThumbItemViewListener listener) {
        super(context);

        this.proportionMode = proportionMode;
        this.startPosition = startPosition;

        // A dual-proportion category gets two pages, one per proportion; any other category gets
        // one.
        if (CategoryHelper.isDualProportion(category)) {
            pageCount = 2;
        } else {
            pageCount = 1;
        }

        bundles = new HashMap<>();
        for (int i = 0; i < pageCount; i++) {
            // Page 0 is created with proportion index 0 and page 1 with index 1.
            SingleTemplateListViewBundle bundle = SingleTemplateListViewBundle.create(category, (i % 2 == 0) ? 0 : 1, listener);
            // With a null role, setExtra is not called and the bundle keeps whatever extra create
            // gave it.
            if (role != null) {
                bundle.setExtra(role);
            }
            bundles.put(i, bundle);
        }

        // Must run before selectStartPage, which reads pagerView created here.
        initViews(context);

        // Slides in from one screen height below to its place over 300 ms, and fillAfter keeps it
        // at the end position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Utils.getScreenHeight(), 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        startAnimation(translateAnimation);

        selectStartPage();
    }

    private void initViews(final Context context) {
        setBackgroundResource(R.drawable.bg_template_list_page);

        RelativeLayout topView = new RelativeLayout(context);

        //返回
        backButton = new ImageButton(context);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageResource(R.drawable.page_back_selector);
        backButton.setOnClickListener(this);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        topView.addView(backButton, backParams);

        //标签
        TemplateProportionView proportionView = new TemplateProportionView(context, proportionMode, startPosition);
        RelativeLayout.LayoutParams proportionViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        proportionViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        topView.addView(proportionView, proportionViewParams);

        // Top bar is 45 dp tall; the pager below it takes the remaining height.
        addView(topView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(45)));

        //标本页
        pagerView = new TemplateListPagerView(context, pageCount, bundles);
        LinearLayout.LayoutParams pagerViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(pagerView, pagerViewParams);
    }

    private void selectStartPage() {
        backButton.setOnClickListener(this);
        ViewPager viewPager = pagerView.getViewPager();
        if (viewPager != null) {
            // ViewPager clamps the position into its page range, so a start position of 1 on a
            // single-page category shows page 0.
            viewPager.setCurrentItem(startPosition);
        }
    }

    @Override
    public void onClose() {
        TemplateManager.lastTemplateId = "";
    }

    @Override
    public void onClick(final View v) {
        if (v == backButton) {
            // Routes through the activity's back handling, so the click runs the same slide-out as
            // a hardware back press.
            MainActivity.instance.onBackPressed();
        }
    }

    @Override
    public boolean handleBack() {
        if (backEnabled && !animating) {
            // Slides the whole page down by its own height over 256 ms.
            slideOut(this, 256, 0, 0, 0, getHeight());
        }

        // First press: the slide-out starts and true consumes the back. The re-entrant press after
        // the animation sees false and lets the page close.
        return backEnabled;
    }

    public void slideOut(final View v, long duration, float startX, float endX, float startY, float endY) {
        TranslateAnimation translateOut = new TranslateAnimation(startX, endX, startY, endY);
        translateOut.setDuration(duration);
        translateOut.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                // Cleared before onBackPressed, because that call comes back into handleBack,
                // which must then return false without starting another slide-out.
                backEnabled = false;
                animating = false;
                MainActivity.instance.onBackPressed();
            }
        });
        // Keeps the view off-screen after the animation until the overlay is removed.
        translateOut.setFillAfter(true);
        v.startAnimation(translateOut);
    }
}
