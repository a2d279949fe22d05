/*
 * A horizontally scrolling strip of 74dp thumbnails built from a list of edit-image entries.
 * setData rebuilds one framed item per entry and wires its click and long-click handlers. Entries
 * with rotation 2 act as an add button and report taps straight to the click listener. Other
 * entries go through setItemSelect, which highlights the tapped frame, clears the rest and reports
 * the position. A shared longPressing flag makes the tap that follows a long press do nothing.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;
import cn.garmevio.utils.MyBitmapFactoryV2;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.util.List;

public class ImageSelectBar extends RelativeLayout {
    private Context context;
    private OnItemClick onItemClickListener;
    private OnItemLongClick onItemLongClickListener;
    private HorizontalScrollView scrollView;
    private LinearLayout itemContainer;
    private int selectColor = 0xffabcedf;
    /**
     * Padding applied to the selected frame. The frame's background then shows as a border of this
     * width around the thumbnail, and the default 0 gives no visible border.
     */
    private int borderWidth = 0;
    /**
     * Set by a long press. The next click clears it instead of acting, because a long click that
     * returns false is still followed by a click.
     */
    private boolean longPressing = false;
    /**
     * When false, taps are ignored entirely, but long presses still reach their listener.
     */
    private boolean clickable = true;

    public ImageSelectBar(Context context) {
        super(context);
        init(context);
    }

    public ImageSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageSelectBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        this.addView(scrollView);
        itemContainer = new LinearLayout(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.addView(itemContainer, params);
    }

    /**
     * Clears the strip and adds one 74dp frame per entry, each with a 20dp right margin. Each
     * listener captures its own index, so callbacks report the entry's position in the list.
     */
    public void setData(final List<PageDataInfo.EditImageInfo> items) {

        itemContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final FrameLayout layout = new FrameLayout(context);
            final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(Utils.scaleDp(74), Utils.scaleDp(74));
            itemParams.rightMargin = Utils.scaleDp(20);
            itemContainer.addView(layout, itemParams);
            ImageView view = new ImageView(context);

            int index = i;
            // 类型为 2 的项是“添加图片”按钮
            if (items.get(index).rotation == 2) {
                CommunityLayout.skinPackageManager.applyDrawable(view, R.drawable.edit_image_add_big_selector);
            } else {
                // Ordinary entries are decoded from their local path at an 80x80 request size
                // rather than loaded at full size.
                view.setImageBitmap(MyBitmapFactoryV2.decodeBitmap(getContext(), items.get(index).localPath, 80, 80));
            }
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.scaleDp(74), Utils.scaleDp(74));
            layout.addView(view, params);
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        if (longPressing) {
                            longPressing = false;
                        } else {
                            if (items.get(index).rotation == 2) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick(v, index);
                                    CircleShenCeStat.trackEventRes(R.string.秀发布_编辑图片页面_点击添加图片);
                                }
                            } else {
                                setItemSelect(v);
                                CircleShenCeStat.trackEventRes(R.string.秀发布_编辑图片页面_点击切换图片);
                            }
                        }
                    }
                }
            });

            layout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longPressing = true;
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(v, index);
                    }
                    return false;
                }
            });

            // The first frame gets the theme colour, or the fixed fallback, when it is built. It
            // looks selected at first, but gets no border padding and no listener call.
            if (index == 0) {
                if (Utils.getThemeColor() != 0) {
                    layout.setBackgroundColor(Utils.getThemeColor());
                } else {
                    layout.setBackgroundColor(0xff90a8d0);
                }
            }
        }
    }

    public void setCanClick(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Selects by position. An index with no child gives a null target, so every frame is cleared
     * and no listener is called.
     */
    public void setItemSelect(int sel) {
        try {
            setItemSelect(itemContainer.getChildAt(sel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a single pass over the frames. The matching frame gets the border padding and
     * highlight colour and is reported with its position. Every other frame loses its padding and
     * gets 0xffffff, which is fully transparent because its alpha byte is zero.
     */
    private void setItemSelect(View target) {
        int childCount = itemContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = itemContainer.getChildAt(i);
            if (view == null) break;
            if (view.equals(target)) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(target, i);
                }
                view.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                view.setBackgroundColor(0xff90a8d0);
                // A non-zero theme colour overrides the fixed highlight set just above.
                if (Utils.getThemeColor() != 0) {
                    view.setBackgroundColor(Utils.getThemeColor());
                }
            } else {
                view.setPadding(0, 0, 0, 0);
                view.setBackgroundColor(0xffffff);
            }
        }
    }

    public void setSelectColor(int color) {
        selectColor = color;
    }

    public void setBorder(int width) {
        borderWidth = width;
    }

    public void setOnItemClickListener(OnItemClick onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClick onItemClickListener) {
        this.onItemLongClickListener = onItemClickListener;
    }

    public interface OnItemClick {
        void onItemClick(View view, int sel);
    }

    public interface OnItemLongClick {
        void onItemLongClick(View view, int sel);
    }
}
