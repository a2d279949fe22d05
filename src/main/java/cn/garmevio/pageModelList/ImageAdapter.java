/*
 * Shows a list of ThumbInfo entries as a grid of thumbnail cells, or one tip cell when the list is
 * empty. getCount sets the empty flag and the column count (2 or 1), and getView reads that flag,
 * so getView depends on getCount having run first. In display mode 0 an entry with null data is
 * drawn by one shared ThumbShow view, and every other entry gets a ThumbItem. loadThumb turns each
 * item's thumbnail into a URL, file URI or asset URI and hands it to Universal Image Loader. Item
 * events go to itemListener, which deletes after a confirmation or routes choices through
 * MainActivity, except in mode 2 where they go straight to the outer listener.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garmevio.jane.page.OpenCloseListener;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.gridview.AnimGridBaseAdapter;
import cn.garmevio.gridview.RefreshGridView;
import cn.garmevio.gridview.impl.TipItem;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.HistroyThemeUtils;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.CustomDialog$Listener;
import cn.garmevio.jane.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.Callback;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements AnimGridBaseAdapter {
    Context context;
    /**
     * Reference to this adapter, used inside the anonymous dialog listener to call
     * notifyDataSetChanged.
     */
    ImageAdapter self;
    /**
     * Modes 0 and 1 route a chosen preview through MainActivity. Mode 2 gives items the outer
     * listener directly and turns on pair heights. Only mode 0 uses the shared ThumbShow for
     * null-data entries.
     */
    int displayMode;
    private RefreshGridView gridView;
    ArrayList<ThumbInfo> thumbInfos = new ArrayList<ThumbInfo>();

    /**
     * Zero opens the photo picker on choice and a positive value parses a style. As text it also
     * keys bean.thumbs, so picNum 3 looks up "3".
     */
    int picNum = 0;
    /**
     * Cell width, used in mode 2 to scale theme-3 thumbnails to a height.
     */
    private int itemWidth = Utils.scaleSize(333);

    private String logTag = this.getClass().getName();

    private Handler handler = new Handler();

    ThumbItem.Listener selectListener = null;

    /**
     * Set by clearImageAdapter2.
     */
    private boolean cleared = false;
    /**
     * Written by getCount and setThemeData, read by getView to choose between the tip cell and
     * real items.
     */
    private boolean empty = false;

    /**
     * Built lazily on the first loadThumb and then reused for every image.
     */
    DisplayImageOptions displayOptions = null;

    /**
     * Comes from setThemeData and is passed to items, the tip cell and ThumbShow. A value of 6
     * turns on pair heights.
     */
    int themeBtn;

    private OpenCloseListener openCloseListener = null;
    /**
     * One view shared by the null-data entry in mode 0. It is built by setThemeData or getView,
     * whichever comes first, and released by recycleThumbs.
     */
    private ThumbShow thumbShow;

    public ImageAdapter(Context context, int displayMode, RefreshGridView gridView, int picNum, ThumbItem.Listener listener) {
        this.context = context;
        this.gridView = gridView;
        this.displayMode = displayMode;
        this.picNum = picNum;
        this.selectListener = listener;
        self = this;
    }

    /**
     * The extra listener is handed to each new ThumbItem and to a ThumbShow built in setThemeData.
     */
    public ImageAdapter(Context context, int displayMode, RefreshGridView gridView, int picNum, ThumbItem.Listener listener, OpenCloseListener lis) {
        this(context, displayMode, gridView, picNum, listener);
        this.openCloseListener = lis;
    }

    /**
     * Installed on ThumbItems in every mode except 2.
     */
    private ThumbItem.Listener itemListener = new ThumbItem.Listener() {
        @Override
        public void onThumbSelected(final TemplatePreview preview, final ThumbInfo thumbInfo) {
            // The cast requires context to be an Activity. The captured bitmap is the dialog's
            // backdrop.
            Bitmap bmp = Utils.getActivityBitmap((Activity) context);
            CustomDialog dia = new CustomDialog(context, bmp, "是否删除当前模板?", "取消", "确定", new CustomDialog$Listener() {
                @Override
                public void onConfirm() {
                    // The entry is removed and the grid refreshed only when it is still in the
                    // list and deleteTemplate returns true. Otherwise the list is left unchanged.
                    if ((thumbInfos.contains(thumbInfo)) && (AppDataManager.getInstance().deleteTemplate(preview)))
                    {
                        thumbInfos.remove(thumbInfo);
                        self.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            MainActivity.instance.showOverlay(dia);
        }

        @Override
        public void onPreviewChosen(TemplatePreview preview, StyleBean selectedBean) {
            // A null preview, or a mode other than 0 or 1, skips this block and is passed on
            // unchanged below.
            if (preview != null && (displayMode == 0 || displayMode == 1)) {
                PLog.log("select", "mPicNum = " + picNum );
                {
                    preview.setDownedSuccess(false);
                    // Zero pictures opens the photo picker for this preview. A positive count
                    // applies the parsed style directly. A negative count does neither, and only
                    // the tracking event runs.
                    if (picNum == 0) {
                        MainActivity.instance.prepareTemplateState();
                        MainActivity.instance.openPhotoPicker(preview, 16730371);
                    } else if (picNum > 0) {
                        StyleBean bean = ParseJsonUtils.parseStyleJson(context, preview);
                        // If parsing yields null, no state is prepared, no history is saved and no
                        // callback is made.
                        if ( selectListener != null && bean != null) {
                            MainActivity.instance.prepareTemplateState();
                            HistroyThemeUtils.saveHistory(preview);
                            // The outer listener gets a null preview and only the parsed bean.
                            selectListener.onPreviewChosen(null, bean);
                        }

                    }

                    // Concatenation turns a null tracking code into the text "null".
                    TongJi.trackEvent("" + preview.getTracking_code());
                }

            } else {
                if (selectListener != null) {
                    PLog.log("select", "mPageId != PageId.PAGE_ID_MATER");
                    selectListener.onPreviewChosen(preview, selectedBean);
                }

            }
        }

        @Override
        public void onPreviewEdit(TemplatePreview preview)
        {
        }
    };

    /**
     * Releases views first, then empties the list in place. It does not call notifyDataSetChanged.
     */
    public void clearImageAdapter2() {
        PLog.log("recycleBmb3", "ImageAdapter---clearImageAdapter()");
        cleared = true;

        recycleThumbs();

        if (thumbInfos != null) {
            thumbInfos.clear();
        }
    }

    @Override
    public int getCount() {
        // An empty or null list still reports one item, so getView can show the single tip cell in
        // a one-column grid.
        int Number = 1;

        if (thumbInfos != null && thumbInfos.size() != 0) {
            Number = thumbInfos.size();
            empty = false;
            gridView.scrollToFooter().setNumColumns(2);
        } else {
            empty = true;
            gridView.scrollToFooter().setNumColumns(1);
        }

        return Number;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Relies on the flag getCount just set. A new TipItem is built on each call, so
        // convertView is never reused here.
        if (empty) {
            TipItem tipItem = new TipItem(context);
            tipItem.setTipByPage(displayMode, themeBtn, picNum);

            convertView = tipItem;
            return convertView;
        }

        ThumbInfo info = null;
        TemplatePreview templatePreview = null;
        ThumbItem thumbItem = null;
        // Assumes position is within thumbInfos, which getCount guarantees when the list is not
        // empty.
        info = thumbInfos.get(position);
        if (info != null) {

            // The ThumbShow gets a null tag, so a later call that receives it as convertView
            // builds a new ThumbItem instead of casting it.
            if (info.data == null && displayMode == 0) {
                if (thumbShow == null) {
                    thumbShow = new ThumbShow(context, displayMode, picNum, selectListener);
                }

                convertView = thumbShow;
                convertView.setTag(null);
                return convertView;
            } else {
                // A ThumbItem stores itself as its own tag, and that tag is how a recycled view is
                // recognised.
                if (convertView == null || convertView.getTag() == null) {
                    thumbItem = new ThumbItem(context, displayMode, openCloseListener, gridView.scrollToFooter());
                    convertView = thumbItem;
                    thumbItem.setTag(convertView);

                    if (2 == displayMode) {
                        thumbItem.setListener(selectListener);
                    } else {
                        thumbItem.setListener(itemListener);
                    }
                } else {
                    thumbItem = (ThumbItem) convertView.getTag();
                    convertView = thumbItem;
                }




                // Resolves the TemplatePreview behind the entry, either directly or through the
                // StyleBean's templatePreview.
                if (thumbInfos.get(position).data instanceof TemplatePreview) {
                    templatePreview = (TemplatePreview) (thumbInfos.get(position).data);
                    if (templatePreview != null) {
                        templatePreview.getThumb_120();
                    }
                } else if (thumbInfos.get(position).data instanceof StyleBean) {
                    StyleBean bean = (StyleBean) (thumbInfos.get(position).data);
                    if (bean != null) {
                        templatePreview = ((StyleBean) (thumbInfos.get(position).data)).templatePreview;
                        if (templatePreview != null && bean.thumbs != null && bean.thumbs.get("" + picNum) != null) {
                            String thumbPath = templatePreview.getStyleJsonPath() + bean.thumbs.get("" + picNum);
                        }
                    }

                }
                if (templatePreview != null) {
                    // Stores the grid position in the preview.
                    templatePreview.setRestype_id(position);
                }

                // Runs before bindData, so the height field is already set when the entry is
                // bound.
                adjustPairHeights(position);

                thumbItem.setVisibility(View.VISIBLE);
                thumbItem.bindData(themeBtn, info);
                // Runs after bindData. loadThumb takes the entry from thumbItem.getThumbInfo().
                loadThumb(thumbItem);
            }
        }
        return convertView;
    }

    /**
     * Stores the given list reference and resets the empty flag. It does not notify the grid.
     */
    public void setThemeData(ArrayList<ThumbInfo> thumbInfos, int themeBtn) {
        this.themeBtn = themeBtn;
        empty = false;
        this.thumbInfos = thumbInfos;

        // In mode 0 the first null-data entry makes sure the shared ThumbShow exists and has the
        // theme button. Later null-data entries are skipped by the break.
        if (displayMode == 0) {
            for (ThumbInfo info : this.thumbInfos) {
                if (info != null && info.data == null) {
                    if (thumbShow == null) {
                        thumbShow = new ThumbShow(context, displayMode, picNum, selectListener, openCloseListener);
                    }
                    thumbShow.setThemeBtn(themeBtn);
                    break;
                }
            }
        }
    }

    /**
     * Picks the image source and starts an asynchronous load into the item's thumbImage. A null
     * item returns at once.
     */
    public void loadThumb(ThumbItem thumbItem) {
        ThumbInfo thumbInfo = null;
        if (thumbItem != null) {
            thumbInfo = thumbItem.getThumbInfo();
        } else {
            return;
        }

        String thumb = null;
        if (thumbInfo.data instanceof TemplatePreview) {
            TemplatePreview preview = (TemplatePreview) thumbInfo.data;
            if (preview != null) {
                thumb = preview.getThumb_120();
            }

            // Falls back to thumb_80 when thumb_120 is missing or empty. If both are missing, the
            // template is deleted and thumb stays null, so nothing is loaded.
            if (thumb == null || thumb.isEmpty()) {
                thumb = preview.getThumb_80();
                PLog.log(logTag, " thumb_120 == null || thumb_120.isEmpty() "
                        + preview.getFile_tracking_id() + " " + preview.getThumb_80());
                if (thumb == null || thumb.isEmpty()) {
                    AppDataManager.getInstance().deleteTemplate(preview);
                }
            }

        } else if (thumbInfo.data instanceof StyleBean) {
            StyleBean bean = (StyleBean) thumbInfo.data;
            if (bean != null) {
                TemplatePreview templatePreview = ((StyleBean) (thumbInfo.data)).templatePreview;
                if (templatePreview != null) {
                    // A StyleBean takes its thumbnail from thumbs keyed by picNum as text,
                    // relative to the style JSON path. Without a match it falls back to thumb_120.
                    if (bean.thumbs != null && bean.thumbs.get("" + picNum) != null) {
                        thumb = templatePreview.getStyleJsonPath() + bean.thumbs.get("" + picNum);
                    } else {
                        thumb = templatePreview.getThumb_120();
                    }
                }
            }
        }

        if (thumb != null) {
            // Local paths load from the file system, relative ones from assets
            if (!thumb.startsWith("http:") && !thumb.startsWith("https:")) {
                if (thumb.startsWith("/")) {
                    thumb = ImageDownloader.Scheme.FILE.wrap(thumb);
                } else {
                    thumb = ImageDownloader.Scheme.ASSETS.wrap(thumb);
                }
            }

            PLog.log("EEEEEEEEEE", "thumb_120=>" + thumb);
            String imageUrl = thumb;

            if (displayOptions == null) {
                displayOptions = ImageLoaderConfig.createDisplayOptions(Bitmap.Config.ARGB_8888);
            }

            // The decode target is the image view's layout width by the preview's height.
            com.nostra13.universalimageloader.core.ImageLoader
                    .getInstance()
                    .displayImage(
                            imageUrl,
                            new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(thumbItem.thumbImage),
                            displayOptions,
                            new ImageSize(thumbItem.thumbImage.getLayoutParams().width, thumbItem.getTemplatePreview().getHeight()),
                            null, null);

            final String imageUrl2 = imageUrl;
            // When the view reports its bitmap recycled, the same URL is displayed again with the
            // same options and size.
            thumbItem.thumbImage.setBmppRecycleCallback(new Callback() {
                @Override
                public void onBitmapRecycle() {
                    com.nostra13.universalimageloader.core.ImageLoader
                            .getInstance()
                            .displayImage(
                                    imageUrl2,
                                    new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(thumbItem.thumbImage),
                                    displayOptions,
                                    new ImageSize(thumbItem.thumbImage.getLayoutParams().width, thumbItem.getTemplatePreview().getHeight()),
                                    null, null);
                }
            });
        }
    }

    public void onPositionSelected(int position) {
    }

    public void onPositionReleased(int position) {
    }


    /**
     * Walks the ThumbItem children of gridView.scrollToFooter(), then releases the shared
     * ThumbShow if one was built.
     */
    public void recycleThumbs() {
        if (gridView != null && gridView.scrollToFooter() != null) {
            ThumbItem item;
            int childCount = gridView.scrollToFooter().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = gridView.scrollToFooter().getChildAt(i);
                if (v != null && (v instanceof ThumbItem)) {
                    item = (ThumbItem) v;
                    TemplatePreview preview;
                    if (item.getTemplatePreview() != null) {
                        preview = item.getTemplatePreview();
                        String trackingId = preview.getFile_tracking_id();
                    }
                }
            }
        }
        if (thumbShow != null) {
            thumbShow.release();
        }
    }

    // Both items of a row get the taller of their two heights
    private void adjustPairHeights(int position) {
        PLog.log("height= ", "position11 = " + position);
        // Works only on the left cell of a row (even position) and only when a right neighbour
        // exists. With heights 300 and 420, both entries get 420.
        if ((themeBtn == 6 || displayMode == 2)
                && position % 2 == 0) {
            if ((position + 1) < thumbInfos.size()) {
                TemplatePreview templatePreview = null;
                TemplatePreview nextTemplatePreview = null;
                if (thumbInfos.get(position).data instanceof TemplatePreview) {
                    templatePreview = (TemplatePreview) (thumbInfos.get(position).data);
                    // Casts the neighbour to the same data type as the left entry.
                    nextTemplatePreview = (TemplatePreview) (thumbInfos.get(position + 1).data);
                } else if (thumbInfos.get(position).data instanceof StyleBean) {
                    templatePreview = ((StyleBean) (thumbInfos.get(position).data)).templatePreview;
                    nextTemplatePreview = ((StyleBean) (thumbInfos.get(position + 1).data)).templatePreview;
                }

                if (templatePreview != null && nextTemplatePreview != null) {
                    PLog.log("height= ", "templatePreview.bmpWeight  " + templatePreview.getHeight());
                    PLog.log("height= ", "nextTemplatePreview.getHeight()  " + nextTemplatePreview.getHeight());
                    int height = templatePreview.getHeight();
                    int nextHeight = nextTemplatePreview.getHeight();

                    if (displayMode == 2) {
                        // With inJustDecodeBounds only the file's dimensions are read and no
                        // pixels are decoded. Assuming itemWidth is 333, a 666 by 999 image gives
                        // a scale of 0.5 and a height of 499.
                        if (templatePreview.getTheme() == 3) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(templatePreview.getThumb_120(), options);

                            float nowScale = (float) itemWidth / options.outWidth;
                            height = (int) (options.outHeight * nowScale);
                        }
                        if (nextTemplatePreview.getTheme() == 3) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(nextTemplatePreview.getThumb_120(), options);

                            float nowScale = (float) itemWidth / options.outWidth;
                            nextHeight = (int) (options.outHeight * nowScale);
                        }
                    }
                    if (height < nextHeight) {
                        thumbInfos.get(position).height = nextHeight;
                        thumbInfos.get(position + 1).height = nextHeight;
                    } else {
                        thumbInfos.get(position).height = height;
                        thumbInfos.get(position + 1).height = height;
                    }
                }
            }
        }
    }

}
