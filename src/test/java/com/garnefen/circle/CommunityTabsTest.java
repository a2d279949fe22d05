package com.garnefen.circle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.Start;
import cn.garmevio.jane.page.community.JaneCommunityPage;
import com.velrivex.common.chatlist.ChatListPageNew;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.mypage.MyPage;
import com.velrivex.common.serverapi.PageDataInfo;

/** The home page's bottom tabs open the community offline: Meet for everyone, the others once signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTabsTest {

    /** Second launch (home page), then the tab as MainPage's bottom bar opens it. */
    private static Object openTab(int tab, boolean signedIn) throws Exception {
        Start.launch(3000);
        Start.launch(3000);
        if (signedIn) {
            cn.garmevio.config.Configure.setPocoUid("100");
            cn.garmevio.config.Configure.setPocoAccessToken("token");
            cn.garmevio.config.Configure.setPocoRefreshToken("refresh");
            cn.garmevio.config.Configure.setPocoExpireTime("7200");
            cn.garmevio.config.Configure.setPocoNick("nick");
        }
        JaneCommunityPage.launch(MainActivity.instance, tab, true);
        idle();
        if (signedIn) {
            // The community takes the app's account; offline it keeps asking to refresh it, as
            // until the server's answer clears the merge flag.
            assertTrue(Configure.isLoggedIn() && Configure.isMergeUser());
            Configure.setMergeUser("0");
            CommunityLayout.instance.openTab(tab);
            idle();
        }
        return CommunityLayout.instance.activePage;
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    @After
    public void signOut() {
        cn.garmevio.config.Configure.setPocoUid("");
        cn.garmevio.config.Configure.setPocoAccessToken("");
        Configure.clearAllAccounts();
    }

    @Test
    public void meetOpensWithoutLogin() throws Exception {
        Object page = openTab(1, false);
        assertTrue(String.valueOf(page), page instanceof MeetPageV120);
    }

    @Test
    public void followingAsksForLoginWhenSignedOut() throws Exception {
        Object page = openTab(2, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(page), page instanceof MeetPageV120 && dialog != null && dialog.isShowing());
    }

    @Test
    public void followingOpensFriendsFeed() throws Exception {
        Object page = openTab(2, true);
        assertTrue(String.valueOf(page), page instanceof FriendPage1);
    }

    @Test
    public void chatOpensChatList() throws Exception {
        Object page = openTab(3, true);
        assertTrue(String.valueOf(page), page instanceof ChatListPageNew);
    }

    @Test
    public void meOpensMyPage() throws Exception {
        Object page = openTab(4, true);
        assertTrue(String.valueOf(page), page instanceof MyPage);
    }

    @Test
    public void mergeDialogShowsOneOtherAccount() throws Exception {
        openTab(4, true);
        PageDataInfo.DiffUserInfo diff = new PageDataInfo.DiffUserInfo();
        diff.diffType = 1;
        diff.users = new ArrayList<>();
        diff.users.add(new PageDataInfo.UserInfo());
        CommunityLayout.instance.showMergeDialog(diff);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
