/*
 * Shows an OpenGL preview of up to six photos laid out by a template, redrawing at a throttled
 * pace. loadPhotos fills six path slots by cycling the given paths, decodes them (PNG files are
 * re-encoded through a temporary JPEG), reads the template's frame lists from assets and hands
 * both to CutImageRender. The view registers itself as the renderer's CutRequestListener, so each
 * throttleRender call posts one delayed requestRender on the main thread. readyToRender makes sure
 * only one such post is pending at a time. setCanRun switches the renderer on or off and reports
 * the result through the pause/play callback.
 */
package cn.garmevio.jane.pagepuzzle.video.cutphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import cn.garmevio.jane.common.util.BitmapUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.openGl.BaseSurfaceView;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewView extends BaseSurfaceView implements CutRequestListener {
    private CutImageRender renderer;
    /** 重绘时间间隔 */
    private Long frameIntervalMs = 40L;
    /**
     * Main-looper handler, so delayed redraws run on the UI thread whatever thread calls
     * throttleRender.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /** 是否可以继续预览 */
    private boolean canContinue = true;

    /** 存储生成预览图所需的路径 */
    private String[] photoPaths = new String[6];
    /** 实际存储照片的数量 */
    private int photoCount = 0;

    /** 是否能接受重绘 */
    private boolean readyToRender = true;

    private String templatePath;
    private int viewWidth;
    private int viewHeight;

    /**
     * The sizes are stored before initRenderer runs here, because CutImageRender is created with
     * them.
     */
    public PhotoPreviewView(Context context, int viewWidth, int viewHeight) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        initRenderer();
    }

    public boolean getCanContinue() {
        return canContinue;
    }

    public void setCanContinue(boolean canContinue) {
        this.canContinue = canContinue;
    }

    @Override
    protected void initRenderer() {
        renderer = new CutImageRender(getContext(), viewWidth, viewHeight);
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called, which loadPhotos and throttleRender
        // do.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

    }

    @Override
    protected void initEglContext() {
        setEGLContextClientVersion(2);//使用OpenGL ES2.0
    }

    public void loadPhotos(String[] imgPaths, String template) {
        // Removing the pending redraw below would otherwise leave readyToRender false for good, so
        // the flag is reset together with it.
        readyToRender = true;
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        // imgPaths may hold at most six entries, the length of photoPaths. Longer arrays throw
        // here.
        photoCount = imgPaths.length;
        for (int i = 0; i < imgPaths.length; i++){
            photoPaths[i] = imgPaths[i];
        }
        templatePath = template;
        List<Bitmap> photos = getPhotoBitmap();
        // The renderer gets this view as its listener so that it can call throttleRender back.
        this.renderer.setRequestListener(this);

        // One list of FrameInfo per entry, read from the app's assets at the template path.
        List<List<FrameInfo>> frames = MixVideoHelper.readFrameInfos(this.context.getAssets(), templatePath);
        this.renderer.setFrames(photos, frames);
        requestRender();
    }

    @Override
    public synchronized void throttleRender(long costTime) {
        if (readyToRender) {
            readyToRender = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestRender();
                    readyToRender = true;
                }
            }, Math.max(frameIntervalMs - costTime, 0));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public void setOnPausePlayCallback(OnPauseOrPlayCallback onPausePlayCallback) {
        this.playCallback = onPausePlayCallback;
    }

    private OnPauseOrPlayCallback playCallback;

    public interface OnPauseOrPlayCallback {
        void onPause();
        void onPlay();
    }

    /**
     * Pads the path slots to six, then decodes each one in slot order, giving one bitmap per
     * decodable slot.
     */
    private List<Bitmap> getPhotoBitmap() {
        List<Bitmap> photoBitmaps = null;

        if (photoPaths == null || photoPaths.length == 0) {
            return photoBitmaps;
        }

        // 照片不足6张时循环复用已有的路径
        for (int i = photoCount, j = 0; i < 6; ++i, j++) {
            // j trails i and only restarts when it meets i, so each slot copies an already filled
            // one. Two paths a,b give a,b,a,b,a,b, and four give a,b,c,d,a,b.
            if (j == i) {
                j = 0;
            }
            photoPaths[i] = photoPaths[j];
        }

        photoBitmaps = new ArrayList<Bitmap>();
        // Slots that fail to decode are skipped, so the list can hold fewer than six bitmaps.
        for (int i = 0; i < photoPaths.length; i++) {
            Bitmap bitmap = BitmapFactory
                    .decodeFile(photoPaths[i]);

            if (bitmap != null && !bitmap.isRecycled()) {
                // An extension containing "png" in either all-lower or all-upper case counts as
                // PNG.
                if (FileUtils.getExtension(photoPaths[i])
                        .contains("png") ||
                        FileUtils.getExtension(photoPaths[i])
                                .contains("PNG")) {

                    // Every PNG goes through the same temporary file, which is overwritten each
                    // time and read back at once.
                    BitmapUtils
                            .saveBitmap(
                                    bitmap,
                                    FileUtils.getRootPath()
                                            + "ExampleApp/appdata/" + File.separator
                                            + "tmp.jpg");
                    Bitmap newBitmap = BitmapFactory
                            .decodeFile(FileUtils.getRootPath()
                                    + "ExampleApp/appdata/" + File.separator
                                    + "tmp.jpg");
                    // If the JPEG cannot be read back, the bitmap decoded from the original file
                    // is kept.
                    if (newBitmap != null && !newBitmap.isRecycled()) {
                        bitmap = newBitmap;
                    }
                }
                photoBitmaps.add(bitmap);
            }
        }

        return photoBitmaps;
    }

    /**
     * Only hands the call to the renderer; the handler's pending posts are left as they are.
     */
    public void release() {
        if (renderer != null) {
            renderer.releaseListener();
        }
    }

    /**
     * The callback is chosen from the renderer's own isReady after the change, not from canRun.
     */
    public void setCanRun(boolean canRun) {
        renderer.setReady(canRun);
        if (playCallback != null) {
            if (renderer.isReady()) {
                playCallback.onPlay();
            } else {
                playCallback.onPause();
            }
        }
    }
}
