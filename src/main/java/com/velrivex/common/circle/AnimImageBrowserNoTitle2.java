/*
 * Shows a set of images full screen on a black background in an ImageViewer, zooming the viewer in
 * from half size when the page is built and out again when leaving. Every constructor runs
 * loadPids, which builds the viewer, a bottom text indicator, a bottom dot strip and a centred
 * loading panel, and wires the viewer's callbacks. Load events drive the panel, page switches call
 * updateIndicator, and a long press offers to save the current bitmap. setImages must record
 * imgCount before updateIndicator reads it. A tap on the viewer or onBack plays the exit
 * animation, and onClose releases the viewer.
 */
package com.velrivex.common.circle;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageViewer;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Constant;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 圈子 图片浏览 页面
 */
public class AnimImageBrowserNoTitle2 extends BasePage {
    /**
     * The single content child; it owns the images, the selection and the bitmaps, and the public
     * getters and setters below only delegate to it.
     */
    private ImageViewer m_imageViewer;
    private LinearLayout loading_layout;
    private ProgressBar progressBar;
    private TextView hint;
    private TextView indicator;
    private LinearLayout indicator_layout;

    /**
     * Set only by the setImages overloads to the array length; updateIndicator uses it to pick no
     * indicator (0 or 1 image), dots (2 to 9) or "n/total" text (10 or more).
     */
    private int imgCount = 0;
    /**
     * Holds only the entry animation so onClose can cancel it; playExitAnimation uses its own
     * local animator.
     */
    private ObjectAnimator animator;

    public AnimImageBrowserNoTitle2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public AnimImageBrowserNoTitle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public AnimImageBrowserNoTitle2(Context context) {
        super(context);
        loadPids(context);
    }

    /**
     * Assigned in loadPids and set on the viewer; the cast in onClick requires the page's context
     * to be an Activity.
     */
    private View.OnClickListener backClickListener;

    private void loadPids(final Context context) {
        backClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit animation is started before the back press is forwarded, so both
                // proceed together rather than the back waiting for the 300 ms to end.
                playExitAnimation();
                ((Activity) getContext()).onBackPressed();
            }
        };
        //底布局
        setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        m_imageViewer = new ImageViewer(context);
        addView(m_imageViewer, layoutParams);
        m_imageViewer.setInteractive(false);
        m_imageViewer.setOnClickListener(backClickListener);

        // Entry animation runs from 30% opacity and half scale to full size over 300 ms, and
        // starts during construction.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", .3f, 1f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", .5f, 1f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", .5f, 1f);

         animator = ObjectAnimator
                .ofPropertyValuesHolder(m_imageViewer, pvhScaleX, pvhScaleY, pvhAlpha);
        animator.setDuration(300).start();

        // The text indicator and the dot strip below get the same bottom-centre position 30 scaled
        // px above the edge; updateIndicator keeps at most one of them visible.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Utils.scalePx(30);
        indicator = new TextView(context);
        indicator.setVisibility(GONE);
        indicator.setText("");
        indicator.setTextColor(0xffffffff);
        indicator.setTextSize(14);
        addView(indicator, layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Utils.scalePx(30);
        indicator_layout = new LinearLayout(context);
        indicator_layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicator_layout, layoutParams);


        // Centred loading panel holding a spinner and a hint line; it stays hidden until the
        // viewer reports a load start.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loading_layout = new LinearLayout(context);
        addView(loading_layout, layoutParams);
        loading_layout.setOrientation(LinearLayout.VERTICAL);
        loading_layout.setVisibility(GONE);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        progressBar = new ProgressBar(context);
        loading_layout.addView(progressBar, lp);

        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        hint = new TextView(context);

        hint.setTextColor(0xffff0052);
        hint.setTextSize(12.0f);
        loading_layout.addView(hint, lp);
        hint.setVisibility(GONE);

        m_imageViewer.setLoadListener(new ImageViewer.OnLoadListener() {
            @Override
            public void onLoadStart(ImageStore.ImageInfo imageInfo) {
                loading_layout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // The hint is shown when the path is not an existing file, such as a remote URL
                // still downloading, and hidden for files already on disk.
                if (imageInfo != null && !new File(imageInfo.path).exists()) {
                    hint.setVisibility(View.VISIBLE);
                    hint.setText("");
                } else {
                    hint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadComplete(ImageStore.ImageInfo imageInfo, boolean loadOk) {
                if (imageInfo != null && !loadOk) {
                    progressBar.setVisibility(View.GONE);
                    hint.setVisibility(View.VISIBLE);
                    if (imageInfo.path.startsWith("http://")) {
                        hint.setText("图片下载失败！");
                    } else {
                        hint.setText("图片已删除！");
                    }
                } else {
                    loading_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadProgress(int cur, int total) {
                String downloadhint;
                // Above 1024 both values are shown after integer division by 1024, so cur 5000 and
                // total 20480 show as 4 and 20; smaller totals are shown unscaled.
                if (total > 1024) {
                    downloadhint = "" + cur / 1024 + "" + total / 1024;
                } else {
                    downloadhint = "" + cur + "" + total + "";
                }
                hint.setVisibility(View.VISIBLE);
                hint.setText("" + downloadhint + "");
            }
        });
        m_imageViewer.setSwitchListener(new ImageViewer.OnSwitchListener() {
            @Override
            public void onSwitch(ImageStore.ImageInfo imageInfo, int i) {
                // Keeps the dots or the text in step with each swipe to another image.
                updateIndicator(i);
            }
        });
        m_imageViewer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The bitmap is captured at press time, and the menu appears only when the current
                // image has finished loading.
                final Bitmap bitmap = m_imageViewer.getCurBitmap();
                if (bitmap != null) {
                    final BottomPopuWindow popup = new BottomPopuWindow(getContext());
                    popup.addButton("", false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                            if (ViewOnClickAction.checkPermission(R.integer.查看大图保存图片)) {
                                String url = m_imageViewer.getCurImage().path;
                                File file = new File(getImageFilePath(url));
                                // lastIndexOf != -1 matches the extension anywhere in the URL, not
                                // only at the end; when it matches and the save path already
                                // exists, nothing is written and the toast shows the existing
                                // path.
                                if (file.exists() && (
                                        (url.toLowerCase().lastIndexOf(".jpg") != -1) ||
                                                (url.toLowerCase().lastIndexOf(".jpeg") != -1) ||
                                                (url.toLowerCase().lastIndexOf(".png") != -1) ||
                                                (url.toLowerCase().lastIndexOf(".gif") != -1)
                                )) {
                                    Toast.makeText(getContext(), "" + getImageFilePath(url), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Otherwise any file at the derived path is removed and the
                                    // captured bitmap is re-encoded as JPEG at quality 100; the
                                    // toast and notifyImageSaved only follow a true compress
                                    // result, and any exception is swallowed.
                                    String file_name = getImageFilePath(m_imageViewer.getCurImage().path);
                                    file = new File(file_name);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    try {
                                        FileOutputStream out = new FileOutputStream(file);
                                        boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                        out.close();
                                        if (saved) {
                                            Toast.makeText(getContext(), "" + file_name, Toast.LENGTH_SHORT).show();
                                            Utils.notifyImageSaved(getContext(), file_name);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    });
                    popup.show(AnimImageBrowserNoTitle2.this);
                }
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
    }

    /**
     * 获取图片本地路径
     */
    private String getImageFilePath(String url) {
        // Creates the save directory if missing; the file name comes from Utils.toFileName(url)
        // plus ".jpg" whatever the source format, so one URL always maps to the same path, which
        // the existence check on save relies on.
        String res = Utils.getSdcardPath() + Constant.PATH_IMAGE_SAVE;
        File file = new File(res);
        if (!file.exists()) {
            file.mkdirs();
        }
        return res + "/" + Utils.toFileName(url) + ".jpg";
    }

    /**
     * 用圆点显示图片总数和当前位置
     */
    private void showDots(int count, int cur) {
        // The strip is always cleared first; with count 1 or less it stays empty, and an
        // out-of-range cur is clamped, so count 3 and cur 5 light the third dot.
        indicator_layout.removeAllViews();
        if (count > 1) {
            if (cur >= count) {
                cur = count - 1;
            }
            for (int i = 0; i < count; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0)
                    layoutParams.leftMargin = Utils.scalePx(10);
                ImageView dot = new ImageView(getContext());
                dot.setScaleType(ImageView.ScaleType.CENTER);
                if (i != cur) {
                    dot.setImageResource(R.drawable.framework_dot_gray2);
                } else {
                    dot.setImageResource(R.drawable.framework_dot_light2);
                }
                indicator_layout.addView(dot, layoutParams);
            }
        }
    }

    /**
     * 更新指示器：不超过9张用圆点，否则用文字
     */
    private void updateIndicator(int sel) {
        if (imgCount > 1) {
            if (imgCount <= 9) {
                indicator_layout.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.GONE);
                // Dots are rebuilt only when the child count differs from imgCount, otherwise they
                // are recoloured in place; imgCount 4 with sel 2 gives gray, gray, light, gray,
                // and a sel outside the range leaves the colours unchanged.
                if (indicator_layout.getChildCount() != imgCount) {//图片总数 改变了，重绘
                    indicator_layout.removeAllViews();
                    for (int i = 0; i < imgCount; i++) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (i != 0)
                            layoutParams.leftMargin = Utils.scalePx(10);
                        ImageView dot = new ImageView(getContext());
                        if (i != sel) {
                            dot.setImageResource(R.drawable.framework_dot_gray2);
                        } else {
                            dot.setImageResource(R.drawable.framework_dot_light2);
                        }
                        indicator_layout.addView(dot, layoutParams);
                    }
                } else {
                    int count = indicator_layout.getChildCount();
                    if (sel >= 0 && sel < count) {
                        for (int i = 0; i < count; i++) {
                            ImageView dot = (ImageView) indicator_layout.getChildAt(i);
                            if (i != sel) {
                                dot.setImageResource(R.drawable.framework_dot_gray2);
                            } else {
                                dot.setImageResource(R.drawable.framework_dot_light2);
                            }
                        }
                    }
                }
            } else {
                indicator_layout.setVisibility(View.GONE);
                indicator.setVisibility(View.VISIBLE);
                // Position is shown 1-based: sel 11 of 15 images reads "12/15".
                indicator.setText("" + (sel + 1) + "/" + imgCount);
            }
        } else {
            indicator_layout.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }
    }

    public int getCurSel() {
        return m_imageViewer.getCurSel();
    }

    public Bitmap getCurBitmap() {
        return m_imageViewer.getCurBitmap();
    }

    public void setCurBitmap(Bitmap bitmap) {
        m_imageViewer.setCurBitmap(bitmap);
    }

    public ArrayList<ImageStore.ImageInfo> getImages() {
        return m_imageViewer.getImages();
    }

    public int getImagesSize() {
        return m_imageViewer.getImages().size();
    }

    /**
     * Order matters: imgCount must be set before updateIndicator reads it, and the images must be
     * in the viewer before setSel picks one.
     */
    public void setImages(ImageStore.ImageInfo[] image_info, int sel) {
        imgCount = image_info.length;
        m_imageViewer.setImages(image_info);
        m_imageViewer.setSel(sel);
        updateIndicator(sel);
    }

    /**
     * Same steps as the ImageInfo overload, for plain URL or path strings.
     */
    public void setImages(String[] image_url, int sel) {
        imgCount = image_url.length;
        m_imageViewer.setImages(image_url);
        m_imageViewer.setSel(sel);
        updateIndicator(sel);
    }

    /**
     * Passes the cache directory for downloaded images to the viewer.
     */
    public void setDownloadDir(String path) {
        m_imageViewer.setUrlImageCachePath(path);
    }


    @Override
    public boolean onBack() {
        // Starts the exit animation and returns false.
        playExitAnimation();
        return false;
    }

    private void playExitAnimation() {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0.5f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0.5f);
        ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(m_imageViewer, pvhScaleX, pvhScaleY, pvhAlpha);
        animator.setDuration(300).start();
    }

    @Override
    public boolean onActivityResult_2(int arg0, int arg1, Intent arg2) {
        return false;
    }

    @Override
    public void onClose() {
        // Releases the viewer and cancels the entry animation if it is still running, before the
        // base page closes.
        m_imageViewer.release();
        if (animator != null) {
            animator.cancel();
        }
        super.onClose();
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRestore() {

    }



    public interface OnSendClickListener {
        void onSendClick();
    }

    public interface BtnEventListener {
        public void onPrimaryClick(String data);

        public void onSecondaryClick(String data);
    }
}
