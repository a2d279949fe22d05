package cn.garmevio.jane;

import static cn.garmevio.jane.MissionHelperTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionHelper;
import com.elnenor.beautymall.R;
import com.elnenor.beautymall.utils.order.OrderApiClient;
import server.AppServer;

/**
 * The mall against the replacement server, as a signed-in user with a phone goes through it from the
 * home page's menu: the home lists the goods and opens one, a good goes into the cart and on to the
 * checkout with the address the user saved, where the order is made and paying it answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MallTest {

    private Activity main;
    private Activity home;

    @Before
    public void signIn() throws Exception {
        AppServer.start();
        main = Start.launch(1500);
        Configure.setPocoUid("100001");
        Configure.setPocoPhone("13800000001");
    }

    /** The view under root that shows this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean shows(Activity a, String text) {
        return withText(a.getWindow().getDecorView(), text) != null;
    }

    /** A tap on the text's row (the first parent that takes taps), a second after the last tap. */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(1000); // the mall's buttons take one tap a second
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** The next screen that this one starts, once it does. */
    static Intent next(Activity from) throws InterruptedException {
        Intent next = null;
        for (int t = 0; t < 100 && next == null; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("last toast: " + ShadowToast.getTextOfLatestToast(), next);
        return next;
    }

    private Activity goodsDetail(String name) throws Exception {
        MissionHelper.getInstance().openMall(main);
        home = open(shadowOf(main).getNextStartedActivity(), a -> shows(a, name));
        tap(withText(home.getWindow().getDecorView(), name));
        // the goods on sale: their status line is hidden and their buttons take taps
        return open(next(home), a -> a.findViewById(R.id.tv_goods_detail_status).getVisibility() == View.GONE);
    }

    @Test
    public void mallHomeListsTheGoodsAndOpensOne() throws Exception {
        Activity detail = goodsDetail("Photo frame");
        // its specs and price, as the spec sheet shows them
        tap(detail.findViewById(R.id.tv_goods_detail_add));
        View spec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(withText(spec, "White"));
        assertEquals("¥29.00", ((TextView) spec.findViewById(R.id.tv_goods_detail_pop_price)).getText().toString());
    }

    @Test
    public void cartGoesToCheckoutAndTheOrderStaysUnpaid() throws Exception {
        // the address the user saved, through the app's own address call
        final boolean[] saved = new boolean[1];
        new OrderApiClient().addAddress("Li Lei", "13800000001", 1, 2, 3, 100000, "1 Main Street", 100001, null, 1,
                new OrderApiClient.ApiCallback<com.elnenor.beautymall.bean.shopbag.AddressAdd>() {
                    public void onSuccess(retrofit2.Call<com.elnenor.beautymall.bean.shopbag.AddressAdd> c,
                                          retrofit2.Response<com.elnenor.beautymall.bean.shopbag.AddressAdd> r) {
                        saved[0] = r.code() == 200 && r.body().getCode() == 200;
                    }

                    public void onError(retrofit2.Call<com.elnenor.beautymall.bean.shopbag.AddressAdd> c, Throwable t) {
                    }
                });
        Activity detail = goodsDetail("Photo frame");
        assertEquals(true, saved[0]);

        tap(detail.findViewById(R.id.tv_goods_detail_add));
        View spec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(spec.findViewById(R.id.tv_goods_detail_pop_add_shopping_bag));
        for (int t = 0; t < 30; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        tap(detail.findViewById(R.id.tv_goods_detail_shopping_bag));
        Activity bag = open(next(detail), a -> shows(a, "Photo frame"));

        tap(bag.findViewById(R.id.btn_shop_buynow));
        // the checkout comes with the saved address
        Activity checkout = open(next(bag), a -> com.elnenor.beautymall.adapters.PlaceOrderAdapter.hasAddress);

        // the order is made, paying it answers unpaid: the user is told why and sees the unpaid order
        tap(checkout.findViewById(R.id.btn_place_order_submit));
        open(next(checkout), a -> shows(a, "去支付"));
        assertNotNull(withText(ShadowToast.getLatestToast().getView(), "支付失败，请在限时内完成付款，否则订单会被系统关闭"));
        // and my orders list it unpaid
        tap(home.findViewById(R.id.tv_new_home_page_right));
        open(next(home), a -> shows(a, "Unpaid") && shows(a, "Photo frame"));
    }

    @Test
    public void couponCodeRedeemedShowsInTheWallet() throws Exception {
        // the coupon centre, as the mall's points page opens it
        MissionHelper.getInstance().openMall(main);
        home = open(shadowOf(main).getNextStartedActivity(), a -> shows(a, "Photo frame"));
        Activity centre = open(new Intent(home, com.elnenor.beautymall.ui.activities.CouponCenterActivity.class), a -> true);
        ((android.widget.EditText) centre.findViewById(R.id.edt_coupon_change)).setText("FRAME5");
        tap(centre.findViewById(R.id.txt_change_coupon));
        for (int t = 0; t < 30; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // the wallet's coupon list shows it
        MissionHelper.getInstance().openWallet(main);
        Activity wallet = open(shadowOf(main).getNextStartedActivity(), w -> w.findViewById(com.elnenor.missionhall.R.id.ll_wallet_coupon) != null);
        wallet.findViewById(com.elnenor.missionhall.R.id.ll_wallet_coupon).performClick();
        for (int t = 0; t < 50 && !shows(wallet, "5 off"); t++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals("last toast: " + ShadowToast.getTextOfLatestToast(), true, shows(wallet, "5 off"));
    }

    @Test
    public void pointsPageShowsTheUsersPoints() throws Exception {
        MissionHelper.getInstance().openMall(main);
        home = open(shadowOf(main).getNextStartedActivity(), a -> shows(a, "Photo frame"));
        // the user's points and ranking, as the server has them
        open(new Intent(home, com.elnenor.beautymall.ui.activities.MyIntegrationActivity.class), a -> {
            TextView points = a.findViewById(R.id.tv_myitegration_myintegration_other);
            return points != null && "0".equals(points.getText().toString())
                    && "1".equals(((TextView) a.findViewById(R.id.tv_describ_myintegration)).getText().toString());
        });
    }
}
