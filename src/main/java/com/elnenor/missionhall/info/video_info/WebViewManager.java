/*
 * Shows mission detail HTML in a WebView and lays a native cover image with a play button over it;
 * the button launches VideoPlayerActivity. loadMissionDetail wraps the given HTML in a bundled
 * page template and exposes WebAppInterface to the page's scripts as JSInterface. Scripts call
 * back with the video URL, which is stored and passed to ImgLoadAsyncTask to pull a frame off the
 * main thread. They also send measurements used to size and reveal the overlay. The frame is kept
 * in the static firstFrame for the player screen and cleared when the hosting MissionInfoActivity
 * reports its destruction.
 */
package com.elnenor.missionhall.info.video_info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnenor.hzbeautycommonlib.Statistics.MHStatistics.SensorsStatistics;
import com.elnenor.missionhall.Constant.KeyConstant;
import com.elnenor.missionhall.R;
import com.elnenor.missionhall.ui.activities.MissionInfoActivity;
import com.elnenor.missionhall.utils.common.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebViewManager {
    private WebView webView;
    private Context context;
    private ImageView imageView;
    private RelativeLayout wrapperLayout;
    private ImageView playButton;
    private String htmlContent;
    private String videoUrl;
    private static final String TAG = "WebViewManager";
    /**
     * Shared by all instances and read by VideoPlayerActivity. It holds the last frame that was
     * retrieved successfully until the info screen's destroy callback clears it.
     */
    public static Bitmap firstFrame;
    private float[] videoOffsetValues;

    /**
     * Each view is looked up by id inside the given layout, and a missing id leaves its field
     * null. The click listener reads videoUrl at click time. Before a script has called obtainUrl
     * it therefore sends a null extra, and VideoPlayerActivity closes with a toast.
     */
    public WebViewManager(@NonNull Context context, @NonNull RelativeLayout layout, @NonNull String htmlContent) {
        this.context = context;
        this.htmlContent = htmlContent;
        if (layout != null) {
            webView = ((WebView) layout.findViewById(R.id.webview_missioninfo));
            imageView = ((ImageView) layout.findViewById(R.id.iv));
            wrapperLayout = ((RelativeLayout) layout.findViewById(R.id.rl_wrapper));
            playButton = ((ImageView) layout.findViewById(R.id.iv_play));
            if (playButton != null && context != null) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsStatistics.trackElementClick("P210_B01_M85_P02_L1_F04");
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra(KeyConstant.video_url_info,videoUrl);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    public void loadMissionDetail() {
        // Nothing is loaded when the context or WebView is missing or the HTML is empty. In that
        // case no destroy callback is registered either.
        if (context != null && webView != null && !TextUtils.isEmpty(htmlContent)) {
            InputStream is = context.getResources().openRawResource(R.raw.mission_detail);
            if (is != null) {
                Document doc = null;
                try {
                    // The base URI here only affects relative links during parsing; the final load
                    // below passes a null base URL.
                    doc = Jsoup.parse(is, "UTF-8", "file:///android_res/raw/mission_detail.html");
                    // The given fragment is appended inside the template's wrapper element, so the
                    // template's own markup surrounds it.
                    doc.body().getElementById("webview_content_wrapper").append(htmlContent);
                    WebSettings webSettings = webView.getSettings();
                    // JavaScript must be enabled for both the autoplay call below and the
                    // JSInterface callbacks.
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setPluginState(WebSettings.PluginState.ON);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Runs each time a page finishes loading and starts playback of the
                            // first video element in the document.
                            webView.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].play(); })()");
                        }
                    });
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.addJavascriptInterface(new WebAppInterface(context), "JSInterface");
                    webView.loadDataWithBaseURL(null, doc.html(), "text/html", "utf-8", null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            ((MissionInfoActivity) context).setiInfoDestory(new MissionInfoActivity.IInfoDestory() {
                @Override
                public void onInfoDestory() {
                    firstFrame = null;
                    context = null;
                    webView = null;
                }
            });
        }
    }

    private void setVideoUrl(String url) {
        this.videoUrl = url;
    }

    /**
     * Methods marked JavascriptInterface can be called from page scripts. They run on the
     * WebView's bridge thread, not the main thread.
     */
    public class WebAppInterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void videoPlay() {
        }

        @JavascriptInterface
        public void obtainUrl(String url, String html) {
            Logger.e(TAG, "obtainUrl: html = " + html);
            Logger.e(TAG, "obtainUrl: url = " + url);
            // Both arguments must be non-empty; html is only logged. The untrimmed URL is stored
            // for the play button before retrieval starts, and only the copy given to the task is
            // trimmed.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(html)) {
                setVideoUrl(url);
                ImgLoadAsyncTask asyncTask = new ImgLoadAsyncTask();
                asyncTask.execute(url.trim());
            }
        }

        @JavascriptInterface
        public void setFirstFrameImgSize(final float[] sizes) {
            Logger.e(TAG, "setFirstFrameImgSize: " + Arrays.toString(sizes));

            // View layout may only be changed on the main thread, hence the post.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Needs at least six values, with indexes 3, 4 and 5 non-zero. Index 5 is the
                    // page width the other values are measured in, 3 and 4 are the cover's width
                    // and height, and 2 is its top offset. Example: a WebView measured at 1080 px
                    // with sizes[5] = 360 gives a scale of 3. A width of 320 and a height of 180
                    // then become 960 by 540 px, and a top of 40 becomes 120 px.
                    if (webView != null && sizes != null && sizes.length > 5 && sizes[3] != 0 && sizes[4] != 0 && sizes[5] != 0) {
                        //以webview为相对基准view
                        float scale = webView.getMeasuredWidth() / sizes[5];
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wrapperLayout.getLayoutParams();
                        params.width = (int) (sizes[3] * scale);
                        params.height = (int) (sizes[4] * scale);
                        params.topMargin = (int) (sizes[2] * scale);
                        Logger.e(TAG, "setFirstFrameImgSize: img = " + params.width + " ; height = " + params.height);
                        wrapperLayout.setLayoutParams(params);
                        wrapperLayout.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void videoOffSetValues(float[] values) {
            Logger.e(TAG, "videoOffSetValues: video offset = " + Arrays.toString(values));
            // Keeps only the latest array; each call replaces it.
            videoOffsetValues = values;
        }
    }

    /**
     * Fetches the frame in doInBackground on a worker thread and applies it in onPostExecute on
     * the main thread.
     */
    private class ImgLoadAsyncTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showFirstFrame(bitmap);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        protected Bitmap loadBitmap(String... params) {
            Bitmap bitmap = null;
            // Any failure, including a Throwable from retrieveVideoFrame, yields null.
            // showFirstFrame ignores null, so the current cover stays.
            if (!TextUtils.isEmpty(params[0])) {
                try {
                    bitmap = retrieveVideoFrame(params[0]);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            return bitmap;
        }

        protected void showFirstFrame(Bitmap bitmap) {
            if (bitmap != null) {
                // Cached before the view update so the player screen can reuse this frame as its
                // cover.
                firstFrame = bitmap;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                Logger.e(TAG, "onPostExecute: img load success");
            }
        }
    }


    /***
     * 获取指定视频的帧
     *
     * @param videoPath
     *            文件路径+文件名称
     * @throws Throwable
     */
    public static Bitmap retrieveVideoFrame(String videoPath) throws Throwable {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // From API 14 the overload that takes a header map is used with an empty map; older
            // releases use the path-only overload.
            if (Build.VERSION.SDK_INT >= 14)
                retriever.setDataSource(videoPath, new HashMap<String, String>()); // only
            // available
            // in
            // API
            // 14
            else {
                retriever.setDataSource(videoPath);
            }
            // With no time argument the retriever picks a representative frame. The finally block
            // releases the retriever on both success and failure.
            return retriever.getFrameAtTime();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Failures are rethrown as a plain Throwable carrying the original message, which
            // loadBitmap catches.
            throw new Throwable(
                    "Exception in retriveVideoFrameFromVideo(String videoPath)"
                            + ex.getMessage());
        } finally {
            if (retriever != null) {
                retriever.release();
            }
        }
    }
}
