package cn.garmevio.business.puzzle;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.PolygonTemplate;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PolygonPuzzlesView extends View
{
	public PolygonImageInfoV2[] imageInfos;
	private PolygonTemplate template;
	//背景
	private Object backgroundKey;
	private XqBitmap backgroundBitmap;
	private XqBitmap backgroundBitmap2;
	private XqBitmap colorBackgroundBitmap;
	private float alphaScale;
	private Object holder;
	private XqBitmap backgroundBitmap3;
	//头部图
	private PolygonHeaderInfo headerInfo;
	private Rect headerBounds;
	//水印
	private PolygonWaterInfo[] waterInfos;
	//二维码
	private PolygonQRCodeInfo[] qrCodeInfos;
	//可变前景
	private PolygonVarFgInfo[] varFgInfos;
	//底板
	private PolygonCardInfo[] cardInfos;

	private int defaultSize;
	public Rect bounds;
	//缓存
	private final String cacheKey;
	Calendar calendar;
	private final int cacheSize;
	//线程
	private Thread loadThread2;
	private int activeIndex;
	private int loadProgress;
	private boolean bitmapsReady;

	private void reloadBitmaps(boolean isLisRefresh)
	{
		//回收所有图片，重新加载图片
		if(imageInfos != null)
		{
			recycleCachedBitmaps();
			bitmapsReady = false;
			//background
			if(template.backgroud != null)
			{
				// The key is compared by identity, so the background is decoded again only when
				// template.backgroud is a different object.
				if(backgroundKey != template.backgroud)
				{
					backgroundKey = template.backgroud;
					int maxBgSize = this.bounds.width() > this.bounds.height() ? this.bounds.width() : this.bounds.height();
					// restype 0 requires backgroud to be an Integer resource id. Any other value
					// requires a String path, or the cast throws.
					if(template.restype == 0)
					{
						backgroundBitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)template.backgroud, this.bounds.width(), this.bounds.height());
					}
					else
					{
						String file = (String)template.backgroud;
						// Paths containing the storage path are read as files. Everything else is
						// opened as an asset.
						if(file.contains(FileUtils.getStoragePath()))
						{
							backgroundBitmap = XqBitmapManager.decodeFile(cacheKey, file, this.bounds.width(), this.bounds.height());
						}
						else
						{
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(file);
								backgroundBitmap = XqBitmapManager.decodeStream(cacheKey, is, this.bounds.width(), this.bounds.height());
								if(is != null)
								{
									is.close();
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
					}
					if(backgroundBitmap != null)
					{
						backgroundBitmap.setKeep(true);
					}
					//变小
					if(backgroundBitmap != null && backgroundBitmap.bmp != null && backgroundBitmap.bmp.getWidth() > maxBgSize)
					{
						Bitmap b = Utils.scaleToSize(backgroundBitmap.bmp, maxBgSize);
						XqBitmapManager.recycle(backgroundBitmap);
						backgroundBitmap = XqBitmapManager.wrap(cacheKey, b);
						if(backgroundBitmap != null)
						{
							backgroundBitmap.setKeep(true);
						}
					}
				}
			}
			else//背景为null
			{
				XqBitmapManager.recycle(backgroundBitmap);
				backgroundBitmap = null;
				backgroundKey = null;
			}
			//background2
			if(template.wenliIndex != -1 && template.mixAlpha != -1 && template.mixStr != null)
			{
				// The texture is capped at half the longer side, so 1080x1920 gives 960.
				int maxBgSize = this.bounds.height() > this.bounds.width() ? this.bounds.height() / 2 : this.bounds.width() / 2;
				//1.取原图大小
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// inJustDecodeBounds reads only the size, so oriWidth is the full resource width
				// before the size-limited decode below.
				BitmapFactory.decodeResource(getResources(), template.wenliIndex, options);
				int oriWidth = options.outWidth;//原始大小
				//2.读文理图
				XqBitmap wxbitmap = XqBitmapManager.decodeResourceMaxSize(cacheKey, getContext(), template.wenliIndex, maxBgSize);
				if(wxbitmap != null && wxbitmap.bmp != null)
				{
					int width = wxbitmap.bmp.getWidth();
					int height = wxbitmap.bmp.getHeight();
					//纯色背景
					XqBitmap color = createColorBitmap(template.clrBackground, width, height);
					//3.做混合效果
					Bitmap effectBitmap = MakeMixAndEffect.mixBitmaps(color.bmp, wxbitmap.bmp, 0, template.mixStr, template.mixAlpha);
					//回收资源
					if(wxbitmap != null && wxbitmap.bmp != null && !wxbitmap.bmp.isRecycled() && effectBitmap != null && !effectBitmap.equals(wxbitmap.bmp))
					{
						XqBitmapManager.release(wxbitmap, true);
					}
					else
					{
						XqBitmapManager.release(wxbitmap, false);
					}
					// The same rule applies to the colour layer: it is recycled only when it is
					// not the bitmap returned by the mix.
					if(color != null && color.bmp != null && !color.bmp.isRecycled() && effectBitmap != null && !effectBitmap.equals(color.bmp))
					{
						XqBitmapManager.recycle(color);
					}
					else
					{
						XqBitmapManager.release(color, false);
					}
					//4.创建bitmap
					XqBitmapManager.recycle(backgroundBitmap2);
					backgroundBitmap2 = XqBitmapManager.wrap(cacheKey, effectBitmap);
					if(backgroundBitmap2 != null)
					{
						backgroundBitmap2.setKeep(true);
						// This is the ratio of the full texture width to the mixed width. A
						// 1920-wide resource decoded to 960 gives 2.0.
						alphaScale = (float)oriWidth / (float)effectBitmap.getWidth();
					}
					//5.纯色背景和混合图做背景图
					colorBackgroundBitmap = createBackgroundBitmap(template.clrBackground, effectBitmap, this.bounds.width(), this.bounds.height());
				}
			}
			else
			{
				XqBitmapManager.recycle(colorBackgroundBitmap);
				colorBackgroundBitmap = createBackgroundBitmap(template.clrBackground, null, this.bounds.width(), this.bounds.height());
			}
			//pic3_4
			if(template.pic3_4 != null)
			{
				// holder plays the same identity-check role for pic3_4 as backgroundKey does for
				// the background.
				if(holder != template.pic3_4)
				{
					holder = template.pic3_4;
					int maxBgSize = this.bounds.width() > this.bounds.height() ? this.bounds.width() : this.bounds.height();
					if(template.restype == 0)
					{
						backgroundBitmap3 = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)template.pic3_4, this.bounds.width(), this.bounds.height());
					}
					else
					{
						String file = (String)template.pic3_4;
						if(file.contains(FileUtils.getStoragePath()))
						{
							backgroundBitmap3 = XqBitmapManager.decodeFile(cacheKey, file, this.bounds.width(), this.bounds.height());
						}
						else
						{
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(file);
								backgroundBitmap3 = XqBitmapManager.decodeStream(cacheKey, is, this.bounds.width(), this.bounds.height());
								if(is != null)
								{
									is.close();
								}
							}
							catch(IOException e)
							{
								PLog.log("AssetManager IOException" + e.toString());
							}
						}
					}
					if(backgroundBitmap3 != null)
					{
						backgroundBitmap3.setKeep(true);
					}
					//变小
					if(backgroundBitmap3 != null && backgroundBitmap3.bmp != null && backgroundBitmap3.bmp.getWidth() > maxBgSize)
					{
						Bitmap b = Utils.scaleToSize(backgroundBitmap3.bmp, maxBgSize);
						XqBitmapManager.recycle(backgroundBitmap3);
						backgroundBitmap3 = XqBitmapManager.wrapAndKeep(cacheKey, b, true);
					}
				}
			}
			else
			{
				XqBitmapManager.recycle(backgroundBitmap3);
				backgroundBitmap3 = null;
				holder = null;
			}
			//可变图层
			if(template.variableFgData != null && template.variableFgData.size() > 0)
			{
				varFgInfos = new PolygonVarFgInfo[this.template.variableFgData.size()];
				for(int i = 0; i < this.template.variableFgData.size(); ++i)
				{
					PolygonVariableFgData vs = this.template.variableFgData.get(i);
					if(vs != null)
					{
						PolygonVarFgInfo v = new PolygonVarFgInfo();
						v.data = vs;
						varFgInfos[i] = v;
						loadVarFgBitmap(v);
					}
				}
			}
			//logo图
			if(template.header_pic != null && template.header_point != null)
			{
				headerInfo = new PolygonHeaderInfo();
				headerInfo.data = template.header_pic;
				headerInfo.points = template.header_point;
				loadHeaderBitmap(headerInfo, isLisRefresh);
			}
			// On a list refresh, the existing cut-image bitmaps are recycled here, and the same
			// flag is passed to the loaders as force.
			if(isLisRefresh)
			{
				//切割图
				for(int i = 0; i < imageInfos.length; i++)
				{
					XqBitmapManager.recycle(imageInfos[i].bitmap);
				}
			}
			//水印
			if(template.pic_water.size() > 0 && template.water_point.size() == template.pic_water.size())
			{
				waterInfos = new PolygonWaterInfo[template.pic_water.size()];
				for(int i = 0; i < template.pic_water.size(); i++)
				{
					PolygonWaterInfo p = new PolygonWaterInfo();
					p.data = template.pic_water.get(i);
					p.points = template.water_point.get(i);
					waterInfos[i] = p;
					loadWaterBitmap(p, isLisRefresh);
				}
			}
			// QR sources and points are paired by index. A null or empty source leaves that
			// entry's bitmap null.
			if(template.qrcode_point.size() > 0 && template.qrcode_point.size() == template.qrcode_pic.size())
			{
				qrCodeInfos = new PolygonQRCodeInfo[template.qrcode_point.size()];
				for(int i = 0; i < template.qrcode_point.size(); i++)
				{
					PolygonQRCodeInfo q = new PolygonQRCodeInfo();
					q.source = template.qrcode_pic.get(i);
					q.points = template.qrcode_point.get(i);
					qrCodeInfos[i] = q;
					if(q.source != null && !q.source.equals(""))
					{
						loadInfoBitmap(q, isLisRefresh);
					}
				}
			}

			//模板底板
			if(template.cardDatas != null && template.cardDatas.size() > 0)
			{
				cardInfos = new PolygonCardInfo[template.cardDatas.size()];
				for(int i = 0; i < template.cardDatas.size(); i++)
				{
					PolygonCardData ca = template.cardDatas.get(i);
					PolygonCardInfo c = new PolygonCardInfo();
					if(ca != null)
					{
						c.cardData = ca;
						try
						{
							//筛选有效的选项
							List<CardInfo> cardInfo = new ArrayList();
							if(CardResource.cardList != null && ca.autoOptionKey != null)
							{
								for(int k = 0; k < ca.autoOptionKey.size(); k++)
								{
									CardInfo info = ca.autoOptionKey.get(k);
									for(int j = 0; j < CardResource.cardList.size(); j++)
									{
										CardInfo temp = CardResource.cardList.get(j);
										if(info.key.equals(temp.key) && temp.isSel)
										{
											cardInfo.add(temp);
										}
									}
								}
								// When nothing matches, or cardList or autoOptionKey is null, a
								// deep copy of autoOptionKey is used. If that copy throws, c.cards
								// stays null and layoutCard leaves the card empty.
								if(cardInfo != null && cardInfo.size() > 0)
								{
									c.cards = cardInfo;
								}
								else
								{
									c.cards = ArrayListToDeepClone.deepClone(ca.autoOptionKey);
								}
							}
							else
							{
								c.cards = ArrayListToDeepClone.deepClone(ca.autoOptionKey);
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
						catch(ClassNotFoundException e)
						{
							e.printStackTrace();
						}
					}
					cardInfos[i] = c;
					layoutCard(c);
				}
			}
			bitmapsReady = true;
			//计算缓存的图片大小
			if(imageInfos != null && imageInfos.length > 0)
			{
				// num is half the image count, at least 1, and w is the longer side divided by
				// num. For one image, num becomes 1 and w is the whole longer side.
				int num = imageInfos.length / 2;
				if(num < 1)
				{
					num = 1;
				}
				int w = 0;
				w = this.bounds.height() > this.bounds.width() ? this.bounds.height() : this.bounds.width();
				w /= num;
				long cb = XqBitmapManager.getUsedMemory();
				long tb = XqBitmapManager.getMaxMemory();
				memoryCheck:
				for(; ; )
				{
					// 图片所占内存 格式argb，图片是两份
					long nb = XqBitmapManager.getBitmapByteCount(w, w, Bitmap.Config.ARGB_8888) * imageInfos.length * 2;
					if((nb + cb) < tb)
					{
						break memoryCheck;
					}
					else
					{
						loadProgress = loadProgress + 10;
						w = w - 10;
						if(w > defaultSize)
						{
							continue memoryCheck;
						}
						break memoryCheck;
					}
				}
			}
			// The loader thread is started only while the field is null. A later reload does not
			// start a second one.
			if(loadThread2 == null)
			{
				loadThread2 = new Thread(new AsynchronousLoadPicRunnable(isLisRefresh));
				loadThread2.start();

			}
			// postInvalidate can be called from any thread.
			postInvalidate();

		}

	}

	private class PolygonWaterInfo //水印对象
	{
		Object data;//图片资源
		PointF[] points;//四个点
		XqBitmap bitmap;
	}

	/**
	 * 创建纯色bitmap
	 *
	 * @param color 颜色 #aarrggbb
	 */
	private XqBitmap createColorBitmap(int color, int width, int height)
	{
		XqBitmap bitmap = XqBitmapManager.createBitmap(cacheKey, width, height, Bitmap.Config.ARGB_8888);
		//画纯色背景
		if(bitmap != null && bitmap.bmp != null)
		{
			Canvas canvas = new Canvas(bitmap.bmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(color);
		}
		else
		{
			bitmap = null;
		}
		return bitmap;
	}

	private class PolygonVarFgInfo //可变前景对象
	{
		PolygonVariableFgData data;
		XqBitmap bitmap;
	}

	private class PolygonQRCodeInfo //二维码对象
	{
		Object source;//资源
		PointF[] points;//四个点
		XqBitmap bitmap;
	}

	private class PolygonCardInfo //底板对象
	{
		PolygonCardData cardData;//数据
		List<CardInfo> cards;
		List<XqBitmap> bitmaps;
		int index;//显示的个数
		int selected = 0;//图标宽度
		HashMap<String, Integer> indexMap;
	}

	private class PolygonHeaderInfo  //头部图对象
	{
		Object data;
		PointF[] points;
		XqBitmap bitmap;
	}

	//头部图
	private void loadHeaderBitmap(PolygonHeaderInfo header, boolean force)
	{
		if(header != null && header.points != null)
		{
			if(force || header.bitmap == null)
			{
				// Points are converted to screen pixels and then shifted so the smallest x and y
				// become 0. For example, (100,50),(300,150) become (0,0),(200,100), so
				// headerBounds carries only the size.
				Point[] points = toScreenPoints(header.points, bounds.width(), bounds.height());
				//点，平移到左上角
				int pointsSize = points.length;
				Point[] points2 = new Point[pointsSize];
				int xMin = 134217727;
				int yMin = 134217727;
				for(int i = 0; i < pointsSize; i++)
				{
					if(points[i].x < xMin)
					{
						xMin = points[i].x;
					}
					if(points[i].y < yMin)
					{
						yMin = points[i].y;
					}
				}
				for(int i = 0; i < pointsSize; i++)
				{
					points2[i] = new Point(points[i].x - xMin, points[i].y - yMin);
				}
				headerBounds = getBounds(points2);
				if(headerBounds != null)
				{
					//图片
					XqBitmap bitmap = null;
					if(header.data instanceof Integer)
					{
						bitmap = XqBitmapManager.decodeResource(cacheKey, getContext(), (Integer)header.data, headerBounds.width(), headerBounds.height());
					}
					else if(header.data instanceof String)
					{
						String str = (String)header.data;
						if(str.contains(FileUtils.getStoragePath()))
						{
							bitmap = XqBitmapManager.decodeFile(cacheKey, str, headerBounds.width(), headerBounds.height());
						}
						else
						{
							AssetManager am = getContext().getAssets();
							try
							{
								InputStream is = am.open(str);
								bitmap = XqBitmapManager.decodeStream(cacheKey, is, headerBounds.width(), headerBounds.height());
								if(is != null)
								{
									is.close();
								}
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}

						}
					}
					if(bitmap != null && bitmap.bmp != null && !bitmap.bmp.isRecycled())
					{
						//变小
						Bitmap b = BitmapFactoryUtils.createScaledBitmap(bitmap.bmp, headerBounds.width(), headerBounds.height(), Bitmap.Config.RGB_565);
						XqBitmapManager.recycle(bitmap);
						header.bitmap = XqBitmapManager.wrap(cacheKey, b);
						if(header.bitmap != null)
						{
							header.bitmap.setKeep(true);
						}
					}
				}
			}
		}
	}

	//水印
	private void loadWaterBitmap(PolygonWaterInfo water, boolean force)
	{
		if(water != null && water.points != null)
		{
			if(force || water.bitmap == null)
			{
				// The watermark edge is the longer side divided by half the watermark count, at
				// least 1. For example, 4 watermarks on a 1920 side give 960.
				int maxSize = waterInfos.length / 2;
				maxSize = maxSize >= 1 ? maxSize : 1;
				int width = bounds.height() > bounds.width() ? bounds.height() : bounds.width();
				width /= maxSize;
				XqBitmap bitmap = null;
				if(water.data instanceof Integer)
				{
					bitmap = XqBitmapManager.decodeResourceMaxSize(cacheKey, getContext(), (Integer)water.data, width);
				}
				else if(water.data instanceof String)
				{
					String str = (String)water.data;
					if(str.contains(FileUtils.getStoragePath()))
					{
						bitmap = XqBitmapManager.decodeFileMaxSize(cacheKey, str, width);
					}
					else
					{

						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(str);
							bitmap = XqBitmapManager.decodeStreamMaxSize(cacheKey, is, width);
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				if(bitmap != null)
				{
					bitmap.setKeep(true);
				}
				//变色
				boolean enableColor = false;//变色
				if(template.waterColor != null) //是否有变色
				{
					try
					{
						// The colour is parsed as hex only to test it. Text that does not parse,
						// including 8-digit values above 7FFFFFFF, leaves the watermark
						// uncoloured.
						Integer.parseInt(template.waterColor, 16);
						enableColor = true;
					}
					catch(NumberFormatException ignored)
					{
					}
				}
				if(bitmap != null && bitmap.bmp != null && !bitmap.bmp.isRecycled() && enableColor==true)
				{
					int color = Integer.parseInt(template.waterColor, 16);
					Bitmap b = MakeMixAndEffect.changeColor(bitmap.bmp, color);
					XqBitmapManager.recycle(bitmap);
					water.bitmap = XqBitmapManager.wrap(cacheKey, b);
					if(water.bitmap != null)
					{
						water.bitmap.setKeep(true);
					}
				}
				else
				{
					water.bitmap = bitmap;
				}
			}
		}
	}

	//可变用前景
	private void loadVarFgBitmap(PolygonVarFgInfo varFgInfo)
	{
		if(varFgInfo != null && varFgInfo.data != null && varFgInfo.data.rect_point != null)
		{
			PointF[] shapePoints = varFgInfo.data.rect_point;
			Rect bounds = computeBounds(toScreenPoints(shapePoints, this.bounds.width(), this.bounds.height()), true);
			if(bounds != null)
			{
				// A zero height or width is widened to 1 so the decode gets a non-zero target
				// size.
				if(bounds.bottom == bounds.top)
				{
					bounds.bottom = bounds.bottom + 1;
				}
				if(bounds.left == bounds.right)
				{
					bounds.right = bounds.right + 1;
				}
				String path = varFgInfo.data.filePath;
				if(path != null)
				{

					XqBitmap bitmap = null;
					if(path.contains(FileUtils.getStoragePath()))
					{
						bitmap = XqBitmapManager.decodeFile(cacheKey, path, bounds.width(), bounds.height());
					}
					else
					{
						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(path);
							bitmap = XqBitmapManager.decodeStream(cacheKey, is, bounds.width(), bounds.height());
							if(is != null)
							{
								is.close();
							}
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					//变色
					if(bitmap != null && bitmap.bmp != null && !bitmap.bmp.isRecycled() && varFgInfo.data.colorInt != -1)
					{
						Bitmap b = MakeMixAndEffect.changeColor(bitmap.bmp, varFgInfo.data.colorInt);
						XqBitmapManager.recycle(bitmap);
						bitmap = XqBitmapManager.wrap(cacheKey, b);
					}
					if(bitmap != null)
					{
						bitmap.setKeep(true);
					}
					varFgInfo.bitmap = bitmap;
				}
			}
		}
	}

	//模板框
	private void layoutCard(PolygonCardInfo c)
	{
		if(c != null && c.cardData != null && c.cardData.card_point != null && c.cards != null && c.cards.size() > 0)
		{
			int len = c.cards.size();
			PolygonCardData cardData = c.cardData;
			PointF[] points = cardData.card_point;
			Rect bounds = getBounds(toScreenPoints(points, this.bounds.width(), this.bounds.height()));
			// Sizes are scaled from the design height standHeight. A height of 960 against 1920
			// gives item 45, image 35, font 25, text margin 10, and mapMarge 5.
			int itemSize = (int)(90 * ((float)this.bounds.height() / cardData.standHeight));
			int imgSize = (int)(70 * ((float)this.bounds.height() / cardData.standHeight));
			int fontSize = (int)(50 * ((float)this.bounds.height() / cardData.standHeight));
			int textMarge = (int)(20 * ((float)this.bounds.height() / cardData.standHeight));
			int mapMarge = (itemSize - imgSize) / 2;
			int h = itemSize * len + bounds.top;
			// Drops items until the column fits above the view height minus mapMarge. With top
			// 700, items of 45 and 6 cards, h is 970, which is over 955, so 5 items (925) remain.
			while(h > this.bounds.height() - mapMarge)//超出边框，缩小个数
			{
				len--;
				h -= itemSize;
			}
			//控制选项个数
			c.index = len;
			h = h - bounds.top;
			// This overwrites the template's card_point with the trimmed box as fractions of the
			// view, so a later layout starts from the shrunken box.
			cardData.card_point = new PointF[]
					{
							new PointF((float)bounds.left / this.bounds.width(), (float)bounds.top / this.bounds.height()),
							new PointF((float)bounds.right / this.bounds.width(), (float)bounds.top / this.bounds.height()),
							new PointF((float)bounds.right / this.bounds.width(), (float)(h + bounds.top) / this.bounds.height()),
							new PointF((float)bounds.left / this.bounds.width(), (float)(h + bounds.top) / this.bounds.height()),
					};
			//图片大小
			List<Point> sizes = new ArrayList();
			for(int i = 0; i < len; i++)
			{
				CardInfo card = c.cards.get(i);
				if(c.cardData != null)
				{

					// Icons are read from assets named "<thumbImageType>_<key>.png". A missing
					// asset is skipped, so sizes can be shorter than len.
					String key = c.cardData.thumbImageType + "_" + card.key + ".png";
					String path = "Resource/cardIcon/" + key;
					AssetManager am = getContext().getAssets();
					try
					{
						InputStream is = am.open(path);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, opts);
						Point p = new Point();
						p.x = opts.outWidth;
						p.y = opts.outHeight;
						sizes.add(p);
					}
					catch(IOException e)
					{
					}
				}
			}
			// The widest icon's width is scaled to the imgSize height. For a 120x80 icon with
			// imgSize 35, w becomes 52. With no icons, w is 0, no bitmaps are made, and text gets
			// the full width.
			Point min = findMaxPoint(sizes);
			int w = min.x;
			float dirH = imgSize;//高度
			float realH = min.y;//真实高度
			if(w != 0)
			{
				w = (int)(w * (dirH / realH));
			}
			c.selected = w;
			// Text gets the box width minus the icon width and the text margin.
			int maxW = w > 0 ? bounds.width() - (w + textMarge) : bounds.width();//文字可占的宽度
			//图标
			if(w > 0 && len > 0)
			{
				List<XqBitmap> bs = new ArrayList();
				for(int i = 0; i < len; i++)
				{
					XqBitmap tb = null;
					CardInfo card = c.cards.get(i);
					PolygonCardData data = c.cardData;
					if(data != null)
					{
						String key = c.cardData.thumbImageType + "_" + card.key + ".png";
						String path = "Resource/cardIcon/" + key;
						AssetManager am = getContext().getAssets();
						try
						{
							InputStream is = am.open(path);
							tb = XqBitmapManager.decodeStream(cacheKey, is, w, imgSize);
							//变色
							if(tb != null && tb.bmp != null && !tb.bmp.isRecycled() && data.thumberColor != 0)
							{
								int color = data.thumberColor;
								Bitmap b = MakeMixAndEffect.changeColor(tb.bmp, color);
								XqBitmapManager.recycle(tb);
								tb = XqBitmapManager.wrap(cacheKey, b);
							}
							if(tb != null)
							{
								tb.setKeep(true);
							}
						}
						catch(IOException e)
						{
						}
					}
					// A null is kept for a missing icon so that bitmap indexes stay aligned with
					// cards.
					bs.add(tb);
				}
				c.bitmaps = bs;
			}
			//文字
			if(c.cards != null && c.cards.size() > 0 && len > 0)
			{
				Paint paint = new Paint();
				paint.setTextSize(fontSize);
				paint.setAntiAlias(true);
				HashMap<String, Integer> maps = new HashMap();
				for(int i = 0; i < len; i++)
				{
					CardInfo card = c.cards.get(i);
					if(card != null && !TextUtils.isEmpty(card.itemValue))
					{
						String strPoco = card.itemValue;
						float len1 = paint.measureText(strPoco);
						// Drops one trailing character at a time until the text fits maxW.
						// indexMap stores the number of characters kept, per card key.
						while(true)
						{
							if(len1 <= maxW)
							{
								maps.put(card.key, strPoco.length());
								break;
							}
							strPoco = strPoco.substring(0, strPoco.length() - 1);
							len1 = paint.measureText(strPoco);
						}
					}
				}
				c.indexMap = maps;
			}
		}
	}

	/**
	 * Returns the point with the largest x, keeping the first one on ties, or (0,0) for a null or
	 * empty list. The result is the list's own object, so clamping x to 0 changes that element.
	 */
	private Point findMaxPoint(List<Point> points)
	{
		Point maxPoint;
		if(points == null || points.size() == 0)
		{
			maxPoint = new Point();
			maxPoint.x = 0;
			maxPoint.y = 0;
			return maxPoint;
		}
		maxPoint = points.get(0);
		int index = 1;
		while(true)
		{
			if(index >= points.size())
			{
				break;
			}
			Point point = points.get(index);
			if(point.x > maxPoint.x)
			{
				maxPoint = points.get(index);
			}
			index++;
		}
		if(maxPoint.x < 0)
		{
			maxPoint.x = 0;
		}
		return maxPoint;
	}

}
