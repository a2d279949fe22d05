/*
 * Grid cell that stacks a cover image under optional badges: a centred play icon, a top-right gif
 * badge, a top-right multi-image icon with a count, and a bottom-right lock. Each badge starts
 * hidden and callers switch it on through the setters. The cover is filled either directly from a
 * bitmap or asynchronously through Glide from a URL.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.velrivex.utils.Utils;

public class OpusGridItemView extends RelativeLayout {

    public static final int MATCH_PARENT = RelativeLayout.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = RelativeLayout.LayoutParams.WRAP_CONTENT;

    private Context context;
    private ImageView coverImage;
    private ImageView playIcon;
    private ImageView lockIcon;
    private ImageView gifIcon;
    private LinearLayout multiImageLayout;
    private ImageView multiImageIcon;
    private TextView countText;

    public OpusGridItemView(Context context) {
        // Both shorter constructors chain into the three-argument one, so initViews runs exactly
        // once per instance.
        this(context, null);
    }

    public OpusGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpusGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // The cover is added first, and RelativeLayout draws children in the order they are added,
        // so every badge paints over it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setBackgroundColor(0xfff0f0f0);
        addView(coverImage, params);

        playIcon = new ImageView(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        playIcon.setVisibility(GONE);
        params2.addRule(CENTER_IN_PARENT);
        playIcon.setImageResource(R.drawable.video_play_icon_normal);
        addView(playIcon, params2);

        gifIcon = new ImageView(context);
        RelativeLayout.LayoutParams gifIconParam = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        gifIcon.setVisibility(GONE);
        // The gif badge and multiImageLayout share the top-right corner; with both visible they
        // overlap, apart from the layout's 8 dp and 3 dp margins.
        gifIconParam.addRule(ALIGN_PARENT_RIGHT);
        gifIconParam.addRule(ALIGN_PARENT_TOP);
        gifIcon.setImageResource(R.drawable.opus_my_grid_gif_icon);
        addView(gifIcon, gifIconParam);

        multiImageLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        multiImageLayout.setVisibility(GONE);
        multiImageLayout.setOrientation(LinearLayout.HORIZONTAL);
        multiImageLayout.setGravity(Gravity.CENTER_VERTICAL);
        params3.addRule(ALIGN_PARENT_RIGHT);
        params3.addRule(ALIGN_PARENT_TOP);
        params3.rightMargin = Utils.scaleDp(8);
        params3.topMargin = Utils.scaleDp(3);
        addView(multiImageLayout, params3);

        multiImageIcon = new ImageView(context);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params4.topMargin = Utils.scaleDp(3);
        multiImageIcon.setImageResource(R.drawable.opus_my_grid_muilt_image_icon);
        multiImageLayout.addView(multiImageIcon, params4);

        countText = new TextView(context);
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        countText.setTextColor(0xffffffff);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Shadow radius 3 with offset (2, 2) in black at alpha 0x32 (50 of 255) helps the white
        // count stand out on light covers.
        countText.setShadowLayer(3, 2, 2, 0x32000000);
        multiImageLayout.addView(countText, params5);

        // Added last, so the lock is drawn above every other child.
        lockIcon = new ImageView(context);
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lockIcon.setVisibility(GONE);
        params6.addRule(ALIGN_PARENT_RIGHT);
        params6.addRule(ALIGN_PARENT_BOTTOM);
        lockIcon.setImageResource(R.drawable.opus_my_grid_lock_icon);
        addView(lockIcon, params6);
    }

    public void setImageBitmap(Bitmap bitmap) {
        coverImage.setImageBitmap(bitmap);
    }

    public void setImageUrl(String url) {
        // A null or empty URL leaves the current cover in place, so a recycled cell can still show
        // the previous image.
        if (!TextUtils.isEmpty(url)) {
            // asBitmap decodes a still image even for a GIF, thumbnail(0.1) shows a one-tenth-size
            // preview first, and override caps decoding at a 200 dp square scaled by
            // Utils.scaleDp.
            Glide.with(context).load(url).asBitmap().thumbnail((float)0.1).override(Utils.scaleDp(200), Utils.scaleDp(200)).into(coverImage);
        }
    }

    public void setLockIconVisible(boolean visible) {

        lockIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPlayIconVisible(boolean visible) {
        playIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setGifIconVisible(boolean visible) {
        gifIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The count text is updated even when the layout is hidden, so it is already current when the
     * layout is shown later.
     */
    public void setMultiImageCount(boolean visible, String con) {
        multiImageLayout.setVisibility(visible ? VISIBLE : GONE);
        countText.setText(con);
    }

}
