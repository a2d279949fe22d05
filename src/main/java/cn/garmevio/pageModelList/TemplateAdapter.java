/*
 * Feeds a RecyclerView with template thumbnails, plus one full-size tips row when the list is
 * empty and a shared entrance view for entries whose data is null. setThumbInfos, insertThumb and
 * the remove methods keep thumbInfos and the parallel thumbLabels in step and notify the view;
 * getItemCount reads the label count while view types and binding read thumbInfos. Each
 * ThumbViewHolder shows a download badge derived from its TemplatePreview, starts or resumes a
 * StyleResDownLoad on click, and opens a copy, favourite and delete overlay on long press.
 * Download progress comes back through each holder's downloadCallback, which updates the badges
 * and marks the preview downloaded, and the Callback interface reports when the list becomes
 * empty.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.garmevio.api.jane.req.RelationReq;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder, where
     * THUMB is the default branch.
     */
    private interface ITEM_TYPE{
        int THUMB = 0;
        int REPO_ENTRANCE = 1;
        int TIPS = 2;
    }

    /**
     * Computed once at class load; every thumbnail gets this width, and local images in listType 2
     * are scaled to it.
     */
    private static final int thumbWidth = Utils.scaleSize(333);
    private List<ThumbInfo> thumbInfos = new ArrayList<>();
    /**
     * Parallel to thumbInfos, but only its size is used, by getItemCount, so every change to
     * thumbInfos must add or remove a label at the same index.
     */
    private List<String> thumbLabels;
    private Context context;
    private int styleIndex;
    private int listType;
    private MaterialEntranceItemView entranceItemView;
    private ThumbItemView.Listener thumbListener;
    private int tipsType;

    /**
     * Shared by all holders of this adapter, so a long press on one thumbnail can hide the overlay
     * still open on another.
     */
    private ThumbViewHolder lastLongPressedHolder;

    /**
     * entranceItemView is a single view reused for every entrance row; listType and styleIndex
     * stay fixed for the adapter's life.
     */
    public TemplateAdapter(Context context, int listType, int styleIndex, MaterialEntranceItemView item, ThumbItemView.Listener listener) {
        this.context = context;
        this.listType = listType;
        this.styleIndex = styleIndex;
        this.entranceItemView = item;
        this.thumbListener = listener;
        this.thumbInfos = new ArrayList<>();
        this.thumbLabels = new ArrayList<>();
    }

    public void setTipsType(int type){
        this.tipsType = type;
    }

    /**
     * Replaces both lists wholesale. One label per info (" 0", " 1", ...) is generated just to
     * keep the counts equal; a null or empty list leaves both lists empty.
     */
    public synchronized void setThumbInfos(List<ThumbInfo> infos) {
        thumbLabels.clear();
        thumbInfos.clear();
        if(infos != null) {
            for (int i = 0; i < infos.size(); i++){
                thumbLabels.add(" " + i);
            }

            thumbInfos.addAll(infos);
        }

        // When nothing is left and a callback is set, onEmpty is called instead of
        // notifyDataSetChanged; without a callback the view is refreshed and getItemCount's
        // fallback shows a single tips row.
        if(thumbLabels.size() == 0 && callback != null) {

            callback.onEmpty();

        }
        else {

            this.notifyDataSetChanged();

        }
    }

    /**
     * Returns the adapter's own list; changing it directly leaves thumbLabels and the RecyclerView
     * out of step.
     */
    public List<ThumbInfo> getThumbInfos() {
        return this.thumbInfos;
    }

    /**
     * List.add throws IndexOutOfBoundsException unless 0 <= index <= size. The label text is
     * irrelevant; only the count matters.
     */
    public synchronized void insertThumb(int index, ThumbInfo info) {
        this.thumbInfos.add(index, info);
        this.thumbLabels.add(index, "" + index);
        this.notifyItemInserted(index);
    }

    public synchronized void removeThumbAt(int index){
        // Out-of-range indexes, including the -1 that removeThumb passes for an unknown info, are
        // ignored.
        if(index >= 0 && index < thumbInfos.size() && index < thumbLabels.size()){
            this.thumbInfos.remove(index);
            this.thumbLabels.remove(index);
            this.notifyItemRemoved(index);

            // onEmpty fires only once the last item has just been removed.
            if(thumbLabels.size() == 0 && callback != null) {

                callback.onEmpty();

            }
        }
    }
    public synchronized void removeThumb(ThumbInfo info){
        // indexOf matches by equals and finds only the first occurrence.
        int index = this.thumbInfos.indexOf(info);
        removeThumbAt(index);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list yields the single TIPS row that getItemCount's minimum of 1 reserves, so
        // position is not read then. A ThumbInfo with null data marks the entrance slot.
        if(thumbInfos == null || thumbInfos.size() == 0){
            return ITEM_TYPE.TIPS;
        }
        else if(thumbInfos.get(position).data == null) {
            return ITEM_TYPE.REPO_ENTRANCE;
        }
        else {
            return ITEM_TYPE.THUMB;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TYPE.REPO_ENTRANCE:
                // Every entrance holder wraps the same entranceItemView from the constructor; with
                // no entrance view this returns null.
                viewHolder = entranceItemView == null ? null : new MaterialRepoEntranceHolder(entranceItemView);
                break;

            case ITEM_TYPE.TIPS:
                // The tips text is set here only, from listType, tipsType and styleIndex, so
                // setTipsType affects tips rows created after the call.
                TipsItemView itemView = new TipsItemView(context);
                itemView.setTips(listType, tipsType, styleIndex);
                viewHolder = new TipsViewHolder(itemView);
                break;

            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_template, parent, false);
                // Each thumb holder receives the adapter's listType and listener; the holder uses
                // listType to choose badges and click behaviour.
                viewHolder = new ThumbViewHolder(view, listType, thumbListener);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ThumbViewHolder){
            ThumbInfo info = thumbInfos.get(position);
            bindThumb((ThumbViewHolder) holder, info);
        }
        else if(holder instanceof MaterialRepoEntranceHolder){
            // Entrance and tips rows are stretched to full width, and tips to full height as well,
            // so the single empty-state row fills the list.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((MaterialRepoEntranceHolder) holder).itemView.getLayoutParams();
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            ((MaterialRepoEntranceHolder) holder).itemView.setLayoutParams(layoutParams);
        }
        else if(holder instanceof TipsViewHolder){
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((TipsViewHolder) holder).itemView.getLayoutParams();
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
            ((TipsViewHolder) holder).itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        // Never returns 0: an empty or null label list still reports one item, the tips row.
        return thumbLabels == null || thumbLabels.size() == 0 ? 1 : thumbLabels.size();
    }

    private void bindThumb(ThumbViewHolder holder, ThumbInfo info){
        // Skipped only when data is null and listType is 0; otherwise holder.bind still runs,
        // though without a preview it returns at once.
        if(info.data != null || listType != 0) {
            String thumbUrl = null;
            TemplatePreview templatePreview = null;
            // The thumbnail URL comes from the TemplatePreview directly, or for a StyleBean from
            // its thumbs map keyed by styleIndex as a string (styleIndex 2 looks up "2") appended
            // to the style JSON path, falling back to thumb_120.
            if(info.data instanceof TemplatePreview) {
                templatePreview = (TemplatePreview) info.data;
                thumbUrl = templatePreview.getThumb_120();
            }
            else if(info.data instanceof StyleBean) {
                StyleBean sb = (StyleBean) info.data;
                templatePreview = sb.templatePreview;
                if(templatePreview != null && sb.thumbs != null && sb.thumbs.get("" + styleIndex) != null) {
                    thumbUrl = templatePreview.getStyleJsonPath() + sb.thumbs.get("" + styleIndex);
                }
                else if(templatePreview != null) {
                    thumbUrl = templatePreview.getThumb_120();
                }
            }

            holder.bind(tipsType, info, templatePreview);

            // Starts as the preview's own height, or 0 with no preview; only local files in
            // listType 2 recompute it below.
            int height = templatePreview != null ? templatePreview.getHeight() : 0;

            //模板
            if(thumbUrl != null) {
                // thumbUrl is only set when templatePreview is non-null, so the debug block below
                // can dereference it.
                FrescoLoader.Scheme scheme = null;
                // Both http and https URLs load through the HTTP scheme; a path starting with the
                // file separator is a local file; anything else is treated as an asset.
                if(FrescoLoader.Scheme.HTTP.belongsTo(thumbUrl) || FrescoLoader.Scheme.HTTPS.belongsTo(thumbUrl)) {
                    scheme = FrescoLoader.Scheme.HTTP;
                }
                else if(thumbUrl.startsWith(File.separator)) {
                    scheme = FrescoLoader.Scheme.FILE;
                    if(listType == 2) {
                        // inJustDecodeBounds reads only the image size without allocating pixels.
                        // The height keeps the file's aspect ratio at thumbWidth: a 666x1000 file
                        // with thumbWidth 333 gives ratio 0.5 and height 500.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(thumbUrl, options);
                        float ratio = thumbWidth / (float) options.outWidth;
                        height = (int) (options.outHeight * ratio);
                    }
                }
                else {
                    scheme = FrescoLoader.Scheme.ASSETS;
                }

                // The existing params object is edited in place before loading; width is always
                // thumbWidth, height as derived above.
                ViewGroup.LayoutParams params = holder.mDraweeView.getLayoutParams();
                params.height = height;
                params.width = thumbWidth;

                FrescoConfig.load(holder.mDraweeView, scheme, thumbUrl, true);

                //调试信息
                if(Configure.isDebugMode()) {
                    // Debug builds write identifying fields into the text view; info values
                    // starting with "http" are masked as "http:xxx".
                    String idle = String.format(Locale.getDefault(), "preview_id = %s\ntype = %d\norder = %d", templatePreview.getFile_tracking_id(), templatePreview.getType(), templatePreview.getOrder());
                    ResArr resArr = TemplatePreviewHelper.getFirstResArr(templatePreview);
                    if(resArr != null) {
                        String info1 = resArr.getInfo();
                        if(info1 != null) {
                            idle += "\ninfo = " + (info1.startsWith("http") ? "http:xxx" : info1);
                        }
                    }
                    holder.mTextView.setText(idle);
                }
            }
        }
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.container)
        RelativeLayout mContainer;
        @BindView(R.id.image)
        SimpleDraweeView mDraweeView;
        @BindView(R.id.text)
        TextView mTextView;
        @BindView(R.id.down_tip)
        ImageView mRightTopImageView;
        @BindView(R.id.down_loader)
        ImageView mRightBottomImageView;
        @BindView(R.id.copy_delelte_btns_layout)
        RelativeLayout mFnRelativeLayout;
        @BindView(R.id.template_list_copy_btn)
        ImageView mFnImageView;
        @BindView(R.id.template_list_delete_btn)
        ImageView mDeleteImageView;

        /**
         * Copied from the adapter: 0 and 1 choose different badge layouts, 2 enables a template
         * refresh on click, and 1 disables the long-press overlay.
         */
        int listType;
        /**
         * Passed to PreviewCategoryMapper.getCategory in OnLongClick.
         */
        private int position = 0;
        /**
         * Bound to the main looper so the unlock debounce reset runs on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private ThumbItemView.Listener listener;

        public ThumbViewHolder(View itemView, int type, ThumbItemView.Listener listener) {
            super(itemView);
            // Must run before mDraweeView is used, since it fills the @BindView fields.
            ButterKnife.bind(this, itemView);
            listType = type;
            this.listener = listener;

            //DraweeHierarchy
            mDraweeView.setHierarchy(FrescoConfig.createHierarchy(itemView.getContext().getResources()));
        }

        /**
         * Set by bind and read by the click handlers and downloadCallback; onClick may swap
         * preview for a fresh copy.
         */
        private ThumbInfo thumbInfo;
        private TemplatePreview preview;
        public void bind(int pos, ThumbInfo info, TemplatePreview preview) {
            // Without both an info and a preview the holder keeps the fields and badges from its
            // previous bind.
            if(info == null || preview == null) {
                return;
            }

            this.position = pos;
            this.thumbInfo = info;
            this.preview = preview;
            // Records this holder's preview so downloadCallback's success and failure handlers can
            // find the holder that shows a given preview.
            holderPreviewMap.put(this, this.preview);

            // A recycled holder may still show the long-press overlay, so it is hidden and its
            // snapshot background dropped.
            if (this.mFnRelativeLayout.getVisibility() == View.VISIBLE) {
                ViewCompat.setBackground(this.mFnRelativeLayout, null);
                this.mFnRelativeLayout.setVisibility(View.GONE);
            }

            //重置右下角状态
            mRightBottomImageView.clearAnimation();
            // Badges are reset first, so each branch below only turns on what it needs, and a
            // rebound holder stops any leftover spinner.
            mRightBottomImageView.setAnimation(null);
            mRightBottomImageView.setImageDrawable(null);
            mRightBottomImageView.setVisibility(View.GONE);

            mRightTopImageView.setVisibility(View.INVISIBLE);

            // Not downloaded: a badge appears only when the first ResArr names a zip via
            // infoBackup. A running download shows the spinner; otherwise listType 0 shows a lock
            // or download badge at the bottom right and listType 1 a material download badge at
            // the top right.
            if (!this.preview.getDownedSuccess()) {
                //未下载过
                ResArr resArr = TemplatePreviewHelper.getFirstResArr(this.preview);
                String zipFileName = null;
                if (resArr != null) {
                    zipFileName = resArr.getInfoBackup();
                }
                if (!TextUtils.isEmpty(zipFileName)) {
                    if (this.preview.styleResDownload != null) {
                        showLoading();
                    } else {
                        if (listType == 0) {
                            mRightTopImageView.setVisibility(View.GONE);
                            mRightBottomImageView.clearAnimation();
                            if (TemplatePreviewHelper.isLockedPreview(this.preview)) {
                                mRightBottomImageView.setImageResource(R.drawable.downloader_lock);
                            } else {
                                mRightBottomImageView.setImageResource(R.drawable.downloader_yindao);
                            }
                            mRightBottomImageView.setVisibility(View.VISIBLE);
                        } else if (listType == 1) {
                            mRightTopImageView.setImageResource(R.drawable.downloader_yindao_material);
                            mRightTopImageView.setVisibility(View.VISIBLE);
                            mRightBottomImageView.clearAnimation();
                            mRightBottomImageView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                //已下载过
                mRightBottomImageView.clearAnimation();
                mRightBottomImageView.setVisibility(View.GONE);
                //设置右上角
                mRightTopImageView.setVisibility(View.GONE);
                // Downloaded items stay unbadged unless flagged as new: listType 1 then shows the
                // success icon at the bottom, listType 0 the new-success icon at the top.
                if (this.preview.getIsNewMustTip()) {
                    if (listType == 1) {
                        mRightTopImageView.setVisibility(View.GONE);
                        //底部显示
                        mRightBottomImageView.setVisibility(View.VISIBLE);
                        mRightBottomImageView.setImageResource(R.drawable.materail_downed_success);
                    } else if (listType == 0) {
                        //顶部显示
                        mRightTopImageView.setVisibility(View.VISIBLE);
                        mRightBottomImageView.setImageBitmap(null);
                        mRightBottomImageView.setVisibility(View.GONE);
                        mRightTopImageView.setImageResource(R.drawable.materail_downed_success_new);
                    }
                }
            }
        }

        /**
         * Used when a download is already running at bind time; downloadCallback.onStart starts
         * the same spinner itself.
         */
        void showLoading() {
            //设置右上角
            mRightTopImageView.setVisibility(View.GONE);
            //底部显示
            mRightBottomImageView.setVisibility(View.VISIBLE);
            mRightBottomImageView.setImageResource(R.drawable.loading_image);
            // Spins the loading image about its own centre (pivot 0.5, 0.5 relative to itself),
            // one turn per 800 ms, repeating until clearAnimation.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            mRightBottomImageView.startAnimation(rotateAnimation);
        }

        /**
         * With isDownload true and no running download it checks the network, then creates a
         * StyleResDownLoad wired to this holder's downloadCallback and stores it on the preview,
         * which bind checks to show the spinner. With isDownload false it re-points a running
         * download at this holder's callback. Other combinations do nothing.
         */
        public void toggleDownload(TemplatePreview templatePreview, boolean isDownload) {
            if (templatePreview != null) {
                StyleResDownLoad styleResDownLoad = templatePreview.styleResDownload;
                if (isDownload && styleResDownLoad == null) {
                    // Offline, it shows a toast and leaves styleResDownload null, so a later click
                    // can retry.
                    if (NetWorkUtils.isNetworkAvailable(MainActivity.instance) == false) {
                        Toast.makeText(MainActivity.instance, "无网络连接, 无法下载！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    templatePreview.styleResDownload = new StyleResDownLoad(MainActivity.instance, templatePreview, downloadCallback);
                } else if (!isDownload && styleResDownLoad != null) {
                    styleResDownLoad.setCallback(downloadCallback);
                }
            }
        }

        @OnClick({R.id.image, R.id.template_list_copy_btn, R.id.template_list_delete_btn})
        public void onClick(View v) {
            // An open long-press overlay takes priority: any click on this holder while it is
            // visible acts on the overlay buttons and then closes it, so an image click does not
            // also start a download or open the template.
            if(selectedHolder != null && selectedHolder.mFnRelativeLayout.getVisibility() == View.VISIBLE){
                // Delete hides the overlay and reports via onThumbClick; the other button is copy
                // for drafts and favourite otherwise, reported through onTemplateClick or
                // onTemplateLongClick.
                if(listener != null && preview != null) {
                    //删除或者收藏
                    if(v == selectedHolder.mDeleteImageView && thumbInfo != null){
                        mFnRelativeLayout.setVisibility(View.GONE);
                        mFnImageView.setVisibility(View.GONE);
                        mDeleteImageView.setVisibility(View.GONE);
                        listener.onThumbClick(preview, thumbInfo);
                    }
                    else if(v == selectedHolder.mFnImageView){
                        if(preview.draft != null){
                            //草稿的“复制”按钮
                            listener.onTemplateClick(preview);
                        }
                        else{
                            //“收藏”按钮
                            listener.onTemplateLongClick(preview);
                        }
                    }
                }
                /* 长按之后的操作按钮点击处理 end */
                ViewCompat.setBackground(selectedHolder.mFnRelativeLayout, null);
                selectedHolder.mFnRelativeLayout.setVisibility(View.GONE);
                selectedHolder = null;
            }else if (v == this.mDraweeView || v == this.mContainer || v == this.mRightBottomImageView) {
                if (this.preview != null) {
                    // In listType 2 an undownloaded preview is replaced by TemplateManager's copy
                    // with the same id, keeping the draft, so the download state checked below
                    // comes from that copy.
                    if (listType == 2 && !this.preview.getDownedSuccess()) {
                        TemplatePreview preview = TemplateManager.getTemplateById(this.preview.getFile_tracking_id());
                        if (preview != null) {
                            preview.draft = this.preview.draft;
                            this.preview = preview;
                        }
                    }
                    reportTrackingUrl();
                    // Undownloaded previews open the unlock page when locked, otherwise start a
                    // download; downloaded ones are opened through onStyleClick with no StyleBean.
                    if (this.preview.getDownedSuccess() == false) {
                        if (TemplatePreviewHelper.isLockedPreview(this.preview)) {
                            //显示解锁页
                            showUnlockShare();
                        } else {
                            toggleDownload(this.preview, true);
                            TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_下载素材, context);
                        }
                    } else {
                        TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_使用素材, context);
                        if (listener != null) {
                            listener.onStyleClick(this.preview, (StyleBean) null);
                        }
                    }

                }
            }
        }

        @OnLongClick(R.id.image)
        public boolean OnLongClick(View v) {
            // A long press while an overlay is open closes it; pressing the same image again only
            // closes it and returns false, leaving the press unconsumed.
            if(selectedHolder != null && selectedHolder.mFnRelativeLayout.getVisibility() == View.VISIBLE){
                ViewCompat.setBackground(selectedHolder.mFnRelativeLayout, null);
                selectedHolder.mFnRelativeLayout.setVisibility(View.GONE);
                if(selectedHolder.mDraweeView == v){
                    selectedHolder = null;
                    return false;
                }
            }

            TemplateStatisticsHelper.trackTemplatePreview(context, preview, "长按模板");
            // The overlay is offered only for the image or container and never in listType 1.
            if ((this.mContainer == v || this.mDraweeView == v) && listType != 1) {
                //长按操作，删除，收藏操作
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_长按素材, context);
                if (this.preview != null) {
                    // The template whose id equals TemplateManager.lastTemplateId gets no overlay
                    // unless its category is 7 or listType is 2; returning true still consumes the
                    // press.
                    if (this.preview.getFile_tracking_id().equals(TemplateManager.lastTemplateId) && PreviewCategoryMapper.getCategory(this.position) != 7 && listType != 2) {
                        return true;
                    }
                    //未下载或类型为-2的模板不显示长按弹层
                    if (this.preview.getDownedSuccess() && this.preview.getType() != -2) {
                        //视频长按统计
                        reportLongPressStats();
                        // The drawing cache is copied with createBitmap before being disabled,
                        // because disabling releases the cached bitmap; the copy goes through
                        // filter.apply and becomes the overlay background, sized to the image.
                        this.mDraweeView.setDrawingCacheEnabled(true);
                        Bitmap bmp = Bitmap.createBitmap(this.mDraweeView.getDrawingCache());
                        this.mDraweeView.setDrawingCacheEnabled(false);
                        bmp = filter.apply(bmp,0);
                        mFnRelativeLayout.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = mFnRelativeLayout.getLayoutParams();
                        layoutParams.width = this.mDraweeView.getWidth();
                        layoutParams.height = this.mDraweeView.getHeight();
                        ViewCompat.setBackground(mFnRelativeLayout, new BitmapDrawable(bmp));
                        // selectedHolder is per holder and only ever set to this;
                        // lastLongPressedHolder is the adapter-wide record used to hide another
                        // holder's overlay.
                        selectedHolder = this;
                        if(lastLongPressedHolder == null){
                            lastLongPressedHolder = this;
                        }
                        else if(lastLongPressedHolder != selectedHolder){
                            lastLongPressedHolder.mFnRelativeLayout.setVisibility(View.GONE);
                            lastLongPressedHolder = ThumbViewHolder.this;
                        }
                        // Buttons: a draft gets copy and delete, category 6 gets delete only, and
                        // others get favourite and delete, except theme 11, which hides favourite.
                        if(this.preview.draft != null){
                            this.mFnImageView.setImageResource(R.drawable.template_list_copy_btn);
                            this.mFnRelativeLayout.setVisibility(View.VISIBLE);
                            this.mFnImageView.setVisibility(View.VISIBLE);
                            this.mDeleteImageView.setVisibility(View.VISIBLE);
                        }else if(PreviewCategoryMapper.getCategory(position) == 6){
                            this.mFnRelativeLayout.setVisibility(View.VISIBLE);
                            this.mFnImageView.setVisibility(View.GONE);
                            this.mDeleteImageView.setVisibility(View.VISIBLE);
                        }else{
                            this.mFnRelativeLayout.setVisibility(View.VISIBLE);
                            if(this.preview.getTheme().equals(11)){
                                //视频模板长按不显示收藏按钮
                                this.mFnImageView.setVisibility(View.GONE);
                            }else{
                                this.mFnImageView.setImageResource(R.drawable.template_list_favourite_btn);
                                this.mFnImageView.setVisibility(View.VISIBLE);
                            }
                            this.mDeleteImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // Returns true in every remaining case, even when no overlay opened, so the press is
            // consumed.
            return true;
        }

        /**
         * Owned by this holder; bind only ever puts this holder in it, mapped to its current
         * preview.
         */
        private Map<ThumbViewHolder, TemplatePreview> holderPreviewMap = new HashMap<>();
        /**
         * Shared by toggleDownload and the unlock page. Each handler compares the reported preview
         * with the holder's current one, because the holder may have been rebound to another item
         * while the download ran.
         */
        private StyleResDownLoad.TemplatePreviewCallback downloadCallback = new StyleResDownLoad.TemplatePreviewCallback() {
            @Override
            public void onStart(TemplatePreview preview) {
                // Shows the spinner only if the holder still displays the preview being
                // downloaded.
                if(preview == ThumbViewHolder.this.preview) {
                    //设置右上角
                    mRightTopImageView.setVisibility(View.GONE);
                    //底部显示
                    mRightBottomImageView.setVisibility(View.VISIBLE);
                    mRightBottomImageView.setImageResource(R.drawable.loading_image);
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(800);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    mRightBottomImageView.startAnimation(rotateAnimation);
                }
            }

            @Override
            public void onSuccess(TemplatePreview preview) {
                // A preview that is no longer this holder's is still marked downloaded and
                // detached from its download, so its next bind shows the downloaded state.
                if(preview != null && preview != ThumbViewHolder.this.preview) {
                    preview.setDownedSuccess(true);
                    if(preview.styleResDownload != null) {
                        preview.styleResDownload.setCallback((StyleResDownLoad.Callback) null);
                        preview.styleResDownload = null;
                    }
                }
                // Finds the first holder mapped to this exact preview (identity, not equals) and
                // swaps its spinner for the finished badge.
                for(Map.Entry<ThumbViewHolder, TemplatePreview> entry : holderPreviewMap.entrySet()){
                    ThumbViewHolder key = entry.getKey();
                    TemplatePreview value = entry.getValue();
                    if(value == preview) {
                        key.mRightBottomImageView.clearAnimation();
                        key.mRightBottomImageView.setAnimation(null);
                        key.mRightBottomImageView.setImageDrawable(null);
                        key.mRightBottomImageView.setVisibility(View.INVISIBLE);
                        key.mRightTopImageView.setVisibility(View.GONE);
                        if (ThumbViewHolder.this.preview != null) {
                            ThumbViewHolder.this.preview.setDownedSuccess(true);
                            if(key.listType == 1) {
                                key.mRightTopImageView.setVisibility(View.GONE);
                                key.mRightBottomImageView.clearAnimation();
                                key.mRightBottomImageView.setVisibility(View.GONE);
                                key.mRightBottomImageView.setImageResource(R.drawable.materail_downed_success);
                                key.mRightBottomImageView.setVisibility(View.VISIBLE);
                                //当前分类需要刷新
                                if (ThumbViewHolder.this.preview.getTheme() == TemplateListPage.currentCategory) {
                                    TemplateListPage.needRefresh = true;
                                }
                                //使用新素材积分收益
                                UserIntegralManager.getInstance(MainActivity.instance).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", ThumbViewHolder.this.preview.getFile_tracking_id());
                                //下载资源的提交
                                if (Configure.isLoggedIn()) {
                                    UserInfo userInfo = UserInfoManager.getUserInfo();
                                    RelationReq.addRelation(userInfo.mUserId, userInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, ThumbViewHolder.this.preview.getFile_tracking_id(), null);
                                }
                            } else if(key.listType == 0) {
                                // listType 0 re-anchors the top badge to the top-right corner at
                                // wrap_content size before showing the new-success icon.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) key.mRightTopImageView.getLayoutParams();
                                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                key.mRightTopImageView.setLayoutParams(params);
                                key.mRightTopImageView.setImageResource(R.drawable.materail_downed_success_new);
                                key.mRightTopImageView.setVisibility(View.VISIBLE);
                                key.mRightBottomImageView.setVisibility(View.INVISIBLE);
                                //使用新素材积分收益
                                UserIntegralManager.getInstance(MainActivity.instance).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", ThumbViewHolder.this.preview.getFile_tracking_id());
                                //下载资源的提交
                                if (Configure.isLoggedIn()) {
                                    UserInfo userInfo = UserInfoManager.getUserInfo();
                                    RelationReq.addRelation(userInfo.mUserId, userInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, ThumbViewHolder.this.preview.getFile_tracking_id(), null);
                                }
                            }

                            // Clearing styleResDownload is what bind and toggleDownload read as no
                            // download running.
                            if (ThumbViewHolder.this.preview.styleResDownload != null) {
                                ThumbViewHolder.this.preview.styleResDownload.setCallback((StyleResDownLoad.Callback) null);
                                ThumbViewHolder.this.preview.styleResDownload = null;
                            }
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFailure(TemplatePreview preview) {
                // On failure the holder's current preview is reset to undownloaded and detached
                // from its download, so clicking again starts a new one.
                Toast.makeText(MainActivity.instance, "下载失败!", Toast.LENGTH_SHORT).show();
                if(ThumbViewHolder.this.preview != null) {
                    ThumbViewHolder.this.preview.setDownedSuccess(false);
                    if(ThumbViewHolder.this.preview.styleResDownload != null) {
                        ThumbViewHolder.this.preview.styleResDownload.setCallback((StyleResDownLoad.Callback) null);
                        ThumbViewHolder.this.preview.styleResDownload = null;
                    }
                }
                //只检查第一项
                for(Map.Entry<ThumbViewHolder, TemplatePreview> entry : holderPreviewMap.entrySet()){
                    ThumbViewHolder key = entry.getKey();
                    TemplatePreview value = entry.getValue();
                    if(value == ThumbViewHolder.this.preview) {
                        // Restores the idle download badges: a top-right material badge for
                        // listType 1, or a bottom-right lock or download badge for listType 0.
                        if(key.listType == 1) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) key.mRightTopImageView.getLayoutParams();
                            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            key.mRightTopImageView.setImageResource(R.drawable.downloader_yindao_material);
                            key.mRightTopImageView.setVisibility(View.VISIBLE);
                            key.mRightBottomImageView.clearAnimation();
                            key.mRightBottomImageView.setVisibility(View.GONE);
                        } else if(key.listType == 0) {
                            key.mRightTopImageView.setVisibility(View.GONE);
                            key.mRightBottomImageView.clearAnimation();
                            if (TemplatePreviewHelper.isLockedPreview(ThumbViewHolder.this.preview)) {
                                key.mRightBottomImageView.setImageResource(R.drawable.downloader_lock);
                            } else {
                                key.mRightBottomImageView.setImageResource(R.drawable.downloader_yindao);
                            }
                            key.mRightBottomImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }
        };

        private void reportLongPressStats(){
            // Records only long presses on theme 11 previews.
            if(this.preview != null && this.preview.getTheme().equals(11)){
                TongJi.record("长按视频模板");
            }
        }

        /**
         * Reports the preview's tracking URL on each open or download click, skipped when empty.
         */
        private void reportTrackingUrl(){
            if(this.preview != null){
                String url = this.preview.getTj_url();
                if(!TextUtils.isEmpty(url)){
                    TongJi.reportUrl(url);
                }
            }
        }

        /**
         * Debounce flag: set when the unlock page opens and cleared 3000 ms later by the handler,
         * so repeated taps within 3 s open only one page.
         */
        private boolean unlockShowing = false;
        private ThumbViewHolder selectedHolder;
        private void showUnlockShare() {
            if(!unlockShowing){
                unlockShowing = true;
                // The page receives this holder's downloadCallback along with the preview.
                UnlockSharePage page = new UnlockSharePage(MainActivity.instance, this.preview, null, downloadCallback, null);
                MainActivity.instance.showOverlay(page);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockShowing = false;
                    }
                }, 3000);
            }
        }
    }

    /**
     * Plain wrapper; tips layout is set up in onCreateViewHolder and sized in onBindViewHolder.
     */
    private class TipsViewHolder extends RecyclerView.ViewHolder{

        TipsViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class MaterialRepoEntranceHolder extends RecyclerView.ViewHolder{

        MaterialRepoEntranceHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Resets the shared entrance view, then empties thumbInfos and thumbLabels.
     */
    public void clearAll(){
        clearEntrance();
        if(thumbInfos != null){
            thumbInfos.clear();
        }
        thumbLabels.clear();
    }

    private void clearEntrance(){
        if(entranceItemView != null){
            entranceItemView.release();
        }
    }

    /**
     * Optional; when null, setThumbInfos falls back to notifyDataSetChanged and removeThumbAt only
     * notifies the removal.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Tells the owner the list became empty, either after setThumbInfos or after removing the last
     * item.
     */
    public interface Callback {
        void onEmpty();

    }

}
