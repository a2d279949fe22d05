/*
 * Picks which video in a scrolling feed plays, keeping the chosen ListVideoView and its
 * OpusArticleView in static fields shared by every method. autoPlayVideos chooses from the visible
 * children, and playVideo records the choice and starts it. releaseIfScrolledOut pauses and
 * forgets the choice once less than 20 percent of its video height is visible. pause, play and
 * releaseVideo act on the recorded view, so they do nothing until a video has been chosen.
 */
package com.velrivex.ctrls.listvideocontrol;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velrivex.common.meetpage.OpusArticleView;

public class ListVideoHelper {
    /**
     * Static state shared by all callers, so only one video is tracked at a time.
     */
    private static ListVideoView currentVideoView;
    private static OpusArticleView currentArticle;

    public static void releaseIfScrolledOut(int scrollY) {
        // Both references must be set; once releaseVideo clears currentArticle, this method does
        // nothing until playVideo runs again.
        if (currentVideoView != null && currentArticle != null) {
            Rect scrollBounds = new Rect();
            currentVideoView.getLocalVisibleRect(scrollBounds);
            float triggerHeight = getTriggerHeight(currentArticle);
            // E.g. a 500-pixel video gives a trigger of 100, so it is paused once fewer than 100
            // of its pixels remain visible.
            if (scrollBounds.height() < triggerHeight) {
                currentVideoView.pause();
                currentVideoView = null;
                currentArticle = null;
            }
        }
    }
    public static void autoPlayVideos(ViewGroup rvFeedsList, int visibleItemCount) {
        try {
            // One item plays child 0, two items are compared by visible height, and any other
            // count starts only child 1; any exception is printed and swallowed.
            if (visibleItemCount == 1) {
                View view = rvFeedsList.getChildAt(0);
                // 开启首个
                playVideo(view);
            } else if (visibleItemCount == 2){
                // 假如只有2个:
                if(rvFeedsList.getChildAt(0) instanceof OpusArticleView && rvFeedsList.getChildAt(1) instanceof OpusArticleView){
                    OpusArticleView view1 = (OpusArticleView) rvFeedsList.getChildAt(0);
                    OpusArticleView view2 = (OpusArticleView) rvFeedsList.getChildAt(1);
                    Rect rect1 = new Rect();
                    Rect rect2 = new Rect();
                    view1.getListVideoView().getLocalVisibleRect(rect1);
                    view2.getListVideoView().getLocalVisibleRect(rect2);
                    float triggerHeight1 = getTriggerHeight(view1);
                    float triggerHeight2 = getTriggerHeight(view2);
                    // The first item needs its visible top at or above zero, the second a top of
                    // exactly zero, and both must reach the trigger height and be video items.
                    boolean isVideoVisible1 = rect1.height() >= triggerHeight1 && rect1.top >= 0 && view1.isVideo();
                    boolean isVideoVisible2 = rect2.height() >= triggerHeight2 && rect2.top == 0 && view2.isVideo();
                    if (isVideoVisible1 && isVideoVisible2) {
                        // When both qualify the larger visible height wins and a tie goes to the
                        // first; e.g. heights 300 and 300 play view1.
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

                } else if (rvFeedsList.getChildAt(0) instanceof OpusArticleView) {
                    // Only the first item is an article; the second is another view type.
                    pauseVideo(rvFeedsList.getChildAt(1));
                    playVideo(rvFeedsList.getChildAt(0));
                }else{
                    // Child 0 is not an article here, so its pause does nothing and only child 1
                    // can start.
                    pauseVideo(rvFeedsList.getChildAt(0));
                    playVideo(rvFeedsList.getChildAt(1));
                }
            } else {
                // Zero items leave the loop empty; with three or more, child 1 becomes current and
                // starts through addTextureView while other video items pause.
                for (int i = 0; i < visibleItemCount; i++) {
                    View view = rvFeedsList.getChildAt(i);
                    if(view instanceof OpusArticleView){
                        OpusArticleView articleView = (OpusArticleView) view;
                        ListVideoView videoView = articleView.getListVideoView();
                        if (articleView.isVideo()) {
                            if (i == 1) { // 只播放中间项
                                currentArticle = articleView;
                                currentVideoView = videoView;
                                videoView.addTextureView();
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

    public static float getTriggerHeight(OpusArticleView articleView) {
        float videoHeight = articleView.getVideoHeight();
        // A video height of zero or less falls back to the whole article's height.
        float actualHeight = videoHeight <= 0 ? articleView.getHeight() : videoHeight;
        return actualHeight * 0.2f;
    }

    public static void playVideo(View view) {
        if(view instanceof OpusArticleView){
            OpusArticleView article = (OpusArticleView) view;
            ListVideoView videoView = article.getListVideoView();
            if (article.isVideo()) {
                currentVideoView = videoView;
                currentArticle = article;
                // A view that already has a texture view is resumed with play; otherwise
                // addTextureView is called to set it up.
                if (!videoView.hasTextureView()) {
                    videoView.addTextureView();
                } else {
                    videoView.play();
                }
            }
        }
    }

    public static void pauseVideo(View view){
        if(view instanceof OpusArticleView){
            OpusArticleView articleView = (OpusArticleView) view;
            ListVideoView videoView = articleView.getListVideoView();
            if (videoView != null) {
                videoView.pause();
            }
        }
    }

    public static void releaseVideo(){
        if (currentVideoView != null) {
            // Only currentArticle is cleared; currentVideoView stays set, so pause and play still
            // reach the reset view.
            currentVideoView.reset();
        }
        currentArticle = null;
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
