/*
 * Full-screen intro page built on BasePage. The constructors place a HelpPager, with indicators
 * turned off, inside a full-size RelativeLayout and then feed it image pages. Pages come either as
 * stretched ImageViews or as centred images carrying a button at their top-right corner. Paging
 * past the last image, or tapping a page's button, runs complete, which tears down the pager and
 * then runs the completion listener. Set the background colour before adding images, because it is
 * copied onto each page as the page is created.
 */
package com.velrivex.common.intropage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class IntroViewPager extends BasePage{

    public IntroViewPager(Context context) {
        super(context);
        loadPids(context);
    }

    public IntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public IntroViewPager(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    /**
     * Shared by every constructor. The HelpCallback given here makes HelpPager build its pager, so
     * pages can be added right after construction. Indicators are switched off before that call,
     * so no indicator row is created.
     */
    private void loadPids(Context context){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout contentContainer = new RelativeLayout(context);
        addView(contentContainer,params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        helpPager = new HelpPager(context);
        helpPager.showIndicators = false;
        helpPager.setHelpCallback(new HelpPager.HelpCallback() {
            @Override
            public void onFinish() {
                complete();
            }
        });
        helpPager.setLayoutParams(params);
        contentContainer.addView(helpPager);
    }

    /**
     * Adds one FIT_XY ImageView per resource id, in array order. A null or empty array adds
     * nothing.
     */
    public void setIntorImage(int[] images){
        if(images != null && images.length >0){
            int size = images.length;
            for(int i=0;i<size;i++){
                ImageView img = new ImageView(getContext());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setImageResource(images[i]);
                img.setBackgroundColor(backgroundColor);
                helpPager.addPage(img);
            }
        }
    }

    /**
     * Like setIntorImage, but each page is a ViewPagerItem whose button ends the intro at once.
     */
    public void setIntorImagePai(int[] images){
        if(images != null && images.length >0){
            int size = images.length;
            for(int i=0;i<size;i++){
                ViewPagerItem pagerItem = new ViewPagerItem(getContext());
                pagerItem.setImage(images[i]);
                pagerItem.setBackgroundColor(backgroundColor);
                helpPager.addPage(pagerItem);
            }
        }
    }


    /**
     * Holds an ARGB int. This default has zero alpha bits, so pages added without a call to
     * setBackgroundColor get a transparent background.
     */
    private int backgroundColor = 0xffffff;
    /**
     * Only stores the colour for pages added later. super is not called, so this page's own
     * background is unchanged and pages already added keep their colour.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Forwards to the inner pager. It may be set at any time, because HelpPager reads it as each
     * event fires.
     */
    public void setPagePositionCallback(HelpPager.PagePositionCallback callback){
        helpPager.setPagePositionCallback(callback);
    }

    private HelpPager helpPager;

    public void setCompleteListener(Runnable completeListener) {
        this.completeListener = completeListener;
    }

    private Runnable completeListener;

    /**
     * Runs on HelpPager's onFinish and on a page button tap. reset removes the pager's children
     * and clears its pages, then the pager is detached from its container before the listener
     * runs.
     */
    private void complete(){
        this.helpPager.reset();
        if(this.helpPager.getParent() instanceof ViewGroup){
            ((ViewGroup) this.helpPager.getParent()).removeView(this.helpPager);
        }
        if(completeListener != null){
            completeListener.run();
        }
    }

    /**
     * Page with a centred, unscaled image and a vertical button column pinned to the image's
     * top-right corner.
     */
    private class ViewPagerItem extends RelativeLayout{
        /**
         * A compile-time constant, so it can serve as a case label in clickListener's switch.
         */
        private final int buttonId = 10;
        public ViewPagerItem(Context context) {
            super(context);
            initLayout(context);
        }
        private LinearLayout buttonContainer;
        private ImageView imageView;
        private void initLayout(Context context){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout contentContainer = new RelativeLayout(context);
            addView(contentContainer, params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            contentContainer.addView(imageView, params);
            // The id must be set before the button column's ALIGN_TOP and ALIGN_RIGHT rules read
            // it below.
            imageView.setId(R.id.intro_img);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
            // Negative margins shift the button column up and right by a scaled 10 px, so the
            // button overlaps the image corner.
            params.topMargin = -Utils.scaleWidthPx(10);
            params.rightMargin = -Utils.scaleWidthPx(10);
            buttonContainer = new LinearLayout(context);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            contentContainer.addView(buttonContainer, params);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.weight = 1.0f;
            button = new ImageButton(context);
            button.setId(buttonId);
            button.setButtonImage(R.drawable.intro_pai_btn, R.drawable.intro_pai_btn);
            buttonContainer.addView(button, params1);
            button.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the page button's id is handled. The button has its own listener, so its
                // taps end the intro instead of reaching HelpPager's page click listener.
                switch (v.getId()){
                    case buttonId:
                        complete();
                        break;
                }
            }
        };

        private ImageButton button;

        public void setImage(int resId) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * The BasePage hooks below take no action of their own: each boolean hook returns false and
     * onRestore is empty.
     */
    @Override
    public boolean onBack() {
        return false;
    }
    @Override
    public void onClose() {
        super.onClose();
    }
    @Override
    public void onRestore() {}
    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
