/*
 * Feeds a ViewPager with one page per TimelineInfo. A video-type item with a non-empty http .mp4
 * URL becomes a VideoPlayerView, and every other item becomes a square SubsamplingScaleImageView
 * that loads its cover image through FrescoConfig. Load progress, taps and title visibility are
 * reported through one TitleShowingListener, and image-load callbacks are posted to the main
 * thread first. setTimelines has to run before pages are built, since only getCount tolerates a
 * null list; destroyItem releases a video player before removing its view.
 */
package cn.garmevio.pageTimeline.pageBrowseWorks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.garmevio.config.FrescoConfig;
import cn.garmevio.jane.api.timeline.info.TimelineInfo;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.widget.subscaleview.ImageSource;
import cn.garmevio.widget.subscaleview.SubsamplingScaleImageView;

import java.util.List;

public class BrowseWorksPagerAdapter extends PagerAdapter {

    /**
     * Values of TimelineInfo.getType() that select long-image scaling and video pages
     * respectively.
     */
    private static final int TYPE_LONG_PICTURE = 7;
    private static final int TYPE_VIDEO = 8;

    private List<TimelineInfo> timelines;

    private BrowseWorksPagerAdapter.TitleShowingListener titleListener;

    /**
     * Bound to the main looper so that the image loader's callbacks touch the view and the
     * listener on the UI thread, whatever thread they arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    interface TitleShowingListener {
        void onLoadingChanged(boolean isLoading);

        void onScrollStateChanged();

        void onPageSelected();

        void onImageClick();

        void onHideTitle();

        void onShowTitle();

        void onVideoStarted();
    }

    public void setTitleListener(TitleShowingListener titleListener) {
        this.titleListener = titleListener;
    }

    public BrowseWorksPagerAdapter(Context context) {
    }

    /**
     * Keeps the caller's list itself. Nothing here calls notifyDataSetChanged, so the caller does
     * that after replacing or changing the list.
     */
    public void setTimelines(List<TimelineInfo> timelines) {
        this.timelines = timelines;
    }

    /**
     * Out-of-range positions, such as -1 or the list size, give null instead of throwing.
     */
    public String getCoverUrl(int position) {
        return (position >= 0 && position < timelines.size()) ? FrescoConfig.getCacheFilePath(timelines.get(position).getCoverImgurl()) : null;
    }

    public TimelineInfo getItem(int position) {
        return (position >= 0 && position < timelines.size()) ? timelines.get(position) : null;
    }

    /**
     * Video items hide the title whatever the action. For other items, 33 and 55 show the title
     * and 44 hides it; any other code, or an out-of-range position, changes nothing.
     */
    public void handleAction(int position, int action) {
        TimelineInfo timelineInfo = getItem(position);
        if (timelineInfo != null) {
            if (timelineInfo.getType() == TYPE_VIDEO) {
                titleListener.onHideTitle();
            } else if (action == 33 || action == 55) {
                titleListener.onShowTitle();
            } else if (action == 44) {
                titleListener.onHideTitle();
            }
        }
    }

    /**
     * Returns the video URL for video items and the source image URL for the rest, while image
     * pages themselves display the cover URL.
     */
    public String getMediaUrl(int position) {
        return (position >= 0 && position < timelines.size()) ? (TYPE_VIDEO == timelines.get(position).getType() ? timelines.get(position).getVideo_url() : timelines.get(position).getSourceImgUrl()) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final TimelineInfo timelineInfo = timelines.get(position);
        if (TYPE_VIDEO == timelineInfo.getType()) {
            String[] video_extension = new String[]{".mp4"};
            // A page becomes a video player only when the URL is non-empty, starts with http and
            // ends with .mp4. For example, a video item whose URL ends in .mov falls through and
            // is shown as an image page built from its cover.
            if (!(TextUtils.isEmpty(timelineInfo.getVideo_url())
                    || !((timelineInfo.getVideo_url().startsWith("https") || timelineInfo.getVideo_url().startsWith("http"))
                    && (timelineInfo.getVideo_url().endsWith(video_extension[0]))))) {
                VideoPlayerView videoPlayerView = new VideoPlayerView(timelineInfo, titleListener);
                container.addView(videoPlayerView);
                return videoPlayerView;
            }
        }
        final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(container.getContext());
        if (TYPE_LONG_PICTURE == timelineInfo.getType()) {
            // Only long-picture items change the view's minimum scale type; all others keep its
            // default.
            imageView.setMinimumScaleType(2);
        }
        // Each image page is a square whose sides equal the screen width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UtilsIni.screenWidth, UtilsIni.screenWidth);
        imageView.setLayoutParams(params);
        if (timelines != null && timelines.size() > 0) {
            // Loads the cover URL with the HTTP scheme, and each of the three callbacks posts its
            // work to the main-thread handler.
            FrescoConfig.loadLongImage(imageView, FrescoLoader.Scheme.HTTP, timelineInfo.getCoverImgurl(), new FrescoConfig.LoadListener() {
                @Override
                public void onStart() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (titleListener != null) {
                                titleListener.onLoadingChanged(true);
                                Log.d("BrowseWorksPagerAdapter", "onLoadingStarted");
                            }
                        }
                    });

                }

                @Override
                public void onSuccess(final Bitmap bitmap) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The image shown is the cached file found from the cover URL, so the
                            // subsampling view decodes from that path. Loading is reported as
                            // finished only when both the URL and the path are non-empty.
                            String filePath = FrescoConfig.getCacheFilePath(timelineInfo.getCoverImgurl());
                            if (!(TextUtils.isEmpty(timelineInfo.getCoverImgurl()) || TextUtils.isEmpty(filePath))) {
                                imageView.setImage(ImageSource.b(filePath));
                                if (titleListener != null) {
                                    titleListener.onLoadingChanged(false);
                                    Log.d("BrowseWorksPagerAdapter", "onLoadingComplete");
                                }
                            }
                        }
                    });
                }

                // A failure also ends the loading state, so the listener is not left showing
                // progress.
                @Override
                public void onFailure() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (titleListener != null) {
                                titleListener.onLoadingChanged(false);
                            }
                        }
                    });
                }
            });
        }
        // Index 0 places the page beneath any other children of the container.
        container.addView(imageView, 0);
        // Taps on the image reach the listener as onImageClick through onDebouncedClick.
        imageView.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                if (titleListener != null) {
                    titleListener.onImageClick();
                }
            }
        });
        return imageView;
    }

    @Override
    public int getCount() {
        return timelines != null ? timelines.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A video player is released before its view is removed from the container.
        if (object instanceof VideoPlayerView) {
            Log.d("VideoPlayerView", "destroyItem: " + position);
            ((VideoPlayerView) object).release();
        }
        container.removeView((View) object);
        if(object == null){
            Log.d("摧毁后是否会为null", "destroyItem: ");
        }

    }

    private String[] split(final String rootString, final String splitStr) {
        return rootString.split(splitStr);
    }
}
