/*
 * Shows the quick-template preview of a MixVideoInfo in a PVideoSurfaceView. setData first checks
 * that every template file exists; if one is missing, it asks MainActivity to prepare templates
 * and builds nothing. initView then lays out the surface by the info's model, with a back button
 * in only one of the two handled models. Lifecycle calls forward pause and resume to the surface
 * for that model, onClose releases it, and page-start and page-end statistics bracket the page's
 * life.
 */
package cn.garmevio.puzzleVideo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzleVideo.info.MixVideoInfo;
import cn.garmevio.puzzleVideo.openGl.OpenGLStyleHelper;
import cn.garmevio.puzzleVideo.openGl.PVideoSurfaceView;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;

import java.io.File;

/**
 * 快速模板、预览界面
 */

public class PreviewVideoPage extends RelativeLayout implements IPage {

    private Context context;

    public PreviewVideoPage(Context context) {
        super(context);
        this.context = context;
        ThirdStatistics.onPageStart(context, "预览视频界面");
    }

    private PVideoSurfaceView surfaceView;
    private ImageView backButton;
    private GLRequestListener listener;

    private MixVideoInfo videoInfo;

    /**
     * Stops at the first missing template file; in that case no view is built and the page stays
     * empty.
     */
    public void setData(MixVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        boolean templatesExist = true;
        //只检查模板文件是否存在
        for (int i = 0; i < videoInfo.templatePaths.size(); i++) {
            if (!(new File(videoInfo.templatePaths.get(i)).exists())) {
                MainActivity.instance.prepareTemplateState();
                templatesExist = false;
                break;
            }
        }
        if (templatesExist) {
            initView();
        }
    }

    /**
     * Sets the listener before delegating, so initView can hand it to the surface view.
     */
    public void setData(MixVideoInfo videoInfo, GLRequestListener listener) {
        this.listener = listener;
        setData(videoInfo);
    }

    private void initView() {
        // Builds nothing unless clips, template paths and frame infos are all present and
        // non-empty.
        if (videoInfo.userVideoInfos != null && videoInfo.userVideoInfos.length > 0 && videoInfo.templatePaths != null && videoInfo.templatePaths.size() > 0 && videoInfo.framInfos != null && videoInfo.framInfos.size() > 0) {
            surfaceView = new PVideoSurfaceView(context, videoInfo, listener);
            // Model 40405060 shows a full-width preview: square when width equals height,
            // otherwise 16/9 of the screen width tall, e.g. 1920 on a 1080-pixel-wide screen,
            // centred, with a back button.
            if (videoInfo.model == 40405060) {
                setBackgroundResource(R.drawable.puzzle_bg);
                RelativeLayout.LayoutParams params;
                if (videoInfo.width == videoInfo.height) {
                    params = new RelativeLayout.LayoutParams(Utils.getScreenWidth(), Utils.getScreenWidth());
                } else {
                    // 16:9
                    int textureViewHeight = (int) (1.7777777777777777 * Utils.getScreenWidth());
                    params = new RelativeLayout.LayoutParams(Utils.getScreenWidth(), textureViewHeight);
                }


                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(surfaceView, params);
                backButton = new ImageView(context);
                backButton.setImageResource(R.drawable.preview_back_btn);
                backButton.setOnClickListener(backClickListener);
                // The button is 64 × 64 after Utils.getRealPixel, offset 32 from the left and 22
                // from the top.
                RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(64), Utils.getRealPixel(64));
                backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                backParams.setMargins(Utils.getRealPixel(32), Utils.getRealPixel(22), 0, 0);
                addView(backButton, backParams);
            } else if (videoInfo.model == 39085332) {
                // Model 39085332 attaches the surface as a 1×1 view in the top-left corner, with
                // no background or back button.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRealPixel(1), Utils.getRealPixel(1));
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addView(surfaceView, params);
            }
        }
    }

    private View.OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                // Clearing the pages is posted to the current thread's looper, so it runs after
                // this click handler returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        TongJi.trackEvent("预览返回按钮（返回编辑界面）");
                        TongJi.godpolicy.trackClickById(R.string.拼视频_拼视频主页_预览视频_预览视频_返回, context);
                        MainActivity.instance.clearAllPages();
                    }
                });

            }
        }
    };

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // The surface exists only if initView created it.
        if (surfaceView != null) {
            surfaceView.release();
        }
        ThirdStatistics.onPageEnd(context, "预览视频界面");
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Resume and pause reach the surface only for model 40405060.
        if (surfaceView != null && videoInfo.model == 40405060) {
            surfaceView.resume();
        }
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        if (surfaceView != null && videoInfo.model == 40405060) {
            surfaceView.pause();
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

    @Override
    public boolean handleBack() {
        // Back handling follows OpenGLStyleHelper.enableTexture rather than the filter flag the
        // photo page uses.
        return !OpenGLStyleHelper.enableTexture;
    }
}
