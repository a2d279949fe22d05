/*
 * Blurs a bitmap with a RenderScript blur script loaded from a raw resource. The constructor
 * creates one RenderScript context, and every blur call reuses it. Each call builds its own script
 * and allocations, runs a pass over every row and then over every column, and frees them. release
 * destroys the shared context, so it belongs after the last blur.
 */
package cn.garmevio.renderScript;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;

import cn.garmevio.jane.R;

import com.enrique.stackblur.ScriptC_blur;

public class RSBlurProcess {
	private final Context appContext;
	private final RenderScript renderScript;

	public RSBlurProcess(Context context) {
		appContext = context.getApplicationContext();
		renderScript = RenderScript.create(appContext);
	}

	public Bitmap blur(Bitmap original, float blurRadius) {
		int width = original.getWidth();
		int height = original.getHeight();
		// Works on a mutable ARGB_8888 copy, so the caller's bitmap is left unchanged and the
		// result is always a new bitmap.
		Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
		ScriptC_blur script = new ScriptC_blur(renderScript, appContext.getResources(), R.raw.blur);
		Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		script.set_gIn(input);
		script.set_width(width);
		script.set_height(height);
		// The radius is truncated, so 4.9 becomes 4.
		script.set_radius((int) blurRadius);
		// Row indices
		int[] y = new int[height];
		for (int i=0;i<y.length;i++) y[i] = i;
		Allocation yShort = Allocation.createSized(renderScript,
										Element.U32(renderScript), height, 1);
		yShort.copyFrom(y);
		// Column indices
		int[] x = new int[width];
		for (int i=0;i<x.length;i++) x[i] = i;
		Allocation xShort = Allocation.createSized(renderScript,
				Element.U32(renderScript), width, 1);
		xShort.copyFrom(x);
		// The row pass runs once per entry of the row index allocation (height entries), then the
		// column pass runs once per column index; the result is read back from the same allocation
		// bound as gIn.
		script.forEach_blur_h(yShort);
		script.forEach_blur_v(xShort);
		input.copyTo(bitmap);
		// Dispose of the created Allocation objects.
		xShort.destroy();
		yShort.destroy();
		input.destroy();
		script.destroy();
		return bitmap;
	}

	public void release() {
		renderScript.destroy();
	}
}
