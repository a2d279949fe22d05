/*
 * A tab label for one material-repository category, made of centered text, a red dot to the text's
 * upper right and an underline along the bottom. setState switches between the active and inactive
 * looks. Activating a tab clears the stored red-dot flag for its category. Deactivating it shows
 * the dot only while that flag is still set, and both calls use the same shifted category key.
 */
package cn.garmevio.jane.page.templatelist.materialrepository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;

@SuppressLint("ViewConstructor")
public class MaterialRepoCategoryView extends RelativeLayout{

    private TextView mTextView;

    private ImageView mRedPointImageView; //红点

    private ImageView selectedLine;//下划线

    /**
     * A fixed id for the text view, so that the red dot's ALIGN_TOP and RIGHT_OF rules can point
     * at it.
     */
    private static final int mTextViewId = 65569;

    /**
     * The tab position, mapped through PreviewCategoryMapper.getShiftedCategory to the key that
     * RedDotConfigurationImpl uses for this tab's flag.
     */
    private int categoryViewIndex = 0;

    public MaterialRepoCategoryView(Context context, int categoryViewIndex) {
        super(context);
        this.categoryViewIndex = categoryViewIndex;
        init();
    }

    private void init(){
        RelativeLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView = new TextView(getContext());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextView.setText("简约");
        // The one-argument setTextSize is in sp, while setTextSize below uses dp, so a later call
        // changes the unit as well as the size.
        mTextView.setTextSize(17);
        mTextView.setTextColor(Color.GRAY);
        mTextView.setId(mTextViewId);
        addView(mTextView, params);

        mRedPointImageView = new ImageView(getContext());
        LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_TOP, mTextViewId);
        params1.addRule(RelativeLayout.RIGHT_OF, mTextViewId);
        params1.leftMargin = Utils.toScreenPx(13);
        mRedPointImageView.setImageResource(R.drawable.src_update_redpoint);
        // The dot stays hidden until setState(false) finds the category's flag set.
        mRedPointImageView.setVisibility(GONE);
        addView(mRedPointImageView, params1);

        selectedLine = new ImageView(getContext());
        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        selectedLine.setImageResource(R.drawable.img_template_shape_selected_line);
        // No visibility is set here, so the underline shows until setState is first called.
        addView(selectedLine, params2);
    }

    public void setText(String text){
        mTextView.setText(text);
    }

    public void setTextSize(int size){
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setState(boolean isactive){
        if(isactive){
            mTextView.setTextColor(Color.WHITE);
            mRedPointImageView.setVisibility(GONE);
            selectedLine.setVisibility(VISIBLE);

            // Clearing the flag here means the dot does not come back when this tab is later
            // deactivated.
            RedDotConfigurationImpl.getInstance().setMaterialRepoTitleTips(PreviewCategoryMapper.getShiftedCategory(categoryViewIndex), false);
        }else{
            mTextView.setTextColor(Color.GRAY);
            // INVISIBLE, unlike GONE, keeps the underline's space, so the tab's wrap-content
            // height does not change between states.
            selectedLine.setVisibility(INVISIBLE);
            boolean isNewReviewTemplates = RedDotConfigurationImpl.getInstance().isMaterialRepoTitleTips(PreviewCategoryMapper.getShiftedCategory(categoryViewIndex));
            if (isNewReviewTemplates) {
                mRedPointImageView.setVisibility(VISIBLE);
            } else {
                mRedPointImageView.setVisibility(GONE);
            }
        }
    }

}
