/*
 * Full-screen page where the user moves and scales an image inside a crop frame and gets back the
 * cropped bitmap. Construction builds only the top bar. A later call to setRoundImage or
 * setRectangleImage (setImage is the round form) adds the matching ClipView subclass, the bottom
 * bar with a disabled confirm button, and a spinner. The clip view then calls onFinished, which
 * enables confirm, or onBitmapInvalid, which reports null and closes the page. Confirm renders the
 * crop at outputSize and hands it to the listener once. Back reports onCancel if no bitmap has
 * been delivered yet.
 */
package com.velrivex.common.clip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

/**
 * 裁剪页面
 */
public class ClipPage extends BasePage implements View.OnClickListener, ClipView.OnLoadFinished {
    private RelativeLayout topBar;
    private ImageButton backButton;
    private TextView titleView;
    private RelativeLayout bottomBar;
    private TextView confirmButton;
    private ClipView clipView;
    private OnClipListener listener;
    /**
     * Kept from the constructor and used to create the child views, which are built before
     * getContext would otherwise be used.
     */
    private Context context;

    /**
     * Width in pixels of the cropped bitmap; the clip view derives the height from it.
     */
    private int outputSize;
    private ProgressBar progressBar;

    public ClipPage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ClipPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ClipPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Builds only the black background and the top bar; the clip area and bottom bar wait until an
     * image is given, because their type depends on the crop shape.
     */
    private void initViews() {
        this.setBackgroundColor(0xff000000);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(100));
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topBar = new RelativeLayout(context);
        // The clip views are placed BELOW id 1, so this id must stay in step with initRoundClip
        // and initRectangleClip.
        topBar.setId(1);

        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.scaleWidthPx(100));
        View topBg = new View(context);
        topBg.setBackgroundResource(R.drawable.framework_top_bar_bg);
        topBar.addView(topBg, barParams);
        addView(topBar, barParams);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(getContext());
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setText("移动和缩放");
        topBar.addView(titleView, titleParams);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.leftMargin = Utils.scaleWidthPx(15);
        backButton = new ImageButton(getContext());
        backButton.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
        backButton.setOnClickListener(this);
        topBar.addView(backButton, backParams);
    }

    @Override
    public void onClick(View view) {
        // Confirm is disabled until onFinished, so a bitmap is loaded by the time it can be
        // tapped.
        if (view == confirmButton) {
            Bitmap clipBitmap = clipView.createClipBitmap(outputSize);
            if (listener != null) {
                listener.onClip(clipBitmap);
                // Cleared after delivery so onClip fires only once, and onBack will not also send
                // onCancel.
                listener = null;
            }
            // Released only after createClipBitmap has drawn from it.
            clipView.release();
        } else if (view == backButton) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    /**
     * Always produces a round crop, with outputSizePx as the side of the square result.
     */
    public void setImage(String path, int outputSizePx) {
        setRoundImage(path, outputSizePx);
    }

    /**
     * Each call adds a new clip view and bottom bar to the page. outputSize is stored after
     * loading starts, but confirm stays disabled until the load finishes, so it is set before it
     * is read.
     */
    public void setRoundImage(String path, int outputSize) {
        initRoundClip();
        clipView.setImage(path);
        this.outputSize = outputSize;
    }

    /**
     * ratio is width over height; with ratio 2 and outputSize 600 the result is 600x300.
     */
    public void setRectangleImage(String path, float ratio, int outputSize) {
        initRectangleClip(ratio);
        clipView.setImage(path);
        this.outputSize = outputSize;
    }

    private void initRoundClip() {
        RelativeLayout.LayoutParams clipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fills the space under the top bar; the bottom bar and spinner are added after it, so
        // they draw on top of it.
        clipParams.addRule(RelativeLayout.BELOW, 1);
        clipView = new ClipRoundView(context);
        addView(clipView, clipParams);
        clipView.setOnBitmapLoadFinishedListener(this);
        initBottomBar();
    }

    /**
     * radio is passed on as the frame's width-to-height ratio.
     */
    private void initRectangleClip(float radio) {
        RelativeLayout.LayoutParams clipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        clipParams.addRule(RelativeLayout.BELOW, 1);
        clipView = new ClipRectangleView(context, radio);
        addView(clipView, clipParams);
        clipView.setOnBitmapLoadFinishedListener(this);
        initBottomBar();
    }

    /**
     * Builds the white bottom bar with the confirm button at its right edge, and a spinner
     * centered on the page that stays visible until the clip view reports back.
     */
    private void initBottomBar() {
        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundColor(0xffffffff);
        bottomBar.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                Utils.scaleWidthPx(90));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomParams);
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
                Utils.scaleWidthPx(130),
                Utils.scaleWidthPx(60)
        );

        confirmParams.addRule(RelativeLayout.CENTER_VERTICAL);
        confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirmParams.rightMargin = Utils.scaleWidthPx(20);
        confirmButton = new TextView(context);
        confirmButton.setOnClickListener(this);
        confirmButton.setTextColor(0xffffffff);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        confirmButton.setText(getContext().getString(R.string.ensure));
        confirmButton.setBackgroundDrawable(Utils.createStateDrawable2(context,
                Utils.createRoundDrawableSimple(0xff555555, Utils.scaleWidthPx(5)),
                Utils.createRoundDrawableSimple(0xffaaaaaa, Utils.scaleWidthPx(5))));
        confirmButton.setGravity(Gravity.CENTER);
        // Enabled again only in onFinished.
        confirmButton.setEnabled(false);
        bottomBar.addView(confirmButton, confirmParams);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(context);
        addView(progressBar, progressParams);
    }

    @Override
    public void onFinished() {
        // Called by the clip view once the image is ready: hide the spinner and allow confirm.
        progressBar.setVisibility(GONE);
        confirmButton.setEnabled(true);
    }

    @Override
    public void onBitmapInvalid() {
        // Called when the image cannot be used: the listener gets a null bitmap and the page
        // closes itself, so confirm is never enabled.
        progressBar.setVisibility(GONE);
        if (listener != null) {
            listener.onClip(null);
        }
        CommunityLayout.instance.closePage(this);
    }

    /**
     * onClip receives the cropped bitmap, or null when the image could not be loaded; onCancel is
     * sent on back if no bitmap was delivered.
     */
    public interface OnClipListener {
        void onClip(Bitmap bitmap);

        void onCancel();
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addOnClipListener(OnClipListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is null after a confirm, so onCancel is sent only when the user leaves without
     * cropping.
     */
    @Override
    public boolean onBack() {
        if (listener != null) {
            listener.onCancel();
        }

        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        super.onClose();

    }

    /**
     * None of the key or activity-result hooks handle anything here; each returns false.
     */
    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
