/*
 * Renders one card of a two-column staggered feed, bound either to an article through setArticle
 * (contentType 1) or to a post through setPost (contentType 3). Binding sizes the image from the
 * item's dimensions and loads it through Glide with a progress arc. It also sets the badges, the
 * avatar and the like icon from the server's flags. Taps open article, post or user pages, while a
 * tap on the like area starts a worker thread that sends the like or unlike request and routes
 * every view change back through zanHandler. The canZan flag is shared by binding, the handler and
 * the worker, and it decides whether the next tap likes or unlikes.
 */
package com.velrivex.common.friendpage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.progress.ProgressListener;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;

/**
 * description ：话题主页-最新tab页item
 */
class NewStaggerGridView extends RelativeLayout {
    /**
     * Message codes for zanHandler: 1 and 2 disable and re-enable the like area, 3 and 4 set the
     * liked or unliked state without animation, and 5 and 6 set it with the pulse animation.
     */
    private static final int STATE_RAPID_CLICK = 1;
    private static final int STATE_RAPID_CLICK_RECOVERY = 2;
    private static final int STATE_DISABLE_ZAN = 3;
    private static final int STATE_ENABLE_ZAN = 4;
    private static final int STATE_ZAN_ANIMATION = 5;
    private static final int STATE_DISZAN_ANIMATION = 6;

    private Context context;
    private View itemView;
    private FrameLayout contentImgContainer;
    private ImageView contentImage;
    private ImageView videoPlayIcon;
    private RelativeLayout postIconLayout;//贴子时的小图标
    private RelativeLayout imgIconLayout;//多图时的小图标&数量标签
    private TextView imgIconNum;//多图时的图片数量（文字）
    private RelativeLayout gifIconLayout;//动图时的标签
    private TextView summary;//贴子时的文字摘要
    //下边两个是看图时的方向标签
    private RelativeLayout verticalIconLayout;
    private RelativeLayout horizontalIconLayout;
    private ImageView verticalIcon;
    private ArcProgressBar progressBar;
    private RelativeLayout bottomContainer;//底部信息区域
    private RelativeLayout zanArea;//点赞区域
    private TextView title;
    private ImageView avatar;
    private ImageView zanIcon;//点赞按钮
    /**
     * URL of the image last requested by loadImage; a matching URL skips the reload, and reset()
     * clears it so the next bind loads again.
     */
    private String imageUrl;
    private PageDataInfo.OpusArticleInfo article;
    private PageDataInfo.OpusPostInfo post;
    /**
     * 1 for an article and 3 for a post; it is set by setArticle or setPost and read by the click
     * handlers to pick which data to use.
     */
    private int contentType;

    /**
     * -1 equals LayoutParams.MATCH_PARENT, so the image fills its container's width in both
     * binding paths.
     */
    private int imageWidth = -1;//图片宽，不用调整
    /**
     * Half of the screen's short side minus 40dp; adjustImageSize scales every article image to
     * this width.
     */
    private int columnWidth = Utils.getShortSide() / 2 - Utils.scaleDp(40);//列宽
    /**
     * Both start at 400 and are replaced only by adjustImageSize; loadImage passes them to Glide
     * as the decode size for articles.
     */
    private int itemWidth = 400;//item宽(此时作品缩放后宽度等于列宽)
    private int itemHeight = 400;//item高（随着作品缩放后的高度而动态改变）

    /**
     * True when the current item is not liked, so the next tap likes it; false makes the next tap
     * remove the like. It is written by binding and by zanHandler, and read on the worker thread.
     */
    private boolean canZan = true;
    private OnZanClickListener zanListener;
    /**
     * Set when a download completes, so that the first progress callback after it is dropped.
     */
    private boolean skipNextProgress;
    private String loadingTag;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this view; the worker thread sends messages here so that view changes happen on that thread,
     * in the order they were sent.
     */
    private Handler zanHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case STATE_RAPID_CLICK:
                    zanArea.setEnabled(false);
                    break;
                case STATE_RAPID_CLICK_RECOVERY:
                    zanArea.setEnabled(true);
                    break;
                case STATE_DISABLE_ZAN:
                    canZan = false;
                    zanIcon.setImageResource(R.drawable.opus_new_zan_selector);
                    break;
                case STATE_ENABLE_ZAN:
                    canZan = true;
                    zanIcon.setImageResource(R.drawable.opus_new_diszan_selector);
                    break;
                // Optimistic like: the icon flips before the request returns, and a failed request
                // later sends STATE_ENABLE_ZAN to revert it.
                case STATE_ZAN_ANIMATION:
                    canZan = false;
                    zanIcon.setImageResource(R.drawable.opus_new_zan_selector);
                    ScaleAnimation zanAnimation = createZanAnimation();
                    zanAnimation.setFillAfter(true);
                    zanIcon.startAnimation(zanAnimation);
                    zanAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Together with STATE_RAPID_CLICK, this blocks further taps until the
                            // 600 ms pulse has finished.
                            zanIcon.clearAnimation();
                            //点赞过程结束，恢复点击
                            zanArea.setEnabled(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
                // Optimistic unlike, which STATE_DISABLE_ZAN reverts if the request fails.
                case STATE_DISZAN_ANIMATION:
                    canZan = true;
                    zanIcon.setImageResource(R.drawable.opus_new_diszan_selector);
                    ScaleAnimation disZanAnimation = createZanAnimation();
                    disZanAnimation.setFillAfter(true);
                    zanIcon.startAnimation(disZanAnimation);
                    disZanAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            zanIcon.clearAnimation();
                            //点赞过程结束，恢复点击
                            zanArea.setEnabled(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
            }
        }
    };

    public NewStaggerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewStaggerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewStaggerGridView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The views must exist before bindListeners attaches handlers to them.
     */
    private void init(Context context) {
        this.context = context;
        initViews();
        bindListeners();
    }

    private void initViews() {
        // The root is inflated with no parent, so its layout_ attributes are dropped and addView
        // gives it default parameters.
        itemView = LayoutInflater.from(context).inflate(R.layout.opus_topic_uptodate_itemview, null);
        addView(itemView);
        contentImgContainer = (FrameLayout) itemView.findViewById(R.id.contenimgcontainer);
        contentImage = (ImageView) itemView.findViewById(R.id.iv_contentimage);
        videoPlayIcon = (ImageView) itemView.findViewById(R.id.opus_topic_new_videoplayicon);
        // The progress arc is built in code and stacked inside the image container, and it stays
        // hidden until loadImage reports download progress.
        progressBar = new ArcProgressBar(context);
        progressBar.setId(R.id.opus_topic_new_progressbar);
        progressBar.setStrokeWidth(Utils.scaleDp(3));
        progressBar.setArcColor(0xff809fd8);
        progressBar.setRadius(Utils.scaleDp(36));
        progressBar.setVisibility(GONE);
        contentImgContainer.addView(progressBar);
        postIconLayout = (RelativeLayout) itemView.findViewById(R.id.post_icon_layout);
        imgIconLayout = (RelativeLayout) itemView.findViewById(R.id.img_icon_layout);
        imgIconNum = (TextView) itemView.findViewById(R.id.img_icon_num);
        summary = (TextView) itemView.findViewById(R.id.opus_topic_new_post_summary);
        gifIconLayout = (RelativeLayout) itemView.findViewById(R.id.gif_icon_layout);
        zanArea = (RelativeLayout) itemView.findViewById(R.id.can_zan_area);
        verticalIcon = (ImageView) itemView.findViewById(R.id.vertical_icon);
        verticalIcon.setClickable(false);
        verticalIconLayout = (RelativeLayout) itemView.findViewById(R.id.vertical_icon_layout);
        horizontalIconLayout = (RelativeLayout) itemView.findViewById(R.id.horizantal_icon_layout);
        bottomContainer = (RelativeLayout) itemView.findViewById(R.id.opus_topic_new_bottom_container);
        title = (TextView) itemView.findViewById(R.id.opus_topic_post_title);
        title.getPaint().setFakeBoldText(true);
        avatar = (ImageView) itemView.findViewById(R.id.opus_topic_avatar);
        zanIcon = (ImageView) itemView.findViewById(R.id.opus_topic_zan);
        //适配
        if (Utils.getThemeColor() != 0x00000000) {
            progressBar.setArcColor(Utils.getThemeColor());
        }
    }

    private void bindListeners() {
        // Any content type other than 1 opens the post page.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.话题_话题主页_最新页面_点击查看作品);
                if (contentType == 1) {
                    openArticlePage();
                } else {
                    openPostPage();
                }
            }
        });

        summary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostPage();
            }
        });

        avatar.setOnClickListener(new OnClickListener() {//转发到用户页
            @Override
            public void onClick(View v) {
                // The permission check comes first; if it is denied, no user page opens.
                if(ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像)){
                    if (contentType == 1 && article != null) {
                        openUserPage(article.userId);
                    } else if (contentType == 3 && post != null) {//贴子
                        openUserPage(post.userId);
                    }
                }
            }
        });

        //赞功能
        zanArea.setOnClickListener(new OnClickListener() {
            // Each permitted tap runs its request on a new thread, whose first step disables the
            // area; the area is re-enabled only when the pulse ends or a request fails.
            @Override
            public void onClick(View v) {
                if(ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点赞)) {
                    // The worker uses the data bound at the time of the tap.
                    final int contentType = NewStaggerGridView.this.contentType;
                    final PageDataInfo.OpusArticleInfo article = NewStaggerGridView.this.article;
                    final PageDataInfo.OpusPostInfo post = NewStaggerGridView.this.post;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            zanHandler.sendEmptyMessage(STATE_RAPID_CLICK);
                            // canZan is read here on the worker thread, before the animation
                            // message flips it.
                            if (canZan) {
                                zanHandler.sendEmptyMessage(STATE_ZAN_ANIMATION);
                                //点赞
                                if (contentType == 1 && article != null) {
                                    final PageDataInfo.ResultMessage result = ReqData.fetchArticleState(Configure.getUid(), article.articleTitle);
                                    // Success is a non-null result with errorCode 0; the view
                                    // already shows the new state, so only the listener is told,
                                    // with 1 for liked.
                                    if (result != null && result.errorCode == 0) {//点赞成功
                                        if (zanListener != null) {
                                            zanListener.onZanChanged(article, 1);
                                        }
                                    } else {//点赞失败
                                        // Re-enables the area and restores the unliked state from
                                        // before the tap; a null result shows the network tip,
                                        // otherwise result.requestId is shown as the tip text.
                                        zanHandler.sendEmptyMessage(STATE_RAPID_CLICK_RECOVERY);
                                        zanHandler.sendEmptyMessage(STATE_ENABLE_ZAN);
                                        zanHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (result == null) {
                                                    DialogUtils.showTipsDuration(getContext(), context.getString(R.string.network_dead_try_again), 0);
                                                } else {
                                                    DialogUtils.showTipsDuration(getContext(), result.requestId, 0);
                                                }
                                            }
                                        });
                                    }
                                } else if (contentType == 3 && post != null) {//贴子
                                    // Posts follow the same flow, with code 0 meaning success and
                                    // info.message shown as the failure tip.
                                    final CircleInfo.YONSuccessInfo info = ReqData.fetchThreadInfo(Configure.getUid(), post.postUrl);
                                    if (info != null && info.code == 0) {//点赞成功
                                        if (zanListener != null) {
                                            zanListener.onZanChanged(post, 1);
                                        }
                                    } else {//点赞失败
                                        zanHandler.sendEmptyMessage(STATE_RAPID_CLICK_RECOVERY);
                                        zanHandler.sendEmptyMessage(STATE_ENABLE_ZAN);
                                        zanHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (info == null) {
                                                    DialogUtils.showTipsDuration(getContext(), context.getString(R.string.network_dead_try_again), 0);
                                                } else {
                                                    DialogUtils.showTipsDuration(getContext(), info.message, 0);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                //点踩
                                zanHandler.sendEmptyMessage(STATE_DISZAN_ANIMATION);
                                // Unlike mirrors the like path: success reports 0 to the listener,
                                // and failure sends STATE_DISABLE_ZAN to restore the liked icon
                                // before re-enabling the area.
                                if (contentType == 1 && article != null) {
                                    final PageDataInfo.ResultMessage result = ReqData.removeArticle(Configure.getUid(), article.articleTitle);
                                    if (result != null && result.errorCode == 0) {//点踩成功
                                        if (zanListener != null) {
                                            zanListener.onZanChanged(article, 0);
                                        }
                                    } else {//点踩失败
                                        zanHandler.sendEmptyMessage(STATE_DISABLE_ZAN);
                                        zanHandler.sendEmptyMessage(STATE_RAPID_CLICK_RECOVERY);
                                        zanHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (result == null) {
                                                    DialogUtils.showTipsDuration(getContext(), context.getString(R.string.network_dead_try_again), 0);
                                                } else {
                                                    DialogUtils.showTipsDuration(getContext(), result.requestId, 0);
                                                }
                                            }
                                        });
                                    }
                                } else if (contentType == 3 && post != null) {//贴子
                                    final CircleInfo.YONSuccessInfo info = ReqData.fetchThreadStatus(Configure.getUid(), post.postUrl);
                                    if (info != null && info.code == 0) {//点踩成功
                                        if (zanListener != null) {
                                            zanListener.onZanChanged(post, 0);
                                        }
                                    } else {//点踩失败
                                        zanHandler.sendEmptyMessage(STATE_DISABLE_ZAN);
                                        zanHandler.sendEmptyMessage(STATE_RAPID_CLICK_RECOVERY);
                                        zanHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (info == null) {
                                                    DialogUtils.showTipsDuration(getContext(), context.getString(R.string.network_dead_try_again), 0);
                                                } else {
                                                    DialogUtils.showTipsDuration(getContext(), info.message, 0);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        });
    }

    private void showImageBrowser() {
        ImageBroser imgBroser = new ImageBroser(getContext());
        if (contentType == 1) {
            ArrayList<String[]> list = new ArrayList<>();
            for (int i = 0; i < article.topicNames.size(); i++) {
                String[] urls = new String[2];
                if (article.thumbUrls != null && i < article.thumbUrls.size()) {
                    urls[0] = article.thumbUrls.get(i);
                }
                urls[1] = article.topicNames.get(i);
                list.add(urls);
            }
            imgBroser.setImages(list, 0);
        }
        CommunityLayout.instance.showPopupWithAnimType(imgBroser, 5, false);
    }

    @NonNull
    private ScaleAnimation createZanAnimation() {
        // Scales from 1.0 to 1.2 around the icon's center over 300 ms, then plays once more in
        // reverse, so one pulse lasts 600 ms and ends at normal size.
        ScaleAnimation zanAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zanAnimation.setDuration(1 * 300);
        zanAnimation.setRepeatCount(1);
        zanAnimation.setRepeatMode(Animation.REVERSE);
        zanAnimation.setInterpolator(new LinearInterpolator());
        zanAnimation.setFillAfter(true);
        return zanAnimation;
    }

    /**
     * 绑定作品数据
     */
    public void setArticle(PageDataInfo.OpusArticleInfo article) {
        // Post-only views are hidden first, since the card may have shown a post before.
        this.contentType = 1;
        postIconLayout.setVisibility(GONE);
        summary.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        title.setVisibility(GONE);
        // A null article only resets the views above; the earlier article field is kept.
        if (article != null) {
            this.article = article;
            // The image loads only when articleCity holds a URL that is neither empty nor the text
            // "null"; a URL containing ".gif" shows the GIF badge.
            if (!TextUtils.isEmpty(article.articleCity) && !"null".equals(article.articleCity)) {
                if (article.articleCity.contains(".gif")) {//gif图标
                    gifIconLayout.setVisibility(VISIBLE);
                } else {
                    gifIconLayout.setVisibility(GONE);
                }
                // Must run before loadImage, because it sets itemWidth and itemHeight, which
                // loadImage uses as the decode size.
                adjustImageSize(article.readCount, article.shareCount);
                loadImage(article.articleCity, itemWidth, itemHeight);
            }
            // An articleLang of "2" marks a video, and the play icon replaces the direction badges
            // that adjustImageSize set.
            if("2".equals(article.articleLang)){
                horizontalIconLayout.setVisibility(GONE);
                verticalIconLayout.setVisibility(GONE);
                videoPlayIcon.setVisibility(VISIBLE);
            } else {
                videoPlayIcon.setVisibility(GONE);
            }
            // More than one entry in topicNames shows the count badge and again hides the
            // direction badges; zero or one entry hides the count.
            if (article.topicNames != null) {
                if (article.topicNames.size() > 1) {
                    imgIconLayout.setVisibility(VISIBLE);
                    imgIconNum.setText(String.valueOf(article.topicNames.size()));
                    verticalIconLayout.setVisibility(GONE);
                    horizontalIconLayout.setVisibility(GONE);
                } else {
                    imgIconLayout.setVisibility(GONE);
                }
            } else {
                imgIconLayout.setVisibility(GONE);
            }
            //判断点赞or点踩
            if (article.actions != null) {//由接口返回数据来决定点赞或点踩
                // Only the values 1 and 0 change state; any other likeAction keeps canZan and the
                // icon from the previous bind.
                if (article.actions.likeAction == 1) {//已赞
                    canZan = false;
                    zanIcon.setImageResource(R.drawable.opus_new_zan_selector);
                } else if (article.actions.likeAction == 0) {
                    canZan = true;
                    zanIcon.setImageResource(R.drawable.opus_new_diszan_selector);
                }
            }
            //头像加载
            if (article.author != null) {
                Glide.with(context).load(article.author.avatarUrl).transform(new GlideCircleTransform(context)).into(avatar);
            }
        }
    }

    /**
     * 绑定贴子数据
     */
    public void setPost(PageDataInfo.OpusPostInfo post) {
        // The article badges are hidden and the post badge shown before the null check, so they
        // change even for a null post.
        this.contentType = 3;
        imgIconLayout.setVisibility(GONE);
        gifIconLayout.setVisibility(GONE);
        verticalIconLayout.setVisibility(GONE);
        horizontalIconLayout.setVisibility(GONE);
        postIconLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        if (post != null) {
            this.post = post;
            // A postContent of "empty" marks a text-only post: the summary replaces the image and
            // shows postExtra when it is non-empty.
            if ("empty".equals(post.postContent)) {
                progressBar.setVisibility(GONE);
                contentImage.setVisibility(GONE);
                summary.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(post.postExtra)) {
                    summary.setText(post.postExtra);
                }
            } else {
                summary.setVisibility(GONE);
                contentImage.setVisibility(VISIBLE);
                // Posts skip adjustImageSize: the image fills the width at a fixed height of 320dp
                // and is decoded at 400x400.
                setImageSize(imageWidth, Utils.scaleDp(320));
                loadImage(post.postTitle, 400, 400);
            }
            //判断点赞or点踩
            if (post.likeCount == 1) {//已赞
                canZan = false;
                zanIcon.setImageResource(R.drawable.opus_new_zan_selector);
            } else if (post.likeCount == 0) {
                canZan = true;
                zanIcon.setImageResource(R.drawable.opus_new_diszan_selector);
            }
            //头像加载
            if (post.author != null) {
                Glide.with(context).load(post.author.avatarUrl).transform(new GlideCircleTransform(context)).into(avatar);
            }
            // The title is shown only when postLocation is non-empty; otherwise its visibility
            // stays as it was.
            if (!TextUtils.isEmpty(post.postLocation)) {
                title.setVisibility(VISIBLE);
                title.setText(post.postLocation);
            }

        }
    }


    /**
     * Loads into contentImage only when the URL differs from the last one, so rebinding the same
     * URL keeps the current bitmap and skips Glide.
     */
    private void loadImage(String imgurl, final int imgWidth, final int imgHeight) {//图片等比缩放
        contentImage.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.equals(imgurl)) {
            imageUrl = imgurl;
            // Clears the old picture so the previous item's image does not show while the new one
            // loads.
            contentImage.setImageBitmap(null);
            ProgressModelLoader progressModelLoader = new ProgressModelLoader(new ProgressListener() {
                @Override
                public void onProgress(long bytesRead, long totalBytes, boolean isDone, String url) {
                    if (skipNextProgress) {
                        skipNextProgress = false;
                        return;
                    }
                    final float percent = (float) bytesRead / totalBytes;
                    zanHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingTag = url;
                            // On completion the arc is hidden and, for video articles, the play
                            // icon is restored, since it stays hidden while loading.
                            if (isDone) {
                                progressBar.setVisibility(GONE);
                                loadingTag = "";
                                skipNextProgress = true;
                                if(contentType == 1 && article != null && "2".equals(article.articleLang)){
                                    videoPlayIcon.setVisibility(VISIBLE);
                                } else {
                                    videoPlayIcon.setVisibility(GONE);
                                }
                            } else {
                                progressBar.setVisibility(VISIBLE);
                                progressBar.setProgress(percent);
                                videoPlayIcon.setVisibility(GONE);
                            }
                        }
                    });
                }
            });
            // Decodes at imgWidth x imgHeight with center cropping and caches both the source and
            // the result on disk.
            Glide.with(context)
                    .using(progressModelLoader)
                    .load(imgurl)
                    .asBitmap()
                    .centerCrop()
                    .override(imgWidth, imgHeight)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(contentImage);
        }
    }


    //调整图片尺寸
    public void adjustImageSize(int width, int height) {
        float scaleSize;
        itemHeight = height;
        itemWidth = columnWidth;
        // The ratio and both limits are compared after Utils.roundToDecimals rounds them to two
        // decimals, which puts the limits at about 0.56 and 1.78.
        float ratio = Utils.roundToDecimals(width * 1.0f / height, 2);//宽高比，保留两位小数
        float ratioVLimit = Utils.roundToDecimals(9.0f / 16.0f, 2);
        float ratioHLimit = Utils.roundToDecimals(16.0f / 9.0f, 2);

        // In range, the height is scaled to columnWidth. For example, with columnWidth 420, a
        // 1080x1920 image gets 1920 * 420 / 1080 = 746.
        scaleSize = columnWidth / ((float) width);
        if (ratio >= ratioVLimit && ratio <= ratioHLimit) {
            verticalIconLayout.setVisibility(GONE);
            horizontalIconLayout.setVisibility(GONE);
            itemHeight = (int) (height * scaleSize);
        } else if (ratio < ratioVLimit) {
            verticalIconLayout.setVisibility(VISIBLE);
            horizontalIconLayout.setVisibility(GONE);
            itemHeight = (int) (itemWidth / ratioVLimit);
        } else if (ratio > ratioHLimit) {
            verticalIconLayout.setVisibility(GONE);
            horizontalIconLayout.setVisibility(VISIBLE);
            itemHeight = (int) (itemWidth * ratioVLimit);
        }
        // Only the height changes; the width stays imageWidth, which is match parent.
        setImageSize(imageWidth, itemHeight);
    }

    public void setImageSize(int width, int height) {
        // The cast requires the parent of contentImage to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        contentImage.setLayoutParams(lp);
    }


    private void openPostPage() {
        // postUrl is passed to the page as a thread ID and must parse as an int, or parseInt
        // throws NumberFormatException.
        if(post != null && !TextUtils.isEmpty(post.postUrl)){
            IPage iPage = PageLoader.createPage(1280105, context);
            iPage.callMethod("getThreadID", Integer.parseInt(post.postUrl));
            CommunityLayout.instance.openPage(iPage, true);
        }
    }

    private void openUserPage(String userId){
        if(userId!=null){
            // The page is opened first, and setData then passes the user ID.
            IPage userPage = PageLoader.createPage(1280175,getContext());
            CommunityLayout.instance.openPage(userPage);
            userPage.callMethod("setData",userId);
        }
    }

    private void openArticlePage() {
        if(article != null){
            IPage page = PageLoader.createPage(1280073, getContext());
            // Passes articleTitle, the same value that the like requests send, and then opens the
            // page on top.
            page.callMethod("setData", article.articleTitle,false);
            page.callMethod("isToCommentLayout", false);
            CommunityLayout.instance.openPage(page, true);
        }
    }

    /**
     * Only one listener is kept; it is called on the worker thread after a successful like (1) or
     * unlike (0).
     */
    public void setOnZanClickListener(OnZanClickListener listener) {
        this.zanListener = listener;
    }

    /**
     * Clearing imageUrl makes the next loadImage reload even for the same URL, and clearing post
     * and article makes the page-opening clicks do nothing until data is bound again.
     */
    public void reset() {
        imageUrl = null;
        post = null;
        article = null;
    }
}
