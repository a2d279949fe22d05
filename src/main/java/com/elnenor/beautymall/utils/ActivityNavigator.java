/*
 * Decides how a mall page is opened for the user held in the static BeautyUser fields. A missing
 * userId sends the user to the login page, while a missing or short telNumber triggers an
 * asynchronous bind check. That check either caches the returned phone and opens the target, or
 * opens the bind page. Both the login and bind pages get a blurred, shrunken capture of the
 * current window as their background. After each successful jump, trackClickEvent and then
 * trackViewEvent report analytics through EventTracker.
 */
package com.elnenor.beautymall.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.bean.IsBindPhoneBean;
import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.beautymall.ui.activities.BeautyMallBaseActivity;
import com.elnenor.beautymall.ui.activities.MyOrderActivity;
import com.elnenor.beautymall.ui.activities.ProjectDetailsActivity;
import com.elnenor.beautymall.ui.activities.ShoppingBagActivity;
import com.elnenor.beautymall.ui.activities.goodsDetails.GoodsDetailsActivity;
import com.elnenor.beautymall.ui.activities.homepage.NewBeautyMallHomeActivity;
import com.elnenor.hzbeautycommonlib.Statistics.BeautyMall.IMallStatistics;
import com.elnenor.janelogin.JaneBindActivity;
import com.elnenor.janelogin.JaneLoginActivity;
import com.commit451.nativestackblur.NativeStackBlur;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 活动跳转与登录/绑定拦截辅助类。
 *
 * 负责处理美妆商城页面之间的导航逻辑，包括未登录/未绑定手机的
 * 模糊背景登录/绑定页跳转，以及埋点辅助调用。
 */
public class ActivityNavigator {

    /**
     * 以模糊截屏为背景启动登录页面。
     *
     * 通过 {@link NativeStackBlur} 对当前窗口截图做半径 200 的模糊处理，
     * 缩小到窗口尺寸的 1/20 后传递给登录 Activity。
     *
     * @param activity 当前 Activity，用于获取窗口截图
     */
    public static void launchBlurredLogin(Activity activity) {
        // The decor view is drawn into a bitmap of its own size, so the window must already be
        // laid out; a width or height of 0 makes Bitmap.createBitmap throw.
        View decorView = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);
        Bitmap blurred = NativeStackBlur.process(bitmap, 200);
        // The blur runs at full resolution first, then the result shrinks to a twentieth of the
        // window: a 1080x1920 window gives 54x96 with both factors 0.05. Passing true keeps the
        // aspect ratio by using the smaller factor for both sides.
        blurred = BitmapUtils3.scaleBitmap(blurred, decorView.getWidth() / 20, decorView.getHeight() / 20, true);
        JaneLoginActivity.actionStart(activity, blurred);
    }

    /**
     * 以模糊截屏为背景启动手机绑定页面，并携带用户 ID。
     *
     * @param activity 当前 Activity，用于获取窗口截图
     * @param userId   当前登录用户的唯一标识
     */
    public static void launchBlurredBind(Activity activity, String userId) {
        View decorView = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);
        Bitmap blurred = NativeStackBlur.process(bitmap, 200);
        blurred = BitmapUtils3.scaleBitmap(blurred, decorView.getWidth() / 20, decorView.getHeight() / 20, true);
        // Uses the same capture, blur and shrink steps as launchBlurredLogin; only the target page
        // and the extra userId differ.
        JaneBindActivity.actionStart(activity, blurred, userId);
    }

    /**
     * 带登录和绑定校验的页面跳转。
     *
     * 执行顺序：
     * 1. 校验是否已登录（userId 为空则跳登录页）
     * 2. 校验是否已绑定手机（telNumber 为空或不足 5 位则异步查询，未绑定时跳绑定页）
     * 3. 校验通过后跳转目标页面，并上报埋点
     *
     * @param activity 当前 Activity，作为跳转上下文
     * @param target   要跳转的目标美妆商城 Activity 类
     */
    public static void goToActivityWithLogin(
            final BeautyMallBaseActivity activity, final Class<? extends BeautyMallBaseActivity> target) {
        // A null or empty userId means the user is not logged in, and the call goes straight to
        // the login page.
        if (!TextUtils.isEmpty(BeautyUser.userId)) {
            // A phone number counts as known only with 5 or more characters: "1234" still triggers
            // the server check, while "12345" skips it and navigates at once.
            if (TextUtils.isEmpty(BeautyUser.telNumber) || BeautyUser.telNumber.length() < 5) {
                BeautyUser.isBindPhone(BeautyUser.userId, new BeautyUser.IsBindPhone() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        // If the HTTP status is not 200 or there is no body, neither navigation
                        // nor the bind page happens.
                        if (response.code() == 200 && body != null) {
                            String result = body.string();
                            Gson gson = new Gson();

                            IsBindPhoneBean bindPhoneBean = gson.fromJson(result, IsBindPhoneBean.class);

                            // The user counts as bound when the server's own code is 200 and the
                            // phone has more than 4 characters, the same threshold as the local
                            // check.
                            if (bindPhoneBean.getCode() == 200 && bindPhoneBean.getData().getPhone() != null
                                    && bindPhoneBean.getData().getPhone().length() > 4) {
                                // Caching the phone lets later calls take the direct branch
                                // without another request.
                                BeautyUser.telNumber = bindPhoneBean.getData().getPhone();

                                activity.goToActivity(target, new Bundle());

                                trackClickEvent(target, activity);
                                trackViewEvent(target, activity);
                            } else {
                                // Launching the bind page is posted to the UI thread because it
                                // draws the decor view and starts an Activity.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchBlurredBind(activity, BeautyUser.userId);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // A network failure only shows a toast on the UI thread, and the user
                        // stays on the current page.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The negative y offset, taken from the x24 dimension, shifts the
                                // centred toast upward.
                                ToastUtils2.showToastAtOffset(activity.getApplication(), "\u5624\u5624~\u52a0\u8f7d\u5931\u8d25\u4e86...", 0, (int) -activity.getResources().getDimension(R.dimen.x24));
                            }
                        });
                    }
                });
            } else {
                activity.goToActivity(target, new Bundle());

                trackClickEvent(target, activity);
                trackViewEvent(target, activity);
            }
        } else {
            launchBlurredLogin(activity);
        }
    }

    /**
     * 根据当前源 Activity 和目标 Activity 的类型组合，上报点击事件。
     *
     * @param target   目标 Activity 类，通过其类型确定需要上报的埋点
     * @param activity 当前触发跳转的源 Activity
     */
    private static void trackClickEvent(Class<? extends BeautyMallBaseActivity> target, BeautyMallBaseActivity activity) {
        // Checks the target type by creating an instance through its no-arg constructor. Any
        // exception from that, or from reporting, is caught and printed, so the jump already made
        // is unaffected.
        try {
            // A MyOrderActivity target matches whatever the source is. The other element IDs need
            // both a specific source page and a ShoppingBagActivity target, and with no matching
            // pair nothing is sent.
            if (target.newInstance() instanceof MyOrderActivity) {
                EventTracker.trackElementClick("P210_B01_M80_P01_L1_F01");
            } else if (activity instanceof ProjectDetailsActivity && target.newInstance() instanceof ShoppingBagActivity) {
                EventTracker.trackElementClick("P210_B01_M80_P02_L1_F01");
            } else if (activity instanceof NewBeautyMallHomeActivity && target.newInstance() instanceof ShoppingBagActivity) {
                EventTracker.trackElementClick("P210_B01_M80_P01_L1_F02");
            } else if (activity instanceof GoodsDetailsActivity && target.newInstance() instanceof ShoppingBagActivity) {
                EventTracker.trackElementClick("P210_B01_M80_P03_L1_F00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据当前源 Activity 和目标 Activity 的类型组合，上报商城统计事件。
     *
     * @param target   目标 Activity 类
     * @param activity 当前触发跳转的源 Activity
     */
    private static void trackViewEvent(Class<? extends BeautyMallBaseActivity> target, BeautyMallBaseActivity activity) {
        try {
            // Matches in the same order as trackClickEvent but has no home-page-to-bag case, so
            // that jump sends only a click event.
            if (target.newInstance() instanceof MyOrderActivity) {
                EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_HOME_ORDER, IMallStatistics.STAT_ID_HOME_ORDER);
            } else if (activity instanceof ProjectDetailsActivity && target.newInstance() instanceof ShoppingBagActivity) {
                EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_TOPIC_BAG, IMallStatistics.STAT_ID_TOPIC_BAG);
            } else if (activity instanceof GoodsDetailsActivity && target.newInstance() instanceof ShoppingBagActivity) {
                EventTracker.postMallEvent(IMallStatistics.STAT_LABEL_GOODS_BAG, IMallStatistics.STAT_ID_GOODS_BAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
