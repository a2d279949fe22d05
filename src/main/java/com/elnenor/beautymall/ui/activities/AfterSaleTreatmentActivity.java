/*
 * Shows the after-sale handling screen, picking between a shipped-goods layout with the return
 * address and a not-shipped layout, with the service phone filled into both. The base class
 * onCreate calls initView, initData and initListener in that order, so every view looked up here
 * already exists when initData fills it from the launching Intent. The delivery state, service
 * phone and finish flag come from the "data" bundle, while the return address, name and phone are
 * read as top-level extras. The toolbar back icon and the hardware back key leave the same way:
 * for shipped goods with the finish flag set they fire the after-sale success callback, then open
 * MyOrderActivity.
 */
package com.elnenor.beautymall.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.utils.EventTracker;
import com.elnenor.hzbeautycommonlib.Statistics.BaseEvent;

/**
 * @描述 申请售后-处理
 */
public class AfterSaleTreatmentActivity extends BeautyMallBaseActivity implements View.OnClickListener {
    private TextView mTxtTitle;
    private ImageView mImgBack;
    private TextView mTvAddress;
    private TextView mTvName;
    private TextView mTvPhone;
    //商品已发出，售后地址的布局
    private LinearLayout afterDeliverHasAddress;
    //商品已发出，售后地址的布局中的客服电话
    private TextView mServicePhoneAfter;
    //商品未发出，售后的布局
    private LinearLayout afterDeliverHasntAddress;
    //商品未发出，售后的布局中的客服电话
    private TextView mServicePhoneBefore;

    /**
     * Compared only against "YES_DELIVER_GOODS" and "NOT_DELIVER_GOODS"; any other value leaves
     * both layouts at the visibility set in the XML.
     */
    private String isDeliver;
    private String servicePhone;
    private String mAddress;
    private String mName;
    private String mPhone;
    private boolean isNeedFinishPage;

    /**
     * Only delegates, because the base onCreate already drives view setup, data loading and
     * listener wiring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_after_sale_treatment_bm);
        afterDeliverHasAddress = (LinearLayout) findViewById(R.id.ll_after_sale_treatment_after_deliver);
        afterDeliverHasntAddress = (LinearLayout) findViewById(R.id.ll_after_sale_treatment_before_deliver);
        mTxtTitle = (TextView) findViewById(R.id.txt_mall_toolbar_title);
        mImgBack = (ImageView) findViewById(R.id.img_mall_toolbar_back);

        mTvAddress = (TextView) findViewById(R.id.tv_adress_information);
        mTvName = (TextView) findViewById(R.id.tv_return_name);
        mTvPhone = (TextView) findViewById(R.id.tv_return_phone);

        mServicePhoneAfter = (TextView) findViewById(R.id.tv_service_phone_after_deliver);
        mServicePhoneBefore = (TextView) findViewById(R.id.tv_service_phone_before_deliver);

    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        // initData needs the launching Intent to carry a "data" bundle with IS_DELIVER_GOODS,
        // since both the bundle and isDeliver are dereferenced below without a null check.
        Bundle bundle = data.getBundleExtra("data");
        isDeliver = bundle.getString("IS_DELIVER_GOODS");
        servicePhone = bundle.getString("RETURN_SERVICE_PHONE");
        // Defaults to true when the key is absent, so the success callback is skipped on exit only
        // when the caller explicitly passes false.
        isNeedFinishPage = bundle.getBoolean("IS_NEED_FINISH_PAGE_FOR_YES_DELIVER_GOODS",true);
        //无论是商品已经发出，还是商品没有发出，都存在客服电话
        mServicePhoneAfter.setText(servicePhone);
        mServicePhoneBefore.setText(servicePhone);
        //根据是否已经发出，显示不同界面
        if (isDeliver.equals("YES_DELIVER_GOODS")) {
            afterDeliverHasAddress.setVisibility(View.VISIBLE);
            afterDeliverHasntAddress.setVisibility(View.INVISIBLE);
        } else if (isDeliver.equals("NOT_DELIVER_GOODS")) {
            afterDeliverHasAddress.setVisibility(View.INVISIBLE);
            afterDeliverHasntAddress.setVisibility(View.VISIBLE);
        }
        //获取地址信息
        mAddress = data.getStringExtra("RETURN_ADRESS");
        mName = data.getStringExtra("RETURN_NAME");
        mPhone = data.getStringExtra("RETURN_PHONE");

        //赋值
        mTxtTitle.setText("售后处理");
        mTvAddress.setText("退货地址:  " + mAddress);
        mTvName.setText("姓名:  " + mName);
        mTvPhone.setText("电话:  " + mPhone);

    }

    @Override
    protected void initListener() {
        mImgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.img_mall_toolbar_back == v.getId()) {
            // The empty bundle makes goToActivity attach no "data" extra, because it only adds the
            // bundle when its size is non-zero.
            Bundle bundle = new Bundle();
            // The constant-first equals stays false when isDeliver is null instead of throwing.
            if ("YES_DELIVER_GOODS".equals(isDeliver) && isNeedFinishPage) {
                MallCallBack.getInstance().mOnApplySuccessfulForAfterSaleListener.onApplySuccessfulForAfterSale();
            }
            goToActivity(MyOrderActivity.class, bundle);
            // Called after goToActivity has already set the enter animation, so the slide-back
            // pair is the one requested last.
            overridePendingTransitionExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Consuming the back key-down and returning true keeps the base onBackPressed from
        // running, so the hardware key takes the same exit path as the toolbar icon.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Bundle bundle = new Bundle();
            if ("YES_DELIVER_GOODS".equals(isDeliver) && isNeedFinishPage) {
                MallCallBack.getInstance().mOnApplySuccessfulForAfterSaleListener.onApplySuccessfulForAfterSale();
            }
            goToActivity(MyOrderActivity.class, bundle);
            overridePendingTransitionExit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // START here and END in onPause use the same page name, so each visible period is reported
        // as one pair.
        EventTracker.postPageEvent(BaseEvent.Action.START, "售后处理", this, BaseEvent.PagerProperty.ACTIVITY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.postPageEvent(BaseEvent.Action.END, "售后处理", this, BaseEvent.PagerProperty.ACTIVITY);
    }
}
