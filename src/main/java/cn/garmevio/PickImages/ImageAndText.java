package cn.garmevio.PickImages;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A picture with a label: centred on the picture (overlay), or at its foot.
 */
public class ImageAndText extends FrameLayout {
	private ImageView imageView;
	private TextView textView;

	public ImageAndText(Context context, int resId, String text, boolean overlay) {
		super(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(resId);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				overlay ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addView(textView, params);
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}
}
