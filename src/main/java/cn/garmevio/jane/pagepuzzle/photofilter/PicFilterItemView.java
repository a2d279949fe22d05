/*
 * Draws one tile for the photo-filter list. The tile's inner container stacks a themed background,
 * a normal image, an effect preview, a name strip, a selection overlay and a new-mark dot, and a
 * lock icon sits on the outer frame. setData is the entry point: it loads three theme bitmaps
 * chosen by the filter's theme index, then sets the lock, name, preview, new-mark and selection
 * states in that order, and installs the click listener. The click handler reads the selected
 * flag, the bitmaps list and the filterInfo set there. It reports taps to the
 * OnPicFilterSelectListener and, for VIP filters, checks Configure's unlock setting and records in
 * Configure which filters' new marks have been used.
 */
package cn.garmevio.jane.pagepuzzle.photofilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.NoDoubleClickListener;
import cn.garmevio.jane.pay.VipDialog;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

import java.util.ArrayList;
import java.util.List;

public class PicFilterItemView extends FrameLayout {

    private Context context;
    private ImageView lockImageView;
    private ImageView selectedImageView;
    private ImageView imageView;
    private ImageView effectImageView;
    private TextView nameTextView;
    private ImageView newMarkImageView;
    private TepFilterInfo filterInfo;
    private FrameLayout container;

    /**
     * Holds the three bitmaps decoded from the current theme triple, in resource order; setBmpData
     * refills it and the click handler reads entry 1 or 2 from it.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Set by setSelectedState, and also set true by the click handler before it notifies the
     * listener; the click handler does not show the overlay itself.
     */
    private boolean selected = false;

    private OnPicFilterSelectListener selectListener;

    public PicFilterItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setOnPicFilterSelectListener(OnPicFilterSelectListener listener){
        this.selectListener = listener;
    }

    /**
     * Order matters: setLock and updateVipState settle lock and new-mark visibility first, and
     * setSelectedState runs last because a selected tile hides the lock. The theme must be 0 to 5;
     * for other values getThemeByIndex returns null and setBmpData throws NullPointerException.
     */
    public void setData(TepFilterInfo filterInfo, Bitmap bitmap){
        this.filterInfo = filterInfo;
        setBmpData(PicFilterUtils.getThemeByIndex(this.filterInfo.getTheme()));
        setLock(this.filterInfo.isVip());
        setDescription(this.filterInfo.getName());
        setEffect(bitmap);
        updateVipState();
        setSelectedState(filterInfo.isSelect());
        setOnClickListener(clickListener);
    }

    /**
     * resIds needs at least three entries. The container background is entry 0 in both branches;
     * the ORIGINAL filter uses entries 0 and 1 as its normal and selected images, and every other
     * filter uses 1 and 2.
     */
    private void setBmpData(int[] resIds){
        bitmaps.clear();
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), resIds[0]));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), resIds[1]));
        bitmaps.add(BitmapFactory.decodeResource(getContext().getResources(), resIds[2]));

        if("ORIGINAL".equals(filterInfo.getName())){
            container.setBackground(new BitmapDrawable(bitmaps.get(0)));
            imageView.setImageBitmap(bitmaps.get(0));
            selectedImageView.setImageBitmap(bitmaps.get(1));
        }
        else {
            container.setBackground(new BitmapDrawable(bitmaps.get(0)));
            imageView.setImageBitmap(bitmaps.get(1));
            selectedImageView.setImageBitmap(bitmaps.get(2));
        }
    }

    /**
     * The lock shows only for a VIP filter while Configure.isColorfulUnlocked() is false;
     * INVISIBLE hides it but keeps its layout space.
     */
    private void setLock(boolean isLock){
        if(isLock){
            if(Configure.isColorfulUnlocked()){
                lockImageView.setVisibility(View.INVISIBLE);
            }
            else {
                lockImageView.setVisibility(View.VISIBLE);
            }
        }
        else {
            lockImageView.setVisibility(View.INVISIBLE);
        }

    }

    private void updateVipState(){

        if(filterInfo != null){
            if(filterInfo.isVip()){
                if(Configure.isColorfulUnlocked()){

                    //vip发色已解锁，检测红色角标是否使用了
                    String vipFilterUsedId = Configure.getVipFilterRedDotUsed();

                    // The used list is a run of ids, each followed by '|', e.g. "12|15|".
                    // Prefixing '|' gives "|12|15|", so a search for "|5|" cannot match inside 15,
                    // and the first id is found the same way as the others. A null list counts as
                    // not used, so the mark shows.
                    if(vipFilterUsedId != null && ("|" + vipFilterUsedId).contains("|" + filterInfo.getId() + "|")){
                        //红色角标使用过了
                        newMarkImageView.setVisibility(View.GONE);
                    }
                    else {
                        //红色角标没有使用
                        newMarkImageView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    //vip发色未解锁，展示锁
                    lockImageView.setVisibility(View.VISIBLE);
                }
            }
            else {
                //非vip发色，不展示红色角标
                newMarkImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passing false hides only the overlay and leaves the lock icon as it is.
     */
    public void setSelectedState(boolean selected){
        if(selected){
            selectedImageView.setVisibility(View.VISIBLE);
            lockImageView.setVisibility(View.INVISIBLE);
            this.selected = true;
        }
        else {
            selectedImageView.setVisibility(View.GONE);
            this.selected = false;
        }
    }

    private void setEffect(Bitmap effect){
        effectImageView.setImageBitmap(effect);
    }

    private void setDescription(String description){
        nameTextView.setText(description);
    }


    /**
     * The container is 94 by 110 scaled units with a 6-unit top margin. The 90-unit preview at the
     * top and the 20-unit name strip at the bottom together fill its 110 height. Children draw in
     * the order they are added, so the selection overlay covers the image, preview and name, and
     * the new-mark dot sits above the overlay.
     */
    private void initViews(){

        container = new FrameLayout(context);
        LayoutParams params = new LayoutParams(Utils.scalePx(94), Utils.scalePx(110));
        params.topMargin = Utils.scalePx(6);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        addView(container, params);

        params = new LayoutParams(Utils.scalePx(94), Utils.scalePx(110));
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(imageView,  params);

        params = new LayoutParams(Utils.scalePx(94), Utils.scalePx(90));
        effectImageView = new ImageView(getContext());
        effectImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        params.gravity = Gravity.LEFT;
        container.addView(effectImageView,  params);

        params = new LayoutParams(Utils.scalePx(94), Utils.scalePx(20));
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        nameTextView = new TextView(getContext());
        nameTextView.setSingleLine();
        nameTextView.setGravity(Gravity.CENTER);
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,7);
        container.addView(nameTextView, params);

        params = new LayoutParams(Utils.scalePx(94), Utils.scalePx(110));
        selectedImageView = new ImageView(getContext());
        params.gravity = Gravity.CENTER;
        selectedImageView.setVisibility(View.GONE);
        selectedImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(selectedImageView, params);

        params = new LayoutParams(Utils.scalePx(12), Utils.scalePx(12));
        newMarkImageView = new ImageView(getContext());
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.rightMargin = Utils.scalePx(3);
        params.topMargin = Utils.scalePx(3);
        newMarkImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        newMarkImageView.setVisibility(INVISIBLE);
        newMarkImageView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pic_filter_red_dot));
        container.addView(newMarkImageView, params);



        // The lock is added to this outer frame rather than to the container, so it draws above
        // every container child, anchored at the top right.
        params = new LayoutParams(Utils.scalePx(28), Utils.scalePx(28));
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.leftMargin = Utils.scalePx(70);
        lockImageView = new ImageView(getContext());
        lockImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        lockImageView.setVisibility(View.INVISIBLE);
        lockImageView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.puzzle_texture_or_filter_lock));
        addView(lockImageView, params);
    }


    /**
     * Taps arrive through NoDoubleClickListener's onDebouncedClick, and nothing happens while no
     * select listener is set. Every path that notifies the listener passes -1 as the second
     * argument.
     */
    private View.OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {

            if(selectListener != null){

                if(selected){
                    //点击的已选中
                    selectedImageView.setImageBitmap(bitmaps.get("ORIGINAL".equals(filterInfo.getName()) ? 1 : 2));
                    selectListener.onFilterSelectedAt(filterInfo, -1);
                }
                else {
                    //点击的未选中

                    //判断是否是vip发色
                    if(filterInfo.isVip()){

                        //判断vip发色是否已解锁
                        if(!Configure.isColorfulUnlocked()){

                            //vip发色未解锁，展示VIP弹窗
                            VipDialog.show(MainActivity.getInstance(), 3, Utils.loadDefaultBackground(getContext()));
                        }
                        else {

                            // Only reached once unlocked; a tap on a locked VIP tile opens the
                            // dialog instead, leaving selected false and making no listener call.
                            selected = true;
                            //vip发色已解锁
                            selectListener.onFilterSelectedAt(filterInfo, -1);
                            newMarkImageView.setVisibility(GONE);
                            //移除已解锁数据中对新图标的显示
                            String vipFilterUsedId = Configure.getVipFilterRedDotUsed();
                            // Same '|'-delimited check as updateVipState: the id plus its trailing
                            // '|' is added only when not already listed, so this path does not add
                            // it twice.
                            if(vipFilterUsedId != null && !("|" + vipFilterUsedId).contains("|" + filterInfo.getId() + "|")){
                                Configure.addVipFilterRedDotUsed(filterInfo.getId() + "|");
                            }
                        }
                    }
                    else {
                        // Non-VIP filters skip every lock and new-mark check.
                        selected = true;
                        //非vip发色，直接选中
                        selectListener.onFilterSelectedAt(filterInfo, -1);
                    }

                }
            }
        }
    };

}
