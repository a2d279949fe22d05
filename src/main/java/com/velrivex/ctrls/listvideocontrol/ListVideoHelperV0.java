/*
 * Same feed autoplay logic as ListVideoHelper, but for OpusDetailShowView items, using isVideoOpus
 * to pick video items. It keeps its own static current video and view. The two classes keep
 * separate state, so a video chosen by one is not seen by the other's pause, play or release
 * calls. releaseIfScrolledOut pauses and clears the current video once less than 20 percent of its
 * video height is visible.
 */
package com.velrivex.ctrls.listvideocontrol;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.common.friendpage.OpusDetailShowView;

/**
 * Every member is static, so no instance is needed.
 */
@Deprecated
public class ListVideoHelperV0 {
    private static ListVideoView currentVideoView;
    private static OpusDetailShowView currentArticle;

    // 当前视频可见高度低于触发高度时暂停并释放引用
    public static void releaseIfScrolledOut(int scrollY) {
        // Nothing happens until playVideo or the three-or-more branch of autoPlayVideos has set
        // both references.
        if (currentVideoView != null && currentArticle != null) {
            Rect scrollBounds = new Rect();
            currentVideoView.getLocalVisibleRect(scrollBounds);
            float triggerHeight = getTriggerHeight(currentArticle);
            // E.g. a 400-pixel video gives a trigger of 80, so fewer than 80 visible pixels pause
            // it and drop both references.
            if (scrollBounds.height() < triggerHeight) {
                currentVideoView.pause();
                currentVideoView = null;
                currentArticle = null;
            }
        }
    }

    // 当showView的高度为0时，触发高度也为0
    private static float getTriggerHeight(OpusDetailShowView showView) {
        float videoHeight = showView.getVideoHeight();
        float actualHeight = videoHeight <= 0 ? showView.getHeight() : videoHeight;
        // Otherwise the trigger is a fifth of the video height, or of the whole view height when
        // the video height is zero or less.
        return actualHeight * 0.2f;
    }


    public static void autoPlayVideos(ViewGroup rvFeedsList, int visibleItemCount) {
        try {
            // One visible item plays child 0, two are compared by visible height, and any other
            // count starts only child 1; exceptions are printed and swallowed.
            if (visibleItemCount == 1) {
                View view = rvFeedsList.getChildAt(0);
                // 开启首个
                playVideo(view);
            } else if (visibleItemCount == 2){
                // 假如只有2个:
                if(rvFeedsList.getChildAt(0) instanceof OpusDetailShowView
                        && rvFeedsList.getChildAt(1) instanceof OpusDetailShowView){
                    OpusDetailShowView view1 = (OpusDetailShowView) rvFeedsList.getChildAt(0);
                    OpusDetailShowView view2 = (OpusDetailShowView) rvFeedsList.getChildAt(1);
                    Rect rect1 = new Rect();
                    Rect rect2 = new Rect();
                    view1.getListVideoView().getLocalVisibleRect(rect1);
                    view2.getListVideoView().getLocalVisibleRect(rect2);
                    float triggerHeight1 = getTriggerHeight(view1);
                    float triggerHeight2 = getTriggerHeight(view2);
                    boolean isVideoVisible1 = rect1.height() >= triggerHeight1 && rect1.top >= 0 && view1.isVideoOpus();
                    // Unlike the first item, the second needs its visible top at exactly zero.
                    boolean isVideoVisible2 = rect2.height() >= triggerHeight2 && rect2.top == 0 && view2.isVideoOpus();
                    if (isVideoVisible1 && isVideoVisible2) {
                        // The larger visible height wins, and a tie favors view1.
                        if (rect1.height() >= rect2.height()) {
                            playVideo(view1);
                            pauseVideo(view2);
                        } else {
                            playVideo(view2);
                            pauseVideo(view1);
                        }
                    } else if (isVideoVisible1 && !isVideoVisible2) {
                        playVideo(view1);
                        pauseVideo(view2);
                    } else if (!isVideoVisible1 && isVideoVisible2) {
                        playVideo(view2);
                        pauseVideo(view1);
                    } else {
                        pauseVideo(view1);
                        pauseVideo(view2);
                    }

                }else if (rvFeedsList.getChildAt(0) instanceof OpusDetailShowView){
                    // Only child 0 is a show view here, so it is played and child 1 is left as it
                    // is.
                    playVideo(rvFeedsList.getChildAt(0));
                }else{
                    // Child 0 is not a show view here, so its pause does nothing and child 1 is
                    // tried.
                    pauseVideo(rvFeedsList.getChildAt(0));
                    playVideo(rvFeedsList.getChildAt(1));
                }
            } else {
                // The loop is empty for zero items; for three or more, only index 1 is made
                // current.
                for (int i = 0; i < visibleItemCount; i++) {
                    View view = rvFeedsList.getChildAt(i);
                    if(view instanceof OpusDetailShowView){
                        OpusDetailShowView articleView = (OpusDetailShowView) view;
                        ListVideoView videoView = articleView.getListVideoView();
                        if (articleView.isVideoOpus()) {
                            if (i == 1) { // 只播放中间项
                                currentArticle = articleView;
                                currentVideoView = videoView;
                                videoView.addTextureView(); // 未播放，即播放
                            } else {
                                videoView.pause();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playVideo(View view) {
        if(view instanceof OpusDetailShowView){
            OpusDetailShowView article = (OpusDetailShowView) view;
            ListVideoView videoView = article.getListVideoView();
            if (article.isVideoOpus()) {
                // Recorded as current before starting, so releaseIfScrolledOut and pause target it
                // from now on.
                currentVideoView = videoView;
                currentArticle = article;
                if (!videoView.hasTextureView()) { // 是暂停，改为播放
                    videoView.addTextureView();
                } else {
                    videoView.play();
                }
            }
        }
    }

    public static void pauseVideo(View view){
        if(view instanceof OpusDetailShowView){
            OpusDetailShowView articleView = (OpusDetailShowView) view;
            ListVideoView videoView = articleView.getListVideoView();
            if (videoView != null) {
                videoView.pause();
            }
        }
    }

    public static void releaseVideo(){
        // Resets the view but keeps both references, so a later play calls addTextureView on the
        // same view.
        if (currentVideoView != null) {
            currentVideoView.reset();
        }
    }

    public static void pause(){
        Log.i("ListVideoHelper", "pause");
        if (currentVideoView != null) {
            currentVideoView.pause();
        }
    }

    public static void play(){
        Log.i("ListVideoHelper", "play");
        if (currentVideoView != null) {
            currentVideoView.addTextureView();
        }
    }
}
