package cn.garmevio.userinfo.login;

import static cn.garmevio.jane.AppUser.find;
import static cn.garmevio.jane.AppUser.home;
import static cn.garmevio.jane.AppUser.openMenu;
import static cn.garmevio.jane.AppUser.run;
import static cn.garmevio.jane.AppUser.signIn;
import static cn.garmevio.jane.AppUser.tap;
import static cn.garmevio.jane.AppUser.text;
import static cn.garmevio.jane.AppUser.type;
import static cn.garmevio.jane.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import com.elnenor.beautymall.constant.BeautyUser;
import com.garnefen.circle.CommunityLayout;
import com.velrivex.common.mypage.MyPage;
import server.AccountHandler;
import server.AppServer;
import server.ServiceHandler;

/**
 * The account jobs through the app's own pages against the replacement server (stubs/server); the
 * registration, which picks a photo, runs in a process of its own (RegisterTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    private AccountHandler account;

    @Before
    public void startServer() throws Exception {
        AppServer.start();
        account = AppServer.handler(AccountHandler.class);
    }

    /** Taps "get code" and types the code that the server sent to this number. */
    private void enterCode(String phone) throws Exception {
        tap(text(R.string.resetloginpswpage_get));
        waitFor("code sent", () -> account.sentCode("86", phone) != null);
        type(text(R.string.resetloginpswpage_verification_code), account.sentCode("86", phone));
    }

    @Test
    public void logInAndStaySignedIn() throws Exception {
        signIn("13800000011");
        run(3000); // the user info comes back and the log-in page has gone
        assertTrue(Configure.isLoggedIn());
        assertEquals("13800000011", Configure.getPocoPhone());
        assertEquals(null, MainActivity.instance.findOverlayPage(HomeLoginPage.class));
        // the first Me tap: the community takes the account (no log-in prompt) and checks it with its server; then Me opens
        tap(text(R.string.main_page_bottom_button_mine));
        assertTrue(com.garnefen.circle.Configure.isLoggedIn());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && find(dialog.getWindow().getDecorView(), TextView.class, v -> v.getText().toString().startsWith("登录后")) != null);
        }
        waitFor("account checked", () -> !com.garnefen.circle.Configure.isMergeUser());
        MainActivity.instance.onBackPressed(); // back home, and Me again
        run(1000);
        tap(text(R.string.main_page_bottom_button_mine));
        waitFor("Me shown", () -> CommunityLayout.instance.activePage instanceof MyPage);
    }

    @Test
    public void failedPaidGoodsRequestKeepsTheLogInPage() throws Exception {
        AppServer.handler(ServiceHandler.class).payPlatformDown = true;
        home();
        tap(text(R.string.main_page_bottom_button_mine));
        type(text(R.string.homeloginpage_input_mobile_number), "13800000016");
        type(text(R.string.homeloginpage_password), "password1");
        tap(text(R.string.homeloginpage_login));
        waitFor("network error shown", () -> text(R.string.loginstyle_login_fail_neterror).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Configure.isLoggedIn());
        AppServer.handler(ServiceHandler.class).payPlatformDown = false;
        run(1000); // the button takes no second tap within a second
        tap(text(R.string.homeloginpage_login)); // the page still works
        waitFor("signed in", Configure::isLoggedIn);
    }

    /** The screen that this one started, as the system starts it. */
    private static Activity next(Activity from) throws Exception {
        waitFor("a screen starts", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        String cls = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup().get();
    }

    /** Taps the shown control with this text on that screen, a second after the last (the mall takes one tap a second). */
    private static void tapOn(Activity screen, String label) throws Exception {
        waitFor("\"" + label + "\" shown", () -> find(screen.getWindow().getDecorView(), TextView.class, v -> label.equals(v.getText().toString()) && v.getWidth() > 0) != null);
        run(1000);
        View view = find(screen.getWindow().getDecorView(), TextView.class, v -> label.equals(v.getText().toString()));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(300);
    }

    @Test
    public void mallLogInSignsTheAppIn() throws Exception {
        home();
        openMenu(); // the first menu fetches its services, the next one shows them
        run(2000);
        MainActivity.instance.onBackPressed();
        run(500);
        openMenu();
        tapOn(MainActivity.instance, "Shop");
        Activity mall = next(MainActivity.instance);
        tapOn(mall, "Photo frame");
        Activity goods = next(mall);
        tapOn(goods, "Add to bag"); // signed out: the goods page asks for a log-in
        Activity login = next(goods);
        ((EditText) login.findViewById(com.elnenor.janelogin.R.id.et_phone_number_value_login)).setText("13800000017");
        ((EditText) login.findViewById(com.elnenor.janelogin.R.id.et_psd_login)).setText("password1");
        login.findViewById(com.elnenor.janelogin.R.id.btn_login).performClick();
        waitFor("signed in", Configure::isLoggedIn);
        // MissionHelper stores the log-in, asks UserInfoLoader for the user and hands the user on to the mall
        waitFor("the mall's user", () -> Configure.getPocoUid().equals(BeautyUser.userId) && "13800000017".equals(BeautyUser.telNumber));
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        home();
        tap(text(R.string.main_page_bottom_button_mine));
        tap(text(R.string.homeloginpage_forgot_password));
        type(text(R.string.homeloginpage_input_mobile_number), "13800000013");
        enterCode("13800000013");
        tap(text(R.string.homeloginpage_ok));
        waitFor("new password page", () -> find(EditText.class, v -> text(R.string.resetpswpage_newpassword).equals(String.valueOf(v.getHint()))) != null);
        type(text(R.string.resetpswpage_newpassword), "password2");
        tap(text(R.string.resetpswpage_complete));
        waitFor("back on the log-in page with the number", () -> find(EditText.class, v -> "13800000013".equals(v.getText().toString())) != null);
        type(text(R.string.homeloginpage_password), "password2");
        tap(text(R.string.homeloginpage_login));
        waitFor("signed in", Configure::isLoggedIn);
    }

    @Test
    public void wrongCodeShowsTheFailure() throws Exception {
        home();
        tap(text(R.string.main_page_bottom_button_mine));
        tap(text(R.string.homeloginpage_forgot_password));
        type(text(R.string.homeloginpage_input_mobile_number), "13800000019");
        enterCode("13800000019");
        type(text(R.string.resetloginpswpage_verification_code), "000000".equals(account.sentCode("86", "13800000019")) ? "000001" : "000000");
        tap(text(R.string.homeloginpage_ok));
        waitFor("failure shown", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, find(EditText.class, v -> text(R.string.resetpswpage_newpassword).equals(String.valueOf(v.getHint()))));
    }

    @Test
    public void changePasswordInSettings() throws Exception {
        signIn("13800000018");
        openMenu();
        tap("Settings");
        tap(text(R.string.settingapppage_change_password));
        type(text(R.string.modifypasswordpage_enter_old_password_hint), "password1");
        type(text(R.string.modifypasswordpage_enter_new_password_hint), "password9");
        tap(text(R.string.resetpswpage_complete));
        waitFor("changed", () -> text(R.string.resetpswpage_password_changed_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(account.passwordIs(Configure.getPocoUid(), "password9"));
    }

    @Test
    public void passwordFieldOpensAPasswordKeyboard() throws Exception {
        signIn("13800000020");
        openMenu();
        tap("Settings");
        tap(text(R.string.settingapppage_change_password));
        EditorInfo info = new EditorInfo();
        find(EditText.class, v -> text(R.string.modifypasswordpage_enter_new_password_hint).equals(String.valueOf(v.getHint()))).onCreateInputConnection(info);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, info.inputType);
    }

    @Test
    public void bindPhoneAfterThirdPartySignIn() throws Exception {
        home();
        tap(text(R.string.main_page_bottom_button_mine));
        // the WeChat SDK's answer (its openid and tokens) reaches the log-in page (the WeChat app itself is not here)
        Field style = HomeLoginPage.class.getDeclaredField("loginStyle");
        style.setAccessible(true);
        Method answer = LoginStyle.class.getDeclaredMethod("bindThirdPlatform", String.class, String.class, String.class, String.class, String.class, String.class);
        answer.setAccessible(true);
        answer.invoke(style.get(MainActivity.instance.findOverlayPage(HomeLoginPage.class)), "weixin_open", "openid-1", "token", "token", "7200", null);
        waitFor("bind page", () -> MainActivity.instance.findOverlayPage(RegisterLoginPage.class) != null);
        run(500);
        type(text(R.string.homeloginpage_input_mobile_number), "13800000014");
        enterCode("13800000014");
        tap(text(R.string.homeloginpage_ok));
        waitFor("password page", () -> find(EditText.class, v -> "设置新密码".equals(String.valueOf(v.getHint()))) != null);
        type("设置新密码", "password3");
        tap("完成");
        waitFor("signed in and bound", () -> Configure.isLoggedIn() && "13800000014".equals(account.profile(Configure.getPocoUid()).getString("mobile")));
        waitFor("stored", () -> "13800000014".equals(Configure.getPocoPhone()));
        // the password set with the phone is the one that Change password checks
        assertTrue(account.passwordIs(Configure.getPocoUid(), "password3"));
    }
    @Test
    public void editNickname() throws Exception {
        signIn("13800000015");
        openMenu();
        find(View.class, v -> v.getId() == R.id.simpleview && v.getWidth() > 0).performClick(); // the menu's avatar: the profile
        run(500);
        find(View.class, v -> v.getId() == R.id.info_nick_name_rl && v.getWidth() > 0).performClick();
        run(500);
        // A pasted run of wide characters (each weighs 2 against the limit of 16) is cut to the
        // limit, and so is one typed in front of a full name.
        EditText nick = find(EditText.class, v -> text(R.string.usernicknamepage_nickname_input).equals(String.valueOf(v.getHint())));
        nick.setText("");
        ((ClipboardManager) nick.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "昵称昵称昵称昵称昵称昵称昵称昵称昵称昵称"));
        nick.onTextContextMenuItem(android.R.id.paste);
        assertEquals("昵称昵称昵称昵称", nick.getText().toString());
        nick.setSelection(0);
        nick.getText().insert(0, "新");
        assertEquals("新昵称昵称昵称昵", nick.getText().toString());
        type(text(R.string.usernicknamepage_nickname_input), "NewNick");
        tap(text(R.string.usernicknamepage_ok));
        waitFor("stored", () -> "NewNick".equals(account.profile(Configure.getPocoUid()).getString("nickname")));
        waitFor("shown", () -> find(TextView.class, v -> v.getId() == R.id.info_data_nick_name_tv && "NewNick".equals(v.getText().toString())) != null);
    }
}
