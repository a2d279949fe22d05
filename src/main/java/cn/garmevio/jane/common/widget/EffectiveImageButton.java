package cn.garmevio.jane.common.widget;

import android.content.Context;

import com.velrivex.ctrls.ImageButton;

/**
 * The app's image button: shows its pressed image while touched, its released image otherwise
 * (ImageButton's work, under the name the app's pages use).
 */
public class EffectiveImageButton extends ImageButton
{
	public EffectiveImageButton(Context context)
	{
		super(context);
	}

	public EffectiveImageButton(Context context, int releaseResId, int pressResId)
	{
		super(context, releaseResId, pressResId);
	}
}
