/*
 * Shows a swipeable intro built from drawable resource ids, one full-height image per page, and
 * runs a completion callback when the user taps the button on the last page. setPageData is the
 * entry point and must come first: it copies the ids, sizes a content container from the first
 * image's aspect ratio, builds the ViewPager, dot row and button row inside it, then reports the
 * current page to the page listener by hand. The adapter and listener both read pageIds. The
 * listener switches between the dot row and the button row and sets lastPageReached, which the
 * button's click handler checks.
 */
package cn.garmevio.jane.page.intro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;

import java.util.ArrayList;
import java.util.List;

public class FirstPage extends RelativeLayout implements IPage {

    private Context context;
    private ViewPager viewPager;

    private EffectiveImageButton moreButton;
    private LinearLayout dotContainer;
    private FrameLayout contentLayout;
    private RelativeLayout moreContainer;

    /**
     * Null until setPageData runs; the adapter's getCount and the page listener dereference it, so
     * neither may be used earlier.
     */
    private List<Integer> pageIds;
    private Runnable completeCallback;
    /**
     * View id given to moreButton so the tip can be laid out RIGHT_OF it.
     */
    private int buttonId = 1;

    /**
     * Set to the screen height in setupContainer.
     */
    private float screenSize;
    /**
     * Width the page images take when scaled so their height equals the screen height; it is also
     * the width of the content container and of the pager.
     */
    private float imageWidth;
    /**
     * Half of the amount by which imageWidth exceeds the screen width. It is used as a negative
     * left margin so the overflow is cropped equally on both sides, and it is negative when the
     * image is narrower than the screen.
     */
    private int offsetX;

    /**
     * With this false, setupDots and updateDots return at once, so the dot row stays empty even
     * though the page listener still switches its visibility.
     */
    private boolean showDots = false;
    /**
     * Public so a caller can swap the dot drawables; changes must happen before setPageData,
     * because setupDots reads them only once.
     */
    public int dotNormalRes = R.drawable.intro_page_dot1;
    public int dotSelectedRes = R.drawable.intro_page_dot2;

    /**
     * True only while the last page is selected; the button's click handler ignores taps
     * otherwise.
     */
    private boolean lastPageReached = false;

    public FirstPage(Context context) {
        super(context);
        this.context = context;
    }

    // 引导页设置数据
    public void setPageData(int[] data, Runnable completeCallback) {
        // Null data leaves the page empty; an empty array is not guarded and fails when
        // setupContainer reads the first id.
        if (data == null) {
            return;
        }
        pageIds = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            pageIds.add(data[i]);
        }
        this.completeCallback = completeCallback;

        // Order matters: setupControls sizes views from imageWidth and offsetX, which
        // setupContainer computes, and adds them into contentLayout, which setupContainer creates.
        setupContainer();
        setupControls();

        pagerAdapter.notifyDataSetChanged();
        setupDots();
        // Applies the row visibility for the starting page; with a single id that page is also the
        // last, so the button row shows at once.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    // 设置背景和容器
    private void setupContainer() {
        this.setBackgroundColor(0xfff9bed0);

        // 计算图片的宽度，高度统一为屏幕高度
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the first image's dimensions without loading pixels; every
        // page is sized from this one ratio.
        BitmapFactory.decodeResource(getContext().getResources(), this.pageIds.get(0), options);
        // Example: a 1200x1600 image on a screen 1600 high gives 1200/1600*1600 = 1200. With a
        // screen 900 wide, offsetX = (1200-900)/2 = 150, so the container starts 150 px left of
        // the screen and 150 px spill past the right edge.
        this.imageWidth = 1.0f * options.outWidth / options.outHeight * Utils.getScreenHeight();
        this.screenSize = Utils.getScreenHeight();
        options.inJustDecodeBounds = false;

        offsetX = (int) ((this.imageWidth - Utils.getScreenWidth()) / 2);

        // 计算边距，左右边多出来的部分需要隐藏
        LayoutParams layoutParams = new LayoutParams((int) this.imageWidth, LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = -offsetX;

        // 创建容器，以容纳内容
        contentLayout = new FrameLayout(this.context);
        this.addView(contentLayout, layoutParams);
    }

    // 设置ViewPager及其他控件
    private void setupControls() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) this.imageWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT < 11) {
            layoutParams.leftMargin = -offsetX;
        }

        viewPager = new ViewPager(this.context);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setOnPageChangeListener(this.pageChangeListener);
        // Keeps one page on each side of the current one alive; pages further away go through
        // destroyItem, which drops their bitmaps.
        viewPager.setOffscreenPageLimit(1);
        this.contentLayout.addView(viewPager, layoutParams);

        // dots
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.leftMargin = offsetX / 2;
        layoutParams.bottomMargin = Utils.getScaledSize(15);

        dotContainer = new LinearLayout(this.context);
        this.contentLayout.addView(dotContainer, layoutParams);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // offsetX cancels the container's negative margin, so this row starts at the screen's left
        // edge.
        layoutParams.leftMargin = offsetX;
        // The row sits 4% of the screen height above the bottom.
        layoutParams.bottomMargin = (int) (Utils.getScreenHeight() * 0.04f);

        moreContainer = new RelativeLayout(this.context);
        moreContainer.setVisibility(GONE);
        this.contentLayout.addView(moreContainer, layoutParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        moreButton = new EffectiveImageButton(this.context);
        moreButton.setId(buttonId);
        moreButton.setClickable(true);
        moreButton.setButtonImage(R.drawable.frist_page_more_normal, R.drawable.frist_page_more_hover);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps count only on the last page and only when a callback was given; with a null
                // callback the button does nothing.
                if (lastPageReached && completeCallback != null) {
                    completeCallback.run();
                }
            }
        });
        moreContainer.addView(moreButton, params);

        // tip
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, this.buttonId);
        params.leftMargin = Utils.getScaledMargin(15);
        ImageView tip = new ImageView(this.context);
        tip.setImageResource(R.drawable.intro_page_tip);
        tip.setVisibility(GONE);
        moreContainer.addView(tip, params);
    }

    // 添加指示点
    private void setupDots() {
        if (!this.showDots) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView image;
        int count = this.pageIds.size();
        for (int i = 0; i < count; i++) {
            image = new ImageView(this.context);
            // The first dot starts selected, matching the pager's initial item 0.
            if (i == 0) {
                image.setImageResource(this.dotSelectedRes);
            } else {
                image.setImageResource(this.dotNormalRes);
            }

            // One shared params object, carrying a 10-unit right margin, is reused for every dot
            // except the last. The last dot gets fresh params with no margin, so the row has no
            // trailing gap, and a single dot keeps the default params.
            if (count > 1) {
                if (i == count - 1) {
                    layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.rightMargin = Utils.getScaledSize(10);
                }
            }
            this.dotContainer.addView(image, layoutParams);
        }
    }

    // 更新dot的状态
    private void updateDots(int position) {
        if (!this.showDots) {
            return;
        }

        // Loops over the dots actually added, which is zero when setupDots returned early.
        int count = this.dotContainer.getChildCount();
        ImageView image;
        for (int i = 0; i < count; i++) {
            image = (ImageView) this.dotContainer.getChildAt(i);
            if (i == position) {
                image.setImageResource(this.dotSelectedRes);
            } else {
                image.setImageResource(this.dotNormalRes);
            }
        }
    }

    // viewpager的页卡改变后更新控制控件状态
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // ViewPager does not report the initial page here, so setPageData reports it itself.
        @Override
        public void onPageSelected(int arg0) {
            // On the last index the dots hide and the button row shows; any other index does the
            // reverse and moves the selected dot.
            if (arg0 == pageIds.size() - 1) {
                lastPageReached = true;
                dotContainer.setVisibility(GONE);
                moreContainer.setVisibility(VISIBLE);
            } else {
                lastPageReached = false;
                dotContainer.setVisibility(VISIBLE);
                updateDots(arg0);
                moreContainer.setVisibility(GONE);
            }
        }
    };

    // viewpager的adapter
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageIds.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, so new ids
            // reload instead of reusing old views.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the bitmap before removing the view, so the removed view no longer holds the
            // decoded image.
            if (object != null && object instanceof ImageView) {
                ((ImageView) object).setImageBitmap(null);
                ((ViewPager) container).removeView((ImageView) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = null;
            // Positions outside pageIds yield null, which isViewFromObject never matches to a
            // child view.
            if (position >= 0 && position < pageIds.size()) {
                ImageView image = new ImageView(context);
                // Each visit decodes the resource anew in RGB_565; FIT_XY stretches it to the
                // pager's page, imageWidth wide and full height.
                image.setImageBitmap(BitmapFactoryUtils.decodeBitmap(context, pageIds.get(position), 3, Bitmap.Config.RGB_565, true, 0, true));
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                ((ViewPager) container).addView(image);
                item = image;
            }
            return item;
        }

    };

    /**
     * The IPage hooks below do nothing; each boolean hook returns false.
     */
    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
