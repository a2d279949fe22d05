/*
 * Vertical header for a topic page. The upper part is a 320-pixel cover area with a tips line and
 * a camera-plus-"参与" button; below it sits an inflated upload bar for one pending post.
 * setSendData binds a PostOpusInfo: its text, a state label, up to three thumbnails and a video
 * badge. showSendFailure, setResend and setCompleteCount then update the label and bar as the
 * upload proceeds. The resend icon restarts the post through the PostOpusManagerV2 singleton, and
 * the cancel icon asks for confirmation before cancelling. Both then notify optional listeners.
 * The alpha setters fade the tips text and the button independently.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.HorizontalProgressBar;
import com.velrivex.utils.Utils;

/**
 * 参与话题说说的发送container
 */
public class OpusTopicHeadView extends LinearLayout {

    private int matchParent = -1;
    private int wrapContent = -2;
    private ImageView cameraIcon;
    public ImageView coverImage;
    private LinearLayout unusedLayout2;
    private TextView unusedText;
    private TextView joinText;
    private LinearLayout unusedLayout1;
    public LinearLayout btnContainer;
    private ImageView thumbnailThird;
    private ImageView thumbnailSecond;
    private ImageView thumbnailFirst;
    private TextView contentText;
    private TextView stateText;
    private ImageView cancelIcon;
    private ImageView resendIcon;
    private LayoutInflater inflater;
    public RelativeLayout progressLayout;
    public HorizontalProgressBar progressBar;
    private RelativeLayout headerLayout;
    private LinearLayout contentContainer;
    /**
     * Null until setSendData; while it is null, setCompleteCount and both icon click handlers do
     * nothing.
     */
    private PostOpusManagerV2.PostOpusInfo postInfo;
    public TextView tipsText;
    /**
     * Replaced by a new dialog on each cancel click, so dismissDialog reaches only the most recent
     * one.
     */
    private CustomGenericDialog confirmDialog;
    private ImageView videoPlayIcon;

    public OpusTopicHeadView(Context context) {
        super(context);
        init(context);
    }

    public OpusTopicHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpusTopicHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 0xffffff has a zero alpha byte, so this background is transparent.
        setBackgroundColor(0xffffff);
        setOrientation(LinearLayout.VERTICAL);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentParams = new LayoutParams(matchParent, wrapContent);
        contentContainer.setLayoutParams(contentParams);

        // Here LayoutParams means LinearLayout.LayoutParams, because this class extends
        // LinearLayout.
        LayoutParams headerParams = new LayoutParams(matchParent, Utils.scalePixel(320));
        headerLayout = new RelativeLayout(context);
        headerLayout.setLayoutParams(headerParams);

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams coverParams = new LayoutParams(matchParent, Utils.scalePixel(320));
        headerLayout.addView(coverImage, coverParams);


        tipsText = new TextView(context);
        // A fixed id is needed so btnContainer can be placed BELOW this text.
        tipsText.setId(R.id.opustopicheadview_tips_id);
        RelativeLayout.LayoutParams tipsTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        tipsText.setText("参与话题 表达自己");
        tipsText.setTextColor(0xffffffff);
        tipsText.getPaint().setFakeBoldText(true);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tipsText.getPaint().setFakeBoldText(true);
        tipsTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipsTextParams.topMargin = Utils.scalePixel(124);
        headerLayout.addView(tipsText, tipsTextParams);

        btnContainer = new LinearLayout(context);
        btnContainer.setBackgroundResource(R.drawable.opus_topic_btn_bg);
        RelativeLayout.LayoutParams unusedLayout1Params = new RelativeLayout.LayoutParams(Utils.scalePixel(420), wrapContent);
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Overwritten below; the effective top margin is 34 scaled pixels.
        unusedLayout1Params.topMargin = Utils.scalePixel(13);
        unusedLayout1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        unusedLayout1Params.addRule(RelativeLayout.BELOW, tipsText.getId());
        unusedLayout1Params.topMargin = Utils.scalePixel(34);
        btnContainer.setGravity(Gravity.CENTER);
        headerLayout.addView(btnContainer, unusedLayout1Params);


        cameraIcon = new ImageView(context);
        LayoutParams cameraIconParams = new LayoutParams(wrapContent, wrapContent);
        cameraIconParams.gravity = Gravity.CENTER;
        cameraIconParams.rightMargin = Utils.scalePixel(18);
        cameraIcon.setImageResource(R.drawable.opus_topic_camera_icon);
        btnContainer.addView(cameraIcon, cameraIconParams);


        joinText = new TextView(context);
        LayoutParams joinTextParams = new LayoutParams(wrapContent, wrapContent);
        joinText.setTextColor(0xffffffff);
        joinText.setTextColor(0xffffffff);
        joinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        joinText.setText("参与");
        joinTextParams.gravity = Gravity.CENTER;
        btnContainer.addView(joinText, joinTextParams);
        contentContainer.addView(headerLayout);

        addView(contentContainer);
        inflater = LayoutInflater.from(context);
        // Inflated with a null root; viewParams supplies the match_parent width instead.
        View view = inflater.inflate(R.layout.opus_upload_progress_bar, null);
        LayoutParams viewParams = new LayoutParams(matchParent, wrapContent);
        view.setBackgroundColor(0xffffffff);
        addView(view, viewParams);

        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout_opus);
        contentText = (TextView) view.findViewById(R.id.progress_content_opus);
        stateText = (TextView) view.findViewById(R.id.progress_state_opus);
        // The ids run in reverse: thumbnailThird holds the ...01 view and thumbnailFirst the ...03
        // view, and the first image goes into the ...03 view.
        thumbnailThird = (ImageView) view.findViewById(R.id.progress_imageview01_opus);
        thumbnailSecond = (ImageView) view.findViewById(R.id.progress_imageview02_opus);
        thumbnailFirst = (ImageView) view.findViewById(R.id.progress_imageview03_opus);
        videoPlayIcon = (ImageView) view.findViewById(R.id.progress_video_play_icon);
        resendIcon = (ImageView) view.findViewById(R.id.progress_re_release_opus);
        cancelIcon = (ImageView) view.findViewById(R.id.progress_cancel_opus);
        progressBar = (HorizontalProgressBar) view.findViewById(R.id.upload_progressbar_opus);

        // Accent default, replaced by the skin color when Utils.getSkinColor returns a nonzero
        // value.
        progressBar.setArcColor(0xff96a8d0);
        if (Utils.getSkinColor() != 0) {
            progressBar.setArcColor(Utils.getSkinColor());
        }
        Utils.applySkinColor(context, resendIcon);
        initClickListeners(context);

    }

    /**
     * postInfo must not be null; its content, status, editImages and postType are read without checks.
     */
    public void setSendData(PostOpusManagerV2.PostOpusInfo postInfo) {
        this.postInfo = postInfo;
        if (TextUtils.isEmpty(postInfo.content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(postInfo.content);
        }
        // Status 5 shows the sending label and 3 shows the failure label with the resend icon. Any
        // other status leaves the label and icon as they were, and status 5 does not hide an icon
        // shown earlier.
        if (postInfo.status == 5) {
            stateText.setText("正在发送");
            stateText.setTextColor(0xff000000);
        } else if (postInfo.status == 3) {
            resendIcon.setVisibility(View.VISIBLE);
            stateText.setTextColor(0xffff6666);
            stateText.setText("发送失败");
        }
        // Both are reset to visible first because an earlier bind may have hidden them. With 1
        // image both are hidden, with 2 only the third is hidden, and with 3 or more all show.
        thumbnailSecond.setVisibility(View.VISIBLE);
        thumbnailThird.setVisibility(View.VISIBLE);
        if (postInfo.editImages.size() < 2) {
            thumbnailSecond.setVisibility(View.GONE);
            thumbnailThird.setVisibility(View.GONE);
        } else if (postInfo.editImages.size() < 3) {
            thumbnailThird.setVisibility(View.GONE);
        }
        // Only indices 0 to 2 are drawn; each image is decoded scaled to 76 pixels and then
        // center-cropped to a 76-pixel square. With no images, thumbnailFirst stays visible and
        // keeps its old bitmap.
        for (int i = 0; i < postInfo.editImages.size(); i++) {
            if (i == 0) {
                thumbnailFirst.setImageBitmap(BitmapUtil.centerCropSquare(BitmapUtil.decodeScaledBitmap(postInfo.editImages.get(0).imagePath, Utils.scalePixel(76)), Utils.scalePixel(76)));
            } else if (i == 1) {
                thumbnailSecond.setImageBitmap(BitmapUtil.centerCropSquare(BitmapUtil.decodeScaledBitmap(postInfo.editImages.get(1).imagePath, Utils.scalePixel(76)), Utils.scalePixel(76)));
            } else if (i == 2) {
                thumbnailThird.setImageBitmap(BitmapUtil.centerCropSquare(BitmapUtil.decodeScaledBitmap(postInfo.editImages.get(2).imagePath, Utils.scalePixel(76)), Utils.scalePixel(76)));
            }
        }
        // A postType of 2 shows the play badge over the thumbnails.
        if(this.postInfo.postType == 2){
            videoPlayIcon.setVisibility(View.VISIBLE);
        } else{
            videoPlayIcon.setVisibility(View.GONE);
        }
    }

    //显示发送失败
    public void showSendFailure() {
        resendIcon.setVisibility(View.VISIBLE);
        stateText.setText("发送失败");
        // The bar returns to empty so a later resend starts from zero.
        progressBar.setProgress(0.0F);
        stateText.setTextColor(0xffff6666);
    }

    //正在重发
    public void setResend() {

        resendIcon.setVisibility(View.GONE);
        stateText.setText("正在发送");
        stateText.setTextColor(0xff000000);
    }


    //设置文件已经发送文件个数
    public void setCompleteCount(int totalFiles, int completeFiles) {
        if (postInfo != null) {
            // Worked example: (4, 5) becomes totalFiles 3 and completeFiles 5, so the bar gets (4,
            // 5) and the label reads "3/3". (0, 1) becomes 0 and 3, so the bar gets (1, 3) and the
            // label reads "0/1".
            if (totalFiles > 0) totalFiles--;
            if (completeFiles < 3) completeFiles = 3;
            // The video badge is refreshed on every progress update, not only in setSendData.
            if(postInfo.postType == 2){
                videoPlayIcon.setVisibility(View.VISIBLE);
            } else{
                videoPlayIcon.setVisibility(View.GONE);
            }
            progressBar.setProgress(1 + totalFiles, completeFiles);
            stateText.setText("正在发送   " + totalFiles + "/" + (completeFiles - 2));
        }
    }


    public void dismissDialog() {
        if (confirmDialog != null) confirmDialog.dismiss();
    }


    private void initClickListeners(final Context context) {

        // The label is set to sending as soon as the post is handed back to the manager, before
        // any upload result arrives.
        resendIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postInfo != null) {
                    PostOpusManagerV2.getInstance().postOpus(postInfo);
                    stateText.setText("正在发送");
                    stateText.setTextColor(0xff000000);
                    resendIcon.setVisibility(View.GONE);
                    if (resendClickListener != null) {
                        // The view passed is the resend icon.
                        resendClickListener.onItemClick(v);
                    }
                }
            }
        });
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postInfo != null) {
                    confirmDialog = new CustomGenericDialog(getContext());
                    confirmDialog.setTitleAndMessage("", "确认删除");
                    confirmDialog.setConfirmButton(getContext().getString(R.string.ensure), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancels the post, hides the progress area and resets the label to
                            // the sending text for any later showing.
                            postInfo.cancelPublish();
                            progressLayout.setVisibility(View.GONE);
                            stateText.setText("正在发送");
                            stateText.setTextColor(0xff000000);
                            if (cancelClickListener != null) {
                                // Here v is the dialog's confirm button, not the cancel icon.
                                cancelClickListener.onItemClick(v);
                            }
                        }
                    });
                    confirmDialog.setCancelButton(context.getString(R.string.cancel), (View.OnClickListener) null);
                    confirmDialog.show();
                }
            }
        });
    }

    public void setBtnContainerAlpha(float alpha) {
        btnContainer.setAlpha(alpha);
    }

    public void setTipsAlpha(float alpha) {
        tipsText.setAlpha(alpha);
    }


    /**
     * Package-private and null until set; each is checked before use.
     */
    OnSomethingClickListener cancelClickListener;
    OnSomethingClickListener resendClickListener;

    public void setOnCancelClick(OnSomethingClickListener listener) {
        cancelClickListener = listener;
    }

    public void setOnResendClick(OnSomethingClickListener listener) {
        resendClickListener = listener;
    }
}
