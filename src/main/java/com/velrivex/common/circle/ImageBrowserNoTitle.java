/*
 * Full-screen image browser page. A title bar with a back button, a centered position text and a
 * delete button sits above an ImageViewer, with a loading overlay in the middle. The viewer's
 * load, switch and long-press callbacks drive the overlay, the position text and a save-to-storage
 * popup. imageCount caches the number of images; setImages and deleteImage refresh it before
 * calling updateIndicator, which reads it. Deleting removes the current image, broadcasts an event
 * with its index, navigates back when none remain and then tells the IDelImage listener. The
 * static show opens a page as a popup over the community layout.
 */
package com.velrivex.common.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.communitylib.R;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.photopicker.ImageViewer;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.framework.BasePage;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.utils.Utils;
import com.garnefen.circle.CommunityLayout;
import com.garnefen.circle.Constant;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageBrowserNoTitle extends BasePage {

	/**
	 * Receives the index the removed image had before it was deleted.
	 */
	public interface IDelImage
    {
        void onImageDeleted(int index);
    }
    public interface BtnEventListener
    {
        void onPrimaryClick(String thirdNo);
        void onSecondaryClick(String thirdNo);
    }
    public interface OnSendClickListener
    {
        void onSend();
    }

    private ImageViewer imageViewer;

    private LinearLayout indicatorLayout;
    private TextView pageIndicator;

    private TextView statusText;
    private ProgressBar progressBar;
    private LinearLayout loadingLayout;
    /**
     * When non-empty, deleting asks for confirmation in a popup that shows this text. When null or
     * empty, the image is deleted at once.
     */
    private String dialogText;

    private int initialIndex;
    /**
     * Cached image count read by updateIndicator. It must be refreshed before each indicator
     * update.
     */
    private int imageCount = 0;
    private ImageView backButton;
    private IDelImage delImageListener;
    private TextView deleteButton;
    private String[] imageUrls;
    RelativeLayout titleBar;

    public ImageBrowserNoTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadPids(context);
    }

    public ImageBrowserNoTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadPids(context);
    }

    public ImageBrowserNoTitle(Context context) {
        super(context);

        loadPids(context);
    }

    /**
     * Builds the view tree and wires every listener. The title bar gets a fixed id so the viewer
     * can be laid out BELOW it.
     */
    private void loadPids(Context context)
    {
        setBackgroundColor(0xff000000);
        // The title bar is pinned to the top. Its children are the back button on the left, delete
        // on the right, and the position text and indicator layout centered.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(0xffffffff);
        titleBar.setId(R.id.image_browser_no_title_bar);
        addView(titleBar, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.BELOW, titleBar.getId());
        imageViewer = new ImageViewer(context);
        addView(imageViewer, params);
        imageViewer.setShowIndicator(false);
        // A plain tap on the image calls onBackPressed on the hosting Activity, so the page's
        // context must be an Activity.
        imageViewer.setOnClickListener(backClickListener);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteButton = new TextView(context);
        deleteButton.setTextColor(0xffffffff);
        deleteButton.setTextSize(14f);
        deleteButton.setBackgroundResource(R.drawable.img_browser_delete_selector);
        titleBar.addView(deleteButton, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new ImageView(context);
        backButton.setImageResource(R.drawable.framework_back_btn);
        titleBar.addView(backButton, params);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CommunityLayout.main.onBack();
            }
        });

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pageIndicator = new TextView(context);
        pageIndicator.setText("");
        pageIndicator.setTextColor(0xff333333);
        pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        titleBar.addView(pageIndicator, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        indicatorLayout = new LinearLayout(context);
        // Centered over the position text. updateIndicator hides it in every branch.
        titleBar.addView(indicatorLayout, params);

        // Loading overlay centered over the whole page: a spinner above a small status line. It
        // stays hidden until the viewer reports a load start.
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout = new LinearLayout(context);
        addView(loadingLayout, params);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_HORIZONTAL;
        progressBar = new ProgressBar(context);
        loadingLayout.addView(progressBar, lparams);
        lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.gravity = Gravity.CENTER_HORIZONTAL;
        statusText = new TextView(context);
        statusText.setTextColor(0xffff0052);
        statusText.setTextSize(12f);
        loadingLayout.addView(statusText, lparams);
        statusText.setVisibility(View.GONE);

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDeleteClick();
            }
        });
        // Load callbacks switch the overlay between spinner only, spinner plus status text, and
        // failure text.
        imageViewer.setLoadListener(new ImageViewer.OnLoadListener() {
            @Override
            public void onLoadStart(ImageStore.ImageInfo imageInfo)
            {
                loadingLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // The status line is shown, empty, only for an image whose path is not an existing
                // file. A null image or an existing file hides it.
                if(imageInfo != null && !new File(imageInfo.path).exists())
                {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("");
                }
                else
                {
                    statusText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadFinish(ImageStore.ImageInfo imageInfo, boolean successful)
            {
                if(imageInfo == null || successful)
                {
                    loadingLayout.setVisibility(View.GONE);
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    if(imageInfo.path.startsWith("http://"))
                        statusText.setText("\u56fe\u7247\u4e0b\u8f7d\u5931\u8d25\uff01");
                    else
                        statusText.setText("\u56fe\u7247\u5df2\u5220\u9664\uff01");
                }
            }

            @Override
            public void onLoadProgress(int loadBytes, int totalBytes)
            {
                String loadText;
                // Above 1024 total bytes, both counts are integer-divided by 1024, so 3000 of 5000
                // bytes become 2 and 4. Smaller totals show raw byte counts.
                if(totalBytes > 1024)
                {
                    loadText = Integer.valueOf((loadBytes / 1024)) + "" + Integer.valueOf((totalBytes / 1024)) + "";
                }
                else
                {
                    loadText = Integer.valueOf(loadBytes) + "" + Integer.valueOf(totalBytes) + "";
                }
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("" + loadText);
            }
        });
        // Each switch to another image refreshes the position text with the new index.
        imageViewer.setSwitchListener(new ImageViewer.OnSwitchListener()
        {
            @Override
            public void onSwitch(ImageStore.ImageInfo image, int index)
            {
                updateIndicator(index);
            }
        });
        imageViewer.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v){
                // Only a current bitmap from the viewer can be saved; without one, no popup is
                // shown. The listener returns false in both cases.
                final Bitmap bmp = imageViewer.getCurBitmap();
                if(bmp != null) {
                    final BottomPopuWindow popup = new BottomPopuWindow(getContext());
                    popup.addButton("", false, new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            popup.dismiss();
                            // Saving goes ahead only when ViewOnClickAction.checkPermission allows
                            // the given resource.
                            if(ViewOnClickAction.checkPermission(R.integer.查看大图保存图片))
                            {

                                String url = imageViewer.getCurImage().path;
                                // If the generated save path already exists and the URL contains a
                                // .jpg, .jpeg, .png or .gif extension, only a toast with that path
                                // is shown and nothing is written.
                                if(new File(getSavePath(url)).exists() && (url.toLowerCase().lastIndexOf(".jpg") != -1 ||
                                        url.toLowerCase().lastIndexOf(".jpeg") != -1 || url.toLowerCase().lastIndexOf(".png") != -1
                                        || url.toLowerCase().lastIndexOf(".gif") != -1))
                                {
                                    Toast.makeText(getContext(), "" + getSavePath(url), Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // Otherwise the bitmap is written as a JPEG at quality 100 to
                                    // a new save path, and any file already at that path is
                                    // deleted first.
                                    String path = getSavePath(imageViewer.getCurImage().path);
                                    File file = new File(path);
                                    if(file.exists())
                                    {
                                        file.delete();
                                    }
                                    boolean saved = false;
                                    FileOutputStream outStream = null;
                                    try
                                    {
                                        // Any exception while opening, compressing, flushing or
                                        // closing is swallowed. saved holds whatever compress
                                        // returned, or false if the stream could not be opened.
                                        outStream = new FileOutputStream(file);
                                        saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                        outStream.flush();
                                        outStream.close();
                                    }
                                    catch(Exception ex)
                                    {
                                    }

                                    // Only a completed save is reported as saved.
                                    if (saved)
                                    {
                                        Toast.makeText(getContext(), "" + path, Toast.LENGTH_SHORT).show();
                                        // After the toast, the new path is handed to
                                        // Utils.scanMediaFile.
                                        Utils.scanMediaFile(getContext(), path);
                                    }
                                }
                            }
                        }
                    });
                    popup.show(ImageBrowserNoTitle.this);
                }
                return false;
            }
        });
        updateTheme();
    }

    private void updateTheme()
    {
        // The title bar, back icon, position text and delete button are recolored only when a skin
        // is enabled. Otherwise the colors set in loadPids remain.
        if(Utils.isSkinEnabled())
        {
            titleBar.setBackgroundColor(Utils.getSkinColor());
            Utils.applySkinToImage(getContext(), backButton);
            pageIndicator.setTextColor(Utils.getSkinTextColor());
            Utils.applyColorToView(deleteButton, Utils.getSkinTextColor());
        }

    }

    /**
     * Creates the image directory under the sdcard path when it is missing. The result is that
     * directory plus a name from Utils.createFileName() with a .jpg extension.
     */
    private String getSavePath(String url) {
        String path = Utils.getSdcardPath() + Constant.circleImageDir;
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
        }
        if(url != null) {
            String name = url.substring(url.lastIndexOf("/"));
            if(name.contains("?")) {
                name = name.substring(0, name.lastIndexOf("?"));
            }
        }
        return path + "/" + Utils.createFileName() + ".jpg";
    }


    private OnClickListener backClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ((Activity)getContext()).onBackPressed();
        }
    };

    /**
     * Sends a tap on the delete button either straight to deleteImage or through a confirmation
     * popup, depending on dialogText.
     */
    private void onDeleteClick()
    {
        if(dialogText == null || TextUtils.isEmpty(dialogText))
        {
            deleteImage();
        }
        else
        {
            final BottomPopuWindow popup = new BottomPopuWindow(getContext());
            popup.addMessage(dialogText);
            popup.addButton("", true, new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popup.dismiss();

                    deleteImage();
                }
            });
            popup.show(this);
        }
    }

    public void deleteImage()
    {
        // The selection is read before removal, so the event and the listener both receive the
        // index the deleted image had.
        int selectIndex = imageViewer.getCurSel();
        imageViewer.removeImage(selectIndex);
        imageCount = imageViewer.getImageCount();
        // Shows the viewer's selection after removal together with the refreshed count.
        updateIndicator(imageViewer.getCurSel());
        Event.dispatch(EventId.REFRESH_RELEASE_TOPIC, selectIndex);

        // With no images left the page navigates back, and the listener below is still notified
        // after that.
        if(imageCount <= 0)
        {
            CommunityLayout.main.onBack();
        }
        if(delImageListener != null)
        {
            delImageListener.onImageDeleted(selectIndex);
        }
    }

    private void updateIndicator(int index)
    {
        // With 5 images and index 2 the text reads 3/5. Exactly one image reads 1/1 whatever the
        // index, and zero hides the text.
        if(imageCount > 1)
        {
            indicatorLayout.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setText((index + 1) + "/" + imageCount);
        }
        else if(imageCount == 1)
        {
            indicatorLayout.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setText("1/1");
        }
        else
        {
            indicatorLayout.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        }
    }

    public int getCurSel()
    {
        return imageViewer.getCurSel();
    }

    public Bitmap getCurBitmap()
    {
        return imageViewer.getCurBitmap();
    }

    public void setCurBitmap(Bitmap bmp)
    {
        imageViewer.setCurBitmap(bmp);
    }

    public ArrayList<ImageStore.ImageInfo> getImages()
    {
        return imageViewer.getImages();
    }

    public int getImagesSize()
    {
        return imageViewer.getImages().size();
    }

    /**
     * images must be non-null. imageCount is set before updateIndicator because the indicator
     * reads it.
     */
    public void setImages(ImageStore.ImageInfo[] images, int index)
    {
        initialIndex = index;
        imageCount = images.length;
        imageViewer.setImages(images);
        imageViewer.setSel(index);
        updateIndicator(index);
    }

    /**
     * Same flow as the ImageInfo overload, for an array of strings.
     */
    public void setImages(String[] images, int index)
    {
        initialIndex = index;
        imageCount = images.length;
        imageViewer.setImages(images);
        imageViewer.setSel(index);
        updateIndicator(index);
    }


    /** Shows urls from index as a popup over the community's pages. */
    public static void show(Context context, String[] urls, int index)
    {
        // A null or empty array opens nothing.
        if (urls == null || urls.length == 0) {
            return;
        }
        // The page is shown as a popup before its images are set.
        ImageBrowserNoTitle page = new ImageBrowserNoTitle(context);
        CommunityLayout.main.showPopup(page);
        // The index is clamped into range, e.g. 7 with 3 urls becomes 2, and -1 becomes 0.
        page.setImages(urls, Math.max(0, Math.min(index, urls.length - 1)));
    }

    public void setDialogText(String text)
    {
        dialogText = text;
    }

    public void setIDelImageListener(IDelImage listener)
    {
        this.delImageListener = listener;
    }

    /**
     * Passes the directory to the viewer as its URL image cache path.
     */
    public void setDownloadDir(String downloadDir)
    {
        imageViewer.setUrlImageCachePath(downloadDir);
    }

    @Override
    public boolean onBack() {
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

    /**
     * Releases the viewer after the base close has run.
     */
    @Override
    public void onClose() {
        super.onClose();
        imageViewer.release();
    }

    @Override
    public void onRestore() {

    }
}
