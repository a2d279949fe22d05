/*
 * Builds a feed card for an OpusSoftTextInfo entry on top of OpusDetailShowViewV172. The
 * constructor adds three parts to the inherited contentLayout: a fixed-height cover image with a
 * centred arc progress bar, a 1 dp divider, and an 80 dp title row with a themed icon. It then
 * wires the clicks. setData copies the entry into these views and stores it with a user id.
 * Tapping the card hands softTime to CommunityLayout's outside callback and notifies
 * openDetailPageListener, while loadImage fetches the cover through Glide and reports progress.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.common.progress.ProgressListener;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.ViewOnClickAction;

/**
 * 图文软文
 */
public class OpusSoftTextView extends OpusDetailShowViewV172
{
    private RelativeLayout textRow;
    private TextView titleText;
    private ImageView iconImage;
    private FrameLayout imageFrame;
    private ImageView coverImage;
    private ArcProgressBar progressBar;
    /**
     * Last non-null entry passed to setData; contentClickListener does nothing while it is null.
     */
    private PageDataInfo.OpusSoftTextInfo softTextInfo;
    /**
     * Copied from softContent; avatar taps open a page only when it is non-empty.
     */
    private String userId;
    @Override
    public String getUserId()
    {
        return userId;
    }

    public OpusSoftTextView(Context context)
    {
        this(context, null);
    }

    public OpusSoftTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * bindClickListeners must run first because it creates the views; contentClickListener is
     * already assigned here because field initialisers run right after super returns.
     */
    public OpusSoftTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        bindClickListeners();
        bindListeners();
    }

    /**
     * Only builds views; no listeners are attached here.
     */
    private void bindClickListeners()
    {
        //图片部分
        {
            imageFrame = new FrameLayout(context);
            // Here the frame itself has the fixed Utils.getShortSide() height, so the image area
            // keeps its size even before a picture arrives.
            LinearLayout.LayoutParams imageFrameLp = new LinearLayout.LayoutParams(fillWidth, Utils.getShortSide());
            contentLayout.addView(imageFrame, imageFrameLp);

            coverImage = new ImageView(context);
            FrameLayout.LayoutParams coverImageLp = new FrameLayout.LayoutParams(fillWidth, Utils.getShortSide());
            coverImageLp.gravity = Gravity.CENTER;
            coverImage.setFocusable(false);
            coverImage.setId(R.id.opusdetailshowview_image_content_id);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageFrame.addView(coverImage, coverImageLp);

            progressBar = new ArcProgressBar(context);
            FrameLayout.LayoutParams progressBarLp = new FrameLayout.LayoutParams(wrapSize, wrapSize);
            progressBarLp.gravity = Gravity.CENTER;
            progressBar.setArcBackgroudColor(0x33809FD8);
            progressBar.setStrokeWidth(Utils.scaleDp(3));
            progressBar.setArcColor(0xFF809FD8);
            if (Utils.getThemeColor() != 0)
            {
                progressBar.setArcColor(Utils.getThemeColor());
            }
            progressBar.setRadius(Utils.scaleDp(40));
            progressBar.setVisibility(View.GONE);
            imageFrame.addView(progressBar, progressBarLp);
        }


        //文本部分
        {
            View lineView = new View(context);
            lineView.setBackgroundColor(0xFFF0F0F0);
            LinearLayout.LayoutParams lineLayoutLp = new LinearLayout.LayoutParams(fillWidth,Utils.scaleDp(1));
            contentLayout.addView(lineView,lineLayoutLp);

            textRow = new RelativeLayout(context);
            LinearLayout.LayoutParams textRowLp = new LinearLayout.LayoutParams(fillWidth, Utils.scaleDp(80));
            textRowLp.leftMargin = Utils.scaleDp(28);
            textRowLp.rightMargin = Utils.scaleDp(20);
            contentLayout.addView(textRow,textRowLp);

            titleText = new TextView(context);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            titleText.getPaint().setFakeBoldText(true);
            titleText.setTextColor(0xFF000000);
            titleText.setGravity(15);
            RelativeLayout.LayoutParams titleTextLp = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
            titleTextLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            textRow.addView(titleText,titleTextLp);

            iconImage = new ImageView(context);
            iconImage.setImageResource(R.drawable.opus_softtext);
            // The icon is tinted through Utils.applyThemeFilter only when a theme colour is set;
            // otherwise the drawable keeps its own colours.
            if (Utils.getThemeColor() != 0)
            {
                Utils.applyThemeFilter(context, iconImage);
            }
            RelativeLayout.LayoutParams iconImageLp = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
            iconImageLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            iconImageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            textRow.addView(iconImage,iconImageLp);
        }
    }

    private void bindListeners()
    {
        contentLayout.setOnClickListener(contentClickListener);
        // The trackEventRes call runs on every tap, before the permission check. pageType 101 uses
        // one permission key and other types another, and a page opens only for a non-empty
        // userId.
        avatarContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CircleShenCeStat.trackEventRes(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称);
                if(pageType == 101)
                {
                    if(ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像))
                    {
                        if (!TextUtils.isEmpty(userId))
                        {
                            openPage(userId);
                        }
                    }
                }else{
                    if(ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像))
                    {
                        if (!TextUtils.isEmpty(userId))
                        {
                            openPage(userId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends softTime to CommunityLayout.instance.outsideCallback before notifying
     * openDetailPageListener; with no entry bound, a tap does nothing.
     */
    OnClickListener contentClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (softTextInfo != null)
            {
                CommunityLayout.instance.outsideCallback.onMessage(softTextInfo.softTime);

                if (openDetailPageListener != null)
                {
                    openDetailPageListener.onSoftTextClick(softTextInfo);
                }
            }
        }
    };

    /**
     * A null argument only hides progressBar and tagRow. For a non-null entry, an empty softTitle
     * leaves the previous title text in place.
     */
    public void setData(PageDataInfo.OpusSoftTextInfo softTextInfo)
    {
        progressBar.setVisibility(View.GONE);
        tagRow.setVisibility(View.GONE);
        if (softTextInfo != null)
        {
            this.softTextInfo = softTextInfo;
            userId = softTextInfo.softContent;
            //用户信息
            if (softTextInfo.author != null)
            {
                setUserInfo(softTextInfo.author);
            }

            //标题
            if (!TextUtils.isEmpty(softTextInfo.softTitle))
            {
                titleText.setText(softTextInfo.softTitle);
            }
            //关注按钮
            if ("follow".equals(softTextInfo.softTag) || "both".equals(softTextInfo.softTag) || (!TextUtils.isEmpty(Configure.getUid()) && (Configure.getUid().equals(softTextInfo.softContent))))
            {
                followLayout.setVisibility(View.GONE);
            } else
            {
                if(!TextUtils.isEmpty(softTextInfo.softTag)){
                    followLayout.setVisibility(View.VISIBLE);
                }
            }

            // softId serves as the cover URL and is reloaded only when it differs from the last
            // one; e.g. binding id A twice issues one request.
            if (TextUtils.isEmpty(lastImageUrl) || !lastImageUrl.equals(softTextInfo.softId))
            {
                lastImageUrl = softTextInfo.softId;
                loadImage(softTextInfo.softId);
            }
        }
    }

    /**
     * Never cleared in this class, so rebinding the same softId never reloads.
     */
    private String lastImageUrl;
    private String currentImagePath;
    /**
     * Handshake between the loader thread and the handler: set after a completed load, then
     * consumed by dropping the next progress callback.
     */
    private boolean ignoreProgress;
    /**
     * Same request as the post card: a progress-reporting loader, center crop at 700×700,
     * DiskCacheStrategy.ALL, and the result placed into coverImage.
     */
    private void loadImage(String url)
    {
        Glide.with(context)
                .using(new ProgressModelLoader(new ProgressListener()
                {
                    @Override
                    public void onProgress(final long bytesRead, final long totalBytes, final boolean done, final String path)
                    {
                        if (ignoreProgress)
                        {
                            ignoreProgress = false;
                            return;
                        }
                        // E.g. 200 of 800 bytes gives 0.25 for setProgress; the value is computed
                        // on the loader thread and applied through handler.post.
                        final float progress = bytesRead / (float) totalBytes;
                        //注意：在子线程回调的，ui操作需要post一下
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                currentImagePath = path;
                                if (done)
                                {
                                    progressBar.setVisibility(GONE);
                                    currentImagePath = "";
                                    ignoreProgress = true;
                                } else
                                {
                                    progressBar.setVisibility(VISIBLE);
                                    progressBar.setProgress(progress);
                                }
                            }
                        });
                    }
                }))
                .load(url)
                .centerCrop()
                .override(700, 700)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverImage);
    }
}
