/*
 * Shows an empty-state placeholder as a RecyclerView item: a centred icon, a smaller overlaid icon
 * that every show method hides, and a message beneath. initViews builds the view tree once at
 * construction. setTips then sizes the item to the screen height less two fixed scaled bands and
 * picks one of three displays by categoryId. showTip uses tipType to index parallel tables of ten
 * messages and ten icons. showCategoryEmpty uses it to index eight category icons with a fixed
 * message, and showDraftEmpty shows the drafts icon with its own fixed message.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

public class TipsItemView extends RelativeLayout {

    /**
     * Indexed by tip id in showTip, with the same length and order as emptyIcons, so one id
     * selects both the message and the icon.
     */
    private static final String[] tipMessages = new String[]{
            "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
            "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
            "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
            "此分类只支持1张图片哦",
            "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
            "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
            "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
            "亲，该类型没有适用的模板了~\n去试试其他风格模板吧",
            "你还没有将任何模板添加到【我的最爱】哦~\n试试长按模板进行添加吧!",
            "没有历史记录哦"
    };



    private static final int[] emptyIcons = new int[]{
            R.drawable.ic_video_template_repo_empty,
            R.drawable.logo_wall,
            R.drawable.logo_note,
            R.drawable.logo_cover_model,
            R.drawable.logo_splice,
            R.drawable.logo_long,
            R.drawable.logo_businesscard,
            R.drawable.logo_postcard,
            R.drawable.logo_favourite,
            R.drawable.logo_history
    };




    /**
     * Indexed by category in showCategoryEmpty; it has eight entries, so ids 8 and 9 fall outside
     * it and leave the previous icon in place.
     */
    private static final int[] categoryIcons = new int[]{
            R.drawable.ic_video_template_repo_empty,
            R.drawable.logo_wall,
            R.drawable.logo_note,
            R.drawable.logo_cover,
            R.drawable.logo_splice,
            R.drawable.logo_long,
            R.drawable.logo_businesscard,
            R.drawable.logo_postcard
    };
    /**
     * mainImage holds the main icon; draftImage sits centred on top of it.
     */
    private ImageView mainImage, draftImage;
    public TextView tipText;
    private Context context;

    private RelativeLayout root,imageContainer;
    private LinearLayout contentLayout;

    public TipsItemView(Context context) {
        this(context, null);
    }

    public TipsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // root is this view, so layout params set on root size the item itself.
        root = this;

        // The views must exist before any setTips call, since every show method changes the views
        // created here.
        initViews();
    }

    private interface TIPS{
    }


    public void initViews() {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        imageContainer = new RelativeLayout(context);
        mainImage = new ImageView(context);
        mainImage.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
        // The initial sizes of 176 and 72 scaled pixels last only until a show method resizes
        // mainImage to 107.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(Utils.toRealPixel(176), Utils.toRealPixel(176));
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageContainer.addView(mainImage, imageParams);
        draftImage = new ImageView(context);
        draftImage.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but);
        RelativeLayout.LayoutParams draftParams = new RelativeLayout.LayoutParams(Utils.toRealPixel(72), Utils.toRealPixel(72));
        draftParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageContainer.addView(draftImage, draftParams);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        contentLayout.addView(imageContainer, containerParams);
        tipText = new TextView(context);
        tipText.setText("亲,明信片模板最多支持6张拼图哦~\n去试试其他风格模板吧");
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tipText.setClickable(false);
        // ARGB white at nearly full opacity.
        tipText.setTextColor(0xf2ffffff);

        tipText.setSelected(false);

        tipText.setGravity(Gravity.CENTER);
        tipText.setPadding(6, 6, 6, 6);
        // addView below replaces these params with the LinearLayout params passed to it.
        tipText.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerParams.topMargin = Utils.toRealPixel(28);
        contentLayout.addView(tipText, containerParams);
        RelativeLayout.LayoutParams rootparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(contentLayout, rootparams);
    }

    public void setTips(int categoryId, int tipType, int category) {

        // The height is the screen height minus 150 and 107 scaled pixels, so the placeholder
        // fills the remaining height of the list.
        root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.toRealPixel(150) - Utils.toRealPixel(107)));
        // categoryId 1 shows the category-complete state, 2 shows the empty drafts state, and any
        // other value shows the tip selected by tipType.
        switch (categoryId) {
            case 1:
                showCategoryEmpty(tipType);
                break;
            case 2:
                showDraftEmpty();
                break;
            default:
                showTip(tipType);
                break;
        }
    }

    public void showTip(int id) {
        // The message is read before the range check below, so id must lie in 0..9; the check
        // guards only the icon step.
        tipText.setText(tipMessages[id]);
        root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.toRealPixel(150) - Utils.toRealPixel(107)));
        root.setVisibility(VISIBLE);
        imageContainer.setVisibility(VISIBLE);
        draftImage.setVisibility(View.GONE);
        tipText.setVisibility(VISIBLE);
        if (id < 0 || id >= emptyIcons.length) return;
        // The existing params object is resized to 107 scaled pixels and reapplied, replacing the
        // 176 set in initViews.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
        if (id != 7 && id != 2) {
            imageParams.width = Utils.toRealPixel(107);
            imageParams.height = Utils.toRealPixel(107);
        } else {
            imageParams.width = Utils.toRealPixel(107);
            imageParams.height = Utils.toRealPixel(107);
        }
        mainImage.setLayoutParams(imageParams);
        // The same id picks from both parallel tables; for example, id 3 pairs the fourth message
        // with the fourth icon.
        mainImage.setImageResource(emptyIcons[id]);
        imageContainer.setVisibility(VISIBLE);
        draftImage.setVisibility(View.GONE);
    }

    /**
     * Neither size nor root visibility is reset here; setTips sets the size just before calling
     * this, but a direct call keeps whatever was set earlier.
     */
    public void showDraftEmpty() {
        imageContainer.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
        imageParams.width = Utils.toRealPixel(107);
        imageParams.height = Utils.toRealPixel(107);
        // The drafts icon goes into mainImage; draftImage gets the same image but stays hidden.
        mainImage.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
        draftImage.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but_b);
        draftImage.setVisibility(View.GONE);
        tipText.setText("没编辑完成的稿件\n可以先暂存到草稿箱哦!");
        tipText.setVisibility(VISIBLE);
    }

    public void showCategoryEmpty(int category) {
        root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, Utils.getScreenHeight() - Utils.toRealPixel(150) - Utils.toRealPixel(107)));
        root.setVisibility(VISIBLE);
        // An out-of-range category leaves the icon and its visibility as they were, but the
        // message below is still set.
        if (category >= 0 && category < categoryIcons.length) {
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
            if (category != 7 && category != 2) {
                imageParams.width = Utils.toRealPixel(107);
                imageParams.height = Utils.toRealPixel(107);
            } else {
                imageParams.width = Utils.toRealPixel(107);
                imageParams.height = Utils.toRealPixel(107);
            }
            mainImage.setLayoutParams(imageParams);
            mainImage.setImageResource(categoryIcons[category]);
            imageContainer.setVisibility(VISIBLE);
            draftImage.setVisibility(View.GONE);
        }
        tipText.setText("你已下载完此分类素材\n去其他分类看看吧");
        tipText.setVisibility(VISIBLE);
    }
}
