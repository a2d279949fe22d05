/*
 * Keeps the local login state in step with the server and handles being logged out from elsewhere.
 * refreshUserInfo requests the profile with the stored uid and token, writes a successful reply
 * into Configure and posts login events on the EventBus. handleForcedLogout posts logout events,
 * clears the session and offers a dialog whose confirm button opens the login page. A login there
 * calls refreshUserInfo with postLoginEvent true, so the fuller LoginEvent is posted as well.
 */
package cn.garmevio.userinfo.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.event.RelatedLoginEvent;
import cn.garmevio.jane.page.community.JaneCommunityIM;
import cn.garmevio.userinfo.UserIntegralManager;

import com.elnenor.beautymall.constant.BeautyUser;
import com.elnenor.hzbeautycommonlib.event.LoginEvent;
import com.elnenor.hzbeautycommonlib.event.LogoutEvent;
import com.velrivex.ctrls.CustomGenericDialog;

import org.greenrobot.eventbus.EventBus;

public class LoginRouter {
    /**
     * 刷新用户信息
     */
    public static void refreshUserInfo(Context context) {
        // With false, only RelatedLoginEvent.LoginSuccess is posted on success, not LoginEvent.
        refreshUserInfo(context, false);
    }

    /**
     * The request runs asynchronously. The steps after it run at once on every call, whatever the
     * result; the phone copied to BeautyUser is set again when a successful reply is applied.
     */
    public static void refreshUserInfo(Context context, final boolean postLoginEvent) {
        LoginBiz.getUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), null, new RequestCallback() {
            @Override
            public void callback(Object object) {
                // The result is cast to UserInfo; null passes the cast and is ignored below.
                applyUserInfo((UserInfo) object);
            }

            public void applyUserInfo(UserInfo object) {
                // Only code 0 counts as success; a null reply or any other code leaves every
                // stored value unchanged.
                if (object != null && object.mCode == 0) {
                    Configure.setPocoNick(object.mNickName);
                    // A "0" from the server is stored as "", while null, empty and other values
                    // are kept: mSex "0" gives "", "1" gives "1", null gives null.
                    Configure.setPocoSex(TextUtils.isEmpty(object.mSex) || !object.mSex.equals("0") ? object.mSex : "");
                    Configure.setPocoPhone(TextUtils.isEmpty(object.mPhone) || !object.mPhone.equals("0") ? object.mPhone : "");
                    // Read back from Configure so BeautyUser gets the phone after the "0" mapping.
                    BeautyUser.telNumber = Configure.getPocoPhone();
                    Configure.setPocoBirthday(TextUtils.isEmpty(object.mBirthday) || !object.mBirthday.equals("0") ? object.mBirthday : "");
                    Configure.setPocoLocation(TextUtils.isEmpty(object.mLocationId) || !object.mLocationId.equals("0") ? object.mLocationId : "");
                    Configure.setPocoArea(object.mZoneNum);
                    Configure.setPocoSignature(object.mIntroduce);
                    Configure.setPocoIntegral(object.mCredit);
                    Configure.setPocoHeadIcon(object.mAvatarUrl);
                    Configure.setPocoCoverIcon(object.mUserSpace);

                    // Posted on every successful reply, whether or not postLoginEvent is set.
                    EventBus.getDefault().post(new RelatedLoginEvent.LoginSuccess());

                    if (postLoginEvent) {
                        // uid, token and expiry come from Configure, not from the reply; sex and
                        // phone get the same "0"-to-empty mapping as above.
                        LoginEvent event = new LoginEvent();
                        event.userId = Configure.getPocoUid();
                        event.accessToken = Configure.getPocoAccessToken();
                        event.expireTime = Configure.getPocoExpireTime();
                        event.nickName = object.mNickName;
                        event.sex = TextUtils.isEmpty(object.mSex) || !object.mSex.equals("0") ? object.mSex : "";
                        event.avatarUrl = object.mAvatarUrl;
                        event.phone = TextUtils.isEmpty(object.mPhone) || !object.mPhone.equals("0") ? object.mPhone : "";
                        EventBus.getDefault().post(event);
                    }

                    PLog.log("login success", new Object[0]);
                }
            }
        });

        // The daily open-app action is credited on each call of this method.
        UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.OpenAppEveryday);
        //刷新赚积分红点
        MissionGuideDot.refreshMissionTip(context);
        //刷新话题小红点
        MissionGuideDot.refreshTopicDot(context);
        //刷新用户登录后的信息
        BeautyUser.userId = Configure.getPocoUid();
        BeautyUser.telNumber = Configure.getPocoPhone();
        // The IM connect is requested with the uid stored when the call is made.
        JaneCommunityIM.getInstance().connect();
    }

    public static void handleForcedLogout(final Context context) {
        // Both logout events are posted before the login check, so listeners hear them even if the
        // user is already logged out.
        EventBus.getDefault().post(new RelatedLoginEvent.LoginOut());
        //发送退出事件
        EventBus.getDefault().post(new LogoutEvent());
        //如果没有退出
        if (Configure.isLoggedIn()) {
            // The session is cleared before the dialog, so it stays logged out even if the user
            // cancels.
            Configure.logout(context);
            final CustomGenericDialog dialog = new CustomGenericDialog(context);
            // The message says the account was logged in on another device and asks the user to
            // log in again and change the password.
            dialog.setTitleAndMessage("", "您的账号于另一台设备登录而导致下线。如非本人操作，则密码可能已经泄露，请重新登录修改密码。");
            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setConfirmButton("重新登录", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The login page opens on MainActivity's instance, not on the context passed
                    // in; a successful login refreshes with postLoginEvent true.
                    HomeLoginPage.show(MainActivity.getInstance(), new SimpleLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            LoginRouter.refreshUserInfo(MainActivity.getInstance(), true);
                        }
                    });

                    // The dialog closes as soon as the login page is requested, whatever the login
                    // result.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
