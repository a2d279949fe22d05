/*
 * Runs phone login and third-party login through WeChat, Sina Weibo and QQ for a page. Every flow
 * shows a LoadingDialogV1 held in the shared loadingDialog field, waits for a request or SDK
 * callback, and on success writes credentials through Configure. It then notifies loginListener,
 * sends an Intent with the action "loginSuccess" and closes the page's overlay. The three SDK
 * flows all end in tpLogin. WeChat needs authorizeWeixin to create weixinBlog before bindWeixin
 * can do anything.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.event.MissionHallLoginEvent;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.TPLoginBiz;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.login2.entity.TPLoginInfo;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialogV1;

import org.greenrobot.eventbus.EventBus;

public class LoginStyle
{
	private final String tag = "LoginStyle";
	Context context;
	IPage page;

	private SinaBlog sinaBlog;
	private QzoneBlog2 qzoneBlog;
	private WeiXinBlog weixinBlog;

	/**
	 * Optional listener. Every success path checks it for null before calling onLoginSuccess.
	 */
	private OnShareLoginListener loginListener;
	private BindCallback bindCallback;
	private boolean loginPending = false;
	/**
	 * One dialog slot is shared by every flow. dismissLoading and the callbacks null it after
	 * dismissing, so the next flow starts with an empty slot.
	 */
	protected LoadingDialogV1 loadingDialog = null;
	/**
	 * Bound to the main looper. It is handed to LoginBiz.a and TPLoginBiz.a, and the WeChat worker
	 * thread uses it to get back onto the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public LoginStyle(Context context, IPage page)
	{
		this.context = context;
		this.page = page;
	}

	public void setOnLoginListener(OnShareLoginListener listener)
	{
		loginListener = listener;
	}

	public void setBindCallback(BindCallback callback)
	{
		bindCallback = callback;
	}

	//手机号登录
	public void loginByPhone(final String pwd, final String nation, final String phone, final String account, final Bitmap cur_thumb)
	{
		// Any dialog left from an earlier attempt is closed before it is replaced, so it does not
		// stay on screen with no reference to it.
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new LoadingDialogV1(context);
		loadingDialog.show();

		LoginBiz.a(phone, pwd, nation, handler, new RequestCallback()
		{
			@Override
			public void callback(Object data)
			{
				handleLogin((LoginInfo)data);
			}

			public void handleLogin(LoginInfo info)
			{
				// The dialog is dismissed before the outcome is checked, so every result,
				// including a null one, ends the loading state.
				dismissLoading();
				if(info != null)
				{
					switch(info.mCode)
					{
						case 0:
						{
							// Code 0 alone is not enough. If any of these three fields is empty,
							// nothing beyond dismissing the dialog happens.
							if(!TextUtils.isEmpty(info.b) && !TextUtils.isEmpty(info.d) && !TextUtils.isEmpty(info.c))
							{
								if(info != null && !TextUtils.isEmpty(info.a) && !TextUtils.isEmpty(info.b))
								{
									// This second request is not awaited: the Configure writes
									// below run at once. Its result reaches Configure.a only when
									// it is non-null with mCode 0.
									LoginBiz.c(info.a, info.b, null, new RequestCallback()
									{
										@Override
										public void callback(Object data)
										{
											handleBeautyIdInfo((BeautyIdToPocoIdInfo)data);
										}

										public void handleBeautyIdInfo(BeautyIdToPocoIdInfo info)
										{
											if(info != null && info.mCode == 0)
											{
												Configure.a(info, context);
											}
										}
									});
								}

								Configure.f(info.a);
								Configure.g(info.b);
								Configure.j(info.d);
								Configure.k(info.c);
								Configure.o(phone);
								Configure.p(account);
								Configure.n(pwd);
								// The phone number, account and password are stored together with
								// the PHONE login type, so this path records how the user signed
								// in.
								Configure.h(Configure.PocoType.PHONE.getValue());

								Configure.b(context);
								// UserInfoLoader.a() can return null, so it is checked before a(0)
								// is called on it.
								if(UserInfoLoader.a() != null)
								{
									UserInfoLoader.a().a(0);
								}

								TongJi.trackEvent("首页/登录/手机号登录");

								if(loginListener != null)
								{
									loginListener.onLoginSuccess();
								}

								// bindCallback is notified only on the phone path; tpLogin never
								// calls it.
								if(bindCallback != null)
								{
									bindCallback.b();
								}

								Intent intent = new Intent("loginSuccess");
								context.sendBroadcast(intent);

								// When MissionHelper.a is set, the mission-hall success event is
								// posted first and the overlay closes 500 ms later. Otherwise the
								// overlay closes immediately.
								if(MissionHelper.a)
								{
									EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
									new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											MainActivity.instance.closeOverlay(page);
										}
									}, 500);
								}
								else
								{
									MainActivity.instance.closeOverlay(page);
								}
							}
							break;
						}
						case 10003:
						{
							// A null or recycled thumbnail gives a dialog with no image. Otherwise
							// the dialog gets its own mutable ARGB_8888 copy rather than cur_thumb
							// itself. Codes 10003, 10004 and 10005 follow the same pattern, each
							// with its own message.
							Bitmap bmp = null;
							if(cur_thumb != null && !cur_thumb.isRecycled())
							{
								bmp = cur_thumb.copy(Bitmap.Config.ARGB_8888, true);
							}
							CustomDialog dialog = new CustomDialog(context, bmp, "账号不存在！请重新输入。", null, "确定", null);
							MainActivity.instance.showOverlay(dialog);
							break;
						}
						case 10004:
						{
							Bitmap bmp = null;
							if(cur_thumb != null && !cur_thumb.isRecycled())
							{
								bmp = cur_thumb.copy(Bitmap.Config.ARGB_8888, true);
							}
							CustomDialog dialog = new CustomDialog(context, bmp, "您的账号已被限制，无法登陆", null, "确定", null);
							MainActivity.instance.showOverlay(dialog);
							break;
						}
						case 10005:
						{
							Bitmap bmp = null;
							if(cur_thumb != null && !cur_thumb.isRecycled())
							{
								bmp = cur_thumb.copy(Bitmap.Config.ARGB_8888, true);
							}
							CustomDialog dialog = new CustomDialog(context, bmp, "您输入的密码不正确！\r\n请重新输入。", null, "确定", null);
							MainActivity.instance.showOverlay(dialog);
							break;
						}
						// Any other code shows the server's mNotice text as a toast.
						default:
						{
							ToastUtils.b(context, info.mNotice);
							break;
						}
					}
				}
				else
				{
					// A null result is reported as a network failure.
					ToastUtils.b(context, "登录失败，网络异常");
				}
			}
		});
	}

	/**
	 * 授权微信
	 */
	public void showWeixinAuthDialog()
	{
		// Asks for confirmation first. Pressing Open checks the network before calling
		// authorizeWeixin, and Cancel does nothing further.
		UIAlertViewDialog dialog = new UIAlertViewDialog(context);
		dialog.a("“简拼”要打开“微信”，是否允许？").a("打开", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if(NetWorkUtils.isNetworkAvailable(context))
				{
					authorizeWeixin();
				}
				else
				{
					ToastUtils.a(context, "无网络连接");
				}
			}
		}).b("取消", null).a().b();
	}

	/**
	 * 授权新浪微博
	 */
	public void showSinaAuthDialog()
	{
		UIAlertViewDialog dialog = new UIAlertViewDialog(context);
		// Same confirmation flow as for WeChat, but the Open button leads to bindSina.
		dialog.a("“简拼”要打开“新浪微博”，是否允许？").a("打开", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if(NetWorkUtils.isNetworkAvailable(context))
				{
					bindSina();
				}
				else
				{
					ToastUtils.a(context, "无网络连接");
				}
			}
		}).b("取消", null).a().b();
	}

	/**
	 * Creates weixinBlog lazily and keeps it, so later calls reuse the same instance.
	 * Authorization starts only when weixinBlog.b() returns true.
	 */
	public void authorizeWeixin()
	{
		if(weixinBlog == null)
		{
			weixinBlog = new WeiXinBlog(context);
		}
		if(weixinBlog.b())
		{
			weixinBlog.e();
		}
	}

	//微信绑定
	public void bindWeixin(final String code)
	{
		// Does nothing if authorizeWeixin has never run, because weixinBlog is still null.
		if(weixinBlog != null)
		{
			dismissLoading();
			loadingDialog = new LoadingDialogV1(context);
			loadingDialog.setMessage("绑定微信中...");
			loadingDialog.show();

			// The exchange for the code runs off the main thread. Every outcome is posted back
			// through handler, so the dialog and toasts are only touched on the UI thread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{

					weixinBlog.a(code);
					if(weixinBlog.f())
					{
						if(weixinBlog.g())
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Success hands off to tpLogin with type "weixin_open", which
									// dismisses this dialog and shows its own.
									tpLogin("weixin_open", weixinBlog.i(), weixinBlog.h(), weixinBlog.j(), weixinBlog.l(), weixinBlog.k());
								}
							});
						}
						else
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									dismissLoading();
									// Both failure paths call weixinBlog.a() before showing the
									// same failure toast.
									weixinBlog.a();
									ToastUtils.b(context, "微信绑定失败");
								}
							});
						}
					}
					else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								dismissLoading();
								weixinBlog.a();
								ToastUtils.b(context, "微信绑定失败");
							}
						});
					}
				}
			}).start();
		}
	}

	// 绑定新浪微博
	public void bindSina()
	{
		if(this.sinaBlog == null)
		{
			this.sinaBlog = new SinaBlog(context);
		}
		// sinaBlog.l is reset to false on every bind, including when the instance is reused.
		sinaBlog.l = false;
		this.loadingDialog = new LoadingDialogV1(context);
		this.loadingDialog.setMessage("绑定微博中...");
		this.loadingDialog.show();
		sinaBlog.a(new SinaBlog.BindSinaCallback()
		{
			@Override
			public void a(String userID, String sinaName, String sinaID, String phoneNumber, String token)
			{
				if(loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// Passes null as the last argument, so tpLogin sends no unionid pair for Sina.
				tpLogin("sina", sinaID, userID, userID, sinaName, null);
			}

			@Override
			public void a()
			{
				if(loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// 16386：绑定失败；20496：客户端未安装或版本太低
				if(sinaBlog.a == 16386)
				{
					ToastUtils.a(context, "绑定微博错误");
				}
				else if(sinaBlog.a == 20496)
				{
					UIAlertViewDialog dialog = new UIAlertViewDialog(context);
					dialog.a("您未安装微博客户端或版本太低").b("确定", null).a().b();
				}
			}

		});

	}

	// 绑定qzone
	public void bindQzone()
	{
		if(this.qzoneBlog == null)
		{
			this.qzoneBlog = new QzoneBlog2(context);
		}
		loadingDialog = new LoadingDialogV1(context);
		qzoneBlog.k = false;
		loadingDialog.setMessage("绑定QQ中...");
		loadingDialog.show();
		qzoneBlog.a(new QzoneBlog2.BindQzoneCallback()
		{
			@Override
			public void a(String token, String openID, String userID, String phoneNum)
			{
				if(loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				// If qzoneBlog.c() returns null, the nickname and icon URL are both null.
				String nickname = qzoneBlog.c() != null ? qzoneBlog.c().c : null;
				String iconurl = qzoneBlog.c() != null ? qzoneBlog.c().e : null;
				tpLogin("qq", userID, token, userID, nickname, iconurl);
			}

			@Override
			public void a()
			{
				if(loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				// 20496 gets a dialog about the client, and every other code gets a generic
				// failure toast.
				switch(qzoneBlog.a)
				{
					// 客户端未安装或版本太低
					case 20496:

						UIAlertViewDialog dialog = new UIAlertViewDialog(context);
						dialog.a("您未安装QQ客户端或版本太低").b("确定", null).a().b();
						break;

					default:
						ToastUtils.a(context, "绑定QQ失败");
						break;
				}

			}
		});
	}

	/**
	 * Shared final step for third-party logins. The loading message is set only for "sina" and
	 * "weixin_open"; "qq" gets an empty message.
	 */
	private void tpLogin(final String tpType, final String openId, String token, String nickname, String iconurl, String unionId)
	{
		dismissLoading();

		String notice = "";
		if(tpType.equalsIgnoreCase("sina"))
		{
			notice = "绑定微博中...";
		}
		else if(tpType.equalsIgnoreCase("weixin_open"))
		{
			notice = "绑定微信中...";
		}
		loadingDialog = new LoadingDialogV1(context);
		loadingDialog.setMessage(notice);
		loadingDialog.show();

		// The trailing argument is a ("unionid", unionId) pair when unionId is non-empty and null
		// otherwise; for example WeChat passes weixinBlog.k() here.
		TPLoginBiz.a(openId, token, nickname, iconurl, tpType, handler, new RequestCallback()
		{
			@Override
			public void callback(Object data)
			{
				handleTpLogin((TPLoginInfo)data);
			}

			public void handleTpLogin(TPLoginInfo info)
			{
				dismissLoading();
				// A missing response or an empty a or b ends the flow with a network-failure
				// toast, plus a statistics event for Sina and WeChat. For "qq" the toast text is
				// empty.
				if(info == null || TextUtils.isEmpty(info.a) || TextUtils.isEmpty(info.b))
				{
					String message = "";
					if(tpType.equalsIgnoreCase("sina"))
					{
						message = "绑定微博登录失败,网络异常";
						TongJi.godpolicy.b(R.string.登录_登录页_第三方登录_微博登录_登录失败, context);
					}
					else if(tpType.equalsIgnoreCase("weixin_open"))
					{
						message = "微信绑定失败,网络异常";
						TongJi.godpolicy.b(R.string.登录_登录页_第三方登录_微信登录_登录失败, context);
					}
					ToastUtils.b(context, message);
					return;
				}

				// Sent before mCode is checked, so it goes out whenever a and b are present, even
				// if the full success check below fails.
				LoginBiz.c(info.a, info.b, null, new RequestCallback()
				{
					@Override
					public void callback(Object data)
					{
						handleBeautyIdInfo((BeautyIdToPocoIdInfo)data);
					}

					public void handleBeautyIdInfo(BeautyIdToPocoIdInfo info)
					{
						if(info != null && info.mCode == 0)
						{
							Configure.a(info, context);
						}
					}
				});

				// Full success needs mCode 0 and four non-empty fields. A response with a and b
				// but a nonzero code falls through to the failure branch.
				if(info.mCode == 0 && !TextUtils.isEmpty(info.a) && !TextUtils.isEmpty(info.b) && !TextUtils.isEmpty(info.d) && !TextUtils.isEmpty(info.c))
				{
					Configure.f(info.a);
					Configure.g(info.b);
					Configure.j(info.d);
					Configure.k(info.c);

					Configure.n(info.g);
					Configure.o(info.f);

					// Maps tpType to a PocoType. A type that matches none of the four strings
					// leaves the stored type unchanged.
					if(tpType.equalsIgnoreCase("sina"))
					{
						Configure.h(Configure.PocoType.SINA.getValue());
					}
					else if(tpType.equalsIgnoreCase("qzone"))
					{
						Configure.h(Configure.PocoType.QQZONE.getValue());
					}
					else if(tpType.equalsIgnoreCase("qq"))
					{
						Configure.h(Configure.PocoType.QQ.getValue());
					}
					else if(tpType.equalsIgnoreCase("weixin_open"))
					{
						Configure.h(Configure.PocoType.WEIXIN.getValue());
					}

					Configure.b(context);
					if(UserInfoLoader.a() != null)
					{
						UserInfoLoader.a().a(0);
					}

					// Integral credit, success toasts and tracking apply only to "sina" and
					// "weixin_open"; a "qq" login skips them.
					if(tpType.equalsIgnoreCase("sina"))
					{
						UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ThirdPartLogin);
						ToastUtils.b(context, "绑定微博登录成功");
						TongJi.trackEvent("首页/登录/微博登录");
						TongJi.godpolicy.b(R.string.登录_登录页_第三方登录_微博登录_登录成功, context);
					}
					else if(tpType.equalsIgnoreCase("weixin_open"))
					{
						UserIntegralManager.getInstance(context).addIntegral(UserIntegralManager.IncomeActionId.ThirdPartLogin);
						ToastUtils.b(context, "微信绑定成功");
						TongJi.trackEvent("首页/登录/微信登录");
						TongJi.godpolicy.b(R.string.登录_登录页_第三方登录_微信登录_登录成功, context);
					}

					if(loginListener != null)
					{
						loginListener.onLoginSuccess();
					}

					Intent intent = new Intent("loginSuccess");
					context.sendBroadcast(intent);

					if(MissionHelper.a)
					{
						EventBus.getDefault().post(MissionHallLoginEvent.SUCCSS);
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								MainActivity.instance.closeOverlay(page);
							}
						}, 500);
					}
					else
					{
						MainActivity.instance.closeOverlay(page);
					}

				}
				else
				{
					// On this path the MissionHallLoginEvent.FAIL event is posted, unlike the
					// early return above, which posts no event.
					String message = "";
					if(tpType.equalsIgnoreCase("sina"))
					{
						message = "绑定微博登录失败";
					}
					else if(tpType.equalsIgnoreCase("weixin_open"))
					{
						message = "微信绑定失败";
					}
					ToastUtils.b(context, message);
					EventBus.getDefault().post(MissionHallLoginEvent.FAIL);
				}

			}
		}, TextUtils.isEmpty(unionId) ? null : new Pair<String, String>("unionid", unionId));

	}

	/**
	 * 关闭loading弹框
	 */
	public void dismissLoading()
	{
		// Calling it again does nothing, because the field is already null.
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Returns null until bindSina has run at least once.
	 */
	public SinaBlog getSinaBlog()
	{
		return sinaBlog;
	}
}
