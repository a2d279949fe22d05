/*
 * Shows one picture inside a pager page. setImage sends paths ending in ".gif" or ".GIF" to a
 * GifView, sized to fit the screen, with a spinner shown until loading finishes. All other paths
 * go to a SimplePreviewV2. dispatchTouchEvent records whether a press moved more than 10 pixels,
 * but it always passes the event on to the children. clearAll frees the SimplePreviewV2 content.
 */
package cn.garmevio.photopicker.previewviewpager;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.garmevio.ImageBrowserPage.SimplePreviewV2;
import cn.garmevio.gif.GifView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.util.Utils;

/**
 * 对ViewPage 中的图片或者视频的封面相册预览界面的装饰
 * */
public class PreviewImageView extends RelativeLayout {

    private GifView gifView;
    private RelativeLayout layoutPage;
    private ProgressBar progressBar;
    private SimplePreviewV2 mPreview;
    private OnPreviewPagerBtnClickListener dragDirectListener;
    private String TAG = "PreviewImageView";

    private Context mContext;

    /**
     * Taken from the static MainActivity.instance rather than from the constructor's context.
     */
    private Activity mAct;

    /* 点击事件相关初始化参数： */
    private float x_down = 0;
    /**
     * The press position and moveFlag are reset on every ACTION_DOWN, so each gesture starts
     * unmoved.
     */
    private float y_down = 0;
    private boolean moveFlag;
    /**
     * Created on the thread that builds the view; the GIF load callback posts through it to hide
     * the spinner.
     */
    Handler handler = new Handler();

    public PreviewImageView(Context context) {
        super(context);
        mContext = context;
        mAct = MainActivity.instance;
        initViews();
    }

    private void initViews() {

        // Layers from bottom to top: the static preview, the GIF view, then the spinner.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutPage = new RelativeLayout(mContext);
        addView(layoutPage, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mPreview = new SimplePreviewV2(mContext);
        layoutPage.addView(mPreview, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        gifView = new GifView(mContext);
        // Default GIF box of 280x400 scaled pixels, kept for GIFs 250 pixels wide or narrower.
        gifView.setShowDimension(Utils.getRealPixel(280), Utils.getRealPixel(400));
        gifView.setScaleType(2);
        layoutPage.addView(gifView, layoutParams);
        gifView.setVisibility(GONE);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        progressBar = new ProgressBar(mContext);
        layoutPage.addView(progressBar, layoutParams);
        progressBar.setVisibility(GONE);
    }

    /**
     * 记录按下的位置并判断是否发生移动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        final float x = ev.getX();
        final float y = ev.getY();
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Either axis past 10 pixels counts as a move. For example, down at (100,100) and
                // then a move to (105,112) gives dy = 12, so moveFlag becomes true.
                if(Math.abs(x-x_down)>10||Math.abs(y-y_down)>10){
                    moveFlag = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                x_down = x;
                y_down = y;
                moveFlag = false;
                break;
            case MotionEvent.ACTION_UP:
                if(!moveFlag){
                         //点击事件
                }
                break;

        }

        // Always delegates, so child views still receive every event whatever moveFlag is.
        return super.dispatchTouchEvent(ev);

    }

    //提供向上层提供的接口
    public void setOnHidePagerListener(OnPreviewPagerBtnClickListener dragDirectListener) {
        if (dragDirectListener != null) {
            this.dragDirectListener = dragDirectListener;
        }
    }

    /*提供向上层提供的设置图片的接口*/
    public void setImage(String path) {

        // The match is case-sensitive on these two forms only, so a name ending ".Gif" takes the
        // static-image branch.
        if (path.endsWith(".gif") || path.endsWith(".GIF")) {
                    /*获取图片尺寸*/
            BitmapFactory.Options gifOpts = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without loading pixels.
            gifOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, gifOpts);

            // GIFs 250 px wide or narrower use the default 280x400 box, as set in initViews.
            if (gifOpts.outWidth > 250) {
                int w = gifOpts.outWidth;
                int h = gifOpts.outHeight;
                // Fits the width first and then the height, each time scaling from the original
                // size with integer division. For example, a 2000x1000 GIF on a 1080-wide screen
                // becomes 1080x540.
                if (w > Utils.getScreenWidth()) {
                    w = Utils.getScreenWidth();
                    h = gifOpts.outHeight * w / gifOpts.outWidth;
                }
                if (h > Utils.getScreenHeight()) {
                    h = Utils.getScreenHeight();
                    w = gifOpts.outWidth * h / gifOpts.outHeight;
                }

                gifView.setShowDimension(w, h);
                gifView.requestLayout();
            } else {
                gifView.setShowDimension(Utils.getRealPixel(280), Utils.getRealPixel(400));
                gifView.requestLayout();
            }

            gifView.setGifImage(path);
            gifView.setVisibility(VISIBLE);
            mPreview.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            // The spinner stays visible until the GIF reports loaded, and the hide runs through
            // handler.
            gifView.setOnLoadListener(new cn.garmevio.gif.GifView.OnLoadFinishListener() {
                @Override
                public void onLoadFinish() {
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(GONE);
                        }
                    });
                }
            });

                } else {
                    // In the static branch the GIF view and spinner are hidden before the preview
                    // takes the path.
                    PLog.debug(TAG,"pic  -- "+path);
                    gifView.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                    mPreview.setVisibility(VISIBLE);
                    mPreview.setImage(path);
                }
    }

    //向上提清除所有资源的回调 接口
    public void clearAll() {
        PLog.debug("recycleBmb2", "清除ViewPage 中的 mPreview.ClearAll() ");
        if (mPreview != null) {
            mPreview.ClearAll();
        }
    }


}
