/*
 * Shows one media item as a page of a pager: still images and GIFs go to a PreviewImageView, while
 * videos show a rotated, cached first frame in a MySuitImageView with a centred play button. Which
 * buttons appear depends on the model code and on whether the CameraInfo is an ImageInfo or a
 * VideoInfo; only model 0xFF4902 shows the cloud-album toggle. Set the button listener before
 * setModelAndImage, because that call is where the listener is handed to the preview image. The
 * play button opens a new VideoPreviewDialog, and while dialogShowing is true this page forwards
 * pause and resume to it.
 */
package cn.garmevio.photopicker.previewviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.util.UtilsIni;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;
import cn.garmevio.video.NativeUtils;

public class PreViewViewPagerItem extends RelativeLayout{



    /**
     * Used only for decoded video frames; previewImage shows pictures, and each show method makes
     * one of the two visible and hides the other.
     */
    private MySuitImageView imageView;
    /**
     * -1 means no model yet; setModel ignores -1, so passing it keeps the previous model.
     */
    private int model = -1;
    private CameraInfo cameraInfo;
    private EffectiveImageButton playButton;
    private EffectiveImageButton cloudAlbumButton;
    private RelativeLayout.LayoutParams layoutParams;
    private Context context;
    private Drawable background;
    private OnPreviewPagerBtnClickListener pagerBtnClickListener;
    private VideoPreviewDialog videoDialog;
    /**
     * Set when the play button opens the dialog and cleared when the surface tap dismisses it;
     * pause and resume act only while it is true.
     */
    private boolean dialogShowing = false;
    private PreviewImageView previewImage;
    /**
     * Assigned only in setImageInfo, so it is filled only for model 0xFF4902 with an ImageInfo;
     * the cloud-button click reads it.
     */
    private ImageInfo imageInfo;

    public PreViewViewPagerItem(Context context,Drawable background) {
        super(context);
        this.context = context;
        this.background = background;
        initViews();
    }


    public void setOnPreviewPagerBtnClickListener(OnPreviewPagerBtnClickListener listener){
         // A null listener is ignored and the previous one is kept.
         if(listener!=null){
             this.pagerBtnClickListener = listener;
         }
    }

    //传入模式和图片，
    public void setModelAndImage(int model,CameraInfo cameraInfo) {
        // The listener is forwarded here, at this moment, so one set after this call never reaches
        // the preview image.
        previewImage.setOnHidePagerListener(pagerBtnClickListener);
        imageView.setOnClickListener(clickListener);
        // The model must be stored before setImage, because setImage chooses its branch by
        // switching on it.
        setModel(model);
        setImage(cameraInfo);
    }

    public void pause()
    {
        if(dialogShowing &&videoDialog!=null)
        {
            videoDialog.pause();
        }
    }

    public void resume()
    {
        if(dialogShowing &&videoDialog!=null)
        {
            videoDialog.resume();
        }
    }
    private void setModel(int model){

        if(model!=-1)
            this.model = model;

    }



    private void setImage(CameraInfo cameraInfo) {
        // A null item leaves the page as it was, and a model code not listed below shows nothing.
        if(cameraInfo!=null){
            this.cameraInfo = cameraInfo;
            switch(model)
            {
                case 0xFF4701:
                    showMedia();
                    break;
                // Picture mode: showImage casts without checking, so this model expects an
                // ImageInfo, and the cast throws ClassCastException otherwise.
                case 0xFF4902:
                    showImageMode();
                    showImage();
                    setImageInfo(this.cameraInfo);
                    break;
                // These codes share the model 0xFF4701 path, where showMedia picks the layout from
                // the item's runtime type.
                case 0xFF4903:
                case 0xFF4904:
                case 0xFF4905:
                case 0xFF4906:
                case 0xFF4907:
                    showMedia();
                    break;
            }
        }
    }

    private void showMedia() {
        // VideoInfo is tested first; an item that is neither type changes no view.
        if(cameraInfo instanceof  VideoInfo)
        {
            showButtonsForVideo();
            showVideoFrame();
        }
        else if(cameraInfo instanceof  ImageInfo)
        {
            hideButtonsForImage();
            showImage();
        }
    }

    private void setImageInfo(CameraInfo cameraInfo) {
        if(cameraInfo instanceof ImageInfo){
              imageInfo = (ImageInfo) cameraInfo;
              if(imageInfo.isSelected()){
                  // Normal and pressed images are the same drawable, so the icon shows only the
                  // selection state.
                  cloudAlbumButton.setButtonImage(R.drawable.pics_photo_choose_cloudalbum_sel,R.drawable.pics_photo_choose_cloudalbum_sel);
              }else{
                  cloudAlbumButton.setButtonImage(R.drawable.pics_photo_choose_cloudalbum_nonsel,R.drawable.pics_photo_choose_cloudalbum_nonsel);
              }
        }
    }

    public void recycle()
    {
        if(null != imageView){
            imageView.setImageBitmap(null);
        }
        if(previewImage != null){
            previewImage.clearAll();
        }
        System.gc();
    }

    private void showImage() {
        // Requires cameraInfo to be an ImageInfo; only its path is passed on to the preview view.
        ImageInfo imageInfo = (ImageInfo) cameraInfo;
        previewImage.setImage(imageInfo.getPath());
        previewImage.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);

    }

    private void showVideoFrame() {

        Bitmap o = null;
        Bitmap ret = null;
        VideoInfo old = (VideoInfo) cameraInfo;
        // The frame cache is keyed by the video's file path, so a second visit skips native
        // decoding.
        o = LocalCacheUtils.getBitmap(old.getPath());

        if(o == null)
        {
            // The native frame decode is bracketed by endDecodeFrameBySeekTime on both sides.
            NativeUtils.endDecodeFrameBySeekTime();
            //获取角度
            int rotate = NativeUtils.getRotateAngleFromFile(old.getPath());
            o = NativeUtils.decodeFrameBySeekTime(old.getPath(), 0, 0);
            NativeUtils.endDecodeFrameBySeekTime();
            // A non-zero rotation is baked into the bitmap. For example, a 1920x1080 frame with
            // rotate 90 becomes 1080x1920.
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                ret = Bitmap.createBitmap(o, 0, 0, o.getWidth(), o.getHeight(), matrix, true);
            }else{
                ret = copyBitmap(o);
            }

            if(ret != null){
                // ret is stored in the cache and also shown in imageView, so later cache hits copy
                // it rather than reuse it.
                LocalCacheUtils.putBitmap(old.getPath(),ret);
            }

        }else{
            // On a cache hit the view gets its own copy.
            ret = copyBitmap(o);
            // The cached bitmap stays owned by the cache and must not be recycled here.
            o = null;
        }

        if(ret != null)
            imageView.setImageBitmap(ret);
        // Only the raw decoded frame is recycled here; ret is a separate bitmap made by
        // createBitmap or copyBitmap.
        if(o != null && !o.isRecycled()) o.recycle();

        previewImage.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
    }


    /*复制bitmap*/
    private Bitmap copyBitmap(Bitmap source)
    {
        // Draws the source onto a new bitmap of the same size and config through an identity
        // matrix, so the pixels match one to one.
        Bitmap b = Bitmap.createBitmap(source.getWidth(),source.getHeight(),source.getConfig());
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        c.drawBitmap(source,new Matrix(),p);
        return (b==null)?null:b;
    }

    private void showImageMode()
    {
        hidePlayButton();
        prepareImageLayout();
        showCloudButton();
    }

    private void hideButtonsForImage()
    {
        hidePlayButton();
        hideCloudButton();
        prepareVideoLayout();
    }

    private void showButtonsForVideo()
    {
        hideCloudButton();
        showPlayButton();
        prepareVideoLayout();
    }

    /*-----------播放按钮--------------*/
    private void showPlayButton()
    {
        if(playButton!=null)
            playButton.setVisibility(View.VISIBLE);
    }
    private void hidePlayButton()
    {
        if(playButton!=null)
            playButton.setVisibility(View.GONE);
    }
    /*-----------上传照片至云相册按钮--------------*/
    private void prepareImageLayout()
    {

    }

    private void prepareVideoLayout()
    {

    }

    private void hideCloudButton()
    {
        if(cloudAlbumButton!=null)
            cloudAlbumButton.setVisibility(View.GONE);
    }
    private void showCloudButton()
    {
        if(cloudAlbumButton!=null)
            cloudAlbumButton.setVisibility(View.VISIBLE);
    }


    /**
     * Children added later draw on top: previewImage, then imageView, then the play button, then
     * the cloud button. The play button is 124 scaled pixels and centred; the cloud button is 62
     * scaled pixels in the bottom-right corner, 18 in from the right and 35 up from the bottom.
     */
    private void initViews() {
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        RelativeLayout pagerLayout = new RelativeLayout(context);
        addView(pagerLayout,layoutParams);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        previewImage = new PreviewImageView(context);
        previewImage.setVisibility(GONE);
        pagerLayout.addView(previewImage,layoutParams);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        imageView = new MySuitImageView(context);
        imageView.setVisibility(GONE);
        pagerLayout.addView(imageView,layoutParams);

        layoutParams = new LayoutParams(UtilsIni.getRealPixel(124),UtilsIni.getRealPixel(124));
        layoutParams.addRule(CENTER_IN_PARENT);
        playButton = new EffectiveImageButton(context, R.drawable.video_clip_start_default_icon, R.drawable.video_clip_start_hover_icon);
        playButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(clickListener);
        pagerLayout.addView(playButton, layoutParams);

        layoutParams = new LayoutParams(UtilsIni.getRealPixel(62), UtilsIni.getRealPixel(62));
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, UtilsIni.getRealPixel(18), UtilsIni.getRealPixel(35));
        cloudAlbumButton = new EffectiveImageButton(context,R.drawable.pics_photo_choose_cloudalbum_nonsel, R.drawable.pics_photo_choose_cloudalbum_nonsel);
        cloudAlbumButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cloudAlbumButton.setVisibility(View.GONE);
        cloudAlbumButton.setOnClickListener(clickListener);
        pagerLayout.addView(cloudAlbumButton, layoutParams);
    }

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Each tap builds a fresh dialog, replacing the reference to any earlier one.
            if(v == playButton){//视频播放
                videoDialog = new VideoPreviewDialog(context,background);
                videoDialog.setOnVideoSurfaceClickListener(surfaceClickListener);
                videoDialog.setVideoInfo((VideoInfo) cameraInfo);
                videoDialog.show();
                dialogShowing = true;
            }else if(v == cloudAlbumButton){//云端相册按钮
                // The icon is flipped from the current isSelected value. This class never changes
                // that flag; onSelectClick receives the ImageInfo so the listener can do so.
                if(imageInfo.isSelected()){
                    cloudAlbumButton.setButtonImage(R.drawable.pics_photo_choose_cloudalbum_nonsel,R.drawable.pics_photo_choose_cloudalbum_nonsel);
                }else{
                    cloudAlbumButton.setButtonImage(R.drawable.pics_photo_choose_cloudalbum_sel,R.drawable.pics_photo_choose_cloudalbum_sel);
                }
                pagerBtnClickListener.onSelectClick(imageInfo);
            }else if(v == imageView){
            }
        }
    };

    private OnVideoSurfaceClickListener surfaceClickListener = new OnVideoSurfaceClickListener() {
        @Override
        public void onVideoSurfaceClick() {
            // The dialog's dismiss also releases its video surface before closing.
            videoDialog.dismiss();
            dialogShowing = false;
        }
    };

}
