/*
 * Clip-editing page that keeps the given videos flagged needClip and shows the first of them in a
 * GL preview above one trim strip per clip, plus a chooser when there is more than one clip. Data
 * arrives through setVideoData, setVideoList or restoreState, which run buildLayout. Listeners are
 * wired only after the GL view reports it was created, and playback control starts once the player
 * is prepared and has sought to the clip start. Strip seeks and play toggles share the seeking and
 * resumeAfterSeek flags, which decide what a finished seek does. The OK button prepares every
 * video on a worker thread, then on the main thread either hands the first video to a replace
 * listener or opens the puzzle page.
 */
package cn.garmevio.puzzleVideo.clipVideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleThreadPoolUtils;
import cn.garmevio.jane.util.SystemUI;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleRelativeLayoutPage;
import cn.garmevio.puzzleVideo.clipVideo.Gl.GlVdieoView;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.SimpleImageLoader;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.utils.VideoPuzzleUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.video.NativeUtils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;

import java.util.ArrayList;
import java.util.List;

public class ClipVideoPage extends SimpleRelativeLayoutPage implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "ClipVideoPage";
    private static boolean debug = false;

    private RelativeLayout titleBar;
    private ImageViewX cancelButton, okButton;
    private TextView titleText;
    private RelativeLayout contentLayout;
    private RelativeLayout videoContainer;
    private ImageView playButton;
    private GlVdieoView videoView;
    private RelativeLayout bottomLayout;
    private View.OnClickListener clickListener;
    private StyleBean styleBean;
    private PreviewChooseView chooseView;
    private PvwView.SeekFrameListener seekFrameListener;
    private PreviewChooseView.SelectVideoListener selectVideoListener;
    private ReplaceUserVideoListener replaceListener;
    private AudioManager audioManager;
    private boolean musicActive;
    /**
     * Main-looper handler for the pause after priming, the return from the worker thread and the
     * delayed native call on close.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private int selectedIndex = 0;
    private List<UserVideoInfo> videoInfos = null;
    /**
     * Filled by buildLayout in the same order as pvwViews and the chooser, so selectedIndex and
     * chooser positions index all three.
     */
    private List<UserVideoInfo> clipVideoInfos = new ArrayList<>();//剔除不裁剪后的视频
    private List<PvwView> pvwViews = new ArrayList<>();
    /**
     * True from the prepare-time seek until a strip seek or a play toggle clears it; while true, a
     * finished seek only primes the first frame.
     */
    private boolean seeking = false;
    /**
     * Copied from the strip's actionMeasure on each strip seek; decides whether playback resumes
     * once that seek finishes.
     */
    private boolean resumeAfterSeek = false;
    private boolean backHandled = false;

    /**
     * Opens page 34 and stores the list and style in slots 0 and 1 of a 20-slot args array under
     * the same number, which restoreState reads back to rebuild the page.
     */
    public static void show(PageActivity pageActivity, List<UserVideoInfo> videoInfos, StyleBean style) {
        ClipVideoPage clipVideoPage = (ClipVideoPage) pageActivity.openPage(34, true);
        clipVideoPage.setVideoData(videoInfos, style);
        Object[] args = new Object[20];
        args[0] = videoInfos;
        args[1] = style;
        MainActivity.instance.putPageArgs(34, args);
    }

    /**
     * Expects args laid out as show writes them: slot 0 the video list, slot 1 the StyleBean.
     */
    public static void restoreState(IPage page, Object[] args) {
        ClipVideoPage clipVideoPage = (ClipVideoPage) page;
        clipVideoPage.setVideoData((List<UserVideoInfo>) args[0], (StyleBean) args[1]);
    }

    public ClipVideoPage(Context context) {
        super(context);
        NativeUtils.endDecodeFrameBySeekTime();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Immersive mode set here is reapplied by onWindowFocusChanged and reset by onClose.
        SystemUI.enterImmersiveMode(getContext());
    }

    /**
     * Each call runs buildLayout, which appends to clipVideoInfos and adds a new set of views
     * without removing earlier ones.
     */
    public void setVideoData(List<UserVideoInfo> list, StyleBean bean) {
        styleBean = bean;
        videoInfos = list;
        buildLayout();
    }

    /**
     * Keeps the current styleBean and replaces only the list before building the layout.
     */
    public void setVideoList(List<UserVideoInfo> list) {
        videoInfos = list;
        buildLayout();
    }


    /**
     * Needs at least one clip, because clipVideoInfos.get(0) throws when no video has needClip
     * set. If the path is empty or the file is missing, no videoView is created, the created
     * callback never fires and initListeners does not run.
     */
    private void addVideoView(ViewGroup parent, int bottomTotalHeight) {
        if (clipVideoInfos != null) {
            UserVideoInfo info = clipVideoInfos.get(0);
            String videoPath = info.videoPath;
            if (!TextUtils.isEmpty(videoPath) && FileUtils.isFileExist(videoPath)) {
                int[] ints = getVideoSize(videoPath);
                if (isRotated(info.rotation)) { //竖向的视频（宽高数据需要反转）
                    int tmp = ints[0];
                    ints[0] = ints[1];
                    ints[1] = tmp;
                }
                int w;
                int h;
                // Wide or square videos fill the screen width: a 1920x1080 frame on a 1080 px
                // screen gives h = 1080 / 1.777… ≈ 607. Tall videos fill the height left under the
                // title bar, the bottom panel and the top margin: with 1400 px left, a 1080x1920
                // frame gives w = 1400 / 1.777… ≈ 787.
                if (ints[0] >= ints[1]) {
                    w = Utils.getScreenW();
                    h = (int) (w / ((float) ints[0] / ints[1]));
                } else {
                    h = Utils.getScreenH() - Utils.toPx(90) - bottomTotalHeight - Utils.toPx(24);
                    w = (int) (h / ((float) ints[1] / ints[0]));
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                videoView = new GlVdieoView(getContext());
                parent.addView(videoView, params);
                videoView.setId(R.id.video_pvw_center_video);
                // The view is usable only after this callback, so the first clip is attached and
                // all listeners are wired here.
                videoView.setCreatedListener(new GlVdieoView.CreatedListener() {
                    @Override
                    public void onCreated() {
                        UserVideoInfo info = clipVideoInfos.get(0);
                        videoView.setUserVideoInfo(info);
                        initListeners();
                    }
                });
                videoView.setSeekOnTick(true);
            }
        }
    }

    /**
     * Quarter turns swap width and height; 0 and 180 keep them as reported.
     */
    private boolean isRotated(int rotation) {
        return rotation == 90 || rotation == 270 || rotation == -90;
    }

    /**
     * Returns {width, height} as read from the two Integer objects after the native call; both
     * start at 0.
     */
    private int[] getVideoSize(String videoPath) {
        Integer w = new Integer(0);
        Integer h = new Integer(0);
        NativeUtils.getVideoWidthAndHeight(videoPath, w, h);
        return new int[]{w, h};
    }

    /**
     * Clips are filtered first because the panel height, the strip count and the chooser all
     * depend on how many there are.
     */
    private void buildLayout() {
        for (int i = 0; i < videoInfos.size(); i++) {
            if (videoInfos.get(i).needClip) {
                clipVideoInfos.add(videoInfos.get(i));
            }
        }
        setBackgroundResource(R.drawable.puzzle_bg);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.toPx(90));
        titleBar = new RelativeLayout(getContext());
        titleBar.setBackgroundColor(0x33000000);
        titleBar.setId(R.id.video_pvw_clip_title);
        addView(titleBar, titleParams);
        cancelButton = new ImageViewX(getContext());
        cancelButton.setImageResource(R.drawable.puzzles_cancel_btn);
        RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelButton.setLayoutParams(btParams);
        titleBar.addView(cancelButton);
        // clickListener is still null at this point; the buttons get the working listener in
        // initListeners once the video view has been created.
        cancelButton.setOnClickListener(clickListener);
        titleText = new TextView(getContext());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setTextColor(0xffffffff);
        RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTextParams.leftMargin = Utils.toPx(103);
        titleText.setLayoutParams(titleTextParams);
        titleText.setText(R.string.clipvideopage_edit);
        titleBar.addView(titleText);
        okButton = new ImageViewX(getContext());
        okButton.setImageResource(R.drawable.puzzle_label_ok_btn);
        RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okButton.setLayoutParams(okParams);
        okButton.setPadding(Utils.toPx(30), Utils.toPx(3), 0, Utils.toPx(3));
        titleBar.addView(okButton);
        okButton.setOnClickListener(clickListener);
        // More than one clip needs the taller panel, which also holds the chooser; a single clip
        // uses the shorter one, and the chooser is hidden below.
        int bottomTotalHeight = clipVideoInfos.size() > 1 ? Utils.toPx(316) : Utils.toPx(230);//底布高度
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.video_pvw_clip_title);
        // These id rules place the content area between the title bar and the bottom panel; the
        // bottom id is assigned further down, which works because RelativeLayout resolves rules at
        // measure time.
        contentLayoutParams.addRule(RelativeLayout.ABOVE, R.id.video_pvw_clip_botom);
        contentLayoutParams.topMargin = Utils.toPx(24);
        contentLayout = new RelativeLayout(getContext());
        addView(contentLayout, contentLayoutParams);
        RelativeLayout.LayoutParams cpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer = new RelativeLayout(getContext());
        contentLayout.addView(videoContainer, cpParams);
        // The preview is sized against bottomTotalHeight because bottomLayout has not been
        // measured yet.
        addVideoView(videoContainer, bottomTotalHeight);
        RelativeLayout.LayoutParams ppParams = new RelativeLayout.LayoutParams(Utils.toPx(126), Utils.toPx(126));
        ppParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playButton = new ImageView(getContext());
        videoContainer.addView(playButton, ppParams);
        playButton.setImageResource(R.drawable.video_clip_start_selector);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomTotalHeight);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomLayout = new RelativeLayout(getContext());
        addView(bottomLayout, bottomParams);
        bottomLayout.setId(R.id.video_pvw_clip_botom);
        // Strips are stacked in the same spot of the panel and only the first is visible; the
        // chooser later swaps visibility by index.
        for (int i = 0; i < clipVideoInfos.size(); i++) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.topMargin = Utils.toPx(50);
            PvwView view = new PvwView(getContext(), Utils.toPx(123), clipVideoInfos.get(i));
            bottomLayout.addView(view, p);
            pvwViews.add(view);
            if (i != 0) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        RelativeLayout.LayoutParams chooseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        chooseParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        chooseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        chooseParams.bottomMargin = Utils.toPx(22);
        chooseView = new PreviewChooseView(getContext(), clipVideoInfos);
        bottomLayout.addView(chooseView, chooseParams);
        if (clipVideoInfos.size() == 1) {
            chooseView.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        clickListener = new NoDoubleClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (v == cancelButton) {
                    TongJi.addEvent("返回（返回至选图界面）");
                    MainActivity.instance.onBackPressed();
                } else if (v == okButton) {
                    // Wait until every preview strip has stopped scrolling
                    for (int i = 0; i < pvwViews.size(); i++) {
                        if (!pvwViews.get(i).getScrollState()) {
                            return;
                        }
                    }
                    // The preview is paused and marked unprepared before the worker starts, so it
                    // stops while files are processed.
                    SimpleImageLoader.getInstance().destroy();
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    videoView.setPrepared(false);
                    ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(ChangeLanguageHelper.getString(R.string.resetloginpswpage_wait));
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    // The pool thread walks all videoInfos, not only clips. Each video not marked
                    // picMixVideo is flagged for compression and its temp path cleared. Any video
                    // with clipStartPos above 0 gets its pic replaced by the frame at that
                    // position.
                    PuzzleThreadPoolUtils.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < videoInfos.size(); i++) {
                                if (!videoInfos.get(i).picMixVideo) {
                                    videoInfos.get(i).needCompress = true;
                                    videoInfos.get(i).tmpVideoPath = null;//清空tmpvideoPath路径
                                }
                                if (videoInfos.get(i).clipStartPos > 0) {
                                    videoInfos.get(i).pic = VideoPuzzleUtils.extractFrame(videoInfos.get(i).videoPath, videoInfos.get(i).clipStartPos);
                                }
                            }
                            // UI work returns to the main thread. With a replace listener, only
                            // the first video of the full list is handed over; otherwise all
                            // videos open the puzzle page with the stored style.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    TongJi.addEvent("完成裁剪按钮");
                                    if (replaceListener != null) {
                                        replaceListener.onReplaceVideo(videoInfos.get(0));
                                    } else {
                                        UserVideoInfo[] videoInfosArray = videoInfos.toArray(new UserVideoInfo[videoInfos.size()]);
                                        MainActivity.instance.openPuzzle(videoInfosArray, styleBean);
                                    }
                                }
                            });
                        }
                    });
                } else if (v == playButton || v == videoView) {
                    togglePlay();
                }
            }
        };
        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        videoView.setOnClickListener(clickListener);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                requestAudioFocusIfActive();
                onVideoPrepared(player);
            }
        });

        seekFrameListener = new PvwView.SeekFrameListener() {
            @Override
            public void onSeek(float value, boolean actionMeasure) {
                seeking = false;
                resumeAfterSeek = actionMeasure;
                int time = (int) (value * 1000);
                if (videoView.getSeekTime() != time || resumeAfterSeek)
                    videoView.seekTo(time);
            }
        };
        for (int i = 0; i < pvwViews.size(); i++) {
            pvwViews.get(i).setClickListener(clickListener);
            pvwViews.get(i).setSeekFrameListener(seekFrameListener);
        }
        selectVideoListener = new PreviewChooseView.SelectVideoListener() {
            @Override
            public void onVideoSelected(int position) {
                pvwViews.get(selectedIndex).setVisibility(View.INVISIBLE);
                pvwViews.get(position).setVisibility(View.VISIBLE);
                selectedIndex = position;
                videoView.setUserVideoInfo(clipVideoInfos.get(selectedIndex));
                int[] ints = getVideoSize(clipVideoInfos.get(selectedIndex).videoPath);
                if (isRotated(clipVideoInfos.get(selectedIndex).rotation)) { //竖向的视频（宽高数据需要反转）
                    int tmp = ints[0];
                    ints[0] = ints[1];
                    ints[1] = tmp;
                }
                int w;
                int h;
                if (ints[0] >= ints[1]) {
                    w = Utils.getScreenW();
                    h = (int) (w / ((float) ints[0] / ints[1]));
                } else {
                    h = Utils.getScreenH() - Utils.toPx(90) - bottomLayout.getHeight() - Utils.toPx(24);
                    w = (int) (h / ((float) ints[1] / ints[0]));
                }
                videoView.getLayoutParams().width = w;
                videoView.getLayoutParams().height = h;
                // Setting the same params object again makes the view request a layout with the
                // new size.
                videoView.setLayoutParams(videoView.getLayoutParams());
            }
        };
        chooseView.setSelectVideoListener(selectVideoListener);
    }

    /**
     * The play button's visibility doubles as the playing flag that onActivityResumed reads.
     * Starting playback clears seeking so a later seek completion is not treated as priming.
     */
    private void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
        } else {
            seeking = false;
            videoView.startPlayback();
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * After prepare, the player is paused, marked prepared and sent to the clip start with seeking
     * set, so the first completion goes to the priming branch.
     */
    private void onVideoPrepared(MediaPlayer player) {
        videoView.pause();
        videoView.setPrepared(true);
        videoView.seekTo(clipVideoInfos.get(selectedIndex).clipStartPos);
        seeking = true;
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                TongJi.addEvent("播放视频");
                // A strip seek finished: playback resumes or stays paused as the strip asked, and
                // the play button shows only when paused.
                if (!seeking) {
                    if (resumeAfterSeek) {
                        videoView.startPlayback();
                    } else {
                        videoView.pause();
                    }
                    playButton.setVisibility(resumeAfterSeek ? View.INVISIBLE : View.VISIBLE);

                } else {
                    // Play briefly so the first frame gets drawn, then pause again
                    videoView.startPlayback();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoView.pause();
                        }
                    }, 250);
                    // Priming leaves the play button showing. seeking stays true until a strip
                    // seek or togglePlay clears it, so later completions land here too.
                    if (playButton.getVisibility() == View.INVISIBLE)
                        playButton.setVisibility(View.VISIBLE);
                }
                if (debug) {
                    Log.d(TAG, "listener onSeekComplete");
                }
            }
        });
    }

    public void setReplaceUserVideoListener(ReplaceUserVideoListener replaceListener) {
        this.replaceListener = replaceListener;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Requests transient focus only when other audio is already playing, and records that in
     * musicActive so abandonAudioFocus releases only focus that was taken.
     */
    private void requestAudioFocusIfActive() {
        musicActive = audioManager.isMusicActive();
        if (musicActive) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void abandonAudioFocus() {
        //判断是不是在播放时调用的
        if (musicActive && audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        musicActive = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            SystemUI.enterImmersiveMode(getContext());
        }
    }

    @Override
    public void onClose() {
        SystemUI.resetSystemUi(getContext());
        abandonAudioFocus();
        SimpleImageLoader.getInstance().destroy();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NativeUtils.endDecodeFrameBySeekTime();
            }
        }, 400);
        if (videoView != null) {
            videoView.setPrepared(false);
            videoView.stop();
        }
        replaceListener = null;
    }

    @Override
    public boolean handleBack() {
        if (videoView != null) {
            videoView.pause();
        }
        return backHandled;
    }

    @Override
    public boolean onActivityResumed() {
        // A hidden play button means the video was playing
        if (videoView != null && playButton.getVisibility() == View.INVISIBLE) {
            videoView.startPlayback();
        }
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        if (videoView != null) {
            videoView.pause();
        }
        return false;
    }


    public interface ReplaceUserVideoListener {
        void onReplaceVideo(UserVideoInfo userVideoInfo);
    }
}
