/*
 * Renders one feed card for four kinds of content: a work with an image or video, an activity, a
 * post, or a soft-text link. The card builds its entire view tree in code at construction and
 * wires every click handler once. Callers then bind data through one of four setData overloads.
 * Each overload clears the previous binding with resetData, stores its info object and the type
 * argument as pageMode, then shows or hides the sections that kind uses. The click handlers read
 * pageMode, pageType and whichever info field is set at the moment of the tap, so a recycled card
 * always acts on its latest binding. Likes and follows run their requests on worker threads and
 * return to the UI through Handler messages. Covers load through Glide with a progress arc, and
 * avatars load through the caller's ListViewImgLoader.
 */
package com.velrivex.common.friendpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.circle.CommentListView;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.permission.PermissionUtil;
import com.velrivex.common.progress.ProgressListener;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.ctrls.MasterImageView;
import com.velrivex.ctrls.SpreadTextView;
import com.velrivex.ctrls.TopicContainerView;
import com.velrivex.ctrls.listvideocontrol.ListVideoView;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.garmevio.communitylib.R;

/**
 * A RelativeLayout with a single vertical LinearLayout child that holds every section of the card.
 * Call setPageIn and setIsSpread before setData, because setData reads pageType and isSpread while
 * it binds. Call release only when the card is finished: it nulls views that setData and the click
 * handlers use afterwards.
 */
@Deprecated
public class OpusDetailShowView extends RelativeLayout {
    public interface OnCmtClickListener {
        void onCmtClick(View view);
    }

    /**
     * Fired from the spreadText click handler before the analytics call and before
     * openOpusPage(false).
     */
    public interface OnSpreadClickListener {
        void onSpreadClick(View view);
    }

    /**
     * Fired from spreadText's onExpand after the expand analytics have been recorded.
     */
    public interface OnMoreClickListener {
        void onMoreClick();
    }

    /**
     * Page identifiers passed to setPageIn. Each click handler uses them to pick the page label
     * for CircleShenCeStat, and the share handler uses them to pick a share source code. PAGE_MEET
     * also hides the date and switches several permission keys. The default is PAGE_CARE.
     */
    public static final int PAGE_CARE = 100;
    public static final int PAGE_MEET = 101;
    public static final int PAGE_MINE = 102;
    public static final int PAGE_TOPIC = 103;
    public static final int PAGE_ACTIVITY = 104;
    public static final int PAGE_MEET_MORE = 105;
    /**
     * Backdrop behind GIF covers, sized to the short side by 360dp. loadGif fills it with a
     * blurred copy of the GIF's first frame.
     */
    private ImageView blurBackground;
    /**
     * horizontalBadge and verticalBadge share the top-right corner of the image area. fitImageSize
     * shows one of them when the image's aspect ratio falls outside the range it accepts.
     */
    private RelativeLayout horizontalBadge;
    private RelativeLayout verticalBadge;
    /**
     * A scratch variable that buildLayout reassigns several times. Each child keeps whichever
     * instance it was added with, and coverImage and videoView are added with the same instance.
     */
    private FrameLayout.LayoutParams imageParams;
    private SpreadTextView spreadText;
    private LinearLayout actionBar;
    public ImageView commentIcon;
    private TextView text2;
    private TopicContainerView topicContainer;
    private LinearLayout activeLayout;
    private TextView titleText;
    private TextView activeTitleText;
    private TextView commentCountText;
    private TextView zanCountText;
    private View zanDivider, commentDivider;
    private LinearLayout rootLayout;
    private LinearLayout headerLayout;
    private LinearLayout userInfoLayout;
    private LinearLayout timeRow;
    private ListVideoView videoView;
    private FrameLayout imageFrame;
    private RelativeLayout imageFileLayout;
    /**
     * Static, so every card shares it. It is bound to the looper of the thread that first
     * initialises the class. A call to removeCallbacksAndMessages on it, as release does, also
     * drops posts queued by other cards.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Width handed to SpreadTextView.setSpreadText. buildLayout computes it as the display width
     * minus the two 28dp side margins of spreadText.
     */
    private int textWidth;
    private Bitmap cachedBitmap;
    private TextView postTitleText;
    private TopicContainerView postTagContainer;
    private TextView viewCountText;
    private RelativeLayout postStatLayout;
    private RelativeLayout activeStatLayout;
    /**
     * Set from the type argument of setData. The click handlers treat 1 as a work, 2 as an
     * activity, 3 as a post and 4 as soft text.
     */
    private int pageMode;
    /**
     * Passed to setSpreadText as 1 when true and 0 when false. Only the work overload of setData
     * reads it.
     */
    private boolean isSpread;
    private LinearLayout multiImageBadge;
    private TextView imageCountText;
    private ImageView multiImageIcon;
    private TextView activeZanCountText;
    private TextView activeArticleCountText;
    private LinearLayout postLayout;
    private RelativeLayout softTextLayout;
    private ImageView softTextIcon;
    private TextView softTextView;
    private ListViewImgLoader imgLoader;
    private RelativeLayout followLayout;
    private TextView followText;
    private CommentListView commentListView;
    private ImageView shareIcon;
    private TextView dateText;
    private LinearLayout nameRow;
    private ArcProgressBar progressBar;
    private Context context;
    private ImageView verifiedIcon;
    private ImageView genderIcon;
    private TextView nicknameText;
    private MasterImageView avatarView;
    private TextView emptyText;
    private RelativeLayout gifBadge;
    /**
     * Shortcuts for the shared ViewGroup.LayoutParams constants. They are valid for every
     * LayoutParams subclass used here.
     */
    private int matchParent = LayoutParams.MATCH_PARENT;
    private int wrapContent = LayoutParams.WRAP_CONTENT;
    /**
     * resetData nulls all four of these fields before each bind, so only the one matching the last
     * setData overload is non-null. The click handlers rely on this to tell which kind is shown.
     */
    private PageDataInfo.OpusArticleInfo articleInfo;
    private PageDataInfo.OpusPostInfo postInfo;
    private PageDataInfo.OpusAcitiveInfo activeInfo;
    private PageDataInfo.OpusSoftTextInfo softTextInfo;
    /**
     * Runs on the looper of the thread that constructed the card. The worker threads use it so
     * that every change to the like button, the counts and canZan happens on that thread. Message
     * codes: 1 applies a like, 2 removes one, 3 and 4 set canZan from the server state, 5 hides
     * the header, 8 to 13 show toasts, and 14 and 15 disable and re-enable the like icon.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Applies a like before the server answers. For example, zanCount 4 becomes 5, the
            // text shows 5 followed by the zan_count string, and the dividers appear. setOneShot
            // makes the frame animation stop on its last frame instead of looping.
            if (msg.what == 1) {
                canZan = false;
                zanCount++;
                zanCountText.setVisibility(VISIBLE);
                zanCountText.setText(zanCount + context.getString(R.string.zan_count));
                zanIcon.setImageResource(R.drawable.opus_zan_anim);
                zanAnimation = (AnimationDrawable) zanIcon.getDrawable();
                zanAnimation.setOneShot(true);
                zanAnimation.start();
                commentDivider.setVisibility(VISIBLE);
                zanDivider.setVisibility(VISIBLE);
            } else if (msg.what == 2) {
                zanCount--;
                if (zanCount > 0) {
                    zanCountText.setVisibility(VISIBLE);
                    zanCountText.setText(zanCount + context.getString(R.string.zan_count));
                } else {
                    zanCountText.setVisibility(GONE);
                    if (cmtCount <= 0) {
                        zanDivider.setVisibility(GONE);
                        commentDivider.setVisibility(GONE);
                    }
                }
                zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                // The arguments are fromX 1, toX 1.2, fromY 1, toY 1.2, pivoting on the icon's
                // centre. With one reversed repeat the icon grows for 300 ms and shrinks back for
                // 300 ms.
                int scaleX = 1;
                int scaleY = 1;
                ScaleAnimation animation = new ScaleAnimation(scaleX, scaleY + 0.2f, scaleX, scaleY + 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setRepeatCount(1);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setInterpolator(new LinearInterpolator());
                animation.setFillAfter(true);
                zanIcon.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                        zanIcon.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // After an unlike the next tap counts as a like again.
                canZan = true;
            } else if (msg.what == 3) {
                canZan = false;
            } else if (msg.what == 4) {
                canZan = true;
            } else if (msg.what == 5) {
                headerLayout.setVisibility(GONE);
            } else if (msg.what == 8) {
                // Codes 8 and 9 both expect a "message" string in the data Bundle and the popup to
                // close as an IPage in msg.obj. A missing obj of that type fails the cast.
                Bundle b = msg.getData();
                Toast.makeText(getContext(), (String) b.get("message"), Toast.LENGTH_SHORT).show();
                CommunityLayout.instance.hidePopup((IPage) msg.obj);
            } else if (msg.what == 9) {
                Bundle b = msg.getData();
                Toast.makeText(getContext(), (String) b.get("message"), Toast.LENGTH_SHORT).show();
                CommunityLayout.instance.hidePopup((IPage) msg.obj);
            } else if (msg.what == 10) {
                Toast.makeText(getContext(), "举报失败，请检查网络", Toast.LENGTH_SHORT).show();
                CommunityLayout.instance.hidePopup((IPage) msg.obj);
            } else if (msg.what == 11) {
                Toast.makeText(getContext(), "不能删除别人的作品", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 13) {
                Toast.makeText(OpusDetailShowView.this.getContext(), "点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 14) {
                zanIcon.setClickable(false);
            } else if (msg.what == 15) {
                zanIcon.setClickable(true);
            }
        }
    };
    private int imageWidth;
    private int imageHeight;
    private ImageView zanIcon;
    private int pageType = PAGE_CARE;
    private String userId;
    /**
     * True means the next tap on zanIcon sends a like, and false means it sends an unlike. Only
     * uiHandler messages write it.
     */
    private boolean canZan = true;
    private int zanCount = 0;
    /**
     * Set from countInfo.cmtCount by the work overload of setData. uiHandler reads it to decide
     * whether the dividers can hide when the like count reaches zero.
     */
    private int cmtCount = 0;
    /**
     * Cover URL of the last bind. Every setData overload skips reloading the image when the new
     * cover URL equals it, so a recycled card showing the same work does not flicker.
     */
    private String lastContentUrl;
    private AnimationDrawable zanAnimation;
    private TextView locationText;
    private ImageView locationIcon;
    private RelativeLayout locationLayout;
    private LinearLayout templateLayout;
    private ImageView templateIcon;
    private TextView templateText;
    private OnZanClickListener zanClickListener;
    /**
     * Receives tag taps from inside spreadText. params[0] must be non-null, because its string
     * form is handed to CommunityLayout.handleUrl when it is non-empty and the permission check
     * passes.
     */
    private OnSomethingClickListener tagClickListener = new OnSomethingClickListener() {
        @Override
        public void onItemClick(View v, Object... params) {
            if (!TextUtils.isEmpty(params[0].toString()) && ViewOnClickAction.checkPermission(R.integer.好朋友_话题页)) {
                CommunityLayout.instance.handleUrl(params[0].toString());
            }
        }
    };
    /**
     * Avatar URL last requested, so setUserInfo can skip reloading an unchanged avatar.
     */
    private CharSequence avatarUrl;
    private OpusDetailListAdapter.OnOpenDetailPageClickListener openDetailListener;
    private TextView secretText;
    /**
     * Works with ignoreProgress to drop a stale progress callback when the cover changes while the
     * old download is still reporting.
     */
    private String lastImageUrl;
    private boolean ignoreProgress = false;
    private ImageView coverImage;
    private RelativeLayout activeTitleLayout;
    /**
     * Weighted filler in the action bar. It pushes templateLayout to the right and opens the work
     * page when tapped.
     */
    LinearLayout spacerLayout;
    private ShareCore shareCore;
    private ProgressDialog progressDialog;
    private OnSomethingClickListener optionClickListener;
    private OnMoreClickListener moreClickListener;
    private OnSpreadClickListener spreadClickListener;

    /**
     * All three constructors funnel into init, so inflating from XML and creating in code produce
     * the same tree.
     */
    public OpusDetailShowView(Context context) {
        super(context);
        init(context);
    }

    public OpusDetailShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpusDetailShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * context must be stored before buildLayout runs, because buildLayout reads the field as well
     * as its parameter.
     */
    private void init(Context context) {
        this.context = context;
        buildLayout(context);
    }

    public void setOnZanClickListener(OnZanClickListener clickListener) {
        this.zanClickListener = clickListener;
    }

    /**
     * 创建视图
     */
    private void buildLayout(Context c) {
        // 最外层布局
        rootLayout = new LinearLayout(c);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setId(R.id.opusdetailshowview_alayout_id);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams aLp = new LayoutParams(matchParent, wrapContent);
        aLp.bottomMargin = Utils.scaleDp(20);
        // LayoutParams resolves to RelativeLayout.LayoutParams here, because the class extends
        // RelativeLayout.
        addView(rootLayout, aLp);

        /**
         * 头部布局
         */
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(matchParent, Utils.scaleDp(110));
        headerParams.gravity = Gravity.CENTER_VERTICAL;
        headerParams.topMargin = Utils.scaleDp(8);
        headerLayout = new LinearLayout(c);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setLayoutParams(headerParams);
        headerLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(headerLayout);

        // 用户头像
        avatarView = new MasterImageView(c);
        avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg4);
        avatarView.setPadding(1, 1, 1, 1);
        avatarView.setFocusable(false);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(Utils.scaleDp(71), Utils.scaleDp(71));
        avatarParams.leftMargin = Utils.scaleDp(28);
        headerLayout.addView(avatarView, avatarParams);

        //用户名时间地点布局
        userInfoLayout = new LinearLayout(c);
        userInfoLayout.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 gives the name column all the space left between the avatar
        // and the follow button.
        LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(0, wrapContent);
        infoLp.weight = 1f;
        infoLp.gravity = Gravity.CENTER;
        infoLp.leftMargin = Utils.scaleDp(16);
        headerLayout.addView(userInfoLayout, infoLp);

        // 用户名
        nameRow = new LinearLayout(c);
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        userInfoLayout.addView(nameRow, nameRowParams);
        nicknameText = new TextView(c);
        nicknameText.setText("");
        nicknameText.setTextColor(0xff333333);
        nicknameText.setMaxWidth((int) getResources().getDimension(R.dimen.custom_nickname_width));
        nicknameText.setMaxLines(1);
        nicknameText.setEllipsize(TextUtils.TruncateAt.END);
        nicknameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.name_size));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        nameParams.gravity = Gravity.CENTER_VERTICAL;
        nameParams.rightMargin = Utils.scaleDp(10);
        nicknameText.getPaint().setFakeBoldText(true);
        nameRow.addView(nicknameText, nameParams);

        // 用户性别
        genderIcon = new ImageView(c);
        LinearLayout.LayoutParams genderParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        genderParams.gravity = Gravity.CENTER_VERTICAL;
        genderParams.rightMargin = Utils.scaleDp(10);
        genderParams.topMargin = Utils.scaleDp(2);
        genderIcon.setImageResource(R.drawable.user_male_icon);
        genderParams.gravity = Gravity.CENTER_VERTICAL;
        nameRow.addView(genderIcon, genderParams);

        verifiedIcon = new ImageView(c);
        verifiedIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams miPa = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        miPa.gravity = Gravity.CENTER_VERTICAL;
        miPa.topMargin = Utils.scaleDp(2);
        nameRow.addView(verifiedIcon, miPa);

        // 发布时间和发布地点布局
        timeRow = new LinearLayout(c);
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        // timeRow is given verifiedIcon's LayoutParams object and is then added without its own
        // params. Both views therefore share that instance.
        timeRow.setLayoutParams(miPa);
        LinearLayout.LayoutParams timeAndLocationParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        timeAndLocationParams.topMargin = Utils.scaleDp(2);
        userInfoLayout.addView(timeRow);

        // 发布时间
        dateText = new TextView(c);
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        dateParams.rightMargin = Utils.scaleDp(8);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        dateText.setTextColor(0xff898989);
        timeRow.addView(dateText, dateParams);

        // 发布地点
        text2 = new TextView(c);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        text2.setTextColor(0xff999999);
        LinearLayout.LayoutParams text2Params = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        text2Params.rightMargin = Utils.scaleDp(12);
        text2Params.gravity = Gravity.CENTER_VERTICAL;
        timeRow.addView(text2, text2Params);

        //标示秀为隐私状态
        secretText = new TextView(c);
        secretText.setText(R.string.secret_only_me);
        secretText.setTextColor(0xff898989);
        secretText.setVisibility(GONE);
        secretText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        Drawable drawable = c.getResources().getDrawable(R.drawable.opus_mysecret_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        secretText.setCompoundDrawables(drawable, null, null, null);
        secretText.setCompoundDrawablePadding(Utils.scaleDp(4));
        LinearLayout.LayoutParams hideParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        timeRow.addView(secretText, hideParams);

        followLayout = new RelativeLayout(c);
        followLayout.setVisibility(GONE);
        followLayout.setBackgroundResource(R.drawable.opus_follow_bg);
        Utils.applyThemeBackground(followLayout);
        LinearLayout.LayoutParams fLp = new LinearLayout.LayoutParams(Utils.scaleDp(102), wrapContent);
        fLp.rightMargin = Utils.scaleDp(28);
        headerLayout.addView(followLayout, fLp);
        followText = new TextView(c);
        followText.setText(R.string.follow);
        followText.setTextColor(0xff96a8d0);
        // A theme colour of 0 means no theme is set, so the default colour set just above is kept.
        if (Utils.getThemeColor() != 0) {
            followText.setTextColor(Utils.getThemeColor());
        }

        followText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        followText.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        // -1 is RelativeLayout.TRUE, the value that switches a verb rule such as CENTER_IN_PARENT
        // on.
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        followLayout.addView(followText, textParams);

        View view = new View(c);
        view.setBackgroundColor(0xfff0f0f0);
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(matchParent, 1);
        rootLayout.addView(view, lineLp);

        /**
         * 照片区域
         */
        // 照片布局
        RelativeLayout contentContainer = new RelativeLayout(c);
        LinearLayout.LayoutParams showLlp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        contentContainer.setLayoutParams(showLlp);
        rootLayout.addView(contentContainer);

        imageFileLayout = new RelativeLayout(c);
        RelativeLayout.LayoutParams imageFileLayoutParams = new RelativeLayout.LayoutParams(matchParent, wrapContent);
        imageFileLayout.setId(R.id.opusdetailshowview_imglayout_id);
        imageFileLayout.setLayoutParams(imageFileLayoutParams);
        contentContainer.addView(imageFileLayout);

        //图片内容
        imageFrame = new FrameLayout(c);
        RelativeLayout.LayoutParams iflParams = new RelativeLayout.LayoutParams(Utils.getShortSide(), wrapContent);
        imageFileLayout.addView(imageFrame, iflParams);

        // 背景
        blurBackground = new ImageView(context);
        // This params object goes only to blurBackground. setContentImage later replaces it with a
        // fresh one of the same size whenever a GIF loads.
        imageParams = new FrameLayout.LayoutParams(Utils.getShortSide(), Utils.scaleDp(360));
        blurBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        blurBackground.setId(R.id.opusdetailshowview_imagebur_content_id);
        blurBackground.setVisibility(View.GONE);
        imageFrame.addView(blurBackground, imageParams);

        coverImage = new ImageView(c);
        // coverImage and videoView are both added with this one object. Resizing it through
        // setContentImgSize therefore sizes the video as well as the cover.
        imageParams = new FrameLayout.LayoutParams(Utils.getShortSide(), wrapContent);
        imageParams.gravity = Gravity.CENTER;
        coverImage.setFocusable(false);
        coverImage.setId(R.id.opusdetailshowview_image_content_id);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageFrame.addView(coverImage, imageParams);

        videoView = new ListVideoView(c);
        videoView.setId(R.id.opusdetailshowview_videoview);
        videoView.setVisibility(View.GONE);
        imageFrame.addView(videoView, imageParams);

        // 进度条
        progressBar = new ArcProgressBar(c);
        // A new params object, so the centred progress arc does not share the cover's size.
        imageParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        imageParams.gravity = Gravity.CENTER;
        progressBar.setArcBackgroudColor(0x33809fd8);
        progressBar.setStrokeWidth(Utils.scaleDp(3));
        progressBar.setArcColor(0xff809fd8);
        if (Utils.getThemeColor() != 0) {
            progressBar.setArcColor(Utils.getThemeColor());
        }

        progressBar.setRadius(Utils.scaleDp(40));
        progressBar.setVisibility(GONE);
        imageFrame.addView(progressBar, imageParams);

        //空白秀文本内容
        emptyText = new TextView(c);
        emptyText.setVisibility(View.GONE);
        emptyText.setLineSpacing(Utils.scaleDp(13), 1);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setMinHeight(Utils.scaleDp(154));
        emptyText.setMaxHeight(Utils.scaleDp(310));
        emptyText.setMaxLines(6);
        emptyText.setEllipsize(TextUtils.TruncateAt.END);
        emptyText.setPadding(Utils.scaleDp(24), Utils.scaleDp(35), Utils.scaleDp(24), Utils.scaleDp(35));
        emptyText.setTextColor(0xff333333);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        imageParams = new FrameLayout.LayoutParams(matchParent, wrapContent);
        imageFrame.addView(emptyText, imageParams);

        /**
         * 多图标识
         */
        multiImageBadge = new LinearLayout(c);
        RelativeLayout.LayoutParams milL = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        milL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        milL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        milL.rightMargin = Utils.scaleDp(10);
        milL.topMargin = Utils.scaleDp(10);
        multiImageBadge.setOrientation(LinearLayout.HORIZONTAL);
        multiImageBadge.setGravity(Gravity.CENTER);
        multiImageBadge.setVisibility(View.GONE);
        multiImageBadge.setBackgroundResource(R.drawable.opus_muti_img_corner_icon);
        imageFileLayout.addView(multiImageBadge, milL);
        multiImageIcon = new ImageView(c);
        LinearLayout.LayoutParams milLp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        multiImageIcon.setImageResource(R.drawable.opus_iamge_corner_icon);
        multiImageBadge.addView(multiImageIcon, milLp);
        imageCountText = new TextView(c);
        LinearLayout.LayoutParams imcLapa = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        imcLapa.leftMargin = Utils.scaleDp(8);
        // A placeholder count. The work overload of setData replaces it with images.size() when
        // there is more than one image.
        imageCountText.setText("1");
        imageCountText.setIncludeFontPadding(false);
        imageCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        imageCountText.setTextColor(0xffffffff);
        multiImageBadge.addView(imageCountText, imcLapa);

        // GIF图标
        gifBadge = new RelativeLayout(c);
        gifBadge.setVisibility(View.GONE);
        RelativeLayout.LayoutParams gbParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        gbParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gbParams.setMargins(0, Utils.scaleDp(10), Utils.scaleDp(8), 0);
        imageFileLayout.addView(gifBadge, gbParams);
        ImageView ivGif = new ImageView(c);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivGif.setImageResource(R.drawable.gif_bg);
        gifBadge.addView(ivGif, ivParams);
        TextView textGif = new TextView(c);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textGif.setText(R.string.gif);
        textGif.setIncludeFontPadding(false);
        textGif.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textGif.setTextColor(Color.WHITE);
        gifBadge.addView(textGif, tvParams);

        //长图标识
        verticalBadge = new RelativeLayout(context);
        verticalBadge.setVisibility(View.GONE);
        RelativeLayout.LayoutParams vertParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        vertParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vertParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vertParams.setMargins(0, Utils.scaleDp(10), Utils.scaleDp(10), 0);
        imageFileLayout.addView(verticalBadge, vertParams);
        ImageView ivVertBackground = new ImageView(context);
        RelativeLayout.LayoutParams vertBackParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        vertBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivVertBackground.setImageResource(R.drawable.vertical_icon_bg);
        verticalBadge.addView(ivVertBackground, vertBackParams);
        ImageView ivVertical = new ImageView(context);
        RelativeLayout.LayoutParams vertICParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        vertICParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivVertical.setImageResource(R.drawable.vertical_icon);
        verticalBadge.addView(ivVertical, vertICParams);

        //长图标识
        horizontalBadge = new RelativeLayout(context);
        horizontalBadge.setVisibility(View.GONE);
        RelativeLayout.LayoutParams horizParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horizParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        horizParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        horizParams.setMargins(0, Utils.scaleDp(10), Utils.scaleDp(10), 0);
        imageFileLayout.addView(horizontalBadge, horizParams);
        ImageView ivHorizBackground = new ImageView(context);
        RelativeLayout.LayoutParams horizBackParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horizBackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivHorizBackground.setImageResource(R.drawable.horizontal_icon_bg);
        horizontalBadge.addView(ivHorizBackground, horizBackParams);
        ImageView ivHorizontal = new ImageView(context);
        RelativeLayout.LayoutParams horizICParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horizICParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivHorizontal.setImageResource(R.drawable.horizontal_icon);
        horizontalBadge.addView(ivHorizontal, horizICParams);

        View v1 = new View(context);
        v1.setBackgroundColor(0xfff0f0f0);
        LinearLayout.LayoutParams v1LpartPar = new LinearLayout.LayoutParams(matchParent, Utils.scaleDp(1));
        rootLayout.addView(v1, v1LpartPar);

        // 内容区
        softTextLayout = new RelativeLayout(c);
        softTextLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams softPa = new LinearLayout.LayoutParams(matchParent, Utils.scaleDp(80));
        softPa.leftMargin = Utils.scaleDp(28);
        softPa.rightMargin = Utils.scaleDp(20);
        rootLayout.addView(softTextLayout, softPa);
        softTextView = new TextView(c);
        softTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        softTextView.getPaint().setFakeBoldText(true);
        softTextView.setTextColor(Color.BLACK);
        softTextView.setGravity(CENTER_VERTICAL);
        RelativeLayout.LayoutParams stvParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        stvParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        softTextLayout.addView(softTextView, stvParams);
        softTextIcon = new ImageView(c);
        softTextIcon.setImageResource(R.drawable.opus_softtext);
        if (Utils.getThemeColor() != 0)
            Utils.applyThemeFilter(context, softTextIcon);
        RelativeLayout.LayoutParams stivParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        stivParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        stivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        softTextLayout.addView(softTextIcon, stivParams);

        // 照片描述
        spreadText = new SpreadTextView(context);
        LinearLayout.LayoutParams etmp = new LinearLayout.LayoutParams(matchParent, wrapContent);
        // Example: with a display width of 1080 px and scaleDp(28) equal to 56 px, the width is
        // 1080 − 112 = 968 px. This matches the 28dp left and right margins set on spreadText.
        textWidth = getResources().getDisplayMetrics().widthPixels - Utils.scaleDp(28) * 2;
        etmp.setMargins(Utils.scaleDp(28), Utils.scaleDp(27), Utils.scaleDp(28), 0);
        if (Utils.getThemeColor() != 0) {
            spreadText.setForeColor(Utils.getThemeColor());
        }

        spreadText.setLineSpacing(Utils.scaleDp(10), 1.0f);
        spreadText.setTextColor(0xff000000);
        spreadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        spreadText.setClickable(true);
        spreadText.setFocusable(true);
        spreadText.setFocusableInTouchMode(false);
        // The lower-case setonClickListener is SpreadTextView's own tag callback. The whole-view
        // tap is wired separately with setOnClickListener in bindListeners.
        spreadText.setonClickListener(tagClickListener);
        rootLayout.addView(spreadText, etmp);

        //话题列表
        topicContainer = new TopicContainerView(c);
        LinearLayout.LayoutParams tcParams = new LinearLayout.LayoutParams(matchParent, wrapContent);
        tcParams.setMargins(0, Utils.scaleDp(30), 0, Utils.scaleDp(8));
        rootLayout.addView(topicContainer, tcParams);

        /**
         * 活动
         */
        activeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams alcLp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        alcLp.leftMargin = Utils.scaleDp(28);
        activeLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(activeLayout, alcLp);
        titleText = new TextView(c);
        titleText.setTextColor(0xff000000);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setVisibility(View.GONE);
        LinearLayout.LayoutParams ttpartPara = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        ttpartPara.setMargins(0, Utils.scaleDp(28), 0, 0);
        activeLayout.addView(titleText, ttpartPara);
        activeTitleLayout = new RelativeLayout(c);
        activeTitleLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams atpartPara = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        atpartPara.topMargin = Utils.scaleDp(18);
        atpartPara.bottomMargin = Utils.scaleDp(8);
        activeLayout.addView(activeTitleLayout, atpartPara);
        ImageView activeIcon = new ImageView(c);
        activeIcon.setId(R.id.opus_active_icon);
        RelativeLayout.LayoutParams aILp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        aILp.addRule(CENTER_VERTICAL, -1);
        activeIcon.setImageResource(R.drawable.opus_active_icon);
        activeTitleLayout.addView(activeIcon, aILp);
        activeTitleText = new TextView(c);
        activeTitleText.setGravity(CENTER_VERTICAL);
        RelativeLayout.LayoutParams atLp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        atLp.addRule(CENTER_VERTICAL, -1);
        atLp.leftMargin = Utils.scaleDp(10);
        activeTitleText.setTextColor(context.getResources().getColor(R.color.opus_active_text));
        atLp.addRule(RelativeLayout.RIGHT_OF, activeIcon.getId());
        activeTitleLayout.addView(activeTitleText, atLp);

        activeStatLayout = new RelativeLayout(c);
        activeStatLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams aslParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        // The negative left margin of 3dp pulls the stats row left of the block's left edge.
        aslParams.setMargins(-Utils.scaleDp(3), Utils.scaleDp(19), 0, Utils.scaleDp(19));
        activeLayout.addView(activeStatLayout, aslParams);
        ImageView zanCountIcon = new ImageView(c);
        zanCountIcon.setId(R.id.opus_active_browse_zan_icon);
        zanCountIcon.setImageResource(R.drawable.opus_active_zan_count);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        lp.addRule(CENTER_VERTICAL, -1);
        activeStatLayout.addView(zanCountIcon, lp);
        activeZanCountText = new TextView(c);
        activeZanCountText.setId(R.id.active_browse_zan_count);
        activeZanCountText.setGravity(CENTER_VERTICAL);
        activeZanCountText.setTextColor(context.getResources().getColor(R.color.opus_active_browse_text));
        RelativeLayout.LayoutParams aCLp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        aCLp.leftMargin = Utils.scaleDp(4);
        aCLp.addRule(CENTER_VERTICAL, -1);
        aCLp.addRule(RelativeLayout.RIGHT_OF, zanCountIcon.getId());
        activeStatLayout.addView(activeZanCountText, aCLp);

        ImageView articlesCountIcon = new ImageView(c);
        articlesCountIcon.setId(R.id.active_browse_articles_icon);
        articlesCountIcon.setImageResource(R.drawable.opus_active_articles_count);
        RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        alp.leftMargin = Utils.scaleDp(46);
        alp.addRule(CENTER_VERTICAL, -1);
        alp.addRule(RelativeLayout.RIGHT_OF, activeZanCountText.getId());
        activeStatLayout.addView(articlesCountIcon, alp);
        activeArticleCountText = new TextView(c);
        activeArticleCountText.setTextColor(context.getResources().getColor(R.color.opus_active_browse_text));
        activeArticleCountText.setGravity(CENTER_VERTICAL);
        RelativeLayout.LayoutParams articleCLp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        articleCLp.leftMargin = Utils.scaleDp(4);
        articleCLp.addRule(CENTER_VERTICAL, -1);
        articleCLp.addRule(RelativeLayout.RIGHT_OF, articlesCountIcon.getId());
        activeStatLayout.addView(activeArticleCountText, articleCLp);

        // Post block: title, topic tags and view count. Only the post overload of setData makes it
        // visible.
        postLayout = new LinearLayout(context);
        postLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams pllp = new LinearLayout.LayoutParams(matchParent, wrapContent);
        rootLayout.addView(postLayout, pllp);
        postTitleText = new TextView(context);
        postTitleText.setTextColor(0xff000000);
        postTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        postTitleText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams pttpartPara = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        pttpartPara.setMargins(Utils.scaleDp(28), Utils.scaleDp(28), 0, 0);
        postLayout.addView(postTitleText, pttpartPara);
        postTagContainer = new TopicContainerView(context);
        LinearLayout.LayoutParams ptcLp = new LinearLayout.LayoutParams(matchParent, wrapContent);
        ptcLp.setMargins(0, Utils.scaleDp(25), 0, 0);
        postLayout.addView(postTagContainer, ptcLp);

        postStatLayout = new RelativeLayout(c);
        LinearLayout.LayoutParams pstatPa = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        pstatPa.setMargins(Utils.scaleDp(28), Utils.scaleDp(22), 0, Utils.scaleDp(18));
        postLayout.addView(postStatLayout, pstatPa);
        ImageView postIcon = new ImageView(c);
        postIcon.setId(R.id.opus_post_icon);
        postIcon.setImageResource(R.drawable.opus_post_read_icon);
        RelativeLayout.LayoutParams piLp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        piLp.addRule(CENTER_VERTICAL, -1);
        postStatLayout.addView(postIcon, piLp);
        viewCountText = new TextView(c);
        viewCountText.setTextColor(context.getResources().getColor(R.color.opus_view_count_text));
        viewCountText.setGravity(CENTER_VERTICAL);
        RelativeLayout.LayoutParams vLp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        vLp.leftMargin = Utils.scaleDp(10);
        vLp.addRule(RelativeLayout.RIGHT_OF, postIcon.getId());
        vLp.addRule(CENTER_VERTICAL, -1);
        postStatLayout.addView(viewCountText, vLp);

        /**
         * 地点
         */
        locationLayout = new RelativeLayout(c);
        LinearLayout.LayoutParams alPa = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        alPa.leftMargin = Utils.scaleDp(28);
        alPa.topMargin = Utils.scaleDp(20);
        rootLayout.addView(locationLayout, alPa);
        locationIcon = new ImageView(c);
        locationIcon.setId(R.id.opus_location_icon);
        locationIcon.setImageResource(R.drawable.opus_location_icon);
        RelativeLayout.LayoutParams llP = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        llP.addRule(CENTER_VERTICAL, -1);
        locationLayout.addView(locationIcon, llP);
        RelativeLayout locationBackground = new RelativeLayout(c);
        locationBackground.setBackgroundResource(R.drawable.opus_location_bg);
        locationBackground.setPadding(Utils.scaleDp(20), 0, Utils.scaleDp(20), 0);
        RelativeLayout.LayoutParams lbLp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        lbLp.addRule(RelativeLayout.RIGHT_OF, locationIcon.getId());
        locationLayout.addView(locationBackground, lbLp);
        locationText = new TextView(c);
        locationText.setMaxWidth(Utils.scaleDp(430));
        locationText.setGravity(Gravity.CENTER_VERTICAL);
        locationText.setLines(1);
        locationText.setEllipsize(TextUtils.TruncateAt.END);
        locationText.setTextColor(0xff737373);
        locationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        RelativeLayout.LayoutParams ltp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        ltp.addRule(CENTER_VERTICAL, -1);
        locationBackground.addView(locationText, ltp);

        // 操作区
        actionBar = new LinearLayout(c);
        actionBar.setGravity(Gravity.CENTER_VERTICAL);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        actionBar.setPadding(Utils.scaleDp(9), Utils.scaleDp(20), Utils.scaleDp(13), 0);
        LinearLayout.LayoutParams alp1 = new LinearLayout.LayoutParams(matchParent, wrapContent);
        rootLayout.addView(actionBar, alp1);

        // 赞
        zanIcon = new ImageView(c);
        zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
        LinearLayout.LayoutParams zilp1 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zilp1.rightMargin = Utils.scaleDp(33);
        zilp1.gravity = Gravity.CENTER;
        actionBar.addView(zanIcon, zilp1);

        // 评论
        commentIcon = new ImageView(c);
        LinearLayout.LayoutParams cilp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        cilp.rightMargin = Utils.scaleDp(39);
        cilp.gravity = Gravity.CENTER;
        commentIcon.setImageResource(R.drawable.opus_cmtlist_selector);
        actionBar.addView(commentIcon, cilp);

        // 分享
        shareIcon = new ImageView(c);
        LinearLayout.LayoutParams silp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        silp.rightMargin = Utils.scaleDp(12);
        silp.gravity = Gravity.CENTER;
        shareIcon.setImageResource(R.drawable.opus_share_icon_selector);
        actionBar.addView(shareIcon, silp);

        // 占位
        spacerLayout = new LinearLayout(c);
        // A width of 0 with weight 1 makes the spacer take the free width between the share icon
        // and templateLayout.
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(0, matchParent);
        slp.weight = 1;
        actionBar.addView(spacerLayout, slp);


        templateLayout = new LinearLayout(c);
        LinearLayout.LayoutParams ttllp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        ttllp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ttllp.rightMargin = Utils.scaleDp(5);
        templateLayout.setOrientation(LinearLayout.HORIZONTAL);
        templateLayout.setGravity(Gravity.CENTER);
        templateLayout.setVisibility(GONE);
        templateLayout.setBackgroundResource(R.drawable.opus_template_bg_selector);
        actionBar.addView(templateLayout, ttllp);

        templateIcon = new ImageView(c);
        LinearLayout.LayoutParams ttilp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        ttilp.rightMargin = Utils.scaleDp(6);
        templateIcon.setImageResource(R.drawable.opus_template_icon_selector);
        templateLayout.addView(templateIcon, ttilp);

        templateText = new TextView(c);
        LinearLayout.LayoutParams attlp = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        templateText.setTextColor(0xfff5808e);
        templateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        templateText.getPaint().setFakeBoldText(true);
        // The format call is given an empty argument array, so the string is used as it is stored.
        templateText.setText(Utils.formatString(c, R.string.opus_template_text, new Object[0]));
        templateLayout.addView(templateText, attlp);

        // 赞评列表布局
        zanDivider = new View(c);
        zanDivider.setBackgroundColor(0xfff0f0f0);
        LinearLayout.LayoutParams zkvLPa = new LinearLayout.LayoutParams(matchParent, 1);
        zkvLPa.setMargins(Utils.scaleDp(28), 0, Utils.scaleDp(28), 0);
        rootLayout.addView(zanDivider, zkvLPa);
        zanCountText = new TextView(c);
        zanCountText.setVisibility(GONE);
        zanCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        zanCountText.getPaint().setFakeBoldText(true);
        zanCountText.setTextColor(0xff000000);
        LinearLayout.LayoutParams zcLpa = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zcLpa.setMargins(Utils.scaleDp(28), Utils.scaleDp(18), Utils.scaleDp(28), 0);
        rootLayout.addView(zanCountText, zcLpa);

        // With a null root the inflated layout gets no LayoutParams from its XML parent, so clPa
        // supplies them when it is added. Visibility is toggled later on the inner
        // CommentListView, not on the inflated wrapper.
        View commentListLayout = LayoutInflater.from(context).inflate(R.layout.commentlistview, null);
        commentListView = (CommentListView) commentListLayout.findViewById(R.id.opus_commentlist);
        commentListView.setVisibility(GONE);
        commentListView.setReplyTextColor(context.getResources().getColor(R.color.comment_replay_text));
        commentListView.setCmtColor(context.getResources().getColor(R.color.addtopic_tag_txt_color_normal));
        commentListView.setItemColor(0xff000000);
        commentListView.setUsedMargin(Utils.scaleDp(56));
        LinearLayout.LayoutParams clPa = new LinearLayout.LayoutParams(matchParent, wrapContent);
        clPa.setMargins(Utils.scaleDp(28), Utils.scaleDp(15), Utils.scaleDp(28), Utils.scaleDp(10));
        rootLayout.addView(commentListLayout, clPa);

        commentCountText = new TextView(c);
        commentCountText.setVisibility(GONE);
        commentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        commentCountText.getPaint().setFakeBoldText(true);
        commentCountText.setTextColor(context.getResources().getColor(R.color.comment_replay_text));
        commentCountText.setGravity(CENTER_VERTICAL);
        commentCountText.setPadding(Utils.scaleDp(28), Utils.scaleDp(6), Utils.scaleDp(28), Utils.scaleDp(10));
        LinearLayout.LayoutParams ccLpa = new LinearLayout.LayoutParams(matchParent, wrapContent);
        rootLayout.addView(commentCountText, ccLpa);
        // No background is set, so this view is a blank 12dp gap that closes the card below the
        // comments.
        commentDivider = new View(context);
        commentDivider.setVisibility(GONE);
        LinearLayout.LayoutParams cdLpa = new LinearLayout.LayoutParams(matchParent, Utils.scaleDp(12));
        rootLayout.addView(commentDivider, cdLpa);
        bindListeners(c);
    }

    /**
     * CommunityLayout.appContext must be an Activity, or the cast throws. This opens page 1280175,
     * the same page id openUserPage uses, but calls setData with a nickname, and calls it before
     * the popup is shown.
     */
    private void openPageByName(String name) {
        Utils.hideKeyboard((Activity) CommunityLayout.appContext);
        IPage page = PageLoader.createPage(1280175, getContext());
        page.callMethod("setData", name);
        CommunityLayout.instance.showPopupWithAnimId(page, 1);
    }

    /**
     * The work's location is read when the permission is granted, not when the user tapped, so a
     * card rebound in between opens the newer work's location. A denial does nothing.
     */
    private void openLocation() {
        PermissionUtil.requestPermission(
                getContext()
                , Permission.LOCATION
                , new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        if (articleInfo != null && articleInfo.location != null) {
                            PageDataInfo.LocationInfo info = articleInfo.location;
                            Utils.openMap(info.longitude, info.latitude, info.name, info.address);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

                    }
                }
        );
    }

    /**
     * Every handler reads pageType, pageMode and the info fields when the tap happens rather than
     * capturing them here. This lets one set of listeners serve every later setData.
     */
    private void bindListeners(final Context c) {
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only works (mode 1) and activities (mode 2) react to taps on the card
                // background. Posts and soft text are opened by postLayout and softTextLayout.
                if (pageMode == 1) {
                    openOpusPage(false);
                } else if (pageMode == 2) {
                    if (activeInfo != null)
                        openActivityPage(activeInfo.activityId);
                }
            }
        });

        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (articleInfo != null)
                    Utils.openVideo(articleInfo.videoUrl, articleInfo.articleCover);
            }
        });
        // Disables the button while the request runs so that a second tap cannot send a duplicate
        // follow. Each outcome sets it clickable again: on success when the 500 ms fade-out ends,
        // and on failure at once.
        followLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.被别人访问的主页_关注)) {
                    if (pageType == PAGE_MEET) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注, R.string.页面_遇见_遇见页面);
                    } else if (pageType == PAGE_CARE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == PAGE_TOPIC) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == PAGE_MEET_MORE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == PAGE_MINE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == PAGE_ACTIVITY) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击关注, R.string.页面_活动详情页面_活动详情页面);
                    }

                    followLayout.setClickable(false);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a new thread, and userId is read here rather than when the
                            // user tapped. A result of null or a non-zero code falls into the
                            // failure branch below.
                            final PageDataInfo.ResultMessage msg = ReqData.followUser(Configure.getUid(), userId);
                            if (msg != null && msg.code == 0) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final AlphaAnimation animation = new AlphaAnimation(1, 0);
                                        animation.setDuration(500);
                                        followLayout.startAnimation(animation);
                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                followLayout.setVisibility(GONE);
                                                followLayout.setClickable(true);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        DialogUtils.showTipsDuration(c, c.getString(R.string.follow_success), Toast.LENGTH_SHORT);
                                    }
                                });
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        followLayout.setClickable(true);
                                        // A null result shows the network_dead_try_again string.
                                        // Otherwise the server's own message is shown.
                                        if (msg == null)
                                            DialogUtils.showTipsDuration(getContext(), context.getString(R.string.network_dead_try_again), Toast.LENGTH_SHORT);
                                        else
                                            DialogUtils.showTipsDuration(getContext(), msg.message, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
        // Records the generic comment event and then the page-specific one. It then opens the work
        // page with isFromCmt true so that the page is asked to jump to its comments.
        commentIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleShenCeStat.trackEventRes(R.string.秀_秀所在页面_秀_点击评论按钮);
                if (pageType == PAGE_MEET) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_遇见_遇见页面);
                } else if (pageType == PAGE_CARE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_关心_关心_秀页面);
                } else if (pageType == PAGE_TOPIC) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == PAGE_MEET_MORE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == PAGE_MINE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == PAGE_ACTIVITY) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_活动详情页面_活动详情页面);
                }
                openOpusPage(true);
            }
        });

        // Only records analytics. Any navigation for these tags happens inside TopicContainerView.
        postTagContainer.setOnItemClickListener(new TopicContainerView.OnItemClickListener() {
            @Override
            public void onItemClick(int tag) {
                TongJi.trackEventById(R.integer.遇见_帖子_点击话题标签);
                if (pageType == PAGE_MEET) {
                    CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_遇见_遇见页面);
                } else if (pageType == PAGE_MEET_MORE) {
                    CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == PAGE_TOPIC) {
                    CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_话题主页_话题主页页面);
                }
            }
        });
        // Records the topic tap on both analytics paths, CircleShenCeStat and TongJi.
        topicContainer.setOnItemClickListener(new TopicContainerView.OnItemClickListener() {
            @Override
            public void onItemClick(int tag) {
                CircleShenCeStat.trackEventRes(R.string.秀_秀所在页面_秀_点击话题标签);
                if (pageType == PAGE_MEET) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_遇见_遇见页面);
                } else if (pageType == PAGE_CARE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_关心_关心_秀页面);
                } else if (pageType == PAGE_TOPIC) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == PAGE_MEET_MORE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == PAGE_MINE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == PAGE_ACTIVITY) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_活动详情页面_活动详情页面);
                }
                TongJi.trackEventById(R.integer.秀_点击话题标签);
            }
        });
        // Opens the commenter's page by nickname through openPageByName, and only when the
        // permission check passes.
        commentListView.setOnUserNameClickListener(new CommentListView.OnUserNameClickListener() {
            @Override
            public void onUserNameClick(View v, String username) {
                if (ViewOnClickAction.checkPermission(R.integer.秀_点击评论用户昵称)) {
                    openPageByName(username);
                    CircleShenCeStat.trackEventRes(R.string.秀_秀所在页面_秀_点击评论用户昵称);
                    if (pageType == PAGE_MEET) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_遇见_遇见页面);
                    } else if (pageType == PAGE_CARE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == PAGE_TOPIC) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == PAGE_MEET_MORE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == PAGE_MINE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == PAGE_ACTIVITY) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_活动详情页面_活动详情页面);
                    }
                }
            }
        });
        // A tap on a comment opens the work at its comment section, the same as the comment icon
        // does.
        commentListView.setOnItemClickListener(new CommentListView.OnItemClickListener() {
            @Override
            public void onItemClick(CircleInfo.ReplayNoteInfo info) {
                CircleShenCeStat.trackEventRes(R.string.秀_秀所在页面_秀_点击评论内容);
                if (pageType == PAGE_MEET) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_遇见_遇见页面);
                } else if (pageType == PAGE_CARE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_关心_关心_秀页面);
                } else if (pageType == PAGE_TOPIC) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == PAGE_MEET_MORE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == PAGE_MINE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == PAGE_ACTIVITY) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_活动详情页面_活动详情页面);
                }
                openOpusPage(true);
            }
        });

        postLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.遇见_帖子_点击帖子)) {
                    if (pageType == PAGE_MEET) {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_遇见_遇见页面);
                    } else if (pageType == PAGE_MEET_MORE) {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == PAGE_TOPIC) {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == PAGE_ACTIVITY) {
                        CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_活动详情页面_活动详情页面);
                    }
                    openPostPage();
                }
            }
        });
        // Opens the activity before recording the analytics. Nothing opens when activeInfo is
        // null, but the analytics are still recorded.
        activeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.遇见_活动_点击活动)) {
                    if (activeInfo != null)
                        openActivityPage(activeInfo.activityId);
                    if (pageType == PAGE_MEET_MORE) {
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == PAGE_MEET) {
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_遇见_遇见页面);
                    } else if (pageType == PAGE_TOPIC) {
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == PAGE_ACTIVITY) {
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_活动详情页面_活动详情页面);
                    }
                }
            }
        });

        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.秀_点击地理位置)) {
                    if (pageType == PAGE_MEET) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_遇见_遇见页面);
                    } else if (pageType == PAGE_TOPIC) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == PAGE_CARE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == PAGE_MEET_MORE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == PAGE_MINE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == PAGE_ACTIVITY) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_活动详情页面_活动详情页面);
                    }
                    openLocation();
                }
            }
        });
        spacerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOpusPage(false);
            }
        });
        // Calls the external listener first, then records analytics, then opens the work page.
        // openOpusPage does nothing unless pageMode is 1 and a work is bound.
        spreadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spreadClickListener != null)
                    spreadClickListener.onSpreadClick(v);
                if (pageType == PAGE_MEET) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_遇见_遇见页面);
                } else if (pageType == PAGE_CARE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_关心_关心_秀页面);
                } else if (pageType == PAGE_TOPIC) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == PAGE_MEET_MORE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == PAGE_MINE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == PAGE_ACTIVITY) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_活动详情页面_活动详情页面);
                }
                openOpusPage(false);
            }
        });
        spreadText.setExpandListener(new SpreadTextView.OnExpandListener() {
            @Override
            public void onExpand(SpreadTextView view) {
                TongJi.trackEventById(R.integer.秀_点击展开全部文本内容);
                if (pageType == PAGE_MEET) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_遇见_遇见页面);
                } else if (pageType == PAGE_CARE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_关心_关心_秀页面);
                } else if (pageType == PAGE_TOPIC) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == PAGE_MEET_MORE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == PAGE_MINE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == PAGE_ACTIVITY) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_活动详情页面_活动详情页面);
                }
                if (moreClickListener != null)
                    moreClickListener.onMoreClick();
            }

            @Override
            public void onCollapse(SpreadTextView view) {
            }
        });
        // Passes the soft-text link to the host through outsideCallback.onFailure, then tells the
        // detail listener. It does nothing while no soft text is bound.
        softTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (softTextInfo != null) {
                    CommunityLayout.instance.outsideCallback.onFailure(softTextInfo.link);
                    if (openDetailListener != null)
                        openDetailListener.onSoftTextClick(softTextInfo);
                }
            }
        });
        // A work's activity tag takes priority over a bound activity, and each uses its own
        // permission key. A denied check returns before any analytics are recorded.
        activeTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (articleInfo != null && articleInfo.activityTag != null
                        && !TextUtils.isEmpty(articleInfo.activityTag.id)) {
                    if (!ViewOnClickAction.checkPermission(R.integer.秀_点击活动标签))
                        return;
                    openActivityPage(articleInfo.activityTag.id);
                } else if (activeInfo != null) {
                    if (!ViewOnClickAction.checkPermission(R.integer.遇见_活动_点击活动标签))
                        return;
                    openActivityPage(activeInfo.activityId);
                }
                if (pageType == PAGE_MEET) {
                    if (articleInfo != null) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_遇见_遇见页面);
                    } else if (activeInfo != null) {
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_遇见_遇见页面);
                    }
                } else if (pageType == PAGE_MEET_MORE) {
                    if (articleInfo != null) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_遇见_遇见_更多页面);
                    } else if (activeInfo != null) {
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_遇见_遇见_更多页面);
                    }
                } else if (pageType == PAGE_TOPIC) {
                    if (articleInfo != null) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_话题主页_话题主页页面);
                    } else if (activeInfo != null) {
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_话题主页_话题主页页面);
                    }
                } else if (pageType == PAGE_CARE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_关心_关心_秀页面);
                } else if (pageType == PAGE_MINE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == PAGE_ACTIVITY) {
                    if (articleInfo != null) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_活动详情页面_活动详情页面);
                    } else if (activeInfo != null) {
                        CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动标签, R.string.页面_活动详情页面_活动详情页面);
                    }
                }
            }
        });
        commentCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageType == PAGE_MEET) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_遇见_遇见页面);
                } else if (pageType == PAGE_CARE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_关心_关心_秀页面);
                } else if (pageType == PAGE_TOPIC) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == PAGE_MEET_MORE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == PAGE_MINE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == PAGE_ACTIVITY) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_活动详情页面_活动详情页面);
                }
                openOpusPage(true);
            }
        });
        // Dispatches on pageMode. Mode 2 dereferences activeInfo without a null check. Mode 4
        // forwards the link and leaves type null, so neither the video branch nor the image branch
        // runs. Example: with pageMode 1 and article type "1" the image browser opens, and with
        // type "2" the video player opens.
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = null;
                if (pageMode == 1) {
                    if (!ViewOnClickAction.checkPermission(R.integer.秀_点击图片_视频))
                        return;

                    if (articleInfo != null) {
                        type = articleInfo.type;
                    } else return;

                } else if (pageMode == 2) {
                    if (ViewOnClickAction.checkPermission(R.integer.遇见_活动_点击活动))
                        openActivityPage(activeInfo.activityId);
                    return;
                } else if (pageMode == 3) {
                    if (ViewOnClickAction.checkPermission(R.integer.遇见_帖子_点击帖子))
                        if (postInfo != null) {
                            openPostPage();
                        }
                    return;
                } else if (pageMode == 4) {
                    if (softTextInfo != null) {
                        CommunityLayout.instance.outsideCallback.onFailure(softTextInfo.link);
                    } else return;
                }
                if ("2".equals(type)) {
                    if (articleInfo != null) {
                        Utils.openVideo(articleInfo.videoUrl, articleInfo.articleCover);
                    }
                } else if ("1".equals(type)) {
                    openImageBrowser(c);
                }
                if (pageType == PAGE_MEET) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_遇见_遇见页面);
                } else if (pageType == PAGE_CARE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_关心_关心_秀页面);
                } else if (pageType == PAGE_TOPIC) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == PAGE_MEET_MORE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == PAGE_MINE) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == PAGE_ACTIVITY) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_活动详情页面_活动详情页面);
                }
            }
        });
        // avatarView and nicknameText sit inside this header and have their own click handlers, so
        // this handler fires for taps on the rest of the header. Analytics are recorded only for
        // MEET, MEET_MORE and TOPIC pages showing an activity or a post.
        headerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像)) {
                    if (pageType == PAGE_MEET) {
                        if (pageMode == 2 && activeInfo != null) {
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_遇见_遇见页面);
                        } else if (pageMode == 3 && postInfo != null) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_遇见_遇见页面);
                        }
                    } else if (pageType == PAGE_MEET_MORE) {
                        if (pageMode == 2 && activeInfo != null) {
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_遇见_遇见_更多页面);
                        } else if (pageMode == 3 && postInfo != null) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_遇见_遇见_更多页面);
                        }
                    } else if (pageType == PAGE_TOPIC) {
                        if (pageMode == 2 && activeInfo != null) {
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击活动, R.string.页面_话题主页_话题主页页面);
                        } else if (pageMode == 3 && postInfo != null) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击帖子, R.string.页面_话题主页_话题主页页面);
                        }
                    }
                    if (userId != null)
                        openUserPage(userId);
                }
            }
        });
        // The permission key depends on whether the card is on the MEET page. A null userId
        // suppresses navigation.
        nicknameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toUserPage = pageType == PAGE_MEET ? ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像) : ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像);
                if (toUserPage && userId != null) {
                    openUserPage(userId);
                }
            }
        });
        zanIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // MEET pages check their own like permission key. Every other page checks the
                // detail-page like permission key.
                if (pageType == PAGE_MEET ? ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点赞) :
                        ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点赞)) {
                    if (pageType == PAGE_MEET) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_遇见_遇见页面);
                    } else if (pageType == PAGE_CARE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == PAGE_TOPIC) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == PAGE_MEET_MORE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == PAGE_MINE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == PAGE_ACTIVITY) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_活动详情页面_活动详情页面);
                    }
                    if (articleInfo != null) {
                        // Taps on cards with no work bound do nothing beyond the analytics. The
                        // work is captured with the tap so that the request and the listener
                        // callback still refer to it if the card is rebound mid-request.
                        zanIcon.setClickable(false);
                        final boolean like = canZan;
                        final PageDataInfo.OpusArticleInfo article = articleInfo;
                        Thread th = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // The like request runs on a worker thread and changes the UI only
                                // through uiHandler. The button is disabled on the main thread
                                // before this starts, so a second tap cannot start a parallel
                                // request. Every path below ends with 15, which re-enables it.
                                uiHandler.sendEmptyMessage(14);
                                // canZan is read at tap time on the main thread, where uiHandler
                                // writes it: 1 and 3 clear it, 2 and 4 set it.
                                // True makes this tap a like, false an unlike.
                                if (like) {
                                    // The like is shown before the request is sent. On failure,
                                    // message 2 undoes it: for example 4 → 5 on the tap and back
                                    // to 4 after the error. The same article field is passed to
                                    // fetchArticleState, removeArticle and the delete event.
                                    uiHandler.sendEmptyMessage(1);
                                    final PageDataInfo.ResultMessage msg = ReqData.fetchArticleState(Configure.getUid(),
                                            article.articleTitle);
                                    if (msg != null && msg.code == 0) {
                                        if (zanClickListener != null) {
                                            zanClickListener.onZanChanged(article, 1);
                                        }
                                        // On success the icon stays blocked for 910 ms. After that
                                        // it is swapped for the static liked drawable and
                                        // re-enabled.
                                        uiHandler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                zanIcon.setImageResource(R.drawable.zan_anim_22);
                                                uiHandler.sendEmptyMessage(15);
                                            }
                                        }, 910);
                                    } else {
                                        // On failure the icon is re-enabled, the error is shown,
                                        // and message 2 reverses the count and resets canZan to
                                        // true.
                                        uiHandler.sendEmptyMessage(15);
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (msg == null)
                                                    DialogUtils.showTipsDuration(getContext(), "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT);
                                                else
                                                    DialogUtils.showTipsDuration(getContext(), msg.message, Toast.LENGTH_SHORT);
                                            }
                                        });
                                        uiHandler.sendEmptyMessage(2);
                                    }
                                } else {
                                    // The unlike is applied at once. The icon is re-enabled as
                                    // soon as the request returns, whatever the result. On failure
                                    // message 1 restores the like and replays the like animation.
                                    uiHandler.sendEmptyMessage(2);
                                    final PageDataInfo.ResultMessage msg = ReqData.removeArticle(Configure.getUid(),
                                            article.articleTitle);
                                    uiHandler.sendEmptyMessage(15);
                                    if (msg != null && msg.code == 0) {
                                        if (zanClickListener != null) {
                                            zanClickListener.onZanChanged(article, 0);
                                        }
                                    } else {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (msg == null)
                                                    DialogUtils.showTipsDuration(getContext(), "当前网络不给力，请稍后再试", Toast.LENGTH_SHORT);
                                                else
                                                    DialogUtils.showTipsDuration(getContext(), msg.message, Toast.LENGTH_SHORT);
                                            }
                                        });
                                        uiHandler.sendEmptyMessage(1);
                                    }
                                }
                            }
                        });
                        th.start();
                    }
                }
            }
        });

        // Analytics depend on both pageType and pageMode. The user page opens only for a non-empty
        // userId, a stricter test than the header's null check.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean toUserPage = pageType == PAGE_MEET ? ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像) : ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像);
                if (toUserPage) {
                    if (pageType == PAGE_MEET) {
                        if (pageMode == 1) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_遇见_遇见页面);
                        } else if (pageMode == 2) {
                            if (pageType == PAGE_MEET) {
                                TongJi.trackEventById(R.integer.遇见_活动_点击发布用户头像_昵称);
                            }
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_遇见_遇见页面);
                        } else if (pageMode == 3) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_遇见_遇见页面);
                        }
                    } else if (pageType == PAGE_TOPIC) {
                        if (pageMode == 1) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_话题主页_话题主页页面);
                        } else if (pageMode == 2) {
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_话题主页_话题主页页面);
                        } else if (pageMode == 3) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_话题主页_话题主页页面);
                        }
                    } else if (pageType == PAGE_MEET_MORE) {
                        if (pageMode == 1) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_遇见_遇见_更多页面);
                        } else if (pageMode == 2) {
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_遇见_遇见_更多页面);
                        } else if (pageMode == 3) {
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_遇见_遇见_更多页面);
                        }
                    } else if (pageType == PAGE_CARE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == PAGE_MINE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == PAGE_ACTIVITY) {
                        if (pageMode == 1) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_活动详情页面_活动详情页面);
                        } else if (pageMode == 2) {
                            CircleShenCeStat.trackClick(R.string.活动_活动所在页面_活动_点击发布用户头像_昵称, R.string.页面_活动详情页面_活动详情页面);
                        } else if (pageMode == 3) {
                            TongJi.trackEventById(R.integer.遇见_帖子_点击发布用户头像_昵称);
                            CircleShenCeStat.trackClick(R.string.帖子_帖子所在页面_帖子_点击发布用户头像_昵称, R.string.页面_活动详情页面_活动详情页面);
                        }
                    }
                    if (!TextUtils.isEmpty(userId))
                        openUserPage(userId);
                }
            }
        });
        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.秀_秀所在页面_秀_分享);
                // Only works can be shared. The share source codes are MEET 0, MEET_MORE 1, CARE
                // 2, MINE 3, TOPIC 4 and ACTIVITY 6, and any other pageType leaves the source
                // unchanged.
                if (articleInfo != null) {
                    shareCore = ShareCore.getInstance(getContext());
                    if (pageType == PAGE_MEET) {
                        shareCore.setShareSource(0);
                    } else if (pageType == PAGE_CARE) {
                        shareCore.setShareSource(2);
                    } else if (pageType == PAGE_MEET_MORE) {
                        shareCore.setShareSource(1);
                    } else if (pageType == PAGE_MINE) {
                        shareCore.setShareSource(3);
                    } else if (pageType == PAGE_ACTIVITY) {
                        shareCore.setShareSource(6);
                    } else if (pageType == PAGE_TOPIC) {
                        shareCore.setShareSource(4);
                    }
                    // Page 1280187 receives the share info before it is shown. The target listener
                    // is registered after the popup appears.
                    final IPage page = PageLoader.createPage(1280187, getContext());
                    page.callMethod("setInfo", articleInfo.shareInfo);
                    CommunityLayout.instance.showPopupWith(page, false, false);
                    page.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void shareToWeixinFriend() {
                            if (pageType == PAGE_MEET) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微信好友);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微信好友);
                            }
                            // shareToWeixinFriend passes type 1, shareToFriendCircle type 2 and
                            // shareToWeibo type 3 to shareOpus. shareToQzone and shareToQqFriend
                            // call ShareCore directly with text and URL, and no bitmap is loaded
                            // for them.
                            shareOpus(articleInfo.shareInfo.imageUrl, 1);
                        }

                        @Override
                        public void shareToWeibo() {
                            if (pageType == PAGE_MEET) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微博);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微博);
                            }
                            shareOpus(articleInfo.shareInfo.imageUrl, 3);
                        }

                        @Override
                        public void shareToQzone() {
                            if (pageType == PAGE_MEET) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_qq空间);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_qq空间);
                            }
                            shareCore.shareToQzone(articleInfo.shareInfo.content, articleInfo.shareInfo.title, articleInfo.shareInfo.imageUrl, articleInfo.shareInfo.url);
                        }

                        @Override
                        public void shareToQqFriend() {
                            if (pageType == PAGE_MEET) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_qq好友);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_qq好友);
                            }
                            shareCore.shareWebpageToQQ(articleInfo.shareInfo.content, articleInfo.shareInfo.title, articleInfo.shareInfo.imageUrl, articleInfo.shareInfo.url);
                        }

                        @Override
                        public void shareToFriendCircle() {
                            if (pageType == PAGE_MEET) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微信朋友圈);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微信朋友圈);
                            }
                            shareOpus(articleInfo.shareInfo.imageUrl, 2);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }
        });

        // Uses the same permission key as the avatar tap on MEET pages. Nothing happens unless the
        // host callback and a work are both present. The listener then gets the templateId, which
        // is also passed to outsideCallback.onFailure.
        templateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像)) {
                    if (pageType == PAGE_MEET) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_遇见_遇见页面);
                    } else if (pageType == PAGE_CARE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == PAGE_TOPIC) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == PAGE_MEET_MORE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == PAGE_MINE) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == PAGE_ACTIVITY) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_活动详情页面_活动详情页面);
                    }
                    if (CommunityLayout.instance.outsideCallback != null && articleInfo != null) {
                        if (openDetailListener != null) {
                            openDetailListener.onTextClick(articleInfo.templateId);
                        }
                        if (CommunityLayout.instance.outsideCallback != null)
                            CommunityLayout.instance.outsideCallback.onFailure(articleInfo.templateId);
                    }
                }
            }
        });
    }

    /**
     * Returns null after release, which nulls coverImage.
     */
    public ImageView getCoverImageView() {
        return coverImage;
    }

    /**
     * Shows page 1280175 first and calls its setData with the user id afterwards. openPageByName
     * uses the reverse order.
     */
    private void openUserPage(String id) {
        if (id != null) {
            IPage page = PageLoader.createPage(1280175, getContext());
            CommunityLayout.instance.showPopupWithAnimId(page, 1);
            page.callMethod("setData", id);
        }
    }

    /**
     * Only works (mode 1) open a detail page. A private work (isPrivate 1) owned by someone else
     * shows a tip instead, which requires articleInfo.userId to be non-null. The page receives
     * articleTitle and the isFromCmt flag.
     */
    private void openOpusPage(boolean isFromCmt) {
        if (pageMode == 1 && articleInfo != null) {
            if (articleInfo.isPrivate == 1 && !articleInfo.userId.equals(Configure.getUid())) {
                DialogUtils.showTipsDuration(getContext(), "不能查看别人的私密作品哦~", Toast.LENGTH_SHORT);
            } else {
                IPage page = PageLoader.createPage(1280073, getContext());
                page.callMethod("setData", articleInfo.articleTitle, false);
                page.callMethod("isToCommentLayout", isFromCmt);
                CommunityLayout.instance.showPopupAnimated(page, true);
                if (openDetailListener != null)
                    openDetailListener.onArticleClick(articleInfo);
            }
        }
    }

    /**
     * The id must parse as an int: "42" becomes 42, and a non-numeric string throws
     * NumberFormatException out of the click handler. The detail listener is told only when an
     * activity is bound.
     */
    private void openActivityPage(String id) {
        if (id != null) {
            IPage page = PageLoader.createPage(1280336, context);
            page.callMethod("getActivityID2", Integer.parseInt(id));
            CommunityLayout.instance.showPopupAnimated(page, true);
            if (openDetailListener != null && activeInfo != null)
                openDetailListener.onActiveClick(activeInfo);
        }
    }

    /**
     * threadId goes through Integer.parseInt in the same way, so a null or non-numeric thread id
     * throws.
     */
    private void openPostPage() {
        if (postInfo != null) {
            TongJi.trackEventById(R.integer.遇见_帖子_点击帖子);
            IPage page = PageLoader.createPage(1280105, context);
            page.callMethod("getThreadID", Integer.parseInt(postInfo.threadId));
            CommunityLayout.instance.showPopupAnimated(page, true);
            if (openDetailListener != null)
                openDetailListener.onPostClick(postInfo);
        }
    }

    public void setOnOpenDetailPageListener(OpusDetailListAdapter.OnOpenDetailPageClickListener l) {
        this.openDetailListener = l;
    }

    public void setData(PageDataInfo.OpusArticleInfo info, int type, ListViewImgLoader imgLoader) {
        // resetData clears the previous binding first. A null imgLoader keeps the loader from the
        // earlier bind, so callers may pass one only once.
        resetData();
        if (imgLoader != null)
            this.imgLoader = imgLoader;
        pageMode = type;
        progressBar.setVisibility(GONE);
        blurBackground.setVisibility(GONE);
        timeRow.setVisibility(VISIBLE);

        actionBar.setVisibility(View.VISIBLE);
        softTextLayout.setVisibility(GONE);
        emptyText.setVisibility(GONE);

        activeStatLayout.setVisibility(GONE);
        titleText.setVisibility(GONE);
        postLayout.setVisibility(GONE);

        // With a null info only the visibility resets above are applied. The texts and images from
        // the previous bind stay in place.
        if (info != null) {
            articleInfo = info;
            zanCount = 0;
            // userId is updated only when userInfo is present. Otherwise the previous card's
            // userId is kept and used by the header and avatar taps.
            if (info.userInfo != null) {
                PageDataInfo.UserInfo userInfo = info.userInfo;
                this.userId = info.userId;
                setUserInfo(userInfo);
            }
            if (info.activityTag != null) {
                // A work's tag row has no bottom margin. The activity overload sets 8dp on the
                // same params.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activeTitleLayout.getLayoutParams();
                params.bottomMargin = 0;
                if (!TextUtils.isEmpty(info.activityTag.title) && !"null".equals(info.activityTag.title)) {
                    activeTitleLayout.setVisibility(VISIBLE);
                    activeTitleText.setText(info.activityTag.title);
                } else {
                    activeTitleLayout.setVisibility(View.GONE);
                }
            } else {
                activeTitleLayout.setVisibility(View.GONE);
            }
            if (info.isPrivate == 1) {
                secretText.setVisibility(View.VISIBLE);
            } else {
                secretText.setVisibility(View.GONE);
            }
            if (info.topics != null && info.topics.size() > 0) {
                topicContainer.setVisibility(VISIBLE);
                topicContainer.setData(info.topics);
            } else {
                topicContainer.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.content)) {
                spreadText.setVisibility(VISIBLE);
                System.out.println("etvwidth=" + textWidth);
                spreadText.setSpreadText(info.content, textWidth, isSpread ? 1 : 0);
            } else {
                spreadText.setVisibility(GONE);
            }
            // The follow button hides when the viewer already follows (follow or both) or owns the
            // work. It shows only when followState is non-null. With a null followState on another
            // user's work the button keeps its previous visibility. Configure.getUid() must not be
            // null.
            if ("follow".equals(info.followState) || "both".equals(info.followState) || Configure.getUid().equals(info.userId))
                followLayout.setVisibility(View.GONE);
            else {
                if (info.followState != null)
                    followLayout.setVisibility(VISIBLE);
            }
            // When the work has no text, topics, location name or activity title, the action bar's
            // top padding drops to 0 so that no empty gap sits above it.
            if (TextUtils.isEmpty(info.content) && (info.topics == null || info.topics.size() <= 0) && (info.location == null || TextUtils.isEmpty(info.location.name)) && (info.activityTag == null || TextUtils.isEmpty(info.activityTag.title)))
                actionBar.setPadding(Utils.scaleDp(9), 0, Utils.scaleDp(13), 0);
            else
                actionBar.setPadding(Utils.scaleDp(9), Utils.scaleDp(20), Utils.scaleDp(13), 0);
            // State 1 marks the work liked and 0 not liked, and other values leave canZan as it
            // was. The change goes through uiHandler, so it lands after this method returns.
            if (info.zanInfo != null) {
                if (info.zanInfo.state == 1) {
                    zanIcon.setImageResource(R.drawable.zan_anim_22);
                    uiHandler.sendEmptyMessage(3);
                } else if (info.zanInfo.state == 0) {
                    zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                    uiHandler.sendEmptyMessage(4);
                }
            }
            if (pageType != PAGE_MEET && !TextUtils.isEmpty(info.date)) {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(info.date);
            } else {
                dateText.setVisibility(View.GONE);
            }
            // secretText loses its left padding when the place text sits before it, and keeps 10dp
            // of left padding when it is first in the row.
            if (info.place != null && !TextUtils.isEmpty(info.place) && !"null".equals(info.place)) {
                secretText.setPadding(0, 0, 0, 0);
                text2.setVisibility(VISIBLE);
                if (pageType == PAGE_MEET)
                    dateText.setVisibility(View.GONE);
                else
                    dateText.setVisibility(VISIBLE);
                text2.setText(info.place);
            } else {
                text2.setVisibility(GONE);
                secretText.setPadding(Utils.scaleDp(10), 0, 0, 0);
            }
            // The row is shown when the location has an address, but it displays the location's
            // name.
            if (info.location != null && !TextUtils.isEmpty(info.location.address)) {
                locationLayout.setVisibility(View.VISIBLE);
                locationText.setText(info.location.name);
            } else {
                locationLayout.setVisibility(View.GONE);
            }
            if (info.countInfo != null) {
                if (info.countInfo.zanCount > 0) {
                    zanDivider.setVisibility(View.VISIBLE);
                    commentDivider.setVisibility(View.VISIBLE);
                    zanCount = info.countInfo.zanCount;
                    zanCountText.setVisibility(VISIBLE);
                    zanCountText.setText(info.countInfo.zanCount + context.getString(R.string.zan_count));
                } else {
                    zanCountText.setVisibility(GONE);
                    zanDivider.setVisibility(View.GONE);
                    commentDivider.setVisibility(View.GONE);
                }
                // cmtCount is parsed from a string. For example "12" becomes 12, "abc" becomes 0,
                // and null, "0" or "null" leave the 0 set by resetData.
                if (info.countInfo.cmtCount != null && !"0".equals(info.countInfo.cmtCount) && !"null".equals(info.countInfo.cmtCount)) {
                    try {
                        cmtCount = Integer.parseInt(info.countInfo.cmtCount);
                    } catch (NumberFormatException e) {
                        cmtCount = 0;
                    }
                }
            } else {
                zanDivider.setVisibility(View.GONE);
                commentDivider.setVisibility(View.GONE);
                zanCountText.setVisibility(GONE);
            }
            // Copies each server comment into a CircleInfo.ReplayNoteInfo with its nickname,
            // userId, content and replyTo. An empty or null list leaves commentList null, which
            // hides the list and passes null to setDatas.
            if (info.cmtInfo != null) {
                ArrayList<CircleInfo.ReplayNoteInfo> commentList = null;
                if (info.cmtInfo.list != null && info.cmtInfo.list.size() > 0) {
                    commentList = new ArrayList<CircleInfo.ReplayNoteInfo>();
                    commentDivider.setVisibility(View.VISIBLE);
                    zanDivider.setVisibility(View.VISIBLE);
                    for (int i = 0; i < info.cmtInfo.list.size(); i++) {
                        CircleInfo.ReplayNoteInfo replayInfo = new CircleInfo.ReplayNoteInfo();
                        replayInfo.nickname = info.cmtInfo.list.get(i).nickname;
                        replayInfo.userId = info.cmtInfo.list.get(i).userId;
                        replayInfo.content = info.cmtInfo.list.get(i).content;
                        if (info.cmtInfo.list.get(i).replyTo != null) {
                            replayInfo.replyTo = new CircleInfo.ReplayNoteInfo();
                            replayInfo.replyTo.nickname = info.cmtInfo.list.get(i).replyTo.nickname;
                            replayInfo.replyTo.userId = info.cmtInfo.list.get(i).replyTo.userId;
                        }
                        commentList.add(replayInfo);
                    }
                }
                if (commentListView != null) {
                    commentListView.setVisibility(commentList == null ? View.GONE : View.VISIBLE);
                    commentListView.setDatas(commentList);
                }
                // hasMore 1 shows the "view all" line, formatted with cmtCount. Any other value
                // hides it.
                if (info.cmtInfo.hasMore == 1) {
                    commentCountText.setVisibility(VISIBLE);
                    zanDivider.setVisibility(View.VISIBLE);
                    commentCountText.setText(String.format(context.getString(R.string.meetpage_cmt_count), cmtCount));
                } else
                    commentCountText.setVisibility(View.GONE);
            } else {
                if (commentListView != null) {
                    commentListView.setVisibility(GONE);
                }
                commentCountText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.templateId)) {
                templateLayout.setVisibility(VISIBLE);
            } else {
                templateLayout.setVisibility(GONE);
            }

            // When the cover URL is unchanged, the image and its size are kept and only the GIF
            // badge and backdrop are shown again. A new URL is loaded as an image when type is "1"
            // and as a video for any other type.
            if (!TextUtils.isEmpty(lastContentUrl) && lastContentUrl.equals(info.articleCover)) {
                if (info.articleCover.contains(".gif")) {
                    gifBadge.setVisibility(VISIBLE);
                    blurBackground.setVisibility(View.VISIBLE);
                }
            } else {
                lastContentUrl = info.articleCover;
                if ("1".equals(info.type)) {
                    videoView.setVisibility(View.GONE);
                    // 有长宽
                    if (info.width != 0 && info.height != 0) {
                        if (info.articleCover.contains(".gif")) {
                            verticalBadge.setVisibility(View.GONE);
                            horizontalBadge.setVisibility(View.GONE);
                            gifBadge.setVisibility(View.VISIBLE);
                            blurBackground.setVisibility(View.VISIBLE);
                            setContentImgSize(Utils.scaleDp(360), Utils.scaleDp(360));
                        } else {
                            gifBadge.setVisibility(View.GONE);
                            fitImageSize(info.width, info.height);
                        }
                    } else {
                        // 没有就是个矩形
                        setContentImgSize(Utils.getShortSide(), Utils.getShortSide());
                    }
                    setContentImage(info.articleCover);
                } else {
                    blurBackground.setVisibility(View.GONE);
                    coverImage.setVisibility(View.GONE);
                    gifBadge.setVisibility(View.GONE);
                    // The video is sized through coverImage's params, which videoView shares. This
                    // is why the size is set while coverImage itself is hidden.
                    fitImageSizeNoClamp(info.width, info.height);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setFirstFrame(info.articleCover);
                    videoView.setPath(info.videoUrl);
                }
            }
            // isSingle 1 always hides the image count. Otherwise more than one image shows the
            // count, for example 3 images show "3", and hides the aspect-ratio badges.
            if (info.isSingle == 1) {
                multiImageBadge.setVisibility(View.GONE);
            } else if (info.images != null && info.images.size() > 1) {
                multiImageBadge.setVisibility(View.VISIBLE);
                verticalBadge.setVisibility(View.GONE);
                horizontalBadge.setVisibility(View.GONE);
                imageCountText.setText(String.valueOf(info.images.size()));
            } else {
                multiImageBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only while a work with type "2" is bound.
     */
    public boolean isVideoOpus() {
        return articleInfo == null ? false : "2".equals(articleInfo.type);
    }

    public ListVideoView getListVideoView() {
        return videoView;
    }

    /**
     * Scales the work's height to the short side. For example, a 1080×1920 video with a short side
     * of 720 gives 1920 × 720 / 1080 = 1280. A width of 0 produces Infinity or NaN from the float
     * division.
     */
    public float getVideoHeight() {
        return articleInfo != null ? (articleInfo.height * Utils.shortSide * 1.0f / articleInfo.width) : 0;
    }

    /**
     * Shows an activity. Every work, post and comment section is hidden, the stats row is shown,
     * and the cover is sized to full width by the short side. The cover is reloaded only when its
     * URL changed.
     */
    public void setData(PageDataInfo.OpusAcitiveInfo info, int type, ListViewImgLoader imgLoader) {
        resetData();
        if (imgLoader != null)
            this.imgLoader = imgLoader;
        pageMode = type;

        verticalBadge.setVisibility(GONE);
        horizontalBadge.setVisibility(GONE);
        blurBackground.setVisibility(View.GONE);
        videoView.setVisibility(GONE);
        locationLayout.setVisibility(GONE);
        progressBar.setVisibility(GONE);

        actionBar.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        softTextLayout.setVisibility(GONE);

        actionBar.setVisibility(GONE);

        topicContainer.setVisibility(GONE);
        postLayout.setVisibility(GONE);

        spreadText.setVisibility(GONE);
        timeRow.setVisibility(GONE);
        zanCountText.setVisibility(View.GONE);
        commentListView.setVisibility(GONE);
        commentCountText.setVisibility(View.GONE);
        zanDivider.setVisibility(View.GONE);
        gifBadge.setVisibility(View.GONE);
        commentDivider.setVisibility(View.GONE);

        activeStatLayout.setVisibility(View.VISIBLE);
        multiImageBadge.setVisibility(GONE);
        setContentImgSize(matchParent, Utils.getShortSide());

        if (info != null) {
            activeInfo = info;
            if (info.userInfo != null) {
                userId = info.userId;
                setUserInfo(info.userInfo);
            }
            if (!TextUtils.isEmpty(info.title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(info.title);
            } else {
                titleText.setVisibility(View.GONE);
            }
            // The counts arrive as strings and are shown unchanged. An empty string or "0" hides
            // them.
            if (!TextUtils.isEmpty(info.zanCount) && !"0".equals(info.zanCount)) {
                activeZanCountText.setVisibility(VISIBLE);
                activeZanCountText.setText(info.zanCount);
            } else
                activeZanCountText.setVisibility(GONE);
            if ("follow".equals(info.followState) || "both".equals(info.followState) || Configure.getUid().equals(info.userId))
                followLayout.setVisibility(View.GONE);
            else {
                if (info.followState != null)
                    followLayout.setVisibility(VISIBLE);
            }
            if (!TextUtils.isEmpty(info.articleCount) && !"0".equals(info.articleCount)) {
                activeArticleCountText.setVisibility(VISIBLE);
                activeArticleCountText.setText(info.articleCount);
            } else
                activeArticleCountText.setVisibility(GONE);
            // The tag row gets an 8dp bottom margin here, which separates it from the stats row
            // below.
            if (!TextUtils.isEmpty(info.tagTitle) && !"null".equals(info.tagTitle)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activeTitleLayout.getLayoutParams();
                params.bottomMargin = Utils.scaleDp(8);
                activeTitleLayout.setVisibility(VISIBLE);
                activeTitleText.setText(info.tagTitle);
            } else
                activeTitleLayout.setVisibility(GONE);
            if (TextUtils.isEmpty(lastContentUrl) || !lastContentUrl.equals(info.coverUrl)) {
                lastContentUrl = info.coverUrl;
                setContentImage(info.coverUrl);
            }
        }
    }

    /**
     * Shows a post: its title, topic tags, view count and cover. Any other section is hidden. The
     * cover area is sized to full width by the short side.
     */
    public void setData(PageDataInfo.OpusPostInfo info, int type, ListViewImgLoader imgLoader) {
        resetData();
        if (imgLoader != null)
            this.imgLoader = imgLoader;
        pageMode = type;
        progressBar.setVisibility(GONE);
        verticalBadge.setVisibility(GONE);
        horizontalBadge.setVisibility(GONE);
        blurBackground.setVisibility(GONE);
        videoView.setVisibility(GONE);
        locationLayout.setVisibility(GONE);
        timeRow.setVisibility(GONE);

        actionBar.setVisibility(GONE);
        softTextLayout.setVisibility(GONE);

        activeStatLayout.setVisibility(GONE);
        commentDivider.setVisibility(GONE);
        activeTitleLayout.setVisibility(GONE);

        multiImageBadge.setVisibility(GONE);
        titleText.setVisibility(GONE);
        topicContainer.setVisibility(GONE);
        zanDivider.setVisibility(View.GONE);
        zanCountText.setVisibility(View.GONE);
        commentListView.setVisibility(GONE);
        commentCountText.setVisibility(View.GONE);

        spreadText.setVisibility(GONE);
        gifBadge.setVisibility(View.GONE);
        postLayout.setVisibility(VISIBLE);
        setContentImgSize(matchParent, Utils.getShortSide());
        if (info != null) {
            postInfo = info;
            if (info.userInfo != null) {
                userId = info.userId;
                setUserInfo(info.userInfo);
            }
            if (info.topics != null && info.topics.size() > 0) {
                postTagContainer.setVisibility(VISIBLE);
                postTagContainer.setData(info.topics);
            } else
                postTagContainer.setVisibility(GONE);
            if ("follow".equals(info.followState) || "both".equals(info.followState) || Configure.getUid().equals(info.userId))
                followLayout.setVisibility(View.GONE);
            else {
                if (info.followState != null)
                    followLayout.setVisibility(VISIBLE);
            }

            postStatLayout.setVisibility(View.VISIBLE);
            // A null view count is shown as "0".
            viewCountText.setText(info.viewCount == null ? "0" : info.viewCount);
            if (!TextUtils.isEmpty(info.title)) {
                postTitleText.setVisibility(View.VISIBLE);
                postTitleText.setTypeface(Typeface.DEFAULT);
                postTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                postTitleText.setText(info.title);
            } else {
                postTitleText.setVisibility(GONE);
            }

            // A coverType of "empty" replaces the image with the post's text on a grey block. Any
            // other coverType loads coverUrl, and only when it differs from lastContentUrl.
            if ("empty".equals(info.coverType)) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(info.content);
                coverImage.setVisibility(View.GONE);
                emptyText.setBackgroundColor(0xfff5f5f5);
            } else {
                if (TextUtils.isEmpty(lastContentUrl) || !lastContentUrl.equals(info.coverUrl)) {
                    lastContentUrl = info.coverUrl;
                    emptyText.setVisibility(View.GONE);
                    coverImage.setVisibility(View.VISIBLE);
                    setContentImage(info.coverUrl);
                }
            }
        }
    }

    /**
     * Shows a soft-text card: the header, a title row and the cover. Every other section is
     * hidden. The cover is reloaded only when its URL changed.
     */
    public void setData(PageDataInfo.OpusSoftTextInfo info, int type, ListViewImgLoader imgLoader) {
        resetData();
        if (imgLoader != null)
            this.imgLoader = imgLoader;
        pageMode = type;
        progressBar.setVisibility(GONE);
        verticalBadge.setVisibility(GONE);
        horizontalBadge.setVisibility(GONE);
        blurBackground.setVisibility(GONE);
        videoView.setVisibility(GONE);
        locationLayout.setVisibility(GONE);
        actionBar.setVisibility(GONE);

        timeRow.setVisibility(GONE);
        activeStatLayout.setVisibility(GONE);
        activeTitleLayout.setVisibility(GONE);

        titleText.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        zanDivider.setVisibility(View.GONE);

        postStatLayout.setVisibility(View.GONE);

        spreadText.setVisibility(View.GONE);
        topicContainer.setVisibility(GONE);
        multiImageBadge.setVisibility(GONE);
        postLayout.setVisibility(GONE);

        zanCountText.setVisibility(View.GONE);
        commentListView.setVisibility(GONE);
        commentCountText.setVisibility(View.GONE);
        commentDivider.setVisibility(View.GONE);
        gifBadge.setVisibility(View.GONE);
        softTextLayout.setVisibility(VISIBLE);
        setContentImgSize(matchParent, Utils.getShortSide());
        if (info != null) {
            softTextInfo = info;
            if (info.userInfo != null) {
                userId = info.userId;
                setUserInfo(info.userInfo);
            }
            if (!TextUtils.isEmpty(info.title)) {
                softTextView.setText(info.title);
            } else {
                softTextView.setText("");
            }
            if ("follow".equals(info.followState) || "both".equals(info.followState) || Configure.getUid().equals(info.userId))
                followLayout.setVisibility(View.GONE);
            else {
                if (info.followState != null)
                    followLayout.setVisibility(VISIBLE);
            }
            if (TextUtils.isEmpty(lastContentUrl) || !lastContentUrl.equals(info.coverUrl)) {
                lastContentUrl = info.coverUrl;
                setContentImage(info.coverUrl);
            }
        }
    }

    /**
     * Clears the bound data and counters. imageWidth and imageHeight fall back to 700, which is
     * the override size loadImage uses for covers that fitImageSize did not size, such as
     * activity, post and soft-text covers.
     */
    public void resetData() {
        articleInfo = null;
        postInfo = null;
        activeInfo = null;
        softTextInfo = null;
        cmtCount = 0;
        zanCount = 0;
        imageWidth = 700;
        imageHeight = 700;
    }

    /**
     * Clears the old bitmap so that it does not show while the new one loads. When lastImageUrl
     * still holds a different URL from a download in progress, the URL is cleared and the next
     * progress callback is dropped.
     */
    private void setContentImage(String url) {
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageBitmap(null);
        ignoreProgress = false;
        if (!TextUtils.isEmpty(lastImageUrl) && !lastImageUrl.equals(url)) {
            lastImageUrl = "";
            ignoreProgress = true;
        } else ignoreProgress = false;
        // GIF URLs, as judged by Utils.isGifUrl, get the blurred backdrop and go through loadGif.
        // Every other URL goes through loadImage.
        if (Utils.isGifUrl(url)) {
            blurBackground.setVisibility(View.VISIBLE);
            blurBackground.setLayoutParams(new FrameLayout.LayoutParams(Utils.getShortSide(), Utils.scaleDp(360)));
            loadGif(url);//gif显示流程
        } else {
            loadImage(url);//普通图片显示流程
        }
    }

    /**
     * 模糊背景
     */
    private void loadBlurBackground(String url) {
        // Decodes the image at 200×200, blurs it with BitmapUtil.applyFakeGlass, and sets the
        // result as blurBackground's background.
        Glide.with(getContext()).load(url).asBitmap().override(200, 200).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Drawable drawable = new BitmapDrawable(BitmapUtil.applyFakeGlass(resource, 10, 0x32000000));
                blurBackground.setBackgroundDrawable(drawable);
            }
        });
    }

    /**
     * Crops the image to imageWidth by imageHeight. The progress listener posts to mainHandler
     * before touching the arc, so the views change only on that handler's looper.
     */
    private void loadImage(final String url) {
        Glide.with(context)
                .using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void onProgress(long current, long total, final boolean finished, final String tag) {
                        if (ignoreProgress) {
                            ignoreProgress = false;
                            return;
                        }
                        // Example: 300 of 1200 bytes gives 0.25. A total of 0 gives Infinity or
                        // NaN.
                        final float progress = current * 1.0f / total;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                lastImageUrl = tag;
                                // When the download finishes the arc hides, lastImageUrl is
                                // cleared, and the next callback, if any arrives, is dropped.
                                if (finished) {
                                    progressBar.setVisibility(View.GONE);
                                    lastImageUrl = "";
                                    ignoreProgress = true;
                                } else {
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(progress);
                                }
                            }
                        });
                    }
                }))
                .load(url)
                .centerCrop()
                .override(imageWidth, imageHeight)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(coverImage);
    }

    /**
     * GIF显示流程，同时用第一帧更新模糊背景
     */
    private void loadGif(final String url) {
        // Uses the same progress handling as loadImage, but decodes the GIF as a GifDrawable and
        // delivers it to a SimpleTarget.
        Glide.with(getContext())
                .using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void onProgress(long current, long total, final boolean finished, final String tag) {
                        if (ignoreProgress) {
                            ignoreProgress = false;
                            return;
                        }
                        final float progress = current * 1.0f / total;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                lastImageUrl = tag;
                                if (finished) {
                                    progressBar.setVisibility(View.GONE);
                                    lastImageUrl = "";
                                    ignoreProgress = true;
                                } else {
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressBar.setProgress(progress);
                                }
                            }
                        });
                    }
                }))
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                        // coverImage is null after release, so a GIF that finishes loading late is
                        // ignored.
                        if (coverImage != null) {
                            coverImage.setImageDrawable(resource);
                            // Posts (mode 3) keep their backdrop unchanged. Every other mode blurs
                            // the GIF's first frame into it.
                            if (pageMode != 3) {
                                Drawable drawable = new BitmapDrawable(BitmapUtil.applyFakeGlass(resource.getFirstFrame(), 10, 0x64000000));
                                blurBackground.setBackgroundDrawable(drawable);
                            }
                        }
                    }
                });
    }

    /**
     * Sets the nickname and the master icon. The gender icon changes only for the two values
     * tested, so any other value keeps the previous card's icon.
     */
    private void setUserInfo(final PageDataInfo.UserInfo userInfo) {
        nicknameText.setVisibility(VISIBLE);
        nicknameText.setText(userInfo.nickname);

        if (userInfo.isMaster == 1) {
            avatarView.setMasterIconVisible(true);
        } else {
            avatarView.setMasterIconVisible(false);
        }
        if (userInfo != null && "男".equals(userInfo.sex)) {
            genderIcon.setImageResource(R.drawable.user_male_icon);
        }
        if (userInfo != null && "女".equals(userInfo.sex)) {
            genderIcon.setImageResource(R.drawable.user_female_icon);
        }

        // Without a loader the avatar is not touched. An unchanged avatar URL is not reloaded
        // either.
        if (imgLoader == null)
            return;
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.equals(userInfo.avatar))
            return;
        avatarUrl = userInfo.avatar;
        avatarView.setImageBitmap(null);
        // The avatar is requested at 76dp. It is applied, cropped to a circle, only when a bitmap
        // arrives and the HashCode argument equals this user's avatar URL.
        imgLoader.loadImage(avatarView.getHashCode(), userInfo.avatar, Utils.scaleDp(76), new DnImg.OnDnImgListener() {
            @Override
            public void onProgress(String URL, int cur, int ttl) {
            }

            @Override
            public void onLoaded(String HashCode, String URL, Bitmap b) {
                if (b != null && HashCode.equals(userInfo.avatar)) {
                    Bitmap bm = BitmapUtil.toCircle(b);
                    avatarView.setImageBitmap(bm);
                }
            }
        });
    }

    /**
     * Scales an image to the short side, keeping its aspect ratio when the ratio lies between the
     * rounded 9/16 and 16/9. Example: 1000×1000 with a short side of 1080 gives a ratio of 1, a
     * scale of 1.08 and a height of 1080. A very tall 1000×4000 image has a ratio of 0.25, so its
     * height is capped at imageWidth / minDivision and the vertical badge shows.
     */
    private void fitImageSize(int width, int height) {
        imageWidth = Utils.getShortSide();
        imageHeight = height;
        float tmp = Utils.roundToDecimals(width * 1.0f / height, 2);
        float minDivision = Utils.roundToDecimals(9 * 1.0f / 16, 2);
        float maxDivision = Utils.roundToDecimals(16 * 1.0f / 9, 2);
        float rws = (float) imageWidth / width;
        if (tmp >= minDivision && tmp <= maxDivision) {
            // 宽高比在符合范围内
            imageHeight = (int) (height * rws);
            verticalBadge.setVisibility(View.GONE);
            horizontalBadge.setVisibility(GONE);
        } else if (tmp < minDivision) {
            // 超出显示范围
            imageHeight = (int) (imageWidth / minDivision);
            verticalBadge.setVisibility(View.VISIBLE);
            horizontalBadge.setVisibility(GONE);
        } else if (tmp > maxDivision) {
            imageHeight = (int) (imageWidth * minDivision);
            horizontalBadge.setVisibility(VISIBLE);
            verticalBadge.setVisibility(View.GONE);
        }
        setContentImgSize(imageWidth, imageHeight);
    }

    /**
     * Scales a video to the short side with no cap and no badges. Example: 2000×500 with a short
     * side of 1080 gives a ratio of 4 and a height of 1080 / 4 = 270. When both sizes are 0 the
     * ratio is NaN, no branch matches, and the height stays 0.
     */
    private void fitImageSizeNoClamp(int width, int height) {
        verticalBadge.setVisibility(GONE);
        horizontalBadge.setVisibility(GONE);
        imageWidth = Utils.getShortSide();
        imageHeight = height;
        float tmp = Utils.roundToDecimals(width * 1.0f / height, 2);
        float minDivision = Utils.roundToDecimals(9 * 1.0f / 16, 2);
        float maxDivision = Utils.roundToDecimals(16 * 1.0f / 9, 2);
        float rws = (float) imageWidth / width;
        if (tmp >= minDivision && tmp <= maxDivision) {
            // 宽高比在符合范围内
            imageHeight = (int) (height * rws);
        } else if (tmp < minDivision) {
            // 超出显示范围
            imageHeight = (int) (imageWidth / tmp);
        } else if (tmp > maxDivision) {
            imageHeight = (int) (imageWidth / tmp);
        }
        setContentImgSize(imageWidth, imageHeight);
    }

    /**
     * Edits coverImage's params object in place and sets it again so that a layout pass follows.
     * Because videoView was added with the same object, both views change size together.
     */
    public void setContentImgSize(int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        lp.width = width;
        lp.height = height;
        coverImage.setLayoutParams(lp);
    }

    /**
     * Adds the play icon to videos and passes toFriend through to shareWebpageToWeiXin.
     */
    private void shareBitmap(Bitmap bitmap, String title, String content, String url, boolean toFriend) {
        bitmap = addPlayIcon(bitmap);
        shareCore.shareWebpageToWeiXin(bitmap, url, content, title, toFriend);
    }

    /**
     * 裁剪分享图片，视频则添加播放图标
     */
    private Bitmap addPlayIcon(Bitmap srcBitmap) {
        Bitmap result = null;
        if (srcBitmap != null) {
            result = Utils.cropCenterRatioCopy(srcBitmap, 1.0);
            if ("2".equals(articleInfo.type)) {
                //如果是视频就画一个播放图标上去
                Canvas canvas = new Canvas(result);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                Bitmap play = BitmapFactory.decodeResource(getResources(), R.drawable.video_play_icon_normal);

                Matrix matrix = new Matrix();
                // Centres the icon, then scales it about the centre to 1.7/3 of the bitmap's
                // width. Example: a 150 px square and a 60 px icon give a translation of 45, 45
                // and a scale of 150 × 1.7 / 3 / 60 ≈ 1.42, so the icon ends up 85 px wide and
                // centred.
                matrix.postTranslate((result.getWidth() - play.getWidth()) / 2, (result.getHeight() - play.getHeight()) / 2);
                matrix.postScale(result.getWidth() * 1f * 1.7f / 3 / play.getWidth(), result.getHeight() * 1f * 1.7f / 3 / play.getHeight(), result.getWidth() / 2, result.getHeight() / 2);

                canvas.drawBitmap(play, matrix, paint);
            }
        }
        return result;
    }

    /**
     * shareType 1 and 2 go to shareWebpageToWeiXin with toFriend true and false respectively. Any
     * other value takes the startWeiboShare path. The dialog is dismissed in onLoaded, or at once
     * when no image is loaded.
     */
    private void shareOpus(String url, final int shareType) {
        // The dialog is created once per card and reused on later shares.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("请稍后...");
        }
        progressDialog.show();
        if (!TextUtils.isEmpty(url) && imgLoader != null)
            imgLoader.loadImage(0, url, 150, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String hash, int percent, int total) {
                }

                @Override
                public void onLoaded(String hash, String URL, Bitmap bm) {
                    progressDialog.dismiss();
                    if (shareType == 2) {
                        shareBitmap(bm, articleInfo.shareInfo.title, articleInfo.shareInfo.content, articleInfo.shareInfo.url, false);
                    } else if (shareType == 1) {
                        shareBitmap(bm, articleInfo.shareInfo.title, articleInfo.shareInfo.content, articleInfo.shareInfo.url, true);
                    } else {
                        // The startWeiboShare path writes into index 2 of ShareCore's static
                        // arrays. The tagline is built as "#" + topic + "#" + summary, and index 2
                        // is then passed to startWeiboShare.
                        ShareCore.TOPIC_URLS[2] = articleInfo.shareInfo.url;
                        ShareCore.TOPIC_DESCRIPTIONS[2] = articleInfo.shareInfo.content;
                        ShareCore.TOPIC_TAGLINES[2] = "#" + articleInfo.shareInfo.topic + "#" + articleInfo.shareInfo.summary;
                        bm = addPlayIcon(bm);
                        shareCore.startWeiboShare(articleInfo.shareInfo.title, "", 2, bm);
                    }
                }
            });
        else
            progressDialog.dismiss();
    }

    public void setOnOpusBtnClick(OnSomethingClickListener l) {
        optionClickListener = l;
    }

    /**
     * Expects two parameters, passed in order to ReqData.likeArticle. onPostExecute runs on the
     * main thread and shows the result. On code 0 it sends REFRESH_AFTER_DELETE_OPUS with the
     * bound work's id, so articleInfo must still be bound.
     */
    class DeleteOpusTask extends AsyncTask<String, Void, PageDataInfo.ResultMessage> {
        @Override
        protected PageDataInfo.ResultMessage doInBackground(String... params) {
            return requestDelete(params);
        }

        @Override
        protected void onPostExecute(PageDataInfo.ResultMessage output) {
            onDeleteResult(output);
        }

        /**
         * sid must hold at least two elements, or the second read throws.
         */
        protected PageDataInfo.ResultMessage requestDelete(String... sid) {
            return ReqData.likeArticle(sid[0], sid[1]);
        }

        /**
         * The TongJi event is recorded for any non-null result, whether the code shows success or
         * failure. The last argument to showTips is 0 on failure and 1 on success.
         */
        protected void onDeleteResult(PageDataInfo.ResultMessage result) {
            if (result == null) {
                DialogUtils.showTips(getContext(), "删除失败,请检查网络", 0, 0);
            } else {
                TongJi.trackEventById(R.integer.好朋友_详情页_删除按钮);
                if (result.code != 0) {
                    DialogUtils.showTips(getContext(), result.message, 0, 0);
                } else {
                    DialogUtils.showTips(getContext(), result.message, 0, 1);
                    Event.dispatch(EventId.REFRESH_AFTER_DELETE_OPUS, articleInfo.articleTitle);
                    super.onPostExecute(result);
                }
            }
        }
    }

    public void setTagHide() {
        uiHandler.sendEmptyMessage(12);
    }


    /**
     * pageType sets the analytics labels, the share source and the permission keys. setData also
     * reads it to decide whether the date shows, so set it before binding.
     */
    public void setPageIn(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Read only by the work overload of setData, so call it before that bind for it to take
     * effect.
     */
    public void setIsSpread(boolean b) {
        isSpread = b;
    }


    public void setContentImageClickable(boolean b) {
        coverImage.setClickable(b);
    }

    /**
     * Pairs each full image with its thumbnail by index. When thumbs is shorter or null the
     * missing thumbnails stay null. The browser opens at the first image. For any mode other than
     * 1 it opens with no images set.
     */
    private void openImageBrowser(Context context) {
        ImageBroser iBroser = new ImageBroser(getContext());
        if (pageMode == 1) {
            ArrayList<String[]> url = new ArrayList<String[]>();
            for (int i = 0; i < articleInfo.images.size(); i++) {
                String[] sUrl = new String[2];
                if (articleInfo.thumbs != null && i < articleInfo.thumbs.size())
                    sUrl[0] = articleInfo.thumbs.get(i);
                sUrl[1] = articleInfo.images.get(i);
                url.add(sUrl);
            }
            iBroser.setImages(url, 0);
        }

        CommunityLayout.instance.showPopupWithAnimType(iBroser, 5, false);
    }

    public void setOnMoreClickListener(OnMoreClickListener l) {
        moreClickListener = l;
    }

    public void setOnSpreadClickListener(OnSpreadClickListener l) {
        spreadClickListener = l;
    }

    /**
     * Hides the header through uiHandler, so the change lands on a later loop pass and not during
     * this call.
     */
    public void setHide() {
        uiHandler.sendEmptyMessage(5);
    }

    /**
     * Reapplies the theme only to the follow button. The arc, spreadText and the soft-text icon
     * pick up the theme colour only in buildLayout.
     */
    public void refreshTheme() {
        Utils.applyThemeBackground(followLayout);
        if (Utils.getThemeColor() != 0) {
            followText.setTextColor(Utils.getThemeColor());
        }
    }

    /**
     * Drops the loader and forgets the last URLs, so a later bind would reload everything. Pending
     * posts on the shared static mainHandler are removed for every card. commentListView and
     * coverImage are set to null, so setData and the click handlers that use them must not run
     * afterwards.
     */
    public void release() {
        imgLoader = null;
        lastContentUrl = null;
        avatarUrl = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (cachedBitmap != null) {
            cachedBitmap = null;
        }
        if (commentListView != null) {
            commentListView.clearViews();
            commentListView = null;
        }
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage = null;
        }
        if (videoView != null) {
            videoView.reset();
        }
    }

    /**
     * Holds its Activity weakly and skips every message once that Activity has been collected.
     * Code 1 shows arg1 / arg2 as progress, for example 50 / 200 = 0.25, and hides the arc at 1 or
     * above. Code 2 hides the arc and sets hidden, after which code 1 only hides it.
     */
    private static class MyHandler extends Handler {
        public WeakReference<Activity> activityRef;
        public ArcProgressBar progressBar;

        private boolean hidden;

        public MyHandler(Activity activity, ArcProgressBar progressBar, boolean hidden) {
            activityRef = new WeakReference<Activity>(activity);
            this.progressBar = progressBar;
            this.hidden = hidden;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case 1:
                        if (hidden) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            float progress = (float) msg.arg1 / msg.arg2;
                            progressBar.setProgress(progress);
                            progressBar.setVisibility(View.VISIBLE);
                            if (progress >= 1) progressBar.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        hidden = true;
                        progressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
