/*
 * Shows a note's photos full screen from a tapped thumbnail. On API 21 and up, a click opens a
 * separate photo activity with a shared-element transition. Below that, a copy of the tapped image
 * flies to the screen center while a pager over a fading background takes its place, and a tap in
 * the pager flies it back to the slot of the photo shown. One shared instance needs init first,
 * which binds the views and listeners. The enter step stores the overlay, start index and offsets
 * for the return, and the transitioning flag blocks new clicks until the overlay is removed.
 */
package com.elnenor.beautymall.manager.beautynote;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnenor.beautymall.BeautyMallConfig;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.adapters.goods.GoodsNoteAdapter;
import com.elnenor.beautymall.adapters.goods.GoodsNotePhotoAdapter;
import com.elnenor.beautymall.ui.activities.beautyNote.BeautyNotePhotoActivity;
import com.elnenor.beautymall.ui.activities.beautyNote.GoodsNoteActivity;
import com.elnenor.beautymall.views.PhotoViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

/**
 *  描述: 美妆笔记相册管理器
 */
public class GoodsNoteManager {
    /**
     * 活动
     */
    private GoodsNoteActivity activity;
    /**
     * 笔记适配器
     */
    private GoodsNoteAdapter adapter;
    /**
     * 照片动画
     */
    private ImageView transitionView;
    /**
     * 照片轮播
     */
    private PhotoViewPager photoPager;
    /**
     * 照片轮播背景
     */
    private RelativeLayout bannerLayout;
    /**
     * 点容器
     */
    private LinearLayout dotContainer;
    /**
     * 基础index
     */
    private int baseIndex;
    /**
     * 基础x坐标
     */
    private float baseX;
    /**
     * 基础y坐标
     */
    private float baseY;
    /**
     * 偏移量
     */
    private int topOffset;
    /**
     * 动画时间
     */
    private static long animDuration;

    /**
     * 背景动作
     */
    private enum BackgroundAction {
        // 出现
        APPEAR,

        /* 隐藏 */
        HIDE;
    }

    /**
     * Lets callers outside the animations set or clear the flag that blocks a new enter animation
     * on pre-21 devices; setBannerVisibility clears it the same way.
     */
    public void setTransitioning(boolean anim) {
        this.transitioning = anim;
    }

    private static GoodsNoteManager instance = null;

    /**
     * Lazily creates the one shared manager, which keeps its views and activity between screens
     * until reset is called, so each new screen must call init again.
     */
    public static GoodsNoteManager getInstance() {
        if (instance == null) {
            synchronized (GoodsNoteManager.class) {
                if (instance == null) {
                    instance = new GoodsNoteManager();
                }
            }
        }
        return instance;
    }

    private GoodsNoteManager() {

    }

    private GoodsNotePhotoAdapter photoAdapter;

    /**
     * Must run before any other call. It stores the activity, note adapter and top offset, and
     * sets the static duration used by every animation. It then looks up the banner views and
     * hooks up the note-click and page-change listeners.
     */
    public void init(GoodsNoteActivity activity, GoodsNoteAdapter adapter, long animDuration, int topOffset) {
        this.activity = activity;
        this.adapter = adapter;
        this.topOffset = topOffset;
        GoodsNoteManager.animDuration = animDuration;
        bindViews(activity);
        bindAdapter(this.adapter);
    }

    /**
     * 绑定View
     */
    private void bindViews(GoodsNoteActivity activity) {
        photoPager = (PhotoViewPager) activity.findViewById(R.id.vp_photos_banner);
        bannerLayout = (RelativeLayout) activity.findViewById(R.id.layout_photos_banner);
        // The banner stays hidden until animateBackground shows it on the first enter animation.
        bannerLayout.setVisibility(View.GONE);
        dotContainer = (LinearLayout) activity.findViewById(R.id.container_dot_photos_banner);
    }

    /**
     * Image views and URLs of the note last opened through the shared-element path, kept so they
     * can be read back through the getters; both stay null until a click on API 21 or higher.
     */
    private List<View> sharedViews;
    private List<String> sharedImages;

    /**
     * 绑定适配器
     */
    private void bindAdapter(GoodsNoteAdapter adapter) {
        adapter.setClickListener(new GoodsNoteAdapter.OnNoteActionListener() {
            @Override
            public void onNoteAction(View itemView, int photoIndex, int imageIndex, final List<String> images, Drawable drawable, List<View> sharedImageViews) {
                // API 21 and up uses an activity scene transition; older versions fall back to the
                // hand-built overlay animation below.
                if (Build.VERSION.SDK_INT >= 21) {
                    Intent intent = new Intent(activity, BeautyNotePhotoActivity.class);
                    intent.putExtra("picPosition", imageIndex);
//        进入相册浏览
                    intent.putStringArrayListExtra("imgs", (ArrayList<String>) images);
                    activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, itemView, images.get(imageIndex)).toBundle());
//        记录当前浏览的View
                    sharedViews = sharedImageViews;
                    sharedImages = images;
                } else {
                    // A click during a running transition, or on a view that is not an ImageView,
                    // is ignored; setting the flag here stops a double tap from starting two
                    // overlays.
                    if (!transitioning) {
                        if (itemView instanceof ImageView) {
                            transitioning = true;
                            // 执行动画
                            animateFromView(itemView, imageIndex, images, drawable);
                        }
                    }
                }
            }
        });
        // Keeps the dot row in step with swipes in the pager.
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 选中点
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public List<View> getSharedViews() {
        return sharedViews;
    }

    public List<String> getSharedImages() {
        return sharedImages;
    }

    /**
     * 根布局
     */
    private RelativeLayout rootLayout;
    /**
     * True from the start of an enter animation until the return animation removes the overlay;
     * while set, further note clicks on pre-21 devices do nothing.
     */
    private boolean transitioning = false;

    /**
     * 执行动画
     */
    private void animateFromView(View itemView, final int index, final List<String> images, Drawable placeHolder) {
        // 获取ImageView在屏幕上的坐标
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        // 获取相册View的宽高
        int width = itemView.getWidth();
        int height = itemView.getHeight();
        // Activity信息
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // mX and mY move the item's center to the screen center, with y shifted down by half the
        // top offset (integer division). Example: screen 1080x1920, item 300x300 at (100, 500),
        // topOffset 200 gives mY = 810 - 500 + 100 = 410 and mX = 390 - 100 = 290.
        int activityWidth = metrics.widthPixels;
        int activityHeight = metrics.heightPixels;
        // 计算相册View移动的长度(中间位置和现在的位置)
        final float mY = (activityHeight - height) * 1.0f / 2 - location[1] + topOffset / 2;
        final float mX = (activityWidth - width) * 1.0f / 2 - location[0];
        // 创建ImageView
        if (rootLayout == null) {
            // The root layout is looked up once and reused until reset clears it.
            rootLayout = (RelativeLayout) activity.findViewById(R.id.activity_layout);
        }
        // A fresh overlay view is made per click and later removed by animateReturn, which reads
        // the Float[] tag back as its start point and does nothing when the tag is missing.
        final ImageView imageView = new ImageView(activity);
        // 动画移动轨迹存储起来
        imageView.setTag(new Float[]{mX, mY});
        // 装载图片
        if (placeHolder != null) {
            // With a drawable from the adapter the animation starts at once; otherwise it waits
            // for Glide to load the URL at index through the application context, so the tap shows
            // nothing until the image arrives.
            animateEnter(placeHolder, imageView, images, index, mX, mY, width, height, activityWidth, rootLayout, location[0], location[1]);
        } else {
            Glide.with(BeautyMallConfig.mApplication).load(images.get(index)).into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    // The untyped SimpleTarget passes an Object, which is cast to GlideDrawable
                    // before the shared enter step.
                    onDrawableReady((GlideDrawable) resource, glideAnimation);
                }

                public void onDrawableReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    animateEnter(resource, imageView, images, index, mX, mY, width, height, activityWidth, rootLayout, location[0], location[1]);
                }
            });
        }
    }

    /**
     * 动画设置
     */
    private void animateEnter(Drawable drawable, final ImageView imageView, List<String> images, int index,
                              float mX, float mY, int width, int height, int activityWidth, RelativeLayout rootLayout, int left, int top) {
        // 去掉动画
        imageView.clearAnimation();
        //保存变换View的信息，用于返回
        saveTransitionState(imageView, index, mX, mY);
        // 添加透明度渐变动画，背景颜色
        animateBackground(BackgroundAction.APPEAR);
        // 设置缩放方式
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 添加控件到Activity中
        rootLayout.addView(imageView);
        // 重新指定imageView位置(变成悬浮在内容上面)
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        lp.height = height;
        lp.width = width;
        // Margins place the overlay over the tapped item; subtracting topOffset from the screen y
        // treats the root layout as starting topOffset pixels below the screen top.
        lp.setMargins(left, top - topOffset, 0, 0);
        imageView.setLayoutParams(lp);
        // 设置图片
        imageView.setImageDrawable(drawable);
        // 图片轮播图隐藏
        photoPager.setVisibility(View.INVISIBLE);
        // 设置图片轮播图数据
        photoAdapter = new GoodsNotePhotoAdapter(images, activity);
        // The pager is left INVISIBLE rather than GONE while the overlay flies, so it can take the
        // adapter, dots and current index before being shown. A new photo adapter is built per
        // enter, and its tap listener starts the return animation.
        photoPager.setAdapter(photoAdapter);
        // 设置图片轮播图监听
        bindPhotoAdapter(photoAdapter);
        // 设置图片轮播图圆点
        updateDots(images, index);
        // 设置图片轮播图位置
        photoPager.setCurrentItem(index);
        // 执行动画
        int dHeight = drawable.getMinimumHeight();
        // The drawable's intrinsic size picks the branch below: a taller-than-wide image is fitted
        // into the area under the top offset, any other fills the screen width.
        int dWidth = drawable.getMinimumWidth();
        // 设置移动动画
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, mX, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, mY);
        ta.setDuration(animDuration);
        // 设置缩放动画
        ScaleAnimation sa = null;
        //如果是高的图片
        if (dHeight > dWidth) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            float scaleY = (metrics.heightPixels - topOffset) * 1.f;
            float scaleX = metrics.widthPixels * 1.f;
            // worldWidth is the item width times the image's width/height ratio. k1 compares the
            // image's height/width ratio with that of the area under the top offset: when the
            // image is relatively taller, its end width comes from fitting its height into that
            // area, else from the screen width. Example: image 400x800, item width 300, screen
            // 1080x1920, topOffset 200 give worldWidth 150, k1 2 > k2 ≈ 1.59, end width
            // 400*1720/800 = 860, scale 860/150 ≈ 5.73.
            float worldWidth = width * 1.0f * dWidth / dHeight;
            float k1 = (dHeight * 1.f / dWidth);
            float k2 = (scaleY / scaleX);
            if (k1 > k2) {
                float worldHeight = dWidth * scaleY / dHeight;
                float fromX = 1f;
                float toX = fromX * worldHeight * 1.f / worldWidth;
                float fromY = 1f;
                float toY = fromY * worldHeight * 1.f / worldWidth;
                sa = new ScaleAnimation(fromX, toX, fromY, toY,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                float fromX = 1f;
                float toX = fromX * activityWidth * 1.f / worldWidth;
                float fromY = 1f;
                float toY = fromY * activityWidth * 1.f / worldWidth;
                sa = new ScaleAnimation(fromX, toX, fromY, toY,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
        } else {
            // Wide or square images scale so the item width reaches the full screen width; a 300
            // px item on a 1080 px screen scales by 3.6.
            float fromX = 1f;
            float toX = fromX * activityWidth * 1.f / width;
            float fromY = 1f;
            float toY = fromY * activityWidth * 1.f / width;
            sa = new ScaleAnimation(fromX, toX, fromY, toY,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        sa.setDuration(animDuration);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(sa);
        as.addAnimation(ta);
        as.setDuration(animDuration);
        // Without fill-after the overlay snaps back to its slot at the end, which is why the
        // listener hides it and shows the pager in its place.
        as.setFillAfter(false);
        imageView.startAnimation(as);
        // 监听动画结束
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 图片轮播图显示
                photoPager.setVisibility(View.VISIBLE);
                // 隐藏过渡用的ImageView
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 处理背景动画
     */
    private void animateBackground(BackgroundAction action) {
        // Fades the banner in for APPEAR and out for HIDE; either way it is made VISIBLE so the
        // fade can be seen, and after HIDE the return listener sets it GONE.
        float startAlpha = 0;
        float endAlpha = 1;
        if (action != BackgroundAction.APPEAR) {
            startAlpha = 1;
            endAlpha = 0;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(animDuration);
        // 执行动画
        bannerLayout.startAnimation(alphaAnimation);
        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 保存变换View的信息
     */
    private void saveTransitionState(ImageView itemView, int index, float mX, float mY) {
        // Remembers the overlay, starting index and offsets; animateToPhoto measures the return
        // path from them.
        this.transitionView = itemView;
        this.baseIndex = index;
        this.baseX = mX;
        this.baseY = mY;
    }

    /**
     * 绑定图片适配器
     */
    private void bindPhotoAdapter(GoodsNotePhotoAdapter adapter) {
        // A tap in the pager reuses the overlay from the enter animation, now showing the tapped
        // photo, and flies it back; it relies on an enter having set transitionView.
        adapter.setListener(new GoodsNotePhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoAction(final int index, View itemView, Drawable drawable) {
                // 图片轮播图隐藏
                photoPager.setVisibility(View.GONE);
                // 设置可见
                transitionView.setVisibility(View.VISIBLE);
                // 设置图片
                transitionView.setImageDrawable(drawable);
                // 设置缩放方式
                transitionView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // 跳转到指定图片位置
                animateToPhoto(transitionView, index, drawable);
            }
        });
    }

    /**
     * 动画返回
     */
    private void animateToPhoto(ImageView imageView, int index, Drawable drawable) {
        // 获取目的地坐标
        float offset = (index - baseIndex) * (activity.getResources().getDimension(R.dimen.x190) + activity.getResources().getDimension(R.dimen.x14));
        // Each index step away from the starting photo moves the target one slot, sized as the
        // x190 dimension plus the x14 dimension. Example with 190 px and 14 px: index 2 from
        // baseIndex 0 gives offset 408 and mX = baseX + 408.
        float mX = baseX + offset;
        float mY = baseY;
        // 去掉位移动画
        imageView.clearAnimation();
        // The scale argument is the offset in units of x190 (408/190 ≈ 2.15 above), which
        // animateReturn uses as a self-relative x end point.
        animateReturn(imageView, drawable, index, mX, mY, offset
                / (activity.getResources().getDimension(R.dimen.x190)));
    }

    /**
     * 动画返回
     */
    private void animateReturn(final ImageView imageView, final Drawable drawable, final int index, final float mX, final float mY, float scale) {
        // 获取到屏幕宽度
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int activityWidth = metrics.widthPixels;
        // Only overlays built by animateFromView carry the Float[] tag; for any other view nothing
        // happens and the transitioning flag stays set.
        if (imageView.getTag() instanceof Float[]) {
            // 动画背景隐藏
            animateBackground(BackgroundAction.HIDE);
            // The translation starts at the centered position stored in the tag and ends at x =
            // scale times the view's own width and y = 0, back at the tapped slot shifted sideways
            // for the photo now shown.
            Float[] t = (Float[]) imageView.getTag();
            // 设置动画位置
            TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, t[0], Animation.RELATIVE_TO_SELF, scale, Animation.ABSOLUTE, t[1], Animation.RELATIVE_TO_SELF, 0);
            // 图片大小
            int imageSize = (int) activity.getResources().getDimension(R.dimen.x190);
            // 计算图片大小
            ScaleAnimation sa = null;
            // The return scales use the x190 dimension as the item size where the enter used the
            // measured item width; the three cases mirror animateEnter with from and to swapped.
            int dHeight = drawable.getMinimumHeight();
            int dWidth = drawable.getMinimumWidth();
            if (dHeight > dWidth) {
                DisplayMetrics metrics2 = activity.getResources().getDisplayMetrics();
                float scaleY = (metrics2.heightPixels - topOffset) * 1.f;
                float scaleX = metrics2.widthPixels * 1.f;
                float worldWidth = imageSize * (dWidth * 1.0f) / dHeight;
                float k1 = (dHeight * 1.f / dWidth);
                float k2 = (scaleY / scaleX);
                if (k1 > k2) {
                    float worldHeight = dWidth * scaleY / dHeight;
                    float fromX = worldHeight * 1.f / worldWidth;
                    float toX = 1f;
                    float fromY = worldHeight * 1.f / worldWidth;
                    float toY = 1f;
                    sa = new ScaleAnimation(fromX, toX, fromY, toY,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else {
                    float fromX = activityWidth * 1.f / worldWidth;
                    float toX = 1f;
                    float fromY = activityWidth * 1.f / worldWidth;
                    float toY = 1f;
                    sa = new ScaleAnimation(fromX, toX, fromY, toY,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
            } else {
                float fromX = activityWidth * 1.f / imageSize;
                float toX = 1f;
                float fromY = activityWidth * 1.f / imageSize;
                float toY = 1f;
                sa = new ScaleAnimation(fromX, toX, fromY, toY,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            ta.setDuration(animDuration);
            sa.setDuration(animDuration);
            AnimationSet as = new AnimationSet(true);
            as.addAnimation(sa);
            as.addAnimation(ta);
            as.setDuration(animDuration);
            as.setFillAfter(false);
            imageView.startAnimation(as);
            // 监听动画结束
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 背景控件隐藏
                    bannerLayout.setVisibility(View.GONE);
                    // 移除控件
                    if (rootLayout.indexOfChild(imageView) != -1) {
                        // Only a removal clears transitioning, so the flag stays set if the
                        // overlay was already detached.
                        rootLayout.removeView(imageView);
                        // 转场完毕
                        transitioning = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * 创建点
     */
    private void updateDots(List<String> images, int currentIndex) {
        // Rebuilds the dot row on each enter. A single image shows no dots; otherwise one dot per
        // image is added and the one at currentIndex is disabled, the same mark selectDot uses for
        // the current page.
        dotContainer.removeAllViews();
        if (images.size() == 1) {
            dotContainer.setVisibility(View.GONE);
        } else {
            dotContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // One params object with an 8 px right gap is shared by every dot.
            lp.rightMargin = 8;
            // 添加动态圆点
            for (int i = 0; i < images.size(); i++) {
                ImageView dot = new ImageView(activity);
                dot.setLayoutParams(lp);
                dot.setBackgroundResource(R.drawable.bm_selector_point_dot_note);
                dotContainer.addView(dot);
            }
            ((ImageView) dotContainer.getChildAt(currentIndex)).setEnabled(false);
        }
    }


    /**
     * 选取点
     */
    private void selectDot(int position) {
        // Marks the page's dot by disabling it and enables all others; with no dots, as for a
        // single image, nothing changes.
        int count = dotContainer.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View childView = dotContainer.getChildAt(i);
                if (position == i) {
                    childView.setEnabled(false);
                } else {
                    childView.setEnabled(true);
                }
            }
        }
    }

    /**
     * 是否显示背景
     */
    public boolean isBannerVisible() {
        // False before init or after reset, when the banner reference is null.
        if (bannerLayout != null) {
            return bannerLayout.getVisibility() == View.VISIBLE ? true : false;
        }
        return false;
    }

    /**
     * 设置背景状态
     */
    public void setBannerVisibility(int visibility) {
        // Values other than the three View visibility constants are ignored; an accepted value
        // also clears transitioning, so a caller that closes the banner directly allows the next
        // enter animation.
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            bannerLayout.setVisibility(visibility);
            setTransitioning(false);
        }
    }

    /**
     * 清空数据
     */
    public void reset() {
        // Drops the activity and view references held by the shared instance; init must be called
        // again before any method that uses the views.
        this.activity = null;
        this.adapter = null;
        this.topOffset = 0;
        this.photoAdapter = null;
        this.photoPager = null;
        this.bannerLayout = null;
        this.dotContainer = null;
        this.transitioning = false;
        this.rootLayout = null;
        this.transitionView = null;
        this.sharedViews = null;
    }

}
