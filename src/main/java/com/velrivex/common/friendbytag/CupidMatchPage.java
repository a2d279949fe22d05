/*
 * Shows a stack of user cards fetched from the server one page at a time, which the user drags
 * right or left, or taps the like or dislike button for, to send a like or a dislike. Construction
 * lays out the stacked card views and starts a searching animation. It also submits the first
 * fetch to workerPool; results come back to the main thread through mainHandler, which fills the
 * top cards. Slot i of every per-card array and of cupidList matches the i-th child counted down
 * from the top of cardGroup. When a fling ends, the card is dropped and a blank one inserted,
 * currentIndex advances and the verdict is sent; exhausting the batch fetches the next page.
 * pageActive, cleared in onClose, gates UI work posted by background tasks.
 */
package com.velrivex.common.friendbytag;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.communitylib.R;

import com.velrivex.common.chatlist.NotificationDataUtils;
import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CustomGenericDialog;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CupidMatchPage extends BasePage implements View.OnClickListener,View.OnTouchListener{
    /**
     * Page number sent as "page"; it starts at 1 and advances only when loadCupidData accepts a
     * batch, so a failed or empty fetch asks for the same page again.
     */
    private int pageIndex=1;
    private int pageSize=10;
    /**
     * Created on the constructing thread; every background result is posted here, and onClose
     * removes all pending callbacks so none run after the page closes.
     */
    Handler mainHandler=new Handler();
    final int maxCards=10;
    /**
     * The current batch, replaced whole by loadCupidData; entry i is shown on the i-th card from
     * the top, and currentIndex points at the entry on the top card.
     */
    ArrayList<CupidData>cupidList=new ArrayList<CupidData>();
    Context pageContext;
    LinearLayout rootView;
    RelativeLayout cardGroup;
    TextView likeSignView;
    TextView dislikeSignView;
	Mylistener clickListener;
    /**
     * Per-card views filled by bindCardViews; slot 0 belongs to the top card and slots past the
     * batch size stay null.
     */
    TextView[] usernameViews;
    TextView[] cityViews;
    TextView[] signViews;
    RoundedImageView avatarView;
    RoundedImageView matchingBgView;
    RoundedImageView[] avatarViews;
    LinearLayout tagsLayout;
    LinearLayout[] tagLayouts;
    /**
     * Each entry's title, sent as object_id by sendLike and sendDislike.
     */
    String[] objectIds;
    /**
     * Taken from each entry's extra3; the value "1" lets that card be swiped or clicked without
     * the permission check.
     */
    String[] stateFlags;
    String[] extraFlags;
    TextView levelView;
    TextView[] levelViews;
    LinearLayout topCard;
    LinearLayout midCard;
    LinearLayout bottomCard;
    LayoutInflater layoutInflater;
    ImageView sexView;
    ImageView[]sexViews;
    ImageView masterSignView;
    ImageView[]masterSignViews;
    TextView usernameView;
    TextView cityView;
    TextView signView;
    TextView matchListView;
    RelativeLayout.LayoutParams bottomCardParams;
    RelativeLayout.LayoutParams midCardParams;
    RelativeLayout.LayoutParams topCardParams;
    DnImg imageLoader=new DnImg();
    int screenWidth;
    // drag distance beyond which a card is swiped away
    float swipeThreshold;
    /**
     * Index into cupidList of the card now on top; reset to 0 when a batch is bound and
     * incremented only when a fling animation ends.
     */
    int currentIndex=0;
	/**
	 * Resting scaleX of the second card from the top, 0.9706745 after layoutCards; a card promoted
	 * into that slot is set back to this value.
	 */
	float topCardScale;
    /**
     * Resting scaleX of the third card from the top, 0.94134897 after layoutCards, also given to
     * each blank card inserted below.
     */
    float midCardScale;
    private int spareIntA;
    private int spareIntB;
	LinearLayout cardListView;
	LinearLayout topBlankLayout;
	ImageView circleView1;
	ImageView circleView2;
	ImageView dislikeButton;
	ImageView likeButton;
	RelativeLayout matchingLayout;
	RelativeLayout matchSuccessLayout;
    /**
     * Recomputed on every ACTION_DOWN and every like or dislike click from the card's state flag
     * and a permission check.
     */
    boolean canSwipe=true;
    ImageView backView;
	Bitmap placeholderBitmap;
    protected int cardState=0;
    boolean canClickButtons=true;
    /**
     * False from the moment a button starts a fling until animateCardOut finishes, so repeated
     * clicks cannot start a second fling.
     */
    protected boolean cardReady=true;
    ImageView bgView;
    /**
     * When set, onResume starts a fresh fetch and clears it.
     */
    boolean pendingReload=false;
    /**
     * Cleared first in onClose; posted runnables check it before touching views or showing
     * dialogs.
     */
    boolean pageActive=true;
    /**
     * Runs every network call off the main thread; onClose nulls it, and the null checks in the
     * fetch and send methods then skip any later request.
     */
    ExecutorService workerPool=Executors.newFixedThreadPool(11);
	TextView tipsTextView;
	TextView allCircleTextView;
	LinearLayout allCircleTips;
	RoundedImageView dotView1;
	RoundedImageView dotView2;
	RoundedImageView dotView3;
	RoundedImageView dotView4;
	RoundedImageView dotView5;
	RoundedImageView dotView6;
	ImageView newsPointView;


    /**
     * Only updates of type 4 with non-null data toggle the dot; other types are ignored.
     * Registered in initViews and removed in onClose.
     */
    NotificationDataUtils.OnNotificationUpdateListener notificationListener=new NotificationDataUtils.OnNotificationUpdateListener() {
        @Override
        public void onNotificationUpdated(PageDataInfo.NoticCountData newData, int hasNewReplies, int hasNewWants, int updateType) {
            if (updateType==4){
                if (newData!=null){
                    if (newData.showMentionDot){
                        showNewsDot();
                    }else {
                        hideNewsDot();
                    }
                }
            }
        }
    };

    void  showNewsDot(){
        newsPointView.setVisibility(View.VISIBLE);
    }

    void hideNewsDot(){
        newsPointView.setVisibility(View.GONE);
    }


    /**
     * Only this constructor inflates the layout into rootView; initViews then finds every view
     * inside it.
     */
    public CupidMatchPage(Context context) {
        super(context);
        pageContext=context;
        rootView=(LinearLayout) LayoutInflater.from(pageContext).inflate(R.layout.cupid_match, null);
        RelativeLayout.LayoutParams fl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rootView,fl);
        bgView=(ImageView)rootView.findViewById(R.id.match_bgk);
        // Passing true crops the loaded icon to a circle; type 1 asks the loader for the larger
        // 468 size.
        setimagedata(Configure.getIcon(),bgView,true,1);
        initViews();
    }
    
    public CupidMatchPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageContext=context;
        initViews();

    }

    public CupidMatchPage(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        pageContext=context;
        initViews();
    }
    
    /**
     * Order matters here: views must be found before layoutCards and initCardContainers use them,
     * loadingView must exist before startAnimations, and the fetch results arrive later on the
     * main thread, after this method has returned.
     */
    void initViews()
    {
        TongJi.trackEventById(R.integer.遇见_丘比特页);
        clickListener = new Mylistener();
        cardListView=(LinearLayout)rootView.findViewById(R.id.cuipd_match_view);
        matchListView=(TextView)rootView.findViewById(R.id.to_matchlist);
        matchListView.setOnClickListener(clickListener);
        circleView1=(ImageView)rootView.findViewById(R.id.circle01);
        circleView2=(ImageView)rootView.findViewById(R.id.circle02);
        topBlankLayout=(LinearLayout)rootView.findViewById(R.id.topBlankLayout);
        dislikeButton=(ImageView)rootView.findViewById(R.id.without_intersesting);
        dislikeButton.setOnClickListener(clickListener);
        likeButton=(ImageView)rootView.findViewById(R.id.love);
        likeButton.setOnClickListener(clickListener);
        backView=(ImageView)rootView.findViewById(R.id.back);
        backView.setOnClickListener(clickListener);
        tipsTextView=(TextView)rootView.findViewById(R.id.tipsText);
        allCircleTextView=(TextView)rootView.findViewById(R.id.to_all_circle);
        allCircleTextView.setOnClickListener(clickListener);
        allCircleTips=(LinearLayout)rootView.findViewById(R.id.to_all_circle_tips);
        dotView1=(RoundedImageView) rootView.findViewById(R.id.dot1);
        dotView2=(RoundedImageView) rootView.findViewById(R.id.dot2);
        dotView3=(RoundedImageView) rootView.findViewById(R.id.dot3);
        dotView4=(RoundedImageView) rootView.findViewById(R.id.dot4);
        dotView5=(RoundedImageView) rootView.findViewById(R.id.dot5);
        dotView6=(RoundedImageView) rootView.findViewById(R.id.dot6);
        cardGroup=(RelativeLayout)rootView.findViewById(R.id.CardGroup);
        // Needs topBlankLayout and cardGroup already found, and cardGroup must hold at least three
        // child cards.
        layoutCards();

        loadingView=(ImageView) rootView.findViewById(R.id.match_loading);
        matchingBgView=(RoundedImageView) rootView.findViewById(R.id.matching_bgk);
        newsPointView=(ImageView) rootView.findViewById(R.id.cupid_news_point);
        matchSuccessLayout=(RelativeLayout) rootView.findViewById(R.id.match_success);
        matchingLayout=(RelativeLayout) rootView.findViewById(R.id.matching);
        // Sets the touch listener on the current top card and computes swipeThreshold, both of
        // which the touch handling relies on.
        initCardContainers();
        loadCupidData();
        matchingLayout.setVisibility(View.VISIBLE);
        matchSuccessLayout.setVisibility(View.INVISIBLE);
        startAnimations();
        // Seeds the dot from cached counts before the listener registered below starts delivering
        // live updates.
        if (NotificationDataUtils.getInstance().getCachedCountData().showMentionDot){
            showNewsDot();
        }else {
            hideNewsDot();
        }
        NotificationDataUtils.getInstance().addNotificationUpdateListener(notificationListener);
        System.out.println("Configure.getUid()->"+Configure.getUid());
    }


    /**
     * On screens that are not tall, addHeight 50 takes 100 design units off both the blank area
     * and each card: the blank area becomes 460*2-100=820 instead of 920, and each card
     * 880-100=780 high, all 682 wide, passed through Utils.scaleWidthPx.
     */
    private void layoutCards(){
        int addHeight;
        if (!Utils.isTallScreen()){
            addHeight = 50;
        }else {
            addHeight = 0;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.scaleWidthPx(460 * 2 - addHeight * 2));
        topBlankLayout.setLayoutParams(params);
        int chCount = cardGroup.getChildCount();
        bottomCardParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(682),Utils.scaleWidthPx(440 * 2 - addHeight * 2));
        bottomCardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Top margins of 26, 36 and 46 for the top, middle and lower cards push each lower card
        // down, so its edge shows below the one above.
        bottomCardParams.topMargin = Utils.scaleWidthPx(46);
        // the last child is the top card, the one before it the middle card, the rest lie below
        for (int i = 0; i < chCount; i++) {
            // True only for the last two children; with five children, indexes 3 and 4 get the
            // middle and top params and indexes 0 to 2 share bottomCardParams.
            if (i > chCount-3){
                if (i == chCount-2){
                    midCardParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(682),Utils.scaleWidthPx(440 * 2 - addHeight * 2));
                    midCardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    midCardParams.topMargin = Utils.scaleWidthPx(36);
                    cardGroup.getChildAt(i).setLayoutParams(midCardParams);
                    cardGroup.getChildAt(i).setScaleX(0.9706745f);
                }else if (i == chCount-1){
                    topCardParams = new RelativeLayout.LayoutParams(Utils.scaleWidthPx(682),Utils.scaleWidthPx(440 * 2 - addHeight * 2));
                    topCardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    topCardParams.topMargin = Utils.scaleWidthPx(26);
                    cardGroup.getChildAt(i).setLayoutParams(topCardParams);
                }
            }else {
                cardGroup.getChildAt(i).setLayoutParams(bottomCardParams);
                cardGroup.getChildAt(i).setScaleX(0.94134897f);
            }
        }
        // Reads the scales just set back from the second and third children from the top;
        // topCardScale becomes 0.9706745 and midCardScale 0.94134897.
        topCardScale = cardGroup.getChildAt(cardGroup.getChildCount()-2).getScaleX();
        midCardScale = cardGroup.getChildAt(cardGroup.getChildCount()-3).getScaleX();

    }


    /**
     * Rebuilds every per-card array at size ten and, for each batch entry, finds its views inside
     * the child counted i from the top, so slot 0 maps to the top card; it must run after
     * inflateCardContents has added the content views.
     */
    private void bindCardViews() {
    	usernameViews=new TextView[10];
    	masterSignViews=new ImageView[10];
        cityViews=new TextView[10];
        signViews=new TextView[10];
        levelViews=new TextView[10];
        sexViews=new ImageView[10];
        avatarViews=new RoundedImageView[10];
        tagLayouts=new LinearLayout[10];
        objectIds=new String[10];
        stateFlags = new String[10];
        extraFlags = new String[10];
        for (int i = 1; i <= cupidList.size(); i++) {
            usernameViews[i - 1] = (TextView) cardGroup.getChildAt(cardGroup.getChildCount() - i).findViewById(R.id.username);
            masterSignViews[i - 1] = (ImageView) cardGroup.getChildAt(cardGroup.getChildCount() - i).findViewById(R.id.master_sign);
            sexViews[i - 1] = (ImageView) cardGroup.getChildAt(cardGroup.getChildCount() - i).findViewById(R.id.sex);
            cityViews[i - 1] = (TextView) cardGroup.getChildAt(cardGroup.getChildCount() - i).findViewById(R.id.city);
            signViews[i - 1] = (TextView) cardGroup.getChildAt(cardGroup.getChildCount() - i).findViewById(R.id.sign);
            levelViews[i - 1] = (TextView) cardGroup.getChildAt(cardGroup.getChildCount() - i).findViewById(R.id.level);
            avatarViews[i - 1] = (RoundedImageView) cardGroup.getChildAt(cardGroup.getChildCount() - i).findViewById(R.id.myimgscroll);
            avatarViews[i - 1].setCornerRadius(Utils.scaleWidthPx(6));
            avatarViews[i - 1].setScaleType(ImageView.ScaleType.CENTER_CROP);
            tagLayouts[i - 1] = (LinearLayout) cardGroup.getChildAt(cardGroup.getChildCount() - i).findViewById(R.id.tags_layout);
            // Empty strings make an entry with no flag compare unequal to "1" in the swipe
            // permission test.
            stateFlags[i - 1] = new String();
            extraFlags[i - 1] = new String();
        }

	}

    
    /**
     * swipeThreshold is 0.8 times the short screen side over 5 times 2, i.e. 0.32 of it; a 1080 px
     * side gives 345.6 px. Only the top child listens for touches; animateCardOut moves the
     * listener to each new top card.
     */
    private void initCardContainers(){
    	bottomCard=(LinearLayout) cardGroup.findViewById(R.id.bottomcard);
        midCard=(LinearLayout) cardGroup.findViewById(R.id.midcard);
        topCard=(LinearLayout) cardGroup.findViewById(R.id.topcard);
		layoutInflater=LayoutInflater.from(pageContext);
        screenWidth= Utils.getShortSide();
    	swipeThreshold=0.8f*screenWidth/5f*2f;
    	cardGroup.getChildAt(cardGroup.getChildCount()-1).setOnTouchListener(this);
    }
    
	/**
	 * Each call builds new animations and restarts them, which is how the searching screen comes
	 * back whenever a batch runs out. The spinner turns once per 1600 ms at a constant rate.
	 */
	protected void startAnimations() {
        pulseAnimation = new ScaleAnimation(
            0.98f,
            0.85f,
            0.98f,
            0.85f,
            Animation.RELATIVE_TO_SELF,0.5f,
            Animation.RELATIVE_TO_SELF,0.5f);
        pulseAnimation.setDuration(1000);
        pulseAnimation.setRepeatCount(100000);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        loadingRotateAnimation = new RotateAnimation(
                0.0f,
                360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingRotateAnimation.setDuration(1600);
        loadingRotateAnimation.setRepeatCount(100000);
        loadingRotateAnimation.setRepeatMode(Animation.INFINITE);
        loadingRotateAnimation.setInterpolator(new LinearInterpolator());
		loadingView.startAnimation(loadingRotateAnimation);
		AnimationSet set1=new AnimationSet(getContext(), null);
		// Each ripple ring grows to 3.5 times its size while fading to transparent over 3000 ms,
		// then repeats.
		ScaleAnimation animation=new ScaleAnimation(1, 3.5f, 1, 3.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(3000);
		animation.setRepeatCount(Animation.INFINITE);
		set1.addAnimation(animation);
		AlphaAnimation animation2=new AlphaAnimation(1.0f, 0.0f);
		animation2.setDuration(3000);
		animation2.setRepeatCount(Animation.INFINITE);
		set1.addAnimation(animation2);
		circleView1.startAnimation(set1);
		final AnimationSet set2=new AnimationSet(getContext(), null);
		ScaleAnimation animation3=new ScaleAnimation(1, 3.5f, 1, 3.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation3.setDuration(3000);
		animation3.setRepeatCount(Animation.INFINITE);
		set2.addAnimation(animation3);
		AlphaAnimation animation4=new AlphaAnimation(1.0f, 0.0f);
		animation4.setDuration(3000);
		animation4.setRepeatCount(Animation.INFINITE);
		set2.addAnimation(animation4);

		// second ripple starts half a cycle later
		postDelayed(new Runnable() {
			@Override
			public void run() {
				circleView2.startAnimation(set2);
			}
		},1500);

		// The six dots blink with periods from 380 to 600 ms, so they fall out of step with one
		// another.
		AlphaAnimation dotAni1=new AlphaAnimation(0.0f, 1.0f);
		dotAni1.setDuration(600);
		dotAni1.setRepeatCount(AlphaAnimation.INFINITE);
		dotAni1.setRepeatMode(AlphaAnimation.REVERSE);
		dotView1.startAnimation(dotAni1);
		AlphaAnimation dotAni2=new AlphaAnimation(0.0f, 1.0f);
		dotAni2.setDuration(530);
		dotAni2.setRepeatCount(AlphaAnimation.INFINITE);
		dotAni2.setRepeatMode(AlphaAnimation.REVERSE);
		dotView2.startAnimation(dotAni2);
		AlphaAnimation dotAni3=new AlphaAnimation(0.0f, 1.0f);
		dotAni3.setDuration(550);
		dotAni3.setRepeatCount(AlphaAnimation.INFINITE);
		dotAni3.setRepeatMode(AlphaAnimation.REVERSE);
		dotView3.startAnimation(dotAni3);
		AlphaAnimation dotAni4=new AlphaAnimation(0.0f, 1.0f);
		dotAni4.setDuration(500);
		dotAni4.setRepeatCount(AlphaAnimation.INFINITE);
		dotAni4.setRepeatMode(AlphaAnimation.REVERSE);
		dotView4.startAnimation(dotAni4);
		AlphaAnimation dotAni5=new AlphaAnimation(0.0f, 1.0f);
		dotAni5.setDuration(380);
		dotAni5.setRepeatCount(AlphaAnimation.INFINITE);
		dotAni5.setRepeatMode(AlphaAnimation.REVERSE);
		dotView5.startAnimation(dotAni5);
		AlphaAnimation dotAni6=new AlphaAnimation(0.0f, 1.0f);
		dotAni6.setDuration(450);
		dotAni6.setRepeatCount(AlphaAnimation.INFINITE);
		dotAni6.setRepeatMode(AlphaAnimation.REVERSE);
		dotView6.startAnimation(dotAni6);
	}
	
	/**
	 * Fills the slots only when the first entry is marked selected, the same test loadCupidData
	 * uses to accept a batch. Username comes from type, the sex icon from subtitle, the city from
	 * extra2 and the sign text from link. The avatar comes from the first tags entry; stateFlags
	 * and extraFlags come from extra3 and extra4.
	 */
	protected void bindCards() {
		if (cupidList!=null&&cupidList.get(0).isSelected) {
		for (int i = 0; i < cupidList.size(); i++) {
			objectIds[i]=cupidList.get(i).title;
			usernameViews[i].setText(cupidList.get(i).type.toString().trim());
			// A subtitle equal to this marker picks the male icon; any other value, including an
			// empty one, shows the female icon.
			if ("男".equals(cupidList.get(i).subtitle.trim())) {
				sexViews[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.user_male_icon));
			}else {
				sexViews[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.user_female_icon));
			}
			// The master badge shows only when extra5 is exactly "1".
			if ("1".equals(cupidList.get(i).extra5)) {
				masterSignViews[i].setVisibility(View.VISIBLE);
			}else {
				masterSignViews[i].setVisibility(View.GONE);
			}
			if (cupidList.get(i).extra2!=null&&cupidList.get(i).extra2.length()>0) {
				cityViews[i].setText(cupidList.get(i).extra2);
			}else {
				cityViews[i].setVisibility(View.GONE);
			}
            // A null link shows as empty text rather than being skipped.
            String link=cupidList.get(i).link==null?"":cupidList.get(i).link;
			signViews[i].setText(link);
            if (cupidList.get(i).tags!=null&&cupidList.get(i).tags.length>0){

                setimagedata(cupidList.get(i).tags[0],avatarViews[i],false,1);
            }
            stateFlags[i]=cupidList.get(i).extra3;
            extraFlags[i]=cupidList.get(i).extra4;
		}
		addPopularTags(1);
	}
	}
	/**
	 * The fetch has three outcomes. A null result shows a network tip. An accepted batch,
	 * non-empty with its first entry selected, replaces cupidList and shows the cards. Anything
	 * else shows the tip text from the first entry's extra1 and the link to all circles.
	 * Separately, a cupidName of "1" raises a dialog offering to open the avatar upload page.
	 */
	void loadCupidData(){
        if (workerPool!=null) {
            workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    JSONObject params=new JSONObject();
                    System.out.println("Configure.getUid()->" + Configure.getUid());
                    try {
                        params.put("page", pageIndex);
                        params.put("page_size", pageSize);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final PageDataInfo.CupidDatas result = ServiceUtils.fetchCupidUsers(params);
                    if (result == null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pageActive) {
                                    DialogUtils.showTips(pageContext, "当前网络不给力，请稍后再试", 0, 0);
                                }
                            }
                        });
                    } else {
                        // Kept so onResume can show the tips later if they were deferred while the
                        // like flow was open.
                        cupidDatas = result;
                        if ("1".equals(result.cupidName)) {
                            if (pageActive) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomGenericDialog dialog = new CustomGenericDialog(pageContext);
                                        dialog.setTitleAndMessage("", result.cupidAvatar.toString());
                                        dialog.setConfirmButton("上传真实头像", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                IPage iPage = PageLoader.createPage(1280138, pageContext);
                                                iPage.callMethod("setData");
                                                CommunityLayout.instance.openPage(iPage, true);
                                            }
                                        });
                                        dialog.setCancelButton("继续看看", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                                        // Not shown while a like has opened its own page, so the
                                        // two do not stack.
                                        if (!likeInProgress) {
                                            dialog.show();
                                        }
                                    }
                                });
                            }
                        }
                        if (result.cupids != null && !result.cupids.isEmpty() && result.cupids.get(0).isSelected) {
                            cupidList = result.cupids;
                            // The page number advances only here, so the next fetch after an
                            // accepted batch asks for the following page.
                            pageIndex++;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                        if (pageActive) {
                                            matchingLayout.setVisibility(View.GONE);
                                            matchSuccessLayout.setVisibility(View.VISIBLE);
                                            likeButton.setEnabled(true);
                                            dislikeButton.setEnabled(true);
                                            // These three calls must run in this order: content
                                            // views are added to the cards first, bindCardViews
                                            // then finds views inside them, and bindCards fills
                                            // those views with data.
                                            inflateCardContents();
                                            bindCardViews();
                                            bindCards();
                                            // The top card now shows entry 0 of the new batch.
                                            currentIndex = 0;
                                        }

                                }
                            });
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pageActive) {
                                        if (!likeInProgress) {
                                            if (result.cupids != null && !result.cupids.isEmpty()) {
                                                tipsTextView.setText(result.cupids.get(0).extra1.toString());
                                            }
                                            allCircleTips.setVisibility(View.VISIBLE);
                                            matchSuccessLayout.setVisibility(View.GONE);
                                            matchingLayout.setVisibility(View.GONE);
                                        } else {
                                            // Deferred until onResume, when the page opened by the
                                            // like flow has closed.
                                            pendingTipsUpdate =true;
                                        }
                                    }
                                }
                            });
                        }

                    }

                }


            });
        }
	}



    /**
     * Joins the names of at most the first ten tags with commas and no trailing comma; tags A, B
     * and C give "A,B,C", and an empty tag list gives an empty string.
     */
    public String getSameTagName(int index){
        int count=cupidList.get(index).userTags.size();
        if (cupidList.get(index).userTags.size()>10){
            count=10;
        }
        String tagName="";
        for (int i = 0; i < count; i++) {
            if (i<count-1) {
                tagName=tagName+cupidList.get(index).userTags.get(i).tagName+",";
            }else {
                tagName=tagName+cupidList.get(index).userTags.get(i).tagName;
            }
        }
        return tagName;
    }
    /**
     * Acts only when index is 1 and the page is active. For each entry it removes every child of
     * the tag row but the first, hides the row when there are no tags, and inflates at most four
     * tags; an entry with six tags shows the first four.
     */
    private void addPopularTags(int index){
        if (index==1&&pageActive){
            for (int j = 0; j < cupidList.size(); j++) {
                tagLayouts[j].removeViews(1,tagLayouts[j].getChildCount()-1);
                if (cupidList.get(j).userTags.size()<=0){
                    tagLayouts[j].setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < cupidList.get(j).userTags.size(); i++) {
                    if (i<4) {
                        LinearLayout tagLayout = (LinearLayout) LayoutInflater.from(pageContext).inflate(R.layout.cupid_tag_img_text_combo, null);
                        TextView tagView = (TextView) tagLayout.findViewById(R.id.tagtxt);
                        tagView.setClickable(true);
                        tagView.setText(cupidList.get(j).userTags.get(i).tagName);
                        tagLayouts[j].addView(tagLayout);
                    }
                }


            }
        }
    }


    @Override
	public void onClick(View v) {
	}

    /**
     * Runs after animateCardOut has already advanced currentIndex, so currentIndex-1 is the card
     * just swiped away. An index past the end is clamped to size, so with ten entries and
     * currentIndex 11 the id sent is objectIds[9].
     */
    void sendDislike(){
        if (workerPool != null) {
            workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    JSONObject params=new JSONObject();
                    try {
                        if (currentIndex-1>=cupidList.size()){
                            currentIndex=cupidList.size();
                        }
                        params.put("object_id",objectIds[currentIndex-1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String response=ServiceUtils.dislikeCupidUser(params);
                    if (response != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any reply other than "success" is shown to the user as a tip,
                                // and only while the page is still active.
                                if (!"success".equals(response.toString())){
                                    if (pageActive) {
                                        DialogUtils.showTips(pageContext, response.toString(), 1, 0);
                                    }
                                }
                            }
                        });
                        // Tracking runs on the worker thread and only when the server returned a
                        // reply.
                        TongJi.trackEventById(R.integer.遇见_丘比特页_不喜欢按钮_左滑动);
                    }

                }
            });
        }
    }

    /**
     * Like sendDislike, it sends the id at currentIndex-1, the card just swiped away, clamping the
     * index first so it stays inside the batch.
     */
    void sendLike(){
        if (workerPool != null) {
            workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    JSONObject params=new JSONObject();
                    try {
                        if (swipeCommitted){
                            if (currentIndex-1>=cupidList.size()){
                                currentIndex=cupidList.size();
                            }
                            params.put("object_id",objectIds[currentIndex-1]);
                        }else{
                            if (currentIndex>=cupidList.size()){
                                currentIndex=cupidList.size();
                            }
                            params.put("object_id",objectIds[currentIndex-1]);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final CupidData.cupidstate cupidstate=ServiceUtils.submitCupidLike(params);
                    if (cupidstate!=null) {

                        // A stateDesc of "1" raises the same avatar upload dialog as the fetch,
                        // with its text taken from stateLink.
                        if ("1".equals(cupidstate.stateDesc)) {
                            if (pageActive) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomGenericDialog dialog = new CustomGenericDialog(pageContext);
                                        dialog.setTitleAndMessage("", cupidstate.stateLink.toString());
                                        dialog.setConfirmButton("上传真实头像", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                IPage iPage = PageLoader.createPage(1280138, pageContext);
                                                iPage.callMethod("setData");
                                                CommunityLayout.instance.openPage(iPage, true);
                                            }
                                        });
                                        dialog.setCancelButton("继续看看", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            }
                        }
                        TongJi.trackEventById(R.integer.遇见_丘比特页_喜欢按钮_右滑动);
                    }


                }
            });
        }
    }

	ImageView loadingView;

    PageDataInfo.CupidDatas cupidDatas=null;

    /**
     * pageActive is cleared first, so tasks that finish later skip their UI work. Avatar bitmaps
     * are released and pending handler callbacks dropped. shutdownNow interrupts running fetches,
     * and nulling the pool makes later submits no-ops.
     */
    @Override
    public void onClose() {
        pageActive = false;
        for (int i = 0; i < cupidList.size(); i++) {
            if (avatarViews[i]!=null) {
                avatarViews[i].setImageBitmap(null);
            }
        }

        if (mainHandler!=null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
        imageLoader.shutdownExecutors();
        NotificationDataUtils.getInstance().removeNotificationUpdateListener(notificationListener);
        if (workerPool!=null) {
			workerPool.shutdown();
			workerPool.shutdownNow();
			workerPool=null;
		}
        pageContext=null;
        super.onClose();
    }

    /**
     * False while a card is flying out or springing back; an ACTION_DOWN during that time is not
     * taken as the start of a drag.
     */
    boolean touchEnabled=true;

    /**
     * A null url is ignored. Type 1 requests 468 and any other type 150. A loaded bitmap is
     * applied only when its tag equals the requested url, so a callback for some other image does
     * not overwrite this view.
     */
    public void setimagedata(final String url, final ImageView view, final boolean isCircle, final int type){
		if (url!= null) {
            imageLoader.load(url, type == 1 ? 468 : 150, new DnImg.OnDnImgListener() {
	            @Override
	            public void onProgress(String tag, int progress, int max) {

	            }

	            @Override
	            public void onLoaded(String tag, String path, Bitmap bitmap) {
	                if (url.equals(tag)) {
	                    if (isCircle) {
		                    Bitmap roundcornerBitmap = BitmapUtil.toCircle(bitmap);
		                    view.setImageBitmap(roundcornerBitmap);
		                } else {

	                        view.setImageBitmap(bitmap);

		                }
	                }
	            }
	        });
        }
	}
    Animation pulseAnimation;
    Animation loadingRotateAnimation;
    float downRawX;
    float downRawY;
    float moveRawX;
    float moveRawY;
    /**
     * Finger displacement from the down point in raw screen pixels.
     */
    float dragDx;
    float dragDy;
    /**
     * Displacement divided by swipeThreshold; with a 345.6 px threshold, a 172.8 px drag gives 0.5
     * and reaching the threshold gives 1.
     */
    float dragRatioX;
    float dragRatioY;
    float tiltX;
    float tiltY;
    float spareFloatA;
    /**
     * Largest upward shift, in pixels, of the cards behind the top one during a drag; both are set
     * to 15 on each move.
     */
    float topCardOffset;
    float midCardOffset;
    float spareFloatB;
    /**
     * Set when a drag ends past the threshold; sendLike checks it before choosing which index
     * clamp to apply.
     */
    boolean swipeCommitted;

    float swipeOffset;
    boolean hasMoved = false;

    /**
     * Set when the no-batch tips arrive while the like flow is open; onResume shows the tips and
     * clears it.
     */
    boolean pendingTipsUpdate;

	/**
	 * A down event checks the card's state flag and permission, a move drags the top card and
	 * enlarges the ones behind it, and an up event either opens the user's page, springs the card
	 * back or flings it off. Returning true consumes the whole gesture.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
        TextView dislikeSignView=(TextView) cardGroup.getChildAt(cardGroup.getChildCount() - 1).findViewById(R.id.dislike_sign);
		TextView likeSignView=(TextView) cardGroup.getChildAt(cardGroup.getChildCount() - 1).findViewById(R.id.like_sign);
		switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                dragDx = 0;
                dragDy = 0;
                hasMoved=false;
                // Past the end of the batch the check uses the last entry; with ten entries and
                // currentIndex 10 it reads slot 9.
                if ("1".equals(stateFlags[currentIndex>=cupidList.size()?cupidList.size()-1:currentIndex])){
                    canSwipe = true;
                }else if (ViewOnClickAction.checkPermission(R.integer.遇见_丘比特页_喜欢按钮_右滑动)){
                    canSwipe = true;
                }else {
                    canSwipe=false;
                }
                if (canSwipe){
                    if (touchEnabled) {
                        downRawX = motionEvent.getRawX();
                        downRawY = motionEvent.getRawY();
                        dragRatioX = 0.0f;
                        dragRatioY = 0.0f;
                    }else {
                        // hasMoved was just reset, so this returns false and the down event is
                        // reported unhandled while a card is still animating.
                        return hasMoved;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (canSwipe) {
                    // The card counts as moved once its x position lies beyond one tenth of the
                    // threshold on either side.
                    if (view.getX() <= -0.1 * swipeThreshold || view.getX() >= 0.1 * swipeThreshold) {
                        hasMoved = true;
                    }
                    moveRawX = motionEvent.getRawX();
                    moveRawY = motionEvent.getRawY();
                    dragDx = moveRawX - downRawX;
                    dragDy = moveRawY - downRawY;
                    dragRatioX = dragDx / swipeThreshold;
                    dragRatioY = dragDy / swipeThreshold;
                    tiltX = 100 * dragRatioX * 1.5f;
                    tiltY = 100 * dragRatioY * 1.5f;
                    // The tilt is 3 degrees per unit of horizontal ratio with a dead zone of
                    // ±0.68: a ratio of 0.2 gives 0.6 and stays flat, while 0.5 gives 1.5 degrees.
                    float totalDis = (3 * dragRatioX);
                    if (totalDis < 0.68f && totalDis > -0.68f) {
                        totalDis = 0;
                    }
                    Log.i("rotation","rotation:"+totalDis);
                    cardGroup.getChildAt(cardGroup.getChildCount() - 1).setRotation(totalDis);
                    cardGroup.getChildAt(cardGroup.getChildCount() - 1).setTranslationX(dragDx);
                    cardGroup.getChildAt(cardGroup.getChildCount() - 1).setTranslationY(dragDy);
                    topCardOffset = 15;
                    midCardOffset = 15;
                    // the cards behind grow and rise as the top card is dragged
                    if (Math.abs(dragRatioX) > Math.abs(dragRatioY)) {
                        // The second card grows by 0.2 scale per unit of ratio up to 1 and rises
                        // up to 15 px. At ratio 0.5: 0.9706745+0.1 is capped at 1 and it rises 7.5
                        // px. The third card grows toward topCardScale but not beyond it.
                        cardGroup.getChildAt(cardGroup.getChildCount() - 2).setScaleX(topCardScale + Math.abs(dragRatioX) * 0.2f >= 1 ? 1 : topCardScale + Math.abs(dragRatioX) * 0.2f);
                        cardGroup.getChildAt(cardGroup.getChildCount() - 2).setTranslationY(Math.abs(topCardOffset * dragRatioX) >= topCardOffset ? -topCardOffset : -Math.abs(topCardOffset * dragRatioX));
                        cardGroup.getChildAt(cardGroup.getChildCount() - 3).setScaleX(midCardScale + Math.abs(dragRatioX) * 0.2f >= topCardScale ? topCardScale : midCardScale + Math.abs(dragRatioX) * 0.2f);
                        cardGroup.getChildAt(cardGroup.getChildCount() - 3).setTranslationY(Math.abs(midCardOffset * dragRatioX) >= midCardOffset ? -midCardOffset : -Math.abs(midCardOffset * dragRatioX));
                        // A horizontal drag passes dx; a vertical one passes dy but still the
                        // horizontal ratio, which decides which button reacts.
                        updateSwipeHints(dragRatioX,dragDx,true);
                    } else {
                        cardGroup.getChildAt(cardGroup.getChildCount() - 2).setScaleX(topCardScale + Math.abs(dragRatioY) * 0.2f >= 1 ? 1 : topCardScale + Math.abs(dragRatioY) * 0.2f);
                        cardGroup.getChildAt(cardGroup.getChildCount() - 2).setTranslationY(Math.abs(topCardOffset * dragRatioY) >= topCardOffset ? -topCardOffset : -Math.abs(topCardOffset * dragRatioY));
                        cardGroup.getChildAt(cardGroup.getChildCount() - 3).setScaleX(midCardScale + Math.abs(dragRatioY) * 0.2f >= topCardScale ? topCardScale : midCardScale + Math.abs(dragRatioY) * 0.2f);
                        cardGroup.getChildAt(cardGroup.getChildCount() - 3).setTranslationY(Math.abs(midCardOffset * dragRatioY) >= midCardOffset ? -midCardOffset : -Math.abs(midCardOffset * dragRatioY));
                        updateSwipeHints(dragRatioX,dragDy,false);

                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (canSwipe) {
                    Log.i("cupid", "ACTION_UP");
                    // Button scales and drawables return to normal 200 ms after any release,
                    // whatever the outcome of the drag.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likeButton.setScaleX(1f);
                            likeButton.setScaleY(1f);
                            dislikeButton.setScaleX(1f);
                            dislikeButton.setScaleY(1f);
                            likeButton.setBackgroundResource(R.drawable.cupid_like_img_selector);
                            dislikeButton.setBackgroundResource(R.drawable.cupid_dislike_img_selector);
                        }
                    }, 200);
                    // The card stays if |dx| is below the threshold and |dy| below half of it.
                    // With 345.6 px, dx 200 and dy 100 spring back, while dy -180 leaves. A
                    // leaving card flies in the direction of dx's sign only, so a vertical fling
                    // with dx at or below zero counts as a dislike.
                    if (dragDx > -swipeThreshold && dragDx < swipeThreshold && dragDy > -0.5f * swipeThreshold && dragDy < 0.5f * swipeThreshold) {
                        // not dragged at all: treat as a tap and open the user's page
                        if (dragRatioX == 0.0f && dragRatioY == 0.0f) {
                            // Opens the personal page of the top card's user, passing its title,
                            // only if the permission check passes.
                            if (ViewOnClickAction.checkPermission(R.integer.心过列表_点击进入个人空间)) {
                                IPage newPage = PageLoader.createPage(1280175, pageContext);
                                newPage.callMethod("setData", cupidList.get(currentIndex).title);
                                CommunityLayout.instance.openPage(newPage, 1);
                            }
                        } else {
                            // Touch stays disabled until the spring-back animation ends.
                            touchEnabled = false;
                            cardGroup.getChildAt(cardGroup.getChildCount() - 1).setRotation(0);
                            restoreCardPosition(cardGroup.getChildAt(cardGroup.getChildCount() - 1),
                                    cardGroup.getChildAt(cardGroup.getChildCount() - 2),
                                    cardGroup.getChildAt(cardGroup.getChildCount() - 3));
                        }
                    } else {
                        hasMoved = true;
                        swipeCommitted = true;
                        // Makes the fourth card from the top visible before the stack shifts up.
                        setviewvisiable(true);
                        touchEnabled = false;
                        cardReady = false;
                        if (dragDx > 0) {
                            animateCardOut(view, 1f);
                            // currentIndex still points at the swiped card here, since it advances
                            // only when the fling ends. An endTime of "1" starts the like flow;
                            // "0" and any other value do nothing more.
                            if (!"0".equals(cupidList.get(currentIndex).endTime)){
                                if ("1".equals(cupidList.get(currentIndex).endTime)){
                                    // Holds back the fetch dialog and the tips until onResume
                                    // clears the flag.
                                    likeInProgress =true;
                                    ((Vibrator) pageContext.getSystemService("vibrator")).vibrate(400);
                                    // The opened page gets a follow flag (startTime "follow"), the
                                    // user's title, the first tag or null, placeholderBitmap and
                                    // the type.
                                    boolean follow = ("follow").equals(cupidList.get(currentIndex).startTime);
                                    IPage page= PageLoader.createPage(1280311, pageContext);
                                    CommunityLayout.instance.openPage(page);
                                    page.callMethod("setdata",follow,cupidList.get(currentIndex).title,cupidList.get(currentIndex).tags!=null&&cupidList.get(currentIndex).tags.length>0?cupidList.get(currentIndex).tags[0]:null,placeholderBitmap,cupidList.get(currentIndex).type);
                                }
                            }
                        } else {
                            animateCardOut(view, -1f);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Log.i("ACTION_CANCEL", "ACTION_CANCEL");
                break;
            }
        }
		return true;
	}

    /**
     * The button on the drag side grows 8% per unit of ratio: ratio 0.5 gives the like button
     * 1.04, ratio -1 gives the dislike button 1.08. A horizontal drag switches to the pressed
     * drawable at the full threshold, a vertical one at half of it. Drawables stay switched until
     * the delayed reset after ACTION_UP.
     */
    private void updateSwipeHints(float ratio, float offset, boolean isHorizontal){
        if (ratio>0){
            likeButton.setScaleX((float)(1 + ratio*0.08));
            likeButton.setScaleY((float)(1 + ratio*0.08));
            dislikeButton.setScaleX(1);
            dislikeButton.setScaleY(1);
        }else {
            likeButton.setScaleX(1);
            likeButton.setScaleY(1);
            dislikeButton.setScaleX((float)(1 + ratio*-1*0.08));
            dislikeButton.setScaleY((float)(1 + ratio*-1*0.08));
        }
        if (isHorizontal){
            if ((offset < -swipeThreshold || offset == -swipeThreshold)) {
                likeButton.setBackgroundResource(R.drawable.cupid_like_img_selector);
                dislikeButton.setBackgroundResource(R.drawable.dislike_clik);
            }else if ((offset > swipeThreshold || offset == swipeThreshold)) {
                likeButton.setBackgroundResource(R.drawable.like_clik);
                dislikeButton.setBackgroundResource(R.drawable.cupid_dislike_img_selector);
            }
        }else {
            if (ratio < 0 && Math.abs(offset)>=swipeThreshold*0.5f) {
                likeButton.setBackgroundResource(R.drawable.cupid_like_img_selector);
                dislikeButton.setBackgroundResource(R.drawable.dislike_clik);
            }else if (ratio > 0 && Math.abs(offset)>=swipeThreshold*0.5f) {
                likeButton.setBackgroundResource(R.drawable.like_clik);
                dislikeButton.setBackgroundResource(R.drawable.cupid_dislike_img_selector);
            }
        }

    }

    /**
     * Slides the view from its current offset to one screen width right (direction 1, like) or
     * left (direction -1, dislike) over 300 ms. All stack bookkeeping and the server call wait for
     * the end of the animation.
     */
    private void animateCardOut(final View view, final float direction) {
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), Utils.sScreenW * direction);
        fadeOutAnim.setDuration(300);
        fadeOutAnim.start();
        fadeOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                touchEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // drop the swiped card, move the others up and add a fresh card at the bottom
                cardGroup.removeView(view);
                // The new top card takes over the touch listener and the top layout; the cards
                // below return to their resting scales with no vertical shift.
                cardGroup.getChildAt(cardGroup.getChildCount() - 1).setOnTouchListener(CupidMatchPage.this);
                cardGroup.getChildAt(cardGroup.getChildCount() - 1).setLayoutParams(topCardParams);
                cardGroup.getChildAt(cardGroup.getChildCount() - 2).setLayoutParams(midCardParams);
                cardGroup.getChildAt(cardGroup.getChildCount() - 1).setScaleX(1.0f);
                cardGroup.getChildAt(cardGroup.getChildCount() - 1).setTranslationY(0);
                cardGroup.getChildAt(cardGroup.getChildCount() - 2).setScaleX(topCardScale);
                cardGroup.getChildAt(cardGroup.getChildCount() - 2).setTranslationY(0);
                cardGroup.getChildAt(cardGroup.getChildCount() - 3).setScaleX(midCardScale);
                cardGroup.getChildAt(cardGroup.getChildCount() - 3).setTranslationY(0);
                LinearLayout card = (LinearLayout) layoutInflater.inflate(R.layout.newcard, null);
                card.setScaleX(midCardScale);
                // The blank card goes in at index 1, leaving child 0 at the very bottom, so the
                // number of children never changes between flings.
                cardGroup.addView(card, 1, bottomCardParams);
                cardReady = true;
                touchEnabled = true;
                // Advanced before the verdict is sent, which is why sendLike and sendDislike read
                // currentIndex-1.
                currentIndex++;
                // Re-enables the opposite button, which the click handler disabled when it started
                // the fling.
                if (direction > 0) {
                    dislikeButton.setEnabled(true);
                    sendLike();
                } else {
                    likeButton.setEnabled(true);
                    sendDislike();
                }
                // After the last card of the batch both buttons lock until the next batch is
                // bound, and the searching screen comes back.
                if (currentIndex >= cupidList.size()) {
                    likeButton.setEnabled(false);
                    dislikeButton.setEnabled(false);
                    loadCupidData();
                    matchingLayout.setVisibility(View.VISIBLE);
                    matchSuccessLayout.setVisibility(View.INVISIBLE);
                    startAnimations();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }



    /**
     * Toggles the fourth child from the top, so cardGroup must hold at least four children.
     */
    private void setviewvisiable(boolean IsVisiable){
        if (IsVisiable) {
            cardGroup.getChildAt(cardGroup.getChildCount() - 4).setVisibility(View.VISIBLE);
        } else {
            cardGroup.getChildAt(cardGroup.getChildCount() - 4).setVisibility(View.GONE);
        }
    }


    /**
     * The top card overshoots to minus 0.4 of its offset and then settles at zero: dx 200 goes to
     * -80 and then 0. The duration is 300 ms plus 1500 times the larger ratio, so a ratio of 0.4
     * takes 900 ms. Touch is re-enabled when it ends.
     */
    private void restoreCardPosition(View child, View second,View third) {
        float lvalDx = child.getTranslationX();
        float lvalDy = child.getTranslationY();
        ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(child, "translationX",
                lvalDx, lvalDx*-1*0.4f, 0);
        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(child, "translationY",
                lvalDy, lvalDy*-1*0.4f, 0);
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(child, "rotation", child.getRotation(), 0);
        AnimatorSet restoreAnimSet = new AnimatorSet();
        restoreAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
        restoreAnimSet.play(translateXAnim)
                .with(translateYAnim)
                .with(rotationAnim);
        if (Math.abs(dragRatioX) > Math.abs(dragRatioY)) {
            restoreAnimSet.setDuration(300 + (int) Math.abs(1500 * dragRatioX));
        }else {
            restoreAnimSet.setDuration(300 + (int) Math.abs(1500 * dragRatioY));
        }
        restoreAnimSet.start();
        restoreAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                touchEnabled = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The cards behind ease back to their resting scales with no vertical shift in 300 ms,
        // linearly, at the same time as the top card returns.
        ObjectAnimator secondCardTranslationAnim = ObjectAnimator.ofFloat(second, "translationY",
                second.getTranslationY(), 0);
        ObjectAnimator secondCardScaleAnim = ObjectAnimator.ofFloat(second, "scaleX",
                second.getScaleX(), topCardScale);
        AnimatorSet secondReturnSet = new AnimatorSet();
        secondReturnSet.setInterpolator(new LinearInterpolator());
        secondReturnSet.play(secondCardTranslationAnim)
                .with(secondCardScaleAnim);
        secondReturnSet.setDuration(300);
        secondReturnSet.start();


        ObjectAnimator thirdCardTranslationAnim = ObjectAnimator.ofFloat(third, "translationY",
                third.getTranslationY(), 0);
        ObjectAnimator thirdCardScaleAnim = ObjectAnimator.ofFloat(third, "scaleX",
                third.getScaleX(), midCardScale);
        AnimatorSet thirdReturnSet = new AnimatorSet();
        thirdReturnSet.setInterpolator(new LinearInterpolator());
        thirdReturnSet.play(thirdCardTranslationAnim)
                .with(thirdCardScaleAnim);
        thirdReturnSet.setDuration(300);
        thirdReturnSet.start();
    }

    /**
     * Adds one cupid_card_content view per batch entry to the child counted i from the top, so the
     * top card gets entry 0. The like and dislike signs start fully transparent, and the view
     * fields end up holding the last card's views.
     */
    private void inflateCardContents(){
		for (int i = 1; i <= cupidList.size(); i++) {
        LinearLayout cardContentView = (LinearLayout) layoutInflater.inflate(R.layout.cupid_card_content, null);
        tagsLayout = (LinearLayout) cardContentView.findViewById(R.id.tags_layout);
		avatarView=(RoundedImageView)cardContentView.findViewById(R.id.myimgscroll);
            avatarView.setCornerRadius(Utils.scaleWidthPx(6));
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		levelView=(TextView)cardContentView.findViewById(R.id.level);
        dislikeSignView=(TextView) cardContentView.findViewById(R.id.dislike_sign);
        likeSignView=(TextView) cardContentView.findViewById(R.id.like_sign);
        dislikeSignView.setAlpha(0.0f);
        likeSignView.setAlpha(0.0f);
		sexView=(ImageView)cardContentView.findViewById(R.id.sex);
		masterSignView=(ImageView)cardContentView.findViewById(R.id.master_sign);
		usernameView=(TextView)cardContentView.findViewById(R.id.username);
		cityView=(TextView)cardContentView.findViewById(R.id.city);
		signView=(TextView)cardContentView.findViewById(R.id.sign);
		LinearLayout cardView= (LinearLayout) cardGroup.getChildAt(cardGroup.getChildCount()-i);
		cardView.addView(cardContentView);
		}
	}

    /**
     * Clears the like-flow flag, then shows any tips that arrived while it was set; cupidDatas is
     * set whenever pendingTipsUpdate is, since that flag follows a non-null result.
     */
    @Override
    public void onResume() {
        Log.i("cupid", "onResume");
        if (pendingReload) {
            pendingReload = false;
            loadCupidData();
        }
        likeInProgress =false;
        if (pendingTipsUpdate){
            pendingTipsUpdate=false;
            if (cupidDatas.cupids != null && !cupidDatas.cupids.isEmpty()) {
                tipsTextView.setText(cupidDatas.cupids.get(0).extra1.toString());
            }
            allCircleTips.setVisibility(View.VISIBLE);
            matchSuccessLayout.setVisibility(View.GONE);
            matchingLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public boolean onBack(){
        return super.onBack();
    }

    boolean likeInProgress=false;
    /**
     * Handles the page's buttons; the page's own onClick is empty, so only these views respond to
     * clicks.
     */
    class Mylistener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id=v.getId();
            if (id==R.id.to_matchlist) {
                if (ViewOnClickAction.checkPermission(R.integer.进入心过页按钮)) {
                    IPage iPage= PageLoader.createPage(1280214, pageContext);
                    CommunityLayout.instance.openPage(iPage,true);
                }
            }else if (id==R.id.back) {
                CommunityLayout.instance.closePage(CupidMatchPage.this);
            }else if (id==R.id.without_intersesting){
                // Same permission rule as ACTION_DOWN: the card's state flag "1" or the permission
                // check lets the button act.
                if ("1".equals(stateFlags[currentIndex>=cupidList.size()?cupidList.size()-1:currentIndex])){
                    canSwipe = true;
                }else if (ViewOnClickAction.checkPermission(R.integer.遇见_丘比特页_喜欢按钮_右滑动)){
                    canSwipe = true;
                }else {
                    canSwipe=false;
                }
                if (canSwipe) {
                    setviewvisiable(true);
                    if (cardReady) {
                        // Acts only when no fling is running and cards are left in the batch;
                        // animateCardOut later re-enables the like button and sends the dislike.
                        if (currentIndex < cupidList.size()) {
                            cardReady = false;
                            likeButton.setEnabled(false);
                            canClickButtons = true;
                            cardState = 0;
                            swipeOffset = 0;
                            animateCardOut(cardGroup.getChildAt(cardGroup.getChildCount() - 1), -1f);
                        }
                    }
                }
            }else if (id==R.id.love){
                if ("1".equals(stateFlags[currentIndex>=cupidList.size()?cupidList.size()-1:currentIndex])){
                    canSwipe = true;
                }else if (ViewOnClickAction.checkPermission(R.integer.遇见_丘比特页_喜欢按钮_右滑动)){
                    canSwipe = true;
                }else {
                    canSwipe=false;
                }
                if (canSwipe) {
                    setviewvisiable(true);
                    if (cardReady) {
                        // The like path matches the swipe path, except that only an endTime of
                        // exactly "1" starts the like flow; currentIndex still names the card
                        // being flung.
                        if (currentIndex < cupidList.size()) {
                            cardReady = false;
                            dislikeButton.setEnabled(false);
                            canClickButtons = true;
                            animateCardOut(cardGroup.getChildAt(cardGroup.getChildCount() - 1), 1f);
                            if ("1".equals(cupidList.get(currentIndex).endTime)){
                                likeInProgress=true;
                                ((Vibrator) pageContext.getSystemService("vibrator")).vibrate(400);
                                boolean follow = ("follow").equals(cupidList.get(currentIndex).startTime);
                                IPage page= PageLoader.createPage(1280311, pageContext);
                                CommunityLayout.instance.openPage(page);
                                page.callMethod("setdata",follow,cupidList.get(currentIndex).title,cupidList.get(currentIndex).tags!=null&&cupidList.get(currentIndex).tags.length>0?cupidList.get(currentIndex).tags[0]:null,placeholderBitmap,cupidList.get(currentIndex).type);
                            }
                        }
                    }
                }
            }else if (id==R.id.to_all_circle){
                IPage page= PageLoader.createPage(1280312, pageContext);
                CommunityLayout.instance.openPage(page,true);
            }
        }

    }
}
