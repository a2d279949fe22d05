/*
 * Builds a share card from a PageDataInfo.OpusInfo, turns it into a bitmap, and passes that image
 * to one of five share channels picked by shareType. setInfo posts the text and four image loads
 * onto the card views. Each finished or skipped image load is counted, and after four of them a
 * background thread waits for the card to have a width and posts one snapshot to the handler. That
 * snapshot becomes the preview and enables the share button. A click redraws the card, saves it to
 * a file and dispatches it; onStop, an AUTH_FAIL event and onClose tear this state down.
 */
package com.velrivex.common.friendbytag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.share.ShareCore;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.ListViewImgLoader;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.TongJi;

import java.lang.ref.SoftReference;

public class ShareFromFriendShow extends BasePage {
    New_View contentView;
    ImageView showPic;
    ImageView picView;
    ImageView qrCodeView;
    ImageView appNameView;
    RoundedImageView avatarView;
    TextView usernameView;
    TextView textView;
    TextView bottomText;
    TextView firstStatText;
    TextView secondStatText;
    LinearLayout shareButton;
    LinearLayout textBackground;
    ShareCore shareCore;
    PageDataInfo.OpusInfo opusInfo;
    /**
     * Holds the preview snapshot softly; onClose recycles it only if it has not already been
     * cleared.
     */
    SoftReference<Bitmap> snapshotRef;
    ProgressDialog progressDialog;
    /**
     * Volatile because the polling thread reads it while the main thread (onClose) or the poller
     * itself sets it; once true the poller loop ends.
     */
    volatile boolean snapshotTaken = false;
    Handler handler;
    Context context;
    private ListViewImgLoader imgLoader;
    /**
     * Incremented once per image request by countLoadedImage; four requests are made per setInfo
     * call.
     */
    int loadedImageCount=0;
    /**
     * Volatile so the polling thread sees the flag set from the loader callbacks.
     */
    volatile boolean imagesReady=false;
    /**
     * True from a share click until the progress dialog is dismissed by an AUTH_FAIL event or
     * onStop.
     */
    boolean sharing=false;

    public ShareFromFriendShow(Context context){
        super(context);
        imgLoader = new ListViewImgLoader();
        handler = new Handler();
        this.context=context;
        initViews();
    }

    public ShareFromFriendShow(Context context, AttributeSet attrs){
        super(context, attrs);
        handler = new Handler();
        imgLoader = new ListViewImgLoader();
        this.context=context;
        initViews();
    }

    public ShareFromFriendShow(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        handler = new Handler();
        imgLoader = new ListViewImgLoader();
        this.context=context;
        initViews();
    }

    /**
     * One-based index into shareLabels and the click switch; values outside 1 to 5 show label 0
     * and match no switch case.
     */
    int shareType = 0;
    String[] shareLabels = {"分享到朋友圈", "分享到微信好友", "分享到新浪微博", "分享到QQ好友", "分享到QQ空间"};

    /**
     * A null info leaves the views unchanged and only swaps in an empty OpusInfo; otherwise the
     * view updates are posted through handler so they run on the constructor's thread after the
     * current message.
     */
    public void setInfo(PageDataInfo.OpusInfo info, int type){
        if(info!=null){
            opusInfo = info;
            shareType=type;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setimagedata(opusInfo.shareInfo.picUrl, picView);
                    setimagedata(opusInfo.shareInfo.avatarUrl, avatarView);
                    usernameView.setText(opusInfo.shareInfo.nickname);
                    textView.setText(opusInfo.shareInfo.content);
                    setimagedata(opusInfo.shareInfo.qrCodeInfo.qrCodeUrl, qrCodeView);
                    setimagedata(opusInfo.shareInfo.qrCodeInfo.appNameUrl, appNameView);
                    // Concatenating with an empty string gives setText the text form of the stat.
                    firstStatText.setText(""+opusInfo.shareInfo.qrCodeInfo.firstStat);
                    secondStatText.setText(""+opusInfo.shareInfo.qrCodeInfo.secondStat);
                    // Maps shareType to a label index with fallback, e.g. shareType 3 gives index
                    // 2, while 0 or 6 give index 0.
                    bottomText.setText(shareLabels[shareType-1>=0&&shareType-1<=shareLabels.length-1?shareType-1:0]);
                }
            });
        }else{
            opusInfo = new PageDataInfo.OpusInfo();
        }
    }

    void initViews(){
        // Inflated with no parent and then added to this page, so the layout becomes this page's
        // only child view here.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.share_from_friend_show, null);
        addView(view);

        // Limits the loader to a 1 MiB memory cache and at most 8 loads at once.
        imgLoader.setMemoryCacheSize(1024 * 1024);
        imgLoader.setMaxLoadingCount(8);

        shareButton = (LinearLayout) view.findViewById(R.id.share);
        bottomText = (TextView) shareButton.findViewById(R.id.bottom_txt);
        // Stays disabled until the poller's snapshot runnable enables it, so a click cannot draw a
        // card whose images are missing.
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // The width comes from the card view, but the height is fixed at
                // toScreenPixels(1336) whatever the card's real height; the white fill replaces
                // transparent areas in the saved image.
                Bitmap cache = Bitmap.createBitmap(contentView.getWidth(), Utils.toScreenPixels(1336),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cache);
                canvas.drawColor(0xffffffff);
                contentView.draw(canvas);

                // The saved file path goes to every channel, while the 150 thumbnail is used only
                // by cases 1 and 2; both are derived before cache is recycled.
                final String shareStr = Utils.saveBitmapToFile(cache);
                final Bitmap shareImage = Utils.createThumbnail(cache, 150);
                cache.recycle();


                shareCore = ShareCore.getInstance(getContext());
                // Only results for platform 2 produce a toast, either success or the returned
                // message.
                shareCore.setOnSendListener(new ShareCore.OnSendListener() {
                    @Override
                    public void onSendResult(int platform, boolean is_send, String msg){
                        if(platform == 2){
                            if(is_send){
                                Toast.makeText(getContext(), "分享微博成功", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getContext(), "msg:" + msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                progressDialog = new ProgressDialog(context);
                // substring(3) drops the first three characters of the chosen label before it is
                // put into the loading message.
                progressDialog.setMessage("正在加载" + shareLabels[shareType-1>=0&&shareType-1<=shareLabels.length-1?shareType-1:0].substring(3) + "分享界面...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                sharing = true;
                // Each case logs its tracking event and then calls the matching ShareCore method
                // with the saved file.
                switch (shareType){
                    case 1:
                        TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微信朋友圈);
                        shareCore.shareLocalImageToWeiXin(shareImage, shareStr, false);
                        break;
                    case 2:
                        TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微信好友);
                        shareCore.shareLocalImageToWeiXin(shareImage, shareStr, true);
                        break;
                    case 3:
                        TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_微博);
                        // Writes the topic as "#title#content" into the first slot of ShareCore's
                        // static TOPIC_TAGLINES before the share starts.
                        ShareCore.TOPIC_TAGLINES[0] = "#" + opusInfo.shareInfo.topicTitle + "#" + opusInfo.shareInfo.topicContent;
                        shareCore.startWeiboShare("", shareStr, 0, null);
                        break;
                    case 4:
                        TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_qq好友);
                        shareCore.shareImageToQQ(shareStr);
                        break;
                    case 5:
                        TongJi.trackEventById(R.integer.遇见页_用户秀_点分享_qq空间);
                        shareCore.publishToQzone(1, shareStr);
                        break;
                }
                // Every type except 3 closes the page right after dispatch; for type 3 the page
                // stays open and onActivityResult_2 closes it.
                if(shareType!=3){
                    CommunityLayout.instance.closePage(ShareFromFriendShow.this);
                }
            }
        });
        // Registered once per instance; it acts only while a share is in progress and a dialog
        // exists.
        Event.addListener(new Event.OnEventListener() {
            @Override
            public void onEvent(EventId m, Object[] params) {
                if(m ==EventId.AUTH_FAIL && sharing)
                {
                    if(progressDialog!=null)
                    {
                        progressDialog.dismiss();
                        sharing = false;
                    }
                }
            }
        });

        showPic = (ImageView) view.findViewById(R.id.show_pic);
        contentView = (New_View) view.findViewById(R.id.nv);
        picView = (ImageView) contentView.findViewById(R.id.pic);
        avatarView = (RoundedImageView) contentView.findViewById(R.id.avater);
        usernameView = (TextView) contentView.findViewById(R.id.username);
        textView = (TextView) contentView.findViewById(R.id.text);
        avatarView.setOval(true);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        qrCodeView = (ImageView) contentView.findViewById(R.id.qr_code_url);
        appNameView = (ImageView) contentView.findViewById(R.id.app_name);
        firstStatText = (TextView) contentView.findViewById(R.id.text1);
        secondStatText = (TextView) contentView.findViewById(R.id.text2);
        textBackground = (LinearLayout) contentView.findViewById(R.id.txtbgk);

        // 轮询测量view，并生成图片
        Thread job = new Thread(new Runnable() {
            @Override
            public void run(){
                // Spins until the card has a non-zero width, meaning it has been laid out, and all
                // four image loads are counted.
                while(!snapshotTaken) {
                    New_View nv = contentView;
                    if(nv!=null&&nv.getWidth()>0 && imagesReady){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // onClose nulls contentView, so a snapshot posted just before
                                // closing does nothing.
                                if(contentView==null) return;
                                Bitmap cache = Bitmap.createBitmap(contentView.getWidth(), Utils.toScreenPixels(1336),
                                        Bitmap.Config.ARGB_8888);
                                snapshotRef = new SoftReference<Bitmap>(cache);
                                // The local cache reference keeps the bitmap strongly reachable,
                                // so get() here returns it.
                                Canvas canvas = new Canvas(snapshotRef.get());
                                canvas.drawColor(0xffffffff);
                                contentView.draw(canvas);
                                showPic.setImageBitmap(snapshotRef.get());
                                // Enabling the button here ties sharing to the moment the preview
                                // exists.
                                shareButton.setEnabled(true);
                            }
                        });
                        // Set on the poller thread right after posting, so the loop exits and only
                        // one snapshot is queued.
                        snapshotTaken=true;
                    }
                }
            }
        });
        job.start();

    }

    public void setimagedata(String url, final ImageView view) {
        final String url2 = url;
        if(url != null){
            // The ImageView's hashCode is the loader key, with a requested size of 640.
            imgLoader.loadImage(view.hashCode(), url, 640, new DnImg.OnDnImgListener() {
                @Override
                public void onProgress(String id, int size, int max) {
                }

                @Override
                public void onLoaded(String id,String uri,Bitmap bmp) {
                    // The callback id is compared with this request's URL so results for other
                    // URLs are ignored.
                    if (url2.equals(id) && bmp != null) {
                        view.setImageBitmap(bmp);
                        // The main picture also yields a frosted copy used as the background of
                        // the text area.
                        if (url2.equals(opusInfo.shareInfo.picUrl)) {
                            Bitmap fakeGlassBitmap = BitmapUtil.applyFakeGlass(bmp, 0x10, 0x64000000);
                            BitmapDrawable drawable = new BitmapDrawable(fakeGlassBitmap);
                            textBackground.setBackgroundDrawable(drawable);
                        }
                    }
                    // Four images go through setimagedata: picture, avatar, QR code and app
                    // name. A failed load or a null URL still counts, so imagesReady is set.
                    if (url2.equals(id)) {
                        countLoadedImage();
                    }
                }
            });
        } else {
            countLoadedImage();
        }
    }

    /**
     * Example: with a null avatar URL the count reaches 1 at once, and the other three loads bring
     * it to 4, which sets imagesReady.
     */
    private void countLoadedImage() {
        loadedImageCount++;
        if(loadedImageCount>=4){
            imagesReady=true;
        }
    }

    @Override
    public void onStop() {
        // Dismisses a pending loading dialog when the page stops during a share.
        if(sharing && progressDialog!=null)
        {
            progressDialog.dismiss();
            sharing = false;
        }
        super.onStop();
    }

    @Override
    public void onClose() {
        // Drops every bitmap from the views before the snapshot is recycled, so no view keeps
        // drawing a recycled bitmap.
        showPic.setImageBitmap(null);
        picView.setImageBitmap(null);
        avatarView.setImageBitmap(null);
        qrCodeView.setImageBitmap(null);
        appNameView.setImageBitmap(null);
        // Ends the polling loop if it has not already stopped.
        snapshotTaken = true;
        contentView = null;
        if(snapshotRef!=null&&snapshotRef.get()!=null){
            snapshotRef.get().recycle();
        }
        if(handler!=null){
            // Removes any queued setInfo or snapshot runnables so they cannot run after the views
            // are cleared.
            handler.removeCallbacksAndMessages(null);
        }
        imgLoader.release();
        super.onClose();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data){
        // Passes the activity result to the ShareCore set up by the last click, then closes the
        // page.
        shareCore.onActivityResult(requestCode, resultCode, data);
        CommunityLayout.instance.closePage(this);
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

}
