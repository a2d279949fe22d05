package cn.garmevio.userinfo.login;

import static cn.garmevio.jane.AppUser.find;
import static cn.garmevio.jane.AppUser.home;
import static cn.garmevio.jane.AppUser.openMenu;
import static cn.garmevio.jane.AppUser.run;
import static cn.garmevio.jane.AppUser.tap;
import static cn.garmevio.jane.AppUser.text;
import static cn.garmevio.jane.AppUser.type;
import static cn.garmevio.jane.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.Gallery;
import cn.garmevio.jane.R;
import cn.garmevio.photopicker.ImgItem;
import server.AccountHandler;
import server.AppServer;

/**
 * Registration from the log-in page, with the avatar picked from the phone's photos (a process of
 * its own: the app lists the phone's photos once, when it starts); the password registered is the user's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegisterTest {

    @Test
    public void registerWithAvatarAndNickname() throws Exception {
        AppServer.start();
        AccountHandler account = AppServer.handler(AccountHandler.class);
        Gallery.photos(400, 400, Color.RED);
        home();
        tap(text(R.string.main_page_bottom_button_mine));
        tap(text(R.string.homeloginpage_signup));
        type(text(R.string.homeloginpage_input_mobile_number), "13800000012");
        tap(text(R.string.resetloginpswpage_get));
        waitFor("code sent", () -> account.sentCode("86", "13800000012") != null);
        type(text(R.string.resetloginpswpage_verification_code), account.sentCode("86", "13800000012"));
        tap(text(R.string.homeloginpage_ok));
        waitFor("info page", () -> find(EditText.class, v -> text(R.string.registerlogininfopage_nickname).equals(String.valueOf(v.getHint()))) != null);
        type(text(R.string.registerlogininfopage_nickname), "Newcomer");
        type(text(R.string.homeloginpage_password), "password1");
        find(SimpleDraweeView.class, v -> v.hasOnClickListeners()).performClick();
        waitFor("picker lists the photo", () -> find(ImgItem.class, v -> true) != null);
        find(ImgItem.class, v -> true).performClick();
        run(500);
        find(View.class, v -> v.getId() == 1001).performClick(); // the crop page's OK
        run(3000); // the number is registered and the avatar uploaded
        tap(text(R.string.resetpswpage_complete));
        waitFor("signed in", Configure::isLoggedIn);
        assertEquals("Newcomer", account.profile(Configure.getPocoUid()).getString("nickname"));
        assertTrue(account.profile(Configure.getPocoUid()).getString("userIcon").endsWith(".jpg"));
        assertEquals("13800000012", Configure.getPocoPhone());
        // the password registered is the one that Settings' change password asks for: another is refused
        openMenu();
        tap("Settings");
        tap(text(R.string.settingapppage_change_password));
        type(text(R.string.modifypasswordpage_enter_old_password_hint), "password8");
        type(text(R.string.modifypasswordpage_enter_new_password_hint), "password9");
        tap(text(R.string.resetpswpage_complete));
        waitFor("refused", () -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                TextView.class, v -> "The old password is wrong".equals(v.getText().toString())) != null);
        assertTrue(account.passwordIs(Configure.getPocoUid(), "password1"));
    }
}
