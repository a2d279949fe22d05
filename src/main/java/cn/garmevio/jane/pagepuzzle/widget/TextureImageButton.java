/*
 * A filter or texture choice tile: a base image that switches between a normal and a checked
 * resource, with a lock badge over its top-right corner that stays hidden until setLockVisible
 * shows it. It also holds an index and the lock and checked flags for the caller to read back.
 */
package cn.garmevio.jane.pagepuzzle.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

/**
 * 文件描述:滤镜和底纹选择按钮
 */
public class TextureImageButton extends RelativeLayout {
    //正常资源Id
    private int normalResId;
    //选中资源Id
    private int checkedResId;
    //索引值
    private int index;
    //底图
    private ImageView imageView;
    //锁标记
    private boolean locked;
    //锁标记图
    private ImageView lockView;
    //选择状态
    private boolean checked = false;

    public TextureImageButton(Context context, int normalResId, int checkedResId) {
        super(context);
        this.normalResId = normalResId;
        this.checkedResId = checkedResId;
        initView();
    }

    private void initView() {
        // An 80-unit container holds a 72-unit image at its left, pushed 8 down, so the 28-unit
        // badge aligned to the right edge overlaps the image's top-right corner.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.scaleSize(80), Utils.scaleSize(80));
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        addView(relativeLayout, params);
        //底图
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.scaleSize(72), Utils.scaleSize(72));
        params1.addRule(ALIGN_PARENT_LEFT);
        params1.topMargin = Utils.scaleSize(8);
        params1.rightMargin = Utils.scaleSize(6);
        imageView = new ImageView(getContext());
        imageView.setImageResource(normalResId);
        relativeLayout.addView(imageView, params1);
        //锁标记图
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Utils.scaleSize(28), Utils.scaleSize(28));
        params2.addRule(ALIGN_PARENT_RIGHT);
        lockView = new ImageView(getContext());
        relativeLayout.addView(lockView, params2);
        lockView.setImageResource(R.drawable.puzzle_texture_or_filter_lock);
        lockView.setVisibility(INVISIBLE);
    }


    /**
     * 选中状态
     *
     * @param checkState
     */
    public void setCheck(boolean checkState) {
        // Both branches keep checked in step with the image shown.
        if (checkState) {
            imageView.setImageResource(checkedResId);
            checked = checkState;
        } else {
            imageView.setImageResource(normalResId);
            checked = checkState;
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * set lock mark visibility
     *
     * @param visible
     */
    public void setLockVisible(int visible) {
        lockView.setVisibility(visible);
        // Only VISIBLE counts as locked; INVISIBLE and GONE both hide the badge and report
        // unlocked.
        locked = visible == VISIBLE;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isChecked() {
        return checked;
    }
}
