/*
 * Builds a picker for one picture: a horizontal strip of filter thumbnails, a back button, an all
 * button with a spinner overlay, a tip bubble, and an opacity panel with a seek bar that swaps
 * places with the strip. showFilter decodes a small center-cropped copy of the image. A pool
 * thread then renders that copy through each filter and posts every result to the UI-thread
 * handler, which appends it to the thumbnail list the adapter shows. Taps on the strip come back
 * through filterSelectListener: a first tap selects and reports a filter, and a repeat tap opens
 * the opacity panel or, for ORIGINAL, reports it directly. sourceBitmap is shared by the UI thread
 * and the render thread under the runnable's monitor, which release() takes before recycling it.
 */
package cn.garmevio.jane.pagepuzzle.photofilter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleThreadPoolUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.clipVideo.PvwView;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.openGl.filter.FilterHelper;
import cn.garmevio.renderScript.RsFilter;
import cn.garmevio.statistics.TongJi;

import java.util.ArrayList;
import java.util.List;

public class PicFilterBar extends RelativeLayout {

    private RecyclerView filterList;
    private RelativeLayout filterPanel;
    private FilterChooseAdapter adapter;
    private String imagePath;
    private TepFilterInfo selectedFilter;
    private ImageView tipsView;
    private Bitmap sourceBitmap;
    private LinearLayout alphaPanel;

    /**
     * Rendered thumbnails, appended in the order the render task posts them; the list is handed to
     * the adapter in MSG_SETUP_ADAPTER, and later adds and clears are each followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList<>();
    private ImageView allButton;
    private FrameLayout alphaButtonContainer;
    private ImageView alphaButton;
    private ImageView alphaLoadingView;
    private FrameLayout allButtonContainer;
    private ImageView allLoadingView;
    private SeekBar alphaSeekBar;
    private ImageView alphaBackButton;
    private ImageView backButton;
    private OnPicFilterSelectListener selectListener;
    private PvwView.CustomLinearLayoutManager layoutManager;
    /**
     * Order value of the current selection; stays -1 until syncSelection first runs.
     */
    private int selectedOrder = -1;
    /**
     * Seek bar scale 0..100, derived from the filter's alpha times 100.
     */
    private int alphaProgress = 0;
    private static final int MSG_SETUP_ADAPTER = 1;
    private static final int MSG_ADD_THUMBNAIL = 2;

    /**
     * Created without a looper argument, so it is bound to the looper of the thread constructing
     * the view; the pool thread only posts here, and all adapter and list changes happen in
     * handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted once by the constructor, so the adapter is attached after construction;
                // by then initBottomPanel has created it and filterSelectListener is assigned.
                case MSG_SETUP_ADAPTER:
                    adapter.setFilterBitmaps(thumbnails);
                    adapter.setOnPicFilterSelectListener(filterSelectListener);
                    adapter.setFilterInfos(filterInfos);
                    filterList.setAdapter(adapter);
                    break;

                // One message per rendered filter, handled in the order posted, so thumbnail
                // positions follow filter render order.
                case MSG_ADD_THUMBNAIL:
                    Bitmap thumb = (Bitmap) msg.obj;
                    thumbnails.add(thumb);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private List<TepFilterInfo> filterInfos;
    /**
     * Index supplied by the caller of showFilter; it is passed back in onFilterSelectedAt and
     * onFilterReselectedAt and returned by getId.
     */
    private int selectedIndex = -1;
    /**
     * Replaced in setDatas for each new image; showFilter and release cancel whichever instance
     * this field holds at the time.
     */
    private MyLoadFilterRunnable loadFilterRunnable = new MyLoadFilterRunnable();
    private Context context;

    public PicFilterBar(Context context) {
        super(context);
        this.context = context;
        // Field initializers, including clickListener and alphaChangeListener, have already run at
        // this point, so the views built next get non-null listeners.
        initFilters();
        initTopViews();
        Message msg = new Message();
        msg.what = MSG_SETUP_ADAPTER;
        handler.sendMessage(msg);
    }

    private void initFilters() {
        filterInfos = FilterHelper.loadPicFilterInfos(context);
        // A null or empty list is left as it is, with no ORIGINAL entry added.
        if (filterInfos != null && filterInfos.size() != 0) {
            // Prepends an ORIGINAL entry with order 0 unless the list already starts with one;
            // handleSelectedClick tests for this name.
            if (!filterInfos.get(0).getName().equals("ORIGINAL")) {
                TepFilterInfo original = new TepFilterInfo();
                original.setName("ORIGINAL");
                original.setOrder(0);
                filterInfos.add(0, original);
            }
        }
    }


    public void setOnPicFilterSelectListener(OnPicFilterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Returns false for a null path or when no thumbnail source can be decoded. Otherwise it shows
     * the strip, hides the opacity panel and selects filterInfo; thumbnails are re-rendered only
     * when the path differs from the last one shown.
     */
    public boolean showFilter(String imagePath, TepFilterInfo filterInfo, int index) {
        if (imagePath == null) {
            return false;
        }

        this.selectedIndex = index;

        alphaPanel.setVisibility(GONE);
        filterPanel.setVisibility(VISIBLE);
        allButtonContainer.setVisibility(VISIBLE);

        if (this.imagePath == null || !imagePath.equals(this.imagePath)) {
            // The selection is synced first in both branches, before any old thumbnails are
            // dropped.
            syncSelection(filterInfo);
            // 取消所有滤镜加载线程
            if (sourceBitmap != null) {
                // setCancelled is synchronized on the runnable, so this waits for a filter that is
                // mid-render, and the loop stops at its next check; queued thumbnail messages are
                // then removed so no old image lands in the cleared list.
                loadFilterRunnable.setCancelled(true);
                handler.removeMessages(MSG_ADD_THUMBNAIL);
                thumbnails.clear();
                adapter.notifyDataSetChanged();
            }

            this.imagePath = imagePath;

            // 加载滤镜小图
            Bitmap bitmap = loadCroppedBitmap(imagePath);
            if (bitmap == null) {
                return false;
            }

            // 绘制小图
            setDatas(bitmap);
        } else {
            // 同步滤镜参数
            syncSelection(filterInfo);
        }

        return true;
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Overrides View.getId to return the caller's index from showFilter, which is -1 before the
     * first call, rather than a view id.
     */
    @Override
    public int getId() {
        return selectedIndex;
    }

    private void scrollToItem(RecyclerView recyclerView, int position) {
        int firstPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        if (position < firstPosition) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastPosition) {
            int index = position - firstPosition;
            if (0 <= index && index < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(index).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Makes filterInfo the current selection, highlights the list entry with the same order, and
     * moves the strip and seek bar to match. When setProgress changes the value, SeekBar also
     * fires alphaChangeListener, which reports the filter through onFilterReselectedAt.
     */
    private void syncSelection(TepFilterInfo filterInfo) {
        selectedOrder = filterInfo.getOrder();
        // Alpha is scaled to seek bar units and truncated; for example, 0.75 gives 75.
        alphaProgress = (int) (filterInfo.getAlpha() * 100);
        selectedFilter = filterInfo;
        for (int i = 0; i < filterInfos.size(); i++) {
            if (filterInfos.get(i).getOrder() == selectedOrder) {
                adapter.selectItem(i);
                break;
            }
        }
        // Scrolls by order value, so the target matches the highlighted entry only when each
        // entry's order equals its position.
        filterList.scrollToPosition(selectedOrder);
        alphaSeekBar.setProgress(alphaProgress);
        adapter.notifyDataSetChanged();
        // Re-enables the all button, which handleSelectedClick disables for ORIGINAL.
        setAllButtonEnabled(true);
    }

    /**
     * The runnable reads sourceBitmap when it starts, so the field is set before the task is
     * submitted.
     */
    private void setDatas(Bitmap bitmap) {
        sourceBitmap = bitmap;
        loadFilterRunnable = new MyLoadFilterRunnable();
        PuzzleThreadPoolUtils.getPool().execute(loadFilterRunnable);
    }

    /**
     * Renders one thumbnail per filter off the UI thread. release recycles the source bitmap while
     * holding this runnable's monitor, so it cannot free the bitmap in the middle of a filter's
     * render.
     */
    class MyLoadFilterRunnable implements Runnable {
        private boolean cancelled = false;

        public synchronized void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            // Read once at start; a later setDatas replaces the field, but this run keeps its own
            // base.
            Bitmap base = sourceBitmap;
            for (int i = 0; i < filterInfos.size(); i++) {
                TepFilterInfo filterInfo = filterInfos.get(i);
                if (filterInfo != null) {
                    synchronized (this) {
                        // Cancellation is checked before each filter is rendered, under the same
                        // lock that cancelling takes. Pending messages are removed on the UI thread.
                        if (cancelled) {
                            return;
                        }

                        // Each filter composites onto its own mutable ARGB_8888 copy, while base
                        // itself is used as the backdrop of the strength blend below.
                        Bitmap source = base.copy(Bitmap.Config.ARGB_8888, true);
                        Bitmap lookup = filterInfo.getLookupBitmap(context);
                        Bitmap[] maskList = filterInfo.getMaskBitmaps(context);
                        int[] orderList = filterInfo.getComOps();
                        int[] alphaList = filterInfo.getSrcAlphas();
                        Bitmap filteredBitmap = RsFilter.compositeLayers(context, source, lookup, maskList, orderList, alphaList);
                        // Blends the filtered image over base at the filter's strength on a 0..255
                        // scale; for example, alpha 0.8 gives 204.
                        Bitmap resultBitmap = RsFilter.overlayWithAlpha(base, filteredBitmap, (int) (filterInfo.getAlpha() * 255));

                        Message msg = new Message();
                        msg.obj = resultBitmap;
                        msg.what = MSG_ADD_THUMBNAIL;
                        // The result goes to the UI thread for the thumbnail list; only the
                        // intermediate filtered bitmap is recycled here.
                        handler.sendMessage(msg);

                        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                            filteredBitmap.recycle();
                        }
                    }
                }
            }
        }
    }



    /**
     * Decodes a downsampled copy, center-crops it to the 94:90 shape of a thumbnail cell, then
     * rotates it by the angle Utils.getImageRotation reports. Returns null for a null path or a
     * failed decode.
     */
    private Bitmap loadCroppedBitmap(String imgPath) {
        Bitmap bitmap = null;
        int cropWidth = Utils.toRealPixel(94);
        int cropHeight = Utils.toRealPixel(90);

        int orgImageViewWidth = cropWidth;
        int orgImageViewHeight = cropHeight;

        if (imgPath != null) {
            Bitmap src = decodeSampled(imgPath);
            if (src != null) {
                int width = src.getWidth();
                int height = src.getHeight();
                int bmp_x = 0;
                int bmp_y = 0;

                int bmpWidth = -1;
                int bmpHeight = -1;
                // Both outer branches make the same choice: keep full width and trim height when
                // the image is taller than 94:90, otherwise keep full height and trim width. For
                // 800x600, 800*90/94 is 765; 600 is not larger, so the crop is 626x600 at x 87.
                if (width > height) {
                    if (height > width * orgImageViewHeight / orgImageViewWidth) {
                        bmpHeight = orgImageViewHeight * width / orgImageViewWidth;
                        bmpWidth = width;
                        bmp_y = (height - bmpHeight) / 2;
                    } else {
                        bmpHeight = height;
                        bmpWidth = orgImageViewWidth * height / orgImageViewHeight;
                        bmp_x = (width - bmpWidth) / 2;
                    }
                } else {
                    // For 600x800, 800*94/90 is 835; 600 is not larger, so the crop is 600x574 at
                    // y 113.
                    if (width > height * orgImageViewWidth / orgImageViewHeight) {
                        bmpHeight = height;
                        bmpWidth = orgImageViewWidth * height / orgImageViewHeight;
                        bmp_x = (width - bmpWidth) / 2;

                    } else {
                        bmpHeight = orgImageViewHeight * width / orgImageViewWidth;
                        bmpWidth = width;
                        bmp_y = (height - bmpHeight) / 2;
                    }
                }

                bitmap = Bitmap.createBitmap(src, bmp_x, bmp_y, bmpWidth, bmpHeight, null, false);

                // The crop is taken in stored pixel orientation and rotated afterwards, so a 90 or
                // 270 degree turn yields a 90:94 result.
                int angle = Utils.getImageRotation(imgPath);
                if ((angle % 360) != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(angle);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                if (src != null && !src.isRecycled()) {
                    src.recycle();
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads only the bounds first, then decodes with a sample size computed for a 512*512 pixel
     * budget; any exception from the decode yields null.
     */
    private Bitmap decodeSampled(String imgPath) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        // -1 turns off the minimum side length limit, so only the pixel budget drives the result.
        int sampleSize = getSampleSize(options, -1, 512 * 512);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        try {
            bitmap = BitmapFactory.decodeFile(imgPath, options);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * 计算采样率，结果取2的幂或8的倍数
     */
    private int getSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // For example, a 4000x3000 image gives a raw size of 7 (traced in calcRawSampleSize),
        // which rounds up to 8 and decodes to about 500x375.
        int initialSize = calcRawSampleSize(options, minSideLength, maxNumOfPixels);
        int roundSize = 1;

        // Up to 8, the size rounds up to a power of two (3 becomes 4, 5 becomes 8); above 8, it
        // rounds up to a multiple of 8 (9 becomes 16, 17 becomes 24).
        if (initialSize <= 8) {
            while (roundSize < initialSize) {
                roundSize <<= 1;
            }
        } else {
            roundSize = (initialSize + 7) / 8 * 8;
        }

        return roundSize;
    }

    /**
     * 按最小边长和最大像素数计算初始采样率
     */
    private int calcRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int initialSize = 1;

        // lower_bound is the smallest whole factor whose square brings the pixel count within the
        // budget: 4000x3000 is 12,000,000 pixels, divided by 262,144 is 45.8, the square root is
        // 6.77, and the ceiling is 7. A 400x300 image gives 1. upper_bound stays 128 when the side
        // limit is -1.
        int lower_bound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upper_bound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When a side limit conflicts with the pixel budget, the budget's larger factor wins.
        if (upper_bound < lower_bound) {
            return lower_bound;
        }

        // With both limits off there is no downsampling; without a side limit the budget factor is
        // used, and with one the side-limit factor is used.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            initialSize = 1;
        } else if (minSideLength == -1) {
            initialSize = lower_bound;
        } else {
            initialSize = upper_bound;
        }

        return initialSize;
    }

    /**
     * Builds the top-right controls first, then the opacity and filter panels. Both panels are
     * bottom-aligned, and the filter panel, added last, draws above the opacity panel.
     */
    private void initTopViews() {
        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        allButtonContainer = new FrameLayout(getContext());
        allButtonContainer.setId(12);
        lpp.addRule(ALIGN_PARENT_RIGHT);
        lpp.topMargin = Utils.toRealPixel(146);
        lpp.rightMargin = Utils.toRealPixel(38);
        addView(allButtonContainer, lpp);

        // The button and its 62-pixel loading overlay share one centered FrameLayout slot, so the
        // overlay, added later, covers the button while it spins.
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(Utils.toRealPixel(60), Utils.toRealPixel(60));
        allButton = new ImageView(getContext());
        fllp.gravity = Gravity.CENTER;
        allButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        allButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
        allButton.setOnClickListener(clickListener);
        allButtonContainer.addView(allButton, fllp);

        fllp = new FrameLayout.LayoutParams(Utils.toRealPixel(62), Utils.toRealPixel(62));
        allLoadingView = new ImageView(getContext());
        allLoadingView.setVisibility(GONE);
        fllp.gravity = Gravity.CENTER;
        allLoadingView.setImageResource(R.drawable.choose_effect_slider_all_change_button_loading);
        allLoadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        allButtonContainer.addView(allLoadingView, fllp);

        lpp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpp.addRule(ALIGN_PARENT_TOP);
        lpp.addRule(ALIGN_PARENT_RIGHT);
        lpp.rightMargin = Utils.toRealPixel(30);

        tipsView = new ImageView(getContext());
        tipsView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Initial visibility follows the Configure flag that hideTips(true) turns off.
        if (Configure.isShowEffAllTip()) {
            tipsView.setVisibility(VISIBLE);
        } else {
            tipsView.setVisibility(GONE);
        }
        tipsView.setImageResource(R.drawable.choose_effect_chang_all_tips);
        addView(tipsView, lpp);

        initAlphaPanel();

        initBottomPanel();
    }

    private void initBottomPanel() {
        filterPanel = new RelativeLayout(context);
        // The unqualified LayoutParams resolves to RelativeLayout.LayoutParams because this class
        // extends RelativeLayout.
        LayoutParams llParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.toRealPixel(116));
        llParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(filterPanel, llParams);

        RelativeLayout.LayoutParams partParam = new RelativeLayout.LayoutParams(Utils.toRealPixel(42), Utils.toRealPixel(110));
        partParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        partParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backButton = new ImageView(getContext());
        // The id lets filterList be laid out RIGHT_OF the back button.
        backButton.setId(1);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_icon_back_btn));
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setOnClickListener(clickListener);
        filterPanel.addView(backButton, partParam);

        filterList = new RecyclerView(context);
        RecyclerView.ItemDecoration itemDecoration = new MyHorizontalSpaceItemDecoration(Utils.toRealPixel(4));
        layoutManager = new PvwView.CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setOverScrollMode(OVER_SCROLL_NEVER);
        filterList.setNestedScrollingEnabled(false);
        filterList.addItemDecoration(itemDecoration);

        partParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.toRealPixel(116));
        partParam.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
        partParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        filterPanel.addView(filterList, partParam);
        // Created here, before the constructor posts MSG_SETUP_ADAPTER, so the handler and
        // syncSelection find it non-null; it is attached to filterList only when that message
        // runs.
        adapter = new FilterChooseAdapter(context);
    }

    private void initAlphaPanel() {
        // Horizontal by default: the seek bar takes the width left over (weight 1) beside the all
        // button slot and the back button (both weight 0).
        alphaPanel = new LinearLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.toRealPixel(110));
        lp.addRule(ALIGN_PARENT_BOTTOM);
        alphaPanel.setVisibility(GONE);
        addView(alphaPanel, lp);

        // 初始化Seekbar
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 1f);
        alphaSeekBar = new SeekBar(getContext());
        alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        alphaSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));
        // A max of 100 matches the alpha-times-100 scale used by syncSelection and showAlphaPanel.
        alphaSeekBar.setMax(100);
        alphaSeekBar.setPadding(Utils.toRealPixel(30), Utils.toRealPixel(10), Utils.toRealPixel(30), Utils.toRealPixel(10));
        alphaSeekBar.setOnSeekBarChangeListener(alphaChangeListener);
        llParams.gravity = Gravity.CENTER_VERTICAL;
        alphaPanel.addView(alphaSeekBar, llParams);

        // 全部按钮
        llParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 0);
        llParams.gravity = Gravity.CENTER;
        alphaButtonContainer = new FrameLayout(getContext());
        alphaButtonContainer.setPadding(Utils.toRealPixel(20), 0, Utils.toRealPixel(20), 0);
        alphaPanel.addView(alphaButtonContainer, llParams);

        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(Utils.toRealPixel(50), Utils.toRealPixel(50));
        fllp.gravity = Gravity.CENTER;
        alphaButton = new ImageView(getContext());
        alphaButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        alphaButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_filter_alpha_all_btn_selector));
        alphaButton.setOnClickListener(clickListener);
        alphaButtonContainer.addView(alphaButton, fllp);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(Utils.toRealPixel(50), Utils.toRealPixel(50));
        flp.gravity = Gravity.CENTER;
        alphaLoadingView = new ImageView(getContext());
        alphaLoadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Starts INVISIBLE rather than GONE and returns to INVISIBLE after each spin.
        alphaLoadingView.setVisibility(INVISIBLE);
        alphaLoadingView.setImageResource(R.drawable.choose_change_all_effect_button_loading_animation);
        alphaButtonContainer.addView(alphaLoadingView, flp);

        // 返回按钮
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, 0);
        llp.gravity = Gravity.CENTER;
        alphaBackButton = new ImageView(getContext());
        alphaBackButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        alphaBackButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_eff_alpha_back));
        alphaBackButton.setPadding(0, 0, Utils.toRealPixel(20), 0);
        alphaBackButton.setOnClickListener(clickListener);
        alphaPanel.addView(alphaBackButton, llp);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Taking the runnable's monitor makes the cancel and the recycle wait for any filter
        // currently being rendered from this bitmap. Pending thumbnail messages are then dropped
        // and the list emptied. Clearing imagePath makes the next showFilter reload even for the
        // same path.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            synchronized (loadFilterRunnable) {
                loadFilterRunnable.setCancelled(true);
                sourceBitmap.recycle();
            }
            handler.removeMessages(MSG_ADD_THUMBNAIL);
            sourceBitmap = null;
            thumbnails.clear();
        }
        imagePath = null;
    }

    // 显示透明度调节面板
    private void showAlphaPanel() {
        // Set before the swap; a changed value fires alphaChangeListener.
        alphaSeekBar.setProgress((int) (selectedFilter.getAlpha() * 100));
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_down);
        filterPanel.startAnimation(anim);
        // Set GONE right after its exit animation starts; a parent keeps drawing a child that has
        // a running animation, so the animation still plays out.
        filterPanel.setVisibility(GONE);

        // A new Handler on this UI thread shows the opacity panel 350 ms later, while the all
        // button slides out at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alphaPanel.setVisibility(VISIBLE);
                alphaPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_up));
            }
        }, 350);
        allButtonContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_out));
        allButtonContainer.setVisibility(GONE);
    }

    /**
     * Mirrors showAlphaPanel: the opacity panel leaves, the strip returns after 350 ms and the all
     * button slides back in; the seek bar keeps its value.
     */
    private void showFilterPanel() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_down);
        alphaPanel.startAnimation(anim);
        alphaPanel.setVisibility(GONE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterPanel.setVisibility(VISIBLE);
                filterPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_up));
            }
        }, 350);
        allButtonContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_right_in));
        allButtonContainer.setVisibility(VISIBLE);
    }

    public void showTipsAnimation() {
        // Shows the tip only while the all button is showing, the tip is hidden and the Configure
        // flag still allows it; it grows from a point at 82% of its width on its bottom edge over
        // 250 ms.
        if (allButtonContainer.getVisibility() == VISIBLE && tipsView.getVisibility() == GONE
                && Configure.isShowEffAllTip()) {
            tipsView.setVisibility(VISIBLE);

            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0F, 1.0F,
                    0.0F, 1.0F,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.82F,
                    ScaleAnimation.RELATIVE_TO_SELF, 1.0F);
            scaleAnimation.setDuration(250);
            animationSet.addAnimation(scaleAnimation);
            tipsView.startAnimation(animationSet);
        }
    }

    /**
     * Hides the tip if it is shown. Only canceled true, passed by the all buttons and by a repeat
     * tap on ORIGINAL, turns off the Configure flag that initTopViews and showTipsAnimation check.
     * False, used when the opacity panel opens, lets showTipsAnimation bring the tip back.
     */
    public void hideTips(boolean canceled) {
        if (tipsView.getVisibility() == VISIBLE) {
            tipsView.setVisibility(GONE);
            if (canceled) {
                if (Configure.isShowEffAllTip()) {
                    Configure.setShowEffAllTip(false);
                }
            }
        }
    }

    /**
     * Runs on a repeat tap of the selected item. ORIGINAL is reported at once through
     * onFilterSelected, the same callback the all buttons use, and the all button is then
     * disabled; any other filter opens the opacity panel.
     */
    private void handleSelectedClick() {
        if ("ORIGINAL".equals(selectedFilter.getName())) {
            if (selectListener != null) {
                selectListener.onFilterSelected(selectedFilter);
            }
            setAllButtonEnabled(false);
            hideTips(true);
        } else {
            hideTips(false);
            showAlphaPanel();
        }
    }

    /**
     * Does nothing until a selection exists, which syncSelection first sets during showFilter; it
     * then stores info.clone() as the selection and reports it with the caller's index.
     */
    private void updateSelected(TepFilterInfo info) {
        if (selectedFilter != null) {
            selectedFilter = info.clone();
            if (selectListener != null) {
                selectListener.onFilterSelectedAt(selectedFilter, selectedIndex);
            }
        }
    }

    /**
     * Makes the view visible and spins it once about its center for the given duration; callers
     * hide it and re-enable its button in onAnimationEnd.
     */
    private void rotateView(View view, long duration, Animation.AnimationListener animationListener) {
        view.setVisibility(VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setAnimationListener(animationListener);
        animationSet.addAnimation(rotateAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * Clickability and icon change together, so the greyed icon always marks the disabled state.
     */
    private void setAllButtonEnabled(boolean enabled) {
        allButton.setClickable(enabled);
        if (enabled) {
            allButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slib_all_btn));
        } else {
            allButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_effect_slider_all_change_button_no));
        }
    }

    /**
     * Puts spacing on both sides of each thumbnail, none before the first and double after the
     * last; with spacing s, a middle item gets s and s, the first 0 and s, and the last s and 2s.
     * The last-item test uses filterInfos.size().
     */
    class MyHorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;// 间距大小

        public MyHorizontalSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 设置item左右边的距离
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = 0;
            outRect.top = 0;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            }
            if (parent.getChildAdapterPosition(view) == filterInfos.size() - 1) {
                outRect.right = spacing * 2;
            }
        }
    }

    /**
     * Debounced through NoDoubleClickListener; every button in this view shares this listener, and
     * the buttons are told apart by identity.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == alphaBackButton) {
                // Going back to the strip may show the tip again, because opening the opacity
                // panel called hideTips(false).
                showFilterPanel();
                showTipsAnimation();
            } else if (v == alphaButton || v == allButton) {
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_滤镜_点击图片_滤镜_ALL, context);
                hideTips(true);

                if (selectListener != null) {
                    selectListener.onFilterSelected(selectedFilter);
                }
                if (v == allButton) {
                    // The button stays unclickable until the spin's onAnimationEnd restores it.
                    if (allLoadingView.getVisibility() == GONE) {
                        allLoadingView.setVisibility(VISIBLE);
                        allButton.setClickable(false);
                    }

                    rotateView(allLoadingView, 250, new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            if (allLoadingView.getVisibility() == VISIBLE) {
                                allLoadingView.setVisibility(GONE);
                                allButton.setClickable(true);
                            }
                        }
                    });
                } else {
                    if (alphaLoadingView.getVisibility() == GONE) {
                        alphaLoadingView.setVisibility(VISIBLE);
                        alphaButton.setClickable(false);
                    }
                    rotateView(alphaLoadingView, 250, new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                            if (alphaLoadingView.getVisibility() == VISIBLE) {
                                alphaLoadingView.setVisibility(INVISIBLE);
                                alphaButton.setClickable(true);
                            }
                        }
                    });
                }
            } else if (v == backButton) {
                // Reports closing through onNoFilterSelected; no state in this view is reset here.
                TongJi.godpolicy.trackClickById(R.string.拼图_普通拼图主页_滤镜_点击图片_收起滤镜, context);
                if (selectListener != null) {
                    selectListener.onNoFilterSelected();
                }
            }
        }
    };

    /**
     * Fires for user drags and for programmatic setProgress alike, each time writing the progress
     * into selectedFilter and reporting it through onFilterReselectedAt with the caller's index.
     */
    private SeekBar.OnSeekBarChangeListener alphaChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            selectedFilter.setAlpha(progress);
            if (selectListener != null) {
                selectListener.onFilterReselectedAt(selectedFilter, selectedIndex);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Receives taps from the adapter. A tap on the order already selected counts as a repeat tap;
     * otherwise every select flag is cleared, the matching entry is flagged, the strip redraws and
     * the new choice is reported.
     */
    private OnPicFilterSelectListener filterSelectListener = new OnPicFilterSelectListener() {
        @Override
        public void onFilterSelectedAt(TepFilterInfo filterInfo, int index) {
            if (selectedFilter != null && selectedFilter.getOrder() == filterInfo.getOrder()) {
                handleSelectedClick();
            } else {
                for (int i = 0; i < filterInfos.size(); i++) {
                    filterInfos.get(i).setSelect(false);
                    // Compares list index with order, so the flag lands on the tapped entry only
                    // when each entry's order equals its position.
                    if (i == filterInfo.getOrder()) {
                        filterInfos.get(i).setSelect(true);
                    }
                }
                adapter.notifyDataSetChanged();
                updateSelected(filterInfo);
                setAllButtonEnabled(true);
            }
        }

        @Override
        public void onFilterSelected(TepFilterInfo filterInfo) {

        }

        @Override
        public void onFilterReselectedAt(TepFilterInfo filterInfo, int index) {

        }

        @Override
        public void onNoFilterSelected() {

        }
    };
}
