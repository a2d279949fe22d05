/*
 * Wraps an ImageView button in a RelativeLayout and swaps its image between two drawable resources
 * to show a checked state. Each resource-taking constructor builds one arrangement: a fixed-size
 * button with a lock badge over its top-right corner, a square button sized to a fraction of
 * screen width, or a button of given pixel size. The checked flag changes only through setCheck,
 * and the click callback just reports it, so callers toggle state themselves. getId and setId
 * forward to the inner button.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class CircleButtonLayout extends RelativeLayout {

    //圆形按钮是否已被选中
    private boolean checked = false;
    //选中和未选中时的资源
    private int normalRes, checkedRes;

    private ImageView button;
    private ImageView lockIcon;

    /**
     * Builds no child views, so button and lockIcon stay null: getId returns 0,
     * setOnclickInterface attaches nothing, and setCheck, setId, setRes and setLockVisible need a
     * button or lock icon that this path never creates.
     */
    public CircleButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleButtonLayout(Context context, int normalRes, int checkedRes) {
        super(context);
        this.normalRes = normalRes;
        this.checkedRes = checkedRes;

        // Centers the 60 by 62 dp inner layout that buildButtonLayout adds inside this view.
        setGravity(Gravity.CENTER);
        buildButtonLayout(normalRes, checkedRes);
    }

    /**
     * Square variant: the button is screen width divided by screenNum on each side, with no lock
     * icon.
     */
    public CircleButtonLayout(Context ctx, int screenNum, int normalRes, int checkedRes) {
        super(ctx);
        this.normalRes = normalRes;
        this.checkedRes = checkedRes;
        buildSquareButton(screenNum, normalRes, checkedRes);
    }

    /**
     * Button of exactly screenWidth by screenHeight pixels with no lock icon; despite the
     * parameter names, any size can be passed.
     */
    public CircleButtonLayout(Context ctx, int screenWidth, int screenHeight, int normalRes, int checkedRes) {
        super(ctx);
        this.normalRes = normalRes;
        this.checkedRes = checkedRes;
        addButton(screenWidth, screenHeight, normalRes, checkedRes);
    }


    public interface OnCkickInterface{
        void onCheckChanged(View view, boolean isChecked);
    }
    OnCkickInterface clickListener;
    /**
     * The listener goes onto the inner button only if it exists at call time. The callback passes
     * this layout, not the ImageView, and the current checked value unchanged.
     */
    public void setOnclickInterface(OnCkickInterface clickListener){
        this.clickListener = clickListener;
        if(button != null){
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(CircleButtonLayout.this.clickListener != null) {
                        CircleButtonLayout.this.clickListener.onCheckChanged(CircleButtonLayout.this, checked);
                    }
                }
            });
        }
    }

    /**
     * A 60 by 62 dp holder lets the 54 dp button sit at the left, 8 dp down, while the 28 dp lock
     * icon is aligned to the right edge and overlaps the button's top-right corner. It is the only
     * method that creates lockIcon.
     */
    private void buildButtonLayout(int normalRes, int checkedRes) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.scaleDp(60), Utils.scaleDp(62));
        RelativeLayout layout = new RelativeLayout(getContext());
        addView(layout, params);

        params = new RelativeLayout.LayoutParams(Utils.scaleDp(54), Utils.scaleDp(54));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = Utils.scaleDp(8);
        params.rightMargin = Utils.scaleDp(6);
        button = new ImageView(getContext());
        button.setImageResource(normalRes);
        layout.addView(button, params);

        params = new RelativeLayout.LayoutParams(Utils.scaleDp(28), Utils.scaleDp(28));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lockIcon = new ImageView(getContext());
        layout.addView(lockIcon, params);
        lockIcon.setImageResource(R.drawable.puzzle_texture_or_filter_lock);
        // The lock starts hidden and only setLockVisible shows it.
        lockIcon.setVisibility(INVISIBLE);
    }

    //创建一个宽高相同的Button，按screenNum等分计算Button的宽高
    private void buildSquareButton(int screenNum, int normalRes, int checkedRes) {
        // With a 1080 px screen and screenNum 4 this gives 270 by 270; screenNum 0 throws
        // ArithmeticException.
        addButton(Utils.getScreenWidth() /screenNum, Utils.getScreenWidth() / screenNum, normalRes, checkedRes);
    }

    private void addButton(int width, int height, int normalRes, int checkedRes) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        button = new ImageView(getContext());
        button.setImageResource(normalRes);

        addView(button, params);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; it needs a lock icon, which only the two-resource
     * constructor builds.
     */
    public void setLockVisible(int visible) {
        lockIcon.setVisibility(visible);
    }
    private int viewId;
    @Override
    public int getId() {
        if(button != null) return button.getId();
        return 0;
    }

    @Override
    public void setId(int id) {
        this.viewId = id;
        button.setId(id);
    }

    /**
     * Both branches set the image and the flag together, so isChecked always matches the resource
     * last applied by this method.
     */
    public void setCheck(boolean check) {
        if(check) {
            button.setImageResource(checkedRes);
            checked = check;
        } else {
            button.setImageResource(normalRes);
            checked = check;
        }
    }

    public boolean isChecked() { return checked; }

    /**
     * Changes only the image, not checked; the next setCheck replaces it.
     */
    public void setRes(int res) {
        button.setImageResource(res);
    }
}
