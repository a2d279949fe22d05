/*
 * Shows and edits the signed-in user's profile: avatar, nickname, ID, sex, birthday and area. The
 * constructor reads the cached UserInfo, builds the views, fills them and asks UserInfoLoader for
 * fresh data, whose listener refills the views. Each editable row opens an overlay page whose
 * callback calls updateField, which sends a UserInfo holding the new value to LoginBiz and, on
 * code 0, stores it in Configure, awards integral and updates the text. The avatar path runs photo
 * picker, then EditHeadIconImgPage, then backCallback, then uploadImage, which uploads on a worker
 * thread and posts UI work to the main-thread handler. The EventBus registration made in the
 * constructor is undone in onClose.
 */
package cn.garmevio.userCenterPage;

import cn.garmevio.userinfo.AreaList;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.browser.BrowserPage;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.event.UserInfoChangeEvent;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.api.jane.login.LoginBiz;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.pageTimeline.TokenInfo;
import cn.garmevio.pageTimeline.UploadAssist;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.pickerinterface.OnNextBtnClickListener;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.widget.UIAlertViewDialog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.PrefsHelper;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.LoadingDialog;
import cn.garmevio.jane.page.base.SimpleAnimFrameLayoutPage;
import cn.garmevio.userinfo.ChooseSexPage;
import cn.garmevio.userinfo.CityPickerPage;
import cn.garmevio.userinfo.EditHeadIconImgPage;
import cn.garmevio.userinfo.IntegralEvent;
import cn.garmevio.userinfo.OnBackClickListener;
import cn.garmevio.userinfo.PickerDatePage;
import cn.garmevio.userinfo.UserInfoLoader;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.userinfo.UserNickNamePage;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserMaterialPage extends SimpleAnimFrameLayoutPage implements IPage
{
	private Context context;
	/**
	 * Log tag used by onIntegralChange.
	 */
	private String TAG = "UserMaterialPage";

	/**
	 * Screenshot bitmap passed by the caller; onClose recycles it if it has not already been
	 * recycled.
	 */
	private Bitmap background;
	private LinearLayout contentView = null;

	private ImageView backButton;
	private RelativeLayout headLayout;
	private SimpleDraweeView headImage;

	private RelativeLayout nickNameLayout;
	private TextView nickNameText;

	private RelativeLayout idLayout;
	private TextView idText;

	private RelativeLayout sexLayout;
	private TextView sexText;

	private RelativeLayout birthdayLayout;
	private TextView birthdayText;

	private RelativeLayout cityLayout;
	private TextView cityText;

	private RelativeLayout exitLayout;

	/**
	 * Read by clickListener: a false value swallows one click and flips back to true. backCallback
	 * also restores it to true after a delay.
	 */
	private boolean canClick = true;//防止快速点击

	/**
	 * Main-thread handler: runs the delayed canClick resets, is handed to LoginBiz for
	 * nickname/sex/birthday/area updates, and carries the post-upload UI work back from the upload
	 * worker.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * At most one dialog is tracked; every new one is preceded by dismissLoadingDialog so the old
	 * one is closed first.
	 */
	private LoadingDialog loadingDialog;

	private final int MODIFY_GENDER = 0;
	private final int MODIFY_BIRTHDAY = 1;
	private final int MODIFY_AREA = 2;
	/**
	 * Set by the sex, birthday and area callbacks; onResult reads it to pick which one-time
	 * integral flag to check.
	 */
	private int modifyType = MODIFY_GENDER;

	/**
	 * Once true it stays true for the life of the page and enables the one-time integral switch in
	 * onResult.
	 */
	private boolean infoModified = false;//保存生日、性别、城市等信息只能赚取一次积分

	/**
	 * Replaced by the UserInfoLoader listener and after a cover upload succeeds.
	 */
	private UserInfo userInfo;//本地缓存的用户信息
	/**
	 * Set only when the cached UserInfo has a non-empty mUserId.
	 */
	private String userId;

	/**
	 * Area table used to turn a numeric location id into a display name joined with " ".
	 */
	protected AreaList.AreaInfo2[] areaInfos;

	/**
	 * Order matters: views must exist before setEffectData fills them. Because onIntegralChange is
	 * a sticky subscriber, registering here also delivers any sticky IntegralEvent already posted.
	 */
	public UserMaterialPage(Context context, Bitmap bmp) {
		super(context);
		this.context = context;
		this.background = bmp;
		loadUserInfo();
		initViews();
		setEffectData();

		EventBus.getDefault().register(this);
		ThirdStatistics.onPageStart(context, "个人资料");
		TongJi.godpolicy.trackScreenView(R.string.页面_我的主页_我的主页_修改资料页, context);
	}

	private void loadUserInfo() {
		userInfo = UserInfoManager.getUserInfo();
	}

	/**
	 * Every editable row shares clickListener, which dispatches by comparing the clicked view with
	 * these fields.
	 */
	private void initViews() {
		if (background != null) {
			setBackgroundDrawable(new BitmapDrawable(Utils.getPageBackground(context)));
		} else {
			setBackgroundDrawable(new BitmapDrawable(Utils.getPageBackground(context)));
		}

		contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.info_my_infomation_data, null);
		addView(contentView);

		backButton = (ImageView) contentView.findViewById(R.id.info_data_back_iv);
		backButton.setOnClickListener(clickListener);

		headLayout = (RelativeLayout) contentView.findViewById(R.id.info_data_head_rl);
		headLayout.setOnClickListener(clickListener);

		headImage = (SimpleDraweeView) contentView.findViewById(R.id.info_data_head_rv);
		headImage.setHierarchy(FrescoConfig.buildHierarchy(getResources()));

		nickNameLayout = (RelativeLayout) contentView.findViewById(R.id.info_nick_name_rl);
		nickNameLayout.setOnClickListener(clickListener);
		nickNameText = (TextView) contentView.findViewById(R.id.info_data_nick_name_tv);

		idLayout = (RelativeLayout) contentView.findViewById(R.id.info_data_id_rl);
		idText = (TextView) contentView.findViewById(R.id.info_data_id_tv);

		sexLayout = (RelativeLayout) contentView.findViewById(R.id.info_data_sex_rl);
		sexLayout.setOnClickListener(clickListener);
		sexText = (TextView) contentView.findViewById(R.id.info_data_sex_tv);

		birthdayLayout = (RelativeLayout) contentView.findViewById(R.id.info_data_birthday_rl);
		birthdayLayout.setOnClickListener(clickListener);
		birthdayText = (TextView) contentView.findViewById(R.id.info_data_birthday_tv);

		cityLayout = (RelativeLayout) contentView.findViewById(R.id.info_data_city_rl);
		cityLayout.setOnClickListener(clickListener);
		cityText = (TextView) contentView.findViewById(R.id.info_data_city_tv);

		// Looked up on the page itself; contentView is already a child, so its subtree is
		// searched. When logged out the row gets an ARGB background with alpha 0x4C (about 30%
		// white).
		exitLayout = (RelativeLayout)findViewById(R.id.exit_text);
		if(!Configure.isLoggedIn())
		{
			exitLayout.setBackgroundColor(0x4CFFFFFF);
		}
		exitLayout.setOnClickListener(clickListener);
	}

	/**
	 * areaInfos must be loaded before applyUserInfo, because fillUserInfoViews needs it to turn
	 * the location id into a name.
	 */
	public void setEffectData() {
		areaInfos = AreaList.loadAreaList(getContext());

		applyUserInfo(userInfo);

		//获取用户所有信息
		getAllUserInfos();
	}

	/**
	 * A null userInfo still calls loadHeadImage with null URLs, clears the ID text and skips
	 * fillUserInfoViews.
	 */
	private void applyUserInfo(UserInfo userInfo) {
		//用户头像和封面头像
		String headIconUrl = null;
		String coverIconUrl = null;
		if (userInfo != null) {
			if (userInfo.mAvatarUrl != null) {
				headIconUrl = userInfo.mAvatarUrl;
			}
			if (userInfo.mUserSpace != null) {
				coverIconUrl = userInfo.mUserSpace;
			}
		}

		loadHeadImage(headIconUrl, headIconUrl, true);
		//用户id
		if (userInfo != null && userInfo.mUserId != null && userInfo.mUserId.length() > 0) {
			userId = userInfo.mUserId;
			idText.setText(userId);
		} else {
			idText.setText("");
		}
		//填充用户信息
		if (userInfo != null) {
			fillUserInfoViews(userInfo);
		}
	}

	//积分变化时更新本地保存的积分
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onIntegralChange(IntegralEvent event) {
		// Sticky, main-thread handler. A positive event adds event.amount to the stored total;
		// otherwise oldIntegral stays 0 and the total is replaced. Example: stored "120", positive
		// amount 5 gives "125"; a non-positive event with amount 80 stores "80". A non-numeric
		// stored string makes Integer.parseInt throw NumberFormatException.
		Log.d(TAG, "onIntegralChange: the value = " + event.amount + ", isAdd = " + event.positive);
		//积分累加需要先取出旧的值
		int oldIntegral = 0;
		if (event.positive) { //如果是添加积分，则需要累加旧的积分
			String ss = Configure.getPocoIntegral();
			if (!TextUtils.isEmpty(ss)) {
				oldIntegral = Integer.parseInt(ss);
			}
		}
		//保存新的积分
		long allIntegral = oldIntegral + event.amount;
		Configure.setPocoIntegral(String.valueOf(allIntegral));
		Configure.clearAll();
	}

	/**
	 * Without network it only shows a toast and returns. The target field is chosen by comparing
	 * textView with the field references by identity, and the new value is compared with the text
	 * currently shown, so an unchanged nickname, birthday or area sends nothing.
	 */
	private void updateField(final TextView textView, final String text) {
		if (!NetWorkUtils.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), "无网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		final UserInfo uploadInfo = new UserInfo();
		boolean dataChanged = false;
		if (textView == nickNameText) {
			if (!text.equals(nickNameText.getText().toString())) {            //数据改变
				uploadInfo.mNickName = text;
				dataChanged = true;
			}
		} else if (textView == sexText) {
			// For sex, dataChanged is set even when the value is the same, so a request is still
			// sent; mSex then stays unset in uploadInfo.
			if (!text.equals(sexText.getText().toString())) {
				uploadInfo.mSex = text;
			}
			//性别未改变时也会提交
			dataChanged = true;
			infoModified = true;
		} else if (textView == birthdayText) {
			if (!text.equals(birthdayText.getText().toString())) {
				// Expects "yyyy-MM-dd" as produced by the birthday callback, e.g. "1990-01-01"
				// gives year "1990", month "01", day "01"; fewer than three parts throws
				// ArrayIndexOutOfBoundsException.
				String[] strings = text.split("-");
				uploadInfo.mBirthdayYear = strings[0];
				uploadInfo.mBirthdayMonth = strings[1];
				uploadInfo.mBirthdayDay = strings[2];
				dataChanged = true;
				infoModified = true;
			}
		} else if (textView == cityText) {
			// text is a numeric area id; it is compared by mapped name because cityText shows the
			// name, not the id. A non-numeric id makes Long.parseLong throw.
			String info = AreaList.getAreaName(areaInfos, Long.parseLong(text), " ");
			if (!info.equals(cityText.getText().toString())) {
				uploadInfo.mLocationId = text;
				infoModified = true;
				dataChanged = true;
			}
		}

		// When nothing changed, no dialog is shown and no request is made.
		if (dataChanged) {
			dismissLoadingDialog();

			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.show();

			LoginBiz.updateUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), uploadInfo, handler, new RequestCallback() {
				@Override
				public void callback(Object param) {
					onResult((BaseResponseInfo) param);
				}

				// A null response counts as a network error. Code 0 stores the field and awards
				// integral. Any other code shows a failure toast, and the two token-expiry codes
				// are also passed to ServiceUtils.handleResponseCode.
				private void onResult(BaseResponseInfo info) {
					dismissLoadingDialog();
					if (info != null) {//info为null时按网络异常处理
						if (info.mCode == 0) {//请求成功
							if (textView == nickNameText) {
								// A nickname change also posts CHANGE_NICK_NAME, clears the square
								// login info and removes browser cookies.
								Configure.setPocoNick(text);

								//赚取积分  修改昵称和头像
								UserIntegralManager.getInstance(context).addIntegral(
										UserIntegralManager.IncomeActionId.SetNickAndHead

								);

								//通知昵称已修改
								EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_NICK_NAME);
								//清除浏览器Cookie
								Configure.clearSquareLoginInfo();
								BrowserPage.removeCookies(context);
							} else if (textView == sexText) {
								Configure.setPocoSex(text);

								UserIntegralManager.getInstance(getContext()).addIntegral(
										UserIntegralManager.IncomeActionId.ModifyGender
								);
							} else if (textView == birthdayText) {
								Configure.setPocoBirthday(text);

								UserIntegralManager.getInstance(getContext()).addIntegral(
										UserIntegralManager.IncomeActionId.ModifyBirthday
								);
							}

							Configure.clearAll();
							// For the city field this first shows the raw id, which the block
							// below overwrites with the mapped area name.
							textView.setText(text);

							if (textView == cityText) {
								String cityName = AreaList.getAreaName(areaInfos, Long.parseLong(text), " ");
								Configure.setPocoLocation(text);
								Configure.clearAll();

								UserIntegralManager.getInstance(getContext()).addIntegral(
										UserIntegralManager.IncomeActionId.ModifyArea
								);
								textView.setText(cityName);
							}

							// Each one-time bonus is guarded by its own PrefsHelper flag, so it is
							// awarded at most once while that flag stays true.
							PrefsHelper helper = PrefsHelper.getInstance(getContext());
							if (infoModified) {
								switch (modifyType) {
									case MODIFY_GENDER:
										if (!helper.getBoolean("modify_gender")) {
											UserIntegralManager.getInstance(getContext()).addIntegral(
													UserIntegralManager.IncomeActionId.ModifyGender
											);
											helper.putBoolean("modify_gender", true);
										}
										break;
									case MODIFY_BIRTHDAY:
										if (!helper.getBoolean("modify_birthday")) {
											UserIntegralManager.getInstance(getContext()).addIntegral(
													UserIntegralManager.IncomeActionId.ModifyBirthday
											);
											helper.putBoolean("modify_birthday", true);
										}
										break;
									case MODIFY_AREA:
										if (!helper.getBoolean("modify_area")) {
											UserIntegralManager.getInstance(getContext()).addIntegral(
													UserIntegralManager.IncomeActionId.ModifyArea
											);
											helper.putBoolean("modify_area", true);
										}
										break;
								}
							}
						} else { //请求失败
							// The failure toast is shown for every non-zero code, including the
							// token-expiry codes.
							ToastUtils.showToast(getContext(), "更新用户信息失败");
							if (info.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES || info.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID) {
								ServiceUtils.handleResponseCode(info.mCode, handler, null);
							}
						}
					} else {
						ToastUtils.showToast(getContext(), "更新用户信息失败，网络异常");
					}
				}
			});
		}
	}

	/**
	 * Passed to EditHeadIconImgPage. After a crop it re-enables clicks after 2000 ms and uploads
	 * the file, or deletes the temp file when offline. A plain back re-enables clicks after 200
	 * ms. The titled variant does nothing.
	 */
	private OnBackClickListener backCallback = new OnBackClickListener() {
		@Override
		public void onBackClickWithMessage(final boolean isHeadIcon, final String filePath) {
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						canClick = true;
					}
				}, 2000);
			}

			if (NetWorkUtils.isNetworkAvailable(getContext())) {
				uploadImage(isHeadIcon, filePath);
			} else {
				FileUtils.removeTempFile(filePath);
				ToastUtils.showToast(getContext(), "无网络连接");
			}
		}

		@Override
		public void onBackClick() {
			if (handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						canClick = true;
					}
				}, 200);
			}
		}

		@Override
		public void onBackClickWithTitle(boolean isHeadIcon, String filePath, String title) {
		}
	};

	/**
	 * The dialog is shown on the calling thread, and the token request and upload start run on a
	 * new thread. Every failure path dismisses the dialog, deletes filePath and shows a toast
	 * naming avatar or cover.
	 */
	private void uploadImage(final boolean isHeadIcon, final String filePath) {
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(getContext());
		loadingDialog.show();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				final UploadAssist assist = new UploadAssist(context);
				try {
					// A failure here is only logged, so the token request still runs.
					assist.setAvatarName("1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final TokenInfo info = assist.requestToken(Configure.getPocoUid(), Configure.getPocoAccessToken());
				if (info != null) {
					// The object key is the token's first file name plus the local file name.
					// filePath must contain a dot: for "/tmp/a.jpg" the postfix is ".jpg" and
					// absUrl is the token's first file URL plus ".jpg".
					final String fileUrl = info.getFileNames()[0] + NetCore2.getFileName(filePath);
					final String filePostfix = filePath.substring(filePath.lastIndexOf("."), filePath.length());
					final String absUrl = info.getFileUrls()[0] + filePostfix;

					OSSClient client = assist.getClient(context);
					if (client != null) {
						PutObjectRequest request = new PutObjectRequest(info.getBucketName(), fileUrl, filePath);
						// onSuccess first updates the profile with a call that returns its
						// response directly, then moves every UI change onto the main thread
						// through handler.post.
						client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
							@Override
							public void onSuccess(PutObjectRequest request, PutObjectResult result) {
								// An empty absUrl skips the profile update entirely.
								if (!TextUtils.isEmpty(absUrl)) {
									UserInfo info = new UserInfo();
									if (isHeadIcon) {
										info.mAvatarUrl = absUrl;
									} else {
										info.mUserSpace = absUrl;
									}
									final BaseResponseInfo info2 = LoginBiz.updateUserInfo(Configure.getPocoUid(), Configure.getPocoAccessToken(), info);
									handler.post(new Runnable() {
										@Override
										public void run() {
											dismissLoadingDialog();

											if (info2 != null) {
												if (info2.mCode == 0) {//上传成功
													// Avatar success: the uploaded file is copied to the
													// cache path computed for the new URL before the
													// original is deleted, and CHANGE_HEAD_ICON is
													// posted.
													if (isHeadIcon) {
														//保存旧地址
														String oldUrl = Configure.getPocoHeadIcon();

														//更新本地新地址
														String newUrl = absUrl;
														String path = ImageLoaderConfig.getCacheFilePath(newUrl);
														FileUtils.copyFile(filePath, path);
														Configure.setPocoHeadIcon(newUrl);
														Configure.clearAll();

														//赚取积分  修改昵称和头像
														UserIntegralManager.getInstance(context).addIntegral(
																UserIntegralManager.IncomeActionId.SetNickAndHead
														);
														//更新UI
														loadHeadImage(oldUrl, newUrl, false, true);

														ToastUtils.showToast(getContext(), "上传用户头像成功");
														FileUtils.deleteFile(filePath);

														//通知头像已修改
														EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_HEAD_ICON);

													} else {
														// Cover success: the cached userInfo is re-read and
														// browser cookies are cleared, as for a nickname
														// change.
														Configure.getPocoCoverIcon();
														String newUrl = absUrl;
														String path = ImageLoaderConfig.getCacheFilePath(newUrl);
														FileUtils.copyFile(filePath, path);
														Configure.setPocoCoverIcon(newUrl);
														Configure.clearAll();
														userInfo = UserInfoManager.getUserInfo();
														ToastUtils.showToast(getContext(), "上传封面成功");
														FileUtils.deleteFile(filePath);

														//清除浏览器Cookie
														Configure.clearSquareLoginInfo();
														BrowserPage.removeCookies(context);
													}
												} else {
													ToastUtils.showToast(getContext(), !TextUtils.isEmpty(info2.mNotice) ? info2.mNotice : "上传失败");
													if (info2.mCode == BaseResponseInfo.AUTHORIZATION_EXPIRES
															|| info2.mCode == BaseResponseInfo.REFRESH_TOKEN_INVALID) {
														ServiceUtils.handleResponseCode(info2.mCode, handler, null);
													}
												}
											} else {
												// A null response means the profile update did not
												// reach the server; the temp file is still deleted.
												if (isHeadIcon) {
													FileUtils.deleteFile(filePath);
													ToastUtils.showToast(getContext(), "上传头像失败，网络异常");
												} else {
													FileUtils.deleteFile(filePath);
													ToastUtils.showToast(getContext(), "上传封面失败，网络异常");
												}
											}
										}
									});
								}
							}

							@Override
							public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
								dismissLoadingDialog();
								FileUtils.deleteFile(filePath);
								if (isHeadIcon) {
									ToastUtils.showToast(getContext(), "上传用户头像失败");
								} else {
									ToastUtils.showToast(getContext(), "上传封面失败");
								}
							}
						});
					} else {
						dismissLoadingDialog();
						FileUtils.deleteFile(filePath);
						if (isHeadIcon) {
							ToastUtils.showToast(getContext(), "上传用户头像失败");
						} else {
							ToastUtils.showToast(getContext(), "上传封面失败");
						}
					}
				} else {
					dismissLoadingDialog();
					FileUtils.deleteFile(filePath);
					if (isHeadIcon) {
						ToastUtils.showToast(getContext(), "上传用户头像失败");
					} else {
						ToastUtils.showToast(getContext(), "上传封面失败");
					}
				}
			}
		};
		new Thread(run).start();
	}

	/**
	 * Nulls the field, so repeated calls do nothing.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Extends NoDoubleClickListener, so rapid repeats are filtered before onDebouncedClick runs.
	 */
	private OnClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			if (!canClick) {
				canClick = true;
				return;
			} else {
				if (v == backButton) {
					MainActivity.instance.onBackPressed();
				} else if (v == headLayout) {
					TongJi.track("首页/个人信息/头像");
					TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改头像,context);
					// pickHeadIcon reads headIconMode later, when it builds EditHeadIconImgPage,
					// so it must be set first.
					headIconMode = EditHeadIconImgPage.MODE_HEAD;
					pickHeadIcon();
				} else if (v == nickNameLayout) {
					TongJi
							.track("首页/个人信息/昵称");
					TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改昵称,context);
					final Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
					final UserNickNamePage page = new UserNickNamePage(getContext());
					page.setEffectData(nickNameText.getText().toString());
					page.setCallBack(new UserNickNamePage.EditNickNameCallBack() {
						@Override
						public void onNickNameChanged(String nickName) {
							// An empty or null nickname is rejected here and never reaches
							// updateField.
							if (nickName == null || nickName.length() == 0) {
								ToastUtils.showToast(getContext(), "昵称不能为空");
							} else {
								updateField(nickNameText, nickName);
							}
						}
					});
					MainActivity.instance.showOverlayWithTag(page, UserNickNamePage.class.getSimpleName());
				} else if (v == sexLayout) {
					TongJi
							.track("首页/个人信息/性别");
					TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改性别,context);
					Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
					final ChooseSexPage page = new ChooseSexPage(getContext(), bmp, sexText.getText().toString());

					page.setGetSexCallbackListener(new ChooseSexPage.GetSexCallback() {
						@Override
						public void onSexChosen(String sexString, boolean isCancel) {
							// On cancel, neither the field nor modifyType changes.
							if (isCancel) {
								return;
							}
							updateField(sexText, sexString);
							modifyType = MODIFY_GENDER;
						}
					});
					MainActivity.instance.showOverlay(page);
				} else if (v == birthdayLayout) {
					TongJi
							.track("首页/个人信息/生日");
					TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改生日,context);
					final PickerDatePage picker = new PickerDatePage(getContext());
					// The shown text must be "未填写" or three dash-separated numbers: "2011-2-15"
					// gives 2011, 2, 15. Anything else makes the split or parseInt throw.
					String dateStr = birthdayText.getText().toString();//"2011-2-15"
					if (dateStr.equals("未填写")) {
						dateStr = "1990-01-01";
					}
					String[] strings = dateStr.split("-");
					picker.setPicker(Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
					MainActivity.instance.showOverlay(picker);
					picker.setOnTimeSelectListener(new PickerDatePage.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							// Formatted as yyyy-MM-dd, the form updateField splits on "-".
							updateField(birthdayText, new SimpleDateFormat("yyyy-MM-dd").format(date));
							modifyType = MODIFY_BIRTHDAY;
						}
					});
				} else if (v == cityLayout) {
					TongJi
							.track("首页/个人信息/地区");
					TongJi.godpolicy.trackClickById(R.string.我的主页_我的主页_头像_点击头像_修改地区,context);
					Bitmap bmp = ScreenCutUtils.captureScreen((Activity) getContext());
					final CityPickerPage picker = new CityPickerPage(getContext(), bmp, new CityPickerPage.OnChooseCallback() {
						@Override
						public void onChoose(long id) {
							// Reloads the area table if it is missing, because updateField needs
							// it to map the id.
							if (areaInfos == null) {
								areaInfos = AreaList.loadAreaList(getContext());
							}
							updateField(cityText, String.valueOf(id));
							modifyType = MODIFY_AREA;
						}
					});
					MainActivity.instance.showOverlay(picker);
				} else if (v == exitLayout) {
					// Confirming logs out through Configure and resets MainActivity through
					// prepareTemplateState; the cancel handler does nothing.
					UIAlertViewDialog dialog = new UIAlertViewDialog(getContext());
					dialog.setMessage("是否退出登录?")
							.setCancelButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setConfirmButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Configure.logout(getContext());
									MainActivity.instance.prepareTemplateState();
								}
							})
							.create().show();
				}
			}
		}
	};

	//获取用户所有信息
	private void getAllUserInfos() {
		// Works only when a UserInfoLoader instance already exists. The listener replaces any
		// previous avatar listener and is cleared in onClose. It passes its two arguments to
		// loadHeadImage as server and local URL, and refills the text fields from UserInfoManager.
		if (UserInfoLoader.getExistingInstance() != null) {
			UserInfoLoader.getExistingInstance().setAvatarListener(new UserInfoLoader.UpdateUserInfoListener() {
				@Override
				public void onUserInfoUpdated(String myHomePageId, String userId) {
					userInfo = UserInfoManager.getUserInfo();
					loadHeadImage(myHomePageId, userId, false);
					//填充信息
					fillUserInfoViews(userInfo);
				}
			});
			String userId = Configure.getPocoUid();
			String token = Configure.getPocoAccessToken();
			UserInfoLoader.getExistingInstance().requestUserInfo(userId, token);
		}
	}

	/**
	 * Empty sex, birthday or location shows "未填写", the placeholder the birthday click handler
	 * checks for; an empty nickname shows "". The location id must be numeric for Long.parseLong.
	 */
	private void fillUserInfoViews(UserInfo info) {
		//昵称、性别、生日和地区
		nickNameText.setText(info.mNickName != null ? info.mNickName : "");

		sexText.setText(!TextUtils.isEmpty(info.mSex) ? info.mSex : "未填写");
		birthdayText.setText(!TextUtils.isEmpty(info.mBirthday) ? info.mBirthday : "未填写");

		String string = !TextUtils.isEmpty(info.mLocationId) ?
                AreaList.getAreaName(areaInfos, Long.parseLong(info.mLocationId), " ") : "未填写";
		cityText.setText(string);
	}



	/**
	 * Stays -1 until the avatar row sets MODE_HEAD.
	 */
	private int headIconMode = -1;


	private void loadHeadImage(String serverUrl, String localUrl, boolean isDownload) {
		loadHeadImage(serverUrl, localUrl, isDownload, false);
	}

	/**
	 * Backslashes are removed from both URLs, so "a\/b.jpg" becomes "a/b.jpg". The placeholder and
	 * failure images are reset on each call. The server URL is evicted only for a new upload where
	 * it differs from the local URL, and the image is always loaded from localUrl.
	 */
	private void loadHeadImage(String serverUrl, String localUrl, boolean isDownload, boolean isUploadNewFile) {
		if (!TextUtils.isEmpty(serverUrl)) {
			serverUrl = serverUrl.replace("\\", "");
		}
		if (!TextUtils.isEmpty(localUrl)) {
			localUrl = localUrl.replace("\\", "");
		}

		headImage.getHierarchy().setFailureImage(
                getContext().getResources().getDrawable(R.drawable.login_user_default_pic));

		headImage.getHierarchy().setPlaceholderImage(
                getContext().getResources().getDrawable(R.drawable.login_user_default_pic));

		//上传新头像后从缓存中剔除旧图
		if (isUploadNewFile && !TextUtils.isEmpty(serverUrl) && !serverUrl.equalsIgnoreCase(localUrl)) {
			FrescoConfig.evictFromCache(Uri.parse(serverUrl));
		}
		FrescoConfig.loadImage(headImage, FrescoLoader.Scheme.HTTP, localUrl);
	}


	/**
	 * Only the first picked path is used, and it is null when nothing is picked. The picker
	 * overlay is hidden before the screen is captured as the edit page's background.
	 */
	public void pickHeadIcon() {
		final PhotoPickerPage page = new PhotoPickerPage(context);
		page.setModel(16730372);
		page.setPageBackground(null);
		page.setOnNextClickListener(new OnNextBtnClickListener() {
			@Override
			public void onNextBtnClick(int code, List<CameraInfo> ls) {
				String path = null;
				if (ls != null && ls.size() > 0) {
					for (CameraInfo info : ls) {
						path = info.getPath();
						break;
					}
				}
				MainActivity.instance.hideOverlay();
				Bitmap bitmap = Utils.makePageBackground(ScreenCutUtils.captureScreen((Activity) getContext()));

				final EditHeadIconImgPage page = new EditHeadIconImgPage(
                        getContext(), path, bitmap, headIconMode, backCallback);

				MainActivity.instance.showOverlayWithTag(page, EditHeadIconImgPage.class.getSimpleName());
			}
		});
		MainActivity.instance.showOverlay(page);
	}

	/**
	 * Back handling is delegated entirely to tryStartExit.
	 */
	@Override
	public boolean handleBack() {
		return tryStartExit();
	}

	@Override
	public void onRestore() {
	}

	/**
	 * Undoes the constructor's setup: recycles the background, detaches both UserInfoLoader
	 * listeners and unregisters from EventBus.
	 */
	@Override
	public void onClose() {
		if (background != null && !background.isRecycled()) {
			background.recycle();
			background = null;
		}

		if(UserInfoLoader.getExistingInstance() != null)
		{
			UserInfoLoader.getExistingInstance().setAvatarListener((UserInfoLoader.UpdateUserInfoListener) null);
			UserInfoLoader.getExistingInstance().setSpaceListener(null);
		}

		EventBus.getDefault().unregister(this);
		ThirdStatistics.onPageEnd(context, "个人资料");
	}

	/**
	 * This and the following activity hooks do nothing and return false.
	 */
	@Override
	public boolean onActivityStarted() {
		return false;
	}

	@Override
	public boolean onActivityResumed() {
		return false;
	}

	@Override
	public boolean onActivityPaused() {
		return false;
	}

	@Override
	public boolean onActivityStopped() {
		return false;
	}

	@Override
	public boolean onActivityDestroyed() {
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

}
