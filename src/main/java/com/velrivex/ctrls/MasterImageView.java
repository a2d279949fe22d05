/*
 * Builds an avatar image centred in a layout sized by Utils.toPixel(70), with a badge icon pinned
 * to the bottom-right corner that stays hidden until setMasterIconVisible(true). Callers supply
 * the picture through setImageBitmap or getImageView. setImageWidth resizes the avatar in place.
 */
package com.velrivex.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class MasterImageView extends RelativeLayout {

    private RoundedImageView avatarView;
    private ImageView masterIcon;

    public MasterImageView(Context context) {
        this(context,null);
    }

    public MasterImageView(Context context, AttributeSet attrs)  {
        this(context,attrs,0);
    }

    public MasterImageView(Context context, AttributeSet attrs, int defStyleAttr)  {
        super(context,attrs,defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        // The avatar's width, height and corner radius all come from the same Utils.toPixel(70)
        // value. setImageWidth later changes only the size, not the radius.
        LayoutParams avatarParams = new LayoutParams(Utils.toPixel(70), Utils.toPixel(70));
        avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        avatarView = new RoundedImageView(context);
        avatarView.setCornerRadius(Utils.toPixel(70));
        avatarView.setBackgroundResource(R.drawable.avatar_icon_default_bg);
        addView(avatarView, avatarParams);

        masterIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        masterIcon.setImageResource(R.drawable.master_round_icon);
        // GONE rather than INVISIBLE, so the badge takes no space in layout until it is shown.
        masterIcon.setVisibility(GONE);
        addView(masterIcon, iconParams);
    }

    /**
     * Returns the inner avatar view's hashCode, not this layout's own.
     */
    public int getHashCode() { return avatarView.hashCode(); }

    public void setImageBitmap(Bitmap bmp) { avatarView.setImageBitmap(bmp);}

    public ImageView getImageView(){ return avatarView; }

    public void setMasterIconVisible(boolean show) {
        if (show) {
            masterIcon.setVisibility(VISIBLE);
        } else {
            masterIcon.setVisibility(GONE);
        }
    }

    /**
     * Edits the params object attached to the avatar when it was added, setting width and height
     * to the same value so the avatar stays square. requestLayout is needed because changing the
     * fields does not trigger a new layout by itself.
     */
    public void setImageWidth(int width) {
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        requestLayout();
    }
}
