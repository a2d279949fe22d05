/*
 * Fills an AdapterView with rows of up to three square article thumbnails, one row per element of
 * the list given to the constructor. getView reuses GridItem rows through a ViewHolder tag and
 * hands each row its data. GridItem.setData shows or hides the second and third cells by the row's
 * article count, picks one badge per cell, and reloads a cover only when its URL changes. Clicking
 * a cell opens a page as an animated popup unless the article is private and owned by another
 * user. One image loader serves all rows, and releaseImages frees what it holds.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;

import java.util.List;

public class UserPageGridViewAdapter extends BaseAdapter {
    private Context context = null;
    public static final int STATE_NONE = -1;
    public static final int STATE_LOADING = -2;
    private List<PageDataInfo.OpusInfo> opusList = null;
    private ListViewImgLoader imgLoader;
    private int columns = 3;
    private List<SomeoneOpusPage.OpusInfoListDataX3> dataList;

    /**
     * Builds its own ListViewImgLoader with cache size 1 * 1024 * 1024 = 1,048,576 and max load
     * count 10. This loader is shared by every row for the adapter's lifetime.
     */
    public UserPageGridViewAdapter(Context context, List<SomeoneOpusPage.OpusInfoListDataX3> list, ListViewImgLoader imgLoader) {
        this.context = context;
        this.imgLoader = new ListViewImgLoader();
        this.imgLoader.setCacheSize(1 * 1024 * 1024);// 分配内存
        this.imgLoader.setMaxLoadCount(10);
        dataList = list;
    }


    /**
     * The count is one per row, not one per article. dataList must be non-null here.
     */
    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * The row position doubles as the id, so ids follow positions, not data.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        UserPageGridViewAdapter.ViewHolder holder = null;
        // A new row is built only when the AdapterView offers no recycled view; otherwise the
        // holder stored in the tag gives back the same GridItem.
        if (convertView == null) {
            holder = new UserPageGridViewAdapter.ViewHolder();
            holder.gridItem = new UserPageGridViewAdapter.GridItem(context);
            convertView = holder.gridItem;
            convertView.setTag(holder);
        } else {
            holder = (UserPageGridViewAdapter.ViewHolder) convertView.getTag();
        }
        if (dataList.size() == 0) {
            return convertView;
        }
        // A recycled row keeps its previous content until setData overwrites it, which is why
        // setData resets every visible state.
        holder.gridItem.setData(dataList.get(position), imgLoader);
        return convertView;
    }

    public class ViewHolder {
        public UserPageGridViewAdapter.GridItem gridItem;
    }

    /**
     * Frees everything the shared loader holds.
     */
    public void releaseImages() {
        imgLoader.releaseAll();
    }


    public class GridItem extends LinearLayout {
        /**
         * This is the row currently shown in this view. The click listeners read it at click time,
         * so a recycled row opens the articles it now shows.
         */
        private SomeoneOpusPage.OpusInfoListDataX3 data;

        private LinearLayout row;
        private OpusGridItemView
                firstItem,
                secondItem,
                thirdItem;
        private ImageView
                placeholderA,
                placeholderB;
        /**
         * These hold the last cover URL requested for each cell. setData reloads a cell's image
         * only when the new cover differs.
         */
        private String firstUrl = "";
        private String secondUrl = "";
        private String thirdUrl = "";

        public GridItem(Context context) {

            super(context);
            initViews(context);
        }

        /**
         * Builds one horizontal row of three equal cells, each 224 scaled width px square with a 4
         * px top margin. The first cell is inset 20 from the left, and the next two sit 4 apart.
         */
        private void initViews(Context context) {
            row = new LinearLayout(context);
            LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(rowLp);
            row.setOrientation(LinearLayout.HORIZONTAL);

            addView(row);

            firstItem = new OpusGridItemView(context);
            LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(Utils.scaleWidthPx(224), Utils.scaleWidthPx(224));
            firstLp.leftMargin = Utils.scaleWidthPx(20);
            firstLp.topMargin = Utils.scaleWidthPx(4);
            row.addView(firstItem, firstLp);

            secondItem = new OpusGridItemView(context);
            LinearLayout.LayoutParams secondLp = new LinearLayout.LayoutParams(Utils.scaleWidthPx(224), Utils.scaleWidthPx(224));
            secondLp.leftMargin = Utils.scaleWidthPx(4);
            secondLp.topMargin = Utils.scaleWidthPx(4);
            row.addView(secondItem, secondLp);

            thirdItem = new OpusGridItemView(context);
            LinearLayout.LayoutParams thirdLp = new LinearLayout.LayoutParams(Utils.scaleWidthPx(224), Utils.scaleWidthPx(224));
            thirdLp.leftMargin = Utils.scaleWidthPx(4);
            thirdLp.topMargin = Utils.scaleWidthPx(4);
            row.addView(thirdItem, thirdLp);

            initClickListeners(context);

        }

        private void initClickListeners(Context context) {
            firstItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening is refused only when privacy is 1 and the article's userId differs
                    // from Configure.getUid(). A private article of the current user opens; a
                    // private article of anyone else shows a tip instead. This cell has no size
                    // check, since setData already reads article 0 for every row.
                    if (!(data.articles.get(0).privacy == 1 && !data.articles.get(0).userId.equals(Configure.getUid()))) {
                        IPage page = PageLoader.createPage(1280073, getContext());
                        CommunityLayout.instance.showPopupAnimated(page, true);
                        // The page is shown before setData is called on it, with the articleTitle (the id) and
                        // false as arguments.
                        page.callMethod("setData", data.articles.get(0).articleTitle, false);
                    } else {
                        DialogUtils.showTipsDuration(getContext(), "不能查看别人的私密作品哦~", 0);
                    }

                }
            });

            secondItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second and third cells check the article count before indexing, so in a
                    // row shorter than the cell's index a click does nothing.
                    if (data.articles.size() >= 2) {
                        if (!(data.articles.get(1).privacy == 1 && !data.articles.get(1).userId.equals(Configure.getUid()))) {
                            IPage page = PageLoader.createPage(1280073, getContext());
                            CommunityLayout.instance.showPopupAnimated(page, true);
                            page.callMethod("setData", data.articles.get(1).articleTitle, false);
                        } else {
                            DialogUtils.showTipsDuration(getContext(), "不能查看别人的私密作品哦~", 0);
                        }
                    }
                }
            });

            thirdItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (data.articles.size() >= 3) {
                        if (!(data.articles.get(2).privacy == 1 && !data.articles.get(2).userId.equals(Configure.getUid()))) {
                            IPage page = PageLoader.createPage(1280073, getContext());
                            CommunityLayout.instance.showPopupAnimated(page, true);
                            page.callMethod("setData", data.articles.get(2).articleTitle, false);
                        } else {
                            DialogUtils.showTipsDuration(getContext(), "不能查看别人的私密作品哦~", 0);
                        }
                    }
                }
            });

        }

        public void setData(SomeoneOpusPage.OpusInfoListDataX3 data, ListViewImgLoader imgLoader) {
            // A null row is ignored, and the previously shown data stays in place.
            if (data == null) {
                return;
            }
            this.data = data;
            // Visibility is restored first because a recycled row may have hidden cells for a
            // shorter row. Then 1 article hides cells two and three, 2 hides cell three, and 3 or
            // more keeps all three, using only the first three articles.
            secondItem.setVisibility(VISIBLE);
            thirdItem.setVisibility(VISIBLE);

            switch (data.articles.size()) {
                case 1:
                    secondItem.setVisibility(GONE);
                    thirdItem.setVisibility(GONE);
                    break;
                case 2:
                    thirdItem.setVisibility(GONE);
                    break;
            }

            // Each cell shows at most one badge, by priority: lock for privacy 1, then play for
            // mediaType "2", then GIF for a GIF cover, then a count for more than one image. For
            // example, an open article of mediaType "1" with a non-GIF cover and 4 images shows
            // the count "4"; with one image it shows no badge.
            if (data.articles.get(0).privacy == 1) {
                //set lock
                firstItem.setLockIconVisible(true);
                firstItem.setGifIconVisible(false);

                firstItem.setPlayIconVisible(false);
                firstItem.setMultiImageCount(false, "1");

            } else {
                firstItem.setLockIconVisible(false);

                if ("2".equals(data.articles.get(0).mediaType)) {
                    firstItem.setPlayIconVisible(true);
                    firstItem.setMultiImageCount(false, "1");
                    firstItem.setGifIconVisible(false);
                } else if (Utils.isGifUrl(data.articles.get(0).articleCover)) {
                    firstItem.setPlayIconVisible(false);
                    firstItem.setMultiImageCount(false, "1");
                    firstItem.setGifIconVisible(true);
                } else if (data.articles.get(0).imageList.size() > 1) {
                    firstItem.setMultiImageCount(true, String.valueOf(data.articles.get(0).imageList.size()));
                    firstItem.setGifIconVisible(false);
                    firstItem.setPlayIconVisible(false);
                } else {
                    firstItem.setGifIconVisible(false);
                    firstItem.setPlayIconVisible(false);
                    firstItem.setMultiImageCount(false, "1");
                }
            }


            // The bitmap is cleared before the new URL is set, so a recycled cell does not keep
            // showing the previous row's image while the new one loads.
            if (!data.articles.get(0).articleCover.equals(firstUrl)) {
                firstUrl = data.articles.get(0).articleCover;
                firstItem.setImageBitmap(null);
                firstItem.setImageUrl(data.articles.get(0).articleCover);
            }

            // The second cell follows the same badge and cover rules, applied only when the row
            // has a second article.
            if (data.articles.size() >= 2) {
                if (data.articles.get(1).privacy == 1) {
                    //set lock
                    secondItem.setLockIconVisible(true);
                    secondItem.setGifIconVisible(false);
                    secondItem.setPlayIconVisible(false);
                    secondItem.setMultiImageCount(false, "1");
                } else {
                    secondItem.setLockIconVisible(false);

                    if ("2".equals(data.articles.get(1).mediaType)) {
                        secondItem.setPlayIconVisible(true);
                        secondItem.setMultiImageCount(false, "1");
                        secondItem.setGifIconVisible(false);
                    } else if (Utils.isGifUrl(data.articles.get(1).articleCover)) {
                        secondItem.setPlayIconVisible(false);
                        secondItem.setMultiImageCount(false, "1");
                        secondItem.setGifIconVisible(true);
                    } else if (data.articles.get(1).imageList.size() > 1) {
                        secondItem.setMultiImageCount(true, String.valueOf(data.articles.get(1).imageList.size()));
                        secondItem.setGifIconVisible(false);
                        secondItem.setPlayIconVisible(false);
                    } else {
                        secondItem.setGifIconVisible(false);
                        secondItem.setPlayIconVisible(false);
                        secondItem.setMultiImageCount(false, "1");
                    }
                }

                if (!data.articles.get(1).articleCover.equals(secondUrl)) {
                    secondItem.setImageBitmap(null);
                    secondUrl = data.articles.get(1).articleCover;
                    secondItem.setImageUrl(data.articles.get(1).articleCover);
                }
            }

            // The third cell follows the same rules when the row has at least three articles.
            if (data.articles.size() >= 3) {
                if (data.articles.get(2).privacy == 1) {
                    //set lock
                    thirdItem.setLockIconVisible(true);
                    thirdItem.setGifIconVisible(false);
                    thirdItem.setPlayIconVisible(false);
                    thirdItem.setMultiImageCount(false, "1");
                } else {
                    thirdItem.setLockIconVisible(false);

                    if ("2".equals(data.articles.get(2).mediaType)) {
                        thirdItem.setPlayIconVisible(true);
                        thirdItem.setMultiImageCount(false, "1");
                        thirdItem.setGifIconVisible(false);
                    } else if (Utils.isGifUrl(data.articles.get(2).articleCover)) {
                        thirdItem.setPlayIconVisible(false);
                        thirdItem.setMultiImageCount(false, "1");
                        thirdItem.setGifIconVisible(true);
                    } else if (data.articles.get(2).imageList.size() > 1) {
                        thirdItem.setMultiImageCount(true, String.valueOf(data.articles.get(2).imageList.size()));
                        thirdItem.setGifIconVisible(false);
                        thirdItem.setPlayIconVisible(false);
                    } else {
                        thirdItem.setGifIconVisible(false);
                        thirdItem.setPlayIconVisible(false);
                        thirdItem.setMultiImageCount(false, "1");
                    }
                }
                if (!data.articles.get(2).articleCover.equals(thirdUrl)) {
                    thirdUrl = data.articles.get(2).articleCover;
                    thirdItem.setImageBitmap(null);
                    thirdItem.setImageUrl(data.articles.get(2).articleCover);
                }

            }

        }
    }
}
