/*
 * Builds one feed card for a posted work on top of OpusDetailShowViewV172: a media area (image,
 * GIF or video with corner tags and a progress arc), then text, topics, activity, location, an
 * action bar, the like count and a short comment list. The constructor builds the child views in
 * code and then attaches click handlers, so the handlers can rely on every view field being set.
 * setData takes a PageDataInfo.OpusArticleInfo, sets visibility, sizes the media area and starts
 * Glide loads whose progress callbacks drive the arc bar. Clicks open other pages through
 * PageLoader and CommunityLayout, send analytics keyed by the inherited pageType, or toggle a like
 * on a worker thread that reports back through uiHandler messages.
 */
package com.velrivex.common.meetpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.circle.CommentListView;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OnSomethingClickListener;
import com.velrivex.common.friendpage.OnZanClickListener;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.progress.ProgressListener;
import com.velrivex.common.progress.ProgressModelLoader;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.ArcProgressBar;
import com.velrivex.ctrls.SpreadTextView;
import com.velrivex.ctrls.TopicContainerView;
import com.velrivex.ctrls.listvideocontrol.ListVideoView;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;

/**
 * Inherits contentLayout, avatarContainer, followLayout, timeText, locationText, secretText,
 * pageType, handler, destroyed, openDetailPageListener, openPage, setUserInfo, wrapContent and
 * fillParent from OpusDetailShowViewV172. This class adds its own views to those containers and
 * reads those fields when it handles clicks.
 */
public class OpusArticleView extends OpusDetailShowViewV172 {

    /**
     * Holds the info from the latest non-null setData call and stays null until then. The click
     * handlers that read it check it for null first. The share callbacks and addVideoPlayIcon read
     * it without a check, because they run only after a share click has found it non-null.
     */
    private PageDataInfo.OpusArticleInfo articleInfo;
    /**
     * Target pixel size that loadImage passes to Glide's override. It starts at 700 by 700, and
     * only layoutImageByRatio and layoutVideoByRatio change it. The GIF path and the unknown-size
     * path call setContentImgSize without updating these fields, so they keep whatever the last
     * ratio layout left.
     */
    private int contentWidth = 700;
    private int contentHeight = 700;
    private OnSpreadClickListener spreadClickListener;
    private OnMoreClickListener moreClickListener;
    /**
     * Scratch holder for FrameLayout params while initViews builds the media stack. It is
     * reassigned several times, so after construction it holds the progress bar's params and not
     * those of the images.
     */
    private FrameLayout.LayoutParams imageParams;
    /**
     * True while the card shows the unliked state. A like click flips it before the request runs.
     * uiHandler messages 2 and 3 flip it back when the request fails, and setData resets it from
     * info.actions.likeAction.
     */
    private boolean notLiked = true;
    /**
     * Context given to the constructor. It is kept so initViews and later code can create views
     * and read resources from it.
     */
    private Context context11;
    private OnZanClickListener zanClickListener;
    private ArcProgressBar progressBar;
    private RelativeLayout activeTag;
    /**
     * Media URL (articleCity) from the last setData call that actually loaded media. When the next
     * info carries the same URL, setData skips reloading the image or video.
     */
    private String lastContentUrl;
    private LinearLayout templateLayout;
    private CommentListView commentList;
    private TextView viewAllCommentsText;
    private SpreadTextView contentText;
    /**
     * Width in pixels that contentText gets for laying out its text. It is the screen width minus
     * the 28dp left and right margins given to contentText in initViews.
     */
    private int textWidth;
    /**
     * Comment total parsed from info.stats.commentCount. It survives setData calls whose stats
     * carry no count. It fills the "view all comments" text and decides whether the divider and
     * spacer may hide when the like count drops to zero.
     */
    private int commentCount;
    /**
     * Passed to contentText.setContent as 1 or 0, and read only inside setData. setIsSpread must
     * therefore run before setData for the new value to show.
     */
    private boolean isSpread;
    private AnimationDrawable zanAnimation;
    private ImageView blurImage;
    /**
     * When true, the next progress callback from loadImage or loadGif is dropped and the flag is
     * cleared. This ignores one callback after a URL switch or after a load has finished.
     */
    private boolean skipProgress = false;
    private ShareCore shareCore;
    private ProgressDialog progressDialog;
    /**
     * URL last reported by a progress callback. It is cleared when a load finishes.
     * setContentImage compares it with the new URL to decide whether to skip the next progress
     * callback.
     */
    private String loadingUrl;
    private ListVideoView videoView;
    /**
     * Like total shown in zanCountText. setData sets it from stats, or to 0 when stats are
     * missing. The worker threads in requestZan and requestUnzan change it by one before asking
     * uiHandler to redraw.
     */
    private int zanCount;
    private TextView activeText;
    private LinearLayout actionBar;
    private TextView multiImgCount;
    private ImageView multiImgIcon;
    private LinearLayout multiImgTag;
    private View bottomSpacer;
    private View zanDivider;
    private TextView zanCountText;
    private ImageView commentIcon;
    private ImageView shareIcon;
    private LinearLayout actionSpacer;
    private ImageView templateIcon;
    private TextView templateText;
    private FrameLayout imageContainer;
    private RelativeLayout imageLayout;
    private RelativeLayout locationLayout;
    private ImageView locationIcon;
    private TextView locationText2;
    private ImageView contentImage;
    private RelativeLayout gifTag;
    private RelativeLayout verticalTag;
    private RelativeLayout horizontalTag;
    private LinearLayout activeContainer;
    private TopicContainerView topicContainer;
    private ImageView zanIcon;
    /**
     * Author id copied from articleInfo.articleRemarkText in setData. It is returned by getUserId
     * and used by the avatar click; it is null before the first setData.
     */
    private String userId;

    public OpusArticleView(Context context) {
        this(context, null);
    }

    public OpusArticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before setupListeners, because the listeners are attached to view fields
     * that initViews creates.
     */
    public OpusArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context11 = context;
        initViews();
        setupListeners();
    }

    /**
     * Creates the card's child views and adds them to the inherited contentLayout from top to
     * bottom: media block, divider line, body text, topics, activity tag, location, action bar,
     * like divider, like count, comment list, "view all" text and bottom spacer. Most optional
     * parts start GONE until setData shows them.
     */
    private void initViews() {
        // A RelativeLayout wrapper lets the corner tags (multi-image, GIF, vertical, horizontal)
        // sit on top of the media container using parent-alignment rules.
        RelativeLayout contentLayout2 = new RelativeLayout(context11);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        contentLayout.addView(contentLayout2, layoutParams2);

        imageLayout = new RelativeLayout(context11);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
                fillParent, wrapContent);
        imageLayout.setId(R.id.opusdetailshowview_imglayout_id);
        imageLayout.setLayoutParams(layoutParams5);
        contentLayout2.addView(imageLayout);
        // The media container is as wide as the screen's short side. Its height wraps whichever
        // child is currently visible.
        imageContainer = new FrameLayout(context11);
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(
                Utils.getShortSide(), wrapContent);
        imageLayout.addView(imageContainer, layoutParams6);
        blurImage = new ImageView(context11);
        // The blurred backdrop is added first. FrameLayout draws later children on top, so the
        // backdrop stays behind the content image, the video view and the progress arc.
        imageParams = new FrameLayout.LayoutParams(
                Utils.getShortSide(), Utils.scaleDp(360));
        blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
        blurImage.setId(R.id.opusdetailshowview_imagebur_content_id);
        blurImage.setVisibility(GONE);
        imageContainer.addView(blurImage, imageParams);
        contentImage = new ImageView(context11);
        // This one params instance is given to both contentImage and videoView. setContentImgSize
        // changes its width and height in place, so it resizes the video view as well as the
        // image.
        imageParams = new FrameLayout.LayoutParams(
                Utils.getShortSide(),
                wrapContent);
        imageParams.gravity = Gravity.CENTER;
        contentImage.setFocusable(false);
        contentImage.setId(R.id.opusdetailshowview_image_content_id);
        contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageContainer.addView(contentImage, imageParams);
        videoView = new ListVideoView(context11);
        videoView.setId(R.id.opusdetailshowview_videoview);
        videoView.setVisibility(GONE);
        imageContainer.addView(videoView, imageParams);
        // The arc progress bar sits centered over the media and stays hidden until a Glide
        // progress callback reports a partial load. bindClickListeners may replace its arc color
        // with the theme color.
        progressBar = new ArcProgressBar(context11);
        imageParams = new FrameLayout.LayoutParams(wrapContent, wrapContent);
        imageParams.gravity = Gravity.CENTER;
        progressBar.setArcBackgroudColor(0x33809FD8);
        progressBar.setStrokeWidth(Utils.scaleDp(3));
        progressBar.setArcColor(0xFF809FD8);
        progressBar.setRadius(Utils.scaleDp(40));
        progressBar.setVisibility(GONE);
        imageContainer.addView(progressBar, imageParams);

        multiImgTag = new LinearLayout(context11);
        // This local shadows the imageParams field. The RelativeLayout params built here never
        // touch the field, which keeps holding the progress bar's params.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        // The multi-image, GIF, vertical and horizontal tags are all aligned to the top-right
        // corner. setData and the layout methods hide the others whenever one of them is shown, so
        // they do not overlap.
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.rightMargin = Utils.scaleDp(10);
        imageParams.topMargin = Utils.scaleDp(10);
        multiImgTag.setOrientation(LinearLayout.HORIZONTAL);
        multiImgTag.setGravity(Gravity.CENTER);
        multiImgTag.setVisibility(GONE);
        multiImgTag.setBackgroundResource(R.drawable.opus_muti_img_corner_icon);
        imageLayout.addView(multiImgTag, imageParams);

        multiImgIcon = new ImageView(context11);
        LinearLayout.LayoutParams linearImgParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        multiImgIcon.setImageResource(R.drawable.opus_iamge_corner_icon);
        multiImgTag.addView(multiImgIcon, linearImgParams);

        multiImgCount = new TextView(context11);
        linearImgParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        linearImgParams.leftMargin = Utils.scaleDp(8);
        // Placeholder text only. setData replaces it with the size of info.topicNames when more
        // than one entry exists.
        multiImgCount.setText("1");
        multiImgCount.setIncludeFontPadding(false);
        multiImgCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        multiImgCount.setTextColor(Color.WHITE);
        multiImgTag.addView(multiImgCount, linearImgParams);

        gifTag = new RelativeLayout(context11);
        gifTag.setVisibility(GONE);
        RelativeLayout.LayoutParams gifTagParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        gifTagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gifTagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gifTagParams.setMargins(0, Utils.scaleDp(10), Utils.scaleDp(8), 0);
        imageLayout.addView(gifTag, gifTagParams);
        ImageView bgIcon = new ImageView(context11);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        gifParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgIcon.setImageResource(R.drawable.gif_bg);
        gifTag.addView(bgIcon, gifParams);
        TextView gifText = new TextView(context11);
        gifParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        gifParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gifText.setText(R.string.gif);
        gifText.setIncludeFontPadding(false);
        gifText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        gifText.setTextColor(Color.WHITE);
        gifTag.addView(gifText, gifParams);

        verticalTag = new RelativeLayout(context11);
        verticalTag.setVisibility(GONE);
        RelativeLayout.LayoutParams verticalTagParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        verticalTagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        verticalTagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        verticalTagParams.setMargins(0, Utils.scaleDp(10), Utils.scaleDp(10), 0);
        imageLayout.addView(verticalTag, verticalTagParams);
        ImageView verticalBgIcon = new ImageView(context11);
        RelativeLayout.LayoutParams verParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        verParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        verticalBgIcon.setImageResource(R.drawable.vertical_icon_bg);
        verticalTag.addView(verticalBgIcon, verParams);
        ImageView verticalIcon = new ImageView(context11);
        verParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        verParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        verticalIcon.setImageResource(R.drawable.vertical_icon);
        verticalTag.addView(verticalIcon, verParams);

        horizontalTag = new RelativeLayout(context11);
        horizontalTag.setVisibility(GONE);
        RelativeLayout.LayoutParams horizontalTagParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horizontalTagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        horizontalTagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        horizontalTagParams.setMargins(0, Utils.scaleDp(10), Utils.scaleDp(10), 0);
        imageLayout.addView(horizontalTag, horizontalTagParams);
        ImageView horizontalBgIcon = new ImageView(context11);
        RelativeLayout.LayoutParams horParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        horizontalBgIcon.setImageResource(R.drawable.horizontal_icon_bg);
        horizontalTag.addView(horizontalBgIcon, horParams);
        ImageView horizontalIcon = new ImageView(context11);
        horParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        horParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        horizontalIcon.setImageResource(R.drawable.horizontal_icon);
        horizontalTag.addView(horizontalIcon, horParams);

        // A 1dp light-gray line separates the media block from the text area below it.
        View verticalLine = new View(context11);
        verticalLine.setBackgroundColor(0xfff0f0f0);
        LinearLayout.LayoutParams lineHlayoutParams = new LinearLayout.LayoutParams(
                fillParent, Utils.scaleDp(1));
        contentLayout.addView(verticalLine, lineHlayoutParams);

        contentText = new SpreadTextView(context11);
        LinearLayout.LayoutParams layoutParamse = new LinearLayout.LayoutParams(
                fillParent, wrapContent);
        // For example, with a 1080-pixel-wide display and Utils.scaleDp(28) returning 84,
        // textWidth is 1080 - 168 = 912. This matches the 28dp left and right margins set on the
        // next line.
        textWidth = getResources().getDisplayMetrics().widthPixels - Utils.scaleDp(28) * 2;
        layoutParamse.setMargins(Utils.scaleDp(28), Utils.scaleDp(27), Utils.scaleDp(28), 0);
        contentText.setLineSpacing(Utils.scaleDp(10), 1.0f);
        contentText.setTextColor(Color.BLACK);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentText.setClickable(true);
        contentText.setFocusable(true);
        contentText.setFocusableInTouchMode(false);
        // setonClickListener (lowercase) registers topicClickListener, which receives link text
        // from inside the content. The setOnClickListener call in setupListeners handles plain
        // taps on the text.
        contentText.setonClickListener(topicClickListener);
        contentLayout.addView(contentText, layoutParamse);

        topicContainer = new TopicContainerView(context11);
        LinearLayout.LayoutParams topicParams = new LinearLayout.LayoutParams(
                fillParent, wrapContent);
        topicParams.setMargins(0, Utils.scaleDp(30), 0, Utils.scaleDp(8));
        contentLayout.addView(topicContainer, topicParams);

        activeContainer = new LinearLayout(context11);
        LinearLayout.LayoutParams activeContainerParams = new LinearLayout.LayoutParams(
                wrapContent, wrapContent);
        activeContainerParams.leftMargin = Utils.scaleDp(28);
        activeContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(activeContainer, activeContainerParams);

        // The activity row stays hidden until setData finds a non-empty activity name that is not
        // the literal "null".
        activeTag = new RelativeLayout(context11);
        activeTag.setVisibility(GONE);

        LinearLayout.LayoutParams activeTagParams = new LinearLayout.LayoutParams(
                wrapContent, wrapContent);
        activeTagParams.topMargin = Utils.scaleDp(18);
        activeTagParams.bottomMargin = Utils.scaleDp(8);
        activeContainer.addView(activeTag, activeTagParams);

        ImageView activeIcon = new ImageView(context11);
        activeIcon.setId(R.id.opus_active_icon);
        RelativeLayout.LayoutParams activeIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        activeIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        activeIcon.setImageResource(R.drawable.opus_active_icon);
        activeTag.addView(activeIcon, activeIconParams);

        activeText = new TextView(context11);
        activeText.setGravity(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams activeTextParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        activeTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        activeTextParams.leftMargin = Utils.scaleDp(10);
        activeText.setTextColor(context11.getResources().getColor(R.color.opus_active_text));
        // The RIGHT_OF rule refers to the id set on activeIcon just above. That id must be
        // assigned before this rule for the text to sit beside the icon.
        activeTextParams.addRule(RelativeLayout.RIGHT_OF, activeIcon.getId());
        activeTag.addView(activeText, activeTextParams);

        locationLayout = new RelativeLayout(context11);
        LinearLayout.LayoutParams locationLayoutParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        locationLayoutParams.leftMargin = Utils.scaleDp(28);
        locationLayoutParams.topMargin = Utils.scaleDp(20);
        contentLayout.addView(locationLayout, locationLayoutParams);

        locationIcon = new ImageView(context11);
        locationIcon.setId(R.id.opus_location_icon);
        locationIcon.setImageResource(R.drawable.opus_location_icon);
        RelativeLayout.LayoutParams locationIconParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        locationIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        locationLayout.addView(locationIcon, locationIconParams);

        RelativeLayout locationText1Layout = new RelativeLayout(context11);
        locationText1Layout.setBackgroundResource(R.drawable.opus_location_bg);
        locationText1Layout.setPadding(Utils.scaleDp(20), 0, Utils.scaleDp(20), 0);
        RelativeLayout.LayoutParams locationText1LayoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        // As with the activity row, the location pill is placed right of locationIcon through the
        // id set a few lines earlier.
        locationText1LayoutParams.addRule(RelativeLayout.RIGHT_OF, locationIcon.getId());
        locationLayout.addView(locationText1Layout, locationText1LayoutParams);

        locationText2 = new TextView(context11);
        // The location name is held to one line of at most 430dp and ellipsized at the end, so
        // long place names do not widen the card.
        locationText2.setMaxWidth(Utils.scaleDp(430));
        locationText2.setGravity(Gravity.CENTER_VERTICAL);
        locationText2.setLines(1);
        locationText2.setEllipsize(TextUtils.TruncateAt.END);
        locationText2.setTextColor(0xff737373);
        locationText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        RelativeLayout.LayoutParams locationText2LayoutParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
        locationText2LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        locationText1Layout.addView(locationText2, locationText2LayoutParams);

        actionBar = new LinearLayout(context11);
        actionBar.setGravity(Gravity.CENTER_VERTICAL);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        // Making the bar clickable means taps in the gaps between icons are consumed by the bar.
        // They do not reach contentLayout's click, which opens the detail page.
        actionBar.setClickable(true);
        actionBar.setPadding(Utils.scaleDp(9), Utils.scaleDp(20), Utils.scaleDp(13), 0);
        LinearLayout.LayoutParams actionLayoutParams = new LinearLayout.LayoutParams(fillParent, wrapContent);
        contentLayout.addView(actionBar, actionLayoutParams);
        zanIcon = new ImageView(context11);
        zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
        LinearLayout.LayoutParams zanParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zanParams.rightMargin = Utils.scaleDp(33);
        zanParams.gravity = Gravity.CENTER;
        actionBar.addView(zanIcon, zanParams);

        commentIcon = new ImageView(context11);
        zanParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zanParams.rightMargin = Utils.scaleDp(39);
        zanParams.gravity = Gravity.CENTER;
        commentIcon.setImageResource(R.drawable.opus_cmtlist_selector);
        actionBar.addView(commentIcon, zanParams);

        shareIcon = new ImageView(context11);
        zanParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zanParams.rightMargin = Utils.scaleDp(12);
        zanParams.gravity = Gravity.CENTER;
        shareIcon.setImageResource(R.drawable.opus_share_icon_selector);
        actionBar.addView(shareIcon, zanParams);

        // This zero-width spacer with weight 1 takes up the free space, pushing templateLayout to
        // the right edge. setupListeners gives it its own click that opens the detail page.
        actionSpacer = new LinearLayout(context11);
        zanParams = new LinearLayout.LayoutParams(0, fillParent);
        zanParams.weight = 1;
        actionBar.addView(actionSpacer, zanParams);

        // The template button stays hidden unless setData finds a non-empty articleTag.
        templateLayout = new LinearLayout(context11);
        zanParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zanParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        zanParams.rightMargin = Utils.scaleDp(5);

        templateLayout.setOrientation(LinearLayout.HORIZONTAL);
        templateLayout.setGravity(Gravity.CENTER);
        templateLayout.setVisibility(GONE);
        templateLayout.setBackgroundResource(R.drawable.opus_template_bg_selector);
        actionBar.addView(templateLayout, zanParams);

        templateIcon = new ImageView(context11);
        zanParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        zanParams.rightMargin = Utils.scaleDp(6);
        templateIcon.setImageResource(R.drawable.opus_template_icon_selector);
        templateLayout.addView(templateIcon, zanParams);

        templateText = new TextView(context11);
        zanParams = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        templateText.setTextColor(0xfff5808e);
        templateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        templateText.getPaint().setFakeBoldText(true);
        templateText.setText(Utils.formatString(context11, R.string.opus_template_text));
        templateLayout.addView(templateText, zanParams);

        // The divider is exactly 1 pixel tall because the literal 1 is not passed through scaleDp.
        // setData and uiHandler show it when there are likes, comments or more comments.
        zanDivider = new View(context11);
        zanDivider.setBackgroundColor(0xfff0f0f0);
        zanDivider.setVisibility(GONE);
        layoutParamse = new LinearLayout.LayoutParams(fillParent, 1);
        layoutParamse.setMargins(Utils.scaleDp(28), 0, Utils.scaleDp(28), 0);
        contentLayout.addView(zanDivider, layoutParamse);

        zanCountText = new TextView(context11);
        zanCountText.setVisibility(GONE);
        zanCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        zanCountText.getPaint().setFakeBoldText(true);
        zanCountText.setTextColor(0xff000000);
        layoutParamse = new LinearLayout.LayoutParams(wrapContent, wrapContent);
        layoutParamse.setMargins(Utils.scaleDp(28), Utils.scaleDp(18), Utils.scaleDp(28), 0);
        contentLayout.addView(zanCountText, layoutParamse);
        // 评论
        View zanView = LayoutInflater.from(context11).inflate(R.layout.commentlistview, null);
        commentList = (CommentListView) zanView.findViewById(R.id.opus_commentlist);
        commentList.setVisibility(GONE);
        commentList.setReplyTextColor(context11.getResources().getColor(R.color.comment_replay_text));
        commentList.setCmtColor(context11.getResources().getColor(R.color.addtopic_tag_txt_color_normal));
        commentList.setItemColor(0xff000000);
        // 56dp equals the 28dp left margin plus the 28dp right margin given to this block below.
        // It presumably lets the list measure the width it actually gets.
        commentList.setUsedMargin(Utils.scaleDp(56));

        layoutParamse = new LinearLayout.LayoutParams(fillParent, wrapContent);
        layoutParamse.setMargins(Utils.scaleDp(28), Utils.scaleDp(15), Utils.scaleDp(28), Utils.scaleDp(10));
        contentLayout.addView(zanView, layoutParamse);

        // The "view all comments" text spans the full width with internal 28dp padding, so its tap
        // area covers the whole row.
        viewAllCommentsText = new TextView(context11);
        viewAllCommentsText.setVisibility(GONE);
        viewAllCommentsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        viewAllCommentsText.getPaint().setFakeBoldText(true);
        viewAllCommentsText.setTextColor(context11.getResources().getColor(R.color.comment_replay_text));
        viewAllCommentsText.setGravity(RelativeLayout.CENTER_VERTICAL);
        viewAllCommentsText.setPadding(Utils.scaleDp(28), Utils.scaleDp(6), Utils.scaleDp(28), Utils.scaleDp(10));
        layoutParamse = new LinearLayout.LayoutParams(fillParent, wrapContent);
        contentLayout.addView(viewAllCommentsText, layoutParamse);

        // A 12dp spacer at the bottom of the card. It is shown only when there are likes or
        // comments.
        bottomSpacer = new View(context11);
        bottomSpacer.setVisibility(GONE);
        layoutParamse = new LinearLayout.LayoutParams(fillParent, Utils.scaleDp(12));
        contentLayout.addView(bottomSpacer, layoutParamse);
        // Although named for listeners, this call only applies the theme color to the progress arc
        // and the body text.
        bindClickListeners();
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Reads Utils.getThemeColor. A value of 0 is treated as "no theme": the arc keeps 0xFF809FD8
     * and contentText keeps its default fore color.
     */
    public void bindClickListeners() {
        int themeColor = Utils.getThemeColor();
        if (themeColor != 0) {
            progressBar.setArcColor(themeColor);
            contentText.setForeColor(themeColor);
        }
    }

    /**
     * Receives the tapped link text from contentText in obj[0]. An empty string is ignored.
     * Otherwise the permission check must pass before CommunityLayout.instance.handleUrl gets the
     * text.
     */
    private OnSomethingClickListener topicClickListener = new OnSomethingClickListener() {
        @Override
        public void onItemClick(View v, Object... obj) {
            if (!TextUtils.isEmpty(obj[0].toString())) {
                if (ViewOnClickAction.checkPermission(R.integer.好朋友_话题页))
                    CommunityLayout.instance.handleUrl(obj[0].toString());
            }
        }
    };

    // pageType: 101 遇见, 100 关心, 103 话题主页, 105 遇见更多, 102 我的作品, 104 活动详情
    private void setupListeners() {
        // A tap anywhere on the card body that no child consumes opens the detail page without
        // jumping to the comments.
        contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openDetailPage(false);
            }
        });
        // The permission key depends on pageType: 101 uses one resource and every other value uses
        // another. A denied check returns before any tracking or navigation.
        avatarContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pageType == 101) {
                    if (!ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像)) {
                        return;
                    }
                } else {
                    if (!ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点击发布人的头像)) {
                        return;
                    }
                }

                // This pageType ladder recurs in most handlers below. Each listed value pairs the
                // event with its page resource, and any other pageType records nothing.
                if (pageType == 101) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_遇见_遇见页面);
                } else if (pageType == 103) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == 105) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == 100) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_关心_关心_秀页面);
                } else if (pageType == 102) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == 104) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击发布用户头像_昵称, R.string.页面_活动详情页面_活动详情页面);
                }

                // Navigation happens only when setData has stored a non-empty author id. The
                // analytics above are sent even when it has not.
                if (!TextUtils.isEmpty(userId)) {
                    openPage(userId);
                }
            }
        });

        // Image taps are gated by one permission. Inside it, an articleLang of "2" opens the video
        // player and "1" opens the image browser. Analytics still run for any other articleLang,
        // as long as articleInfo is set.
        contentImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.秀_点击图片_视频)){
                    if (articleInfo != null) {
                        if ("2".equals(articleInfo.articleLang)) {
                            if (articleInfo != null) {
                                // For videos, articleSource is the playable path and articleCity
                                // is the URL setData uses as the first frame.
                                Utils.openVideo(articleInfo.articleSource,articleInfo.articleCity);
                            }
                        } else if ("1".equals(articleInfo.articleLang)) {
                            openImageBrowser();
                        }
                        if (pageType == 101) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_遇见_遇见页面);
                        } else if (pageType == 100) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_关心_关心_秀页面);
                        } else if (pageType == 103) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_话题主页_话题主页页面);
                        } else if (pageType == 105) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_遇见_遇见_更多页面);
                        } else if (pageType == 102) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_我的_Ta的作品or我的作品页面);
                        } else if (pageType == 104) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀图片_视频, R.string.页面_活动详情页面_活动详情页面);
                        }
                    }
                }
            }
        });

        // Opens the player with the same arguments as the video branch of the image tap.
        videoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (articleInfo != null) {
                    Utils.openVideo(articleInfo.articleSource,articleInfo.articleCity);
                }
            }
        });

        // A plain tap on the body text first notifies spreadClickListener, then records the event,
        // and finally opens the detail page. A registered listener therefore runs before
        // navigation.
        contentText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (spreadClickListener != null) {
                    spreadClickListener.onSpreadClick(v);
                }
                if (pageType == 101) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_遇见_遇见页面);
                } else if (pageType == 100) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_关心_关心_秀页面);
                } else if (pageType == 103) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == 105) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == 102) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == 104) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击秀文本内容, R.string.页面_活动详情页面_活动详情页面);
                }
                openDetailPage(false);
            }
        });

        // Only expansion is handled. onExpand sends both tracking calls and then notifies
        // moreClickListener; collapsing does nothing.
        contentText.setExpandListener(new SpreadTextView.OnExpandListener() {

            @Override
            public void onCollapse(SpreadTextView sTextView) {
            }

            @Override
            public void onExpand(SpreadTextView sTextView) {
                TongJi.trackEventById(R.integer.秀_点击展开全部文本内容);
                if (pageType == 101) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_遇见_遇见页面);
                } else if (pageType == 100) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_关心_关心_秀页面);
                } else if (pageType == 103) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == 105) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == 102) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == 104) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击展开, R.string.页面_活动详情页面_活动详情页面);
                }
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick();
                }
            }
        });

        activeTag.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.秀_点击活动标签)){
                    // The page opens only when the activity id is non-empty. openActivityPage
                    // parses it with Integer.parseInt, so it must be decimal integer text.
                    if (articleInfo != null && articleInfo.active != null && !TextUtils.isEmpty(articleInfo.active.id)) {
                        openActivityPage(articleInfo.active.id);
                    }

                    if (pageType == 101) {
                        if (articleInfo != null) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_遇见_遇见页面);
                        }
                    } else if (pageType == 105) {
                        if (articleInfo != null) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_遇见_遇见_更多页面);
                        }
                    } else if (pageType == 103) {
                        if (articleInfo != null) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_话题主页_话题主页页面);
                        }
                    } else if (pageType == 100) {
                        // For pageType 100 and 102 the event is sent without checking articleInfo.
                        // For 104, a null articleInfo switches to a different event resource.
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == 102) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == 104) {
                        if (articleInfo != null) {
                            CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击活动标签, R.string.页面_活动详情页面_活动详情页面);
                        } else {
                            CircleShenCeStat.trackEventRes(R.string.活动_活动所在页面_活动_点击活动标签);
                        }
                    }
                }
            }
        });

        // Opens the share sheet for the current work and decides per channel whether a preview
        // bitmap must be loaded first.
        shareIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The share event is recorded before the null check, so it is counted even when no
                // info is bound.
                CircleShenCeStat.trackEventRes(R.string.秀_秀所在页面_秀_分享);
                if (articleInfo != null) {
                    // The ShareCore instance is kept in a field here. loadShareImage's callback
                    // and shareBitmap read this field, so they depend on this click having run
                    // first.
                    shareCore = ShareCore.getInstance(getContext());
                    // Each known pageType sets a share source number. For any other pageType,
                    // setShareSource is not called and ShareCore keeps whatever source it last
                    // had.
                    if (pageType == 101) {
                        shareCore.setShareSource(0);
                    } else if (pageType == 100) {
                        shareCore.setShareSource(2);
                    } else if (pageType == 105) {
                        shareCore.setShareSource(1);
                    } else if (pageType == 102) {
                        shareCore.setShareSource(3);
                    } else if (pageType == 104) {
                        shareCore.setShareSource(6);
                    } else if (pageType == 103) {
                        shareCore.setShareSource(4);
                    }
                    // The share page is created through PageLoader, given articleInfo.share, shown
                    // as a popup, and only then given the channel listener through ToShareAndBack.
                    IPage sharemoreMorePage = PageLoader.createPage(1280187, getContext());
                    sharemoreMorePage.callMethod("setInfo", articleInfo.share);
                    CommunityLayout.instance.showPopupWith(sharemoreMorePage, false, false);
                    sharemoreMorePage.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void shareToWeixinFriend() {
                            if (pageType == 101) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微信好友);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微信好友);
                            }
                            // shareToWeixinFriend passes type 1, shareToFriendCircle passes 2 and
                            // shareToWeibo passes 3. loadShareImage maps these to shareBitmap with
                            // isWeixin true, shareBitmap with false, and the Weibo path.
                            loadShareImage(articleInfo.share.shareImage, 1);
                        }

                        @Override
                        public void shareToWeibo() {
                            if (pageType == 101) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微博);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微博);
                            }
                            loadShareImage(articleInfo.share.shareImage, 3);
                        }

                        @Override
                        public void shareToQzone() {
                            if (pageType == 101) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_qq空间);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_qq空间);
                            }
                            // The Qzone and QQ channels pass the image URL straight to ShareCore,
                            // so no bitmap is loaded and no progress dialog appears here.
                            shareCore.shareToQzone(articleInfo.share.shareDesc, articleInfo.share.shareTitle,
                                    articleInfo.share.shareImage, articleInfo.share.shareUrl);
                        }

                        @Override
                        public void shareToQqFriend() {
                            if (pageType == 101) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_qq好友);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_qq好友);
                            }
                            shareCore.shareWebpageToQQ(articleInfo.share.shareDesc, articleInfo.share.shareTitle,
                                    articleInfo.share.shareImage, articleInfo.share.shareUrl);
                        }

                        @Override
                        public void shareToFriendCircle() {
                            if (pageType == 101) {
                                TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微信朋友圈);
                            } else {
                                TongJi.trackEventById(R.integer.好朋友_详情页_点分享_微信朋友圈);
                            }
                            loadShareImage(articleInfo.share.shareImage, 2);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }
        });

        // The flexible spacer in the action bar acts as an extra target for opening the detail
        // page.
        actionSpacer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openDetailPage(false);
            }
        });

        // Once the permission check passes, the tap is tracked. When CommunityLayout has an
        // outside callback and info is bound, articleTag goes first to
        // openDetailPageListener.onIdClick and then to outsideCallback.onFailure.
        templateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点击发布人的头像)){
                    if (pageType == 101) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_遇见_遇见页面);
                    } else if (pageType == 100) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == 103) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == 105) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == 102) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == 104) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_点击获取模板, R.string.页面_活动详情页面_活动详情页面);
                    }

                    if (CommunityLayout.instance.outsideCallback != null && articleInfo != null) {
                        if (openDetailPageListener != null) {
                            openDetailPageListener.onIdClick(articleInfo.articleTag);
                        }
                        if (CommunityLayout.instance.outsideCallback != null)
                            CommunityLayout.instance.outsideCallback.onFailure(articleInfo.articleTag);
                    }
                }
            }
        });

        // Opens the detail page with true, which asks it to jump to the comment section.
        viewAllCommentsText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pageType == 101) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_遇见_遇见页面);
                } else if (pageType == 100) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_关心_关心_秀页面);
                } else if (pageType == 103) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == 105) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == 102) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == 104) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击查看所有评论, R.string.页面_活动详情页面_活动详情页面);
                }
                openDetailPage(true);
            }
        });

        // Taps on topic chips only record analytics here. Any navigation for a chip is left to
        // TopicContainerView itself.
        topicContainer.setOnItemClickListener(new TopicContainerView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (pageType == 101) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_遇见_遇见页面);
                } else if (pageType == 100) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_关心_关心_秀页面);
                } else if (pageType == 103) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == 105) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == 102) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == 104) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击话题标签, R.string.页面_活动详情页面_活动详情页面);
                }
                TongJi.trackEventById(R.integer.秀_点击话题标签);
            }
        });

        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewOnClickAction.checkPermission(R.integer.秀_点击地理位置)){

                    if (pageType == 101) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_遇见_遇见页面);
                    } else if (pageType == 103) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == 100) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == 105) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == 102) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == 104) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击地理位置, R.string.页面_活动详情页面_活动详情页面);
                    }
                    // After tracking, the map opens only when a location object is present. Its
                    // latitude, longitude, name and address are handed to Utils.openMap as they
                    // are.
                    if (articleInfo != null && articleInfo.location != null){
                        PageDataInfo.LocationInfo location = articleInfo.location;
                        Utils.openMap(location.latitude,location.longitude,location.name,location.address);
                    }
                }
            }
        });

        // The comment icon behaves like "view all comments": it tracks and then opens the detail
        // page at the comments.
        commentIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pageType == 101) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_遇见_遇见页面);
                } else if (pageType == 100) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_关心_关心_秀页面);
                } else if (pageType == 103) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == 105) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == 102) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == 104) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论按钮, R.string.页面_活动详情页面_活动详情页面);
                }

                openDetailPage(true);
            }
        });

        zanIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The like permission key depends on pageType in the same way as the avatar check.
                // A denied check returns without tracking.
                boolean isPermit = false;
                if (pageType == 101) {
                    isPermit = ViewOnClickAction.checkPermission(R.integer.遇见页_用户秀_点赞);
                }else{
                    isPermit = ViewOnClickAction.checkPermission(R.integer.好朋友_详情页_点赞);
                }
                if (!isPermit){
                    return;
                }else{
                    if (pageType == 101) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_遇见_遇见页面);
                    } else if (pageType == 100) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == 103) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == 105) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == 102) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == 104) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点赞, R.string.页面_活动详情页面_活动详情页面);
                    }
                    if (articleInfo != null) {
                        // Clicks are disabled until the animation finishes: playZanAnimation's
                        // delayed runnable or playUnzanAnimation's end callback re-enables them.
                        // This stops a second request from starting mid-animation.
                        zanIcon.setClickable(false);
                        // The toggle is optimistic. notLiked and the icon change before the server
                        // replies. If the request fails, uiHandler message 3 (after a like) or 2
                        // (after an unlike) restores the previous state. articleTitle is the key
                        // sent to the server.
                        if (notLiked) {
                            notLiked = false;
                            playZanAnimation();
                            requestZan(articleInfo.articleTitle);
                        } else {
                            notLiked = true;
                            playUnzanAnimation();
                            requestUnzan(articleInfo.articleTitle);
                        }
                    }
                }
            }
        });

        // Passes whatever string the comment list reports for the tapped name to openPage, but
        // only after the permission check passes.
        commentList.setOnUserNameClickListener(new CommentListView.OnUserNameClickListener() {
            @Override
            public void onUserNameClick(View v, String userName) {
                if (ViewOnClickAction.checkPermission(R.integer.秀_点击评论用户昵称)) {
                    openPage(userName);
                    if (pageType == 101) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_遇见_遇见页面);
                    } else if (pageType == 100) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_关心_关心_秀页面);
                    } else if (pageType == 103) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_话题主页_话题主页页面);
                    } else if (pageType == 105) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_遇见_遇见_更多页面);
                    } else if (pageType == 102) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_我的_Ta的作品or我的作品页面);
                    } else if (pageType == 104) {
                        CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论用户昵称, R.string.页面_活动详情页面_活动详情页面);
                    }
                }
            }
        });

        // Tapping any comment opens the detail page at its comment section after tracking.
        commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
            @Override
            public void onItemClick(CircleInfo.ReplayNoteInfo replayNote) {
                if (pageType == 101) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_遇见_遇见页面);
                } else if (pageType == 100) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_关心_关心_秀页面);
                } else if (pageType == 103) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_话题主页_话题主页页面);
                } else if (pageType == 105) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_遇见_遇见_更多页面);
                } else if (pageType == 102) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_我的_Ta的作品or我的作品页面);
                } else if (pageType == 104) {
                    CircleShenCeStat.trackClick(R.string.秀_秀所在页面_秀_点击评论内容, R.string.页面_活动详情页面_活动详情页面);
                }
                openDetailPage(true);
            }
        });
    }

    /**
     * Swaps in the frame animation and plays it once. After 910 ms the inherited handler replaces
     * it with the static liked drawable and makes the icon clickable again.
     */
    private void playZanAnimation() {
        zanIcon.setImageResource(R.drawable.opus_zan_anim);
        zanAnimation = (AnimationDrawable) zanIcon.getDrawable();
        zanAnimation.setOneShot(true);
        zanAnimation.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                zanIcon.setImageResource(R.drawable.zan_anim_22);
                zanIcon.setClickable(true);
            }
        }, 910);
    }

    /**
     * Shows the unliked icon at once and plays a pulse around the icon's center. The icon scales
     * from 1.0 to 1.2 over 300 ms and then reverses once, about 600 ms in all. When it ends, the
     * animation is cleared and the icon is clickable again.
     */
    private void playUnzanAnimation() {
        zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setFillAfter(true);
        zanIcon.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                zanIcon.clearAnimation();
                zanIcon.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Builds one [tag, topic] pair per entry of topicNames and opens ImageBroser at index 0. With
     * topicNames [a, b, c] and tagNames [x] the list is [[x, a], [null, b], [null, c]]. topicNames
     * must be non-null here.
     */
    private void openImageBrowser() {
        ImageBroser broser = new ImageBroser(getContext());
        ArrayList<String[]> objects = new ArrayList<String[]>();
        for (int i = 0; i < articleInfo.topicNames.size(); i++) {
            String[] arr = new String[2];
            if (articleInfo.tagNames != null && i < articleInfo.tagNames.size()) {
                arr[0] = articleInfo.tagNames.get(i);
            }
            arr[1] = articleInfo.topicNames.get(i);
            objects.add(arr);
        }
        broser.setImages(objects, 0);
        CommunityLayout.instance.showPopupWithAnimType(broser, 5, false);
    }

    /**
     * Loads a 150x150 preview of the share image and then hands it to the WeChat or Weibo path
     * picked by type. An empty URL does nothing and shows no dialog.
     */
    private void loadShareImage(String url, final int type) {
        // The progress dialog is created once and reused on later shares. Both the success
        // callback and the failure callback dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("请稍后...");
        }
        if (!TextUtils.isEmpty(url)) {
            progressDialog.show();
            Glide.with(getContext())
                    .load(url)
                    .asBitmap()
                    .override(150, 150)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            progressDialog.dismiss();
                            // Type 2 calls shareBitmap with isWeixin false, and type 1 calls it
                            // with true. Any other type, including the 3 that shareToWeibo sends,
                            // takes the Weibo branch.
                            if (type == 2) {
                                shareBitmap(resource, articleInfo.share.shareUrl, articleInfo.share.shareDesc,
                                        articleInfo.share.shareTitle, false);
                            } else if (type == 1) {
                                shareBitmap(resource, articleInfo.share.shareUrl, articleInfo.share.shareDesc,
                                        articleInfo.share.shareTitle, true);
                            } else {
                                // The Weibo branch writes title, description and tagline into slot
                                // 2 of ShareCore's static arrays, and then passes 2 to
                                // startWeiboShare. The tagline is "#" + shareTag + "#" +
                                // shareText.
                                ShareCore.TOPIC_TITLES[2] = articleInfo.share.shareTitle;
                                ShareCore.TOPIC_DESCRIPTIONS[2] = articleInfo.share.shareDesc;
                                ShareCore.TOPIC_TAGLINES[2] = "#" + articleInfo.share.shareTag + "#" + articleInfo.share.shareText;
                                Bitmap addIconBitmap = addVideoPlayIcon(resource);
                                shareCore.startWeiboShare(articleInfo.share.shareUrl, "", 2, addIconBitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            progressDialog.dismiss();
                        }
                    });
        }

    }

    /**
     * Adds the play icon when the work is a video, then forwards the three strings in the order
     * received to shareWebpageToWeiXin along with isWeixin.
     */
    private void shareBitmap(Bitmap resource, String shareTitle, String shareContent,
                             String shareImage, boolean isWeixin) {
        Bitmap resource2 = addVideoPlayIcon(resource);

        shareCore.shareWebpageToWeiXin(resource2, shareTitle, shareContent,
                shareImage, isWeixin);
    }

    /**
     * Returns null for a null input. Otherwise it returns Utils.cropCenterRatioCopy(resource,
     * 1.0), with a play icon drawn in the center when articleLang is "2".
     */
    private Bitmap addVideoPlayIcon(Bitmap resource){
        Bitmap newBitmap = null;
        if (resource != null){
            newBitmap = Utils.cropCenterRatioCopy(resource, 1.0);
            //视频作品添加播放图标
            if ("2".equals(articleInfo.articleLang)) {
                // new Canvas(bitmap) throws IllegalStateException for an immutable bitmap. This
                // branch therefore depends on Utils.cropCenterRatioCopy returning a mutable one.
                Canvas canvas = new Canvas(newBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(
                        0, Paint.ANTI_ALIAS_FLAG
                                | Paint.FILTER_BITMAP_FLAG));
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Bitmap videoIcon;
                videoIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.video_play_icon_normal);
                Matrix matrix = new Matrix();
                // The icon is first moved so it is centered, then scaled about the bitmap center.
                // For a 150-pixel square and a 60-pixel icon, the offset is 45 and the scale is
                // 150 * 1.7 / 3 / 60 ≈ 1.42, so the icon spans about 85 pixels.
                matrix.postTranslate((newBitmap.getWidth() - videoIcon.getWidth()) / 2,
                        (newBitmap.getHeight() - videoIcon.getHeight()) / 2); //设置三角图标位置
                float scale = newBitmap.getWidth() * 1.0f * 1.7f / 3f / videoIcon.getWidth();
                matrix.postScale(scale, newBitmap.getHeight() * 1.0f * 1.7f / 3f / videoIcon.getHeight(),
                        newBitmap.getWidth() / 2, newBitmap.getHeight() / 2); // 设置三角图标大小
                canvas.drawBitmap(videoIcon, matrix, paint);
            }
        }
        return newBitmap;
    }

    /**
     * A null id does nothing. A non-numeric id makes Integer.parseInt throw NumberFormatException
     * before any page is created.
     */
    private void openActivityPage(String activityId) {
        if (activityId != null) {
            IPage activityDetailPage = PageLoader.createPage(1280336, context11);
            activityDetailPage.callMethod("getActivityID2", Integer.parseInt(activityId));
            CommunityLayout.instance.showPopupAnimated(activityDetailPage, true);
        }
    }

    /**
     * Private works (articleLayout 1) by anyone other than Configure.getUid() show a tip instead
     * of opening. Otherwise the detail page gets [articleTitle, false] through setData, the
     * isToComment flag, and is shown. openDetailPageListener then hears about the click.
     */
    private void openDetailPage(boolean isToComment) {
        if (articleInfo != null) {
            if (articleInfo.articleLayout == 1 && !articleInfo.articleRemarkText.equals(Configure.getUid())) {
                DialogUtils.showTipsDuration(getContext(), "不能查看别人的私密作品哦~", 0);
            } else {
                IPage detailPage = PageLoader.createPage(1280073, getContext());
                Object[] arg = new Object[2];
                arg[0] = articleInfo.articleTitle;
                arg[1] = false;
                detailPage.callMethod("setData", arg);
                detailPage.callMethod("isToCommentLayout", isToComment);
                CommunityLayout.instance.showPopupWith(detailPage, true, false);
                if (openDetailPageListener != null)
                    openDetailPageListener.onArticleClick(articleInfo);
            }
        }
    }

    /**
     * Binds one work to the card. Visibility of each part is decided from the info fields, counts
     * are parsed, and media is reloaded only when the media URL differs from lastContentUrl.
     */
    public void setData(PageDataInfo.OpusArticleInfo info) {
        // These three resets run before the null check, so even a null info hides the progress arc
        // and backdrop and shows the action bar. Everything else then keeps its previous state.
        progressBar.setVisibility(GONE);
        blurImage.setVisibility(GONE);
        actionBar.setVisibility(VISIBLE);
        if (info != null) {
            articleInfo = info;
            // Resets the like count first. It keeps 0 unless info.stats supplies likeCount further
            // down.
            zanCount = 0;
            userId = articleInfo.articleRemarkText;
            if (info.author != null) {
                setUserInfo(info.author);
            }
            // When an activity object exists, the 8dp bottom margin from initViews is removed. The
            // tag is then shown only for a real name; an empty value or the literal string "null"
            // hides it.
            if (info.active != null) {
                ((LinearLayout.LayoutParams) activeTag.getLayoutParams()).bottomMargin = 0;
                if (TextUtils.isEmpty(info.active.name) || "null".equals(info.active.name)) {
                    activeTag.setVisibility(GONE);
                } else {
                    activeTag.setVisibility(VISIBLE);
                    activeText.setText(info.active.name);
                }
            }

            // articleLayout 1 is the same flag openDetailPage uses to block other users, and here
            // it reveals the inherited secret label.
            if (info.articleLayout == 1) {
                secretText.setVisibility(VISIBLE);
            } else {
                secretText.setVisibility(GONE);
            }

            if (info.topics != null && info.topics.size() > 0) {
                topicContainer.setVisibility(View.VISIBLE);
                topicContainer.setData(info.topics);
            } else {
                topicContainer.setVisibility(View.GONE);
            }
            // articleUrl holds the body text. It is laid out against textWidth, and isSpread
            // decides whether it starts in the expanded mode (1) or not (0).
            if (!TextUtils.isEmpty(info.articleUrl)) {
                contentText.setVisibility(View.VISIBLE);
                System.out.println("etvwidth=" + textWidth);
                contentText.setContent(info.articleUrl, textWidth, isSpread ? 1 : 0);
            } else {
                contentText.setVisibility(View.GONE);
            }

            // The follow control hides for "follow" or "both" and for the viewer's own work.
            // Otherwise it shows only when articleRemark is non-empty; an empty remark leaves its
            // visibility as it was.
            if ("follow".equals(info.articleRemark) || "both".equals(info.articleRemark) ||
                    (!TextUtils.isEmpty(Configure.getUid()) && Configure.getUid().equals(info.articleRemarkText))) {
                followLayout.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(info.articleRemark)) {
                followLayout.setVisibility(VISIBLE);
            }

            // When the card has no text, topics, location name or activity name, the action bar
            // loses its 20dp top padding so it sits directly under the media.
            if (TextUtils.isEmpty(info.articleUrl) && (info.topics == null || info.topics.size() <= 0)
                    && (info.location == null || TextUtils.isEmpty(info.location.name))
                    && (info.active == null || TextUtils.isEmpty(info.active.name))) {
                actionBar.setPadding(Utils.scaleDp(9), 0, Utils.scaleDp(13), 0);
            }else{
                actionBar.setPadding(Utils.scaleDp(9), Utils.scaleDp(20), Utils.scaleDp(13), 0);
            }

            // likeAction 1 shows the liked drawable and 0 the unliked one. Any other value, or
            // missing actions, leaves the icon and notLiked from the previous binding.
            if (info.actions != null) {
                if (info.actions.likeAction == 1) {
                    zanIcon.setImageResource(R.drawable.zan_anim_22);
                    notLiked = false;
                } else if (info.actions.likeAction == 0) {
                    zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                    notLiked = true;
                }
            }
            // The time line, fed from articleId, is hidden on pageType 101, 103 and 104 or when
            // articleId is empty.
            if (pageType == 101
                    || pageType == 103 || pageType == 104
                    || TextUtils.isEmpty(info.articleId)) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(info.articleId);
            }
            // A real articleCover (not null, "null" or empty) fills locationText. It also resets
            // timeText to visible for every pageType except 101, which overrides the decision made
            // just above.
            if (info.articleCover != null && !"null".equals(info.articleCover) && !"".equals(info.articleCover)) {
                secretText.setPadding(0, 0, 0, 0);
                locationText.setVisibility(VISIBLE);
                if (pageType == 101){
                    timeText.setVisibility(View.GONE);
                }else{
                    timeText.setVisibility(View.VISIBLE);
                }
                locationText.setText(info.articleCover);

            } else {
                locationText.setVisibility(GONE);
                secretText.setPadding(Utils.scaleDp(10), 0, 0, 0);
            }

            // The location row appears only when an address exists, but it shows the location's
            // name, not the address.
            if (info.location != null && !TextUtils.isEmpty(info.location.address)){
                locationLayout.setVisibility(VISIBLE);
                locationText2.setText(info.location.name);
            }else{
                locationLayout.setVisibility(GONE);
            }

            // With stats, zanCount and the like line follow likeCount; a count of 0 hides the
            // line, divider and spacer. Without stats, all three hide and zanCount stays at the 0
            // set earlier.
            if (info.stats != null) {
                zanCount = info.stats.likeCount;
                if (info.stats.likeCount > 0) {
                    zanDivider.setVisibility(View.VISIBLE);
                    bottomSpacer.setVisibility(View.VISIBLE);
                    zanCountText.setVisibility(View.VISIBLE);
                    zanCountText.setText(info.stats.likeCount + context11.getString(R.string.zan_count));
                } else {
                    zanCountText.setVisibility(View.GONE);
                    zanDivider.setVisibility(View.GONE);
                    bottomSpacer.setVisibility(View.GONE);
                }
                // commentCount changes only when stats carry a value other than null or "null".
                // Non-numeric text becomes 0, and a missing value keeps the count from the
                // previous binding.
                if (info.stats.commentCount != null && !"null".equals(info.stats.commentCount)) {
                    try {
                        commentCount = Integer.parseInt(info.stats.commentCount);
                    } catch (NumberFormatException e) {
                        commentCount = 0;
                    }
                }
            } else {
                zanDivider.setVisibility(View.GONE);
                bottomSpacer.setVisibility(View.GONE);
                zanCountText.setVisibility(View.GONE);
            }
            // Server comments are copied into CircleInfo.ReplayNoteInfo entries, which
            // CommentListView understands. The reply target keeps only its user name and id.
            if (info.commentsInfo != null) {
                ArrayList<CircleInfo.ReplayNoteInfo> commentsList = null;
                // commentsList stays null when there are no comments. The list below is then
                // hidden, and setDatas receives null.
                if (info.commentsInfo.comments != null && info.commentsInfo.comments.size() > 0) {
                    commentsList = new ArrayList<>();
                    bottomSpacer.setVisibility(View.VISIBLE);
                    zanDivider.setVisibility(View.VISIBLE);
                    CircleInfo.ReplayNoteInfo commentInfo;
                    for (int m = 0; m < info.commentsInfo.comments.size(); m++) {
                        commentInfo = new CircleInfo.ReplayNoteInfo();
                        commentInfo.nickname = info.commentsInfo.comments.get(m).nickname;
                        commentInfo.userId = info.commentsInfo.comments.get(m).userId;
                        commentInfo.content = info.commentsInfo.comments.get(m).content;

                        // replyTo is built only when the server comment has one. Otherwise the
                        // entry keeps the default reply value of a new ReplayNoteInfo.
                        if (info.commentsInfo.comments.get(m).replyTo != null) {
                            commentInfo.replyTo = new CircleInfo.ReplayNoteInfo();
                            commentInfo.replyTo.nickname = info.commentsInfo.comments.get(m).replyTo.userName;
                            commentInfo.replyTo.userId = info.commentsInfo.comments.get(m).replyTo.userId;
                        }
                        commentsList.add(commentInfo);
                    }
                }
                if (commentList != null) {
                    commentList.setVisibility(commentsList == null ? GONE : VISIBLE);
                    commentList.setDatas(commentsList);
                }

                // hasMore equal to 1 shows "view all" with commentCount. This relies on the stats
                // block above running first in this method, so the count is current.
                if (info.commentsInfo.hasMore == 1) {
                    viewAllCommentsText.setVisibility(View.VISIBLE);
                    zanDivider.setVisibility(View.VISIBLE);
                    viewAllCommentsText.setText(String.format(context11.getString(R.string.meetpage_cmt_count), commentCount));
                } else {
                    viewAllCommentsText.setVisibility(View.GONE);
                }
            } else {
                if (commentList != null) commentList.setVisibility(GONE);
                viewAllCommentsText.setVisibility(GONE);
            }
            // The template button appears only for works with a non-empty articleTag. The same tag
            // is what its click handler sends out.
            if (!TextUtils.isEmpty(articleInfo.articleTag)) {
                templateLayout.setVisibility(VISIBLE);
            } else {
                templateLayout.setVisibility(GONE);
            }

            // The same media URL as last time skips reloading. Only the GIF tag and the backdrop
            // are shown again for URLs containing ".gif"; sizes, orientation tags and the video
            // view keep their previous state.
            if (!TextUtils.isEmpty(lastContentUrl) && lastContentUrl.equals(info.articleCity)) {
                if (info.articleCity.contains(".gif")) {
                    gifTag.setVisibility(VISIBLE);
                    blurImage.setVisibility(View.VISIBLE);
                }
            } else {
                // The URL is recorded before loading, so the next setData with the same
                // articleCity takes the no-reload branch above.
                lastContentUrl = info.articleCity;
                // Image works use readCount as the width and shareCount as the height, and those
                // values feed layoutImageByRatio.
                if ("1".equals(info.articleLang)) {
                    videoView.setVisibility(GONE);
                    // Both sizes must be non-zero to use them. A GIF then gets a fixed 360dp
                    // square with the backdrop. Any other image gets ratio-based sizing and
                    // possibly an orientation tag.
                    if (info.readCount != 0 && info.shareCount != 0) {
                        if (info.articleCity.contains(".gif")) {
                            verticalTag.setVisibility(GONE);
                            horizontalTag.setVisibility(GONE);
                            gifTag.setVisibility(VISIBLE);
                            blurImage.setVisibility(View.VISIBLE);
                            setContentImgSize(Utils.scaleDp(360), Utils.scaleDp(360));
                        } else {
                            gifTag.setVisibility(GONE);
                            layoutImageByRatio(info.readCount, info.shareCount);
                        }
                    } else {
                        // Unknown sizes fall back to a square as wide as the screen's short side.
                        setContentImgSize(Utils.getShortSide(), Utils.getShortSide());
                    }

                    setContentImage(info.articleCity);
                } else {
                    // Any articleLang other than "1" is treated as video. The image, backdrop and
                    // GIF tag are hidden, the shared params are sized by the ratio, and the video
                    // view gets its first frame and path.
                    gifTag.setVisibility(GONE);
                    blurImage.setVisibility(GONE);
                    contentImage.setVisibility(GONE);
                    layoutVideoByRatio(info.readCount, info.shareCount);
                    videoView.setVisibility(VISIBLE);
                    videoView.setFirstFrame(info.articleCity);
                    videoView.setPath(info.articleSource);
                }
            }

            // commentCount equal to 1 always hides the multi-image tag. Otherwise more than one
            // topicNames entry shows the count and hides the orientation tags, which share the
            // same corner.
            if (info.commentCount == 1) {
                multiImgTag.setVisibility(GONE);
            } else if (info.topicNames != null && info.topicNames.size() > 1) {
                multiImgTag.setVisibility(VISIBLE);
                verticalTag.setVisibility(GONE);
                horizontalTag.setVisibility(GONE);
                multiImgCount.setText(String.valueOf(info.topicNames.size()));
            } else {
                multiImgTag.setVisibility(GONE);
            }
        }
    }

    /**
     * Only stored here. It takes effect at the next setData call.
     */
    public void setIsSpread(boolean isSpread) {
        this.isSpread = isSpread;
    }

    /**
     * Clears the old bitmap so the previous work's image is not shown while the new one loads. It
     * then picks the GIF or the static loader.
     */
    private void setContentImage(String contentUrl) {
        contentImage.setVisibility(VISIBLE);
        contentImage.setImageBitmap(null);
        skipProgress = false;
        // When a different URL was still reporting progress, the first callback after this switch
        // is dropped and loadingUrl is cleared. This keeps one stray update from the old load off
        // the arc.
        if (!TextUtils.isEmpty(loadingUrl) && !loadingUrl.equals(contentUrl)) {
            loadingUrl = "";
            skipProgress = true;
        } else {
            skipProgress = false;
        }
        // GIFs reset the backdrop to full short-side width and a 360dp height, replacing any
        // params set earlier.
        if (Utils.isGifUrl(contentUrl)) {
            blurImage.setVisibility(View.VISIBLE);
            blurImage.setLayoutParams(new FrameLayout.LayoutParams(
                    Utils.getShortSide(), Utils.scaleDp(360)));
            loadGif(contentUrl);
        } else {
             loadImage(contentUrl);
        }
    }

    /**
     * Loads a 200x200 bitmap of the URL and sets BitmapUtil.applyFakeGlass(resource, 10,
     * 0x32000000) as the backdrop's background.
     */
    private void loadBlurBackground(String contentUrl){
        Glide.with(getContext())
                .load(contentUrl)
                .asBitmap()
                .override(200, 200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        blurImage.setBackgroundDrawable(new BitmapDrawable
                                (BitmapUtil.applyFakeGlass(resource, 10, 0x32000000)));
                    }
                });
    }

    /**
     * Loads a static image center-cropped to contentWidth by contentHeight through a
     * ProgressModelLoader. Its callbacks move the progress arc.
     */
    private void loadImage(final String contentUrl) {
        Glide.with(context11).using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long totalBytes, final boolean isDone, final String url) {
                        // A pending skip consumes exactly one callback, because the flag clears
                        // itself before returning.
                        if (skipProgress) {
                            skipProgress = false;
                            return;
                        }
                        // For example, 512 bytes read of 2048 gives 0.25, which setProgress
                        // receives on the handler thread.
                        final float value = (float) bytesRead / totalBytes;
                        // Progress callbacks are posted through the inherited handler, so view
                        // updates run on that handler's thread and not on the loader's.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingUrl = url;
                                // A finished load hides the arc, clears loadingUrl and sets
                                // skipProgress, so one later callback is ignored.
                                if (isDone) {
                                    progressBar.setVisibility(GONE);
                                    loadingUrl = "";
                                    skipProgress = true;
                                } else {
                                    progressBar.setVisibility(VISIBLE);
                                    progressBar.setProgress(value);
                                }
                            }
                        });
                    }
                })).load(contentUrl)
                .centerCrop()
                .override(contentWidth, contentHeight)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(contentImage);
    }

    /**
     * Same progress handling as loadImage, but the result is decoded as a GifDrawable into a
     * custom target instead of straight into the view.
     */
    private void loadGif(String contentUrl) {
        Glide.with(getContext()).using(new ProgressModelLoader(new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long totalBytes, final boolean isDone, final String url) {
                        if (skipProgress) {
                            skipProgress = false;
                            return;
                        }
                        final float value = (float) bytesRead / totalBytes;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingUrl = url;
                                if (isDone) {
                                    progressBar.setVisibility(GONE);
                                    loadingUrl = "";
                                    skipProgress = true;
                                } else {
                                    progressBar.setVisibility(VISIBLE);
                                    progressBar.setProgress(value);
                                }
                            }
                        });
                    }
                }))
                .load(contentUrl)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                        // The animated drawable goes into contentImage. Its first frame, darkened
                        // through applyFakeGlass with 10 and 0x64000000, becomes the backdrop
                        // behind it.
                        if (contentImage != null) {
                            contentImage.setImageDrawable(resource);
                            blurImage.setBackgroundDrawable(new BitmapDrawable(
                                    BitmapUtil.applyFakeGlass(resource.getFirstFrame(), 10, 0x64000000)));
                        }
                    }
                });
    }

    /**
     * Fits an image into the short-side width. The height scales with the aspect ratio, and ratios
     * outside roughly 9:16 to 16:9 are clamped and marked with a vertical or horizontal tag.
     */
    private void layoutImageByRatio(int width, int height) {
        this.contentWidth = Utils.getShortSide();
        contentHeight = height;

        // The ratio and both bounds are passed through Utils.roundToDecimals at 2 places before
        // they are compared.
        float ratio = Utils.roundToDecimals(width * 1.0f / height, 2);
        float minRatio = Utils.roundToDecimals(9 * 1.0f / 16, 2);
        float maxRatio = Utils.roundToDecimals(16 * 1.0f / 9, 2);
        float scaleRatio = contentWidth * 1.0f / width;
        // In range, the height scales proportionally. With a short side of 1080, a 1080x1440 image
        // gives scaleRatio 1.0 and a height of 1440.
        if (ratio >= minRatio && ratio <= maxRatio) {
            this.contentHeight = (int) (height * scaleRatio);
            verticalTag.setVisibility(GONE);
            horizontalTag.setVisibility(GONE);
        } else if (ratio < minRatio) {
            // Images taller than the lower bound get a height of contentWidth divided by that
            // bound, about 1.78 times the width, and show the vertical tag.
            this.contentHeight = (int) (contentWidth / minRatio);
            verticalTag.setVisibility(VISIBLE);
            horizontalTag.setVisibility(GONE);
        } else if (ratio > maxRatio) {
            // Images wider than the upper bound get a height of contentWidth times the lower
            // bound, about 0.56 times the width, and show the horizontal tag.
            this.contentHeight = (int) (contentWidth * minRatio);
            horizontalTag.setVisibility(VISIBLE);
            verticalTag.setVisibility(GONE);
        }

        setContentImgSize(contentWidth, contentHeight);
    }

    /**
     * Sizes the video area in the short-side width with no tags. Here every ratio, in range or
     * not, gives a height of contentWidth divided by the ratio.
     */
    private void layoutVideoByRatio(int width, int height) {
        verticalTag.setVisibility(GONE);
        horizontalTag.setVisibility(GONE);
        this.contentWidth = Utils.getShortSide();
        contentHeight = height;

        float ratio = Utils.roundToDecimals(width * 1.0f / height, 2);
        float minRatio = Utils.roundToDecimals(9 * 1.0f / 16, 2);
        float maxRatio = Utils.roundToDecimals(16 * 1.0f / 9, 2);
        float scaleRatio = contentWidth * 1.0f / width;
        // For example, a 640x480 video on a 1080-pixel short side gives scaleRatio 1.6875 and a
        // height of 810.
        if (ratio >= minRatio && ratio <= maxRatio) {
            this.contentHeight = (int) (height * scaleRatio);
        } else if (ratio < minRatio) {
            this.contentHeight = (int) (contentWidth / ratio);
        } else if (ratio > maxRatio) {
            this.contentHeight = (int) (contentWidth / ratio);
        }
        setContentImgSize(contentWidth, contentHeight);
    }

    public void setContentImgSize(int w, int h) {
        // Changes the params object contentImage already holds. That is the same instance
        // videoView was added with, so the video area changes size too.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentImage.getLayoutParams();
        params.width = w;
        params.height = h;
        contentImage.setLayoutParams(params);
    }

    public void setOnSpreadClickListener(OnSpreadClickListener spreadClickListener) {
        this.spreadClickListener = spreadClickListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setOnZanClickListener(OnZanClickListener zanClickListener) {
        this.zanClickListener = zanClickListener;
    }

    /**
     * Exposes the image view so outside code can work with the cover directly.
     */
    public ImageView getCoverImageView() {
        return contentImage;
    }

    /**
     * Exposes the list video view so outside code can control playback.
     */
    public ListVideoView getListVideoView() {
        return videoView;
    }

    /**
     * Expected video height at full short-side width, from shareCount as height and readCount as
     * width. For example, 1080 * 1080 / 1920 = 607.5 when the short side is 1080. It returns 0
     * before any info is bound.
     */
    public float getVideoHeight() {
        if (articleInfo != null) {
            return articleInfo.shareCount * Utils.shortSide * 1.0f / articleInfo.readCount;
        }
        return 0;
    }

    /**
     * A card counts as video only when info is bound and articleLang is "2".
     */
    public boolean isVideo() {
        if (articleInfo == null) return false;
        return "2".equals(articleInfo.articleLang);
    }

    public interface OnSpreadClickListener {
        void onSpreadClick(View v);
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    /**
     * Sends the unlike on a new thread. On success it lowers zanCount, tells zanClickListener with
     * 0, and asks uiHandler to redraw the count.
     */
    private void requestUnzan(final String articleTitle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ReqData.removeArticle receives the viewer's uid and the work's articleTitle.
                // Only a non-null result with errorCode 0 counts as success.
                PageDataInfo.ResultMessage resultMsg = ReqData.removeArticle(Configure.getUid(), articleTitle);
                if (resultMsg != null && resultMsg.errorCode == 0) {
                    zanCount--;
                    if (zanClickListener != null)
                        zanClickListener.onZanChanged(articleInfo, 0);
                    if (!destroyed)
                        uiHandler.sendEmptyMessage(1);
                } else {
                    // On failure, message 2 restores the liked icon. Then message 4 follows for a
                    // null result, or message 5 carries requestId as the tip text. Nothing is sent
                    // once the view is marked destroyed.
                    if (!destroyed) {
                        uiHandler.sendEmptyMessage(2);
                        if (resultMsg == null) {
                            uiHandler.sendEmptyMessage(4);
                        } else {
                            Message msg = new Message();
                            msg.obj = resultMsg.requestId;
                            msg.what = 5;
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Mirror of requestUnzan for liking. It calls ReqData.fetchArticleState, raises zanCount,
     * reports 1 to the listener, and sends message 3 on failure to restore the unliked icon.
     */
    private void requestZan(final String articleTitle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PageDataInfo.ResultMessage resultMsg = ReqData.fetchArticleState(Configure.getUid(), articleTitle);
                if (resultMsg != null && resultMsg.errorCode == 0) {
                    // zanCount changes on this worker thread. The views read it only later, when
                    // uiHandler handles message 1.
                    zanCount++;
                    if (zanClickListener != null)
                        zanClickListener.onZanChanged(articleInfo, 1);
                    if (!destroyed)
                        uiHandler.sendEmptyMessage(1);
                } else {
                    if (!destroyed) {
                        uiHandler.sendEmptyMessage(3);
                        if (resultMsg == null) {
                            uiHandler.sendEmptyMessage(4);
                        } else {
                            Message msg = new Message();
                            msg.obj = resultMsg.requestId;
                            msg.what = 5;
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that built the view. The worker threads send it codes 1 to 5 to update views.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 redraws the like line from zanCount. With no likes it hides the line, but
                // keeps the divider and spacer while commentCount is above 0.
                case 1:
                    if (zanCount > 0) {
                        bottomSpacer.setVisibility(View.VISIBLE);
                        zanDivider.setVisibility(View.VISIBLE);
                        zanCountText.setVisibility(View.VISIBLE);
                        zanCountText.setText(zanCount + context11.getString(R.string.zan_count));
                    } else {
                        zanCountText.setVisibility(View.GONE);
                        if (commentCount <= 0) {
                            zanDivider.setVisibility(View.GONE);
                            bottomSpacer.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Code 2 follows a failed unlike and restores the liked drawable and state.
                case 2:
                    zanIcon.setImageResource(R.drawable.zan_anim_22);
                    notLiked = false;
                    break;
                // Code 3 follows a failed like and restores the unliked drawable and state.
                case 3:
                    zanIcon.setImageResource(R.drawable.opus_zan_dark_selector);
                    notLiked = true;
                    break;
                // Code 4 means the request returned no result, and a generic network tip is shown.
                case 4:
                    DialogUtils.showTipsDuration(getContext(), context11.getString(R.string.network_dead_try_again), 0);
                    break;
                // Code 5 shows the server's requestId string as the tip text, taken from msg.obj.
                case 5:
                    DialogUtils.showTipsDuration(getContext(), (String) msg.obj, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * After the parent's release, pending uiHandler messages are removed and the handler reference
     * is dropped.
     */
    @Override
    public void release(){
        super.release();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }
}
