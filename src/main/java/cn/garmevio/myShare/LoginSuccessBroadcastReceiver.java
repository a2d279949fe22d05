/*
 * Handles a login broadcast by fetching the user's profile with the stored uid and access token,
 * copying the returned fields into Configure, committing the login and posting a
 * RelatedLoginEvent.LoginSuccess on EventBus. The profile request is asynchronous, so the two
 * MissionGuideDot refreshes at the end of onReceive start right away and do not wait for the
 * profile result.
 */
package cn.garmevio.myShare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionGuideDot;
import cn.garmevio.event.RelatedLoginEvent;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;

import org.greenrobot.eventbus.EventBus;

public class LoginSuccessBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{

		// The callback may run after onReceive has returned, so nothing later in this method can
		// rely on the profile already being stored.
		LoginBiz.getUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), null, new RequestCallback()
		{
			@Override
			public void callback(Object data)
			{
				handleUserInfo((UserInfo)data);
			}

			public void handleUserInfo(UserInfo info)
			{

				// A null response or a nonzero mCode leaves every stored profile field untouched,
				// and no login event is posted.
				if(info == null || info.mCode != 0)
				{
					return;
				}

				Configure.setPocoNick(info.mNickName);

				String str = null;

				// An empty value is passed through unchanged and the literal "0" is stored as an
				// empty string; for example mSex "0" becomes "" while "1" stays "1". The same rule
				// is applied to phone, birthday and location below.
				str = TextUtils.isEmpty(info.mSex)?info.mSex: (info.mSex.equals("0")? "": info.mSex);

				Configure.setPocoSex(str);

				str = TextUtils.isEmpty(info.mPhone)?info.mPhone: (info.mPhone.equals("0")? "": info.mPhone);

				Configure.setPocoPhone(str);

				str = TextUtils.isEmpty(info.mBirthday)?info.mBirthday: (info.mBirthday.equals("0")? "": info.mBirthday);

				Configure.setPocoBirthday(str);

				str = TextUtils.isEmpty(info.mLocationId)?info.mLocationId: (info.mLocationId.equals("0")? "": info.mLocationId);

				Configure.setPocoLocation(str);

				Configure.setPocoArea(info.mZoneNum);
				Configure.setPocoSignature(info.mIntroduce);
				Configure.setPocoIntegral(info.mCredit);
				Configure.setPocoHeadIcon(info.mAvatarUrl);
				Configure.setPocoCoverIcon(info.mUserSpace);

				// The commit follows every setter, and the event and log come after it, so the
				// event is only posted once all fields have been written.
				Configure.commitLogin();

				EventBus.getDefault().post(new RelatedLoginEvent.LoginSuccess());

				PLog.log("login success");

			}

		});

		MissionGuideDot.refreshMissionTip(context);
		MissionGuideDot.refreshTopicDot(context);
	}
}
