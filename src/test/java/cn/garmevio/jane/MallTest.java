package cn.garmevio.jane;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elnenor.beautymall.R;
import com.elnenor.beautymall.constant.BeautyUser;
import server.AccountHandler;
import server.AppServer;
import server.WalletHandler;

/**
 * The mall against the replacement server, as a user goes through it: signed in on the log-in page,
 * the menu's Shop opens the mall's home, where a good opens with its name and price and is bought: an address added
 * at checkout, the order waits unpaid in its tab and opens to pay again, where it is cancelled; the address library lists the
 * addresses added and puts the one tapped on the checkout; the menu's points row opens the points page,
 * the user's points open their detail (the day's sign-in points), and its entry the coupon centre, whose coupon taken comes off at checkout,
 * where the order with it asks the user to set a transaction password first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MallTest {

    private static int users;

    /** Each test signs in as a user of its own: the server keeps what users did (coupons, orders) for the run. */
    @Before
    public void signIn() throws Exception {
        AppServer.start();
        AppUser.signIn(String.format("13800000%03d", ++users));
    }

    /** The shown view under root that shows this text, or null. */
    static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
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

    /** The texts shown under root, for a failure's message. */
    static String texts(View root) {
        if (!root.isShown()) {
            return "";
        }
        StringBuilder all = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "|" : "");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }

    static boolean shows(View root, String text) {
        return withText(root, text) != null;
    }

    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A finger's tap on a view the user sees (shown, with a size), a second after the last (the mall takes one tap a second). */
    static void tap(View view) {
        assertNotNull("nothing to tap", view);
        run(1000);
        assertTrue("not seen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(300);
    }

    /** A finger's touch (down, up) at the middle of a view, which must lie on its window; what lies on top there takes it. */
    static void touch(View view) {
        assertNotNull("nothing to touch", view);
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's touch at this point of the view. */
    static void touch(View view, float dx, float dy) {
        run(1000);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        float x = at[0] + dx, y = at[1] + dy;
        assertTrue("no finger reaches " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 80, android.view.MotionEvent.ACTION_UP, x, y, 0));
        run(300);
    }

    static void tap(View root, String text) {
        for (int t = 0; t < 50 && withText(root, text) == null; t++) {
            run(100);
        }
        View view = withText(root, text);
        assertNotNull("no \"" + text + "\" shown in " + texts(root) + "; last toast: " + ShadowToast.getTextOfLatestToast(), view);
        tap(view);
    }

    /** Runs the app until the condition holds (at most 20 s). */
    static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        boolean held = done.call();
        for (int t = 0; t < 200 && !held; t++) {
            run(100);
            held = done.call();
        }
        assertTrue(what + "; last toast: " + ShadowToast.getTextOfLatestToast(), held);
    }

    /** The screen that this one started, as the system starts it, run until done holds. */
    static Activity next(Activity from, Predicate<Activity> done) throws Exception {
        Intent[] intent = new Intent[1];
        waitFor("a screen starts", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        String cls = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent[0], 0).activityInfo.name;
        Activity a = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent[0]).setup().get();
        waitFor("the screen " + cls + " is ready", () -> done.test(a));
        return a;
    }

    /** Opens the menu (the home page's logo); the first opening fetches its services, which the app keeps for the next. */
    static View openMenu() throws Exception {
        tap(menuButton());
        run(2000);
        MainActivity.instance.onBackPressed();
        run(1000);
        tap(menuButton());
        run(1000);
        return MainActivity.instance.getWindow().getDecorView();
    }

    /** The home page's menu button: the shown image button at its top left. */
    private static View menuButton() {
        int[] at = new int[2];
        View button = AppUser.find(cn.garmevio.jane.common.widget.EffectiveImageButton.class, v -> {
            v.getLocationOnScreen(at);
            return v.getWidth() > 0 && at[0] < v.getRootView().getWidth() / 4 && at[1] < v.getRootView().getHeight() / 8;
        });
        assertNotNull("the home page's menu button", button);
        return button;
    }

    /** The menu, then one of its services. */
    static Activity menu(String service, Predicate<Activity> done) throws Exception {
        View menu = openMenu();
        waitFor("the menu shows " + service, () -> shows(menu, service));
        tap(menu, service);
        return next(MainActivity.instance, done);
    }

    /** The menu's points row. */
    private static Activity points() throws Exception {
        openMenu();
        View row = MainActivity.instance.findViewById(cn.garmevio.jane.R.id.myintegral_background);
        waitFor("the menu shows the points", row::isShown);
        tap(row);
        // the user's points, as the server has them
        return next(MainActivity.instance, a -> {
            TextView points = a.findViewById(R.id.tv_myitegration_myintegration_other);
            return points != null && points.isShown() && points.getText().toString().matches("\\d+");
        });
    }

    private static Activity goodsDetail(Activity home, String name) throws Exception {
        tap(home.getWindow().getDecorView(), name);
        // the goods on sale: their status line is hidden and their buttons take taps
        return next(home, a -> a.findViewById(R.id.tv_goods_detail_status).getVisibility() == View.GONE
                && a.findViewById(R.id.tv_goods_detail_shopping_now).isClickable());
    }

    @Test
    public void goodsDetailShowsNameAndPrice() throws Exception {
        Activity home = menu("Shop", a -> shows(a, "Photo frame"));
        Activity detail = goodsDetail(home, "Photo frame");
        // the user scrolls past the pictures to the name and price
        ((RecyclerView) detail.findViewById(R.id.rv_goods_detail)).scrollBy(0, 800);
        waitFor("the name and price show", () -> shows(detail.findViewById(R.id.rv_goods_detail), "Photo frame")
                && shows(detail.findViewById(R.id.rv_goods_detail), "¥29.00"));
    }

    @Test
    public void pointsPageOpensItsDetail() throws Exception {
        Activity points = points();
        // seven more records, earned elsewhere: the detail's first page (7 a page) lists them
        for (int i = 0; i < 7; i++) {
            AppServer.handler(AccountHandler.class).addCredit(BeautyUser.userId, 1, "Shared a post");
        }
        touch(points.findViewById(R.id.rl_integrationdetail_myintegration_other));
        Activity detail = next(points, a -> shows(a, "Shared a post"));
        // and no empty text beside them
        assertTrue(texts(detail.getWindow().getDecorView()), !shows(detail, "No points"));
        // a drag on the list brings the next page: the 8th, the day's sign-in points, which the server keeps
        RecyclerView list = AppUser.find(detail.getWindow().getDecorView(), RecyclerView.class, v -> {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            return v.getId() == R.id.rv_total_integration && at[0] >= 0 && at[0] < v.getRootView().getWidth();
        });
        assertTrue(texts(list), !shows(list, "Daily sign-in"));
        for (int drags = 0; drags < 3 && !(shows(list, "Daily sign-in") && shows(list, "+5")); drags++) {
            drag(list);
        }
        assertTrue(texts(list), shows(list, "Daily sign-in") && shows(list, "+5"));
    }

    /** A finger's drag up the middle of a view, by a third of its height. */
    static void drag(View view) {
        run(1000);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() * 2 / 3f;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30 * i, android.view.MotionEvent.ACTION_MOVE, x, y - view.getHeight() / 30f * i, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 330, android.view.MotionEvent.ACTION_UP, x, y - view.getHeight() / 3f, 0));
        run(1000);
    }

    /** A finger's pull down a view, 8 px a move, by 320 px in all. */
    static void pull(View view) {
        run(1000);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 4f;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 16 * i, android.view.MotionEvent.ACTION_MOVE, x, y + 8 * i, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 660, android.view.MotionEvent.ACTION_UP, x, y + 320, 0));
    }

    /** Types into the shown field under root whose hint is this text. */
    static void type(View root, String hint, String text) {
        android.widget.EditText field = AppUser.find(root, android.widget.EditText.class,
                v -> v.getHint() != null && hint.equals(v.getHint().toString()));
        assertNotNull("no field \"" + hint + "\"", field);
        field.setText(text);
        run(100);
    }

    /** At checkout, the address form, its region from the picker, saved to use: the checkout comes back with it. */
    private static View addAddress(Activity checkout) throws Exception {
        View page = checkout.getWindow().getDecorView();
        tap(page, "添加收货地址");
        fillAddress(checkout, "Li Lei", "13800000001", "1 Main Street");
        touch(checkout.findViewById(R.id.txt_address_save_use));
        waitFor("the checkout shows the address", () -> shows(checkout, "13800000001"));
        return page;
    }

    /** The address form filled in: the region first (Save stays off when it is picked last), its wheels showing the regions' names. */
    private static void fillAddress(Activity checkout, String name, String phone, String street) throws Exception {
        View page = checkout.getWindow().getDecorView();
        touch(checkout.findViewById(R.id.txt_delivery_address_area));
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor("the wheels show the regions", () -> wheel(wheels, "Beijing") && wheel(wheels, "Dongcheng"));
        tap(wheels, "确定");
        type(page, "Name", name);
        type(page, "Phone number", phone);
        type(page, "Street address", street);
    }

    /** Whether a wheel under root shows this name as its choice. */
    private static boolean wheel(View root, String name) {
        return AppUser.find(root, android.widget.NumberPicker.class, v -> v.getDisplayedValues() != null
                && name.equals(v.getDisplayedValues()[v.getValue()])) != null;
    }

    /** Photo frame bought now: its checkout. */
    private static Activity checkout(Activity home) throws Exception {
        Activity detail = goodsDetail(home, "Photo frame");
        tap(detail.getWindow().getDecorView(), "Buy now");
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确认");
        return next(detail, a -> shows(a, "添加收货地址"));
    }

    @Test
    public void addressLibraryListsTheAddressesAddedAndOneTappedGoesToTheCheckout() throws Exception {
        Activity checkout = checkout(menu("Shop", a -> shows(a, "Photo frame")));
        View page = addAddress(checkout);
        // the address row opens the library, where a second address is added and, at back, kept by the sheet's 保存
        touch(checkout.findViewById(R.id.rl_delivery_filled));
        waitFor("the library lists the address", () -> shows(page, "Li Lei"));
        tap(page, "添加收货地址");
        fillAddress(checkout, "Han Meimei", "13900000002", "2 Side Street");
        checkout.onBackPressed();
        touch(withText(page, "保存"));
        waitFor("the library lists both", () -> shows(page, "Li Lei") && shows(page, "Han Meimei"));
        // at four addresses the add link still shows and opens the form
        for (int i = 3; i <= 4; i++) {
            tap(page, "添加收货地址");
            fillAddress(checkout, "Wang Fang " + i, "1390000000" + i, i + " Side Street");
            checkout.onBackPressed();
            touch(withText(page, "保存"));
        }
        tap(page, "添加收货地址");
        waitFor("the form opens", () -> checkout.findViewById(R.id.txt_delivery_address_area).isShown());
        checkout.onBackPressed();
        waitFor("the library shows again", () -> shows(page, "Li Lei"));
        // the first tapped: the checkout comes back with it
        touch(withText(page, "Li Lei"));
        waitFor("the checkout shows the address tapped", () -> shows(page, "13800000001") && !shows(page, "13900000002"));
        // a number of the 19x range is a phone too
        touch(checkout.findViewById(R.id.rl_delivery_filled));
        waitFor("the library lists the second", () -> shows(page, "Han Meimei"));
        tap(page, "添加收货地址");
        fillAddress(checkout, "Zhao Lei", "19900000005", "5 Side Street");
        touch(checkout.findViewById(R.id.txt_address_save_use));
        waitFor("the form closes and the checkout shows the 19x number", () -> {
            View area = checkout.findViewById(R.id.txt_delivery_address_area);
            return (area == null || !area.isShown()) && shows(checkout, "19900000005");
        });
    }

    @Test
    public void addressAddedAtCheckoutThenTheOrderWaitsUnpaidInItsTabAndIsCancelledThere() throws Exception {
        Activity home = menu("Shop", a -> shows(a, "Photo frame"));
        Activity checkout = checkout(home);
        // back from the form untouched leaves it with no question
        tap(checkout.getWindow().getDecorView(), "添加收货地址");
        waitFor("the form opens", () -> shows(checkout, "请点击选择"));
        checkout.onBackPressed();
        waitFor("the form closes with no sheet", () -> !shows(checkout, "请点击选择") && !shows(checkout, "保存"));
        View page = addAddress(checkout);
        tap(page, "Submit order");
        // paying answers unpaid: the unpaid order opens with the time left to pay
        Activity order = next(checkout, a -> shows(a, "去支付"));
        waitFor("the time left to pay counts down from 29 minutes", () -> AppUser.find(order.getWindow().getDecorView(),
                TextView.class, v -> v.getText().toString().matches("剩29分钟\\d+秒自动关闭")) != null);
        // a pull down the order refreshes it, and its spinner goes when done
        View refresh = order.findViewById(R.id.refresh_layout_unpaid_order_details);
        View spinner = refresh.findViewById(R.id.refreshing_icon);
        pull(refresh);
        assertTrue("the pull refreshes", spinner.isShown());
        waitFor("the spinner goes", () -> !spinner.isShown());
        // my orders: the unpaid tab lists it, and it opens to pay again
        order.finish();
        run(500);
        tap(home.findViewById(R.id.tv_new_home_page_right));
        Activity orders = next(home, a -> shows(a, "待付款"));
        tap(orders.getWindow().getDecorView(), "待付款");
        android.support.v4.view.ViewPager tabs = orders.findViewById(R.id.viewpager_my_order);
        waitFor("the unpaid tab is shown", () -> tabs.getCurrentItem() == 1 && !tabs.isFakeDragging());
        run(1000);
        tap(AppUser.find(tabs, ViewGroup.class, v -> v.getParent() == tabs && v.getLeft() == tabs.getScrollX()), "Photo frame");
        waitFor("the pay page opens again", () -> shows(orders, "去支付"));
        // there, 取消订单 confirmed: the order is closed, its page shows it cancelled and no longer to pay
        View detail = (View) orders.findViewById(R.id.txt_order_cancel).getParent().getParent();
        touch(orders.findViewById(R.id.txt_order_cancel));
        touch(orders.findViewById(R.id.txt_confirm_dialog_confirm_goods_bm));
        waitFor("the order shows cancelled", () -> shows(detail, "Cancelled") && !shows(detail, "去支付"));
    }

    @Test
    public void myOrdersTurnedThenAnOrderPaidOnItsPageGoesToTheToShipTab() throws Exception {
        org.robolectric.android.controller.ActivityController<com.elnenor.beautymall.ui.activities.MyOrderActivity> turned =
                Robolectric.buildActivity(com.elnenor.beautymall.ui.activities.MyOrderActivity.class).setup();
        waitFor("my orders show", () -> shows(turned.get(), "待付款"));
        // the phone turned: the screen is made again from its saved state, which keeps its order page
        android.os.Bundle state = new android.os.Bundle();
        turned.pause().saveInstanceState(state).stop().destroy();
        org.robolectric.android.controller.ActivityController<com.elnenor.beautymall.ui.activities.MyOrderActivity> orders =
                Robolectric.buildActivity(com.elnenor.beautymall.ui.activities.MyOrderActivity.class).setup(state);
        // an unpaid order paid on the payment result page, which tells my orders, then back to them
        orders.pause();
        com.elnenor.beautymall.callBack.MallCallBack.getInstance().mUnPaidOrderPayLinstener.unPaidOrderPaySuccess();
        orders.resume();
        android.support.v4.view.ViewPager tabs = orders.get().findViewById(R.id.viewpager_my_order);
        waitFor("the to-ship tab is shown", () -> tabs.getCurrentItem() == 2);
    }


    @Test
    public void couponTakenInTheCouponCentreIsUsedAtCheckout() throws Exception {
        // the points page's entry opens the coupon centre
        Activity points = points();
        waitFor("the points page shows its entry", () -> points.findViewById(R.id.iv_recommend_cover_other) != null
                && points.findViewById(R.id.iv_recommend_cover_other).getHeight() > 0);
        tap(points.findViewById(R.id.iv_recommend_cover_other));
        Activity centre = next(points, a -> shows(a, "2 off"));
        tap((View) withText(centre.getWindow().getDecorView(), "2 off").getParent(), "Collect now");
        tap(centre.findViewById(R.id.txt_confirm_dialog_trade_success_bm));
        // taken, it leads to its goods
        tap(centre.getWindow().getDecorView(), "Use now");
        Activity goods = next(centre, a -> shows(a, "Photo frame"));
        Activity detail = goodsDetail(goods, "Photo frame");
        tap(detail.getWindow().getDecorView(), "Buy now");
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确认");
        // the checkout takes the coupon off the price
        Activity checkout = next(detail, a -> AppUser.find(a.getWindow().getDecorView(), TextView.class, v -> v.getText().toString().startsWith("-￥2")) != null);
        // none of the balance is used: the price after the coupon is paid in cash
        waitFor("the balance line", () -> AppUser.find(checkout.getWindow().getDecorView(), TextView.class,
                v -> v.getText().toString().equals("使用余额¥0.00，可用余额共0.00元")) != null);
        // a coupon asks for the transaction password; the user has none and sets one with the code sent to the phone
        View page = addAddress(checkout);
        tap(page, "Submit order");
        tap(AppUser.find(page, TextView.class, v -> v.getId() == R.id.txt_confirm_dialog_place_order_bm));
        Activity code = next(checkout, a -> shows(a, "下一步"));
        WalletHandler wallet = AppServer.handler(WalletHandler.class);
        waitFor("the code is sent", () -> wallet.sentCode(BeautyUser.userId) != null);
        // a wrong code is told
        ((TextView) code.findViewById(R.id.edt_code_confirm)).setText(wallet.sentCode(BeautyUser.userId).equals("000000") ? "111111" : "000000");
        tap(code.getWindow().getDecorView(), "下一步");
        waitFor("a wrong code is told", () -> ShadowToast.getLatestToast() != null && "Confirmation code is not correct".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_bm)).getText().toString()));
        ((TextView) code.findViewById(R.id.edt_code_confirm)).setText(wallet.sentCode(BeautyUser.userId));
        tap(code.getWindow().getDecorView(), "下一步");
        Activity set = next(code, a -> shows(a, "设置支付密码"));
        ((TextView) set.findViewById(R.id.pet_password_passwordset)).setText("135790");
        tap(set.getWindow().getDecorView(), "下一步");
        ((TextView) set.findViewById(R.id.pet_password_passwordset)).setText("135790");
        tap(set.getWindow().getDecorView(), "完成");
        // the checkout is single-task: the system hands it the new intent and closes the pages above it
        Intent back = shadowOf(set).getNextStartedActivity();
        assertTrue("set goes back to the checkout: " + back, back.getComponent().getClassName().equals(checkout.getClass().getName()));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(checkout, "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, back));
        set.finish();
        code.finish();
        // set: the order goes on and asks for the password that the server now keeps
        waitFor("the order asks for the password", () -> {
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.pet_password_popuppay) != null;
        });
        // the password typed, the order is made
        View pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) pay.findViewById(R.id.pet_password_popuppay)).setText("135790");
        // the field acts on what it draws: the screen draws the popup
        pay.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(pay.getWidth(), pay.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        Intent[] order = new Intent[1];
        waitFor("the password checks and the order's page starts", () -> (order[0] = shadowOf(checkout).getNextStartedActivity()) != null);
        assertTrue("the order's page: " + order[0], !order[0].getComponent().getClassName().equals(checkout.getClass().getName()));
    }

}
