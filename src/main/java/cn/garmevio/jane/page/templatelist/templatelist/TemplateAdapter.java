/*
 * Feeds a RecyclerView of template thumbnails, a material entrance row, layout-choice rows and an
 * empty-state tips row. setItems, insertItem and the remove methods keep items and a parallel
 * labels list in step; labels sets the row count, while each row's ThumbInfo picks its view type
 * and binding. Thumbnail rows bind through ThumbViewHolder, which shows download, lock, new and
 * label badges, starts or resumes resource downloads through StyleResDownLoad, and reports taps
 * and long-press panel actions to OnThumbItemViewListener. The adapter-wide lastClickedHolder lets
 * a new long press hide the panel another row opened earlier, and releaseHolder closes it from
 * outside.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.garmevio.api.jane.login.entity.UserInfo;
import cn.garmevio.api.jane.req.RelationReq;
import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.DraftManager;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.image.filter;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.download.StyleResDownLoad;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jane.page.templatelist.ThumbInfo;
import cn.garmevio.jane.pagepuzzle.back.PuzzleBackManager;
import cn.garmevio.jane.toolbox.FrescoLoader;
import cn.garmevio.jane.util.DeviceUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageShare.UnlockSharePage;
import cn.garmevio.statistics.TemplateStatisticsHelper;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.userinfo.UserInfoManager;
import cn.garmevio.userinfo.UserIntegralManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyretro.jane.data.protheus.CategoryHelper;
import com.cyretro.jane.data.protheus.PreviewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A common adapter for thumb info
 */
public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives selection, long-press and update events from every thumbnail row and from layout
     * rows.
     */
    private OnThumbItemViewListener thumbListener;
    /**
     * A single entrance view shared by every ENTRANCE row; it becomes the item view itself, and
     * clear releases it.
     */
    private MaterialEntranceItemView entranceView;
    /**
     * Backing data; a row's position indexes this list directly in getItemViewType and
     * onBindViewHolder.
     */
    private List<ThumbInfo> items = new ArrayList<>();
    /**
     * Parallel list with one placeholder string per item; only its size is read, by getItemCount.
     */
    private List<String> labels;
    private Context context;
    /**
     * Called instead of notifyDataSetChanged when setItems leaves the list empty, and after
     * removeItem takes away the last entry.
     */
    private Callback emptyCallback;

    /**
     * Holder whose long-press panel was opened most recently across all rows; OnLongClick hides
     * that panel when a different row opens one.
     */
    private ThumbViewHolder lastClickedHolder;

    /**
     * Passed to the tips view and to each thumbnail holder, which maps it through
     * PreviewCategoryMapper to decide which panel buttons appear and when deletion is refused.
     */
    private int category;

    /**
     * Also becomes each ThumbViewHolder's style: 1 and 2 pick different badge placements, and 3
     * measures local thumbnails and refreshes previews on tap.
     */
    private int viewStyle;

    /**
     * Key, as a string, into a StyleBean's thumbs map, choosing which thumbnail a style row shows.
     */
    private int styleIndex;

    /**
     * To identify the item type
     */
    public interface ITEM_TYPE {
        /**
         * Codes returned by getItemViewType; LAYOUT and LAYOUT_RIGHT are also the ThumbInfo.height
         * values that mark layout rows.
         */
        int THUMB = 0;      //An style info
        int ENTRANCE = 1;   //An entrance to repository
        int TIPS = 2;       //when the list is empty
        int LAYOUT = 3;
        int LAYOUT_RIGHT = 4;
    }

    /**
     * Width that bindThumb gives every thumbnail image, and the base for scaling local files in
     * style 3.
     */
    private static final int THUMB_WIDTH = Utils.scaleSize(330);

    /**
     * viewStyle is fixed here for every holder created later, while category and styleIndex can
     * change through their setters and affect rows bound after the change.
     */
    public TemplateAdapter(Context context, int viewStyle, int styleIndex, MaterialEntranceItemView entranceView, OnThumbItemViewListener thumbListener) {
        this.context = context;
        this.viewStyle = viewStyle;
        this.styleIndex = styleIndex;
        this.entranceView = entranceView;
        this.thumbListener = thumbListener;
        items = new ArrayList<>();
        labels = new ArrayList<>();
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    /**
     * Replaces the contents and rebuilds labels with one entry per item; for example three items
     * give labels " 0", " 1", " 2" and a count of 3. A null or empty list with an emptyCallback
     * set calls onEmpty and skips notifyDataSetChanged.
     */
    public synchronized void setItems(List<ThumbInfo> items) {
        labels.clear();
        this.items.clear();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                labels.add(" " + i);
            }
            this.items.addAll(items);
        }
        if (labels.size() == 0 && emptyCallback != null) {
            emptyCallback.onEmpty();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass labels and
     * notifications.
     */
    public List<ThumbInfo> getItems() {
        return items;
    }

    /**
     * Adds the item at the front and a label at index, then redraws every row.
     */
    public synchronized void insertItem(int index, ThumbInfo info) {
        items.add(0, info);
        labels.add(index, "" + index);
        notifyDataSetChanged();
    }

    /**
     * Indexes outside either list are ignored, including -1 from a failed indexOf. Only the
     * removed row is animated out, and onEmpty fires once the last label is gone.
     */
    public synchronized void removeItem(int id) {
        if (id >= 0 && id < items.size() && id < labels.size()) {
            items.remove(id);
            labels.remove(id);
            notifyItemRemoved(id);
            if (labels.size() == 0) {
                if (emptyCallback != null) {
                    emptyCallback.onEmpty();
                }
            }
        }
    }

    /**
     * Finds the row with indexOf, which uses equals; an info that is not present becomes -1 and
     * removeItem ignores it.
     */
    public synchronized void removeInfo(ThumbInfo info) {
        removeItem(items.indexOf(info));
    }

    /**
     * Removes every row whose draft has the same json name as info's draft, or only info itself
     * when info has no draft.
     */
    public synchronized void removeRelated(ThumbInfo info) {
        TemplatePreview preview = (TemplatePreview) info.data;
        if (preview.draft != null) {
            for (int i = 0; i < items.size(); i++) {
                ThumbInfo thumbInfo = items.get(i);
                TemplatePreview thumbPreview = (TemplatePreview) thumbInfo.data;
                String jsonName = thumbPreview.draft.getJsonName();
                if (jsonName != null && preview.draft.getJsonName().equals(jsonName)) {
                    removeItem(i);
                    // Steps back because removal shifts the next item into slot i; with matches at
                    // 2 and 3, the second is removed after it has moved to 2.
                    i--;
                }
            }
        } else {
            removeItem(items.indexOf(info));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list yields TIPS for the single row getItemCount reports. Otherwise
        // ThumbInfo.height marks layout rows, a null data marks the entrance, and anything else is
        // a thumbnail.
        int result;
        if (items == null || items.size() == 0) {
            result = ITEM_TYPE.TIPS;
        } else {
            ThumbInfo info = items.get(position);
            if (info.height == ITEM_TYPE.LAYOUT) {
                result = ITEM_TYPE.LAYOUT;
            } else if (info.height == ITEM_TYPE.LAYOUT_RIGHT) {
                result = ITEM_TYPE.LAYOUT_RIGHT;
            } else {
                if (items.get(position).data == null) {
                    result = ITEM_TYPE.ENTRANCE;
                } else {
                    result = ITEM_TYPE.THUMB;
                }
            }
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case ITEM_TYPE.TIPS:
                TipsItemView tipsView;
                tipsView = new TipsItemView(context, viewStyle);
                tipsView.setTips(viewStyle, category, styleIndex);
                holder = new TipsViewHolder(tipsView);
                break;
            case ITEM_TYPE.ENTRANCE:
                // The shared entranceView becomes the holder's item view; when there is no
                // entrance view no holder is made.
                holder = entranceView == null ? null : new MaterialRepoEntranceHolder(entranceView);
                break;
            case ITEM_TYPE.LAYOUT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_template_layout, parent, false);
                holder = new LayoutViewHolder(view);
                break;
            case ITEM_TYPE.LAYOUT_RIGHT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_template_layout_by_the_right, parent, false);
                holder = new LayoutViewHolder(view);
                break;
            case ITEM_TYPE.THUMB:
            // Unknown types fall back to a thumbnail row.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_template, parent, false);
                holder = new ThumbViewHolder(view, viewStyle, thumbListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatch is on the holder class, not on the position's type. The tips row fills the
        // RecyclerView in both directions, the entrance row spans its width, and data rows read
        // items at position.
        if (holder instanceof TipsViewHolder) {
            TipsViewHolder tipsHolder = (TipsViewHolder) holder;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) tipsHolder.itemView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            tipsHolder.itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof MaterialRepoEntranceHolder) {
            MaterialRepoEntranceHolder materialRepoEntranceHolder = (MaterialRepoEntranceHolder) holder;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) materialRepoEntranceHolder.itemView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            materialRepoEntranceHolder.itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof ThumbViewHolder) {
            final ThumbInfo info = items.get(position);
            bindThumb((ThumbViewHolder) holder, info, position);
        } else if (holder instanceof LayoutViewHolder) {
            final ThumbInfo info = items.get(position);
            bindLayout((LayoutViewHolder) holder, info);
        }
    }

    /**
     * Layout rows carry a LayoutEntrance in data; the holder keeps it for its click handler.
     */
    private void bindLayout(LayoutViewHolder holder, ThumbInfo info) {
        LayoutEntrance entrance = (LayoutEntrance) info.data;
        holder.setLayoutEntrance(entrance);
        // The icon is looked up by drawable name at run time.
        holder.iconView.setImageResource(this.getLayoutResId(entrance.getIconName()));
        // Hides the top spacer for layout ids of 1 or less and shows it for all others.
        holder.topSpace.setVisibility(entrance.getLayoutId() <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Resolves a drawable resource id by name in the app's own package; the platform returns 0
     * when no such drawable exists.
     */
    private int getLayoutResId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    public int getItemCount() {
        // Counts labels with a minimum of 1, so an empty or null labels list still shows the tips
        // row.
        return labels != null && labels.size() != 0 ? labels.size() : 1;
    }

    /**
     * Works out the image URL and size for a thumbnail row, updates the holder's badges through
     * bind, then loads the image by scheme. A TemplatePreview supplies its 120 thumbnail and a
     * helper height; a StyleBean uses its preview and, when present, the thumbs entry for
     * styleIndex.
     */
    private void bindThumb(ThumbViewHolder holder, ThumbInfo info, int position) {
        // The adapter position is stored on the image view as its tag.
        holder.mDraweeView.setTag(position);
        TemplatePreview preview = null;
        String url = null;
        // Skipped only for rows that have no data in style 1.
        if (info.data != null || viewStyle != 1) {
            if (info.data instanceof TemplatePreview) {
                preview = (TemplatePreview) info.data;
                url = preview.getThumb_120();
                ViewGroup.LayoutParams params = holder.mDraweeView.getLayoutParams();
                int height = PreviewHelper.getPreviewHeight(preview.getTheme(), preview.isVertical(), preview.getMeasure());
                // Landscape previews of double-column themes on full-screen devices override the
                // helper height. For example, if ScreenUtils.getScreenWidth() returns 1080 and 90dp is 270px,
                // the height is (1080 - 270) / 2 = 405.
                if (DeviceUtils.isFullScreenDevice() && CategoryHelper.isDualProportion(preview.getTheme()) && !preview.isVertical()) {
                    height = (ScreenUtils.getScreenWidth() - Utils.dpToPx(90)) / 2;
                }
                // Layout params are reapplied only when the height changes, which avoids a
                // relayout on every bind.
                if (params.height != height) {
                    params.height = height;
                    holder.mDraweeView.setLayoutParams(params);
                }
            } else if (info.data instanceof StyleBean) {
                StyleBean styleBean = (StyleBean) info.data;
                preview = styleBean.templatePreview;
                // The style thumbnail path is the preview's style json path plus the thumbs entry
                // for the current styleIndex, e.g. styleIndex 2 reads key "2"; without that entry
                // the preview's own thumbnail is used.
                if (preview != null && styleBean.thumbs != null && styleBean.thumbs.get("" + styleIndex) != null) {
                    url = preview.getStyleJsonPath() + styleBean.thumbs.get("" + styleIndex);
                } else if (preview != null) {
                    url = preview.getThumb_120();
                }
            }
            // Runs even when url is null; bind itself does nothing when preview is null.
            holder.bind(category, info, preview);

            // Fallback height used when the image is not measured below; it is 0 when there is no
            // preview.
            int imageDefaultHeight = preview != null ? preview.getHeight() : 0;
            if (url != null) {

                FrescoLoader.Scheme scheme;
                // Both http and https URLs use the HTTP scheme, paths starting with the file
                // separator are files, and anything else is loaded from assets.
                if (FrescoLoader.Scheme.HTTP.belongsTo(url) || FrescoLoader.Scheme.HTTPS.belongsTo(url)) {
                    scheme = FrescoLoader.Scheme.HTTP;
                } else if (url.startsWith(File.separator)) {
                    // Style 3 reads only the file's bounds, without decoding pixels, and scales
                    // the height to THUMB_WIDTH; with THUMB_WIDTH 330 and a 660x1000 file, the
                    // factor 0.5 gives a height of 500.
                    if (viewStyle == 3) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(url, options);
                        float factor = (float) THUMB_WIDTH / ((float) options.outWidth);
                        imageDefaultHeight = (int) (factor * options.outHeight);
                    }
                    scheme = FrescoLoader.Scheme.FILE;
                } else {
                    scheme = FrescoLoader.Scheme.ASSETS;
                }

                // These params are changed in place without setLayoutParams; they replace the
                // height set above with imageDefaultHeight and fix the width to THUMB_WIDTH.
                ViewGroup.LayoutParams params = holder.mDraweeView.getLayoutParams();
                params.height = imageDefaultHeight;
                params.width = THUMB_WIDTH;

                // Loading the thumbnail is handed to FrescoConfig with the chosen scheme.
                FrescoConfig.loadSchemeImage(holder.mDraweeView, scheme, url, true);

                // Debug builds overlay the preview id, type and order, plus the first resource's
                // info, with any http value shortened to a fixed marker.
                if (Configure.isDebugMode()) {
                    String infoText = String.format(Locale.getDefault(), "preview_id = %s\ntype = %d\norder = %d", preview.getPreviewId(), preview.getType(), preview.getOrder());
                    ResArr resArr = TemplatePreviewHelper.getFirstResArr(preview);
                    if (resArr != null) {
                        String info1 = resArr.getInfo();
                        if (info1 != null) {
                            infoText += "\ninfo = ";
                            if (info1.startsWith("http")) {
                                infoText += "http:xxx";
                            } else {
                                infoText += info1;
                            }
                        }
                    }
                    holder.mTextView.setText(infoText);
                }
            }
        }
    }

    /**
     * Only one callback is kept, and a later call replaces it.
     */
    public void setEmptyCallback(Callback callback) {
        this.emptyCallback = callback;
    }

    /**
     * Closes the long-press panel of the last holder that opened one and forgets that holder.
     */
    public void releaseHolder() {
        if (lastClickedHolder != null) {
            lastClickedHolder.resetLastHolder();
            lastClickedHolder = null;
        }
    }

    /**
     * Releases the shared entrance view and empties items; no notification is sent here.
     */
    public void clear() {
        releaseEntrance();
        if (items != null) {
            items.clear();
        }

    }

    private void releaseEntrance() {
        if (entranceView != null) {
            entranceView.release();
        }
    }

    /**
     * Notified when the adapter becomes empty through setItems or removeItem.
     */
    public interface Callback {
        void onEmpty();
    }


    /**
     * Thumbnail row holder. Views are injected by the binding library in the constructor, bind
     * refreshes the badges for the current preview, and taps, long presses and download callbacks
     * act on the preview last given to bind.
     */
    public class ThumbViewHolder extends RecyclerView.ViewHolder {

        /**
         * info and preview are set together by bind, and preview may be replaced in onClick for
         * style 3; both are null until the first bind with a preview.
         */
        private ThumbInfo info;

        private TemplatePreview preview;

        /**
         * Category of the last bind, mapped through PreviewCategoryMapper to decide the panel
         * buttons and the delete rule.
         */
        private int category = 0;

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

        @BindView(R.id.template_list_item_iv_video_label)
        ImageView mVideoLabelImageView;

        @BindView(R.id.template_list_item_iv_label)
        ImageView mLabelImageView;
        /**
         * Copy of the adapter's viewStyle; it selects the badge layout in bind and in the download
         * callbacks.
         */
        private int style;

        /**
         * ButterKnife.bind must run before the hierarchy is set, because it is what fills
         * mDraweeView.
         */
        public ThumbViewHolder(View itemView, int style, OnThumbItemViewListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.style = style;
            this.listener = listener;
            mDraweeView.setHierarchy(FrescoConfig.buildDefaultHierarchy(itemView.getContext().getResources()));
        }

        /**
         * Main-thread handler used only to clear animating after the unlock page opens.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Guard against opening the unlock page twice from quick taps.
         */
        private boolean animating = false;

        /**
         * Only this holder is ever put as a key, so the map holds at most one entry: this holder
         * and its last preview.
         */
        private Map<ThumbViewHolder, TemplatePreview> holderMap = new HashMap<>();

        /**
         * Stores the row's state and resets every badge before choosing new ones, because holders
         * are recycled across rows. Does nothing when info or preview is null.
         */
        public void bind(int category, ThumbInfo info, TemplatePreview preview) {
            if (info != null && preview != null) {
                this.category = category;
                this.info = info;
                this.preview = preview;
                holderMap.put(this, preview);

                // Closes a long-press panel left open from the row's previous use.
                if (mFnRelativeLayout.getVisibility() == View.VISIBLE) {
                    ViewCompat.setBackground(mFnRelativeLayout, null);
                    mFnRelativeLayout.setVisibility(View.GONE);
                }

                mRightBottomImageView.clearAnimation();
                mRightBottomImageView.setAnimation(null);
                mRightBottomImageView.setImageDrawable(null);
                mRightBottomImageView.setVisibility(View.GONE);
                mRightTopImageView.setVisibility(View.INVISIBLE);

                mVideoLabelImageView.setVisibility(this.preview.isVideoTemplate() ? View.VISIBLE : View.GONE);

                // The label badge shows only for previews not yet downloaded: label 1 and label 2
                // pick their images, and any other value hides it.
                if (this.preview.hasLabel() && !this.preview.isDownloaded()) {
                    mLabelImageView.setVisibility(View.VISIBLE);
                    switch (this.preview.getLabel()) {
                        case 1:
                            mLabelImageView.setImageResource(R.drawable.ic_label_new);
                            break;
                        case 2:
                            mLabelImageView.setImageResource(R.drawable.ic_label_hot);
                            break;
                        default:
                            mLabelImageView.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    mLabelImageView.setVisibility(View.GONE);
                }

                // Not downloaded: a running download shows the spinner. Otherwise, when the first
                // resource has a backup URL, style 1 shows a lock or download badge at the bottom
                // and style 2 a download badge at the top; with no backup URL no badge is shown.
                if (!this.preview.getDownedSuccess()) {
                    ResArr resArr = TemplatePreviewHelper.getFirstResArr(this.preview);
                    String downUrl = resArr != null ? resArr.getInfoBackup() : null;
                    if (!TextUtils.isEmpty(downUrl)) {
                        if (this.preview.styleResDownload != null) {
                            showDownloadAnim();
                        } else {
                            if (style == 1) {
                                mRightTopImageView.setVisibility(View.GONE);
                                mRightBottomImageView.clearAnimation();
                                if (TemplatePreviewHelper.isLockedPreview(this.preview)) {
                                    mRightBottomImageView.setImageResource(R.drawable.ic_lock);
                                } else {
                                    mRightBottomImageView.setImageResource(R.drawable.ic_download);
                                }
                                mRightBottomImageView.setVisibility(View.VISIBLE);
                            } else if (style == 2) {
                                mRightTopImageView.setImageResource(R.drawable.ic_download_right_top);
                                mRightTopImageView.setVisibility(View.VISIBLE);
                                mRightBottomImageView.clearAnimation();
                                mRightBottomImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // Downloaded: the new-template flag picks a success badge for style 2 or a new
                    // badge for style 1; without the flag both corner badges are hidden.
                    mRightBottomImageView.clearAnimation();
                    if (this.preview.getIsNewMustTip()) {
                        if (style == 2) {
                            mRightTopImageView.setVisibility(View.GONE);
                            mRightBottomImageView.setVisibility(View.VISIBLE);
                            mRightBottomImageView.setImageResource(R.drawable.ic_download_success);
                        } else if (style == 1) {
                            mRightTopImageView.setVisibility(View.VISIBLE);
                            mRightTopImageView.setImageResource(R.drawable.ic_new_template);
                            mRightBottomImageView.setImageBitmap(null);
                            mRightBottomImageView.setVisibility(View.GONE);
                        }
                    } else {
                        mRightBottomImageView.setVisibility(View.GONE);
                        mRightTopImageView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Spinner: a rotation about the view centre, 800 ms per turn, repeated until a bind or a
         * download callback clears it.
         */
        void showDownloadAnim() {
            mRightTopImageView.setVisibility(View.GONE);
            mRightBottomImageView.setVisibility(View.VISIBLE);
            mRightBottomImageView.setImageResource(R.drawable.ic_downloading);
            RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(RotateAnimation.INFINITE);
            mRightBottomImageView.startAnimation(animation);
        }

        /**
         * With download true and no download running, it checks the network, showing a toast and
         * stopping when offline, and stores a new StyleResDownLoad on the preview with this
         * holder's callback. With download false and one running, it points that download's
         * callback at this holder. Other combinations do nothing, so a second tap during a
         * download starts nothing new.
         */
        public void downloadOrCancel(TemplatePreview preview, boolean download) {
            if (preview != null) {
                StyleResDownLoad styleResDownLoad = preview.styleResDownload;
                if (download && styleResDownLoad == null) {
                    if (!NetWorkUtils.isNetworkConnected(MainActivity.instance)) {
                        Toast.makeText(MainActivity.instance, ChangeLanguageHelper.getString(R.string.network_no_connection_no_download), Toast.LENGTH_LONG).show();
                        return;
                    }
                    preview.styleResDownload = new cn.garmevio.jane.download.StyleResDownLoad(MainActivity.instance, preview, callback);
                } else if (!download && styleResDownLoad != null) {
                    preview.styleResDownload.setCallback(callback);
                }
            }
        }

        /**
         * onStart and onSuccess compare the reported preview with the holder's current one by
         * identity before touching its views, while onFailure acts on the current preview whatever
         * cur is.
         */
        private StyleResDownLoad.TemplatePreviewCallback callback = new StyleResDownLoad.TemplatePreviewCallback() {
            @Override
            public void onStart(TemplatePreview cur) {
                // Same spinner as showDownloadAnim, shown only when the event is for this holder's
                // current preview.
                if (cur == ThumbViewHolder.this.preview) {
                    mRightTopImageView.setVisibility(View.GONE);
                    mRightBottomImageView.setVisibility(View.VISIBLE);
                    mRightBottomImageView.setImageResource(R.drawable.ic_downloading);
                    RotateAnimation animation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(800);
                    animation.setRepeatCount(RotateAnimation.INFINITE);
                    mRightBottomImageView.startAnimation(animation);
                }
            }

            @Override
            public void onSuccess(TemplatePreview cur) {
                // A finished preview this holder no longer shows is marked downloaded, gets its
                // integral and relation, and its download is dropped. Otherwise it acts only if
                // the entry still refers to this holder's current preview. It marks the preview
                // downloaded, sets the style badges, adds integral and records the relation when
                // logged in, then drops the download so a later tap can start afresh.
                if (cur != null && cur != ThumbViewHolder.this.preview) {
                    cur.setDownedSuccess(true);
                    // Integral and the relation are recorded only for styles 1 and 2, and the
                    // relation only when logged in.
                    if (style == 1 || style == 2) {
                        UserIntegralManager.getInstance(MainActivity.instance).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", cur.getFile_tracking_id());
                        if (Configure.isLoggedIn()) {
                            UserInfo userInfo = UserInfoManager.getUserInfo();
                            RelationReq.addRelation(userInfo.mUserId, userInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, cur.getFile_tracking_id(), null);
                        }
                    }
                    if (cur.styleResDownload != null) {
                        cur.styleResDownload.setCallback((StyleResDownLoad.Callback) null);
                        cur.styleResDownload = null;
                    }
                    return;
                }
                for (Map.Entry<ThumbViewHolder, TemplatePreview> holderEntry : holderMap.entrySet()) {
                    ThumbViewHolder holder = holderEntry.getKey();
                    TemplatePreview preview = holderEntry.getValue();
                    // With only this holder in the map, this checks that its stored preview is
                    // still the current one.
                    if (preview == ThumbViewHolder.this.preview) {
                        holder.mRightBottomImageView.clearAnimation();
                        holder.mRightBottomImageView.setAnimation(null);
                        holder.mRightBottomImageView.setImageDrawable(null);
                        holder.mRightBottomImageView.setVisibility(View.INVISIBLE);
                        holder.mRightTopImageView.setVisibility(View.GONE);

                        if (ThumbViewHolder.this.preview != null) {
                            ThumbViewHolder.this.preview.setDownedSuccess(true);
                            // Style 2 shows the success badge and flags the list page for refresh
                            // when the preview's theme is the page's current theme.
                            if (holder.style == 2) {
                                holder.mRightTopImageView.setVisibility(View.GONE);
                                holder.mRightBottomImageView.clearAnimation();
                                holder.mRightBottomImageView.setVisibility(View.GONE);
                                holder.mRightBottomImageView.setImageResource(R.drawable.ic_download_success);
                                holder.mRightBottomImageView.setVisibility(View.VISIBLE);
                                if (ThumbViewHolder.this.preview.getTheme().intValue() == TemplateListPage.currentTheme) {
                                    TemplateListPage.pendingRefresh = true;
                                }
                                UserIntegralManager.getInstance(MainActivity.instance).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", ThumbViewHolder.this.preview.getFile_tracking_id());
                                if (Configure.isLoggedIn()) {
                                    UserInfo userInfo = UserInfoManager.getUserInfo();
                                    RelationReq.addRelation(userInfo.mUserId, userInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, ThumbViewHolder.this.preview.getFile_tracking_id(), null);
                                }
                            } else if (holder.style == 1) {
                                // Style 1 pins the new badge to the top-right corner and hides the
                                // bottom and label badges.
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mRightTopImageView.getLayoutParams();
                                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                holder.mRightTopImageView.setLayoutParams(params);
                                holder.mRightTopImageView.setImageResource(R.drawable.ic_new_template);
                                holder.mRightTopImageView.setVisibility(View.VISIBLE);
                                holder.mRightBottomImageView.setVisibility(View.INVISIBLE);
                                holder.mLabelImageView.setVisibility(View.INVISIBLE);
                                UserIntegralManager.getInstance(MainActivity.instance).addIntegral(UserIntegralManager.IncomeActionId.UseNewMaterial, "jianpin", "JNETemplate", ThumbViewHolder.this.preview.getFile_tracking_id());
                                if (Configure.isLoggedIn()) {
                                    UserInfo userInfo = UserInfoManager.getUserInfo();
                                    RelationReq.addRelation(userInfo.mUserId, userInfo.mAccessToken, RelationReq.RelationType.RESUME_DOWNLOAD, ThumbViewHolder.this.preview.getFile_tracking_id(), null);
                                }
                            }
                            // Dropping the download lets a later tap start a fresh one through
                            // downloadOrCancel.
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
            public void onFailure(TemplatePreview cur) {
                // Shows a toast for any failure, then resets the current preview to not downloaded
                // and drops its download, so the next tap can retry.
                Toast.makeText(MainActivity.instance, ChangeLanguageHelper.getString(R.string.cloudalbumconfiginit1_downloading_failed), Toast.LENGTH_SHORT).show();
                if (ThumbViewHolder.this.preview != null) {
                    ThumbViewHolder.this.preview.setDownedSuccess(false);
                    if (ThumbViewHolder.this.preview.styleResDownload != null) {
                        ThumbViewHolder.this.preview.styleResDownload.setCallback((StyleResDownLoad.Callback) null);
                        ThumbViewHolder.this.preview.styleResDownload = null;
                    }
                }
                // only the first entry is checked
                for (Map.Entry<ThumbViewHolder, TemplatePreview> holderEntry : holderMap.entrySet()) {
                    ThumbViewHolder holder = holderEntry.getKey();
                    TemplatePreview preview = holderEntry.getValue();
                    if (preview == ThumbViewHolder.this.preview) {
                        // Restores the pre-download badges, as bind does for a preview of each
                        // style that is not yet downloaded.
                        if (holder.style == 2) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mRightTopImageView.getLayoutParams();
                            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            holder.mRightTopImageView.setImageResource(R.drawable.ic_download_right_top);
                            holder.mRightTopImageView.setVisibility(View.VISIBLE);
                            holder.mRightBottomImageView.clearAnimation();
                            holder.mRightBottomImageView.setVisibility(View.GONE);
                        } else if (holder.style == 1) {
                            holder.mRightTopImageView.setVisibility(View.GONE);
                            holder.mRightBottomImageView.clearAnimation();
                            if (TemplatePreviewHelper.isLockedPreview(ThumbViewHolder.this.preview)) {
                                holder.mRightBottomImageView.setImageResource(R.drawable.ic_lock);
                            } else {
                                holder.mRightBottomImageView.setImageResource(R.drawable.ic_download);
                            }
                            holder.mRightBottomImageView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }

            }
        };

        /**
         * Only ever this holder or null: set by a long press that opens the panel and cleared when
         * the panel closes, so a non-null value with a visible panel means this row's panel is
         * open.
         */
        private ThumbViewHolder lastHolder;

        /**
         * The adapter's listener; panel actions and selection are dropped when it is null.
         */
        private OnThumbItemViewListener listener;

        /**
         * Hides the panel and removes its snapshot background; lastHolder is kept when the panel
         * was already hidden.
         */
        public void resetLastHolder() {
            if (lastHolder != null && lastHolder.mFnRelativeLayout.getVisibility() == View.VISIBLE) {
                ViewCompat.setBackground(lastHolder.mFnRelativeLayout, null);
                lastHolder.mFnRelativeLayout.setVisibility(View.GONE);
                lastHolder = null;
            }
        }

        /**
         * With the panel open, a tap on a panel button acts and any tap then closes the panel.
         * With it closed, a tap on the image opens the unlock page for a locked preview, starts a
         * download for an unlocked one, or selects a downloaded preview.
         */
        @OnClick({
                R.id.image,
                R.id.template_list_copy_btn,
                R.id.template_list_delete_btn
        })
        public void onClick(View view) {
            if (lastHolder != null && lastHolder.mFnRelativeLayout.getVisibility() == View.VISIBLE) {
                if (listener != null && preview != null) {
                    // Delete hides the panel, then refuses with a short toast when the preview is
                    // the one last opened in TemplateManager, the mapped category is not 7 and the
                    // style is not 3; otherwise it asks the listener to update.
                    if (view == lastHolder.mDeleteImageView && info != null) {
                        mFnRelativeLayout.setVisibility(View.GONE);
                        mFnImageView.setVisibility(View.GONE);
                        mDeleteImageView.setVisibility(View.GONE);
                        if (preview.getPreviewId().equals(TemplateManager.lastTemplateId)
                                && PreviewCategoryMapper.getCategory(category) != 7
                                && style != 3) {
                            ToastUtils.showShort("正在编辑的模版无法删除");
                        } else {
                            listener.onThumbInfoUpdate(preview, this.info);
                        }
                    } else if (view == lastHolder.mFnImageView) {
                        //子菜单按钮
                        if (preview.draft != null) {
                            // The panel's second button goes to onThumbClick for drafts and to
                            // onThumbLongClick otherwise; OnLongClick draws it as copy or
                            // favourite to match.
                            listener.onThumbClick(this.preview);
                        } else {
                            listener.onThumbLongClick(preview);
                        }
                    }
                }
                // Runs after every tap while the panel is open, so the panel closes even when the
                // tap was on the image.
                ViewCompat.setBackground(lastHolder.mFnRelativeLayout, null);
                lastHolder.mFnRelativeLayout.setVisibility(View.GONE);
                lastHolder = null;
                return;
            } else {
                if ((view == this.mDraweeView || view == this.mContainer || view == this.mRightBottomImageView)
                        && preview != null) {
                    //点击图片
                    //更新预览数据
                    if (style == 3 && !preview.getDownedSuccess()) {
                        // Style 3 swaps in the managed preview with the same tracking id, keeping
                        // the draft, so the download state checked below comes from that copy.
                        TemplatePreview preview1 = TemplateManager.getTemplateById(preview.getFile_tracking_id());
                        if (preview1 != null) {
                            preview1.draft = preview.draft;
                            preview = preview1;
                            holderMap.put(this, preview);
                        }
                    }

                    // The tracking URL is counted on every image tap, downloaded or not.
                    trackTjUrl();
                    if (preview != null) {
                        if (!preview.getDownedSuccess()) {
                            if (TemplatePreviewHelper.isLockedPreview(preview)) {
                                showUnlockShare();
                            } else {
                                this.downloadOrCancel(preview, true);
                                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_下载素材, context);
                            }
                        } else {
                            TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_使用素材, context);
                            if (listener != null) {
                                listener.onStyleSelected(preview, null);
                            }
                        }
                    }
                }
            }

        }

        /**
         * A long press first closes any open panel, and pressing the same image again only closes
         * it and returns false. Otherwise, for a downloaded preview whose type is not -2, it
         * snapshots the image, processes it and shows it as the panel background with the buttons
         * that preview allows.
         */
        @OnLongClick(R.id.image)
        public boolean OnLongClick(View view) {
            if (lastHolder != null && lastHolder.mFnRelativeLayout.getVisibility() == View.VISIBLE) {
                ViewCompat.setBackground(lastHolder.mFnRelativeLayout, null);
                lastHolder.mFnRelativeLayout.setVisibility(View.GONE);
                if (lastHolder.mDraweeView == view) {
                    lastHolder = null;
                    return false;
                }
            }

            // Logged for every long press that gets this far, whatever the view or download state.
            TemplateStatisticsHelper.trackTemplatePreview(context, preview, "长按模板");

            if (this.mContainer == view || this.mDraweeView == view) {
                //长按图片
                TongJi.godpolicy.trackClickById(R.string.模板列表_模板列表页_模板操作_长按素材, context);
                if (preview != null && preview.getDownedSuccess() && preview.getType() != -2) {

                    trackVideoLongPress();


                    // The cache bitmap is copied before caching is switched off, since switching
                    // it off discards the cache.
                    mDraweeView.setDrawingCacheEnabled(true);
                    Bitmap drawingCache = Bitmap.createBitmap(mDraweeView.getDrawingCache());
                    mDraweeView.setDrawingCacheEnabled(false);


                    Bitmap bitmap = filter.process(drawingCache, 0);

                    mFnRelativeLayout.setVisibility(View.VISIBLE);
                    // The params object is resized in place so the panel covers the image exactly.
                    ViewGroup.LayoutParams params = mFnRelativeLayout.getLayoutParams();
                    params.width = mDraweeView.getWidth();
                    params.height = mDraweeView.getHeight();
                    ViewCompat.setBackground(mFnRelativeLayout, new BitmapDrawable(bitmap));
                    lastHolder = this;

                    // Hides the panel of another row that opened one earlier, so after a new long
                    // press only this row's panel is showing.
                    if (lastClickedHolder == null) {
                        lastClickedHolder = this;
                    } else if (lastClickedHolder != this) {
                        lastClickedHolder.mFnRelativeLayout.setVisibility(View.GONE);
                        lastClickedHolder = this;
                    }

                    // Drafts get copy and delete, mapped category 6 gets delete only, and other
                    // previews get delete plus a favourite button, except theme 11, which gets no
                    // favourite button.
                    if (preview.draft != null) {
                        mFnImageView.setImageResource(R.drawable.template_list_copy_btn);
                        mFnRelativeLayout.setVisibility(View.VISIBLE);
                        mFnImageView.setVisibility(View.VISIBLE);
                        mDeleteImageView.setVisibility(View.VISIBLE);
                    } else if (PreviewCategoryMapper.getCategory(category) == 6) {
                        mFnRelativeLayout.setVisibility(View.VISIBLE);
                        mFnImageView.setVisibility(View.GONE);
                        mDeleteImageView.setVisibility(View.VISIBLE);
                    } else {
                        mFnRelativeLayout.setVisibility(View.VISIBLE);
                        if (preview.getTheme().equals(11)) {
                            mFnImageView.setVisibility(View.GONE);
                        } else {
                            mFnImageView.setImageResource(R.drawable.template_list_favourite_btn);
                            mFnImageView.setVisibility(View.VISIBLE);
                        }

                        mDeleteImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The long press is consumed on every path past the first check, even when no panel
            // was opened.
            return true;
        }

        /**
         * Extra event for long presses on theme 11 previews.
         */
        private void trackVideoLongPress() {

            if (preview != null && preview.getTheme().equals(11)) {
                TongJi.trackEvent("长按视频模板");
            }
        }

        /**
         * Counts a hit on the preview's tracking URL when it has one.
         */
        private void trackTjUrl() {
            if (preview != null) {
                String tjUrl = preview.getTj_url();
                if (!TextUtils.isEmpty(tjUrl)) {
                    TongJi.addHttpCount(tjUrl);
                }
            }
        }

        /**
         * Opens the unlock page with this holder's download callback and blocks further opens for
         * 30 ms.
         */
        private void showUnlockShare() {
            if (!animating) {
                animating = true;
                UnlockSharePage.show(MainActivity.getInstance(), preview, callback);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                    }
                }, 30);
            }
        }
    }

    /**
     * Holder for the empty-state tips row; onBindViewHolder sets its size.
     */
    private class TipsViewHolder extends RecyclerView.ViewHolder {
        TipsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder wrapping the shared entrance view.
     */
    private class MaterialRepoEntranceHolder extends RecyclerView.ViewHolder {
        MaterialRepoEntranceHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for layout-choice rows; bindLayout sets its entrance and icon before any click can
     * reach it.
     */
    private class LayoutViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView iconView;
        private Space topSpace;
        private LayoutEntrance layoutEntrance;

        LayoutViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.template_layout_item_rl);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a fresh theme 15 preview carrying the clicked layout entrance.
                    TemplatePreview preview = new TemplatePreview();
                    preview.setTheme(15);
                    preview.setLayoutEntrance(layoutEntrance);
                    // On the template list page the listener takes the preview; elsewhere the
                    // puzzle back manager is reset, the click is tracked and the photo picker
                    // opens for it.
                    if (MainActivity.getInstance().getTopOverlayPage() instanceof TemplateListPage && thumbListener != null) {
                        thumbListener.onStyleSelected(preview, null);
                    } else {
                        PuzzleBackManager.getInstance().reset();
                        trackLayoutClick();
                        MainActivity.getInstance().openPhotoPicker(preview, 16730371);
                    }
                }
            });
            iconView = (ImageView) itemView.findViewById(R.id.template_layout_item_iv);
            topSpace = (Space) itemView.findViewById(R.id.template_layout_item_s_top);
        }

        /**
         * Reports the clicked aspect: aspects 1 through 9 map to their own statistics ids, and any
         * other aspect is not reported.
         */
        private void trackLayoutClick() {
            Integer type = null;
            switch (layoutEntrance.getAspect()) {
                case 2:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择16_9;
                    break;
                case 1:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择9_16;
                    break;
                case 3:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择3_4;
                    break;
                case 4:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择4_3;
                    break;
                case 5:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择1_1;
                    break;
                case 6:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择2_3;
                    break;
                case 7:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择3_2;
                    break;
                case 8:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择1_2;
                    break;
                case 9:
                    type = R.string.布局列表_布局列表_点击布局列表_点击布局_选择2_1;
                    break;
            }
            if (type != null) {
                TongJi.godpolicy.trackClickById(type, context);
            }
        }

        public void setLayoutEntrance(LayoutEntrance layoutEntrance) {
            this.layoutEntrance = layoutEntrance;
        }
    }
}
