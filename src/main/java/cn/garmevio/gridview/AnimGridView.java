/*
 * Two-column grid that tracks one selected thumbnail and animates its visible items sliding one
 * slot backward or forward around a position. A pre-draw listener, with its fields filled in by
 * the caller, starts animateItemsAfter or animateItemsBefore on the next frame. Each of these
 * builds one translate animation per visible child and chains them to play in turn. When the chain
 * ends, the adapter is told the position was selected or released, and refreshGrid rebinds the
 * items. Selecting an item also installs a touch listener so that the next touch clears the
 * selection.
 */
package cn.garmevio.gridview;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.pageModelList.ImageAdapter;
import cn.garmevio.pageModelList.ThumbItem;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.LinkedList;
import java.util.List;

public class AnimGridView extends GridView{
    private String tag = "ThumbItem";

    /**
     * Decides whether index i sits in the right column ((i + 1) % columnCount == 0) or the left
     * one; it is not read from the GridView's own column settings.
     */
    private int columnCount = 2;


    public AnimGridView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter is attached before the type check, so a rejected adapter stays attached when
        // the exception is thrown; null returns early and keeps the previous imageAdapter.
        super.setAdapter(adapter);
        if (adapter == null) {
            return;
        }
        if (adapter instanceof AnimGridBaseAdapter) {
            imageAdapter = (ImageAdapter)adapter;
        } else {
            throw new IllegalStateException(
                    "the adapter must be implements DragGridAdapter");
        }
    }

    private ThumbItem selThumbItem;
    public ThumbItem getSelThumbItem() {
        return selThumbItem;
    }

    /**
     * Hides the previous item's menu before switching; passing null only clears the selection and
     * removes the touch listener.
     */
    public void setSelThumbItem2(ThumbItem thumbItem) {
        PLog.log("--click","setSelThumbItem(ThumbItem thumbItem)");
        if (selThumbItem != null) {
            selThumbItem.menuLayout.setBackgroundDrawable(null);
            selThumbItem.menuLayout.setVisibility(GONE);
            selThumbItem = null;
        }
        if (thumbItem != null) {
            AnimGridView.this.setOnTouchListener(touchListener);
            selThumbItem = thumbItem;
        } else {
            AnimGridView.this.setOnTouchListener(null);
        }
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //触摸时取消当前选中项
            PLog.log("--click","onTouch(View v, MotionEvent event)");
            setSelThumbItem2(null);
            // Returning false leaves the touch unconsumed, so the same gesture that cleared the
            // selection still scrolls or clicks the grid.
            return false;
        }
    };

    //用于动画
    ImageAdapter imageAdapter;
    /**
     * False from the start to the end of a shift animation.
     */
    boolean animationIdle = true;
    /**
     * Moves each visible item after position back one slot. The child at position is not animated
     * but seeds lastView, so each later child travels to its predecessor's layout spot. With
     * position 2, item 3 (right column) moves left onto item 2, and item 4 (left column) moves up
     * and right onto item 3.
     */
    final void animateItemsAfter(final int position) {
        List<AnimatorSet> animList = new LinkedList<AnimatorSet>();
        View lastView = null;
        //对拖动位置的每个item向前平移
        for (int i = position; i < getCount(); i++) {
            // Adapter index minus the first visible position gives the child index; off-screen
            // items come back null and are skipped.
            View v = getChildAt(i - getFirstVisiblePosition());
            if (v != null) {
                if (i != position) {
                    //换行
                    if ((i + 1) % columnCount == 0){
                        int left = -v.getWidth();
                        if (lastView != null) {
                            left = lastView.getLeft() - v.getLeft();
                        }
                        AnimatorSet animatorSet = createTranslateAnimator(v, 0, left, 0, 0);
                        animList.add(animatorSet);
                    } else {
                        int left = v.getWidth();
                        if (lastView != null) {
                            left = lastView.getRight() - v.getRight();
                        }
                        int top = -v.getHeight();
                        if (lastView != null) {
                            top = lastView.getTop() - v.getTop();
                        }
                        AnimatorSet animatorSet = createTranslateAnimator(v, 0, left, 0, top);
                        animList.add(animatorSet);
                    }
                }
                lastView = v;
            }
        }
        AnimatorSet animSet = new AnimatorSet();
        //依次播放各个动画
        if (animList.size() == 1) {
            animSet.play(animList.get(0));
        }
        // play(a).before(b) links each pair, so the items move one after another rather than
        // together.
        for (int i = 0; i < animList.size() -1; i ++) {
            animSet.play(animList.get(i)).before(animList.get(i+1));
        }
        // The duration is applied to every child animation, so n moving items take about n × 300
        // ms in total.
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationIdle = false;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                animationIdle = true;
                // The adapter changes only after the views finish moving; refreshGrid then rebinds
                // them to their new data.
                imageAdapter.onPositionSelected(position);
                refreshGrid();
            }
        });
        animSet.start();
    }

    /**
     * Mirror of animateItemsAfter: walks from the last visible index down to position + 1 and
     * moves each item forward one slot. A right-column item drops to the next row's left slot, and
     * a left-column item moves right within its row. The last visible item has no lastView and
     * falls back to one item width and height.
     */
    private void animateItemsBefore(final int position) {
        List<AnimatorSet> animList = new LinkedList<AnimatorSet>();
        View lastView = null;
        //对拖动位置的每个item向前平移
        for (int i = getLastVisiblePosition(); i > position; i --) {
            View v = getChildAt(i - getFirstVisiblePosition());
            if (v != null) {
                if (i != position) {
                    //换行
                    if ((i + 1) % columnCount == 0){
                        int left = -v.getWidth();
                        int top = v.getHeight();
                        if (lastView != null) {
                            left = lastView.getLeft() - v.getLeft();
                            top = lastView.getTop() - v.getTop();
                        }
                        AnimatorSet animatorSet = createTranslateAnimator(v, 0, left, 0, top);
                        animList.add(animatorSet);
                    } else {
                        int left = v.getWidth();
                        if (lastView != null) {
                            left = lastView.getRight() - v.getRight();
                        }
                        AnimatorSet animatorSet = createTranslateAnimator(v, 0, left, 0, 0);
                        animList.add(animatorSet);
                    }
                }
                lastView = v;
            }
        }
        AnimatorSet animSet = new AnimatorSet();
        //依次播放各个动画
        if (animList.size() == 1) {
            animSet.play(animList.get(0));
        }
        for (int i = 0; i < animList.size() -1; i ++) {
            animSet.play(animList.get(i)).before(animList.get(i+1));
        }
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationIdle = false;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                animationIdle = true;
                imageAdapter.onPositionReleased(position);
                refreshGrid();
            }
        });
        animSet.start();
    }

    //刷新Grid
    private int scrollPosition = 0;
    private Handler handler = new Handler();
    /**
     * Saves the first visible index before notifyDataSetChanged and scrolls back to it afterwards.
     */
    final void refreshGrid() {
        scrollPosition = getFirstVisiblePosition();
        imageAdapter.notifyDataSetChanged();
        smoothScrollToPosition(scrollPosition);
    }



    /**
     * translationX and translationY are offsets from the layout position, so end values given as
     * layout differences land the view on another slot.
     */
    private AnimatorSet createTranslateAnimator(View target,
                                                float startX, float endX,
                                                float startY, float endY) {
        ObjectAnimator mAnimatorTranslateX = ObjectAnimator.ofFloat(target,
                "translationX", startX, endX);
        ObjectAnimator mAnimatorTranslateY = ObjectAnimator.ofFloat(target,
                "translationY", startY, endY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(mAnimatorTranslateX, mAnimatorTranslateY);
        return animSetXY;
    }

    //绘制前移除自身并执行后移动画
    static class AfterItemsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * The observer, position and grid must all be set before registering, because onPreDraw
         * uses them without checks.
         */
        ViewTreeObserver observer;
        int position;
        AnimGridView gridView;

        @Override
        public boolean onPreDraw() {
            // Removing itself first limits the animation to a single run; returning true lets the
            // frame draw.
            observer.removeOnPreDrawListener(this);
            gridView.animateItemsAfter(position);
            return true;
        }
    }

    //绘制前移除自身并执行前移动画
    static class BeforeItemsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        ViewTreeObserver observer;
        int position;
        AnimGridView gridView;

        @Override
        public boolean onPreDraw() {
            observer.removeOnPreDrawListener(this);
            gridView.animateItemsBefore(position);
            return true;
        }
    }
}
