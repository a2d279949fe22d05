/*
 * Hosts a vertical recycler list that loads more on scroll, above a bottom bar that starts hidden
 * and that callers can show. Callers supply the adapter through setAdapter, reach the list through
 * getRecyleView, and can freeze scrolling with setRecycleViewScrollable, which makes the custom
 * layout manager refuse vertical scrolls. On each scroll the visible row count is computed, and
 * updateGifs starts the animated cover images on rows near the top and stops the rest.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class NotePage extends BasePage {

    /**
     * -2 and -1 are the values of LayoutParams.WRAP_CONTENT and MATCH_PARENT.
     */
    private static int wrapContent = -2;
    private static int matchParent = -1;

    private LoadMoreRecyclerView recyclerView;
    private CustomLayoutManager layoutManager;
    private RelativeLayout bottomBar;

    public NotePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPids(context);
    }

    public NotePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public NotePage(Context context) {
        super(context);
        loadPids(context);
    }

    private void loadPids(Context context) {
        createLayout(context);
        addScrollListener(context);
    }

    private void createLayout(Context context) {
        setBackgroundColor(0xfff0f0f0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParent, matchParent);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // Weight 1 lets the list take the height left over after the bottom bar.
        params1.weight = 1;
        recyclerView = new LoadMoreRecyclerView(context);
        recyclerView.setIsNormalPro(false);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        layoutManager = new CustomLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        linearLayout.addView(recyclerView, params1);

        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundColor(0xfff0f0f0);
        bottomBar.setVisibility(View.GONE);
        // The bar takes no space until setBottomVisibility(true); its height is 98 scaled by
        // scalePixel2.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(matchParent, Utils.scalePixel2(98));
        params2.gravity = Gravity.BOTTOM;
        linearLayout.addView(bottomBar, params2);

    }

    private void updateGifs(RecyclerView recyclerView, int pos) {
        if (pos > 0) {
            // Walks the first pos attached children by index, not by adapter position.
            for (int i = 0; i < pos; ++i) {
                try {
                    // Each child must be a LinearLayout holding a cover_image ImageView; a child
                    // that fails the cast or lookup throws, is caught, and the loop goes on to the
                    // remaining rows.
                    LinearLayout layout = (LinearLayout) recyclerView.getChildAt(i);
                    ImageView imageView = (ImageView) layout.findViewById(R.id.cover_image);
                    Drawable drawable = imageView.getDrawable();
                    //只播放顶部位于±400像素内的项
                    if (layout.getTop() > -400 && layout.getTop() < 400) {
                        // Both bounds are excluded: a top of 350 starts the GIF, while a top of
                        // 400 or -400 stops it; drawables that are not GIFs are left alone.
                        if (drawable instanceof GifDrawable) {
                            ((GifDrawable) drawable).start();
                        }
                    } else {
                        if (drawable instanceof GifDrawable) {
                            ((GifDrawable) drawable).stop();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addScrollListener(final Context context) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstItem = layoutManager.findFirstVisibleItemPosition();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                // For example, first 3 and last 6 give 4, so the first four children are checked.
                int visibleCount = lastItem - firstItem + 1;
                updateGifs(recyclerView, visibleCount);
            }
        });
    }

    public void setAdapter(CircleNoteRecycleViewAdapter adapter){
        recyclerView.setAdapter(adapter);
    }

    public LoadMoreRecyclerView getRecyleView(){
        return recyclerView;
    }

    public void setRecycleViewScrollable(boolean scrollable){
        layoutManager.setScrollable(scrollable);
    }

    public void setBottomVisibility(boolean isShow){
        bottomBar.setVisibility(isShow?View.VISIBLE: View.GONE);
    }

    public class CustomLayoutManager extends LinearLayoutManager{

        private boolean scrollable = true;

        public CustomLayoutManager(Context context){
            super(context);
        }

        public void setScrollable(boolean scrollable){
            this.scrollable = scrollable;
        }

        @Override
        public boolean canScrollVertically() {
            // When scrollable is false the manager reports no vertical scrolling, which blocks
            // drags; when true it defers to LinearLayoutManager.
            return scrollable && super.canScrollVertically();
        }
    }

}
