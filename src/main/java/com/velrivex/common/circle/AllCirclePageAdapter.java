/*
 * A list adapter that draws each CirclePageInfo as a CirclePageItem row built in code: a rounded
 * icon on the left and, beside it, the name with member and post counts, over a divider line.
 * getView reuses a recycled view only when it is a CirclePageItem, then binds it with setData,
 * which does nothing when the row already shows the same info object. Every row loads its icon
 * through one static ListViewImgLoader, which each new adapter replaces; the owning page pauses,
 * resumes and closes it through pauseLoading, resumeLoading and recycle. The pages list belongs to
 * the caller, who appends to it and then calls notifyDataSetChanged.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.circle.CircleInfo.CirclePageInfo;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;

import java.util.List;

public class AllCirclePageAdapter extends BaseAdapter {
    /**
     * Static, so all rows of every adapter use whichever loader the latest constructor created,
     * and recycle closes that one.
     */
    private static ListViewImgLoader imageLoader;

    /**
     * Held by reference, not copied; a null list gives a count of zero.
     */
    private List<CirclePageInfo> pages = null;
    private Context context;


    public AllCirclePageAdapter(Context context_, List<CirclePageInfo> pages_) {
        pages = pages_;
        context = context_;

        imageLoader = new ListViewImgLoader();
        // One megabyte of memory cache and at most 12 loads running at once.
        imageLoader.setMemoryCacheSize(1024 * 1024);
        imageLoader.setMaxLoadingCount(12);
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null list; an index out of range still throws from List.get.
        return pages != null ? pages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        CirclePageItem pageItem = null;
        // Any other view type is not reused and a fresh row is built instead.
        if (contentView != null && contentView instanceof CirclePageItem) {
            pageItem = (CirclePageItem) contentView;
        } else {
            pageItem = new CirclePageItem(context);
        }
        // pages is non-null here, since a null list gives getCount zero and no rows are requested.
        pageItem.setData(pages.get(position));
        return pageItem;
    }

    public void recycle() {
        if(imageLoader != null){
            imageLoader.close();
        }
    }

    public void resumeLoading() {
        if(imageLoader != null){
            imageLoader.resume();
        }
    }

    public void pauseLoading() {
        if(imageLoader != null){
            imageLoader.pause();
        }
    }

    public static class CirclePageItem extends FrameLayout {
        /**
         * Last info bound to this row; setData compares against it by reference.
         */
        public CirclePageInfo pageInfo;

        public FrameLayout container;
        public RoundedImageView icon;
        public TextView nameView;
        private TextView postCount;
        public TextView memberCount;
        public ImageView memberIcon;

        /**
         * Most recent non-empty url requested, checked in onLoaded so a late bitmap for an earlier
         * url is ignored.
         */
        private String iconUrl;

        public CirclePageItem(Context context) {
            super(context);

            initViews(context);
        }

        public CirclePageItem(Context context, AttributeSet attrs) {
            super(context, attrs);

            initViews(context);
        }

        public CirclePageItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            initViews(context);
        }

        /**
         * Sizes are getRealPixel units: a 170-tall row, a 130 square icon at left margin 30, and
         * text starting at 190. The icon ends at 30 + 130 = 160, which leaves a gap of 30 before
         * the text. The 1-pixel divider also starts at 190, so it runs under the text and not
         * under the icon.
         */
        private void initViews(Context context) {
            setBackgroundColor(0xffffffff);

            FrameLayout.LayoutParams fpl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRealPixel(170));
            container = new FrameLayout(context);
            addView(container, fpl);

            fpl = new FrameLayout.LayoutParams(Utils.getRealPixel(130), Utils.getRealPixel(130));
            fpl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            fpl.leftMargin = Utils.getRealPixel(30);

            icon = new RoundedImageView(context);
            icon.setCornerRadius(Utils.getRealPixel(12));
            icon.setScaleType(ScaleType.CENTER_CROP);

            container.addView(icon, fpl);

            fpl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            fpl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            fpl.leftMargin = Utils.getRealPixel(190);

            RelativeLayout contentLayout = new RelativeLayout(context);
            container.addView(contentLayout, fpl);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameView.setTextColor(getResources().getColorStateList(R.color.circle_item_text_selector));
            // An id is needed so the counts row can be placed BELOW the name.
            nameView.setId(R.id.all_circle_item_circle_name);
            // Long names stay on one line, at most 15 ems wide.
            nameView.setMaxEms(15);
            nameView.setSingleLine(true);
            contentLayout.addView(nameView, rlp);

            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.BELOW, nameView.getId());
            rlp.topMargin = Utils.getRealPixel(12);

            LinearLayout subContentLayout = new LinearLayout(context);
            subContentLayout.setOrientation(LinearLayout.HORIZONTAL);
            contentLayout.addView(subContentLayout, rlp);

            LinearLayout.LayoutParams lmlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lmlp.gravity = Gravity.CENTER_VERTICAL;

            memberIcon = new ImageView(context);
            memberIcon.setImageResource(R.drawable.circle_member_icon);
            subContentLayout.addView(memberIcon, lmlp);

            lmlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lmlp.leftMargin = Utils.getRealPixel(6);
            lmlp.gravity = Gravity.CENTER_VERTICAL;
            memberCount = new TextView(context);
            memberCount.setTextColor(0xffcccccc);
            memberCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            subContentLayout.addView(memberCount, lmlp);

            lmlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lmlp.leftMargin = Utils.getRealPixel(40);
            lmlp.gravity = Gravity.CENTER_VERTICAL;
            ImageView commentIcon = new ImageView(context);
            commentIcon.setImageResource(R.drawable.my_circle_post);
            subContentLayout.addView(commentIcon, lmlp);

            lmlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lmlp.leftMargin = Utils.getRealPixel(6);
            lmlp.gravity = Gravity.CENTER_VERTICAL;
            postCount = new TextView(context);
            postCount.setTextColor(0xffcccccc);
            postCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            // Placeholder count until setData writes the real one.
            postCount.setText("" + 10);
            subContentLayout.addView(postCount, lmlp);

            fpl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            fpl.gravity = Gravity.LEFT | Gravity.BOTTOM;
            fpl.leftMargin = Utils.getRealPixel(190);
            View divLine = new View(context);
            divLine.setBackgroundColor(0xffe5e5e5);
            container.addView(divLine, fpl);

        }

        public void setData(CirclePageInfo pageInfo_) {
            // Null is ignored. Binding the same object again skips the icon reload, so fields
            // changed in place on that object are not redrawn.
            if (pageInfo_ == null || pageInfo_ == pageInfo) {
                return;
            }
            pageInfo = pageInfo_;
            loadIcon(pageInfo.iconUrl);

            // Name and member count are cleared when empty, so a reused row does not keep its
            // previous text.
            if (!TextUtils.isEmpty(pageInfo.name)) {
                nameView.setText(pageInfo.name);
            } else {
                nameView.setText("");
            }

            if (!TextUtils.isEmpty(pageInfo.memberCount)) {
                // A suffix character is appended to the member count.
                memberCount.setText(pageInfo.memberCount + "人");
            } else {
                memberCount.setText("");
            }

            // Printed by string concatenation with no empty check, so whatever value it holds is
            // shown.
            postCount.setText("" + pageInfo.postCount);
        }

        /**
         * Clears the bitmap and shows the placeholder background on every call. No request is made
         * for an empty url.
         */
        private void loadIcon(final String iconUrl_) {

            icon.setImageBitmap(null);
            icon.setBackgroundResource(R.drawable.circle_page_icon_bg);
            if (TextUtils.isEmpty(iconUrl_)) {
                return;
            }

            iconUrl = iconUrl_;

            // The view's hashCode identifies this image view to the loader; the callback key is
            // the url, compared against iconUrl.
            imageLoader.loadImage(icon.hashCode(), iconUrl, 200, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String key, int progress, int length) {

                }

                @Override
                public void onLoaded(String key, String path, Bitmap bmp) {
                    // ignore results for an icon url this item no longer shows
                    if (bmp != null && key.equals(iconUrl)) {
                        icon.setImageBitmap(bmp);
                    }
                }
            });
        }

    }
}
