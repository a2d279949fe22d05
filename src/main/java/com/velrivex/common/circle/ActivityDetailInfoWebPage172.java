/*
 * Shows an activity's detail HTML in a WebView that sits in a draggable vertical scroll layout
 * above a semi-transparent black mask. Dragging the page fades the mask, and a full drag calls
 * CommunityLayout.instance.onBack(). setWebPageData builds the page from a
 * CircleInfo.ActivityDetailInfo, registers a JavaScript bridge for image and link taps, and
 * chooses between the join button and a state hint. Fullscreen video is moved into a holder on the
 * activity's decor view until the WebView asks to hide it. onClose destroys the WebView, clears a
 * static WebView field by reflection and drops pending handler posts.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.serverapi.ProtocolParams;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.CustomWebview;
import com.velrivex.ctrls.VerticalScrollLayout;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.ViewOnClickAction;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ActivityDetailInfoWebPage172 extends BasePage {

    /**
     * Created in buildViews and destroyed in onClose, so it must not be used after the page
     * closes.
     */
    private CustomWebview webView;

    /**
     * One shared instance is used both to put the video inside the fullscreen holder and to put
     * the holder inside the decor view.
     */
    protected static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(ViewGroup
            .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Non-null only while fullscreen video is shown.
     */
    private FullscreenHolder fullscreenHolder;
    /**
     * Acts as the fullscreen flag: showCustomView refuses a second view while this is set, and
     * hideCustomView does nothing while it is null.
     */
    private View customView;

    /**
     * Saved so hideCustomView can tell the WebView that the fullscreen view has gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    private ImageView cameraIcon;


    /**
     * Black backdrop behind the scroll layout; its alpha follows the drag distance.
     */
    private ImageView maskView;


    /**
     * Starts GONE and is shown only by setWebPageData when activityState and joinFlag are both 1.
     */
    private RelativeLayout joinButton;

    private TextView joinText;

    /**
     * Bottom bar that shows info.stateHint when the activity state is 0 and the user has not
     * joined.
     */
    private RelativeLayout hintContainer;

    private TextView hintText;


    public interface OnClickActivityJoinBtn{
        void onJoinClick();
    }


    private int matchParentSize = LinearLayout.LayoutParams.MATCH_PARENT;
    private int wrapContentSize = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * May be null; the join click checks for null before calling it.
     */
    private OnClickActivityJoinBtn joinClickListener;

    private ImageView closeButton;

    private VerticalScrollLayout scrollLayout;

    /**
     * Bound to the constructing thread; JavaScript bridge callbacks are posted through it, and
     * onClose clears its queue.
     */
    private Handler handler = new Handler();

    /**
     * Written by the scroll layout's listener and read by the WebView's touch listener; false
     * while the layout is dragged above its rest position.
     */
    private boolean atScrollTop = true;

    /**
     * Mask alpha at rest, scaled by (1 - direction) while dragging.
     */
    private float maskAlpha = 0.3f;

    /**
     * Shared by the close and join buttons. The close button scrolls the layout to its bottom. A
     * join tap is tracked and forwarded only when ViewOnClickAction.checkPermission returns true.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == closeButton){
                CircleShenCeStat.trackEventRes(R.string.活动_活动详情_详情页面_点击返回);
                scrollLayout.scrollToBottom();
            }
            if(view == joinButton){
                if(ViewOnClickAction.checkPermission(R.integer.活动详情页_点击立即参与)){
                    CircleShenCeStat.trackEventRes(R.string.活动_活动详情_详情页面_点击立即参与);
                    if(joinClickListener != null){
                        joinClickListener.onJoinClick();
                    }
                }
            }
        }
    };

    public ActivityDetailInfoWebPage172(Context context) {
        super(context);
        // Each constructor runs the same init, so views exist before any setter is called.
        init(context);
    }

    public ActivityDetailInfoWebPage172(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActivityDetailInfoWebPage172(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }




    /**
     * buildViews must come first, because loadPids and applyUserAgent use the views it creates.
     */
    private void init(Context context) {
        buildViews(context);
        loadPids(context);
        scrollLayout.scrollToTop();
        applyUserAgent();
    }

    /**
     * Children are stacked in the order they are added: the mask first, then the scroll layout on
     * top. Inside the layout, the close button, join button and hint bar are added after the
     * WebView, so they draw over the page.
     */
    private void buildViews(final Context context){
        this.setBackgroundColor(0x00000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(matchParentSize, matchParentSize);

        maskView = new ImageView(context);
        maskView.setBackgroundColor(0xFF000000);
        maskView.setAlpha(maskAlpha);
        this.addView(maskView, params);

        params = new RelativeLayout.LayoutParams(matchParentSize, matchParentSize);
        scrollLayout = new VerticalScrollLayout(context);
        scrollLayout.setDragable(true);
        scrollLayout.setHasFling(false);
        // The layout has not been measured yet, so getHeight() returns 0 and the position set here
        // is 0.
        scrollLayout.setYPosition(-scrollLayout.getHeight());
        scrollLayout.setAnimationParam(300,0.1f,2.0f);
        this.addView(scrollLayout, params);


        params = new RelativeLayout.LayoutParams(matchParentSize, matchParentSize);
        webView = new CustomWebview(context);
        scrollLayout.addView(webView,params);
        WebSettings webSetting = webView.getSettings();
        webSetting.setLoadsImagesAutomatically(true);


        webView.setDownloadListener(new VideoDownLoadListener());

        webSetting.setDefaultTextEncodingName("utf-8");
        // JavaScript must be on for the clickOnAndroid bridge registered in setWebPageData to be
        // reachable.
        webSetting.setJavaScriptEnabled(true);

        //设置自适应屏幕，两者合用
        webSetting.setUseWideViewPort(false);
        webSetting.setLoadWithOverviewMode(true);   // 缩放至屏幕的大小
        webSetting.setDomStorageEnabled(true);

        // Fixes the text zoom at 100 percent, so the system font-size setting does not scale the
        // page text.
        webSetting.setTextZoom(100);

        // On devices whose brand, upper-cased and trimmed, is "LEECO", no chrome client is
        // installed, so fullscreen video never reaches showCustomView.
        if(!Build.BRAND.toUpperCase().trim().equals("LEECO")) {
            webView.setWebChromeClient(new WebChromeClient());

            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public View getVideoLoadingProgressView() {

                    // An empty full-size frame is returned as the video loading view.
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    ));
                    return frameLayout;
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    ActivityDetailInfoWebPage172.this.showCustomView(view,callback);
                }

                @Override
                public void onHideCustomView() {
                    ActivityDetailInfoWebPage172.this.hideCustomView();
                }


            });
        }

        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        webView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });

        // Close button is 28dp from the top and right edges.
        params = new RelativeLayout.LayoutParams(wrapContentSize, wrapContentSize);
        params.rightMargin = Utils.dpToPx(28);
        params.topMargin = Utils.dpToPx(28);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton = new ImageView(context);
        closeButton.setBackgroundResource(R.drawable.arrow_close_icon_selector);
        closeButton.setOnClickListener(clickListener);
        scrollLayout.addView(closeButton, params);

        joinButton = new RelativeLayout(context);
        // Join button is 280dp wide and centred 40dp above the bottom; its selector image sits
        // behind a centred row with the camera icon and the label.
        params = new RelativeLayout.LayoutParams(Utils.dpToPx(280), wrapContentSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = Utils.dpToPx(40);
        joinButton.setOnClickListener(clickListener);
        joinButton.setClickable(true);
        joinButton.setVisibility(GONE);
        scrollLayout.addView(joinButton, params);

        params = new RelativeLayout.LayoutParams(wrapContentSize,wrapContentSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView joinIcon = new ImageView(context);
        joinIcon.setImageResource(R.drawable.circle_activity_join_selector);
        Utils.adjustImageView(context, joinIcon);
        joinButton.addView(joinIcon,params);

        params = new RelativeLayout.LayoutParams(wrapContentSize, wrapContentSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        joinButton.addView(container, params);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wrapContentSize,wrapContentSize);
        lp.gravity = Gravity.CENTER_VERTICAL;
        cameraIcon = new ImageView(context);
        cameraIcon.setBackgroundResource(R.drawable.circle_activity_camera_selector);
        container.addView(cameraIcon,lp);

        lp = new LinearLayout.LayoutParams(wrapContentSize, wrapContentSize);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = Utils.dpToPx(10);
        joinText = new TextView(context);
        joinText.setText(context.getString(R.string.activity_immediately_join));
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        joinText.setTextColor(0xFFffffff);
        container.addView(joinText,lp);



        hintContainer = new RelativeLayout(context);
        // Hint bar is Utils.scalePx(100) tall at the bottom. It is clickable, so taps on it do not
        // reach the WebView underneath.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.scalePx(100));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hintContainer.setBackgroundColor(0xFFf5f5f5);
        hintContainer.setAlpha(0.96f);
        hintContainer.setVisibility(GONE);
        hintContainer.setClickable(true);
        scrollLayout.addView(hintContainer, param);

        hintText = new TextView(context);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        hintText.setTextColor(0xFF5a5a5a);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        hintContainer.addView(hintText, param2);

    }

    /**
     * Links three controls: layout scroll updates the mask and atScrollTop, WebView scroll toggles
     * layout dragging, and atScrollTop decides whether the WebView gets touches.
     */
    void loadPids(Context context){
        //监听webView的滑动事件
        scrollLayout.setOnScrollListener(new VerticalScrollLayout.onScrollListener(){

            @Override
            public void onScroll(int t, int oldT, float direction) {
                // A negative t means the layout has moved up from its rest position.
                atScrollTop = !(t < 0);
                // For example, direction 0.5 gives an alpha of 0.3 × 0.5 = 0.15, and direction 1
                // makes the mask fully transparent.
                maskView.setAlpha(maskAlpha * (1 - direction));
                // A direction of 1 or more means the page has been dragged all the way, so the
                // community layout goes back.
                if(direction >= 1){
                    CommunityLayout.instance.onBack();
                }
            }
        });
        webView.setCustomOnScrollListener(new CustomWebview.CustomOnScrollListener() {

            @Override
            public void onScroll(int x, int y, int oldX, int oldY) {
                // The layout is draggable only while the web content is scrolled to its top (y ==
                // 0); otherwise swipes scroll the page itself.
                scrollLayout.setDragable(y == 0);
            }

        });

        // Returning true keeps events from the WebView while the layout is displaced, so the web
        // content does not scroll during a drag.
        webView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //不滑动到最上方则自行处理事件
                return atScrollTop == false;
            }
        });
    }


    /**
     * Hands any download URL to an ACTION_VIEW intent. If no activity can handle it, the exception
     * is printed and nothing else happens.
     */
    private class VideoDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    //视频全屏播放按键处理

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Requires the context to be an Activity whose decor view is a FrameLayout, because both
        // casts are unchecked. The holder covers the whole window above the app's content.
        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(getContext());
        fullscreenHolder.addView(view, matchParentParams);
        decor.addView(fullscreenHolder, matchParentParams);
        customView = view;
        setStatusBarVisibility(false);
        // Stored last, because hideCustomView calls it after removing the holder.
        customViewCallback = callback;
    }

    /**
     * Reverses showCustomView: restores the status bar, detaches the holder, clears both
     * references, then notifies the WebView.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) ((Activity) getContext()).getWindow().getDecorView();
        decor.removeView(fullscreenHolder);
        fullscreenHolder = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // FLAG_FULLSCREEN is the mask, so only that flag is set or cleared and other window flags
        // are kept.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((Activity) getContext()).getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Black container that consumes every touch, so nothing reaches the page under the fullscreen
     * video.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    /**
     * With null info, only the join button is hidden. Otherwise a new bridge is registered on each
     * call, and the HTML and buttons are updated.
     */
    public void setWebPageData(final CircleInfo.ActivityDetailInfo info){
        if(info == null){
            joinButton.setVisibility(GONE);
        }else {
            JsToAndroidInterface jtai = new JsToAndroidInterface();
            jtai.setOnClickListener(new JsToAndroidInterface.OnPhotoClickListener() {
                @Override
                public void onImageClick(final int index) {
                    Utils.hideInput(getContext());
                    // An image tap is ignored when the info has no image URLs; the index from the
                    // page is passed through unchanged.
                    if(info.imageUrls != null && info.imageUrls.length > 0) {
                        // JavaScript interface methods run on a WebView background thread, so the
                        // UI work is posted to the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageBrowserNoTitle.show(getContext(), info.imageUrls, index);
                            }
                        });
                    }
                }

                @Override
                public void onLinkClick(final String url){
                    Utils.hideInput(getContext());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The URL is trimmed before CommunityLayout.instance handles it.
                            CommunityLayout.instance.handleUrl(url.trim());
                        }
                    });
                }

            });
            // Page scripts reach jtai under the name clickOnAndroid.
            webView.addJavascriptInterface(jtai, "clickOnAndroid");
            // The page is built only when both body and title are non-empty; the head is placed
            // before the body. The base URL lets relative links resolve against the app's asset
            // folder.
            if (!TextUtils.isEmpty(info.contentBody) && !TextUtils.isEmpty(info.contentTitle)) {
                String htmlStr = Utils.buildHtml(info.contentHead + info.contentBody, info.contentTitle, info.contentExtra);
                if (!TextUtils.isEmpty(htmlStr)) {
                    webView.loadDataWithBaseURL("file:///android_asset/", htmlStr, "text/html", "utf-8", "");
                }
            }
            // Without joinButtonText, the label keeps the default activity_immediately_join
            // string.
            if(!TextUtils.isEmpty(info.joinButtonText)){
                joinText.setText(info.joinButtonText);
            }
            // The state pair decides the buttons. (1, 1) shows the join button and hides the hint.
            // (0, anything but 1) hides the join button and shows the hint only if stateHint is
            // non-empty. Any other pair, such as (1, 0), leaves both as they were, which is GONE
            // at first.
            if(info.activityState == 1 && info.joinFlag == 1){
                hintContainer.setVisibility(GONE);
                joinButton.setVisibility(VISIBLE);
            }else{
                if(info.activityState == 0 && info.joinFlag != 1){
                    joinButton.setVisibility(GONE);
                    if(!TextUtils.isEmpty(info.stateHint)) {
                        hintText.setText(info.stateHint);
                        hintContainer.setVisibility(VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Nulls a static sConfigCallback field through reflection. Below API 16 it follows
     * WebView.mWebViewCore and then mBrowserFrame to find it; from API 16 on it looks in
     * android.webkit.BrowserFrame. Missing classes or fields are caught silently, and then the
     * method does nothing.
     */
    public void releaseAllWebViewCallback() {
        if (Build.VERSION.SDK_INT < 16) {
            try{
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);
            }catch (NoSuchFieldException e) {
            }catch (IllegalAccessException e) {
            }
        } else {
            try {
                Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }

    }


    /**
     * Must run after buildViews. App type 2 appends " beautyCamera/" and ProtocolParams.versionTag
     * to the default user agent; app type 3 swaps in a different camera icon.
     */
    private void applyUserAgent(){
        if (Community.appType == 2)
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " beautyCamera/" + ProtocolParams.versionTag);
        if(Community.appType == 3){
            cameraIcon.setBackgroundResource(R.drawable.circle_activity_camera_selector_jane);
        }
    }

    public void setOnClickActivityJoinBtn(OnClickActivityJoinBtn listener){
        joinClickListener = listener;
    }

    @Override
    public void onPageResult(int requestCode, String[] arrRet, HashMap<String, Object> params) {
        super.onPageResult(requestCode, arrRet, params);
        // The camera result is dispatched only when arrRet has at least one entry.
        if(arrRet.length > 0){
            Event.dispatch(EventId.ACTIVITY_OUTSIDE_CAMERA_RESULT, requestCode, arrRet, params);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        // The WebView is emptied and destroyed before the static callback is cleared. Removing
        // queued posts afterwards stops pending bridge runnables from touching the closed page.
        webView.removeAllViews();
        webView.destroy();
        releaseAllWebViewCallback();
        handler.removeCallbacksAndMessages(null);

    }

}
