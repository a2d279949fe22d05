/*
 * Shows a full-screen chooser over a blurred or tiled capture of the screen, with three stacked
 * camera panels, arrows between them and a close button, all built in code. The panels slide and
 * fade in as soon as the page is constructed. Tapping a panel either closes the page through the
 * activity's back handling and passes a package and class name to the registered
 * OpenCameraListener, or hides the panels and drops in a download popup for an app that is not
 * installed. The popup's hint text doubles as shared state: the download click and handleBack
 * compare it with the label constants to tell which popup is open.
 */
package cn.garmevio.photopicker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.pageAbout.PhoneTools;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;

public class OpenCameraPage extends RelativeLayout implements IPage {

    /**
     * Both labels are read once, when the class is initialised, and serve two roles: visible popup
     * text, and the key the download click and handleBack compare against hintText.
     */
    public static final String BEAUTY_CAMERA_LABEL = ChangeLanguageHelper.getString(R.string.opencamerapage_open_bea);
    public static final String INTERPHOTO_LABEL = ChangeLanguageHelper.getString(R.string.opencamerapage_open_int);
    private static final String LOG_TAG = "OpenCameraPage";
    public static final String BEAUTY_CAMERA_PACKAGE = "my.beautyCamera";
    public static final String INTERPHOTO_PACKAGE = "cn.garmevio.interphoto2";
    public static final int DEFAULT_LIMIT = 10;
    private Context context;
    private RelativeLayout container;
    private RelativeLayout systemPanel;
    private ImageView systemArrowIcon;
    private RelativeLayout beautyPanel;
    private ImageView beautyArrowIcon;
    private RelativeLayout interphotoPanel;
    private RelativeLayout popupPanel;
    private ImageView popupImage;
    private RelativeLayout downloadButton;
    private TextView hintText;
    private EffectiveImageButton closeButton;
    /**
     * Scratch field reassigned to a fresh LayoutParams before every addView, so no two child views
     * ever share one params object.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * Public as well as settable; it may stay null, and every click branch checks it before
     * calling.
     */
    public OpenCameraListener listener;
    /**
     * Kept so onClose can recycle it; holds either the screen capture or the decoded tile
     * resource.
     */
    private Bitmap backgroundBitmap;


    public OpenCameraPage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setListener(OpenCameraListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        // Captures part of the current activity screen so the page appears to sit over it; null or
        // recycled results fall through to the resource background.
        backgroundBitmap = ScreenCutUtils.captureBottomPortion(MainActivity.instance);
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            // 截屏不可用时使用平铺的默认背景
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uichooseeffectviewbg);
            BitmapDrawable drawable = new BitmapDrawable(backgroundBitmap);
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            setBackgroundDrawable(drawable);
        } else {
            // The capture path sets a drawable built from the bitmap by Utils.toFilteredDrawable
            // instead of tiling it.
            setBackgroundDrawable(Utils.toFilteredDrawable(backgroundBitmap));
        }

        // Wrapper for every panel, arrow, the close button and the popup, centred in the page so
        // the whole group moves as one block.
        container = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, layoutParams);

        systemPanel = new RelativeLayout(context);
        systemPanel.setBackgroundResource(R.drawable.camera_up_bg);
        systemPanel.setOnClickListener(clickListener);
        systemPanel.setId(R.id.open_camera_system);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(540), Utils.scaleSize(238));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The extra scaleSize(40) is undone by the entrance animation, which shifts the panel up
        // by scaleSize(40), so its resting offset is scaleSize(260) minus the navigation bar
        // height.
        layoutParams.setMargins(0, Utils.scaleSize(260) + Utils.scaleSize(40) - Utils.getNavigationBarHeight(context), 0, 0);
        container.addView(systemPanel, layoutParams);
        // Starts INVISIBLE rather than GONE so it keeps its layout slot, which the arrows, the
        // later panels and the close button are positioned against, until setPanelsVisible shows
        // it.
        systemPanel.setVisibility(INVISIBLE);

        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(76), Utils.scaleSize(64));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(0, Utils.scaleSize(70), 0, 0);
        ImageView systemIcon = new ImageView(context);
        systemPanel.addView(systemIcon, layoutParams);
        systemIcon.setImageResource(R.drawable.camera_system_icon);

        TextView systemTextView = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, Utils.scaleSize(54));
        systemTextView.setTextColor(0xffffffff);
        systemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        systemTextView.setGravity(Gravity.CENTER);
        systemTextView.setText(ChangeLanguageHelper.getString(R.string.open_camera_page_get_video));
        systemPanel.addView(systemTextView, layoutParams);

        systemArrowIcon = new ImageView(context);
        systemArrowIcon.setImageResource(R.drawable.camera_or_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(34), Utils.scaleSize(34));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.open_camera_system);
        // A negative margin pulls the arrow up so it overlaps the system panel's bottom edge
        // instead of sitting in the gap below it.
        layoutParams.topMargin = Utils.scaleSize(-13);
        container.addView(systemArrowIcon, layoutParams);

        beautyPanel = new RelativeLayout(context);
        beautyPanel.setBackgroundResource(R.drawable.camera_center_bg);
        beautyPanel.setOnClickListener(clickListener);
        beautyPanel.setId(R.id.open_camera_beauty);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(540), Utils.scaleSize(238));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Chained BELOW the system panel by id, which is why setId must run before this rule is
        // resolved at layout.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.open_camera_system);
        layoutParams.setMargins(0, Utils.scaleSize(8), 0, 0);
        container.addView(beautyPanel, layoutParams);
        beautyPanel.setVisibility(INVISIBLE);

        ImageView beautyIcon = new ImageView(context);
        beautyIcon.setImageResource(R.drawable.camera_beauty_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(76), Utils.scaleSize(76));
        // Left and right icons use matching scaleSize(154) insets from opposite edges so they sit
        // symmetrically around the centred video icon.
        layoutParams.setMargins(Utils.scaleSize(154), Utils.scaleSize(52), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        beautyPanel.addView(beautyIcon, layoutParams);

        ImageView videoIcon = new ImageView(context);
        videoIcon.setImageResource(R.drawable.camera_video_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(64), Utils.scaleSize(82));
        layoutParams.setMargins(Utils.scaleSize(154), Utils.scaleSize(52), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        beautyPanel.addView(videoIcon, layoutParams);

        ImageView janeIcon = new ImageView(context);
        janeIcon.setImageResource(R.drawable.camera_jane_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(76), Utils.scaleSize(76));
        layoutParams.setMargins(0, Utils.scaleSize(52), Utils.scaleSize(154), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        beautyPanel.addView(janeIcon, layoutParams);

        TextView bueatyTextView = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, Utils.scaleSize(54));
        bueatyTextView.setTextColor(0xffffffff);
        bueatyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bueatyTextView.setGravity(Gravity.CENTER);
        bueatyTextView.setText(ChangeLanguageHelper.getString(R.string.open_camera_page_get_video_from_bueaty));
        beautyPanel.addView(bueatyTextView, layoutParams);

        beautyArrowIcon = new ImageView(context);
        beautyArrowIcon.setImageResource(R.drawable.camera_or_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(34), Utils.scaleSize(34));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.open_camera_beauty);
        layoutParams.topMargin = Utils.scaleSize(-13);
        container.addView(beautyArrowIcon, layoutParams);

        interphotoPanel = new RelativeLayout(context);
        interphotoPanel.setOnClickListener(clickListener);
        interphotoPanel.setBackgroundResource(R.drawable.camera_down_bg);
        interphotoPanel.setId(R.id.open_camera_interphoto);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(540), Utils.scaleSize(238));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.open_camera_beauty);
        layoutParams.setMargins(0, Utils.scaleSize(8), 0, 0);
        container.addView(interphotoPanel, layoutParams);
        // Like the other panels, hidden until the entrance animation, but still laid out so the
        // close button below it has an anchor.
        interphotoPanel.setVisibility(INVISIBLE);

        ImageView interphotoIcon = new ImageView(context);
        interphotoIcon.setImageResource(R.drawable.camera_interphoto_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(76), Utils.scaleSize(76));
        layoutParams.setMargins(Utils.scaleSize(154), Utils.scaleSize(54), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        interphotoPanel.addView(interphotoIcon, layoutParams);

        ImageView videoIcon2 = new ImageView(context);
        videoIcon2.setImageResource(R.drawable.camera_video_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(64), Utils.scaleSize(82));
        layoutParams.setMargins(Utils.scaleSize(154), Utils.scaleSize(54), 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        interphotoPanel.addView(videoIcon2, layoutParams);

        ImageView janeIcon2 = new ImageView(context);
        janeIcon2.setImageResource(R.drawable.camera_jane_icon);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(76), Utils.scaleSize(76));
        layoutParams.setMargins(0, Utils.scaleSize(54), Utils.scaleSize(154), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        interphotoPanel.addView(janeIcon2, layoutParams);

        TextView interphototTtextView = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, Utils.scaleSize(54));
        interphototTtextView.setTextColor(0xffffffff);
        interphototTtextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        interphototTtextView.setGravity(Gravity.CENTER);
        interphototTtextView.setText(ChangeLanguageHelper.getString(R.string.open_camera_page_get_video_from_interphoto));
        interphotoPanel.addView(interphototTtextView, layoutParams);

        closeButton = new EffectiveImageButton(context);
        closeButton.setOnClickListener(clickListener);
        closeButton.setButtonImage(R.drawable.cancel, R.drawable.cancel_hover);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchored BELOW the third panel by id, so its position depends on that panel staying in
        // the layout.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.open_camera_interphoto);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, Utils.scaleSize(106), 0, 0);
        container.addView(closeButton, layoutParams);

        popupPanel = new RelativeLayout(context);
        // GONE takes the popup out of layout entirely; it only appears through the delayed
        // runnable in the click handler.
        popupPanel.setVisibility(View.GONE);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(500), Utils.scaleSize(590));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Same scaleSize(260) top offset as the system panel's resting position, so the popup
        // drops into the area the panels vacate.
        layoutParams.setMargins(0, Utils.scaleSize(260), 0, 0);
        container.addView(popupPanel, layoutParams);

        popupImage = new ImageView(context);
        popupImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(500), Utils.scaleSize(500));
        layoutParams.setMargins(0, 0, 0, Utils.scaleSize(1));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        popupPanel.addView(popupImage, layoutParams);

        downloadButton = new RelativeLayout(context);
        // The whole 500 by 90 bar is the click target; hintText inside it only carries the label.
        downloadButton.setBackgroundColor(0x80f58081);
        downloadButton.setOnClickListener(clickListener);
        layoutParams = new RelativeLayout.LayoutParams(Utils.scaleSize(500), Utils.scaleSize(90));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        popupPanel.addView(downloadButton, layoutParams);

        hintText = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        hintText.setTextSize(Utils.scaleSize(9));
        hintText.setTextColor(0xffffffff);
        hintText.setGravity(Gravity.CENTER);
        downloadButton.addView(hintText, layoutParams);


        // Called here, so the entrance animation starts as soon as the page is constructed, before
        // it is attached.
        setPanelsVisible(true);

        if (!Configure.isUseInterPhoto()) {
            // With the feature off, the third panel stays laid out but transparent, and its fade
            // animates to 0; a tap on it reaches the click handler, whose branch does nothing in
            // that case.
            interphotoPanel.setAlpha(0);
        }

    }

    /**
     * true runs a staggered entrance: each panel moves up scaleSize(40) while fading in, in order
     * system, beauty, interphoto, with start delays of 0, 200 and 500 ms on the moves. false hides
     * panels and arrows at once with GONE and does not touch the popup or close button.
     */
    private void setPanelsVisible(boolean v) {
        if (v) {
            //system
            ObjectAnimator systemAnim1 = ObjectAnimator.ofFloat(systemPanel, "translationY", 0, -Utils.scaleSize(40) * 1.0f);
            systemAnim1.setDuration(300);
            ObjectAnimator systemAnim2 = ObjectAnimator.ofFloat(systemPanel, "alpha", 0, 1);
            systemAnim2.setDuration(200);
            AnimatorSet systemAnimatorSet = new AnimatorSet();
            systemAnimatorSet.playTogether(systemAnim1, systemAnim2);
            systemAnimatorSet.start();
            systemPanel.setVisibility(VISIBLE);

            ObjectAnimator systemArrowAnim = ObjectAnimator.ofFloat(systemArrowIcon, "translationY", 0, -Utils.scaleSize(40) * 1.0f);
            systemArrowAnim.setDuration(300);
            // The arrow starts 50 ms after its panel so it trails the movement slightly.
            systemArrowAnim.setStartDelay(50);
            systemArrowAnim.start();
            systemArrowIcon.setVisibility(VISIBLE);

            //beauty camera
            ObjectAnimator beautyAnim1 = ObjectAnimator.ofFloat(beautyPanel, "translationY", 0, -Utils.scaleSize(40) * 1.0f);
            beautyAnim1.setDuration(300);
            beautyAnim1.setStartDelay(200);
            ObjectAnimator beautyAnim2 = ObjectAnimator.ofFloat(beautyPanel, "alpha", 0, 1);
            beautyAnim2.setDuration(300);
            AnimatorSet beautyAnimatorSet = new AnimatorSet();
            beautyAnimatorSet.playTogether(beautyAnim1, beautyAnim2);
            beautyAnimatorSet.start();
            // Alpha is forced to 0 here because the panel may already be fully opaque from an
            // earlier showing, and it must not flash opaque before the fade reaches it.
            beautyPanel.setAlpha(0f);
            beautyPanel.setVisibility(VISIBLE);

            ObjectAnimator beautyArrowAnim = ObjectAnimator.ofFloat(beautyArrowIcon, "translationY", 0, -Utils.scaleSize(40) * 1.0f);
            beautyArrowAnim.setDuration(300);
            beautyArrowAnim.setStartDelay(200);
            beautyArrowAnim.start();
            beautyArrowIcon.setVisibility(VISIBLE);

            //interphoto
            ObjectAnimator interphotoAnim1 = ObjectAnimator.ofFloat(interphotoPanel, "translationY", 0, -Utils.scaleSize(40) * 1.0f);
            interphotoAnim1.setDuration(500);
            interphotoAnim1.setStartDelay(500);
            // The fade target follows the config flag, so with the feature off the panel moves but
            // remains fully transparent.
            ObjectAnimator interphotoAnim2 = ObjectAnimator.ofFloat(interphotoPanel, "alpha", 0, Configure.isUseInterPhoto() ? 1 : 0);
            interphotoAnim2.setDuration(300);
            AnimatorSet interphotoAnimatorSet = new AnimatorSet();
            interphotoAnimatorSet.playTogether(interphotoAnim1, interphotoAnim2);
            interphotoAnimatorSet.start();
            interphotoPanel.setAlpha(0f);
            interphotoPanel.setVisibility(VISIBLE);
        } else {
            // Arrows are hidden too; they have no fade-in of their own and reappear only when true
            // is passed.
            systemPanel.setVisibility(GONE);
            interphotoPanel.setVisibility(GONE);
            beautyPanel.setVisibility(GONE);
            systemArrowIcon.setVisibility(GONE);
            beautyArrowIcon.setVisibility(GONE);
        }
    }


    /**
     * Dispatches on the identity of the clicked view; each view that sets this listener has its
     * own branch.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == closeButton) {
                TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_主页面_返回, context);
                // Closes the page through the activity's own back handling, which is also the
                // route the camera branches use.
                MainActivity.instance.onBackPressed();
            } else if (v == systemPanel) {
                TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_主页面_点击拍照_系统相机拍照, context);
                // Closes the page before notifying the listener, passing a null package and an
                // empty class name, unlike the other two camera branches.
                MainActivity.instance.onBackPressed();
                if (listener != null) {
                    listener.onCameraCapture(null, "");
                }
            } else if (v == beautyPanel) {
                // If the package is installed, the page closes and the listener gets the package
                // with its activity class name; the analytics calls run only when a listener
                // exists.
                if (Utils.isAppInstalled(context, BEAUTY_CAMERA_PACKAGE)) {
                    MainActivity.instance.onBackPressed();
                    if (listener != null) {
                        TongJi.addEvent("调用美人相机入口--立即拍照");
                        TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_主页面_点击拍照_美人相机拍照, context);
                        listener.onCameraCapture(BEAUTY_CAMERA_PACKAGE, "my.beautyCamera.PocoCamera");
                    }
                } else {
                    // Not installed: the panels vanish at once and the popup is prepared. Setting
                    // hintText here is what later lets the download click and handleBack know
                    // which app the popup is for.
                    setPanelsVisible(false);
                    hintText.setText(BEAUTY_CAMERA_LABEL);
                    popupImage.setImageResource(R.drawable.open_camera_beauty);
                    // The 300 ms delay matches handleBack's delay in the other direction, so
                    // panels and popup are never shown together.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupPanel.setVisibility(View.VISIBLE);
                            popupPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_beauty_top_dowm));
                        }
                    }, 300);
                }

            } else if (v == interphotoPanel) {
                // With the feature off this branch does nothing, even though the transparent panel
                // still receives clicks.
                if (Configure.isUseInterPhoto()) {
                    if (Utils.isAppInstalled(context, INTERPHOTO_PACKAGE)) {
                        MainActivity.instance.onBackPressed();
                        if (listener != null) {
                            TongJi.addEvent("调用印象入口--立即拍照");
                            TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_主页面_点击拍照_印象拍照, context);
                            listener.onCameraCapture(INTERPHOTO_PACKAGE, "cn.garmevio.interphoto2.PocoCamera");
                        }
                    } else {
                        setPanelsVisible(false);
                        hintText.setText(INTERPHOTO_LABEL);
                        popupImage.setImageResource(R.drawable.open_camera_interphoto);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popupPanel.setVisibility(View.VISIBLE);
                                popupPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_beauty_top_dowm));
                            }
                        }, 300);
                    }
                }
            } else if (v == downloadButton) {
                Uri uri;
                String path;
                // The popup's current label decides the download target: the beauty label picks
                // the first link, and any other text, including the interphoto label, picks the
                // second.
                if (hintText.getText().equals(BEAUTY_CAMERA_LABEL)) {
                    path = PhoneTools.replaceTrackingFields("http://www.app-download.example/beauty_camera/");
                    TongJi.addEvent("调用美人相机入口--立即下载");
                    TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_美人相机拍照_点击拍照_美人相机拍照_下载美人相机, context);
                } else {
                    path = PhoneTools.replaceTrackingFields("http://www.app-download.example/interphoto/");
                    TongJi.addEvent("调用印象入口--立即下载");
                    TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_印象拍照_点击拍照_印象拍照_下载印象, context);
                }
                // The path is checked for null because replaceTrackingFields may return it.
                // Without a browser, or with a null path, a short toast is shown instead of
                // starting an activity.
                if (Utils.isBrowserInstalled(getContext()) && path != null) {
                    uri = Uri.parse(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.common_no_browser), Toast.LENGTH_SHORT).show();
                }

            }
        }
    };

    @Override
    public void onRestore() {

    }

    /**
     * Recycles the background bitmap and nulls the field, so a second onClose finds null and does
     * nothing.
     */
    @Override
    public void onClose() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public boolean handleBack() {
        if (popupPanel.getVisibility() == View.VISIBLE) {
            popupPanel.setVisibility(View.GONE);
            popupPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.open_interphoto_bottom_down));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPanelsVisible(true);
                }
            }, 300);
            // Compares against both labels explicitly, so a popup with any other text records no
            // analytics event.
            if (hintText.getText().equals(BEAUTY_CAMERA_LABEL)) {
                TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_美人相机拍照_点击拍照_美人相机拍照_收起弹框, context);
            } else if (hintText.getText().equals(INTERPHOTO_LABEL)) {
                TongJi.godpolicy.trackClickById(R.string.拍照_拍照页_印象拍照_点击拍照_印象拍照_收起弹框, context);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onActivityStarted() {
        return false;
    }

    @Override
    public boolean onActivityResumed() {
        return false;
    }

    @Override
    public boolean onActivityPaused() {
        return false;
    }

    @Override
    public boolean onActivityStopped() {
        return false;
    }

    @Override
    public boolean onActivityDestroyed() {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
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
}
