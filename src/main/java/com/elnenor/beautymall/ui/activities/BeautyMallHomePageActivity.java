/*
 * Entry point for the mall home page: it copies the user id and phone number from intent extras
 * into the static BeautyUser fields, both on creation and on each new intent, and hosts
 * BeautyMallHomePageFragment in its container. A new intent with RESULT_JUMP set to 1 swaps in a
 * fresh home fragment. Back returns to MyIntegrationActivity when the first launch carried
 * isfromintegration as true, and otherwise falls through to the base back handling.
 */
package com.elnenor.beautymall.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.constant.KeyConstant;
import com.elnenor.beautymall.ui.fragments.BeautyMallHomePageFragment;
import com.elnenor.beautymall.utils.LogUtils2;

/**
 * @描述 美购首页
 */

public class BeautyMallHomePageActivity extends BeautyMallBaseActivity {
    private FrameLayout homePageContainer;
    private boolean isFromIntegration;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_beauty_home_page_bm);
        homePageContainer = (FrameLayout) findViewById(R.id.mall_home_page_container);
        // User fields are written before the fragment is added, and only keys present in the
        // Intent overwrite earlier values.
        readUserInfoFromIntent();
        addHomePageFragment();
    }

    /**
     * add user info
     */
    private void readUserInfoFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("MH_TO_BM_USERID")) {
            BeautyUser.userId = intent.getStringExtra("MH_TO_BM_USERID");
        }
        if (intent.hasExtra("MH_TO_BM_TELNUMBER")) {
            BeautyUser.telNumber = intent.getStringExtra("MH_TO_BM_TELNUMBER");
        }
    }

    /**
     * 添加{@link BeautyMallHomePageFragment}的
     */
    private void addHomePageFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup finds a fragment the FragmentManager restored after recreation, so a
        // second home fragment is not stacked on it.
        Fragment beautyMallHomePageFragment = fragmentManager.findFragmentByTag(BeautyMallHomePageFragment.TAG);
        if (beautyMallHomePageFragment == null) {
            fragmentManager.beginTransaction().add(R.id.mall_home_page_container, new BeautyMallHomePageFragment(), BeautyMallHomePageFragment.TAG).commit();
        }
    }

    @Override
    protected void initData() {
        // Read only from the launching Intent, with false when absent; onNewIntent does not call
        // setIntent, so later intents never change it.
        isFromIntegration = getIntent().getBooleanExtra("isfromintegration", false);

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A RESULT_JUMP of 1 replaces the existing home fragment with a new one under the same tag.
        if (intent.getIntExtra(KeyConstant.RESULT_JUMP, 0) == 1) {
            LogUtils2.i("BeautyMallHomePageActiv", "onNewIntent -------- if");
            getSupportFragmentManager().beginTransaction().replace(R.id.mall_home_page_container, new BeautyMallHomePageFragment(), BeautyMallHomePageFragment.TAG).commit();
        }
        // Same rule as readUserInfoFromIntent: absent extras keep the previous static values.
        if (intent.hasExtra("MH_TO_BM_USERID")) {
            BeautyUser.userId = intent.getStringExtra("MH_TO_BM_USERID");
        }
        if (intent.hasExtra("MH_TO_BM_TELNUMBER")) {
            BeautyUser.telNumber = intent.getStringExtra("MH_TO_BM_TELNUMBER");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Cleared before either path, so the flag is false whichever way back proceeds.
        KeyConstant.isFromWeb = false;
        if (isFromIntegration) {
            // The empty bundle adds no "data" extra, and this activity is not finished, so it
            // stays beneath MyIntegrationActivity.
            goToActivity(MyIntegrationActivity.class, new Bundle());
            LogUtils2.i("BeautyMallHomePageActiv", "从积分页来会积分");
        } else {
            super.onBackPressed();
            LogUtils2.i("BeautyMallHomePageActiv", "从首页来回首页");
        }
    }

}
