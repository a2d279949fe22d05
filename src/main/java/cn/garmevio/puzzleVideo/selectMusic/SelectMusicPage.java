/*
 * Shows a bottom sheet of music choices paged through a ViewPager and plays the current choice
 * through a MusicPlayer it owns. setData hands the list to MusicPagerAdapter, plays the entry
 * already marked selected and slides the sheet in. All clicks come back through one
 * AdapterChangeListener: a normal tap plays a playable local path, the local-music entry opens
 * LocalMusicPage, a download fetches the track and plays it, and the cut entry opens CutMusicPage.
 * currentMusicPath records what replays on resume. onClose frees the background, adapters and
 * player, then trims a selected local track with NativeUtils into a saved clip.
 */
package cn.garmevio.puzzleVideo.selectMusic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.MusicManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.constant.DirConstant;
import cn.garmevio.jane.download.MusicResDownload;
import cn.garmevio.jane.util.AnimUtils;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.selectMusic.adapter.MusicPagerAdapter;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.AdapterChangeListener;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.MusicEditListener;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.MusicPlayer;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.MusicSelectListener;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.video.NativeUtils;

import java.io.File;
import java.util.List;

/**
 * @Description 选择音乐的页面
 */
public class SelectMusicPage extends RelativeLayout implements IPage {
    private Context context;
    private MusicPlayer musicPlayer;
    private RelativeLayout titleBar;

    private EffectiveImageButton cancelButton;
    private ViewPager viewPager;
    private BottomSelectView bottomSelectView;
    private MusicPagerAdapter musicPagerAdapter;

    /**
     * Screen capture or fallback image behind the sheet; onClose recycles it, which is why
     * CutMusicPage gets a copy.
     */
    private Bitmap backgroundBitmap;
    private RelativeLayout contentLayout;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Set only when the exit animation finishes, so the second back press made from that callback
     * is not consumed again.
     */
    private boolean isClosing = false;

    /**
     * Path that onActivityResumed replays with looping; null means nothing replays.
     */
    private String currentMusicPath;

    /**
     * Shared with the pager adapter and edited in place when a local track is picked.
     */
    private List<MusicInfo> musicList;

    public SelectMusicPage(Context context) {
        super(context);
        this.context = context;
        TongJi.godpolicy.trackScreenView(R.string.页面_拼视频_编辑视频页_音乐列表, this.context);
        musicPlayer = new MusicPlayer(context);
        initViews();
    }

    public void setData(List<MusicInfo> musicList) {
        this.musicList = musicList;
        // Without a list nothing is built or played, but the slide-in below still runs.
        if (this.musicList != null) {
            refreshMusicList();
            playSelectedMusic();
        }
        // Slide-in animation; its end callback does nothing.
        AnimUtils.translateViewIfIdle(this, 0, 0, 1, 0, 500, new AnimUtils.AnimEndCallBack() {
            @Override
            public void onAnimationEnd2(Animation _animation) {
            }
        });
    }


    private void initViews() {

        contentLayout = new RelativeLayout(context);
        // A usable capture is shown through a filtered drawable; a null or recycled capture falls
        // back to a tiled resource image.
        backgroundBitmap = ScreenCutUtils.captureBottomPortion(getContext());
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            contentLayout.setBackgroundDrawable(Utils.toFilteredDrawableC(backgroundBitmap));
        } else {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
            BitmapDrawable backgroundDrawable = new BitmapDrawable(backgroundBitmap);
            backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            contentLayout.setBackgroundDrawable(backgroundDrawable);//设置背景图
        }
        // The sheet is 508 scaled pixels tall and pinned to the bottom of this page.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePixel(508));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(contentLayout, layoutParams);

        titleBar = new RelativeLayout(context);
        // Id 1 lets the pager be placed BELOW the title bar.
        titleBar.setId(1);
        // Clicks on the bar go to closeClickListener, which triggers a back press.
        titleBar.setOnClickListener(closeClickListener);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePixel(68));
        layoutParams.addRule(ALIGN_PARENT_TOP);
        contentLayout.addView(titleBar, layoutParams);

        cancelButton = new EffectiveImageButton(context);
        cancelButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        titleBar.addView(cancelButton, layoutParams);

        View topLine = new View(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePixel(1));
        layoutParams.addRule(ALIGN_PARENT_TOP);
        topLine.setBackgroundColor(0x33000000);
        titleBar.addView(topLine, layoutParams);

        View bottomLine = new View(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePixel(1));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        bottomLine.setBackgroundColor(0x33000000);
        titleBar.addView(bottomLine, layoutParams);

        viewPager = new ViewPager(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.scalePixel(358));
        layoutParams.addRule(BELOW,titleBar.getId());
        layoutParams.setMargins(0,Utils.scalePixel(30),0,0);
        contentLayout.addView(viewPager, layoutParams);


        musicPagerAdapter = new MusicPagerAdapter(context);
        musicPagerAdapter.setAdapterChangeListener(new AdapterChangeListener() {
            @Override
            public void onMusicClick(MusicInfo info) {
                // Runs for every click type, before the branch on the entry type.
                musicPagerAdapter.refreshGroups();
                // currentMusicPath is updated only for playable local paths and cleared for
                // placeholders. onActivityResumed replays whatever it holds.
                //判断音乐资源是占位还是下载音乐或者本地音乐
                if (info.getType() != MusicSelectHelper.TYPE_PLACEHOLDER && info.getType() != MusicSelectHelper.TYPE_DIVIDER && info.getMusicPath() !=null && !info.getMusicPath().startsWith("http")) {
                    currentMusicPath = info.getMusicPath();
                    // Local tracks restart as a segment: stop, resetSegment, then mode 222569 with
                    // duration 10000 from the entry's start duration. The other branch loops the
                    // whole file in mode 428356.
                    if (info.getType() == MusicSelectHelper.TYPE_LOCAL) {//本地音乐切分播放
                        if (musicPlayer != null) {
                            musicPlayer.stop();
                            musicPlayer.resetSegment();
                            musicPlayer.setPlayMode(222569)
                                    .setPath(info.getMusicPath())
                                    .setDuration(10000)
                                    .setStartTime(info.getStartDuration())
                                    .start();
                        }
                    } else {//下载并已经在本地音乐
                        if (musicPlayer != null) {
                            musicPlayer.stop();
                            musicPlayer.setPlayMode(428356)
                                    .setPath(info.getMusicPath())
                                    .setLoop(true)
                                    .start();

                        }
                    }
                    // Reports the track's statistics id as a screen view.
                    TongJi.godpolicy.trackScreenView(info.getMusicTojiId(), context);
                } else {//占位，则停止播放
                    if (info.getType() == MusicSelectHelper.TYPE_PLACEHOLDER) {
                        currentMusicPath = null;
                        if (musicPlayer != null) {
                            musicPlayer.stop();
                            musicPlayer.resetSegment();
                        }
                    }
                }
            }

            @Override
            public void onLocalMusicClick() {

                TongJi.trackEvent("iTunes/本地音乐入口");
                LocalMusicPage localMusicPage = new LocalMusicPage(context);
                localMusicPage.setMusicSelectListener(new MusicSelectListener() {
                    @Override
                    public void onMusicSelected(MusicInfo info) {
                        // A null result is ignored and leaves the list untouched.
                        if (info != null) {
                            TongJi.trackEvent("成功选中某一首iTounes/本地音乐");
                            // Clears every selection and drops any earlier local track, so after
                            // the insert below the list holds at most one local entry.
                            for (int i = 0; i < musicList.size(); i++) {
                                musicList.get(i).setSelect(false);
                                //把选择的本地音乐指定一个位置到第三
                                if (musicList.get(i).getType() == MusicSelectHelper.TYPE_LOCAL) {
                                    musicList.remove(musicList.get(i));
                                    // Step back after remove because the next item has shifted
                                    // into index i; e.g. removing index 3 of 6 moves the old index
                                    // 4 to 3, which the next pass must still check.
                                    i--;
                                }
                            }
                            if (musicList != null && musicList.size() > 0) {
                                info.setStartDuration(0);
                                // The pick goes in at index 2 with start duration 0, so it plays
                                // from the beginning of the track.
                                musicList.add(2,info);
                            }
                            // The adapter gets the edited list and is refreshed before playback
                            // restarts on the new path.
                            musicPagerAdapter.setMusicList(musicList);
                            musicPagerAdapter.refreshGroups();
                            musicPagerAdapter.notifyDataSetChanged();
                            currentMusicPath = info.getMusicPath();
                            if (musicPlayer != null) {
                                musicPlayer.stop();
                                musicPlayer.resetSegment();
                                musicPlayer.setPlayMode(222569)
                                        .setPath(info.getMusicPath())
                                        .setDuration(10000)
                                        .setStartTime(info.getStartDuration())
                                        .start();
                            }
                        }
                    }
                });
                // Shown as an overlay above this page; LocalMusicPage closes itself after a pick.
                MainActivity.instance.showOverlay(localMusicPage);
            }

            @Override
            public void onDownloadClick(final MusicInfo info) {
                TongJi.trackEvent("下载音乐");
                musicPagerAdapter.refreshGroups();
                // Nothing is downloaded when the info is null or a file already exists at its
                // music path.
                if (info == null)
                    return;
                File file = new File(info.getMusicPath());
                if (file.exists())//本地是否下载
                    return;

                List<TemplatePreview> musicList = MusicManager.getMusicPreviews();
                for (int i = 0; i < musicList.size(); i++) {
                    // A preview matches when its name equals the track name and its first
                    // resource's info equals the track picture; only the first match downloads,
                    // because of the break.
                    if (musicList.get(i).getName().equals(info.getMusicName()) && musicList.get(i).getRes_arrList().get(0).getInfo().equals(info.getMusicPic())) {
                        // Group clicks stay disabled until onSuccess or onFailure turns them back
                        // on, so no further group clicks arrive while the download runs.
                        musicPagerAdapter.setGroupsClickable(false);
                        new MusicResDownload(musicList.get(i),new MusicResDownload.Callback() {
                            @Override
                            public void onStart() {
                                Log.d("download","start");

                            }

                            @Override
                            public void onProgress(int speed) {
                                Log.d("download","downloading");

                            }

                            @Override
                            public void onSuccess(String url) {
                                Log.d("download","success");
                                TongJi.trackEvent("下载音乐成功");
                                musicPagerAdapter.setGroupsClickable(true);
                                // The entry now points at the downloaded file and is flagged as
                                // downloaded, then it plays looped and becomes the resume path.
                                info.setMusicPath(url);
                                info.setDownload(true);
                                musicPagerAdapter.refreshGroups();
                                if (musicPlayer != null) {
                                    musicPlayer.stop();
                                }
                                currentMusicPath = info.getMusicPath();
                                musicPlayer.setPlayMode(428356)
                                        .setPath(info.getMusicPath())
                                        .setLoop(true)
                                        .start();
                            }

                            @Override
                            public void onFailure() {
                                Log.d("download","fail");
                                TongJi.trackEvent("下载音乐失败");
                                musicPagerAdapter.setGroupsClickable(true);
                            }
                        });
                        break;
                    }
                }

            }

            @Override
            public void onCutClick(MusicInfo info) {
                // Playback stops while the cut page is open; onMusicEdited decides what plays
                // afterwards.
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
                CutMusicPage cutMusicPage = new CutMusicPage(context);
                cutMusicPage.setMusicEditListener(new MusicEditListener() {
                    @Override
                    public void onMusicEdited(MusicInfo info) {
                        if (musicPlayer != null) {
                            musicPlayer.stop();
                            // With a start duration other than -1, an existing trimmed file at
                            // getMusicNewPath is looped, and failing that the original plays as a
                            // 10000 segment from the start duration; -1 loops the whole original
                            // file.
                            if (info.getStartDuration() != -1) {
                                if (info.getMusicNewPath() != null && new File(info.getMusicNewPath()).exists()) {
                                    currentMusicPath = info.getMusicNewPath();
                                    musicPlayer.setPlayMode(428356)
                                            .setPath(info.getMusicNewPath())
                                            .setLoop(true)
                                            .start();
                                } else if (info.getMusicPath() != null && new File(info.getMusicPath()).exists()) {
                                    currentMusicPath = info.getMusicPath();
                                    musicPlayer.resetSegment();
                                    musicPlayer.setPlayMode(222569)
                                            .setPath(info.getMusicPath())
                                            .setDuration(10000)
                                            .setStartTime(info.getStartDuration())
                                            .start();
                                }
                            } else {
                                // If the file is missing, the player stays stopped and
                                // currentMusicPath keeps its old value.
                                if (info.getMusicPath() != null && new File(info.getMusicPath()).exists()) {
                                    currentMusicPath = info.getMusicPath();
                                    musicPlayer.setPlayMode(428356)
                                            .setPath(info.getMusicPath())
                                            .setLoop(true)
                                            .start();
                                }
                            }
                        }
                    }
                });
                // Passes a mutable RGB_565 copy, so the cut page holds its own bitmap apart from
                // backgroundBitmap, which onClose recycles.
                cutMusicPage.setData(info, backgroundBitmap.copy(Bitmap.Config.RGB_565,true));
                MainActivity.instance.showOverlay(cutMusicPage);
            }
        });

        viewPager.setAdapter(musicPagerAdapter);

        bottomSelectView = new BottomSelectView(context);
        // Sized before any list is set; refreshMusicList resizes the indicator once setData
        // supplies the list.
        bottomSelectView.setChooseViewSize(musicPagerAdapter.getPageCount());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.setMargins(0,0,0,Utils.scalePixel(24));
        contentLayout.addView(bottomSelectView, layoutParams);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the page indicator in step with swipes.
                bottomSelectView.setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The indicator is sized after buildViews, then reset to the first page before the adapter
     * notifies the pager.
     */
    private void refreshMusicList() {
        musicPagerAdapter.setMusicList(musicList);
        musicPagerAdapter.buildViews();
        bottomSelectView.setChooseViewSize(musicPagerAdapter.getPageCount());
        bottomSelectView.setPosition(0);
        musicPagerAdapter.notifyDataSetChanged();
    }

    /**
     * 播放选中的音乐
     */
    private void playSelectedMusic() {
        // Plays only the first selected entry that is not a placeholder or divider; any later
        // selected entries are ignored.
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).isSelect() && musicList.get(i).getType() != MusicSelectHelper.TYPE_PLACEHOLDER  && musicList.get(i).getType() != MusicSelectHelper.TYPE_DIVIDER) {
                String musicPath = null;
                // Prefers an existing trimmed file, then the original; if neither exists,
                // musicPath stays null and is still passed to the player.
                if (musicList.get(i).getMusicNewPath() != null && new File(musicList.get(i).getMusicNewPath()).exists()) {
                    musicPath = musicList.get(i).getMusicNewPath();
                } else if (musicList.get(i).getMusicPath() != null && new File(musicList.get(i).getMusicPath()).exists()) {
                    musicPath = musicList.get(i).getMusicPath();
                }
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
                currentMusicPath = musicPath;
                musicPlayer.setPlayMode(428356)
                        .setPath(musicPath)
                        .setLoop(true)
                        .start();

                TongJi.godpolicy.trackScreenView(musicList.get(i).getMusicTojiId(), context);

                // Page index from integer division by 8; e.g. index 9 gives 9 / 8 = 1, the second
                // page, and index 7 gives 0, the first.
                int groupPosition = (int) Math.ceil(i / 8);
                bottomSelectView.setPosition(groupPosition);
                viewPager.setCurrentItem(groupPosition);
                break;//只选择一个播放是存在的一个音乐
            }
        }
    }


    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == titleBar) {
                MainActivity.instance.onBackPressed();
            }

        }
    };

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (musicPagerAdapter != null) {
            musicPagerAdapter.releaseGroupAdapters();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
        }

        // After resources are released, the first selected local track without a trimmed file is
        // cut once, and the clip path is stored as getMusicNewPath so later playback prefers it.
        if (musicList != null) {
            for (int i = 0; i < musicList.size(); i++) {
                MusicInfo info = musicList.get(i);
                    /*本地音乐裁剪*/
                if (info.getType() == MusicSelectHelper.TYPE_LOCAL && info.isSelect() && TextUtils.isEmpty(info.getMusicNewPath()) && !TextUtils.isEmpty(info.getMusicPath()) && new File(info.getMusicPath()).exists()) {
                    String savePath = Utils.getStorageDir() + File.separator + DirConstant.puzzleMixMusicDir;
                    if (!new File(savePath).exists()) {
                        FileUtils.makeDirs(savePath);
                    }
                    if (new File(info.getMusicPath()).exists()) {
                        // The clip is named cut plus the source extension taken from the last dot;
                        // e.g. a song.mp3 source gives cut.mp3 in the mix directory, so every cut
                        // writes to the same file name there.
                        savePath += File.separator + "cut" + info.getMusicPath().substring(info.getMusicPath().lastIndexOf("."), info.getMusicPath().length());
                        // The bounds are the start duration divided by 1000 and ten more than
                        // that; e.g. a start duration of 25000 gives 25 and 35.
                        NativeUtils.mixVideoSegment(info.getMusicPath(), savePath, info.getStartDuration() / 1000,
                                (info.getStartDuration() / 1000 + 10));
                        NativeUtils.endMixing();
                        info.setMusicNewPath(savePath);
                        TongJi.trackEvent("完成裁剪音乐");
                    }
                    // Stops after the first matching entry, so at most one cut runs per close.
                    break;
                }
            }
        }
    }

    @Override
    public boolean handleBack() {
        // The first back press starts the slide-out and consumes the press. The end callback sets
        // isClosing and presses back again, which now returns false and lets the page close.
        if (!isClosing) {
            AnimUtils.translateViewIfIdle(this, 0, 0, 0, 1, 500, new AnimUtils.AnimEndCallBack() {
                @Override
                public void onAnimationEnd2(Animation _animation) {
                    isClosing = true;
                    MainActivity.instance.onBackPressed();
                }
            });
            return true;
        }
        return false;
    }


    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Resuming always loops currentMusicPath in mode 428356, even when it last played as a
        // segment.
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        if (currentMusicPath != null) {
            musicPlayer.setPlayMode(428356)
                    .setPath(currentMusicPath)
                    .setLoop(true)
                    .start();
        }
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        // Pausing only stops playback; currentMusicPath is kept for the next resume.
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        // This and the remaining hooks do nothing and return false.
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override

    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }


}
