/*
 * Shows the signed-in user's download history as a staggered grid of template previews. Relation
 * records come from the server, are filtered into previews on a background thread, and are then
 * appended to mPreviews, the list that mAdapter renders. A tap on an item that is not downloaded
 * queues that one download, and "download all" queues every eligible item; a long press offers
 * deletion, and a tap on a downloaded item opens the photo picker. mDownloadingIds,
 * mDownloadingAll and mSelectedPosition are shared between the listeners and the broadcast
 * receiver. initParams reads the credentials, onBindData builds the lists, adapter and receiver
 * before fetching, and onClose clears the download queue and unregisters the receiver.
 */
package cn.garmevio.jane.page.templatelist.downloadhistorylist;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.garmevio.api.jane.BaseRespInfo;
import cn.garmevio.api.jane.entity.RelationInfo;
import cn.garmevio.api.jane.entity.RelationInfos;
import cn.garmevio.api.jane.listener.ReqListenerAdapter;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.req.RelationReq;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.api.AppReqListener;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.common.widget.pullrefreshlibrary.internal.ViewCompat;
import cn.garmevio.jane.page.base.BaseBlurPage;
import cn.garmevio.jane.page.templatelist.singletemplatelist.SingleTemplateAdapter;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.listener.SimplePoloadListener;
import cn.garmevio.poloader.service.PoloadReceiver;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.stagger.StaggeredGridView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyretro.jane.data.utils.FilePathReviser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Description: 历史下载的详情页
 */
@SuppressLint("ViewConstructor")
public class DownloadHistoryListPage extends BaseBlurPage implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and initParams reads back.
     */
    public static final String USER_ID_KEY = "DownloadHistoryListPage.user_id";
    public static final String ACCESS_TOKEN_KEY = "DownloadHistoryListPage.access_token";

    /**
     * Credentials sent with both relation requests; they stay null when the page gets no bundle.
     */
    private String mUserId;
    private String mAccessToken;

    @BindView(R.id.dl_history_page_title_bar)
    RelativeLayout mTitleRelativeLayout;
    @BindView(R.id.dl_history_page_gv)
    StaggeredGridView mGridView;
    @BindView(R.id.dl_history_page_tv_empty)
    TextView mEmptyTextView;
    @BindView(R.id.dl_history_page_ib_back)
    ImageButton mBackBtn;
    @BindView(R.id.dl_history_page_tv_download_all)
    TextView mDownloadAllTextView;
    @BindView(R.id.dl_history_page_iv_error)
    TextView mErrorTextView;
    @BindView(R.id.dl_history_page_pb)
    ProgressBar mProgressBar;

    /**
     * 选中的位置
     */
    private int mSelectedPosition = -1;

    /**
     * 是否是全部下载，全部下载默认为 false
     */
    private boolean mDownloadingAll = false;

    /**
     * The adapter is built over mPreviews, so code that adds to or removes from that list must
     * call notifyDataSetChanged to refresh the grid.
     */
    private SingleTemplateAdapter mAdapter;
    private List<TemplatePreview> mPreviews;
    /**
     * Preview ids queued by single-item taps; a tap on an id already here returns early,
     * downloadAll skips ids here, and the receiver removes an id when its download completes.
     */
    private List<String> mDownloadingIds;
    private PoloadReceiver mPoloadReceiver;

    /**
     * Stays true until the first successful history response, and until then the download-all
     * button does nothing.
     */
    private boolean mFirstLoad = true;

    /**
     * Packs the credentials into a bundle under the keys above so that initParams can read them.
     */
    public static IPage newInstance(Context context, String userId, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID_KEY, userId);
        bundle.putString(ACCESS_TOKEN_KEY, accessToken);
        return new DownloadHistoryListPage(context, bundle);
    }

    /**
     * Records the menu event, then opens the page only when logged in; otherwise it shows a login
     * toast and returns without opening anything.
     */
    public static void openFromMenu(Context context) {
        TongJi.trackEvent("个人信息----历史下载");
        if (!Configure.isLoggedIn()) {
            ToastUtils.showShort(ChangeLanguageHelper.getString(R.string.toast_please_login));
            return;
        }
        UserInfo userInfo = UserInfoManager.getUserInfo();
        String userId = userInfo.mUserId;
        String accessToken = userInfo.mAccessToken;
        MainActivity.instance.showOverlay(newInstance(context, userId, accessToken));
    }

    /**
     * Records the page-start statistics event as soon as the page is constructed.
     */
    public DownloadHistoryListPage(Context context, Bundle bundle) {
        super(context, bundle);
        ThirdStatistics.onPageStart(context, "历史下载");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A layout exception is caught and logged instead of propagating; the error text and the
        // progress bar are then hidden.
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Exception ex) {
            // 布局异常时隐藏错误提示和进度条
            ex.printStackTrace();
            LogUtils.d("layout error!");
            if (null != mErrorTextView) {
                mErrorTextView.setVisibility(GONE);
            }
            mProgressBar.setVisibility(GONE);
        }
    }

    /**
     * 读取页面参数
     */
    @Override
    protected void initParams(Bundle params, Object... others) {
        // The credentials are read only when a bundle is present.
        if (params != null) {
            mUserId = params.getString(USER_ID_KEY);
            mAccessToken = params.getString(ACCESS_TOKEN_KEY);
        }
        // Any queued download tasks are cleared before the page starts its own downloads.
        stopDownloadService();
    }

    /**
     * 给出布局id，用于创建View
     */
    @Override
    protected int provideLayoutId2() {
        return R.layout.page_download_history;
    }

    @Override
    protected void onAfterInit(Context context) {
        // ARGB 0x18000000 is black at alpha 0x18, which is 24 of 255 or about 9% opacity.
        mTitleRelativeLayout.setBackgroundColor(0x18000000);
    }

    @Override
    public void onLoadData() {
        mBackBtn.setOnClickListener(this);
        mDownloadAllTextView.setOnClickListener(this);
        mErrorTextView.setOnClickListener(this);

        // The empty view starts invisible rather than shown.
        mGridView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setVisibility(INVISIBLE);

        // 滚动时清除选中
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the selected cell's mask and resets the
                // selection to -1.
                clearSelection();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Hides the mask of any other selected cell and records this position; it does not
                // show a mask itself.
                selectPosition(position);

                // The position indexes mPreviews directly, which is the same list the adapter
                // shows.
                TemplatePreview preview = mPreviews.get(position);

                // An item that is not downloaded returns from this branch, so it never reaches the
                // photo picker.
                if (null != preview && !preview.isDownloaded()) {
                    if (mDownloadingIds.contains(preview.getPreviewId())) {
                        // 该项本身正在下载，则什么都不做
                        return;
                    }
                    if (mDownloadingAll) {
                        // 全部下载不处理该方式下载
                        return;
                    }

                    // 未下载，显示下载中动画
                    showDownloadingAnimation(view);

                    // 发起下载的同时将其 previewId 加入正在下载的集合中
                    if (null != preview.getRes_arrList() && preview.getRes_arrList().size() > 0 && null != preview.getRes_arrList().get(0).getInfo()) {
                        // Only the first resource entry is downloaded, and it is saved under the
                        // style JSON path with any trailing separator trimmed.
                        String url = preview.getRes_arrList().get(0).getInfo();
                        String filePath = FilePathReviser.trimTrailingSeparator(preview.getStyleJsonPath());
                        DownloadUnzipService.addTaskToQueue2(pageContext, new Task(url).setSavePath(filePath));

                        // Recording the id makes a repeat tap return early, and it lets the
                        // receiver clear the id when the download finishes.
                        mDownloadingIds.add(preview.getPreviewId());
                        mAdapter.markDownloading(preview.getPreviewId());
                        mAdapter.notifyDataSetChanged();
                    }
                    // The spinner shown above stays on even when the preview has no usable
                    // resource and nothing is queued.
                    return;
                }


                // 清空page栈，调到主页选图 page
                MainActivity.instance.clearAllPages();
                // The page stack is emptied and the main views are rebuilt before the picker opens
                // over them.
                MainActivity.instance.clearPageIds();
                MainActivity.instance.initViews();
                // 按主题类型选择打开方式
                final int template;
                // Theme 11 selects the first template code and every other case selects the
                // second, including a null preview; the code goes to openPhotoPicker.
                if (null != preview && preview.getTheme() == 11) {
                    template = 16729857;
                } else {
                    template = 16730371;
                }
                MainActivity.instance.openPhotoPicker(preview, true, template);
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The long press selects the cell first, which hides the mask of any cell selected
                // before.
                selectPosition(position);

                final RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.single_template_item_rl_mask);
                SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.single_template_item_iv);

                // The thumbnail is captured through its drawing cache and copied, then blurred
                // with filter.blur and set as the background of the now visible mask.
                img.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(img.getDrawingCache());
                img.setDrawingCacheEnabled(false);
                Bitmap blurBitmap = filter.blur(bitmap, 0);
                mask.setVisibility(VISIBLE);
                ViewCompat.setBackground(mask, new BitmapDrawable(blurBitmap));

                ImageButton delBtn = (ImageButton) view.findViewById(R.id.single_template_item_ib_del);
                delBtn.setVisibility(VISIBLE);
                // NoDoubleClickListener debounces the delete button so that quick repeat taps do
                // not open several dialogs.
                delBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // A small screenshot of the activity becomes the dialog's background.
                        Bitmap bitmap = ScreenCutUtils.captureThumbnailEighth((Activity) pageContext);

                        final CustomDialog dialog = new CustomDialog(pageContext, bitmap, ChangeLanguageHelper.getString(R.string.draftlistpage2_delete),
                                ChangeLanguageHelper.getString(R.string.registerloginpage_cancel),
                                ChangeLanguageHelper.getString(R.string.draftlistpage2_confirm_delete),
                                new CustomDialog.Listener() {

                                    @Override
                                    public void onConfirm() {

                                    }

                                    // The deletion runs from onCancel, while onConfirm does
                                    // nothing; onCancel also hides the mask.
                                    @Override
                                    public void onCancel() {
                                        mask.setVisibility(GONE);
                                        // The preview is re-read by the position captured at the
                                        // long press, when the dialog is dismissed.
                                        TemplatePreview preview = mPreviews.get(position);
                                        if (null == preview) {
                                            ToastUtils.showShort("删除失败");
                                            return;
                                        }

                                        deletePreview(preview);
                                    }
                                }
                        );
                        MainActivity.instance.showOverlay(dialog);
                    }
                });

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // A touch that lands on no item hides the selected cell's mask without resetting
        // mSelectedPosition; returning false leaves the event to the grid.
        mGridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (mGridView != null) {
                    float x = event.getX();
                    float y = event.getY();

                    int pos = mGridView.pointToPosition((int) x, (int) y);
                    if (pos == AdapterView.INVALID_POSITION) {
                        if (mSelectedPosition >= 0) {
                            // The child index is the adapter position minus the first visible
                            // position, and it is null when the cell is off screen.
                            View view = mGridView.getChildAt(mSelectedPosition - mGridView.getFirstVisiblePosition());
                            if (view != null) {
                                final RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.single_template_item_rl_mask);
                                mask.setVisibility(GONE);
                            }
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * 显示加载中提示
     */
    private void showDownloadingAnimation(View view) {
        // A null view, for example a cell that is off screen, is ignored.
        if (null != view) {
            ImageView dl_ind = (ImageView) view.findViewById(R.id.single_template_item_iv_dl_ind);
            dl_ind.setVisibility(GONE);

            ImageView load_ind = (ImageView) view.findViewById(R.id.single_template_item_iv_downloading);
            load_ind.setVisibility(VISIBLE);

            // 加载中的旋转动画
            RotateAnimation rotate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Animation.INFINITE);
            load_ind.startAnimation(rotate);
        }
    }

    /**
     * 删除掉某项历史数据，会删除掉 server 上保存的对应此条数据的 relationId
     */
    private void deletePreview(final TemplatePreview preview) {

        // The server record is deleted first; the item leaves the local list only on status 200,
        // and any other status shows a failure toast.
        RelationReq.delRelation(mUserId, mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD,
                preview.getPreviewId(), new ReqListenerAdapter<BaseRespInfo>() {
                    @Override
                    public void deliver(int status, BaseRespInfo baseResp, int reqCode, String des,
                                        Call call, Throwable e) {
                        if (status == 200) {
                            // The list change and the notify are posted to the view's thread.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mPreviews.remove(preview);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ToastUtils.showShort("删除失败! ");
                        }
                    }
                });
    }

    /**
     * Selects without clearing: for example, with 3 selected, selectPosition(5) hides the mask on
     * 3 and stores 5, while selectPosition(3) leaves everything as it is.
     */
    private void selectPosition(int position) {
        updateSelection(position, false);
    }

    /**
     * Clears the current selection; with nothing selected (-1) it hides nothing and keeps -1.
     */
    private void clearSelection() {
        updateSelection(mSelectedPosition, true);
    }

    /**
     * The old cell's mask is hidden when clearing, or when a different position is chosen; a null
     * view or mask, such as an off-screen cell, is skipped.
     */
    private void updateSelection(int position, boolean uncheck) {
        //若已有选中，清除已选中的条目
        if (mSelectedPosition >= 0) {
            if (uncheck || mSelectedPosition != position) {
                View view = mGridView.getChildAt(mSelectedPosition - mGridView.getFirstVisiblePosition());
                if (view != null) {
                    final RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.single_template_item_rl_mask);
                    if (mask != null) {
                        mask.setVisibility(GONE);
                    }
                }
            }
        }

        if (uncheck) {
            mSelectedPosition = -1;
        } else {
            mSelectedPosition = position;
        }
    }

    /**
     * 绑定页面的数据
     */
    @Override
    public void onBindData() {
        // Both lists are created here, before the adapter and before the listeners that read them
        // run.
        mPreviews = new ArrayList<>();
        mDownloadingIds = new ArrayList<>();

        mAdapter = new SingleTemplateAdapter(mPreviews);
        mGridView.setAdapter(mAdapter);

        // 注册接受广播
        mPoloadReceiver = PoloadReceiver.register(pageContext, new SimplePoloadListener() {
            @Override
            public void onComplete(long taskId, String url, String localPath) {

                // 本地路径的上一级文件夹名即为 previewId
                String tmp = localPath.substring(0, localPath.lastIndexOf("/"));
                String previewId = tmp.substring(tmp.lastIndexOf("/") + 1, tmp.length());

                // 某个适用主题下载完毕，需要做出相应的 UI 交互逻辑。
                mDownloadingIds.remove(previewId);
                mAdapter.markDownloaded(previewId);
                // 根据 previewId 获取 preview 对象
                TemplatePreview preview = TemplateManager.getTemplateOrRelated(previewId);
                for (int i = 0; i < mPreviews.size(); i++) {
                    TemplatePreview tempPreview = mPreviews.get(i);
                    if (tempPreview.getPreviewId().equals(previewId)) {
                        mPreviews.set(i, preview);
                    }
                }
                mAdapter.notifyDataSetChanged();

                // A completed download also hides the loading and error indicators.
                if (mProgressBar.getVisibility() == VISIBLE) {
                    hideProgress();
                }

                if (mErrorTextView.getVisibility() == VISIBLE) {
                    mErrorTextView.setVisibility(INVISIBLE);
                }
            }
        });

        // The fetch starts only after the receiver is registered and the lists exist.
        getHistories();
    }

    /**
     * 根据 userId 通过网络请求拿出历史下载数据
     */
    private void getHistories() {

        RelationReq.getRelationList(mUserId, mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD,
                1, 499, new AppReqListener<RelationInfos>() {

                    @Override
                    public void onNoConnection() {
                        // 延迟 800ms 再显示错误提示
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (null != mEmptyTextView) {
                                    mErrorTextView.setVisibility(VISIBLE);
                                }
                            }
                        }, 800);
                    }

                    @Override
                    public void onSuccess(RelationInfos info) {
                        onHistoriesLoaded(info);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        // The failure callbacks each hide the progress bar and show the error
                        // text; tapping that text retries through onClick.
                        hideProgress();
                        if (null != mErrorTextView) {
                            mErrorTextView.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onForbidden() {
                        hideProgress();
                        if (null != mErrorTextView) {
                            mErrorTextView.setVisibility(VISIBLE);
                        }
                        super.onForbidden();
                    }

                    @Override
                    public void onNetworkFailure(Call call, Throwable t) {
                        hideProgress();
                        if (null != mErrorTextView) {
                            mErrorTextView.setVisibility(VISIBLE);
                        }
                        super.onNetworkFailure(call, t);
                    }
                });
    }

    /**
     * This handler clears the error and the first-load flag, then builds the filtered list off the
     * UI thread and appends it on the UI thread.
     */
    private void onHistoriesLoaded(final RelationInfos infos) {
        if (mErrorTextView != null) {
            mErrorTextView.setVisibility(GONE);
        }
        mFirstLoad = false;
        AppDataManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<TemplatePreview> list = new ArrayList<>();
                if (infos != null && infos.getRelationInfos() != null) {
                    for (RelationInfo relation : infos.getRelationInfos()) {
                        // Each relation's object id is resolved to a preview, and it is skipped
                        // when null, of theme 10, already downloaded successfully, when
                        // isOrientationMismatch returns false, or when it equals an entry already
                        // kept.
                        TemplatePreview preview = TemplateManager.getTemplateOrRelated(relation.getObjectId());
                        // 主题类型为 10 的不展示到下载历史这里
                        if (null == preview
                                || preview.getTheme().intValue() == 10
                                // 下载成功了的要排除掉
                                || preview.getDownedSuccess()
                                || !TemplatePreviewHelper.isOrientationMismatch(preview)
                                || list.contains(preview)) {
                            continue;
                        }
                        list.add(preview);
                    }
                }

                AppDataManager.getInstance().runOnUiThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                // The results are appended rather than replacing the list's
                                // contents.
                                if (!list.isEmpty()) {
                                    mPreviews.addAll(list);
                                }
                                hideProgress();
                                mAdapter.notifyDataSetChanged();

                                // 要是没有数据点击了按钮不应该有任何反应
                                if (mPreviews.size() == 0) {
                                    // With no items, the download-all button is made unclickable
                                    // and restyled grey.
                                    mDownloadAllTextView.setClickable(false);
                                    mDownloadAllTextView.setBackgroundResource(R.drawable.dl_history_page_bg_dl_all_normal);
                                    Drawable dlAllPressed = getResources().getDrawable(R.drawable.dl_history_page_ic_dl_all_pressed);
                                    // setCompoundDrawables draws with the drawable's own bounds,
                                    // so they are set here to its minimum size.
                                    dlAllPressed.setBounds(0, 0, dlAllPressed.getMinimumWidth(), dlAllPressed.getMinimumHeight());
                                    mDownloadAllTextView.setCompoundDrawables(dlAllPressed, null, null, null);
                                    mDownloadAllTextView.setTextColor(0xFF888888);
                                }
                            }
                        });
            }
        });
    }

    private void hideProgress() {
        if (null != mProgressBar) {
            mProgressBar.setVisibility(GONE);
        }
    }

    /**
     * The back button closes the overlay, the download-all button starts downloads, and the error
     * text retries the fetch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dl_history_page_ib_back:
                TongJi.trackEvent("个人信息----历史下载----返回");
                MainActivity.instance.closeOverlay(DownloadHistoryListPage.this);
                break;
            case R.id.dl_history_page_tv_download_all:
                // 数据未准备好时不做任何操作
                if (mFirstLoad || mPreviews.size() <= 0) {
                    return;
                }

                // 1.获取网络状态，判断是否为 wifi，如果是则全部下载，否则弹出对话框询问是否下载
                // 2.将 mPreviews 中所有的未下载项取出，发起下载请求
                if (!Utils.isWifiConnected(pageContext)) {
                    final CustomDialog dialog = new
                            CustomDialog(getContext(), getBlurBackgroundBitmap(), ChangeLanguageHelper.getString(R.string.dialog_not_wifi_download),
                            ChangeLanguageHelper.getString(R.string.dialog_cancel),
                            ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_continue),
                            new CustomDialog.Listener() {

                                @Override
                                public void onConfirm() {
                                    mDownloadAllTextView.setTextColor(0xCCFFFFFF);
                                }

                                @Override
                                public void onCancel() {
                                    downloadAll();
                                }
                            });
                    MainActivity.instance.showOverlay(dialog);
                    return;
                }
                downloadAll();
                break;
            // The retry hides the error, shows the progress bar and fetches again, and the results
            // are appended to mPreviews.
            case R.id.dl_history_page_iv_error:
                mErrorTextView.setVisibility(GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                getHistories();
                break;
        }
    }

    /**
     * A one-shot action: the shown code only ever sets mDownloadingAll to true, and the button's
     * listener is removed, so after this both the button and single-item taps on undownloaded
     * items do nothing.
     */
    private void downloadAll() {
        TongJi.trackEvent("个人信息----历史下载----下载全部");
        if (mDownloadingAll) {
            return;
        }

        mDownloadingAll = true;
        mDownloadAllTextView.setTextColor(0xFFFFFFFF);
        mDownloadAllTextView.setOnClickListener(null);

        List<Task> taskList = new ArrayList<>();
        // One task is built for each preview that is not downloaded, has a first resource and is
        // not already in mDownloadingIds; the spinner starts on every such visible cell, including
        // cells already downloading.
        for (int i = 0; i < mPreviews.size(); i++) {
            TemplatePreview preview = mPreviews.get(i);

            if (null == preview || preview.isDownloaded()) {
                // 已下载过了就不再继续
                continue;
            }

            if (null != preview.getRes_arrList() && preview.getRes_arrList().size() > 0 && null != preview.getRes_arrList().get(0).getInfo()) {
                String url = preview.getRes_arrList().get(0).getInfo();
                String filePath = FilePathReviser.trimTrailingSeparator(preview.getStyleJsonPath());
                if (!mDownloadingIds.contains(preview.getPreviewId())) {
                    taskList.add(new Task(url).setSavePath(filePath));

                    mAdapter.markDownloading(preview.getPreviewId());
                    mAdapter.notifyDataSetChanged();
                }

                // Uses the same position-to-child mapping as the touch listener; off-screen cells
                // give null, and showDownloadingAnimation ignores null.
                final View view = mGridView.getChildAt(i - mGridView.getFirstVisiblePosition());
                showDownloadingAnimation(view);
            }

        }
        // All the collected tasks are queued in one call, even when the list is empty.
        DownloadUnzipService.addTasksToQueue2(pageContext, taskList);
    }

    @Override
    public void onClose() {
        // The download queue is cleared and the receiver is unregistered before the base class
        // closes the page.
        stopDownloadService();
        pageContext.unregisterReceiver(mPoloadReceiver);
        super.onClose();
        ThirdStatistics.onPageEnd(pageContext, "历史下载");
    }

    /**
     * Exceptions from clearing the queue are swallowed, and every call also records the page-end
     * statistics event.
     */
    private void stopDownloadService() {
        // 移除任务
        try {
            DownloadUnzipService.clearTaskQueue2(pageContext);
        } catch (Exception e) {
            // 忽略异常
        }
        ThirdStatistics.onPageEnd(pageContext, "历史下载");
    }
}
