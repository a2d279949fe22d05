/*
 * Builds a tab header for one material category: a centered title, a red dot at the title's
 * top-right, and a selection line along the bottom. setState switches between the selected and
 * unselected looks. It also reads or clears the category's red-dot flag in
 * RedDotConfigurationImpl, keyed by PreviewCategoryMapper.getShiftedCategory(category).
 */
package cn.garmevio.pageMaterialList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.data.PreviewCategoryMapper;
import cn.garmevio.jane.R;
import cn.garmevio.jane.util.Utils;

import com.cyretro.jane.data.config.impl.RedDotConfigurationImpl;

@SuppressLint("ViewConstructor")
public class MaterialCategoryView extends RelativeLayout {
	private TextView titleView;
	private ImageView redDot;
	private int category = 0;
	private ImageView selectLine;

	public MaterialCategoryView(Context context, int category) {
		super(context);
		this.category = category;
		initView();
	}


	private void initView() {
		//标题文字
		LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleView = new TextView(getContext());
		textViewParams.addRule(CENTER_IN_PARENT);
		// Placeholder text, shown until setText replaces it.
		titleView.setText("简约");
		titleView.setTextSize(17);
		titleView.setTextColor(0xff888888);//文字颜色 #888888
		// The fixed id lets the red dot's ALIGN_TOP and RIGHT_OF rules point at the title.
		titleView.setId(65569);
		addView(titleView, textViewParams);

		//小红点
		redDot = new ImageView(getContext());
		LayoutParams redDotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		redDotParams.addRule(ALIGN_TOP, 65569);
		redDotParams.addRule(RIGHT_OF, 65569);
		redDotParams.leftMargin = Utils.toPixel(13);
		redDot.setImageResource(R.drawable.src_update_redpoint);
		redDot.setVisibility(GONE);
		addView(redDot, redDotParams);

		selectLine = new ImageView(getContext());
		LayoutParams selParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		selParams.addRule(ALIGN_PARENT_BOTTOM);
		selParams.addRule(CENTER_HORIZONTAL);
		selectLine.setImageResource(R.drawable.shape_sel_line);
		addView(selectLine, selParams);
	}

	public void setText(String str) {
		titleView.setText(str);
	}

	public void setState(boolean selected) {

		if (selected) {
			titleView.setTextColor(0xffffffff);
			redDot.setVisibility(GONE);
			selectLine.setVisibility(VISIBLE);
			// Selecting the tab clears the stored flag, so the dot stays hidden when the tab is
			// later deselected.
			RedDotConfigurationImpl.getInstance().setMaterialRepoTitleTips(PreviewCategoryMapper.getShiftedCategory(category), false);
		} else {
			titleView.setTextColor(0xff888888);
			// INVISIBLE rather than GONE keeps the line's layout space, so the header height does
			// not change between states.
			selectLine.setVisibility(INVISIBLE);
			// An unselected tab shows the dot only while the stored flag for its shifted category
			// is set.
			boolean need = RedDotConfigurationImpl.getInstance().isMaterialRepoTitleTips(PreviewCategoryMapper.getShiftedCategory(category));
			if (need) {
				redDot.setVisibility(VISIBLE);
			} else {
				redDot.setVisibility(GONE);
			}
		}

	}
}
