/*
 * One thumbnail cell: an image loaded with Glide, a delete button over the top-left corner, and
 * for videos a bottom bar showing the duration. ThumbRecyclerViewAdapter creates one per holder,
 * calls setImage and, for videos, setVideoTime on each bind, and wires deleteButton itself, which
 * is why image and deleteButton are public.
 */
package cn.garmevio.photopicker.imagelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.info.CameraInfo;
import cn.garmevio.photopicker.info.ImageInfo;
import cn.garmevio.photopicker.info.VideoInfo;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ThumbItem extends RelativeLayout {

    public ImageView image;
    public EffectiveImageButton deleteButton;
    private RelativeLayout bottomBar;
    private TextView timeText;
    private Bitmap bitmap;

    public ThumbItem(Context context) {
        super(context);
        initView(context);
    }

    public void setVideoTime(long time){
        // -1 leaves the current text unchanged. Minutes and seconds are each taken modulo the next
        // larger unit, so hours are dropped: 125000 ms gives 02:05, and 3725000 ms (1 h 2 min 5 s)
        // also gives 02:05.
        if(time != -1){
            //传入duration
            String time2 = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                    TimeUnit.MILLISECONDS.toSeconds(time) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))


            );
            timeText.setText(time2);
        }
    }

    /**
     * Videos load from a file Uri built from the path, images from the path string; both decode at
     * 177 scaled units square without a fade and then show or hide the duration bar. Any other
     * CameraInfo type leaves the cell unchanged.
     */
    public void setImage(CameraInfo info){
        if(info instanceof VideoInfo){
            VideoInfo videoInfo = (VideoInfo) info;
            Uri uri2 = Uri.fromFile(new File(videoInfo.getPath()));
            Glide.with(getContext()).load(uri2)
                    .override(Utils.scaleSize(177), Utils.scaleSize(177))
                    .dontAnimate()
                    .into(image);
            showBottomBar();
        }else if(info instanceof ImageInfo){
            ImageInfo imageInfo = (ImageInfo) info;
            Glide.with(getContext()).load(imageInfo.getPath())
                    .override(Utils.scaleSize(177), Utils.scaleSize(177))
                    .dontAnimate()
                    .into(image);
            hideBottomBar();
        }
    }

    public void showBottomBar(){
        bottomBar.setVisibility(VISIBLE);
    }

    public void hideBottomBar(){
        bottomBar.setVisibility(GONE);
    }

    /**
     * Afterwards image and deleteButton are null, so the cell must not be bound or have its delete
     * button wired again.
     */
    public void recycle(){
        releaseBitmap();
        image = null;
        deleteButton = null;
    }

    /**
     * The ImageView is cleared first so it no longer draws the bitmap, and isRecycled guards
     * against recycling the same bitmap twice.
     */
    private void releaseBitmap(){
        image.setImageBitmap(null);
        if(bitmap != null){
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        bitmap = null;
    }

    private void initView(Context context){

        // A 162-unit box with the 152-unit image pinned bottom-right leaves a 10-unit gap at top
        // and left, where the 38-unit delete button overlaps the corner.
        LayoutParams params2 = new LayoutParams(Utils.scaleSize(162), Utils.scaleSize(162));
        params2.setMargins(0,Utils.scaleSize(20),Utils.scaleSize(6),Utils.scaleSize(12));

        RelativeLayout relativeLayout = new RelativeLayout(context);
        addView(relativeLayout, params2);
        {
            LayoutParams params3 = new LayoutParams(Utils.scaleSize(152), Utils.scaleSize(152));
            params3.addRule(CENTER_IN_PARENT);
            params3.addRule(ALIGN_PARENT_BOTTOM);
            params3.addRule(ALIGN_PARENT_RIGHT);
            image = new ImageView(context);
            // bottomBar aligns to this id; it only needs to be unique inside this cell's layout.
            image.setId(1);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            relativeLayout.addView(image, params3);

            LayoutParams params4 = new LayoutParams(Utils.scaleSize(38), Utils.scaleSize(38));
            params4.addRule(ALIGN_PARENT_LEFT);
            params4.addRule(ALIGN_PARENT_TOP);
            deleteButton = new EffectiveImageButton(context);
            deleteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            deleteButton.setButtonImage(R.drawable.icon_delete, R.drawable.icon_delete);
            relativeLayout.addView(deleteButton, params4);

            // Hidden until setImage sees a video.
            bottomBar = new RelativeLayout(context);
            bottomBar.setVisibility(GONE);
            LayoutParams params5 = new LayoutParams(Utils.scaleSize(152), Utils.scaleSize(48));
            params5.addRule(ALIGN_RIGHT, image.getId());
            params5.addRule(ALIGN_BOTTOM, image.getId());
            bottomBar.setBackgroundResource(R.drawable.photopicker_item_bottom_bg);

            relativeLayout.addView(bottomBar, params5);
            //创建显示视频的累计时间的时间文本控件
            timeText = new TextView(context);
            timeText.setTextColor(0xFFFFFFFF);
            timeText.setText("00:00");
            // setTextSize without a unit takes sp, so the scaled number is read as sp.
            timeText.setTextSize(Utils.scaleSize(8));
            timeText.setGravity(Gravity.CENTER);
            LayoutParams params6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params6.addRule(ALIGN_PARENT_RIGHT);
            params6.addRule(ALIGN_PARENT_BOTTOM);
            params6.setMargins(0, 0, Utils.scaleSize(10), Utils.scaleSize(10));

            bottomBar.addView(timeText, params6);
        }
    }
}
