/*
 * Builds a side panel that inflates a fixed layout and sends taps on its rows, header, service
 * slots and ads to a SideMoreInterface callback. It fills itself from data that a
 * WonderfulServicePage pushes through a Wfsinterface. Setup needs a fixed order: the page
 * constructor inflates and wires the views, setSideMoreListener supplies the callback, then
 * initData calls onWonderfulLoad and registers the page callback. Pushed data goes to three areas:
 * the header (avatar, points, slogan), an ad bar plus two ad images whose show and click events go
 * to StatisticsMonitor, and five service slots whose shown titles later decide which click
 * callback fires. missionIndex and welfareIndex remember which slot holds the task hall and
 * welfare entries, so later badge updates land on that slot.
 */
package cn.garmevio.wonderful;

import android.content.Context;
import android.graphics.Color;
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SideMoreLayout extends RelativeLayout {
    /**
     * Source of pushed data, set only by the page constructor; initData registers its callback on
     * it, so initData depends on that constructor having run.
     */
    private WonderfulServicePage servicePage;
    /**
     * Circular network avatar, shown once updateHeader receives an address; from then on
     * headPortrait is hidden.
     */
    private SimpleDraweeView avatarView;
    private ImageView backIcon;
    /**
     * Placeholder portrait shown until an avatar arrives; tapping it calls the same
     * onActionSheetClick as the slogan text.
     */
    private ImageView headPortrait;
    private ImageView cancelAdIcon;
    /**
     * Made visible by the page's clear callback and hidden again when the play row is tapped.
     */
    private ImageView draftRedDot;
    private TextView integralText;
    private TextView actionSheetText;
    private TextView moreRecommendText;
    /**
     * Looked up with the same id as adContainer, so both fields hold one view; taps on it are
     * handled by the adContainer branch of clickListener.
     */
    private RelativeLayout adClickLayout;
    private RelativeLayout draftsLayout;
    private RelativeLayout materialLibraryLayout;
    private RelativeLayout downloadHistoryLayout;
    private RelativeLayout playJaneLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout recommendationLayout;
    private RelativeLayout integralBackground;
    private RelativeLayout goodReputationLayout;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout serveLayout1;
    private RelativeLayout serveLayout2;
    private RelativeLayout serveLayout3;
    private RelativeLayout serveLayout4;
    private RelativeLayout serveLayout5;
    private RelativeLayout recommendTextLayout;
    private RelativeLayout serveTextLayout;
    private RelativeLayout dividerLayout;
    /**
     * Row group for slot 0; serveGroup2 holds the later slots and is only revealed by slot 3
     * updates.
     */
    private LinearLayout serveGroup1;
    private LinearLayout serveGroup2;
    private LinearLayout adLayout;
    private RelativeLayout adContainer;
    private RelativeLayout bubbleLayout1;
    private RelativeLayout bubbleLayout2;
    private RelativeLayout bubbleLayout3;
    private RelativeLayout bubbleLayout4;
    private RelativeLayout bubbleLayout5;
    private TextView serveText1;
    private TextView serveText2;
    private TextView serveText3;
    private TextView serveText4;
    private TextView serveText5;
    private TextView describeText1;
    private TextView describeText2;
    private TextView describeText3;
    private TextView describeText4;
    private TextView describeText5;
    private TextView bubbleText1;
    private TextView bubbleText2;
    private TextView bubbleText3;
    private TextView bubbleText4;
    private TextView bubbleText5;
    private TextView adText;
    private ImageView serveIcon1;
    private ImageView serveIcon2;
    private ImageView serveIcon3;
    private ImageView serveIcon4;
    private ImageView serveIcon5;
    private ImageView moreRecommendIcon;
    private SimpleDraweeView advertisingImage1;
    private SimpleDraweeView advertisingImage2;
    /**
     * Set only by the page constructor; initViews inflates with it and updateHeader reads
     * resources from it, so both need it non-null.
     */
    private Context context;
    /**
     * Null until setSideMoreListener runs; initData and every click branch except the ad cancel
     * icon call it without a null check.
     */
    private SideMoreInterface listener;
    private List<String> adBarStatsList;//广告条数据统计列表
    private List<String> adStatsList1;//广告位1数据统计列表
    private List<String> adStatsList2;//广告位2数据统计列表
    /**
     * Written before the slot is filled so that setServeItem, which has no index parameter, can
     * copy it for slot 0.
     */
    private int selectedIndex;//记录服务栏位的设置位置，用来启动相关活动
    /**
     * Stays 0 until some slot receives the mission action, so a setFlag call arriving before that
     * edits slot 0.
     */
    private int missionIndex;//记录任务大厅的服务栏位序号
    /**
     * Same default of 0 as missionIndex; updateFlag uses it to choose the slot.
     */
    private int welfareIndex;//记录福利社的服务栏位序号
    
    /**
     * One debounced handler is shared by every tappable view. It picks a branch by comparing v
     * with the view fields by identity, so a view that matches none of them is ignored.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == draftsLayout) {
                listener.onDraftsClick();
            } else if (v == materialLibraryLayout) {
                listener.onMaterialLibraryClick();
            } else if (v == downloadHistoryLayout) {
                listener.onDownloadHistoryClick();
            } else if (v == playJaneLayout) {
                // The dot is hidden before the callback runs and only comes back when the page
                // calls clear.
                draftRedDot.setVisibility(GONE);
                listener.onPlayJaneClick();
            } else if (v == recommendLayout) {
                listener.onRecommendClick();
            } else if (v == recommendationLayout) {
                listener.onRecommendationClick();
            } else if (v == settingLayout) {
                listener.onSettingClick();
            } else if (v == goodReputationLayout) {
                listener.onGoodReputationClick();
            } else if (v == helpFeedbackLayout) {
                listener.onHelpFeedbackClick();
            } else if (v == aboutLayout) {
                listener.onAboutClick();
            } else if (v == backIcon) {
                listener.onBackClick();
            } else if (v == avatarView) {
                listener.onAvatarClick();
            } else if (v == advertisingImage1) {
                listener.onAdClick1();
                // The click is reported with the ids that shareUriWithTags stored for slot 1,
                // after the host callback has run.
                StatisticsMonitor.getInstance().reportClick(adStatsList1);
            } else if (v == advertisingImage2) {
                listener.onAdClick2();
                // Uses the ids stored for slot 2, kept separately from slot 1's list.
                StatisticsMonitor.getInstance().reportClick(adStatsList2);
            } else if (v == serveLayout1) {
                // A slot's action comes from the title text it currently shows, not its position;
                // for example, slot 3 showing the wallet title calls onWalletClick.
                String title = serveText1.getText().toString();
                dispatchServeClick(title);
            } else if (v == serveLayout2) {
                String title = serveText2.getText().toString();
                dispatchServeClick(title);
            } else if (v == serveLayout3) {
                String title = serveText3.getText().toString();
                dispatchServeClick(title);
            } else if (v == serveLayout4) {
                String title = serveText4.getText().toString();
                dispatchServeClick(title);
            } else if (v == serveLayout5) {
                String title = serveText5.getText().toString();
                dispatchServeClick(title);
            } else if (v == integralBackground) {
                listener.onIntegralClick();
            } else if (v == actionSheetText) {
                listener.onActionSheetClick();
            } else if (v == cancelAdIcon) {
                // This only hides the bar locally; a later shareWithTags call that carries a title
                // makes it visible again.
                adContainer.setVisibility(GONE);
            } else if (v == headPortrait) {
                listener.onActionSheetClick();
            } else if (v == adContainer) {
                // adBarStatsList can be null because shareWithTags stores tagsId exactly as given;
                // the host callback runs whether or not anything is reported.
                if (adBarStatsList != null) {
                    StatisticsMonitor.getInstance().reportClick(adBarStatsList);
                }
                listener.onAdBarClick();
            }
        }
    };

    /**
     * Only this constructor stores context and the page and inflates the layout; the two
     * AttributeSet constructors do none of that, so initViews and initData rely on this one.
     */
    public SideMoreLayout(Context context, WonderfulServicePage page) {
        super(context);
        this.context = context;
        servicePage = page;
        // context must be assigned first because initViews inflates through it.
        initViews();
        EventBus.getDefault();
    }

    /**
     * Leaves context, servicePage and every view field unset.
     */
    public SideMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideMoreLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates side_more_view_layout, caches each child by id, then attaches clickListener to
     * every tappable view; each call adds another inflated copy as a child.
     */
    public void initViews() {
        LayoutParams fllayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflating with a null parent drops the XML root's own layout params, so the MATCH_PARENT
        // params passed here decide its size.
        addView(LayoutInflater.from(context).inflate(R.layout.side_more_view_layout, null), fllayoutParams);
        backIcon = (ImageView) findViewById(R.id.timeline_back);
        headPortrait = (ImageView) findViewById(R.id.head_portrait);
        avatarView = (SimpleDraweeView) findViewById(R.id.simpleview);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only this later FIT_XY setting stays in effect.
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        adContainer = (RelativeLayout) findViewById(R.id.adbrccolor);
        adText = (TextView) findViewById(R.id.adText);
        // The ad bar starts hidden and is shown only when shareWithTags receives a title.
        adContainer.setVisibility(GONE);
        serveLayout1 = (RelativeLayout) findViewById(R.id.beauty_serve1);
        serveLayout2 = (RelativeLayout) findViewById(R.id.beauty_serve2);
        serveLayout3 = (RelativeLayout) findViewById(R.id.beauty_serve3);
        serveLayout4 = (RelativeLayout) findViewById(R.id.beauty_serve4);
        serveLayout5 = (RelativeLayout) findViewById(R.id.beauty_serve5);
        serveText1 = (TextView) findViewById(R.id.beauty_serve_text1);
        serveText2 = (TextView) findViewById(R.id.beauty_serve_text2);
        serveText3 = (TextView) findViewById(R.id.beauty_serve_text3);
        serveText4 = (TextView) findViewById(R.id.beauty_serve_text4);
        serveText5 = (TextView) findViewById(R.id.beauty_serve_text5);
        serveIcon1 = (ImageView) findViewById(R.id.beauty_serve1_view);
        serveIcon2 = (ImageView) findViewById(R.id.beauty_serve2_view);
        serveIcon3 = (ImageView) findViewById(R.id.beauty_serve3_view);
        serveIcon4 = (ImageView) findViewById(R.id.beauty_serve4_view);
        serveIcon5 = (ImageView) findViewById(R.id.beauty_serve5_view);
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
        integralBackground = (RelativeLayout) findViewById(R.id.myintegral_background);
        // Same id as adContainer above, so this returns that same view.
        adClickLayout = (RelativeLayout) findViewById(R.id.adbrccolor);
        draftsLayout = (RelativeLayout) findViewById(R.id.more_drafts);
        materialLibraryLayout = (RelativeLayout) findViewById(R.id.material_library);
        downloadHistoryLayout = (RelativeLayout) findViewById(R.id.download_history);
        playJaneLayout = (RelativeLayout) findViewById(R.id.play_jane);
        settingLayout = (RelativeLayout) findViewById(R.id.setting);
        recommendLayout = (RelativeLayout) findViewById(R.id.recommend);
        recommendationLayout = (RelativeLayout) findViewById(R.id.recommendation);
        goodReputationLayout = (RelativeLayout) findViewById(R.id.give_good_reputation);
        helpFeedbackLayout = (RelativeLayout) findViewById(R.id.help_feedback);
        aboutLayout = (RelativeLayout) findViewById(R.id.in_regard_to);
        advertisingImage1 = (SimpleDraweeView) findViewById(R.id.advertising1);
        advertisingImage2 = (SimpleDraweeView) findViewById(R.id.advertising2);
        actionSheetText = (TextView) findViewById(R.id.actionsheet_text);
        integralText = (TextView) findViewById(R.id.integraltext);
        cancelAdIcon = (ImageView) findViewById(R.id.cancel_the_ad);
        recommendTextLayout = (RelativeLayout) findViewById(R.id.recommend_text);
        serveGroup1 = (LinearLayout) findViewById(R.id.beauty_ll1);
        serveGroup2 = (LinearLayout) findViewById(R.id.beauty_ll2);
        serveTextLayout = (RelativeLayout) findViewById(R.id.beautytext);
        dividerLayout = (RelativeLayout) findViewById(R.id.dividing_across_line);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        draftRedDot = (ImageView) findViewById(R.id.draft_red_icon);
        moreRecommendIcon = (ImageView) findViewById(R.id.more_recommendation);
        moreRecommendText = (TextView) findViewById(R.id.more_recommendation_text);
        // Listeners are attached only after every lookup, so each branch in clickListener can
        // compare against fields that are already filled.
        backIcon.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        // adClickLayout and adContainer are one view, so this registration and the one at the end
        // set the same listener twice.
        adClickLayout.setOnClickListener(clickListener);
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
        advertisingImage1.setOnClickListener(clickListener);
        advertisingImage2.setOnClickListener(clickListener);
        serveLayout1.setOnClickListener(clickListener);
        serveLayout2.setOnClickListener(clickListener);
        serveLayout3.setOnClickListener(clickListener);
        serveLayout4.setOnClickListener(clickListener);
        serveLayout5.setOnClickListener(clickListener);
        integralBackground.setOnClickListener(clickListener);
        actionSheetText.setOnClickListener(clickListener);
        cancelAdIcon.setOnClickListener(clickListener);
        headPortrait.setOnClickListener(clickListener);
        adContainer.setOnClickListener(clickListener);
    }

    //初始化数据，并监听服务页面回传的状态
    public void initData() {
        // Needs setSideMoreListener first, because listener is called below, and needs the page
        // constructor for servicePage. The more-recommendation icon and text are only ever made
        // visible here and nothing here hides them.
        if (Configure.isRecommendSwitchOn()) {
            moreRecommendIcon.setVisibility(VISIBLE);
            moreRecommendText.setVisibility(VISIBLE);
        }
        // The host is told the panel is loading before the page callback is registered.
        listener.onWonderfulLoad();
        // The page calls these methods to push header, ad, slot and badge data into the panel.
        servicePage.setWfsListener(new Wfsinterface() {
            @Override
            public void shareText(String title, String icon, String action) {
                // All three must be non-null. updateHeader treats title as the avatar address,
                // icon as the points text and action as the slogan.
                if (title != null && icon != null && action != null) {
                    updateHeader(title, icon, action);
                }
            }

            @Override
            public void shareWithTags(String title0, String title1, List<String> tagsId, List<String> tagsStatic) {
                // The text is title1 followed by title0, with a null side taken as empty; for
                // example, title1 "A" and title0 "B" give "AB". If both are null the bar keeps its
                // earlier visibility and text.
                if (title0 != null || title1 != null) {
                    adContainer.setVisibility(VISIBLE);
                    adText.setText((title1 != null ? title1 : "") + (title0 != null ? title0 : ""));
                }
                // A show is reported only for a non-empty list while the bar is visible, so a bar
                // the user cancelled and that this call did not reopen is not counted.
                if (tagsStatic != null && tagsStatic.size() != 0 && adContainer.getVisibility() == VISIBLE) {
                    StatisticsMonitor.getInstance().reportShow(tagsStatic);
                }
                // Always overwritten, even with null; the click branch checks for null before
                // reporting.
                adBarStatsList = tagsId;
            }

            @Override
            public void shareUriWithTags(Uri uri0, int uri1, List<String> tagsId, List<String> tagsStatic) {//uri资源图片地址
                // uri1 picks the ad slot; any value other than 1 or 2 is ignored.
                if (uri1 == 1) {//广告位 1
                    if (advertisingImage1 != null) {
                        // The show is reported before the image URI is set, whenever the call
                        // targets slot 1.
                        StatisticsMonitor.getInstance().reportShow(tagsStatic);
                    }
                    // Only slot 1 makes adLayout visible; a slot 2 call leaves its visibility as
                    // it was.
                    adLayout.setVisibility(VISIBLE);
                    recommendTextLayout.setVisibility(VISIBLE);
                    advertisingImage1.setVisibility(VISIBLE);
                    // Kept so that a later tap on this image reports with these ids.
                    adStatsList1 = tagsId;
                    advertisingImage1.setImageURI(uri0);
                } else if (uri1 == 2) {//广告位2
                    if (advertisingImage2 != null) {
                        StatisticsMonitor.getInstance().reportShow(tagsStatic);
                    }
                    recommendTextLayout.setVisibility(VISIBLE);
                    advertisingImage2.setVisibility(VISIBLE);
                    // Replaces any ids from an earlier slot 2 call.
                    adStatsList2 = tagsId;
                    advertisingImage2.setImageURI(uri0);
                }
            }

            @Override
            public void shareTextWithType(String title0, String icon, String type, int index) {
                // The argument order changes here: type becomes updateServeSlot's action, and icon
                // becomes its description text rather than an image.
                updateServeSlot(title0, icon, type, index);
            }

            @Override
            public void setFlag(String tag0, String tag1, boolean flag) {
                // missionIndex picks which of the five slots gets the badge text (tag0) and
                // description (tag1); an index outside 0 to 4 changes nothing.
                switch (missionIndex) {
                    case 0:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout1.setVisibility(VISIBLE);
                            bubbleText1.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText1.setText(tag1);
                        }
                        // flag decides the final visibility, so with flag false the bubble ends
                        // hidden even if a non-empty tag0 just showed it.
                        if (flag == true) {
                            bubbleLayout1.setVisibility(VISIBLE);
                        } else {
                            bubbleLayout1.setVisibility(GONE);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout2.setVisibility(VISIBLE);
                            bubbleText2.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText2.setText(tag1);
                        }
                        if (flag == true) {
                            bubbleLayout2.setVisibility(VISIBLE);
                        } else {
                            bubbleLayout2.setVisibility(GONE);
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout3.setVisibility(VISIBLE);
                            bubbleText3.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText3.setText(tag1);
                        }
                        if (flag == true) {
                            bubbleLayout3.setVisibility(VISIBLE);
                        } else {
                            bubbleLayout3.setVisibility(GONE);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(tag0)) {
                            // Slot 3 sits in the second row group, so showing its badge also
                            // reveals that group.
                            serveGroup2.setVisibility(VISIBLE);
                            bubbleLayout4.setVisibility(VISIBLE);
                            bubbleText4.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText4.setText(tag1);
                        }
                        if (flag == true) {
                            bubbleLayout4.setVisibility(VISIBLE);
                        } else {
                            bubbleLayout4.setVisibility(GONE);
                        }
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout5.setVisibility(VISIBLE);
                            bubbleText5.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText5.setText(tag1);
                        }
                        if (flag == true) {
                            bubbleLayout5.setVisibility(VISIBLE);
                        } else {
                            bubbleLayout5.setVisibility(GONE);
                        }
                        break;
                }
            }

            @Override
            public void updateFlag(String tag0, String tag1, boolean flag) {
                // Same slot layout as setFlag, but the slot comes from welfareIndex.
                switch (welfareIndex) {
                    case 0:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout1.setVisibility(VISIBLE);
                            bubbleText1.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText1.setText(tag1);
                        }
                        // Unlike setFlag, a true flag does not show the bubble; with an empty tag0
                        // and flag true, the bubble keeps whatever visibility it had before.
                        if (flag == false) {
                            bubbleLayout1.setVisibility(GONE);
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout2.setVisibility(VISIBLE);
                            bubbleText2.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText2.setText(tag1);
                        }
                        if (flag == false) {
                            bubbleLayout2.setVisibility(GONE);
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout3.setVisibility(VISIBLE);
                            bubbleText3.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText3.setText(tag1);
                        }
                        if (flag == false) {
                            bubbleLayout3.setVisibility(GONE);
                        }
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout4.setVisibility(VISIBLE);
                            bubbleText4.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText4.setText(tag1);
                        }
                        if (flag == false) {
                            bubbleLayout4.setVisibility(GONE);
                        }
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(tag0)) {
                            bubbleLayout5.setVisibility(VISIBLE);
                            bubbleText5.setText(tag0);
                        }
                        if (!TextUtils.isEmpty(tag1)) {
                            describeText5.setText(tag1);
                        }
                        if (flag == false) {
                            bubbleLayout5.setVisibility(GONE);
                        }
                        break;
                }
            }

            @Override
            public void clear() {
                // Shows the red dot on the play row; tapping that row hides it again.
                draftRedDot.setVisibility(VISIBLE);
            }
        });
    }

    //更新头像、积分及右下方标语
    private void updateHeader(String title0, String title1, final String title2) {//头像地址 积分 标语
        //更新头像
        if (title0 != null) {
            // Each part updates on its own when its argument is non-null, although shareText only
            // calls this with all three non-null.
            avatarView.setVisibility(VISIBLE);
            // Builds a circle rounding with an opaque white 5-pixel border and applies it before
            // the image is loaded.
            GenericDraweeHierarchyBuilder builder =
                    GenericDraweeHierarchyBuilder.newInstance(context.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setRoundingParams(RoundingParams.asCircle().setBorder(Color.argb(255, 255, 255, 255), 5f))
                    .build();
            avatarView.setHierarchy(hierarchy);
            // The address string is handed to a Fresco controller, which loads the image into the
            // avatar view.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(title0).build();
            avatarView.setController(controller);
            // Once an avatar is shown, the placeholder goes away and the slogan text is disabled,
            // so taps on it no longer reach onActionSheetClick.
            headPortrait.setVisibility(GONE);
            actionSheetText.setEnabled(false);
        }

        //更新标语
        if (title2 != null) {
            // The slogan is made visible only here and keeps the latest text it was given.
            actionSheetText.setVisibility(VISIBLE);
            actionSheetText.setText(title2);
        }

        if (title1 != null) {
            // The points background is shown only when Configure.isIntegralLock() is true, but the
            // text below is set either way.
            if (Configure.isIntegralLock()) {
                integralBackground.setVisibility(VISIBLE);
            }
            integralText.setText(title1);
        }
    }

    //更新服务栏
    private void updateServeSlot(String title, String icon, String action, int index) {
        // Stored before the switch because setServeItem reads selectedIndex when slot 0 gets the
        // mission or welfare action. An index outside 0 to 4 stores the value and changes no view.
        selectedIndex = index;

        switch (selectedIndex) {
            case 0:
                setServeItem(action, title, icon);
                break;

            case 1:
                // A switch on a null String throws NullPointerException, so action must be
                // non-null. For mission and welfare no description is set here; setFlag and
                // updateFlag fill it later. An unknown action changes no icon, but the title is
                // still set.
                switch (action) {
                    case "wallet":
                        serveIcon2.setBackgroundResource(R.drawable.about_more_wallet);
                        describeText2.setText(icon);
                        break;

                    case "mission":
                        // The slot is remembered before the host is told, so setFlag calls that
                        // follow the callback already target this slot.
                        missionIndex = selectedIndex;
                        serveIcon2.setBackgroundResource(R.drawable.about_more_task_hall);
                        //传递给主页面用来开启活动的状态
                        listener.onMissionStart();
                        break;

                    case "welfare":
                        // Records the slot that updateFlag will target from now on.
                        welfareIndex = selectedIndex;
                        serveIcon2.setBackgroundResource(R.drawable.about_more_welfare_service);
                        //传递给主页面用来开启活动的状态
                        listener.onWelfareServiceStart();
                        break;

                    case "message":
                        serveIcon2.setBackgroundResource(R.drawable.about_more_message_center);
                        describeText2.setText(icon);
                        break;

                    case "cloud":
                        serveIcon2.setBackgroundResource(R.drawable.about_more_photo_album);
                        describeText2.setText(icon);
                        break;
                }
                // The title is written for every action, and dispatchServeClick later matches
                // exactly this text.
                serveText2.setText(title);
                // Requests a redraw after the icon, description and title change.
                invalidate();
                break;

            case 2:
                switch (action) {
                    case "wallet":
                        serveIcon3.setBackgroundResource(R.drawable.about_more_wallet);
                        describeText3.setText(icon);
                        break;

                    case "mission":
                        missionIndex = selectedIndex;
                        serveIcon3.setBackgroundResource(R.drawable.about_more_task_hall);
                        //传递给主页面用来开启活动的状态
                        listener.onMissionStart();
                        break;

                    case "welfare":
                        welfareIndex = selectedIndex;
                        serveIcon3.setBackgroundResource(R.drawable.about_more_welfare_service);
                        //传递给主页面用来开启活动的状态
                        listener.onWelfareServiceStart();
                        break;

                    case "message":
                        serveIcon3.setBackgroundResource(R.drawable.about_more_message_center);
                        describeText3.setText(icon);
                        break;

                    case "cloud":
                        serveIcon3.setBackgroundResource(R.drawable.about_more_photo_album);
                        describeText3.setText(icon);
                        break;
                }
                serveText3.setText(title);
                invalidate();
                break;

            // Slot 3 is the only one besides slot 0 that also changes row visibility.
            case 3:
                switch (action) {
                    case "wallet":
                        // For any of the five known actions, slot 3 reveals the second row group
                        // and the divider; an unknown action leaves both as they were.
                        serveGroup2.setVisibility(VISIBLE);
                        dividerLayout.setVisibility(VISIBLE);
                        describeText4.setText(icon);
                        serveIcon4.setBackgroundResource(R.drawable.about_more_wallet);
                        break;

                    case "mission":
                        serveGroup2.setVisibility(VISIBLE);
                        dividerLayout.setVisibility(VISIBLE);
                        missionIndex = selectedIndex;
                        serveIcon4.setBackgroundResource(R.drawable.about_more_task_hall);
                        //传递给主页面用来开启活动的状态
                        listener.onMissionStart();
                        break;

                    case "welfare":
                        serveGroup2.setVisibility(VISIBLE);
                        dividerLayout.setVisibility(VISIBLE);
                        welfareIndex = selectedIndex;
                        serveIcon4.setBackgroundResource(R.drawable.about_more_welfare_service);
                        //传递给主页面用来开启活动的状态
                        listener.onWelfareServiceStart();
                        break;

                    case "message":
                        serveGroup2.setVisibility(VISIBLE);
                        dividerLayout.setVisibility(VISIBLE);
                        describeText4.setText(icon);
                        serveIcon4.setBackgroundResource(R.drawable.about_more_message_center);
                        break;

                    case "cloud":
                        serveGroup2.setVisibility(VISIBLE);
                        dividerLayout.setVisibility(VISIBLE);
                        describeText4.setText(icon);
                        serveIcon4.setBackgroundResource(R.drawable.about_more_photo_album);
                        break;
                }
                serveText4.setText(title);
                invalidate();
                break;

            // Slot 4 changes no row visibility and relies on serveGroup2 having been shown by a
            // slot 3 update or a setFlag call for slot 3.
            case 4:
                switch (action) {
                    case "wallet":
                        serveIcon5.setBackgroundResource(R.drawable.about_more_wallet);
                        describeText5.setText(icon);
                        break;

                    case "mission":
                        missionIndex = selectedIndex;
                        serveIcon5.setBackgroundResource(R.drawable.about_more_task_hall);
                        //传递给主页面用来开启活动的状态
                        listener.onMissionStart();
                        break;

                    case "welfare":
                        welfareIndex = selectedIndex;
                        serveIcon5.setBackgroundResource(R.drawable.about_more_welfare_service);
                        //传递给主页面用来开启活动的状态
                        listener.onWelfareServiceStart();
                        break;

                    case "message":
                        serveIcon5.setBackgroundResource(R.drawable.about_more_message_center);
                        describeText5.setText(icon);
                        break;

                    case "cloud":
                        serveIcon5.setBackgroundResource(R.drawable.about_more_photo_album);
                        describeText5.setText(icon);
                        break;
                }
                serveText5.setText(title);
                invalidate();
                break;
        }
    }

    /**
     * Fills slot 0 with the same action rules as the other slots. It copies selectedIndex into
     * missionIndex or welfareIndex, so when called directly it marks whichever slot
     * updateServeSlot last set, not necessarily slot 0.
     */
    public void setServeItem(final String action, String title, String icon) {
        switch (action) {
            case "wallet":
                // Slot 0 is the only slot that shows serveGroup1 and the service heading
                // serveTextLayout, and it does so for every known action.
                serveTextLayout.setVisibility(VISIBLE);
                serveGroup1.setVisibility(VISIBLE);
                serveIcon1.setBackgroundResource(R.drawable.about_more_wallet);
                describeText1.setText(icon);
                break;

            case "mission":
                serveGroup1.setVisibility(VISIBLE);
                serveTextLayout.setVisibility(VISIBLE);
                missionIndex = selectedIndex;
                serveIcon1.setBackgroundResource(R.drawable.about_more_task_hall);
                //传递给主页面用来开启活动的状态
                listener.onMissionStart();
                break;

            case "welfare":
                serveGroup1.setVisibility(VISIBLE);
                serveTextLayout.setVisibility(VISIBLE);
                welfareIndex = selectedIndex;
                serveIcon1.setBackgroundResource(R.drawable.about_more_welfare_service);
                //传递给主页面用来开启活动的状态
                listener.onWelfareServiceStart();
                break;

            case "message":
                serveGroup1.setVisibility(VISIBLE);
                serveTextLayout.setVisibility(VISIBLE);
                serveIcon1.setBackgroundResource(R.drawable.about_more_message_center);
                describeText1.setText(icon);
                break;

            case "cloud":
                serveGroup1.setVisibility(VISIBLE);
                serveTextLayout.setVisibility(VISIBLE);
                serveIcon1.setBackgroundResource(R.drawable.about_more_photo_album);
                describeText1.setText(icon);
                break;
        }
        // Set even for an unknown action, so the slot can show a title that dispatchServeClick
        // does not match.
        serveText1.setText(title);
        invalidate();
    }

    //美饰用来启动服务的监听事件
    private void dispatchServeClick(String title) {
        // The title must equal one of the five fixed Chinese titles exactly; any other text,
        // including an empty title, calls nothing. getText().toString() gives a non-null String,
        // so this switch does not meet a null.
        switch (title) {
            case "钱包":
                listener.onWalletClick();
                break;

            case "任务大厅":
                listener.onTaskHallClick();
                break;

            case "福利社":
                listener.onWelfareClick();
                break;

            case "消息中心":
                listener.onMessageCenterClick();
                break;

            case "云相册":
                listener.onCloudAlbumClick();
                break;
        }
    }

    /**
     * Implemented by the host and set through setSideMoreListener; most methods report taps, while
     * onWonderfulLoad, onMissionStart and onWelfareServiceStart report panel events.
     */
    public interface SideMoreInterface {
        void onDraftsClick();

        void onMaterialLibraryClick();

        void onDownloadHistoryClick();

        void onPlayJaneClick();

        void onRecommendClick();

        void onRecommendationClick();

        void onSettingClick();

        void onGoodReputationClick();

        void onHelpFeedbackClick();

        void onAboutClick();

        void onBackClick();

        void onAvatarClick();

        /**
         * Called by initData each time it runs, before the page callback is registered.
         */
        void onWonderfulLoad();

        void onAdClick1();//美饰广告

        /**
         * Fired by a tap on the second ad image, after which the click is reported with slot 2's
         * ids.
         */
        void onAdClick2();

        /**
         * Reached only when a tapped slot shows the wallet title; the other four slot callbacks
         * likewise depend on the exact shown title.
         */
        void onWalletClick();

        void onTaskHallClick();

        void onWelfareClick();

        void onMessageCenterClick();

        void onCloudAlbumClick();

        /**
         * Fired from the points background, which is visible only when Configure.isIntegralLock()
         * was true during a header update.
         */
        void onIntegralClick();

        /**
         * Fired by both the slogan text (while it is still enabled) and the placeholder portrait.
         */
        void onActionSheetClick();

        /**
         * Fired each time any slot is assigned the mission action, so it can fire more than once
         * over the panel's life.
         */
        void onMissionStart();

        /**
         * Fired each time any slot is assigned the welfare action, right after welfareIndex is
         * updated.
         */
        void onWelfareServiceStart();

        /**
         * Fired on a tap on the ad bar, after its click is reported when ids are present.
         */
        void onAdBarClick();//广告条
    }

    /**
     * Must run before initData and before any tap, since both call the listener; a later
     * replacement only affects callbacks that come after it.
     */
    public void setSideMoreListener(SideMoreInterface listener) {
        this.listener = listener;
    }
}
