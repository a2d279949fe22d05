/*
 * Shows a one-column scrolling list of image groups, each row with a name, an image count and one
 * thumbnail, for a subclass that supplies the groups through loadGroups. reload fetches the groups
 * on a worker thread, keeps those with at least one image and hands them to the adapter on the
 * main thread. Binding a row asks a lock-guarded cache of up to 16 groups for its thumbnail. A
 * miss adds an entry and starts a loader thread, and sometimes a decoder thread; both fill entries
 * and post each bitmap back to the visible row. When both have stopped and the list is idle, a
 * prefetch thread walks the groups from the last visible row, and cancel makes all three threads
 * stop at their next check.
 */
package com.velrivex.common.photopicker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.photopicker.ImageStore.ImageInfo;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.PLog;

import java.util.ArrayList;

/**
 * Subclasses supply only loadGroups; all views are built in code, so every constructor ends in
 * initView.
 */
public abstract class GroupItemView extends RelativeLayout {

    private GridView gridView;
    private ImageAdapter adapter;
    private ProgressDialog progressDialog;

    private OnItemClickListener itemClickListener;
    /**
     * Once set by cancel it is never cleared, so a cancelled view stops loading for good; the
     * worker threads read it without a lock.
     */
    private boolean cancelled = false;

    /**
     * Upper bound on cacheImages entries; adding one more evicts the oldest, so at most 16 groups
     * keep thumbnails in memory.
     */
    private int maxCacheSize = 16;

    /**
     * True between a scroll state change and the return to idle; scheduleLoad starts no prefetch
     * while it is set.
     */
    private boolean scrolling = false;
    /**
     * The prefetch thread's keep-going flag, cleared by any scroll state change and by the loader
     * and decoder when they start.
     */
    private boolean needsLoad = false;

    /**
     * Overwritten in initView; getItemCount divides the screen's long side by it.
     */
    private int itemWidth = 350;
    /**
     * Row index judged first visible when scrolling stops; reload resets it to 0.
     */
    private int firstVisiblePos = -1;

    /**
     * Holds only groups with at least one image and is replaced as a whole by reload on the main
     * thread; the adapter and the prefetch thread read this field.
     */
    private ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

    public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public GroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        adapter = new ImageAdapter();

        setBackgroundColor(0xffffffff);

        // Width in scaled pixels, so getItemCount follows the screen's size.
        itemWidth = Utils.scaleWidthPx(350) - Utils.scaleWidthPx(20);
        // The grid fills the width, sits against the bottom edge and leaves a scaled top margin
        // above it.
        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = Utils.scaleDp(197);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        gridView = new GridView(context);
        gridView.setVerticalFadingEdgeEnabled(false);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(1);
        gridView.setColumnWidth(Utils.scaleWidthPx(140));
        gridView.setVerticalSpacing(0);
        gridView.setBackgroundColor(0xffffffff);
        gridView.setCacheColorHint(0);
        addView(gridView, lp);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state change, including the start of a fling, halts a running prefetch by
                // clearing needsLoad and blocks new prefetches until idle.
                scrolling = true;
                needsLoad = false;

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    firstVisiblePos = gridView.getFirstVisiblePosition();

                    // Skip the first item when most of it is scrolled out of view.
                    if (firstVisiblePos >= 0 && firstVisiblePos < groups.size()) {
                        GroupInfo group = groups.get(firstVisiblePos);
                        int count = gridView.getChildCount();
                        for (int i = 0; i < count; i++) {
                            ListItem item = (ListItem)gridView.getChildAt(i);
                            if (item.getGroup() == group) {
                                // Example: a row 200 px high whose top is at -90 px is more than
                                // 40% hidden (-90 < -80), so the next row counts as first, unless
                                // it is already the last group.
                                if (item.getTop() < -(item.getHeight() * 0.4) && firstVisiblePos < groups.size() - 1) {
                                    firstVisiblePos ++;
                                }
                                break;
                            }
                        }
                    }

                    // Only at idle may scheduleLoad start a prefetch from the new last visible
                    // row.
                    scrolling = false;
                    scheduleLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        applyTheme();
    }

    private void applyTheme() {
        // Only for appType 5 with color E available is the grid's white background replaced.
        if (Utils.hasCommunityColorE() && Community.appType == 5) {
            gridView.setBackgroundColor(Utils.getCommunityColorE());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * Shared by every ListItem; a click forwards the row's bound group, and a row that was never
     * bound is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                GroupInfo info = ((ListItem) v).getGroup();
                if (info != null) {
                    itemClickListener.onItemClick(info);
                }
            }
        }
    };

    /**
     * Runs loadGroups off the main thread, then applies the result through a Handler on the main
     * looper, so the groups field and the adapter change only on the main thread.
     */
    public void reload() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shadows the field; the field is replaced only after filtering on the main
                // thread.
                final ArrayList< GroupInfo > groups = loadGroups();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // A cancel during loading, or a null result, leaves the current list
                        // untouched.
                        if (!cancelled && groups != null) {
                            ArrayList<GroupInfo> validList = new ArrayList< GroupInfo >();
                            for(GroupInfo group: groups) {
                                int sum = group.images.size();
                                for (int i = 0; i < group.images.size(); i++) {
                                    if (group.images.get(i).isVideo) {
                                    }
                                }
                                // Groups with no images are dropped, so every row has at least one
                                // image to show.
                                if(sum > 0)
                                    validList.add(group);
                            }
                            GroupItemView.this.groups = validList;
                            firstVisiblePos = 0;
                            // Redraws the rows; cache entries for earlier group objects stay until
                            // evicted, since lookups match groups by identity.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    public void setSelection(int position) {
        gridView.setSelection(position);
    }

    /**
     * Has no undo; the loader, decoder and prefetch threads exit at their next check, and bitmaps
     * already posted and pending reload results are discarded.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Called from bind on the main thread. A hit returns the cached bitmap for that slot, or null
     * while it is still being filled. A miss evicts the oldest entry when 16 are held, appends an
     * empty entry, starts the loader and returns null; the bitmap arrives later through
     * showBitmap.
     */
    private Bitmap getCachedBitmap(GroupInfo group, int position) {
        synchronized (cacheImages) {
            int count = cacheImages.size();
            for (int i = 0; i < count; i++) {
                CacheImage cImage = cacheImages.get(i);
                if (cImage.group == group) {
                    // An entry that is found but not yet filled returns null without starting any
                    // thread, since it is already queued for a loader pass.
                    if (position >= 0 && position < cImage.bitmaps.length && cImage.bitmaps[position] != null) {
                        return cImage.bitmaps[position];
                    } else {
                        return null;
                    }
                }
            }

            PLog.println("getItemBitmap");

            //new item.
            if (cacheImages.size() >= maxCacheSize) {
                CacheImage cImage = cacheImages.get(0);
                for (int i = 0; i < cImage.bitmaps.length; i++) {
                    cImage.bitmaps[i] = null;
                }
                cacheImages.remove(0);
            }

            // Points the loader getItemCount entries back from the new entry, clamped at 0. The
            // loader advances before reading, so with 3 entries and a count of 2 this sets 1, and
            // after the new entry lands at index 3 the loader picks entry 2 and then entry 3.
            loadIndex = cacheImages.size() - getItemCount();
            if (loadIndex < 0) {
                loadIndex = 0;
            }

            CacheImage cImage = new CacheImage();
            cImage.group = group;
            cacheImages.add(cImage);

            startLoading();
            // pending is left by the loader: true when the last thumbnail it read had no cached
            // bytes. In that case, if this group's first image already has bytes, the decoder
            // thread is started too; it handles only such entries.
            if (pending && group != null && group.images.size() > 0 && group.images.get(0).thumbBytes != null) {
                startDecoding();
            }
            return null;
        }
    }

    /**
     * Rows that fit along the screen's long side, e.g. a long side of 1920 px and an itemWidth of
     * 330 px give 5.
     */
    private int getItemCount() {
        return Utils.getLongSide() / itemWidth;
    }

    /**
     * Read and written by the main thread and the loader; volatile so the check in startLoading
     * sees the loader's reset.
     */
    private volatile boolean loaderRunning = false;

    /**
     * At most one loader thread at a time; a running loader reaches new entries on its next pass.
     */
    private void startLoading() {
        if (!loaderRunning) {
            loaderRunning = true;
            new Thread(loadTask).start();
        }
    }

    /**
     * Round-robin cursor of the loader, also repositioned by getCachedBitmap under the cache lock.
     */
    private int loadIndex = 0;
    /**
     * Set by the loader to whether the last thumbnail it read lacked cached bytes.
     */
    private boolean pending = false;

    /**
     * Loops until every cache entry is marked decoded or the view is cancelled. Each pass checks
     * for completion under the lock, then advances loadIndex and fills that entry's four slots
     * outside the lock.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            //thread started.
            needsLoad = false;

            while (true) {
                CacheImage cImage;
                synchronized (cacheImages) {
                    int count = cacheImages.size();
                    boolean allLoaded = true;
                    for (int i = 0; i < count; i++) {
                        cImage = cacheImages.get(i);
                        if (!cImage.decoded) {
                            allLoaded = false;
                            break;
                        }
                    }
                    // Clearing the flag inside the lock means a getCachedBitmap that adds an entry
                    // after this point finds the loader stopped and starts a new one.
                    if (allLoaded) {
                        loaderRunning = false;
                        break;
                    }
                    // Advances before reading, wrapping with the cache size; the list cannot be
                    // empty here, because an empty cache counts as all loaded.
                    loadIndex = (loadIndex + 1) % cacheImages.size();
                    cImage = cacheImages.get(loadIndex);
                }

                // Marked decoded before its bitmaps exist, so neither this loop nor the decoder
                // picks the entry again while it is being filled.
                if (!cImage.decoded) {
                    cImage.decoded = true;
                    final GroupInfo group = cImage.group;
                    if (group != null && group.images.size() > 0) {
                        int len = group.images.size();
                        int index = 0;
                        for (int i = 0; i < cImage.bitmaps.length; i++) {
                            // Slots wrap over the group's images: a group of 2 fills slots 0 to 3
                            // with images 0, 1, 0, 1.
                            ImageInfo imageInfo = group.images.get(index++ % len);
                            if (imageInfo.thumbBytes == null) {
                                pending = true;
                            } else {
                                pending = false;
                            }
                            cImage.bitmaps[i] = ImageStore.loadThumbnail(getContext(), imageInfo);
                            final Bitmap bitmap = cImage.bitmaps[i];
                            final int index2 = i;
                            // Views are touched only on mainHandler's thread; the post does
                            // nothing if cancel came first.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cancelled) {
                                        showBitmap(group, bitmap, index2);
                                    }
                                }
                            });
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {

                            }
                        }
                    }
                }

                // Cancel is checked only after a whole entry, so up to four more thumbnails may
                // load after cancel.
                if (cancelled) {
                    loaderRunning = false;
                    break;
                }
            }

            // The flag is cleared before scheduleLoad, under the cache lock when all is loaded,
            // and scheduleLoad only starts a prefetch when neither the loader nor the decoder is
            // running.
            scheduleLoad();
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the view.
     */
    private Handler mainHandler = new Handler();

    /**
     * Finds the visible row currently bound to the group and sets the slot; if the row has
     * scrolled away or been rebound, nothing changes and the next bind reads the bitmap from the
     * cache.
     */
    private void showBitmap(GroupInfo group, Bitmap bitmap, int position) {
        int count = gridView.getChildCount();
        for (int i = 0; i < count; i++) {
            ListItem item = (ListItem)gridView.getChildAt(i);
            if (item.getGroup() == group) {
                item.setImage(bitmap, position);
                break;
            }
        }
    }

    /**
     * Set from getCachedBitmap and cleared by the decoder itself, so at most one decoder runs.
     */
    private boolean decodeRunning = false;

    private void startDecoding() {
        if (!decodeRunning) {
            decodeRunning = true;
            new Thread(decodeTask).start();
        }
    }

    /**
     * Takes the earliest entry that is not yet decoded and whose first image already has thumbnail
     * bytes, fills it, and repeats until no such entry is left or the view is cancelled.
     */
    private Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            //thread started.
            needsLoad = false;

            while (true) {
                CacheImage cImage = null;
                boolean exit = false;
                synchronized (cacheImages) {
                    int count = cacheImages.size();
                    exit = true;
                    for (int i = 0; i < count; i++) {
                        cImage = cacheImages.get(i);
                        ImageInfo imageInfo = null;
                        if (cImage.group != null && cImage.group.images.size() > 0) {
                            imageInfo = cImage.group.images.get(0);
                        }
                        if (!cImage.decoded && imageInfo != null && imageInfo.thumbBytes != null) {
                            exit = false;
                            break;
                        }
                    }
                    if (exit) {
                        break;
                    }
                }
                if (cImage == null) {
                    break;
                }

                // The loader may have marked the entry after the lock was released; then this pass
                // loads nothing and searches again.
                if (!cImage.decoded) {
                    cImage.decoded = true;
                    final GroupInfo group = cImage.group;
                    // Unlike the loader, slots are not wrapped: a group of 2 images fills only
                    // slots 0 and 1.
                    for (int i = 0; i < cImage.bitmaps.length && i < group.images.size(); i++) {
                        cImage.bitmaps[i] = ImageStore.loadThumbnail(getContext(), group.images.get(i));
                        final Bitmap bitmap = cImage.bitmaps[i];
                        final int index2 = i;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    showBitmap(group, bitmap, index2);
                                }
                            }
                        });
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                        }
                    }
                }

                if (cancelled) {
                    break;
                }
            }

            // Cleared only after the loop, so the scheduleLoad below sees the decoder as stopped.
            decodeRunning = false;
            scheduleLoad();
        }
    };

    /**
     * Starts a prefetch only when no loader or decoder is running, nothing is cancelled and the
     * list is idle. Called on the main thread at scroll idle and on the worker threads as they
     * finish.
     */
    private void scheduleLoad() {
        if (!loaderRunning && !decodeRunning) {
            if (!cancelled && !scrolling) {
                needsLoad = true;

                // Prefetch begins at the last visible row and wraps from there.
                scrollPosition = gridView.getLastVisiblePosition();

                startPrefetch();
            }
        }
    }

    private int scrollPosition = 0;
    /**
     * Set once prefetch has visited every group; startPrefetch then never starts another for this
     * view, even after reload.
     */
    private boolean prefetchDone = false;
    private boolean prefetchRunning = false;

    /**
     * At most one prefetch thread, and none after a full pass.
     */
    private void startPrefetch() {
        if (!prefetchRunning && !prefetchDone) {
            prefetchRunning = true;
            new Thread(prefetchTask).start();
        }
    }

    /**
     * Walks the groups round-robin from scrollPosition and, for the first up to four images of
     * each whose thumbBytes is null, calls ImageStore.cacheThumbnail.
     */
    private Runnable prefetchTask = new Runnable() {
        @Override
        public void run() {
            int index = scrollPosition;

            int count = 0;
            while (true) {
                // Re-reads the field on every step, so a reload during the pass is picked up at
                // the next index.
                ArrayList<GroupInfo> current = groups;
                if (index >= 0 && index < current.size()) {
                    GroupInfo group = current.get(index);
                    if (group != null && group.images.size() > 0) {
                        for (int i = 0; i < 4 && i < group.images.size(); i++) {
                            ImageInfo info = group.images.get(i);
                            if (info.thumbBytes == null) {
                                ImageStore.cacheThumbnail(getContext(), info);
                            }
                        }
                    }
                }
                count ++;
                // Example: with 5 groups and a start at 3 it visits 3, 4, 0, 1, 2 and then marks
                // the pass done; with no groups it visits none and is marked done at once.
                if (count >= groups.size()) {
                    prefetchDone = true;
                    break;
                }
                index = (index + 1) % groups.size();

                // Stops early when a scroll begins or the loader or decoder starts, since each
                // clears needsLoad; prefetchDone stays false then, so a later scheduleLoad
                // restarts from the new position.
                if (cancelled || !needsLoad) {
                    break;
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            }

            prefetchRunning = false;
        }
    };

    /**
     * Receives the group of a clicked row, on the main thread.
     */
    public static interface OnItemClickListener {
        public void onItemClick(GroupInfo group);
    }

    /**
     * Row positions map straight to groups; getItem returns null and getItemId 0, and the bound
     * group is read from the row through getGroup.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Rows are recycled by the grid; a recycled ListItem is rebound, which replaces its
            // group and thumbnail.
            if (view == null) {
                view = new ListItem(getContext());
            }

            ((ListItem)view).bind(groups.get(position));

            return view;
        }
    }

    /**
     * One set of cache slots per group, matched by object identity; four bitmaps, though a row
     * shows only slot 0.
     */
    private class CacheImage {
        public GroupInfo group;
        public Bitmap[] bitmaps = new Bitmap[4];
        public boolean decoded = false;
    }

    /**
     * Guarded by synchronizing on the list itself in getCachedBitmap and both worker loops; kept
     * in insertion order, oldest first.
     */
    ArrayList<CacheImage> cacheImages = new ArrayList<CacheImage>();

    /**
     * A row with a square thumbnail on the left and the title and count stacked on the right.
     */
    private class ListItem extends RelativeLayout {

        private LinearLayout textContainer;
        private RelativeLayout container;

        private TextView titleView;
        private TextView countView;
        private TextView extraView;

        private ImageView[] imageViews = new ImageView[1];
        private GroupInfo groupInfo;

        public ListItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout(context);
        }

        public ListItem(Context context) {
            super(context);
            initLayout(context);
        }

        public ListItem(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initLayout(context);
        }

        public void initLayout(Context context) {

            setOnClickListener(clickListener);

            setBackgroundResource(R.drawable.items_layout_bgk_selector);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            LinearLayout vLayout = new LinearLayout(context);
            vLayout.setOrientation(LinearLayout.VERTICAL);
            vLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            addView(vLayout, lp);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            vLayout.addView(layout, lp);

            // One 156 dp square thumbnail; imageViews holds just this view, so only cache slot 0
            // is ever shown.
            lp = new LinearLayout.LayoutParams(Utils.scaleDp(156), Utils.scaleDp(156));
            lp.leftMargin = Utils.scaleDp(24);
            lp.topMargin = Utils.scaleDp(24);
            lp.bottomMargin = Utils.scaleDp(2);
            ImageView imageView = new ImageView(context);
            imageView.setId(R.id.photo_icon);
            imageView.setBackgroundColor(0xfff0f0f0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            layout.addView(imageView, lp);
            imageViews[0] = imageView;

            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = Utils.scaleDp(24);
            lp.topMargin = Utils.scaleDp(24);
            lp.bottomMargin = Utils.scaleDp(2);
            textContainer = new LinearLayout(context);
            textContainer.setOrientation(LinearLayout.VERTICAL);
            textContainer.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(textContainer, lp);

            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setTextColor(0xff000000);
            titleView.setId(R.id.photo_title);
            textContainer.addView(titleView, lp);

            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = Utils.scaleDp(10);
            countView = new TextView(context);
            countView.setTextColor(0xff000000);
            countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            countView.setText("0");
            countView.setId(R.id.photo_number);
            textContainer.addView(countView, lp);

            // Same appType 5 color rule as applyTheme, here also recoloring the press state and
            // both texts.
            if (Utils.hasCommunityColorE() && Community.appType == 5) {
                setBackgroundDrawable(Utils.createPressStateDrawable(Utils.getCommunityColorE(), Utils.adjustColorAlpha(Utils.getCommunityColorE(), 0.5f)));
                titleView.setTextColor(Utils.getCommunityColorF());
                countView.setTextColor(Utils.getCommunityColorF());
            }
        }

        public GroupInfo getGroup() {
            return groupInfo;
        }

        /**
         * Positions outside imageViews are ignored, so slots 1 to 3 posted by the workers change
         * nothing.
         */
        public void setImage(Bitmap bitmap, int position) {
            if (position >= 0 && position < imageViews.length) {
                if (groupInfo != null && groupInfo.images.size() == 2) {
                    imageViews[position].setImageBitmap(bitmap);
                } else {
                    imageViews[position].setImageBitmap(bitmap);
                }
            }
        }

        /**
         * A null group leaves the row as it was.
         */
        public void bind(GroupInfo info) {
            if (info != null) {
                groupInfo = info;

                // Shorten long names
                if (info.name.getBytes().length > 16 && info.name.length() > 8) {
                    titleView.setText(info.name.substring(0, 8) + "...");
                } else {
                    titleView.setText(info.name);
                }

                int sum = info.images.size();
                for (int i = 0; i < info.images.size(); i++) {
                    if (info.images.get(i).isVideo) {
                    }
                }
                countView.setText("" + sum);

                // One specific group name gets a different label that embeds the same count.
                if (info.name != null && info.name.equalsIgnoreCase("EZShare")) {
                    countView.setText("(已导入" + info.images.size() + ")");
                }

                imageViews[0].setVisibility(VISIBLE);
                for (int i = 0; i < imageViews.length; i++) {
                    // On a first bind this returns null and starts loading; passing null still
                    // clears a recycled row's old thumbnail.
                    Bitmap bitmap = getCachedBitmap(info, i);
                    setImage(bitmap, i);
                }
            }
        }
    }

    /**
     * Called on a worker thread by reload; a null result keeps the current list.
     */
    public abstract ArrayList<GroupInfo> loadGroups();

    /**
     * A named group of images; reload filters out groups whose images list is empty.
     */
    public static class GroupInfo {
        public String name;
        public ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    }
}
