/*
 * Shows one material-type tab: a centred title, a small badge to the right of the title, and an
 * underline along the bottom. setIconState switches the tab between its active and inactive look
 * and decides whether the badge is shown, based on the type's template list and a stored help
 * flag.
 */
package cn.garmevio.pageMaterialList;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.jane.util.Utils;

import java.util.List;

public class Icon extends RelativeLayout
{
	private TextView titleView;
	private ImageView newTip;
	private ImageView bottomImage;
	private LayoutParams layoutParams = null;
	
	private int materialType = 0;
	
	public Icon(Context context,int type)
	{
		super(context);
		materialType = type;
		initViews();
	}
	public void initViews()
	{
		titleView = new TextView(getContext());
		// Each child gets a fresh LayoutParams, so the rules added for one child do not carry over
		// to the next.
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setText("简约");
		titleView.setTextSize(17);
		titleView.setTextColor(0xff888888);
		// The badge's ALIGN_TOP and RIGHT_OF rules refer to this same id, so all three must stay
		// equal.
		titleView.setId(65569);
		addView(titleView, layoutParams);
		
		newTip = new ImageView(getContext());
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, 65569);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 65569);
		layoutParams.leftMargin = Utils.scalePixel(13);
		newTip.setImageResource(2130838486);
		// The badge starts hidden, and only setIconState can show it.
		newTip.setVisibility(View.GONE);
		addView(newTip, layoutParams);
		
		bottomImage = new ImageView(getContext());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bottomImage.setImageResource(2130838406);
		addView(bottomImage, layoutParams);
	}
	
	public void setTitle(String title)
	{
		titleView.setText(title);
	}
	
	/**
	 * Inactive state means grey text and a hidden underline. The badge shows only when some
	 * preview of this type needs a must-tip and the "Mater" + type key is not yet seen.
	 */
	public void setIconState(boolean hasActive)
	{
		if(!hasActive)
		{
			titleView.setTextColor(0xff888888);
			bottomImage.setVisibility(View.INVISIBLE);
			boolean hasNewTip = false;
			// The search stops at the first preview that needs a must-tip, and a single such
			// preview is enough to consider showing the badge.
			List<TemplatePreview>templatePreviews = AppDataManager.getInstance().getTemplateList(materialType);
			for(TemplatePreview templatePreview : templatePreviews)
			{
				if(templatePreview.getIsNewMustTip())
				{
					hasNewTip = true;
					break;
				}
			}
			if(hasNewTip)
			{
				if(Configure.isHelpFlagMissing("Mater" + materialType))
					newTip.setVisibility(View.VISIBLE);
				else
					newTip.setVisibility(View.GONE);
			}
			else
				newTip.setVisibility(View.GONE);
		}
		else
		{
			titleView.setTextColor(0xffffffff);
			bottomImage.setVisibility(View.VISIBLE);
			newTip.setVisibility(View.GONE);
			// Activating the tab records its key as seen, so the badge stays hidden from then on.
			// For example, type 3 uses the key "Mater3".
			Configure.addHelpFlag("Mater" + materialType);
		}
	}
}
