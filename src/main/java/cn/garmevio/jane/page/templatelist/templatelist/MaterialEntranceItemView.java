/*
 * A fixed-size RecyclerView card that opens the material repository, showing a blurred background,
 * a bottom tip image with a red-dot marker, and a thumbnail that cycles through template previews.
 * The constructor builds the views for the default category 11 in vertical orientation.
 * setOrientation then sets the real category and orientation, calls layoutViews to resize every
 * child, reloads the previews and red-dot state, and starts rotateTask. rotateTask and
 * scheduleRotation share one Handler, which swaps the thumbnail every seven seconds while more
 * than one preview exists. Clicking clears the red dot and opens the repository through
 * MainActivity; release stops rotation and recycles the placeholder bitmap.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.page.OnPageListener;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.util.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;

import java.util.List;

@SuppressLint("ViewConstructor")
public class MaterialEntranceItemView extends FrameLayout {

    /**
     * Margin in design units, scaled by Utils.getRealPixel where it is used. It is applied only to
     * the left and bottom of the card.
     */
    private static final int cardMargin = 3;

    /**
     * Card sizes are computed once, at class load. The two postcard heights are 330 minus 108 and
     * 330 plus 161 design units, that is 222 and 491 before scaling.
     */
    private static final int itemWidth = Utils.getRealPixel(330);
    private static final int itemHeight = Utils.getRealPixel(587);
    private static final int postcardHorizontalHeight = Utils.getRealPixel(330 - 108);
    private static final int postcardVerticalHeight = Utils.getRealPixel(330 + 161);

    /**
     * Delay in milliseconds between thumbnail swaps, so each preview stays for seven seconds.
     */
    private static final int ROTATE_INTERVAL = 7000;

    private OnThumbItemViewListener itemListener;
    private OnPageListener pageListener;

    /**
     * Starts at 11 with vertical orientation, so the layout built in the constructor takes the
     * default, non-postcard branches until setOrientation supplies the real category.
     */
    private int categoryType = 11;
    private boolean isVertical = true;
    private int position = 0;
    private List<TemplatePreview> previews;
    private TemplatePreview currentPreview;
    /**
     * Created on the constructing thread, so rotateTask runs on that thread's looper. It is the
     * single queue that scheduleRotation, setOrientation and release all clear.
     */
    private Handler handler = new Handler();

    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // Takes the preview after the current one, wrapping to the first. With a single
            // preview, next equals current, so nothing changes and the rotation is not re-posted.
            TemplatePreview next = nextPreview(currentPreview);
            if (next != null && next != currentPreview) {
                currentPreview = next;
                String thumb = currentPreview.getThumb_120();
                if (!TextUtils.isEmpty(thumb)) {
                    // HTTP and HTTPS thumbnails load from their URL. Any other non-empty value is
                    // treated as a local path and wrapped in the FILE scheme for Fresco.
                    if (FrescoLoader.Scheme.HTTPS.belongsTo(thumb) ||
                            FrescoLoader.Scheme.HTTP.belongsTo(thumb)) {
                        thumbView.setImageURI(Uri.parse(thumb));
                    } else {
                        thumbView.setImageURI(Uri.parse(FrescoLoader.Scheme.FILE.wrap(thumb)));
                    }
                }
                // Re-posts itself, which keeps the cycle going only while more than one preview
                // exists.
                scheduleRotation();
            }
        }
    };

    /**
     * Debounced, so quick repeated taps open the repository once. The red-dot flag is cleared
     * before the repository opens with the current category, orientation and card position.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            markRedDotRead();
            MainActivity.instance.showMaterialRepo(null, categoryType, isVertical, position, itemListener, pageListener, false);
        }
    };

    public SimpleDraweeView thumbView;
    private RelativeLayout tipContainer;
    private ImageView tipImage;
    private ImageView blurBackground;
    private ImageView redDot;

    /**
     * position and both listeners are stored before initViews, so the click handler can pass them
     * on. Category and orientation keep their defaults until setOrientation is called.
     */
    public MaterialEntranceItemView(Context context, int position, OnThumbItemViewListener itemListener, OnPageListener pageListener) {
        super(context);
        this.position = position;
        this.itemListener = itemListener;
        this.pageListener = pageListener;
        initViews(context);
    }

    private void scheduleRotation() {
        if (previews != null && previews.size() > 1) {
            // Clearing every pending message first keeps at most one rotation queued.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(rotateTask, ROTATE_INTERVAL);
        }
    }

    private void markRedDotRead() {
        // Persists the tip flag as false for this category and orientation pair, then hides the
        // dot if it was showing.
        RedDotConfigurationImpl.getInstance().setMaterialEntranceTips(this.categoryType, this.isVertical, false);
        if (this.redDot != null && this.redDot.getVisibility() == View.VISIBLE) {
            this.redDot.setVisibility(GONE);
        }
    }

    /**
     * Builds the child views once, in drawing order: the background, then the bottom tip container
     * with the red dot, then the thumbnail on top. layoutViews later resizes these same views by
     * reading back the layout params set here, so they must exist before it runs.
     */
    private void initViews(Context context) {
        RecyclerView.LayoutParams itemParams = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        // RecyclerView.LayoutParams are used because layoutViews casts the card's params back to
        // that type.
        itemParams.setMargins(Utils.getRealPixel(cardMargin), 0, 0, Utils.getRealPixel(cardMargin));
        setLayoutParams(itemParams);

        //底部模糊图
        blurBackground = new ImageView(context);
        blurBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        blurBackground.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);
        LayoutParams bgParams = new LayoutParams(itemWidth, itemHeight);
        bgParams.gravity = Gravity.TOP;
        addView(blurBackground, bgParams);

        //底部tip图
        tipContainer = new RelativeLayout(context);

        tipImage = new ImageView(context);
        // categoryType still holds 11 here, so the default tip is chosen. layoutViews picks the
        // tip per category later.
        switch (this.categoryType) {
            case 3:
                tipImage.setImageResource(R.drawable.material_lib_tip_splice_bg);
                break;
            case 5:
                tipImage.setImageResource(R.drawable.material_lib_tip_postcard_bg);
                break;
            default:
                tipImage.setImageResource(R.drawable.material_lib_tip_9_16_bg);
                break;
        }
        RelativeLayout.LayoutParams tipImageParams = new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipContainer.addView(tipImage, tipImageParams);

        redDot = new ImageView(context);
        redDot.setImageResource(R.drawable.ic_template_category_red_dot);
        redDot.setVisibility(GONE);

        RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        redDotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These offsets place the dot for vertical layouts. layoutViews restores the same values
        // when the card switches back to vertical.
        redDotParams.leftMargin = Utils.getRealPixel(206);
        redDotParams.bottomMargin = Utils.getRealPixel(126);

        tipContainer.addView(redDot, redDotParams);

        LayoutParams tipContainerParams;
        if (this.categoryType == 5) {
            // The tip height is a fixed fraction of the card width. With categoryType 11, the
            // second ratio applies.
            tipContainerParams = new LayoutParams(itemWidth, (int)(itemWidth * 0.7702703F));
        } else {
            tipContainerParams = new LayoutParams(itemWidth, (int)(itemWidth * 0.8918919F));
        }
        tipContainerParams.gravity = Gravity.BOTTOM;
        addView(tipContainer, tipContainerParams);

        //缩略图
        thumbView = new SimpleDraweeView(context);
        // A default Fresco hierarchy lets setImageURI from rotateTask later replace the
        // placeholder set just below.
        thumbView.setHierarchy(FrescoConfig.buildDefaultHierarchy(getContext().getResources()));
        LayoutParams thumbViewParams;
        if (this.categoryType == 5) {
            thumbViewParams = new LayoutParams(Utils.getRealPixel(198), Utils.getRealPixel(290));
        } else {
            thumbViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (isVertical) {
            thumbViewParams.topMargin = Utils.getRealPixel(25);
        }
        thumbViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(thumbView, thumbViewParams);
        FrescoConfig.setImageFromScheme(thumbView, FrescoLoader.Scheme.DRAWABLE,
                R.drawable.material_center_choose_template_thumber_image2);

        setOnClickListener(clickListener);
    }

    /**
     * Entry point after construction. It maps the raw category id, re-lays out and reloads for
     * that category, then posts the first rotation after 1 ms. That rotation shows the first
     * preview when currentPreview is null or absent from the new list.
     */
    public void setOrientation(int categoryId, boolean isVertical) {
        this.categoryType = PreviewCategoryMapper.getCategory(categoryId);
        this.isVertical = isVertical;
        reloadPreviews();
        // Unlike scheduleRotation, this posts even for a single preview, so a one-item list still
        // gets its image once.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(rotateTask, 1);
    }

    /**
     * Order matters: sizes are reset first, then the preview list is replaced, then the dot
     * follows the stored tip flag for the new category and orientation.
     */
    private void reloadPreviews() {
        layoutViews();
        previews = getDisplayTemplatePreviews();
        boolean showTips = RedDotConfigurationImpl.getInstance().isMaterialEntranceTips(this.categoryType, this.isVertical);
        if (showTips) {
            this.redDot.setVisibility(VISIBLE);
        } else {
            this.redDot.setVisibility(GONE);
        }
    }

    private List<TemplatePreview> getDisplayTemplatePreviews() {
        return AppDataManager.getInstance().queryPreviewsPaged(2, categoryType, isVertical, 3);
    }

    /**
     * Example with three previews: a current at index 2 gives 3 % 3 = 0, the first again. A
     * current not in the list gives indexOf -1 + 1 = 0. A null or empty list returns null.
     */
    private TemplatePreview nextPreview(TemplatePreview current) {
        TemplatePreview next = null;
        if (this.previews != null && !this.previews.isEmpty()) {
            int index = current == null ? 0 : this.previews.indexOf(current) + 1;
            next = this.previews.get(index % this.previews.size());
        }
        return next;
    }

    /**
     * Stops pending rotations and recycles the decoded placeholder bitmap; call it when the card
     * is discarded.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }
    }

    /**
     * Placeholder bitmap decoded in layoutViews, kept so it can be recycled before the next decode
     * or on release.
     */
    private Bitmap thumbBitmap;

    /**
     * Resizes the card and each child for the current category and orientation, changing the
     * existing layout params in place. Category 5 has its own postcard sizes throughout, and
     * vertical category 3 also shortens the background.
     */
    private void layoutViews() {
        // The cast assumes the params set in initViews are still RecyclerView.LayoutParams.
        RecyclerView.LayoutParams itemLp = (RecyclerView.LayoutParams) getLayoutParams();
        itemLp.width = itemWidth;
        if (this.isVertical) {
            // Vertical cards are itemHeight tall, except category 5. Horizontal cards are square
            // at itemWidth, or postcardHorizontalHeight tall for category 5.
            switch (categoryType) {
                case 5:
                    itemLp.height = postcardVerticalHeight;
                    break;
                default:
                    itemLp.height = itemHeight;
                    break;
            }
        } else {
            switch (categoryType) {
                case 5:
                    itemLp.height = postcardHorizontalHeight;
                    break;
                default:
                    itemLp.height = itemWidth;
                    break;
            }
        }
        setLayoutParams(itemLp);


        //底部模糊图
        blurBackground.setImageBitmap(null);
        LayoutParams bgParams = (LayoutParams) blurBackground.getLayoutParams();
        bgParams.width = itemWidth;
        if (this.isVertical) {
            switch (categoryType) {
                case 3:
                    // Vertical category 3 leaves a 35-unit strip under the background by
                    // shortening it and adding the same bottom margin.
                    bgParams.height = itemLp.height - Utils.getRealPixel(35);
                    bgParams.bottomMargin = Utils.getRealPixel(35);
                    break;
                case 5:
                    bgParams.height = itemWidth;
                    break;
                default:
                    bgParams.height = itemHeight;
                    break;
            }
        } else {
            switch (categoryType) {
                case 5:
                    bgParams.height = postcardHorizontalHeight;
                    break;
                default:
                    bgParams.height = itemWidth;
                    break;
            }
        }
        blurBackground.setLayoutParams(bgParams);
        blurBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        blurBackground.setImageResource(R.drawable.material_center_choose_template_thumber_image_blur_image);

        //底部tip图
        LayoutParams tipContainerParams = (LayoutParams) tipContainer.getLayoutParams();
        tipContainerParams.width = itemWidth;
        tipContainerParams.gravity = Gravity.BOTTOM;
        if (isVertical) {
            // Restores the red dot offsets that initViews sets, as a horizontal layout moves them.
            RelativeLayout.LayoutParams redDotParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
            redDotParams.leftMargin = Utils.getRealPixel(206);
            redDotParams.bottomMargin = Utils.getRealPixel(126);
            redDot.setLayoutParams(redDotParams);
            switch (categoryType) {
                case 3:
                    tipContainerParams.height = (int)(itemWidth * 0.8918919F);
                    tipContainer.setLayoutParams(tipContainerParams);
                    tipImage.setImageResource(R.drawable.material_lib_tip_splice_bg);
                    break;
                case 5:
                    tipContainerParams.height = (int) (itemWidth * 0.7702703F);
                    tipContainer.setLayoutParams(tipContainerParams);
                    tipImage.setImageResource(R.drawable.material_lib_tip_postcard_bg);
                    break;
                default:
                    tipContainerParams.height = (int)(itemWidth * 0.8918919F);
                    tipContainer.setLayoutParams(tipContainerParams);
                    tipImage.setImageResource(R.drawable.material_lib_tip_9_16_bg);
                    break;
            }
        } else {
            // In horizontal layouts the dot keeps a left offset of 206 units, or 196 for category
            // 5. It is raised by half the tip height, or by half minus 5 units in the default
            // case.
            RelativeLayout.LayoutParams redDotParams = (RelativeLayout.LayoutParams) redDot.getLayoutParams();
            redDotParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            redDotParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            redDotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            redDotParams.leftMargin = Utils.getRealPixel(206);
            switch (categoryType) {
                case 5:
                    // Category 5 uses a tip one third of the card width tall; other categories use
                    // half the card width.
                    tipContainerParams.height = (int) (itemWidth * (1.0f / 3.0f));
                    tipContainer.setLayoutParams(tipContainerParams);
                    tipImage.setImageResource(R.drawable.material_lib_tip_postcard_bg_horizotal);
                    redDotParams.leftMargin = Utils.getRealPixel(196);
                    redDotParams.bottomMargin = tipContainerParams.height / 2;
                    break;
                default:
                    tipContainerParams.height = (int) (itemWidth * 1.0f / 2.0f);
                    tipContainer.setLayoutParams(tipContainerParams);
                    tipImage.setImageResource(R.drawable.material_lib_tip_puzzlewall_puzzlenote_bg_horizontal);
                    redDotParams.bottomMargin = tipContainerParams.height / 2 - Utils.getRealPixel(5);
                    break;
            }
            redDot.setLayoutParams(redDotParams);
        }
        //缩略图
        LayoutParams thumbViewParams = (LayoutParams) thumbView.getLayoutParams();
        thumbViewParams.topMargin = Utils.getRealPixel(25);
        int thumbDraw = R.drawable.material_center_choose_template_thumber_image2;
        if (isVertical) {
            switch (categoryType) {
                case 5:
                    thumbViewParams.width = Utils.getRealPixel(198);
                    thumbViewParams.height = Utils.getRealPixel(290);
                    thumbViewParams.topMargin = Utils.getRealPixel(10);
                    break;
                default:
                    thumbViewParams.width = Utils.getRealPixel(230);
                    thumbViewParams.height = Utils.getRealPixel(394);
                    break;
            }
        } else {
            switch (categoryType) {
                case 5:
                    // 31750 / 121.0 is about 262.4, which is truncated to 262 before scaling.
                    thumbViewParams.width = Utils.getRealPixel((int) (31750 / 121.0));
                    thumbViewParams.height = Utils.getRealPixel(127);
                    thumbDraw = R.drawable.material_center_choose_template_thumber_image_postcard_horizontal;
                    thumbViewParams.topMargin = Utils.getRealPixel(19);
                    break;
                case 0:
                case 1:
                case 11:
                case 14:
                    // 202 * 246.0 / 186.0 is about 267.2, truncated to 267, which keeps the width
                    // in the same proportion to the 202-unit height.
                    int pWidth = (int) (202 * 246.0 / 186.0);
                    thumbViewParams.width = Utils.getRealPixel(pWidth);
                    thumbViewParams.height = Utils.getRealPixel(202);
                    thumbDraw = R.drawable.material_center_choose_template_thumber_image_puzzlewall_horizontal;
                    thumbViewParams.topMargin = Utils.getRealPixel(9);
                    break;
                // Other horizontal categories leave width and height as earlier calls set them,
                // and they keep the vertical placeholder drawable.
                default:
                    break;
            }
        }
        thumbViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        thumbView.setLayoutParams(thumbViewParams);

        // Each call decodes a fresh copy, so the previous bitmap is recycled first.
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbDraw);
        thumbView.setImageBitmap(thumbBitmap);
        // The padding is in raw pixels, not scaled by Utils.getRealPixel, so the img_shadow
        // background shows around the image.
        thumbView.setPadding(17, 17, 17, 17);
        thumbView.setBackgroundResource(R.drawable.img_shadow);
    }
}
