/*
 * Builds and runs a settings screen: a vertical list of tappable rows (home settings, account,
 * message, privacy, cache, feedback, about, share, logout) separated by indented divider strips.
 * The constructor path is loadPids, which builds every view in buildLayout, then attaches click
 * handlers in bindListeners, so the views must exist before any listener is set.
 * applyCommunityMode runs at the end of the build and, when Community.appType is not 1, hides most
 * rows and turns the title bar into a community variant. setData stores the share data and
 * measures three cache folders on a worker thread, posting the formatted total back to the
 * cacheSize label. The cache row opens a confirm popup that starts ClearCacheTask, which deletes
 * those same three folders and resets the label to "0".
 */
package com.velrivex.common.mypage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.FileUtils;
import com.velrivex.common.share.ShareCore;
import com.velrivex.common.statistics.CircleShenCeStat;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;

public class SettingPage extends BasePage{

    /**
     * Aliases for the layout size constants; they are also passed to RelativeLayout.LayoutParams,
     * which works because both classes inherit the same values from ViewGroup.LayoutParams.
     */
    private static final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Share payload supplied by setData; the share row does nothing while it is null, and every
     * share callback reads its nested channel fields.
     */
    private MyInfo myInfo;
    private TitleBarView titleBar;
    private LinearLayout messageLayout;
    private LinearLayout privacyLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout accountLayout;
    private LinearLayout aboutLayout;
    private LinearLayout shareLayout;
    private LinearLayout logoutLayout;
    private LinearLayout homeLayout;
    private LinearLayout cacheLayout;
    /**
     * Obtained from ShareCore.getInstance when the share row is tapped, then reused by every share
     * callback and by setShareListener, so it is null until the first share tap.
     */
    private ShareCore shareCore;
    private LinearLayout contentLayout;
    private TextView accountText;
    private TextView messageText;
    private TextView privacyText;
    private TextView feedbackText;
    private TextView aboutText;
    private TextView shareText;
    private TextView logoutText;
    private ImageView accountArrow;
    private ImageView messageArrow;
    private ImageView privacyArrow;
    private ImageView feedbackArrow;
    private ImageView aboutArrow;
    private ImageView shareArrow;
    private ImageView cacheArrow;
    /**
     * Modal progress spinner shown while ClearCacheTask runs; it is created non-cancelable, so
     * only onClearFinished closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Each divider is a 1-pixel white strip holding an indented line view, placed between two rows
     * of the same group.
     */
    private LinearLayout messageDivider;
    private LinearLayout feedbackDivider;
    private LinearLayout aboutDivider;
    private TextView messageDividerLine;
    private TextView feedbackDividerLine;
    private TextView accountDividerLine;
    private TextView aboutDividerLine;
    private LinearLayout spareLayoutA;
    private LinearLayout spareLayoutB;
    private LinearLayout spareLayoutC;
    private TextView cacheLabel;
    /**
     * Right-aligned label in the cache row, written both by setData's size scan and by
     * ClearCacheTask when it finishes.
     */
    private TextView cacheSize;

    private boolean loaded = true;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * page; setData posts UI updates through it from its worker thread.
     */
    private Handler handler = new Handler();
    private LinearLayout accountDivider;

    /**
     * All three constructors pass their arguments to BasePage and then run the same build sequence
     * in loadPids.
     */
    public SettingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public SettingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPids(context);
    }

    public SettingPage(Context context) {
        super(context);
        loadPids(context);
    }

    /**
     * Stores the share data, then starts a plain thread so the directory walks stay off the UI
     * thread. Calling it again starts another scan; whichever finishes last sets the label.
     */
    public void setData(MyInfo myInfo) {
        this.myInfo = myInfo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Adds up the image cache, video cache and no-media folders, the same three paths
                // ClearCacheTask deletes, so the shown size matches what a clear removes.
                long size = 0;
                // image cache
                File f = new File(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir);
                size += FileUtils.getDirectorySize(f);
                // video cache
                f = new File(Utils.getExternalStoragePath() + Constant.localPageVideoCacheDir);
                size += FileUtils.getDirectorySize(f);
                f = new File(Utils.getExternalStoragePath() + Constant.videoNoMediaDir);
                size += FileUtils.getDirectorySize(f);
                // The byte total is turned into display text here, on the worker thread, so the
                // posted runnable only has to set the text.
                final String sizeText = FileUtils.formatSize(size);

                // A view may only be changed on the thread that created it, so the text is handed
                // back through the handler instead of being set here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cacheSize.setText(sizeText);
                    }
                });
            }
        }).start();
    }

    /**
     * Order matters: bindListeners attaches handlers to fields that buildLayout creates, so
     * calling them the other way round would fail on null views.
     */
    private void loadPids(Context context) {
        // Light grey page background; it shows in the margins between row groups, while the rows
        // themselves use white selector backgrounds.
        setBackgroundColor(0xfff5f5f5);
        buildLayout(context);
        bindListeners(context);
    }

    private void buildLayout(Context context) {
        // Built once and reused for every cache clear; setCancelable(false) stops the back key
        // from closing it while deletion runs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍后...");
        progressDialog.setCancelable(false);
        // content layout
        contentLayout = new LinearLayout(context);
        // The outer column uses RelativeLayout params, while each row inside it uses LinearLayout
        // params because the column is a LinearLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // title bar
        titleBar = new TitleBarView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The 20dp bottom margin under the title separates it from the first row group.
        layoutParams.bottomMargin = Utils.scaleDp(20);
        titleBar.setTitle("设置");
        contentLayout.addView(titleBar, layoutParams);


        //首页设置页
        homeLayout = new LinearLayout(context);
        // Every row has a fixed height of 88 scaled units; CENTER_VERTICAL then centres the label
        // and arrow inside it.
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        homeLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        homeLayout.setGravity(Gravity.CENTER_VERTICAL);
        homeLayout.setLayoutParams(layoutParams);
        homeLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(homeLayout);

        TextView tvHome = new TextView(context);
        tvHome.setPadding(Utils.scaleDp(30),0,0,0);
        // Width 0 with weight 1 makes the label take all the width the arrow leaves over, pushing
        // the arrow to the right edge.
        layoutParams = new LinearLayout.LayoutParams(0,WRAP_CONTENT);
        layoutParams.weight = 1;
        tvHome.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        tvHome.setTextColor(0xff333333);
        tvHome.setGravity(Gravity.START);
        tvHome.setText("首页设置");
        tvHome.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        homeLayout.addView(tvHome,layoutParams);

        ImageView ivHome = new ImageView(context);
        // The arrow keeps its natural size, and its 30-unit right margin mirrors the label's
        // 30-unit left padding.
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        layoutParams.rightMargin = Utils.scaleDp(30);
        ivHome.setImageResource(R.drawable.mypage_right_icon);
        homeLayout.addView(ivHome,layoutParams);


        // account layout
        accountLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        // The top margin starts a new visual group, so a grey gap appears between the home row and
        // the account row.
        layoutParams.topMargin = Utils.scaleDp(20);
        accountLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        accountLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountLayout.setLayoutParams(layoutParams);
        accountLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(accountLayout);

        accountText = new TextView(context);
        accountText.setPadding(Utils.scaleDp(30),0,0,0);
        layoutParams = new LinearLayout.LayoutParams(0,WRAP_CONTENT);
        layoutParams.weight = 1;
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        accountText.setTextColor(0xff333333);
        accountText.setGravity(Gravity.START);
        accountText.setText("账号管理");
        accountText.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        accountLayout.addView(accountText, layoutParams);

        accountArrow = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.rightMargin = Utils.scaleDp(30);
        accountArrow.setImageResource(R.drawable.mypage_right_icon);
        accountLayout.addView(accountArrow, layoutParams);

        //分割线
        spareLayoutA = new LinearLayout(context);
        // A 1-pixel strip with a white background; the inner line is indented by 30 units, so the
        // first 30 units of the strip stay white instead of showing the grey page behind it.
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT,1);
        spareLayoutA.setBackgroundColor(0xffffffff);
        spareLayoutA.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(spareLayoutA,layoutParams);

        accountDividerLine = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT,1);
        // Same 30-unit inset as the row label padding, so the line starts under the text, not at
        // the screen edge.
        layoutParams.leftMargin = Utils.scaleDp(30);
        accountDividerLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        spareLayoutA.addView(accountDividerLine, layoutParams);


        // message layout
        messageLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        messageLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        messageLayout.setGravity(Gravity.CENTER_VERTICAL);
        messageLayout.setLayoutParams(layoutParams);
        messageLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(messageLayout);

        messageText = new TextView(context);
        messageText.setPadding(Utils.scaleDp(30),0,0,0);
        layoutParams = new LinearLayout.LayoutParams(0,WRAP_CONTENT);
        layoutParams.weight = 1;
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        messageText.setTextColor(0xff333333);
        messageText.setGravity(Gravity.START);
        messageText.setText("消息管理");
        messageText.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        messageLayout.addView(messageText, layoutParams);

        messageArrow = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.rightMargin = Utils.scaleDp(30);
        messageArrow.setImageResource(R.drawable.mypage_right_icon);
        messageLayout.addView(messageArrow, layoutParams);

        //分割线
        messageDivider = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT,1);
        messageDivider.setBackgroundColor(0xffffffff);
        messageDivider.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(messageDivider,layoutParams);

        messageDividerLine = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT,1);
        layoutParams.leftMargin = Utils.scaleDp(30);
        messageDividerLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        messageDivider.addView(messageDividerLine, layoutParams);

        // privacy layout
        privacyLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        privacyLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        privacyLayout.setGravity(Gravity.CENTER_VERTICAL);
        privacyLayout.setLayoutParams(layoutParams);
        privacyLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(privacyLayout);

        privacyText = new TextView(context);
        privacyText.setPadding(Utils.scaleDp(30),0,0,0);
        layoutParams = new LinearLayout.LayoutParams(0,WRAP_CONTENT);
        layoutParams.weight = 1;
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        privacyText.setTextColor(0xff333333);
        privacyText.setGravity(Gravity.START);
        privacyText.setText("隐私管理");
        privacyText.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        privacyLayout.addView(privacyText, layoutParams);

        privacyArrow = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.rightMargin = Utils.scaleDp(30);
        privacyArrow.setImageResource(R.drawable.mypage_right_icon);
        privacyLayout.addView(privacyArrow, layoutParams);


        // cache layout
        cacheLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        // LinearLayout does not merge adjacent margins. The cache row's 20-unit bottom margin plus
        // the feedback row's 20-unit top margin gives a 40-unit gap between those groups, while
        // the privacy-to-cache gap is only the cache row's top margin.
        layoutParams.topMargin = Utils.scaleDp(20);
        layoutParams.bottomMargin = Utils.scaleDp(20);
        cacheLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        cacheLayout.setGravity(Gravity.CENTER_VERTICAL);
        cacheLayout.setLayoutParams(layoutParams);
        cacheLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(cacheLayout);
        // cacheLabel
        cacheLabel = new TextView(context);
        cacheLabel.setPadding(Utils.scaleDp(30),0,0,0);
        // This label uses WRAP_CONTENT with weight 1, and the size label uses 0 with weight 1. The
        // label keeps its text width plus half the leftover space, and the size text gets the
        // other half, right-aligned next to the arrow.
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT,WRAP_CONTENT);
        layoutParams.weight = 1;
        cacheLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        cacheLabel.setTextColor(0xff333333);
        cacheLabel.setGravity(Gravity.START);
        cacheLabel.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        cacheLabel.setText("清除缓存");
        cacheLayout.addView(cacheLabel, layoutParams);
        // cache size
        cacheSize = new TextView(context);
        // The 25-unit right margin keeps the size text clear of the arrow, which adds its own
        // 30-unit right margin.
        layoutParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.rightMargin = Utils.scaleDp(25);
        cacheSize.setGravity(Gravity.RIGHT);
        cacheSize.setTextColor(0xffacacac);
        cacheSize.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // Placeholder until setData's background scan posts the real size; ClearCacheTask writes
        // the same "0" after a clear.
        cacheSize.setText("0");
        cacheLayout.addView(cacheSize, layoutParams);
        //cache arrow
        cacheArrow = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.rightMargin = Utils.scaleDp(30);
        cacheArrow.setImageResource(R.drawable.mypage_right_icon);
        cacheLayout.addView(cacheArrow, layoutParams);


        // feedback layout
        feedbackLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        // The feedback row is added with addView(view, params) rather than setLayoutParams first;
        // both attach the same 88-unit-high params with the 20-unit top margin.
        layoutParams.topMargin = Utils.scaleDp(20);
        feedbackLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        feedbackLayout.setGravity(Gravity.CENTER_VERTICAL);
        feedbackLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(feedbackLayout, layoutParams);

        feedbackText = new TextView(context);
        feedbackText.setPadding(Utils.scaleDp(30),0,0,0);
        layoutParams = new LinearLayout.LayoutParams(0,WRAP_CONTENT);
        layoutParams.weight = 1;
        feedbackText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        feedbackText.setTextColor(0xff333333);
        feedbackText.setGravity(Gravity.START);
        feedbackText.setText("意见反馈");
        feedbackText.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        feedbackLayout.addView(feedbackText, layoutParams);

        feedbackArrow = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.rightMargin = Utils.scaleDp(30);
        feedbackArrow.setImageResource(R.drawable.mypage_right_icon);
        feedbackLayout.addView(feedbackArrow, layoutParams);

        //分割线
        feedbackDivider = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT,1);
        feedbackDivider.setBackgroundColor(0xffffffff);
        feedbackDivider.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(feedbackDivider,layoutParams);


        feedbackDividerLine = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT,1);
        layoutParams.leftMargin = Utils.scaleDp(30);
        feedbackDividerLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        feedbackDivider.addView(feedbackDividerLine, layoutParams);

        // about layout
        aboutLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        aboutLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        aboutLayout.setGravity(Gravity.CENTER_VERTICAL);
        aboutLayout.setLayoutParams(layoutParams);
        aboutLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(aboutLayout);

        aboutText = new TextView(context);
        aboutText.setPadding(Utils.scaleDp(30),0,0,0);
        layoutParams = new LinearLayout.LayoutParams(0,WRAP_CONTENT);
        layoutParams.weight = 1;
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        aboutText.setTextColor(0xff333333);
        aboutText.setGravity(Gravity.START);
        aboutText.setText("关于在一起");
        aboutText.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        aboutLayout.addView(aboutText, layoutParams);

        aboutArrow = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.rightMargin = Utils.scaleDp(30);
        aboutArrow.setImageResource(R.drawable.mypage_right_icon);
        aboutLayout.addView(aboutArrow, layoutParams);

        //分割线
        aboutDivider = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT,1);
        aboutDivider.setBackgroundColor(0xffffffff);
        aboutDivider.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(aboutDivider,layoutParams);


        aboutDividerLine = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT,1);
        layoutParams.leftMargin = Utils.scaleDp(30);
        aboutDividerLine.setBackgroundResource(R.drawable.mypage_vertival_line);
        aboutDivider.addView(aboutDividerLine, layoutParams);

        // share layout
        shareLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        shareLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        shareLayout.setGravity(Gravity.CENTER_VERTICAL);
        shareLayout.setLayoutParams(layoutParams);
        shareLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(shareLayout);

        shareText = new TextView(context);
        shareText.setPadding(Utils.scaleDp(30),0,0,0);
        layoutParams = new LinearLayout.LayoutParams(0,WRAP_CONTENT);
        layoutParams.weight = 1;
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        shareText.setTextColor(0xff333333);
        shareText.setGravity(Gravity.START);
        shareText.setText("分享在一起");
        shareText.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        shareLayout.addView(shareText, layoutParams);

        shareArrow = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        layoutParams.rightMargin = Utils.scaleDp(30);
        shareArrow.setImageResource(R.drawable.mypage_right_icon);
        shareLayout.addView(shareArrow, layoutParams);
        // logout layout
        logoutLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, Utils.scaleDp(88));
        // A 60-unit top margin sets logout apart from the rest of the list as its own group.
        layoutParams.topMargin = Utils.scaleDp(60);
        logoutLayout.setBackgroundResource(R.drawable.textview_white_selector3);
        logoutLayout.setGravity(Gravity.CENTER_VERTICAL);
        logoutLayout.setLayoutParams(layoutParams);
        logoutLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(logoutLayout);
        // logoutText
        logoutText = new TextView(context);
        // No left padding and CENTER gravity here, so the label is centred across the full row
        // instead of lining up with the other row labels.
        layoutParams = new LinearLayout.LayoutParams(0,WRAP_CONTENT);
        layoutParams.weight = 1;
        logoutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
        logoutText.setTextColor(getResources().getColorStateList(R.color.textview_selector2));
        // Of the two setTextColor calls, this solid colour is applied last and is the one the
        // label keeps.
        logoutText.setTextColor(0xffff6666);
        logoutText.setGravity(Gravity.CENTER);
        logoutText.setText("退出登录");
        logoutLayout.addView(logoutText, layoutParams);
        // content layout
        addView(contentLayout);
        applyCommunityMode();
    }

    private void applyCommunityMode() {
        // Only appType 1 shows the full list. Any other value leaves just the message row, its
        // divider and the privacy row visible. The privacy-to-cache area collapses because
        // cacheLayout and its margins are gone.
        if (Community.appType != 1) {
            homeLayout.setVisibility(GONE);
            accountLayout.setVisibility(GONE);
            cacheLayout.setVisibility(GONE);
            feedbackLayout.setVisibility(GONE);
            aboutLayout.setVisibility(GONE);
            shareLayout.setVisibility(GONE);
            logoutLayout.setVisibility(GONE);
            spareLayoutA.setVisibility(GONE);
            feedbackDivider.setVisibility(GONE);
            aboutDivider.setVisibility(GONE);
            titleBar.setTitle("社区设置");
            titleBar.setMoreBtnVisibility(true);
            titleBar.setBtnMoreIcon(R.drawable.framework_home_icon);
            // In this mode the extra title button clears any popups first and then goes back, so
            // no popup remains over the page that becomes visible.
            titleBar.setOnMoreBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunityLayout.instance.clearPopups();
                    CommunityLayout.instance.onBack();
                }
            });
        }
    }

    /**
     * Runs once from loadPids after buildLayout. Most handlers log a tracking event before acting,
     * and they reach other pages through CommunityLayout.instance, which must already be set when
     * a row is tapped.
     */
    private void bindListeners(final Context context) {
        // title bar back button
        titleBar.setOnBackBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the back tap, closes this page, and hides the keyboard. The cast requires
                // the page's context to be an Activity, otherwise the click throws
                // ClassCastException.
                CircleShenCeStat.trackEventRes(R.string.社区设置_我的_设置页面_点击返回);
                CommunityLayout.instance.closePage(SettingPage.this);
                Utils.hideKeyboard((Activity)getContext());
            }
        });
        // clear cache
        cacheLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.我的_设置_我的_设置页面_点击清除缓存);
                showClearCacheDialog();
            }
        });
        // open message manage page
        messageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.社区设置_我的_设置页面_点击消息管理);
                // The page is created by numeric id from PageLoader and opened first, then told to
                // load the address from ReqData.fetchServerText with the row's label as its title.
                IPage messagePage = PageLoader.createPage(1280188, getContext());
                CommunityLayout.instance.openPage(messagePage, true);
                String url = ReqData.fetchServerText();
                messagePage.callMethod("loadUrl", url, "消息管理");
            }
        });
        // open privacy manage page
        privacyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.社区设置_我的_设置页面_点击隐私管理);
                // The privacy page is opened with no extra setup call, unlike the message and
                // account pages.
                IPage messagePage = PageLoader.createPage(1280308, getContext());
                CommunityLayout.instance.openPage(messagePage, true);
            }
        });
        // open feedback page
        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.我的_设置_我的_设置页面_点击意见反馈);
                // Feedback taps record two events, one per tracking system, before opening a new
                // EditFeedbackPage.
                TongJi.trackEventById(R.integer.我的_设置_问题反馈);
                CommunityLayout.instance.openPage(new EditFeedbackPage(getContext()), true);
            }
        });
        // open about page
        aboutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.我的_设置_我的_设置页面_点击关于在一起);
                TongJi.trackEventById(R.integer.我的_设置_关于我们);
                IPage aboutPage = PageLoader.createPage(1280168, getContext());
                CommunityLayout.instance.openPage(aboutPage, true);
            }
        });
        // open account manager page
        accountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.我的_设置_我的_设置页面_点击账号管理);
                IPage accountPage = PageLoader.createPage(1280160, getContext());
                CommunityLayout.instance.openPage(accountPage, true);
                // After opening, the account page's setData is called by name with an empty string
                // argument.
                accountPage.callMethod("setData", "");
            }
        });
        // share the app
        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setData has supplied share data, so nothing happens on
                // this row before then.
                if (myInfo != null) {
                    CircleShenCeStat.trackEventRes(R.string.我的_设置_我的_设置页面_点击分享在一起);
                    TongJi.trackEventById(R.integer.我的_推荐好友);
                    // The share image is prepared in two forms: the scaled bitmap for the WeChat
                    // paths, and a temporary JPEG path for the QQ and Qzone paths.
                    final Bitmap bitmap = Utils.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.circle_share_icon), 150);
                    final String imgAbsPath = Utils.saveShareTempJpg(bitmap);
                    // The instance is stored in the field so setShareListener and the callbacks
                    // below use the same ShareCore object.
                    shareCore = ShareCore.getInstance(getContext());
                    shareCore.setShareSource(8);
                    // The share chooser is shown as a popup page; the listener passed to
                    // ToShareAndBack receives one callback for each channel the user picks.
                    final IPage page = PageLoader.createPage(1280187, getContext());
                    CommunityLayout.instance.showPopupWith(page, false, false);
                    page.callMethod("ToShareAndBack", new ShareMorePage.ShareToListener() {
                        @Override
                        public void shareToWeixinFriend() {
                            TongJi.trackEventById(R.integer.我的_推荐好友_微信好友);
                            // Each channel callback resets the send listener first, so the result
                            // toast is in place before the share starts. myInfo is checked again
                            // because setData may have replaced it while the popup was open.
                            setShareListener();
                            if (myInfo != null) {
                                shareCore.shareWebpageToWeiXin(bitmap,
                                        myInfo.shareInfo.shareData.channels.weixin.content.url,
                                        myInfo.shareInfo.shareData.channels.weixin.content.description,
                                        myInfo.shareInfo.shareData.channels.weixin.content.title, true);
                            }
                        }

                        @Override
                        public void shareToWeibo() {
                            TongJi.trackEventById(R.integer.我的_推荐好友_微博);
                            setShareListener();
                            if (myInfo != null) {
                                // An empty channel title falls back to the fixed default text. The
                                // static ShareCore arrays are written at slot 1, and the same 1 is
                                // passed to startWeiboShare.
                                ShareCore.TOPIC_TITLES[1] = myInfo.shareInfo.shareData.channels.weibo.content.title.length() > 0
                                        ? myInfo.shareInfo.shareData.channels.weibo.content.title
                                        : "在一起-让一切美好发生";
                                ShareCore.TOPIC_DESCRIPTIONS[1] = myInfo.shareInfo.shareData.channels.weibo.content.description;
                                ShareCore.TOPIC_TAGLINES[1] = myInfo.shareInfo.shareData.channels.weibo.content.description;
                                // The empty string and null are passed as given; only the content
                                // URL comes from the share data here.
                                shareCore.startWeiboShare(myInfo.shareInfo.shareData.channels.weibo.content.url, "", 1, null);
                            }
                        }

                        @Override
                        public void shareToQzone() {
                            TongJi.trackEventById(R.integer.我的_推荐好友_qq空间);
                            setShareListener();
                            // Qzone and QQ receive the saved JPEG path, not the bitmap, with
                            // description before title in the argument order.
                            if (myInfo != null)
                                shareCore.shareToQzone(myInfo.shareInfo.shareData.channels.qzone.content.description,
                                        myInfo.shareInfo.shareData.channels.qzone.content.title, imgAbsPath,
                                        myInfo.shareInfo.shareData.channels.qzone.content.url);
                        }

                        @Override
                        public void shareToQqFriend() {
                            TongJi.trackEventById(R.integer.我的_推荐好友_qq好友);
                            setShareListener();
                            if (myInfo != null) {
                                shareCore.shareWebpageToQQ(myInfo.shareInfo.shareData.channels.qq.content.description,
                                        myInfo.shareInfo.shareData.channels.qq.content.title, imgAbsPath,
                                        myInfo.shareInfo.shareData.channels.qq.content.url);
                            }
                        }

                        @Override
                        public void shareToFriendCircle() {
                            TongJi.trackEventById(R.integer.我的_推荐好友_朋友圈);
                            setShareListener();
                            if (myInfo != null) {
                                shareCore.shareWebpageToWeiXin(bitmap, myInfo.shareInfo.shareData.channels.moments.content.url,
                                        myInfo.shareInfo.shareData.channels.moments.content.title,
                                        myInfo.shareInfo.shareData.channels.moments.content.description, false);
                            }
                        }

                        // Dismissing the chooser needs no cleanup here.
                        @Override
                        public void onDismiss() {
                        }
                    });


                }
            }
        });
        // logout
        logoutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Logout first asks for confirmation; nothing runs unless the confirm button is
                // pressed.
                DialogUtils.showConfirmDialog(context, "确定要退出？", true, true, context.getString(R.string.ensure), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleShenCeStat.trackEventRes(R.string.我的_我的设置_我的设置页面_点击退出登录);
                        String uid = Configure.getUid();
                        String token = Configure.getToken();
                        // The current uid and token are read at confirm time and passed, with an
                        // empty string, 1 and null, to handleLoginState, which carries out the
                        // logout.
                        CommunityLayout.instance.handleLoginState(uid, token, "", 1, null);
                    }
                });
            }
        });
        //home Setting
        homeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleShenCeStat.trackEventRes(R.string.我的_设置_我的_设置页面_点击首页设置);
                // The home settings page opens only if the permission check passes; otherwise the
                // tap only logs the tracking event.
                if(ViewOnClickAction.checkPermission(R.integer.我的_编辑)){
                    IPage circleEditPage = PageLoader.createPage(1280000011, getContext());
                    CommunityLayout.instance.openPage(circleEditPage, true);
                }

            }
        });
    }

    /**
     * Replaces any previous send listener on shareCore, so only the latest registration shows the
     * result toast.
     */
    private void setShareListener() {
        shareCore.setOnSendListener(new ShareCore.OnSendListener() {
            @Override
            public void onSendResult(int errCode, boolean success, String msg) {
                // The toast shows the message text from the share result; errCode and success are
                // not used.
                Toast.makeText(getContext(), "msg:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a bottom popup each time with one confirm button; cancelling leaves the cache and the
     * size label unchanged.
     */
    private void showClearCacheDialog() {
        final BottomPopuWindow popup = new BottomPopuWindow(getContext());
        popup.addMessage("确定要清除缓存");
        popup.addButton(getContext().getString(R.string.ensure), false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The popup is dismissed before the spinner appears, so only one overlay is on
                // screen. Anything thrown while starting the task is caught and printed.
                try {
                    TongJi.trackEventById(R.integer.我的_设置_清除缓存);
                    // The spinner is shown before the task starts and stays up until
                    // onClearFinished dismisses it.
                    progressDialog.show();
                    new ClearCacheTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popup.show(this);
    }

    /**
     * A fixed-size 560 by 292 scaled box that centres one line of confirm text for clearing cached
     * data and images.
     */
    class DialogTisView extends LinearLayout {

        private LinearLayout container;
        private TextView messageText;

        public DialogTisView(Context context) {
            super(context);
            container = new LinearLayout(context);
            // These LayoutParams resolve to LinearLayout.LayoutParams because this class extends
            // LinearLayout.
            LayoutParams params = new LayoutParams(Utils.scaleDp(560), Utils.scaleDp(292));
            container.setGravity(Gravity.CENTER);
            container.setLayoutParams(params);

            messageText = new TextView(context);
            params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            messageText.setTextColor(0xff000000);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            messageText.setText("确定清除缓存的数据和图片?");
            container.addView(messageText, params);
            addView(container);
        }
    }

    /**
     * Deletes the three cache folders off the UI thread; AsyncTask then delivers the result on the
     * UI thread, where the views may be touched.
     */
    class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // delete image cache folder
            DataCleanManager.deleteFiles(Utils.getExternalStoragePath() + Constant.localPageImageCacheDir);
            // delete video cache folder
            DataCleanManager.deleteFiles(Utils.getExternalStoragePath() + Constant.localPageVideoCacheDir);
            // delete no-media folder
            DataCleanManager.deleteFiles(Utils.getExternalStoragePath() + Constant.videoNoMediaDir);
            // Always returns true, so the success branch in onClearFinished runs after every
            // clear.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so onClearFinished can update the label and
            // dialogs directly.
            onClearFinished(result);
        }

        protected void onClearFinished(Boolean success) {
            // On success the label is reset without rescanning the folders, the spinner is closed,
            // and a short tip confirms the clear.
            if (success) {
                // refresh the cache size
                cacheSize.setText("0");
                progressDialog.dismiss();
                DialogUtils.showTips(getContext(), "缓存已清除", 0, 1);
            }
            // Calls AsyncTask's own onPostExecute with the same result after the UI updates.
            super.onPostExecute(success);
        }
    }

}
