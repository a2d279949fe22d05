/*
 * Shows an ad banner on the save pages, picking either a GIF view or a width-scaled image view by
 * file extension. initViews first shows any cached ad from MainAdSingleton, then a background
 * thread asks ActualTimeAdData for a live ad. If the live ad's image file name matches the cached
 * picture, only the click link and monitor lists are replaced and the show monitors are sent;
 * otherwise its image is downloaded and shown. Results return through a Handler to the thread that
 * built the view, and are applied only while the active page is SavePage or SaveVideoPage.
 * Clicking the banner logs an event and opens the click link.
 */
package cn.garmevio.savepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.adsense.actualtime.ActualTimeAdData;
import cn.garmevio.adsense.entity.MainAdInformation;
import cn.garmevio.adsense.mainad.MainAdSingleton;
import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.gif.GifView;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jsonBean.AtAdBean;
import cn.garmevio.statistics.TongJi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveAdvBar  extends RelativeLayout {
    private GifView gifView = null;
    private SaveScaleImgView imageView = null;

    /**
     * Told true when a banner image is shown and false when there is nothing to show.
     */
    interface AdViewCallBack {
        void onAdStateChanged(boolean isShown);
    }
    /**
     * Static, so shared by every instance; getLocalData leaves it true on every path.
     */
    public static boolean adShown = false;
    public AdViewCallBack callBack = null;
    private String clickUrl = null;                 // 广告点击跳转链接
    private List<String> clickMonitors;
    private List<String> showMonitors;
    private String picturePath = null;              // 广告图片路径
    private static final int LOCAL_AD_MSG = 11;  // 本地数据
    private static final int NET_AD_MSG = 22;  // 网络数据

    /**
     * The Handler binds to the looper of the thread that creates the bar, so messages from the
     * worker thread in getNetData are handled there and may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                // The cached image is already on screen, so only the link and monitors change.
                case LOCAL_AD_MSG:
                    if(MainActivity.instance.getActivePage() instanceof SavePage
                            || MainActivity.instance.getActivePage() instanceof SaveVideoPage) {  // 照片和视频保存页
                        Bundle bunlde = msg.getData();
                        clickUrl = bunlde.getString("clickUrl");
                        clickMonitors = bunlde.getStringArrayList("clickMonitor");
                        showMonitors = bunlde.getStringArrayList("showMonitor");
                        StatisticsMonitor.sendMonitors(showMonitors);
                    }
                    break;

                case NET_AD_MSG:
                    if(MainActivity.instance.getActivePage() instanceof SavePage
                            || MainActivity.instance.getActivePage() instanceof SaveVideoPage) {  // 照片和视频保存页
                        Bundle bunlde = msg.getData();
                        // A new image path; showAd decodes it and reports the show.
                        picturePath = bunlde.getString("newPicPath");
                        clickUrl = bunlde.getString("clickUrl");
                        clickMonitors = bunlde.getStringArrayList("clickMonitor");
                        showMonitors = bunlde.getStringArrayList("showMonitor");
                        showAd();
                    }
                    break;
            }
            return false;
        }
    });

    private Context context;
    /**
     * This constructor does not call initViews, so no child views are created and no ad is loaded;
     * the XML constructors do both.
     */
    public SaveAdvBar(Context context) {
        super(context);
        this.context = context;
    }

    public SaveAdvBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SaveAdvBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public void setOnCallBackListener(AdViewCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The GIF view is told the bar's new size so it scales to fit it; a zero size is skipped.
        if(w > 0 && h > 0 && gifView != null) {
            gifView.setShowDimension(w, h);
            gifView.requestLayout();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Both children start hidden in the same width-matching slot, and showAd makes one visible.
     * When this runs from an XML constructor, setOnCallBackListener cannot have been called yet,
     * so the callbacks in getLocalData find callBack null.
     */
    public void initViews(){
        LayoutParams generalLay = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        gifView = new GifView(getContext());
        addView(gifView,generalLay);
        gifView.setVisibility(GONE);
        gifView.setScaleType(2);

        LayoutParams generalLay1 = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        imageView = new SaveScaleImgView(getContext());
        addView(imageView,generalLay1);
        imageView.setVisibility(GONE);

        // The whole bar is the click target, not the child views.
        setOnClickListener(clickListener);
        getLocalData();
        getNetData();
    }

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click is counted, even when there is no link to open.
            TongJi.godpolicy.trackClickById(R.string.保存_保存页_保存至本地分享页_保存至本地_点击底部banner,context);
            if(!TextUtils.isEmpty(clickUrl)) {
                ProtocolJumpAssist.handleProtocolUrl(clickUrl);
            }
        }
    };


    /**
     * 获取本地缓存的广告内容
     */
    private void getLocalData() {
        // Both are reset, so a missing cached ad leaves the banner with no picture and no link.
        picturePath = null;
        clickUrl = null;
        MainAdInformation adInfo=MainAdSingleton.getInstance().getShareAd();
        if(adInfo!=null) {
            // The picture path is kept only if the file exists; the link and monitors are kept
            // either way.
            if(new File(adInfo.getPicturePath()).exists())
            {
                picturePath=adInfo.getPicturePath();
            }
            clickUrl = adInfo.getClickUrl();
            clickMonitors = adInfo.getClickMonitor();
            showMonitors = adInfo.getShowMonitor();
        }

        if(!TextUtils.isEmpty(picturePath)) {
            if(new File(picturePath).exists()) {
                showAd();
            } else {
                adShown = false;
                if(callBack != null)
                    callBack.onAdStateChanged(false);
            }
        } else {
            imageView.setVisibility(GONE);
            if(callBack != null)
                callBack.onAdStateChanged(false);
        }

        // Whatever branch ran, adShown ends true here, including the branch that just set it
        // false.
        if(!adShown)
            adShown = true;
    }

    /**
     * 获取网络广告
     */
    private void getNetData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the result is passed back only through handler messages.
                AtAdBean atAdBean = ActualTimeAdData.getInstance().getShareAd();
                if(atAdBean!=null) {
                    String fileName = ActualTimeAdData.getInstance().getFileName(picturePath);
                    String picName = ActualTimeAdData.getInstance().getImageFileName(atAdBean.getPic());
                    // If either file name is empty, no message is sent and the cached ad stays as
                    // it is.
                    if(!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(picName)) {
                        // Equal names mean the cached image is current, so nothing is downloaded.
                        if(fileName.equals(picName)) {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("clickUrl", atAdBean.getClickUrl());
                            bundle.putStringArrayList("clickMonitor", (ArrayList<String>) atAdBean.getClickMonitor());
                            bundle.putStringArrayList("showMonitor", (ArrayList<String>) atAdBean.getShowMonitor());
                            msg.what = LOCAL_AD_MSG;
                            msg.setData(bundle);
                            msg.sendToTarget();
                        } else {
                            // The download runs on this worker thread; the returned path goes to
                            // the handler as newPicPath.
                            String newPicPath = ActualTimeAdData.getInstance().downloadImage(atAdBean, ActualTimeAdData.getInstance().shareDir);
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("newPicPath", newPicPath);
                            bundle.putString("clickUrl", atAdBean.getClickUrl());
                            bundle.putStringArrayList("clickMonitor", (ArrayList<String>) atAdBean.getClickMonitor());
                            bundle.putStringArrayList("showMonitor", (ArrayList<String>) atAdBean.getShowMonitor());
                            msg.what = NET_AD_MSG;
                            msg.setData(bundle);
                            msg.sendToTarget();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * 显示广告条
     */
    private void showAd() {
        // A null path does nothing and makes no callback.
        if(picturePath != null) {
            try {
                // Only a .gif or .GIF ending selects the GIF view; any other path, including other
                // casings, is decoded as a still image.
                if(picturePath.endsWith(".gif")||picturePath.endsWith(".GIF")) {
                    gifView.setGifImage(picturePath);
                    gifView.setVisibility(VISIBLE);
                    imageView.setVisibility(GONE);
                    // The old image is detached so the hidden image view no longer holds it.
                    imageView.setImageBitmap(null);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                    if(bitmap != null && !bitmap.isRecycled()) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(VISIBLE);
                        gifView.setVisibility(GONE);
                    } else {
                        // If decoding yields no bitmap, the visible view is left unchanged and no
                        // callback or show monitors are sent.
                        return;
                    }
                }
                // The callback and show monitors follow only a successful switch of views; an
                // exception from either branch skips both.
                if(callBack != null)
                    callBack.onAdStateChanged(true);
                // 广告条展示
                StatisticsMonitor.sendMonitors(showMonitors);
            } catch (Exception e){}
        }
    }

    /**
     * Has no effect when initViews never ran, since gifView is then null.
     */
    public void pauseGif() {
        if(gifView != null)
            gifView.pause();
    }

    // 根据url类型上报url
    private void trackUrl(String url) {
        // A URL containing http anywhere counts as a web link for TongJi; any other non-empty
        // string is recorded as the current page.
        if(url != null && url.length() > 0 && !url.equals("")) {
            if(url.contains("http")) {
                TongJi.addHttpCount(url);
            } else {
                TongJi.setCurrentPage(url);
            }
        }
    }
}
