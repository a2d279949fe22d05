/*
 * Renders a circle member's share card into an off-screen bitmap and hands that image to one of
 * five share targets. setInfo stores the member and the target type, then posts work that fills
 * the card's texts and starts four image loads through setimagedata; each load that ends, or is
 * skipped for a null url, feeds countLoaded until ready is set. A background thread polls every 50
 * ms until the card has a width and ready is true, then posts a single draw of the card into a
 * preview bitmap and enables the share button. A click redraws the card, saves it to a file with a
 * 150 thumbnail, shows a progress dialog and dispatches on shareType. The dialog is dismissed on
 * an AUTH_FAIL event or in onStop, and onClose ends the polling and releases the images.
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

import com.velrivex.common.circle.CircleInfo;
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

/**
 * 圈子成员分享
 */
public class ShareFromCircleMember extends BasePage {

    /**
     * Each constructor assigns this before calling init, because init inflates the layout with
     * LayoutInflater.from(context).
     */
    Context context;

    /**
     * The card that is drawn into bitmaps. onClose sets it to null, and both the polling thread
     * and the posted draw check for that.
     */
    New_View_For_Circle circleView;

    ImageView qrCodeView;
    ImageView appIconView;
    TextView firstText;
    TextView secondText;
    ImageView picView;
    RoundedImageView circlePic;
    RoundedImageView ownerPic;
    TextView bottomText;
    TextView circleName;
    TextView circleNum;
    TextView summaryText;
    TextView ownerName;
    LinearLayout shareButton;

    CircleInfo.CircleMemberContainer memberInfo;

    LinearLayout bgLayout;

    ShareCore shareCore;
    ProgressDialog progressDialog;

    PageDataInfo.OpusInfo opusInfo;

    /**
     * posted ends the polling loop and is set either by the poller once it queues the draw or by
     * onClose. ready is set by countLoaded. Both are volatile because the polling thread reads
     * them.
     */
    volatile boolean posted = false;
    volatile boolean ready = false;

    private ListViewImgLoader imgLoader = new ListViewImgLoader();

    /**
     * Counts image loads that have ended, including skipped null urls and loads that returned no
     * bitmap.
     */
    int loadedCount = 0;

    /**
     * True from a share click until the progress dialog is dismissed by an AUTH_FAIL event or by
     * onStop.
     */
    boolean sharing = false;

    Handler handler = new Handler();

    final int imageLimit = 4;
    /**
     * Both bitmaps are Utils.scaleSize(imageSize*2) tall, which is Utils.scaleSize(1280) with the
     * value shown.
     */
    int imageSize = 640;

    /**
     * Values 1 to 5 select a target. Label index is shareType-1, and any value outside 1..5 falls
     * back to index 0.
     */
    int shareType = 0;
    String[] shareLabels = {"分享到朋友圈", "分享到微信好友", "分享到新浪微博", "分享到QQ好友" , "分享到QQ空间"};

    public ShareFromCircleMember(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ShareFromCircleMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ShareFromCircleMember(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setInfo(CircleInfo.CircleMemberContainer member, int type) {
        memberInfo = member;
        shareType = type;
        // The view updates are posted to the handler, which was created on the thread that
        // constructed the page, so they run after init has found every view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With a null circleInfo nothing is loaded, so ready never becomes true, no
                // preview is drawn and the share button stays disabled.
                if (memberInfo.circleInfo != null) {
                    // 加载图片
                    setimagedata(memberInfo.circleInfo.icon, circlePic);
                    setimagedata(memberInfo.ownerIcon, ownerPic);
                    // 加载标签
                    circleName.setText("[" + memberInfo.circleInfo.name + "]");
                    circleNum.setText(memberInfo.circleInfo.memberNum);
                    summaryText.setText("" + memberInfo.summary);
                    ownerName.setText("" + memberInfo.ownerName);
                    setimagedata(memberInfo.circleInfo.shareInfo.qrCodeUrl, qrCodeView);
                    setimagedata(memberInfo.circleInfo.shareInfo.appIconUrl, appIconView);
                    firstText.setText("" + memberInfo.circleInfo.shareInfo.text1);
                    secondText.setText("" + memberInfo.circleInfo.shareInfo.text2);
                    // Example: shareType 4 gives index 3, "分享到QQ好友". A shareType of 0 or 6 gives
                    // index 0, "分享到朋友圈".
                    bottomText.setText(shareLabels[(shareType-1) >= 0 && (shareType-1) <= shareLabels.length-1 ? (shareType-1) : 0]);
                }
            }
        });
    }

    void init() {
        // Inflated with no parent and then added as the only child of this page.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.share_from_circle_member, null);
        this.addView(root);

        imgLoader.setMemoryCacheSize(1024*1024); // 1M
        imgLoader.setMaxTaskCount(8);

        shareButton = root.findViewById(R.id.share);
        bottomText = shareButton.findViewById(R.id.bottom_txt);
        // Stays disabled until the polling thread's posted draw has produced the preview.
        shareButton.setEnabled(false);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same size and white fill as the preview, so the shared image matches what the
                // user saw. The white fill makes transparent areas white.
                Bitmap bmp = Bitmap.createBitmap(circleView.getWidth(), Utils.scaleSize(imageSize*2), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(0xffffffff);
                circleView.draw(canvas);

                // The file is saved and the thumbnail built before bmp is recycled, because both
                // read its pixels.
                String filePath = Utils.saveBitmap(bmp);
                Bitmap smallBmp = Utils.createThumbnail(bmp, 150);
                bmp.recycle();

                shareCore = ShareCore.getInstance(getContext());
                shareCore.setShareSource(11);
                shareCore.setOnSendListener(new ShareCore.OnSendListener() {
                    @Override
                    public void onSendResult(int i, boolean b, String s) {
                        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });

                // Same clamping as in setInfo. For example, shareType 2 gives index 1.
                int typeIndex = shareType - 1;
                if (typeIndex < 0 || typeIndex > shareLabels.length-1) typeIndex = 0;
                progressDialog = new ProgressDialog(getContext());
                // substring(3) drops the leading "分享到": "分享到微信好友" becomes "正在加载微信好友分享界面...".
                progressDialog.setMessage("正在加载"+shareLabels[typeIndex].substring(3)+"分享界面...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                sharing = true;

                // Each case calls TongJi.addCount with its own counter id and then starts the
                // target. A shareType outside 1..5 matches no case, yet the dialog is still shown
                // and the page is still closed.
                switch (shareType) {
                    case 1:
                        TongJi.addCount(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信朋友圈);
                        shareCore.shareImageToWeiXin(smallBmp, filePath, false);
                        break;
                    case 2:
                        TongJi.addCount(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微信好友);
                        shareCore.shareImageToWeiXin(smallBmp, filePath, true);
                        break;
                    case 3:
                        TongJi.addCount(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_微博);
                        // Writes the static ShareCore.TOPIC_TAGLINES[0] as "#" + shareTopic + "#"
                        // + shareText before starting the Weibo share.
                        ShareCore.TOPIC_TAGLINES[0] = "#" + memberInfo.circleInfo.shareTopic + "#" + memberInfo.circleInfo.shareText;
                        shareCore.startWeiboShare("", filePath, 0, null);
                        break;
                    case 4:
                        TongJi.addCount(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq好友);
                        shareCore.shareImageToQQ(filePath);
                        break;
                    case 5:
                        TongJi.addCount(R.integer.圈子首页_圈子主页_圈子成员内页_点分享_qq空间);
                        shareCore.publishToQzone(1, filePath);
                        break;
                }
                // Every target except Weibo closes this page here.
                // onActivityResult_2 also closes it after forwarding the result to shareCore.
                if (shareType != 3) CommunityLayout.instance.closePage(ShareFromCircleMember.this);
            }
        });

        // 授权失败时，关闭提示进度框。
        Event.addListener(new Event.OnEventListener() {
            @Override
            public void onEvent(EventId eventId, Object[] objects) {
                // Acts only while a share is in progress and clears sharing, so later AUTH_FAIL
                // events are ignored.
                if (eventId == EventId.AUTH_FAIL && sharing) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        sharing = false;
                    }
                }
            }
        });

        picView = root.findViewById(R.id.show_pic);

        // The card's views are looked up inside circleView, which setInfo fills and both draws
        // render.
        circleView = root.findViewById(R.id.nv);
        circlePic = circleView.findViewById(R.id.circle_pic);
        ownerPic = circleView.findViewById(R.id.circle_owner_pic);
        circleName = circleView.findViewById(R.id.circle_name);
        ownerName = circleView.findViewById(R.id.circle_owner_name);
        summaryText = circleView.findViewById(R.id.circle_summary);
        circleNum = circleView.findViewById(R.id.circle_num);
        ownerPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ownerPic.setOval(true);
        circlePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        circlePic.setCornerRadius(Utils.dpToPx(18));
        bgLayout = circleView.findViewById(R.id.gaosi_bgk);

        qrCodeView = circleView.findViewById(R.id.qr_code_url);
        appIconView = circleView.findViewById(R.id.app_name);
        firstText = circleView.findViewById(R.id.text1);
        secondText = circleView.findViewById(R.id.text2);

        // 等待图片全部加载完成并完成布局后，生成预览图
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!posted) {
                    // A local copy, so the null check and getWidth use the same reference even if
                    // onClose clears the field meanwhile.
                    New_View_For_Circle view = circleView;
                    if (view != null && view.getWidth() > 0 && ready) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the handler thread, because onClose may have
                                // run after this runnable was posted.
                                if (circleView == null) return;
                                Bitmap bmp = Bitmap.createBitmap(circleView.getWidth(), Utils.scaleSize(imageSize*2), Bitmap.Config.ARGB_8888);
                                // Kept so that onClose can recycle the preview bitmap.
                                bitmapRef = new SoftReference<>(bmp);
                                Canvas canvas = new Canvas(bitmapRef.get());
                                canvas.drawColor(0xffffffff);
                                circleView.draw(canvas);
                                picView.setImageBitmap(bitmapRef.get());
                                shareButton.setEnabled(true);
                            }
                        });
                        // Set right after posting, so the loop exits and no second draw is queued.
                        posted = true;
                    }
                    try {
                        // Polls every 50 ms. An interrupt ends the thread without drawing.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    public void setimagedata(final String url, final ImageView view) {
        // Loads are keyed by the view's hashCode at size 640. A null url skips loading but still
        // counts toward imageLimit.
        if (url != null) imgLoader.loadImage(view.hashCode(), url, 640, new DnImg.OnDnImgListener() {
            @Override
            public void onProgress(String s, int i, int i1) {
            }

            @Override
            public void onLoaded(String url2, String s1, Bitmap bitmap) {
                // A callback for a different url returns early without counting.
                if (!url.equals(url2)) return;
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    // The circle icon also becomes the card background, processed by
                    // BitmapUtil.applyFakeGlass(bitmap, 16, 0x64000000).
                    if (url.equals(memberInfo.circleInfo.icon)) {
                        Bitmap bmp = BitmapUtil.applyFakeGlass(bitmap, 16, 0x64000000);
                        BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
                        bgLayout.setBackgroundDrawable(bmpDrawable);
                    }
                }
                // Counted whether or not a bitmap arrived.
                countLoaded();
            }
        });
        else countLoaded();
    }

    private void countLoaded() {
        loadedCount ++;
        // ready becomes true after imageLimit (4) loads have ended. setInfo requests exactly
        // four: the circle icon, the owner icon, the QR code and the app icon. A null url or a
        // failed load still counts, so the preview is drawn and the share button enabled.
        if (loadedCount >= imageLimit) {
            ready = true;
        }
    }

    /**
     * Held softly, so the garbage collector may clear it. onClose checks get() for null before
     * recycling.
     */
    SoftReference<Bitmap> bitmapRef;

    @Override
    public void onStop() {
        // 页面停止时，关闭提示进度框。
        if (sharing) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                sharing = false;
            }
        }
        super.onStop();
    }

    @Override
    public void onClose() {
        picView.setImageBitmap(null);
        circlePic.setImageBitmap(null);
        ownerPic.setImageBitmap(null);
        qrCodeView.setImageBitmap(null);
        appIconView.setImageBitmap(null);
        // Ends the polling loop even if the preview was never drawn. Clearing circleView next
        // makes any draw still pending return early.
        posted = true;
        circleView = null;
        if (bitmapRef != null && bitmapRef.get() != null) bitmapRef.get().recycle();
        // Drops any pending draw or setInfo work before the image loader is closed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        imgLoader.close();

        super.onClose();
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        // Passes the result to the ShareCore instance set up by the share click, then closes this
        // page. This also covers the Weibo target, which is not closed on click.
        shareCore.onActivityResult(requestCode, resultCode, data);
        CommunityLayout.instance.closePage(this);
        return super.onActivityResult_2(requestCode, resultCode, data);
    }

}
