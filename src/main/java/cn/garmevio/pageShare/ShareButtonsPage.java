/*
 * Share page that draws a filtered background behind a two-row grid of share buttons and sends a
 * fixed promotional image, text and link to the tapped platform. All clicks go through one
 * listener: it sets the share content, copies the image from assets if it is not on storage,
 * records a statistics event, then configures the ShareManager built in the constructor and calls
 * share with a callback that shows a result toast. The Instagram button uses a system ACTION_SEND
 * chooser instead. Taps outside the buttons recycle the background and go back.
 */
package cn.garmevio.pageShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.AlertDialog;

import java.io.File;

/**
 * 分享按钮界面
 */
public class ShareButtonsPage extends RelativeLayout implements IPage {
    /**
     * Request code passed with the Instagram chooser when it is started for a result.
     */
    private static final int  REQUEST_SHARE = 11;
    private Context          context;
    private String           extraText;
    private TableLayout      buttonTable;
    private TableRow         topRow;
    private TableRow         bottomRow;
    private EffectiveImageButton wechatButton;
    private EffectiveImageButton momentsButton;
    private EffectiveImageButton qqZoneButton;
    private EffectiveImageButton weiboButton;
    private EffectiveImageButton hiddenButton;
    private EffectiveImageButton instagramButton;
    private Bitmap           backgroundBitmap;
    private String           shareImagePath;
    private String           shareLink;
    private String           shareText;
    private ShareManager     shareManager;
    /**
     * Tied to the looper of the thread that builds the page; used to delay hiding the soft
     * keyboard after resume.
     */
    private Handler          handler = new Handler();
    /**
     * View ids for the share buttons; the click listener tells buttons apart by reference, not by
     * these ids.
     */
    private static final int BUTTON_ID_WECHAT = 1;
    private static final int BUTTON_ID_MOMENTS = 2;
    private static final int BUTTON_ID_QQZONE = 3;
    private static final int BUTTON_ID_WEIBO = 4;
    private static final int BUTTON_ID_HIDDEN = 5;
    private static final int BUTTON_ID_INSTAGRAM = 6;
    private int initialIndex = -1;
    private int clickIndex = -1;
    /**
     * Event name sent to TongJi.trackEvent; reassigned on each click, and only the moments branch
     * passes it on.
     */
    private String statTag;

    /**
     * @param context          上下文信息
     * @param backgroundBitmap 背景图
     * @param imagePath        要分享的图片路径
     */
    public ShareButtonsPage(Context context, int index, Bitmap backgroundBitmap, String imagePath) {
        // The manager is built first because the share link comes from it. The link is read once
        // here and reused by every later share. The background must be stored before initViews,
        // which builds the page background from it.
        super(context);
        this.context = context;
        this.shareManager = new ShareManager(context);
        shareLink = shareManager.getShareUrl();
        this.backgroundBitmap = backgroundBitmap;
        this.shareImagePath = imagePath;
        initViews();
    }

    /**
     * Lays out a full-width table centred in the page with two rows: WeChat, Moments and QQ Zone
     * on top; Weibo, Instagram and an invisible placeholder below. Every button has 45 scaled px
     * on each side and each row 28 scaled px above and below, so both rows are spaced the same.
     */
    public void initViews() {
        // The background is a filtered drawable made from the passed bitmap; a null result keeps
        // the view's default background.
        Drawable drawable = Utils.toFilteredDrawableC(backgroundBitmap);
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }
        // The page and the table get the buttons' click listener too; neither matches a button
        // there, so their clicks fall to the listener's last branch and leave the page.
        setOnClickListener(clickListener);
        // 创建按钮表格
        buttonTable = new TableLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        buttonTable.setOnClickListener(clickListener);
        addView(buttonTable, params);

        // 创建表格上排
        topRow = new TableRow(context);
        TableLayout.LayoutParams tr_params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        topRow.setGravity(Gravity.CENTER);
        tr_params.setMargins(0, UtilsIni.scalePx(28), 0, UtilsIni.scalePx(28)); // 指定4个边的边距
        buttonTable.addView(topRow, tr_params);
        // 将微信按钮添加到表格
        wechatButton = new EffectiveImageButton(context);
        wechatButton.setId(BUTTON_ID_WECHAT);
        wechatButton.setOnClickListener(clickListener);
        wechatButton.setOnLongClickListener(longClickListener);
        wechatButton.setButtonImage(R.drawable.share_btn0, R.drawable.share_btn0h);
        TableRow.LayoutParams btn_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        btn_params.leftMargin = UtilsIni.scalePx(45);
        btn_params.rightMargin = UtilsIni.scalePx(45);
        topRow.addView(wechatButton, btn_params);
        // 将朋友圈按钮添加到表格
        momentsButton = new EffectiveImageButton(context);
        momentsButton.setId(BUTTON_ID_MOMENTS);
        momentsButton.setOnClickListener(clickListener);
        momentsButton.setOnLongClickListener(longClickListener);
        momentsButton.setButtonImage(R.drawable.share_btn1, R.drawable.share_btn1h);
        btn_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        btn_params.leftMargin = UtilsIni.scalePx(45);
        btn_params.rightMargin = UtilsIni.scalePx(45);
        topRow.addView(momentsButton, btn_params);
        // 将qq空间按钮添加到表格
        qqZoneButton = new EffectiveImageButton(context);
        qqZoneButton.setId(BUTTON_ID_QQZONE);
        qqZoneButton.setOnClickListener(clickListener);
        qqZoneButton.setOnLongClickListener(longClickListener);
        qqZoneButton.setButtonImage(R.drawable.share_btn2, R.drawable.share_btn2h);
        btn_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        btn_params.leftMargin = UtilsIni.scalePx(45);
        btn_params.rightMargin = UtilsIni.scalePx(45);
        topRow.addView(qqZoneButton, btn_params);

        // 创建表格下排
        bottomRow = new TableRow(context);
        tr_params = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        bottomRow.setGravity(Gravity.CENTER);
        tr_params.setMargins(0, UtilsIni.scalePx(28), 0, UtilsIni.scalePx(28)); // 指定4个边的边距
        buttonTable.addView(bottomRow, tr_params);
        // 将微博按钮添加到表格
        weiboButton = new EffectiveImageButton(context);
        weiboButton.setId(BUTTON_ID_WEIBO);
        weiboButton.setOnClickListener(clickListener);
        weiboButton.setOnLongClickListener(longClickListener);
        weiboButton.setButtonImage(R.drawable.share_btn3, R.drawable.share_btn3h);
        btn_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        btn_params.leftMargin = UtilsIni.scalePx(45);
        btn_params.rightMargin = UtilsIni.scalePx(45);
        bottomRow.addView(weiboButton, btn_params);
        //将instagram按钮添加到表格
        instagramButton = new EffectiveImageButton(context);
        instagramButton.setButtonImage(R.drawable.share_btn5, R.drawable.share_btn5h);
        instagramButton.setId(BUTTON_ID_INSTAGRAM);
        instagramButton.setOnClickListener(clickListener);
        instagramButton.setOnLongClickListener(longClickListener);
        btn_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        btn_params.leftMargin = UtilsIni.scalePx(45);
        btn_params.rightMargin = UtilsIni.scalePx(45);
        bottomRow.addView(instagramButton, btn_params);

        // 将隐藏按钮添加到表格
        hiddenButton = new EffectiveImageButton(context);
        // This button gets no click or long-click listener and is INVISIBLE, which keeps its
        // cell's space so the bottom row holds three slots like the top row.
        hiddenButton.setId(BUTTON_ID_HIDDEN);
        hiddenButton.setButtonImage(R.drawable.share_btn4, R.drawable.share_btn4h);
        btn_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        btn_params.leftMargin = UtilsIni.scalePx(45);
        btn_params.rightMargin = UtilsIni.scalePx(45);
        bottomRow.addView(hiddenButton, btn_params);
        hiddenButton.setVisibility(INVISIBLE);
    }

    public void shareImage() {
        shareContent("image/*", shareImagePath, shareText);

    }

    /**
     * 分享内容
     *
     * @param type    MIME类型
     * @param path    文件路径
     * @param content 文本内容
     */
    private void shareContent(String type, String path, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Share to"), REQUEST_SHARE);
    }

    /**
     * Shows the hint and returns false, so the long press is not reported as consumed.
     */
    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showLongClickHint(v);
            return false;
        }
    };

    public void showLongClickHint(View v) {
        AlertDialog dlg = new AlertDialog(getContext());
        String no;
        no = "否";
        dlg.addButton(no, null);
    }

    private String pendingText = null;

    /**
     * Each click first resets the share content: the image path under the SD card path, the text,
     * an empty extra text and the statistics tag. This replaces the image path given to the
     * constructor for every share made from this page.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View item) {
            // 初始化要分享的内容
            shareImagePath = FileUtils.getSdcardPath() + "PocoJane/appdata/ShareAboutPic/about_share_pic.img";
            shareText = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
            extraText = "";
            statTag = "关于/分享给好友";

            // A missing image is copied from assets into place before any branch reads the path;
            // the copy runs on the UI thread inside the click.
            File shareImg = new File(shareImagePath);
            if (shareImg != null && !shareImg.exists()) {
                AssertManagerUtils.copyAsset(context, "PocoJane/appdata/ShareAboutPic/about_share_pic.img", "resource/share_about_pic/about_share_pic.img");
            }

            // Each platform branch below records a click statistic, then sets a platform code and
            // title on the manager; the QQ Zone branch takes a localized title and passes the text
            // through setText instead.
            clickIndex = -1;
            if (item == hiddenButton) {
                shareManager.setPlatform(1006);
            } else if (item == wechatButton) {
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享微信好友, context);
                shareManager.setPlatform(10000).setTitle(shareText);
            } else if (item == momentsButton) {
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享朋友圈, context);
                shareManager.setPlatform(10001).setTitle(shareText);
                TongJi.trackEvent(statTag);
            } else if (item == qqZoneButton) {
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享QQ空间, context);
                shareManager.setPlatform(10004).setTitle(ChangeLanguageHelper.getString(R.string.dialog_share_from_jane)).setText(shareText);
            } else if (item == weiboButton) {
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享微博, context);
                shareManager.setPlatform(1005).setTitle("#简拼# - ");
            } else if (item == instagramButton) {
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享instagram, context);
                // Instagram shares through the system chooser and is excluded from the
                // ShareManager call after the branches.
                shareImage();
            } else {
                // Any other view, such as the page background or the table, recycles the
                // background, goes back through MainActivity and returns before any share starts.
                recycleBackground();
                MainActivity.instance.onBackPressed();
                return;
            }
            // Shared tail for the manager-based platforms: the image path, the link read in the
            // constructor and the callback are added to the manager that the branch configured,
            // then share starts.
            if (item != instagramButton) {
                shareManager.setImagePath(shareImagePath).setLink(shareLink).setCallback(shareCallback).share();
            }

            return;
        }
    };

    /**
     * Both outcomes show a localized toast and then clear ShareManager's static shareCallback
     * field.
     */
    private ShareManager.ShareCallback shareCallback=new ShareManager.ShareCallback(){
        @Override
        public void success() {
            ToastUtils.showToast(context,ChangeLanguageHelper.getString(R.string.share_success));
            ShareManager.shareCallback=null;
        }

        @Override
        public void fail() {
            ToastUtils.showToast(context,ChangeLanguageHelper.getString(R.string.share_fail));
            ShareManager.shareCallback=null;
        }
    };


    /**
     * Back is not intercepted here; this and the other lifecycle and key hooks return false.
     */
    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        // Hides the soft keyboard with the page's window token, delayed 50 ms through the handler
        // instead of at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftInput(context, getApplicationWindowToken());
            }
        }, 50L);
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Activity results reach the manager's QZone handler only when it exists; the method
        // returns false either way.
        if (shareManager.getQzoneBlog() != null) {
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onClose() {
    }

    /**
     * Called only on the way out of the page; the bitmap is recycled once and the field nulled, so
     * a repeated call does nothing.
     */
    private void recycleBackground() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

}
