/*
 * Offers a choice between two camera apps: two stacked cards with an "or" icon between them, plus
 * a cancel button. Tapping the card of an installed app closes the page through
 * MainActivity.instance.onBackPressed and then asks the listener to launch that app. Tapping the
 * card of a missing app hides the cards and, after 300 ms, slides in a download panel whose bar
 * opens that app's web page in a browser. The download text label is the only state that tells the
 * bar which page to open. handleBack undoes the panel, and onClose releases the background bitmap.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;

public class OpenCameraPage extends RelativeLayout implements IPage {

    /**
     * Optional; when null, tapping an installed app's card still closes the page but launches
     * nothing and records no event.
     */
    public OpenCameraListener listener;
    public void setListener(OpenCameraListener listener) {
        this.listener = listener;
    }

    /**
     * Background source, either the screen capture or the tiled fallback; recycled and cleared in
     * onClose.
     */
    private Bitmap bgBitmap;

    private RelativeLayout beautyLayout;
    private RelativeLayout interphotoLayout;
    private RelativeLayout downloadPanel; // 下载填充区域
    private RelativeLayout downloadBar; // 下载填充区域点击行为
    private android.widget.ImageView panelIcon; // 下载icon
    /**
     * Scratch params object, reassigned for each child as it is added.
     */
    private RelativeLayout.LayoutParams lp;
    private ImageView orIcon;
    private ImageButton cancelButton;
    private TextView downloadText;

    private Context context;
    public OpenCameraPage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // A null or already recycled capture falls back to the tiled resource image.
        bgBitmap = ScreenCutUtils.captureBottomPortion(getContext());
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
            BitmapDrawable bg = new BitmapDrawable(bgBitmap);
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            setBackgroundDrawable(bg);
        } else {
            Drawable drawable = Utils.toDrawable(bgBitmap);
            setBackgroundDrawable(drawable);
        }

        beautyLayout = new RelativeLayout(context);
        beautyLayout.setBackgroundResource(R.drawable.camera_beauty_bg);
        beautyLayout.setOnClickListener(clickListener);
        // Both entry cards are 584×298 units. The top card starts at 310 and the lower at 638, so
        // the gap between them runs from 608 to 638. The same Utils.getStatusBarHeight(context) offset is added to
        // all three top margins to keep them aligned.
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(584), Utils.getRealPixel(298));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(0, Utils.getRealPixel(310) + Utils.getStatusBarHeight(context), 0, 0);
        addView(beautyLayout, lp);

        ImageView beautyIcon = new ImageView(context);
        beautyIcon.setImageResource(R.drawable.camera_beauty_icon);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(82), Utils.getRealPixel(82));
        // The left icon sits 154 units in from the left and 58 down; the right icon mirrors it
        // with a 154-unit right margin.
        lp.setMargins(Utils.getRealPixel(154), Utils.getRealPixel(58), 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        beautyLayout.addView(beautyIcon, lp);

        ImageView beautyVideoIcon = new ImageView(context);
        beautyVideoIcon.setImageResource(R.drawable.camera_video_icon);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(64), Utils.getRealPixel(82));
        lp.setMargins(Utils.getRealPixel(154), Utils.getRealPixel(58), 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        beautyLayout.addView(beautyVideoIcon, lp);

        ImageView beautyJaneIcon = new ImageView(context);
        beautyJaneIcon.setImageResource(R.drawable.camera_jane_icon);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(82), Utils.getRealPixel(82));
        lp.setMargins(0, Utils.getRealPixel(58), Utils.getRealPixel(154), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        beautyLayout.addView(beautyJaneIcon, lp);

        TextView beautyText = new TextView(context);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The caption sits 58 units above the card's bottom, matching the icons' 58-unit top
        // margin.
        lp.setMargins(0, 0, 0, Utils.getRealPixel(58));
        beautyText.setTextColor(Color.WHITE);
        beautyText.setTextSize(Utils.getRealPixel(9));
        beautyText.setGravity(Gravity.CENTER);
        beautyText.setText("使用「美人相机」\n拍摄视频到「简拼」");
        beautyLayout.addView(beautyText, lp);

        // Second card, built the same way as the first apart from its images and caption.
        interphotoLayout = new RelativeLayout(context);
        interphotoLayout.setOnClickListener(clickListener);
        interphotoLayout.setBackgroundResource(R.drawable.camera_interphoto_bg);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(584), Utils.getRealPixel(298));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, Utils.getRealPixel(638) + Utils.getStatusBarHeight(context), 0, 0);
        addView(interphotoLayout, lp);

        ImageView interphotoIcon = new ImageView(context);
        interphotoIcon.setImageResource(R.drawable.camera_interphoto_icon);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(82), Utils.getRealPixel(82));
        lp.setMargins(Utils.getRealPixel(154), Utils.getRealPixel(58), 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        interphotoLayout.addView(interphotoIcon, lp);

        ImageView interphotoVideoIcon = new ImageView(context);
        interphotoVideoIcon.setImageResource(R.drawable.camera_video_icon);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(64), Utils.getRealPixel(82));
        lp.setMargins(Utils.getRealPixel(154), Utils.getRealPixel(58), 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        interphotoLayout.addView(interphotoVideoIcon, lp);

        ImageView interphotoJaneIcon = new ImageView(context);
        interphotoJaneIcon.setImageResource(R.drawable.camera_jane_icon);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(82), Utils.getRealPixel(82));
        lp.setMargins(0, Utils.getRealPixel(58), Utils.getRealPixel(154), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        interphotoLayout.addView(interphotoJaneIcon, lp);

        TextView interphotoText = new TextView(context);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0, 0, 0, Utils.getRealPixel(58));
        interphotoText.setTextColor(Color.WHITE);
        interphotoText.setTextSize(Utils.getRealPixel(9));
        interphotoText.setGravity(Gravity.CENTER);
        interphotoText.setText("使用「INTERPHOTO」\n拍摄视频到「简拼」");
        interphotoLayout.addView(interphotoText, lp);

        orIcon = new ImageView(context);
        orIcon.setImageResource(R.drawable.camera_or_icon);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(38), Utils.getRealPixel(38));
        // This 38-unit icon starting at 604 spans 604 to 642. Its center, 604 + 19 = 623, is the
        // middle of the 608 to 638 gap, so it overlaps each card by 4 units.
        lp.setMargins(0, Utils.getRealPixel(604) + Utils.getStatusBarHeight(context), 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(orIcon, lp);

        cancelButton = new ImageButton(context);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The cancel button sits 106 units above the page bottom, with no status bar offset.
        lp.setMargins(0, 0, 0, Utils.getRealPixel(106));
        addView(cancelButton, lp);

        // Hidden until the card of a missing app is tapped. Its 260-unit top margin has no status
        // bar offset, unlike the cards.
        downloadPanel = new RelativeLayout(context);
        downloadPanel.setVisibility(GONE);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(500), Utils.getRealPixel(590));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, Utils.getRealPixel(260), 0, 0);
        addView(downloadPanel, lp);

        panelIcon = new ImageView(context);
        panelIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(500), Utils.getRealPixel(500));
        lp.setMargins(0, 0, 0, Utils.getRealPixel(1));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        downloadPanel.addView(panelIcon, lp);

        downloadBar = new RelativeLayout(context);
        downloadBar.setBackgroundColor(0x80F58081);
        downloadBar.setOnClickListener(clickListener);
        // The 500-unit icon fills the top of the 590-unit panel and this 90-unit bar fills the
        // bottom; 500 + 90 = 590, so the bar begins right below the icon.
        lp = new RelativeLayout.LayoutParams(Utils.getRealPixel(500), Utils.getRealPixel(90));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downloadPanel.addView(downloadBar, lp);

        downloadText = new TextView(context);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        downloadText.setTextSize(Utils.getRealPixel(9));
        downloadText.setTextColor(0xffffffff);
        downloadText.setGravity(Gravity.CENTER);
        downloadBar.addView(downloadText, lp);

        // Must run after beautyLayout, interphotoLayout and orIcon exist, since it shows and
        // animates them; here it plays the opening slide-in.
        setButtonsVisible(true); // 初始化

        // When Configure.isUseInterPhoto() is false, the second entry and the "or" icon become fully transparent
        // but stay laid out. interphotoLayout still takes clicks, and onClick does nothing for it
        // in that case.
        if (!Configure.isUseInterPhoto()) {
            orIcon.setAlpha(0);
            interphotoLayout.setAlpha(0.0f);
        }
    }

    /**
     * true shows both cards and the icon, sliding the top card down and the lower one up; false
     * hides them and plays the reverse slides. orIcon changes visibility without any animation.
     */
    private void setButtonsVisible(boolean shouldVisible) {
        if (shouldVisible) {
            beautyLayout.setVisibility(VISIBLE);
            interphotoLayout.setVisibility(VISIBLE);
            orIcon.setVisibility(VISIBLE);

            beautyLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_beauty_top_dowm));
            interphotoLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_up));
        } else {
            beautyLayout.setVisibility(GONE);
            interphotoLayout.setVisibility(GONE);
            orIcon.setVisibility(GONE);

            beautyLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_beauty_top_up));
            interphotoLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_down));
        }
    }

    /**
     * Shared by the cancel button, both cards and the download bar. Each branch tests identity
     * against one of those views, so a single tap matches at most one branch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelButton) { // 退出
                MainActivity.instance.onBackPressed();
                return;
            }

            if (v == beautyLayout) {
                // Checks by package name; the same name is passed to the listener below.
                if (Utils.isAppInstalled(context, "my.beautyCamera")) {
                    // The page is dismissed before the launch request, and the event is tracked
                    // only when a listener is set.
                    MainActivity.instance.onBackPressed();
                    if (listener != null) {
                        TongJi.trackEvent("调用美人相机入口--立即拍照");
                        listener.launchApp("my.beautyCamera", "my.beautyCamera.PocoCamera");
                    }
                } else {
                    // Missing app: the cards slide away and the panel is filled in for this app,
                    // then revealed after 300 ms. handleBack uses the same 300 ms delay in the
                    // other direction.
                    setButtonsVisible(false);

                    downloadText.setText("下载「美人相机」");
                    panelIcon.setImageResource(R.drawable.open_camera_beauty);

                    // A Handler created without a looper posts to the thread running onClick,
                    // which for click events is the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadPanel.setVisibility(VISIBLE);
                            // Same top-down slide the first card uses when it appears.
                            downloadPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_beauty_top_dowm));
                        }
                    }, 300);
                }
            }

            if (v == interphotoLayout) {
                if (Configure.isUseInterPhoto()) {
                    if (Utils.isAppInstalled(context, "cn.garmevio.interphoto2")) {
                        MainActivity.instance.onBackPressed();
                        if (listener != null) {
                            TongJi.trackEvent("调用印象入口--立即拍照");
                            listener.launchApp("cn.garmevio.interphoto2", "cn.garmevio.interphoto2.PocoCamera");
                        }
                    } else {
                        setButtonsVisible(false);

                        downloadText.setText("下载「INTERPHOTO」");
                        panelIcon.setImageResource(R.drawable.open_camera_interphoto);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadPanel.setVisibility(VISIBLE);
                                downloadPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_beauty_top_dowm));
                            }
                        }, 300);
                    }
                }
            }

            // The label written by a card branch decides the page. Only the beauty camera label
            // opens the beauty camera page; any other text, including the INTERPHOTO label, opens
            // the INTERPHOTO page.
            if (v == downloadBar) {
                String AndroidURL;
                if (downloadText.getText().equals("下载「美人相机」")) {
                    AndroidURL = PhoneTools.replaceTrackingFields("http://www.photo-apps.example/beauty_camera/");
                    TongJi.trackEvent("调用美人相机入口--立即下载");
                } else {
                    AndroidURL = PhoneTools.replaceTrackingFields("http://www.photo-apps.example/interphoto/");
                    TongJi.trackEvent("调用印象入口--立即下载");
                }

                // A null URL from PhoneTools.replaceTrackingFields or a false Utils.hasBrowser both show the no-browser toast.
                if (Utils.hasBrowser(getContext()) && AndroidURL != null) {
                    Uri myAppUri = Uri.parse(AndroidURL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, myAppUri);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Nothing to restore; each activity callback further down returns false.
     */
    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        // Setting the field to null after recycling makes repeat calls do nothing.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * While the download panel is visible, back hides it with a slide, brings the cards back after
     * 300 ms, and returns true to consume the event; otherwise it returns false.
     */
    @Override
    public boolean handleBack() {
        if (downloadPanel.getVisibility() == VISIBLE) {
            downloadPanel.setVisibility(GONE);
            // Reuses the lower card's downward slide to dismiss the panel.
            downloadPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_down));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setButtonsVisible(true);
                }
            }, 300);
            return true;
        }
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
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
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }
}
