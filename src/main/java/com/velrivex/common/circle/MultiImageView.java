/*
 * Shows a list of image URLs as either one sized image or a grid of square thumbnails, and loads
 * each one through Glide. setList stores the URLs and rebuilds the child views. The layout params
 * are built only once the static measuredWidth is positive, so until the first measurement
 * layoutImages adds a placeholder View. onMeasure takes a width from the measure spec and runs
 * setList again, so the real images replace that placeholder. Four images use two columns and any
 * other count above one uses three; clicks report the image's index through OnItemClickListener.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrivex.utils.Utils;

import java.util.List;

public class MultiImageView extends LinearLayout {
    /**
     * Static, so one positive measurement is shared by every instance. After that, each instance
     * reuses it in onMeasure instead of resolving its own spec.
     */
    public static int measuredWidth = 0;

    //允许的最大宽度
    private int maxWidth = Utils.scaleDp(398);
    //单图当宽高比过大时候显示的最小尺寸
    private int minSize = Utils.scaleDp(240);
    //每个图片的宽高
    private int itemSize = Utils.scaleWidthPx(188);
    //图片之间的距离
    private int gap = Utils.scaleDp(6);
    //图片的URL地址集合
    private List<String> imageUrls;
    //动态添加图片时候填充父布局
    private LinearLayout.LayoutParams rowParams;
    //第一张图片的布局属性
    private LinearLayout.LayoutParams leftParams;
    //第二张及其以后图片的布局属性
    private LinearLayout.LayoutParams otherParams;
    //只有一张图片的时候动态的设置图片的宽高
    private LinearLayout.LayoutParams singleParams;
    //一行显示的图片个数
    private int columnCount = 3;

    /**
     * WRAP_CONTENT means no size was given: initParams then builds wrap-content single params, and
     * createImageView sizes a lone image from its loaded bitmap.
     */
    private int singleWidth = LayoutParams.WRAP_CONTENT;
    private int singleHeight = LayoutParams.WRAP_CONTENT;

    /**
     * Only takes effect in the next initParams run, where singleParams is built from these values.
     */
    public void setSingleImgSize(int width, int height) {
        singleWidth = width;
        singleHeight = height;
    }

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * 设置动态图片数据
     */
    public void setList(List<String> imageList) throws IllegalArgumentException {
        if (imageList == null) {
            throw new IllegalArgumentException("imageList is null...");
        }
        imageUrls = imageList;
        // While the width is unknown, initParams is skipped and layoutImages adds only a
        // placeholder.
        if(measuredWidth>0) initParams();
        layoutImages();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive width re-runs setList once per view so images passed before measuring are laid out.
        if(measuredWidth==0 || rowParams==null)
        {
            // Another instance may already have stored measuredWidth, and then that width is
            // reused and this view's spec is ignored. rowParams stays null until initParams runs,
            // so this view still runs setList once even when the static width is already set.
            int width = measuredWidth>0 ? measuredWidth : resolveSize(widthMeasureSpec);
            if(width>0)
            {
                measuredWidth = width;
                if(imageUrls!=null && imageUrls.size()>0)
                {
                    setList(imageUrls);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * EXACTLY and AT_MOST yield the spec size. UNSPECIFIED gives 0.
     */
    private int resolveSize(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED: result = 0; break;
            case MeasureSpec.AT_MOST:result = specSize; break;
            case MeasureSpec.EXACTLY: result = specSize; break;
        }
        return result;
    }

    private void initParams() {
        // Both dimensions must be positive, otherwise the single image falls back to wrap-content
        // params.
        if (singleWidth > 0 && singleHeight > 0) {
            computeSize(singleWidth, singleHeight);
        } else {
            singleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        leftParams = new LayoutParams(itemSize, itemSize);
        otherParams = new LayoutParams(itemSize, itemSize);

        // Only otherParams get a left margin, so the first image in each row sits flush and each
        // later one is spaced by gap.
        otherParams.setMargins(gap, 0, 0, 0);
        rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The long side, scaled by Utils.scaleDp, is capped at maxWidth, and the short side follows
     * the ratio but is never below minSize; smaller images keep their scaled size, and squares get
     * maxWidth by maxWidth. For example, with maxWidth 400 and minSize 240, a 300x900 image whose
     * scaled height exceeds 400 gets 0.333*400 = 133 wide, raised to 240, giving 240x400.
     */
    private void computeSize(int width, int height) {
        float imgRatio = ((float) width) / ((float) height);
        if (height > width) {
            if (Utils.scaleDp(height) > maxWidth) {
                int tmpRealWidth = (int) (imgRatio * maxWidth);
                if (tmpRealWidth < minSize) {
                    singleParams = new LinearLayout.LayoutParams(minSize, maxWidth);
                } else {
                    singleParams = new LinearLayout.LayoutParams(tmpRealWidth, maxWidth);
                }
            } else {
                singleParams = new LinearLayout.LayoutParams(Utils.scaleDp(width), Utils.scaleDp(height));
            }
        } else if (width > height) {
            if (Utils.scaleDp(width) > maxWidth) {
                int tmpRealHeight = (int) (maxWidth / imgRatio);
                if (tmpRealHeight < minSize) {
                    singleParams = new LinearLayout.LayoutParams(maxWidth, minSize);
                } else {
                    singleParams = new LinearLayout.LayoutParams(maxWidth, tmpRealHeight);
                }
            } else {
                singleParams = new LinearLayout.LayoutParams(Utils.scaleDp(width), Utils.scaleDp(height));
            }
        } else {
            singleParams = new LinearLayout.LayoutParams(maxWidth, maxWidth);
        }
    }

    /**
     * 初始化Views
     */
    private void layoutImages() {
        setOrientation(LinearLayout.VERTICAL);
        //清除已有的数据
        removeAllViews();

        // Without a measured width the params are still null, so a bare View stands in until
        // onMeasure calls setList again.
        if(measuredWidth==0)
        {
            addView(new View(getContext()));
            return;
        }

        if (imageUrls == null || imageUrls.size() == 0) {
            return;
        }

        //单张图片的情况，需要根据图片的实际宽高比及最大宽高、最小宽高得到实际的显示宽高
        if (imageUrls.size() == 1) {
            View v = createImageView(0, false);
            addView(v);
        } else {
            //否则就是多张图片的情况
            int allCount = imageUrls.size();
            // columnCount is a field that createImageView also reads to choose left or spaced
            // params, so it must be set before any image view is created.
            if (allCount == 4) {
                columnCount = 2;
            } else {
                columnCount = 3;
            }
            //行数
            int rowCount = allCount / columnCount + (allCount % columnCount > 0 ? 1 : 0);
            //добавить строку
            for (int rowCursor = 0; rowCursor < rowCount; rowCursor++) {
                //每次动态添加一个水平布局
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setLayoutParams(rowParams);

                if (rowCursor != 0) {
                    rowLayout.setPadding(0, gap, 0, 0);
                }

                // The last row holds the remainder, or a full row when the count divides evenly,
                // and every earlier row is full; 7 images give rows of 3, 3 and 1.
                int columnCountTemp = 0;
                if (allCount % columnCount == 0) {
                    columnCountTemp = columnCount;
                } else {
                    columnCountTemp = allCount % columnCount;
                }

                if (rowCursor != rowCount - 1) {
                    columnCountTemp = columnCount;
                }

                // Index of this row's first image, so row index 2 with 3 columns starts at image
                // 6.
                int cnt = rowCursor * columnCount;
                addView(rowLayout);
                for (int k = 0; k < columnCountTemp; k++) {
                    rowLayout.addView(createImageView(k+cnt, true));
                }
            }
        }
    }

    private ImageView createImageView(int pos, boolean isMultiImg) {
        final String url = imageUrls.get(pos);
        final ImageView imageView = new ColorFilterImageView(getContext());
        imageView.setBackgroundColor(0xFFf0f0f0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isMultiImg) {
            // A multiple of columnCount is the first image in its row.
            if (pos % columnCount == 0) {
                //如果是第一张图片则设置左边距为0
                imageView.setLayoutParams(leftParams);
            } else {
                //否则设置图片的左边距
                imageView.setLayoutParams(otherParams);
            }
        } else {
            imageView.setAdjustViewBounds(true);
            imageView.setMaxHeight(maxWidth);
            imageView.setMaxWidth(maxWidth);
            //既然是单张图片，那么有可能只有一张图片，这里目前根据图片的实际宽高进行重新布局
            imageView.setLayoutParams(singleParams);
        }
        //界面点击事件）
        imageView.setId(url.hashCode());

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(MultiImageView.this, imageView, pos);
                }
            }
        });

        // Only a lone image without a preset size is loaded as a bitmap, so its pixel size can
        // drive computeSize before it is shown. Every other image loads straight into the view
        // with a 10% thumbnail, centre crop and full disk caching.
        if (!isMultiImg && singleWidth == LayoutParams.WRAP_CONTENT) {
            Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    showBitmap((Bitmap) resource, glideAnimation);
                }

                public void showBitmap(Bitmap loadedImage, GlideAnimation glideAnimation) {
                    int width = loadedImage.getWidth();
                    int height = loadedImage.getHeight();
                    // Overwrites the shared singleParams field and then applies the result to this
                    // view.
                    computeSize(width, height);
                    imageView.setLayoutParams(singleParams);
                    imageView.setImageBitmap(loadedImage);
                }
            });
        } else {
            Glide.with(getContext()).load(url).thumbnail(0.1f).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
        return imageView;
    }

    //点击事件
    public interface OnItemClickListener {
        void onItemClick(MultiImageView view, ImageView imageView, int position);
    }

    private OnItemClickListener clickListener;
}
