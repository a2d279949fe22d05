/*
 * Hosts one fragment chosen from the Intent: when the "data" Bundle contains jump_order_id, an
 * OrderDetailsUnpaidFragment is added with that whole Bundle as its arguments, and any other
 * Intent leaves the container empty.
 */
package com.elnenor.beautymall.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.ui.fragments.myOrderFragments.OrderDetailsUnpaidFragment;

/**
 * 作  用： 用于美购跳转到其他页面的处理类 传入相对应的参数，然后跳转到新的页面，并处理
 */

public class JumpActivity extends BeautyMallBaseActivity {


    private RelativeLayout containLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_bm);
    }

    @Override
    protected void initView() {
        containLayout = ((RelativeLayout) findViewById(R.id.rl_jump_contain));

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        //判断跳转的页面  有哪些key 然后再摘下来 ，和activity类似
        if (intent.hasExtra("data")) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle.containsKey("jump_order_id")) {
                //跳转到待付款
                showOrderDetails(bundle);
            }
        }
    }

    private void showOrderDetails(Bundle bundle) {
        OrderDetailsUnpaidFragment fragment = new OrderDetailsUnpaidFragment();
        fragment.setArguments(bundle);
        //首先判断容器中有无待付款
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The tag lookup keeps a second copy from being added when one is already attached, such
        // as after the FragmentManager restores it on recreation; the new instance is then just
        // discarded.
        Fragment detailFragment = supportFragmentManager.findFragmentByTag(OrderDetailsUnpaidFragment.TAG);
        if (detailFragment == null) {
            //事务管理
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_container_jump, fragment, OrderDetailsUnpaidFragment.TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void initListener() {
    }
}
