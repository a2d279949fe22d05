/*
 * Builds a full-screen overlay from an inflated layout and shows it over the screen. The layout's
 * first child is a RelativeLayout that gets a blurred, darkened snapshot of the screen as its
 * background, and a content container slides in from the top. The builder supplies the context,
 * layout id, container id and parent ViewGroup, and the constructor inflates at once, so those
 * values must be set before build(). showOverActivity and showOverFragment capture a drawing-cache
 * bitmap and hand it to showWithBitmap, which attaches the root to the parent and starts a fade
 * and a slide. hide runs the reverse and detaches the root when the slide ends, while isShowing
 * and the callback follow these two steps.
 */
package com.elnenor.beautymall.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.elnenor.beautymall.utils.BitmapUtils3;
import com.commit451.nativestackblur.NativeStackBlur;

/**
 * 模糊遮罩
 */

public class BlurOverlay implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private RelativeLayout contentLayout;
    /**
     * Found by containerId inside the root; it carries the slide-in and slide-out animations and
     * is where the overlay's content lives.
     */
    private ViewGroup animatedContainer;
    /**
     * Set true when showWithBitmap starts and false when hide starts, not when the animations
     * finish.
     */
    private boolean isShowing;
    /**
     * Notified at the very start of hide, before the fade-out is attached.
     */
    private OverlayDismissListener dismissListener;

    public void setDismissListener(OverlayDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setCallback(OverlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Optional and null-checked before each call: onShowStart fires after the show animations are
     * attached, onHideEnd after the root has been removed.
     */
    private OverlayCallback callback;

    public boolean isShowing() {
        return isShowing;
    }


    /**
     * 布局文件id与内容动画容器id
     */
    int layoutId;
    /**
     * containerId must name a ViewGroup inside layoutId, since findViewById returns null when the
     * id is absent and show and hide then have no container to animate.
     */
    int containerId;
    /**
     * The root view is added here on each show; it must be set on the builder before the first
     * show.
     */
    private ViewGroup parentView;

    /**
     * Copies the builder values and inflates immediately, so the builder's context and layoutId
     * must already be set.
     */
    BlurOverlay(OverlayBuilder overlayBuilder) {
        inflater = LayoutInflater.from(overlayBuilder.context);
        layoutId = overlayBuilder.layoutId;
        containerId = overlayBuilder.containerId;
        parentView = overlayBuilder.parent;
        context = overlayBuilder.context;
        inflateView();
    }

    public BlurOverlay() {
        this(new OverlayBuilder());
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Inflates with no parent, so the root gets layout params only when added to parentView. The
     * layout's root must be a ViewGroup whose first child is a RelativeLayout, and that child
     * becomes the blurred background.
     */
    private View inflateView() {
        rootView =inflater.inflate(layoutId,null);
        contentLayout =(RelativeLayout)((ViewGroup) rootView).getChildAt(0);
        rootView.setOnClickListener(this);
        // A tap on the background closes the overlay only while it is showing, so taps during the
        // hide fade do nothing.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    BlurOverlay.this.hide();
                }
            }
        });
        animatedContainer = (ViewGroup) rootView.findViewById(containerId);
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public ViewGroup getContainer() {
        return animatedContainer;
    }

    /**
     * The decor view covers the whole window, so the blur shows everything the window currently
     * draws.
     */
    public void showOverActivity(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        showWithBitmap(view.getDrawingCache());

    }

    /**
     * Does nothing when the fragment has no view.
     */
    public void showOverFragment(Fragment fragment) {
        View view = fragment.getView();
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            showWithBitmap(view.getDrawingCache());
        }
    }

    /**
     * Blurs with radius 100, lays a #4D000000 semi-transparent black over it, uses the result as
     * the background, then attaches the root and starts the animations.
     */
    public void showWithBitmap(Bitmap bitmap) {
        Bitmap demoBitmap = NativeStackBlur.process(bitmap, 100);
        demoBitmap = BitmapUtils3.overlayColor(demoBitmap, "#4D000000");
        contentLayout.setBackgroundDrawable(new BitmapDrawable(demoBitmap));
        isShowing = true;
        // addView throws when a view already has a parent, so the root is first detached from
        // wherever a previous show left it.
        if (rootView.getParent() != null && ((ViewGroup) rootView.getParent()).indexOfChild(rootView) != -1) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        parentView.addView(rootView);
        //  这里对背景RelativeLayout设置动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        contentLayout.setAnimation(alphaAnimation);
        //  这里对内容容器进行动画设置
        TranslateAnimation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF,
                0);
        // The translate above moves Y from -1 to 0 of the container's own height, so it drops in
        // from one full height above its place over 300 ms while the background fades in.
        transAnimation.setDuration(300);
        // The set shares one interpolator (true) and keeps its end state; it holds only the slide.
        AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.addAnimation(transAnimation);
        set.setDuration(300);
        // Registering the empty onClick makes the container clickable, so taps on it are consumed
        // there and do not fall through to the background's hide listener.
        animatedContainer.setOnClickListener(this);
        // Drops any unfinished hide slide before the new one is set.
        animatedContainer.clearAnimation();
        animatedContainer.setAnimation(set);
        // The root stays transparent; only its first child shows the blurred image.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        if (callback != null) {
            callback.onShowStart();
        }
        set.start();
    }


    /**
     * Reverse of show: the listener is told first, and isShowing drops at once so background taps
     * are ignored. The background then fades from 1 to 0 while the container slides down by its
     * own height (Y 0 to 1).
     */
    public void hide() {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
        isShowing = false;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        contentLayout.setAnimation(alphaAnimation);

        TranslateAnimation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                1);
        transAnimation.setDuration(300);
        transAnimation.setFillAfter(true);
        animatedContainer.clearAnimation();
        animatedContainer.setAnimation(transAnimation);
        transAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits until the slide ends so both animations stay visible; onHideEnd
                // fires only after that.
                if (((ViewGroup) rootView.getParent()).indexOfChild(rootView) != -1) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                if (callback != null) {
                    callback.onHideEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Empty handler: registering it on the root and container makes them consume taps without
     * reacting.
     */
    @Override
    public void onClick(View v) {

    }

    public void clearCallback() {
        this.callback = null;
    }

    /**
     * Collects the four values the constructor reads; every setter returns the builder for
     * chaining, and build() inflates at once.
     */
    public static class OverlayBuilder {
        Context context;
        int layoutId;
        int containerId;

        public OverlayBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public OverlayBuilder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public OverlayBuilder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        /**
         * Needed before the first show, which calls addView on it.
         */
        ViewGroup parent;

        public OverlayBuilder setParent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public BlurOverlay build() {
            return new BlurOverlay(this);
        }
    }

    /**
     * Fires at the start of hide, before any animation.
     */
    public interface OverlayDismissListener {
        void onDismissed();
    }

    public interface OverlayCallback {
        void onShowStart();

        void onHideEnd();
    }

}
