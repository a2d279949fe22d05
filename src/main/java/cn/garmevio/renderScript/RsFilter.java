/*
 * Filtering helpers for ARGB_8888 bitmaps. compositeLayers changes the main bitmap in place: it
 * first remaps colours with applyLookupTable, then fits each layer to the main bitmap's shape with
 * cropResize and blends it in with compositeWithScript. Each RenderScript helper creates its own
 * context, runs a script in place, copies the pixels back and destroys everything.
 * overlayWithAlpha instead draws onto a copy with Canvas.
 */
package cn.garmevio.renderScript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;

import cn.garmevio.image.ScriptC_Composite;
import cn.garmevio.image.ScriptC_lookupTable;

public class RsFilter {

	public static Bitmap compositeLayers(Context context, Bitmap mainBitmap, Bitmap colorTable,
										 Bitmap[] filters, int[] modes, int[]alphas){
		Bitmap result = null;
		// A null, recycled or non-ARGB_8888 main bitmap comes back unfiltered; otherwise result is
		// the same object, so the caller's bitmap itself is changed.
		if(mainBitmap == null || mainBitmap.getConfig() != Bitmap.Config.ARGB_8888 || mainBitmap.isRecycled()){
			return mainBitmap;
		}else{
			result = mainBitmap;
		}
		if(colorTable != null && !colorTable.isRecycled()){
			applyLookupTable(result, colorTable, context);
		}
		if(filters != null){
			int w,h;
			w = mainBitmap.getWidth();
			h = mainBitmap.getHeight();
			int rsMode;
			// modes and alphas are read at the same index as filters, so they need at least as
			// many entries.
			for(int i = 0,size = filters.length;i<size;i++){
				// Landscape targets use mode 6 and portrait ones mode 5, each giving a w by h
				// layer; a square target uses mode 12, which scales the whole layer until its long
				// side equals w.
				if(w > h){
					rsMode = 6; //垂直居中裁剪
				}else if(h > w){
					rsMode = 5; //水平居中裁剪
				}else
					rsMode = 12; //整图缩放
				Bitmap tmp = cropResize(filters[i], w, h, rsMode);
				if(tmp != null){
					compositeWithScript(result,tmp,modes[i], alphas[i],context);
					// A fitted layer that is a new bitmap is freed right after blending.
					if(tmp != filters[i]){
						tmp.recycle();
					}
					tmp = null;
				}
			}
		}

		return result;
	}

	//alignMode 裁剪方式：1右对齐 2左对齐 3下对齐 4上对齐 5水平居中 6垂直居中 12整图缩放，其他值返回null
	public static Bitmap cropResize(Bitmap original, int w,int h,int alignMode){
		Bitmap result = null;
		if(original == null || original.getConfig() != Bitmap.Config.ARGB_8888 || original.isRecycled()) return original;
		int dw,dh;
		int xOffset, yOffset;
		xOffset = 0;
		yOffset = 0;
		dw = original.getWidth();
		dh = original.getHeight();
		int longEdge = Math.max(w,h);
		float ratio = (float) Math.min(w,h)/longEdge;
		if(alignMode >= 1 && alignMode <= 6){
			Matrix matrix = new Matrix();
			int keptSide = (alignMode == 1 || alignMode == 2 || alignMode == 5) ? dh : dw;
			float scale = (float) longEdge/keptSide;
			matrix.setScale(scale, scale);
			//裁剪后的边长
			int cropSize = (int) (keptSide*ratio + 0.5f);
			switch (alignMode){
				case 1:
					xOffset = dw - cropSize;
					yOffset = 0;
					dw = cropSize;
					break;
				case 2:
					xOffset = 0;
					yOffset = 0;
					dw = cropSize;
					break;
				case 3:
					xOffset = 0;
					yOffset = dh - cropSize;
					dh = cropSize;
					break;
				case 4:
					xOffset = 0;
					yOffset = 0;
					dh = cropSize;
					break;
				case 5:
					xOffset = (int) ((dw-cropSize)/2.0 + 0.5);
					yOffset = 0;
					dw = cropSize;
					break;
				case 6:
					xOffset = 0;
					yOffset = (int) ((dh-cropSize)/2.0 + 0.5);
					dh = cropSize;
					break;
				default:
					break;
			}
			result = Bitmap.createBitmap(original, xOffset, yOffset, dw, dh, matrix, true);
		}else if(alignMode == 12){
			Matrix matrix = new Matrix();
			float scale = (float) longEdge/Math.max(dw, dh);
			matrix.setScale(scale, scale);
			result = Bitmap.createBitmap(original, 0, 0, dw, dh, matrix, true);
		}

		return result;
	}


	/**
	 * Returns null if either bitmap is null or recycled; otherwise draws the overlay at the
	 * top-left of a copy of underNeath with Paint alpha 0 to 255, leaving both inputs unchanged.
	 */
	public static Bitmap overlayWithAlpha(Bitmap underNeath, Bitmap overlayer, int alpha){
		Bitmap result = null;
		if(underNeath != null && !underNeath.isRecycled() && overlayer != null && !overlayer.isRecycled()){
			result = underNeath.copy(Bitmap.Config.ARGB_8888, true);
		}else{
			return result;
		}
		
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAlpha(alpha);		
		canvas.drawBitmap(overlayer, 0, 0, paint);
		
		return result;
	}


	public static Bitmap applyLookupTable(Bitmap base, Bitmap color, Context context){
		RenderScript rs = RenderScript.create(context);
		Allocation inAllocation = Allocation.createFromBitmap(rs, base);
		Allocation colorAllocation = Allocation.createFromBitmap(rs, color);


		long t = System.currentTimeMillis();
		ScriptC_lookupTable lookupTable = new ScriptC_lookupTable(rs);
		lookupTable.set_TableAllocation(colorAllocation);

		Log.i("Rsf", " set_TableAllocation:" + (System.currentTimeMillis() - t));
		t = System.currentTimeMillis();
		lookupTable.invoke_createRemapArray();
		Log.i("Rsf", " invoke_createRemapArray:" + (System.currentTimeMillis() - t));
		t = System.currentTimeMillis();
		// Input and output are the same allocation, and copyTo writes the remapped pixels back
		// into base, which is also returned.
		lookupTable.forEach_root(inAllocation, inAllocation);
		Log.i("Rsf", " forEach_root:" + (System.currentTimeMillis() - t));
		inAllocation.copyTo(base);

		t = System.currentTimeMillis();

		inAllocation.destroy();
		colorAllocation.destroy();
		lookupTable.destroy();
		rs.destroy();

		Log.i("Rsf", " destroy:" + (System.currentTimeMillis() - t));
		
		return base;
	}

	public static Bitmap compositeWithScript(Bitmap underNeath, Bitmap overlayer, int mode, int alpha, Context context){
		
		RenderScript rs = RenderScript.create(context);
		Allocation inAllocation = Allocation.createFromBitmap(rs, underNeath);
		Allocation colorAllocation = Allocation.createFromBitmap(rs, overlayer);
		
		ScriptC_Composite composite = new ScriptC_Composite(rs);
		composite.set_overlay(colorAllocation);
		// alpha is a percentage, scaled to 0..255 with integer division, so 50 becomes 127.
		composite.set_alpha(255*alpha/100);
		composite.set_mode(mode);
		composite.forEach_root(inAllocation, inAllocation);
		inAllocation.copyTo(underNeath);
		
		inAllocation.destroy();
		colorAllocation.destroy();
		composite.destroy();
		rs.destroy();
		
		return underNeath;
	}
	
}
