/*
 * Runs a static page navigator with up to eight layers. siteStacks holds each layer's list of
 * BaseSite records as its back history, pageStack holds the one live page built from that list's
 * last record, and topIndex marks the visible layer. The queuing entry points act at once or,
 * while jumping is set, store a SiteJumpData record in pendingJumps. Each do* worker ends by
 * clearing the flag and calling processPendingJump, so jumps run one at a time in arrival order.
 * Animated workers hold the outgoing page until the AnimatorHolder signals its end, and Callback
 * reports each change to the host.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.garmevio.framework2.data.BackAndOpenData;
import cn.garmevio.framework2.data.BackToData;
import cn.garmevio.framework2.data.ClosePopupData;
import cn.garmevio.framework2.data.OpenAndClosePopupData;
import cn.garmevio.framework2.data.OpenData;
import cn.garmevio.framework2.data.PopupData;
import cn.garmevio.framework2.data.SiteJumpData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 框架核心，负责页面跳转管理
 */
@Deprecated
public class Framework {
    /** 页面转场动画： 无动画 */
    public static final int ANIM_NONE = 0;
    /** 页面转场动画： 右左移动 */
    public static final int ANIM_LEFT = 1;
    /** 页面转场动画： 上下移动 */
    public static final int ANIM_UP = 1 << 1;
    /** 页面转场动画： 下上移动 */
    public static final int ANIM_DOWN = 1 << 2;
    /** 页面转场动画： 透明度渐变 */
    public static final int ANIM_FADE = 1 << 3;
    /** 页面转场动画： 左右移动 */
    public static final int ANIM_RIGHT = 1 << 4;

    /** 转场动画时间 */
    public static final long SHORT_DURATION = 350;
    /**
     * Both durations are milliseconds passed to Animation.setDuration. The four slide builders use
     * SHORT_DURATION (350) and createFadeAnimation uses LONG_DURATION (600), so a fade keeps the
     * jump lock about 1.7 times as long as a slide.
     */
    public static final long LONG_DURATION = 600;

    /** 最高占层高度 */
    public static final int MAX_PAGES = 8;

    //animation builder flags: FLAG_PUSH = leaving page, FLAG_POP = entering page,
    //FLAG_REVERSE = opening, FLAG_REPLACE = closing
    protected static final int FLAG_PUSH = 1;
    /**
     * The builders only ever test FLAG_PUSH and FLAG_REVERSE. FLAG_POP and FLAG_REPLACE set bits
     * that nothing reads, so FLAG_POP | FLAG_REPLACE behaves exactly like 0, which means an
     * entering page on a closing transition.
     */
    protected static final int FLAG_POP = 1 << 1;
    /**
     * Callers combine these flags into four cases per builder: PUSH|REVERSE, POP|REVERSE,
     * PUSH|REPLACE and POP|REPLACE. The open paths (openSite, popups, openAndClose, backAndOpen)
     * pass REVERSE, and the close and back paths pass REPLACE.
     */
    protected static final int FLAG_REVERSE = 1 << 2;
    protected static final int FLAG_REPLACE = 1 << 3;

    /**
     * Each worker sets this first and clears it only when its work, including any running
     * animation, is finished. While it is true, the queuing entry points append to pendingJumps
     * instead of acting. A queuing call made by a page from setParams, onPageResult or a callback
     * during a jump is therefore deferred until that jump ends.
     */
    protected static boolean jumping = false;
    /**
     * Host hooks called synchronously from the workers; each call is skipped while callback is
     * null. onTransitionState(true) and onTransitionState(false) bracket each animated step, and
     * the false call comes from the animation end just before the next queued jump starts.
     */
    public static interface Callback {
        void onStackCleared();
        void onPageRemoved(BasePage page);
        /**
         * popIndex is -1 when a page has just been made for a new site record (and in
         * restoreState), and 0 when a close or back step brings an existing or rebuilt page to the
         * top.
         */
        void onPageChanged(BasePage page, int popIndex);
        void onTransitionState(boolean isStart);
    }
    //==============================还没处理的工作
    //跳转命令
    public static ArrayList<SiteJumpData> pendingJumps = new ArrayList<SiteJumpData>();
    //==============================占层管理
    public static ArrayList<BaseSite>[] siteStacks = new ArrayList[MAX_PAGES];
    /**
     * Holds one live page per layer, indexed 0 to MAX_PAGES - 1 in parallel with siteStacks, whose
     * list at the same index was used to build that page. Slots above topIndex are nulled when
     * layers close. A slot is briefly null while its outgoing page is held outside the array for
     * an animation.
     */
    public static IPage[] pageStack = new IPage[MAX_PAGES];
    /**
     * Index of the visible layer, starting at 0. doOpenPopup never raises it past MAX_PAGES - 1 =
     * 7, and a close step lowers it to topIndex - count.
     */
    public static int topIndex = 0;
    //==============================回调
    public static Callback callback = null;

    /**
     * All state and behaviour are static and shared, so every caller of these methods works on the
     * same single stack.
     */
    protected Framework() {}

    //====================================工具
    /**
     * 查找某一类型的页面
     */
    public static IPage findPage(Class<? extends IPage> clazz) {
        // Scans layers from topIndex down to 0 and returns the highest live page whose class is
        // clazz or a subclass of it, or null if none matches. Slots above topIndex are never
        // examined.
        if(clazz != null) {
            for(int i = topIndex; i >= 0; i--) {
                IPage page = pageStack[i];
                if(page != null && clazz.isAssignableFrom(page.getClass())) {
                    return page;
                }
            }
            return null;
        }
        else {
            // A null class means no filter, so the topmost live page is returned.
            return getCurrentPage();
        }
    }

    /**
     * Returns the highest non-null page at or below topIndex, or null if every slot is empty.
     * Animated open and close steps refill the top slot before their animation starts, so during a
     * transition this already returns the incoming or revealed page.
     */
    public static IPage getCurrentPage() {
        for(int i = topIndex; i >= 0; i--) {
            IPage page = pageStack[i];
            if(page != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * Builds a 350 ms X-axis slide measured in fractions of the view's own width; FLAG_PUSH
     * selects the leaving page and FLAG_REVERSE the opening direction. Example: FLAG_PUSH |
     * FLAG_REVERSE gives 0 to -1, so a 1080 px wide page ends 1080 px to the left. FLAG_POP |
     * FLAG_REVERSE gives 1 to 0, entering from the right; together these two make the ANIM_LEFT
     * opening.
     */
    protected static TranslateAnimation slideInHorizontal(int flag) {
        float from;
        float to;

        //leaving page
        if((flag & FLAG_PUSH) != 0) {
            //opening: move out to the left
            if((flag & FLAG_REVERSE) != 0) {
                from = 0;
                to = -1;
            }
            //closing: move out to the right
            else {
                from = 0;
                to = 1;
            }
        }
        //entering page
        else {
            //opening: come in from the right
            if((flag & FLAG_REVERSE) != 0) {
                from = 1;
                to = 0;
            }
            //closing: come in from the left
            else {
                from = -1;
                to = 0;
            }
        }

        // RELATIVE_TO_SELF makes from and to multiples of the animated view's own size, so the
        // same fractions work for any page width. The Y pair stays 0 for a purely horizontal move.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, from,
                Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        animation.setDuration(SHORT_DURATION);
        return animation;
    }

    /**
     * Mirror of slideInHorizontal with every direction reversed. With FLAG_PUSH | FLAG_REVERSE the
     * leaving page goes 0 to 1 (off to the right), and with FLAG_POP | FLAG_REVERSE the entering
     * page comes -1 to 0 (from the left); ANIM_RIGHT uses this pair when opening.
     */
    protected static TranslateAnimation slideOutHorizontal(int flag) {
        float from;
        float to;

        //leaving page
        if((flag & FLAG_PUSH) != 0) {
            //opening: move out to the right
            if((flag & FLAG_REVERSE) != 0) {
                from = 0;
                to = 1;
            }
            //closing: move out to the left
            else {
                from = 0;
                to = -1;
            }
        }
        //entering page
        else {
            //opening: come in from the left
            if((flag & FLAG_REVERSE) != 0) {
                from = -1;
                to = 0;
            }
            //closing: come in from the right
            else {
                from = 1;
                to = 0;
            }
        }

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, from,
                Animation.RELATIVE_TO_SELF, to,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        animation.setDuration(SHORT_DURATION);
        return animation;
    }

    /**
     * Same four cases on the Y axis, measured in fractions of the view's own height. Opening moves
     * the leaving page 0 to 1 (down) and brings the entering page -1 to 0 (from above); closing
     * reverses both, 0 to -1 and 1 to 0.
     */
    protected static TranslateAnimation slideInVertical(int flag) {
        float from;
        float to;

        //leaving page
        if((flag & FLAG_PUSH) != 0) {
            //opening: move out downwards
            if((flag & FLAG_REVERSE) != 0) {
                from = 0;
                to = 1;
            }
            //closing: move out upwards
            else {
                from = 0;
                to = -1;
            }
        }
        //entering page
        else {
            //opening: come in from the top
            if((flag & FLAG_REVERSE) != 0) {
                from = -1;
                to = 0;
            }
            //closing: come in from the bottom
            else {
                from = 1;
                to = 0;
            }
        }

        // The X pair is 0 here so the page moves only vertically; positive Y fractions point
        // downward in Android view coordinates.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from,
                Animation.RELATIVE_TO_SELF, to
        );
        animation.setDuration(SHORT_DURATION);
        return animation;
    }

    /**
     * Vertical mirror of slideInVertical. Opening moves the leaving page 0 to -1 (up) and the
     * entering page 1 to 0 (from below), the pair ANIM_DOWN uses; closing with FLAG_PUSH alone
     * moves the page 0 to 1 (down).
     */
    protected static TranslateAnimation slideOutVertical(int flag) {
        float from;
        float to;

        //leaving page
        if((flag & FLAG_PUSH) != 0) {
            //opening: move out upwards
            if((flag & FLAG_REVERSE) != 0) {
                from = 0;
                to = -1;
            }
            //closing: move out downwards
            else {
                from = 0;
                to = 1;
            }
        }
        //entering page
        else {
            //opening: come in from the bottom
            if((flag & FLAG_REVERSE) != 0) {
                from = 1;
                to = 0;
            }
            //closing: come in from the top
            else {
                from = -1;
                to = 0;
            }
        }

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from,
                Animation.RELATIVE_TO_SELF, to
        );
        animation.setDuration(SHORT_DURATION);
        return animation;
    }

    /**
     * Returns a 600 ms alpha animation for only two of the four cases. A leaving page on a close
     * (FLAG_PUSH without FLAG_REVERSE) fades 1 to 0, and an entering page on an open (FLAG_REVERSE
     * without FLAG_PUSH) fades 0 to 1. Any other combination, such as FLAG_PUSH | FLAG_REVERSE,
     * yields null, and the fade callers pass null for the page that is not meant to fade.
     */
    protected static AlphaAnimation createFadeAnimation(int flag) {
        AlphaAnimation animation = null;

        //leaving page fades out when closing
        if((flag & FLAG_PUSH) != 0) {
            if((flag & FLAG_REVERSE) == 0){
                animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(LONG_DURATION);
            }
        }
        //entering page fades in when opening
        else {
            if((flag & FLAG_REVERSE) != 0){
                animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(LONG_DURATION);
            }
        }

        // playTransition treats a null result as "leave this view unanimated".
        return animation;
    }

    /**
     * Starts up to two view animations and reports the start and end of the whole transition
     * through one AnimatorListener. Only one animation carries the Android listener: the new
     * page's if both it and its view exist, otherwise the old page's; the other animation's end is
     * not awaited. All callers here either pair two slides of equal 350 ms duration or animate a
     * single side, so the tracked end also marks the end of the other animation.
     */
    protected static void playTransition(View oldView, Animation oldAnimation, View newView, Animation newAnimation, final AnimatorHolder.AnimatorListener listener) {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onStart();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        if(newAnimation != null && newView != null) {
            newAnimation.setAnimationListener(animationListener);
        }
        else if(oldAnimation != null && oldView != null) {
            oldAnimation.setAnimationListener(animationListener);
        }
        else {
            // With no runnable animation on either side nothing is started, and onEnd runs
            // synchronously inside this call. The caller's completion code (closing the old page,
            // clearing jumping, starting the next queued jump) therefore runs before doAnimation
            // returns.
            animationListener.onAnimationEnd(null);
        }

        if(oldAnimation != null && oldView != null) {
            oldView.startAnimation(oldAnimation);
        }
        if(newAnimation != null && newView != null) {
            newView.startAnimation(newAnimation);
        }
    }

    //===================================跳转动作
    protected static void openSite(final Context context, boolean clearStack, final Class<? extends BaseSite> clazz, HashMap<String, Object> param, AnimatorHolder holder) {
        // Queuing entry for the open step. While a jump runs, the request is stored as OpenData
        // and later replayed by processPendingJump through doOpenSite; otherwise it runs now. A
        // null holder means no animation.
        if(jumping) {
            pendingJumps.add(new OpenData(context, clearStack, clazz, param, holder));
        }
        else {
            doOpenSite(context, clearStack, clazz, param, holder);
        }
    }

    /**
     * Replaces the visible page of the current layer with a new page for clazz and appends the new
     * site record to that layer's list, so a later back step can rebuild the previous page. With
     * clearStack every layer is emptied first and the new page lands at layer 0. With a holder,
     * the old page leaves its slot but stays open until the animation ends; without one, the whole
     * job goes to resetAndOpenSite.
     */
    protected static void doOpenSite(final Context context, boolean clearStack, final Class<? extends BaseSite> clazz, HashMap<String, Object> param, AnimatorHolder holder) {
        jumping = true;

        //check params
        if(context == null)  {
            // A null context drops the request, but the lock is still released and the next queued
            // jump still runs, so later jumps are not blocked.
            jumping = false;
            processPendingJump();
            return;
        }

        if(holder == null) {
            jumping = false;
            // jumping is cleared first because resetAndOpenSite sets it again itself and, at its
            // end, clears it and advances the queue.
            resetAndOpenSite(context, clearStack, clazz, param);
        }
        else {
            if(callback != null) callback.onTransitionState(true);
            //==================get old page
            final IPage oldPage = pageStack[topIndex];

            //==================clear stack
            //set top to null for not pop
            pageStack[topIndex] = null;
            //clear
            if(clearStack) {
                // Walks every layer from the top down to 0. oldPage's slot was already nulled and
                // the identity check skips it again, so the outgoing page is closed only later in
                // onEnd, while all pages beneath it are closed, uncached and reported as removed
                // at once.
                for(int i = topIndex; i >= 0; i--) {
                    IPage page = pageStack[i];
                    if(page != null && page != oldPage) {
                        page.onClose();
                        FileCacheMgr.deletePageCache(page);
                        if(callback != null) callback.onPageRemoved(page);
                    }
                    pageStack[i] = null;
                    ArrayList<BaseSite> sites = siteStacks[i];
                    if(sites != null) {
                        sites.clear();
                    }
                }
                //reset top
                topIndex = 0;
                // Runs after the per-page deletes, with topIndex already 0; the new record then
                // goes into layer 0's list, which the loop has just cleared.
                FileCacheMgr.deleteAllCache();
            }

            //==================new page
            if(siteStacks[topIndex] == null) siteStacks[topIndex] = new ArrayList<BaseSite>();
            BaseSite site = BaseSite.createSite(clazz);
            site.params = param;
            // Appending rather than replacing keeps earlier records of this layer as history.
            // Example: opening B over A without clearStack leaves the layer holding [A, B], with
            // only B having a live page.
            siteStacks[topIndex].add(site);
            IPage page = site.makePage(context);
            pageStack[topIndex] = page;
            // Hosts see the page, with popIndex -1 for a newly made page, before setParams gives
            // it the parameters. Every page-creating path in this class uses this same order.
            if(callback != null) callback.onPageChanged(page, -1);
            page.setParams(param);

            //==================show new page and remove old page
            holder.doAnimation(oldPage, page, new AnimatorHolder.AnimatorListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    // Runs when the tracked animation finishes, or at once if none could run. Only
                    // now is the old page closed and its cache deleted; then the transition end is
                    // reported and the lock is released before the next queued jump starts.
                    if(oldPage != null) {
                        oldPage.clearAnimation();
                        oldPage.onClose();
                        FileCacheMgr.deletePageCache(oldPage);
                        if(callback != null) callback.onPageRemoved(oldPage);
                    }
                    if(callback != null) callback.onTransitionState(false);
                    jumping = false;
                    processPendingJump();
                }
            });
        }
    }

    /**
     * Maps an ANIM_* code to an AnimatorHolder for openSite. The switch matches exact values, so a
     * combined value such as ANIM_LEFT | ANIM_FADE (9) falls to default and opens without
     * animation, just like ANIM_NONE.
     */
    protected static void openSiteWithAnim(final Context context, boolean clearStack, final Class<? extends BaseSite> clazz, HashMap<String, Object> param, int anim) {
        switch (anim) {
            case ANIM_NONE:
                openSite(context, clearStack, clazz, param, null);
                break;
            case ANIM_LEFT:
                openSite(context, clearStack, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_LEFT: the old page slides 0 to -1 (out to the left) while the new
                        // one slides 1 to 0 (in from the right), both over 350 ms.
                        playTransition(oldView, slideInHorizontal(FLAG_PUSH | FLAG_REVERSE), newView, slideInHorizontal(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_RIGHT:
                openSite(context, clearStack, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_RIGHT: mirror of ANIM_LEFT. The old page leaves to the right (0 to
                        // 1) and the new page enters from the left (-1 to 0).
                        playTransition(oldView, slideOutHorizontal(FLAG_PUSH | FLAG_REVERSE), newView, slideOutHorizontal(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_UP:
                openSite(context, clearStack, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_UP: the old page moves down out of view (0 to 1) as the new page
                        // drops in from above (-1 to 0).
                        playTransition(oldView, slideInVertical(FLAG_PUSH | FLAG_REVERSE), newView, slideInVertical(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_DOWN:
                openSite(context, clearStack, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_DOWN: the old page moves up (0 to -1) while the new page rises from
                        // below (1 to 0).
                        playTransition(oldView, slideOutVertical(FLAG_PUSH | FLAG_REVERSE), newView, slideOutVertical(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_FADE:
                openSite(context, clearStack, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_FADE: only the new page animates, fading 0 to 1 over 600 ms above
                        // the still old page, which is closed when the fade ends.
                        playTransition(oldView, null, newView, createFadeAnimation(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            default:
                openSite(context, clearStack, clazz, param, null);
                break;
        }
    }

    /**
     * Non-animated form of doOpenSite. It closes either all layers (clearStack) or just the
     * current layer's page, then appends a new record to the current layer and shows its page, all
     * synchronously. It does not check jumping and acts immediately; the queued paths reach it
     * through doOpenSite and openAndCloseNoHolder after they release the lock.
     */
    protected static void resetAndOpenSite(final Context context, boolean clearStack, final Class<? extends BaseSite> clazz, HashMap<String, Object> param) {
        jumping = true;

        //check params
        if(context == null) {
            jumping = false;
            processPendingJump();
            return;
        }

        if(clearStack) {
            for(int i = topIndex; i >= 0; i--) {
                IPage page = pageStack[i];
                if(page != null){
                    page.onClose();
                    FileCacheMgr.deletePageCache(page);
                }

                pageStack[i] = null;
                ArrayList<BaseSite> sites = siteStacks[i];
                if(sites != null) {
                    sites.clear();
                }
            }
            // Unlike the animated path, the closed pages are reported once through onStackCleared
            // rather than one onPageRemoved each, and the per-page cache deletes are followed by
            // deleteAllCache.
            if(callback != null) callback.onStackCleared();
            topIndex = 0;
            FileCacheMgr.deleteAllCache();
        }
        else {
            // Without clearStack only the visible page is closed. The layer's site list is kept,
            // so the new record follows the old one and a back step can rebuild the old page.
            IPage page = pageStack[topIndex];
            if(page != null) {
                page.onClose();
                FileCacheMgr.deletePageCache(page);
            }
            pageStack[topIndex] = null;
            // onStackCleared is sent even though only one page was closed, so hosts get it on both
            // branches before the new page's onPageChanged.
            if(callback != null) callback.onStackCleared();
        }

        //==================new page
        if(null == siteStacks[topIndex]) siteStacks[topIndex] = new ArrayList<BaseSite>();
        BaseSite site = BaseSite.createSite(clazz);
        site.params = param;
        siteStacks[topIndex].add(site);
        IPage page = site.makePage(context);
        pageStack[topIndex] = page;
        if(callback != null) callback.onPageChanged(page, -1);
        page.setParams(param);

        jumping = false;
        processPendingJump();
    }

    /**
     * Non-animated, non-clearing open in the current layer, queued like any other openSite call.
     */
    protected static void openNew(Context context, Class<? extends BaseSite> clazz, HashMap<String, Object> param) {
        openSite(context, false, clazz, param, null);
    }

    /**
     * Queuing entry for pushing a new layer; while a jump runs it is stored as PopupData.
     */
    protected static void openPopup(final Context context, final Class<? extends BaseSite> clazz, HashMap<String, Object> param, AnimatorHolder holder) {
        if(jumping) {
            pendingJumps.add(new PopupData(context, clazz, param, holder));
        }
        else {
            doOpenPopup(context, clazz, param, holder);
        }
    }

    /**
     * Pushes one layer: the new page goes to topIndex + 1 while the old page stays live, not
     * closed, in the layer below, so closing the popup later reveals it without a rebuild.
     * onTransitionState brackets the step even without a holder; in that case the end runs
     * synchronously.
     */
    protected static void doOpenPopup(final Context context, final Class<? extends BaseSite> clazz, HashMap<String, Object> param, AnimatorHolder holder) {
        jumping = true;

        if(context == null || topIndex >= MAX_PAGES - 1) {
            // Refuses at the top layer. With MAX_PAGES 8 the highest index is 7, so at topIndex 7,
            // or with no context, the request is dropped and the queue advances.
            jumping = false;
            processPendingJump();
            return;
        }

        if(callback != null) callback.onTransitionState(true);
        //==================get old page
        final IPage oldPage = pageStack[topIndex];

        //==================new page
        topIndex++;
        //recycle
        IPage page = pageStack[topIndex];
        // Any page still sitting in the slot being entered is closed and uncached before that slot
        // is reused.
        if(page != null) {
            page.onClose();
            FileCacheMgr.deletePageCache(page);
        }
        pageStack[topIndex] = null;
        //new page
        if(siteStacks[topIndex] == null) siteStacks[topIndex] = new ArrayList<BaseSite>();
        BaseSite site = BaseSite.createSite(clazz);
        site.params = param;
        siteStacks[topIndex].add(site);
        IPage newPage = site.makePage(context);
        pageStack[topIndex] = newPage;
        if(callback != null) callback.onPageChanged(newPage, -1);
        newPage.setParams(param);

        //==================show new page and remove old page
        AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // The old page only stops animating and is reported as removed. It is not closed
                // or uncached, because it remains the live page of the layer below and returns
                // when this popup closes.
                if(oldPage != null) {
                    oldPage.clearAnimation();
                    if(callback != null) callback.onPageRemoved(oldPage);
                }
                if(callback != null) callback.onTransitionState(false);
                jumping = false;
                processPendingJump();
            }
        };

        if(holder != null) {
            holder.doAnimation(oldPage, newPage, listener);
        }
        else {
            // With no holder the listener end runs immediately, so the lock is released and the
            // next queued jump starts inside this call.
            listener.onEnd();
        }
    }

    /**
     * Uses the same ANIM_* codes as openSiteWithAnim, but only the new popup page is animated; the
     * page beneath stays still because it is not being closed.
     */
    protected static void openPopupWithAnim(final Context context, final Class<? extends BaseSite> clazz, HashMap<String, Object> param, int anim) {
        switch (anim) {
            case ANIM_NONE:
                openPopup(context, clazz, param, null);
                break;
            case ANIM_LEFT:
                openPopup(context, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_LEFT: the popup slides in from the right (1 to 0).
                        playTransition(oldView, null, newView, slideInHorizontal(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_RIGHT:
                openPopup(context, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_RIGHT: the popup slides in from the left (-1 to 0).
                        playTransition(oldView, null, newView, slideOutHorizontal(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_UP:
                openPopup(context, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_UP: the popup drops in from above (-1 to 0).
                        playTransition(oldView, null, newView, slideInVertical(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_DOWN:
                openPopup(context, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_DOWN: the popup rises from below (1 to 0).
                        playTransition(oldView, null, newView, slideOutVertical(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_FADE:
                openPopup(context, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_FADE: the popup fades in from 0 to 1 over 600 ms.
                        playTransition(oldView, null, newView, createFadeAnimation(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            default:
                openPopup(context, clazz, param, null);
                break;
        }
    }

    /**
     * Closes exactly the top layer with the given animation; param reaches the revealed page
     * through onPageResult.
     */
    protected static void closePopup(Context context, HashMap<String, Object> param, int anim) {
        closePopupWithAnim(context, param, 1, anim);
    }

    /**
     * Closes the top layer without animation; through doClosePopup this ends in doClosePages.
     */
    protected static void closeOne(Context context, HashMap<String, Object> param) {
        closePopupWithHolder(context, param, 1, null);
    }

    /**
     * Queuing entry for closing count layers; while a jump runs it is stored as ClosePopupData. A
     * count of 0 or less means every layer above 0.
     */
    protected static void closePopupWithHolder(Context context, HashMap<String, Object> param, int count, AnimatorHolder holder) {
        if(jumping) {
            pendingJumps.add(new ClosePopupData(context, param, count, holder));
        }
        else {
            doClosePopup(context, param, count, holder);
        }
    }

    /**
     * Removes the top count layers and returns to the layer below them. The topmost page is held
     * for the exit animation, the layers in between are closed at once, and the revealed page gets
     * onPageResult with the closed top record's siteId and param. Without a holder the work goes
     * to doClosePages.
     */
    protected static void doClosePopup(Context context, HashMap<String, Object> param, int count, AnimatorHolder holder) {
        jumping = true;

        //check params
        if(context == null || topIndex <= 0 || topIndex < count) {
            // The request is dropped with no context, no layer above 0, or fewer layers than
            // count. Example: at topIndex 2, a count of 3 does nothing, while a count of 2 returns
            // to layer 0.
            jumping = false;
            processPendingJump();
            return;
        }

        // A non-positive count, which passes the check above, means close everything above layer
        // 0. Example: topIndex 3 with count 0 becomes count 3 and stopIndex 0.
        if(count <= 0) count = topIndex;
        if(holder == null) {
            jumping = false;
            doClosePages(context, param, count);
            return;
        }

        if(callback != null) callback.onTransitionState(true);
        //==================get old page
        final IPage oldPage = pageStack[topIndex];

        //==================clear stack
        //set top to null for not pop
        pageStack[topIndex] = null;

        //recycle top index
        ArrayList<BaseSite> sites = siteStacks[topIndex];
        // The result id is the siteId of the top layer's last record. It is read before that list
        // is cleared, and the list must be non-empty here.
        int extra = sites.get(sites.size() - 1).siteId;
        sites.clear();

        //recycle under
        int stopIndex = topIndex - count;
        // Closes only the layers strictly between the top and stopIndex; the top page is closed in
        // onEnd and the page at stopIndex survives. Example: topIndex 3 with count 2 gives
        // stopIndex 1, so layer 2 closes here, layer 3 animates out and layer 1 is shown.
        for(int i = topIndex - 1; i > stopIndex; i--) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onClose();
                FileCacheMgr.deletePageCache(page);
                if(callback != null) callback.onPageRemoved(page);
            }
            pageStack[i] = null;
            sites = siteStacks[i];
            if(sites != null) {
                sites.clear();
            }
        }
        topIndex = stopIndex;

        //prepare show page
        final IPage newPage = pageStack[topIndex];
        // The revealed page is the live page that doOpenPopup left under the popups. It is
        // reported with popIndex 0 and receives the result before the exit animation starts.
        if(newPage != null) {
            if(callback != null) callback.onPageChanged(newPage, 0);
            newPage.onPageResult(extra, param);
        }
        //==================remove old page and show new page
        holder.doAnimation(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // The top page is closed only after its exit animation; its site list was already
                // cleared above.
                if(oldPage != null) {
                    oldPage.clearAnimation();
                    oldPage.onClose();
                    FileCacheMgr.deletePageCache(oldPage);
                    if(callback != null) callback.onPageRemoved(oldPage);
                }
                if(callback != null) callback.onTransitionState(false);
                jumping = false;
                processPendingJump();
            }
        });
    }

    /**
     * Each ANIM_* code here animates only the leaving top page, reversing the motion the same code
     * gives a popup on opening. Example: a popup opened and closed with ANIM_LEFT enters from the
     * right and leaves to the right. The page beneath is already in place and is not animated.
     */
    protected static void closePopupWithAnim(Context context, HashMap<String, Object> param, int count, int anim) {
        switch (anim) {
            case ANIM_NONE:
                closePopupWithHolder(context, param, count, null);
                break;
            case ANIM_LEFT:
                closePopupWithHolder(context, param, count, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_LEFT: the top page slides 0 to 1, out to the right.
                        playTransition(oldView, slideInHorizontal(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                    }
                });
                break;
            case ANIM_RIGHT:
                closePopupWithHolder(context, param, count, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_RIGHT: the top page slides 0 to -1, out to the left.
                        playTransition(oldView, slideOutHorizontal(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                    }
                });
                break;
            case ANIM_UP:
                closePopupWithHolder(context, param, count, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_UP: the top page slides 0 to -1, upward.
                        playTransition(oldView, slideInVertical(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                    }
                });
                break;
            case ANIM_DOWN:
                closePopupWithHolder(context, param, count, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_DOWN: the top page slides 0 to 1, downward.
                        playTransition(oldView, slideOutVertical(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                    }
                });
                break;
            case ANIM_FADE:
                closePopupWithHolder(context, param, count, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        // ANIM_FADE: the top page fades from 1 to 0 over 600 ms.
                        playTransition(oldView, createFadeAnimation(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                    }
                });
                break;
            default:
                closePopupWithHolder(context, param, count, null);
                break;
        }
    }

    /**
     * Synchronous form of the layer close, with the same checks and count rule as doClosePopup.
     * Every removed page, the top one included, is closed and uncached at once, and a single
     * onStackCleared replaces the per-page onPageRemoved calls. It does not check jumping.
     */
    protected static void doClosePages(Context context, HashMap<String, Object> param, int count) {
        jumping = true;

        //check params
        if(context == null || topIndex <= 0 || topIndex < count) {
            jumping = false;
            processPendingJump();
            return;
        }

        //==================clear stack
        if(count <= 0) count = topIndex;
        //recycle top index
        ArrayList<BaseSite> sites = siteStacks[topIndex];
        // Read before the loop because the loop clears this list; the revealed page later receives
        // it as the result id.
        final int extra = sites.get(sites.size() - 1).siteId;

        //recycle under
        int stopIndex = topIndex - count;
        // Starts at topIndex itself and stops above stopIndex. Example: topIndex 2 with count 1
        // removes only layer 2.
        for(int i = topIndex; i > stopIndex; i--) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onClose();
                FileCacheMgr.deletePageCache(page);
            }
            pageStack[i] = null;
            sites = siteStacks[i];
            if(sites != null) {
                sites.clear();
            }
        }
        if(callback != null) callback.onStackCleared();
        topIndex = stopIndex;

        //==================show new page
        IPage newPage = pageStack[topIndex];
        // If the revealed slot is empty no result is delivered, but topIndex has still dropped to
        // stopIndex.
        if(newPage != null) {
            if(callback != null) callback.onPageChanged(newPage, 0);
            newPage.onPageResult(extra, param);
        }
        jumping = false;
        processPendingJump();
    }

    /**
     * Closes count layers and replaces the live page of the layer beneath them with a new page for
     * clazz, appending its record to that layer's list. Example: at topIndex 2 with count 1, layer
     * 2 animates out, layer 1's page is closed at once, layer 1's list [A] becomes [A, N], and N
     * is shown at topIndex 1. clearStack turns this into doOpenSite with clearStack, and no holder
     * sends it to openAndCloseNoHolder.
     */
    protected static void doOpenAndClose(final Context context, boolean clearStack, int count, final Class<? extends BaseSite> clazz, HashMap<String, Object> param, AnimatorHolder holder) {
        jumping = true;

        //check params
        if(context == null || topIndex <= 0 || topIndex < count) {
            // At layer 0 or with no context, it falls back to a plain doOpenSite when topIndex >=
            // count. Example: topIndex 0 with count 0 replaces the base page, while topIndex 0
            // with count 1, as openAndCloseTop sends, is dropped. doOpenSite itself drops a
            // null-context request.
            if(topIndex >= count) {
                jumping = false;
                doOpenSite(context, clearStack, clazz, param, holder);
                return;
            }
            jumping = false;
            processPendingJump();
            return;
        }

        if(clearStack) {
            jumping = false;
            doOpenSite(context, clearStack, clazz, param, holder);
            return;
        }

        // A non-positive count closes everything above layer 0 and replaces layer 0's page.
        if(count <= 0) count = topIndex;

        if(holder == null) {
            jumping = false;
            openAndCloseNoHolder(context, clearStack, count, clazz, param);
            return;
        }

        if(callback != null) callback.onTransitionState(true);
        //==================get old page
        final IPage oldPage = pageStack[topIndex];

        //==================clear stack
        //set top to null for not pop
        pageStack[topIndex] = null;

        //recycle under
        int stopIndex = topIndex - count;
        // Unlike doClosePopup, this loop includes stopIndex, because that layer's page is replaced
        // by the new one. oldPage's slot was nulled above, so it is skipped here and closed in
        // onEnd.
        for(int i = topIndex; i >= stopIndex; i--) {
            IPage page = pageStack[i];
            if(page != null && page != oldPage) {
                page.onClose();
                FileCacheMgr.deletePageCache(page);
                if(callback != null) callback.onPageRemoved(page);
            }
            pageStack[i] = null;
            // Site lists are cleared only above stopIndex; the list at stopIndex keeps its history
            // and receives the new record below.
            if(i > stopIndex) {
                ArrayList<BaseSite> sites = siteStacks[i];
                if(sites != null) {
                    sites.clear();
                }
            }
        }
        topIndex = stopIndex;

        if(siteStacks[topIndex] == null) siteStacks[topIndex] = new ArrayList<BaseSite>();
        BaseSite site = BaseSite.createSite(clazz);
        site.params = param;
        siteStacks[topIndex].add(site);
        IPage page = site.makePage(context);
        pageStack[topIndex] = page;
        if(callback != null) callback.onPageChanged(page, -1);
        page.setParams(param);

        //==================remove old page and show new page
        holder.doAnimation(oldPage, page, new AnimatorHolder.AnimatorListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                if(oldPage != null) {
                    oldPage.clearAnimation();
                    oldPage.onClose();
                    FileCacheMgr.deletePageCache(oldPage);
                    if(callback != null) callback.onPageRemoved(oldPage);
                }
                if(callback != null) callback.onTransitionState(false);
                jumping = false;
                processPendingJump();
            }
        });
    }

    /**
     * Queuing entry; while a jump runs it is stored as OpenAndClosePopupData.
     */
    protected static void openAndClose(Context context, boolean clearStack, int count, Class<? extends BaseSite> clazz, HashMap<String, Object> param, AnimatorHolder holder) {
        if(jumping) {
            pendingJumps.add(new OpenAndClosePopupData(context, clearStack, count, clazz, param, holder));
        }
        else {
            doOpenAndClose(context, clearStack, count, clazz, param, holder);
        }
    }

    /**
     * Same code-to-animation mapping as openSiteWithAnim: both pages slide for the four directions
     * and only the new page fades for ANIM_FADE. Unknown or combined codes mean no animation.
     */
    protected static void openAndCloseWithAnim(Context context, boolean clearStack, int count, Class<? extends BaseSite> clazz, HashMap<String, Object> param, int anim) {
        switch (anim) {
            case ANIM_NONE:
                openAndClose(context, clearStack, count, clazz, param, null);
                break;
            case ANIM_LEFT:
                openAndClose(context, clearStack, count, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, slideInHorizontal(FLAG_PUSH | FLAG_REVERSE), newView, slideInHorizontal(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_RIGHT:
                openAndClose(context, clearStack, count, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, slideOutHorizontal(FLAG_PUSH | FLAG_REVERSE), newView, slideOutHorizontal(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_UP:
                openAndClose(context, clearStack, count, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, slideInVertical(FLAG_PUSH | FLAG_REVERSE), newView, slideInVertical(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_DOWN:
                openAndClose(context, clearStack, count, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, slideOutVertical(FLAG_PUSH | FLAG_REVERSE), newView, slideOutVertical(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_FADE:
                openAndClose(context, clearStack, count, clazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, null, newView, createFadeAnimation(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            default:
                openAndClose(context, clearStack, count, clazz, param, null);
                break;
        }
    }

    /**
     * Replaces the page under the top layer (count 1) using the given animation.
     */
    protected static void openAndCloseTopWithAnim(Context context, boolean clearStack, Class<? extends BaseSite> clazz, HashMap<String, Object> param, int anim) {
        openAndCloseWithAnim(context, clearStack, 1, clazz, param, anim);
    }

    /**
     * Synchronous form of doOpenAndClose, with the same checks and fallbacks, here to
     * resetAndOpenSite. Pages from topIndex down to stopIndex are closed at once, one
     * onStackCleared is sent, and the new record is appended to the kept list at stopIndex.
     */
    protected static void openAndCloseNoHolder(final Context context, boolean clearStack, int count, final Class<? extends BaseSite> clazz, HashMap<String, Object> param) {
        jumping = true;

        //check params
        if(context == null || topIndex <= 0 || topIndex < count) {
            if(topIndex >= count) {
                jumping = false;
                resetAndOpenSite(context, clearStack, clazz, param);
                return;
            }

            jumping = false;
            processPendingJump();
            return;
        }

        if(clearStack) {
            jumping = false;
            resetAndOpenSite(context, clearStack, clazz, param);
            return;
        }

        if(count <= 0) count = topIndex;

        //==================clear stack
        //recycle under
        int stopIndex = topIndex - count;
        // Includes both the top page and the page at stopIndex; none is held back because nothing
        // animates.
        for(int i = topIndex; i >= stopIndex; i--) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onClose();
                FileCacheMgr.deletePageCache(page);
            }
            pageStack[i] = null;
            if(i > stopIndex) {
                ArrayList<BaseSite> sites = siteStacks[i];
                if(sites != null) {
                    sites.clear();
                }
            }
        }
        if(callback != null) callback.onStackCleared();
        topIndex = stopIndex;

        //==================new page
        if(siteStacks[topIndex] == null) siteStacks[topIndex] = new ArrayList<BaseSite>();
        BaseSite site = BaseSite.createSite(clazz);
        site.params = param;
        siteStacks[topIndex].add(site);
        IPage page = site.makePage(context);
        pageStack[topIndex] = page;
        if(callback != null) callback.onPageChanged(page, -1);
        page.setParams(param);

        jumping = false;
        processPendingJump();
    }

    /**
     * Non-animated count-1 variant. At topIndex 0 the request is dropped by doOpenAndClose's
     * check.
     */
    protected static void openAndCloseTop(Context context, boolean clearStack, Class<? extends BaseSite> clazz, HashMap<String, Object> param) {
        openAndClose(context, clearStack, 1, clazz, param, null);
    }

    /**
     * Same as openAndCloseTop with clearStack fixed to false.
     */
    protected static void openTop(Context context, Class<? extends BaseSite> clazz, HashMap<String, Object> param) {
        openAndCloseTop(context, false, clazz, param);
    }

    /**
     * Steps back one record (null class) with the given animation; findPreviousSite decides the
     * target.
     */
    protected static void backTo(Context context, HashMap<String, Object> param, int anim) {
        backToWithAnim(context, null, param, anim);
    }

    /**
     * Queues a non-animated back step with a null class, which findPreviousSite resolves to the
     * previous record rather than to layer 0.
     */
    protected static void backToTop(Context context, HashMap<String, Object> param) {
        queueBackTo(context, null, param, null);
    }

    /**
     * 查找跳转页面到页面
     */
    public static int[] findSite(Class<? extends BaseSite> clazz) {
        // Finds the newest record of exactly clazz. Layers are scanned from topIndex down and each
        // list from its end, so the first hit is the one nearest the top. Returns {layer,
        // position}, {-1, -1} when nothing matches, and null when clazz is null.
        int[] idx = null;
        if(clazz != null) {
            idx = new int[]{-1, -1};

            for(int i = topIndex; i >= 0; i--) {
                ArrayList<BaseSite> sites = siteStacks[i];
                if(sites != null) {
                    for(int j = sites.size() - 1; j >= 0; j--) {
                        BaseSite site = sites.get(j);
                        // Compares classes with equals, so unlike findPage a subclass of clazz
                        // does not match.
                        if(site.getClass().equals(clazz)) {
                            idx[0] = i;
                            idx[1] = j;
                            return idx;
                        }
                    }
                }
            }
        }

        return idx;
    }

    /**
     * Resolves a back step's target as {layer, position}, or null when there is nowhere to go.
     * With a class, the newest matching record is used unless it is the current top record, in
     * which case null is returned even if older records of that class lie lower. Without a class,
     * the target is the previous record in the top layer or else the last record of the layer
     * below. Example: topIndex 1 holding one record, with layer 0 holding three, gives {0, 2}.
     */
    public static int[] findPreviousSite(Class<? extends BaseSite> clazz) {
        int[] idx = findSite(clazz);
        if(idx != null) {
            // Not found, or the match is the record whose page is on screen now.
            if(idx[0] < 0 || idx[1] < 0 || (idx[0] == topIndex && idx[1] == siteStacks[topIndex].size() - 1)) idx = null;
        }
        else if(topIndex > -1) {
            // The null-class branch reads the top layer's list directly, so that list must exist.
            ArrayList<BaseSite> sites = siteStacks[topIndex];
            if(sites.size() > 1) {
                // With more than one record in the top layer, the step stays within the layer.
                // Example: [A, B, C] gives position 1, which is B.
                idx = new int[]{topIndex, sites.size() - 2};
            }
            else if(topIndex > 0) {
                idx = new int[]{topIndex - 1, siteStacks[topIndex - 1].size() - 1};
            }
        }
        return idx;
    }

    /**
     * Synchronous back step. It closes every layer above the target layer, then either shows that
     * layer's live page again (the target is its last record) or closes the page, trims the list
     * to the target and rebuilds the page from the target record. onStackCleared is sent before
     * anything is closed, and jumping is not checked.
     */
    protected static void backToNoAnim(Context context, Class<? extends BaseSite> clazz, HashMap<String, Object> param) {
        jumping = true;

        if(context != null) {
            int[] idx = findPreviousSite(clazz);
            if(idx != null) {
                int oldTop = topIndex;
                if(callback != null) callback.onStackCleared();
                //recycle
                ArrayList<BaseSite> topSites = siteStacks[topIndex];
                // The result id comes from the top layer's last record, read before the loop
                // clears that list.
                int extra = topSites.get(topSites.size() - 1).siteId;
                // Each layer above the target must hold a live page, since onClose is called
                // without a null check; topIndex falls by one per layer.
                for(int i = topIndex; i > idx[0]; i--) {
                    IPage p = pageStack[i];
                    p.onClose();
                    FileCacheMgr.deletePageCache(p);
                    pageStack[i] = null;
                    siteStacks[i].clear();
                    topIndex--;
                }
                //clear site
                ArrayList<BaseSite> sites = siteStacks[topIndex];
                // The target is the layer's current record, which only happens after leaving a
                // higher layer. The existing page is reused and just receives the result.
                if(idx[1] == sites.size() - 1) {
                    IPage p = pageStack[topIndex];
                    if(callback != null) callback.onPageChanged(p, 0);
                    p.onPageResult(extra, param);
                }
                else {
                    IPage p = pageStack[topIndex];
                    p.onClose();
                    FileCacheMgr.deletePageCache(p);
                    pageStack[topIndex] = null;

                    // Drops the records above the target while keeping the target itself. Example:
                    // [A, B, C] with target 1 becomes [A, B].
                    while(sites.size() - 1 > idx[1]) {
                        sites.remove(sites.size() - 1);
                    }

                    // The page is rebuilt with the params stored on its record when it was first
                    // opened, not with param; param arrives only through onPageResult.
                    BaseSite site = sites.get(sites.size() - 1);
                    IPage page = site.makePage(context);
                    pageStack[topIndex] = page;
                    if(callback != null) callback.onPageChanged(page, 0);
                    page.setParams(site.params);
                    //came back from a higher layer, pass the result on
                    if(oldTop != topIndex) {
                        page.onPageResult(extra, param);
                    }
                }
            }
        }

        jumping = false;
        processPendingJump();
    }

    /**
     * Queuing entry for back steps, stored as BackToData. findPreviousSite resolves the target
     * again when the step actually runs.
     */
    protected static void queueBackTo(Context context, Class<? extends BaseSite> clazz, HashMap<String, Object> param, AnimatorHolder holder) {
        if(jumping) {
            pendingJumps.add(new BackToData(context, clazz, param, holder));
        }
        else {
            doBackTo(context, clazz, param, holder);
        }
    }

    /**
     * Animated back step with the same stack changes as backToNoAnim, except that the top page
     * leaves its slot and is closed only when the animation ends, and onStackCleared is not sent.
     * Without a holder it delegates to backToNoAnim; without a context or a target it just
     * releases the lock and advances the queue.
     */
    protected static void doBackTo(Context context, Class<? extends BaseSite> clazz, HashMap<String, Object> param, AnimatorHolder holder) {
        jumping = true;

        if(context != null) {
            int[] idx = findPreviousSite(clazz);
            if(idx != null) {
                if(holder != null) {
                    if(callback != null) callback.onTransitionState(true);

                    int oldTop = topIndex;
                    //get old page
                    final IPage oldPage = pageStack[topIndex];
                    //clear old
                    pageStack[topIndex] = null;
                    ArrayList<BaseSite> topSites = siteStacks[topIndex];
                    int extra = topSites.get(topSites.size() - 1).siteId;
                    for(int i = topIndex; i > idx[0]; i--) {
                        // The old top's slot was nulled above, so its page is skipped here and
                        // closed in onEnd; its site list is still cleared.
                        if(i != oldTop) {
                            IPage p = pageStack[i];
                            p.onClose();
                            FileCacheMgr.deletePageCache(p);
                            pageStack[i] = null;
                        }
                        siteStacks[i].clear();
                        topIndex--;
                    }

                    //clear site
                    ArrayList<BaseSite> sites = siteStacks[topIndex];
                    IPage newPage;
                    // The target is the existing live page of a lower layer; it is reused,
                    // reported and given the result.
                    if(idx[1] == sites.size() - 1) {
                        newPage = pageStack[topIndex];
                        if(callback != null) callback.onPageChanged(newPage, 0);
                        newPage.onPageResult(extra, param);
                    }
                    else {
                        // In a back step within the same layer, that layer's page is oldPage
                        // itself, kept for the animation. Only when the target layer is lower is
                        // its current page closed here.
                        if(topIndex != oldTop) {
                            IPage p = pageStack[topIndex];
                            p.onClose();
                            FileCacheMgr.deletePageCache(p);
                            pageStack[topIndex] = null;
                        }

                        while(sites.size() - 1 > idx[1]) {
                            sites.remove(sites.size() - 1);
                        }
                        BaseSite site = sites.get(sites.size() - 1);
                        newPage = site.makePage(context);
                        pageStack[topIndex] = newPage;
                        if(callback != null) callback.onPageChanged(newPage, 0);
                        newPage.setParams(site.params);
                        //came back from a higher layer, pass the result on
                        if(oldTop != topIndex) {
                            newPage.onPageResult(extra, param);
                        }
                    }
                    //animation
                    holder.doAnimation(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onEnd() {
                            if(oldPage != null) {
                                oldPage.clearAnimation();
                                oldPage.onClose();
                                FileCacheMgr.deletePageCache(oldPage);
                                if(callback != null) callback.onPageRemoved(oldPage);
                            }
                            if(callback != null) callback.onTransitionState(false);
                            jumping = false;
                            processPendingJump();
                        }
                    });

                    return;
                }
                else {
                    // jumping is cleared because backToNoAnim sets it and releases it itself.
                    jumping = false;
                    backToNoAnim(context, clazz, param);
                    return;
                }
            }
        }

        // Reached with no context or no back target: nothing changes, but the queue still
        // advances.
        jumping = false;
        processPendingJump();
    }

    /**
     * Chooses animations by where the target lies. In the same layer both pages slide, since the
     * previous page is rebuilt in place; for a lower layer only the leaving page moves off the
     * page already beneath. The target is resolved here from the current stack even if the step is
     * then queued, and when there is none, nothing is queued at all.
     */
    protected static void backToWithAnim(Context context, Class<? extends BaseSite> clazz, HashMap<String, Object> param, int anim) {
        int[] idx = findPreviousSite(clazz);
        if(idx != null) {
            if(idx[0] == topIndex) {
                switch (anim) {
                    case ANIM_NONE:
                        queueBackTo(context, clazz, param, null);
                        break;
                    case ANIM_LEFT:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                // Same layer, ANIM_LEFT: the old page slides out to the right (0
                                // to 1) and the rebuilt page enters from the left (-1 to 0),
                                // reversing an ANIM_LEFT open.
                                playTransition(oldView, slideInHorizontal(FLAG_PUSH | FLAG_REPLACE), newView, slideInHorizontal(FLAG_POP | FLAG_REPLACE), listener);
                            }
                        });
                        break;
                    case ANIM_RIGHT:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                // ANIM_RIGHT: the old page leaves to the left (0 to -1) as the
                                // rebuilt one enters from the right (1 to 0).
                                playTransition(oldView, slideOutHorizontal(FLAG_PUSH | FLAG_REPLACE), newView, slideOutHorizontal(FLAG_POP | FLAG_REPLACE), listener);
                            }
                        });
                        break;
                    case ANIM_UP:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                // ANIM_UP: the old page moves up (0 to -1) while the rebuilt one
                                // rises from below (1 to 0).
                                playTransition(oldView, slideInVertical(FLAG_PUSH | FLAG_REPLACE), newView, slideInVertical(FLAG_POP | FLAG_REPLACE), listener);
                            }
                        });
                        break;
                    case ANIM_DOWN:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                // ANIM_DOWN: the old page moves down (0 to 1) while the rebuilt
                                // one drops from above (-1 to 0).
                                playTransition(oldView, slideOutVertical(FLAG_PUSH | FLAG_REPLACE), newView, slideOutVertical(FLAG_POP | FLAG_REPLACE), listener);
                            }
                        });
                        break;
                    case ANIM_FADE:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                // ANIM_FADE: only the old page fades out from 1 to 0; the rebuilt
                                // page is shown beneath it without animation.
                                playTransition(oldView, createFadeAnimation(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                            }
                        });
                        break;
                    default:
                        queueBackTo(context, clazz, param, null);
                        break;
                }
            }
            else {
                // Target in a lower layer: its page is already live underneath, so each code
                // animates only the leaving page, in the same directions as closePopupWithAnim.
                switch (anim) {
                    case ANIM_NONE:
                        queueBackTo(context, clazz, param, null);
                        break;
                    case ANIM_LEFT:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                playTransition(oldView, slideInHorizontal(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                            }
                        });
                        break;
                    case ANIM_RIGHT:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                playTransition(oldView, slideOutHorizontal(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                            }
                        });
                        break;
                    case ANIM_UP:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                playTransition(oldView, slideInVertical(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                            }
                        });
                        break;
                    case ANIM_DOWN:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                playTransition(oldView, slideOutVertical(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                            }
                        });
                        break;
                    case ANIM_FADE:
                        queueBackTo(context, clazz, param, new AnimatorHolder() {
                            @Override
                            public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                                playTransition(oldView, createFadeAnimation(FLAG_PUSH | FLAG_REPLACE), newView, null, listener);
                            }
                        });
                        break;
                    default:
                        queueBackTo(context, clazz, param, null);
                        break;
                }
            }
        }
    }

    /**
     * 不需要动画的时候
     */
    protected static void replaceTopSite(Context context, Class<? extends BaseSite> oldClazz, Class<? extends BaseSite> siteClazz, HashMap<String, Object> param) {
        // Goes back to the record of oldClazz (or the previous record when it is null) and
        // synchronously opens siteClazz right after it in that layer. Example: layer 0 holding [A,
        // B, C] with oldClazz A gives target {0, 0}; C's page is closed, the list shrinks to [A],
        // then becomes [A, D] with D's page shown. If oldClazz names the current top record,
        // findPreviousSite returns null and nothing happens.
        jumping = true;

        if(context != null) {
            int[] idx = findPreviousSite(oldClazz);
            if(idx != null) {
                if(callback != null) callback.onStackCleared();
                //clear
                for(int i = topIndex; i >= idx[0]; i--) {
                    // The loop includes the target layer, so its live page is closed too; every
                    // slot from topIndex down to the target layer must hold a page.
                    IPage p = pageStack[i];
                    p.onClose();
                    FileCacheMgr.deletePageCache(p);
                    pageStack[i] = null;
                    // Only layers above the target lose their site lists and lower topIndex; the
                    // target layer keeps its list for trimming.
                    if(i > idx[0]) {
                        siteStacks[i].clear();
                        topIndex--;
                    }
                }

                //clear site
                ArrayList<BaseSite> sites = siteStacks[topIndex];
                // Keeps records 0 through idx[1], so the target record stays and the new one
                // follows it.
                while(sites.size() - 1 > idx[1]) {
                    sites.remove(sites.size() - 1);
                }

                //new page
                BaseSite site = BaseSite.createSite(siteClazz);
                site.params = param;
                sites.add(site);
                IPage page = site.makePage(context);
                pageStack[topIndex] = page;
                if(callback != null) callback.onPageChanged(page, -1);
                
                page.setParams(param);
            }
        }

        jumping = false;
        processPendingJump();
    }

    /**
     * 需要动画的时候
     */
    protected static void backAndOpen(Context context, Class<? extends BaseSite> oldClazz, Class<? extends BaseSite> siteClazz, HashMap<String, Object> param, AnimatorHolder holder) {
        // Queuing entry; while a jump runs it is stored as BackAndOpenData.
        if(jumping) {
            pendingJumps.add(new BackAndOpenData(context, oldClazz, siteClazz, param, holder));
        }
        else {
            doBackAndOpen(context, oldClazz, siteClazz, param, holder);
        }
    }

    /**
     * Animated form of replaceTopSite, with the same trimming and append. The top page leaves its
     * slot and is closed only when the animation ends, and no onStackCleared is sent. No holder
     * delegates to replaceTopSite; no context or no target just advances the queue.
     */
    protected static void doBackAndOpen(Context context, Class<? extends BaseSite> oldClazz, Class<? extends BaseSite> siteClazz, HashMap<String, Object> param, AnimatorHolder holder) {
        jumping = true;

        if(context != null) {
            int[] idx = findPreviousSite(oldClazz);
            if(idx != null) {
                if(holder == null) {
                    jumping = false;
                    replaceTopSite(context, oldClazz, siteClazz, param);
                    return;
                }

                if(callback != null) callback.onTransitionState(true);

                int oldTop = topIndex;
                //get old page
                final IPage oldPage = pageStack[topIndex];
                //clear old
                pageStack[topIndex] = null;
                for(int i = topIndex; i >= idx[0]; i--) {
                    // The old top page is skipped here. In a same-layer step it is also the target
                    // layer's page, so it is the page the new one replaces.
                    if(i != oldTop) {
                        IPage p = pageStack[i];
                        p.onClose();
                        FileCacheMgr.deletePageCache(p);
                        pageStack[i] = null;
                    }
                    if(i > idx[0]) {
                        siteStacks[i].clear();
                        topIndex--;
                    }
                }

                //clear site
                ArrayList<BaseSite> sites = siteStacks[topIndex];
                while(sites.size() - 1 > idx[1]) {
                    sites.remove(sites.size() - 1);
                }

                //new page
                BaseSite site = BaseSite.createSite(siteClazz);
                site.params = param;
                sites.add(site);
                IPage newPage = site.makePage(context);
                pageStack[topIndex] = newPage;
                if(callback != null) callback.onPageChanged(newPage, -1);
                newPage.setParams(param);

                //animation
                holder.doAnimation(oldPage, newPage, new AnimatorHolder.AnimatorListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {
                        if(oldPage != null) {
                            oldPage.clearAnimation();
                            oldPage.onClose();
                            FileCacheMgr.deletePageCache(oldPage);
                            if(callback != null) callback.onPageRemoved(oldPage);
                        }
                        if(callback != null) callback.onTransitionState(false);
                        jumping = false;
                        processPendingJump();
                    }
                });

                return;
            }
        }

        jumping = false;
        processPendingJump();
    }

    /**
     * Uses the forward opening animations of openSiteWithAnim, with both pages moving for the
     * slide codes, since the visible result is a newly opened page.
     */
    protected static void backAndOpenWithAnim(Context context, Class<? extends BaseSite> oldSite, Class<? extends BaseSite> siteClazz, HashMap<String, Object> param, int anim) {
        switch (anim) {
            case ANIM_NONE:
                backAndOpen(context, oldSite, siteClazz, param, null);
                break;
            case ANIM_LEFT:
                backAndOpen(context, oldSite, siteClazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, slideInHorizontal(FLAG_PUSH | FLAG_REVERSE), newView, slideInHorizontal(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_RIGHT:
                backAndOpen(context, oldSite, siteClazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, slideOutHorizontal(FLAG_PUSH | FLAG_REVERSE), newView, slideOutHorizontal(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_UP:
                backAndOpen(context, oldSite, siteClazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, slideInVertical(FLAG_PUSH | FLAG_REVERSE), newView, slideInVertical(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_DOWN:
                backAndOpen(context, oldSite, siteClazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, slideOutVertical(FLAG_PUSH | FLAG_REVERSE), newView, slideOutVertical(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            case ANIM_FADE:
                backAndOpen(context, oldSite, siteClazz, param, new AnimatorHolder() {
                    @Override
                    public void doAnimation(View oldView, View newView, AnimatorHolder.AnimatorListener listener) {
                        playTransition(oldView, null, newView, createFadeAnimation(FLAG_POP | FLAG_REVERSE), listener);
                    }
                });
                break;
            default:
                backAndOpen(context, oldSite, siteClazz, param, null);
                break;
        }
    }

    //===================================状态管理
    protected static void restoreState(Context context, Bundle savedInstanceState) {
        //回复当前使用的page
        ArrayList<BaseSite> sites = siteStacks[topIndex];
        // Rebuilds only the top layer's page, from the last record of its list and that record's
        // stored params, replacing whatever object is in the slot. Lower layers keep the pages
        // already in pageStack. An empty or null list leaves the slot unchanged.
        if(sites != null) {
            int top =  sites.size();
            if(top > 0) {
                BaseSite site = sites.get(top-1);
                IPage page = site.makePage(context);
                pageStack[topIndex] = page;
                if(callback != null) callback.onPageChanged(page, -1);

                page.setParams(site.params);
            }
        }

        //状态恢复
        for(int i = 0; i <= topIndex; i++) {
            IPage page = pageStack[i];
            if(page != null) {
                // Every non-null page, from layer 0 upward, then receives the same saved bundle,
                // the rebuilt top page included.
                page.onRestoreState(savedInstanceState);
            }
        }
    }

    /**
     * Forwards the host's resume to each live page from layer 0 up to topIndex; slots above
     * topIndex are ignored.
     */
    public static void resumePages(Context context) {
        for(int i = 0; i <= topIndex; i++) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onResume();
            }
        }
    }

    /**
     * Pause is forwarded bottom-up, layer 0 first, like the other lifecycle forwards.
     */
    public static void pausePages(Context context) {
        for(int i = 0; i <= topIndex; i++) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onPause();
            }
        }
    }

    /**
     * Null slots are skipped, so a page held outside its slot during a running transition gets no
     * onStop.
     */
    public static void stopPages(Context context) {
        for(int i = 0; i <= topIndex; i++) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onStop();
            }
        }
    }

    /**
     * onDestroy only notifies the pages; unlike clearAll it neither closes them nor changes the
     * stack.
     */
    public static void destroyPages(Context context) {
        for(int i = 0; i <= topIndex; i++) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onDestroy();
            }
        }
    }

    /**
     * Low-memory notice is forwarded to each live page up to topIndex.
     */
    public static void lowMemoryPages(Context context) {
        for(int i = 0; i <= topIndex; i++) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onLowMemory();
            }
        }
    }

    /**
     * Closes, uncaches and releases each live page up to topIndex, reports onStackCleared, resets
     * topIndex to 0 and nulls all eight slots. Slots above topIndex are nulled without closing
     * their pages. Layer 0's site list is left intact, unlike clearAll, so a later restoreState
     * would still find its last record.
     */
    public static void  clearAllWithContext(Context context) {
        for(int i = 0; i <= topIndex; i++) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onClose();
                FileCacheMgr.deletePageCache(page);
                page.onRelease();
            }
        }
        if(callback != null) callback.onStackCleared();
        topIndex = 0;

        for(int i = 0; i < MAX_PAGES; i++) {
            pageStack[i] = null;
            if(i != 0) {
                ArrayList<BaseSite> site = siteStacks[i];
                if(site != null) {
                    site.clear();
                }
            }
        }
    }

    /**
     * Same teardown as clearAllWithContext, except that every site list, layer 0's included, is
     * emptied, leaving no history at all.
     */
    public static void clearAll() {
        for(int i = 0; i <= topIndex; i++) {
            IPage page = pageStack[i];
            if(page != null) {
                page.onClose();
                FileCacheMgr.deletePageCache(page);
                page.onRelease();
            }
        }
        if(callback != null) callback.onStackCleared();
        topIndex = 0;

        for(int i = 0; i < MAX_PAGES; i++) {
            pageStack[i] = null;
            ArrayList<BaseSite> site = siteStacks[i];
            if(site != null) {
                site.clear();
            }
        }
    }

    /**
     * Key events go only to the page in the top slot; false when that slot is empty, leaving the
     * key to the host.
     */
    public static boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        IPage page = pageStack[topIndex];
        return page != null && page.onPageKeyDown(keyCode, event);
    }

    public static boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        IPage page = pageStack[topIndex];
        return page != null && page.onPageKeyUp(keyCode, event);
    }

    /**
     * Offers the result to pages from the top layer down and stops at the first that returns true;
     * returns false if none claims it.
     */
    public static boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for(int i = topIndex; -1 < i; --i) {
            IPage page = pageStack[i];
            if(page != null) {
                if(page.onActivityResult(requestCode, resultCode, data)) {
                    return true;
                }
            }
        }
        return false;
    }

    //===================================过度层
    protected static void processPendingJump() {
        // Starts at most one queued jump, and only while no jump is running; the chain continues
        // because each worker ends by calling this again, directly or from its animation end.
        // Entries are taken first in, first out and dispatched straight to the do* workers, which
        // set jumping themselves. A run of non-animated entries is drained through nested calls on
        // the same stack.
        if(!jumping) {
            if(pendingJumps.size() > 0) {
                SiteJumpData jump = pendingJumps.remove(0);
                switch (jump.type) {
                    case open:
                        OpenData openData = (OpenData) jump;
                        doOpenSite(openData.context, openData.clearStack, openData.siteClass, openData.params, openData.holder);
                        break;
                    case popup:
                        PopupData popData = (PopupData) jump;
                        doOpenPopup(popData.context, popData.siteClass, popData.params, popData.holder);
                        break;
                    case closePopup:
                        ClosePopupData closeData = (ClosePopupData) jump;
                        doClosePopup(closeData.context, closeData.params, closeData.count, closeData.holder);
                        break;
                    case openAndClosePopup:
                        OpenAndClosePopupData openAndPopup = (OpenAndClosePopupData) jump;
                        doOpenAndClose(openAndPopup.context, openAndPopup.clearStack, openAndPopup.count, openAndPopup.siteClass, openAndPopup.params, openAndPopup.holder);
                        break;
                    case backTo:
                        BackToData backData = (BackToData) jump;
                        doBackTo(backData.context, backData.siteClass, backData.params, backData.holder);
                        break;
                    case backAndOpen:
                        BackAndOpenData backAndOpen = (BackAndOpenData) jump;
                        doBackAndOpen(backAndOpen.context, backAndOpen.backClass, backAndOpen.siteClass, backAndOpen.params, backAndOpen.holder);
                        break;

                }
            }
        }
    }
}
