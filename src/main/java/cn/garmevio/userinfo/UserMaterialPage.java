/*
 * Shows and edits the signed-in user's profile: avatar, nickname, id, sex, birthday, area, plus a
 * logout entry. The constructor reads the cached UserInfo, binds it to the views, then asks the
 * existing UserInfoLoader for fresh data and redraws when its listener fires. Each row opens an
 * overlay page, and that page's callback funnels the new value into updateField, which sends a
 * one-field update and on success writes it back to Configure and grants integral. Image edits go
 * picker, then EditHeadIconImgPage, then backClickListener, then startUpload: an HTTP upload is
 * followed by a blocking profile update on a worker thread, with results posted back through
 * mainHandler. loadingDialog, clickable and the changed/modifyType pair are shared between these
 * paths, and onClose undoes the registrations made at construction.
 */
package cn.garmevio.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.login.hangzhou.CallbackListenerProxy;
import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dockingHangzhou.MissionHelper;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.event.UserInfoChangeEvent;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.jane.page.community.CommunityLayoutFactory;
import cn.garmevio.jane.util.GlideCircleTransform;
import cn.garmevio.jane.util.PrefsHelper;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.LoadingDialog;

import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.missionhall.utils.interact_gz.material_mission.CompleteUserMaterialUtil;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The only constructor shown takes a Context and a Bitmap, which the suppressed ViewConstructor
 * lint check would otherwise flag.
 */
@SuppressLint("ViewConstructor")
public class UserMaterialPage extends SimpleAnimFrameLayoutPage {
	private String TAG = "UserMaterialPage";
	private Context context8;
	private LinearLayout contentView = null;
	private ImageView backView;
	private ImageView headView;
	private RelativeLayout headRl;
	private RelativeLayout nickNameRl;
	private RelativeLayout sexRl;
	private RelativeLayout birthdayRl;
	private RelativeLayout cityRl;
	private TextView nickNameTv;
	private TextView sexTv;
	private RelativeLayout idRl;
	private TextView idTv;
	private TextView birthdayTv;
	private TextView cityTv;
	private String userId;
	/**
	 * Last profile shown on screen; replaced by the loader listener in getAllUserInfos and reread
	 * after a successful cover upload.
	 */
	private UserInfo userInfo;
	private RelativeLayout exitView;
	/** loading */
	private LoadingDialog loadingDialog;
	/** 用于控制可点击的开关 */
	private boolean clickable = true;
	/**
	 * Bound to the main looper so work started from network callbacks or the upload thread can
	 * touch views; it is also handed to LoginBiz and ServiceUtils.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Bitmap background;
	/**
	 * Area table used to turn a numeric location id into a display name; it must be loaded before
	 * any showUserInfo call that has a location id.
	 */
	protected AreaList.AreaInfo2[] areaInfos;
	private final int typeGender = 0, typeBirthday = 1, typeArea = 2;
	/**
	 * Starts at 0, which equals typeGender; it is set by the sex, birthday and area callbacks and
	 * read by the one-time integral switch in updateField's response handler.
	 */
	private int modifyType = 0;
	/**
	 * Set to true by the sex, birthday and area paths of updateField and never set back to false
	 * in this class, so once true it stays true for the page's life.
	 */
	private boolean changed = false;

	/**
	 * Order matters: userInfo must be loaded before setEffectData binds it, and the views must
	 * exist first. EventBus registration comes last, so a sticky IntegralEvent is delivered right
	 * away. The page-start statistic is paired with onPageEnd in onClose.
	 */
	public UserMaterialPage(Context context, Bitmap bgBmp) {
		super(context);
		this.context8 = context;
		background = bgBmp;
		loadCurrentUser();
		initViews();
		setEffectData();
		EventBus.getDefault().register(this);
		ThirdStatistics.onPageStart(context8, "个人资料");
		TongJi.godpolicy.trackScreenView(R.string.页面_我的主页_我的主页_修改资料页, context8);
	}

	private void loadCurrentUser() {
		userInfo = UserInfoManager.getUserInfo();
	}

	private void initViews() {
		if (background != null) {
			setBackgroundDrawable(new BitmapDrawable(Utils.loadDefaultBackground(context8)));
		} else {
			setBackgroundDrawable(new BitmapDrawable(Utils.loadDefaultBackground(context8)));
		}
		// Inflated with a null parent and then added to this page, so the layout params of the
		// layout's root are not applied from the XML.
		contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.info_my_infomation_data, null);
		addView(contentView);
		backView = contentView.findViewById(R.id.info_data_back_iv);
		backView.setOnClickListener(clickListener);//返回
		headRl = contentView.findViewById(R.id.info_data_head_rl);
		headRl.setOnClickListener(clickListener);
		headView = contentView.findViewById(R.id.info_data_head_rv);
		nickNameRl = contentView.findViewById(R.id.info_nick_name_rl);
		nickNameRl.setOnClickListener(clickListener);
		nickNameTv = contentView.findViewById(R.id.info_data_nick_name_tv);
		idRl = contentView.findViewById(R.id.info_data_id_rl);
		idTv = contentView.findViewById(R.id.info_data_id_tv);
		sexRl = contentView.findViewById(R.id.info_data_sex_rl);
		sexRl.setOnClickListener(clickListener);//性别
		sexTv = contentView.findViewById(R.id.info_data_sex_tv);
		birthdayRl = contentView.findViewById(R.id.info_data_birthday_rl);
		birthdayRl.setOnClickListener(clickListener); //出生日期
		birthdayTv = contentView.findViewById(R.id.info_data_birthday_tv);
		cityRl = contentView.findViewById(R.id.info_data_city_rl);
		cityRl.setOnClickListener(clickListener);//地区
		cityTv = contentView.findViewById(R.id.info_data_city_tv);
		// Looked up on the page itself rather than on contentView; this works only because
		// contentView was added above.
		exitView = findViewById(R.id.exit_text);
		if (!Configure.isLoggedIn()) {
			// 未登录,设置半透明背景
			int exitBgColor = 0x4CFFFFFF;
			exitView.setBackgroundColor(exitBgColor);
		}
		exitView.setOnClickListener(clickListener);
	}

	/**
	 * areaInfos is loaded first because showUserInfo maps the location id through it. The cached
	 * data is shown at once, and the server refresh then redraws through the loader listener.
	 */
	public void setEffectData() {
		areaInfos = AreaList.loadAreaList(getContext());
		bindUserInfo(userInfo);
		getAllUserInfos();
	}

	/**
	 * userId is updated only when the id is non-empty; an empty or null id blanks the text but
	 * leaves the previous userId field as it was.
	 */
	private void bindUserInfo(UserInfo userInfo) {
		String url = userInfo.mAvatarUrl;
		loadAvatar(url);
		if (userInfo.mUserId != null && userInfo.mUserId.length() > 0) {
			userId = userInfo.mUserId;
			idTv.setText(userId);
		} else {
			idTv.setText("");
		}
		showUserInfo(userInfo);
	}

	private void loadAvatar(String url) {
		// A failed or null URL shows the default picture; the circle transform is applied and the
		// source image is kept in Glide's disk cache.
		Glide.with(context8).load(url).error(R.drawable.login_user_default_pic).bitmapTransform(new GlideCircleTransform(context8, 0.5f, Color.argb(0xFF, 0xFF, 0xFF, 0xFF)))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headView);
	}

	/**
	 * Sticky, so the last posted event arrives as soon as this page registers. A positive event
	 * adds amount to the stored value, e.g. stored "120" plus amount 5 gives "125". Otherwise the
	 * count starts from 0, so amount -3 stores "-3". An empty stored string counts as 0; a
	 * non-numeric one throws from parseInt.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onIntegralChange(IntegralEvent event) {
		int integral = 0;
		if (event.positive) {
			if (!TextUtils.isEmpty(Configure.getPocoIntegral())) {
				integral = Integer.parseInt(Configure.getPocoIntegral());
			}
		}
		integral += event.amount;
		Configure.setPocoIntegral(String.valueOf(integral));
	}

	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(final View v) {
			// When clickable is false this click is swallowed and the flag is reset, so the next
			// click goes through.
			if (!clickable) {
				clickable = true;
				return;
			}
			if (v == backView) {//返回
				MainActivity.instance.onBackPressed();
			} else if (v == headRl) {//头像
				TongJi.trackEvent("首页/个人信息/头像");
				TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改头像, context8);
				// headIconType is read later when the picker's next button builds
				// EditHeadIconImgPage, so it must be set before playExitAnimation.
				headIconType = EditHeadIconImgPage.MODE_HEAD;
				playExitAnimation();
			} else if (v == nickNameRl) { // 昵称
				TongJi.trackEvent("首页/个人信息/昵称");
				TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改昵称, context8);
				final UserNickNamePage page = new UserNickNamePage(getContext());
				// The editor is seeded with the nickname currently displayed; updateField later
				// compares against the same text.
				page.setEffectData(nickNameTv.getText().toString());
				page.setCallBack(new UserNickNamePage.EditNickNameCallBack() {
					@Override
					public void onNickNameChanged(String nickName) {
						// An empty or null nickname only shows a toast; nothing is sent.
						if (nickName == null || nickName.length() == 0) {
							ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.registerlogininfopage_nickname_empty));
						} else { // 输入合法
							updateField(nickNameTv, nickName);
						}
					}
				});
				MainActivity.instance.showOverlayWithTag(page, UserNickNamePage.class.getSimpleName());
			} else if (v == sexRl) { // 性别
				TongJi.trackEvent("首页/个人信息/性别");
				TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改性别, context8);
				Bitmap bg = Utils.loadDefaultBackground(context8);
				// The current displayed sex text is passed in, which may be a localized word or
				// the "none" string.
				final ChooseSexPage page = new ChooseSexPage(getContext(), bg, sexTv.getText().toString());
				page.setGetSexCallbackListener(new ChooseSexPage.GetSexCallback() {
					@Override
					public void onSexChosen(String oneSex, boolean isFootCore) {
						updateField(sexTv, oneSex);
						// modifyType is assigned after updateField returns, so the response
						// handler sees whatever value it holds when the reply is processed.
						modifyType = typeGender;
					}
				});
				MainActivity.instance.showOverlay(page);
			} else if (v == birthdayRl) { //生日
				TongJi.trackEvent("首页/个人信息/生日");
				TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改生日, context8);
				PickerDatePage page = new PickerDatePage(getContext());
				String birthday = birthdayTv.getText().toString();
				// With no birthday shown, the picker opens on 1990-01-01. The text splits on "-"
				// into year, month and day, e.g. "1995-07-23" gives 1995, 7, 23. Any text without
				// three numeric parts throws here.
				if (birthday.equals(ChangeLanguageHelper.getString(R.string.usermaterialpage_none))) {
					birthday = "1990-01-01";
				}
				String[] birthdayArray = birthday.split("-");
				page.setPicker(Integer.parseInt(birthdayArray[0]), Integer.parseInt(birthdayArray[1]), Integer.parseInt(birthdayArray[2]));
				MainActivity.instance.showOverlay(page);
				page.setOnTimeSelectListener(new PickerDatePage.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						updateField(birthdayTv, sdf.format(date));
						modifyType = typeBirthday;
					}
				});
			} else if (v == cityRl) { // 区域
				TongJi.trackEvent("首页/个人信息/地区");
				TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改地区, context8);
				Bitmap bg = ScreenCutUtils.captureThumbnailEighth((Activity) getContext());
				final CityPickerPage page = new CityPickerPage(getContext(), bg,
						new CityPickerPage.OnChooseCallback() {
							@Override
							public void onChoose(long newId) {
								// Reloaded here in case areaInfos is null, since updateField maps
								// the new id through it.
								if (areaInfos == null) {
									areaInfos = AreaList.loadAreaList(getContext());
								}
								// The chosen area id is passed as its decimal string; updateField
								// compares its area name, not the id, with the shown text.
								String city = String.valueOf(newId);
								updateField(cityTv, city);
								modifyType = typeArea;
							}
						});
				MainActivity.instance.showOverlay(page);
			} else if (v == exitView) { //退出
				final CustomDialog dialog = new CustomDialog(getContext(), null,
						ChangeLanguageHelper.getString(R.string.settingapppage_logout_tips), ChangeLanguageHelper.getString(R.string.registerloginpage_cancel),
						ChangeLanguageHelper.getString(R.string.settingapppage_logout_dialog));
				// Logging out runs from onCancel; onConfirm is empty.
				dialog.setListener(new CustomDialog.Listener() {
					@Override
					public void onConfirm() {
					}

					@Override
					public void onCancel() {
						Configure.logout(UserMaterialPage.this.getContext());
						if (mainHandler != null) {
							// prepareTemplateState is posted rather than called directly, so it
							// runs after logout returns and the current callback finishes.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									MainActivity.instance.prepareTemplateState();
								}
							});
						}
					}
				});
				MainActivity.getInstance().showOverlay(dialog);
			}
		}
	};
	/**
	 * With no network only a toast is shown. Otherwise a fresh UserInfo gets just the edited
	 * field, and a request is sent only when the new value differs from what the view shows. The
	 * view text is changed only after the server answers with code 0.
	 */
	private void updateField(final TextView textView, final String text) {
		if (!NetWorkUtils.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), ChangeLanguageHelper.getString(R.string.loginstyle_no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		boolean needUpdate = false;
		UserInfo userInfo = new UserInfo();
		if (textView == nickNameTv) {
			if (!text.equals(nickNameTv.getText().toString())) {
				userInfo.mNickName = text;
				needUpdate = true;
			}
		} else if (textView == sexTv) {
			if (!text.equals(sexTv.getText().toString())) {
				userInfo.mSex = convertSex(text, false);
				needUpdate = true;
			}
			// For sex, changed is set even when the value equals the displayed text and no request
			// is sent.
			changed = true;
		} else if (textView == birthdayTv) {
			if (!text.equals(birthdayTv.getText().toString())) {
				// Birthday text is always "yyyy-MM-dd" from the date picker, so "2001-03-09"
				// yields the strings "2001", "03" and "09" with leading zeros kept.
				String[] array = text.split("-");
				userInfo.mBirthdayYear = array[0];
				userInfo.mBirthdayMonth = array[1];
				userInfo.mBirthdayDay = array[2];
				changed = true;
				needUpdate = true;
			}
		} else if (textView == cityTv) {
			// The new id is turned into an area name with a space separator and compared with the
			// shown name; a non-numeric id throws from parseLong.
			String oldText = AreaList.getAreaName(areaInfos, Long.parseLong(text), " ");
			if (!oldText.equals(cityTv.getText().toString())) {
				userInfo.mLocationId = text;
				changed = true;
				needUpdate = true;
			}
		}
		if (needUpdate) {
			// Any earlier loading dialog is closed first, so at most one is referenced by
			// loadingDialog.
			dismissLoading();
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.show();
			LoginBiz.updateUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), userInfo, mainHandler, new RequestCallback() {
				@Override
				public void callback(Object response) {
					handleResponse((BaseResponseInfo) response);
				}

				public void handleResponse(BaseResponseInfo response) {
					dismissLoading();
					if (response != null) {
						if (response.mCode == 0) {
							// Code 0 is success. firstLogin is raised, and the material mission
							// hook runs only while mallRefreshPending is set, which onClose
							// clears.
							CommunityLayoutFactory.firstLogin = true;
							if (MissionHelper.mallRefreshPending) {
								// 补全资料任务
								CompleteUserMaterialUtil.onUserMaterialChanged();
							}
							// A new nickname also posts CHANGE_NICK_NAME, clears the square login
							// info and removes browser cookies. The other fields only update
							// Configure and integral.
							if (textView == nickNameTv) {
								// 昵称
								Configure.setPocoNick(text);
								UserIntegralManager.getInstance(context8).addIntegral(UserIntegralManager.IncomeActionId.SetNickAndHead);
								EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_NICK_NAME);
								Configure.clearSquareLoginInfo();
								BrowserPage.removeCookies(context8);
							} else if (textView == sexTv) {
								// 性别
								Configure.setPocoSex(convertSex(text, false));
								UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyGender);
							} else if (textView == birthdayTv) {
								// 生日
								Configure.setPocoBirthday(text);
                                UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyBirthday);
							}
							textView.setText(text);
							// The raw id just written is replaced by its area name, so the area
							// row ends up showing the name, not the number.
							if (textView == cityTv) {
								// 区域
								String showLocation = AreaList.getAreaName(areaInfos, Long.parseLong(text), " ");
								// 更新地区
								Configure.setPocoLocation(text);
                                UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyArea);
								textView.setText(showLocation);
							}
							PrefsHelper prefsHelper = PrefsHelper.getInstance(getContext());
							// Each of the three one-time rewards is guarded by a preference flag,
							// so it is granted at most once per stored preference state.
							// modifyType selects which one.
							if (changed) {
								switch (modifyType) {
									case typeGender:
										if (!prefsHelper.getBoolean("modify_gender")) {
											UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyGender);
											prefsHelper.putBoolean("modify_gender", true);
										}
										break;
									case typeBirthday:
										if (!prefsHelper.getBoolean("modify_birthday")) {
											UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyBirthday);
											prefsHelper.putBoolean("modify_birthday", true);
										}
										break;
									case typeArea:
										if (!prefsHelper.getBoolean("modify_area")) {
											UserIntegralManager.getInstance(getContext()).addIntegral(UserIntegralManager.IncomeActionId.ModifyArea);
											prefsHelper.putBoolean("modify_area", true);
										}
										break;
									default:
										break;
								}
							}
						} else {
							ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.usermaterialpage_update_fail));
							// Every non-zero code toasts a failure, and only the two token codes
							// are passed to ServiceUtils for handling.
							if (response.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES
									|| response.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID) {
								ServiceUtils.handleResponseCode(response.mCode, mainHandler, null);
							}
						}
					} else {
						// A null response is reported as a network error.
						ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.usermaterialpage_update_fail_neterror));
					}
				}
			});
		}
	}

	/**
	 * Callbacks from EditHeadIconImgPage. Each one re-enables clicks after a delay, 200 ms for a
	 * plain back and 2000 ms after an image was produced.
	 */
	protected OnBackClickListener backClickListener = new OnBackClickListener() {
		@Override
		public void onBackClick() {
			if (mainHandler != null) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickable = true;
					}
				}, 200);
			}
		}

		@Override
		public void onBackClickWithMessage(boolean isHeadIcon, final String path) {
			if (mainHandler != null) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickable = true;
					}
				}, 2000);
			}
			// Without a network the edited image file is removed at once and nothing is uploaded.
			if (NetWorkUtils.isNetworkAvailable(getContext())) {
				startUpload(isHeadIcon, path);
			} else {
				FileUtils.removeFile(path);
				ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.loginstyle_no_network));
			}
		}

		@Override
		public void onBackClickWithTitle(boolean isHeadIcon, String path, String title) {

		}
	};

	/**
	 * Shows a fresh loading dialog that stays up until onUploadResult or onUploadFailed dismisses
	 * it.
	 */
	private void startUpload(final boolean isHeadIcon, final String path) {
		dismissLoading();
		loadingDialog = new LoadingDialog(getContext());
		loadingDialog.show();
		uploadPic2(isHeadIcon, path);
	}

	/**
	 * Upload happens in two steps: the picture goes to the upload service, and the returned picUrl
	 * is then saved as avatar or cover through onUploadResult.
	 */
	private void uploadPic2(final boolean isHeadIcon, final String path){
		String uid = Configure.getPocoUid();
		String token = Configure.getPocoAccessToken();
		// With an empty uid or token no request is sent and the upload is treated as failed.
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
			// uid must be a decimal number here; parseLong throws otherwise.
			MultipartBody body = RequestParam.uploadPicParam(Long.parseLong(uid), token, new File(path));
			CallbackListener listener = new CallbackListener() {
				@Override
				public void success(final JSONObject jsonObject, String str) {
					try {
						// onUploadResult makes a blocking update call, so it runs on its own
						// thread. The catch covers only creating and starting that thread, not
						// errors inside run.
						new Thread(new Runnable() {
							@Override
							public void run() {
								onUploadResult(isHeadIcon, jsonObject.getString("picUrl"), path);
							}
						}).start();
					} catch (Exception e) {
						onUploadFailed(isHeadIcon, path);
					}
				}

				@Override
				public void failure(int i, String tips, String action) {
					onUploadFailed(isHeadIcon, path);
				}

			};
			CallbackListener callbackLis = CallbackListenerProxy.proxy(listener);
			HttpRequest.getInstance().uploadPic(LoginConstant.UPLOAD_PIC_LIMIT_ONE, body, callbackLis, null);
		} else {
			onUploadFailed(isHeadIcon, path);
		}
	}

	/**
	 * Runs on the worker thread started in uploadPic2. isHeadIcon chooses whether the uploaded URL
	 * becomes the avatar or the user space cover.
	 */
	private void onUploadResult(final boolean isHeadIcon, final String url, final String path) {
		final UserInfo userInfo = new UserInfo();
		if (isHeadIcon) {
			userInfo.mAvatarUrl = url;
		} else {
			userInfo.mUserSpace = url;
		}
		// This three-argument form returns the response directly, which is why the UI work below
		// is posted to mainHandler.
		final BaseResponseInfo response = LoginBiz.updateUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), userInfo);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissLoading();
				if (response != null) {
					if (response.mCode == 0) {
						CommunityLayoutFactory.firstLogin = true;
						if (isHeadIcon) {
							Configure.getPocoHeadIcon();
							// The local file is copied into the image cache path for the new URL
							// before it is deleted, so the cache already holds the picture.
							String newFileName = ImageLoaderConfig.getCacheFilePath(url);
							FileUtils.copyFile(path, newFileName);
							Configure.setPocoHeadIcon(url);
                            UserIntegralManager.getInstance(context8).addIntegral(UserIntegralManager.IncomeActionId.SetNickAndHead);
							loadAvatar(url);
							ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.usermaterialpage_upload_headphoto_success));
							FileUtils.deleteFile(path);
							EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_HEAD_ICON);
						} else {
							// Cover branch: same cache copy, then userInfo is reread, and the
							// square login info and cookies are cleared. No integral is granted
							// and no event is posted.
							Configure.getPocoCoverIcon();
							String newFileName = ImageLoaderConfig.getCacheFilePath(url);
							FileUtils.copyFile(path, newFileName);
							Configure.setPocoCoverIcon(url);
							UserMaterialPage.this.userInfo = UserInfoManager.getUserInfo();
							ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_cover_success));
							FileUtils.deleteFile(path);
							Configure.clearSquareLoginInfo();
							BrowserPage.removeCookies(context8);
						}
					} else {
						// The server's notice text is preferred; the generic upload failure string
						// is used only when the notice is empty.
						ToastUtils.showToast(getContext(), !TextUtils.isEmpty(response.mNotice) ? response.mNotice : ChangeLanguageHelper.getString(R.string.timelinepage_upload_fail));
						if (response.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES
								|| response.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID) {
							ServiceUtils.handleResponseCode(response.mCode, mainHandler, null);
						}
					}
				} else {
					// A null response goes through the shared failure path, which also deletes the
					// local file.
					onUploadFailed(isHeadIcon, path);
				}
			}
		});
	}

	/**
	 * Always closes the loading dialog and deletes the local image, then shows an avatar or cover
	 * failure toast according to isHeadIcon.
	 */
	private void onUploadFailed(boolean isHeadIcon, String path) {
		dismissLoading();
		FileUtils.deleteFile(path);
		if (isHeadIcon) {
			ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_headphoto_fail));
		} else {
			ToastUtils.showToast(getContext(), ChangeLanguageHelper.getString(R.string.timelinepage_upload_cover_failed));
		}
	}

	/**
	 * Safe to call repeatedly: the field is cleared after dismissing, so a second call does
	 * nothing.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Does nothing when no UserInfoLoader instance exists. The listener is set before the request,
	 * so a reply cannot arrive unhandled; onClose removes it.
	 */
	private void getAllUserInfos() {
		if (UserInfoLoader.getExistingInstance() != null) {
			UserInfoLoader.getExistingInstance().setAvatarListener(
                    new UserInfoLoader.UpdateUserInfoListener() {
                        @Override
                        public void onUserInfoUpdated(String uid, String userSpace) {
                            UserInfo latest = UserInfoManager.getUserInfo();
                            // The avatar is reloaded only when its URL changed, so an unchanged
                            // picture is not fetched again on every refresh.
                            if (!TextUtils.equals(userInfo.mAvatarUrl, latest.mAvatarUrl)) {
                                loadAvatar(latest.mAvatarUrl);
                            }
                            userInfo = latest;
                            showUserInfo(userInfo);
                        }
                    });
			// 向服务器更新一次最新的用户信息
			String uid = Configure.getPocoUid();
			String accessToken = Configure.getPocoAccessToken();
			UserInfoLoader.getExistingInstance().requestUserInfo(uid, accessToken);
		}
	}

	/**
	 * Empty sex, birthday or location shows the localized "none" string. Sex goes through
	 * convertSex for display, and location is parsed as a long and mapped to an area name.
	 */
	private void showUserInfo(UserInfo userInfo) {
		nickNameTv.setText(userInfo.mNickName != null ? userInfo.mNickName : "");
		sexTv.setText(!TextUtils.isEmpty(userInfo.mSex) ? convertSex(userInfo.mSex, true) : ChangeLanguageHelper.getString(R.string.usermaterialpage_none));
		birthdayTv.setText(!TextUtils.isEmpty(userInfo.mBirthday) ? userInfo.mBirthday : ChangeLanguageHelper.getString(R.string.usermaterialpage_none));
		cityTv.setText(!TextUtils.isEmpty(userInfo.mLocationId) ? AreaList.getAreaName(areaInfos, Long.parseLong(userInfo.mLocationId), " ") : ChangeLanguageHelper.getString(R.string.usermaterialpage_none));
	}

	/**
	 * Defaults to -1 and is set to EditHeadIconImgPage.MODE_HEAD by the avatar row before the
	 * picker opens.
	 */
	private int headIconType = -1;

	/**
	 * Opens the photo picker. On next, the first chosen item's path, or null if none, goes to
	 * EditHeadIconImgPage together with backClickListener, so the upload flow starts from that
	 * page's callbacks.
	 */
	public void playExitAnimation() {
		PhotoPickerPage page = new PhotoPickerPage(context8);
		page.setModel(16730372);
		page.setPageBackground(null);
		page.setOnNextClickListener(new OnNextBtnClickListener() {
			@Override
			public void onNextBtnClick(int sequence, List<CameraInfo> data) {
				String path = null;
				if (data != null && data.size() > 0) {
					path = data.get(0).getPath();
				}
				MainActivity.instance.hideOverlay();
				// The picker overlay is hidden first, then an eighth-size screenshot is darkened
				// to serve as the edit page's background.
				Bitmap bmp = Utils.applyFilterDarken(ScreenCutUtils.captureThumbnailEighth((Activity) getContext()));
				EditHeadIconImgPage page = new EditHeadIconImgPage(getContext(), path, bmp, headIconType, backClickListener);
				MainActivity.instance.showOverlayWithTag(page, EditHeadIconImgPage.class.getSimpleName());
			}
		});
		MainActivity.instance.showOverlay(page);
	}

	/**
	 * With isLocal true, "男" and "女" become the localized male and female strings. With isLocal
	 * false, "Male" and "Female" become "男" and "女". Any other value is returned unchanged, e.g.
	 * ("Male", true) stays "Male".
	 */
	private String convertSex(String sex, boolean isLocal) {
		String newSex = sex;
		if (isLocal) {  // 把性别转化为中文或英文
			if ("男".equals(sex)) {
				newSex = ChangeLanguageHelper.getString(R.string.choosesexpage_male);
			}
			if ("女".equals(sex)) {
				newSex = ChangeLanguageHelper.getString(R.string.choosesexpage_female);
			}
		}
		if (!isLocal) {  // 把性别转化为中文
			if ("Male".equals(sex)) {
				newSex = "男";
			}
			if ("Female".equals(sex)) {
				newSex = "女";
			}
		}
		return newSex;
	}

	/**
	 * The back key result comes from tryStartExit in the base page.
	 */
	@Override
	public boolean handleBack() {
		return tryStartExit();
	}

	@Override
	public void onClose() {
		clearAnimation();
		// The background bitmap from the constructor is recycled only if not already recycled, and
		// the field is nulled so it is not touched again.
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}
		// Both loader listeners are cleared so the loader no longer calls into this closed page.
		if (UserInfoLoader.getExistingInstance() != null) {
			UserInfoLoader.getExistingInstance().setAvatarListener((UserInfoLoader.UpdateUserInfoListener) null);
			UserInfoLoader.getExistingInstance().setSpaceListener(null);
		}
		EventBus.getDefault().unregister(this);
		ThirdStatistics.onPageEnd(context8, "个人资料");
		// Clearing this flag stops later profile updates from triggering the material mission hook
		// until it is set again elsewhere.
		MissionHelper.mallRefreshPending = false;
	}
}
