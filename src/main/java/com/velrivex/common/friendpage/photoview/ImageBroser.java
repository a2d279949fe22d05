/*
 * A full-screen image viewer page made of a black background that fades in, a PhotosViewPager
 * backed by a NetPhotoAdapter, and a bottom-centered indicator. The indicator is either a row of
 * dots or an "n/total" label. Callers pass paths through one of the setImages overloads, which
 * record the count, hand the items to the adapter, jump to the start position and draw the
 * indicator. Page changes reported through the adapter listener refresh the indicator and attach
 * the back-click handler to the selected page. A back press fades the whole page out once and then
 * passes the back press to the hosting activity.
 */
package com.velrivex.common.friendpage.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.ShareData;

import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBroser extends BasePage {
    // 指示器和页码
    private LinearLayout dotsContainer;
    private TextView pageNumberText;
    /**
     * The number of images last given to setImages. updateIndicator reads it to choose dots, a
     * page label or nothing.
     */
    private int imageCount = 0;

    private final NetPhotoAdapter adapter;
    private TextView backgroundView;
    private PhotosViewPager viewPager;
    private BottomPopuWindow popupWindow;
    private AbsPhotoPage currentPage;

    public ImageBroser(@NonNull Context context) {
        super(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundView = new TextView(context);
        backgroundView.setBackgroundColor(Color.BLACK);
        addView(backgroundView, lp);

        viewPager = new PhotosViewPager(getContext());
        addView(viewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        adapter = new NetPhotoAdapter(viewPager, ShareData.screenWidth ,ShareData.screenHeight);
        adapter.a(new NetPhotoAdapter.SwitchListener() {
            @Override
            public void onPhotoPageSelected(AbsPhotoPage page, Object data, int position) {
                // Reached from NetPhotoAdapter.setPrimaryItem when the pager settles on a page, so
                // tapping the selected image runs onBack and closes the viewer.
                currentPage = page;
                if(currentPage != null) currentPage.setOnClickListener(backClickListener);
            }

            @Override
            public void b(Object o, int i) {
            }

            @Override
            public void a(Object o, int i) {
                // The position passed to a(...) redraws the indicator for that page.
                updateIndicator(i);
            }

        });
        viewPager.setAdapter(adapter);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The page label and the dot row share the same bottom-center spot 30 dp up. After
        // updateIndicator runs, at most one of them is visible.
        lp2.bottomMargin = Utils.scaleDp(30);

        // 添加页码显示
        pageNumberText = new TextView(context);
        pageNumberText.setVisibility(View.GONE);
        pageNumberText.setText("");
        pageNumberText.setTextColor(Color.WHITE);
        pageNumberText.setTextSize(14);
        addView(pageNumberText, lp2);

        // 添加指示器
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp3.bottomMargin = Utils.scaleDp(30);
        dotsContainer = new LinearLayout(context);
        dotsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(dotsContainer, lp3);

        // Only the background fades in, over 200 ms. The pager and the indicators appear at once.
        startFadeIn();
    }

    private void startFadeIn() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        backgroundView.startAnimation(animation);

    }

    private void startFadeOut(){
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(100);
        animation.setFillAfter(false);
        backgroundView.startAnimation(animation);
    }

    public void setImages(String[] imgPaths, int position) {
        // imageCount must be set before updateIndicator runs below, because that method reads it
        // to pick the indicator style.
        imageCount = imgPaths.length;

        List<Object> data = new ArrayList<>();
        for (int i = 0; i < imgPaths.length; i++) {
            data.add(imgPaths[i]);
        }
        adapter.a(data);

        // For example, 12 paths with position 4 show the label 5/12, while 3 paths with position 1
        // build three dots with the second one lit.
        viewPager.setCurrentItem(position);
        updateIndicator(position);
    }

    /**
     * Same flow as the array overload, but each element is a String[]. NewPhotoView.setData reads
     * it as {original} when it has one entry, or {thumbnail, original} when it has two or more.
     */
    public void setImages(ArrayList<String[]> list, int position) {
        imageCount = list.size();

        List<Object> data = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            data.add(list.get(i));
        }
        adapter.a(data);

        viewPager.setCurrentItem(position);
        updateIndicator(position);
    }

    /**
     * Builds the external storage path plus the save directory plus the URL hash plus ".jpg",
     * creating the folder first if it is missing.
     */
    private String getImageSavePath(String url) {
        String path = Utils.getExternalStoragePath() + Constant.SAVE_IMAGE_DIR;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String render = path + "/" + Utils.hashFileName(url);
        return render + ".jpg";
    }

    /**
     * 是否开启关闭动画
     */
    private boolean closeAnimEnabled = true;
    /**
     * When this is disabled, onBack returns false at once and does not fade.
     */
    public void setCloseAnimEnable(boolean enable) {
        closeAnimEnabled = enable;
    }

    /**
     * Set by the first animated back press and never cleared. Later onBack calls do not start
     * another fade and return false.
     */
    boolean isClosing = false;

    @Override
    public boolean onBack() {
        if(closeAnimEnabled && !isClosing) {
            isClosing = true;
            animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The context must be an Activity or this cast throws. When the 300 ms fade
                    // ends, the activity's own back handling closes the page.
                    Activity activity = (Activity) getContext();
                    activity.onBackPressed();
                }
            }).start();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        super.onClose();
        // After BasePage's own close handling, the adapter's c() is called.
        if(adapter != null) adapter.c();
    }


    /**
     * Every selected page gets this listener, so a single tap on the image closes the viewer the
     * same way the back key does.
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageBroser.this.onBack();
        }
    };

    /**
     * 更新指示器
     */
    private void updateIndicator(int position) {
        // There are three modes: fewer than two images shows nothing, 2 to 9 images show one dot
        // each, and 10 or more show a position/total label.
        if (imageCount > 1) {
            if (imageCount <= 9) {
                // 图片不超过9张，显示圆点指示器
                dotsContainer.setVisibility(View.VISIBLE);
                pageNumberText.setVisibility(View.GONE);

                // Dots are rebuilt only when the count changes, for example going from 5 images to
                // 3. Otherwise the existing dots are just recolored, so no views are recreated on
                // each page switch.
                if (dotsContainer.getChildCount() != imageCount) {
                    dotsContainer.removeAllViews();
                    for (int i = 0; i < imageCount; i++) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        if (i != 0) {
                            // Every dot except the first gets a 10 dp left margin, which spaces
                            // them evenly.
                            lp.leftMargin = Utils.scaleDp(10);
                        }
                        ImageView dot = new ImageView(getContext());
                        if (i != position) dot.setImageResource(R.drawable.framework_dot_gray2);
                        else dot.setImageResource(R.drawable.framework_dot_light2);
                        dotsContainer.addView(dot, lp);
                    }
                } else {
                    int count = dotsContainer.getChildCount();
                    // An out-of-range position skips the recolor, so the previous highlight stays.
                    if (position >= 0 && position < count) {
                        for (int i = 0; i < count; i++) {
                            ImageView dot = (ImageView)dotsContainer.getChildAt(i);
                            if (i != position) dot.setImageResource(R.drawable.framework_dot_gray2);
                            else dot.setImageResource(R.drawable.framework_dot_light2);
                        }
                    }
                }
            } else {
                // 图片超过9张，显示页码
                dotsContainer.setVisibility(View.GONE);
                pageNumberText.setVisibility(View.VISIBLE);
                // Position is zero-based, so the label adds one: position 9 of 12 reads 10/12.
                pageNumberText.setText((position + 1) + "/" + imageCount);
            }
        } else {
            // 不足两张图片，不显示指示器
            dotsContainer.setVisibility(View.GONE);
            pageNumberText.setVisibility(View.GONE);
        }
    }
}
