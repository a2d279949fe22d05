package cn.garmevio.userCenterPage;

import cn.garmevio.userinfo.AreaList;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.api.jane.v1.req.WapDutyRequest;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.getJson.TokenInfo;
import cn.garmevio.jane.IPage;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.userinfo.login.BindCallback;
import cn.garmevio.userinfo.login.RegisterLoginPage;
import cn.garmevio.pageSetting.secondPageSetting.SettingAppPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import com.velrivex.ctrls.ImageButton;
import cn.garmevio.widget.LoadingDialog;
import cn.garmevio.ui.CustomScrollView;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.widget.AlertViewDialog;
import cn.garmevio.userinfo.ChooseSexPage;
import cn.garmevio.userinfo.CityPickerPage;
import cn.garmevio.userinfo.EditHeadIconImgPage;
import cn.garmevio.userinfo.IntegralEvent;
import cn.garmevio.userinfo.IntegralPage;
import cn.garmevio.userinfo.OnBackClickListener;
import cn.garmevio.userinfo.PickerDatePage;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.UserNickNamePage;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.PrefsHelper;
import cn.garmevio.jane.util.Utils;
import com.velrivex.ctrls.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewX;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IPage so MainActivity can host the page; most lifecycle hooks below return false, and
 * only onClose does cleanup.
 */
public class UserInfoManagerPage extends FrameLayout implements IPage
{
	//用户信息
	protected ImageLoader imageLoader;
	/**
	 * Current user snapshot. It is replaced from UserInfoManager.getUserInfo() after a phone bind,
	 * after loader updates and after a cover upload, and it supplies the user id and token handed
	 * to the bind page.
	 */
	UserInfo userInfo;
	/**
	 * Latest cover bitmap, taken from the local cache file, from ImageLoader, or decoded from the
	 * default cover resource. Each time it is set it is passed to applyBackground, so the blurred
	 * page background follows the cover.
	 */
	Bitmap headBitmap;
	/**
	 * Owned by this page: applyBackground recycles the previous one before replacing it, and
	 * onClose recycles it after detaching it from the view.
	 */
	private Bitmap backgroundBitmap;
	/**
	 * At most one loading dialog is tracked; every caller runs dismissLoadingDialog before
	 * creating a new one, so an earlier dialog is not left on screen without a reference.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * When set, this listener is told of the old and new image URL through onBackClickWithTitle
	 * after an avatar or cover upload succeeds.
	 */
	OnBackClickListener uploadCallback;
	/**
	 * Lookup table that turns a numeric location id into a display name through
	 * AreaList.getAreaName; showUserInfo and updateField both need it, so refresh loads it before
	 * applyUserInfo runs.
	 */
	protected AreaList.AreaInfo2[] areaList;
	/**
	 * Set only when applyUserInfo sees a non-empty user id; userToken is set alongside it from the
	 * same UserInfo.
	 */
	private String userId;
	private String userToken;

	//主体控件
	ImageViewX coverImage;
	private RelativeLayout titleBar;
	ImageView titleShade;
	ImageView backButton;
	ImageButton settingButton;
	private TextView titleText;
	private LinearLayout contentLayout;
	RelativeLayout avatarRow;
	private TextView avatarLabel;
	private RoundedImageView avatarImage;
	private ImageView avatarArrow;
	RelativeLayout nickNameRow;
	private TextView nickNameLabel;
	TextView nickNameText;
	private ImageView nickNameArrow;
	private RelativeLayout nickNameValueLayout;
	private RelativeLayout idRow;
	private TextView idLabel;
	private TextView idText;
	private ImageView idArrow;
	RelativeLayout boundPhoneRow;
	private TextView boundPhoneText;
	RelativeLayout unboundPhoneRow;
	private TextView unboundPhoneText;
	RelativeLayout materialRow;
	RelativeLayout cloudAlbumRow;
	RelativeLayout integralRow;
	TextView integralText;
	RelativeLayout genderRow;
	TextView genderText;
	RelativeLayout birthdayRow;
	TextView birthdayText;
	RelativeLayout areaRow;
	TextView areaText;
	TextView logoutText;

	//常量
	private final int normalColor = 0xb2ffffff;
	private final int pressedColor = 0x7fffffff;
	/**
	 * Title bar height is subtracted from the screen height when sizing the blurred background,
	 * and from coverHeight to get the scroll distance over which the title shade fades in.
	 */
	int titleBarHeight = Utils.dpToPx(50f);
	int coverHeight = Utils.dpToPx(230f);
	private int avatarRowHeight = Utils.dpToPx(100f);
	private int avatarSize = Utils.dpToPx(80f);
	/**
	 * Row height is computed with Utils.getRealPixel, unlike the other sizes here, which go
	 * through Utils.dpToPx.
	 */
	private int rowHeight = Utils.getRealPixel(90);
	private int leftPadding = Utils.dpToPx(20f);
	private int rightPadding = Utils.dpToPx(15f);
	private int valueMargin = Utils.dpToPx(13f);

	//变量
	boolean clickEnabled = true;// 打开图片选择页时置为false，此时的下一次点击只把它恢复为true
	/**
	 * Receives the result of EditHeadIconImgPage. Both callbacks re-enable clicks after a delay,
	 * so a tap landing during the overlay's close is not dispatched as a new action.
	 */
	OnBackClickListener editCallback = new OnBackClickListener()
	{
		@Override
		public void onBackClickWithMessage(boolean isHead, String path)
		{
			if(handler != null)
			{
				// After an edited image comes back, clicks are restored 2000 ms later; until then
				// the next tap only restores the flag, as described at clickEnabled.
				handler.postDelayed(
						new Runnable()
						{
							public void run()
							{
								clickEnabled = true;
							}
						}, 2000);
			}

			// Without a network the edited temp file is deleted at once, because no upload will
			// follow to consume or delete it.
			if(NetWorkUtils.isNetworkConnected(getContext()))
			{
				uploadImage(isHead, path);
			}
			else
			{
				FileUtils.deleteTempImage(path);
				ToastUtils.showToast(getContext(), "无网络连接");
			}
		}

		@Override
		public void onBackClickWithTitle(boolean isHead, String oldpath, String newpath)
		{

		}

		// The editor was left without a result, so only the click flag is restored, after a
		// shorter 200 ms delay.
		@Override
		public void onBackClick()
		{
			if(handler != null)
			{
				handler.postDelayed(
						new Runnable()
						{
							public void run()
							{
								clickEnabled = true;
							}
						}, 200);
			}
		}
	};
	/**
	 * Bound to the main looper. It runs the delayed click re-enabling, receives
	 * LoginBiz.updateUserInfo callbacks, and carries upload results from the worker thread in
	 * uploadImage back to the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Values stored in pendingFieldType. The gender callback stores pickHeadIcon, the birthday
	 * callback stores pickCover and the area callback stores pickNone; updateField's success path
	 * switches on them to grant a one-time reward.
	 */
	private final int pickHeadIcon = 0;
	private final int pickCover = 1;
	private final int pickNone = 2;

	/**
	 * Read in updateField's response callback to pick which one-time reward flag (modify_gender,
	 * modify_birthday or modify_area) to check and set.
	 */
	int pendingFieldType = pickHeadIcon;
	/**
	 * Set to true when a gender, birthday or area value differs from the shown one; the one-time
	 * reward switch in updateField runs only while it is true.
	 */
	boolean infoChanged = false;

	/**
	 * Called by PhotoPickerPage when the user confirms a selection. It hands the first chosen
	 * image to the crop editor together with pickPurpose, which decides whether the edit is for
	 * the avatar or the cover.
	 */
	private OnNextBtnClickListener photoChooseListener = new OnNextBtnClickListener()
	{
		@Override
		public void onNextBtnClick(int sequence, List<CameraInfo> imgs)
		{
			// An empty or null selection leaves path null, and EditHeadIconImgPage is still opened
			// with it.
			String path = null;
			if(imgs != null && imgs.size() > 0)
			{
				path = imgs.get(0).getPath();
			}
			// The picker overlay is closed before the screenshot is taken; the blurred screenshot
			// then becomes the editor page's background.
			MainActivity.instance.closeActiveOverlay();
			Bitmap bmp = Utils.blurBitmap(Utils.takeScreenShot((Activity)getContext()));

			EditHeadIconImgPage page = new EditHeadIconImgPage(getContext(), path, bmp, pickPurpose, editCallback);
			MainActivity.instance.showOverlayWithTag(page, EditHeadIconImgPage.class.getSimpleName());
		}
	};
	/**
	 * Set just before openPhotoPicker to EditHeadIconImgPage.MODE_HEAD or TYPE_COVER; it is
	 * -1 until the first pick.
	 */
	int pickPurpose = -1;//EditHeadIconImgPage.MODE_HEAD或TYPE_COVER;

	//clickListener/////////////////////
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onDebouncedClick(View v)
		{
			// This branch swallows a single tap after openPhotoPicker has cleared the flag, so a
			// tap that reaches this page while the photo flow is pending opens nothing;
			// editCallback's delayed runnables also set the flag back.
			if(!clickEnabled)
			{
				clickEnabled = true;
			}
			else
			{
				if(v == backButton)
				{
					MainActivity.instance.onBackPressed();
				}
				else if(v == settingButton)
				{
					// The settings page gets a blurred screenshot of this page as its background.
					Bitmap bmp = Utils.blurBitmap(Utils.takeScreenShot((Activity)getContext()));
					SettingAppPage page = new SettingAppPage(getContext());
					page.setBackground(bmp);
					MainActivity.instance.showOverlayWithTag(page, SettingAppPage.class.getSimpleName());
				}
				else if(v == coverImage)
				{
					//更换封面
					AlertViewDialog.Builder builder = new AlertViewDialog.Builder(getContext());
					builder.setPositiveButton("更换封面", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// pickPurpose must be set before openPhotoPicker, because
							// photoChooseListener reads it only later, when the user confirms an
							// image.
							pickPurpose = EditHeadIconImgPage.MODE_COVER;
							openPhotoPicker();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				else if(v == avatarRow)
				{
					TongJi.trackPageKey("首页/个人信息/头像");

					// Same flow as the cover dialog, but the avatar row goes straight to the
					// picker without a confirmation dialog.
					pickPurpose = EditHeadIconImgPage.MODE_HEAD;
					openPhotoPicker();
				}
				else if(v == nickNameRow)
				{
					TongJi.trackPageKey("首页/个人信息/昵称");
					Bitmap bmp = Utils.takeScreenShot((Activity)getContext());
					UserNickNamePage page = new UserNickNamePage(getContext());
					// The editor is prefilled with the shown nickname; updateField compares
					// against that same text, so confirming an unchanged name sends no request.
					page.setEffectData(nickNameText.getText().toString());
					page.setCallBack(new UserNickNamePage.EditNickNameCallBack()
					{
						@Override
						public void onNickNameChanged(String nickName)
						{
							// An empty nickname is rejected here, because updateField has no empty
							// check of its own for this field.
							if(nickName == null || nickName.length() == 0)
							{
								ToastUtils.showToast(getContext(), "昵称不能为空");
							}
							else
							{
								updateField(nickNameText, nickName);
							}
						}
					});
					MainActivity.instance.showOverlayWithTag(page, UserNickNamePage.class.getSimpleName());
				}
				else if(v == unboundPhoneRow)
				{
					showBindPhonePage(unboundPhoneRow);
				}
				else if(v == materialRow)
				{
					MainActivity.instance.showMaterialRepo(null, 0, 0, null, null, false);
				}
				else if(v == cloudAlbumRow)
				{
					// The cloud album opens only when Configure holds a phone number; otherwise
					// the user is sent to the bind-phone page with the cloud album tip.
					if(!TextUtils.isEmpty(Configure.getPocoPhone()))
					{
						TongJi.trackPageKey("首页/个人信息/云相册");
						Bitmap bmp = Utils.takeScreenShot((Activity)getContext());
						Drawable tmp = Utils.bitmapToDrawable(bmp);
						// The argument array MainActivity returns for 20 has its first slot
						// replaced by the new screenshot, and the bitmap held there before is
						// recycled first.
						Object[] params = MainActivity.instance.getPageArgs(20);
						if(params != null)
						{
							if(params[0] != null)
							{
								((Bitmap)params[0]).recycle();
							}
							params[0] = null;
							params[0] = bmp;
						}
						MainActivity.instance.showCloudAlbumMain(tmp);
					}
					else
					{
						showBindPhonePage(cloudAlbumRow);
					}
				}
				else if(v == integralRow)
				{
					TongJi.trackPageKey("首页/个人信息/我的积分入口");
					IntegralPage page = new IntegralPage(getContext());
					// The points page URL is built from the user id and access token of
					// UserInfoManager's current user, not from this page's userInfo field.
					String url = WapDutyRequest.getWapDuty(UserInfoManager.getUserInfo().mUserId, UserInfoManager.getUserInfo().mAccessToken);
					page.setPageData(Utils.takeBlurScreenShot((Activity)getContext()), url);
					MainActivity.instance.showOverlay(page);
				}
				else if(v == genderRow)
				{
					//性别//
					TongJi.trackPageKey("首页/个人信息/性别");
					Bitmap bmp = Utils.takeScreenShot((Activity)getContext());
					ChooseSexPage page = new ChooseSexPage(getContext(), bmp, genderText.getText().toString());
					page.setGetSexCallbackListener(new ChooseSexPage.GetSexCallback()
					{
						@Override
						public void onSexChosen(String sexStr, boolean isManual)
						{
							// updateField is called first with the chosen text; pendingFieldType
							// is then set to pickHeadIcon, which the response callback reads to
							// choose the one-time gender reward.
							updateField(genderText, sexStr);
							pendingFieldType = pickHeadIcon;
						}
					});
					MainActivity.instance.showOverlay(page);
				}
				else if(v == birthdayRow)
				{
					//生日//
					TongJi.trackPageKey("首页/个人信息/生日");
					final PickerDatePage page = new PickerDatePage(getContext());
					String str = birthdayText.getText().toString();
					// A placeholder birthday falls back to a default date. For example "未填写"
					// becomes "1990-01-01", which splits into "1990", "01", "01", and setPicker
					// then receives 1990, 1, 1.
					if(str.equals("未填写"))
					{
						str = "1990-01-01";
					}
					String[] dates = str.split("-");
					// The shown text must be in year-month-day form separated by "-", or the split
					// or parseInt here throws.
					page.setPicker(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]));
					MainActivity.instance.showOverlay(page);
					page.setOnTimeSelectListener(new PickerDatePage.OnTimeSelectListener()
					{
						@Override
						public void onTimeSelect(Date date)
						{
							// Formatting as yyyy-MM-dd produces the same dash-separated shape that
							// updateField splits into year, month and day.
							updateField(birthdayText, new SimpleDateFormat("yyyy-MM-dd").format(date));
							pendingFieldType = pickCover;
						}
					});
				}
				else if(v == areaRow)
				{
					//地区//
					TongJi.trackPageKey("首页/个人信息/地区");
					Bitmap bmp = Utils.takeScreenShot((Activity)getContext());
					CityPickerPage page = new CityPickerPage(getContext(), bmp, new CityPickerPage.OnChooseCallback()
					{
						@Override
						public void onChoose(long id)
						{
							// The area table is loaded here only if refresh has not loaded it yet,
							// because updateField needs it to turn the id into a name.
							if(areaList == null)
							{
								areaList = AreaList.loadAreaList(getContext());
							}
							// The chosen id is passed as text; updateField parses it back to a
							// long to look up the area name.
							updateField(areaText, String.valueOf(id));
							pendingFieldType = pickNone;
						}
					});
					MainActivity.instance.showOverlay(page);
				}
				else if(v == logoutText)
				{
					// Confirming logs out through Configure and then asks MainActivity to prepare
					// its template state; cancelling only closes the dialog.
					new UIAlertViewDialog(getContext()).setMessage("是否退出登录?").setCancelButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).setConfirmButton("退出", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Configure.logout(getContext());
							MainActivity.instance.prepareTemplateState();
						}
					}).create().show();
				}
			}
		}
	};

	/**
	 * All views are built during construction; initViews ends by calling refresh and registering
	 * with EventBus.
	 */
	public UserInfoManagerPage(Context context)
	{
		super(context);

		initViews();
	}

	/**
	 * Builds the page background from src: scales it to the screen width by the screen height
	 * minus the title bar, blurs it and tints it. When there is no usable bitmap it falls back to
	 * a drawable resource.
	 */
	private void applyBackground(Bitmap src)
	{
		// The old drawable is detached from the view before its bitmap is recycled, so the view
		// never keeps a drawable backed by a recycled bitmap.
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			setBackgroundDrawable(null);
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		if(src != null && !src.isRecycled())
		{
			// For example, on a 1080 by 1920 screen with a 150 px title bar the source is scaled
			// to 1080 by 1770 before blurring.
			Bitmap scaledBitmap = BitmapFactoryUtils.scaleBitmap(src, Utils.getScreenWidth(), Utils.getScreenHeight() - titleBarHeight, Bitmap.Config.ARGB_8888);
			if(scaledBitmap != null && !scaledBitmap.isRecycled())
			{
				Bitmap blurBitmap = Utils.blurBitmap(scaledBitmap);

				// The scaled copy is recycled only when blurBitmap returned a different object; if
				// it returned the same bitmap, recycling it would destroy the result.
				if(blurBitmap != null && !blurBitmap.isRecycled() && !blurBitmap.equals(scaledBitmap))
				{
					scaledBitmap.recycle();
				}
				if(blurBitmap != null && !blurBitmap.isRecycled())
				{
					// The tint is painted straight into the blurred bitmap, which then becomes the
					// owned backgroundBitmap.
					Canvas canvas = new Canvas(blurBitmap);
					canvas.drawColor(0xcde8d4d8);
					backgroundBitmap = blurBitmap;
				}
			}
		}

		// If scaling or blurring failed, backgroundBitmap is null at this point (it was cleared
		// above), so the resource background is used.
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			Drawable bkg = new BitmapDrawable(backgroundBitmap);
			setBackgroundDrawable(bkg);
		}
		else
		{
			setBackgroundResource(R.drawable.userinfo_manager_bkg1);
		}
	}

	/**
	 * Opens the register/login page in binding mode. The tip text depends on which row called it,
	 * and the current user's id and token are passed in so the phone is bound to this account.
	 */
	private void showBindPhonePage(View v)
	{
		Bitmap bmp = Utils.blurBitmap(Utils.takeScreenShot((Activity)getContext()));
		RegisterLoginPage page = new RegisterLoginPage(getContext(), bmp);
		if(v == unboundPhoneRow)
		{
			page.setTipTv("绑定手机后可用手机号登录");
		}
		else
		{
			page.setTipTv("使用云相册需注册美人通行证");
		}
		page.setWithHead(true);
		TokenInfo info = new TokenInfo();
		info.userId = userInfo.mUserId;
		info.accessToken = userInfo.mAccessToken;
		page.setTokenInfo(info);
		MainActivity.instance.showOverlay(page);
		// The bind callback is attached after the overlay is shown.
		page.setBindCallback(new BindCallback()
		{
			@Override
			public void onBindSuccess()
			{
				// On success the bound and unbound phone rows swap visibility, the page refreshes
				// its text from UserInfoManager, and the phone-binding points action is added with
				// integralCallback registered to receive the result.
				boundPhoneRow.setVisibility(View.VISIBLE);
				unboundPhoneRow.setVisibility(View.GONE);
				userInfo = UserInfoManager.getUserInfo();
				showUserInfo(userInfo);
				UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.RelateMobilePhone);
				UserIntegralManager.getInstance(getContext()).setCallBack(integralCallback);
			}

			@Override
			public void onBindCancel()
			{
			}

			@Override
			public void onBindFailure()
			{
				// On failure the user info is requested again, and the phone rows are switched
				// only when the loader reports an update.
				UserInfoLoader.getExistingInstance().setUpdateListener(new UserInfoLoader.UpdateListener()
				{
					@Override
					public void onUpdated()
					{
						boundPhoneRow.setVisibility(View.VISIBLE);
						unboundPhoneRow.setVisibility(View.GONE);
						userInfo = UserInfoManager.getUserInfo();
						showUserInfo(userInfo);
					}
				});
				UserInfoLoader.getExistingInstance().requestUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken());
			}
		});
	}

	/**
	 * Draws a 1 px line along the bottom of a row, starting at leftPadding so it lines up with the
	 * row labels.
	 */
	private void addDivider(ViewGroup parent)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.leftMargin = leftPadding;
		View line = new View(getContext());
		parent.addView(line, params);
		line.setBackgroundColor(0xffc2cbc3);
	}

	/**
	 * Sends one changed profile field to the server and, on success, stores it in Configure and
	 * shows it in the row. The view argument selects the field, and s is the new text (for the
	 * area, the id as text).
	 */
	private void updateField(final TextView view, final String s)
	{
		// Without a network nothing is compared or sent; only a toast is shown.
		if(!NetWorkUtils.isNetworkConnected(getContext()))
		{
			Toast.makeText(getContext(), "无网络链接", Toast.LENGTH_SHORT).show();
		}
		else
		{
			boolean changed = false;
			// newInfo carries only the field being edited; every other field stays at the UserInfo
			// constructor's defaults.
			UserInfo newInfo = new UserInfo();
			if(view == nickNameText)
			{
				// An unchanged value leaves changed false, so no dialog is shown and no request is
				// sent.
				if(!s.equals(nickNameText.getText().toString()))
				{
					newInfo.mNickName = s;
					changed = true;
				}
				else
				{
					changed = false;
				}
			}
			else if(view == genderText)
			{
				if(!s.equals(genderText.getText().toString()))
				{
					newInfo.mSex = s;
					changed = true;
					infoChanged = true;
				}
				else
				{
					changed = false;
				}
			}
			else if(view == birthdayText)
			{
				if(!s.equals(birthdayText.getText().toString()))
				{
					// For example "1995-06-20" splits into year "1995", month "06" and day "20".
					String[] dates = s.split("-");
					newInfo.mBirthdayYear = dates[0];
					newInfo.mBirthdayMonth = dates[1];
					newInfo.mBirthdayDay = dates[2];
					changed = true;
					infoChanged = true;
				}
				else
				{
					changed = false;
				}
			}
			else if(view == areaText)
			{
				// The area is compared by name, not by id: the id is turned into its area name and
				// checked against the shown text, because the row displays names.
				String id = AreaList.getAreaName(areaList, Long.parseLong(s), " ");
				if(!id.equals(areaText.getText().toString()))
				{
					newInfo.mLocationId = s;
					changed = true;
					infoChanged = true;
				}
				else
				{
					changed = false;
				}
			}

			if(changed)
			{
				// Any previous dialog is dismissed before a new one is shown for this request.
				dismissLoadingDialog();
				loadingDialog = new LoadingDialog(getContext());
				loadingDialog.show();

				// The callback is delivered through the main-thread handler, so it can update
				// views directly.
				LoginBiz.updateUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), newInfo, handler, new RequestCallback()
				{
					public void onResponse(BaseResponseInfo response)
					{
						dismissLoadingDialog();
						if(response != null)
						{

							// A code of 0 means success; the value is then written to Configure
							// and to the row.
							if(response.mCode == 0)
							{
								if(view == nickNameText)
								{
									Configure.setPocoNick(s);
								}
								else if(view == genderText)
								{
									Configure.setPocoSex(s);
									UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyGender);
									UserIntegralManager.getInstance(getContext()).setCallBack(integralCallback);
								}
								else if(view == birthdayText)
								{
									Configure.setPocoBirthday(s);
									UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyBirthday);
									UserIntegralManager.getInstance(getContext()).setCallBack(integralCallback);
								}
								Configure.clearAll();

								// The row shows the raw value first; for the area row that raw id
								// is replaced with the looked-up name just below.
								view.setText(s);

								if(view == areaText)
								{
									String area = AreaList.getAreaName(areaList, Long.parseLong(s), " ");
									Configure.setPocoLocation(s);
									Configure.clearAll();
									UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyArea);
									UserIntegralManager.getInstance(getContext()).setCallBack(integralCallback);
									view.setText(area);
								}

								// The one-time rewards are guarded by boolean preferences, so each
								// action grants points only once per stored flag.
								PrefsHelper sp = PrefsHelper.getInstance(getContext());
								if(infoChanged)
								{
									switch(pendingFieldType)
									{
										case pickHeadIcon:
											if(!sp.getBoolean("modify_gender"))
											{
												UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyGender);
												sp.putBoolean("modify_gender", true);
											}
											break;
										case pickCover:
											if(!sp.getBoolean("modify_birthday"))
											{
												UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyBirthday);
												sp.putBoolean("modify_birthday", true);
											}
											break;
										case pickNone:
											if(!sp.getBoolean("modify_area"))
											{
												UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyArea);
												sp.putBoolean("modify_area", true);
											}
											break;
										default:
											break;
									}
								}
							}
							else
							{
								ToastUtils.showToast(getContext(), "更新用户信息失败");
								// For an expired authorization or an invalid refresh token, the
								// code is also passed to ServiceUtils.handleResponseCode after the
								// failure toast.
								if(response.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES || response.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID)
								{
									ServiceUtils.handleResponseCode(response.mCode, handler, null);
								}
							}
						}
						else
						{
							// A null response is treated as a network failure.
							ToastUtils.showToast(getContext(), "更新用户信息失败，网络异常");
						}
					}

					@Override
					public void callback(Object o)
					{
						// The generic callback entry casts its argument and forwards it to
						// onResponse.
						this.onResponse((BaseResponseInfo)o);
					}

				});
			}
		}
	}

	/**
	 * Shows the avatar and cover, the user id and the text fields. Each image is loaded from the
	 * local cache file first, and only when that fails does it go through ImageLoader.
	 */
	private void applyUserInfo(UserInfo userInfo)
	{
		String avatarUrl = null;
		String coverUrl = null;
		if(userInfo != null)
		{
			avatarUrl = userInfo.mAvatarUrl;
			coverUrl = userInfo.mUserSpace;
		}

		if(!loadLocalImage(avatarImage, avatarUrl))
		{
			loadAvatar(avatarUrl, avatarUrl, true);
		}

		if(!loadLocalImage(coverImage, coverUrl))
		{
			loadCover(coverUrl, coverUrl, true);
		}

		// The id row is filled only for a non-empty user id; otherwise it is cleared, and userId
		// and userToken keep their earlier values.
		if(userInfo.mUserId != null && userInfo.mUserId.length() > 0)
		{
			userId = userInfo.mUserId;
			userToken = userInfo.mAccessToken;
			idText.setText(userId);
		}
		else
		{
			idText.setText("");
		}
		showUserInfo(userInfo);
	}

	/**
	 * Convenience overload that loads without reload, so the old URL is not removed from the disk
	 * cache.
	 */
	final void loadAvatar(String oldurl, String url, boolean showLoading)
	{
		loadAvatar(oldurl, url, showLoading, false);
	}

	final void loadAvatar(String oldurl, String url, boolean showLoading, boolean reload)
	{
		// Backslashes are stripped from both URLs, so for example "a\/b" becomes "a/b" before it
		// is used as a cache key or a load address.
		if(!TextUtils.isEmpty(oldurl))
		{
			oldurl = oldurl.replace("\\", "");
		}
		if(!TextUtils.isEmpty(url))
		{
			url = url.replace("\\", "");
		}

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// When showLoading is false no loading placeholder is set; the loader callers pass false,
		// while applyUserInfo passes true.
		if(showLoading)
		{
			builder.showImageOnLoading(getContext().getResources().getDrawable(R.drawable.userinfo_default_avatar3));
		}
		builder.showImageOnFail(getContext().getResources().getDrawable(R.drawable.userinfo_default_avatar3));
		builder.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.userinfo_default_avatar3));
		// Images are cached in memory and on disk, honor EXIF orientation, and decode as RGB_565
		// to halve memory per pixel compared with ARGB_8888.
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options = builder.build();
		if(imageLoader != null)
		{
			imageLoader.resume();
			// With reload set and a different old URL, the old URL's disk cache entry is removed;
			// uploadImage passes reload as true after changing the avatar.
			if(reload && !TextUtils.isEmpty(oldurl) && !oldurl.equalsIgnoreCase(url))
			{
				imageLoader.getDiskCache().remove(oldurl);
			}

			// The listener overrides only call through to the base implementation and add no
			// behavior.
			imageLoader.displayImage(url, avatarImage, options, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingCancelled(String s, View view)
				{
					super.onLoadingCancelled(s, view);
				}

				@Override
				public void onLoadingComplete(String s, View v, Bitmap bitmap)
				{
					super.onLoadingComplete(s, v, bitmap);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason)
				{
					super.onLoadingFailed(s, view, failReason);
				}

				@Override
				public void onLoadingStarted(String s, View view)
				{
					super.onLoadingStarted(s, view);
				}
			});
		}

	}

	/**
	 * Tries to show an image from the file ImageLoader has cached for url, decoded at the target
	 * view's size. It returns true only when a bitmap was decoded and set; callers then skip the
	 * network load.
	 */
	private boolean loadLocalImage(ImageView view, String url)
	{
		boolean bKey = false;

		if(view != null && !TextUtils.isEmpty(url))
		{
			String filepath = ImageLoaderConfig.getCacheFilePath(url);
			if(!TextUtils.isEmpty(filepath) && view != null)
			{
				final int width, height;
				Bitmap bmp = null;
				// The cover is decoded at screen width by coverHeight and the avatar at avatarSize
				// square; any other view gets 0 by 0 and is not decoded.
				if(view == coverImage)
				{
					width = Utils.getScreenWidth();
					height = coverHeight;
				}
				else if(view == avatarImage)
				{
					width = avatarSize;
					height = avatarSize;
				}
				else
				{
					width = 0;
					height = 0;
				}

				if(width > 0 && height > 0)
				{
					bmp = BitmapFactoryUtils.decodeBitmap(getContext(), filepath, width, height);
				}

				if(bmp != null && !bmp.isRecycled())
				{
					view.setImageBitmap(bmp);
					bKey = true;

					// A cover loaded from cache also becomes the source of the blurred page
					// background.
					if(view == coverImage)
					{
						headBitmap = bmp;
						applyBackground(headBitmap);
					}
				}
			}
		}

		return bKey;
	}

	/**
	 * Copies the text fields of info into the rows: null or empty nickname, phone and points
	 * become an empty string, and empty gender, birthday and area become "未填写".
	 */
	final void showUserInfo(UserInfo info)
	{
		nickNameText.setText(info.mNickName != null ? info.mNickName : "");
		boundPhoneText.setText(info.mPhone != null ? info.mPhone : "");
		integralText.setText(!TextUtils.isEmpty(info.mCredit) ? info.mCredit : "");
		genderText.setText(!TextUtils.isEmpty(info.mSex) ? info.mSex : "未填写");
		birthdayText.setText(!TextUtils.isEmpty(info.mBirthday) ? info.mBirthday : "未填写");
		// The stored location id is parsed as a long and turned into an area name with a space
		// between its parts; a non-numeric id throws here.
		areaText.setText(!TextUtils.isEmpty(info.mLocationId) ? AreaList.getAreaName(areaList, Long.parseLong(info.mLocationId), " ") : "未填写");
	}

	/**
	 * Convenience overload for covers without reload, mirroring the avatar overload.
	 */
	final void loadCover(String oldurl, String url, boolean showLoading)
	{
		loadCover(oldurl, url, showLoading, false);
	}

	final void loadCover(String oldurl, String url, boolean showLoading, boolean reload)
	{
		if(!TextUtils.isEmpty(oldurl))
		{
			oldurl = oldurl.replace("\\", "");
		}
		if(!TextUtils.isEmpty(url))
		{
			url = url.replace("\\", "");

		}

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if(showLoading)
		{
			builder.showImageOnLoading(getContext().getResources().getDrawable(R.drawable.userinfo_manager_bg_default));
		}
		builder.showImageOnFail(getContext().getResources().getDrawable(R.drawable.userinfo_manager_bg_default));
		builder.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.userinfo_manager_bg_default));
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options = builder.build();
		if(imageLoader != null)
		{
			imageLoader.resume();
			if(reload && !TextUtils.isEmpty(oldurl) && !oldurl.equalsIgnoreCase(url))
			{
				imageLoader.getDiskCache().remove(oldurl);
			}
			// Unlike the avatar listener, every cover callback updates headBitmap and the page
			// background: started, failed and cancelled use the default cover resource, and
			// complete uses the loaded bitmap.
			imageLoader.displayImage(url, coverImage, options, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingCancelled(String s, View view)
				{
					headBitmap = BitmapFactoryUtils.decodeBitmap(getContext(), Integer.valueOf(R.drawable.userinfo_manager_bg_default), Utils.getScreenWidth(), coverHeight);
					applyBackground(headBitmap);
					super.onLoadingCancelled(s, view);
				}

				@Override
				public void onLoadingComplete(String s, View v, Bitmap bitmap)
				{
					headBitmap = bitmap;
					applyBackground(headBitmap);
					super.onLoadingComplete(s, v, bitmap);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason)
				{
					headBitmap = BitmapFactoryUtils.decodeBitmap(getContext(), Integer.valueOf(R.drawable.userinfo_manager_bg_default), Utils.getScreenWidth(), coverHeight);
					applyBackground(headBitmap);
					super.onLoadingFailed(s, view, failReason);
				}

				@Override
				public void onLoadingStarted(String s, View view)
				{
					// Loading start already switches the background to the default cover, so the
					// page is not left showing an older background while the new cover downloads.
					headBitmap = BitmapFactoryUtils.decodeBitmap(getContext(), Integer.valueOf(R.drawable.userinfo_manager_bg_default), Utils.getScreenWidth(), coverHeight);
					applyBackground(headBitmap);
					super.onLoadingStarted(s, view);
				}
			});
		}
	}

	/**
	 * Safe to call when no dialog is showing; it also drops the reference so the next show creates
	 * a fresh dialog.
	 */
	final void dismissLoadingDialog()
	{
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Uploads the edited image at path and saves its URL as the avatar (isHead) or the cover. Both
	 * network calls run on a new thread; all UI work is posted back through handler, and the temp
	 * file at path is deleted in every outcome.
	 */
	private void uploadImage(final boolean isHead, final String path)
	{
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(getContext());
		loadingDialog.show();

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null or empty URL means the upload failed, and the else branch below reports
				// it.
				final String url = LoginBiz.uploadAvatarThumb(getContext(), Configure.getPocoUid(), Configure.getPocoAccessToken(), path);
				if(!TextUtils.isEmpty(url))
				{
					final UserInfo info = new UserInfo();
					if(isHead)
					{
						info.mAvatarUrl = url;
					}
					else
					{
						info.mUserSpace = url;
					}

					// The blocking overload of updateUserInfo is used because this runs on the
					// worker thread.
					final BaseResponseInfo response = LoginBiz.updateUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), info);

					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							dismissLoadingDialog();
							if(response != null)
							{
								if(response.mCode == 0)
								{
									if(isHead)
									{
										// The old URL is read from Configure before it is
										// overwritten, so it can be dropped from the disk cache
										// and passed to uploadCallback.
										String oldheadurl = Configure.getPocoHeadIcon();
										String headurl = url;
										// The local file is copied to the cache path of the new
										// URL, so later loads of that URL can find it on disk
										// without downloading it again.
										final String file = ImageLoaderConfig.getCacheFilePath(headurl);
										FileUtils.copyFile(path, file);
										Configure.setPocoHeadIcon(headurl);
										Configure.clearAll();

										loadAvatar(oldheadurl, headurl, false, true);
										if(uploadCallback != null)
										{
											uploadCallback.onBackClickWithTitle(true, oldheadurl, headurl);
										}
										ToastUtils.showToast(getContext(), "上传用户头像成功");
										// The temp file is deleted only after it has been copied
										// into the cache.
										FileUtils.deleteFile(path);
									}
									else
									{
										String oldheadurl = Configure.getPocoCoverIcon();
										String headurl = url;
										final String file = ImageLoaderConfig.getCacheFilePath(headurl);
										FileUtils.copyFile(path, file);
										Configure.setPocoCoverIcon(headurl);
										Configure.clearAll();
										// The cover branch also refreshes userInfo from
										// UserInfoManager; the avatar branch does not.
										userInfo = UserInfoManager.getUserInfo();
										loadCover(oldheadurl, headurl, false, true);
										if(uploadCallback != null)
										{
											uploadCallback.onBackClickWithTitle(false, oldheadurl, headurl);
										}
										ToastUtils.showToast(getContext(), "上传封面成功");
										FileUtils.deleteFile(path);
									}
								}
								else
								{
									// On a server error the temp file is deleted and the server's
									// notice is shown, or "上传失败" when the notice is empty.
									FileUtils.deleteFile(path);
									ToastUtils.showToast(getContext(), !TextUtils.isEmpty(response.mNotice) ? response.mNotice : "上传失败");
									if(response.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES || response.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID)
									{
										ServiceUtils.handleResponseCode(response.mCode, handler, null);
									}
								}
							}
							else
							{
								if(isHead)
								{
									FileUtils.deleteFile(path);
									ToastUtils.showToast(getContext(), "上传头像失败，网络异常");
								}
								else
								{
									FileUtils.deleteFile(path);
									ToastUtils.showToast(getContext(), "上传封面失败，网络异常");
								}
							}
						}
					});
				}
				else
				{
					// Failed upload: the dialog is dismissed, the temp file removed, and a failure
					// toast chosen by isHead is shown.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							dismissLoadingDialog();
							FileUtils.deleteFile(path);
							if(isHead)
							{
								ToastUtils.showToast(getContext(), "上传用户头像失败");
							}
							else
							{
								ToastUtils.showToast(getContext(), "上传封面失败");
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Registers avatar and cover listeners on the existing UserInfoLoader and requests fresh user
	 * info with the uid and token from Configure; nothing happens if no loader instance exists.
	 */
	private void getAllUserInfos()
	{

		if(UserInfoLoader.getExistingInstance() != null)
		{
			UserInfoLoader.getExistingInstance().setAvatarListener(new UserInfoLoader.UpdateUserInfoListener()
			{
				@Override
				public void onUserInfoUpdated(String oldurl, String url)
				{
					// Each listener reloads the user from UserInfoManager, reloads its image
					// without a loading placeholder, and rewrites the text rows.
					userInfo = UserInfoManager.getUserInfo();
					loadAvatar(oldurl, url, false);
					showUserInfo(userInfo);

				}
			});

			UserInfoLoader.getExistingInstance().setSpaceListener(new UserInfoLoader.UpdateUserInfoListener()
			{
				@Override
				public void onUserInfoUpdated(String oldurl, String url)
				{
					userInfo = UserInfoManager.getUserInfo();
					loadCover(oldurl, url, false);
					showUserInfo(userInfo);
				}
			});

			String uid = Configure.getPocoUid();
			String token = Configure.getPocoAccessToken();
			UserInfoLoader.getExistingInstance().requestUserInfo(uid, token);
		}
	}

	/**
	 * Builds the whole view tree: a CustomScrollView holding a vertical list of rows, with the
	 * title bar laid over it. Afterward it fills the rows through refresh and registers for
	 * EventBus events.
	 */
	public void initViews()
	{
		// userInfo must be set before refresh runs at the end, because applyUserInfo reads it.
		userInfo = UserInfoManager.getUserInfo();
		if(imageLoader == null)
		{
			imageLoader = ImageLoader.getInstance();
		}

		//scrollView/////////////////////////////////////
		LayoutParams FL_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		FL_params.gravity = Gravity.LEFT | Gravity.TOP;
		final CustomScrollView scrollView = new CustomScrollView(getContext());
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setScrollListener(new CustomScrollView.OnScrollListener()
		{
			@Override
			public void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
			{
				// 标题栏背景随滚动逐渐显示，滚过封面后完全不透明
				float alpha = scrollY * 1.0f / (coverHeight - titleBarHeight);
				if(alpha > 1f)
				{
					alpha = 1f;
				}
				if(titleShade != null)
				{
					// The shade starts GONE and is made visible on the first scroll event; after
					// that only its alpha changes.
					if(titleShade.getVisibility() != VISIBLE)
					{
						titleShade.setVisibility(VISIBLE);
					}
					titleShade.setAlpha(alpha);
				}
			}
		});
		// The scroll view is added before the title bar, so in this FrameLayout the title bar is
		// drawn on top of the scrolling content.
		addView(scrollView, FL_params);

		LinearLayout.LayoutParams LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(contentLayout, LL_params);

		//coverImage/////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
		coverImage = new ImageViewX(getContext());
		coverImage.setScaleType(ScaleType.CENTER_CROP);
		// The default cover shows until applyUserInfo or ImageLoader replaces it.
		coverImage.setImageResource(R.drawable.userinfo_manager_bg_default);
		coverImage.setOnClickListener(clickListener);
		contentLayout.addView(coverImage, LL_params);

		//avatarImage_Row/////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, avatarRowHeight);
		avatarRow = new RelativeLayout(getContext());
		avatarRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));
		avatarRow.setOnClickListener(clickListener);
		contentLayout.addView(avatarRow, LL_params);

		RelativeLayout.LayoutParams RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.leftMargin = leftPadding;
		avatarLabel = new TextView(getContext());
		avatarLabel.setGravity(Gravity.CENTER);
		avatarLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		avatarLabel.setText("头像");
		// These ids only need to be unique within their own RelativeLayout, because LEFT_OF and
		// RIGHT_OF look up siblings in the same parent; this is why id 1000 can appear in two
		// different rows.
		avatarLabel.setId(1);
		avatarLabel.setTextColor(0xff57484b);
		avatarRow.addView(avatarLabel, RL_params);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = rightPadding;
		avatarArrow = new ImageView(getContext());
		avatarArrow.setScaleType(ScaleType.CENTER_INSIDE);
		avatarArrow.setImageResource(R.drawable.userinfo_manager_arrow);
		avatarArrow.setId(2);
		avatarRow.addView(avatarArrow, RL_params);

		RL_params = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The avatar sits just left of the arrow, whose id is 2, with valueMargin between them.
		RL_params.addRule(RelativeLayout.LEFT_OF, 2);
		RL_params.rightMargin = valueMargin;
		avatarImage = new RoundedImageView(getContext());
		avatarImage.setScaleType(ScaleType.CENTER_CROP);
		avatarImage.setOval(true);
		avatarImage.setBorderWidth(3);
		avatarImage.setBorderColor(Color.argb(153, 255, 255, 255));
		avatarImage.setImageResource(R.drawable.userinfo_default_avatar3);
		avatarRow.addView(avatarImage, RL_params);

		addDivider(avatarRow);

		//nickName_Row/////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		nickNameRow = new RelativeLayout(getContext());
		nickNameRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));
		nickNameRow.setOnClickListener(clickListener);
		contentLayout.addView(nickNameRow, LL_params);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.leftMargin = leftPadding;
		nickNameLabel = new TextView(getContext());
		nickNameLabel.setGravity(Gravity.CENTER);
		nickNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		nickNameLabel.setTextColor(0xff57484b);
		nickNameLabel.setText("昵称");
		nickNameLabel.setId(4);
		nickNameRow.addView(nickNameLabel, RL_params);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = rightPadding;
		nickNameArrow = new ImageView(getContext());
		nickNameArrow.setScaleType(ScaleType.CENTER_INSIDE);
		nickNameArrow.setImageResource(R.drawable.userinfo_manager_arrow);
		nickNameArrow.setId(5);
		nickNameRow.addView(nickNameArrow, RL_params);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The nickname value area fills the space between the label (id 4) and the arrow (id 5),
		// so a long name is cut off with an ellipsis instead of overlapping either.
		RL_params.addRule(RelativeLayout.RIGHT_OF, 4);
		RL_params.addRule(RelativeLayout.LEFT_OF, 5);
		nickNameValueLayout = new RelativeLayout(getContext());
		nickNameRow.addView(nickNameValueLayout, RL_params);
		nickNameValueLayout.setPadding(valueMargin, 0, 0, 0);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = valueMargin;
		nickNameText = new TextView(getContext());
		nickNameText.setGravity(Gravity.CENTER);
		nickNameText.setText("nickName");
		nickNameText.setTextColor(0xffb2b2b2);
		nickNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		nickNameText.setSingleLine();
		nickNameText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		nickNameText.setId(6);
		nickNameValueLayout.addView(nickNameText, RL_params);

		addDivider(nickNameRow);

		//id_Row/////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		idRow = new RelativeLayout(getContext());
		// No branch in clickListener matches idRow, so a tap here only restores clickEnabled when
		// it is false; the same holds for the title bar.
		idRow.setOnClickListener(clickListener);
		idRow.setBackgroundResource(R.drawable.userinfo_manager_textbox_bkg);
		contentLayout.addView(idRow, LL_params);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		idLabel = new TextView(getContext());
		idLabel.setGravity(Gravity.CENTER);
		idLabel.setText("ID");
		idLabel.setTextColor(0xff57484b);
		idLabel.setId(7);
		idLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		idRow.addView(idLabel, RL_params);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = rightPadding;
		idArrow = new ImageView(getContext());
		idArrow.setScaleType(ScaleType.CENTER_INSIDE);
		idArrow.setImageResource(R.drawable.userinfo_manager_arrow);
		idArrow.setId(8);
		idRow.addView(idArrow, RL_params);
		// The arrow is INVISIBLE rather than GONE, so it still takes space and the ID value lines
		// up with the values in rows that show an arrow.
		idArrow.setVisibility(View.INVISIBLE);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.LEFT_OF, 8);
		RL_params.rightMargin = valueMargin;
		idText = new TextView(getContext());
		idText.setGravity(Gravity.CENTER);
		// Placeholder text; applyUserInfo replaces it during refresh.
		idText.setText("12345678");
		idText.setTextColor(0xffb2b2b2);
		idText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		idText.setId(9);
		idRow.addView(idText, RL_params);

		addDivider(idRow);

		//boundPhone_Row/////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		boundPhoneRow = new RelativeLayout(getContext());
		contentLayout.addView(boundPhoneRow, LL_params);
		boundPhoneRow.setBackgroundResource(R.drawable.userinfo_manager_textbox_bkg);
		// Exactly one of the bound and unbound phone rows is visible, decided by whether Configure
		// holds a phone number; a successful bind in showBindPhonePage swaps them.
		if(TextUtils.isEmpty(Configure.getPocoPhone()))
		{
			boundPhoneRow.setVisibility(View.GONE);
		}

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		TextView phoneLabel = new TextView(getContext());
		boundPhoneRow.addView(phoneLabel, RL_params);
		phoneLabel.setText("手机号码");
		phoneLabel.setTextSize(17);
		phoneLabel.setTextColor(0xff57484b);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = rightPadding;
		ImageView arrow = new ImageView(getContext());
		boundPhoneRow.addView(arrow, RL_params);
		arrow.setScaleType(ScaleType.CENTER);
		arrow.setImageResource(R.drawable.userinfo_manager_arrow);
		arrow.setVisibility(View.INVISIBLE);
		arrow.setId(1000);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.LEFT_OF, 1000);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = valueMargin;
		boundPhoneText = new TextView(getContext());
		boundPhoneRow.addView(boundPhoneText, RL_params);
		boundPhoneText.setTextColor(0xffb2b2b2);
		boundPhoneText.setTextSize(17);
		if(!TextUtils.isEmpty(Configure.getPocoPhone()))
		{
			boundPhoneText.setText(Configure.getPocoPhone());
		}

		addDivider(boundPhoneRow);

		//unboundPhone_Row/////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		unboundPhoneRow = new RelativeLayout(getContext());
		contentLayout.addView(unboundPhoneRow, LL_params);
		unboundPhoneRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));
		unboundPhoneRow.setOnClickListener(clickListener);
		if(!TextUtils.isEmpty(Configure.getPocoPhone()))
		{
			unboundPhoneRow.setVisibility(View.GONE);
		}

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		phoneLabel = new TextView(getContext());
		unboundPhoneRow.addView(phoneLabel, RL_params);
		phoneLabel.setText("手机号码");
		phoneLabel.setTextSize(17);
		phoneLabel.setTextColor(0xff57484b);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = rightPadding;
		arrow = new ImageView(getContext());
		unboundPhoneRow.addView(arrow, RL_params);
		arrow.setScaleType(ScaleType.CENTER);
		arrow.setImageResource(R.drawable.userinfo_manager_arrow);
		arrow.setId(900);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.LEFT_OF, 900);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = valueMargin;
		unboundPhoneText = new TextView(getContext());
		unboundPhoneRow.addView(unboundPhoneText, RL_params);
		unboundPhoneText.setTextColor(0xffb2b2b2);
		unboundPhoneText.setTextSize(17);
		unboundPhoneText.setText("未绑定");

		addDivider(unboundPhoneRow);

		//material_Row//////////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		// A top margin opens a gap that starts a new group of rows.
		LL_params.topMargin = Utils.getRealPixel(40);
		materialRow = new RelativeLayout(getContext());
		contentLayout.addView(materialRow, LL_params);
		materialRow.setOnClickListener(clickListener);
		materialRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		TextView label = new TextView(getContext());
		materialRow.addView(label, RL_params);
		label.setText("素材库");
		label.setTextSize(17);
		label.setTextColor(0xff57484b);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = rightPadding;
		arrow = new ImageView(getContext());
		materialRow.addView(arrow, RL_params);
		arrow.setScaleType(ScaleType.CENTER);
		arrow.setImageResource(R.drawable.userinfo_manager_arrow);

		addDivider(materialRow);

		//cloudAlbum_Row////////////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		LL_params.topMargin = Utils.getRealPixel(40);
		cloudAlbumRow = new RelativeLayout(getContext());
		contentLayout.addView(cloudAlbumRow, LL_params);
		cloudAlbumRow.setOnClickListener(clickListener);
		cloudAlbumRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		label = new TextView(getContext());
		cloudAlbumRow.addView(label, RL_params);
		label.setText("云相册");
		label.setTextSize(17);
		label.setTextColor(0xff57484b);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = rightPadding;
		arrow = new ImageView(getContext());
		cloudAlbumRow.addView(arrow, RL_params);
		arrow.setScaleType(ScaleType.CENTER);
		arrow.setImageResource(R.drawable.userinfo_manager_arrow);

		addDivider(cloudAlbumRow);

		//integral_Row////////////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		LL_params.topMargin = Utils.getRealPixel(40);
		integralRow = new RelativeLayout(getContext());
		contentLayout.addView(integralRow, LL_params);
		integralRow.setOnClickListener(clickListener);
		integralRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		TextView integralLabel = new TextView(getContext());
		integralRow.addView(integralLabel, RL_params);
		integralLabel.setText("积分");
		integralLabel.setTextSize(17);
		integralLabel.setTextColor(0xff57484b);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = rightPadding;
		ImageView integralArrow = new ImageView(getContext());
		integralRow.addView(integralArrow, RL_params);
		integralArrow.setScaleType(ScaleType.CENTER);
		integralArrow.setImageResource(R.drawable.userinfo_manager_arrow);
		integralArrow.setId(1000);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.LEFT_OF, 1000);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = valueMargin;
		integralText = new TextView(getContext());
		integralRow.addView(integralText, RL_params);
		integralText.setTextColor(0xffb2b2b2);
		integralText.setTextSize(17);

		addDivider(integralRow);

		//gender_Row//////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		genderRow = new RelativeLayout(getContext());
		contentLayout.addView(genderRow, LL_params);
		genderRow.setOnClickListener(clickListener);
		genderRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		TextView genderLabel = new TextView(getContext());
		genderRow.addView(genderLabel, RL_params);
		genderLabel.setText("性别");
		genderLabel.setTextSize(17);
		genderLabel.setTextColor(0xff57484b);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = rightPadding;
		ImageView genderArrow = new ImageView(getContext());
		genderRow.addView(genderArrow, RL_params);
		genderArrow.setScaleType(ScaleType.CENTER);
		genderArrow.setImageResource(R.drawable.userinfo_manager_arrow);
		genderArrow.setId(1001);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.LEFT_OF, 1001);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = valueMargin;
		genderText = new TextView(getContext());
		genderRow.addView(genderText, RL_params);
		// Placeholder values for gender, birthday and area are overwritten by showUserInfo during
		// refresh.
		genderText.setText("男");
		genderText.setTextColor(0xffb2b2b2);
		genderText.setTextSize(17);

		addDivider(genderRow);
		//birthday Row////////////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		birthdayRow = new RelativeLayout(getContext());
		contentLayout.addView(birthdayRow, LL_params);
		birthdayRow.setOnClickListener(clickListener);
		birthdayRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		TextView birthdayLabel = new TextView(getContext());
		birthdayRow.addView(birthdayLabel, RL_params);
		birthdayLabel.setText("生日");
		birthdayLabel.setTextSize(17);
		birthdayLabel.setTextColor(0xff57484b);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = rightPadding;
		ImageView birthdayArrow = new ImageView(getContext());
		birthdayRow.addView(birthdayArrow, RL_params);
		birthdayArrow.setScaleType(ScaleType.CENTER);
		birthdayArrow.setImageResource(R.drawable.userinfo_manager_arrow);
		birthdayArrow.setId(1002);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.LEFT_OF, 1002);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = valueMargin;
		birthdayText = new TextView(getContext());
		birthdayRow.addView(birthdayText, RL_params);
		birthdayText.setText("1990-01-01");
		birthdayText.setTextColor(0xffb2b2b2);
		birthdayText.setTextSize(17);
		addDivider(birthdayRow);

		//area Row////////////////////////////////////
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		areaRow = new RelativeLayout(getContext());
		contentLayout.addView(areaRow, LL_params);
		areaRow.setOnClickListener(clickListener);
		areaRow.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		RL_params.leftMargin = leftPadding;
		TextView areaLabel = new TextView(getContext());
		areaRow.addView(areaLabel, RL_params);
		areaLabel.setText("地区");
		areaLabel.setTextSize(17);
		areaLabel.setTextColor(0xff57484b);
		areaLabel.setId(1004);

		RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL_params.rightMargin = rightPadding;
		ImageView areaArrow = new ImageView(getContext());
		areaRow.addView(areaArrow, RL_params);
		areaArrow.setScaleType(ScaleType.CENTER);
		areaArrow.setImageResource(R.drawable.userinfo_manager_arrow);
		areaArrow.setId(1003);

		// The area text fills the space between its label and arrow and aligns right, so long
		// names end in an ellipsis.
		RL_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RL_params.addRule(RelativeLayout.LEFT_OF, 1003);
		RL_params.addRule(RelativeLayout.RIGHT_OF, 1004);
		RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RL_params.rightMargin = valueMargin;
		RL_params.leftMargin = valueMargin;
		areaText = new TextView(getContext());
		areaRow.addView(areaText, RL_params);
		areaText.setText("广东广州");
		areaText.setSingleLine();
		areaText.setGravity(Gravity.RIGHT);
		areaText.setEllipsize(TextUtils.TruncateAt.END);
		areaText.setTextColor(0xffb2b2b2);
		areaText.setTextSize(17);

		addDivider(areaRow);

		// The logout entry is a full-width text view with margins above and below, styled with the
		// same press selector as the rows.
		LL_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
		LL_params.topMargin = Utils.getRealPixel(40);
		LL_params.bottomMargin = Utils.getRealPixel(40);
		logoutText = new TextView(getContext());
		logoutText.setBackgroundDrawable(Utils.createPressSelector(getContext(), new ColorDrawable(normalColor), new ColorDrawable(pressedColor)));
		logoutText.setGravity(Gravity.CENTER);
		logoutText.setText("退出登录");
		logoutText.setTextColor(0xff57484b);
		logoutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		logoutText.setOnClickListener(clickListener);
		contentLayout.addView(logoutText, LL_params);

		//titleBar////////////////////////////
		LayoutParams TB_FL_params = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		TB_FL_params.gravity = Gravity.LEFT | Gravity.TOP;
		titleBar = new RelativeLayout(getContext());
		// The title bar gets the click listener but no branch matches it.
		titleBar.setOnClickListener(clickListener);
		addView(titleBar, TB_FL_params);

		RelativeLayout.LayoutParams TB_RL_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleShade = new ImageView(getContext());
		titleShade.setBackgroundColor(0xff716161);
		// The shade stays hidden until the first scroll; the scroll listener then shows it and
		// sets its alpha.
		titleShade.setVisibility(View.GONE);
		titleBar.addView(titleShade, TB_RL_params);

		TB_RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TB_RL_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TB_RL_params.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton = new ImageView(getContext());
		backButton.setImageDrawable(Utils.createPressSelectorFromRes(getContext(), R.drawable.framework_back_btn_out, R.drawable.framework_back_btn_over));
		backButton.setOnClickListener(clickListener);
		// The touch listener only dims the button; clicks still reach clickListener because
		// onTouch returns false.
		backButton.setOnTouchListener(touchListener);
		titleBar.addView(backButton, TB_RL_params);

		TB_RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TB_RL_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		settingButton = new ImageButton(getContext());
		settingButton.setButtonImage(R.drawable.setting_button_setting_img1, R.drawable.setting_button_setting_img1);
		settingButton.setOnClickListener(clickListener);
		titleBar.addView(settingButton, TB_RL_params);

		TB_RL_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TB_RL_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(getContext());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		titleText.setTextColor(0xffffffff);
		titleText.setText("个人信息");
		titleBar.addView(titleText, TB_RL_params);

		// refresh needs every row to exist, so it runs only after the view tree is built; the
		// EventBus registration here is matched by the unregister call in onClose.
		refresh();

		//EventBus注册事件：
		EventBus.getDefault().register(this);
	}

	/**
	 * Reloads the area table before applyUserInfo, because showUserInfo converts the location id
	 * into a name, and then starts a fresh user info request.
	 */
	public void refresh()
	{
		areaList = AreaList.loadAreaList(getContext());
		applyUserInfo(userInfo);
		getAllUserInfos();
	}

	/**
	 * clickEnabled is cleared before the picker is shown, so the next tap reaching this page only
	 * restores it; callers set pickPurpose before calling this.
	 */
	public void openPhotoPicker()
	{
		clickEnabled = false;
		PhotoPickerPage page = new PhotoPickerPage(getContext());
		page.setModel(16730372);
		page.setOnNextClickListener(photoChooseListener);
		MainActivity.instance.showOverlayWithTag(page, PhotoPickerPage.class.getSimpleName());
	}

	/**
	 * Adds the granted points to the total stored in Configure and shows the new total; for
	 * example a stored "120" plus 10 becomes "130", and an empty stored value counts as 0.
	 */
	private UserIntegralManager.AddUserIntegralCallBack integralCallback = new UserIntegralManager.AddUserIntegralCallBack()
	{
		@Override
		public void onIntegralAdded(int value)
		{
			int point = !TextUtils.isEmpty(Configure.getPocoIntegral()) ? Integer.parseInt(Configure.getPocoIntegral()) : 0;
			point += value;
			Configure.setPocoIntegral(String.valueOf(point));
			Configure.clearAll();
			integralText.setText(Configure.getPocoIntegral());
		}
	};

	@Override
	public boolean onActivityKeyDown(int i, KeyEvent keyEvent)
	{
		// Like the other IPage hooks that return false, this page does not handle the event
		// itself.
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int i, KeyEvent keyEvent)
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int i, int i2, Intent intent)
	{
		return false;
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	/**
	 * Releases what the page holds: detaches both images and the background, recycles the owned
	 * background bitmap, removes the loader's avatar and cover listeners, and unregisters from
	 * EventBus.
	 */
	@Override
	public void onClose()
	{
		if(coverImage != null)
		{
			coverImage.setImageDrawable(null);
		}
		if(avatarImage != null)
		{
			avatarImage.setImageDrawable(null);
		}
		setBackgroundDrawable(null);
		// The background drawable is detached above, before this recycle, so the view does not
		// draw a recycled bitmap.
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		if(UserInfoLoader.getExistingInstance() != null)
		{
			// Clearing the listeners stops UserInfoLoader from calling back into this page after
			// it has closed.
			UserInfoLoader.getExistingInstance().setAvatarListener((UserInfoLoader.UpdateUserInfoListener)null);
			UserInfoLoader.getExistingInstance().setSpaceListener(null);
		}

		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	//EventBus处理积分更改：
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onIntegralChange(IntegralEvent i)
	{
		// Runs on the main thread; because the subscription is sticky, the most recent
		// IntegralEvent posted before registration is also delivered when initViews registers.
		Log.d("UserInfoManagerPage", "onIntegralChange: the value = " + i.amount + ", isAdd = " + i.positive);
		// For a positive event the amount is added to the stored total; for example a stored "120"
		// with amount 5 becomes "125".
		int pointInConfig = i.positive && !TextUtils.isEmpty(Configure.getPocoIntegral()) ? Integer.parseInt(Configure.getPocoIntegral()) : 0;
		Configure.setPocoIntegral(String.valueOf(pointInConfig + i.amount));
		Configure.clearAll();
		integralText.setText(Configure.getPocoIntegral());
	}

	/**
	 * Dims the back button to half opacity while it is pressed and restores it on release.
	 */
	private OnTouchListener touchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == backButton)
				{
					backButton.setAlpha(0.5f);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == backButton)
				{
					backButton.setAlpha(1f);
				}
			}
			// Returning false lets the click listener still receive the tap.
			return false;
		}
	};
}
