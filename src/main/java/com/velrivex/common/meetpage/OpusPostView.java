/*
 * Builds a feed card for a post on top of OpusDetailShowViewV172. The constructor adds two blocks
 * to the inherited contentLayout: an image area (a cover picture, a centred arc progress bar, and
 * a text panel shown in place of the picture) and a text area (title, topic chips, read count). It
 * then wires the click handlers. setData fills these views from a PageDataInfo.OpusPostInfo and
 * stores the post and its user id for those handlers, and loadImage fetches the cover through
 * Glide with a progress-reporting loader. The two building calls must run in constructor order,
 * since the handlers attach to views the first one creates.
 */
package com.velrivex.common.meetpage;

import android.content.Context;
import android.graphics.Typeface;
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
import com.velrivex.ctrls.TopicContainerView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

public class OpusPostView extends OpusDetailShowViewV172
{
    private LinearLayout contentLayout3;
    private TextView titleText;
    private TopicContainerView topicContainer;
    private RelativeLayout readCountLayout;
    private TextView readCountText;
    private FrameLayout imageFrame;
    private ImageView coverImage;
    private ArcProgressBar progressBar;
    private TextView emptyText;

    /**
     * Last non-null post passed to setData; a null argument leaves it in place, and openPostPage
     * does nothing while it is still null.
     */
    private PageDataInfo.OpusPostInfo postInfo;
    /**
     * Copied from postInfo.postCity in setData; getUserId returns it, and the avatar handler opens
     * a page only when it is non-empty.
     */
    private String userId;
    /**
     * Cover URL last handed to loadImage, used to skip reloading when the same post is bound
     * again; cleared when the text panel is shown, so the next picture always reloads. Example:
     * bind URL A, bind A again → one request; bind "empty" then A → A is requested anew.
     */
    private String lastImageUrl;

    @Override
    public String getUserId()
    {
        return userId;
    }

    public OpusPostView(Context context)
    {
        this(context, null);
    }

    public OpusPostView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The order matters: bindClickListeners creates contentLayout3 and topicContainer, and
     * bindListeners attaches listeners to them, so swapping the calls would dereference null
     * fields.
     */
    public OpusPostView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        bindClickListeners();
        bindListeners();
    }

    /**
     * Attaches no listeners; it only builds and adds the child views, the image block first and
     * then the text block, so the picture sits above the title in contentLayout.
     */
    private void bindClickListeners()
    {
        //图片部分
        {
            imageFrame = new FrameLayout(context);
            LinearLayout.LayoutParams imageFrameLp = new LinearLayout.LayoutParams(fillWidth, wrapSize);
            contentLayout.addView(imageFrame, imageFrameLp);

            coverImage = new ImageView(context);
            // The cover has a fixed height of Utils.getShortSide() while the frame wraps its
            // content, so the frame takes the cover's height whenever the cover is visible.
            FrameLayout.LayoutParams coverImageLp = new FrameLayout.LayoutParams(fillWidth, Utils.getShortSide());
            coverImageLp.gravity = Gravity.CENTER;
            coverImage.setFocusable(false);
            coverImage.setId(R.id.opusdetailshowview_image_content_id);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageFrame.addView(coverImage, coverImageLp);

            progressBar = new ArcProgressBar(context);
            FrameLayout.LayoutParams progressBarLp = new FrameLayout.LayoutParams(wrapSize, wrapSize);
            progressBarLp.gravity = Gravity.CENTER;
            // Arc colours start at a fixed pair; a non-zero theme colour then replaces only the
            // foreground arc, and the translucent background arc keeps its value.
            progressBar.setArcBackgroudColor(0x33809FD8);
            progressBar.setStrokeWidth(Utils.scaleDp(3));
            progressBar.setArcColor(0xFF809FD8);
            if (Utils.getThemeColor() != 0)
            {
                progressBar.setArcColor(Utils.getThemeColor());
            }
            progressBar.setRadius(Utils.scaleDp(40));
            // Hidden until loadImage reports a partial download.
            progressBar.setVisibility(View.GONE);
            imageFrame.addView(progressBar, progressBarLp);

            // Panel shown instead of the cover when postContent is "empty"; it shares the frame,
            // and its 154–310 dp height range and six-line ellipsis keep the card bounded while
            // the cover is gone.
            emptyText = new TextView(context);
            emptyText.setVisibility(View.GONE);
            emptyText.setLineSpacing(Utils.scaleDp(13), 1.0f);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setMinHeight(Utils.scaleDp(154));
            emptyText.setMaxHeight(Utils.scaleDp(310));

            emptyText.setMaxLines(6);
            emptyText.setEllipsize(TextUtils.TruncateAt.END);
            emptyText.setPadding(Utils.scaleDp(24), Utils.scaleDp(35), Utils.scaleDp(24), Utils.scaleDp(35));
            emptyText.setTextColor(0xFF333333);
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            FrameLayout.LayoutParams titleTextLp = new FrameLayout.LayoutParams(fillWidth, wrapSize);
            imageFrame.addView(emptyText, titleTextLp);
        }


        //文本部分
        {
            // Taps on this block go to its own listener (permission check and tracking) rather
            // than to contentLayout's, because a clickable child consumes the touch.
            contentLayout3 = new LinearLayout(context);
            contentLayout3.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams contentLayout3Lp = new LinearLayout.LayoutParams(fillWidth, wrapSize);
            contentLayout.addView(contentLayout3, contentLayout3Lp);

            titleText = new TextView(context);
            titleText.setTextColor(0xFF000000);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleText.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams titleTextLp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
            titleTextLp.setMargins(Utils.scaleDp(28), Utils.scaleDp(28), 0, 0);
            contentLayout3.addView(titleText, titleTextLp);

            topicContainer = new TopicContainerView(context);
            LinearLayout.LayoutParams topicContainerLp = new LinearLayout.LayoutParams(fillWidth, wrapSize);
            topicContainerLp.setMargins(0, Utils.scaleDp(25), 0, 0);
            contentLayout3.addView(topicContainer, topicContainerLp);

            readCountLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams readCountLayoutLp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
            readCountLayoutLp.setMargins(Utils.scaleDp(28), Utils.scaleDp(22), 0, Utils.scaleDp(18));
            contentLayout3.addView(readCountLayout, readCountLayoutLp);

            ImageView readIcon = new ImageView(context);
            // The id is required so the RIGHT_OF rule on readCountText can resolve the icon.
            readIcon.setId(R.id.opus_post_icon);
            readIcon.setImageResource(R.drawable.opus_post_read_icon);
            RelativeLayout.LayoutParams readIconLp = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
            readIconLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            readCountLayout.addView(readIcon, readIconLp);

            readCountText = new TextView(context);
            readCountText.setTextColor(context.getResources().getColor(R.color.opus_view_count_text));
            readCountText.setGravity(15);
            RelativeLayout.LayoutParams readCountTextLp = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
            readCountTextLp.leftMargin = Utils.scaleDp(10);
            readCountTextLp.addRule(RelativeLayout.RIGHT_OF, readIcon.getId());
            readCountTextLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            readCountLayout.addView(readCountText, readCountTextLp);
        }
    }



    private void bindListeners()
    {
        // Reaches openPostPage with no permission check, for taps on parts of contentLayout not
        // covered by a clickable child, such as the image area.
        contentLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPostPage();
            }
        });

        // The two branches differ only in the permission key passed to checkPermission: pageType
        // 101 uses one key, every other type the other. Inside, a trackClick is recorded for page
        // types 100 to 105 (101 also sends a TongJi event), then the user page opens only if
        // userId is non-empty.
        avatarContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pageType == 101) {
                    if (ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像)) {
                        if (pageType == 101) {
                            TongJi.trackEventById(R.integer.遇见_帖子_点击发布用户头像_昵称);
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_遇见_遇见页面);
                        } else if (pageType == 103) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_话题主页_话题主页页面);
                        } else if (pageType == 105) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_遇见_遇见_更多页面);
                        }else if (pageType == 100) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_关心_关心_秀页面);
                        } else if (pageType == 102) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_我的_Ta的作品or我的作品页面);
                        } else if (pageType == 104) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_活动详情页面_活动详情页面);
                        }
                        if (!TextUtils.isEmpty(userId)) {
                            openPage(userId);
                        }
                    }
                } else {
                    if (ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像)) {
                        if (pageType == 101) {
                            TongJi.trackEventById(R.integer.遇见_帖子_点击发布用户头像_昵称);
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_遇见_遇见页面);
                        } else if (pageType == 103) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_话题主页_话题主页页面);
                        } else if (pageType == 105) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_遇见_遇见_更多页面);
                        }else if (pageType == 100) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_关心_关心_秀页面);
                        } else if (pageType == 102) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_我的_Ta的作品or我的作品页面);
                        } else if (pageType == 104) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_活动详情页面_活动详情页面);
                        }
                        if (!TextUtils.isEmpty(userId)) {
                            openPage(userId);
                        }
                    }
                }

            }
        });
        contentLayout3.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tracking covers types 101, 105, 103 and 104; other types open the post without a
                // trackClick call.
                if (ViewOnClickAction.checkPermission(R.integer.遇见_帖子_点击帖子))
                {
                    if(pageType == 101)
                    {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_遇见_遇见页面);
                    }else if(pageType == 105)
                    {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_遇见_遇见_更多页面);
                    }else if(pageType == 103)
                    {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_话题主页_话题主页页面);
                    }else if(pageType == 104)
                    {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_活动详情页面_活动详情页面);
                    }
                    openPostPage();
                }
            }
        });
        //帖子里的话题点击监听
        topicContainer.setOnItemClickListener(new TopicContainerView.OnItemClickListener()
        {
            @Override
            public void onItemClick(int id)
            {
                TongJi.trackEventById(R.integer.遇见_帖子_点击话题标签);
                if(pageType == 101)
                {
                    CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_遇见_遇见页面);
                }else if(pageType == 105)
                {
                    CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_遇见_遇见_更多页面);
                }else if(pageType == 103)
                {
                    CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_话题主页_话题主页页面);
                }
            }
        });
    }

    /**
     * Needs setData to have stored a post. postUrl must parse as a decimal int, otherwise
     * Integer.parseInt throws NumberFormatException before the page opens; e.g. "12345" passes
     * 12345 to the page's getThreadID method. The listener is told only after the page is handed
     * to CommunityLayout.
     */
    private void openPostPage()
    {
        if (postInfo != null)
        {
            TongJi.trackEventById(R.integer.遇见_帖子_点击帖子);

            IPage page = PageLoader.createPage(1280105, context);
            page.callMethod("getThreadID", Integer.parseInt(postInfo.postUrl));
            CommunityLayout.instance.openPage(page, true);

            if (openDetailPageListener != null)
            {
                openDetailPageListener.onPostClick(postInfo);
            }
        }
    }

    /**
     * The three visibility resets at the top run even for a null argument, which otherwise leaves
     * every field and view as the previous binding set them.
     */
    public void setData(PageDataInfo.OpusPostInfo postInfo)
    {
        progressBar.setVisibility(View.GONE);
        tagRow.setVisibility(View.GONE);
        contentLayout3.setVisibility(View.VISIBLE);

        if (postInfo != null)
        {
            this.postInfo = postInfo;
            this.userId = postInfo.postCity;
            //用户信息
            if (postInfo.author != null)
            {
                setUserInfo(postInfo.author);
            }

            //话题
            if (postInfo.topics != null && postInfo.topics.size() > 0)
            {
                topicContainer.setVisibility(View.VISIBLE);
                topicContainer.setData(postInfo.topics);
            } else
            {
                topicContainer.setVisibility(View.GONE);
            }

            //关注按钮
            if ("follow".equals(postInfo.postFooter) || "both".equals(postInfo.postFooter) || (!TextUtils.isEmpty(Configure.getUid()) && (Configure.getUid().equals(postInfo.postCity))))
            {
                followLayout.setVisibility(View.GONE);
            } else
            {
                if (!TextUtils.isEmpty(postInfo.postFooter))
                {
                    followLayout.setVisibility(View.VISIBLE);
                }
            }

            readCountLayout.setVisibility(View.VISIBLE);
            // A null postRemark shows "0"; any other string is shown verbatim.
            readCountText.setText(postInfo.postRemark == null ? "0" : postInfo.postRemark);

            //标题
            if (!TextUtils.isEmpty(postInfo.postLocation))
            {
                titleText.setVisibility(View.VISIBLE);
                // Typeface and size are set again on every bind, so the title always renders at 16
                // dp in the default typeface whatever was applied before.
                titleText.setTypeface(Typeface.DEFAULT);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                titleText.setText(postInfo.postLocation);
            } else
            {
                titleText.setVisibility(View.GONE);
            }

            // postContent equal to "empty" selects the text panel with postExtra
            // (TextUtils.equals, so null does not match); any other value shows the cover from
            // postTitle.
            if (TextUtils.equals("empty", postInfo.postContent)){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(postInfo.postExtra);
                coverImage.setVisibility(View.GONE);
                emptyText.setBackgroundColor(0xFFF5F5F5);
                lastImageUrl = null;
            }else {
                // The cover is shown and loaded only when postTitle differs from lastImageUrl;
                // with the same URL, visibility stays as the last bind set it.
                if(TextUtils.isEmpty(lastImageUrl) || !lastImageUrl.equals(postInfo.postTitle))
                {
                    lastImageUrl = postInfo.postTitle;
                    emptyText.setVisibility(View.GONE);
                    coverImage.setVisibility(View.VISIBLE);

                    loadImage(postInfo.postTitle);
                }
            }
        }
    }

    /**
     * Path of the download in progress, set on the handler thread by each progress update and
     * reset to "" when done.
     */
    private String currentImagePath;
    /**
     * Volatile because onProgress reads and clears it on the loader's thread, while the posted
     * runnable sets it on the handler's thread.
     */
    private volatile boolean ignoreProgress;
    /**
     * Glide requests the URL through a ProgressModelLoader whose listener drives progressBar. It
     * center-crops and decodes at 700×700, caches with DiskCacheStrategy.ALL, and places the
     * result into coverImage.
     */
    private void loadImage(String url)
    {
        Glide.with(context)
                .using(new ProgressModelLoader(new ProgressListener()
                {
                    @Override
                    public void onProgress(final long bytesRead, final long totalBytes, final boolean done, final String path)
                    {
                        // Once a completed download sets this flag, the next callback is dropped
                        // and the flag cleared, so one update arriving after completion does not
                        // show the bar again.
                        if (ignoreProgress)
                        {
                            ignoreProgress = false;
                            return;
                        }
                        // Float division: 350 of 1000 bytes gives 0.35; a totalBytes of 0 yields
                        // NaN or infinity rather than throwing.
                        final float progress = bytesRead / (float) totalBytes;
                        //注意：在子线程回调的，ui操作需要post一下
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                currentImagePath = path;
                                // On done the bar hides and the path resets; otherwise the bar is
                                // shown with the computed fraction.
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
