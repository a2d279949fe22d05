/*
 * One row of a font or text list, built in code in a mode fixed by the constructor's type. Font
 * mode (0) shows a remote preview image, a download hint with size text, and a progress bar. Text
 * mode (1) shows a sample string in its own typeface. setItemInfo binds a ListItemInfo: it sets
 * the check mark, and in font mode it creates or re-attaches a FontResDownload. That downloader's
 * callbacks keep the item's download flags in step and update this row's widgets. The flags live
 * on the ListItemInfo and the downloader lives on its TemplatePreview, so both outlive the row and
 * are read again when another row binds the same item.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.config.FrescoConfig;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.R;
import cn.garmevio.jane.download.FontResDownload;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.textPage.ListItemInfo;
import cn.garmevio.tianutils.ShareData;

import com.facebook.drawee.view.SimpleDraweeView;

public class IconItem extends FrameLayout{

    private   TextView nameText;
    private   LinearLayout iconRow;
    private   ImageView checkIcon;
    private   RelativeLayout textRow;
    private   ImageView lineImage;
    private   RelativeLayout textContainer;
    private   RelativeLayout rightContainer;
    private   TextView downloadText;
    private   ImageView downloadIcon;
    public  ProgressBar progressBar;
    private   FrameLayout rootLayout;
    public SimpleDraweeView fontPreview;
    public ImageView loadingIcon;
    private ListItemInfo itemInfo;
    private View.OnClickListener itemClickListener;
    private TextView debugText;
    private  String tag = getClass().getName();
    /**
     * Mode values are compared against viewType. Any other value builds neither the font preview
     * nor the name label.
     */
    private int TYPE_FONT = 0;
    private int TYPE_TEXT = 1;
    private int viewType;
    /**
     * This stays false, so the red debug label exists only when Configure.isDebugMode() is true.
     * setItemInfo checks the same condition before writing to the label.
     */
    private boolean debugEnabled = false;

    /**
     * This constructor and the two AttributeSet constructors do not call initLayout, so every
     * child view stays null. Only the (Context, int) constructor builds a usable row.
     */
    public IconItem(Context context) {
        super(context);
    }

    public IconItem(Context context, int type) {
        super(context);
        this.viewType = type;
        initLayout();
    }

    public IconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initLayout() {
        // The row is 8.8 percent of the screen height. For example, a 1920 px screen gives
        // (int)168.96, which is 168 px. The preview and the icon row use the same height.
        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int)(Utils.getScreenHeight() * 0.088));
        rootLayout = new FrameLayout(getContext());
        addView(rootLayout, mainParams);
        if(viewType == TYPE_FONT)
        {
            FrameLayout.LayoutParams fontParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int)(Utils.getScreenHeight() * 0.088));
            fontParams.gravity = Gravity.CENTER_VERTICAL;
            fontPreview = new SimpleDraweeView(getContext());
            fontPreview.setHierarchy(FrescoConfig.buildDefaultHierarchy(getResources()));
            rootLayout.addView(fontPreview, fontParams);


            FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            loadingParams.gravity = Gravity.CENTER_VERTICAL;
            // The left margin is 15 percent of the screen width, 162 px on a 1080 px screen. The
            // icon starts GONE.
            loadingParams.leftMargin = (int)(0.15 * Utils.getScreenWidth());
            loadingIcon = new ImageView(getContext());
            loadingIcon.setImageResource(R.drawable.typeface_loading);
            loadingIcon.setVisibility(GONE);
            rootLayout.addView(loadingIcon, loadingParams);
        }

        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int)(Utils.getScreenHeight() * 0.088));
        iconRow = new LinearLayout(getContext());
        iconRow.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(iconRow, rowParams);

        //============选择框==========
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The check mark gets 2.6 percent of the screen width on each side. For example, 28.08 is
        // truncated to 28 px on a 1080 px wide screen.
        checkParams.leftMargin = (int)(0.026 * Utils.getScreenWidth());
        checkParams.rightMargin = (int)(0.026 * Utils.getScreenWidth());
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        checkIcon = new ImageView(getContext());
        checkIcon.setVisibility(INVISIBLE);
        checkIcon.setId(1);
        checkIcon.setImageResource(R.drawable.text_yes);
        iconRow.addView(checkIcon, checkParams);

        //==========名称==========

        LinearLayout.LayoutParams textRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        textRow = new RelativeLayout(getContext());
        iconRow.addView(textRow, textRowParams);
        //===========分割线==========
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineParams.leftMargin = (int)(Utils.getScreenWidth() * 0.02);
        lineImage = new ImageView(getContext());
        lineImage.setId(2);
        lineImage.setImageResource(R.drawable.write_line);
        lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // ImageView.setAlpha(int) uses a 0–255 scale, so 50 draws the divider at about 20 percent
        // opacity.
        lineImage.setAlpha(50);
        textRow.addView(lineImage, lineParams);

        //===========名字

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainer = new RelativeLayout(getContext());
        textRow.addView(textContainer, textParams);

        // The name label is created only in text mode. In font mode nameText stays null, so
        // setText suits text rows only.
        if(viewType == TYPE_TEXT)
        {
            textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameText = new TextView(getContext());
            nameText.setTextColor(Color.WHITE);
            textContainer.addView(nameText, textParams);
        }

        //===========下载

        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.RIGHT;

        // In text mode textParams now refers to the name label's params, so this centres the label
        // vertically. In font mode it repeats the container's existing rule.
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightContainer = new RelativeLayout(getContext());

        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // This right margin is 4.3 percent of the width (46 px at 1080). The download icon sits
        // further in at 15 percent, so the two appear side by side. The progress bar below uses
        // the same 4.3 percent margin and shares the size text's spot.
        infoParams.rightMargin = (int)(0.043 * Utils.getScreenWidth());
        infoParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        downloadText = new TextView(getContext());
        downloadText.setId(3);
        downloadText.setTextColor(0xff61e0c1);
        downloadText.setVisibility(View.GONE);
        rootLayout.addView(downloadText, infoParams);


        FrameLayout.LayoutParams downIconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        downIconParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        downIconParams.rightMargin =  (int)(0.15 * Utils.getScreenWidth());
        downloadIcon = new ImageView(getContext());
        downloadIcon.setVisibility(View.GONE);
        rootLayout.addView(downloadIcon, downIconParams);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                ShareData.getRealPixel(5));
        progressParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        progressParams.rightMargin = (int)(0.043 * Utils.getScreenWidth());

        progressBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progressbar));
        progressBar.setMax(100);
        progressBar.setVisibility(View.INVISIBLE);
        rootLayout.addView(progressBar, progressParams);

        if (Configure.isDebugMode() || debugEnabled) {
            debugText = new TextView(getContext());

            FrameLayout.LayoutParams debugParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            debugParams.rightMargin = (int) (0.043 * Utils.getScreenWidth());
            debugParams.gravity = Gravity.CENTER;

            debugText.setTextColor(0xffff0000);
            rootLayout.addView(debugText, debugParams);
        }
    }


    public void setProgress(int progress)
    {
        progressBar.setProgress(progress);
    }

    public void setBarShow(int ivb)
    {
        this.progressBar.setVisibility(ivb);
    }

    /**
     * For text rows only. The typeface is replaced on every call, so a recycled row shows the new
     * item's font.
     */
    public void setText(String text , String fontName)
    {
        nameText.setText(text);
        nameText.setTypeface(loadTypeface(fontName));
    }

    /**
     * Two named fonts map to the system default typeface. Any other name is loaded from the app
     * assets under "font/". For example, "Foo.ttf" reads assets/font/Foo.ttf. fontName must be
     * non-null.
     */
    public Typeface loadTypeface(String fontName) {
        if(fontName.equals("LiHei Pro") || fontName.equals("Heiti SC"))
        {
            return Typeface.DEFAULT;
        }
        return Typeface.createFromAsset(getContext().getAssets(), "font/" + fontName);
    }

    public void setCheckVisibility(int iv)
    {
        this.checkIcon.setVisibility(iv);
    }

    public void setDownLoadText(boolean isShow, String text)
    {
        if(isShow)
        {
            downloadText.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadText.setText(text);
            downloadIcon.setImageResource(R.drawable.downloaderfontyindao);
        }
        else
        {
            downloadText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * For font rows only. The int goes to the ImageView 0–255 alpha, so 255 is opaque and 100 is
     * about 39 percent.
     */
    public void setFontTransparency(int transparency) {
        this.fontPreview.setAlpha(transparency);
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setItemInfo(final ListItemInfo info)
    {
        // Rows are reused, so leftover debug text from the previously bound item is cleared first.
        if (Configure.isDebugMode() || debugEnabled) {
            debugText.setText("");
        }
        this.itemInfo = info;

        // The preview may still need downloading and already have a downloader, for example one
        // started while the item was bound to another row. In that case this row takes over its
        // callbacks, and the item is marked downloading and pending at once. Otherwise the pending
        // flag is dropped.
        if (info.getTemplatePreview() != null) {
            final TemplatePreview preview = info.getTemplatePreview();
            if (preview.getNeedDown()) {
                if (Configure.isDebugMode() || debugEnabled) {
                    debugText.setText(preview.getFile_tracking_id() + "  " + preview.getThumb_120());
                }
                if (preview.fontResDownload != null) {
                    info.setDownloading(true);
                    info.setDownloadPending(true);
                    info.setDimmed(false);
                    // These callbacks change this row's widgets without checking which item is now
                    // bound. On success they hide the hint and bar, store a non-empty font name
                    // and restore full opacity.
                    preview.fontResDownload.setListener(
                            new FontResDownload.Callback() {
                                @Override
                                public void onSuccess(String fontName) {
                                    downloadText.setVisibility(View.GONE);
                                    downloadIcon.setVisibility(View.GONE);
                                    progressBar.setVisibility(GONE);
                                    info.setDownloading(false);
                                    info.setDownloadPending(false);
                                    info.setDownloadFailed(false);
                                    info.setDownloadStarted(false);
                                    info.setDimmed(false);
                                    if (!TextUtils.isEmpty(fontName)) {
                                        info.setFontName(fontName);
                                    }
                                    fontPreview.setAlpha(255);
                                }

                                @Override
                                public void onStart() {
                                    info.setDownloading(true);
                                    info.setDownloadPending(true);
                                    info.setDownloadFailed(false);
                                    info.setDownloadStarted(true);
                                    info.setDimmed(false);

                                }

                                @Override
                                public void onFailure() {
                                    downloadText.setVisibility(View.VISIBLE);
                                    downloadIcon.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(GONE);
                                    info.setDownloadFailed(true);
                                    info.setDownloadStarted(false);
                                    info.setDimmed(true);

                                    info.setDownloading(false);

                                    IconItem.this.invalidate();
                                }

                                @Override
                                public void onProgress(int progress) {
                                    progressBar.setProgress(progress);
                                }
                            }
                    );

                } else {
                    info.setDownloadPending(false);
                }
            } else {
                info.setDownloadPending(false);
            }
        }


        // The check mark follows the item's selected flag. INVISIBLE rather than GONE keeps its
        // width, so the names stay aligned across rows.
        if(info.isSelected())
            setCheckVisibility(VISIBLE);
        else
            setCheckVisibility(INVISIBLE);

        if(viewType == TYPE_FONT)
        {
            // A downloader is created at most once per preview: only when the item is
            // downloadable, downloading is enabled and none is attached yet. getTemplatePreview()
            // is dereferenced here, so it must be non-null whenever isDownloadable() is true.
            if (info.isDownloadable() && info.isDownloadEnabled() && info.getTemplatePreview().fontResDownload==null ) {

                info.getTemplatePreview().fontResDownload = new FontResDownload(info.getTemplatePreview(), new FontResDownload.Callback() {
                    @Override
                    public void onSuccess(String fontName) {
                        // By the time a callback runs, this row may be bound to another item.
                        // Widgets therefore change only while itemInfo is still this info, but the
                        // item's flags are updated either way.
                        if (itemInfo == info) {
                            downloadText.setVisibility(View.GONE);
                            downloadIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(GONE);
                        }
                        info.setDownloadPending(false);
                        info.setDownloadFailed(false);
                        info.setDownloadStarted(false);
                        info.setDimmed(false);
                        if (itemInfo == info) {
                            fontPreview.setAlpha(255);
                        }
                        info.setDownloading(false);
                        if (!TextUtils.isEmpty(fontName)){
                            info.setFontName(fontName);
                        }
                    }

                    @Override
                    public void onStart() {
                        info.setDownloading(true);
                        info.setDownloadPending(true);
                        info.setDownloadFailed(false);
                        info.setDownloadStarted(true);
                        info.setDimmed(false);

                    }

                    @Override
                    public void onFailure() {
                        if (itemInfo == info) {
                            downloadText.setVisibility(View.VISIBLE);
                            downloadIcon.setVisibility(View.VISIBLE);
                        }
                        info.setDimmed(true);
                        if (itemInfo == info) {
                            progressBar.setVisibility(GONE);
                        }
                        info.setDownloading(false);
                        info.setDownloadFailed(true);
                        info.setDownloadStarted(false);

                        // The failure flags switch the preview to the dimmed state. Invalidating
                        // asks for a redraw so the row reflects it.
                        IconItem.this.invalidate();
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Each progress report also re-marks the item as downloading, so a later
                        // bind sees the download in progress.
                        info.setDownloading(true);
                        if (itemInfo == info) {
                            progressBar.setProgress(progress);
                        }
                    }
                });
            }

            // A preview that needs no download is never left dimmed.
            if (info.getTemplatePreview() != null) {
                if (!info.getTemplatePreview().getNeedDown()) {
                    info.setDimmed(false);
                }
            }

            // The preview is fully opaque, with the bar hidden, only when no download is needed
            // and the item is not dimmed. Otherwise it is faded to 100 of 255. With no preview at
            // all, the row shows at full opacity.
            if (info.getTemplatePreview() != null) {
                if (!info.getTemplatePreview().getNeedDown() && !info.isDimmed()) {
                    setFontTransparency(255);
                    progressBar.setVisibility(GONE);
                } else {
                    setFontTransparency(100);
                }
            } else {

                setFontTransparency(255);
                progressBar.setVisibility(GONE);
            }


            // The size text and download icon appear or hide together according to the item's
            // show-download flag.
            this.setDownLoadText(info.isShowDownload(), info.getSizeText());

            // The bar shows only after the download has started. A download that is pending but
            // not yet started shows no bar.
            if (info.isDownloadStarted()){
                setBarShow(View.VISIBLE);
            }
            else {
                setBarShow(View.GONE);
            }
        }
        else if(viewType == TYPE_TEXT){
            setText(info.getPreviewText(), info.getFontName());
            // A text size of -1 means unset, so half the font size is used instead. For example,
            // fontSize 32 gives 16 sp, since setTextSize(float) takes sp.
            if(info.getTextSize() == -1){
                nameText.setTextSize(info.getFontSize() / 2.0F);
            }
            else{
                nameText.setTextSize(info.getTextSize());
            }
        }
    }
}
