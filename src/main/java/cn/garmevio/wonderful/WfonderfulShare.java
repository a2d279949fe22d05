/*
 * Shows a full-screen overlay with a share sheet that slides in, and sends every click through one
 * listener. A share click first resets the image path, text and link to fixed values, copies the
 * share picture from assets if it is missing, records a click statistic, then sets a platform code
 * and title on ShareManager and calls share with shareCallback attached. One icon instead opens a
 * system ACTION_SEND chooser for the image. Cancel, or a tap on the sheet, recycles sourceBitmap
 * and backs out through MainActivity.instance. The lifecycle hooks return false, pass activity
 * results on to the ShareManager's QzoneBlog object, and hide the soft keyboard just after resume.
 */
package cn.garmevio.wonderful;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.exception.LeakWatcher;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.share.ShareManager;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;

/**
 * Full-screen share sheet page. Icon clicks share through ShareManager, while cancel or a tap on
 * the sheet backdrop recycles the source bitmap and backs out of MainActivity.
 */
public class WfonderfulShare extends RelativeLayout implements IPage {

    /**
     * Kept for toasts, inflation and statistics, and cast to Activity in sendShareIntent, so it
     * must be an Activity there.
     */
    private Context context = null;
    /**
     * Used only to choose the backdrop tint and to be recycled on dismissal; set to null once
     * recycled.
     */
    private Bitmap sourceBitmap = null;

    private ImageButton backButton = null;
    private View buttonsLayout;
    private ImageView zaiyiqiIcon;
    private ImageView weiboIcon;
    private ImageView qqzoneIcon;
    private ImageView friendsIcon;
    private ImageView wechatIcon;
    private RelativeLayout cancelButton;

    private ShareManager shareManager;
    /**
     * The constructor value is overwritten by every click (see onClick), so it survives only until
     * the first click.
     */
    private String imagePath = null;
    private String shareSubject;
    private String shareText = null;
    private String shareUrl = null;
    private String statPageName;

    /**
     * After showing one success or failure toast, resets the static ShareManager.shareCallback.
     */
    private ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback(){

        @Override
        public void success() {
            ToastUtils.showToast(context, "分享成功！");
            ShareManager.shareCallback = null;
        }

        @Override
        public void fail() {
            ToastUtils.showToast(context, "分享失败！");
            ShareManager.shareCallback = null;
        }

    };

    /**
     * ShareManager is created before initView, so the sheet is fully built and wired when the
     * constructor returns.
     */
    public WfonderfulShare(Context context, int shareType, Bitmap sourceBitmap, String imagePath){
        super(context);
        this.context = context;
        shareManager = new ShareManager(context);
        this.sourceBitmap = sourceBitmap;
        this.imagePath = imagePath;
        initView();
    }

    public void initView(){
        // An alpha byte of 0x4c (76 of 255, about 30%) dims the screen behind the sheet, but only
        // when a usable bitmap was passed; otherwise the background stays transparent.
        if(Utils.getUsableBitmap(sourceBitmap) != null)
            setBackgroundColor(0x4c000000);

        // A tap on the root matches no branch in onClick, so it only runs the shared setup and
        // copy steps.
        setOnClickListener(clickListener);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout bodyLayout = new RelativeLayout(context);
        addView(bodyLayout, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Inflated with a null parent, so the MATCH_PARENT params from the line above govern its
        // size.
        buttonsLayout = LayoutInflater.from(context).inflate(R.layout.share_buttons_layout, null);
        bodyLayout.addView(buttonsLayout, layoutParams);

        // findViewById on this searches the whole tree, so these ids must exist in
        // share_buttons_layout; a missing one gives null and fails at setOnClickListener.
        wechatIcon = (ImageView)findViewById(R.id.wechat_icon);
        friendsIcon = (ImageView)findViewById(R.id.friends_icon);
        qqzoneIcon = (ImageView)findViewById(R.id.qqzone_icon);
        weiboIcon = (ImageView)findViewById(R.id.weibo_icon);
        zaiyiqiIcon = (ImageView)findViewById(R.id.zaiyiqi_icon);
        cancelButton = (RelativeLayout)findViewById(R.id.cancel_nor);

        wechatIcon.setOnClickListener(clickListener);
        friendsIcon.setOnClickListener(clickListener);
        qqzoneIcon.setOnClickListener(clickListener);
        weiboIcon.setOnClickListener(clickListener);
        zaiyiqiIcon.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Registering the sheet itself makes taps on its empty area dismiss the page the same way
        // cancel does.
        buttonsLayout.setOnClickListener(clickListener);

        Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.cloudalbum_functiondialog_enter);
        buttonsLayout.startAnimation(enterAnim);
    }

    private String logTag = getClass().getName();
    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PLog.log(logTag, "v == onClick 1111111111");
            // These values are reassigned on every click, replacing whatever the constructor
            // passed in.
            imagePath = FileUtils.getSdcardPath() + "PhotoApp/appdata/ShareAboutPic/about_share_pic.img";
            shareText = "【限时推荐】简拼APP-提升照片格调、极简风格的拼图";
            shareSubject = "";
            shareUrl = "http://www.app.example/share.php";
            statPageName = "关于/分享给好友";
            //首先判断图片存不存在
            File file = new File(imagePath);
            if(file != null){
                // The asset is copied only when the picture is absent, so share and shareImage
                // have a file on disk to read.
                if(!file.exists()){
                    AssertManagerUtils.copyAssetToFile(context, "PhotoApp/appdata/ShareAboutPic/about_share_pic.img", "Resource/shareAboutPic/about_share_pic.img");
                }
            }
            // Views are matched by identity; each share branch only configures ShareManager, and
            // the shared tail below sends the share.
            if(v == backButton ){
                shareManager.setPlatform(1006);
            }else if(v == wechatIcon){
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享微信好友, context);
                shareManager.setPlatform(10000)
                        .setTitle(shareText);
            }else if(v == friendsIcon){
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享朋友圈, context);
                shareManager.setPlatform(10001)
                        .setTitle(shareText);
                // This branch also records a page view under statPageName, unlike the other icons.
                TongJi.trackPage(statPageName);
            }else if(v == qqzoneIcon){
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享QQ空间, context);
                // This platform gets a fixed title and carries shareText as body text instead of
                // as the title.
                shareManager.setPlatform(10004)
                        .setTitle("来自简拼的分享")
                        .setText(shareText);
            }else if (v == weiboIcon) {
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享微博, context);
                shareManager.setPlatform(1005)
                        .setTitle("#简拼# - ");
            }else if(v == zaiyiqiIcon){
                TongJi.godpolicy.trackClickById(R.string.分享_分享页_主页面_分享instagram, context);
                // Bypasses ShareManager entirely; the return skips the shared share step below.
                shareImage();
                return;
            }else if(v == cancelButton || v == buttonsLayout){
                // Recycled before leaving, so the bitmap must not be drawn anywhere after
                // dismissal.
                recycleBitmap();
                MainActivity.instance.onBackPressed();
                return;
            }
            // Shared tail: attaches the image, link and callback, then triggers the share on the
            // configured platform.
            if(v == wechatIcon || v == friendsIcon || v == qqzoneIcon || v == weiboIcon || v == zaiyiqiIcon){
                shareManager.setImagePath(imagePath).setLink(shareUrl)
                        .setCallback(shareCallback)
                        .share();
            }
        }

    };

    /**
     * Uses whatever imagePath and shareText the latest click set.
     */
    public void shareImage(){
        sendShareIntent("image/*", imagePath, shareText);
    }

    private void sendShareIntent(String type, String localPath, String text){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT,text);
        ((Activity)context).startActivityForResult(Intent.createChooser(shareIntent, "Share to"),11);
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
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when ShareManager holds a QzoneBlog object; this page always
        // returns false.
        if(shareManager.getQzoneBlog() != null){
            shareManager.getQzoneBlog().onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void onRestore() {}

    private Handler handler = new Handler();
    @Override
    public boolean onActivityResumed() {
        // Posted 50 ms after resume so the soft keyboard is hidden once the window is back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.hideSoftInput(context, getApplicationWindowToken());
            }
        }, 50);
        return false;
    }

    @Override
    public void onClose() {
        // Registers the closed page with LeakWatcher.
        LeakWatcher.getInstance(getContext()).watch(this);
    }

    private void recycleBitmap(){
        // The null check and isRecycled check let a repeated dismissal do nothing.
        if(sourceBitmap != null){
            if(!sourceBitmap.isRecycled()){
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        }
    }

}
