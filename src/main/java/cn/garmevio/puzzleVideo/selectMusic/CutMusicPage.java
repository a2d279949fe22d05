/*
 * Lets the user choose a 10-second stretch of a music track by scrolling a horizontal waveform
 * strip under a fixed selection frame. setData must follow construction: it builds every view,
 * starts playback at the stored start time and scrolls the strip there. When the strip settles,
 * its scroll offset is turned into a start time in milliseconds, saved in musicInfo, and playback
 * restarts from it; on every scroll step the bars of each item are dimmed or lit by whether they
 * sit inside the frame. Confirming cuts that stretch to a file before leaving, and onClose hands
 * musicInfo to the edit listener.
 */
package cn.garmevio.puzzleVideo.selectMusic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.FrescoConfig;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.constant.DirConstant;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzleVideo.clipVideo.PvwView;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.selectMusic.adapter.CutMusicAdapter;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.MusicEditListener;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.MusicPlayer;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.video.NativeUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class CutMusicPage extends RelativeLayout implements IPage {
    private Context context;

    private RelativeLayout contentLayout;
    private RelativeLayout titleBar;
    private EffectiveImageButton cancelButton;

    private TextView musicNameView;//音乐名称
    private SimpleDraweeView coverImage;//音乐封面
    private ImageView okButton;//确定

    private RecyclerView waveRecycler;
    private PvwView.CustomLinearLayoutManager waveLayoutManager;
    private CutMusicAdapter waveAdapter;

    private ImageView cutRegionView;

    private MusicPlayer musicPlayer;

    private MusicInfo musicInfo;
    private MusicEditListener editListener;

    private Bitmap backgroundBitmap;

    /**
     * Width of one waveform item; it equals an EditMusicView row of seven bars at 4 + 7 scaled
     * pixels each, and each item stands for 1700 ms of audio.
     */
    private int itemWidth = Utils.getRealPixel(77);
    /**
     * itemWidth × segmentCount, the pixel length the whole track maps onto when scroll offsets are
     * turned into milliseconds.
     */
    private int totalWidth;
    private int segmentCount;

    /**
     * Set only once the exit animation has finished, so the back press it then triggers passes
     * through handleBack.
     */
    private boolean exiting = false;

    /**
     * Keeps the frame-moved statistics event to one report per page.
     */
    private boolean scrollReported = false;

    /**
     * Shared by the title bar and the OK button; the OK path cuts the segment before going back,
     * so musicInfo already holds the new file path when the page leaves.
     */
    private View.OnClickListener backClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == titleBar) {
                MainActivity.instance.onBackPressed();
            }else if(v == okButton){
                cutMusicSegment();
                MainActivity.instance.onBackPressed();
            }
        }
    };

    /**
     * The player exists before any view is built; the page-start statistic here is matched by
     * onPageEnd in onClose.
     */
    public CutMusicPage(Context context) {
        super(context);
        this.context = context;
        musicPlayer = new MusicPlayer(context);

        ThirdStatistics.onPageStart(context, "裁剪音乐界面");
        TongJi.trackEvent("裁剪音乐入口");
    }

    /**
     * Builds the views from the given data, then runs a 500 ms slide-in that handleBack reverses.
     * The background bitmap is kept by this page and recycled in onClose.
     */
    public void setData(MusicInfo musicInfo, Bitmap backgroundBitmap) {
        this.musicInfo = musicInfo;
        this.backgroundBitmap = backgroundBitmap;

        initViews();
        AnimUtils.translateViewIfIdle(this, 0, 0, 1, 0, 500, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation animation) {

            }
        });
    }

    public void setMusicEditListener(MusicEditListener listener) {
        editListener = listener;
    }

    private void initViews() {
        //整个页面内容布局
        contentLayout = new RelativeLayout(context);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(508));
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(contentLayout, contentParams);
        //返回栏布局
        titleBar = new RelativeLayout(context);
        // Ids let siblings anchor to these views: the control row is placed BELOW the title bar,
        // and the name is placed RIGHT_OF the cover (id 3).
        titleBar.setId(1);
        // Going back is handled by the title bar's listener; cancelButton is given no listener of
        // its own.
        titleBar.setOnClickListener(backClickListener);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(69));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.addView(titleBar, titleParams);
        //返回按钮
        cancelButton = new EffectiveImageButton(context);
        cancelButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
        LayoutParams cancelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(cancelButton, cancelParams);
        //顶部分割线
        View topLine = new View(context);
        LayoutParams topLineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(1));
        topLineParams.addRule(ALIGN_PARENT_TOP);
        topLine.setBackgroundColor(0x33000000);
        titleBar.addView(topLine, topLineParams);
        //底部分割线
        View bottomLine = new View(context);
        LayoutParams bottomLineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(1));
        bottomLineParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomLine.setBackgroundColor(0x33000000);
        titleBar.addView(bottomLine, bottomLineParams);
        //音乐control栏
        RelativeLayout musicControlLayout = new RelativeLayout(context);
        musicControlLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
        LayoutParams musicControlParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(104));
        musicControlParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        musicControlParams.setMargins(0, Utils.getRealPixel(78), 0, 0);
        contentLayout.addView(musicControlLayout, musicControlParams);
        //音乐封面
        coverImage = new SimpleDraweeView(context);
        coverImage.setId(3);
        // The border is white at 60% opacity: alpha 255 × 60 / 100 = 153.
        coverImage.setHierarchy(FrescoConfig.buildCircleHierarchyWithBorder(context.getResources(), Color.argb(255 * 60 / 100, 255, 255, 255), 0));
        FrescoConfig.setImageFromScheme(coverImage, FrescoLoader.Scheme.DRAWABLE, R.drawable.music_cover);
        LayoutParams coverParams = new LayoutParams(Utils.getRealPixel(104), Utils.getRealPixel(104));
        coverParams.setMargins(Utils.getRealPixel(76), 0, Utils.getRealPixel(24), 0);
        musicControlLayout.addView(coverImage, coverParams);
        //音乐名称
        musicNameView = new TextView(context);
        musicNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        musicNameView.setTextColor(0xffffffff);
        musicNameView.setLines(1);
        musicNameView.setGravity(Gravity.CENTER);
        LayoutParams musicNameParams = new LayoutParams(Utils.getRealPixel(202), LayoutParams.WRAP_CONTENT);
        musicNameParams.setMargins(0, 0, Utils.getRealPixel(68), 0);
        musicNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        musicNameParams.addRule(RelativeLayout.RIGHT_OF, coverImage.getId());
        musicControlLayout.addView(musicNameView, musicNameParams);
        //确定按钮
        okButton = new ImageView(context);
        okButton.setImageResource(R.drawable.cut_music_ok_btn);
        LayoutParams okButtonParams = new LayoutParams(Utils.getRealPixel(104), Utils.getRealPixel(104));
        okButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okButtonParams.setMargins(0, 0, Utils.getRealPixel(76), 0);
        okButton.setOnClickListener(backClickListener);
        musicControlLayout.addView(okButton, okButtonParams);

        // One item per 1700 ms, using long division: a 20000 ms track gives 20000 / 1700 = 11
        // items and totalWidth = 11 × 77 = 847 scaled pixels. The examples below reuse these
        // figures.
        segmentCount = (int)Math.ceil(musicInfo.getDuration() / 1700L);
        totalWidth = itemWidth * segmentCount;
        //音乐截取波形
        waveRecycler = new RecyclerView(context);
        waveLayoutManager = new PvwView.CustomLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        waveRecycler.setLayoutManager(waveLayoutManager);
        waveRecycler.setOverScrollMode(OVER_SCROLL_NEVER);
        waveRecycler.setNestedScrollingEnabled(false);
        // The strip spans 116 to 158 scaled pixels above the bottom, inside the 96 to 182 band of
        // the frame row added below, so the frame overlays it.
        LayoutParams waveParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(42));
        waveParams.addRule(ALIGN_PARENT_BOTTOM);
        waveParams.addRule(CENTER_HORIZONTAL);
        waveParams.setMargins(0, 0, 0, Utils.getRealPixel(116));
        contentLayout.addView(waveRecycler, waveParams);

        waveAdapter = new CutMusicAdapter(context);
        waveAdapter.setItemCount(segmentCount);
        waveRecycler.setAdapter(waveAdapter);

        //设置背景
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            contentLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        } else {
            // A null or recycled bitmap cannot be drawn, so a tiled resource is used instead; it
            // is stored in backgroundBitmap so onClose recycles it as well.
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
            BitmapDrawable bg = new BitmapDrawable(backgroundBitmap);
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            contentLayout.setBackgroundDrawable(bg);
        }

        //滑动region
        RelativeLayout cutRegionLayout = new RelativeLayout(context);
        LayoutParams controlsRegionParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(86));
        controlsRegionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlsRegionParams.setMargins(0, 0, 0, Utils.getRealPixel(96));
        contentLayout.addView(cutRegionLayout, controlsRegionParams);

        cutRegionView = new ImageView(context);
        cutRegionView.setImageResource(R.drawable.cut_edit_region);
        // The frame is 492 scaled pixels wide with a 114 left margin, so it covers x = 114 to 606;
        // the scroll code uses 114 and 606 as the frame's edges. At 847 pixels for 20000 ms, 492
        // pixels spans about 11600 ms.
        LayoutParams editMusicViewParams = new LayoutParams(Utils.getRealPixel(492), LayoutParams.MATCH_PARENT);
        editMusicViewParams.setMargins(Utils.getRealPixel(114), 0, 0, 0);
        cutRegionLayout.addView(cutRegionView, editMusicViewParams);


        waveRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The start time is recomputed and the player restarted only when scrolling stops,
                // so a drag does not restart playback on every step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    int startIndex = -1;
                    if (manager instanceof LinearLayoutManager) {
                        startIndex = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    }
                    if (startIndex != -1) {
                        int startWidth = Utils.getRealPixel(114);
                        View view = manager.findViewByPosition(startIndex);

                        // While item 0 is still visible, the start is its scrolled-off width as a
                        // share of totalWidth: left = -50 gives 50 / 847 × 20000 ≈ 1180 ms.
                        if(startIndex == 0){
                            if (view != null) {
                                float start_offset = (float) Math.abs(view.getLeft()) / totalWidth * musicInfo.getDuration();
                                // This start time is what cutMusicSegment, onActivityResumed and
                                // the edit listener read later.
                                musicInfo.setStartDuration((int) (start_offset));
                                if (musicPlayer != null) {
                                    musicPlayer.stop();
                                    musicPlayer.setDuration(10 * 1000).setStartTime((int) (start_offset)).start();
                                }
                            }
                        }else{
                            if (view != null) {
                                // Otherwise the start counts the startIndex - 1 whole items before
                                // the first visible one, plus how far the frame's left edge
                                // reaches into it; item 0 is not counted. Example: startIndex 3 at
                                // left = -20 gives offsetWidth 134 and 2 × 77 + 134 = 288 pixels,
                                // which is 288 / 847 × 20000 ≈ 6800 ms.
                                int offsetWidth = startWidth - view.getLeft();
                                int totalLeft = startIndex - 1;
                                float start_offset = ((float) (totalLeft * itemWidth + offsetWidth) / totalWidth) * musicInfo.getDuration();
                                musicInfo.setStartDuration((int) (start_offset));
                                if (musicPlayer != null) {
                                    musicPlayer.stop();
                                    musicPlayer.setDuration(10 * 1000).setStartTime((int) (start_offset)).start();
                                }
                            }
                        }
                    }
                }
            }

            // Runs on every scroll step and recolours the bars of the visible items by where they
            // sit relative to the frame.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                int startIndex = -1;
                if (manager instanceof LinearLayoutManager) {
                    startIndex = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                    // Position 0 is replaced by 1, so the measurement starts from item 1.
                    if (startIndex == 0) startIndex = 1;
                }
                if (startIndex != -1) {
                    View view = manager.findViewByPosition(startIndex);
                    int left = view.getLeft();
                    int startWidth = Utils.getRealPixel(114);
                    // index is how many item widths the frame's left edge lies past startIndex's
                    // left edge, and startPosition is the item under that edge. Example:
                    // startIndex 1 at left = -100 gives 214 / 77 ≈ 2.78, so startPosition is 3.
                    float index = (startWidth - left) * 1.0f / itemWidth;
                    int totalLeft = startIndex;
                    int startPosition = (int) (totalLeft + index);

                    float firstOffset;
                    float lastOffset;

                    // Items from startIndex up to startPosition lie left of the frame. An offset
                    // of 1 in full-alpha mode lights no bar, because every bar edge is at least 11
                    // pixels, so these items are fully dimmed.
                    for (int i = 0; i < startPosition - startIndex; i++) {
                        View firstChild = manager.findViewByPosition(i + startIndex);
                        ((EditMusicView) firstChild).setStartAlpha(1f, true);
                    }
                    View firstView = manager.findViewByPosition(startPosition);
                    // Distance from this item's left edge to the frame's left edge, plus 10. In
                    // the non-full mode, bars whose edge passes it light up: 40 lights bars 3 to 6
                    // (edges 44 to 77).
                    firstOffset = startWidth - firstView.getLeft() + Utils.getRealPixel(10);

                    if (firstView instanceof EditMusicView) {
                        ((EditMusicView) firstView).setStartAlpha(firstOffset, false);
                    }

                    // The item under the frame's right edge, counted from startPosition. Example:
                    // firstOffset 40 and startPosition 3 give ceil(532 / 77 + 3) - 1 = ceil(9.91)
                    // - 1 = 9.
                    int lastPosition = (int) Math.ceil((firstOffset + Utils.getRealPixel(492)) * 1.0f / (itemWidth) + startPosition) - 1;
                    int endWidth = Utils.getRealPixel(606);
                    View lastView = manager.findViewByPosition(lastPosition);
                    // How far the frame's right edge (x = 606) reaches into that item; 0 when the
                    // item has no view.
                    lastOffset = lastView != null ? endWidth - lastView.getLeft() : 0;

                    if (lastView instanceof EditMusicView) {
                        ((EditMusicView) lastView).setStartAlpha(lastOffset, true);
                    }
                    int endPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();

                    // The last visible position can be segmentCount + 1; it is lowered by one so
                    // the loop below stops at segmentCount.
                    if (endPosition == segmentCount + 1) {
                        endPosition = endPosition - 1;
                    }

                    // Items after lastPosition lie right of the frame and are dimmed the same way
                    // as those before startPosition.
                    for (int i = 0; i < endPosition - lastPosition; i++) {
                        View lastChild = manager.findViewByPosition(i + lastPosition + 1);
                        if (lastChild instanceof EditMusicView) {
                            ((EditMusicView) lastChild).setStartAlpha(1f, true);
                        }
                    }

                    // Items after startPosition whose right edge is at or before x = 606 sit
                    // wholly inside the frame, and offset 1 in the non-full mode lights every bar.
                    // The walk stops at the first position that has no view or that crosses the
                    // edge.
                    int midOffset = startPosition + 1;
                    while (true) {
                        View midChild = manager.findViewByPosition(midOffset);
                        if (midChild != null && midChild.getRight() <= endWidth) {
                            if (midChild instanceof EditMusicView) {
                                ((EditMusicView) midChild).setStartAlpha(1f, false);
                            }
                        } else {
                            break;
                        }
                        midOffset++;
                    }
                }
                if (!scrollReported) {
                    TongJi.trackEvent("移动音乐裁剪框");
                    scrollReported = true;
                }
            }
        });

        if (musicInfo != null) {
            if (musicInfo.getMusicName() != null) {
                musicNameView.setText(musicInfo.getMusicName());
                musicNameView.setEllipsize(TextUtils.TruncateAt.END);
            }
            coverImage.getHierarchy().setFailureImage(context.getResources().getDrawable(R.drawable.music_cover));
            if (musicInfo.getImgUrl() != null) {
                FrescoConfig.setImageFromScheme(coverImage, FrescoLoader.Scheme.FILE, musicInfo.getImgUrl());
            }

            if (musicInfo.getMusicPath() != null) {
                // -1 means no start has been chosen yet; it is stored back as 0 so later reads get
                // a real time.
                int startDur = musicInfo.getStartDuration();
                if (startDur == -1)
                    startDur = 0;

                musicInfo.setStartDuration(startDur);
                //播放音频
                if (musicPlayer != null) {
                    // Plays 10 seconds of the track, starting from startDur.
                    musicPlayer.setPlayMode(222569).setPath(musicInfo.getMusicPath()).setDuration(10 * 1000).setStartTime(startDur).start();

                }
                //首次进入index
                int startIndex = (int) ((long) startDur * totalWidth / (musicInfo.getDuration() * itemWidth));
                // The target item works out to startDur × segmentCount / duration, and the product
                // is taken in long so it cannot overflow int. Example: 6800 × 847 / (20000 × 77) ≈
                // 3.74, so the strip scrolls to item 3.
                waveRecycler.scrollToPosition(startIndex);
            }
        }

        // The cover spins at a constant speed until handleBack clears the animation.
        Animation circleAnimation = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating);
        LinearInterpolator lir = new LinearInterpolator();
        circleAnimation.setInterpolator(lir);
        coverImage.startAnimation(circleAnimation);//开始动画
    }

    @Override
    public void onRestore() {
    }

    /**
     * Releases what the page holds and reports the result. The background bitmap is recycled,
     * including one passed to setData, the player is released, and musicInfo goes to the listener
     * with its current start time and any cut path.
     */
    @Override
    public void onClose() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        ThirdStatistics.onPageEnd(context, "裁剪音乐界面");

        if (musicPlayer != null) {
            musicPlayer.release();
        }

        if (editListener != null) {
            editListener.onMusicEdited(musicInfo);
        }
    }

    /**
     * Cuts 10 s from the chosen start into a file named cut plus the source's extension, so every
     * cut writes to the same path. The start is passed in whole seconds: 6800 ms becomes 6 to 16.
     * If the source file is missing, nothing is cut and musicNewPath is left unchanged.
     */
    private void cutMusicSegment() {
        String outputDir = DirConstant.sdRootDir + File.separator + DirConstant.puzzleMixMusicDir;
        if (!new File(outputDir).exists()) {
            FileUtils.makeDirs(outputDir);
        }

        if (new File(musicInfo.getMusicPath()).exists()) {
            String musicSubFix = musicInfo.getMusicPath().substring(musicInfo.getMusicPath().lastIndexOf("."), musicInfo.getMusicPath().length());
            String outputFile = outputDir + File.separator + "cut" + musicSubFix;
            NativeUtils.mixVideoSegment(musicInfo.getMusicPath(),
                    outputFile,
                    musicInfo.getStartDuration() / 1000,
                    musicInfo.getStartDuration() / 1000 + 10);
            NativeUtils.endMixing();
            musicInfo.setMusicNewPath(outputFile);
            TongJi.trackEvent("完成裁剪音乐");
        }
    }

    /**
     * The first press clears the cover animation, releases the player and starts a 500 ms
     * slide-out, returning true to hold the back press. When the slide ends, exiting is set and
     * back is pressed again; that call returns false, so the frame can close the page.
     */
    @Override
    public boolean handleBack() {
        if (exiting) {
            return false;
        }
        coverImage.clearAnimation();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        AnimUtils.translateViewIfIdle(this, 0, 0, 0, 1, 500, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation animation) {
                exiting = true;
                MainActivity.instance.onBackPressed();
            }
        });
        return true;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    /**
     * The player was released on pause, so resuming sets the path, the 10 s length and the saved
     * start time again, then restarts playback.
     */
    @Override
    public boolean onActivityResumed() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer.setPlayMode(222569).setPath(musicInfo.getMusicPath()).setDuration(10 * 1000).setStartTime(musicInfo.getStartDuration()).start();
        }
        return false;
    }

    /**
     * Stops and releases the player while the activity is paused.
     */
    @Override
    public boolean onActivityPaused() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
        }
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

}
