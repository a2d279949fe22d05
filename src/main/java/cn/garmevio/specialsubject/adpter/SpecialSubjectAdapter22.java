/*
 * Drives a staggered-grid special-subject page in which adapter position 0 is a full-width header
 * (title, intro, cover) and each following position shows one template preview, offset by
 * headerCount. A SparseIntArray of download states, keyed by template index, is shared by binding,
 * item clicks, the one-key download and a download broadcast listener that marks finished
 * templates and refreshes their rows. setDetail or setDetailWithRecommends must run before the
 * list asks for items, because getItemCount reads templatePreviews. release unregisters the
 * receiver and drops the data, so the adapter must not be bound afterwards.
 */
package cn.garmevio.specialsubject.adpter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.adsense.utils.FullScreenJudgeAssist;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.listener.SimplePoloadListener;
import cn.garmevio.poloader.service.PoloadReceiver;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.specialsubject.adpter.holders.BaseViewHolder;
import cn.garmevio.specialsubject.adpter.holders.ContentViewHolder;
import cn.garmevio.specialsubject.adpter.holders.FootViewHolder;
import cn.garmevio.specialsubject.adpter.holders.HeadViewHolder;
import cn.garmevio.specialsubject.adpter.layouts.SpecialSubjectLayout;
import cn.garmevio.specialsubject.assist.InspectionAssist;
import cn.garmevio.specialsubject.assist.SspConstant;
import cn.garmevio.specialsubject.entity.DetailTranformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.cyretro.jane.data.utils.FilePathReviser;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页的adapter
 */
public class SpecialSubjectAdapter22 extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private DetailTranformation detail;
    private List<DetailTranformation> recommendDetails;
    private List<TemplatePreview> templatePreviews;
    /**
     * Per-template state codes keyed by template index; when the detail supplies an array, this is
     * the same object, so changes here are also seen through detail.
     */
    private SparseIntArray templateDownloadStates;

    private String unlockType;
    private OneKeyDownloadListener oneKeyDownloadListener;
    private BottomMoreRecommendAdapter.MoreRecommendListener moreRecommendListener;
    private TemplateItemListener templateItemListener;

    /**
     * Set when the one-key download starts; blocks item clicks and a second start, and is cleared
     * only when all templates report done and a listener is set.
     */
    private boolean oneKeyDownloading = false;
    /**
     * Time of the last unlock request, used by isRapidClick; 0 means no earlier call.
     */
    private long lastClickTime = 0;
    /**
     * Rows placed before the templates; adapter position minus this gives the template index.
     */
    private int headerCount = 1;
    private int footerCount = 1;

    /**
     * Registered when the adapter is built, so completion callbacks can arrive as soon as it
     * exists, until release unregisters it.
     */
    private PoloadReceiver poloadReceiver = PoloadReceiver.register(MainActivity.instance, new SimplePoloadListener() {
        @Override
        public void onComplete(long allcount, String allKey, String curKey) {
            //模板下载完成回调
            String folder = curKey.substring(0, curKey.lastIndexOf("/"));
            // Takes the last folder of the finished file's key as the template id, e.g.
            // "a/b/123/style.json" gives folder "a/b/123" and id "123"; curKey must contain a "/"
            // or substring throws.
            String templateId = folder.substring(folder.lastIndexOf("/") + 1, folder.length());
            TemplateManager.getTemplateOrRelated(templateId);

            // Finds each preview with that id and sets its state entry to 222, so the next bind
            // shows the success icon once.
            for (int i = 0; i < templatePreviews.size(); i++) {
                if (templatePreviews.get(i).getFile_tracking_id().equals(templateId)) {
                    for (int index = 0; index < templateDownloadStates.size(); index++) {
                        int key = templateDownloadStates.keyAt(index);
                        if (key == i) {
                            templateDownloadStates.removeAt(key);
                            templateDownloadStates.put(key, 222);
                            notifyItemChanged(key + headerCount);
                        }
                    }

                    //所有模版下载成功之后通知监听
                    if (InspectionAssist.areTemplatesDownloaded(templatePreviews, templateDownloadStates)) {
                        // The finish callback and the clearing of oneKeyDownloading happen only
                        // when a listener is set.
                        if (oneKeyDownloadListener != null) {
                            oneKeyDownloadListener.onDownloadFinish();
                            oneKeyDownloading = false;
                        }
                    }
                }
            }
        }
    });

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SpecialSubjectAdapter22(Context context) {
        this.context = context;
    }

    public void setDetail(DetailTranformation detail) {
        this.detail = detail;
        // Neither setter notifies the list, so the caller must refresh it after setting the
        // detail.
        initTemplateData();
    }

    public void setDetailWithRecommends(DetailTranformation detail, List<DetailTranformation> recommendDetails) {
        this.detail = detail;
        this.recommendDetails = recommendDetails;

        initTemplateData();
    }

    private void initTemplateData() {
        List<TemplatePreview> object = detail.getTemplatePreviewList();
        SparseIntArray state = detail.getTemplateDownloadState();
        // Null lists from the detail become empty ones, so getItemCount and the state lookups
        // never see null.
        templatePreviews = object != null ? object : new ArrayList<TemplatePreview>();
        templateDownloadStates = state != null ? state : new SparseIntArray();
        reportArtUnlock();
    }

    public void setOneKeyDownloadListener(OneKeyDownloadListener oneKeyDownloadListener) {
        this.oneKeyDownloadListener = oneKeyDownloadListener;
    }

    public void setMoreRecommendListener(BottomMoreRecommendAdapter.MoreRecommendListener moreRecommendListener) {
        this.moreRecommendListener = moreRecommendListener;
    }

    public void setTemplateItemListener(TemplateItemListener templateItemListener) {
        this.templateItemListener = templateItemListener;
    }

    private void reportArtUnlock() {
        String unlockType = detail.getUnlockType();
        InspectionAssist.refreshUnlockState(detail.getArtId(), unlockType);
    }

    public int countReadyTemplates() {
        // The count comes from InspectionAssist, which judges readiness from the previews and
        // their states together.
        return InspectionAssist.getTemplateListState(templatePreviews, templateDownloadStates);
    }

    @Override
    public int getItemCount() {
        // footerCount is not added, so the list holds the header plus one row per template; with 3
        // templates the count is 4.
        return templatePreviews.size() + headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets 55 (the header); every other position gets 44 (a template row).
        switch (position) {
            case 0:
                return 55;
        }

        return 44;
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 55 or 44 returns null.
        BaseViewHolder viewHolder = null;
        if (viewType == 55) {
            SpecialSubjectLayout layout = new SpecialSubjectLayout();
            View view = layout.createDetailLayout(parent.getContext());
            viewHolder = new HeadViewHolder(view);
        } else if (viewType == 44) {
            SpecialSubjectLayout layout = new SpecialSubjectLayout();
            View view = layout.createItemLayout(parent.getContext());
            viewHolder = new ContentViewHolder(view);
        }

        return viewHolder;
    }

    public void bindItemViewHolder(final BaseViewHolder viewHolder, int position) {
        // All three binders run, but each checks the holder's class, so only the matching one
        // acts.
        RequestManager loader = Glide.with(context);
        bindContentHolder(viewHolder, position, loader);
        bindHeadHolder(viewHolder, loader);
        bindFootHolder(viewHolder);
    }

    private void bindFootHolder(BaseViewHolder viewHolder) {
        if (viewHolder instanceof FootViewHolder) {
            FootViewHolder holder = (FootViewHolder) viewHolder;
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.getRootView().getLayoutParams();
            params.setFullSpan(true);

            // The footer root is itself a RecyclerView, and each bind gives it a new adapter
            // holding recommendDetails.
            RecyclerView recyclerView = (RecyclerView) holder.getRootView();
            BottomMoreRecommendAdapter adapter = new BottomMoreRecommendAdapter(recommendDetails);
            adapter.setListener(moreRecommendListener);
            recyclerView.setAdapter(adapter);
        }
    }

    private void bindHeadHolder(BaseViewHolder viewHolder, RequestManager loader) {
        if (viewHolder instanceof HeadViewHolder) {
            HeadViewHolder holder = (HeadViewHolder) viewHolder;
            ImageView loading = holder.findImageView(R.id.ssp_iv_cover_load);
            ImageView cover = holder.findImageView(R.id.ssp_iv_cover);
            TextView title = holder.findTextView(R.id.ssp_tv_title);
            TextView intro = holder.findTextView(R.id.ssp_tv_intro);

            title.setText(detail.getTitle());
            intro.setText(detail.getContent());

            // The header cover skips the memory cache, keeps only the transformed result on disk
            // and loads at high priority; the target hides the loading view once the image
            // arrives.
            loader
                    .load(detail.getCoverUrl())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .animate(R.anim.ssp_share_layout_alpha_enter)
                    .priority(Priority.HIGH)
                    .into(new SpecialSubjectCoverTarget(cover, loading));

            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.getRootView().getLayoutParams();
            params.setFullSpan(true);
        }
    }

    private void bindContentHolder(BaseViewHolder viewHolder, int position, RequestManager loader) {
        if (viewHolder instanceof ContentViewHolder) {
            ImageView photo = viewHolder.findImageView(R.id.iv_cover_ssp);
            ImageView state = viewHolder.findImageView(R.id.iv_state_ssp);
            ImageView video = viewHolder.findImageView(R.id.iv_video_flag);

            // Position 1 maps to template 0, since the header takes position 0.
            TemplatePreview preview = templatePreviews.get(position - headerCount);
            String type = preview.getRestype();

            int width, height;
            // 默认 322 * 322，竖版或锁屏 322 * 573，全屏锁屏 322 * 644
            if (preview.isVertical() || (!TextUtils.isEmpty(type) && "锁屏".equals(type))) {
                if (!TextUtils.isEmpty(type) && "锁屏".equals(type) && FullScreenJudgeAssist.isFullScreen()) {
                    width = Utils.scaleSize(322);
                    height = Utils.scaleSize(644);
                } else {
                    width = Utils.scaleSize(322);
                    height = Utils.scaleSize(573);
                }
            } else {
                width = Utils.scaleSize(322);
                height = Utils.scaleSize(322);
            }

            // Only the existing params' fields are changed and setLayoutParams is not called, so
            // the new size takes effect at the view's next layout pass.
            ViewGroup.LayoutParams params = photo.getLayoutParams();
            params.width = width;
            params.height = height;

            String url = preview.getThumb_80();
            String loadUrl = (url.startsWith("http://") || url.startsWith("https://") || url.contains(FileUtils.getStoragePath())) ? "" : "file:///android_asset/";
            loader
                    .load(loadUrl + url)
                    .placeholder(new ColorDrawable(0xffab9b9e))
                    .animate(R.anim.ssp_share_layout_alpha_enter)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(photo);

            // 更新下载状态
            updateDownloadState(position - headerCount, state, video, preview);

            // The tag holds the template index (not the adapter position) for onClick.
            View root = viewHolder.itemView;
            root.setTag(position - headerCount);
            root.setOnClickListener(this);
        }
    }

    private void updateDownloadState(int position, ImageView download, ImageView flag, TemplatePreview preview) {
        // SparseIntArray.get returns 0 for a missing index, and 0 matches no branch, so the icon
        // is left as the recycled view had it.
        int state = templateDownloadStates.get(position);
        if (state == 111) {
            //当前itemView已经更新成准备就绪状态
            if (download.getVisibility() == View.VISIBLE) {
                download.setVisibility(View.INVISIBLE);
            }
        } else if (state == 222) {
            //当前itemView需要刷新成准备就绪状态
            resetDownloadIcon(download);
            // State 222 shows the success icon once and becomes 111, so later binds of the same
            // row just hide the icon.
            download.setImageResource(R.drawable.ic_download_success);

            templateDownloadStates.removeAt(position);
            templateDownloadStates.put(position, 111);
        } else if (state == 444) {
            //当前未下载的itemView
            resetDownloadIcon(download);
            download.setImageResource(R.drawable.ic_download);
        } else if (state == 333) {
            //当前正在下载的itemView
            resetDownloadIcon(download);
            download.setImageResource(R.drawable.ic_downloading);
            // resetDownloadIcon ran first, so a recycled view never keeps a spinner from its
            // previous row.
            download.startAnimation(AnimationUtils.loadAnimation(context, R.anim.cloudalbum_rotating));
        } else if (state == 555) {
            resetDownloadIcon(download);
            download.setImageResource(R.drawable.ic_download);
        }

        int resType = preview.getTheme();
        // The flag view is visible only for theme 11 and hidden for any other theme.
        if (resType == 11) {
            if (flag.getVisibility() == View.INVISIBLE) {
                flag.setVisibility(View.VISIBLE);
            }
        } else {
            if (flag.getVisibility() == View.VISIBLE) {
                flag.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void resetDownloadIcon(ImageView download) {
        Animation anim = download.getAnimation();
        // Stops any running animation and makes the icon visible, so each state branch starts from
        // a plain visible icon.
        if (anim != null && anim.hasStarted()) {
            download.clearAnimation();
        }
        if (download.getVisibility() == View.INVISIBLE) {
            download.setVisibility(View.VISIBLE);
        }
    }

    public void startAllDownloads() {
        // Any unlock way other than "unlock" leads to the unlock prompt, which isRapidClick
        // debounces.
        if (!"unlock".equals(SspConstant.currentUnlockWay)) {
            requestUnlock();
        } else {
            // Needs a listener and no one-key download already running; if every template is
            // already downloaded, nothing starts and the flag stays false.
            if (!oneKeyDownloading && oneKeyDownloadListener != null) {
                //所有模版都已下载时不处理
                if (InspectionAssist.areTemplatesDownloaded(templatePreviews, templateDownloadStates)) {
                    return;
                }
                oneKeyDownloading = true;
                oneKeyDownloadListener.onDownloadStart();
                // Each index with state 444 or 555 becomes 333 (spinner), its row is refreshed and
                // its download is queued.
                for (int i = 0; i < templateDownloadStates.size(); i++) {
                    int key = templateDownloadStates.get(i);
                    if (key == 444 || key == 555) {
                        templateDownloadStates.removeAt(i);
                        templateDownloadStates.put(i, 333);
                        notifyItemChanged(i + headerCount);
                        startDownload(templatePreviews.get(i));
                    }
                }
            }
        }
    }

    private void startDownload(TemplatePreview preview) {
        String path = preview.getStyleJsonPath();
        // The save path is the style JSON path with any trailing separator removed.
        path = FilePathReviser.trimTrailingSeparator(path);
        DownloadUnzipService.addTaskToQueue2(MainActivity.instance, new Task(preview.getUrl()).setSavePath(path));
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            int key = (Integer) tag;
            TemplatePreview preview = templatePreviews.get(key);
            // The tag has already been read and the preview fetched before this check, but nothing
            // changes while the one-key download runs.
            if (oneKeyDownloading) {
                //一键下载中，模版item点击无效果
                return;
            }
            // These two unlock ways always show the unlock prompt instead of acting on the item.
            if ("better_comment_lock".equals(SspConstant.currentUnlockWay) || "weixin_friend_lock".equals(SspConstant.currentUnlockWay)) {
                requestUnlock();
                return;
            }
            int state = templateDownloadStates.get(key);
            // 当前点击的item状态是“已下载”
            if (state == 111 || state == 222) {
                // templateItemListener must be set before a downloaded item is clicked.
                templateItemListener.onTemplateClick(preview);
                return;
            }

            // Only state 555 starts a single download from a click; other states, 444 and 333
            // included, do nothing here.
            if (state == 555) {
                templateDownloadStates.removeAt(key);
                templateDownloadStates.put(key, 333);
                notifyItemChanged(key + headerCount);
                startDownload(preview);
            }
        }
    }

    private void requestUnlock() {
        if (isRapidClick()) {
            return;
        }
        MainActivity.instance.showSpecialSubjectUnlock(detail, detail.getUnlockValue());
    }

    private boolean isRapidClick() {
        boolean rapid = false;
        long currentTimeMillis = System.currentTimeMillis();
        // A call within 1000 ms of the previous call counts as rapid. The time is stored on every
        // call, so calls at 0, 800 and 1900 ms are allowed, blocked and then allowed again (1100
        // ms gap).
        if ((currentTimeMillis - lastClickTime) <= 1000) {
            rapid = true;
        }
        lastClickTime = currentTimeMillis;
        return rapid;
    }

    public void release() {
        // The receiver is unregistered through the adapter's context, and nulling the field makes
        // a second release skip it.
        if (poloadReceiver != null) {
            context.unregisterReceiver(poloadReceiver);
            poloadReceiver = null;
        }
        if (unlockType != null) {
            unlockType = null;
        }
        if (oneKeyDownloadListener != null) {
            oneKeyDownloadListener = null;
        }
        if (templatePreviews != null) {
            // Clearing mutates the same list and array the detail may still hold.
            templatePreviews.clear();
            templatePreviews = null;
        }
        if (templateDownloadStates != null) {
            templateDownloadStates.clear();
            templateDownloadStates = null;
        }
        if (detail != null) {
            detail = null;
        }
    }

    public interface TemplateItemListener {
        void onTemplateClick(TemplatePreview preview);
    }

    public interface OneKeyDownloadListener {
        /**
         * 模版开始下载
         */
        void onDownloadStart();

        /**
         * 模版下载结束
         */
        void onDownloadFinish();
    }

    /**
     * Full-width header cover target that also switches off a separate loading indicator.
     */
    private static class SpecialSubjectCoverTarget extends GlideDrawableImageViewTarget {

        private ImageView loadingView;

        SpecialSubjectCoverTarget(ImageView view) {
            super(view);
        }

        SpecialSubjectCoverTarget(ImageView view, ImageView loadingView) {
            this(view);
            this.loadingView = loadingView;
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
            // The loading view is hidden before the image is shown, then its animation is stopped;
            // it must be given through the two-argument constructor before a load finishes.
            loadingView.setVisibility(View.INVISIBLE);
            super.onResourceReady(resource, animation);
            loadingView.clearAnimation();
        }
    }
}
