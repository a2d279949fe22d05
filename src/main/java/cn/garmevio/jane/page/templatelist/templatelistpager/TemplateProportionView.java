/*
 * Shows a two-option picker, portrait and landscape, where each option is an icon with an
 * underline, and keeps one option highlighted. The starting option and icon style come from XML
 * attributes or from the int constructor; without attributes they are style one and portrait.
 * initView inflates the layout, reads those values and binds the child views, in that order, and
 * setProportion then repaints icons and underlines. A tap repaints and posts a click event on the
 * default EventBus, while a page-scroll event from that bus only repaints. The view is subscribed
 * to the bus while it is attached to a window.
 */
package cn.garmevio.jane.page.templatelist.templatelistpager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.jane.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateProportionView extends FrameLayout implements View.OnClickListener {

    /**
     * Icon style codes; getShapeResource treats any value other than STYLE_TWO, including an unset
     * zero, like STYLE_ONE.
     */
    public interface PROPORTION_UI {
        int STYLE_ONE = 1;
        int STYLE_TWO = 2;
    }

    /**
     * Option codes, also used directly as page positions by onOnTemplateListPagerViewPageScrolled,
     * so page 0 selects portrait and page 1 selects landscape.
     */
    public interface PROPORTION {
        int PORTRAIT = 0;
        int LANDSCAPE = 1;
    }

    /**
     * Read by getShapeResource on every repaint; writing it through setProportionUi alone does not
     * refresh the icons.
     */
    private int proportionUi;
    /**
     * Only the initial option is kept here: taps and scroll events repaint without writing this
     * field, so it can differ from what is on screen.
     */
    private int proportion;
    private RelativeLayout portraitRoot;
    private ImageView portraitImage;
    private View portraitUnderline;
    private RelativeLayout landscapeRoot;
    private ImageView landscapeImage;
    private View landscapeUnderline;

    public TemplateProportionView(@NonNull Context context) {
        this(context, null ,0);
    }

    public TemplateProportionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TemplateProportionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TemplateProportionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * this(context) has already run initView with the defaults STYLE_ONE and PORTRAIT. The values
     * stored here are then applied to the icons and underlines.
     */
    public TemplateProportionView(@NonNull Context context, int proportionUi, int proportion) {
        this(context);
        this.proportionUi = proportionUi;
        this.proportion = proportion;
        setProportion(proportion);
    }

    @Override
    public void onClick(View v) {
        // Each root repaints itself locally and then posts its option code on the default
        // EventBus; ids other than the two roots are ignored.
        switch (v.getId()) {
            case R.id.template_proportion_rl_portrait_root:
                setProportion(PROPORTION.PORTRAIT);
                EventBus.getDefault().post(new TemplateListPagerEventBus.OnClickTemplateProportionView(PROPORTION.PORTRAIT));
                break;
            case R.id.template_proportion_rl_landscape_root:
                setProportion(PROPORTION.LANDSCAPE);
                EventBus.getDefault().post(new TemplateListPagerEventBus.OnClickTemplateProportionView(PROPORTION.LANDSCAPE));
                break;
        }
    }

    /**
     * Order matters: the layout must be inflated before bindViews can find its children, and
     * loadAttributes must set both fields before bindViews paints the first state.
     */
    private void initView(Context context,@Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        addLayout(context);
        loadAttributes(context, attrs);
        bindViews();
    }

    /**
     * Inflating with a null root drops the layout root's own layout params, so the tree is added
     * with explicit MATCH_PARENT params to fill this frame.
     */
    private void addLayout(Context context) {
        int widthMatchParent = LayoutParams.MATCH_PARENT;
        int heightMatchParent = LayoutParams.MATCH_PARENT;
        addView(inflate(context, R.layout.widget_template_proportion, null),
                new FrameLayout.LayoutParams(widthMatchParent, heightMatchParent));
    }

    /**
     * A null AttributeSet, as passed by the one-argument and int constructors, gives STYLE_ONE and
     * PORTRAIT.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            proportionUi = PROPORTION_UI.STYLE_ONE;
            proportion = PROPORTION.PORTRAIT;
        } else {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(attrs, R.styleable.TemplateProportionView);
                // Both values are read as strings by their position in the styleable array; an
                // absent attribute yields null, which Integer.valueOf rejects with
                // NumberFormatException.
                proportionUi = Integer.valueOf(array.getString(0));
                // If only this second parse fails, proportionUi keeps its parsed value and
                // proportion stays zero, which is PORTRAIT; if the first fails both stay zero.
                proportion = Integer.valueOf(array.getString(1));
            } catch (Exception e) {
                // missing or non-numeric attribute values are ignored
                return;
            } finally {
                // Also runs on the early return from the catch block, so the TypedArray goes back
                // to the framework in every case.
                if (array != null) {
                    array.recycle();
                }
            }
        }
    }

    /**
     * The casts assume these ids belong to a RelativeLayout and ImageViews in the inflated layout.
     * The closing setProportion call needs all six fields, so it must stay last.
     */
    private void bindViews() {
        portraitRoot = (RelativeLayout) findViewById(R.id.template_proportion_rl_portrait_root);
        portraitImage = (ImageView) findViewById(R.id.template_proportion_iv_portrait);
        portraitUnderline = findViewById(R.id.template_proportion_v_portrait_underline);
        landscapeRoot = (RelativeLayout) findViewById(R.id.template_proportion_rl_landscape_root);
        landscapeImage = (ImageView) findViewById(R.id.template_proportion_iv_landscape);
        landscapeUnderline = findViewById(R.id.template_proportion_v_landscape_underline);
        landscapeRoot.setOnClickListener(this);
        portraitRoot.setOnClickListener(this);
        setProportion(proportion);
    }

    public void setProportionUi(int proportionUi) {
        this.proportionUi = proportionUi;
    }

    /**
     * Sets the style before repainting so the new icons already use it.
     */
    public void setProportion(int proportionUi, int proportion) {
        setProportionUi(proportionUi);
        setProportion(proportion);
    }

    /**
     * Highlights one option and dims the other, for example LANDSCAPE shows
     * ic_template_shape_1_1_selected with its underline and ic_template_shape_9_16_normal without
     * one. A code other than PORTRAIT or LANDSCAPE leaves all four views unchanged.
     */
    private void setProportion(int proportion) {
        switch (proportion) {
            case PROPORTION.PORTRAIT:
                portraitImage.setImageResource(getShapeResource(PROPORTION.PORTRAIT, true));
                portraitUnderline.setVisibility(VISIBLE);
                landscapeImage.setImageResource(getShapeResource(PROPORTION.LANDSCAPE, false));
                landscapeUnderline.setVisibility(GONE);
                break;
            case PROPORTION.LANDSCAPE:
                portraitImage.setImageResource(getShapeResource(PROPORTION.PORTRAIT, false));
                portraitUnderline.setVisibility(GONE);
                landscapeImage.setImageResource(getShapeResource(PROPORTION.LANDSCAPE, true));
                landscapeUnderline.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Any shape code other than LANDSCAPE gets the 9_16 drawables. Both style branches return the
     * same drawable pairs, so the style value does not change which icon is drawn.
     */
    private int getShapeResource(int shape, boolean selected) {
        switch (proportionUi) {
            case PROPORTION_UI.STYLE_TWO:
                switch (shape) {
                    case PROPORTION.LANDSCAPE:
                        return selected ?
                                R.drawable.ic_template_shape_1_1_selected : R.drawable.ic_template_shape_1_1_normal;
                    default:
                        return selected ?
                                R.drawable.ic_template_shape_9_16_selected : R.drawable.ic_template_shape_9_16_normal;
                }
            case PROPORTION_UI.STYLE_ONE:
            default:
                switch (shape) {
                    case PROPORTION.LANDSCAPE:
                        return selected ?
                                R.drawable.ic_template_shape_1_1_selected : R.drawable.ic_template_shape_1_1_normal;
                    default:
                        return selected ?
                                R.drawable.ic_template_shape_9_16_selected : R.drawable.ic_template_shape_9_16_normal;
                }
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, which the view updates need; the event position
     * is passed straight to setProportion as an option code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnTemplateListPagerViewPageScrolled(TemplateListPagerEventBus.OnTemplateListPagerViewPageScrolled event) {
        setProportion(event.getPosition());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairing this with the unregister in onDetachedFromWindow keeps one registration per
        // attachment; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

}
