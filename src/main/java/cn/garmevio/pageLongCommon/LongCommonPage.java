/*
 * Full-screen page that slides up over the host activity and shows template previews in a
 * staggered grid. Tapping a preview that is not yet downloaded queues a download through
 * DownloadUnzipService. A PoloadReceiver, registered in loadPreviews and unregistered in onClose,
 * updates the list when a download finishes. Tapping a downloaded preview parses its style and
 * hands it to the select listener. A long press reveals a delete button over a filtered snapshot
 * of the thumbnail. Back handling runs a slide-down animation before the host is allowed to pop
 * the page.
 */
package cn.garmevio.pageLongCommon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.garmevio.adapter.DownloadHistoryAdapter;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.data.wrapper.TemplatePreviewUtils;
import cn.garmevio.image.filter;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.page.templatelist.OnThumbItemViewListener;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.pageframework.IPage;
import cn.garmevio.poloader.Task;
import cn.garmevio.poloader.listener.SimplePoloadListener;
import cn.garmevio.poloader.service.PoloadReceiver;
import cn.garmevio.services.DownloadUnzipService;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.jane.util.ScreenCutUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.widget.CustomDialog;
import cn.garmevio.widget.stagger.StaggeredGridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyretro.jane.data.utils.FilePathReviser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class LongCommonPage extends RelativeLayout implements IPage {
    private Context context;
    private TemplatePreview initialPreview;
    private final int themeId;
    private Integer categoryId;
    private DownloadHistoryAdapter adapter;
    private List<TemplatePreview> previews;
    /**
     * Grid position of the last tapped or long-pressed item. A value of -1 means no item has been
     * selected yet.
     */
    private int selectedPosition = -1;
    private int lastPosition = -1;
    /**
     * File tracking IDs already queued for download. This prevents a second tap from queuing the
     * same template twice until onComplete removes the ID.
     */
    private List<String> downloadingIds = new ArrayList<>();
    private PoloadReceiver receiver;
    /**
     * Mask view currently shown by a long press. It is held so that a later touch or selection
     * elsewhere can hide it.
     */
    private RelativeLayout maskLayer;
    private OnThumbItemViewListener selectListener;
    private StyleBean selectedStyle;
    /**
     * Returned by handleBack. It is cleared once the page has committed to leaving, so a repeated
     * back press is not consumed again.
     */
    private boolean backEnabled = true;
    /**
     * True while the exit animation runs, so repeated back presses do not restart it.
     */
    private boolean animating = false;

    @BindView(R.id.longcommon_back)
    ImageButton mBackImageBtn;
    @BindView(R.id.longcommon__gv)
    StaggeredGridView mGridView;

    public LongCommonPage(Context context, TemplatePreview initialPreview, int themeId) {
        this(context, initialPreview, themeId, null);
    }

    public LongCommonPage(Context context, TemplatePreview initialPreview, int themeId, Integer categoryId) {
        super(context);
        this.context = context;
        this.themeId = themeId;
        this.categoryId = categoryId;
        // The layout must be inflated before ButterKnife.bind, which looks up mBackImageBtn and
        // mGridView in it. bindListeners and loadPreviews both use those fields, so they must come
        // after the bind.
        addView(inflate(this.context, R.layout.page_long_common, null));
        ButterKnife.bind(this);
        this.initialPreview = initialPreview;

        // Paired with ThirdStatistics.onPageEnd in onClose.
        ThirdStatistics.onPageStart(this.context, "长图通用模板库");
        // Slides the page from one screen height below into place over 300 ms. setFillAfter keeps
        // it at the final position.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, Utils.getScreenHeight(), 0.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);

        bindListeners();
        loadPreviews();
    }

    public void setSelectListener(OnThumbItemViewListener listener) {
        this.selectListener = listener;
    }

    public void bindListeners() {
        mBackImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onBackPressed();
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated first so that any mask left on the previously selected
                // item is hidden before this tap is handled.
                updateSelection(position);
                final TemplatePreview preview = previews.get(position);
                if (preview != null) {
                    if (!preview.getDownedSuccess()) {
                        if (!downloadingIds.contains(preview.getFile_tracking_id())) {
                            // The spinner is shown before the URL is checked. If both the primary
                            // and backup URLs are empty, the method returns with the spinner
                            // visible but the ID not recorded, so a later tap tries again.
                            showDownloadingIndicator(view);
                            final ResArr resArr = TemplatePreviewHelper.getFirstResArr(preview);
                            if (resArr != null) {
                                String url = resArr.getInfo();
                                if (TextUtils.isEmpty(url)) {
                                    url = resArr.getInfoBackup();
                                    if (TextUtils.isEmpty(url)) {
                                        return;
                                    }
                                }

                                // The download is saved to the preview's style JSON path with any
                                // trailing separator removed.
                                String path = FilePathReviser.trimTrailingSeparator(preview.getStyleJsonPath());
                                DownloadUnzipService.addTaskToQueue2(context, new Task(url).setSavePath(path));

                                // The ID is recorded both locally and in the adapter so that the
                                // grid redraws the item in its downloading state.
                                downloadingIds.add(preview.getFile_tracking_id());
                                adapter.markDownloading(preview.getFile_tracking_id());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (selectListener != null) {
                        selectedStyle = ParseJsonUtils.parseStyleJson(context,preview);
                        if (selectedStyle != null) {
                            // Clearing backEnabled makes handleBack return false from now on, so
                            // the closing overlay is not intercepted by this page's exit
                            // animation.
                            backEnabled = false;
                            MainActivity.instance.closeActiveOverlay();
                            selectListener.onStyleSelected(null, selectedStyle);
                        }
                    }
                }
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 and the initial preview never get a delete button. In theme 10,
                // position 0 is where loadPreviews puts that preview.
                if (position != 0) {
                    updateSelection(position);
                    if (!initialPreview.equals(previews.get(position))) {
                        TemplatePreview preview = previews.get(position);
                        // Only downloaded entries, or null entries, get the delete overlay.
                        // Templates that are still remote cannot be deleted here.
                        if (preview == null || preview.getDownedSuccess()) {
                            final RelativeLayout mask = (RelativeLayout) view.findViewById(R.id.dl_history_item_rl_mask);
                            SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.dl_history_item_iv);
                            sdv.setDrawingCacheEnabled(true);
                            // The drawing cache is copied with createBitmap before caching is
                            // disabled, because disabling it discards the cached bitmap.
                            Bitmap bitmap = Bitmap.createBitmap(sdv.getDrawingCache());
                            sdv.setDrawingCacheEnabled(false);
                            Bitmap nb = filter.applyFilter(bitmap, 0);
                            BitmapDrawable drawable = new BitmapDrawable(nb);
                            mask.setVisibility(View.VISIBLE);
                            maskLayer = mask;
                            mask.setBackgroundDrawable(drawable);

                            ImageButton ib = (ImageButton) view.findViewById(R.id.dl_history_item_ib_del);
                            ib.setVisibility(View.VISIBLE);
                            ib.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The current screen is captured and passed to CustomDialog
                                    // together with the prompt and button labels.
                                    final Bitmap temp = ScreenCutUtils.captureScreen((Activity) context);
                                    CustomDialog dialod = new CustomDialog(context, temp, "是否删除当前模板?", "取消", "确定", new CustomDialog.Listener() {
                                        @Override
                                        public void onConfirm() {

                                        }

                                        @Override
                                        public void onCancel() {
                                            mask.setVisibility(View.GONE);
                                            TemplatePreview preview = previews.get(position);
                                            // The entry is removed from the list and the grid
                                            // refreshed only when AppDataManager reports the
                                            // delete succeeded. The entry is looked up by the
                                            // position captured at long-press time.
                                            if (AppDataManager.getInstance().deleteTemplate(preview)) {
                                                previews.remove(preview);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                    MainActivity.instance.showOverlay(dialod);
                                }
                            });

                        }
                    }
                }
                // Returning true consumes the long press so that the regular item click does not
                // also fire.
                return true;
            }
        });
        mGridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // pointToPosition returns -1 when the touch is not over any item.
                int position = mGridView.pointToPosition((int) x, (int) y);
                // Hides the long-press mask as soon as a touch lands anywhere other than the
                // selected item.
                if ((mGridView.getFirstVisiblePosition() + position) != selectedPosition && maskLayer != null) {
                    maskLayer.setVisibility(View.GONE);
                    maskLayer = null;
                }
                if (position == -1 && selectedPosition >= 0) {
                    View gridItem = mGridView.getChildAt(selectedPosition);
                    if (gridItem != null) {
                        RelativeLayout mask = (RelativeLayout) gridItem.findViewById(R.id.dl_history_item_rl_mask);
                        mask.setVisibility(View.GONE);
                    }
                }
                // Returning false lets the grid go on handling the touch, so clicks and long
                // presses still work.
                return false;
            }
        });
    }

    public void loadPreviews() {
        previews = new ArrayList<>();
        List<TemplatePreview> list = null;
        // Without a category, every template of the theme is loaded. With a category, the list is
        // filtered by it.
        if (null == categoryId) {
            list = AppDataManager.getInstance().getTemplateList(themeId);
        } else {
            list = AppDataManager.getInstance().queryTemplatesWithType(0, themeId, true, categoryId);
        }
        // Sorted before the theme-10 insertion, so the prepended initial preview stays first
        // regardless of order.
        Collections.sort(list, new TemplateManager.OrderComparator());
        previews.clear();
        previews.addAll(list);
        // theme 10: make sure the given preview is listed first
        if (themeId == 10) {
            // indexOf relies on TemplatePreview.equals. The clone is inserted only when no equal
            // entry exists, and it is retagged with this page's theme.
            if (previews.indexOf(initialPreview) < 0) {
                TemplatePreview clone = (TemplatePreview) initialPreview.clone();
                clone.setTheme(themeId);
                previews.add(0, clone);
            }
        }
        Map<String, StyleBean> map = null;
        // The style map is built only for a positive category. Downloaded previews get their
        // parsed StyleBean, and others map to null. Otherwise the adapter receives a null map.
        if (previews != null && !previews.isEmpty() && categoryId != null && categoryId > 0) {
            map = new HashMap<>();
            for (TemplatePreview preview : previews) {
                String id = preview.getPreviewId();
                if (preview.isDownloaded()) {
                    StyleBean styleBean = ParseJsonUtils.parseStyleJson(JaneApplication.getInstance(), preview);
                    map.put(id, styleBean);
                } else {
                    map.put(id, null);
                }
            }
        }
        adapter = new DownloadHistoryAdapter(previews, categoryId, map);
        mGridView.setAdapter(adapter);


        // The receiver is kept in a field so that onClose can unregister it.
        receiver = PoloadReceiver.register(this.context, new SimplePoloadListener() {
            @Override
            public void onComplete(long taskId, String url, String location) {
                // The template ID is taken as the name of the folder that holds the downloaded
                // file. Example: "/x/tpl/123/style.json" gives temp "/x/tpl/123" and id "123".
                String temp = location.substring(0, location.lastIndexOf("/"));
                String id = temp.substring(temp.lastIndexOf("/") + 1, temp.length());
                downloadingIds.remove(id);
                adapter.markDownloaded(id);
                // Every list entry with a matching tracking ID is replaced by a freshly loaded
                // preview, so its downloaded state is read again.
                TemplatePreview trackingId = TemplatePreviewUtils.getPreview(false, id);
                for (int i = 0; i < previews.size(); i++) {
                    if (previews.get(i).getFile_tracking_id().equals(id)) {
                        previews.set(i, trackingId);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateSelection(int position) {
        // Re-selecting the same position leaves its mask alone. Only a change of position hides
        // the previous mask and the mask inside the previously selected child view.
        if (selectedPosition >= 0 && selectedPosition != position) {
            if (maskLayer != null) {
                maskLayer.setVisibility(View.GONE);
                maskLayer = null;
            }
            View view = mGridView.getChildAt(selectedPosition);
            if (view != null) {
                RelativeLayout temp = (RelativeLayout) view.findViewById(R.id.dl_history_item_rl_mask);
                if (temp != null) {
                    temp.setVisibility(View.GONE);
                }
            }
        }
        selectedPosition = position;
    }

    private void showDownloadingIndicator(View view) {
        if (view != null) {
            ((ImageView)view.findViewById(R.id.dl_history_item_iv_dl_ind)).setVisibility(View.GONE);
            ImageView indicator = (ImageView) view.findViewById(R.id.dl_history_item_iv_downloading);
            indicator.setVisibility(View.VISIBLE);

            RotateAnimation ra = new RotateAnimation(0, 359, Animation.RESTART, 0.5f
                    , Animation.RESTART, 0.5f);
            ra.setDuration(800);
            // A repeat count of -1 is Animation.INFINITE, so the spinner keeps rotating every 800
            // ms until the item is redrawn.
            ra.setRepeatCount(-1);
            indicator.startAnimation(ra);
        }
    }

    @Override
    public void onRestore() {

    }

    @Override
    public void onClose() {
        ThirdStatistics.onPageEnd(context, "长图通用模板库");
        // Unregisters the PoloadReceiver registered in loadPreviews.
        context.unregisterReceiver(receiver);
    }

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
    public boolean handleBack() {
        if (backEnabled && !animating) {
            // Slides the page down by its own height over 256 ms. The return value still reports
            // true, so the host waits for animateOut to finish.
            animateOut(this, 256, 0.0f, 0.0f, 0.0f, getHeight());
        }
        return backEnabled;
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void animateOut(final View view, long durationMillis, float fromXValue, float toXValue, float fromYValue, float toYValue) {
        TranslateAnimation animation = new TranslateAnimation(fromXValue, toXValue, fromYValue, toYValue);
        animation.setDuration(durationMillis);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // backEnabled is cleared before onBackPressed, so that this page's handleBack
                // returns false and does not start another animation.
                backEnabled = false;
                animating = false;
                MainActivity.instance.onBackPressed();
                // Forwards a style chosen earlier through an item tap to the select listener once
                // the page has gone.
                if (selectedStyle != null) {
                    selectListener.onStyleSelected(null, selectedStyle);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

}
