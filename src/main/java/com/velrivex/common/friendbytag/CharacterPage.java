/*
 * Builds a page where the user creates a custom tag from a name and a round avatar image, then
 * submits it to the server. The name field strips every character outside ASCII letters, digits
 * and U+4E00..U+9FA5 and caps the length at 16. A tap on the avatar opens an entry page, then the
 * photo picker, then a clip page. The clipped file goes to UpLoadImageTask, which uploads it,
 * reloads the returned etag as an image and shows it. The finish button is enabled only while
 * imageReady and hasValidText are both true. submitTag sends name, image and pageType, and on
 * success dispatches a locally built tag to REFRESH_MANAGE_TAG.
 */
package com.velrivex.common.friendbytag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.friendpage.BitmapUtil;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.ContinueView;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.ctrls.RoundedImageView;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.velrivex.utils.DialogUtils;
import com.velrivex.utils.Utils;
import com.velrivex.utils.dn.DnImg;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CharacterPage extends BasePage{
	Context appContext;
	/**
	 * Used both as the camera request code checked in onActivityResult_2 and as the result id
	 * matched in onPageResult.
	 */
	private static final int REQUEST_CAMERA = 1;// 相机
	private static final int PICK_TYPE_AVATAR = 3; // 选择照片
	final int secondaryType = 2;  //二级标签
	final int primaryType =  1; //一级标签
	/**
	 * Read only when submitTag runs, where it is sent as "type" and stored in the new child tag's
	 * tagColor, so setPageType must be called before the user submits.
	 */
	int pageType = primaryType;//页面类型
	/**
	 * showAvatarClipPage replaces this with whatever path it receives; launchCamera and
	 * onActivityResult_2 both use the current value.
	 */
	private String avatarTempPath = Utils.getExternalStoragePath()
			+ Constant.cacheDir + "/avatartemp.img";
	ProgressDialog uploadDialog;
	ImageView defaultAvatarIcon;
	/**
	 * Holds the etag from the last upload result; submitTag sends it as "img" and as the child
	 * tag's icon.
	 */
	private String uploadedImageUrl;
	// views
	RelativeLayout titleBar;
	TextView pageTitle;
	EditText tagNameInput;
	LayoutInflater inflater;
	ImageView backButton;
	ContinueView finishButton;
	RoundedImageView avatarImage;
	LinearLayout defaultAvatarArea;
	Handler handler = new Handler();
	// 模糊背景图
	Bitmap backgroundBitmap;
	/**
	 * The finish-button state depends on both flags: text enabling requires imageReady, and image
	 * loading requires hasValidText.
	 */
	boolean hasValidText = false;
	boolean imageReady = false;
	/**
	 * Matches each character that is not an ASCII letter, digit or CJK ideograph in
	 * U+4E00..U+9FA5, so "a b!" filters to "ab".
	 */
	String filterRegex = "[^a-zA-Z0-9\u4E00-\u9FA5]"; //文本规则
	//输入框文本变化控制器
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When filtering changes the text, the setText call re-enters this callback with the
            // filtered string; that string now matches, so hasValidText is set on the second pass.
            String input = s.toString();
            if(input.length()>0){
            	String result = Pattern.compile(filterRegex).matcher(input).replaceAll("").trim();  
                if(!input.equals(result)){
                	tagNameInput.setText(result);
                	tagNameInput.setSelection(result.length());//设置光标在最后
                } else {
                	hasValidText =true;
                }
                // The enabled style is applied only after an avatar has loaded; text alone leaves
                // the button as it was, with only the color filter cleared.
                if(imageReady&&hasValidText){
                	finishButton.setTextStyle(Color.WHITE, -1);
    				CommunityLayout.skinPackageManager.applyDrawable(finishButton.getImageView(), R.drawable.next_bgk_enable);
    				Utils.applyThemeFilter(getContext(), finishButton.getImageView());
    				finishButton.setEnabled(true);
                } else {
                	finishButton.getImageView().clearColorFilter();
                }
            } else {
            	// Empty text always resets the button to the gray disabled look and blocks
            	// submission.
            	finishButton.getImageView().clearColorFilter();
            	hasValidText = false;
            	finishButton.setTextStyle(0xffd9d9d9, -1);
				CommunityLayout.skinPackageManager.applyDrawable(finishButton.getImageView(), R.drawable.next_bgk_disable);
				finishButton.setEnabled(false);
            }
            
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };
	/**
	 * 下载图片
	 */
	private DnImg imageLoader = new DnImg();
	private boolean flagZ = false;
	private boolean imageLoaded = false;
	/**
	 * Takes primaryType or secondaryType.
	 */
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}
	public CharacterPage(Context context) {
		super(context);
		appContext = context;
		initViews();
	}
	private void initViews() {
		inflater = LayoutInflater.from(appContext);
		LinearLayout rootview = (LinearLayout) inflater.inflate(
				R.layout.character, null);
		addView(rootview, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		titleBar = (RelativeLayout) rootview.findViewById(R.id.titleBar);
		pageTitle = (TextView) rootview.findViewById(R.id.pageTitle);
		tagNameInput = (EditText) rootview.findViewById(R.id.inputTagName);
		tagNameInput.addTextChangedListener(textWatcher);
		// Limits the name to 16 characters.
		tagNameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });// 限制字数
		defaultAvatarArea = (LinearLayout) rootview
				.findViewById(R.id.default_ava_area);
		defaultAvatarIcon = (ImageView) rootview
				.findViewById(R.id.default_ava_icon);
		backButton = (ImageView) rootview.findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunityLayout.main.closePopupPage(CharacterPage.this);
			}

		});
		finishButton = (ContinueView) rootview.findViewById(R.id.finish);
		finishButton.setText("完成");
		// Starts gray; the text watcher and the image load callback switch it to white once both
		// inputs are ready.
		finishButton.setTextStyle(0xffd9d9d9, 16);
		finishButton.setImageScaleType(ImageView.ScaleType.FIT_XY);
		finishButton.setImageLayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitTag();
			}

		});
		avatarImage = (RoundedImageView) rootview.findViewById(R.id.uploadpic);
		avatarImage.setOval(true);
		avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		avatarImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Hides the keyboard before the entry page covers this one.
				Utils.hideKeyboardContext(appContext);
				final PublishEntryPageV2 publishPage = (PublishEntryPageV2) PageLoader
						.loadPage(
								1280010004,
								getContext());
				// The blurred snapshot of this page is cached and rebuilt only if onClose has
				// recycled it or it was never made.
				if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
					backgroundBitmap = Utils.getBlurBitmap(CharacterPage.this,
							-603979777);
				}
				publishPage.setGaoSiBgk(backgroundBitmap);
				publishPage.setPublishType(3);
				publishPage
						.setOnClickBtnListener(new PublishEntryPageV2.OnClickBtnListener() {

							@Override
							public void onPhotosClick() {
								// Closes the entry page before opening the picker, so only one
								// popup is shown at a time.
								CommunityLayout.main
										.closePopupPage(publishPage);
								openPhotoPicker(CharacterPage.PICK_TYPE_AVATAR);
							}
						});
				publishPage.setOnResultListener(new PublishEntryPageV2.OnResultListener() {

					@Override
					public void onResult(String result) {
						// A path delivered directly by the entry page skips the picker and goes
						// straight to cropping.
						showAvatarClipPage(result);
					}
				});
				CommunityLayout.main.openPage(
						publishPage, 5);
			}
		});
		applyTheme();
	}
	/**
	 * Sets the finish button's disabled skin and tints the icons; when a community color is
	 * defined, the title bar and back icon are recolored as well.
	 */
	private void applyTheme() {
		CommunityLayout.skinPackageManager.applyDrawable(finishButton.getImageView(), R.drawable.next_bgk_disable);
		CommunityLayout.skinPackageManager.applyDrawable(finishButton, R.drawable.next_bgk_disable);
		Utils.applyThemeFilter(getContext(), defaultAvatarIcon);
		Utils.applyThemeFilter(getContext(), backButton);
		if(Utils.hasCommunityColorE()){
			titleBar.setBackgroundColor(Utils.getCommunityColorE());
			pageTitle.setTextColor(Utils.getCommunityColorF());
			Utils.applyColorFilterF(getContext(), backButton);
		}

	}
	@Override
	public void onPageResult(int resultId, String[] value,
			HashMap<String, Object> extras) {
		super.onPageResult(resultId, value, extras);
		switch (resultId) {
		case REQUEST_CAMERA:
			// For a camera result, the first value is taken as the photo path.
			if (value != null && value.length > 0) {
				showAvatarClipPage(value[0]);
			}
			break;
		}
	}
	private void showAvatarClipPage(String path) {
		// Stores the path before checking it. A missing file does nothing, and any exception while
		// opening the clip page is only printed.
		avatarTempPath = path;
		File file = new File(avatarTempPath);
		if (file.exists()) {
			try {
				final IPage opusClipPage = PageLoader.loadPage(
						1280186, getContext());
				CommunityLayout.main.popupPage(opusClipPage,
						true);
				opusClipPage.callMethod("hideModeIcon");
				opusClipPage.callMethod("setData", avatarTempPath);
				opusClipPage.callMethod("setOnClipCompleteListener",
						new OpusImageClipPage.OnClipCompleteListener() {

							@Override
							public void onClipComplete(String path, int w,
									int h) {
								UpLoadImageTask upTask = new UpLoadImageTask();
								// The uid comes first and the clipped path second, matching
								// params[0] and params[1] in uploadImage.
								upTask.execute(Configure.getUid(), path);

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	/**
	 * Shows a cancelable progress dialog, uploads on the background thread and handles the result
	 * on the UI thread, where the dialog is dismissed on every failure path and after the image
	 * loads.
	 */
	class UpLoadImageTask extends AsyncTask<String, Void, PageDataInfo.AliyunUploadPhotoResultInfo> {
		@Override
		protected void onPreExecute() {
			uploadDialog = new ProgressDialog(
					appContext);
			uploadDialog.setMessage("正在上传图片...");
			uploadDialog.setCancelable(true);
			uploadDialog.show();
			super.onPreExecute();
		}
		@Override
		protected PageDataInfo.AliyunUploadPhotoResultInfo doInBackground(
				String... params) {
			return uploadImage(params);
		}
		@Override
		protected void onPostExecute(PageDataInfo.AliyunUploadPhotoResultInfo result) {
			onUploadResult(result);
		}

		
		protected PageDataInfo.AliyunUploadPhotoResultInfo uploadImage(String... params){
			return ReqData.uploadPhotoToAliyun(params[0], params[1]);
		}
		protected void onUploadResult(PageDataInfo.AliyunUploadPhotoResultInfo result) {
			if(result==null){
				if (uploadDialog != null) {
					uploadDialog.dismiss();
				}
				Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}else{
				// The etag serves both as the URL loaded below and as the image value submitted
				// with the tag.
				uploadedImageUrl = result.etag;
				if(!TextUtils.isEmpty(uploadedImageUrl)){
					// Requests the image at 172 dp scaled to pixels.
					imageLoader.load(uploadedImageUrl, Utils.scaleDp(172),new DnImg.OnDnImgListener() {

						@Override
						public void onProgress(String url, int total, int now) {
							
						}

						@Override
						public void onLoaded(String url, String path,
								Bitmap bmp) {
							imageLoaded  = true;
							// Dismissal is posted through the page's Handler, while the view
							// updates below run directly in the callback.
							handler.post(new Runnable() {
								public void run() {
									if (uploadDialog != null) {
										uploadDialog.dismiss();
									}
								}
							});
							Bitmap circleImage  = BitmapUtil.toCircle(bmp);
							avatarImage.setImageBitmap(circleImage);
							imageReady = true;
							// INVISIBLE rather than GONE keeps the placeholder's space in the
							// layout.
							defaultAvatarArea.setVisibility(View.INVISIBLE);
							if(imageReady&&hasValidText){
								Utils.applyThemeFilter(getContext(), finishButton.getImageView());
								finishButton.setTextStyle(Color.WHITE, -1);
								CommunityLayout.skinPackageManager.applyDrawable(finishButton.getImageView(), R.drawable.next_bgk_enable);
								finishButton.setEnabled(true);
			                } else {
			                	finishButton.getImageView().clearColorFilter();
			                }
						}
					});
				} else {
					if (uploadDialog != null) {
						uploadDialog.dismiss();
					}
					Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}
		
	}

	protected void submitTag() {
		// The create request runs on a plain thread, and every UI reaction is posted back through
		// handler.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("name", tagNameInput.getText().toString());
					object.put("img", uploadedImageUrl);
					object.put("type", String.valueOf(pageType));
					// Passes the JSON built above, with name, img and type as strings.
					final PageDataInfo.ResultMessage result = ServiceUtils.createPrivateTag(object);
					handler.post(new Runnable() {
						public void run() {
							if(result!=null){
								// errorCode 0 means success. In both branches result.requestId is
								// passed as the tip text, and the final argument differs between
								// success and failure.
								if(result.errorCode == 0){
									DialogUtils.showTips(appContext,
											result.requestId,
											0, 1);
									// Closes the page first, then announces the new tag so
									// managing pages can add it without reloading.
									CommunityLayout.main.closePopupPage(CharacterPage.this);
									//手动组装数据结构添加进管理标签
									PageDataInfo.UserTag parent = new PageDataInfo.UserTag();
									// The parent is a fixed group with id "0"; the new tag is its
									// only child, and the child's id is taken from
									// result.retryCount.
									parent.tagId = "0";
									parent.tagName = "个性";
									PageDataInfo.UserTag child = new PageDataInfo.UserTag();
									child.tagId =result.retryCount+"" ;
									child.tagName = tagNameInput.getText().toString();
									child.tagIcon = uploadedImageUrl;
									child.tagColor = String.valueOf(pageType);
									child.tagDesc = "yes";
									parent.secondTags = new ArrayList<PageDataInfo.UserTag>();
									parent.secondTags.add(child);
									Event.dispatch(
											EventId.REFRESH_MANAGE_TAG, parent);
								}else{
									DialogUtils.showTips(appContext,
											result.requestId,
											0, 0);
								}
							}else{
								// A null result shows a fixed failure text.
								DialogUtils.showTips(appContext,
										"创建失败",
										0, 0);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/***
	 * 选图后进入裁剪页，只有头像类型会在裁剪完成后上传
	 * 
	 * @param pickType
	 */
	protected void openPhotoPicker(final int pickType) {

		// The picker is opened at the end with openPage(picker, 3); each listener is registered
		// before that call.
		final MPhotoPickerPage picker = (MPhotoPickerPage) PageLoader
				.loadPage(
						1280021111,
						getContext());
		picker.setMode(0);
		picker.setOnCancelListener(new MPhotoPickerPage.OnCancelListener() {

			@Override
			public void onCancelClick(View v) {
			}
		});

		picker.setOnChooseListener(new MPhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onImagesChosen(String[] images) {
				CommunityLayout.main.closePopupPage(picker);
				// An empty or null selection closes the picker, shows a toast and stops.
				if (images == null || images.length == 0) {
					Toast.makeText(getContext(), "选图异常！",
							Toast.LENGTH_LONG).show();
					return;
				}

				// Only the first chosen image is used, and it must exist with a nonzero length
				// before cropping.
				File file = new File(images[0]);
				if (!file.exists() || file.length() == 0) {
					Toast.makeText(getContext(), "无法加载此图！",
							Toast.LENGTH_LONG).show();
				} else {

					final IPage opusClipPage = PageLoader.loadPage(
							1280186,
							getContext());
					opusClipPage.callMethod("hideModeIcon");
					CommunityLayout.main.popupPage(opusClipPage,
							true);
					opusClipPage.callMethod("setData", images[0]);
					opusClipPage.callMethod("setOnClipCompleteListener",
							new OpusImageClipPage.OnClipCompleteListener() {

								@Override
								public void onClipComplete(String path, int w,
										int h) {
									// Only PICK_TYPE_AVATAR triggers an upload after clipping; any
									// other pick type crops without a follow-up.
									if (pickType == PICK_TYPE_AVATAR) {
										UpLoadImageTask task = new UpLoadImageTask();
										task.execute(Configure.getUid(), path);
									} 

								}
							});
				}
			}
		});
		CommunityLayout.main.openPage(picker, 3);
	}

	private void launchCamera(int resId) {
		// Creates the cache directory so the camera app can write the temp file into it.
		File file = new File(Utils.getExternalStoragePath()
				+ Constant.cacheDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		File tmpFile = new File(avatarTempPath);
		// Deletes any old capture so the existence check in onActivityResult_2 reflects only this
		// shot.
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		Uri fileUri = Uri.fromFile(tmpFile);
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		imageCaptureIntent.putExtra("orientation", 0); // 添加照片默认方向
		// The camera writes the full image to avatarTempPath rather than returning a thumbnail in
		// the intent; the context must be an Activity for the cast below.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				fileUri);
		((Activity) getContext()).startActivityForResult(
				imageCaptureIntent, resId);
	}
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode,
			Intent data) {
		boolean ret = true;
		// Consumes a camera result only when it is RESULT_OK and the file exists; every other
		// case, including a cancelled capture, falls through to the base class.
		if (requestCode == REQUEST_CAMERA) {
			File file = new File(avatarTempPath);
			if (resultCode == Activity.RESULT_OK && file.exists()) {
				try {
					final IPage opusClipPage = PageLoader.loadPage(
							1280186, getContext());
					CommunityLayout.main.popupPage(opusClipPage,
							true);
					opusClipPage.callMethod("hideModeIcon");
					opusClipPage.callMethod("setData", avatarTempPath);
					opusClipPage.callMethod("setOnClipCompleteListener",
							new OpusImageClipPage.OnClipCompleteListener() {

								@Override
								public void onClipComplete(String path,
										int w, int h) {
									UpLoadImageTask task = new UpLoadImageTask();
									task.execute(Configure.getUid(), path);

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ret;
			}
		}
		ret = super.onActivityResult_2(requestCode, resultCode, data);
		return ret;
	}
	@Override
	public void onClose() {
		Utils.hideKeyboardContext(appContext);
		if (backgroundBitmap != null) {
			// Releases the blurred background; nulling it makes the avatar tap rebuild it if
			// needed.
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		super.onClose();
	}
}
