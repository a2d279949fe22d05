/*
 * Full-screen page that shows a gallery of template thumbnails for one business key and opens the
 * photo picker when one is tapped. After construction, setData loads the previews for the key,
 * keeps only those whose thumbnail exists on disk, reports show statistics and feeds the gallery.
 * A tap maps the gallery index to a preview through its tracking id. Photo templates open the
 * picker directly. Video templates open from local storage, or after a download overlay whose
 * callback reuses the stored loadingPreview. The close button slides the page down, then triggers
 * the activity's back press.
 */
package cn.garmevio.business.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.business.video.BusinessVideoLoadingPage;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.puzzle.TextTempInfo;
import cn.garmevio.statistics.TongJi;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class BusinessPage extends RelativeLayout implements IPage {
    private Context context;

    /**
     * Business key from setData; used for the statistics lookups, the download page and the local
     * template path.
     */
    private String templateKey;
    /**
     * Chooses the photo or video branch on tap and is passed on to the picker.
     */
    private boolean videoMode;

    private Drawable background;

    private RelativeLayout container;

    private PageGalleryView gallery;
    private ImageButton closeButton;
    private List<TemplatePreview> previews;
    /** The preview whose video template the loading popup is downloading. */
    private TemplatePreview loadingPreview;
    /**
     * Keys are consecutive gallery indexes assigned in setData, so the index reported by the
     * gallery looks up its image data here.
     */
    private HashMap<Integer, PageImageData> imageDataMap;

    /**
     * Starts at construction time, so taps within the first second after the page is created are
     * also ignored.
     */
    long lastClickTime=System.currentTimeMillis();

    public BusinessPage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container = new RelativeLayout(context);
        addView(container, lp);

        gallery = new PageGalleryView(context);
        gallery.setOnTouchListener(touchListener);
        container.addView(gallery, lp);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (Utils.getScreenHeight() * 0.04f);
        closeButton = new ImageButton(context);
        closeButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
        closeButton.setOnClickListener(closeClickListener);
        container.addView(closeButton, lp);
    }

    /**
     * Each tap resolves index, then tracking id, then preview, and branches on videoMode and on
     * whether the template is remote or local.
     */
    private PageGalleryView.OnTouchWhichListener touchListener = new PageGalleryView.OnTouchWhichListener() {
        @Override
        public void onTouchWhich(int which, float pointX, float pointY, float w, float h) {

            gallery.onItemClicked();

            PageImageData item=imageDataMap.get(which);
            if(item!=null){

                // ignore clicks that follow the previous one within a second
                if(System.currentTimeMillis()-lastClickTime>1000){
                    final String file_tracking_id = item.getFileTrackingId();
                    if (file_tracking_id != null) {
                        // The debounce clock is only reset when the tapped item has a tracking id.
                        lastClickTime=System.currentTimeMillis();
                        final TemplatePreview preview = findPreview(file_tracking_id);
                        if (preview != null) {
                            if(!videoMode){
                                // The Handler is bound to the current thread's looper, so the
                                // picker opens after this touch callback has returned.
                                Handler handler  =new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Photo templates need no download, so both flags are
                                        // cleared before the picker reads the preview.
                                        preview.setNeedDown(false);
                                        preview.setIsAssert(false);
                                        PLog.log("BusinessPage","templatePreview --> " + preview.toString());
                                        MainActivity.instance.openPhotoPicker(preview, videoMode, 16730371);
                                    }
                                });
                            }else{
                                // Uses the first resource's info as the template location; with no
                                // resources this is "", which falls to the local branch and then
                                // does nothing.
                                String tpj_path = preview.getRes_arrList() != null && preview.getRes_arrList().size() > 0 ? preview.getRes_arrList().get(0).getInfo() : "";

                                boolean isNet = tpj_path.contains("http");
                                if(isNet){
                                    //判断网络是否可用
                                    boolean isNetConnect = NetWorkUtils.isNetworkAvailable(getContext());
                                    if(isNetConnect){
                                        // The gallery stays paused while the overlay downloads;
                                        // onError resumes it.
                                        gallery.pauseForLoading();
                                        // Stored because the download callback receives only
                                        // paths, not the preview.
                                        loadingPreview = preview;
                                        BusinessVideoLoadingPage loadPage = new BusinessVideoLoadingPage(context);
                                        loadPage.setDownCallback(downloadCallback);
                                        loadPage.setEffect(preview,templateKey,pointX, pointY, w, h);
                                        MainActivity.instance.showOverlay(loadPage);
                                    }else{
                                        Toast.makeText(getContext(),"无网络连接，无法下载！",250).show();
                                    }
                                }else{
                                    String vTemplatePath = "";
                                    if(preview.getRes_arrList()!=null && preview.getRes_arrList().size()>0){
                                        // Local templates live under the SD card business folder,
                                        // in the templateKey folder and then the tracking-id
                                        // folder, followed by the resource file name.
                                        vTemplatePath = FileUtils.getSdcardPath() + "PocoJane/appdata/Business/"+ templateKey + File.separator
                                                + preview.getFile_tracking_id() + File.separator + preview.getRes_arrList().get(0).getInfo();
                                        openVideoTemplate(preview, vTemplatePath);
                                    }
                                }

                            }
                        }
                    }
                }else {
                    PLog.log("DTN", "点击两次");
                }
            }
        }
    };

    /**
     * Receives the outcome of the overlay started in the tap handler; both paths close that
     * overlay first.
     */
    private BusinessVideoLoadingPage.DownLoaderCallBack  downloadCallback =new BusinessVideoLoadingPage.DownLoaderCallBack() {
        @Override
        public void onSuccess(String dir, String vMp4Path) {
            MainActivity.instance.closeActiveOverlay();

            PLog.log("LoadingPage","busyKey=>"+dir);
            PLog.log("LoadingPage","vTemplatePath=>"+vMp4Path);

            // Opens the preview remembered when the download started, using the downloaded file
            // path.
            openVideoTemplate(loadingPreview, vMp4Path);
        }

        @Override
        public void onError(Throwable e, int errorNo, String strMsg) {
            MainActivity.instance.closeActiveOverlay();
            // Resetting and resuming the gallery lets further taps be handled after a failed
            // download.
            gallery.resetState();
            gallery.resumeAfterLoading();
            PLog.log("LoadingPage","errorNo=>"+errorNo);
            PLog.log("LoadingPage","strMsg=>"+strMsg);
        }
    };

    /** The picker reads the template's style file from styleJsonPath + res_arr[0].info. */
    private void openVideoTemplate(TemplatePreview preview, String templatePath) {
        // The style path is the template file's directory with a trailing separator, e.g.
        // "/x/y/t.mp4" gives "/x/y/".
        preview.setStyleJsonPath(new File(templatePath).getParent() + File.separator);
        preview.setDownedSuccess(true);
        MainActivity.instance.openPhotoPicker(preview, videoMode, 16730371);
    }

    private OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                exitWithAnimation();
            }
        }
    };

    /**
     * Must run before taps are handled, because it fills previews and imageDataMap; imageDataMap
     * stays null when the key has no previews.
     */
    @SuppressLint("UseSparseArrays") public void setData(Drawable background, final String key,boolean videoMode) {
        this.templateKey = key;
        this.videoMode=videoMode;
        previews = BusinessResource.getInstance(getContext()).getTemplatePreviews(key);
        if (previews != null) {
            imageDataMap = new HashMap<>();
        }

        int count = 0;
        // Only previews whose thumbnail file exists get a key. For example, thumbnails [present,
        // missing, present] give keys 0 and 1, mapped to previews 0 and 2.
        for (int i = 0; previews != null && i < previews.size(); i++) {
            TemplatePreview templatePreview = previews.get(i);
            String thumb_120 = templatePreview.getThumb_120();

            if(FileUtils.isFileExist(thumb_120)){
                // The tracking id stored here is what the tap handler later passes to findPreview.
                imageDataMap.put(count,new PageImageData(thumb_120, templatePreview.getFile_tracking_id(),false, null, null));
                count++;
            }
        }
        //背景图
        if (background != null) {
            this.background = background;
            setBackgroundDrawable(background);
        }

        Log.i("bbb","imgs.size:"+(imageDataMap != null ? imageDataMap.size() : 0));

        // Statistics are sent and the gallery is filled only when at least one thumbnail was
        // found.
        if(imageDataMap!=null && imageDataMap.size()!=0){
            reportStatistics();
            gallery.setPageData(background, imageDataMap, 0);
        }
        // Set on every call, even when no thumbnail was available.
        TextTempInfo.businessPageShown=true;
    }

    //商业统计上报
    private void reportStatistics() {
        // Both the show-tracking and the track-show values for the key are sent through
        // sendTongJi, which chooses the reporting channel.
        String tjShow =  BusinessResource.getInstance(getContext()).getTjShow(templateKey);
        PLog.log("LLLLL", "商业主页统计TjShow" + tjShow);
        sendTongJi(tjShow);

        String trackShow =   BusinessResource.getInstance(getContext()).getTrackShow(templateKey);
        PLog.log("LLLLL", "商业主页统计TrackShow" + trackShow);
        sendTongJi(trackShow);
    }

    /**
     * Null or empty values are skipped; values containing "http" are requested as URLs, and
     * anything else is reported as an event name.
     */
    private void sendTongJi(String url){
        if(url != null && url.length()>0 && !url.equals("")){
            if(url.contains("http")){
                TongJi.reportUrl(url); //http请求
            }else{
                TongJi.reportEvent(url);
            }
        }
    }

    /**
     * Linear search by tracking id; returns the matching preview, and null when setData found no
     * previews. The key must be non-null, because equals is called on it.
     */
    public TemplatePreview findPreview(String key) {
        if (previews != null) {
            TemplatePreview preview = null;
            for (int i = 0; i < previews.size(); i++) {
                preview = previews.get(i);
                if (key.equals(preview.getFile_tracking_id())) {
                    return preview;
                }
            }
            return preview;
        }

        return null;
    }

    /**
     * Slides the container down by the full screen height in 100 ms, then leaves the page.
     */
    public void exitWithAnimation() {
        Animation aniGroup = new AnimationSet(true);
        Animation ani = new TranslateAnimation(0, 0, 0, Utils.screenHeight);
        ((TranslateAnimation) ani).setInterpolator(new LinearInterpolator());
        ani.setDuration(100);
        ((AnimationSet) aniGroup).addAnimation(ani);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exiting = true;

                // Posting defers the back press until after the animation callback returns,
                // instead of running it inside it.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.onBackPressed();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation p1) {
            }
        });
        container.startAnimation(aniGroup);
    }

    private boolean exiting = false;

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        //回收图片
        setBackgroundDrawable(null);
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        // Releases the gallery's resources when the hosting activity is destroyed.
        if (gallery!= null){
            gallery.release();
        }
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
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
}
