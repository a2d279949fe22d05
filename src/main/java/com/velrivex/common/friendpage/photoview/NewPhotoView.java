/*
 * One page of the photo pager. It shows a preview in d, adds a SubsamplingScaleImageView for the
 * full-resolution image, and overlays a spinner and an error label. setData accepts a path or a
 * {thumbnail, original} array and chooses one of three loads. GIFs go through Glide straight into
 * d. Network images are downloaded on a background thread and then given to the scaling view.
 * Local files show a Glide thumbnail in d before the scaling view loads the file. glideListener's
 * onResourceReady and imageEventListener's a() both end in onLoadSuccess, which enables zooming on
 * d and lets showSaveMenu open on long press.
 */
package com.velrivex.common.friendpage.photoview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photoview.AbsPhotoPage;

import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import cn.garmevio.widget.subscaleview.ImageSource;
import cn.garmevio.widget.subscaleview.SubsamplingScaleImageView;
import com.velrivex.ctrls.BottomPopuWindow;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Community;
import com.garnefen.circle.Constant;
import com.garnefen.circle.ViewOnClickAction;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class NewPhotoView extends AbsPhotoPage {
    private SubsamplingScaleImageView imageView;
    /**
     * True only after onLoadSuccess and reset by onLoadFailed. showSaveMenu will not open until it
     * is true.
     */
    private boolean isLoaded;
    /**
     * The original path from the latest setData. onLoadFailed checks its prefix, and the save menu
     * uses it both as the download source and to name the saved file.
     */
    private String currentUrl;
    // 加载状态提示
    private LinearLayout loadingContainer;
    private ProgressBar progressBar;
    private TextView errorText;

    public NewPhotoView(@NonNull Context context) {
        super(context);

        // d starts out non-zoomable, and onLoadSuccess turns zooming on once an image has loaded.
        d.setScaleType(ImageView.ScaleType.FIT_CENTER);
        d.setZoomable(false);
        d.setIsResetMatrix(false);

        // 高清图层
        imageView = new SubsamplingScaleImageView(getContext());
        // Double-tap zoom animates over 250 ms, and zoom is capped at 5x.
        imageView.setDoubleTapZoomDuration(250);
        imageView.setMinimumScaleType(5);
        imageView.setMaxScale(5.0f);
        // This view fills the page. When its image is ready, the event listener hides d and clears
        // its drawable, so only this layer remains.
        addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 加载提示容器
        FrameLayout.LayoutParams loadingContainerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        loadingContainer = new LinearLayout(context);
        loadingContainer.setOrientation(LinearLayout.VERTICAL);
        addView(loadingContainer, loadingContainerParams);

        // 进度条
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(context);
        if (progressBar.getIndeterminateDrawable() != null) {
            // Tints the spinner white so it stands out against the viewer's black background.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        progressBar.setVisibility(View.GONE);
        loadingContainer.addView(progressBar, progressParams);

        // 错误提示
        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorParams.gravity = Gravity.CENTER;
        errorText = new TextView(context);
        errorText.setVisibility(View.GONE);
        // The error text color depends on Community.appType: value 1 gets one color and every
        // other value gets the other.
        if(Community.appType == 1){
            errorText.setTextColor(0xFF96A8D0);
        }else {
            errorText.setTextColor(0xFFFF0052);
        }
        errorText.setTextSize(12);
        loadingContainer.addView(errorText, errorParams);

        // 为两个控件都设置长按监听
        d.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveMenu();
                return true;
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveMenu();
                return true;
            }
        });
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is also forwarded to d and the scaling view, so a tap on whichever layer is
        // showing reaches it, for example ImageBroser's back-click handler.
        d.setOnClickListener(l);
        imageView.setOnClickListener(l);
    }

    @Override
    public void a(Object o) {

    }

    /**
     * Attached to the scaling view just before each setImage call. On success it drops the preview
     * drawable from d and marks the page loaded; on error it shows the failure text.
     */
    SubsamplingScaleImageView.DefaultOnImageEventListener imageEventListener = new SubsamplingScaleImageView.DefaultOnImageEventListener() {
        @Override
        public void a() {
            super.a();
            d.setVisibility(View.GONE);
            d.setImageDrawable(null);
            onLoadSuccess();
        }

        @Override
        public void a(Exception e) {
            super.a(e);
            onLoadFailed();
        }
    };

    /**
     * Used only for the GIF path. Returning false from both methods lets Glide put the result or
     * error drawable into d itself.
     */
    private RequestListener glideListener = new RequestListener() {
        @Override
        public boolean onException(Exception e, Object o, Target target, boolean b) {
            if (e != null) {
                e.printStackTrace();
            }
            onLoadFailed();
            return false;
        }

        @Override
        public boolean onResourceReady(Object o, Object o2, Target target, boolean b, boolean b2) {
            onLoadSuccess();
            return false;
        }
    };

    @Override
    public void f() {
        glideListener = null;
   }

    @Override
    public void setData(Object data) {
        String oriPath = null;
        String thumbPath = null;
        Object resObj = data;
        // For an array, one entry means only an original. Two or more entries mean entry 0 is the
        // thumbnail and entry 1 the original, and any further entries are ignored. An empty array
        // leaves oriPath null, so nothing loads.
        if(resObj instanceof String[]) {
            String[] arr = (String[]) resObj;
            if (arr.length == 1) oriPath = arr[0];
            else if (arr.length > 1) {
                thumbPath = arr[0];
                oriPath = arr[1];
            }
        }

        if(resObj instanceof String)
        {
            oriPath = (String) resObj;
        }

        // Data that is neither a String nor a non-empty String[] skips loading entirely and leaves
        // currentUrl at its previous value.
        if(oriPath != null) {
            currentUrl = oriPath;
            // 显示加载状态
            progressBar.setVisibility(View.VISIBLE);

            // GIFs hide the scaling view and play in d through Glide, with the thumbnail, if
            // given, requested as a preview.
            if(Utils.isGifUrl(oriPath)) {
                // GIF
                imageView.setVisibility(View.GONE);
                // SOURCE caching stores the original GIF data on disk rather than a resized copy.
                GifRequestBuilder<String> builder = Glide.with(getContext()).load(oriPath).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE);
                if(thumbPath != null) {
                    // 请求预览
                    builder.thumbnail(Glide.with(getContext()).load(thumbPath).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE));
                }
                builder.listener(glideListener).into(d);
            } else {
                if(isNetworkUrl(oriPath))
                {
                    // 如果是网络图片，则从缓存中抓取图片
                    final String thumbUrl = thumbPath;
                    final String fullUrl = oriPath;
                    // downloadOnly(...).get() blocks until the file is available, so it runs on
                    // its own thread. Results are posted back because the views may only be
                    // changed on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The thumbnail is fetched first and posted to d before the
                                // original's download starts, so the preview appears while the
                                // larger file is still loading.
                                final File thumbFile = thumbUrl == null ? null : Glide.with(getContext()).load(thumbUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(thumbFile != null && d != null) {
                                            d.setImageURI(Uri.parse(thumbFile.getPath()));
                                        }
                                    }
                                });

                                // Target.SIZE_ORIGINAL asks Glide for the file without resizing.
                                File imgFile = Glide.with(getContext()).load(fullUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                final File finalImgFile = imgFile;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(finalImgFile != null && imageView != null) {
                                            imageView.setOnImageEventListener(imageEventListener);
                                            imageView.setImage(ImageSource.b(finalImgFile.getPath()));
                                        } else {
                                            onLoadFailed();
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else  // 本地路径
                {
                    final String url = oriPath;
                    // For local files, Glide first puts a 10% size thumbnail into d as a quick
                    // preview. Whether that request succeeds or fails, the scaling view is then
                    // pointed at the same file.
                    Glide.with(getContext()).load(oriPath).thumbnail(0.1f).listener(new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object o, Target target, boolean b) {
                            imageView.setOnImageEventListener(imageEventListener);
                            imageView.setImage(ImageSource.b(url));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object o, Object o2, Target target, boolean b, boolean b2) {
                            imageView.setOnImageEventListener(imageEventListener);
                            imageView.setImage(ImageSource.b(url));
                            return false;
                        }
                    }).into(d);
                }
            }
        }
    }

    private boolean isNetworkUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /**
     * Reached from the GIF path through glideListener and from the other paths through
     * imageEventListener. Enabling zoom on d only at this point keeps an empty or half-loaded page
     * from being zoomed.
     */
    protected void onLoadSuccess() {
        isLoaded = true;
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        d.setZoomable(true);
    }

    protected void onLoadFailed() {
        isLoaded = false;
        errorText.setVisibility(View.VISIBLE);
        if(currentUrl.startsWith("http://"))
        {
            errorText.setText("当前网络不给力，请稍后再试");
        }
        else
        {
            errorText.setText("图片已删除！");
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void h() {
        super.h();
        if(imageView != null) {
            // Animates the scaling view back to its minimum scale around its current center. The
            // returned builder is used only when it is non-null.
            SubsamplingScaleImageView.AnimationBuilder builder = imageView.a(imageView.getMinScale(), imageView.getCenter());
            if(builder != null) builder.a();
        }
    }

    private void showSaveMenu() {
        // The menu opens only for a loaded image, so a long press during loading or after a
        // failure does nothing.
        if (currentUrl != null && isLoaded()) {
            BottomPopuWindow popup = new BottomPopuWindow(getContext());
            final BottomPopuWindow finalPopup = popup;
            popup.addButton("", false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalPopup.dismiss();
                    // The popup is dismissed first, and saving continues only if the permission
                    // check passes.
                    if(ViewOnClickAction.checkPermission(cn.garmevio.communitylib.R.integer.查看大图保存图片)){
                        String filePath = getSavePath(currentUrl);
                        // If a file already exists at the save path and ends in .jpg, .jpeg, .png
                        // or .gif, a toast shows that path and nothing is saved again.
                        if (new File(filePath).exists()) {
                            String suffix = filePath.toLowerCase();
                            int index = suffix.lastIndexOf(".jpg");
                            if (index == -1) {
                                index = suffix.lastIndexOf(".jpeg");
                            }
                            if (index == -1) {
                                index = suffix.lastIndexOf(".png");
                            }
                            if (index == -1) {
                                index = suffix.lastIndexOf(".gif");
                            }
                            if (index == -1) {

                            } else {
                                Toast.makeText(getContext(),"" + filePath, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        final String iconPath = currentUrl;
                        // Otherwise a SaveImageService is built with the context, currentUrl and
                        // the target path and run on a new thread. Both of its callbacks post
                        // their toasts back to the UI thread.
                        SaveImageService service = new SaveImageService(getContext(), currentUrl, getSavePath(iconPath), new SaveImageService.ImageDownLoadCallBack() {

                            @Override
                            public void a() {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "" + getSavePath(iconPath), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void b() {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                                        finalPopup.dismiss();
                                    }
                                });
                            }
                        });
                        new Thread(service).start();
                    }
                }
            });

            popup.show(this);
        }
    }

    /**
     * The file name comes from Utils.hashFileName(url), so the existence check and the later save
     * use the same path. A GIF URL ends in .gif and any other URL in .jpg. The folder is created
     * on first use.
     */
    private String getSavePath(String url) {
        String path = Utils.getExternalStoragePath() + Constant.SAVE_IMAGE_DIR;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String render;
        String filePath;
        if (Utils.isGifUrl(url)) {
            render = path + "/" + Utils.hashFileName(url);
            filePath = render + ".gif";
        } else {
            render = path + "/" + Utils.hashFileName(url);
            filePath = render + ".jpg";
        }
        return filePath;
    }
}
