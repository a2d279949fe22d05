/*
 * Shows the order list fragment, optionally handing it the order passed in the "data" bundle, and
 * reacts to two events raised elsewhere through the MallCallBack singleton. The after-sale and
 * unpaid-order-paid listeners only set flags; onResume acts on them when this page is visible
 * again. On resume it pops the top back-stack entry and, for a paid order, switches the list to
 * page 2. The listeners are registered in initListener and cleared in onDestroy, so the singleton
 * stops referencing this page once it is destroyed.
 */
package com.elnenor.beautymall.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.callBack.MallCallBack;
import com.elnenor.beautymall.ui.fragments.myOrderFragments.MyOrderFragment;

public class MyOrderActivity extends BeautyMallBaseActivity {
    private MyOrderFragment fragment;

    /**
     * True only when the bundle carries isSuccess; it tells addFragment to pass the bundle on to
     * the fragment, and addFragment resets it so it applies once.
     */
    private boolean hasOrderData;
    private long orderId;
    private boolean isSuccess;

    private FrameLayout container;
    public final static String logTag = MyOrderActivity.class.getSimpleName();

    //售后成功
    private boolean afterSaleSucceeded = false;
    //未支付的订单支付完成
    private boolean unPaidOrderPaid = false;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_bm);
        container = (FrameLayout) findViewById(R.id.container_order);
        parseIntent();
        addFragment();
    }

    private void parseIntent() {
        // mOrderId and isSuccess are the keys the payment results page puts in its bundle; without
        // a "data" extra, orderId stays 0 and both flags stay false.
        if (getIntent().hasExtra("data")) {
            Bundle bundle = getIntent().getBundleExtra("data");
            orderId = bundle.getLong("mOrderId");
            if (bundle.containsKey("isSuccess")) {
                isSuccess = bundle.getBoolean("isSuccess");
                hasOrderData = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (afterSaleSucceeded) {
            // Pops the top fragment back-stack entry once per event, then clears the flag so a
            // later resume does not pop again.
            getSupportFragmentManager().popBackStack();
            afterSaleSucceeded = false;
        }
        if (unPaidOrderPaid) {
            unPaidOrderPaid = false;
            // Pops only when an entry exists. selectPage then relies on addFragment having set the
            // field in either of its branches.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                getSupportFragmentManager().popBackStack();
            fragment.selectPage(2, true);
        }

    }

    public FrameLayout getContainer() {
        return container;
    }

    private void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(MyOrderFragment.TAG);
        if (fragmentByTag == null) {
            fragment = new MyOrderFragment();
            if (hasOrderData) {
                hasOrderData = false;
                fragment.setArguments(getIntent().getBundleExtra("data"));
            }
            fragmentManager
                    .beginTransaction()
                    .add(R.id.container_order, fragment, MyOrderFragment.TAG)
                    .commit();
        } else {
            // After recreation the surviving fragment is reused, so onResume still has a reference
            // for selectPage.
            fragment = (MyOrderFragment) fragmentByTag;
        }
    }


    @Override
    protected void initData() {

    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void initListener() {
        // Both callbacks only set flags; the real work waits for onResume.
        MallCallBack.getInstance().setOnApplySuccessfulForAfterSaleListener(new MallCallBack.OnApplySuccessfulForAfterSaleListener() {
            @Override
            public void onApplySuccessfulForAfterSale() {
                MyOrderActivity.this.afterSaleSucceeded = true;
            }
        });
        MallCallBack.getInstance().setUnPaidOrderPayLinstener(new MallCallBack.UnPaidOrderPayLinstener() {
            @Override
            public void unPaidOrderPaySuccess() {
                MyOrderActivity.this.unPaidOrderPaid = true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MallCallBack.getInstance().setOnApplySuccessfulForAfterSaleListener(null);
        MallCallBack.getInstance().setUnPaidOrderPayLinstener(null);
    }
}
