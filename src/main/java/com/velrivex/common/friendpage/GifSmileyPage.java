/*
 * Builds a paged grid of GIF emoji: the constructor loads all entries synchronously, works out the
 * page count, and puts a ViewPager of GridViews above a row of page-indicator dots. Pages are
 * built lazily, one or two at the start, then one more each time the user lands on the last page
 * built, through a message to pageHandler on the main looper. Taps on a cell go to the registered
 * listener, either as a chosen emoji or as a delete press when the entry's text equals the delete
 * tag.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;

import java.util.ArrayList;
import java.util.List;

public class GifSmileyPage extends RelativeLayout {
    private int columnCount = 4;
    private int rowCount = 2;
    /**
     * Computed once from the two fields above, 2 × 4 = 8 cells; changing rowCount or columnCount
     * later does not update it.
     */
    private int pageSize = rowCount * columnCount;//单页item总数
    private int pageCount = 0;//总页数
    private int currentPage = 0;
    /**
     * Views handed to the ViewPager, indexed by page number; the adapter's count is its size, so
     * it grows only through addPage.
     */
    private List<View> pages = new ArrayList<View>();
    private OnSmileyItemChooseListener listener;
    /**
     * Holds only the most recently built grid; each page also keeps its own entry in pages.
     */
    private GridView gridView;
    private EmojiInfo[] smileys;//所有Emoji数据
    /**
     * Text value that marks the entry acting as a delete button instead of an emoji.
     */
    private static final String DEL_EMOJI_TAG = "delEmojiBtn";
    private static final int MSG_UPDATE_INDICATORS = 1;
    private static final int MSG_SHOW_PAGE = 2;
    private ViewPager viewPager;
    private RelativeLayout pagerContainer;
    private MyPagerAdapter pagerAdapter;
    private RelativeLayout indicatorLayout;

    public GifSmileyPage(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(0xffffffff);
        //加载Emoji数据：同步
        loadSmileys(context);
        RelativeLayout.LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.scaleWidthPx(500));

        pagerContainer = new RelativeLayout(context);
        pagerContainer.setPadding(0, 0, 0, Utils.scaleWidthPx(18));
        this.addView(pagerContainer);

        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_HORIZONTAL, TRUE);
        pagerAdapter = new MyPagerAdapter();
        viewPager = new ViewPager(getContext());
        viewPager.setId(R.id.gifsmileypage_viewpager_id);
        viewPager.setAdapter(pagerAdapter);
        pagerContainer.addView(viewPager, params2);
        viewPager.setOnPageChangeListener(new myOnPageChangeListener());

        refreshPages();

        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params3.addRule(CENTER_HORIZONTAL, TRUE);
        indicatorLayout = new RelativeLayout(context);
        indicatorLayout.setId(R.id.gifsmileypage_rl1_id);
        pagerContainer.addView(indicatorLayout, params3);

        // Refreshes the pager after refreshPages has filled pages; the message below then draws
        // the dots with page 0 highlighted.
        pagerAdapter.notifyDataSetChanged();

        Message message = pageHandler.obtainMessage();
        message.what = MSG_UPDATE_INDICATORS;
        message.arg1 = 0;
        message.sendToTarget();
    }

    //加载Emoji数据：同步
    private void loadSmileys(Context context) {
        SmileyParser smileyParser = new SmileyParser(context);
        smileys = smileyParser.getGifEmojiInfos();

        // Ceiling division: 18 entries at 8 per page give 18 / 8 = 2, plus 1 for the remainder of
        // 2, so 3 pages; 16 entries give exactly 2.
        pageCount = smileys.length / pageSize + (smileys.length % pageSize == 0 ? 0 : 1);
        PLog.println("totalpage =" + pageCount);
        PLog.println("data.length =" + smileys.length);
    }

    public void setOnItemChooseListener(OnSmileyItemChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Builds only page 0 when everything fits on one page, otherwise pages 0 and 1, so a swipe is
     * possible before lazy loading starts; each call appends to pages rather than replacing them.
     */
    public void refreshPages() {
        if (smileys != null && smileys.length <= pageSize) {
            addPage(0);
        } else {
            addPage(0);
            addPage(1);
        }
    }

    /**
     * Appends one new grid to pages, so pages must be added in pageNum order for list positions to
     * match page numbers.
     */
    private void addPage(int pageNum) {
        gridView = new GridView(getContext());
        PageAdapter pageAdapter = new PageAdapter(getContext(), getPageItems(pageNum));
        gridView.setAdapter(pageAdapter);
        gridView.setNumColumns(columnCount);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        gridView.setBackgroundColor(0x00000000);
        gridView.setSelector(R.drawable.list_items_selecter);
        pages.add(gridView);
        gridView.setOnItemClickListener(itemClickListener);
    }

    private ArrayList<EmojiInfo> getPageItems(int pageNum) {
        ArrayList<EmojiInfo> items = new ArrayList<EmojiInfo>();
        // A full page takes indices pageNum × 8 up to but excluding (pageNum + 1) × 8; the last,
        // partial page takes the rest, e.g. with 18 entries page 2 gets indices 16 and 17.
        if (smileys != null && (pageNum + 1) * pageSize <= smileys.length) {
            for (int i = pageNum * pageSize; i < (pageNum + 1) * pageSize; i++) {
                items.add(smileys[i]);
            }
        } else {
            for (int i = pageNum * pageSize; i < smileys.length; i++) {
                items.add(smileys[i]);
            }
        }
        return items;
    }

    /**
     * Serves the prebuilt views in pages directly; each view is its own key object, and no state
     * is saved or restored.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    //当前page改变时回调
    private class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {
            // 2 equals ViewPager.SCROLL_STATE_SETTLING, so the dots are redrawn once a swipe is
            // released and the pager is settling on its target page.
            if (position == 2) {
                //当前page改变时回调
                currentPage = viewPager.getCurrentItem();

                Message message = pageHandler.obtainMessage();
                message.what = MSG_UPDATE_INDICATORS;
                message.arg1 = currentPage;
                message.sendToTarget();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(final int position) {
            //滑到最后一页时加载下一页
            if (pages.size() == position + 1 && position + 1 > 1) {
                // The message is sent from a short-lived thread, but pageHandler runs on the main
                // looper, so addPage and the adapter refresh happen on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = pageHandler.obtainMessage();
                        message.what = MSG_SHOW_PAGE;
                        message.arg1 = position + 1;
                        message.sendToTarget();
                    }
                }).start();
            }
        }
    }

    private Handler pageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_INDICATORS://更新指示器
                    if (indicatorLayout != null) {
                        indicatorLayout.removeAllViews();
                        // Draws one dot per page, including pages not yet built, and gives the dot
                        // at index arg1 the selected drawable.
                        for (int i = 0; i < pageCount; i++) {
                            LayoutParams params = new LayoutParams(Utils.scaleWidthPx(30), LayoutParams.WRAP_CONTENT);
                            ImageView imageView = new ImageView(getContext());
                            // Ids start at 1 so that dot i can sit right of id i, which is the
                            // previous dot; dot 0 has no rule and stays at the left.
                            imageView.setId(i + 1);
                            if (i != 0) {
                                params.addRule(RelativeLayout.RIGHT_OF, i);
                            }
                            if (i == msg.arg1) {//已经选中当前Page
                                imageView.setImageResource(R.drawable.indicate_1);
                            } else {
                                imageView.setImageResource(R.drawable.indicate_2);
                            }
                            indicatorLayout.addView(imageView, params);
                        }
                    }
                    break;
                case MSG_SHOW_PAGE://添加页

                    // Stops once every page exists; e.g. with 3 pages, a request for page 3 is
                    // ignored.
                    if (msg.arg1 < pageCount) {
                        addPage(msg.arg1);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

        ;
    };

    //Emoji点击监听
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                // Every cell in these grids is an EmojiItem made by PageAdapter.getView, so the
                // cast holds for their clicks.
                EmojiItem item = (EmojiItem) view;
                if (item.info != null) {
                    if (item.info.text.equals(DEL_EMOJI_TAG)) {
                        listener.onDeleteClick();
                    } else {
                        listener.onEmojiChosen(item.info);
                    }
                }
            }
        }
    };

    private class PageAdapter extends BaseAdapter {
        ArrayList<EmojiInfo> items;

        public PageAdapter(Context context, ArrayList<EmojiInfo> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the EmojiInfo; the click listener reads the entry from the
            // clicked view instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are ignored rather than passed to the base class.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiItem item;
            if (convertView == null) {
                item = new EmojiItem(getContext());
            } else {
                item = (EmojiItem) convertView;
            }
            item.bind(items.get(position));
            return item;
        }
    }

    class EmojiItem extends RelativeLayout {
        private TextView label;
        private ImageView icon;
        /**
         * Entry last bound to this cell; the click listener reads it to choose between delete and
         * emoji.
         */
        public EmojiInfo info;

        public EmojiItem(Context context) {
            super(context);
            initLayout(context);
        }

        /**
         * Stacks a square icon of Utils.scaleDp(120) above a 13 dp grey label in a vertical
         * LinearLayout, centred horizontally and offset Utils.scaleDp(20) from the cell top.
         */
        private void initLayout(Context context) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params2.addRule(CENTER_HORIZONTAL, TRUE);

            params2.setMargins(0, Utils.scaleDp(20), 0, 0);
            this.addView(layout, params2);

            params1 = new LinearLayout.LayoutParams(Utils.scaleDp(120), Utils.scaleDp(120));
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            icon = new ImageView(context);
            icon.setId(R.id.gifsmileypage_iv1_id);
            layout.addView(icon, params1);

            label = new TextView(context);
            params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            label.setTextColor(0xff666666);
            layout.addView(label, params1);
        }

        public void bind(EmojiInfo desc) {
            this.info = desc;
            // A null entry or one with resId 0 changes nothing; the delete entry gets its drawable
            // as a background and no label text.
            if (desc != null && desc.resId != 0 && desc.text.equals(DEL_EMOJI_TAG)) {
                icon.setBackgroundResource(R.drawable.emoji_del_btn);
            } else if (desc != null && desc.resId != 0) {
                icon.setImageResource(desc.resId);
                label.setText(stripQuotes(desc.text));
            }
        }

        //去掉首尾字符
        public String stripQuotes(String str) {
            String newStr = "";
            char[] chars = str.toCharArray();
            for (int i = 1; i < chars.length - 1; i++) {
                newStr = newStr + chars[i];
            }
            return newStr;
        }
    }
}
