/*
 * Builds a RecyclerView card that opens the material list for one category. The constructor builds
 * the child views with the default category 11 and portrait orientation. setOrientation then maps
 * and stores the real category and orientation, re-sizes and re-skins the card through refresh and
 * updateLayout, and reloads the preview list and red-dot flag. It also starts a Handler loop that
 * shows the next preview's thumbnail every 7 seconds while more than one preview exists. A click
 * clears the entrance red-dot flag and shows a MaterialListPage as an overlay. release stops the
 * loop and recycles the decoded placeholder bitmap.
 */
package cn.garmevio.pageModelList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.pageMaterialList.MaterialListPage;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;

import java.util.List;

@SuppressLint("ViewConstructor")
public class MaterialEntranceItemView extends FrameLayout {
    /**
     * Sizes come from Utils.toPixel. ITEM_HEIGHT is the portrait card height and TALL the portrait
     * category-5 height. SHORT is the landscape category-5 height; other landscape cards are
     * square at ITEM_WIDTH.
     */
    private static final int ITEM_WIDTH = Utils.toPixel(333);
    private static final int ITEM_HEIGHT = Utils.toPixel(592);
    private static final int ITEM_HEIGHT_SHORT = Utils.toPixel(223);
    private static final int ITEM_HEIGHT_TALL = Utils.toPixel(496);

    private RelativeLayout bgContainer;
    private ImageView bgImage;
    public SimpleDraweeView thumbView;
    private ImageView blurBg;
    // 3: splice, 5: postcard
    private int category = 11;
    private ImageView redDot;
    private boolean portrait = true;
    private OpenCloseListener openCloseListener;
    private int index = 0;
    private ThumbItemView.Listener listener;
    private Handler handler = new Handler();
    private List<TemplatePreview> templatePreviews;
    /**
     * The preview whose thumbnail is shown. It is null until the first rotation, so nextPreview
     * then starts at index 0.
     */
    private TemplatePreview currentPreview;
    /**
     * Placeholder bitmap decoded in updateLayout, kept so the next layout pass or release can
     * recycle it.
     */
    private Bitmap thumbBitmap;

    /**
     * Each run advances to the next preview and reschedules only when the preview changed. With a
     * single preview, the second run gets the same one back and the loop stops.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            TemplatePreview preview = nextPreview(currentPreview);
            if (preview != null && preview != currentPreview) {
                currentPreview = preview;

                String thumb = currentPreview.getThumb_120();
                // An empty thumbnail path leaves the previous image shown, but the preview still
                // counts as current and the next rotation is scheduled.
                if (!TextUtils.isEmpty(thumb)) {
                    // http and https URLs are used as they are; any other path is treated as a
                    // local file and wrapped with the file scheme.
                    if (FrescoLoader.Scheme.HTTPS.belongsTo(thumb)
                            || FrescoLoader.Scheme.HTTP.belongsTo(thumb)) {
                        thumbView.setImageURI(Uri.parse(thumb));
                    } else {
                        thumbView.setImageURI(Uri.parse(FrescoLoader.Scheme.FILE.wrap(thumb)));
                    }
                }
                scheduleRotate();
            }
        }
    };
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The tip is marked read before the page opens, so the card's dot is already hidden.
            markTipsRead();
            MaterialListPage page = new MaterialListPage(getContext());
            // The list page receives the category and orientation last set by setOrientation.
            page.setData(category, portrait, index, listener, openCloseListener, false);
            MainActivity.instance.showOverlay(page);
        }
    };

    public MaterialEntranceItemView(Context context, int index, ThumbItemView.Listener listener, OpenCloseListener openCloseListener) {
        super(context);
        this.index = index;
        this.listener = listener;
        this.openCloseListener = openCloseListener;
        initView(context);
    }

    // 多于一个模板时定时轮换缩略图
    private void scheduleRotate() {
        // With no list or one preview, nothing is scheduled. Removing all pending callbacks first
        // keeps at most one rotation queued.
        if (templatePreviews != null && templatePreviews.size() > 1) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(rotateRunnable, 7000L);
        }
    }

    private void initView(Context context) {
        // These must be RecyclerView.LayoutParams, because updateLayout casts getLayoutParams() to
        // that type.
        setLayoutParams(new RecyclerView.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
        blurBg = new ImageView(context);
        blurBg.setScaleType(ImageView.ScaleType.FIT_XY);
        blurBg.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);
        FrameLayout.LayoutParams blurBgParams = new FrameLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
        blurBgParams.gravity = Gravity.TOP;
        addView(blurBg, blurBgParams);

        bgContainer = new RelativeLayout(context);
        bgImage = new ImageView(context);
        // category is still the default 11 here, since the constructor runs initView before
        // setOrientation, so this picks the default background. updateLayout swaps in the real
        // background later.
        switch (category) {
            case 3:
                bgImage.setImageResource(R.drawable.material_lib_tip_splice_bg);
                break;
            case 5:
                bgImage.setImageResource(R.drawable.material_lib_tip_postcard_bg);
                break;
            default:
                bgImage.setImageResource(R.drawable.material_lib_tip_9_16_bg);
        }
        RelativeLayout.LayoutParams bgImageParams = new RelativeLayout.LayoutParams(ITEM_WIDTH, LayoutParams.WRAP_CONTENT);
        bgContainer.addView(bgImage, bgImageParams);

        redDot = new ImageView(context);
        redDot.setImageResource(R.drawable.puzzle_control_chang_effect_new);
        redDot.setVisibility(View.GONE);
        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotParams.leftMargin = Utils.toPixel(206);
        dotParams.bottomMargin = Utils.toPixel(126);
        bgContainer.addView(redDot, dotParams);

        LayoutParams bgParams;
        if (category == 5) {
            // For a width of 333 units, the background is about 256 high for category 5 and about
            // 297 otherwise.
            bgParams = new LayoutParams(ITEM_WIDTH, (int) (ITEM_WIDTH * 0.7702703f));
        } else {
            bgParams = new LayoutParams(ITEM_WIDTH, (int) (ITEM_WIDTH * 0.8918919f));
        }
        bgParams.gravity = Gravity.BOTTOM;
        addView(bgContainer, bgParams);

        thumbView = new SimpleDraweeView(getContext());
        thumbView.setHierarchy(FrescoConfig.createHierarchy(getContext().getResources()));
        LayoutParams thumbParams;
        if (category == 5) {
            thumbParams = new LayoutParams(Utils.toPixel(198), Utils.toPixel(290));
        } else {
            thumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // portrait is still true during construction, so this margin is always applied here.
        if (portrait) {
            thumbParams.topMargin = Utils.toPixel(25);
        }

        thumbParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(thumbView, thumbParams);

        // This first placeholder is loaded through Fresco; updateLayout later replaces it with a
        // decoded bitmap.
        FrescoConfig.loadImage(thumbView, FrescoLoader.Scheme.DRAWABLE, R.drawable.material_center_choose_template_thumber_image2);

        setOnClickListener(clickListener);
    }

    public void setOrientation(int category, boolean portrait) {
        // refresh must run after both fields are set, because the layout, preview list and red dot
        // all depend on category and portrait.
        this.category = PreviewCategoryMapper.getCategory(category);
        this.portrait = portrait;
        refresh();
        handler.removeCallbacksAndMessages(null);
        // The 1 ms delay starts rotation almost at once, so a preview thumbnail soon replaces the
        // placeholder after each change.
        handler.postDelayed(rotateRunnable, 1);
    }

    private void refresh() {
        updateLayout();

        // 更新缓存的模板列表
        templatePreviews = getDisplayTemplatePreviews();
        // 更新小红点
        if (RedDotConfigurationImpl.getInstance().isMaterialEntranceTips(category, portrait)) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    private List<TemplatePreview> getDisplayTemplatePreviews() {
        return AppDataManager.getInstance().queryPreviewsPaged(1, category, portrait, 3);
    }

    private TemplatePreview nextPreview(TemplatePreview current) {
        if (templatePreviews == null || templatePreviews.isEmpty()) {
            return null;
        }

        // indexOf returns -1 when current is not in a freshly loaded list, which gives index 0.
        // For example, with 3 previews and current at position 2, (2 + 1) % 3 = 0 wraps to the
        // first.
        int index = current != null ? templatePreviews.indexOf(current) + 1 : 0;

        return templatePreviews.get(index % templatePreviews.size());
    }

    public void release() {
        // Clearing the queue stops the rotation loop.
        handler.removeCallbacksAndMessages(null);
        // The view must not be reused after this. scheduleRotate and setOrientation use handler
        // without a null check.
        handler = null;
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }
    }

    private void markTipsRead() {
        // The stored flag is cleared for this category and orientation, and the visible dot is
        // hidden at once.
        RedDotConfigurationImpl.getInstance().setMaterialEntranceTips(category, portrait, false);
        if (redDot != null && redDot.getVisibility() == VISIBLE) {
            redDot.setVisibility(GONE);
        }
    }

    private void updateLayout() {
        // Needs the RecyclerView.LayoutParams set in initView.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getLayoutParams();
        // height is read only by the portrait branches below; landscape sizes come from width or
        // ITEM_HEIGHT_SHORT.
        int height = 0, width = 0;
        params.width = width = ITEM_WIDTH;
        if (portrait) {
            params.height = height = ITEM_HEIGHT;
            switch (category) {
                case 5: {
                    params.height = height = ITEM_HEIGHT_TALL;
                }
                break;
            }
        } else {
            switch (category) {
                case 5: {
                    params.height = ITEM_HEIGHT_SHORT;
                }
                break;
                default: {
                    params.height = height = ITEM_WIDTH;
                }
                break;
            }
        }
        setLayoutParams(params);
        // The image is cleared before resizing; the same blur drawable is applied again once the
        // new bounds are set.
        blurBg.setImageBitmap(null);
        FrameLayout.LayoutParams blurBgParam = (FrameLayout.LayoutParams) blurBg.getLayoutParams();
        blurBgParam.width = ITEM_WIDTH;
        if (portrait) {
            switch (category) {
                case 5: {
                    // In portrait, category 5 gets a square blur at the card width, shorter than
                    // the 496-unit card.
                    blurBgParam.height = width;
                }
                break;
                case 3: {
                    // In portrait, category 3 shortens the blur by 35 units and adds a matching
                    // bottom margin.
                    blurBgParam.height = height - Utils.toPixel(35);
                    blurBgParam.bottomMargin = Utils.toPixel(35);
                }
                break;
                default: {
                    blurBgParam.height = height;
                }
                break;
            }
        } else {
            switch (category) {
                case 5: {
                    blurBgParam.height = ITEM_HEIGHT_SHORT;
                }
                break;
                default: {
                    blurBgParam.height = width;
                }
                break;
            }
        }
        blurBg.setLayoutParams(blurBgParam);
        blurBg.setScaleType(ImageView.ScaleType.FIT_XY);
        blurBg.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);

        FrameLayout.LayoutParams bgContainerParams = (FrameLayout.LayoutParams) bgContainer.getLayoutParams();
        bgContainerParams.width = width;
        bgContainerParams.gravity = Gravity.BOTTOM;
        if (portrait) {
            // The portrait branch puts back the red-dot margins from initView, which the landscape
            // branch overwrites.
            RelativeLayout.LayoutParams portraitDotParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
            portraitDotParams.leftMargin = Utils.toPixel(206);
            portraitDotParams.bottomMargin = Utils.toPixel(126);
            redDot.setLayoutParams(portraitDotParams);
            switch (category) {
                case 5: {
                    // These ratios match the ones in initView, so portrait heights agree with the
                    // initial layout.
                    bgContainerParams.height = (int) (width * 0.7702703f);
                    bgContainer.setLayoutParams(bgContainerParams);
                    bgImage.setImageResource(R.drawable.material_lib_tip_postcard_bg);
                }
                break;
                case 3: {
                    bgContainerParams.height = (int) (width * 0.8918919f);
                    bgContainer.setLayoutParams(bgContainerParams);
                    bgImage.setImageResource(R.drawable.material_lib_tip_splice_bg);
                }
                break;
                default: {
                    bgContainerParams.height = (int) (width * 0.8918919f);
                    bgContainer.setLayoutParams(bgContainerParams);
                    bgImage.setImageResource(R.drawable.material_lib_tip_9_16_bg);
                }
            }
        } else {
            // In landscape the red dot sits at about half the background height. With a 333 px
            // width, category 5 gives a 111 px background and a 55 px bottom margin. Others give
            // 166 px and 83 px less Utils.toPixel(5). The portrait branch restores the dot's
            // initial margins.
            RelativeLayout.LayoutParams dotParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
            // The dot's size is reset to wrap content and it stays anchored to the container
            // bottom; only the margins change per category.
            dotParams.width = LayoutParams.WRAP_CONTENT;
            dotParams.height = LayoutParams.WRAP_CONTENT;
            dotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dotParams.leftMargin = Utils.toPixel(206);

            switch (category) {
                case 5: {
                    bgContainerParams.height = (int) (width * 0.33333334f);
                    bgContainer.setLayoutParams(bgContainerParams);
                    bgImage.setImageResource(R.drawable.material_lib_tip_postcard_bg_horizotal);
                    dotParams.leftMargin = Utils.toPixel(196);
                    dotParams.bottomMargin = bgContainerParams.height / 2;
                }
                break;
                default: {
                    bgContainerParams.height = (int) (width * 0.5f);
                    bgContainer.setLayoutParams(bgContainerParams);
                    bgImage.setImageResource(R.drawable.material_lib_tip_puzzlewall_puzzlenote_bg_horizontal);
                    dotParams.bottomMargin = bgContainerParams.height / 2 - Utils.toPixel(5);
                }
            }

            redDot.setLayoutParams(dotParams);
        }

        // topMargin defaults to 25 and the cases override it. idRes picks the placeholder drawable
        // and falls back to the portrait one.
        FrameLayout.LayoutParams thumbViewParam = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
        thumbViewParam.topMargin = Utils.toPixel(25);
        int idRes = R.drawable.material_center_choose_template_thumber_image2;
        if (portrait) {
            switch (category) {
                case 5: {
                    thumbViewParam.width = Utils.toPixel(198);
                    thumbViewParam.height = Utils.toPixel(290);
                    thumbViewParam.topMargin = Utils.toPixel(10);
                }
                break;
                default:
                    // Portrait cards other than category 5 get a 230 by 394 thumbnail.
                    thumbViewParam.width = Utils.toPixel(232 - 2);
                    thumbViewParam.height = Utils.toPixel(396 - 2);
                    break;
            }
        } else {
            switch (category) {
                case 0:
                case 11: {
                    // (int)(202 * 246 / 186) = 267, so the landscape thumbnail keeps roughly a
                    // 246:186 ratio at height 202.
                    thumbViewParam.width = Utils.toPixel((int) (202 * 246.0 / 186.0));
                    thumbViewParam.height = Utils.toPixel(202);
                    idRes = R.drawable.material_center_choose_template_thumber_image_puzzlewall_horizontal;
                    thumbViewParam.topMargin = Utils.toPixel(9);
                }
                break;
                case 1: {
                    thumbViewParam.width = Utils.toPixel((int) (202 * 246.0 / 186.0));
                    thumbViewParam.height = Utils.toPixel(202);
                    idRes = R.drawable.material_center_choose_template_thumber_image_puzzlenote_horizontal;
                    thumbViewParam.topMargin = Utils.toPixel(9);
                }
                break;
                case 5: {
                    // (int)(127 * 250 / 121) = 262, giving roughly a 250:121 ratio at height 127.
                    thumbViewParam.width = Utils.toPixel((int) (127 * 250.0 / 121.0));
                    thumbViewParam.height = Utils.toPixel(127);
                    idRes = R.drawable.material_center_choose_template_thumber_image_postcard_horizontal;
                    thumbViewParam.topMargin = Utils.toPixel(19);
                }
                break;
                // Landscape categories other than 0, 1, 11 and 5 keep the width and height from
                // the previous pass and the portrait placeholder.
                default:
                    break;
            }
        }
        thumbViewParam.gravity = Gravity.CENTER_HORIZONTAL;
        thumbView.setLayoutParams(thumbViewParam);

        // The bitmap from the previous pass is recycled before the new one is decoded and stored
        // for later recycling.
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        Bitmap resource = BitmapFactory.decodeResource(this.getResources(), idRes);
        thumbView.setImageBitmap(thumbBitmap = resource);
        // This padding is in raw pixels, unlike the other sizes here, which go through
        // Utils.toPixel.
        thumbView.setPadding(17, 17, 17, 17);
        thumbView.setBackgroundResource(R.drawable.img_shadow);
    }

}
