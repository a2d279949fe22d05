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
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.UserInfo;

import org.greenrobot.eventbus.EventBus;

public class LoginSuccessBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{

		LoginBiz.b(Configure.q(), Configure.x(), null, new RequestCallback()
		{
			@Override
			public void callback(Object data)
			{
				handleUserInfo((UserInfo)data);
			}

			public void handleUserInfo(UserInfo info)
			{

				if(info == null || info.mCode != 0)
				{
					return;
				}

				Configure.w(info.f);

				String str = null;

				str = TextUtils.isEmpty(info.g)?info.g: (info.g.equals("0")? "": info.g);

				Configure.v(str);

				str = TextUtils.isEmpty(info.i)?info.i: (info.i.equals("0")? "": info.i);

				Configure.v(str);

				str = TextUtils.isEmpty(info.k)?info.k: (info.k.equals("0")? "": info.k);

				Configure.v(str);

				str = TextUtils.isEmpty(info.o)?info.o: (info.o.equals("0")? "": info.o);

				Configure.v(str);

				Configure.o(info.h);
				Configure.t(info.j);
				Configure.q(info.q);
				Configure.x(info.e);
				Configure.m(info.p);

				Configure.b(context);

				EventBus.getDefault().post(new RelatedLoginEvent.LoginSuccess());

				PLog.a("login success");

			}

		});

		MissionGuideDot.h(context);
		MissionGuideDot.m(context);
	}
}
