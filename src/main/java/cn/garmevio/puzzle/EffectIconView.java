/*
 * A selectable effect tile stacks a base icon, a top-left preview thumbnail, a bottom label and a
 * full-size overlay image. It can also add a looping animated frame above them. setData stores the
 * item and the two flags, then refreshView decodes itemInfo.icons. icons[0] is always the base,
 * and the overlay comes from icons[1] or icons[2], chosen by the flags and by whether the item is
 * named "ORIGINAL". setCheck and isChecked later swap the overlay and remove the animation. The
 * view recycles its icon and overlay bitmaps before each new decode and in releaseBitmaps.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzle.utils.BitmapUtils;

public class EffectIconView extends FrameLayout {

    public ImageView iconImage;
    private Bitmap iconBitmap;
    /**
     * Holds the current overlay bitmap. It is recycled before each new decode, so only one overlay
     * bitmap is live per tile.
     */
    private Bitmap selectedBitmap;
    public ImageView overlayImage;
    public ImageView previewImage;
    public TextView labelText;
    public ImageView animView;
    private ItemInfos itemInfo;
    /**
     * Together with whether the item is "ORIGINAL", these two flags decide which overlay
     * refreshView and setCheck show.
     */
    private boolean checked = false;
    private boolean showAnim = false;

    public EffectIconView(Context context) {
        super(context);
        initViews();
    }

    public EffectIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EffectIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public String getViewText() {
        return itemInfo != null ? itemInfo.name : null;
    }

    /**
     * Children added later draw on top, so the overlay, added last, covers the icon, preview and
     * label. Every constructor calls this, so these views exist before any setter runs.
     */
    public void initViews() {

        //=================背景图标================
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        imageParam.gravity = Gravity.CENTER;
        iconImage = new ImageView(getContext());
        iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconImage, imageParam);
        //=================预览图片=================
        FrameLayout.LayoutParams previewParam = new FrameLayout.LayoutParams(Utils.getRealPixel(94),
                Utils.getRealPixel(90));
        previewImage = new ImageView(getContext());
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        previewParam.gravity = Gravity.LEFT | Gravity.TOP;
        addView(previewImage, previewParam);

        //===============标签文字===================
        FrameLayout.LayoutParams labelParam = new FrameLayout.LayoutParams(Utils.getRealPixel(94),
                Utils.getRealPixel(20));
        labelParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
        labelText = new TextView(getContext());
        labelText.setSingleLine();
        labelText.setGravity(Gravity.CENTER);
        labelText.setTextColor(0xffffffff);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        addView(labelText, labelParam);

        FrameLayout.LayoutParams overlayIconParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        overlayIconParam.gravity = Gravity.CENTER;
        //===============遮罩图标================
        overlayImage = new ImageView(getContext());
        overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(overlayImage, overlayIconParam);
    }

    /**
     * While the animation flag is set, this is not a pure query. It calls setCheck(true), which
     * stops and removes the animated view and shows the checked overlay, and then it reports true.
     */
    public boolean isChecked(){
        if(showAnim){
            setCheck(true);
             return true;
        }
        return checked;
    }

    /**
     * Acts only for the item named "ORIGINAL" and clears any animation flag. When checked, it
     * shows icons[2], whereas refreshView and setCheck use icons[1] for this item. When unchecked,
     * it recycles the overlay bitmap.
     */
    public void setOriginDoubleImg() {
        if (itemInfo != null) {
            int[] icons = itemInfo.icons;
            String tag = itemInfo.name;
            if (tag.equals("ORIGINAL")) {
                if(showAnim){
                    showAnim = false;
                }
                if(checked){
                    if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                        selectedBitmap.recycle();
                        selectedBitmap = null;
                    }
                    selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                            icons[2]);
                    overlayImage.setImageBitmap(selectedBitmap);
                }else {
                    if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                        selectedBitmap.recycle();
                        selectedBitmap = null;
                    }
                }
            }
        }
    }

    /**
     * The flag is stored even without item data. With data, any animated view is stopped and
     * detached, and the overlay is rebuilt. A checked "ORIGINAL" item shows icons[1], other
     * checked items show icons[2], and an unchecked item keeps an empty overlay.
     */
    public void setCheck(boolean isChecked) {
        this.checked = isChecked;
        if (itemInfo != null) {
            int[] icons = itemInfo.icons;
            if (animView != null) {
                // refreshView set this background from an animation resource, so it is an
                // AnimationDrawable. It is stopped before the view is removed.
                AnimationDrawable animDrawable = (AnimationDrawable) animView.getBackground();
                if (animDrawable.isRunning()) {
                    animDrawable.stop();
                }
                showAnim = false;
                removeView(animView);
                animView = null;
            }
            // Emptying the overlay first means the ImageView no longer shows the bitmap that is
            // recycled just below.
            overlayImage.setImageBitmap(null);
            if (itemInfo.name.equals("ORIGINAL")) {
                if(isChecked){
                    BitmapUtils.recycleBitmap(selectedBitmap);
                    selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                            icons[1]);
                    overlayImage.setImageBitmap(selectedBitmap);
                }else {
                    BitmapUtils.recycleBitmap(selectedBitmap);
                }
            } else {
                if(isChecked){
                    BitmapUtils.recycleBitmap(selectedBitmap);
                    selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                            icons[2]);
                    overlayImage.setImageBitmap(selectedBitmap);
                }else {
                    BitmapUtils.recycleBitmap(selectedBitmap);
                }
            }
        }
    }

    /**
     * Replaces the item and both flags together, then redraws every layer. The two-argument
     * overload passes false for the animation flag.
     */
    public void setData(ItemInfos infos, boolean showAnim,boolean isChecked) {
        this.itemInfo = infos;
        this.showAnim = showAnim;
        this.checked = isChecked;
        refreshView();
    }

    public void setData(ItemInfos infos, boolean isChecked) {
        this.setData(infos, false,isChecked);
    }

    /**
     * The item's thumbnail is the same bitmap shown by previewImage. It is recycled and nulled on
     * the item so a later refreshView will not set it again. The icon and overlay bitmaps are
     * recycled as well.
     */
    public void releaseBitmaps() {
        if (itemInfo != null && itemInfo.thumb != null) {
            if (!itemInfo.thumb.isRecycled()) {
                itemInfo.thumb.recycle();
                itemInfo.thumb = null;
            }
        }
        BitmapUtils.recycleBitmap(iconBitmap);
        BitmapUtils.recycleBitmap(selectedBitmap);
    }

    public void refreshView() {
        if (itemInfo != null) {
            int[] icons = itemInfo.icons;
            if (icons != null) {
                // The previous icon is recycled before decoding the new one, so repeated refreshes
                // do not pile up icon bitmaps.
                BitmapUtils.recycleBitmap(iconBitmap);
                iconBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                        icons[0]);
                if (iconBitmap != null) {
                    iconImage.setImageBitmap(iconBitmap);
                }

                if (itemInfo.name != null) {
                    labelText.setText(itemInfo.name);
                }
                if (itemInfo.thumb != null) {
                    previewImage.setImageBitmap(itemInfo.thumb);
                }
                // With the animation flag on, a non-"ORIGINAL" item shows icons[1] plus the
                // animated frame. An "ORIGINAL" item shows icons[1] only while checked, and
                // otherwise gets an empty overlay.
                if (showAnim) {
                    if (!itemInfo.name.equals("ORIGINAL")) {
                        BitmapUtils.recycleBitmap(selectedBitmap);
                        selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                icons[1]);
                        if (selectedBitmap != null) {
                            overlayImage.setImageBitmap(selectedBitmap);
                        }
                        // The null check keeps repeated refreshes from stacking several animated
                        // views.
                        if (animView == null) {
                            FrameLayout.LayoutParams animParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                    LayoutParams.FILL_PARENT);

                            animView = new ImageView(getContext());
                            animParam.gravity = Gravity.CENTER;
                            // The animation starts before the view is attached. Because it is
                            // added last, it draws above the overlay.
                            animView.setBackgroundResource(R.drawable.choose_effect_button_anim);
                            AnimationDrawable ad = (AnimationDrawable) animView.getBackground();
                            if (!ad.isRunning()) {
                                ad.start();
                            }
                            addView(animView, animParam);
                        }
                    } else {
                        if(checked){
                            BitmapUtils.recycleBitmap(selectedBitmap);
                            selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                    icons[1]);
                            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                                overlayImage.setImageBitmap(selectedBitmap);
                            }
                        }else {
                            overlayImage.setImageBitmap(null);
                            BitmapUtils.recycleBitmap(selectedBitmap);
                        }
                    }
                } else {
                    // Without the animation flag, the same rules as setCheck apply. Any animated
                    // view is removed and the overlay is cleared. Then a checked "ORIGINAL" item
                    // shows icons[1], and any other checked item shows icons[2].
                    if (animView != null) {
                        AnimationDrawable animDrawable = (AnimationDrawable) animView.getBackground();
                        if (animDrawable.isRunning()) {
                            animDrawable.stop();
                        }
                        removeView(animView);
                        animView = null;
                    }
                    overlayImage.setImageBitmap(null);
                    if (itemInfo.name.equals("ORIGINAL")) {
                        if(checked){
                            BitmapUtils.recycleBitmap(selectedBitmap);
                            selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                    icons[1]);
                            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                                overlayImage.setImageBitmap(selectedBitmap);
                            }
                        }else {
                           BitmapUtils.recycleBitmap(selectedBitmap);
                        }
                    } else {
                        if(checked){
                            BitmapUtils.recycleBitmap(selectedBitmap);
                            selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                    icons[2]);
                            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                                overlayImage.setImageBitmap(selectedBitmap);
                            }
                        }else {
                            BitmapUtils.recycleBitmap(selectedBitmap);
                        }
                    }
                }
            }
        }
    }
}
