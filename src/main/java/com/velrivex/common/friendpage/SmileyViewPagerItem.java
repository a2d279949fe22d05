/*
 * Renders one page of emojis as a four-column GridView on a padded background. The emoji list is
 * created here and shared with the grid adapter, so appendEmojis grows it in place and tells the
 * grid to redraw. Each cell is a SmileyItem that draws either the delete button or the emoji's
 * bitmap. A tap on a cell reports either a delete or a chosen emoji to the listener set on this
 * page. Bitmaps come from the adapter's own SmileyImageBuilder, whose cache releaseImages clears.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SmileyViewPagerItem extends FrameLayout {
    private GridView gridView;
    /**
     * An emoji whose text equals this tag is treated as the delete key, both when drawn in bind
     * and when tapped.
     */
    private static final String DEL_KEY_TAG = "delEmojiBtn";
    private GridViewAdapter gridAdapter;
    private PageDataInfo.SmileyInfo info;
    /**
     * Must stay an ArrayList, because the adapter constructor casts it to ArrayList and keeps this
     * same instance.
     */
    private List<EmojiInfo> emojis = new ArrayList<>();

    private int columnCount = 4;
    private int rowCount = 2;
    private int pageSize = rowCount * columnCount;

    private SmileyImageBuilder imageBuilder;

    public SmileyViewPagerItem(Context context) {
        this(context, null);
    }

    public SmileyViewPagerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyViewPagerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGrid(context);
    }

    private OnSmileyItemChooseListener chooseListener;

    /**
     * Null is ignored. Otherwise the builder is stored and the emojis are appended, so repeated
     * calls add more cells rather than replacing the existing ones.
     */
    public void setData(List<EmojiInfo> info, SmileyImageBuilder builder) {
        if (info != null) {
            this.imageBuilder = builder;
            appendEmojis(info);
        }
    }

    public void setOnItemChooseListener(OnSmileyItemChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * The adapter created here serves the grid for the page's whole life. Rows follow from the
     * list size and columnCount: 8 emojis in 4 columns give 2 rows.
     */
    private void initGrid(Context context) {
        setBackgroundColor(0xfffafafa);
        setPadding(0, Utils.scaleDp(30), 0, 0);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridView = new GridView(getContext());
        gridAdapter = new GridViewAdapter(getContext(), emojis);
        gridView.setAdapter(gridAdapter);
        gridView.setNumColumns(columnCount);
        gridView.setHorizontalSpacing(Utils.scaleDp(38));
        gridView.setVerticalSpacing(Utils.scaleDp(48));
        gridView.setGravity(Gravity.CENTER);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setSelector(R.drawable.list_items_selecter);
        gridView.setOnItemClickListener(itemClickListener);
        addView(gridView, layoutParams);
    }

    /**
     * An empty list is a no-op and skips the redraw. A null list would throw on size(), which
     * setData prevents with its null check.
     */
    public void appendEmojis(List<EmojiInfo> emojis) {
        if (emojis.size() > 0) {
            this.emojis.addAll(emojis);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every cell is a SmileyItem because getView creates only those, so the cast holds. Nothing is
     * reported when no listener is set or the cell has no emoji; otherwise the text tag decides
     * between delete and choose.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (chooseListener != null) {
                EmojiInfo emoji= ((SmileyItem) view).emoji;
                if (emoji != null) {
                    if (emoji.text.equals(DEL_KEY_TAG)) {
                        chooseListener.onDeleteClick();
                    } else {
                        chooseListener.onEmojiChosen(emoji);
                    }
                }
            }
        }
    };

    /**
     * A square cell of scaleDp(120) centered in its grid slot. The emoji field records what the
     * cell shows so the click listener can read it.
     */
    class SmileyItem extends RelativeLayout {
        public EmojiInfo emoji;
        private Handler handler = new Handler();

        private ImageView imageView;

        public SmileyItem(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            setBackgroundColor(0xfffafafa);
            LayoutParams layoutParams = new LayoutParams(Utils.scaleDp(120), Utils.scaleDp(120));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView = new ImageView(context);
            addView(imageView, layoutParams);
        }

        /**
         * Clears the image and the background first because GridView reuses cells, and a recycled
         * cell would otherwise keep the previous emoji's picture. A null emoji or a resId of 0
         * leaves the cell blank. The delete key also needs a nonzero resId, but it is drawn from
         * the delete drawable rather than from that resource.
         */
        public void bind(EmojiInfo emoji, SmileyImageBuilder builder) {
            this.emoji = emoji;
            imageView.setImageBitmap(null);
            imageView.setBackgroundResource(0);
            if (emoji != null && emoji.resId != 0 && emoji.text.equals(DEL_KEY_TAG)) {
                imageView.setBackgroundResource(R.drawable.emoji_del_btn);
            } else if (emoji != null && emoji.resId != 0) {
                Bitmap bmp = builder.getBitmap(emoji.resId, 140);
                imageView.setImageBitmap(bmp);
            }
        }

        /**
         * First reads only the size without decoding pixels, then decodes as RGB_565 at half size
         * when the longer side exceeds maxWidth. For example, 300×200 with maxWidth 140 decodes at
         * 150×100, while 120×120 decodes at full size. Only a factor of 2 is ever used, however
         * large the image is.
         */
        public Bitmap decodeSampledBitmap(int resId, int maxWidth) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);

            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            int width = options.outWidth;
            int height = options.outHeight;
            int max = width > height ? width : height;
            if (max > maxWidth) {
                options.inSampleSize = 2;
            }
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeResource(getResources(), resId, options);
        }
    }

    /**
     * getItem and getItemId both return the position, not the emoji.
     */
    private class GridViewAdapter extends BaseAdapter {
        ArrayList<EmojiInfo> emojis;
        SmileyImageBuilder imageBuilder = null;

        public GridViewAdapter(Context ctx, List<EmojiInfo> emojis) {
            this.emojis = (ArrayList<EmojiInfo>) emojis;
            // This builder is created from the context here, and getView draws with it rather than
            // with the builder passed to the page's setData.
            imageBuilder = new SmileyImageBuilder(ctx);
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when GridView offers one, and bind then overwrites its content.
            View view = convertView;
            if (view == null) {
                view = new SmileyItem(getContext());
            }
            ((SmileyItem) view).bind(emojis.get(position), imageBuilder);
            return view;
        }

        public void releaseImages() {
            imageBuilder.clearCache();
        }
    }

    public void releaseImages() {
        if (gridAdapter != null) {
            gridAdapter.releaseImages();
        }
    }
}
