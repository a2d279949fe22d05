/*
 * Holds an ordered list of JPEG-encoded frames plus playback and layout settings for a small
 * animation. The addFrameFromFile, addFrameFromBytes and addFrameFromBitmap methods decode their
 * source at a reduced sample size, scale it to the target width and height according to scaleType,
 * and JPEG-compress it. The frame list and the current index are shared state changed under lock.
 * nextFrame and previousFrame move the index, optionally bouncing in ping-pong mode, and drawFrame
 * decodes one frame and fits it inside a view's padded area. saveToFile and loadFromFile write and
 * read a custom stream holding the settings and each frame's bytes.
 */
package cn.garmevio.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView.ScaleType;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class GifFrameData
{
	protected ScaleType scaleType = ScaleType.CENTER_INSIDE; //默认缩放方式：居中完整显示
	protected int minDelay = 50; //每帧最小延时间隔，单位：毫秒
	protected ArrayList<GifFrame> frames;
	protected int index = 0; //当前帧
	protected int width = 165; //显示控件的宽
	protected int height = 220; //显示控件的高
	protected int frameDelay = 150; //每帧图像默认的停留时间，单位：毫秒
	protected boolean keepOriginal = false; //是否保留原始图的数据
	/**
	 * Monitor held around changes to frames and index, so playback stepping and list edits from
	 * different threads do not interleave.
	 */
	protected Object lock = new Object();
	protected boolean reversed = false; //图像序列是否反向播放
	protected boolean pingPong = false; //是否按照播放-反序播放的方式播放"来回播"效果
	/**
	 * Step used only in ping-pong mode; nextFrame and previousFrame flip it at the ends of the
	 * list.
	 */
	protected int direction = 1; //播放方向（1：正序, -1：逆序）
	protected int jpegQuality = 85; //压缩品质
	/**
	 * Kept in the range -270 to 270 by rotateLeft and rotateRight; the sign records the turning
	 * direction.
	 */
	protected int rotation = 0; //旋转角度（用于记录用户最终旋转的角度）

	public GifFrameData()
	{
		frames = new ArrayList<GifFrame>();
	}

	public GifFrameData(int width, int height, boolean keepOriginal)
	{
		frames = new ArrayList<GifFrame>();
		this.width = width;
		this.height = height;
		this.keepOriginal = keepOriginal;
	}

	//复制原始动画序列数据(帧对象为共享引用)
	public GifFrameData(GifFrameData res)
	{
		// Copies the settings and shares the same GifFrame objects; pingPong, direction, index,
		// minDelay and jpegQuality are not copied and keep their defaults.
		this.width = res.getWidth();
		this.height = res.getHeight();
		this.frameDelay = res.getFrameDelay();
		this.keepOriginal = res.keepOriginal;
		this.reversed = res.isReversed();
		this.scaleType = res.getScaleType();
		this.rotation = res.getRotation();
		frames = new ArrayList<GifFrame>();

		int count = res.getFrameCount();
		synchronized(lock)
		{
			for(int i = 0; i < count; i++)
			{
				frames.add(res.getFrame(i));
			}
		}
	}

	public ScaleType getScaleType()
	{
		return scaleType;
	}

	public void setScaleType(ScaleType scaleType)
	{
		this.scaleType = scaleType;
	}

	public void addFrameFromFile(String filepath, int delay)
	{
		//填充默认参数
		if(this.frameDelay == 0) this.frameDelay = delay;
		//分析
		if(filepath != null)
		{
			// frameDelay only adopts delay when it is zero, so with the default of 150 it stays
			// unchanged.
			GifFrame gifFrame = new GifFrame();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size, so calcSampleSize can pick a reduction
			// before the full decode and a large file is never decoded at full size.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = calcSampleSize(opts.outWidth, opts.outHeight);
			Bitmap bmp = BitmapFactory.decodeFile(filepath, opts);
			// A file that cannot be decoded adds no frame.
			if(bmp == null) return;
			resizeAndEncode(gifFrame, bmp);
            // The frame keeps its own delay; frameDelay is only the animation-wide default.
            gifFrame.delay = delay;
			//添加数据
			synchronized(lock)
			{
				frames.add(gifFrame);
			}
		}
	}

	public void addFrameFromBytes(byte[] data, int delay)
	{
		//填充默认参数
		if(this.frameDelay == 0) this.frameDelay = delay;
		//分析
		if(data != null)
		{
			GifFrame gifFrame = new GifFrame();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = calcSampleSize(opts.outWidth, opts.outHeight);
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			resizeAndEncode(gifFrame, bmp);
            gifFrame.delay = delay;
			//添加数据
			synchronized(lock)
			{
				frames.add(gifFrame);
			}
		}
	}

	public void addFrameFromBitmap(Bitmap bitmap, int delay)
	{
		//填充默认参数
		if(this.frameDelay == 0) this.frameDelay = delay;
		//分析
		if(bitmap != null)
		{
			GifFrame gifFrame = new GifFrame();
			// The caller's bitmap is only read; the frame stores a new scaled JPEG.
			resizeAndEncode(gifFrame, bitmap);
            gifFrame.delay = delay;
			//添加数据
			synchronized(lock)
			{
                frames.add(gifFrame);
			}
		}
	}

	/**
	 * Adds the frame as given, without scaling or compressing, and leaves frameDelay alone.
	 */
	public void addFrame(GifFrame gifFrame)
	{
		synchronized(lock)
		{
			frames.add(gifFrame);
		}
	}

	//计算读取图片所需的缩小参数
	protected int calcSampleSize(int orgWidth, int orgHeight)
	{
		// Returns 1 unless the source exceeds the target on some side. Otherwise it divides by the
		// side that must fit (width for a relatively wider source) for non-crop types, and by the
		// other side under CENTER_CROP so the covering image keeps enough pixels. Example with
		// 165x220: a 1650x2200 source has the same ratio, so 2200/220 = 10; under CENTER_CROP a
		// 2000x1000 source gives 1000/220 = 4.
		int sampleSize = 1;
		float orgRatio = (float)orgWidth / (float)orgHeight; //原始图的长宽比例
		float wantRatio = (float)width / (float)height; //期望制作图（或者参数调整后）的长宽比例
		if(orgWidth > this.width || orgHeight > this.height)
		{
			if(scaleType == ScaleType.CENTER_CROP)
			{
				if(orgRatio > wantRatio)
				{
					sampleSize = orgHeight / height;
				}
				else
				{
					sampleSize = orgWidth / width;
				}

			}
			else
			{
				if(orgRatio > wantRatio)
				{
					sampleSize = orgWidth / width;
				}
				else
				{
					sampleSize = orgHeight / height;
				}
			}
			// Integer division can reach 0, e.g. a 170x100 source under CENTER_CROP gives 100/220
			// = 0, so it is raised to 1.
			if(sampleSize == 0) sampleSize = 1;
		}
		return sampleSize;
	}

	//对原始图进行缩放并JPEG压缩
	protected void resizeAndEncode(GifFrame gifFrame, Bitmap orgBmp)
	{
		int orgWidth = orgBmp.getWidth();
		int orgHeight = orgBmp.getHeight();
		float orgRatio = (float)orgWidth / (float)orgHeight; //原始图的长宽比例
		float wantRatio = (float)width / (float)height; //期望制作图（或者参数调整后）的长宽比例
		// Starts from the target size, then changes one side to keep the source aspect ratio.
		// Under CENTER_CROP the result covers the target, with one side larger; otherwise it fits
		// inside. Example with target 165x220 and a 330x220 source (ratio 1.5): fitting gives
		// 165x110, covering gives 330x220.
		int newWidth = width;
		int newHeight = height;
		// Sources smaller than the target on both sides keep their own size, except under
		// CENTER_CROP, which scales them up to cover the target.
		if(orgWidth < width && orgHeight < height && scaleType != ScaleType.CENTER_CROP)
		{
			newWidth = orgWidth;
			newHeight = orgHeight;
		}
		else
		{
			//调整比例
			if(scaleType == ScaleType.CENTER_CROP)
			{
				if(orgRatio < wantRatio)
				{
					newHeight = (int)(newWidth / orgRatio);
				}
				else
				{
					newWidth = (int)(newHeight * orgRatio);
				}
			}
			else
			{
				if(orgRatio > wantRatio)
				{
					newHeight = (int)(newWidth / orgRatio);
				}
				else
				{
					newWidth = (int)(newHeight * orgRatio);
				}
			}
		}
		//图像处理
		Bitmap scaledBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBmp);
		// Smoothing is enabled while the whole source is stretched into the new rectangle. Nothing
		// is cropped here, so a CENTER_CROP frame keeps its larger size.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(orgBmp, null, new Rect(0, 0, newWidth, newHeight), null);
		//获取压缩后的数据
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses the current jpegQuality, so a later setJpegQuality call does not change frames
		// already added.
		scaledBmp.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
		byte[] data = out.toByteArray();
		try
		{
			// Closing a ByteArrayOutputStream has no effect, so ignoring its exception loses
			// nothing.
			out.close();
		}
		catch (IOException e)
		{
		}
		//添加数据
		gifFrame.data = data;
        gifFrame.width = newWidth;
        gifFrame.height = newHeight;
		// With keepOriginal the encoded bytes are also held separately; GifFrameMgr redraws
		// overlays starting from this copy instead of from data.
		if(keepOriginal) gifFrame.originalData = data.clone();
	}

	/**
	 * 移除指定图像序列帧
	 * @param position
	 */
	public void removeFrame(int position)
	{
		synchronized(lock)
		{
			int count = frames.size();
			if(position >= 0 && position < count)
			{
				// Clamps index into the shrunk list. For example, with 4 frames, index 3 becomes 3
				// % 3 = 0 and index 2 stays 2. Out-of-range positions change nothing.
				if(count > 1) index %= (count - 1);
				else index = 0;
				frames.remove(position);
			}
		}
	}

	/**
	 * 交换两帧位置
	 * @param position1
	 * @param position2
	 */
	public void swapFrames(int position1, int position2)
	{
		synchronized(lock)
		{
			int count = frames.size();
			// Out-of-range positions are ignored; equal positions leave the list as it was.
			if(position1 >= 0 && position1 < count && position2 >= 0 && position2 < count)
			{
				GifFrame temp = frames.get(position2);
				frames.set(position2, frames.get(position1));
				frames.set(position1, temp);
			}
		}
	}

	/**
	 * 移动一帧位置
	 * @param position1
	 * @param position2
	 */
	public void moveFrame(int position1, int position2)
	{
		synchronized(lock)
		{
			int count = frames.size();
			if(position1 >= 0 && position1 < count && position2 >= 0 && position2 < count)
			{
				GifFrame temp = frames.get(position1);
				frames.remove(position1);
				// After the removal position2 is still a valid insert index. Example: moving 1 to 3
				// in [A,B,C,D] gives [A,C,D,B].
				frames.add(position2, temp);
			}
		}
	}

	/**
	 * 插入帧（该命令不会压缩图像帧）
	 * @param gifFrame
	 * @param position
	 */
	public void insertFrame(GifFrame gifFrame, int position)
	{
		synchronized(lock)
		{
			int count = frames.size();
			// The position must already hold a frame, so this cannot append at the end or insert
			// into an empty list; addFrame covers those cases.
			if(position >= 0 && position < count)
			{
				frames.add(position, gifFrame);
			}
		}
	}

	//设置图像数据保存集体的JPEG压缩品质，值越大品质越好（默认85），该设置项仅在addFrameFromFile()、addFrameFromBytes()、addFrameFromBitmap()命令中有效
	public void setJpegQuality(int jpegQuality)
	{
		this.jpegQuality = jpegQuality;
	}

	//重设动画的宽高
	public void setSize(int width, int height)
	{
		// Affects only frames added later and drawFrame's layout; existing frame bytes are not
		// rescaled.
		this.width = width;
		this.height = height;
	}

	//初始化或重置动画数据
	public void clearFrames()
	{
		synchronized(lock)
		{
			index = 0;
			frames.clear();
		}
	}

	//获取旋转角度（0, 90, -90, 180, -180,...）
	public int getRotation()
	{
		return rotation;
	}

	//左转90度并互换宽高（角度对360取余）
	public void rotateLeft()
	{
		// Java's % keeps the sign, so repeated left turns give -90, -180, -270, 0. Only the
		// recorded sizes swap; pixel data is not rotated here.
		rotation -= 90;
		rotation %= 360;
		int temp = width;
		width = height;
		height = temp;
        // Each frame's recorded size is swapped too, so drawFrame's comparison with width and
        // height keeps matching after the turn.
        synchronized(this.lock)
        {
            int count = frames.size();
            GifFrame gifFrame;
            for(int i = 0; i < count; i++)
            {
                gifFrame = frames.get(i);
                temp = gifFrame.width;
                gifFrame.width = gifFrame.height;
                gifFrame.height = temp;
            }
        }
	}

	//右转90度并互换宽高（角度对360取余）
	public void rotateRight()
	{
		// Repeated right turns give 90, 180, 270, 0.
		rotation += 90;
		rotation %= 360;
		int temp = width;
		width = height;
		height = temp;
        synchronized(this.lock)
        {
            int count = frames.size();
            GifFrame gifFrame;
            for(int i = 0; i < count; i++)
            {
                gifFrame = frames.get(i);
                temp = gifFrame.width;
                gifFrame.width = gifFrame.height;
                gifFrame.height = temp;
            }
        }
	}

	//动画展示格式是否按照"来回播"效果展示
	public void setPingPong(boolean pingPong)
	{
		this.pingPong = pingPong;
	}

	public boolean isPingPong()
	{
		return pingPong;
	}

	public void setKeepOriginal(boolean keepOriginal)
	{
		this.keepOriginal = keepOriginal;
	}

	public int getDirection()
	{
		return direction;
	}

	public int getFrameCount()
	{
		synchronized(lock)
		{
			return frames.size();
		}
	}

	public GifFrame getFrame(int position)
	{
		synchronized(this.lock)
		{
			GifFrame result = null;
            // A position past the end yields null; a negative one reaches ArrayList.get, which
            // throws IndexOutOfBoundsException.
            if(position >= frames.size())
            {
            }
            else
            {
                result = frames.get(position);
            }
			return result;
		}
	}

	/**
	 * 图像序列是否按照反向播放
	 * @param reversed
	 */
	public void setReversed(boolean reversed)
	{
		if(reversed != this.reversed)
		{
			GifFrame gifFrame;
			synchronized(this.lock)
			{
				int count = frames.size();
				// With no frames the method returns before storing the flag, so reversed stays as
				// it was.
				if(count == 0) return;
				ArrayList<GifFrame> temp = new ArrayList<GifFrame>();
				for(int i = count - 1; i >= 0; i--)
				{
					gifFrame = frames.get(i);
					temp.add(gifFrame);
				}

				// Mirrors the index so the same frame stays current, e.g. 5 frames with index 1
				// gives 5 - 1 - 1 = 3.
				index = count - index - 1;
				frames = temp;
			}
		}
		this.reversed = reversed;
	}

	public boolean isReversed()
	{
		return reversed;
	}

	public void setFrameDelay(int frameDelay)
	{
		synchronized(this.lock)
		{
			int count = frames.size();
			// With no frames the method returns before recording frameDelay.
			if(count == 0) return;

			// Values below minDelay are raised to it, e.g. 30 becomes 50 by default. The result
			// then overwrites every frame's own delay.
			if(frameDelay < minDelay)
			{
				frameDelay = minDelay;
			}

			GifFrame gifFrame;
			for(int i = 0; i < count; i++)
			{
				gifFrame = frames.get(i);
				if(gifFrame != null)
				{
                    gifFrame.delay = frameDelay;
				}
			}
		}
		this.frameDelay = frameDelay;
	}

	public int getFrameDelay()
	{
		return frameDelay;
	}

	public int getMinDelay()
	{
		return minDelay;
	}

	public void setMinDelay(int minDelay)
	{
		this.minDelay = minDelay;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * 重新定位图像序列位置
	 * @param position
	 */
	public void setIndex(int position)
	{
		synchronized(this.lock)
		{
			int count = frames.size();
			if(count == 0) return;
			// Wraps positions past the end, e.g. 7 with 5 frames gives 2.
			index = position % count;
		}
	}

	public GifFrame nextFrame()
	{
		synchronized(this.lock)
		{
			GifFrame result;
			int count = frames.size();
			if(count == 0)
			{
				result = null;
			}
			else
			{
				if(pingPong == false)
				{
					index = (index + 1) % count;
				}
				else
				{
					// Direction flips on reaching either end, so with 3 frames and index 0,
					// successive calls return 1, 2, 1, 0, 1 and so on. With one frame both checks
					// fire and the index stays 0.
					if(index == count - 1)
					{
						direction = -1;
					}
					if(index == 0)
					{
						direction = 1;
					}
					index = (index + direction) % count;
				}
				result = frames.get(index);
			}
			return result;
		}
	}

	public GifFrame previousFrame()
	{
		synchronized(this.lock)
		{
			GifFrame result;
			int count = frames.size();
			if(count == 0)
			{
				result = null;
			}
			else
			{
				if(pingPong == false)
				{
					// Adding count before % keeps the result non-negative, e.g. index 0 of 4
					// frames gives 3.
					index = (index + count - 1) % count;
				}
				else
				{
					// In ping-pong mode this steps against the current direction, reversing it at
					// either end.
					if(index - direction < 0 || index - direction >= count)
					{
						direction = -direction;
					}
					// Example with 3 frames, index 0 and direction 1: 0 - 1 < 0 flips direction to
					// -1, then (0 + 1 + 3) % 3 = 1.
					index = (index - direction + count) % count;
				}
				result = frames.get(index);
			}
			return result;
		}
	}

	/**
	 * Writes, inside Java object-stream framing, the marker bytes G, D and T, then frameDelay,
	 * width, height, keepOriginal, reversed, the scaleType enum and rotation. Each frame follows
	 * as a 0x2B short, its width, height and delay, and each present byte block as a 0x21 short,
	 * an int length and the bytes. A 0x00 short ends the stream. loadFromFile reads in exactly
	 * this order, so both must change together.
	 */
	public void saveToFile(String filepath) throws Exception
	{
		//输出文件Stream
		FileOutputStream fout = new FileOutputStream(filepath);
		ObjectOutputStream oout = null;
		try
		{
		oout = new ObjectOutputStream(fout);
		//输出标识文件头
		oout.writeByte('G');
		oout.writeByte('D');
		oout.writeByte('T');
		//输出图片相关信息
		oout.writeInt(frameDelay);
		oout.writeInt(width);
		oout.writeInt(height);
		oout.writeBoolean(keepOriginal);
		oout.writeBoolean(reversed);
		oout.writeObject(scaleType);
		oout.writeInt(rotation);
		//输出图像序列数据
		GifFrame gifFrame;
		int count = frames.size();
		for(int i = 0; i < count; i++)
		{
			oout.writeShort(0x2B); //ASCII码43（+）表示标识图像序列数据开始
			gifFrame = frames.get(i);
			oout.writeInt(gifFrame.width);
			oout.writeInt(gifFrame.height);
			oout.writeInt(gifFrame.delay);
			//输出JPG数据
			if(gifFrame.data != null)
			{
				oout.writeShort(0x21); //ASCII码33（!）表示标识JPG数据开始
				oout.writeInt(gifFrame.data.length); //数据长度
				oout.write(gifFrame.data);
			}
			//输出原始图数据
			if(gifFrame.originalData != null)
			{
				oout.writeShort(0x21); //ASCII码33（!）表示标识原始图数据开始
				oout.writeInt(gifFrame.originalData.length); //数据长度
				oout.write(gifFrame.originalData);
			}
			oout.flush();
		}
		//停止图像数据输出标识
		oout.writeShort(0x00);
		}
		finally
		{
			//关闭数据流
			if(oout != null) oout.close();
			// Closing oout also closes the stream under it; fout is closed here as well for the
			// case where the ObjectOutputStream was never created.
			fout.close();
		}
	}

	/**
	 * Any exception ends the load without being reported, keeping whatever fields and frames were
	 * already read. A file without the G, D, T marker changes nothing.
	 */
	public void loadFromFile(String filepath)
    {
		FileInputStream fin = null;
		ObjectInputStream oin = null;
		try
		{
			fin = new FileInputStream(filepath);
			oin = new ObjectInputStream(fin);
			//读取标识文件头
			if('G' == oin.readByte())
			{
				if('D' == oin.readByte())
				{
					if('T' == oin.readByte())
					{
						//加载图片相关信息
						frameDelay = oin.readInt();
						width = oin.readInt();
						height = oin.readInt();
						keepOriginal = oin.readBoolean();
						reversed = oin.readBoolean();
						scaleType = (ScaleType)oin.readObject();
						rotation = oin.readInt();
						//清理原有图像序列数据
						synchronized(this.lock)
						{
							frames.clear();
						}
						//加载图像序列数据
						GifFrame gifFrame;
						int length;
						short flag = oin.readShort();
						// Each frame must start with 0x2B; the 0x00 terminator or any other value
						// ends the loop.
						while(0x2B == flag)
						{
							gifFrame = new GifFrame();
							gifFrame.width = oin.readInt();
							gifFrame.height = oin.readInt();
							gifFrame.delay = oin.readInt();
							// After the delay, either a 0x21 block or the next frame's 0x2B
							// follows. The latter means this frame had no bytes, and it is not
							// added.
							flag = oin.readShort();
							//读取JPG数据
							if(0x21 == flag)
							{
								length = oin.readInt();
								byte[] temp = new byte[length];
								int offset = 0;
								while(true)
								{
									// read may return fewer bytes than asked, so offset advances
									// and length counts down the bytes still missing until all
									// arrive or the stream ends.
									int count = oin.read(temp, offset, length);
									if(count == -1) break;
									offset += count;
									length -= count;
									if(length == 0) break;
								}
								gifFrame.data = temp;
								flag = oin.readShort();
							}
							//没有图像数据，直接读取下一帧
							else if(0x2B == flag)
							{
								continue;
							}
							//读取原始图数据
							if(0x21 == flag)
							{
								// A second 0x21 block holds the original image bytes, present only
								// for frames that had originalData.
								length = oin.readInt();
								byte[] temp = new byte[length];
								int offset = 0;
								while(true)
								{
									int count = oin.read(temp, offset, length);
									if(count == -1) break;
									offset += count;
									length -= count;
									if(length == 0) break;
								}
								gifFrame.originalData = temp;
								flag = oin.readShort();
							}
							//存储图像
							synchronized(this.lock)
							{
								frames.add(gifFrame);
							}
						}
						//关闭数据流
						oin.close();
						fin.close();
					}
				}
			}
		}
		catch(Exception ex)
		{
		}
		finally
		{
			try
			{
				if(oin != null) oin.close();
				if(fin != null) fin.close();
			}
			catch(IOException e)
			{
			}
		}
	}

	/**
	 * Decodes the frame's JPEG on every call and draws it centered in the view's padded area; a
	 * null frame or an area with no width or height draws nothing.
	 */
	public void drawFrame(View v, Canvas canvas, GifFrame gifFrame)
	{
		if(gifFrame != null)
		{
			//解除锯齿
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			//绘制ImageView内容
			int paddingLeft = v.getPaddingLeft();
			int paddingTop = v.getPaddingTop();
			int paddingRight = v.getPaddingRight();
			int paddingBottom = v.getPaddingBottom();
			int viewWidth = v.getWidth();
			int viewHeight = v.getHeight();
			int availableWidth = viewWidth - paddingRight - paddingLeft;
			int availableHeight = viewHeight - paddingTop - paddingBottom;
			if(availableWidth > 0 && availableHeight > 0)
			{
				float viewRatio = (float)availableWidth / (float)availableHeight;
				float wantRatio = (float)width / (float)height;
				//情况1、原始图像不需要缩放的情况
				int destWidth, destHeight;
				// Content smaller than the area on both sides is drawn at its own size; otherwise
				// the limiting side fills the area and the other keeps width:height. Example: a
				// 330x440 area with 165x220 gives 165x220 at dx 82, dy 110. A 300x200 area gives
				// 150x200, since 1.5 > 0.75.
				if(width < availableWidth && height < availableHeight)
				{
					destWidth = width;
					destHeight = height;
				}
				else
				{
					if(viewRatio > wantRatio)
					{
						destWidth = (int)((float)availableHeight * wantRatio);
						destHeight = availableHeight;
					}
					else
					{
						destWidth = availableWidth;
						destHeight = (int)((float)availableWidth / wantRatio);
					}
				}

				int dx = (availableWidth - destWidth) / 2;
				int dy = (availableHeight - destHeight) / 2;
				//当取帧图像不等于原图的情况下
				if(gifFrame.width != width || gifFrame.height != height)
				{
					// A frame whose recorded size differs from width and height, as after
					// CENTER_CROP, is scaled by the width ratio and keeps its own aspect. For
					// example, a 330-wide frame with width 165 and dest 165 is drawn 330 wide and
					// then re-centered.
					destWidth = destWidth * gifFrame.width / width;
					destHeight = destWidth * gifFrame.height / gifFrame.width;
					dx = (availableWidth - destWidth) / 2;
					dy = (availableHeight - destHeight) / 2;
				}
				// dx and dy are measured from the canvas origin; the padding only reduces the
				// available area.
				Rect dstRect = new Rect(dx, dy, dx + destWidth, dy + destHeight);
				Bitmap bmp = BitmapFactory.decodeByteArray(gifFrame.data, 0, gifFrame.data.length);
				canvas.drawBitmap(bmp, null, dstRect, null);
			}
		}
	}
}
