/*
 * Builds a side panel: it inflates one layout, keeps its child views in fields, and passes most
 * taps on them to the WonderfulServicePage given at construction, reporting ad clicks through
 * StatisticsMonitor. Data arrives through the Wfsinterface methods: saveFiles fills two image ads,
 * moveFile fills the avatar, member label and integral row, and syncFiles fills a text banner.
 * setMode puts a service theme into one of five slots, and writeFile and rename fill a slot's
 * bubble and description. welfareType and missionType link these calls: setMode records which slot
 * holds the "welfare" and "mission" themes, and both are 0, the first slot, until it does. Service
 * slots are dispatched on tap by their label text, so the labels setMode writes decide what a tap
 * opens.
 */
package cn.garmevio.wonderful.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.adsense.utils.StatisticsMonitor;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.util.GlideCircleTransform;
import cn.garmevio.wonderful.interfaces.Wfsinterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SideMoreLayout extends RelativeLayout implements Wfsinterface {
    /**
     * Receives the callbacks from clickListener and the dot refresh calls from setMode. Only the
     * (Context, WonderfulServicePage) constructor sets it, so it is null after the other two
     * constructors.
     */
    private WonderfulServicePage servicePage;
    private ImageView timelineBack;
    private TextView describeText5;
    private TextView describeText4;
    private TextView describeText3;
    private TextView describeText2;
    private TextView describeText1;
    private TextView bubbleText1;
    private TextView bubbleText2;
    private TextView bubbleText3;
    private TextView bubbleText4;
    private TextView bubbleText5;
    private RelativeLayout bubbleLayout5;
    private RelativeLayout bubbleLayout4;
    private RelativeLayout bubbleLayout3;
    private RelativeLayout bubbleLayout2;
    private RelativeLayout bubbleLayout1;
    private SimpleDraweeView adImage1;
    private SimpleDraweeView adImage2;
    private RelativeLayout recommendTextLayout;
    private TextView memberText;
    private TextView integralText;
    /**
     * These are the click-tracking lists saveFiles stores for ad 1 and ad 2. Each is passed to
     * StatisticsMonitor.reportClick when its image is tapped, and each stays null until saveFiles
     * runs with the matching id.
     */
    private List<String> adImpressions1;
    private List<String> adImpressions2;
    /**
     * Replaced on every syncFiles call, even one that leaves the banner hidden. It is reported
     * when the banner itself is tapped.
     */
    private List<String> bannerStatistics;

    private RelativeLayout materialLibraryLayout;
    private RelativeLayout downloadHistoryLayout;
    private RelativeLayout playJaneLayout;
    private ImageView draftRedIcon;
    private MenuVeiw vipJaneMenu;
    private RelativeLayout settingLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout recommendationLayout;
    private RelativeLayout goodReputationLayout;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout aboutLayout;
    private TextView adText;
    private RelativeLayout adContainer;
    private RelativeLayout draftsLayout;
    private RelativeLayout adColorLayout;
    private RelativeLayout cancelAdLayout;
    private RelativeLayout integralLayout;
    private ImageView avatarView;
    private RelativeLayout beautyServeLayout1;
    private RelativeLayout beautyServeLayout2;
    private RelativeLayout beautyServeLayout3;
    private RelativeLayout beautyServeLayout4;
    private RelativeLayout beautyServeLayout5;
    private TextView serviceText1;
    private TextView serviceText2;
    private TextView serviceText3;
    private TextView serviceText4;
    private TextView serviceText5;
    private LinearLayout beautyLinearLayout1;
    private LinearLayout beautyLinearLayout2;
    private RelativeLayout beautyTextLayout;
    private RelativeLayout dividingLine;
    private ImageView serviceIcon1;
    private ImageView serviceIcon2;
    private ImageView serviceIcon3;
    private ImageView serviceIcon4;
    private ImageView serviceIcon5;
    private LinearLayout adLayout;
    private ImageView moreRecommendationIcon;
    private TextView moreRecommendationText;
    private Context context;
    /**
     * Holds the slot index 0 to 4 where setMode last placed the "welfare" theme, and writeFile
     * writes into that slot. setMode never resets it, so a slot keeps this role even after a
     * different theme is later written into it.
     */
    private int welfareType;
    /**
     * Holds the slot index 0 to 4 where setMode last placed the "mission" theme, and rename writes
     * into that slot. Like welfareType, it starts at 0 and is never reset.
     */
    private int missionType;
    private ImageView informIcon;

    /**
     * Only this constructor inflates the content and sets servicePage.
     */
    public SideMoreLayout(Context context, WonderfulServicePage page) {
        super(context);
        this.context = context;
        this.servicePage = page;
        // initViews must run before startAdAnimation, because that method reads informIcon,
        // moreRecommendationIcon and moreRecommendationText, which initViews fills in.
        initViews();
        startAdAnimation();
        EventBus.getDefault();
    }

    /**
     * Each call inflates and adds one more copy of the layout as a child, so it is meant to run
     * once.
     */
    public void initViews() {
        // MATCH_PARENT, so the inflated content fills this layout in both directions.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root returns the layout's root view unattached. The params given
        // to addView then set its size instead of the XML root's layout attributes.
        View bg = inflater.inflate(R.layout.side_more_view_layout, null);
        this.addView(bg, params);
        // findViewById searches this layout's whole subtree, so it finds views inside the content
        // just added. Each lookup assumes the id exists with the cast type; a wrong type fails the
        // cast, and a missing id leaves a null that fails on its first use.
        timelineBack = (ImageView) findViewById(R.id.timeline_back);
        avatarView = (ImageView) findViewById(R.id.simpleview);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        adContainer = (RelativeLayout) findViewById(R.id.adbrccolor);
        informIcon = (ImageView) findViewById(R.id.advertising_to_inform);
        adText = (TextView) findViewById(R.id.adText);
        // The banner stays hidden until syncFiles(String, String, List, List) supplies text.
        adContainer.setVisibility(GONE);
        beautyServeLayout1 = (RelativeLayout) findViewById(R.id.beauty_serve1);
        beautyServeLayout2 = (RelativeLayout) findViewById(R.id.beauty_serve2);
        beautyServeLayout3 = (RelativeLayout) findViewById(R.id.beauty_serve3);
        beautyServeLayout4 = (RelativeLayout) findViewById(R.id.beauty_serve4);
        beautyServeLayout5 = (RelativeLayout) findViewById(R.id.beauty_serve5);
        serviceText1 = (TextView) findViewById(R.id.beauty_serve_text1);
        serviceText2 = (TextView) findViewById(R.id.beauty_serve_text2);
        serviceText3 = (TextView) findViewById(R.id.beauty_serve_text3);
        serviceText4 = (TextView) findViewById(R.id.beauty_serve_text4);
        serviceText5 = (TextView) findViewById(R.id.beauty_serve_text5);
        serviceIcon1 = (ImageView) findViewById(R.id.beauty_serve1_view);
        serviceIcon2 = (ImageView) findViewById(R.id.beauty_serve2_view);
        serviceIcon3 = (ImageView) findViewById(R.id.beauty_serve3_view);
        serviceIcon4 = (ImageView) findViewById(R.id.beauty_serve4_view);
        serviceIcon5 = (ImageView) findViewById(R.id.beauty_serve5_view);
        describeText1 = (TextView) findViewById(R.id.describetext1);
        describeText2 = (TextView) findViewById(R.id.describetext2);
        describeText3 = (TextView) findViewById(R.id.describetext3);
        describeText4 = (TextView) findViewById(R.id.describetext4);
        describeText5 = (TextView) findViewById(R.id.describetext5);
        bubbleText1 = (TextView) findViewById(R.id.bubble1);
        bubbleText2 = (TextView) findViewById(R.id.bubble2);
        bubbleText3 = (TextView) findViewById(R.id.bubble3);
        bubbleText4 = (TextView) findViewById(R.id.bubble4);
        bubbleText5 = (TextView) findViewById(R.id.bubble5);
        bubbleLayout1 = (RelativeLayout) findViewById(R.id.bubble_src1);
        bubbleLayout2 = (RelativeLayout) findViewById(R.id.bubble_src2);
        bubbleLayout3 = (RelativeLayout) findViewById(R.id.bubble_src3);
        bubbleLayout4 = (RelativeLayout) findViewById(R.id.bubble_src4);
        bubbleLayout5 = (RelativeLayout) findViewById(R.id.bubble_src5);
        integralLayout = (RelativeLayout) findViewById(R.id.myintegral_background);
        // Looks up the same id as adContainer, so both fields hold one view. Its taps are
        // recognised by the adContainer branch of clickListener.
        adColorLayout = (RelativeLayout) findViewById(R.id.adbrccolor);
        draftsLayout = (RelativeLayout) findViewById(R.id.more_drafts);
        materialLibraryLayout = (RelativeLayout) findViewById(R.id.material_library);
        downloadHistoryLayout = (RelativeLayout) findViewById(R.id.download_history);
        playJaneLayout = (RelativeLayout) findViewById(R.id.play_jane);
        vipJaneMenu = (MenuVeiw) findViewById(R.id.vip_jane);
        settingLayout = (RelativeLayout) findViewById(R.id.setting);
        recommendLayout = (RelativeLayout) findViewById(R.id.recommend);
        recommendationLayout = (RelativeLayout) findViewById(R.id.recommendation);
        goodReputationLayout = (RelativeLayout) findViewById(R.id.give_good_reputation);
        helpFeedbackLayout = (RelativeLayout) findViewById(R.id.help_feedback);
        aboutLayout = (RelativeLayout) findViewById(R.id.in_regard_to);
        adImage1 = (SimpleDraweeView) findViewById(R.id.advertising1);
        adImage2 = (SimpleDraweeView) findViewById(R.id.advertising2);
        memberText = (TextView) findViewById(R.id.actionsheet_text);
        integralText = (TextView) findViewById(R.id.integraltext);
        cancelAdLayout = (RelativeLayout) findViewById(R.id.cancel_the_ad);
        recommendTextLayout = (RelativeLayout) findViewById(R.id.recommend_text);
        beautyLinearLayout1 = (LinearLayout) findViewById(R.id.beauty_ll1);
        beautyLinearLayout2 = (LinearLayout) findViewById(R.id.beauty_ll2);
        beautyTextLayout = (RelativeLayout) findViewById(R.id.beautytext);
        dividingLine = (RelativeLayout) findViewById(R.id.dividing_across_line);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        draftRedIcon = (ImageView) findViewById(R.id.draft_red_icon);
        moreRecommendationIcon = (ImageView) findViewById(R.id.more_recommendation);
        moreRecommendationText = (TextView) findViewById(R.id.more_recommendation_text);

        // clickListener is an instance field initializer, which Java runs after super() returns
        // and before the constructor body. It is therefore already set when these calls attach it.
        timelineBack.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        adColorLayout.setOnClickListener(clickListener);
        draftsLayout.setOnClickListener(clickListener);
        materialLibraryLayout.setOnClickListener(clickListener);
        downloadHistoryLayout.setOnClickListener(clickListener);
        playJaneLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        recommendationLayout.setOnClickListener(clickListener);
        goodReputationLayout.setOnClickListener(clickListener);
        helpFeedbackLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        adImage1.setOnClickListener(clickListener);
        adImage2.setOnClickListener(clickListener);

        beautyServeLayout1.setOnClickListener(clickListener);
        beautyServeLayout2.setOnClickListener(clickListener);
        beautyServeLayout3.setOnClickListener(clickListener);
        beautyServeLayout4.setOnClickListener(clickListener);
        beautyServeLayout5.setOnClickListener(clickListener);
        integralLayout.setOnClickListener(clickListener);
        memberText.setOnClickListener(clickListener);
        // Unlike the other views, a tap here only hides the banner and does not call servicePage.
        cancelAdLayout.setOnClickListener(clickListener);
        adContainer.setOnClickListener(clickListener);
        vipJaneMenu.setOnClickListener(clickListener);
    }

    /**
     * Starts the frame animation on informIcon and shows the more-recommendation entry when
     * Configure.isRecommendSwitchOn() is true. It never hides that entry, so a visible entry stays
     * visible when the switch is off.
     */
    public void startAdAnimation() {      // Advertising announcement
        informIcon.setImageResource(R.drawable.adout_more_advertising_animation_list);
        // setImageResource has to come first so that getDrawable returns the new drawable. The
        // cast holds only if that resource is an animation list; otherwise it throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) informIcon.getDrawable();
        drawable.start();
        if (Configure.isRecommendSwitchOn()) {  // more recommendation
            moreRecommendationIcon.setVisibility(VISIBLE);
            moreRecommendationText.setVisibility(VISIBLE);
        }
    }

    // Shows an advertisement image and reports its exposure
    @Override
    public void saveFiles(Uri uri, int id, List<String> impressions, List<String> impressionUrls) {
        // Ids 1 and 2 each fill one image ad, and any other id changes nothing. impressionUrls is
        // reported at once, while impressions is kept for the later click report.
        if (id == 1) {
            if (adImage1 != null) {  //First advertisement exposure
                StatisticsMonitor.reportImpression(impressionUrls);
            }
            // Only id 1 shows adLayout. If only id 2 is ever delivered, adLayout keeps the
            // visibility the layout file gives it.
            adLayout.setVisibility(VISIBLE);
            recommendTextLayout.setVisibility(VISIBLE);
            adImage1.setVisibility(VISIBLE);
            adImpressions1 = impressions;
            adImage1.setImageURI(uri);
        }else if(id == 2){
            if (adImage2 != null) {  // Second advertisement exposure
                StatisticsMonitor.reportImpression(impressionUrls);
            }
            recommendTextLayout.setVisibility(VISIBLE);
            adImage2.setVisibility(VISIBLE);
            adImpressions2 = impressions;
            adImage2.setImageURI(uri);
        }
    }

    // Avatar, integral and member text
    @Override
    public void moveFile(final String id, final String uid, final String nickname) {
        // A non-null id is loaded as the avatar, with main_head as the error image, and memberText
        // is disabled, so taps on it do not reach onLoginClick. With null, the
        // about_more_head_portrait error image is used and memberText stays clickable. Both paths
        // crop the image through GlideCircleTransform with opaque white.
        if(id != null){  // picture
            Glide.with(getContext()).load(id).error(R.drawable.main_head)
                    .bitmapTransform(new GlideCircleTransform(getContext(), 2.0F, Color.argb(255, 255, 255, 255)))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(avatarView);
            memberText.setEnabled(false);
        }else{
            Glide.with(getContext()).load(id).error(R.drawable.about_more_head_portrait)
                    .bitmapTransform(new GlideCircleTransform(getContext(), 2.0F, Color.argb(255, 255, 255, 255)))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(avatarView);
            memberText.setEnabled(true);
        }
        // A null nickname only resets the text to the default member string and leaves visibility
        // as it was.
        if(nickname != null){  //member text
            memberText.setVisibility(VISIBLE);
            memberText.setText(nickname);
        }else{
            memberText.setText(R.string.wonderfulservicepage_member);
        }
        // A non-null uid is shown as the integral value, but the row is made visible only when
        // Configure.isIntegralLock() is true; otherwise it keeps its current visibility. A null
        // uid hides the row.
        if(uid != null){  //integral
            if (Configure.isIntegralLock()) {  // The integral whether to display
                integralLayout.setVisibility(VISIBLE);
            }
            integralText.setText(uid);
        }else{
            integralLayout.setVisibility(GONE);
        }
    }

    // Welfare service bubble and description
    @Override
    public void writeFile(String brightnessText, String contrastText, boolean status) {
        // welfareType is the slot index 0 to 4 recorded by setMode for the "welfare" theme,
        // and 0 before that. Empty text leaves the previous bubble and description untouched.
        switch (welfareType) {
            // In each slot, the status check runs after the text checks, so status false wins. For
            // example, writeFile("5", "", false) sets the bubble text to "5" and then hides the
            // bubble. status true never hides a bubble.
            case 0:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout1.setVisibility(VISIBLE);
                    bubbleText1.setText(brightnessText);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText1.setText(contrastText);
                }
                if (status == false) {
                    bubbleLayout1.setVisibility(GONE);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout2.setVisibility(VISIBLE);
                    bubbleText2.setText(brightnessText);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText2.setText(contrastText);
                }
                if (status == false) {
                    bubbleLayout2.setVisibility(GONE);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout3.setVisibility(VISIBLE);
                    bubbleText3.setText(brightnessText);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText3.setText(contrastText);
                }
                if (status == false) {
                    bubbleLayout3.setVisibility(GONE);
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout4.setVisibility(VISIBLE);
                    bubbleText4.setText(brightnessText);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText4.setText(contrastText);
                }
                if (status == false) {
                    bubbleLayout4.setVisibility(GONE);
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout5.setVisibility(VISIBLE);
                    bubbleText5.setText(brightnessText);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText5.setText(contrastText);
                }
                if (status == false) {
                    bubbleLayout5.setVisibility(GONE);
                }
                break;
        }
    }

    /**
     * Only shows draftRedIcon. The playJaneLayout tap in clickListener is the one place that hides
     * it again.
     */
    @Override
    public void close() {
        draftRedIcon.setVisibility(VISIBLE);
    }

    // Banner ad text and exposure
    @Override
    public void syncFiles(String brightnessText, String contrastText, List<String> bannerStatistics, List<String> impressionUrls) {
        // Either text alone is enough to show the banner, and a null part counts as empty. The
        // contrast text comes first, so ("B", "A") displays "AB" and (null, "A") displays "A".
        // With both null, the banner keeps its current visibility and text.
        if (brightnessText != null || contrastText != null) {
            adContainer.setVisibility(VISIBLE);
            adText.setText((contrastText != null ? contrastText : "") + (brightnessText != null ? brightnessText : ""));
        }
        // Impressions are reported only if the banner is visible at this moment, which may be from
        // an earlier call. After cancelAdLayout has hidden it, a call with both texts null reports
        // nothing.
        if (impressionUrls != null && impressionUrls.size() != 0) {
            if (adContainer.getVisibility() == VISIBLE) {
                StatisticsMonitor.reportImpression(impressionUrls); //AD Advertising impressions monitoring
            }
        }
        this.bannerStatistics = bannerStatistics;
    }

    // Task hall bubble and description
    @Override
    public void rename(String brightnessText, String contrastText) {
        // All five bubbles are cleared first, including any bubble writeFile showed for the
        // welfare slot. After this call, only the missionType slot can show a bubble.
        bubbleLayout1.setVisibility(GONE);
        bubbleLayout2.setVisibility(GONE);
        bubbleLayout3.setVisibility(GONE);
        bubbleLayout4.setVisibility(GONE);
        bubbleLayout5.setVisibility(GONE);
        // Until setMode places the "mission" theme, missionType is 0 and the first slot is used.
        // An empty contrastText keeps the old description.
        switch (missionType) {
            case 0:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout1.setVisibility(VISIBLE);
                    bubbleText1.setText(brightnessText);
                } else {
                    bubbleLayout1.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText1.setText(contrastText);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout2.setVisibility(VISIBLE);
                    bubbleText2.setText(brightnessText);
                } else {
                    bubbleLayout2.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText2.setText(contrastText);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout3.setVisibility(VISIBLE);
                    bubbleText3.setText(brightnessText);
                } else {
                    bubbleLayout3.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText3.setText(contrastText);
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(brightnessText)) {
                    // setMode hides beautyLinearLayout2 on every call, so it is shown here
                    // before the bubble in slot 4 is made visible.
                    beautyLinearLayout2.setVisibility(VISIBLE);
                    bubbleLayout4.setVisibility(VISIBLE);
                    bubbleText4.setText(brightnessText);
                } else {
                    bubbleLayout4.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText4.setText(contrastText);
                }
                break;
            case 4:
                if (!TextUtils.isEmpty(brightnessText)) {
                    bubbleLayout5.setVisibility(VISIBLE);
                    bubbleText5.setText(brightnessText);
                } else {
                    bubbleLayout5.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(contrastText)) {
                    describeText5.setText(contrastText);
                }
                break;
        }
    }

    // Module Settings
    @Override
    public void setMode(String session, String themeSkip, int index) {
        // Each call starts by hiding beautyLinearLayout2 and dividingLine, and only index 3 shows
        // them again. They therefore stay visible only while the latest call used index 3; a later
        // call with index 4, for example, hides them.
        beautyLinearLayout2.setVisibility(GONE);
        dividingLine.setVisibility(GONE);
        // A themeSkip that matches no case leaves n at -1, so the slot keeps its icon and label
        // and only invalidate runs. A null themeSkip makes the string switch throw
        // NullPointerException.
        int n = -1;
        // index chooses the slot, 0 to 4. Any other index changes nothing beyond the two views
        // hidden above.
        switch (index) {
            case 0:
                // Only index 0 shows beautyTextLayout and beautyLinearLayout1; the other indexes
                // never touch them.
                beautyTextLayout.setVisibility(VISIBLE);
                beautyLinearLayout1.setVisibility(VISIBLE);
                switch (themeSkip) {
                    case "wallet":
                        n = 0;
                        break;
                    case "mission":
                        n = 1;
                        break;
                    case "welfare":
                        n = 2;
                        break;
                    case "message":
                        n = 3;
                        break;
                    case "cloud":
                        n = 4;
                        break;
                }
                switch (n) {
                    case 0: //钱包
                        serviceIcon1.setBackgroundResource(R.drawable.about_more_wallet);
                        serviceText1.setText(R.string.wonderfulservicepage_wallet);
                        // Configure records that the wallet theme is shown. The task hall, welfare
                        // and cloud cases call their own setters, and the message case calls none.
                        Configure.setWalletShow(true);
                        break;
                    case 1: //任务大厅
                        // Records this slot for rename. The welfare case below records its slot
                        // for writeFile in the same way, and both cases ask servicePage to refresh
                        // a dot.
                        missionType = index;
                        serviceIcon1.setBackgroundResource(R.drawable.about_more_task_hall);
                        servicePage.onTopicDotRefresh();
                        serviceText1.setText(R.string.wonderfulservicepage_task_hall);
                        Configure.setTaskHallShow(true);
                        break;
                    case 2:  //福利社
                        welfareType = index;
                        serviceIcon1.setBackgroundResource(R.drawable.about_more_welfare_service);
                        servicePage.onMissionDotRefresh();
                        serviceText1.setText(R.string.wonderfulservicepage_welfare_service);
                        Configure.setWelfareServiceShow(true);
                        break;
                    case 3: //消息中心
                        serviceIcon1.setBackgroundResource(R.drawable.about_more_message_center);
                        // The message theme takes its label from session instead of a string
                        // resource. handleServiceClick has no branch for it, so a tap on this slot
                        // does nothing unless session happens to equal one of the labels matched
                        // there.
                        serviceText1.setText(session);
                        break;
                    case 4: //云相册
                        serviceIcon1.setBackgroundResource(R.drawable.about_more_photo_album);
                        serviceText1.setText(R.string.wonderfulservicepage_the_cloud_photo_album);
                        Configure.setCloudPhotoShow(true);
                        break;
                }
                invalidate();
                break;
            // Indexes 1 to 4 repeat the same mapping for their own icon and label fields.
            case 1:
                switch (themeSkip) {
                    case "wallet":
                        n = 0;
                        break;
                    case "mission":
                        n = 1;
                        break;
                    case "welfare":
                        n = 2;
                        break;
                    case "message":
                        n = 3;
                        break;
                    case "cloud":
                        n = 4;
                        break;
                }
                switch (n) {
                    case 0:
                        serviceIcon2.setBackgroundResource(R.drawable.about_more_wallet);
                        serviceText2.setText(R.string.wonderfulservicepage_wallet);
                        Configure.setWalletShow(true);
                        break;
                    case 1:
                        missionType = index;
                        serviceIcon2.setBackgroundResource(R.drawable.about_more_task_hall);
                        servicePage.onTopicDotRefresh();
                        serviceText2.setText(R.string.wonderfulservicepage_task_hall);
                        Configure.setTaskHallShow(true);
                        break;
                    case 2:
                        welfareType = index;
                        serviceIcon2.setBackgroundResource(R.drawable.about_more_welfare_service);
                        servicePage.onMissionDotRefresh();
                        serviceText2.setText(R.string.wonderfulservicepage_welfare_service);
                        Configure.setWelfareServiceShow(true);
                        break;
                    case 3:
                        serviceIcon2.setBackgroundResource(R.drawable.about_more_message_center);
                        serviceText2.setText(session);
                        break;
                    case 4:
                        serviceIcon2.setBackgroundResource(R.drawable.about_more_photo_album);
                        serviceText2.setText(R.string.wonderfulservicepage_the_cloud_photo_album);
                        Configure.setCloudPhotoShow(true);
                        break;
                }
                invalidate();
                break;
            case 2:
                switch (themeSkip) {
                    case "wallet":
                        n = 0;
                        break;
                    case "mission":
                        n = 1;
                        break;
                    case "welfare":
                        n = 2;
                        break;
                    case "message":
                        n = 3;
                        break;
                    case "cloud":
                        n = 4;
                        break;
                }
                switch (n) {
                    case 0:
                        serviceIcon3.setBackgroundResource(R.drawable.about_more_wallet);
                        serviceText3.setText(R.string.wonderfulservicepage_wallet);
                        Configure.setWalletShow(true);
                        break;
                    case 1:
                        missionType = index;
                        serviceIcon3.setBackgroundResource(R.drawable.about_more_task_hall);
                        servicePage.onTopicDotRefresh();
                        serviceText3.setText(R.string.wonderfulservicepage_task_hall);
                        Configure.setTaskHallShow(true);
                        break;
                    case 2:
                        welfareType = index;
                        serviceIcon3.setBackgroundResource(R.drawable.about_more_welfare_service);
                        servicePage.onMissionDotRefresh();
                        serviceText3.setText(R.string.wonderfulservicepage_welfare_service);
                        Configure.setWelfareServiceShow(true);
                        break;
                    case 3:
                        serviceIcon3.setBackgroundResource(R.drawable.about_more_message_center);
                        serviceText3.setText(session);
                        break;
                    case 4:
                        serviceIcon3.setBackgroundResource(R.drawable.about_more_photo_album);
                        serviceText3.setText(R.string.wonderfulservicepage_the_cloud_photo_album);
                        Configure.setCloudPhotoShow(true);
                        break;
                }
                invalidate();
                break;
            case 3:
                beautyLinearLayout2.setVisibility(VISIBLE);
                dividingLine.setVisibility(VISIBLE);
                switch (themeSkip) {
                    case "wallet":
                        n = 0;
                        break;
                    case "mission":
                        n = 1;
                        break;
                    case "welfare":
                        n = 2;
                        break;
                    case "message":
                        n = 3;
                        break;
                    case "cloud":
                        n = 4;
                        break;
                }
                switch (n) {
                    case 0:
                        serviceIcon4.setBackgroundResource(R.drawable.about_more_wallet);
                        serviceText4.setText(R.string.wonderfulservicepage_wallet);
                        Configure.setWalletShow(true);
                        break;
                    case 1:
                        missionType = index;
                        serviceIcon4.setBackgroundResource(R.drawable.about_more_task_hall);
                        servicePage.onTopicDotRefresh();
                        serviceText4.setText(R.string.wonderfulservicepage_task_hall);//任务大厅
                        Configure.setTaskHallShow(true);
                        break;
                    case 2:
                        welfareType = index;
                        serviceIcon4.setBackgroundResource(R.drawable.about_more_welfare_service);
                        servicePage.onMissionDotRefresh();
                        serviceText4.setText(R.string.wonderfulservicepage_welfare_service);//福利社
                        Configure.setWelfareServiceShow(true);
                        break;
                    case 3:
                        serviceIcon4.setBackgroundResource(R.drawable.about_more_message_center);
                        serviceText4.setText(session);
                        break;
                    case 4:
                        serviceIcon4.setBackgroundResource(R.drawable.about_more_photo_album);
                        serviceText4.setText(R.string.wonderfulservicepage_the_cloud_photo_album);//云相册
                        Configure.setCloudPhotoShow(true);
                        break;
                }
                invalidate();
                break;
            case 4:
                switch (themeSkip) {
                    case "wallet":
                        n = 0;
                        break;
                    case "mission":
                        n = 1;
                        break;
                    case "welfare":
                        n = 2;
                        break;
                    case "message":
                        n = 3;
                        break;
                    case "cloud":
                        n = 4;
                        break;
                }
                switch (n) {
                    case 0:
                        serviceIcon5.setBackgroundResource(R.drawable.about_more_wallet);
                        serviceText5.setText(R.string.wonderfulservicepage_wallet);
                        Configure.setWalletShow(true);
                        break;
                    case 1:
                        missionType = index;
                        serviceIcon5.setBackgroundResource(R.drawable.about_more_task_hall);
                        servicePage.onTopicDotRefresh();
                        serviceText5.setText(R.string.wonderfulservicepage_task_hall);
                        Configure.setTaskHallShow(true);
                        break;
                    case 2:
                        welfareType = index;
                        serviceIcon5.setBackgroundResource(R.drawable.about_more_welfare_service);
                        servicePage.onMissionDotRefresh();
                        serviceText5.setText(R.string.wonderfulservicepage_welfare_service);
                        Configure.setWelfareServiceShow(true);
                        break;
                    case 3:
                        serviceIcon5.setBackgroundResource(R.drawable.about_more_message_center);
                        serviceText5.setText(session);
                        break;
                    case 4:
                        serviceIcon5.setBackgroundResource(R.drawable.about_more_photo_album);
                        serviceText5.setText(R.string.wonderfulservicepage_the_cloud_photo_album);
                        Configure.setCloudPhotoShow(true);
                        break;
                }
                invalidate();
                break;
        }
    }

    /**
     * Maps a slot's current label to a servicePage action, accepting either the English or the
     * Chinese form of each label. The comparisons are exact, so a label in a different case, with
     * extra spaces or matching no pair ignores the tap.
     */
    private void handleServiceClick(String serviceName) {
        if (serviceName.equals("Wallet") || (serviceName.equals("钱包"))) {
            servicePage.onWalletClick();
        } else if (serviceName.equals("Task List") || (serviceName.equals("任务大厅"))) {
            servicePage.onMissionHallClick();
        } else if (serviceName.equals("Shop") || (serviceName.equals("福利社"))) {
            servicePage.onWelfareClick();
        } else if (serviceName.equals("Cloud Album") || (serviceName.equals("云相册"))) {
            servicePage.onCloudAlbumClick();
        }
    }

    /**
     * All views wired in initViews share this listener, and it tells them apart by reference
     * equality. Taps arrive through onDebouncedClick, and the first matching branch handles them.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == draftsLayout) {// drafts
                servicePage.onDraftClick();
            } else if (v == materialLibraryLayout) {// material library
                servicePage.onMaterialLibraryClick();
            } else if (v == downloadHistoryLayout) {// download history
                servicePage.onDownloadHistoryClick();
            } else if (v == playJaneLayout) {
                // Hides the marker that close() shows before passing the tap on.
                draftRedIcon.setVisibility(GONE);
                servicePage.onPlayJaneClick();
            } else if (v == recommendLayout) {// recommend
                servicePage.onRecommendClick();
            } else if (v == recommendationLayout) {//to recommend
                servicePage.onRecommendationClick();
            } else if (v == settingLayout) {//setting
                servicePage.onSettingClick();
            } else if (v == goodReputationLayout) {//give high praise
                servicePage.onGoodReviewClick();
            } else if (v == helpFeedbackLayout) {//Help and feedback
                servicePage.onHelpFeedbackClick();
            } else if (v == aboutLayout) {//about
                servicePage.onAboutClick();
            } else if (v == timelineBack) {//back
                servicePage.onBackClick();
            } else if (v == avatarView) {// avatar
                servicePage.onAvatarClick();
            } else if (v == adImage1) {
                servicePage.onAdImage1Click();
                // Reports the list saveFiles stored for id 1, which is null if saveFiles has not
                // yet run with that id.
                StatisticsMonitor.reportClick(adImpressions1);
            } else if (v == adImage2) {
                servicePage.onAdImage2Click();
                // Reports the list saveFiles stored for id 2, null until saveFiles runs with that
                // id.
                StatisticsMonitor.reportClick(adImpressions2);
            } else if (v == beautyServeLayout1) {//Module Configuration
                // The label, not the slot position, decides the action, so the theme setMode last
                // wrote into this slot is the one opened.
                String serviceName = serviceText1.getText().toString();
                handleServiceClick(serviceName);
            } else if (v == beautyServeLayout2) {
                String serviceName = serviceText2.getText().toString();
                handleServiceClick(serviceName);
            } else if (v == beautyServeLayout3) {
                String serviceName = serviceText3.getText().toString();
                handleServiceClick(serviceName);
            } else if (v == beautyServeLayout4) {
                String serviceName = serviceText4.getText().toString();
                handleServiceClick(serviceName);
            } else if (v == beautyServeLayout5) {
                String serviceName = serviceText5.getText().toString();
                handleServiceClick(serviceName);
            } else if (v == integralLayout) {// My integral
                servicePage.onIntegralClick();
            } else if (v == memberText) { // member status
                // Reached only while memberText is enabled, which moveFile sets when its id is
                // null.
                servicePage.onLoginClick();
            } else if (v == cancelAdLayout) {// Turn off ads
                // Hides the banner only; bannerStatistics is kept. A later syncFiles call with any
                // non-null text shows the banner again.
                adContainer.setVisibility(GONE);
            } else if (v == adContainer) {// AD
                // bannerStatistics is null until syncFiles(String, String, List, List) has run, and
                // that call may store null.
                if (bannerStatistics != null) {
                    StatisticsMonitor.reportClick(bannerStatistics); //AD Click monitoring
                }
                servicePage.onSidebarClick();
            } else if (v == vipJaneMenu) {
                servicePage.onVipClick();
            }
        }
    };

    /**
     * Does not call initViews and leaves servicePage null, so every view field stays null. The
     * Wfsinterface methods and clickListener rely on the two-argument (Context,
     * WonderfulServicePage) constructor.
     */
    public SideMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like the (Context, AttributeSet) constructor, it inflates nothing, wires no listeners and
     * leaves servicePage null.
     */
    public SideMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
