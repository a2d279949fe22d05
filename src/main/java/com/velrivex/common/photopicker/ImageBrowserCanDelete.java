/*
 * Adds a delete icon near the top-right corner of the title-less image browser and forwards its
 * taps to the OnDelBtnClick registered through setOnBtnClickListener. The parent constructor runs
 * its own private setup first, so this icon is added after the viewer and draws above it.
 */
package com.velrivex.common.photopicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.communitylib.R;

import com.velrivex.utils.Utils;

public class ImageBrowserCanDelete extends ImageBrowserNoTitle
{

	private ImageView deleteIcon;
	private OnDelBtnClick deleteListener;

	public ImageBrowserCanDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadPids(context);
	}

	public ImageBrowserCanDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadPids(context);
	}

	public ImageBrowserCanDelete(Context context) {
		super(context);
		loadPids(context);
	}

	private void loadPids(Context context) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		deleteIcon = new ImageView(context);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.topMargin = Utils.scaleDp(50);
		lp.rightMargin = Utils.scaleDp(50);
		deleteIcon.setImageResource(R.drawable.framework_image_delete_seletor);
		addView(deleteIcon,lp);
		// The tap calls the delete listener without a null check, so setOnBtnClickListener must
		// run before the icon can be tapped.
		deleteIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				deleteListener.onDelete();
			}
		});
	}

	public void setOnBtnClickListener(OnDelBtnClick deleteListener){
		this.deleteListener = deleteListener;
	}

	public interface OnDelBtnClick{
		public void onDelete();
	}
}
