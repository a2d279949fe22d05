/*
 * Runs an Android single-Activity page system in which each page is a View that also implements
 * IPage, built by subclasses through createPage. One main page at a time fills pageContainer and
 * is swapped by openPage or showCurrentPage, with page ids kept in a history list and parameters
 * kept per id. Popups stack above it in popupContainer, at most five, and the newest becomes
 * activePage. The activity forwards lifecycle, back, key and activity-result events only to
 * activePage, and the started flag decides whether a newly activated page is started and resumed
 * at once. Back presses close popups first, then walk the history.
 */
package com.velrivex.framework;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each object returned by createPage is cast to View and to IPage, so a subclass must return a
 * View that implements IPage.
 */
@SuppressLint("UseValueOf")
public abstract class  PageActivity extends Activity {
    /**
     * These codes select resource animation pairs in showPopup(IPage, int); any other value falls
     * back to the built-in slide from the right.
     */
    public static final int ANIM_SLIDE_RIGHT = 1;
    public static final int ANIM_SLIDE_LEFT = 2;
    public static final int ANIM_SLIDE_BOTTOM = 3;
    public static final int ANIM_SLIDE_TOP = 4;
    public static final int ANIM_ALPHA = 5;

    protected static final boolean ANIMATION_ENABLED = true;
    /**
     * rootLayout gets two full-screen children in this order, pageContainer then popupContainer,
     * so popups draw over the main page.
     */
    protected FrameLayout rootLayout;
    private FrameLayout pageContainer;
    private PopupContainer popupContainer;

    // 当前页面ID
    private int currentPageId = -1;

    // 页面缓存
    protected HashMap<Integer, View> viewCache = new HashMap<>();

    /**
     * mainPage is the page inside pageContainer; activePage is whichever page now receives
     * lifecycle and input calls, either mainPage or the top popup.
     */
    protected IPage mainPage = null;
    protected IPage activePage = null;
    // activity 是否显示
    private boolean started = false;

    // 历史保存
    protected ArrayList<Integer> pageHistory = new ArrayList<Integer>();

    // 弹出
    protected IPage popupPage = null;
    /**
     * The stack is ordered oldest first, and its last element is the popup shown on top.
     */
    protected ArrayList<IPage> popupStack = new ArrayList<>();

    /**
     * Holds the params last saved for each page id by openPage; restorePage reads them back.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Object[]> pageParams = new HashMap<>();

    /**
     * A null result leaves pageContainer empty and mainPage still pointing at the previous page.
     */
    protected abstract IPage createPage(int pageId);

    /**
     * Called by restorePage with the params saved for the id, which are null if none were saved.
     */
    protected abstract IPage createPage(int pageId, Object[] params);


    /**
     * The popup overlay starts GONE, so touches reach the main page until the first popup is
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout, params);

        // page container
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        pageContainer = new FrameLayout(this);
        rootLayout.addView(pageContainer, params);

        // popup container
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupContainer = new PopupContainer(this);
        rootLayout.addView(popupContainer, params);
        popupContainer.setVisibility(View.GONE);
    }

    public int getCurrentPageId() {
        return currentPageId;
    }

    /**
     * Rebuilds the current page from scratch. Unless a popup is showing, the new page becomes
     * active and is started and resumed while the activity is started.
     */
    public void showCurrentPage() {
        // The old page is paused and stopped only if it was receiving lifecycle calls (active
        // while the activity is started), but it is always closed.
        if(mainPage != null) {
            if(mainPage == activePage && started) {
                mainPage.onPause();
                mainPage.onStop();
            }
            mainPage.onClose();
            pageContainer.removeAllViews();
        }
        // currentPageId is still -1 until openPage has run once, so createPage then receives -1.
        View view =  (View) createPage(currentPageId);
        if(view != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            pageContainer.addView(view, params);
            mainPage = (IPage) view;
            // While a popup is open, the new main page stays inactive behind it; clearPopups or
            // removePopup start it later.
            if(popupPage == null) activePage = mainPage;
            if(mainPage == activePage && started) {
                mainPage.onStart();
                mainPage.onResume();
            }
        }
    }

    /**
     * Opens the page and records it in the history.
     */
    public IPage openPage(int pageId, Object[] params) {
        return openPage(pageId, params, true);
    }

    /**
     * Does nothing when pageId is -1 or already current, and returns the existing mainPage.
     * Otherwise it closes the old page, optionally records the id, then creates, attaches and, if
     * possible, starts the new page. Example: current 3, openPage(5, p) closes page 3, history
     * becomes [..., 5], and p is stored under 5.
     */
    public IPage openPage(int pageId, Object[] params, boolean record) {
        if(pageId != -1 && pageId != currentPageId) {
            if(mainPage != null) {
                if(mainPage == activePage && started) {
                    mainPage.onPause();
                    mainPage.onStop();
                }
                pageContainer.removeAllViews();
                mainPage.onClose();
            }

            // With record false the history is left alone, so back navigation never returns to
            // this page through it.
            if(record) {
                pushPageHistory(pageId);
            }

            // Set before createPage, so the id changes even when createPage returns null.
            currentPageId = pageId;
            View view = (View) createPage(pageId);
            if(view != null) {
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                pageContainer.addView(view, params2);
                mainPage = (IPage) view;
                if(popupPage == null) activePage = mainPage;
                if(mainPage == activePage && started) {
                    mainPage.onStart();
                    mainPage.onResume();
                }

                // 保存参数
                savePageParams(pageId, params);
            }
        }
        return mainPage;
    }

    /**
     * Only creates the page from its saved params and calls onRestore; it does not add it to
     * pageContainer or change mainPage or currentPageId.
     */
    protected void restorePage(int pageId) {
        IPage page = createPage(pageId, getPageParams(pageId));
        page.onRestore();
    }

    /**
     * Returns true when back was handled. An open popup is dismissed first; otherwise the history
     * is stepped back. Example: history [3,7,9] drops 9 and restores 7; history [3] returns false,
     * so onBackPressed falls through to the default activity behaviour.
     */
    protected boolean handleBack() {
        boolean r = true;
        if(popupPage != null) {
            dismissCurrentPopup();
        }
        else{
            int id = popToPreviousPageId();
            if(id == -1) r = false;
            else {
                restorePage(id);
            }
        }
        return r;
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onPagesChanged() {
    }

    // showPopup
    public void showPopup(IPage page) {
        // Shows the popup with no enter animation and no exit tag.
        showPopup(page, false);
    }

    /**
     * Ignores null and the popup that is already on top. The previous active page loses its
     * lifecycle calls here because the new popup takes over.
     */
    public void showPopup(IPage page, boolean animation) {
        if(page == null || page == popupPage) return;

        if(activePage != null) {
            activePage.onPause();
            activePage.onStop();
        }

        //超过上限时移除最早的弹出页
        if(popupStack.size() >= 5) {
            // With five popups already stacked, the oldest (index 0) is closed and removed from
            // both the stack and the container first. Example: [A,B,C,D,E] plus F gives
            // [B,C,D,E,F].
            IPage p = popupStack.get(0);
            p.onPause();
            p.onStop();
            p.onClose();
            popupStack.remove(p);
            popupContainer.removeView((View) p);
        }
        // The new popup becomes both popupPage and activePage; it is started now only if the
        // activity is started, otherwise onStart will reach it.
        popupPage = page;
        activePage = popupPage;
        if(started) {
            activePage.onStart();
            activePage.onResume();
        }
        popupStack.add(page);

        final View view = (View) page;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Clickable, so taps on blank areas are taken by the popup instead of passing to the page
        // underneath.
        view.setClickable(true);
        view.setVisibility(View.VISIBLE);

        // 有动画
        if(animation) {
            // The view starts hidden and slides in from one full width to the right to zero offset
            // over 300 ms, and the listener shows it as the motion begins. The Boolean true tag
            // tells dismissPopup to slide it out and allows the swipe-back gesture.
            view.setVisibility(View.INVISIBLE);
            TranslateAnimation aniManager = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    0.f, TranslateAnimation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0);
            aniManager.setFillAfter(false);
            aniManager.setFillBefore(true);
            aniManager.setDuration(300);
            aniManager.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(aniManager);
            aniManager.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.setTag(new Boolean(true));
        }
        // A view that is already a child is removed first, since addView rejects a view that has a
        // parent.
        if(view.getParent() == popupContainer) popupContainer.removeView(view);
        popupContainer.addView(view, params);

        // The overlay becomes visible with the first popup.
        if(popupContainer.getVisibility() != View.VISIBLE) popupContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the in and out animations for the code; the out animation is kept as the view tag and
     * played by dismissPopup. Unknown codes use the built-in slide.
     */
    public void showPopup(IPage page, int anim) {
        Animation animIn = null;
        Animation animOut = null;
        switch(anim) {
            case ANIM_SLIDE_RIGHT:
                animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_right_in);
                animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_right_out);
                break;
            case ANIM_SLIDE_LEFT:
                animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_left_in);
                animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_left_out);
                break;
            case ANIM_SLIDE_BOTTOM:
                animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_bottom_in);
                animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_bottom_out);
                break;
            case ANIM_SLIDE_TOP:
                animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_top_in);
                animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animated_slide_top_out);
                break;
            case ANIM_ALPHA:
                animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha_in);
                animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_alpha_out);
                break;
        }
        if(animIn != null && animOut != null) {
            showPopup(page, animIn, animOut);
        } else {
            showPopup(page, true);
        }
    }

    /**
     * Works like showPopup(IPage, boolean) except for the entry effect. animObj may be a view
     * Animation or an Animator, and any other type plays nothing. outAnim becomes the tag. A null
     * outAnim with a non-null animObj gives Boolean true (built-in slide out). A null animObj
     * leaves the existing tag untouched.
     */
    public void showPopup(IPage page, Object animObj, Object outAnim) {
        if(page == null || page == popupPage) return;

        if(activePage != null) {
            activePage.onPause();
            activePage.onStop();
        }

        //超过上限时移除最早的弹出页
        if(popupStack.size() >= 5) {
            IPage p = popupStack.get(0);
            p.onPause();
            p.onStop();
            p.onClose();
            popupStack.remove(p);
            popupContainer.removeView((View) p);
        }
        popupPage = page;
        activePage = popupPage;
        if(started) {
            activePage.onStart();
            activePage.onResume();
        }
        popupStack.add(page);

        final View view = (View) page;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        view.setClickable(true);
        view.setVisibility(View.VISIBLE);

        // 有动画
        if(animObj != null) {
            // Any exception while starting the animation is printed and ignored; the popup is
            // still added.
            try{
                if(animObj instanceof Animation) {
                    Animation animation = (Animation) animObj;
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    view.startAnimation(animation);
                } else if(animObj instanceof Animator) {
                    // The Animator is started as given; this code does not set its target.
                    Animator animator = (Animator) animObj;
                    animator.addListener(new Animator.AnimatorListener() {


                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(outAnim != null) {
                view.setTag(outAnim);
            } else {
                view.setTag(new Boolean(true));
            }
        }
        if(view.getParent() == popupContainer) popupContainer.removeView(view);
        popupContainer.addView(view, params);

        if(popupContainer.getVisibility() != View.VISIBLE) popupContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Closes every stacked popup, but pauses and stops only the top one, because the ones under it
     * were already paused when they were covered. The main page is restarted only if a popup had
     * been active while the activity was started.
     */
    public void clearPopups() {
        if(popupPage != null) {
            popupPage.onPause();
            popupPage.onStop();
        }
        for(int i = 0; i < popupStack.size(); i++) {
            popupStack.get(i).onClose();
        }
        if(popupStack.size() > 0) {
            if(activePage != mainPage && mainPage != null && started) {
                mainPage.onStart();
                mainPage.onResume();
            }
        }
        popupContainer.removeAllViews();
        popupStack.clear();
        popupPage = null;
        activePage = mainPage;
        popupContainer.setVisibility(View.GONE);
    }

    /**
     * Acts only on pages in the stack. The page leaves the stack at once, so a repeat call is a
     * no-op and removePopup can choose the next top. Its tag picks the exit: Boolean true slides
     * it right by one width over 300 ms, an Animation or Animator is played, and each of these
     * calls removePopup when it ends. With any other tag it is removed at once.
     */
    public void dismissPopup(final IPage page) {
        if(page == null) return;
        if(popupStack.contains(page)) {
            final View view = (View) page;
            Object tag = view.getTag();
            popupStack.remove(page);
            if(tag != null && tag instanceof Boolean && ((Boolean) tag).booleanValue()) {
                TranslateAnimation aniManager = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.f, TranslateAnimation.RELATIVE_TO_SELF,
                        1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0);
                aniManager.setFillAfter(false);
                aniManager.setFillBefore(false);
                aniManager.setDuration(300);
                aniManager.setInterpolator(new DecelerateInterpolator());
                view.startAnimation(aniManager);
                aniManager.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removePopup(page);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else if(tag != null && (tag instanceof Animation || tag instanceof Animator)) { // 动画
                try{
                    if(tag instanceof Animation) {
                        Animation animation = (Animation) tag;
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                removePopup(page);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        view.startAnimation(animation);
                    } else {
                        Animator animator = (Animator) tag;
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                removePopup(page);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        animator.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                removePopup(page);
            }
        }
    }

    /**
     * Closes the page and hides its view, pausing and stopping it only if it was the top popup.
     * The view is detached on a later message-loop pass, and only if the page is not in popupStack
     * by then, so a popup shown again in the meantime keeps its view.
     */
    public void removePopup(final IPage page) {
        if(page == null) return;
        View view = (View) page;

        if(page == popupPage) {
            page.onPause();
            page.onStop();
        }
        page.onClose();

        view.clearAnimation();
        view.setVisibility(View.INVISIBLE);
        final View finalView = view;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!popupStack.contains(page)) popupContainer.removeView(finalView);
            }
        });

        // Example: stack [A,B] with B on top; dismissing B leaves [A], and A becomes active and
        // resumed. Dismissing A instead leaves [B] with B still active. An empty stack hands
        // control back to mainPage and hides the overlay.
        if(popupStack.size() == 0) {
            popupPage = null;
            if(activePage != mainPage && mainPage != null && started) {
                mainPage.onStart();
                mainPage.onResume();
            }
            activePage = mainPage;
            popupContainer.setVisibility(View.GONE);
        } else {
            if(page == popupPage) {
                activePage = popupStack.get(popupStack.size() - 1);
                popupPage = activePage;
                popupPage.onStart();
                popupPage.onResume();
            }
        }
    }

    /**
     * With no popup open, popupPage is null and never in the stack, so nothing happens.
     */
    public void dismissCurrentPopup() {
        if(popupStack.contains(popupPage)) {
            dismissPopup(popupPage);
        }
    }

    /**
     * Lifecycle calls reach only activePage; covered popups and a covered main page get none.
     */
    @Override
    protected void onResume() {
        if(activePage != null) activePage.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(activePage != null) activePage.onPause();
        super.onPause();
    }

    /**
     * started is set before forwarding and cleared after, matching the checks in openPage and
     * showPopup that start newly activated pages only while visible.
     */
    @Override
    protected void onStart() {
        started = true;
        if(activePage != null) activePage.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if(activePage != null) activePage.onStop();
        started = false;
        super.onStop();
    }

    /**
     * Only the active page is closed here; history and saved params are then cleared.
     */
    @Override
    protected void onDestroy() {
        if(activePage != null) activePage.onClose();
        clearPageHistory();
        clearPageParams();
        super.onDestroy();
    }

    /**
     * Back goes first to the active page's onBack, then to handleBack, and only if both decline to
     * the Activity default.
     */
    @Override
    public void onBackPressed() {
        boolean r = activePage != null ? activePage.onBack() : false;
        if(!r) {
            r = handleBack();
            if(!r) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Results go to the active page through onActivityResult_2 and reach the superclass only if
     * that returns false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean r = activePage != null ? activePage.onActivityResult_2(requestCode, resultCode, data) : false;
        if(!r) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A key press is consumed when the active page handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(activePage != null && true == activePage.onActivityKeyDown(keyCode, event))
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * While an active page exists, the codes 168, 169, 256 and 261 are consumed whatever the page
     * answers; with no active page every key goes to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(activePage != null && (true == activePage.onActivityKeyUp(keyCode, event) || keyCode == 168 || keyCode == 169 || keyCode == 256 ||
                keyCode == 261))
            return true;
        else
            return super.onKeyUp(keyCode, event);
    }

    // 取得历史上一页，并且指针向前移动
    public int popPageHistory() {
        // Removes and returns the last id, or -1 when the history is empty.
        int r = -1;
        int size = pageHistory.size();
        if(size >= 1) {
            r = pageHistory.get(size - 1);
            pageHistory.remove(size - 1);
        }
        return r;
    }

    /**
     * Returns the second-to-last id without changing the history, or -1 when it has fewer than two
     * entries.
     */
    public int peekPreviousPageId() {
        int backPageId = -1;
        int size = pageHistory.size();
        if(size >= 2) {
            // 第一个是前一页,size-1 是当前页面
            backPageId = pageHistory.get(size - 2);
        }
        return backPageId;
    }

    // 清空历史
    public void clearPageHistory() {
        pageHistory.clear();
    }

    // 弹出当前页，到上一页,把上一页返回出来
    public int popToPreviousPageId() {
        // Example: [2,5,8] removes 8 and returns 5, which stays as the last entry because it is
        // current again. With fewer than two entries the list is untouched and -1 is returned.
        int r = -1;
        int backPageId = -1;
        int size = pageHistory.size();
        if(size < 2) {
            return backPageId;
        }
        // 弹出当前页
        pageHistory.remove(size - 1);
        // 堆栈中前一页
        size = pageHistory.size();
        r = pageHistory.get(size - 1);
        return r;
    }

    /**
     * Moves an existing id to the end, so ids added through this method appear at most once.
     * Example: [1,2,3] plus 2 gives [1,3,2]. remove is given the int from indexOf, so it removes
     * by position, not by value.
     */
    public void pushPageHistory(int pageId) {
        // 之前已经存在的页面,需要把历史的删除
        if(pageHistory.contains(pageId)) {
            pageHistory.remove(pageHistory.indexOf(pageId));
        }
        pageHistory.add(pageId);
    }

    public void clearPageParams() {
        pageParams.clear();
    }

    public Object[] getPageParams(int pageId) {
        return pageParams.get(pageId);
    }

    /**
     * A later save for the same id replaces the earlier params, and null is stored as is.
     */
    public void savePageParams(int pageId, Object[] params) {
        pageParams.put(pageId, params);
    }

    /**
     * Overlay that holds the popups and turns a quick rightward swipe on a slide-in popup into a
     * back press.
     */
    private class PopupContainer extends FrameLayout {
        /**
         * swipeConsumed marks a gesture already taken as a swipe, so its up or cancel event is
         * intercepted too.
         */
        private boolean swipeConsumed = false;
        private long downTime = 0;
        private PointF downPoint = new PointF();

        public PopupContainer(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public PopupContainer(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PopupContainer(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();
            float x = ev.getX();
            float y = ev.getY();
            // Down records where and when the gesture began and is still passed on to the
            // children.
            if(action == MotionEvent.ACTION_DOWN) {
                // 按下
                swipeConsumed = false;
                downPoint.x = x;
                downPoint.y = y;
                downTime = System.currentTimeMillis();
            }
            else if(action == MotionEvent.ACTION_MOVE) {
                // A swipe needs more than Utils.scaleWidthPx(100) to the right, less than that
                // vertically, under 100 ms since down, and the top popup active. Example: if
                // scaleWidthPx(100) were 100, a move from (50,300) to (200,320) after 80 ms
                // qualifies.
                float distX = x - downPoint.x;
                float distY = y - downPoint.y;
                // 向右滑动，超过100 时，并且y 轴差距不大，在100 内移动
                // 时间范围在100 ms 滑动事件
                // 如果当前页面就是一个侧滑弹出页，则返回该页面
                if(distX > Utils.scaleWidthPx(100) && Math.abs(distY) < Utils.scaleWidthPx(100) && (System.currentTimeMillis() - downTime) < 100 &&
                        popupPage == activePage) {
                    boolean swipable = true;
                    // Only popups tagged Boolean true (the built-in slide) can be swiped away;
                    // those with animation tags or no tag cannot.
                    Object tag = ((View) popupPage).getTag();
                    if(tag != null && tag instanceof Boolean && ((Boolean) tag).booleanValue()) {
                        swipable = true;
                    } else {
                        swipable = false;
                    }
                    if(swipable) {
                        // The back press is posted 100 ms later through onBackPressed, so the
                        // active page's onBack still gets the first say. Returning true takes the
                        // gesture away from the children.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressed();
                            }
                        }, 100);
                        swipeConsumed = true;
                        return true;
                    }
                }
            }
            else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Up or cancel of a swallowed swipe is also kept from the children.
                if(swipeConsumed) return true;
            }
            return super.onInterceptTouchEvent(ev);
        }
    }
}
