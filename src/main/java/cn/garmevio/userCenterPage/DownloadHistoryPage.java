/*
 * Shows the logged-in user's resume-download history as a staggered grid of templates that are not
 * yet fully downloaded on the device, and lets the user download one, download all, open a
 * preview, or delete an entry. open checks login and passes the user id and access token in a
 * Bundle. initData reads them and registers a download receiver, and initListeners creates the
 * adapter and fetches the relation list. showRelations builds previews on a background thread and
 * appends them on the UI thread. The previews list, downloadingIds, downloadingAll and
 * pressedPosition are shared between the grid listeners, the receiver callback and the download
 * methods.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.garmevio.adapter.DownloadHistoryAdapter;
import cn.garmevio.jane.api.AppReqListener;
import cn.garmevio.api.jane.entity.RelationInfo;
import cn.garmevio.api.jane.entity.RelationInfos;
import cn.garmevio.api.jane.req.RelationReq;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.base.BaseBlurPage;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.listener.SimplePoloadListener;
import cn.garmevio.poloader.service.PoloadReceiver;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.ProgressWheel;
import cn.garmevio.widget.stagger.StaggeredGridView;

import com.blankj.utilcode.util.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyretro.jane.data.utils.FilePathReviser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DownloadHistoryPage extends BaseBlurPage implements View.OnClickListener {
	/**
	 * Bound views are assigned by the view binding and set back to null by its unbind, which is
	 * why several methods null-check them before use.
	 */
	@BindView(R.id.dl_history_page_gv)
	StaggeredGridView mGridView;
	@BindView(R.id.dl_history_page_tv_empty)
	TextView mEmptyTextView;
	@BindView(R.id.dl_history_page_rl_mask)
	RelativeLayout mMaskRelativeLayout;
	@BindView(R.id.dl_history_page_progress_wheel)
	ProgressWheel mProgressWheel;
	@BindView(R.id.dl_history_page_ib_back)
	ImageButton mBackBtn;
	@BindView(R.id.dl_history_page_tv_download_all)
	TextView mDownloadAllTextView;
	@BindView(R.id.dl_history_page_iv_error)
	TextView mErrorTextView;
	@BindView(R.id.dl_history_page_title_bar)
	RelativeLayout mTitleRelativeLayout;
	
	private DownloadHistoryAdapter adapter;
	/**
	 * Backing list of the adapter: each change made here is followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<TemplatePreview> previews;
	/**
	 * Adapter position of the item whose mask may be showing; -1 means no item is selected.
	 */
	private int pressedPosition = - 1;
	/**
	 * Once downloadAll sets this, nothing here clears it, so single-item downloads stay blocked
	 * for the rest of the page's life.
	 */
	private boolean downloadingAll = false;
	/**
	 * Stays true until the relation list arrives, and blocks the download-all button until then.
	 */
	private boolean loading = true;
	/**
	 * Tracking ids of downloads started by a single tap; the receiver removes each id when its
	 * file completes.
	 */
	private List<String> downloadingIds = new ArrayList<>();
	private String userId;
	private String accessToken;
	/**
	 * Stays null when initData gets no params, because registration happens only inside that
	 * branch.
	 */
	private PoloadReceiver receiver;
	
	public DownloadHistoryPage(Context context, Bundle params) {
		super(context, params);
		this.context = context;
		mTitleRelativeLayout.setBackgroundColor(0x18000000);
		ThirdStatistics.onPageStart(this.context, "历史下载");
	}
	
	public static void open(final Context context) {
		TongJi.onEvent("个人信息----历史下载");
		// A guest only gets a toast; the page is created only for a logged-in user, so userId and
		// accessToken come from a real session.
		if (Configure.isLoggedIn()) {
			UserInfo userInfo = UserInfoManager.getUserInfo();
			String userId = userInfo.mUserId;
			String accessToken = userInfo.mAccessToken;
			Bundle param = new Bundle();
			// These keys must match the ones initData reads back, or the page would make its
			// requests with null credentials.
			param.putString("cn.garmevio.userCenterPage.DownloadHistoryPage.user_id", userId);
			param.putString("cn.garmevio.userCenterPage.DownloadHistoryPage.access_token", accessToken);
			DownloadHistoryPage downloadHistoryPage = new DownloadHistoryPage(context, param);
			MainActivity.instance.showOverlayWithTag(downloadHistoryPage, DownloadHistoryPage.class.getSimpleName());
		} else {
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.page_download_history;
	}
	
	@Override
	protected void initData(Bundle params) {
		if (params != null) {
			userId = params.getString("cn.garmevio.userCenterPage.DownloadHistoryPage.user_id");
			accessToken = params.getString("cn.garmevio.userCenterPage.DownloadHistoryPage.access_token");
			
			// The receiver is unregistered in onClose; its onComplete updates the same previews
			// and adapter that the grid shows.
			receiver = PoloadReceiver.register(context, new SimplePoloadListener() {
				@Override
				public void onComplete(long identify, String resUrl, String filePath) {
					// 获得元素的tracking_id
					String temp = filePath.substring(0, filePath.lastIndexOf("/"));
					// The tracking id is the name of the completed file's parent directory, e.g.
					// "/x/y/123/a.zip" gives temp "/x/y/123" and then "123".
					String tracking_id = temp.substring(temp.lastIndexOf("/") + 1, temp.length());
					downloadingIds.remove(tracking_id); // 完成下载
					adapter.markDownloaded(tracking_id); // 下载完成
					// The stored preview is read again after the download so that each matching
					// entry is replaced by the current state.
					TemplatePreview templatePreview = TemplatePreviewUtils.getPreview(false, tracking_id);
					// 更新previews
					for (int i = 0; i < previews.size(); i ++) {
						if (previews.get(i).getFile_tracking_id().equals(tracking_id)) {
							previews.set(i, templatePreview);
						}
					}
					adapter.notifyDataSetChanged();
					// A completed download also clears a spinner or error message that may still
					// be showing.
					if (mProgressWheel.getVisibility() == View.VISIBLE) {
						hideLoading();
					}
					if (mErrorTextView.getVisibility() == View.VISIBLE) {
						mErrorTextView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A layout exception is caught and logged instead of propagating; the error text is hidden
		// and the spinner is kept spinning.
		try {
			super.onLayout(changed, l, t, r, b);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e((Object) "layout error!");
			if (mErrorTextView != null) {
				mErrorTextView.setVisibility(View.GONE);
			}
			if (!mProgressWheel.isSpinning()) {
				mProgressWheel.spin();
			}
		}
	}
	
	@Override
	public void initViews() {
		mBackBtn.setOnClickListener(this);
		mDownloadAllTextView.setOnClickListener(this);
		mErrorTextView.setOnClickListener(this);
		// The grid shows mEmptyTextView when the adapter is empty; it starts invisible so that it
		// does not flash before loading ends.
		mGridView.setEmptyView(mEmptyTextView);
		mEmptyTextView.setVisibility(View.INVISIBLE);
		// 每一项的点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// The item is selected before anything else, which hides the mask of any other
				// previously selected item.
				selectItem(position);
				TemplatePreview templatePreview = previews.get(position);
				if (templatePreview != null && templatePreview.getNeedDown()) {
					// 点击下载
					if (!downloadingIds.contains(templatePreview.getFile_tracking_id()) && !downloadingAll) { // 不是正在下载的和不是正在下载全部的才下载
						startDownloadAnimation(view);
						// 下载
						if (templatePreview.getRes_arrList() != null && templatePreview.getRes_arrList().size() > 0 && templatePreview.getRes_arrList().get(0).getInfo() != null) {
							String info = templatePreview.getRes_arrList().get(0).getInfo();
							// The template's style JSON path, without its trailing separator, is
							// where the task saves its files.
							String path = FilePathReviser.trimTrailingSeparator(templatePreview.getStyleJsonPath());
							Task task = new Task(info).setSavePath(path);
							DownloadUnzipService.startTask2(context, task);
							// The id is recorded before the adapter is updated, so a second tap on
							// the same item while it downloads is ignored.
							downloadingIds.add(templatePreview.getFile_tracking_id()); // 正在下载
							adapter.markDownloading(templatePreview.getFile_tracking_id()); // 正在下载
							adapter.notifyDataSetChanged(); // 刷新数据
						}
					}
				} else {
					// 点击预览
					MainActivity.instance.clearAllPages();
					MainActivity.instance.clearAllPages();

					// A null preview or a theme other than 11 falls through to the second picker
					// code.
					if (templatePreview != null && templatePreview.getTheme().intValue() == 11) {
						MainActivity.instance.openPhotoPicker(templatePreview, true, 16729857);
					} else {
						MainActivity.instance.openPhotoPicker(templatePreview, true, 16730371);
					}
				}
			}
		});
		// 每一项的长按事件
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				selectItem(position);
				RelativeLayout mask = view.findViewById(R.id.dl_history_item_rl_mask);
				SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.dl_history_item_iv);
				simpleDraweeView.setDrawingCacheEnabled(true);
				// The image is copied from the drawing cache before the cache is disabled, and the
				// copy is filtered to make the mask background.
				Bitmap bitmap = Bitmap.createBitmap(simpleDraweeView.getDrawingCache());
				simpleDraweeView.setDrawingCacheEnabled(false);
				Bitmap filterBmp = filter.applyFilter(bitmap,0);
				Drawable drawable = new BitmapDrawable(filterBmp);
				if (drawable != null) {// 遮罩层
					mask.setVisibility(View.VISIBLE);
					mask.setBackgroundDrawable(drawable);
					// 删除按钮
					ImageButton delBtn = (ImageButton) view.findViewById(R.id.dl_history_item_ib_del);
					delBtn.setVisibility(View.VISIBLE);
					delBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View delBtn) {
							Bitmap temp = ScreenCutUtils.captureScreen((Activity) context);
							CustomDialog.Listener listener = new CustomDialog.Listener() {
								@Override
								public void onCancel() {
									mask.setVisibility(View.GONE);
									// position is the one captured at long-press time, so the
									// entry is read again from previews when the dialog callback
									// runs.
									TemplatePreview templatePreview = previews.get(position);
									if (AppDataManager.getInstance().deleteTemplate(templatePreview)) {
										previews.remove(templatePreview);
										adapter.notifyDataSetChanged();
										// After a successful local delete, a RESUME_DOWNLOAD
										// relation is reported for the removed template.
										resumeDownload(templatePreview.getFile_tracking_id());
									}
								}
								
								@Override
								public void onConfirm() {
									
								}
							};
							CustomDialog dialog = new CustomDialog(context, temp, "是否删除当前模板?", "取消", "确定", listener);
							MainActivity.instance.showOverlay(dialog);
						}
					});
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		// 每一项的触摸事件
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mGridView != null) {
					float x = event.getX();
					float y = event.getY();
					// 当没有点到任何元素时
					if (mGridView.pointToPosition((int) x, (int) y) == - 1) {
						if (pressedPosition >= 0) {
							// 取消遮罩层
							View view = mGridView.getChildAt(pressedPosition - mGridView.getFirstVisiblePosition());
							if (view != null) {
								RelativeLayout mask = view.findViewById(R.id.dl_history_item_rl_mask);
								mask.setVisibility(View.GONE);
							}
						}
					}
				}
				// Returning false leaves the event to the grid, so taps and long presses still
				// reach the item listeners.
				return false;
			}
		});
	}
	
	/**
	 * 下载动画
	 *
	 * @param view 列表项
	 */
	private void startDownloadAnimation(View view) {
		if (view != null) {
			// 隐藏下载按钮
			ImageView downloadIndView = view.findViewById(R.id.dl_history_item_iv_dl_ind);
			downloadIndView.setVisibility(View.GONE);
			// 显示加载动画
			ImageView downloadingView = view.findViewById(R.id.dl_history_item_iv_downloading);
			downloadingView.setVisibility(View.VISIBLE);
			// 添加动画
			RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			rotateAnimation.setDuration(800);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			downloadingView.startAnimation(rotateAnimation);
		}
	}
	
	/**
	 * 上报模板的恢复下载记录
	 *
	 * @param id 模板id
	 */
	private void resumeDownload(String id) {
		// No listener is passed, so the result of this report is not observed.
		RelationReq.addRelation(userId, accessToken, RelationReq.RelationType.RESUME_DOWNLOAD, id, null);
	}
	
	/**
	 * 选中元素
	 *
	 * @param position 选中元素的下标
	 */
	private void selectItem(int position) {
		if (pressedPosition >= 0) {
			if (pressedPosition != position) {
				// Same position-to-child mapping as the touch listener; an off-screen old item has
				// no view to reset.
				View view = mGridView.getChildAt(pressedPosition - mGridView.getFirstVisiblePosition());
				if (view != null) {
					RelativeLayout mask = view.findViewById(R.id.dl_history_item_rl_mask);
					if (mask != null) {
						mask.setVisibility(View.GONE);
					}
				}
			}
		}
		pressedPosition = position;
	}
	
	@Override
	public void initListeners() {
		// The list and adapter must exist before getRelations, because the success path appends to
		// previews and notifies the adapter.
		previews = new ArrayList<>();
		adapter = new DownloadHistoryAdapter(previews);
		mGridView.setAdapter(adapter);
		getRelations();
	}
	
	/**
	 * 获取恢复下载记录
	 */
	private void getRelations() {
		// Every failure callback ends by hiding the spinner and showing mErrorTextView, which a
		// tap turns into a retry.
		RelationReq.getRelationList(userId, accessToken, RelationReq.RelationType.RESUME_DOWNLOAD, 1, 499, new AppReqListener<RelationInfos>() {
			@Override
			public void onForbidden() {
				hideLoading();
				mErrorTextView.setVisibility(View.VISIBLE);
				super.onForbidden();
			}
			
			@Override
			public void onNoConnection() {
				// The spinner stays visible for another 800 ms before the error is shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						mErrorTextView.setVisibility(View.VISIBLE);
					}
				}, 800);
			}
			
			@Override
			public void onSuccess(RelationInfos relationInfos) {
				showRelations(relationInfos);
			}
			
			@Override
			public void onNetworkFailure(Call call, Throwable throwable) {
				hideLoading();
				mErrorTextView.setVisibility(View.VISIBLE);
				super.onNetworkFailure(call, throwable);
			}
			
			@Override
			public void onFailure(int code, String msg) {
				hideLoading();
				mErrorTextView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void showRelations(final RelationInfos relationInfos) {
		if (mErrorTextView != null) {
			mErrorTextView.setVisibility(View.GONE);
		}
		// loading is cleared before the background work ends, so the download-all button becomes
		// active while previews may still be empty.
		loading = false;
		AppDataManager.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				final List<TemplatePreview> previewsToAdd = new ArrayList<>();
				if (relationInfos != null && relationInfos.getRelationInfos() != null) {
					for (RelationInfo info : relationInfos.getRelationInfos()) {
						TemplatePreview templatePreview = TemplatePreviewUtils.getPreview(false, info.getObjectId());
						// Templates that are missing locally or already downloaded successfully
						// are left out of the list.
						if (templatePreview != null && !templatePreview.getDownedSuccess()) {
							previewsToAdd.add(templatePreview);
						}
					}
				}
				
				// previews and the views are only changed on the UI thread, after all lookups have
				// finished off it.
				AppDataManager.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!previewsToAdd.isEmpty()) {
							previews.addAll(previewsToAdd);
						}
						hideLoading();
						adapter.notifyDataSetChanged();
						// With nothing to show, the download-all button is made unclickable and
						// shown in its inactive style and grey text.
						if (previews.size() == 0) {
							mDownloadAllTextView.setClickable(false);
							mDownloadAllTextView.setBackgroundResource(R.drawable.dl_history_page_bg_dl_all_normal);
							Drawable drawable = getResources().getDrawable(R.drawable.dl_history_page_ic_dl_all_pressed);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							mDownloadAllTextView.setCompoundDrawables(drawable, null, null, null);
							mDownloadAllTextView.setTextColor(0xFF888888);
						}
					}
				});
			}
		});
	}
	
	/**
	 * 关闭进度指示器
	 */
	private void hideLoading() {
		if (mProgressWheel != null) {
			if (mProgressWheel.isSpinning()) {
				mProgressWheel.stopSpinning();
			}
			mProgressWheel.setVisibility(View.GONE);
		}
		if (mMaskRelativeLayout != null) {
			mMaskRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dl_history_page_ib_back:
				TongJi.onEvent("个人信息----历史下载----返回");
				MainActivity.instance.onBackPressed();
				break;
			case R.id.dl_history_page_tv_download_all:
				// Download-all needs finished loading and at least one preview; on Wi-Fi it starts
				// at once, otherwise it first shows a data-use warning.
				if (! loading) {
					if (previews.size() > 0) { // 有元素才能下载
						if (Utils.isWifi(context)) {
							downloadAll();
						} else {
							CustomDialog dialog = new CustomDialog(getContext(), getBlurBackgroundBitmap(), "您处于非WIFI环境下,\n下载全部模板将消耗较多流量哦!\n是否继续下载?", "取消", "继续", new CustomDialog.Listener() {
								@Override
								public void onCancel() {
									// This dialog's onCancel starts downloadAll, and onConfirm
									// only resets the button's text colour.
									downloadAll();
								}
								
								@Override
								public void onConfirm() {
									mDownloadAllTextView.setTextColor(0xCCFFFFFF);
								}
							});
							MainActivity.instance.showOverlay(dialog);
						}
					}
				}
				break;
			case R.id.dl_history_page_iv_error:
				// A retry restores the mask and spinner that hideLoading removed, then fetches the
				// list again.
				mErrorTextView.setVisibility(View.GONE);
				mMaskRelativeLayout.setVisibility(View.VISIBLE);
				mProgressWheel.setVisibility(View.VISIBLE);
				mProgressWheel.spin();
				getRelations();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 下载全部模板
	 */
	private void downloadAll() {
		TongJi.onEvent("个人信息----历史下载----下载全部");
		if (! downloadingAll) { // 不是在下载全部
			downloadingAll = true; // 正在下载全部
			mDownloadAllTextView.setTextColor(0xffffffff);
			// Removing the click listener leaves the button unclickable for the rest of the page's
			// life.
			mDownloadAllTextView.setOnClickListener(null); // 防止连续点击
			List<Task> tasks = new ArrayList<>();
			// 加入下载队列和动画
			for (int i = 0; i < previews.size(); i ++) {
				TemplatePreview templatePreview = previews.get(i);
				if (templatePreview != null && templatePreview.getNeedDown()) {
					if (templatePreview.getRes_arrList() != null && templatePreview.getRes_arrList().size() > 0 && templatePreview.getRes_arrList().get(0).getInfo() != null) {
						String info = templatePreview.getRes_arrList().get(0).getInfo();
						String path = FilePathReviser.trimTrailingSeparator(templatePreview.getStyleJsonPath());
						// Items already downloading from a single tap are not queued again but
						// still get the animation; ids queued here are not added to
						// downloadingIds.
						if (! downloadingIds.contains(templatePreview.getFile_tracking_id())) {
							Task task = new Task(info).setSavePath(path);
							tasks.add(task);
							adapter.markDownloading(templatePreview.getFile_tracking_id()); // 正在下载
							adapter.notifyDataSetChanged();
						}
						// 正在下载
						startDownloadAnimation(mGridView.getChildAt(i - mGridView.getFirstVisiblePosition()));
					}
				}
			}
			// All collected tasks are handed to the service in one queue, which may be empty.
			DownloadUnzipService.startQueueTasks(context, tasks);
		}
	}
	
	@Override
	public void onClose() {
		super.onClose();
		// receiver is the one from initData; it is null when the page had no params.
		context.unregisterReceiver(receiver);
		ThirdStatistics.onPageEnd(context, "历史下载");
	}
}
