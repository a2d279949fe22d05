/*
 * Builds a bar with the selected-image count on the left and an upload button panel on the right.
 * All views are created once in the constructor, and setCountText only rewrites the count label
 * afterwards.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.ctrls.ImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jane.common.util.UtilsIni;

public class CountUploadLayout extends RelativeLayout{
	private TextView countText;
	/**
	 * Public, so code outside this class can reach the panel that holds the button and its label.
	 */
	public RelativeLayout uploadPanel;
	BitmapDrawable backgroundDrawable = null;
	private ImageButton uploadButton;
	private Context context;
	
	public CountUploadLayout(Context context) {
		super(context);		
		this.context = context;
		buildLayout();
	}
	
	private void buildLayout(){
		LayoutParams params;
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = Utils.toPixel(22);
		params.leftMargin = Utils.toPixel(20);
		countText = new TextView(context);
		countText.setText("已选择0张图片");
		countText.setTextColor(0xffffffff);
		countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		countText.setGravity(Gravity.CENTER);
		this.addView(countText, params);
		
		// The panel and the button are given the same size, so the button fills the panel and the
		// label can be centred over it.
		params = new LayoutParams(Utils.toPixel(180), Utils.toPixel(98));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.topMargin = Utils.toPixel(22);
		params.rightMargin = UtilsIni.toScreenPixel(20);
		uploadPanel = new RelativeLayout(context);
		addView(uploadPanel, params);
		
		params = new LayoutParams(Utils.toPixel(180), Utils.toPixel(98));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		uploadButton = new ImageButton(context, 2130838211
				, 2130838212);
		uploadPanel.addView(uploadButton, params);
		
		params = new LayoutParams(Utils.toPixel(116), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added after the button, so the label is drawn on top of it.
		TextView text = new TextView(context);
		text.setText("上传");
		text.setTextColor(0xffffffff);
		// The one-argument setTextSize takes scaled pixels, unlike the dip size used for the count
		// label.
		text.setTextSize(13);
		text.setGravity(Gravity.CENTER);
		uploadPanel.addView(text, params);
		
	}
	
	/**
	 * Rebuilds the whole label from the count, so passing 3 gives 已选择3张图片; any int is shown as
	 * given, including zero or negative values.
	 */
	public void setCountText(int count){
		countText.setText("已选择" + count + "张图片");
	}
}
