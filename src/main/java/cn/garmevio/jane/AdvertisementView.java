/*
 * Builds a full-screen advertisement view in code for three page codes, showing either a timed
 * picture slideshow or a video played in a VideoDialog over its first frame. show stores the ad
 * info and page code and builds the layout. For 4132 the ad starts at once with a countdown skip
 * control. For 4134 and 4136 the view adds a back button and horizontal swipe handling, and
 * playAd, skipAd and openClickUrl drive it. Clicks, swipes, the countdown and dialog callbacks
 * lead to AdvertiseListener.onAdEvent and, for ad clicks, a protocol URL jump, while
 * mIsAutoPlaying and mHandler together drive and cancel the slideshow.
 */
package cn.garmevio.jane;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.adsense.utils.ProtocolJumpAssist;
import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.bootScreen.AdvertiseListener;
import cn.garmevio.bootScreen.AdvertisementInfo;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.SimpleOkHttpDownloadUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageSplashScreen.FanProgressBar;
import cn.garmevio.pageSplashScreen.VideoDialog;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.video.NativeUtils;

import com.blankj.utilcode.util.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：开屏广告view，支持视频和图片
 */

public class AdvertisementView extends RelativeLayout {


    private static final String TAG = "AdvertisementView";
    private Context mContext;
    private ImageView mAdImageView;
    private LinearLayout mSkipLayout;
    private RelativeLayout mRootLayout;
    private FanProgressBar mProgressBar;
    private ImageView mBackView;
    /**
     * Only gates extra log lines.
     */
    private boolean mDebug = false;
    /**
     * Stays -1 until show runs; the methods below branch on 4132 versus 4134/4136, and any other
     * value builds nothing.
     */
    private int mPageCode = -1;
    private AdvertisementInfo mAdInfo;
    /**
     * Keeps the slideshow advancing; each queued step checks it again, so clearing it stops the
     * chain even before pending callbacks are removed.
     */
    private boolean mIsAutoPlaying = false;
    /**
     * Touch-down x and the horizontal offset since then; a negative offset means a leftward swipe.
     */
    private float mDownX = 0;
    private float mDeltaX = 0;
    private AdvertiseListener mListener;
    private VideoDialog mVideoDialog;
    /**
     * Set when the video dialog reports 0x2222 on page 4132; the countdown only auto-skips a video
     * ad once this is true.
     */
    private boolean mVideoFinished = false;
    /**
     * Public and static, so one value is shared by every instance; this class only ever assigns
     * false to it.
     */
    public static boolean isAdShowing = false;

    /**
     * Bound to the main looper so slideshow steps run on the UI thread;
     * removeCallbacksAndMessages(null) on it cancels every pending step, but not the 500 ms posts
     * made through separate new Handler() instances.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AdvertisementView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The listener may be null (the other constructor leaves it unset); every call to it below is
     * null-checked.
     */
    public AdvertisementView(Context context, AdvertiseListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
    }


    /**
     * 广告显示入口
     */
    public void show(AdvertisementInfo info, int pageCode) {
        // Nothing is built for a null ad or ad type -1, and mAdInfo stays unset, so playAd, skipAd
        // and openClickUrl, which dereference it, must only run after a successful show.
        if (info == null || info.getAd_type() == -1) {
            return;
        }
        this.mPageCode = pageCode;
        this.mAdInfo = info;
        initAdView(info);
    }

    private void initAdView(AdvertisementInfo info) {
        setBackgroundColor(0xfffbbfd1);
        int type = info.getAd_type();
        // Content is built before the logo strip because initLogoLayout attaches touch listeners
        // to mAdImageView and positions itself below that view's id; page codes outside the three
        // cases leave the view with only its background color.
        switch (mPageCode) {

            case 4132://启动页广告显示
                initAdContent(type);
                initLogoLayout();
                break;
            case 4134:
            case 4136:
                initAdContent(type);
                initLogoLayout();
                initBackButton();
                break;
            default:
                break;
        }
    }

    private void initLogoLayout() {
        mRootLayout = new RelativeLayout(mContext);
        mRootLayout.setId(1);
        // Swipe handling is attached to both the image and the logo strip only for 4134 and 4136;
        // the touch listener itself also ignores video ads.
        if (mPageCode == 4134 || mPageCode == 4136) {
            mAdImageView.setOnTouchListener(mTouchListener);
            mRootLayout.setOnTouchListener(mTouchListener);
        }
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, getBottomHeight());
        // 8721 equals 0x2211, the id given to mAdImageView in initAdContent, so this strip sits
        // directly under the ad image.
        rootParams.addRule(RelativeLayout.BELOW, 8721);
        addView(mRootLayout, rootParams);
        ImageView logo = new ImageView(mContext);
        logo.setImageResource(R.drawable.jane_logo);
        LayoutParams params = new LayoutParams(Utils.scaleToScreen(397), Utils.scaleToScreen(143));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootLayout.addView(logo, params);
        if (mPageCode == 4132) {
            initSkipLayout();
        }
    }

    private int getVirtualBarHeighBySp() {
        int virtualBarHeigh = 0;
        // Reads a stored navigation bar height, defaulting to 0 when nothing was saved.
        virtualBarHeigh = SPUtils.getInstance("virtual_bar_height").getInt("virtualBarHeight", 0);
        return virtualBarHeigh;
    }

    /**
     * Height left for the logo strip: screen height minus the scaled 1048-pixel ad image, minus
     * the navigation bar, read live from MainActivity when it exists and otherwise from
     * preferences. Example: screen height 1920, scaled image 1400 and bar 100 give 420.
     */
    private int getBottomHeight() {
        int h = ShareData.screenHeight - Utils.scaleToScreen(1048);
        if (MainActivity.instance == null) {
            return h - getVirtualBarHeighBySp();
        }
        return h - Utils.getNavigationBarHeight(MainActivity.instance);
    }

    /**
     * 初始化跳过按钮
     */
    private void initSkipLayout() {
        mSkipLayout = new LinearLayout(mContext);
        mSkipLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Clicking the whole strip, whether by the user, the countdown, the video callback or
        // onAdClick, goes through the skip branch of mClickListener.
        mSkipLayout.setOnClickListener(mClickListener);
        LayoutParams relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.setMargins(0, 0, Utils.scaleToScreen(24), 0);
        mRootLayout.addView(mSkipLayout, relativeParams);

        mProgressBar = new FanProgressBar(mContext);
        // The countdown length is the ad's total show time, the same total that is split across
        // pictures for the slideshow.
        mProgressBar.setMaxTime(mAdInfo.getShow_time());
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.setMargins(0, 0, Utils.scaleToScreen(12), 0);
        progressParams.gravity = Gravity.CENTER_VERTICAL;

        mSkipLayout.addView(mProgressBar, progressParams);

        if (mProgressBar != null) {
            mProgressBar.startProgress(new FanProgressBar.FanProgressCallBack() {
                @Override
                public void onFinished(int showHeight) {
                    // Only the 0xff8654 value reported by the bar triggers the skip; any other
                    // value is ignored.
                    if (showHeight == 0xff8654 && mSkipLayout != null) {
                        // Java binds && before ||, so this reads (video ad and video finished) or
                        // not a video ad: picture ads skip as soon as the countdown ends, video
                        // ads wait for mVideoFinished.
                        if (mAdInfo.getAd_type() == 2 && mVideoFinished || mAdInfo.getAd_type() != 2) {
                            //广告视频播放完毕才能回调
                            mSkipLayout.callOnClick();
                            Log.d(TAG, "callBack mSkipLayout");
                        }
                        if (mDebug) {
                            Log.d(TAG, "callBack mSkipLayout");
                        }

                    }

                }
            });

        }

        TextView tip = new TextView(mContext);
        tip.setText(ChangeLanguageHelper.getString(R.string.next));
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.scaleToScreen(8));
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.setMargins(0, 0, Utils.scaleToScreen(10), 0);
        mSkipLayout.addView(tip, tipParams);

        ImageView icon = new ImageView(mContext);
        icon.setImageResource(R.drawable.video_next_icon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        mSkipLayout.addView(icon, iconParams);
    }


    /**
     * 初始化返回按钮
     */

    private void initBackButton() {
        mBackView = new ImageView(mContext);
        mBackView.setImageResource(R.drawable.ad_back_icon);
        // Square 66-pixel scaled button pinned top-left with a 30-pixel scaled inset; its click
        // runs the back branch of mClickListener.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.scaleToScreen(66), Utils.scaleToScreen(66));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(Utils.scaleToScreen(30), Utils.scaleToScreen(30), 0, 0);
        mBackView.setOnClickListener(mClickListener);
        addView(mBackView, params);
    }


    /**
     * 初始化广告内容
     */
    private void initAdContent(final int type) {
        final long showTime = mAdInfo.getShow_time();
        // The show monitor is sent as soon as the content is built, before any picture or video
        // appears.
        StatisticsMonitor.sendShowMonitor(mAdInfo.getShow_monitor());
        mAdImageView = new ImageView(mContext);
        mAdImageView.setId(0x2211);
        // The image area is 720 by 1048 pixels scaled to the screen; getBottomHeight subtracts the
        // same 1048 so the logo strip fills the rest.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.scaleToScreen(720), Utils.scaleToScreen(1048));
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mAdImageView, params1);
        mAdImageView.setOnClickListener(mClickListener);
        if (type == 0 || type == 1) {
            // Only 4132 starts the slideshow here; 4134 and 4136 wait for playAd to set the flag.
            if (mPageCode == 4132) {
                mIsAutoPlaying = true;//控制自动加载
            }
            if (!mAdInfo.getPics().isEmpty()) {
                // Each picture gets an equal share of the show time, e.g. 3000 with three pictures
                // gives 1000 per picture, used by postDelayed as milliseconds; the isEmpty check
                // keeps the division away from zero.
                showPicture(0, showTime / mAdInfo.getPics().size(), mAdInfo);
            }


        } else if (type == 2) {//展示视频
            if (mPageCode == 4132) {
                // The cover path is the video path with its extension replaced, e.g. /ads/a.mp4
                // becomes /ads/a.img; the first frame is extracted and saved there only when that
                // file does not exist yet.
                final String imagePath = mAdInfo.getVideo_path().substring(0, mAdInfo.getVideo_path().lastIndexOf(".")) + ".img";
                File file = new File(imagePath);
                if (!file.exists()) {
                    Bitmap bitmap = NativeUtils.getNextFrameBitmapFromFile(mAdInfo.getVideo_path(), 0);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        FileUtils.saveBitmap(bitmap, imagePath, true);
                    }
                }
                List<String> pics = new ArrayList<>();
                pics.add(imagePath);
                // Both picture lists are replaced with the single cover path so showPicture
                // decodes it through the same code as picture ads.
                mAdInfo.setPicsPath(pics);
                mAdInfo.setPics(pics);
                // After 500 ms the cover is shown once with autoplay off, behind the video dialog;
                // this Handler is bound to the calling thread's looper and is not cancelled
                // through mHandler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsAutoPlaying = false;
                        showPicture(0, showTime, mAdInfo);
                    }
                }, 500);

                mVideoDialog = new VideoDialog(mContext, mAdInfo, mPageCode, new VideoDialog.DialogClickCallBack() {
                    @Override
                    public void onClick(int clickType) {
                        // For 4132 a 0x2222 callback marks the video finished and skips at once;
                        // for 4134/4136 it closes the dialog and notifies the listener directly.
                        // 0x3333 is treated as an ad click.
                        if (clickType == 0x2222) {
                            if (mPageCode == 4132) {
                                mVideoFinished = true;
                                if (mSkipLayout != null) {
                                    mSkipLayout.callOnClick();
                                    Log.d(TAG, "callBack VideoDialog");
                                }
                            } else if (mPageCode == 4134 || mPageCode == 4136) {
                                if (mVideoDialog != null) {
                                    mVideoDialog.dismiss();
                                }

                                if (mListener != null) {
                                    mListener.onAdEvent(mPageCode);
                                }
                            }
                        } else if (clickType == 0x3333) {
                            onAdClick();
                        }
                    }
                });
                mVideoDialog.show();
                Log.d("AdvertisementUtils", "video is show");
            }
        }

        // Small ad badge in the top-right corner, added for every ad type.
        ImageView topRightIcon = new ImageView(mContext);
        topRightIcon.setImageResource(R.drawable.advert_icon);
        LayoutParams advertisingLogoParams = new LayoutParams(Utils.scaleToScreen(32), Utils.scaleToScreen(18));
        advertisingLogoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        advertisingLogoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        advertisingLogoParams.setMargins(0, Utils.scaleToScreen(6), Utils.scaleToScreen(6), 0);
        addView(topRightIcon, advertisingLogoParams);

    }


    /**
     * 显示图片方法
     */
    private void showPicture(final int index, final Long delay, final AdvertisementInfo info) {
        // Recursion ends once index passes the last picture, so the slideshow stops after the
        // final one rather than looping.
        if (index < info.getPics().size()) {//控制高清大图自行切换
            // Longest screen side, used as the target for downsampling.
            int max = Utils.getScreenHeight() > Utils.getScreenWidth() ? Utils.getScreenHeight() : Utils.getScreenWidth();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bmp = null;
            options.inJustDecodeBounds = true;//读取图片长宽，目的是得到图片的宽，高，不会把图片读到内存中
            // The first pass only fills outWidth and outHeight; the bitmap itself is decoded in
            // the second pass once the sample size is set.
            BitmapFactoryUtils.decodeFile(info.getPicsPath().get(index), options, false);
            options.inJustDecodeBounds = false;//矫正
            if (options.outHeight > 0 && options.outWidth > 0) {
                int high = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
                // Integer division of the image's longest side by the screen's: a 4000-pixel image
                // on a 1920-pixel screen gives 2, roughly halving each side; images smaller than
                // the screen give 0, which the decoder treats like 1.
                options.inSampleSize = high / max;//如果inSampleSize>1会进行压缩
                bmp = BitmapFactoryUtils.decodeFile(info.getPicsPath().get(index), options, true);
            }
            if (bmp != null && !bmp.isRecycled()) {
                mAdImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mAdImageView.setImageBitmap(bmp);
            } else {
                //视屏度本地图也丢失，需要从视频文件获取
                if (mAdInfo.getAd_type() == 2) {
                    // When a video ad's cover cannot be decoded, the frame is extracted again to
                    // the same .img path so a later showPicture call can find it; nothing is
                    // displayed this time.
                    final String imagePath = mAdInfo.getVideo_path().substring(0, mAdInfo.getVideo_path().lastIndexOf(".")) + ".img";
                    File file = new File(imagePath);
                    if (!file.exists()) {

                        Bitmap bitmap = NativeUtils.getNextFrameBitmapFromFile(mAdInfo.getVideo_path(), 0);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            FileUtils.saveBitmap(bitmap, imagePath, true);
                        }
                    }

                } else {
                    // For picture ads a missing or unreadable local file is fetched again from the
                    // matching URL in pics on a background thread; the image view keeps what it
                    // had until a later call decodes the new file.
                    final String picUrl = info.getPics().get(index);
                    final String picPath = info.getPicsPath().get(index);

                    if (!TextUtils.isEmpty(picPath)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The local path is split at its last slash into directory and
                                // file name, e.g. /data/ads/p1.jpg gives /data/ads/ and p1.jpg.
                                SimpleOkHttpDownloadUtils.getInstance().executeDownload(picUrl, picPath.substring(0, picPath.lastIndexOf("/") + 1), picPath.substring(picPath.lastIndexOf("/") + 1, picPath.length()), null);//下载本地化
                            }
                        }).start();
                    }

                }
            }
            // The next step is queued only while autoplay is on and checks the flag again when it
            // runs, so a step queued before the flag was cleared does nothing.
            if (mIsAutoPlaying) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsAutoPlaying) {
                            final int nextPosition = index + 1;
                            showPicture(nextPosition, delay, info);
                            if (mDebug) {
                                Log.d(TAG, "nextPosition:" + nextPosition);
                            }
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * Routes clicks by which view fired: the ad image opens the ad, the skip strip ends the
     * countdown, and the back button resets the ad and reports the event.
     */
    private NoDoubleClickListener mClickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == mAdImageView) {
                onAdClick();
            } else if (v == mSkipLayout) {
                if (mProgressBar != null) {
                    if (mDebug) {
                        Log.d(TAG, "onNoDoubleClick stopProgress()");
                    }
                    mProgressBar.stopProgress();
                }

                // Dismisses any video dialog; only page 4132 then stops the slideshow, cancels
                // pending steps and notifies the listener.
                if (mVideoDialog != null) {
                    mVideoDialog.dismiss();
                }
                if (mPageCode == 4132) {
                    if (mDebug) {
                        Log.d(TAG, "CODE_WELCOME click");
                    }
                    mIsAutoPlaying = false;
                    mHandler.removeCallbacksAndMessages(null);
                    if (mListener != null) {
                        mListener.onAdEvent(mPageCode);
                    }

                }

            } else if (v == mBackView) {
                // Picture ads stop autoplay and show the first picture once, resetting the
                // slideshow for the next playAd; video ads clear the image after 500 ms.
                if (mAdInfo.getAd_type() != 2) {
                    mIsAutoPlaying = false;
                    long showTime = mAdInfo.getShow_time();
                    if (!mAdInfo.getPics().isEmpty()) {
                        showPicture(0, showTime / mAdInfo.getPics().size(), mAdInfo);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdImageView.setImageBitmap(null);
                        }
                    }, 500);
                }

                // Back reports the event for 4134 and 4136 whatever the ad type.
                if ((mPageCode == 4136 || mPageCode == 4134) && mListener != null) {
                    mListener.onAdEvent(mPageCode);
                }
            }
        }
    };


    /**
     * 滑动广告监听
     */

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {//触屏事件分发
            // Becomes true, consuming the whole gesture, only for pages 4134 and 4136 with a
            // non-video ad; otherwise the event passes on untouched.
            boolean flat = false;
            if ((mPageCode == 4136 || mPageCode == 4134)
                    && mAdInfo != null && mAdInfo.getAd_type() != 2) {//视频不给予触发
                flat = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDeltaX = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release more than 10 pixels left of the touch-down counts as a swipe
                        // and runs the back button; anything else, including a plain tap with
                        // offset 0, snaps the view back and counts as an ad click.
                        if (mDeltaX < 0 && Math.abs(mDeltaX) > 10f) {
                            if (mBackView != null) {
                                mBackView.callOnClick();
                            }
                        } else {
                            setTranslationX(0);//还原初始位置
                            onAdClick();
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Only leftward movement matters: each such move stops autoplay and shows
                        // the first picture again, and past 10 pixels the view follows at half the
                        // finger distance. Example: down at 300 and finger at 260 give offset -40
                        // and translation -20, which is reported to the listener.
                        mDeltaX = event.getX() - mDownX;
                        if (mDeltaX < 0) {
                            mIsAutoPlaying = false;

                            long showTime = mAdInfo.getShow_time();
                            if (!mAdInfo.getPics().isEmpty()) {
                                showPicture(0, showTime / mAdInfo.getPics().size(), mAdInfo);
                            }
                            if (Math.abs(mDeltaX) > 10f) {
                                setTranslationX(mDeltaX / 2);
                                if (mListener != null) {
                                    mListener.onScaleChanged(mDeltaX / 2);
                                }
                            }
                        }
                        break;
                }


            }
            return flat;
        }
    };

    private void onAdClick() {
        StatisticsMonitor.sendClickMonitor(mAdInfo.getClick_monitor());
        // Returns without any navigation when the click URL is null or empty; the click monitor
        // above has already been sent.
        if (mAdInfo == null || mAdInfo.getClick_url() == null || TextUtils.isEmpty(mAdInfo.getClick_url())) {
            return;
        }

        // On page 4132 the countdown, dialog and queued slideshow steps are stopped and the
        // listener notified before the jump.
        if (mPageCode == 4132) {
            if (mProgressBar != null) {
                mProgressBar.stopProgress();
            }
            if (mVideoDialog != null) {
                mVideoDialog.dismiss();
            }
            mIsAutoPlaying = false;
            mHandler.removeCallbacksAndMessages(null);
            if (mListener != null) {
                mListener.onAdEvent(mPageCode);
            }


        } else {
            // On other pages the click is forwarded to the skip strip's handler when that strip
            // exists.
            if (mSkipLayout != null) {
                mSkipLayout.callOnClick();
            }

        }

        // The back button exists only on 4134 and 4136; clicking it resets the picture or clears
        // the video frame and notifies the listener before the URL is handled.
        if (mBackView != null) {
            mBackView.callOnClick();
        }
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
        }


        if (mAdInfo.getClick_url() != null) {
            // Handling of the jump target is left to ProtocolJumpAssist.
            ProtocolJumpAssist.handleProtocolUrl(mAdInfo.getClick_url());
        }

    }

    /**
     * Starts playback for pages 4134 and 4136 once show has built the view; other pages return
     * right after clearing isAdShowing.
     */
    public void playAd() {
        isAdShowing = false;
        if ((mPageCode != 4134 && mPageCode != 4136)) {
            return;
        }
        // Per-picture delay, 0 when the list is empty so the division never sees zero.
        final long showTime = mAdInfo.getPics().isEmpty() ? 0 : mAdInfo.getShow_time() / mAdInfo.getPics().size();
        if (mAdInfo.getAd_type() == 0 || mAdInfo.getAd_type() == 1) {
            if (mAdImageView != null) {
                mIsAutoPlaying = true;//控制自动加载
                showPicture(0, showTime, mAdInfo);
            }

        } else if (mAdInfo.getAd_type() == 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdImageView != null) {
                        mIsAutoPlaying = false;
                        showPicture(0, showTime, mAdInfo);
                    }
                }
            }, 500);


            mVideoDialog = new VideoDialog(mContext, mAdInfo, mPageCode, new VideoDialog.DialogClickCallBack() {
                @Override
                public void onClick(int type) {
                    // 0x2222 and 0x4444 both close the dialog; only 0x4444 also notifies the
                    // listener and clears the cover 500 ms later. 0x3333 opens the ad.
                    if (type == 0x2222 || type == 0x4444) {
                        if (mPageCode == 4134 || mPageCode == 4136) {
                            if (mVideoDialog != null) {
                                mVideoDialog.dismiss();
                                Log.d("AdvertisementUtils", "video is dismiss");
                            }
                            if (type == 0x4444) {//广告状态
                                if (mListener != null) {
                                    mListener.onAdEvent(mPageCode);
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdImageView.setImageBitmap(null);
                                    }
                                }, 500);
                            }

                        }

                    } else if (type == 0x3333) {
                        onAdClick();
                        Log.d("AdvertisementUtils", "video is openBrowser");

                    }
                }
            });

            mVideoDialog.show();
            Log.d("AdvertisementUtils", "video is show");

        }
        // The show monitor is sent each time playAd runs on these pages.
        StatisticsMonitor.sendShowMonitor(mAdInfo.getShow_monitor());


    }


    /**
     * Picture ads go through the back button click, which resets the slideshow and notifies; video
     * ads only notify the listener. Page 4132 does nothing here.
     */
    public void skipAd() {
        if (mPageCode == 4134 || mPageCode == 4136) {
            if (mAdInfo.getAd_type() == 0 || mAdInfo.getAd_type() == 1) {
                if (mBackView != null) {
                    mBackView.callOnClick();
                }
            } else if (mAdInfo.getAd_type() == 2) {
                if ((mPageCode == 4136 || mPageCode == 4134) && mListener != null) {
                    mListener.onAdEvent(mPageCode);
                }
            }


        }
    }

    /**
     * Sends the click monitor and hands the click URL straight to ProtocolJumpAssist without
     * stopping playback or notifying the listener.
     */
    public void openClickUrl() {
        StatisticsMonitor.sendClickMonitor(mAdInfo.getClick_monitor());
        isAdShowing = false;
        ProtocolJumpAssist.handleProtocolUrl(mAdInfo.getClick_url());

    }
}
