/*
 * Animates a set of still images into a picture-made video on a GL surface. It decodes
 * info.tmpImgs into bitmaps, reads frame animations from the asset at info.jsonPath, and hands
 * both to PPhotoRenderer, which draws only on request. Each frame the renderer reports complete
 * triggers a delayed requestRender, spacing frames by frameIntervalMs, which is derived from the
 * first bitmap's size. release recycles the bitmaps and detaches the renderer's listeners.
 */
package cn.garmevio.puzzleVideo.openGl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import cn.garmevio.jane.common.util.BitmapUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.constant.DirConstant;
import cn.garmevio.puzzleVideo.GLRequestListener;
import cn.garmevio.puzzleVideo.info.FrameInfo;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;
import cn.garmevio.puzzleVideo.openGl.renderer.PPhotoRenderer;
import cn.garmevio.puzzleVideo.utils.MixVideoHelper;

import com.cyretro.jane.data.utils.MediaScannerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PPhotoSurfaceView  extends  BaseSurfaceView {

    public static final int DEFAULT_FPS = 5;

    private UserVideoInfo info;
    private GLRequestListener listener;
    private PPhotoRenderer renderer;

    /**
     * Pacing state shared by the posted runnables; delayMs computed in one run is the delay used
     * for the next post.
     */
    private long lastFrameTime = 0;
    private int delayMs = 0;
    private int elapsedMs = 0;
    private boolean firstFrame = true;
    private List<Bitmap> bitmaps;
    private Handler handler = new Handler();

    /**
     * Minimum gap between rendered frames, set once from the first bitmap.
     */
    private int frameIntervalMs = 0;

    public PPhotoSurfaceView(Context context, UserVideoInfo info, GLRequestListener requestListener) {
        super(context);
        this.info = info;
        this.listener = requestListener;
        initRenderer();
    }

    /**
     * 计算帧间隔时间(ms)
     */
    private void computeFrameInterval(int width, int height) {
        // Larger images give shorter gaps, e.g. 1000x1000: 41943040/12000000 = 3.495, *1000/250 =
        // 13.98, cast to 13 ms.
        frameIntervalMs = (int)((1024f * 1024f * 4 * 10f) /(width * height * 12) * 1000 / 250f);
    }

    @Override
    protected void initRenderer() {
        // With no readable image no renderer is ever set, so the surface never draws.
        bitmaps = getPhotoBitmap();
        if(bitmaps == null || bitmaps.size() == 0) {
            return;
        }

        computeFrameInterval(bitmaps.get(0).getWidth(), bitmaps.get(0).getHeight());
        // jsonPath is normally chosen by UserVideoInfo.afterReplaceTemplateUpdateParams.
        ArrayList<List<FrameInfo>> animations = MixVideoHelper.readFrameInfos(context.getAssets(),info.jsonPath);
        renderer = new PPhotoRenderer(context, info,bitmaps, animations);
        String path = DirConstant.sdRootDir + DirConstant.puzzleMixVideoDir + File.separator;
        renderer.setSavePath(path);
        MediaScannerHelper.scanDirectory(path);

        // The caller's listener is passed on unchanged; the second one only drives frame pacing
        // and ignores errors.
        renderer.setListeners(listener, new GLRequestListener() {
            @Override
            public void onError(String path) {
            }
            @Override
            public void onComplete() {
                // Example: interval 40, first run at t=1000 sets lastFrameTime 1000; a run at 1010
                // gives elapsed 10, delay 30 and lastFrameTime 1040, and that 30 ms delays the
                // next post.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRender();

                        if(firstFrame) {
                            lastFrameTime = System.currentTimeMillis();
                            firstFrame = false;
                        } else {
                            long current = System.currentTimeMillis();
                            elapsedMs = (int)(current - lastFrameTime);

                            if(elapsedMs < frameIntervalMs) {
                                delayMs = frameIntervalMs - elapsedMs;
                            } else {
                                delayMs = 0;
                            }

                            // Stores the time the next render is expected, not when this one ran.
                            lastFrameTime = current + delayMs;
                        }
                    }
                }, delayMs);
            }
        });

        setRenderer(renderer);
        // Must follow setRenderer, since GLSurfaceView creates its render thread there; frames
        // then come only from the onComplete loop above.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Called from the BaseSurfaceView constructor, so it can use no field of this class; the
     * version must be set before setRenderer.
     */
    @Override
    protected void initEglContext() {
        // 创建OpenGLES 2.0的上下文
        setEGLContextClientVersion(2);
    }

    /**
     * @return 获取生成动效需要的图片(bitmap列表)
     */
    private List<Bitmap> getPhotoBitmap(){
        // Stays null when info is null or has no images; missing or undecodable files are skipped,
        // so the list can be shorter than tmpImgs or empty.
        List<Bitmap> bitmaps = null;
        if(info != null && info.tmpImgs.size() != 0) {
            bitmaps = new ArrayList<>();
            for(int i = 0; i < info.tmpImgs.size(); i++){
                File file = new File(info.tmpImgs.get(i));
                if (!file.exists()){
                    continue;
                }
                Bitmap bmp = BitmapFactory.decodeFile(info.tmpImgs.get(i));
                if(bmp == null || bmp.isRecycled()){
                    continue;
                }
                //防止出现png
                Bitmap tmp = null;
                // PNG images are re-encoded through one fixed jpg file, overwritten for each
                // image.
                if (FileUtils.getFileSuffix(info.tmpImgs.get(i)).contains("png") || FileUtils.getFileSuffix(info.tmpImgs.get(i)).contains("PNG") ){
                    BitmapUtils.saveBitmap(bmp,FileUtils.getSdCardPath()+ "DemoApp/appdata/" +""+ File.separator+"tmp.jpg");
                    tmp = BitmapFactory.decodeFile(FileUtils.getSdCardPath()+"DemoApp/appdata/" + File.separator + "tmp.jpg");
                }
                // Falls back to the original decode when the jpg copy could not be read.
                bitmaps.add(tmp != null && !tmp.isRecycled() ? tmp : bmp);
            }
        }

        return bitmaps;
    }


    public void release() {
        recycleBitmaps();

        if(renderer != null) {
            renderer.releaseListener();
        }
    }

    /**
     * Bitmaps are recycled but kept in the list, so they must not be drawn after release.
     */
    private void recycleBitmaps() {
        if(bitmaps != null && bitmaps.size() > 0) {
            for(int i=0; i<bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                if(bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}
