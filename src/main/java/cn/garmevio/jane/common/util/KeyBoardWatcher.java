/*
 * Watches an Activity's content view for global layout passes and turns changes in its size and in
 * the window's visible display frame into keyboard events for registered listeners. The
 * constructor takes the first child of the Activity's android.R.id.content frame, creates the
 * inner layout listener and registers it on that view's ViewTreeObserver; release undoes both. On
 * each pass the inner listener reads the visible frame height, updates the outer keyboardShowing
 * and keyboardHeight fields and calls each listener in list order. A listener that throws is
 * skipped so the rest are still called. Callbacks run on the thread that performs layout.
 */
package cn.garmevio.jane.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.garmevio.apiManage.utils.log.PLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 软键盘监听器
 */

public class KeyBoardWatcher {
    /**
     * 键盘布局改变监听
     */
    class ViewTreeObserverLayoutListenter implements ViewTreeObserver.OnGlobalLayoutListener{
        /**
         * previousHeight and currentHeight hold the content view's height from the last two
         * passes; a change between two nonzero values triggers onLayoutChanged.
         */
        private int previousHeight = 0;
        private int currentHeight = 0;
        /**
         * Visible frame height recorded at the last pass where it changed. It starts at 0, so the
         * first pass only records a baseline and sends no keyboard event.
         */
        private int lastUsableHeight;

        /**
         * Sets the outer baseBottom, which only updateKeyboardStateFromRoot reads, from
         * UtilsIni.getNavigationBarHeight for the watcher's context.
         */
        public ViewTreeObserverLayoutListenter(){
            //计算原始底部的y值
            baseBottom = UtilsIni.getNavigationBarHeight(context);
        }


        @Override
        public void onGlobalLayout() {
            // Every pass uses the visible-frame comparison in updateKeyboardState, not the
            // root-height variant below it.
            updateKeyboardState(contentView);
        }

        /**
         * Compares the visible frame height between layout passes. A shrink counts as the keyboard
         * opening, with its height equal to the drop: 1800 -> 1100 gives keyboardHeight 700; while
         * open, a further drop is added to it. A growth that leaves no keyboard height counts as
         * the keyboard closing; a smaller one reduces the height. The reported height is not
         * updated on close.
         */
        private void updateKeyboardState(View anyRootView) {
            int usableHeightNow = getUsableHeight(anyRootView);
            previousHeight = currentHeight;
            currentHeight = anyRootView.getHeight();
            // Both heights must be nonzero, so the first pass, or any pass where the view has no
            // height yet, does not count as a layout change.
            if ((previousHeight !=0 && currentHeight != 0)) {
                int differenceHeight = previousHeight - currentHeight;
                if(differenceHeight != 0){
                    //其他界面布局变化
                    if(listeners != null && listeners.size() > 0){
                        for(int i=0; i<listeners.size(); i++){
                            try {
                                KeyBoardWatcherListener listener = listeners.get(i);
                                if(listener != null){
                                    listener.onLayoutChanged();
                                }
                            }
                            catch (Exception ex){

                            }
                        }
                    }
                }
            }
            PLog.debug(tag, "usableHeightNow" + usableHeightNow);
            // Keyboard logic runs only when the visible height differs from the last recorded
            // value. The new value is stored at the end either way, including on the first pass.
            if(usableHeightNow != lastUsableHeight){
                if (lastUsableHeight > 0) {
                        //现在可用高度小于原来可用高度，说明有键盘弹出了
                        if (usableHeightNow < lastUsableHeight) {
                            keyboardHeight = (keyboardShowing ? keyboardHeight : 0) + lastUsableHeight - usableHeightNow;
                            keyboardShowing = true;
                            if (listeners != null && listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    try {
                                        KeyBoardWatcherListener listener = listeners.get(i);
                                        if (listener != null) {
                                            listener.onKeyboardHeightChanged(keyboardShowing, keyboardHeight);
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        } else if (usableHeightNow > lastUsableHeight) {
                            //现在可用高度大于原来可用高度，说明键盘没有弹出
                            int remainingHeight = keyboardHeight - (usableHeightNow - lastUsableHeight);
                            // With keyboardHeight 700, a rise from 1100 to 1500 leaves 300, so the
                            // keyboard stays shown at height 300. A rise from 1100 to 1800 leaves
                            // 0 and is reported as closed.
                            keyboardShowing = keyboardShowing && remainingHeight > 0;
                            if (keyboardShowing) {
                                keyboardHeight = remainingHeight;
                            }
                            if (listeners != null && listeners.size() > 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    try {
                                        KeyBoardWatcherListener listener = listeners.get(i);
                                        if (listener != null) {
                                            // A close is reported only through
                                            // onKeyboardStateChanged(false);
                                            // onKeyboardHeightChanged is used while the keyboard
                                            // still counts as shown.
                                            if (keyboardShowing) {
                                                listener.onKeyboardHeightChanged(keyboardShowing, keyboardHeight);
                                            } else {
                                                listener.onKeyboardStateChanged(keyboardShowing);
                                            }
                                        }
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        }
                }
                lastUsableHeight = usableHeightNow;
            }
        }

        /**
         * The keyboard counts as shown when the root view's height minus the visible frame height
         * exceeds baseBottom. Example: root 2000, visible frame 1200 and baseBottom 100 give a
         * difference of 800 and a keyboardHeight of 700. Callbacks fire only when the shown state
         * changes, not on every pass.
         */
        private void updateKeyboardStateFromRoot(View anyRootView) {
            Rect r = new Rect();

            anyRootView.getWindowVisibleDisplayFrame(r);

            previousHeight = currentHeight;
            currentHeight = anyRootView.getRootView().getHeight();

            if ((previousHeight !=0 && currentHeight != 0)) {
                int differenceHeight = previousHeight - currentHeight;
                if(differenceHeight != 0){
                    //其他界面布局变化
                    if(listeners != null && listeners.size() > 0){
                        for(int i=0; i<listeners.size(); i++){
                            try {
                                KeyBoardWatcherListener listener = listeners.get(i);
                                if(listener != null){
                                    listener.onLayoutChanged();
                                }
                            }
                            catch (Exception ex){

                            }
                        }
                    }
                }
            }
            //获取可见区域的高度
            int usableBottomNow = r.bottom - r.top;
            int heightDifference = anyRootView.getRootView().getHeight() - usableBottomNow;
            // keyboardHeight is set here only while it is still 0, so once set it is kept for
            // later openings.
            if(keyboardHeight == 0 && heightDifference > baseBottom){
                //这里记录当前键盘的高度
                keyboardHeight = heightDifference - baseBottom;
            }
            if (keyboardShowing){
                if(heightDifference <= baseBottom){
                    keyboardShowing = false;
                    if(listeners != null && listeners.size() > 0){
                        for(int i=0; i<listeners.size(); i++){
                            try {
                                KeyBoardWatcherListener listener = listeners.get(i);
                                if(listener != null){
                                    listener.onKeyboardStateChanged(keyboardShowing);
                                }
                            }catch(Exception ex){

                            }
                        }
                    }
                }
            } else {
                if (heightDifference > baseBottom) {
                    //这里用一个变量控制只回调一次
                    keyboardShowing = true;
                    if(listeners != null && listeners.size() > 0){
                        for(int i=0; i<listeners.size(); i++){
                            try {
                                KeyBoardWatcherListener listener = listeners.get(i);
                                if(listener != null){
                                    listener.onKeyboardHeightChanged(keyboardShowing, keyboardHeight);
                                }
                            }catch(Exception ex){

                            }
                        }
                    }
                }
            }
        }
    }


    private Context context = null;
    private View contentView = null;
    private ViewTreeObserverLayoutListenter layoutListener = null;
    /**
     * Shared with the inner listener, which is the only code that writes this field and
     * keyboardHeight.
     */
    private boolean keyboardShowing;
    /**
     * 当前键盘高度
     */
    private int keyboardHeight;
    /**
     * Written by the inner listener's constructor and read only in updateKeyboardStateFromRoot.
     */
    private int baseBottom;
    public interface KeyBoardWatcherListener {
        /*键盘Activity界面布局变化*/
        void onLayoutChanged();
        /*键盘开启或关闭*/
        void onKeyboardStateChanged(boolean showing);
        /*键盘高度改变*/
        void onKeyboardHeightChanged(boolean showing, int keyboardHeight);
    }

    private final String tag = KeyBoardWatcher.class.getSimpleName();

    /**
     * context must be an Activity: it is cast to Activity, and its android.R.id.content view is
     * cast to FrameLayout. With a null context, or a content frame with no child, nothing is
     * registered and no events are ever sent.
     */
    public KeyBoardWatcher(Context context) {
        this.context = context;
        if(context != null) {
            contentView = ((FrameLayout) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0);
            if(contentView != null) {
                layoutListener = new ViewTreeObserverLayoutListenter();
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    /**
     * Initialised before the constructor body runs and never reassigned, so the layout listener
     * always finds a list.
     */
    private List<KeyBoardWatcherListener> listeners = new ArrayList<KeyBoardWatcherListener>();
    /**
     * Adding a listener that is already present (by equals) has no effect, so each one is called
     * once per event.
     */
    public void addListener(KeyBoardWatcherListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    public void removeListener(KeyBoardWatcherListener listener) {
        listeners.remove(listener);
    }
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Without this call, the view's ViewTreeObserver keeps the inner listener reachable, and
     * through it this watcher and its context.
     */
    public void release() {
        clearListeners();
        if(contentView != null) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    /**
     * Height of the window's visible display frame, which shrinks when something such as the soft
     * keyboard covers part of the window.
     */
    private int getUsableHeight(View anyRootView) {
        Rect r = new Rect();
        anyRootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
