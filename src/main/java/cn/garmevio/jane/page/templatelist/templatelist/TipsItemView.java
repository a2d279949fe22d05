/*
 * Builds a centred column with an image container above a tip text, for display as a RecyclerView
 * item. The image container holds a main image with a smaller draft image on top of it. setTips
 * picks one of three presentations by template type. showItemTip and showCompactTip take their
 * icon by index from fixed arrays, and showDraftTip uses fixed draft drawables. The tip strings
 * are read through ChangeLanguageHelper when the view is constructed, so they use the language
 * active at that moment.
 */
package cn.garmevio.jane.page.templatelist.templatelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import cn.garmevio.changelanguage.ChangeLanguageHelper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class TipsItemView extends RelativeLayout {
    private RelativeLayout imageContainer;
    private ImageView mainImage;
    private ImageView draftImage;
    private LinearLayout contentLayout;
    //文字提示
    public TextView tipText;
    /**
     * Field initialisers run right after super(context) returns, so these strings are ready when
     * the constructor builds tipTexts from them.
     */
    private final String tip1 = ChangeLanguageHelper.getString(R.string.tipitem_tip1);
    private final String tip2 = ChangeLanguageHelper.getString(R.string.tipitem_tip2);
    private final String tip3 = ChangeLanguageHelper.getString(R.string.tipitem_tip3);
    private final String tip6 = ChangeLanguageHelper.getString(R.string.tipitem_tip6);
    private final String layoutTip = ChangeLanguageHelper.getString(R.string.tipitem_layout);
    private final String tip4 = ChangeLanguageHelper.getString(R.string.tipitem_tip4);
    private final String tip5 = ChangeLanguageHelper.getString(R.string.tipitem_tip5);
    private final String tip7 = ChangeLanguageHelper.getString(R.string.tipitem_tip7);
    /**
     * Thirteen texts matched by index to the thirteen itemIcons entries; index 4 uses layoutTip, 6
     * tip3, 11 tip7 and 12 tip4, and every other index uses tip2.
     */
    private String[] tipTexts;

    /**
     * 提示图片
     */
    private final static int[] itemIcons = {
            R.drawable.ic_material_repo_video_empty,
            R.drawable.logo_wall,
            R.drawable.logo_note,
            R.drawable.img_template_seamless_empty,
            R.drawable.img_template_layout_empty,
            R.drawable.img_template_lock_screen_empty,
            R.drawable.logo_cover_model,
            R.drawable.logo_splice,
            R.drawable.logo_long,
            R.drawable.logo_businesscard,
            R.drawable.logo_postcard,
            R.drawable.logo_favourite,
            R.drawable.logo_history,
    };

    /**
     * Ten icons used by showCompactTip, indexed by library position.
     */
    private final static int[] compactItemIcons = {
            R.drawable.ic_material_repo_video_empty,
            R.drawable.logo_wall,
            R.drawable.logo_note,
            R.drawable.img_template_seamless_empty,
            R.drawable.img_template_lock_screen_empty,
            R.drawable.logo_splice,
            R.drawable.logo_cover,
            R.drawable.logo_postcard,
            R.drawable.logo_businesscard,
            R.drawable.logo_long,
    };

    private Context context;
    private RelativeLayout root;
    /**
     * Style 2 halves the gap above the tip text and adds a spacer below it.
     */
    private int style;

    public TipsItemView(Context context, int style) {
        super(context);
        tipTexts = new String[]{
                tip2, tip2, tip2, tip2, layoutTip, tip2, tip3, tip2, tip2, tip2, tip2, tip7, tip4
        };
        this.context = context;
        root = this;
        this.style = style;
        initViews();
    }

    /**
     * Builds the whole view tree and is called from the constructor; running it again would add a
     * second content column.
     */
    public void initViews() {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        imageContainer = new RelativeLayout(context);
        mainImage = new ImageView(context);
        mainImage.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
        // Main image is 176 scaled units square, with the 72-unit draft image centred over it in
        // the same container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.scaleSize(176), Utils.scaleSize(176));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageContainer.addView(mainImage, params);

        draftImage = new ImageView(context);
        draftImage.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but);
        RelativeLayout.LayoutParams drafParam = new RelativeLayout.LayoutParams(Utils.scaleSize(72), Utils.scaleSize(72));
        drafParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageContainer.addView(draftImage, drafParam);

        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParam.gravity = Gravity.CENTER;
        contentLayout.addView(imageContainer, linearParam);


        tipText = new TextView(context);
        tipText.setText(tip1);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tipText.setClickable(false);
        // Opaque-leaning white: alpha 0xf2 over full-intensity RGB.
        tipText.setTextColor(0xf2ffffff);
        tipText.setSelected(false);
        tipText.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not passed through Utils.scaleSize.
        tipText.setPadding(6, 6, 6, 6);
        // addView with textParam below replaces these layout params when the text joins the
        // column.
        tipText.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParam.gravity = Gravity.CENTER_HORIZONTAL;
        //设置TipText距离其它控件的距离
        textParam.topMargin = Utils.scaleSize(style == 2 ? 14 : 28);
        contentLayout.addView(tipText, textParam);

        // Style 2 puts an 80-unit-high spacer under the text, which shifts the centred column
        // upward.
        if (style == 2) {
            Space space = new Space(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, Utils.scaleSize(80));
            contentLayout.addView(space, lp);
        }

        // RelativeLayout and RecyclerView WRAP_CONTENT are the same constant, so the column wraps
        // its content and is centred in this view.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(contentLayout, param);

    }

    /**
     * Type 2 goes to the compact tip, type 3 to the draft tip, and any other type to the item tip;
     * libPos is the icon and text index.
     */
    public void setTips(int templateType, int libPos, int extra) {
        // Item height is screen height minus scaled 150 and 107; showItemTip sets the same height
        // again, and showCompactTip replaces it with a shorter one.
        root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.scaleSize(150) - Utils.scaleSize(107)));
        switch (templateType) {
            case 2:
                showCompactTip(libPos);
                break;
            case 3:
                showDraftTip();
                break;
            default:
                showItemTip(libPos);
                break;
        }
    }

    /**
     * An out-of-range pos, e.g. 13, leaves the previous text and icon in place while still making
     * the view and image container visible.
     */
    public void showItemTip(int pos) {
        if (pos >= 0 && pos < tipTexts.length) {
            tipText.setText(tipTexts[pos]);
        }
        root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.scaleSize(150) - Utils.scaleSize(107)));
        root.setVisibility(VISIBLE);
        imageContainer.setVisibility(VISIBLE);
        draftImage.setVisibility(GONE);
        tipText.setVisibility(VISIBLE);
        // Resizes the main image to 107 scaled units and shows the icon at this index, with the
        // draft overlay hidden.
        if (pos >= 0 && pos < itemIcons.length) {
            RelativeLayout.LayoutParams params = (LayoutParams) mainImage.getLayoutParams();
            if (pos == 7 || pos == 2) {
                params.width = Utils.scaleSize(107);
                params.height = Utils.scaleSize(107);
            } else {
                params.width = Utils.scaleSize(107);
                params.height = Utils.scaleSize(107);
            }
            mainImage.setLayoutParams(params);
            mainImage.setImageResource(itemIcons[pos]);
            imageContainer.setVisibility(VISIBLE);
            draftImage.setVisibility(GONE);
        }

    }

    /**
     * Turns the main image into a 170-unit draft button and sets tip5; it changes neither the root
     * height nor the root visibility.
     */
    public void showDraftTip() {
        imageContainer.setVisibility(VISIBLE);
        // The shared params object is changed in place here rather than being set again through
        // setLayoutParams.
        LayoutParams layoutParams = (LayoutParams) mainImage.getLayoutParams();
        layoutParams.width = Utils.scaleSize(170);
        layoutParams.height = Utils.scaleSize(170);
        mainImage.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
        draftImage.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
        draftImage.setVisibility(GONE);
        tipText.setText(tip5);
        tipText.setVisibility(VISIBLE);
    }

    /**
     * The root is shorter than in the item tip because 170 scaled units are subtracted instead of
     * 107. The text is always tip6, whatever the pos.
     */
    public void showCompactTip(int pos) {
        root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.scaleSize(150) - Utils.scaleSize(170)));
        root.setVisibility(VISIBLE);
        // An out-of-range pos keeps whatever image was shown before, but the text still switches
        // to tip6.
        if (pos >= 0 && pos < compactItemIcons.length) {
            RelativeLayout.LayoutParams params = (LayoutParams) mainImage.getLayoutParams();
            if (pos == 7 || pos == 2) {
                params.width = Utils.scaleSize(170);
                params.height = Utils.scaleSize(170);
            } else {
                params.width = Utils.scaleSize(170);
                params.height = Utils.scaleSize(170);
            }
            mainImage.setLayoutParams(params);
            mainImage.setImageResource(compactItemIcons[pos]);
            imageContainer.setVisibility(VISIBLE);
            draftImage.setVisibility(GONE);
        }

        tipText.setText(tip6);
        tipText.setVisibility(VISIBLE);
    }
}
