/*
 * Shows the outcome of a payment from the intent extras: contact name, phone, district, address
 * detail, the amount paid and the order id. One exit opens the order list on this order and
 * notifies MallCallBack's unpaid-order listener, so an order page that registered it acts on its
 * next resume. The other exit goes to the home page with a result-jump marker and the integration
 * flag. The back key also goes home.
 */
package com.elnenor.beautymall.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.ui.activities.homepage.NewBeautyMallHomeActivity;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

import java.text.DecimalFormat;

/**
 * desc : 支付结果
 */

public class PaymentResultsActivity extends BeautyMallBaseActivity {

    //Toolbar返回按键
    private ImageView backButton;
    //Toolbar标题
    private TextView titleText;
    //查看订单
    private TextView checkOrderButton;
    //返回商城
    private TextView backToMallButton;
    //支付金额
    private TextView moneyText;
    //选择的联系人姓名
    private TextView nameText;
    //选择的联系人手机号
    private TextView phoneText;
    //选择的联系人区域
    private TextView districtText;
    //选择的联系人详细地址
    private TextView addressText;

    //订单id
    private long orderId;
    //实际支付金额
    private double realMoney;
    //联系人名字
    private String contactName;
    //联系人手机号
    private String contactPhone;
    //联系人区域
    private String district;
    //联系人详细地址
    private String addressDetail;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_payment_results_bm);

        // The toolbar back arrow is hidden, leaving the two buttons and the back key as the ways
        // out.
        backButton = (ImageView) findViewById(R.id.img_mall_toolbar_back);
        //隐藏返回按钮
        backButton.setVisibility(View.GONE);
        checkOrderButton = (TextView) findViewById(R.id.tv_check_order);
        backToMallButton = (TextView) findViewById(R.id.tv_back_beautymall);
        moneyText = (TextView) findViewById(R.id.tv_payment_money);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        phoneText = (TextView) findViewById(R.id.tv_user_phone_number);
        districtText = (TextView) findViewById(R.id.tv_user_district);
        addressText = (TextView) findViewById(R.id.tv_user_address);
        titleText = (TextView) findViewById(R.id.txt_mall_toolbar_title);
    }

    @Override
    protected void initData() {
        //设置Toolbar标题
        titleText.setText("支付结果");
        //获取订单详情
        Bundle bundle = getIntent().getExtras();
        // Every value comes from the extras; a missing key gives null text, an amount of 0.0 or an
        // order id of 0.
        contactName = bundle.getString("contactUser");
        contactPhone = bundle.getString("contactPhone");
        district = bundle.getString("address");
        addressDetail = bundle.getString("addressDetails");
        realMoney = bundle.getDouble("realMoney");
        orderId = bundle.getLong("orderId");
        //填充界面展示
        //填充姓名
        nameText.setText(contactName);
        //填充手机号
        phoneText.setText(contactPhone);
        //填充区域
        districtText.setText(district);
        //填充详细地址
        addressText.setText(addressDetail);
        //填充实际支付金额
        String format = new DecimalFormat("0.00").format(realMoney);
        // The 0.00 pattern always prints two decimals; for example, 12.5 becomes ¥12.50 and 3
        // becomes ¥3.00.
        moneyText.setText("¥" + format);
    }

    @Override
    protected void initListener() {
        //查看订单按键
        checkOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转
                Bundle bundle = new Bundle();
                // These are the keys MyOrderActivity.parseIntent reads. The presence of isSuccess
                // is what makes that page pass the bundle on to its fragment.
                bundle.putLong("mOrderId", orderId);
                bundle.putBoolean("isSuccess", true);
                goToActivity(MyOrderActivity.class, bundle);
                
                // Sets the unpaid-paid flag of a registered order page, which on its next resume
                // pops its back stack and selects page 2.
                if(MallCallBack.getInstance().mUnPaidOrderPayLinstener != null) {
                    MallCallBack.getInstance().mUnPaidOrderPayLinstener.unPaidOrderPaySuccess();
                }

                EventTracker.trackElementClick("P210_B01_M80_P09_L1_F00");
            }

        });
        //返回商城
        backToMallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转
                Intent intent = new Intent(PaymentResultsActivity.this, NewBeautyMallHomeActivity.class);
                intent.putExtra(KeyConstant.RESULT_JUMP, 1);
                // ISFROMINTEGRATION is read at click time, so it is true only while the points
                // page has not finished.
                intent.putExtra("isfromintegration", KeyConstant.ISFROMINTEGRATION);
                startActivity(intent);
                PaymentResultsActivity.this.exitFinish();
                EventTracker.trackElementClick("P210_B01_M80_P09_L1_F01");
            }
        });
    }

    /**
     * 监听返回键，跳转回首页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checks the event's own key code. For back, home is started and this page finished before
        // the default handling runs.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(PaymentResultsActivity.this, NewBeautyMallHomeActivity.class);
            intent.putExtra(KeyConstant.RESULT_JUMP, 1);
            intent.putExtra("isfromintegration", KeyConstant.ISFROMINTEGRATION);
            startActivity(intent);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the START event sent in onResume.
        EventTracker.postPageEvent(BaseEvent.Action.END, "支付结果", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackScreenView("P210_B01_M80_P09_L1");
        EventTracker.postPageEvent(BaseEvent.Action.START, "支付结果", this, BaseEvent.PagerProperty.ACTIVITY);
    }
}
