/*
 * Presents a full-page VIP description overlay, opened through the static show helpers on a
 * PageActivity. Building the page inflates the layout, binds the views and picks a description
 * image by dialog type. For a logged-in user without a purchase, it first runs a purchase recovery
 * request behind a spinning indicator. The result either applies the purchased goods and closes
 * the page through the callback, or falls through to finishRecover, which hides the spinner and
 * slides the description panel in from above. Closing slides the panel down before issuing a back
 * press, and handleBack recycles the background bitmap.
 */
package cn.garmevio.jane.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.pay.info.PurchasedGoods;
import cn.garmevio.jane.api.pay.info.PurchasedGoodsList;
import cn.garmevio.jane.common.anim.SimpleAnimationListener;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.PageActivity;
import cn.garmevio.pageframework.simplepage.SimpleFrameLayoutPage;

import com.cyretro.beautyinfo.httpprotocol.BeautyHttpResponse;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoCallbackAdapter;
import com.cyretro.jane.data.callback.JaneCallbackAdapter;

import java.util.List;

import retrofit2.Call;

@SuppressLint("ViewConstructor")
public class VipDialog extends SimpleFrameLayoutPage {
    @BindView(R.id.vip_dialog_ib_back)
    ImageButton mBackImgBtn;
    @BindView(R.id.vip_dialog_ll_root)
    LinearLayout mDescLinearLayout;
    @BindView(R.id.vip_dialog_iv)
    ImageView mImageView;
    @BindView(R.id.vip_dialog_tv)
    TextView mTextView;
    @BindView(R.id.vip_dialog_ll_recover)
    LinearLayout mRecoverLinearLayout;
    @BindView(R.id.vip_dialog_iv_recover_loading)
    ImageView mRecoverLoadingImageView;

    /**
     * One of the DESC constants; it selects both the description image and the offset passed to
     * the VIP permission check.
     */
    private int dialogType = DESC.TYPE_TEMPLATE;

    /**
     * Dialog type codes accepted by the constructor and show; each comment gives the feature the
     * dialog describes.
     */
    public interface DESC {
        /**
         * 专属模板
         */
        int TYPE_TEMPLATE = 1;
        /**
         * 去水印
         */
        int TYPE_WATERMARK = 2;
        /**
         * 滤镜
         */
        int TYPE_FILTER = 3;
        /**
         * 常用背景色
         */
        int TYPE_BG_COLOR = 4;
        /**
         * 热门背景质感
         */
        int TYPE_BG_TEXTURE = 5;
    }

    private Context context;
    private Bitmap background;
    /**
     * Optional; when it is null, a successful recovery does not close the page.
     */
    private JaneCallbackAdapter callback;
    /**
     * Created on the constructing thread, which must have a looper; it runs the delayed slide-in
     * and back press.
     */
    private Handler handler = new Handler();

    public static void show(PageActivity activity, int dialogType, Bitmap background) {
        show(activity, dialogType, background, null);
    }

    /**
     * Builds the page and hands it to the activity as an overlay; the callback may be null.
     */
    public static void show(PageActivity activity, int dialogType, Bitmap background, JaneCallbackAdapter callback) {
        activity.showOverlay(new VipDialog(activity, background, dialogType, callback));
    }

    /**
     * Fields are assigned before setData because setupView reads context for inflation and
     * dialogType for the image and offset.
     */
    public VipDialog(Context context, Bitmap background, int dialogType, JaneCallbackAdapter callback) {
        super(context);
        this.context = context;
        this.dialogType = dialogType;
        this.callback = callback;
        setData(background);
    }

    /**
     * Gives the offset handed to Configure.checkVipPermission: -5 for watermark, -3 for template,
     * -2 for filter and both background types, and -3 for any unrecognised type.
     */
    private int computeOffset() {
        int offset = -3;
        switch (dialogType) {
            case DESC.TYPE_WATERMARK:
                offset = -5;
                break;
            case DESC.TYPE_TEMPLATE:
                offset = -3;
                break;
            case DESC.TYPE_FILTER:
            case DESC.TYPE_BG_COLOR:
            case DESC.TYPE_BG_TEXTURE:
                offset = -2;
                break;
        }
        return offset;
    }

    public void setData(Bitmap background) {
        this.background = background;
        setupView();
    }

    /**
     * Sets the background first, then inflates and binds. ButterKnife.bind must follow addView,
     * because the bound ids live in the inflated layout and are looked up under this view.
     */
    private void setupView() {
        setupBackground();
        View view = inflate(context, R.layout.dialog_vip, null);
        addView(view);
        ButterKnife.bind(this);
        setDescImage();
        mTextView.setOnClickListener(clickListener);
        mBackImgBtn.setOnClickListener(clickListener);

        // Recovery runs only for a logged-in user without a recorded purchase; everyone else goes
        // straight to the slide-in.
        if (Configure.isLoggedIn() && !Configure.isPurchaseVip()) {
            showRecoverAnimation();
            // Queries the user's purchased goods with the stored uid and token; success goes to
            // handlePurchases and an error counts as a failed recovery.
            Javpay.getInstance().requestPayInfo(
                    Configure.getPocoUid(), Configure.getPocoAccessToken(), new BeautyInfoCallbackAdapter<PurchasedGoodsList>() {
                        @Override
                        public void onSuccess(@NonNull PurchasedGoodsList result) {
                            handlePurchases(result.getPurchasedGoods());
                        }

                        @Override
                        public void onError(@Nullable Call<BeautyHttpResponse<PurchasedGoodsList>> call, @NonNull Throwable t) {
                            onRecoverFailed();
                        }
                    });

        } else {
            finishRecover();
        }
    }

    /**
     * Spins the loading image about its centre, one turn per 800 ms, repeated 1000 more times
     * (about 800 seconds in total) unless finishRecover clears it first.
     */
    private void showRecoverAnimation() {
        mRecoverLinearLayout.setVisibility(View.VISIBLE);
        Animation loadingAnimation = new RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(800);
        loadingAnimation.setRepeatCount(1000);
        mRecoverLoadingImageView.startAnimation(loadingAnimation);
    }

    /**
     * A null or empty list counts as failure. Otherwise the placeholder is set, the goods are
     * applied through Javpay, and the permission is checked with this type's offset.
     */
    private void handlePurchases(List<PurchasedGoods> goodsList) {
        if (goodsList != null && !goodsList.isEmpty()) {
            Configure.setVipPlaceholder(true);
            Javpay.applyPurchasedGoods(goodsList);
            // When the check passes and a callback is present, the callback is told and the page
            // is closed by a back press. When it passes with no callback, neither branch runs, so
            // the spinner stays and the panel does not slide in.
            if (Configure.checkVipPermission(computeOffset())) {
                if (null != callback) {
                    callback.succeedEmpty();
                    MainActivity.getInstance().onBackPressed();
                }
            } else {
                finishRecover();
            }
        } else {
            onRecoverFailed();
        }
    }

    /**
     * Clears the placeholder flag before continuing to the normal slide-in.
     */
    private void onRecoverFailed() {
        Configure.setVipPlaceholder(false);
        finishRecover();
    }

    /**
     * Stops and hides the spinner only if it was shown, then slides the panel in.
     */
    private void finishRecover() {
        if (mRecoverLinearLayout.getVisibility() == View.VISIBLE) {
            mRecoverLoadingImageView.clearAnimation();
            mRecoverLinearLayout.setVisibility(View.INVISIBLE);
        }
        // Posting defers the slide to a later message. It does not run inside the constructor,
        // where the panel's height and top, used as its start offset, are still zero.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideInDesc();
            }
        }, 4);
    }

    /**
     * Uses the passed bitmap as the page background when it is usable. It falls back to the
     * template-list drawable when the bitmap is null or recycled, or when conversion throws. A
     * null drawable from conversion leaves the background unchanged.
     */
    private void setupBackground() {
        if (background != null && !background.isRecycled()) {
            try {
                Drawable drawable = Utils.bitmapToDrawable(background);
                if (drawable != null)
                    ViewCompat.setBackground(this, drawable);
            } catch (Exception ex) {
                setBackgroundResource(R.drawable.bg_template_list_page);
            }
        } else
            setBackgroundResource(R.drawable.bg_template_list_page);
    }

    /**
     * Unrecognised types fall into the default label, which shares the template image.
     */
    private void setDescImage() {
        switch (dialogType) {
            default:
            case DESC.TYPE_TEMPLATE:
                //专属模板
                mImageView.setImageResource(R.drawable.img_vip_desc_template);
                break;
            case DESC.TYPE_WATERMARK:
                //去水印
                mImageView.setImageResource(R.drawable.img_vip_desc_watermark);
                break;
            case DESC.TYPE_FILTER:
                //滤镜
                mImageView.setImageResource(R.drawable.img_vip_desc_filter);
                break;
            case DESC.TYPE_BG_COLOR:
                //常用背景色
                mImageView.setImageResource(R.drawable.img_vip_desc_bg_color);
                break;
            case DESC.TYPE_BG_TEXTURE:
                //热门背景质感
                mImageView.setImageResource(R.drawable.img_vip_desc_bg_texture);
                break;
        }
    }

    /**
     * Buy text opens VipPage on the main activity; the back button plays the exit animation.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vip_dialog_tv: // 购买VIP会员
                    VipPage.start(MainActivity.getInstance());
                    break;
                case R.id.vip_dialog_ib_back: // 关闭
                    onBackClicked();
                    break;
            }
        }
    };

    private void onBackClicked() {
        animateOut();
    }

    /**
     * Slides the panel down from fully above its position to its place over 500 ms. For example,
     * top 200 and height 600 start it at -800, which puts its bottom edge at the page top.
     */
    private void slideInDesc() {
        if (mDescLinearLayout != null) {
            mDescLinearLayout.setVisibility(VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -mDescLinearLayout.getHeight() - mDescLinearLayout.getTop(),
                    Animation.ABSOLUTE, 0
            );
            animation.setDuration(500);
            animation.setInterpolator(new LinearInterpolator());
            mDescLinearLayout.startAnimation(animation);
        }
    }

    /**
     * Slides the panel down by screen height minus its top, so it leaves the bottom: screen height
     * 1920 and top 200 move it 1720. A back press follows 40 ms after the 300 ms animation ends.
     */
    public void animateOut() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, Utils.getScreenHeight() - mDescLinearLayout.getTop()
        );
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.onBackPressed();
                    }
                }, 40);
            }
        });
        mDescLinearLayout.startAnimation(animation);
    }

    /**
     * Drops the listener field and recycles the background bitmap as the page goes back, then
     * returns false to the page framework.
     */
    @Override
    public boolean handleBack() {
        clickListener = null;
        recycleBackground();
        return false;
    }

    /**
     * Recycles only a live bitmap and nulls the field, so a repeated call does nothing.
     */
    private void recycleBackground() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
    }
}
