/*
 * Shows the progress card of one post being published: up to three image thumbnails, a status
 * line, a progress bar, and resend and cancel buttons. setSendData binds a
 * PostOpusManagerV2.PostOpusInfo and sets the starting look from its status, images and type.
 * setCompleteCount and upFail then move the card through progress and failure. The resendPending
 * flag is shared by setSendData, upFail and the resend click handler, and lets a failed post be
 * reposted once per failure. Outside code hears of resend and cancel clicks through two optional
 * listeners, each checked for null before use.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.mypage.MyInfo;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.HorizontalProgressBar;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;

public class FriendListHead extends BasePage{
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView coverImage;
    public LinearLayout mDynamicLayout;
    private TextView subtitleText;
    private TextView hintText;
    private LinearLayout actionLayout;
    private TextView timeText;
    private TextView titleText;
    private TextView stateText;
    private ImageView resendButton;
    private ImageView cancelButton;
    private LinearLayout footerLayout;


    private MyInfo myInfo;


    private LayoutInflater inflater;

    private int layoutWidth = LayoutParams.MATCH_PARENT;
    private int layoutHeight = LayoutParams.WRAP_CONTENT;
    private ImageView thumbnailThird;
    private ImageView thumbnailSecond;
    private ImageView thumbnailFirst;
    private ImageView extraImage;
    private CustomGenericDialog deleteDialog;
    private TextView contentText;
    public RelativeLayout postLayout;
    public HorizontalProgressBar progressBar;
    private PostOpusManagerV2.PostOpusInfo postInfo;
    private boolean resendPending = false;
    public ImageView postOpus;
    private ImageView videoPlayIcon;


    /**
     * Views are inflated first so that bindListeners finds the resend and cancel buttons already
     * assigned; swapping the two calls would call setOnClickListener on null buttons.
     */
    public FriendListHead(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
        bindListeners(context);
    }

    public FriendListHead(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendListHead(final Context context) {
        this(context, null);
    }

    /**
     * Inflates the progress layout, adds it at full width and wrapped height on a white
     * background, and caches its child views in the fields that the binding methods and click
     * handlers use later.
     */
    private void loadPids(final Context context) {
        inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.opus_upload_progress_bar, null);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        v.setBackgroundColor(0xffffffff);
        addView(v, params);

        postLayout = (RelativeLayout) v.findViewById(R.id.progress_layout_opus);
        contentText = (TextView) v.findViewById(R.id.progress_content_opus);
        stateText = (TextView) v.findViewById(R.id.progress_state_opus);
        // The thumbnail fields map to the layout ids in reverse: thumbnailFirst uses the third id
        // and thumbnailThird the first.
        thumbnailThird = (ImageView) v.findViewById(R.id.progress_imageview01_opus);//第三张
        thumbnailSecond = (ImageView) v.findViewById(R.id.progress_imageview02_opus);//第二张
        thumbnailFirst = (ImageView) v.findViewById(R.id.progress_imageview03_opus);//第一张
        videoPlayIcon = (ImageView) v.findViewById(R.id.progress_video_play_icon);
        resendButton = (ImageView) v.findViewById(R.id.progress_re_release_opus);
        cancelButton = (ImageView) v.findViewById(R.id.progress_cancel_opus);
        progressBar = (HorizontalProgressBar) v.findViewById(R.id.upload_progressbar_opus);

        // A fixed arc color is set first and replaced only when Utils.getThemeColor returns
        // non-zero, so an unset theme keeps the default.
        progressBar.setArcColor(0xFF96A8D0);
        if (Utils.getThemeColor() != 0x00000000) {
            progressBar.setArcColor(Utils.getThemeColor());
        }
        Utils.applyThemeFilter(context, resendButton);

    }

    public MyInfo getInfo() {
        return myInfo;
    }


    /**
     * Binds the post and resets the visible state from it. The resend button is always hidden
     * first. Only status 5 and status 3 change the state text and resendPending, and only status 3
     * shows the button again; any other status leaves the text and flag as they were.
     */
    public void setSendData(PostOpusManagerV2.PostOpusInfo info) {
        postInfo = info;
        if (TextUtils.isEmpty(info.tag)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(info.tag);
        }
        resendButton.setVisibility(View.GONE);
        if (info.status == 5) {
            resendPending = false;
            stateText.setText("正在发送");
            stateText.setTextColor(Color.BLACK);
        } else if (info.status == 3) {
            resendButton.setVisibility(View.VISIBLE);
            resendPending = true;
            stateText.setTextColor(0xffff6666);
            stateText.setText("发送失败");
        }
        // Visibility follows the image count: 0 or 1 image hides the second and third thumbnails,
        // 2 shows only the second, and 3 or more shows both. The first thumbnail is never hidden
        // here, and with no images it keeps its previous bitmap.
        if (info.editImages.size() < 2) {
            thumbnailSecond.setVisibility(View.GONE);
            thumbnailThird.setVisibility(View.GONE);
        } else if (info.editImages.size() < 3) {
            thumbnailSecond.setVisibility(View.VISIBLE);
            thumbnailThird.setVisibility(View.GONE);
        } else {
            thumbnailSecond.setVisibility(View.VISIBLE);
            thumbnailThird.setVisibility(View.VISIBLE);
        }
        // Only indexes 0 to 2 are decoded, each at a size scaled from 76 dp; further images are
        // skipped.
        for (int i = 0; i < info.editImages.size(); i++) {
            if (i == 0) {
                thumbnailFirst.setImageBitmap(BitmapUtil.decodeScaledBitmap(info.editImages.get(0).remoteUrl, Utils.scaleDp(76)));
            } else if (i == 1) {
                thumbnailSecond.setImageBitmap(BitmapUtil.decodeScaledBitmap(info.editImages.get(1).remoteUrl, Utils.scaleDp(76)));
            } else if (i == 2) {
                thumbnailThird.setImageBitmap(BitmapUtil.decodeScaledBitmap(info.editImages.get(2).remoteUrl, Utils.scaleDp(76)));
            }
        }
        if (this.postInfo.postType == 2) {
            videoPlayIcon.setVisibility(VISIBLE);
        } else {
            videoPlayIcon.setVisibility(GONE);
        }
    }

    /**
     * Does nothing until setSendData has bound a post. The shown count is one less than the passed
     * count, never below zero, and maxCount is raised to at least 3. Example: count 3, maxCount 5
     * gives progress 3 of 5 and the suffix 2/3. Count 0, maxCount 1 gives progress 1 of 3 and the
     * suffix 0/1.
     */
    public void setCompleteCount(int count, int maxCount) {
        if (postInfo != null) {
            if (count > 0) {
                count--;
            }
            if (maxCount < 3) {
                maxCount = 3;
            }
            if (this.postInfo.postType == 2) {
                videoPlayIcon.setVisibility(VISIBLE);
            } else {
                videoPlayIcon.setVisibility(GONE);
            }
            progressBar.setProgress(count + 1, maxCount);
            stateText.setText("正在发送" + "   " + count + "/" + (maxCount - 2));
            stateText.setTextColor(Color.BLACK);
        }
    }

    /**
     * Arms resendPending so the next resend click reposts the item, and empties the progress bar.
     */
    public void upFail() {
        resendPending = true;
        resendButton.setVisibility(View.VISIBLE);
        stateText.setText("发送失败");
        progressBar.setProgress(0f);
        stateText.setTextColor(0xffff6666);
    }

    public void setResendVisiable(int visiableFlg) {
        resendButton.setVisibility(visiableFlg);
    }

    /**
     * Restores only the sending look and leaves resendPending unchanged; the resend click handler
     * clears the flag before calling here.
     */
    public void setResend() {
        resendButton.setVisibility(View.GONE);
        stateText.setText("正在发送");
        stateText.setTextColor(Color.BLACK);
    }

    public void dismissDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    private void bindListeners(final Context context) {
        // A click reposts only while resendPending is set. The flag is cleared first, so further
        // taps do nothing until upFail or a status-3 setSendData sets it again.
        resendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (resendPending) {
                    resendPending = false;
                    if (postInfo != null) {
                        PostOpusManagerV2.getInstance().postOpus(postInfo);
                        setResend();
                        if (resendListener != null) {
                            resendListener.onItemClick(v);
                        }
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (postInfo != null) {
                    // A new dialog is built on every cancel click and kept in deleteDialog so that
                    // dismissDialog can close it from outside.
                    deleteDialog = new CustomGenericDialog(getContext());
                    deleteDialog.setTitleAndMessage("", "确认删除");
                    deleteDialog.setConfirmButton(getContext().getString(R.string.ensure), (new OnClickListener() {
                        @Override
                        public void onClick(final View v1) {
                            if (postInfo != null) {
                                // On confirm the post's own cancelPublish runs and the card is
                                // hidden. The listener then receives the view passed to the
                                // confirm callback, not the cancel button.
                                postInfo.cancelPublish();
                                postLayout.setVisibility(GONE);
                                if (cancelListener != null) {
                                    cancelListener.onItemClick(v1);
                                }
                            }
                        }
                    }));
                    deleteDialog.setCancelButton(getContext().getString(R.string.cancel), null);
                    deleteDialog.show();
                }
            }
        });
    }

    OnSomethingClickListener cancelListener;

    public void setOnCancelClick(OnSomethingClickListener listener) {
        cancelListener = listener;
    }

    OnSomethingClickListener resendListener;

    public void setOnResendClick(OnSomethingClickListener listener) {
        resendListener = listener;
    }
}
