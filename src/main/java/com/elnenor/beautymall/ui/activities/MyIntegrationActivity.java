/*
 * Hosts the points page fragment in one container and, while this page is open, raises the static
 * flag KeyConstant.ISFROMINTEGRATION, which the payment results page forwards to the home page;
 * finish lowers it again.
 */
package com.elnenor.beautymall.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.ui.fragments.integrationFragment.MyIntegrationFragmentOther;

/**
 * desc : 我的积分页面
 */

public class MyIntegrationActivity extends BeautyMallBaseActivity {

    private MyIntegrationFragmentOther fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_my_integration_bm);
        // The flag is static and shared across activities, so it stays true for every later screen
        // until finish runs here.
        KeyConstant.ISFROMINTEGRATION = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(MyIntegrationFragmentOther.TAG);
        // A tagged fragment survives from an earlier instance after recreation, so a new one is
        // added only when none is found; otherwise the field stays null.
        if (fragmentByTag == null) {
            fragment = new MyIntegrationFragmentOther();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.container_integra, fragment, MyIntegrationFragmentOther.TAG)
                    .commit();
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void finish() {
        super.finish();
        // Cleared in finish, so the flag drops as soon as this page is asked to close.
        KeyConstant.ISFROMINTEGRATION = false;

    }
}
