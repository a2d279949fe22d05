/*
 * Handles PullRefreshLayout's touch stream. handleTouchEvent tracks one active pointer and uses
 * the touch slop to decide whether a gesture is a vertical or a horizontal drag. During a vertical
 * drag it feeds per-event offsets to the layout through preScroll and dispatchMove. It also
 * injects copied CANCEL and DOWN events through dispatchSuperTouchEvent at drag start, at
 * pointer-up and at release, so the target view does not act on the same motion. Gesture state
 * lives in fields reset on ACTION_DOWN and on UP/CANCEL. Every other event ends by reaching the
 * velocity tracker and the layout's super dispatch.
 */
package com.elnenor.beautymall.views.pullrefreshlayout;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

class PullTouchHelper {
    private final PullRefreshLayout pullLayout;
    //速度跟踪
    private VelocityTracker velocityTracker;
    /**
     * Holds nestedScrollDisabled as it was at the end of the previous MOVE; when that was true,
     * the next handled MOVE resyncs lastY so the skipped distance does not arrive as one jump.
     */
    private boolean wasNestedDisabled;
    private int activePointerId;
    private int initialX;
    private int initialY;
    //touch小间距
    private final int touchSlop;
    //最大和最小的fling速度
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    boolean isDraggingHorizontally;//是否正在水平拖动
    boolean isDraggingVertically;//是否正在垂直拖动

    //拖动过程中pullLayout的偏移是否变化过,在ACTION_DOWN时初始化为false
    boolean hasScrolled;
    /**
     * While true, all MOVE handling is skipped; only ACTION_DOWN resets it here.
     */
    boolean nestedScrollDisabled;
    /**
     * Y方向的滚动状态：0 静止，1 向上，-1 向下
     */
    int scrollDirection;
    /**
     * If the user is scrolling upwards or not.
     */
    boolean isScrollingUp;
    //是否已经分发过DOWN事件
    private boolean isDownDispatched;
    //是否已经在开始拖动时分发过CANCEL事件
    private boolean isDragDispatched;
    //上一次pullLayout的偏移
    private int lastHeaderOffset = Integer.MAX_VALUE;
    /**
     * Only index 1 is used: the cumulative Y shift that preScroll reports during the current drag.
     */
    private final int[] nestedOffsets = new int[2];
    /**
     * nestedOffsets[1] as of the previous move, so each move applies only the newly added part of
     * the shift.
     */
    private int lastNestedOffsetY;
    /**
     * Y of the active pointer at the previous event, used to compute per-event offsets.
     */
    private int lastY;

    PullTouchHelper(PullRefreshLayout pullLayout, Context context) {
        this.pullLayout = pullLayout;
        final ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        //The scaled velocity that represents the maximum velocity
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();//The touch slop scaled by the density of the current context.
    }

    /**
     * 处理pullLayout的触摸事件
     *
     * @param ev The pull MotionEvent to be handled.
     * @return ACTION_DOWN时为true，其余为pullLayout分发事件的结果
     */
    boolean handleTouchEvent(MotionEvent ev) {
        boolean ret = true;
        ensureVelocityTracker();
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                initialX = (int) (ev.getX() + 0.5f);//initial x和y
                lastY = initialY = (int) (ev.getY() + 0.5f);
                hasScrolled = false;
                //重置状态
                nestedScrollDisabled = false;
                wasNestedDisabled = false;
                pullLayout.onTouchDown();
                pullLayout.dispatchSuperTouchEvent(ev);
                // DOWN returns true whatever the super dispatch returned, and it never reaches the
                // velocity tracker below.
                return ret;
            case MotionEvent.ACTION_MOVE:
                if (!nestedScrollDisabled) {
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    // An unknown pointer id skips the move logic, but the event still reaches the
                    // super dispatch at the end.
                    if (ev.findPointerIndex(activePointerId) == -1) {//找不到当前手指
                        break;
                    }
                    int y = (int) (ev.getY(pointerIndex) + 0.5f);
                    if (wasNestedDisabled) {
                        lastY = y;
                    }
                    // Positive when the finger moves up: lastY 400 and y 380 give 20, which
                    // updateDirection turns into scrollDirection -1.
                    int offset = lastY - y;
                    lastY = y;
                    // The direction is left unchanged while a vertical drag is moving the layout
                    // with nested scrolling on or at zero distance.
                    if (!(isDraggingVertically && pullLayout.isMoving() && (pullLayout.nestedScrollEnabled || pullLayout.moveDistance == 0))) {
                        updateDirection(offset);
                    }
                    int dx = (int) (ev.getX(pointerIndex) + 0.5f) - initialX;
                    int dy = (int) (ev.getY(pointerIndex) + 0.5f) - initialY;
                    //Y偏移超过touchSlop且大于X偏移，开始垂直拖动
                    if (!isDraggingVertically && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        ViewParent parent = pullLayout.getParent();
                        if (parent != null) {
                            // Keeps ancestors from intercepting the rest of this gesture.
                            parent.requestDisallowInterceptTouchEvent(true);//告诉parent别再拦截了
                        }
                        isDraggingVertically = true;
                        dispatchDragStart(ev, offset);
                        lastY = (int) ev.getY(pointerIndex);
                    } else if (!isDraggingVertically && !isDraggingHorizontally && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        isDraggingHorizontally = true;
                    }
                    if (isDraggingVertically) {
                        // MAX_VALUE marks that no header offset has been sampled in this drag yet.
                        if (lastHeaderOffset == Integer.MAX_VALUE) {
                            lastHeaderOffset = pullLayout.moveDistance;
                        }
                        // hasScrolled becomes true as soon as the layout's moveDistance changes
                        // between two moves of the drag.
                        if (lastHeaderOffset != pullLayout.moveDistance) {
                            hasScrolled = true;
                        }
                        lastHeaderOffset = pullLayout.moveDistance;
                        dispatchDragStartOnScroll(ev, offset);
                        if (!pullLayout.isMoving() || !pullLayout.nestedScrollEnabled) {
                            if (!pullLayout.nestedScrollEnabled && pullLayout.isMoving()) {
                                // With nested scrolling off, the magnitude is kept but the sign
                                // follows isScrollingUp: offset 7 becomes -7 while scrolling up.
                                offset = (isScrollingUp ? -1 : 1) * Math.abs(offset);
                            }
                            pullLayout.preScroll(offset, nestedOffsets);
                            // Example: offset 10, parent consumed 4, and nestedOffsets[1] grew
                            // from 0 to 3, so left stays 10 and dispatchMove gets 7; had the
                            // parent consumed 10 or more, left would be 0.
                            int left = pullLayout.parentScrollConsumed[1] >= Math.abs(offset) ? 0 : offset;
                            pullLayout.dispatchMove(left - (nestedOffsets[1] - lastNestedOffsetY));
                            lastNestedOffsetY = nestedOffsets[1];
                            if (!pullLayout.nestedScrollEnabled) {
                                // Shifts the event by the cumulative nested offset before the
                                // super dispatch at the end.
                                ev.offsetLocation(0, nestedOffsets[1]);
                            }
                        }
                    }
                }
                wasNestedDisabled = nestedScrollDisabled;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // The new finger becomes the active one, and lastY is taken from it so the next
                // offset does not jump.
                lastY = (int) ev.getY(index);
                activePointerId = ev.getPointerId(index);
                resetNestedOffsets();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(ev);
                final int index = ev.findPointerIndex(activePointerId);
                // handlePointerUp may have switched the active pointer, so lastY is read again
                // from it.
                lastY = (int) ev.getY(index);
                //嵌套滑动造成的偏移之后，重置偏移
                dispatchCancelAfterNested(ev);
                break;
            }
            case MotionEvent.ACTION_UP:
                scrollDirection = 0;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                // computeCurrentVelocity(1000, ...) gives pixels per second capped at
                // maxFlingVelocity, and the sign comes from isScrollingUp rather than the tracker:
                // |vy| 2000 while scrolling up gives 2000 and startFling(-2000).
                float yVelocity = (isScrollingUp ? 1 : -1) * Math.abs(VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId));
                if (!pullLayout.isMoving() && isDraggingVertically) {//惯性滑动
                    if (Math.abs(yVelocity) > minFlingVelocity) {
                        pullLayout.startFling(-(int) yVelocity);
                    }
                }
                // Recycled before the shared tail, so the final addMovement is skipped for UP.
                recycleVelocityTracker();//UP回收掉
                dispatchTouchUp(ev);
            // UP has no break and falls through, so both UP and CANCEL run onTouchRelease and the
            // full state reset.
            case MotionEvent.ACTION_CANCEL: {
                pullLayout.onTouchRelease();
                //重置所有的状态
                isDownDispatched = false;
                isDragDispatched = false;
                isDraggingHorizontally = false;
                isDraggingVertically = false;
                lastHeaderOffset = Integer.MAX_VALUE;
                lastNestedOffsetY = 0;
                nestedOffsets[1] = 0;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                scrollDirection = 0;
                break;
            }
            default:
                break;
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        ret = pullLayout.dispatchSuperTouchEvent(ev);
        return ret;
    }

    /**
     * 根据偏移更新滚动方向
     *
     * @param offset The distance of a moving time (maybe one frame).
     */
    void updateDirection(int offset) {
        // A zero offset keeps the previous direction.
        if (offset < 0) {
            scrollDirection = 1;
            isScrollingUp = true;
        } else if (offset > 0) {
            scrollDirection = -1;
            isScrollingUp = false;
        }
    }

    /**
     * 确保VelocityTracker会被初始化
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * 在MotionEvent.ACTION_UP时回收velocityTracker
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 另一根手指按下时，若滑动过且pullLayout已回到原位，重置嵌套偏移
     */
    private void resetNestedOffsets() {
        // Applies only with nested scrolling off, after the layout moved and returned to 0; the
        // stale shift is dropped so the new pointer starts unshifted.
        if (!pullLayout.nestedScrollEnabled) {
            if (hasScrolled && pullLayout.moveDistance == 0) {
                nestedOffsets[1] = 0;
                lastNestedOffsetY = 0;
            }
        }
    }

    /**
     * 在MotionEvent.ACTION_POINTER_UP的时候，若存在嵌套偏移，分发一次CANCEL事件
     */
    private void dispatchCancelAfterNested(MotionEvent event) {
        if (!pullLayout.nestedScrollEnabled) {
            if (hasScrolled && pullLayout.moveDistance == 0) {
                // The CANCEL copy ends the target's handling of a shifted gesture; the POINTER_UP
                // itself is still dispatched afterwards.
                if (nestedOffsets[1] != 0) {
                    MotionEvent cancelEvent = obtainActionEvent(event, MotionEvent.ACTION_CANCEL);
                    pullLayout.dispatchSuperTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
            }
        }
    }

    /**
     * 开始垂直拖动时，按需分发CANCEL事件
     *
     * @param offset dispatch first move offset
     */
    private void dispatchDragStart(MotionEvent event, int offset) {
        // Sends a CANCEL copy at drag start when the layout can take the drag and the offset
        // pushes further in the direction it is already displaced. It also sends one when a
        // horizontal drag came first and either the layout is displaced or the target cannot
        // scroll in the offset's direction. Setting isDragDispatched allows one later DOWN.
        if ((!pullLayout.isMoving() || !pullLayout.nestedScrollEnabled)
                && ((offset > 0 && pullLayout.moveDistance > 0) || (offset < 0 && pullLayout.moveDistance < 0)
                || (isDraggingHorizontally && (pullLayout.moveDistance != 0
                || (!pullLayout.canTargetScrollUp() && offset < 0)
                || (!pullLayout.canTargetScrollDown() && offset > 0))))) {
            isDragDispatched = true;
            MotionEvent cancelEvent = obtainActionEvent(event, MotionEvent.ACTION_CANCEL);
            pullLayout.dispatchSuperTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }
    }

    /**
     * 拖动时，在已分发CANCEL之后分发一次DOWN事件
     *
     * @param offset dispatch move offset
     */
    private void dispatchDragStartOnScroll(MotionEvent event, int offset) {
        // Sends at most one DOWN per gesture, only after that CANCEL and once the offset again
        // matches the sign of moveDistance, so the target starts a fresh gesture.
        if ((!pullLayout.isMoving() || !pullLayout.nestedScrollEnabled) && isDragDispatched && !isDownDispatched
                && ((offset > 0 && pullLayout.moveDistance > 0) || (offset < 0 && pullLayout.moveDistance < 0))) {
            isDownDispatched = true;
            MotionEvent downEvent = obtainActionEvent(event, MotionEvent.ACTION_DOWN);
            pullLayout.dispatchSuperTouchEvent(downEvent);
            downEvent.recycle();
        }
    }

    /**
     * 手指抬起时，若拖动过，向targetView或其子View分发CANCEL事件
     *
     * @param event moving motionEvent
     */
    private void dispatchTouchUp(MotionEvent event) {
        if (!pullLayout.isMoving() || !pullLayout.nestedScrollEnabled) {
            if (isDraggingVertically && hasScrolled) {
                // If the target cannot scroll either way, CANCEL goes through the layout's super
                // dispatch; otherwise each direct child of a ViewGroup target gets its own CANCEL.
                // The UP itself is dispatched afterwards.
                if (pullLayout.canTargetScrollDown() == false && pullLayout.canTargetScrollUp() == false) {
                    MotionEvent cancelEvent = obtainActionEvent(event, MotionEvent.ACTION_CANCEL);
                    pullLayout.dispatchSuperTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                } else {
                    if (pullLayout.targetView instanceof ViewGroup) {
                        ViewGroup vgTarget = (ViewGroup) pullLayout.targetView;
                        for (int i = 0; i < vgTarget.getChildCount(); i++) {
                            View child = vgTarget.getChildAt(i);
                            MotionEvent childCancel = obtainActionEvent(event, MotionEvent.ACTION_CANCEL);
                            child.dispatchTouchEvent(childCancel);
                            childCancel.recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * 复制事件并设置新的action
     */
    private MotionEvent obtainActionEvent(MotionEvent event, int action) {
        // The copy keeps coordinates and pointers; each caller recycles it after dispatch.
        MotionEvent fakeDownEvent = MotionEvent.obtain(event);
        fakeDownEvent.setAction(action);
        return fakeDownEvent;
    }

    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = ev.getPointerId(pointerIndex);
        //The primary finger is up
        if (pointerId == activePointerId) {
            // Picks the other of the first two indices, so lifting index 0 promotes index 1;
            // clearing the tracker keeps the two fingers' velocities apart.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }
}
