/*
 * Extends the frame store so originals are always kept and frames can be decorated. Each override
 * that changes the frames records the resulting count in lastFrameCount. The padding and trimming
 * in applyResourceOverlays and setPhotoFrame call the superclass methods directly, so that count
 * reflects the user's own frames only. A sequence of one frame is grown with copies to match the
 * overlay or photo-frame count, or trimmed back to it. applyResourceOverlays then redraws each
 * frame from its original bytes with an overlay and re-encodes the result into data.
 */
package cn.garmevio.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图像序列整理工具（图像帧数有变化自动调整，保留原始图功能默认打开）
 */
public class GifFrameMgr extends GifFrameData
{
	/**
	 * Frame count after the last user change. applyResourceOverlays resizes only when it is 1, and
	 * setPhotoFrame only when it is at most 1.
	 */
	private int lastFrameCount = 0;
    private GifPhotoFrame photoFrame; //大头照数据输入

	public GifFrameMgr()
	{
		super();
		setKeepOriginal(true);
	}

	public GifFrameMgr(int width, int height)
	{
		super(width, height, true);
	}

	@Override
	public void addFrameFromFile(String filepath, int delay)
	{
		super.addFrameFromFile(filepath, delay);
		lastFrameCount = super.getFrameCount();
	}

	@Override
	public void addFrameFromBytes(byte[] data, int delay)
	{
		super.addFrameFromBytes(data, delay);
		lastFrameCount = super.getFrameCount();
	}

	@Override
	public void addFrameFromBitmap(Bitmap bitmap, int delay)
	{
		super.addFrameFromBitmap(bitmap, delay);
		lastFrameCount = super.getFrameCount();
	}

	@Override
	public void addFrame(GifFrame gifFrame)
	{
		super.addFrame(gifFrame);
		lastFrameCount = super.getFrameCount();
	}

    @Override
	public void removeFrame(int position)
	{
		super.removeFrame(position);
		lastFrameCount = super.getFrameCount();
	}

	@Override
	public void loadFromFile(String filepath)
	{
		super.loadFromFile(filepath);
		lastFrameCount = super.getFrameCount();
	}

	@Override
	public void clearFrames()
	{
		super.clearFrames();
		lastFrameCount = 0;
	}

    //按水印数量重新调整帧数并添加水印
    public void applyResourceOverlays(Resources res, int[] overlays)
    {
        //如果原始数据多帧，不可以重新设置帧属性
        if(lastFrameCount == 1)
        {
            // Example: one photo and three overlays gives three frames sharing the photo's byte
            // arrays. With five frames from an earlier call and two overlays, the last three are
            // removed.
            int count = super.getFrameCount();
			if(overlays != null)
			{
				int overlayCount = overlays.length;
				//动画需要变成多祯
				if(count < overlayCount)
				{
					GifFrame baseFrame;
					GifFrame gifFrame;
					for(int i = count; i < overlayCount; i++)
					{
						baseFrame = frames.get(i - 1);
						gifFrame = new GifFrame();
						gifFrame.data = baseFrame.data;
						gifFrame.height = baseFrame.height;
						gifFrame.width = baseFrame.width;
						gifFrame.originalData = baseFrame.originalData;
						gifFrame.delay = baseFrame.delay;
						super.addFrame(gifFrame);
					}
				}
				else if(count > lastFrameCount)
				{
					int delCount = count - overlayCount;
					for(int i = 0; i < delCount; i++)
					{
						super.removeFrame(frames.size() - 1);
					}
				}
			}
			else
			{
				if(count > lastFrameCount)
				{
					int delCount = count - lastFrameCount;
					for(int i = 0; i < delCount; i++)
					{
						super.removeFrame(frames.size() - 1);
					}
				}
			}
        }
		//图像加水印
		if(overlays != null)
		{
			ArrayList<GifFrame> temp = new ArrayList<GifFrame>();
			GifFrame gifFrame;
			int count = frames.size();
			for(int i = 0; i < count; i++)
			{
				gifFrame = frames.get(i);
				// Compared by identity, so a frame object appearing several times in the list, as
				// setPhotoFrame produces, is overlaid only once.
				boolean differ = true; //该帧是否尚未处理？
				for(int t = 0, tCount = temp.size(); t < tCount; t++)
				{
					if(gifFrame == temp.get(t))
					{
						differ = false;
					}
				}
				if(differ == true)
				{
					//图像处理
					byte[] srcData = gifFrame.originalData != null ? gifFrame.originalData : gifFrame.data;
					// Starting from originalData keeps repeated calls from stacking overlays on
					// top of earlier ones.
					Bitmap baseBmp = BitmapFactory.decodeByteArray(srcData, 0, srcData.length);
					// The copy is a mutable bitmap, which Canvas requires.
					baseBmp = baseBmp.copy(Bitmap.Config.ARGB_8888, true);
					Canvas canvas = new Canvas(baseBmp);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					//水印图片
					Bitmap overlayBmp = BitmapFactory.decodeResource(res, overlays[i % overlays.length]);
					//水印绘制区域
					Rect srcRect = new Rect(0, 0, gifFrame.width, gifFrame.height);
					// The overlay is stretched to the frame's recorded size; frame i uses
					// overlays[i % overlays.length].
					canvas.drawBitmap(overlayBmp, null, srcRect, null);
					//图像数据压缩
					encodeFrame(gifFrame, baseBmp);
					baseBmp.recycle();
					//记录已处理图像
					temp.add(gifFrame);
				}
			}
		}
    }

	//大头贴效果
    public void setPhotoFrame(GifPhotoFrame photoFrame)
    {
		if(lastFrameCount > 1)
		{
			this.photoFrame = photoFrame;
		}
		else
		{
			int count = super.getFrameCount();
			if(photoFrame != null)
			{
				int phtCount = photoFrame.frames.size();
				if(count > 0 && count < phtCount)
				{
					for(int i = count; i < phtCount; i++)
					{
						// Appends the same frame object again rather than a copy.
						super.addFrame(frames.get(i - 1));
					}
				}
				else
				{
					if(count > lastFrameCount)
					{
						int delCount = count - phtCount;
						for(int i = 0; i < delCount; i++)
						{
							super.removeFrame(frames.size() - 1);
						}
					}
				}
			}
			else
			{
				if(count > lastFrameCount)
				{
					int delCount = count - lastFrameCount;
					for(int i = 0; i < delCount; i++)
					{
						super.removeFrame(frames.size() - 1);
					}
				}
			}
			this.photoFrame = photoFrame;
		}
    }

    //获取大头照
    public GifPhotoFrame getPhotoFrame()
    {
        return photoFrame;
    }

	//图像编码
	private void encodeFrame(GifFrame gifFrame, Bitmap bmp)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses a fixed quality of 80, independent of jpegQuality; originalData is left untouched.
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		byte[] temp = out.toByteArray();
		try
		{
			out.close();
		}
		catch (IOException e)
		{
		}
		synchronized(lock)
		{
			gifFrame.data = temp;
		}
	}
}
