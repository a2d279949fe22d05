/*
 * Plays or records a puzzle video with OpenGL ES 2.0 by layering decoded frames from several
 * source videos under animated template frames, then drawing text and watermark bitmaps on top.
 * The constructor copies the layout from MixVideoInfo, and setRequestListener starts one
 * SourceThread per video; each thread reports back through the listener, and once all have
 * reported, a TempThread for the template images is started on the main looper. onSurfaceChanged
 * sizes the viewport and builds the filters. Each onDrawFrame then runs drawScene, which consumes
 * one frame from every source thread and one template frame, and in mode 39085332 also writes the
 * frame through the muxer's encoder.
 */
package cn.garmevio.puzzleVideo.openGl.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.Log;

import cn.garmevio.jane.R;
import cn.garmevio.puzzleVideo.GLRequestListener;
import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.info.FrameTextInfo;
import cn.garmevio.puzzleVideo.info.MixVideoInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.GLThreads.SourceThread;
import cn.garmevio.puzzleVideo.openGl.GLThreads.TempThread;
import cn.garmevio.puzzleVideo.openGl.Info.ImageVO;
import cn.garmevio.puzzleVideo.openGl.program.PuzzleTextFilter;
import cn.garmevio.puzzleVideo.openGl.program.PuzzleVideoTempFilter;
import cn.garmevio.puzzleVideo.openGl.program.PuzzleVideosFilter;
import cn.garmevio.puzzleVideo.selectMusic.musicPlayer.MusicPlayer;
import cn.garmevio.video.NativeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PVideoRenderer extends BaseRenderer {

    /**
     * One entry per source video; index i gives both the SourceThread id and the index passed to
     * the i-th PuzzleVideosFilter.
     */
    private UserVideoInfo[] userVideoInfos;

    private List<String> templatePaths;

    /**
     * Rebuilt by prepareFilters on every surface change; drawScene picks entries by their order
     * among video layers, not by layer id.
     */
    private List<PuzzleVideosFilter> videoFilters;
    private PuzzleVideoTempFilter tempFilter;
    private PuzzleTextFilter watermarkFilter;

    private List<SourceThread> sourceThreads;
    private TempThread tempThread;
    /**
     * Cleared when a recording loop ends or on release; after that onDrawFrame draws nothing.
     */
    private boolean isRunning = true;
    /**
     * Lets the first template frame pass even when its timestamp is 0, so recording does not stop
     * on the very first frame.
     */
    private boolean awaitingFirst = true;

    /**
     * Template frame timestamp, used as the index into frameInfos.
     */
    private int nowFrameCount;

    /**
     * Outer index is the template frame number; the inner list holds that frame's layers, each
     * tagged by frame type (0 video, 1 text, 2 watermark as drawScene reads them).
     */
    private List<List<FrameInfo>> frameInfos;

    private PuzzleTextFilter textFilter;

    private List<FrameTextInfo> frameTextInfos;
    private List<Bitmap> textBitmaps;
    private Bitmap watermarkBitmaps;

    /**
     * Stays -1 until startSourceThreads sets it to the number of videos; the listener below counts
     * it down.
     */
    private int remainingSources = -1;
    // 所有视频源线程都就绪后，在主线程启动模板线程
    private IShaQiMa sourceFinishedListener = new IShaQiMa() {
        // The method is synchronized on the listener object, so callbacks arriving from different
        // source threads decrement the counter one at a time and only one of them can see exactly
        // zero.
        @Override
        public synchronized void onSourceFinished() {
            remainingSources--;
            // Without template paths the template thread is never created, and every draw call
            // returns early because tempThread stays null.
            if(remainingSources == 0 && userVideoInfos != null && templatePaths != null && templatePaths.size() > 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Built on the main thread; requestListener is read at run time, so it is
                        // the one set by setRequestListener.
                        tempThread = new TempThread(userVideoInfos.length, templatePaths);
                        tempThread.setRunning(true);
                        tempThread.setListener(requestListener);
                        tempThread.start();
                    }
                });
            }
        }
    };
    private MixVideoInfo mixVideoInfo;

    /**
     * Nothing starts here; drawing and decoding wait until setRequestListener is called.
     */
    public PVideoRenderer(Context context, MixVideoInfo mixVideoInfo) {
        super(context);
        this.mode = mixVideoInfo.model;
        this.mixVideoInfo = mixVideoInfo;
        this.userVideoInfos = mixVideoInfo.userVideoInfos;
        this.templatePaths = mixVideoInfo.templatePaths;
        this.frameInfos = mixVideoInfo.framInfos;
        this.frameTextInfos = mixVideoInfo.frameTextInfos;
        this.textBitmaps = mixVideoInfo.textBitmap;
        this.watermarkBitmaps = mixVideoInfo.watermarkBmp;

        setOutputSize(mixVideoInfo.width, mixVideoInfo.height);
        this.pendingCount = 0;
    }

    /**
     * Sets the listener before starting the source threads, because the template thread created
     * later by the source callback reads requestListener.
     */
    public void setRequestListener(GLRequestListener listener) {
        this.requestListener = listener;
        // 录制模式
        if(mode == 39085332) startRecording();

        startSourceThreads();
    }

    @Override
    protected void prepareFilters() {
        // Index handed to the template filter; it follows the video filters, so with three videos
        // the template filter gets index 3.
        int startIndex = 0;
        //视频
        if(userVideoInfos != null && userVideoInfos.length > 0) {
            // Clearing instead of appending keeps one filter per video when the surface changes
            // more than once.
            if(videoFilters != null && videoFilters.size() > 0){
                videoFilters.clear();
            }else {
                videoFilters = new ArrayList<>();
            }
            for (int i = 0; i < userVideoInfos.length; i++) {
                PuzzleVideosFilter puzzleVideosFilter = new PuzzleVideosFilter(context, i, R.raw.video_vertex_shader, R.raw.video_fragment_shader);
                UserVideoInfo info = userVideoInfos[i];
                puzzleVideosFilter.setTranslation(info.textureStartPos.x, info.textureStartPos.y);
                puzzleVideosFilter.setScale(info.scale);
                // aspectRatio must already be computed; onSurfaceChanged sets it before calling
                // this method.
                puzzleVideosFilter.setLevel(aspectRatio);

                puzzleVideosFilter.setVideoKey(info.tmpVideoPath);
                // Colour filtering is optional per video; without filterInfo the filter keeps its
                // defaults.
                if(info.filterInfo != null) {
                    puzzleVideosFilter.setAlphaValues(info.filterInfo.getAlphas());
                    puzzleVideosFilter.setComOps(info.filterInfo.getComOps());
                    puzzleVideosFilter.setResultAlpha(info.filterInfo.getAlpha());
                    puzzleVideosFilter.setMaskBitmaps(info.filterInfo.getMaskBitmaps(context));
                    puzzleVideosFilter.setLookupBitmap(info.filterInfo.getLookupBitmap(context));
                }

                videoFilters.add(puzzleVideosFilter);
            }
            startIndex = videoFilters.size();
        }

        //模板
        if(templatePaths != null && templatePaths.size() > 0) {
            // Only created when templates exist; without it drawScene returns before drawing
            // anything.
            tempFilter = new PuzzleVideoTempFilter(context, startIndex, R.raw.vertex_shader, R.raw.fragment_shader_rgb_normal_mix);
            tempFilter.setYScale(aspectRatio);
            tempFilter.setViewSize(viewWidth, viewHeight);
        }

        // Text needs both the bitmaps and their layer descriptions; drawScene pairs them by list
        // index.
        if(textBitmaps != null && textBitmaps.size() > 0 && frameTextInfos != null && frameTextInfos.size() > 0){
            textFilter = new PuzzleTextFilter(context, R.raw.vertex_shader_draw_text, R.raw.fragment_shader_draw_text);
            textFilter.setRatio(aspectRatio);
        }

        // A recycled watermark bitmap disables watermark drawing for the whole session.
        if(watermarkBitmaps != null && !watermarkBitmaps.isRecycled()){
            watermarkFilter = new PuzzleTextFilter(context,R.raw.vertex_shader_draw_text, R.raw.fragment_shader_draw_text);
            watermarkFilter.setRatio(aspectRatio);
        }
    }

    private void startSourceThreads() {
        sourceThreads = new ArrayList<>();
        // The count is set before any thread starts, so a thread that reports at once cannot
        // decrement it from -1.
        if(userVideoInfos != null) remainingSources = userVideoInfos.length;

        if(userVideoInfos != null && userVideoInfos.length > 0) {
            for (int i = 0; i < userVideoInfos.length; i++) {
                SourceThread sourceThread = new SourceThread(i, userVideoInfos[i].tmpVideoPath);
                sourceThread.setRunning(true);
                // One step below maximum priority.
                sourceThread.setPriority(Thread.MAX_PRIORITY - 1);
                sourceThreads.add(sourceThread);
                sourceThread.setListener(sourceFinishedListener);
                sourceThread.start();
            }
        }
        // Set to the number of source threads plus one, for example 3 for two videos and 1 for
        // none.
        sharedCounter = sourceThreads.size() + 1;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // 录制时按输出尺寸绘制
        if(mode == 39085332) {
            // With mode 39085332 the scene is laid out for the recording size, not for the
            // on-screen surface.
            width = outputWidth;
            height = outputHeight;
        }

        viewWidth = width;
        // Square sizes are kept; otherwise the height is forced to 16:9 of the width, so a width
        // of 720 gives 1280. aspectRatio is the longer side over the shorter, 1280 / 720 ≈ 1.78
        // here and 1 for a square.
        if(width == height) viewHeight = height;
        else viewHeight = (int) (16.0 / 9.0 * width);
        aspectRatio = (viewHeight > viewWidth ? 1f * viewHeight / viewWidth: 1f * viewWidth / viewHeight);
        setViewport(viewWidth, viewHeight);

        // Runs last because the filters read viewWidth, viewHeight and aspectRatio.
        prepareFilters();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDrawFrame(GL10 gl) {
        if(isRunning) {
            if(mode == 39085332) {
                // Same readiness checks as drawScene, repeated so that nothing is peeked or
                // recorded before the threads and filters exist.
                if(tempFilter == null || videoFilters == null) {
                    return;
                }
                // Proceeds only once the template thread exists and there is one video filter per
                // source thread.
                if(tempThread != null && sourceThreads != null && videoFilters.size() == sourceThreads.size()) {

                } else {
                    return;
                }

                // Both the current and the next template image are needed; if either is missing
                // this frame is skipped.
                ImageVO frontImage = tempThread.peekFrame();
                ImageVO backImage = tempThread.peekNextFrame();
                if(frontImage == null || backImage == null) {
                    return;
                }

                // 模板帧回到 0 表示一轮播放结束，停止录制
                nowFrameCount = frontImage.getTimestamp();
                // With timestamps 0, 1, …, N, 0, the first 0 only clears awaitingFirst and the
                // second 0 ends recording. Because isRunning then turns false, that final frame is
                // neither drawn nor encoded.
                if(nowFrameCount == 0 && !awaitingFirst) {
                    if (mode == 39085332) {
                        finishRecording();
                        isRunning = false;
                    }
                } else {
                    awaitingFirst = false;
                }

                // 状态 1 -> 3 -> 5：准备、启动，然后逐帧写入编码器
                if(isRunning && muxer != null) {
                    // If prepare throws, the muxer is disabled and no video size is set, but the
                    // state still moves on, so startRecording is still called.
                    boolean toUpdate = true;
                    if(state == 1) {
                        try {
                            muxer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                            muxer.setEnabled(false);
                            toUpdate = false;
                        }
                        if(toUpdate) {
                            muxer.setVideoSize(outputWidth, outputHeight);
                        }
                        // States 1, 3 and 5 are passed in the same call, so the first frame after
                        // preparation is already encoded.
                        state = 3;
                    }
                    if(state == 3) {
                        muxer.startRecording();
                        state = 5;
                    }
                    if(state == 5) {
                        initEgl();
                        try {
                            // Switches GL output to the encoder's surface; on failure the display
                            // context is restored and the frame is drawn only there.
                            videoEncoder.makeCurrent();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The frame is drawn but not recorded, so the threads still advance.
                            makeEglCurrent();
                            drawScene();
                            return;
                        }
                        // drawScene must sit between prepareDraw and endFrame to reach the
                        // encoder; makeEglCurrent afterwards returns drawing to the display.
                        videoEncoder.setMatrix(modelMatrix);
                        videoEncoder.prepareDraw();
                        drawScene();
                        videoEncoder.endFrame();
                        makeEglCurrent();
                    }
                }
            } else if(mode == 40405060) {
                // In mode 40405060 frames go straight to the screen, with no encoder and no
                // end-of-loop check.
                drawScene();
            }
        }
    }

    private void drawScene() {
        // The white clear happens even when the checks below return early, so an unready frame
        // shows white.
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if(tempFilter == null || videoFilters == null) {
            return;
        }
        if(tempThread != null && sourceThreads != null && videoFilters.size() == sourceThreads.size()) {

        } else {
            return;
        }

        ImageVO frontImage = tempThread.peekFrame();
        ImageVO backImage = tempThread.peekNextFrame();
        if(frontImage == null || backImage == null){
            return;
        }
        nowFrameCount = frontImage.getTimestamp();
        Log.d("onDraw","mNowFrameCount = "+nowFrameCount);

        // Timestamps of 250 or more read frame 0's layers; a timestamp of 260, for example, uses
        // frameInfos.get(0). frameInfos must still hold an entry for every smaller timestamp.
        if(nowFrameCount >= 250){
            nowFrameCount = 0;
            Log.d("onDraw","归零");
        }
        List<FrameInfo> frameInfoList = frameInfos.get(nowFrameCount);

        // 先绘制下面的，视频在模板下面
            for (int i = 0; i < sourceThreads.size(); i++) {
                // Each source thread's frame goes to the filter whose getFilterType equals the
                // thread's id; taking the frame and calling idle are paired, and the front
                // template image is given to the filter as its mask.
                SourceThread sourceThread = sourceThreads.get(i);
                for(int j = 0; j < videoFilters.size(); j++) {
                    PuzzleVideosFilter filter = videoFilters.get(j);
                    if(filter.getFilterType() == sourceThread.getId()) {
                        filter.setImageInfo(sourceThread.takeFrame());
                        sourceThread.idle();

                        filter.setMaskInfo(frontImage);
                    }
                }
            }
        // Counts video layers from the end of the list, so the n-th type-0 layer from the end uses
        // filter n. Zero-alpha layers still use up a slot: with layers A, T, B (alpha 0), C, C
        // uses filter 0, B is skipped, and A uses filter 2. Null and non-video layers take no
        // slot.
        int videoNumber = 0;
        for (int i = frameInfoList.size() - 1; i >= 0 ; i--) {
            FrameInfo frameInfo = frameInfoList.get(i);
            if(frameInfo == null || frameInfo.getFrameType() != 0){
                continue;
            }

            if(frameInfo.getIntAlpha() == 0) {
                videoNumber++;
                continue;
            }
            // 以四个顶点中最小的 x、y 为起点，按宽高重建矩形顶点
            if(frameInfo.getVertexPots() != null && frameInfo.getVertexPots().length == 8){
                float x = frameInfo.getVertexPots()[0];
                float y = frameInfo.getVertexPots()[1];

                for (int j = 2; j < 8; j++) {
                    if(j % 2 == 0){
                        if(frameInfo.getVertexPots()[j]< x){
                            x = frameInfo.getVertexPots()[j];
                        }
                    }else {
                        if(frameInfo.getVertexPots()[j]< y){
                            y = frameInfo.getVertexPots()[j];
                        }
                    }
                }
                float w = frameInfo.getWidth()*2f;
                float h = frameInfo.getHeight()*2f;
                float[] pos = new float[] { x,y,x,y+h,x+w,y+h,x+w,y};

                frameInfo.setVertexPots(pos);
            }
            videoFilters.get(videoNumber)
                    .setMatrix(projectionMatrix)
                    .setFrameInfo(frameInfo)
                    .prepareFrame()
                    .draw();
            videoNumber++;
        }
        // Source threads are woken only after their frames have been drawn, so they can produce
        // the next ones.
        for (int i = 0; i < sourceThreads.size(); i++) {
            SourceThread sourceThread = sourceThreads.get(i);
            sourceThread.wakeUp();
        }

        // Drawn after the videos so the template covers them; the template thread is then advanced
        // and woken for the next frame.
        tempFilter.setFrontImage(frontImage)
                .setBackImage(backImage)
                .loadImages()
                .setMatrix(projectionMatrix)
                .draw();
        tempThread.advance();
        tempThread.wakeUp();

        // Text bitmap i is drawn on every type-1 layer whose layer id matches text info i; hidden
        // layers with alpha 0 are skipped.
        if(textBitmaps != null && textBitmaps.size() > 0 && frameTextInfos != null && frameTextInfos.size() > 0 && textFilter != null){
            for (int i = 0; i < frameTextInfos.size(); i++) {
                FrameTextInfo frameTextInfo = frameTextInfos.get(i);
                for (int j = 0; j < frameInfoList.size(); j++) {
                    if(frameTextInfo.getLayerId() == frameInfoList.get(j).getLayerId()&&frameInfoList.get(j).getFrameType()==1){
                        if(frameInfoList.get(j).getIntAlpha() == 0){
                            continue;
                        }
                        textFilter.setMatrix(projectionMatrix)
                                .setBitmap(textBitmaps.get(i))
                                .setFrameInfo(frameInfoList.get(j))
                                .draw();
                    }
                }
            }
        }

        // The single watermark bitmap is drawn on every visible type-2 layer of the current frame.
        if(watermarkBitmaps != null && watermarkFilter != null){
            for (int j = 0; j < frameInfoList.size(); j++) {
                if(frameInfoList.get(j).getFrameType()==2){
                    if(frameInfoList.get(j).getIntAlpha() == 0){
                        continue;
                    }
                    watermarkFilter.setMatrix(projectionMatrix)
                            .setBitmap(watermarkBitmaps)
                            .setFrameInfo(frameInfoList.get(j))
                            .draw();
                }
            }
        }
    }

    @Override
    protected void onRecordStart() {
        // Background music plays in a loop from mixMusicPath while recording.
        musicPlayer = new MusicPlayer(context);
        musicPlayer.setPlayMode(428356)
                .setPath(mixVideoInfo.mixMusicPath)
                .setLoop(true)
                .start();
    }

    @Override
    protected void onRecordEnd() {
        // An .aac soundtrack is combined with the recorded file into a new timestamped mp4 under
        // savePath, and the listener receives the raw recording path. Otherwise the recording
        // itself becomes the saved video and the listener receives null.
        if(mixVideoInfo.mixMusicPath != null && mixVideoInfo.mixMusicPath.endsWith(".aac")) {
            String videoSavePath = savePath + "JaneVideo_" + System.currentTimeMillis() + ".mp4";
            NativeUtils.muxerMp4(outputPath, mixVideoInfo.mixMusicPath, videoSavePath, 30);
            mixVideoInfo.videoSavePath = videoSavePath;
            if(requestListener != null) requestListener.onError(outputPath);
        } else {
            mixVideoInfo.videoSavePath = outputPath;
            if(requestListener != null) requestListener.onError(null);
        }
    }

    public void finishRecording() {
        muxer.stopRecording();
    }

    /**
     * Passes false to setPaused on each source and template thread and stops the music. The loop
     * runs over videoFilters.size(), so sourceThreads must have at least that many entries.
     */
    public void pause() {
        if(sourceThreads != null && videoFilters != null) {
            for (int i = 0; i < videoFilters.size(); i++) {
                SourceThread sourceThread = sourceThreads.get(i);
                sourceThread.setPaused(false);
            }
        }
        if(tempThread != null) {
            tempThread.setPaused(false);
        }

        if(musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Passes true to setPaused and wakes each thread so one that is waiting can continue; the
     * music is stopped and restarted from its path rather than continued.
     */
    public void resume() {
        if(sourceThreads != null && videoFilters != null) {
            for (int i = 0; i < videoFilters.size(); i++) {
                SourceThread sourceThread = sourceThreads.get(i);
                sourceThread.setPaused(true);
                sourceThread.wakeUp();
            }
        }
        if(tempThread != null) {
            tempThread.setPaused(true);
            tempThread.wakeUp();
        }

        if(musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.setPlayMode(428356)
                    .setPath(mixVideoInfo.mixMusicPath)
                    .setLoop(true)
                    .start();
        }
    }

    @Override
    public void releaseListener() {
        // isRunning is cleared first so that no further frame is drawn during teardown. The
        // threads are told to stop and then woken, so any that are waiting can see the flag; text
        // bitmaps are recycled only if they are still live.
        isRunning = false;
        super.releaseListener();
        if(videoFilters != null) {
            for (int i = 0; i < videoFilters.size(); i++) {
                PuzzleVideosFilter puzzleVideosFilter = videoFilters.get(i);
                puzzleVideosFilter.release();
            }
        }

        if(sourceThreads != null) {
            for (int i = 0; i < sourceThreads.size(); i++) {
                sourceThreads.get(i).setRunning(false);
                sourceThreads.get(i).wakeUp();
            }
        }
        if(tempFilter != null){
            tempFilter.releaseProgram();
        }

        if(tempThread != null) {
            tempThread.setRunning(false);
            tempThread.wakeUp();
        }
        if(textBitmaps != null){
            for (int i = 0; i < textBitmaps.size(); i++) {
                if(textBitmaps.get(i) != null && !textBitmaps.get(i).isRecycled()){
                    textBitmaps.get(i).recycle();
                }
            }
        }
        if(musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Callback given to each SourceThread; the renderer counts its calls to decide when to start
     * the template thread.
     */
    public interface IShaQiMa {
        void onSourceFinished();
    }
}
