/*
 * Builds StateListDrawable selectors that show one bitmap normally and another while pressed or
 * focused. The two images come from a base bitmap plus an alpha-processed copy of it, from two
 * bitmaps, or from two drawable resource ids. All three methods add the same state entries in the
 * same order, with the wildcard default last.
 */
package cn.garmevio.jane.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import cn.garmevio.jane.common.util.BitmapUtils;

public class SelectorFactory {

	/**
	 * 生成点击后呈现处理过的图片的selector
	 * @param baseDrawable 基础的背景图片
	 */
	public static StateListDrawable createBlurredSelector(Bitmap baseDrawable){
		// A StateListDrawable uses the first entry whose states match, so the wildcard entry,
		// which matches anything, has to stay last.
		StateListDrawable bg = new StateListDrawable();
		BitmapDrawable pressed = new BitmapDrawable(baseDrawable);
		// Despite its name, pressed holds the default image. blurredDrawable wraps what
		// BitmapUtils.applyAlpha returns for the base bitmap with arguments 50 and false, and it
		// is shown when pressed or focused.
		BitmapDrawable blurredDrawable = new BitmapDrawable(BitmapUtils.applyAlpha(baseDrawable,50,false));
		//Pressed
		bg.addState(new int[] { android.R.attr.state_pressed }, blurredDrawable);
		//Focused
		bg.addState(new int[] { android.R.attr.state_focused }, blurredDrawable);
		//Pressed while window focused
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_window_focused },
				blurredDrawable);
		//Default image
		bg.addState(StateSet.WILD_CARD, pressed);

		return bg;
	}

	/**
	 * 生成可以点击后呈现不同的背景的selector
	 * @param normal 基础的背景图片
	 */
	public static StateListDrawable createSelector(Bitmap normal, Bitmap clicked){
		StateListDrawable bg = new StateListDrawable();
		// normal becomes the default image and clicked the pressed and focused image.
		BitmapDrawable pressed = new BitmapDrawable(normal);
		BitmapDrawable blurredDrawable = new BitmapDrawable(clicked);
		//Pressed
		bg.addState(new int[] { android.R.attr.state_pressed }, blurredDrawable);
		//Focused
		bg.addState(new int[] { android.R.attr.state_focused }, blurredDrawable);
		//Pressed while window focused
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_window_focused },
				blurredDrawable);
		//Default image
		bg.addState(StateSet.WILD_CARD, pressed);

		return bg;
	}
	public static StateListDrawable createSelectorFromResources(Context context , int normal , int pressed){
		StateListDrawable bg = new StateListDrawable();

		Resources res = context.getResources();
		// Each id is decoded into a new bitmap on every call, so each selector built here holds
		// two freshly decoded bitmaps.
		BitmapDrawable n = new BitmapDrawable(BitmapFactory.decodeResource(res, normal));
		BitmapDrawable c = new BitmapDrawable(BitmapFactory.decodeResource(res, pressed));

		//Pressed
		bg.addState(new int[] { android.R.attr.state_pressed }, c);
		//Focused
		bg.addState(new int[] { android.R.attr.state_focused }, c);
		//Pressed while window focused
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_window_focused },
				c);
		//Default image
		bg.addState(StateSet.WILD_CARD, n);

		return bg;
	}
}
