/*
 * Full-screen page for choosing a video's color filter and its strength, with a live preview. The
 * constructor builds the views and the filter list, and setEditInfo must then be called with the
 * video. That call sizes the preview, puts an "ORIGINAL" entry at the head of the list, marks the
 * current filter and starts playback through the play button. Taps on list items and seek bar
 * moves write into videoInfo.filterInfo and ask the texture view to redraw. Cancel restores the
 * filter held on entry, save keeps the chosen one, and onClose reports videoInfo.filterInfo with
 * editIndex to the registered listener.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.photofilter.OnPicFilterSelectListener;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzleVideo.clipVideo.PvwView;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.statistics.TongJi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜编辑页
 */

public class FilterEditPage extends SimpleRelativeLayoutPage {

    private Context context;

    private int editIndex; //编辑视频的坐标
    private UserVideoInfo videoInfo;//编辑的UserVideoInfo
    private OnPicFilterSelectListener selectListener;//编辑结果监听

    private int previewWidth;
    /**
     * Replaced by setEditInfo with the source video size and again by initPreview with the fitted
     * on-screen size, which startTextureView then reuses for the texture view.
     */
    private int previewHeight = 1;
    /**
     * Null until the play button is first clicked; each click builds a new one.
     */
    private EditTextureView textureView;

    private RelativeLayout topBar;//顶部控制条
    /**
     * Scratch field reassigned for every view that is added; it holds no lasting value.
     */
    private LayoutParams layoutParams;//layout params
    private ImageButton cancelButton;//取消
    private ImageButton saveButton;//确定
    private RelativeLayout previewContainer;
    private ImageView alphaBackButton;
    //preview
    private ImageView previewImage;//预览图
    private ImageButton playButton;//播放开始按钮

    //recyclerView 横向布局
    private RecyclerView filterList;//滤镜列表
    private FilterChooseAdapter adapter;//滤镜列表适配器
    private List<TepFilterInfo> filterInfos;//滤镜列表
    private List<TepFilterInfo> extraFilterInfos;
    //滤镜效果
    private TepFilterInfo selectedFilter;//当前选中滤镜
    /**
     * Holds the video's own filter object rather than the matching list entry, so cancel puts back
     * exactly what was there, including null.
     */
    private TepFilterInfo initialFilter;//初始滤镜，取消时恢复

    private PvwView.CustomLinearLayoutManager listLayoutManager;

    //滤镜透明度
    private LinearLayout alphaBar;//透明度控制条
    private SeekBar alphaSeekBar;

    /**
     * initViews must run before initAdapter because the adapter is attached to filterList, which
     * initViews creates.
     */
    public FilterEditPage(Context context) {
        super(context);
        this.context = context;
        initViews();

        initAdapter();

        TongJi.trackEvent("滤镜入口");
    }

    /*
     * 编辑结果监听
     **/
    public void setEditFilterListener(OnPicFilterSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * 设置编辑的视频信息
     * @param info 视频信息
     * @param editIndex 编辑视频的坐标
     */
    public void setEditInfo(UserVideoInfo info, int editIndex) {
        this.videoInfo = info;
        this.editIndex = editIndex;

        previewWidth = videoInfo.getSrcVideoWidth();
        previewHeight = videoInfo.getSrcVideoHeight();
        // Only an odd multiple of 90 swaps width and height, e.g. a 1920x1080 source with rotation
        // 90 gives a 1080x1920 preview; pic-mixed videos are never swapped.
        if(!videoInfo.isPicMixVideo() && videoInfo.getRotation() / 90 % 2 != 0) {
            //视频旋转了90度或者270度 宽高交换
            int w = previewWidth;
            int h = previewHeight;
            previewWidth = h;
            previewHeight = w;
        }

        //滤镜数据加载
        if(filterInfos == null) {
            // Only reloads if initAdapter got no list; otherwise the list already sorted and
            // handed to the adapter is kept.
            filterInfos = FilterHelper.loadFilterInfos(context);
        }
        if(filterInfos != null && filterInfos.size() != 0) {
            // Keeps the "ORIGINAL" entry at index 0 without adding it twice when this method is
            // called again.
            if(!filterInfos.get(0).getName().equals("ORIGINAL")) {
                TepFilterInfo filterInfo = new TepFilterInfo();
                filterInfo.setName("ORIGINAL");
                filterInfos.add(0, filterInfo);//添加“无”效果
            }

            if(new File(videoInfo.pic).exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Bounds are decoded first, so a missing or zero-size image skips both the
                // thumbnail and the selection setup below.
                opts.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactoryUtils.decodeFile(videoInfo.pic, opts, false);
                opts.inJustDecodeBounds = false;
                if(opts.outHeight > 0 && opts.outWidth > 0) {
                    bitmap = BitmapFactoryUtils.decodeFile(videoInfo.pic, opts, true);
                    Matrix m = new Matrix();
                    float f;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int by = 0;
                    int bx = 0;
                    // Center-crops to a square and scales its side to scaleSize(106); e.g.
                    // 1280x720 gives bx = 280, by = 0, a 720-pixel square and f = scaleSize(106) /
                    // 720.
                    if(width > height) { //宽大于高
                        by = 0;
                        bx = (width - height) / 2;
                        f = Utils.scaleSize(106) * 1f / height;
                        width = height;
                    }
                    else { // 宽小于等于高
                        bx = 0;
                        by = (height - width) / 2;
                        f = Utils.scaleSize(106) * 1f / width;
                        height = width;
                    }
                    // Rotation is applied before scaling in the same matrix, so the thumbnail
                    // takes the video's orientation.
                    int rotation = videoInfo.rotation % 360;
                    m.postRotate(rotation);
                    m.postScale(f, f);
                    bitmap = Bitmap.createBitmap(bitmap, bx, by, width - 1, height - 1, m, true);

                    selectedFilter = videoInfo.filterInfo;
                    initialFilter = videoInfo.filterInfo;
                    if(selectedFilter == null) {
                        selectedFilter = filterInfos.get(0);
                        videoInfo.filterInfo = selectedFilter;
                    }
                    // Matches by name, copies the current strength onto the list entry multiplied
                    // by 100, and makes that entry the selection, so later identity checks against
                    // list items succeed.
                    for(int i = 0; i < filterInfos.size(); i++) {
                        TepFilterInfo info1 = filterInfos.get(i);
                        if(info1 != null) {
                            if(selectedFilter != null && selectedFilter.getName().equals(info1.getName())) {
                                info1.setAlpha(selectedFilter.getAlpha() * 100);
                                selectedFilter = info1;
                                selectedFilter.setSelect(true);
                            }
                        }
                        // Only index 0, the "ORIGINAL" entry, gets the video thumbnail.
                        if(i == 0) {
                            info1.setPicBitmap(bitmap);
                        }
                    }
                }
            }

            // Refreshes the list after the head entry, the thumbnail and the selection flags may
            // have changed.
            adapter.notifyDataSetChanged();

            //初始化滤镜列表位置 中间
            if(selectedFilter == null) {
                // Reached only when the picture block above did not set a selection; the selection
                // is then the video's own filter object, or the first entry if it has none.
                selectedFilter = videoInfo.filterInfo;
                initialFilter = videoInfo.filterInfo;
                if(selectedFilter == null) {
                    selectedFilter = filterInfos.get(0);
                    videoInfo.filterInfo = selectedFilter;
                }
            }
            if(filterList != null) {
                // Centers the selected item. The offset is W * index - (S - W) / 2, with W =
                // scaleSize(116), S = screen width and index the item's place in the adapter list.
                // For example, S = 720, W = 116 and index 5 give 580 - 302 = 278.
                int width = (Utils.getScreenWidth() - Utils.scaleSize(116)) / 2;
                int offset = Utils.scaleSize(116) * filterInfos.indexOf(selectedFilter) - width;
                filterList.smoothScrollBy(offset, 0);
            }

            //初始化预览
            initPreview();
        }
    }

    private void initViews() {
        Bitmap bg = Utils.getBackgroundBitmap(context);
        setBackgroundDrawable(new BitmapDrawable(bg));

        //创建 顶部条
        topBar = new RelativeLayout(context);
        // The id lets previewContainer be placed BELOW the top bar.
        topBar.setId(1);
        topBar.setBackgroundColor(0x33000000);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(90));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(topBar,layoutParams);

        cancelButton = new ImageButton(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelButton.setImageResource(R.drawable.puzzles_cancel_btn);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        topBar.addView(cancelButton, layoutParams);

        TextView titleOfPage = new TextView(context);
        titleOfPage.setText(R.string.filtereditpage_filter);
        titleOfPage.setTextColor(Color.WHITE);
        titleOfPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(titleOfPage,layoutParams);

        saveButton = new ImageButton(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        saveButton.setImageResource(R.drawable.text_save);
        saveButton.setOnClickListener(clickListener);
        saveButton.setBackgroundColor(Color.TRANSPARENT);
        layoutParams.setMargins(Utils.scaleSize(30), 0, Utils.scaleSize(30), 0);
        topBar.addView(saveButton, layoutParams);

        previewContainer = new RelativeLayout(context);
        // Its fixed height, scaleSize(1012), is also the height of the box initPreview fits the
        // preview into.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(1012));
        layoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
        layoutParams.setMargins(0, Utils.scaleSize(20), 0,0);
        addView(previewContainer, layoutParams);

        //视频滤镜选择列表
        filterList = new RecyclerView(context);
        listLayoutManager = new PvwView.CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(listLayoutManager);
        filterList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        filterList.setNestedScrollingEnabled(false);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(130));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, Utils.scaleSize(10));
        addView(filterList,layoutParams);

        // Sits in the same bottom slot as filterList; starts hidden and swaps with the list
        // through showAlphaBar and showFilterList.
        alphaBar = new LinearLayout(context);
        alphaBar.setVisibility(View.GONE);
        alphaBar.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleSize(124));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(alphaBar,layoutParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.scaleSize(562), Utils.scaleSize(76), 1f);
        params.gravity = Gravity.CENTER_VERTICAL;

        alphaSeekBar = new SeekBar(getContext());
        alphaSeekBar.setId(2);
        alphaSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));//设置progressBar颜色
        alphaSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_selector));//设置滑动按钮颜色
        // Progress 0..100 is passed straight to setAlpha by seekBarListener.
        alphaSeekBar.setMax(100);
        alphaSeekBar.setPadding(Utils.scaleSize(24),Utils.scaleSize(20),Utils.scaleSize(24),Utils.scaleSize(20));//设置左右滑动无效区域
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaBar.addView(alphaSeekBar,params);

        alphaBackButton = new ImageView(getContext());
        alphaBackButton.setImageDrawable(getResources().getDrawable(R.drawable.choose_eff_alpha_back));
        alphaBackButton.setScaleType(ImageView.ScaleType.FIT_XY);
        alphaBackButton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.setMargins(Utils.scaleSize(24), 0, Utils.scaleSize(24), 0);
        params2.gravity = Gravity.CENTER;
        alphaBar.addView(alphaBackButton,params2);

    }

    private void initPreview() {
        previewImage = new ImageView(context);
        // The still frame shows until playback starts, when onPlayStart hides it.
        Bitmap bitmap = getBitmap();
        //设置预览图
        if(bitmap != null && !bitmap.isRecycled()) {
            previewImage.setImageDrawable(new BitmapDrawable(bitmap));
        }

        // Fits the preview into a box of screen width by scaleSize(1012), keeping aspect: a source
        // wider than the box fills the width, otherwise the height. E.g. with a 720 screen and a
        // 1012 box (ratio 0.71), 1920x1080 (1.78) becomes 720x405 and 1080x1920 (0.5625) becomes
        // 569x1012.
        float src = previewWidth / (float)previewHeight;
        float layoutSrc = Utils.getScreenWidth() / (float)Utils.scaleSize(1012);
        if(src > layoutSrc) {
            previewWidth = Utils.getScreenWidth();
            previewHeight = (int)(previewWidth / src);
        }
        else {
            previewHeight = Utils.scaleSize(1012);
            previewWidth = (int) (previewHeight * src);
        }
        layoutParams = new LayoutParams(previewWidth, previewHeight);
        layoutParams.addRule(CENTER_IN_PARENT);
        previewContainer.addView(previewImage, layoutParams);

        // Created here and clicked at once below; the click goes through clickListener, so
        // playback starts through startTextureView as if the user had tapped it.
        playButton = new ImageButton(context);
        playButton.setImageResource(R.drawable.video_clip_start_selector);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(clickListener);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        previewContainer.addView(playButton, layoutParams);

        //自动开始播放
        playButton.callOnClick();
    }

    /**
     * 初始化 adapter
     */
    private void initAdapter() {
        //recyclerView 横向布局
        if(adapter == null) {
            adapter = new FilterChooseAdapter(context);
            filterList.setAdapter(adapter);
        }
        // Loads a fresh list and hands the sorted list to the adapter; if loading failed, null is
        // passed on as is.
        filterInfos = FilterHelper.loadFilterInfos(context);
        adapter.setFilterList(sortFilterList());
        adapter.setSelectListener(new FilterSelectListener() {
            @Override
            public void onFilterSelected(final TepFilterInfo info) {
                // Clears every flag before setting the tapped one, so only that entry stays marked
                // in the list.
                for(int i = 0; i < filterInfos.size(); i++) {
                    TepFilterInfo filterInfo = filterInfos.get(i);
                    filterInfo.setSelect(false);
                }
                info.setSelect(true);
                adapter.notifyDataSetChanged();


                if(info.getName().equals("ORIGINAL")) {
                    TongJi.trackEvent("选择滤镜“无”");
                }
                else {
                    TongJi.trackEvent( info.getName()+"滤镜");
                }
                // A second tap on the current filter opens the strength bar instead of switching;
                // "ORIGINAL" has no strength to adjust.
                if(selectedFilter == info) { //滤镜与上一次相同，打开透明度调节
                    if(!info.getName().equals("ORIGINAL")) {
                        showAlphaBar();
                        alphaSeekBar.setProgress((int)(info.getAlpha() * 100));
                    }
                }
                else {

                    selectedFilter = info;
                    RecyclerView.LayoutManager layoutManager = filterList.getLayoutManager();

                    int firstVisible = -1;
                    if(layoutManager instanceof LinearLayoutManager) {
                        firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    }

                    // 选中的view滑到中间
                    if(firstVisible != -1) {
                        View firstView = layoutManager.findViewByPosition(firstVisible);
                        // oldWidth is the distance from the first visible item's left edge to the
                        // centered slot's left edge; newWidth is the distance to the selected
                        // item's left edge. Scrolling by their difference puts the selected item
                        // in the slot. E.g. screen 720, item 116: slot at 302; first item at -20
                        // gives oldWidth 322; selected at 464 gives newWidth 484 and a scroll of
                        // 162, moving it to 302.
                        int oldWidth = (Utils.getScreenWidth() - Utils.scaleSize(116)) / 2 - firstView.getLeft();
                        // The filter's index in the adapter list is used as its position. If that
                        // view is not laid out, no scroll happens.
                        View selectedView = layoutManager.findViewByPosition(filterInfos.indexOf(selectedFilter));
                        if(selectedView != null) {
                            int newWidth = selectedView.getLeft() - firstView.getLeft();
                            filterList.smoothScrollBy(newWidth - oldWidth, 0);
                        }
                    }

                    // The new filter is written to videoInfo and refreshFilter is called inside
                    // one task queued on the texture view, so they run together and in order with
                    // queued seek bar changes.
                    textureView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            videoInfo.filterInfo = info;
                            if(textureView != null) {
                                textureView.refreshFilter();
                            }
                        }
                    });
                }


            }
        });
        adapter.notifyDataSetChanged();
    }

    private List<TepFilterInfo> sortFilterList() {
        // Reorders filterInfos in place and returns that same list.
        if(Configure.isColorfulUnlocked()) {
            if(filterInfos != null) {
                //sort list by order
                List<TepFilterInfo> list = new ArrayList<>();
                // Rebuilds the list by the order each entry got from loadFilterInfos: for each i
                // from 0 to size - 1 the first entry with order i is taken, and entries whose
                // order is outside that range are dropped. E.g. orders [2, 0, 1] give the entries
                // ordered 0, 1, 2.
                for(int i = 0; i < filterInfos.size(); i++) {
                    for (int j = 0; j < filterInfos.size(); j++) {
                        if (filterInfos.get(j).getOrder() == i) {
                            list.add(filterInfos.get(j));
                            break;
                        }
                    }
                }
                filterInfos.clear();
                filterInfos.addAll(list);
            }
        }
        else {
            // Free entries go before VIP ones, each group keeping its relative order: [vipA,
            // free1, vipB, free2] becomes [free1, free2, vipA, vipB].
            if(filterInfos != null) {
                //sort list
                List<TepFilterInfo> free = new ArrayList<>();
                List<TepFilterInfo> vip = new ArrayList<>();
                for(TepFilterInfo info : filterInfos) {
                    if(!info.isVip()) {
                        free.add(info);
                    }
                    else {
                        vip.add(info);
                    }
                }
                filterInfos.clear();
                filterInfos.addAll(free);
                filterInfos.addAll(vip);
            }
        }
        return filterInfos;
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, final int i, boolean b) {

            // Each progress value, 0..100 from the seek bar's max, is applied in a task queued on
            // the texture view; i is captured as a final copy for that task.
            textureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d("queueEvent","alpha = " + i);

                    selectedFilter.setAlpha(i);
                    videoInfo.filterInfo = selectedFilter;
                    if(textureView != null) {
                        textureView.refreshAlpha();
                    }
                }
            });


        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if(v == cancelButton) {
                // onClose later reports videoInfo.filterInfo, so cancel writes back the filter
                // held on entry, which may be null.
                videoInfo.filterInfo = initialFilter;
                MainActivity.instance.onBackPressed();
            }
            else if(v == saveButton) {
                // Save keeps the chosen list entry, whose alpha carries any seek bar change.
                videoInfo.filterInfo = selectedFilter;

                TongJi.trackEvent("点击“√”保存滤镜");

                MainActivity.instance.onBackPressed();
            }
            else if(v == playButton) {
                startTextureView();
            }
            else if(v == alphaBackButton)
            {
                showFilterList();
            }
        }
    };

    private void showAlphaBar() {
        filterList.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_down));
        filterList.setVisibility(View.GONE);

        // The list is gone at once; the bar is shown and slides up 350 ms later in the same bottom
        // slot.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                alphaBar.setVisibility(View.VISIBLE);
                alphaBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_up));
            }
        }, 350);
    }

    private void showFilterList() {
        alphaBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_down));
        alphaBar.setVisibility(View.GONE);

        // Mirror of showAlphaBar: the bar is gone at once and the list slides back up after 350
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                filterList.setVisibility(View.VISIBLE);
                filterList.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_up));
            }
        }, 350);
    }

    /**
     * 初始化textureView
     */
    private void startTextureView() {
        // Builds a new view on every call and stacks it over the still image and play button,
        // sized to the fitted preview set by initPreview.
        textureView = new EditTextureView(context);
        textureView.setEditInfo(videoInfo);
        textureView.setPlayerCallBack(new PlayerCallBack() {
            @Override
            public void onPlayStart() {
                // Once frames play, the play button and the still image are hidden, leaving the
                // texture view visible.
                if(playButton.getVisibility() == VISIBLE) {
                    playButton.setVisibility(GONE);
                }
                if(previewImage.getVisibility() == VISIBLE) {
                    previewImage.setVisibility(GONE);
                }
            }

            @Override
            public void onPlayEnd() {

            }
        });
        layoutParams = new LayoutParams(previewWidth, previewHeight);
        layoutParams.addRule(CENTER_IN_PARENT);
        previewContainer.addView(textureView, layoutParams);
    }

    /**
     * 获取预览图
     */
    private Bitmap getBitmap() {
        Bitmap bitmap = null;
        // rotation acts as a flag: 0 for pic-mixed videos, which use their first temporary image
        // unrotated, and non-zero for the video's picture, which is rotated by videoInfo.rotation
        // mod 360.
        int rotation = 1;
        String path = "";
        if(videoInfo.picMixVideo && videoInfo.tmpImgs != null && videoInfo.tmpImgs.size() > 0) {
            rotation = 0;
            path = videoInfo.tmpImgs.get(0);
        }
        else {
            path = videoInfo.pic;
        }

        if(new File(path).exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds are read first; a missing file or a zero size leaves the result null.
            opts.inJustDecodeBounds = true;
            BitmapFactoryUtils.decodeFile(path, opts, false);
            opts.inJustDecodeBounds = false;
            if(opts.outHeight > 0 && opts.outWidth > 0) {
                bitmap = BitmapFactoryUtils.decodeFile(path, opts, true);
                Matrix m = new Matrix();
                int w = opts.outWidth;
                int h = opts.outHeight;
                int rotation2 = videoInfo.rotation;
                if(rotation != 0) {
                    m.postRotate(rotation2 % 360);
                }

                // Copies the whole decoded image through the rotation matrix, without filtering.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
            }
        }
        return bitmap;
    }

    @Override
    public void onClose() {
        //释放textureView
        if(textureView != null) {
            // Releases the player before reporting the final filter and editIndex to the listener.
            textureView.release();
        }
        if(selectListener != null) {
            selectListener.onFilterSelectedAt(videoInfo.filterInfo, editIndex);
        }
    }

    @Override
    public boolean handleBack() {
        boolean ret = false;
        // With the strength bar open, back only returns to the list and is consumed; otherwise the
        // thumbnails held by list entries are recycled and false lets the page close.
        if(alphaBar.getVisibility() == View.VISIBLE) {
            showFilterList();
            ret = true;
        }
        else {
            if(filterInfos != null) {
                for(int i = 0; i < filterInfos.size(); i++) {
                    filterInfos.get(i).recyclePicBitmap();
                }
            }
        }
        return ret;
    }


    @Override
    public boolean onActivityResumed() {
        // When unlocked, re-sorts by the stored order and refreshes the list, then resumes
        // playback if a player exists.
        if (Configure.isColorfulUnlocked()) {
            if(adapter != null) {
                adapter.setFilterList(sortFilterList());
                adapter.notifyDataSetChanged();
            }
        }
        if (textureView != null) {
            textureView.resumePlayback();
        }
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        if(textureView != null) {
            textureView.pausePlayback();
        }
        return false;
    }
}
