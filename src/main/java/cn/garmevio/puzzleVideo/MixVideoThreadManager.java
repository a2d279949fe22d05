/*
 * Prepares the user clips of a video template on one background thread and returns the result on
 * the main thread. startMix fills in the shared MixVideoInfo step by step: it cuts clips that need
 * it, extracts each clip's AAC track, mixes the enabled soundtracks with the selected music into
 * one track (extended toward 10 when shorter), then compresses the clips on a thread pool. While
 * the clips compress, the work thread waits, using itself as the monitor. Progress events are
 * posted over EventBus between steps. The CompleteCallback set through setCompleteCallback
 * receives the updated info together with the StyleBean given to the constructor. When checkParams
 * rejects the input, a failure event is posted and the page is closed instead.
 */
package cn.garmevio.puzzleVideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import cn.garmevio.audio.AudioConfig;
import cn.garmevio.audio.AudioUtils;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.constant.DirConstant;
import cn.garmevio.jane.event.SaveStateEvent;
import cn.garmevio.jane.event.PuzzleProgressEvent;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleThreadPoolUtils;
import cn.garmevio.jane.pagepuzzle.video.MixVideoProgressManager;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzleVideo.info.MixVideoInfo;
import cn.garmevio.puzzleVideo.info.MusicInfo;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;
import cn.garmevio.puzzleVideo.utils.VideoPuzzleUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.video.NativeUtils;
import cn.garmevio.video.TaskFinishCallback;
import cn.garmevio.video.VideoResolutionCallBack;

import com.cyretro.jane.data.utils.MediaScannerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理 合成视频，视频的压缩、裁剪，音频合成在子线程中
 */

public class MixVideoThreadManager {
    /**
     * 合成结束后的回调类
     */
    public interface CompleteCallback {
        /**
         * 回调参数
         * @param videoInfo 合成视频的相关参数，音乐路径，及处理后的裁剪完成的路径
         * @param styleBean 模板的相关数据
         */
        public void onComplete(MixVideoInfo videoInfo, StyleBean styleBean);
    }

    private static final String logTag = "MixVideoThreadManager";

    private Context context;

    private CompleteCallback completeCallback;

    /**
     * Guards the timing and progress Log.d calls; with the default false none of them run, while
     * the Log.e on a compression error is written regardless.
     */
    private boolean debugEnabled = false;

    /**
     * Keeps the context for assets, files and toasts, and the StyleBean that is handed back
     * unchanged in onComplete.
     */
    public MixVideoThreadManager(Context context, StyleBean styleBean) {
        this.context = context;
        this.styleBean = styleBean;
    }

    /**
     * Bound to the main looper, so both the completion callback and the failure handling run on
     * the UI thread although the work itself runs on workThread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created anew by each startMix call and used as the lock and wait/notify monitor between the
     * work loop and the compression tasks; it is set back to null on the main thread after the
     * callback has run.
     */
    private Thread workThread = null;

    private StyleBean styleBean;

    /**
     * Pairs of (index into the list of clips to compress, output path), added by successful
     * compression callbacks under the workThread lock; their order follows completion, not index.
     */
    private List<Pair<Integer, String>> compressedPaths = new ArrayList<>();

    /**
     * Number of clips queued for compression in the current run; the wait condition compares
     * finishedCount plus runningCount against it.
     */
    private int compressTotal = 0;

    /**
     * Counts clips whose compression ended in success or error, plus clips skipped because their
     * working file was missing.
     */
    private int finishedCount = 0;

    //正在运行的任务数
    private int runningCount = 0;

    /**
     * Set by startMix and updated in place by the work thread, which fills in framInfos, model,
     * the temporary paths and mixMusicPath before this same object is passed to onComplete.
     */
    private MixVideoInfo videoInfo = null;
    private List<MusicInfo> musicInfos = null;

    /**
     * 在子线程中裁剪视频、提取并合成音频、压缩视频，完成后回调
     * @param mixVideoInfo  MixVideoInfo
     * @param musicInfoList  List
     * @param model  int类型，模式值
     */
    public void startMix(MixVideoInfo mixVideoInfo, List<MusicInfo> musicInfoList, final int model) {
        // Both are stored in fields before the thread starts, so the worker reads them through
        // this object rather than through the parameters.
        this.videoInfo = mixVideoInfo;
        this.musicInfos = musicInfoList;
        // This first progress event is posted from the calling thread before any work; later ones
        // come from the work thread and the compression callbacks, each with its own flag value.
        EventBus.getDefault().post(new PuzzleProgressEvent(new MixVideoProgressManager.ProgressValueHelper().addFlags(1).getFlags()));

        workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // On failure the else branch further down closes the page; otherwise the steps
                // below run strictly in order: cut, extract audio, mix audio, compress.
                if (checkParams(videoInfo)) {
                    //切割视频
                    System.currentTimeMillis();
                    // Frame layout is read from the app's assets at videoJsPath, which checkParams
                    // has already found to exist.
                    videoInfo.framInfos = MixVideoHelper.readFrameInfos(context.getAssets(), videoInfo.videoJsPath);
                    videoInfo.model = model;
                    // Cut and compressed videos are written here; the directory is created first
                    // because cutting only runs when it exists.
                    final String curPath = DirConstant.sdRootDir + DirConstant.puzzleMixVideoDir;
                    FileUtils.makeDirs(curPath);
                    MediaScannerHelper.markNoMedia(curPath, false);

                    //*************************准备滤镜信息************************

                    long startTime = System.currentTimeMillis();


                    // Collects every filter attached to a clip, picture clips included, for the
                    // statistics upload further down.
                    List<TepFilterInfo> tepFilterList = new ArrayList<TepFilterInfo>();
                    String path;
                    for (int i = 0; i < videoInfo.userVideoInfos.length; i++) {
                        final UserVideoInfo userVideoInfo = videoInfo.userVideoInfos[i];
                        if (userVideoInfo.filterInfo != null) {
                            tepFilterList.add( userVideoInfo.filterInfo);
                        }
                        // Picture clips skip all video processing here and in the later audio and
                        // compression loops.
                        if (!(userVideoInfo.picMixVideo)) {
                            if (userVideoInfo.needCompress && FileUtils.isFileExists(curPath)) {//需要进行视频压缩处理
                                if (userVideoInfo.needClip) {
                                    // The output name hashes the source path together with the
                                    // clip start, so the same clip of the same video maps to the
                                    // same name; an existing file is deleted first so a stale
                                    // result cannot be taken for this run's output.
                                    String fileName = VideoPuzzleUtils.md5Base36(userVideoInfo.videoPath + userVideoInfo.clipStartPos);
                                    String suffix = FileUtils.getSuffix(userVideoInfo.videoPath);

                                    path = curPath + File.separator + fileName + "." + suffix;
                                    if (FileUtils.isFileExists(path)) {
                                        FileUtils.delete(path);
                                    }
                                    // Cuts a window whose end is the start plus 10, with both
                                    // bounds derived from clipStartPos divided by 1000.
                                    NativeUtils.mixVideoSegment(userVideoInfo.videoPath, path, userVideoInfo.clipStartPos / 1000, userVideoInfo.clipStartPos / 1000 + 10);
                                    NativeUtils.endMixing();

                                    // If cutting produced no file, tmpVideoPath keeps its previous
                                    // value; when that path does not exist, the compression loop
                                    // counts the clip as finished without submitting it.
                                    if (FileUtils.isFileExists(path)) {
                                        userVideoInfo.tmpVideoPath = path;
                                    }

                                } else {
                                    // Without cutting, the original video serves directly as the
                                    // working copy.
                                    userVideoInfo.tmpVideoPath = userVideoInfo.videoPath;
                                }
                            }
                        }
                    }

                    //*********************************统计的代码******************************
                    if (model == 39085332) {//上传BI统计视频混合中滤镜使用的次数
                        // Both arrays run parallel to tepFilterList: alpha is sent as a truncated
                        // whole percent, so 0.755 becomes "75", with the push id at the same
                        // index.
                        String[] videoTempBIUseFilter = new String[tepFilterList.size()];
                        String[] videoTempBIFilterId = new String[tepFilterList.size()];
                        for (int i = 0; i < tepFilterList.size(); i++) {
                            videoTempBIUseFilter[i] = "" + (int) (tepFilterList.get(i).getAlpha() * 100f);
                            videoTempBIFilterId[i] = "" + tepFilterList.get(i).getPushID();
                        }
                        TongJi.godpolicy.sendFilterData(videoTempBIUseFilter, videoTempBIFilterId, "保存模板", context);
                    }
                    if (debugEnabled) {
                        Log.d(logTag, "time get Video" + (System.currentTimeMillis() - startTime) / 1000 + "s");
                    }
                    //***********************************************************
                    EventBus.getDefault().post(new PuzzleProgressEvent(new MixVideoProgressManager.ProgressValueHelper().addFlags(2).getFlags()));

                    //提取AAC
                    final String aacDir = DirConstant.sdRootDir + DirConstant.puzzleMixMusicDir;
                    // Extracted tracks and the mixed result live in their own directory, apart
                    // from the video directory.
                    FileUtils.makeDirs(aacDir);
                    startTime = System.currentTimeMillis();
                    for (int i = 0; i < videoInfo.userVideoInfos.length; i++) {

                        if (!(videoInfo.userVideoInfos[i].picMixVideo)) {
                            if (videoInfo.userVideoInfos[i].needCompress) {
                                // Only clips marked for compression get a track, taken from
                                // tmpVideoPath; the file name hashes that path with the clip
                                // start.
                                String name = VideoPuzzleUtils.md5Base36(videoInfo.userVideoInfos[i].tmpVideoPath + videoInfo.userVideoInfos[i].clipStartPos);
                                path = aacDir + File.separator + name + ".aac";
                                if (FileUtils.isFileExists(path)) {
                                    FileUtils.delete(path);
                                }

                                NativeUtils.getAACFromVideo(videoInfo.userVideoInfos[i].tmpVideoPath, path);

                                // A track is kept only when the file exists and is non-empty;
                                // otherwise tmpAudioPath is left unchanged.
                                if (FileUtils.isFileExists(path) && FileUtils.getFileSize(path) > 0) {
                                    videoInfo.userVideoInfos[i].tmpAudioPath = path;
                                }
                            }
                        }
                    }
                    if (debugEnabled) {
                        Log.d(logTag, "time get aac" + (System.currentTimeMillis() - startTime) / 1000 + "s");
                    }

                    //视频音轨和音乐融合
                    startTime = System.currentTimeMillis();
                    // Three parallel lists: each audio source has a range and a volume at the same
                    // index, set here to {0, 1.0} and 1.0 for every entry.
                    List<String> audioPaths = new ArrayList<>();
                    List<double[]> audioRanges = new ArrayList<>();
                    List<Double> audioVolumes = new ArrayList<>();


                    for (int i = 0; i < videoInfo.userVideoInfos.length; i++) {

                        if (!(videoInfo.userVideoInfos[i].picMixVideo)) {
                            // Only clips with their soundtrack switched on contribute, and only
                            // when their extracted track file exists.
                            if (videoInfo.userVideoInfos[i].soundtrackingOpen) {

                                path = videoInfo.userVideoInfos[i].tmpAudioPath;


                                if (FileUtils.isFileExists(path)) {
                                    if (FileUtils.isFileExists(path)) {
                                        audioPaths.add(path);
                                        audioRanges.add(new double[]{0, 1.0});
                                        audioVolumes.add(new Double(1.0));

                                    }
                                }
                            }
                        }
                    }


                    String musicPath = null;
                    // Takes the first selected entry that has an existing file, preferring
                    // getMusicNewPath over getMusicPath; a selected entry with neither file is
                    // passed over and the search goes on.
                    for (int i = 0; i < musicInfos.size(); i++) {

                        if (musicInfos.get(i).isSelect()) {
                            if (musicInfos.get(i).getMusicNewPath() != null && FileUtils.isFileExists(musicInfos.get(i).getMusicNewPath())) {
                                musicPath = musicInfos.get(i).getMusicNewPath();
                                break;
                            } else if (musicInfos.get(i).getMusicPath() != null && FileUtils.isFileExists(musicInfos
                                    .get(i).getMusicPath())) {
                                musicPath = musicInfos.get(i).getMusicPath();
                                break;
                            }
                        }
                    }
                    // The music path is recorded before mixing and is overwritten below whenever a
                    // mixed or converted target exists.
                    if (FileUtils.isFileExists(musicPath)) {
                        videoInfo.mixMusicPath = musicPath;
                        if (FileUtils.isFileExists(musicPath)) {
                            audioPaths.add(musicPath);
                            audioRanges.add(new double[]{0, 1.0});
                            audioVolumes.add(new Double(1.0));
                        }
                    }

                    // Deleted first so the existence checks after mixing reflect only this run.
                    String target = aacDir + File.separator + "mix.aac";
                    FileUtils.delete(target);

                    // With several sources the first becomes the base track and the rest are mixed
                    // into it; for example two soundtracks plus music give one base and two
                    // mixed-in tracks.
                    if (audioPaths.size() > 1) {
                        String tarAudio = audioPaths.get(0);
                        audioPaths.remove(0);
                        audioRanges.remove(0);
                        audioVolumes.remove(0);

                        // The audio helper's data directory is set under the audio directory
                        // before mixing and deleted right after.
                        AudioConfig.setDataDir(aacDir + File.separator + "data/");
                        AudioUtils.mixAudio(tarAudio, 1.0, target, audioPaths, audioRanges, audioVolumes);
                        FileUtils.delete(aacDir + File.separator + "data/");

                    } else if (audioPaths.size() == 1) {
                        // A single source is converted only when its suffix is not "aac"; if no
                        // target file results, as when the source already ends in aac, the source
                        // itself becomes the target.
                        if (FileUtils.isFileExists(audioPaths.get(0))) {
                            String suffix = FileUtils.getSuffix(audioPaths.get(0));
                            if (suffix != null && !suffix.equals("aac")) {
                                AudioUtils.toAac(audioPaths.get(0), target);
                            }
                            if (!FileUtils.isFileExists(target)) {
                                target = audioPaths.get(0);
                            }
                        }
                    }

                    if (FileUtils.isFileExists(target)) {
                        // The duration is truncated to a whole number before the comparison, so a
                        // value of 9.9 counts as 9 and is extended to 10.0, while 10 or more is
                        // kept as is.
                        long dr = (long) NativeUtils.getDurationFromFile(target);
                        if ((int) dr < 10) {
                            // Extension writes to a temporary file, which then replaces mix.aac;
                            // if no temporary file appears, the shorter target is used unchanged.
                            String tmpTarget = aacDir + File.separator + "mix_tmp.aac";
                            AudioUtils.extendToDuration(target, tmpTarget, 10.0);
                            if (FileUtils.isFileExists(tmpTarget)) {
                                target = aacDir + File.separator + "mix.aac";
                                FileUtils.delete(target);
                                FileUtils.rename(tmpTarget, target);
                                videoInfo.mixMusicPath = target;
                            } else {
                                videoInfo.mixMusicPath = target;
                            }
                        } else {
                            videoInfo.mixMusicPath = target;
                        }

                    }
                    if (debugEnabled) {
                        Log.d(logTag, "time music:" + (System.currentTimeMillis() - startTime) / 1000 + "s");
                    }
                    //****************************************************************
                    EventBus.getDefault().post(new PuzzleProgressEvent(new MixVideoProgressManager.ProgressValueHelper().addFlags(4).getFlags()));


                    startTime = System.currentTimeMillis();

                    //**************************************压缩视频
                    final List<UserVideoInfo> list = new ArrayList<>();

                    // The field outlives a single run, so results of an earlier call are cleared
                    // before new compression callbacks add theirs.
                    compressedPaths.clear();
                    // Indices in this list, not in userVideoInfos, are what each task is given and
                    // what compressedPaths stores.
                    for (int i = 0; i < videoInfo.userVideoInfos.length; i++) {
                        if (!(videoInfo.userVideoInfos[i].picMixVideo)) {
                            if (videoInfo.userVideoInfos[i].needCompress) {

                                list.add(videoInfo.userVideoInfos[i]);
                            }
                        }
                    }
                    compressTotal = list.size();
                    // Called before compression starts and again after it ends.
                    NativeUtils.endDecodeFrameBySeekTime();

                    // Reset before submitting; from here on finishedCount and runningCount change
                    // only while the workThread lock is held.
                    finishedCount = 0;
                    // 分批提交压缩任务：提交后 workThread 等待，任务开始或结束时再唤醒它
                    for (int i = 0; i < compressTotal; i++) {
                        final UserVideoInfo info = list.get(i);
                        // A clip whose working file is missing is not submitted and counts as
                        // finished at once, so the wait below can still move on.
                        if (FileUtils.isFileExists(info.tmpVideoPath)) {
                            int tmpWidth = info.srcVideoWidth;
                            int tmpHeight = info.srcVideoHeight;
                            int finalWidth;
                            int finalHeight;
                            // For rotated sources width and height are swapped, so a 1920×1080
                            // source at a rotated angle is compressed as 1080×1920.
                            if (VideoPuzzleUtils.isRotatedAngle(info.rotation)) {
                                finalWidth = tmpHeight;
                                finalHeight = tmpWidth;
                            } else {
                                finalWidth = tmpWidth;
                                finalHeight = tmpHeight;
                            }

                            // The index keeps outputs of the same source apart, e.g. working file
                            // abc at index 2 becomes abc_2_tmp.mp4.
                            String targetName = FileUtils.getFileNameNoSuffix(info.tmpVideoPath) + "_" + i + "_tmp.mp4";
                            if (debugEnabled) {
                                Log.d(logTag, "开始压缩视频：" + targetName + "  final:" + i);
                            }
                            final int finalWidth1 = finalWidth;
                            final int finalHeight1 = finalHeight;
                            final int finalI = i;
                            final String finalTargetName = targetName;
                            // Tasks run on the shared puzzle pool; each task and its callbacks
                            // touch the shared counters only inside the workThread lock.
                            PuzzleThreadPoolUtils.getPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (workThread) {
                                        // Marks this task as running and wakes the loop to submit
                                        // the next one, unless two are running or every task has
                                        // started or finished; with 3 tasks, the first start
                                        // leaves 3 - (0 + 1) = 2, so it notifies.
                                        runningCount++;

                                        if (runningCount != 2 && compressTotal - (finishedCount + runningCount) > 0) {//继续添加任务
                                            workThread.notify();
                                        }
                                    }
                                    // Width and height pass the 1.0 scale unchanged, and the next
                                    // argument is width × height × 12, which for 1080×1920 is
                                    // 24,883,200.
                                    NativeUtils.compressVideo(context, info.tmpVideoPath, curPath + File.separator, finalTargetName, (int) (finalWidth1 * 1.0F), (int) (finalHeight1 * 1.0F), finalWidth1 * finalHeight1 * 12, //压缩
                                            finalI, new TaskFinishCallback() {
                                                    @Override
                                                    public void onError(int code) {
                                                        // An error still counts as finished so the loop can
                                                        // end, but no path is recorded, so this clip keeps
                                                        // its tmpVideoPath and needCompress stays true.
                                                        synchronized (workThread) {
                                                            finishedCount++;
                                                            runningCount--;
                                                            if (compressTotal - (finishedCount + runningCount) > 0 || compressTotal == finishedCount) {//还有待执行任务或全部完成时唤醒
                                                                workThread.notify();
                                                            }
                                                        }
                                                        Log.e(logTag, " 视频压缩出错~");

                                                    }

                                                    @Override
                                                    public void onCompleted(String path) {
                                                        if (debugEnabled) {
                                                            Log.d(logTag, "compress finalI~L: " + finalI + "  path:" + path);
                                                        }

                                                        // The native group is cleaned by the same index the
                                                        // task was given, before the result is recorded.
                                                        NativeUtils.cleanVideoGroupByIndex(finalI);
                                                        synchronized (workThread) {
                                                            compressedPaths.add(new Pair<Integer, String>(finalI, path));
                                                            finishedCount++;
                                                            runningCount--;
                                                            // Wakes the loop both when tasks remain to start and
                                                            // when the last one finishes; the latter is what
                                                            // releases the final wait.
                                                            if (compressTotal - (finishedCount + runningCount) > 0 || compressTotal == finishedCount) {//还有待执行任务或全部完成时唤醒
                                                                workThread.notify();
                                                            }
                                                        }
                                                        EventBus.getDefault().post(new PuzzleProgressEvent(new MixVideoProgressManager.ProgressValueHelper().withIndex(finalI).addFlags(8).getFlags()));
                                                    }
                                                },
                                                new VideoResolutionCallBack() {
                                                    @Override
                                                    public void onResolution(float tim) {
                                                        // Progress arrives as a fraction and is posted as a
                                                        // whole percent with the clip's index, so 0.42
                                                        // becomes 42.
                                                        EventBus.getDefault().post(new PuzzleProgressEvent(new MixVideoProgressManager.ProgressValueHelper().withIndex(finalI).withPercent((int) (tim * 100)).addFlags(7).getFlags()));
                                                    }
                                                });

                                }
                            });

                        } else {
                            synchronized (workThread) {
                                finishedCount++;
                            }
                        }
                        synchronized (workThread) {
                            if (compressTotal <= 0) {
                                continue;
                            }
                            try {
                                if (debugEnabled) {
                                    Log.d(logTag, "compress " + i + "wait");
                                }
                                // Waits until task i has at least started, fewer than two tasks
                                // run, and on the last index until all have finished; with 3
                                // tasks, index 1 waits while tasks 0 and 1 both run, and index 2
                                // waits until finishedCount reaches 3.
                                while (finishedCount + runningCount < i + 1 || runningCount >= 2
                                        || (i == compressTotal - 1 && finishedCount < compressTotal)) {
                                    workThread.wait();
                                }
                            } catch (InterruptedException e) {
                                // An interrupt ends the wait for this index, and the loop moves on
                                // without rechecking the condition.
                                e.printStackTrace();
                            }
                        }
                    }
                    // Results are mapped back by the index each task was given, storing the
                    // compressed path in the clip and clearing needCompress.
                    for (int i = 0; i < compressedPaths.size(); i++) {
                        Pair<Integer, String> e = compressedPaths.get(i);
                        if (e.first != null && e.first < list.size()) {
                            list.get(e.first).tmpVideoPath = e.second;
                            list.get(e.first).needCompress = false;
                        }
                    }
                    //压缩完成之后，发送消息
                    if (model == 40405060) {
                        // Only for model 40405060, one more progress event is posted and the work
                        // thread pauses 400 ms before finishing.
                        EventBus.getDefault().post(new PuzzleProgressEvent(new MixVideoProgressManager.ProgressValueHelper().addFlags(13).getFlags()));
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    NativeUtils.endDecodeFrameBySeekTime();
                    // Captured in a final local for the main-thread runnable.
                    final MixVideoInfo info = videoInfo;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For model 40405060 the current page is backed out first, then the
                            // callback runs.
                            if (model == 40405060) {
                                MainActivity.instance.onBackPressed();
                            }
                            if (completeCallback != null) {
                                completeCallback.onComplete(info, styleBean);
                            }

                            // Cleared only after the callback, on the main thread.
                            workThread = null;
                        }
                    });
                } else {
                    // On the main thread: posts the failure state, backs out of the page and shows
                    // a localized parameter-error toast.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The save page keeps back until it hears of the failure.
                            EventBus.getDefault().post(SaveStateEvent.FAIL);
                            MainActivity.instance.onBackPressed();
                            Toast.makeText(context, ChangeLanguageHelper.getString(R.string.toast_params_error), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

        workThread.start();
    }

    /**
     * 检测相关数据：模板内的两个视频及帧配置文件是否存在
     * @param videoInfo 合成视频的相关参数，
     * @return true，表示正确 false，表示参数不对
     */
    public boolean checkParams(MixVideoInfo videoInfo) {
        // Yields true only when videoInfo is non-null, its videoJsPath file exists and
        // templatePaths holds exactly two entries whose files both exist; any other case, a null
        // templatePaths included, gives false.
        boolean result = false;
        if (videoInfo != null) {
            boolean videos = false;
            if (videoInfo.templatePaths != null && videoInfo.templatePaths.size() == 2) {
                //判断模板内的视频是否存在
                videos = FileUtils.isFileExists(videoInfo.templatePaths.get(0)) && FileUtils.isFileExists(videoInfo.templatePaths.get(1));
            }
            if (FileUtils.isFileExists(videoInfo.videoJsPath)) {//模板配置信息json文件
                return videos;
            }
        }

        return result;
    }

    /**
     * 设置完成的回调接口
     * @param callback
     */
    public void setCompleteCallback(CompleteCallback callback) {
        // Read on the main thread when completion is posted; a null callback is skipped there.
        this.completeCallback = callback;
    }
}
