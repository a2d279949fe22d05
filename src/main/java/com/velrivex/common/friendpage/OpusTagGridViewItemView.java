/*
 * Builds one tag tile for a grid: a column 176 scaled pixels wide that stacks a layered image area
 * above a caption. The image area holds, in drawing order, a default background circle, a hidden
 * rounded mask, a centered 98-pixel tag image and a hidden selection badge at top right. setData
 * sets the caption and asks the given loader for two bitmaps. Selection and top-margin changes are
 * not applied directly: setSelectIconShow and setMergin post message codes to a Handler, which
 * changes the views in handleMessage.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

/**
 * 说说标签
 */
public class OpusTagGridViewItemView extends RelativeLayout {
    /**
     * Equal to the framework values for MATCH_PARENT (-1) and WRAP_CONTENT (-2).
     */
    private int matchParent = -1;
    private int wrapContent = -2;
    /**
     * Public, and its layout params are rewritten by messages 0x03 and 0x04, so outside code that
     * sets its params can be overwritten later.
     */
    public LinearLayout contentLayout;
    private TextView tagText;
    private RelativeLayout imageContainer;
    private RoundedImageView maskImage;
    private ImageView defaultBgImage;
    private ImageView tagImage;
    /**
     * Shown or hidden by messages 0x01 and 0x02.
     */
    public ImageView selectIcon;

    public OpusTagGridViewItemView(Context context) {
        super(context);
        init(context);
    }

    public OpusTagGridViewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpusTagGridViewItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Opaque light gray, since the alpha byte is ff.
        setBackgroundColor(0xfff0f0f0);
        initViews(context);
    }

    private void initViews(Context context) {
        // 最外面的容器
        contentLayout = new LinearLayout(context);
        // This LayoutParams is RelativeLayout.LayoutParams, because the class extends
        // RelativeLayout; the handler's cast at messages 0x03/0x04 relies on this.
        LayoutParams contentLayoutParams = new LayoutParams(Utils.scalePixel(176),
                wrapContent);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(contentLayoutParams);

        //存放Image的容器
        imageContainer = new RelativeLayout(context);
        LayoutParams imageParams = new LayoutParams(wrapContent, wrapContent);
        imageContainer.setLayoutParams(imageParams);

        // 默认的背景圆
        defaultBgImage = new ImageView(context);
        LayoutParams bgParams = new LayoutParams(Utils.scalePixel(176), Utils.scalePixel(176));
        defaultBgImage.setImageResource(R.drawable.avatar_icon_default_bg);
        // Children of imageContainer draw in the order they are added, so the background circle is
        // the bottom layer and each later view draws over it.
        imageContainer.addView(defaultBgImage, bgParams);

        // 圆形遮罩
        maskImage = new RoundedImageView(context);
        LayoutParams maskParams = new LayoutParams(Utils.scalePixel(176), Utils.scalePixel(176));
        maskImage.setCornerRadius(90.0F);
        // The mask stays GONE until a background bitmap has loaded in setData.
        maskImage.setVisibility(View.GONE);
        maskImage.setBackgroundResource(R.drawable.select_tag_mask_bg);
        imageContainer.addView(maskImage, maskParams);

        // tag图片
        tagImage = new ImageView(context);
        LayoutParams tagImageParams = new LayoutParams(Utils.scalePixel(98), Utils.scalePixel(98));
        tagImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 0xffffff has a zero alpha byte, so this background is fully transparent.
        tagImage.setBackgroundColor(0xffffff);
        // The 98-pixel image is centered inside the 176-pixel square formed by the background and
        // mask.
        tagImageParams.addRule(CENTER_IN_PARENT);
        imageContainer.addView(tagImage, tagImageParams);

        // 选中状态的图标
        selectIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(wrapContent, wrapContent);
        iconParams.addRule(ALIGN_PARENT_TOP);
        iconParams.addRule(ALIGN_PARENT_RIGHT);
        selectIcon.setVisibility(View.GONE);
        selectIcon.setImageResource(R.drawable.opus_post_tag_select);
        imageContainer.addView(selectIcon, iconParams);
        contentLayout.addView(imageContainer);

        // 显示标签的文字
        tagText = new TextView(context);
        LinearLayout.LayoutParams tagTextParams = new LinearLayout.LayoutParams(wrapContent,
                wrapContent);
        tagTextParams.gravity = Gravity.CENTER;
        tagText.setTextColor(0xff666666);
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Placeholder caption, shown until setData supplies a tag.
        tagText.setText("标签");
        tagTextParams.topMargin = Utils.scalePixel(11);
        contentLayout.addView(tagText, tagTextParams);
        addView(contentLayout);
    }

    /**
     * 加载数据
     *
     * @param tagResurceInfo 数据对象
     * @param loader         loader
     */
    public void setData(final PageDataInfo.InterestTagInfo tagResurceInfo, ListViewImgLoader loader) {
        // With null info nothing changes, so the tile keeps whatever it showed before.
        if (tagResurceInfo != null) {
            tagText.setText(tagResurceInfo.tagId);
            // 背景图片加载
            loader.loadImage(defaultBgImage.hashCode(), tagResurceInfo.tagIcon, Utils.scalePixel(200), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int current, int total) {

                }

                @Override
                public void onLoaded(String url, String local, Bitmap bmp) {

                    // A null bitmap leaves the default circle in place and the mask hidden.
                    if (bmp != null) {
                        Bitmap circleBitmap = BitmapUtil.toCircle(bmp);
                        defaultBgImage.setImageBitmap(circleBitmap);
                        maskImage.setVisibility(View.VISIBLE);
                    }
                }
            });
            //  tag图片加载
            loader.loadImage(tagImage.hashCode(), tagResurceInfo.tagDesc, Utils.scalePixel(200), new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String url, int current, int total) {

                }

                @Override
                public void onLoaded(String url, String local, Bitmap bmp) {

                    if (bmp != null) {
                        tagImage.setImageBitmap(bmp);
                    }
                }
            });
        }
    }


    /**
     * 设置最外层容器的顶部Margin
     *
     * @param visitable 是否设置顶部Margin
     */
    public void setMergin(boolean visitable) {
        if (visitable) {
            // 0x03 sets a 72-pixel top margin and 0x04 clears it; the change lands only when the
            // handler runs the message.
            messageHandler.sendEmptyMessage(0x03);
        } else {
            messageHandler.sendEmptyMessage(0x04);
        }

    }


    /**
     * 设置选中效果的可见性
     *
     * @param visitable 是否可见
     */
    public void setSelectIconShow(boolean visitable) {
        if (visitable) {
            messageHandler.sendEmptyMessage(0x01);
        } else {
            messageHandler.sendEmptyMessage(0x02);
        }
    }


    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the view. Every setter's effect is applied there, after the setter has returned.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Selected: the badge shows, the mask switches to the red background, and the default
            // circle becomes INVISIBLE. INVISIBLE keeps its 176-pixel space, so the layout does
            // not shift.
            if (msg.what == 0x01) {
                //显示选中状态的图标
                selectIcon.setVisibility(View.VISIBLE);

                maskImage.setBackgroundResource(R.drawable.select_tag_red_bg);
                defaultBgImage.setVisibility(View.INVISIBLE);
            }
            // Unselected: the three changes made for 0x01 are reversed.
            if (msg.what == 0x02) {
                //隐藏选中图标
                selectIcon.setVisibility(View.GONE);
                maskImage.setBackgroundResource(R.drawable.select_tag_mask_bg);
                defaultBgImage.setVisibility(View.VISIBLE);
            }
            if (msg.what == 0x03) {
                // The cast is valid because contentLayout is a direct child of this
                // RelativeLayout.
                RelativeLayout.LayoutParams contentLayoutParams = (LayoutParams) contentLayout.getLayoutParams();
                contentLayoutParams.topMargin = Utils.scalePixel(72);
                contentLayout.setLayoutParams(contentLayoutParams);
            }
            if (msg.what == 0x04) {
                RelativeLayout.LayoutParams contentLayoutParams = (LayoutParams) contentLayout.getLayoutParams();
                contentLayoutParams.topMargin = 0;
                contentLayout.setLayoutParams(contentLayoutParams);
            }
        }
    };
}
