/*
 * Writes a GifFrameMgr's frames as a GIF byte stream through a native frame encoder. Each frame is
 * decoded, rotated if needed and centred on one reused canvas-sized bitmap cleared to black, then
 * an optional photo-frame bitmap is drawn over it. Its pixels go to makeGifFrame with first/last
 * flags, and the returned bytes are written and flushed one frame at a time. Ping-pong mode
 * appends a reversed pass, and any exception stops encoding with a false result.
 */
package cn.garmevio.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.OutputStream;

public class GifEncoder
{
	/**
	 * Implemented in the native gifencoder library. It receives a width×height ARGB pixel block
	 * placed at x,y inside a canvasWidth×canvasHeight image and returns the encoded bytes for one
	 * frame.
	 */
	public native byte[] makeGifFrame(
			int[] pixels, 
			short x, 
			short y, 
			int width, 
			int height, 
			int canvasWidth, 
			int canvasHeight, 
			int transparentIndex, 
			boolean interlace, 
			int delay, 
			int reserved, 
			boolean isFirst,
			boolean isLast);
	
	public boolean encode(GifFrameMgr frameMgr, OutputStream os) 
	{
		int count = frameMgr.getFrameCount();
		int width = frameMgr.getWidth();
		int height = frameMgr.getHeight();
		int degrees = frameMgr.getRotation();
		boolean pingpong = frameMgr.isPingPong();

		boolean ret = false;
		
		try
		{
			int frameCount = count;

			// The reverse pass skips both end frames, so 5 frames give 5 + 3 = 8 output frames.
			if(pingpong)
				frameCount = count + (count - 2);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			GifPhotoFrame pf = frameMgr.getPhotoFrame();
			
			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(output);
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			for(int i = 0; i < frameCount; i++)
			{
				int index = i;
				boolean isFirst = index == 0;
				boolean isLast = index == frameCount - 1;

				// past the last frame, walk back towards the first one
				if(index >= count)
					index = count - (index % count) - 2;

				// For output positions past the last frame, index = count - (i % count) - 2. With
				// count 5, i = 5, 6, 7 map to 3, 2, 1, giving 0 1 2 3 4 3 2 1.
				GifFrame frame = frameMgr.getFrame(index);

				c.drawColor(0xff000000);
				Bitmap bmp = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length, options);

				if(degrees % 360 != 0)
				{
					Matrix matrix = new Matrix();
					matrix.setRotate(degrees);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
				}

				int w = bmp.getWidth();
				int h = bmp.getHeight();

				short x = (short) ((width - w) / 2);
				short y = (short) ((height - h) / 2);
				
				float fx = (width - w) / 2.0F;
				float fy = (height - h) / 2.0F;

				// fx is at least 0.5 whenever the canvas is one or more pixels wider than the
				// bitmap, and the rectangle then grows by one pixel. Width 100 with w 97 gives x 1
				// and a right edge of 99.
				c.drawBitmap(bmp, null, new Rect(x, y, w + (fx >= 0.5F ? 1 : 0) + x, h + (fy >= 0.5F ? 1 : 0) + y), null);
				
				if(pf != null)
				{
					GifPhotoFrame pf1 = pf;
					if(pf1 != null)
					{
						int size = pf1.bitmaps.size();
						// The overlay is chosen by output position i, not source index, so the
						// reversed pass keeps cycling overlays forward.
						Bitmap pfBmp = pf1.bitmaps.get(i% size);//按照帧位置
						short pfWidth = (short)pfBmp.getWidth();
						short pfHeight = (short)pfBmp.getHeight();
						//根据type绘图
						switch (pf1.type)
						{
						case 0: // fill
							c.drawBitmap(pfBmp, null, new Rect(0, 0, width, height), null);
							break;
						case 1: // center
						{
							short pfx =  (short) ((width - pfWidth)/ 2);
							short pfy =  (short) ((height - pfHeight)/ 2);
							c.drawBitmap(pfBmp, null, new Rect(pfx, pfy, pfWidth+pfx, pfHeight+pfy), null);
						}
							break;
						case 2: // left top
							c.drawBitmap(pfBmp, null, new Rect(0, 0, pfWidth, pfHeight), null);

							break;
						case 3: // right top
							c.drawBitmap(pfBmp, null, new Rect(width-pfWidth, 0, width, pfHeight), null);

							break;
						case 4: // left bottom
							c.drawBitmap(pfBmp, null, new Rect(0 , height-pfHeight , pfWidth, height), null);

							break;
						case 5: // right bottom
							c.drawBitmap(pfBmp, null, new Rect(width-pfWidth, height-pfHeight, width, height), null);

							break;

						default:
							break;
						}
					
					}
				}

				int outW = output.getWidth();
				int outH = output.getHeight();
				// The output bitmap is canvas-sized, so x and y are 0 here and the whole canvas is
				// submitted as each frame.
				x = (short) ((width - outW) / 2);
				y = (short) ((height - outH) / 2);
				int[] pixels = new int[outW * outH];
				
				output.getPixels(pixels, 0, outW, 0, 0, outW, outH);
				// Transparent index 0, no interlacing and the source frame's delay are passed for
				// every frame.
				byte[] pack = makeGifFrame(pixels, x, y, outW, outH, width, height, 0, false, frame.delay, 0, isFirst, isLast);
				os.write(pack);
				
				os.flush();
			}
			
			ret = true;
		}
		catch(Exception e)
		{
			// Any failure in decoding, drawing, writing or the native call ends encoding. Bytes
			// already written stay in the stream.
			ret = false;
		}
		
		return ret;
	}
	
	static
	{
		// The native library is loaded once when the class is initialized, before any call to
		// makeGifFrame.
		System.loadLibrary("gifencoder");
	}
}
