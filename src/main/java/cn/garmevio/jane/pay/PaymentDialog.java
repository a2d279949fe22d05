/*
 * Shows a bottom payment sheet whose views are all built in code. onCreate records a screen view,
 * builds the view tree and then attaches listeners. The listeners must come after the build
 * because they are set on views the build creates. The caller passes in the VIP type, goods id and
 * a JavpayListener through package-private setters, and updatePrice fills in the title and price
 * once the views exist. Tapping pay records a click, checks the network and passes vipType and
 * goodsId to the listener; the close icon dismisses the sheet, and a touch listener dims the pay
 * button while it is pressed.
 */
package cn.garmevio.jane.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.statistics.TongJi;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Handles its own clicks and touches, so onClick and onTouch tell sources apart by comparing the
 * view against the stored fields.
 */
public class PaymentDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
    /**
     * Created in addTitleArea and overwritten by updatePrice with the formatted price.
     */
    private TextView priceText;
    private String selectedPayment = "支付宝";
    /**
     * Created in addTitleArea and overwritten by updatePrice with the localized product type.
     */
    private TextView titleText;
    /**
     * Vertical column placed under the title block, holding the payment-type tip, the Alipay row
     * and the pay button in that order.
     */
    private LinearLayout contentLayout;
    /**
     * Check mark of the Alipay row, created already checked.
     */
    private ImageView alipayCheck;
    private ImageView unionPayCheck;
    private Button payButton;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    /**
     * Passed unchanged to JavpayListener.onPay when pay is tapped.
     */
    private int vipType;
    /**
     * Passed to JavpayListener.onPay; updatePrice takes its own goods id argument and does not
     * read this field.
     */
    private String goodsId;
    /**
     * Receives the pay request and is called without a null check, so it must be set before the
     * user can tap pay.
     */
    private PaymentDialog.JavpayListener listener;

    /**
     * Package-private, so only classes in this package create the sheet; the
     * R.style.payment_dialog theme is applied at construction.
     */
    PaymentDialog(@NonNull Context context) {
        super(context, R.style.payment_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fires each time onCreate runs, that is, once per created dialog instance.
        TongJi.godpolicy.trackScreenView(R.string.VIP_支付页_支付页, getContext());
        Window window = getWindow();
        // Without a window nothing is built, so every view field stays null, and a later
        // updatePrice call or tap handling would hit those nulls.
        if (window != null) {
            // Edits the window's attribute object in place: full width, height wrapped to content,
            // anchored to the bottom edge.
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            // Must precede bindClickListeners, which dereferences the close, pay and Alipay views
            // that this build creates.
            initRootView();
            bindClickListeners();
        }
    }

    void setVipType(int vipType) {
        this.vipType = vipType;
    }

    void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }


    /**
     * Maps a known goods id to a localized type label and a base price in yuan. For example,
     * "com.garmevio.jane.removeWaterMark1" gives the watermark label and formatPrice(6). An
     * unknown id leaves both strings empty and blanks the two texts, and a null id throws
     * NullPointerException from the string switch. It writes to views made in onCreate, so it only
     * works after the dialog has been created.
     */
    void updatePrice(String goodsId) {
        String price = "";
        String type = "";
        switch (goodsId) {
            case "com.garmevio.jane.normalVipService1":
                type = ChangeLanguageHelper.getString(R.string.vip_page_pay_type_vip);
                price = formatPrice(12);
                break;
            case "com.garmevio.jane.removeWaterMark1":
                type = ChangeLanguageHelper.getString(R.string.vip_page_pay_type_watermark);
                price = formatPrice(6);
                break;
            case "com.garmevio.jane.moreTemplateWithoutShare1":
                type = ChangeLanguageHelper.getString(R.string.vip_page_pay_type_template);
                price = formatPrice(6);
                break;
            case "com.garmevio.jane.MaterialPackage2":
                type = ChangeLanguageHelper.getString(R.string.vip_page_pay_type_colorful);
                price = formatPrice(6);
                break;
            case "com.garmevio.jane.removeAD1":
                type = ChangeLanguageHelper.getString(R.string.vip_page_pay_type_ad);
                price = formatPrice(6);
                break;
        }
        priceText.setText(price);
        titleText.setText(type);
    }

    /**
     * Returns yuan prefixed with ¥ when the UI language is Chinese. Otherwise it maps the yuan
     * amount to a dollar tier: formatPrice(6) gives "$0.99" and formatPrice(12) gives "$1.99".
     */
    private String formatPrice(int yuan) {
        if (ChangeLanguageHelper.isChinese()) {
            return "¥" + yuan;
        } else {
            // Only exactly 6 selects the 0.99 tier; every other amount, including 12, becomes
            // 1.99.
            return "$" + (yuan == 6 ? 0.99f : 1.99f);
        }
    }

    /**
     * Needs to happen before the user can press pay, since onClick calls the listener directly.
     */
    void setListener(PaymentDialog.JavpayListener listener) {
        this.listener = listener;
    }

    /**
     * Connects click handling to the close icon, the pay button and the Alipay check, and touch
     * handling to the pay button only.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        alipayCheck.setOnClickListener(this);
        payButton.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing only dismisses; the listener is not told.
        if (v == closeButton) {
            dismiss();
        } else if (v == payButton) {
            // The click is logged before the network check, so taps made while offline are counted
            // too.
            TongJi.godpolicy.trackClickById(R.string.VIP_VIP页_支付页面_选择支付宝支付, getContext());
            // Offline taps show a localized toast and never reach the listener.
            if (NetWorkUtils.isNetworkAvailable(getContext())) {
                listener.onPay(vipType, goodsId);
            } else {
                ToastUtils.showShort(ChangeLanguageHelper.getString(R.string.pay_status_pay_network_failure));
            }
        }
    }

    private void selectUnionPay() {
        if ("一网通".equals(selectedPayment)) {
            alipayCheck.setImageResource(R.drawable.vip_page_uncheck_state);
            unionPayCheck.setImageResource(R.drawable.vip_page_check_state);
            selectedPayment = "一网通";
        }
    }

    private void selectAlipay() {
        if ("支付宝".equals(selectedPayment)) {
            unionPayCheck.setImageResource(R.drawable.vip_page_uncheck_state);
            alipayCheck.setImageResource(R.drawable.vip_page_check_state);
            selectedPayment = "支付宝";
        }
    }

    /**
     * Gives pressed feedback by dimming the pay button to 40% alpha on press and restoring full
     * alpha on release or cancel.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v == payButton) {
                    payButton.setAlpha(0.4f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v == payButton) {
                    payButton.setAlpha(1f);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the button still gets its normal click
        // and onClick runs.
        return false;
    }

    /**
     * Makes the root the content view sized to the screen width. It then adds the close icon, the
     * title block and the content column, which is positioned below the title block's id.
     */
    private void initRootView() {
        rootLayout = new RelativeLayout(getContext());
        // Width is the full screen width from Utils; height wraps the sheet's content.
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(Utils.getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(rootLayout, lp);
        addCloseButton();
        addTitleArea();
        initContentLayout();
    }

    private void initContentLayout() {
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the column under the title container, whose id is assigned in addTitleArea.
        lpRoot.addRule(RelativeLayout.BELOW, R.id.vip_page_pay_tip_tile_layout);
        rootLayout.addView(contentLayout, lpRoot);
        // Receives the column's own params so that it can set the column's top margin.
        addPayTypeTip(lpRoot);
        addAlipayOption();
        addPayButton();
    }

    private void addSeparator() {
        View separator = new View(getContext());
        separator.setBackgroundResource(R.drawable.vip_page_segmentation);
        LinearLayout.LayoutParams lpSeparator = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lpSeparator.leftMargin = Utils.getRealPixel(30);
        contentLayout.addView(separator, lpSeparator);
    }

    /**
     * Adds a full-width row 174 scaled pixels tall, 42 below the previous item, with the 574 by 92
     * pay button centred in it.
     */
    private void addPayButton() {
        RelativeLayout payButtonLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(174));
        lpButton.topMargin = Utils.getRealPixel(42);
        contentLayout.addView(payButtonLayout, lpButton);

        payButton = new Button(getContext());
        payButton.setText(R.string.vip_page_pay_view_tv_immediate_pay);
        payButton.setTextSize(15);
        payButton.setTextColor(Color.WHITE);
        payButton.setBackgroundResource(R.drawable.vip_page_pay_btn_bg);
        RelativeLayout.LayoutParams lpPayButton = new RelativeLayout.LayoutParams(Utils.getRealPixel(574),
                Utils.getRealPixel(92));
        lpPayButton.addRule(RelativeLayout.CENTER_IN_PARENT);
        lpPayButton.addRule(RelativeLayout.END_OF);
        payButtonLayout.addView(payButton, lpPayButton);
    }

    /**
     * Adds the grey tip line at the top of the content column, inset 30 scaled pixels from the
     * left.
     */
    private void addPayTypeTip(RelativeLayout.LayoutParams lpRoot) {
        TextView payTypeTipText = new TextView(getContext());
        payTypeTipText.setText(R.string.vip_page_pay_view_tv_pay_type_tip);
        payTypeTipText.setTextSize(12);
        payTypeTipText.setTextColor(0xFF797878);
        LinearLayout.LayoutParams lpPayTip = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Writes to the column's params, not the tip's. The column keeps this params object after
        // addView, so the gap of 48 scaled pixels appears above the whole column at its next
        // layout.
        lpRoot.topMargin = Utils.getRealPixel(48);
        lpPayTip.leftMargin = Utils.getRealPixel(30);
        contentLayout.addView(payTypeTipText, lpPayTip);
    }

    private void addUnionPayOption() {
        RelativeLayout unionPayLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lpUnionPay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpUnionPay.topMargin = Utils.getRealPixel(36);
        lpUnionPay.bottomMargin = Utils.getRealPixel(8);
        contentLayout.addView(unionPayLayout, lpUnionPay);

        ImageView unionPayImage = new ImageView(getContext());
        unionPayImage.setImageResource(R.drawable.vip_page_yiwangtong_icon);
        RelativeLayout.LayoutParams lpUnionPayImage = new RelativeLayout.LayoutParams(Utils.getRealPixel(60), Utils.getRealPixel(60));
        lpUnionPayImage.leftMargin = Utils.getRealPixel(30);
        unionPayLayout.addView(unionPayImage, lpUnionPayImage);

        TextView tvTypeText = new TextView(getContext());
        tvTypeText.setText(R.string.vip_page_pay_view_tv_yiwangtong_pay_type);
        tvTypeText.setTextSize(15);
        tvTypeText.setTextColor(0xFF333333);
        RelativeLayout.LayoutParams lpTypeText = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTypeText.addRule(RelativeLayout.CENTER_VERTICAL);
        lpTypeText.leftMargin = Utils.getRealPixel(112);
        unionPayLayout.addView(tvTypeText, lpTypeText);

        unionPayCheck = new ImageView(getContext());
        unionPayCheck.setImageResource(R.drawable.vip_page_uncheck_state);
        RelativeLayout.LayoutParams lpUnioPayCheck = new RelativeLayout.LayoutParams(Utils.getRealPixel(44), Utils.getRealPixel(44));
        lpUnioPayCheck.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpUnioPayCheck.addRule(RelativeLayout.CENTER_VERTICAL);
        lpUnioPayCheck.rightMargin = Utils.getRealPixel(22);
        unionPayLayout.addView(unionPayCheck, lpUnioPayCheck);
    }

    /**
     * Builds the Alipay row: a 60 by 60 icon inset 30, a label at left margin 112 so it clears the
     * icon, and a 44 by 44 check mark pinned right with a 22 margin.
     */
    private void addAlipayOption() {
        RelativeLayout alipayLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lpAlipay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpAlipay.topMargin = Utils.getRealPixel(36);
        lpAlipay.bottomMargin = Utils.getRealPixel(8);
        contentLayout.addView(alipayLayout, lpAlipay);

        ImageView alipayImage = new ImageView(getContext());
        alipayImage.setImageResource(R.drawable.vip_page_zhifubao_icon);
        RelativeLayout.LayoutParams lpAlipayImage = new RelativeLayout.LayoutParams(Utils.getRealPixel(60), Utils.getRealPixel(60));
        lpAlipayImage.leftMargin = Utils.getRealPixel(30);
        alipayLayout.addView(alipayImage, lpAlipayImage);

        TextView tvTypeText = new TextView(getContext());
        tvTypeText.setText(R.string.vip_page_pay_view_tv_zhifubao_pay_type);
        tvTypeText.setTextSize(15);
        tvTypeText.setTextColor(0xFF333333);
        RelativeLayout.LayoutParams lpTypeText = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTypeText.addRule(RelativeLayout.CENTER_VERTICAL);
        lpTypeText.addRule(RelativeLayout.END_OF);
        lpTypeText.leftMargin = Utils.getRealPixel(112);
        alipayLayout.addView(tvTypeText, lpTypeText);

        alipayCheck = new ImageView(getContext());
        // Starts checked because this is the one payment row added to the column.
        alipayCheck.setImageResource(R.drawable.vip_page_check_state);
        RelativeLayout.LayoutParams lpAlipayCheck = new RelativeLayout.LayoutParams(Utils.getRealPixel(44), Utils.getRealPixel(44));
        lpAlipayCheck.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpAlipayCheck.addRule(RelativeLayout.CENTER_VERTICAL);
        lpAlipayCheck.rightMargin = Utils.getRealPixel(22);
        alipayLayout.addView(alipayCheck, lpAlipayCheck);
    }

    /**
     * Builds the centred title block. The product title sits on top, and below it is a row with
     * the tip text followed on its right by the pink price.
     */
    @SuppressLint("SetTextI18n")
    private void addTitleArea() {
        LinearLayout titleAndTip = new LinearLayout(getContext());
        // This id is the anchor that the content column's BELOW rule refers to.
        titleAndTip.setId(R.id.vip_page_pay_tip_tile_layout);
        titleAndTip.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.topMargin = Utils.getRealPixel(54);
        lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(titleAndTip, lpTitle);

        titleText = new TextView(getContext());
        // Placeholder text shown until updatePrice replaces it.
        titleText.setText("wwee");
        titleText.setTextSize(19);
        titleText.setTextColor(Color.rgb(51, 51, 51));
        LinearLayout.LayoutParams lpTitle2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTitle2.gravity = Gravity.CENTER;
        titleAndTip.addView(titleText, lpTitle2);

        RelativeLayout tipLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lpTipLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTipLayout.topMargin = Utils.getRealPixel(4);
        lpTipLayout.gravity = Gravity.CENTER;
        titleAndTip.addView(tipLayout, lpTipLayout);

        TextView vipSymbol = new TextView(getContext());
        vipSymbol.setText(R.string.vip_page_pay_view_tv_tip);
        vipSymbol.setTextSize(14);
        vipSymbol.setId(R.id.vip_page_pay_tip_tile);
        vipSymbol.setTextColor(0xFF797878);
        RelativeLayout.LayoutParams lpVipSymbol = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpVipSymbol.addRule(RelativeLayout.CENTER_VERTICAL);
        tipLayout.addView(vipSymbol, lpVipSymbol);

        priceText = new TextView(getContext());
        // Placeholder text shown until updatePrice replaces it.
        priceText.setText("xy");
        priceText.setTextSize(17);
        priceText.setTextColor(0xFFF5808E);
        RelativeLayout.LayoutParams lpPrice = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the price to the right of the tip text, 6 scaled pixels apart, through the id set
        // on the tip above.
        lpPrice.addRule(RelativeLayout.RIGHT_OF, R.id.vip_page_pay_tip_tile);
        lpPrice.leftMargin = Utils.getRealPixel(6);
        lpPrice.addRule(RelativeLayout.CENTER_VERTICAL);
        tipLayout.addView(priceText, lpPrice);
    }

    /**
     * Adds the 84 by 84 close icon at the top-right corner, 4 scaled pixels from the top.
     */
    private void addCloseButton() {
        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.vip_page_cancle);
        RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(Utils.getRealPixel(84), Utils.getRealPixel(84));
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpClose.topMargin = Utils.getRealPixel(4);
        rootLayout.addView(closeButton, lpClose);
    }

    /**
     * Callback for starting a payment; the two-argument onPay receives the dialog's vipType and
     * goodsId.
     */
    public interface JavpayListener {
        void onPay(int vipType, String type);

        void onPay(int vipType, String type, String payment);
    }
}
