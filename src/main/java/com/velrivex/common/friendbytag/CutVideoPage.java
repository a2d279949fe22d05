/*
 * Hosts a video trimming screen built around CutVideoView and decides where the trimmed result
 * goes. When CutVideoView reports a finished video and cover, the result goes to the
 * OnCallBackListener if one is set. Otherwise it goes to CommunityLayout.publishPost while
 * sharing, or else to a newly opened page that receives the paths, topic, extra info and activity
 * info. The setters fill fields that are read only when the result arrives, so they must be called
 * before the continue button is tapped. Lifecycle calls are forwarded to CutVideoView except the
 * first onStart and onResume, and a global event listener registered in initViews is removed in
 * onClose.
 */
package com.velrivex.common.friendbytag;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;
import cn.garmevio.video.NativeUtils;

import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.mypage.OnCompleteListener;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareData;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.CustomManageMemberDialog;
import com.velrivex.ctrls.cutvideoview.CutVideoView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;

import java.io.File;
import java.util.List;

public class CutVideoPage extends BasePage {

    int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

    Context mContext;
    LayoutInflater inflater;

    LinearLayout contentView;
    LinearLayout.LayoutParams contentParams;

    RelativeLayout titleBar;
    TextView pageTitle;

    ImageView backButton;
    ContinueView finishButton;

    LayoutInflater extraInflater;

    CutVideoView cutView;

    //防止封面+裁切时 返回
    private boolean mCompAndClipping = false;

    /**
     * Static, so one value is shared by every instance; onClose resets it to false.
     */
    public static boolean isCancelDecodeFrame = false;

    /**
     * The first onStart and onResume are skipped, so only later calls are forwarded to
     * CutVideoView.
     */
    private boolean mFirstResume = true;
    private boolean mFirstStart = true;

    String topic;
    //发布分享
    public String mContent;
    /**
     * Together with mContent, these are read only when CommunityLayout.inSharing is set at
     * completion, and then passed straight to publishPost.
     */
    public int mSignal;
    public PageDataInfo.LoginInfo mInfo;
    String videoUrl;
    ShareData.ShareExtraInfo extraInfo;
    PageDataInfo.ActivityInfo activityInfo;
    OnCallBackListener callBackListener;

    public interface OnCallBackListener {
        void onDiscard();

        void onComplete(String coverPath, String videoPath);
    }

    ///////////////////////////////////作为入口///////////////////////////////////////
    public static int BYCAMERA = 0;//通过相机进入本页面
    public static int BYPHOTOPICKER = 1;//通过选取照片页面进入本页面
    /**
     * Defaults to BYCAMERA. Only BYPHOTOPICKER changes behaviour: after a discard, it reopens the
     * photo picker.
     */
    int openType = BYCAMERA;

    public CutVideoPage(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    /**
     * Wires CutVideoView's two listeners and the back and continue buttons, registers the global
     * event listener that onClose later removes, and applies the theme colours.
     */
    private void initViews() {
        inflater = LayoutInflater.from(mContext);
        contentView = (LinearLayout) inflater.inflate(R.layout.cut_video, null);
        contentParams = new LinearLayout.LayoutParams(matchParent, matchParent);
        addView(contentView, contentParams);

        titleBar = (RelativeLayout) contentView.findViewById(R.id.titleBar);
        pageTitle = (TextView) contentView.findViewById(R.id.pageTitle);

        // Looked up on the page itself rather than on contentView; it is found because contentView
        // was just added as a child.
        cutView = (CutVideoView) findViewById(R.id.cutviedeoview);
        cutView.setOnCompAndClipListener(new CutVideoView.OnCompAndClipListener() {
            @Override
            public void onCompAndClip(boolean is) {
                mCompAndClipping = is;
            }
        });
        //生成视频和封面时调用
        cutView.setOnCompleteListener(new CutVideoView.OnCompleteListener() {
            @Override
            public void onComplete(String videoPath, String coverPath) {
                // The routing order is: a caller-supplied callback first, then sharing mode, then
                // opening the post page. With a callback, this page is closed before the callback
                // runs, and the paths are passed cover first, the reverse of the order in which
                // they were received.
                if (callBackListener != null) {
                    CommunityLayout.instance.closePage(CutVideoPage.this);
                    callBackListener.onComplete(coverPath, videoPath);
                } else {
                    if (CommunityLayout.inSharing) {
                        CommunityLayout.instance.publishPost(coverPath, videoPath, mContent, mSignal, mInfo, extraInfo, 1);
                    } else {
                        IPage page = PageLoader.createPage(1280185, getContext());
                        page.callMethod("setData1", coverPath, videoPath, topic);
                        if (extraInfo != null)
                            page.callMethod("setExtraInfo", extraInfo);
                        page.callMethod("setOnCompleted", new OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                // Hides this page once the next page reports completion, but
                                // leaves it open underneath.
                                CutVideoPage.this.setVisibility(View.INVISIBLE);
                            }
                        });
                        page.callMethod("setOnPageCloseListener", new PageCloseListener() {
                            @Override
                            public void onPageClose(Object obj) {
                                // A true result from the next page closes this one; false returns
                                // the user to editing by resuming CutVideoView.
                                if ((Boolean) obj) {
                                    CommunityLayout.instance.closePage(CutVideoPage.this);
                                } else {
                                    cutView.resumeEdit();
                                }
                            }
                        });

                        page.callMethod("setActivityInfo", activityInfo);
                        // The new page is opened only after every setter call above has been made
                        // on it.
                        CommunityLayout.instance.openPage(page, true);
                    }
                }
            }
        });

        backButton = (ImageView) contentView.findViewById(R.id.back);
        backButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        // Unlike onBack, this ignores mCompAndClipping, so a dialog can appear while generation is
        // running.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommunityLayout.inSharing) {
                    showCancelPublishDialog();
                } else {
                    showDiscardDialog();
                }
            }
        });

        finishButton = (ContinueView) contentView.findViewById(R.id.finish);
        finishButton.setImage(R.drawable.publish_continue_btn);
        finishButton.setText("继续");
        finishButton.setTextStyle(Color.WHITE, 15);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 截取视频
                cutView.startCutVideo();
                // Only starts the cut; the produced paths are handled in the OnCompleteListener
                // set above.
                CircleShenCeStat.trackEventRes(R.string.秀发布_编辑视频页面_点击完成);
            }
        });
        CommunityLayout.skinPackageManager.applyDrawable(finishButton.getImageView(), R.drawable.publish_continue_btn);
        finishButton.setOnTouchListener(Utils.createPressAlphaTouchListener());
        Event.addListener(eventListener);
        applyTheme();
    }

    /**
     * The theme filter is always applied to the back button; the title bar colours and the F
     * colour filter are applied only when a community colour E is available.
     */
    private void applyTheme() {
        Utils.applyThemeFilter(getContext(), backButton);
        if (Utils.hasCommunityColorE()) {
            titleBar.setBackgroundColor(Utils.getCommunityColorE());
            pageTitle.setTextColor(Utils.getCommunityColorF());
            Utils.applyColorFilterF(getContext(), backButton);
        }
    }

    /**
     * Confirming closes the dialog and this page and then reports the discard to the callback.
     * When the page was opened from the photo picker, it also opens a fresh picker so the user can
     * choose again.
     */
    private void showDiscardDialog() {
        final BottomDialogPage dialog = new BottomDialogPage(getContext());
        dialog.addTitle("是否放弃编辑视频");
        dialog.addCustomBtn("放弃", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.closePage(dialog);
                CommunityLayout.instance.closePage(CutVideoPage.this);

                if (callBackListener != null)
                    callBackListener.onDiscard();

                if (openType == BYPHOTOPICKER) {
                    openPhotoPicker();
                }
            }
        });
        CommunityLayout.instance.showPopupWith(dialog, false, false);
    }

    private void openPhotoPicker() {
        // The picker allows up to 9 choices. On a choice it closes itself, opens the image clip
        // page with all chosen paths, and sends the finished clips on to a new post page.
        final MPhotoPickerPage photoPicker = (MPhotoPickerPage) PageLoader.createPage(1280021111, getContext());
        photoPicker.setChooseMaxNumber(9);
        photoPicker.setMode(1, true, true);
        CommunityLayout.instance.openPage(photoPicker);
        photoPicker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {
            @Override
            public void onCancelClick(View v) {
            }
        });
        photoPicker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {
            @Override
            public void onImagesChosen(String[] images) {
                CommunityLayout.instance.closePage(photoPicker);
                try {
                    // A null or empty selection only shows a tip, and nothing further is opened.
                    if (images == null || images.length == 0) {
                        DialogUtils.showTips(getContext(), "选图异常", 0, 0);
                        return;
                    }

                    File file1 = new File(images[0]);
                    // Only the first chosen path is checked; if that file is missing or has zero
                    // length, a tip is shown instead.
                    if (file1.exists() && file1.length() != 0) {
                        IPage opusImageClip = PageLoader.createPage(1280310, getContext());
                        CommunityLayout.instance.openPage(opusImageClip, true);
                        opusImageClip.callMethod("setData", Utils.arrayToList(images), false);
                        opusImageClip.callMethod("setOnClipCompleteListener", new OpusImageClipPageNew.OnClipCompleteListener() {
                            @Override
                            public void onClipComplete(String tmpPath, int index, int total) {
                            }

                            @Override
                            public void onClipsComplete(List<PageDataInfo.EditImageInfo> infos) {
                                IPage page = PageLoader.createPage(1280185, getContext());
                                CommunityLayout.instance.openPage(page, true);
                                if (infos != null)
                                    page.callMethod("setData", infos);
                            }
                        });
                    } else {
                        DialogUtils.showTips(getContext(), "无法加载此图", 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirming returns to the calling source and finishes the whole activity rather than just
     * this page; cancelling only dismisses the dialog.
     */
    private void showCancelPublishDialog() {
        final CustomManageMemberDialog dialog = new CustomManageMemberDialog(getContext());
        dialog.setAltConfirmStyle(true);
        dialog.setMessage("", "真的要取消这次发布么");
        dialog.setConfirmButton("确认", new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityLayout.instance.returnToSource(1);
                CommunityLayout.instance.finishActivity();
            }
        });
        dialog.setCancelButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An empty string, or a path with no file behind it, shows a tip and closes the page at once.
     * For an existing file, any running frame decode is ended before the view loads the new video,
     * and the path is kept in videoUrl.
     */
    public void setVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            DialogUtils.showTipsDuration(getContext(), "无法裁剪该视频，请检查视频路径", Toast.LENGTH_SHORT);
            CommunityLayout.instance.closePage(CutVideoPage.this);
            return;
        }
        Log.i("setVideoUrl", "url：" + url);
        File file = new File(url);
        if (file.exists()) {
            NativeUtils.endDecodeFrameBySeekTime();
            cutView.setVideoUrl(url);
            videoUrl = url;
        } else {
            DialogUtils.showTipsDuration(getContext(), "无法裁剪该视频，请检查视频路径", Toast.LENGTH_SHORT);
            CommunityLayout.instance.closePage(CutVideoPage.this);
        }
    }

    @Override
    public void onStart() {
        if (mFirstStart) {
            mFirstStart = false;
        } else {
            cutView.onStart();

        }

        super.onStart();
    }

    @Override
    public void onPause() {
        cutView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mFirstResume) {
            mFirstResume = false;
        } else {
            cutView.onResume();
        }
        super.onResume();
    }

    /**
     * Destroys the view, resets the shared static flag so that a later instance starts with false,
     * and unregisters the event listener from initViews.
     */
    @Override
    public void onClose() {
        cutView.onDestroy();
        CutVideoPage.isCancelDecodeFrame = false;
        if (eventListener != null) {
            Event.removeListener(eventListener);
        }
        super.onClose();
    }

    public void setLoginInfo(PageDataInfo.LoginInfo info) {
        mInfo = info;
    }

    public void setBaseInfo(String content, int signal) {
        mContent = content;
        mSignal = signal;
    }

    /**
     * Always returns true, so back never falls through to default handling; outside sharing mode
     * it does nothing while generation runs.
     */
    @Override
    public boolean onBack() {
        if (CommunityLayout.inSharing) {
            showCancelPublishDialog();
            return true;
        } else {
            if (!mCompAndClipping)
                showDiscardDialog();
        }
        return true;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setActivityInfo(PageDataInfo.ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public void setOpenType(int type) {
        this.openType = type;
    }

    public void setVideoExtraInfo(ShareData.ShareExtraInfo info) {
        this.extraInfo = info;
    }

    public void setOnCallBackListener(OnCallBackListener l) {
        this.callBackListener = l;
    }


    /**
     * Firing CLOSE_VIDEOPLAY through Event closes this page; any other id is ignored.
     */
    Event.OnEventListener eventListener = new Event.OnEventListener() {
        @Override
        public void onEvent(EventId id, Object[] param) {
            if (id == EventId.CLOSE_VIDEOPLAY) {
                CommunityLayout.instance.closePage(CutVideoPage.this);
            }

        }
    };

}
