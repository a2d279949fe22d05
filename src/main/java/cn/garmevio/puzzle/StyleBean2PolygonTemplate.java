/*
 * Builds one PolygonTemplate for a single page index from a parsed StyleBean, or returns null when
 * that page cannot be built. buildTemplate first settles a reference canvas size from the theme's
 * output size and the page's width-to-height ratio. It then reads every per-page map using the
 * index as a string key, and turns pixel rectangles into corner points divided by that canvas
 * size. Photo slots, foregrounds, watermark, QR code, signature, card, text, header, automation
 * and filter are attached to the template in that order. minPointIndex gives callers the smallest
 * numeric page key in the point map.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.config.Configure;
import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.JaneStringUtils;
import cn.garmevio.jane.pagepuzzle.info.TextDataInfo;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleDataUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.jsonBean.PolygonVariableFgData;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.openGl.filter.FilterHelper;

import com.cyretro.jane.data.protheus.PreviewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StyleBean2PolygonTemplate
{
	/**
	 * Scans every non-empty key of the point map and parses it as an integer, trimming it first.
	 * It returns the smallest key, so keys "2" and "5" give 2. A null bean, a null map, an empty
	 * map, or keys that are all 1000 or more give 0. A key that is not an integer makes parseInt
	 * throw NumberFormatException.
	 */
	public static int minPointIndex(StyleBean styleBean)
	{
		// 1000 is the starting value a real key must beat; if it is never beaten, the result falls
		// back to 0.
		int minIndex = 1000;
		if(styleBean != null && styleBean.point != null)
		{
			for(String key : styleBean.point.keySet())
			{
				if(!JaneStringUtils.isEmpty(key))
				{
					int tempIndex = Integer.parseInt(key.trim());
					if(tempIndex < minIndex)
					{
						minIndex = tempIndex;
					}
				}
			}
		}
		return minIndex == 1000 ? 0 : minIndex;
	}
	/**
	 * Every per-page lookup uses "" + index as its key, so page 0 reads entries under "0". The
	 * method returns null when sizeRatio is absent, when the ratio for the index is missing,
	 * "none", empty or not a float, or when the point data the theme needs is missing. Any
	 * malformed rectangle string further down throws rather than returning null.
	 */
	public static PolygonTemplate buildTemplate(Context mContext, StyleBean styleBean, int index)
	{
		PolygonTemplate mTemplate = new PolygonTemplate();
		// Every template built here gets the same fixed id, whatever the style or index.
		mTemplate.id = 1138920;
		if(styleBean.sizeRatio != null)
		{
			// The ratio is width over height. The themed branches below use it to derive one side
			// of the reference canvas from the other.
			String scale = styleBean.sizeRatio.get("" + index);
			if(scale == null || scale.equals("none") || scale.equals(""))
			{
				return null;
			}
			float pic_Size = 1f;
			try
			{
				// Spaces are removed before parsing, so " 0.75 " parses as 0.75. A bad value
				// returns null before any other field is read.
				scale = scale.replace(" ", "");
				pic_Size = Float.parseFloat(scale);
				mTemplate.setPic_Size(pic_Size);
			}
			catch(NumberFormatException e)
			{
				return null;
			}
			// A missing bgcolor or the literal "none" both fall back to white.
			if(styleBean.bgcolor != null && !styleBean.bgcolor.equals("none"))
			{
				mTemplate.setBgColor(PuzzleUtils.parseColor(styleBean.bgcolor));
			}
			else
			{
				mTemplate.setBgColor(Color.WHITE);
			}
			if(styleBean != null && styleBean.maskFgPic != null)
			{
				String url = styleBean.maskFgPic.get("" + index);
				// Any URL that contains "none" anywhere is skipped, not only one equal to it.
				if(url != null && !url.equals("") && !url.equals("none"))
				{
					if(!url.contains("none"))
					{
						mTemplate.setMaskPic(url);
					}
				}
			}
			// Holds one PointF array per photo slot. It is handed to the template only when the
			// slot list for the index is non-empty.
			List<PointF[]> imgPoints = new ArrayList<PointF[]>();
			int height;
			int width;
			// For theme 3, the output size is the width and the height follows from the ratio. For
			// example, a width of 1080 and a ratio of 0.75 give a height of 1440.
			if(styleBean.templatePreview.getTheme() == 3)
			{
				width = PuzzleOutputBitmapContant.getOutputSizeForTheme(styleBean.templatePreview);
				height = (int)(width / pic_Size);
				{
					// Theme 3 always needs the point map. The other branches tolerate a missing
					// map, but only for index 0.
					if(styleBean.point == null)
					{
						return null;
					}
					List<String> point_ = styleBean.point.get("" + index);
					if(point_ != null && point_.size() > 0)
					{
						for(String point_1 : point_)
						{
							// 格式为 x,y,宽,高（像素）
							String[] pointsStr = point_1.split("(,)|(，)");
							// Both ASCII and full-width commas separate fields. Example:
							// "100,200,300,400" on a 1000x2000 canvas gives corners (0.1,0.1),
							// (0.4,0.1), (0.4,0.3) and (0.1,0.3), clockwise from top-left. A
							// string with fewer than four fields throws
							// ArrayIndexOutOfBoundsException.
							int xp = Integer.parseInt(JaneStringUtils.toIntString(pointsStr[0]));
							int yp = Integer.parseInt(JaneStringUtils.toIntString(pointsStr[1]));
							int xlp = Integer.parseInt(JaneStringUtils.toIntString(pointsStr[2]));
							int ylp = Integer.parseInt(JaneStringUtils.toIntString(pointsStr[3]));
							//顺时针
							PointF[] pointf = new PointF[]{
									new PointF((xp / (float)width),
										(yp / (float)height)),
									new PointF(((xp + xlp) / (float)width),
										(yp / (float)height)),
									new PointF(((xp + xlp) / (float)width),
										((yp + ylp) / (float)height)),
									new PointF((xp / (float)width),
										((yp + ylp) / (float)height))
							};
							imgPoints.add(pointf);
						}
						mTemplate.setImgPoints(imgPoints);
					}
					else
					{
						return null;
					}
				}
			}
			else if(styleBean.templatePreview.getTheme() == 9 || styleBean.templatePreview.getTheme() == 10)
			{
				// Themes 9 and 10 size the canvas exactly as theme 3 does. Their slot points are
				// float x,y pairs stored as given, with no division by the canvas.
				width = PuzzleOutputBitmapContant.getOutputSizeForTheme(styleBean.templatePreview);
				height = (int)(width / pic_Size);
				if(styleBean.point != null)
				{
					List<String> point_ = styleBean.point.get("" + index);
					if(point_ != null && point_.size() > 0)
					{
						for(String point_1 : point_)
						{
							// 格式为多边形各顶点的 x,y 坐标
							String[] pointsStr = point_1.split("(,)|(，)");
							// Integer division drops a trailing unpaired value, so five numbers
							// produce two points.
							PointF[] points1 = new PointF[pointsStr.length / 2];
							for(int j = 0; j < pointsStr.length / 2; j++)
							{
								points1[j] = new PointF(Float.parseFloat(pointsStr[j * 2].replace(" ", "")), Float.parseFloat(pointsStr[j * 2 + 1].replace(" ", "")));
							}
							imgPoints.add(points1);
						}
						mTemplate.setImgPoints(imgPoints);
					}
					else
					{
						return null;
					}
				}
				else
				{
					// With no point map, index 0 carries on with no image points set, while any
					// later index yields null.
					if(index > 0)
					{
						return null;
					}
				}
			}
			else if(styleBean.templatePreview.getTheme() == 11)
			{
				// For theme 11, the output size is the shorter side. A size of 1000 with ratio 2
				// gives 2000x1000; with ratio 0.5 it gives width 1000 and height 2000.
				height = PuzzleOutputBitmapContant.getOutputSizeForTheme(styleBean.templatePreview);
				if(pic_Size >= 1f)
				{
					width = (int)(height * pic_Size);
				}
				else
				{
					width = height;
					height = (int)(height / pic_Size);
				}
				if(styleBean.point != null)
				{
					List<String> point_ = styleBean.point.get("" + index);
					if(point_ != null && point_.size() > 0)
					{
						for(String point_1 : point_)
						{
							// 格式为多边形各顶点的 x,y 坐标
							String[] pointsStr = point_1.split("(,)|(，)");
							PointF[] points1 = new PointF[pointsStr.length / 2];
							for(int j = 0; j < pointsStr.length / 2; j++)
							{
								points1[j] = new PointF(Float.parseFloat(pointsStr[j * 2].replace(" ", "")), Float.parseFloat(pointsStr[j * 2 + 1].replace(" ", "")));
							}
							imgPoints.add(points1);
						}
						mTemplate.setImgPoints(imgPoints);
					}
					else
					{
						return null;
					}
				}
				else
				{
					if(index > 0)
					{
						return null;
					}
				}
			}
			else
			{
				// For the remaining themes, the output size bounds the longer side. A size of 1000
				// with ratio 0.5 gives width 500 and height 1000; with ratio 2 it gives width 1000
				// and height 500. Width and height are definitely assigned on every branch, which
				// the later rectangle conversions rely on.
				height = PuzzleOutputBitmapContant.getOutputSizeForTheme(styleBean.templatePreview);
				if(pic_Size < 1f)
				{
					width = (int)(height * pic_Size);
				}
				else
				{
					width = height;
					height = (int)(height / pic_Size);
				}
				if(styleBean.point != null)
				{
					List<String> point_ = styleBean.point.get("" + index);
					if(point_ != null && point_.size() > 0)
					{
						for(String point_1 : point_)
						{
							// 格式为多边形各顶点的 x,y 坐标
							String[] pointsStr = point_1.split("(,)|(，)");
							PointF[] points1 = new PointF[pointsStr.length / 2];
							for(int j = 0; j < pointsStr.length / 2; j++)
							{
								points1[j] = new PointF(Float.parseFloat(pointsStr[j * 2].replace(" ", "")), Float.parseFloat(pointsStr[j * 2 + 1].replace(" ", "")));
							}
							imgPoints.add(points1);
						}
						mTemplate.setImgPoints(imgPoints);
					}
					else
					{
						return null;
					}
				}
				else
				{
					if(index > 0)
					{
						return null;
					}
				}
			}
			// The background picture is passed through unchanged, with no per-index lookup.
			if(styleBean.bgpic != null)
			{
				mTemplate.setBgPic(styleBean.bgpic);
			}
			// A missing fgpic map, a missing entry, an empty string and "none" all leave the
			// foreground picture unset.
			String fgpic = styleBean.fgpic != null ? styleBean.fgpic.get("" + index) : null;
			if(!TextUtils.isEmpty(fgpic) && !fgpic.equals("none"))
			{
				mTemplate.setFgPic(fgpic);
			}
			// Each non-null bean becomes one entry carrying its file path. A bean whose rect is
			// empty or "none" is still added, only without corner points.
			if(styleBean.variableFgMap != null && styleBean.variableFgMap.size() > 0)
			{
				List<VariableFgBean> variableFgBeanList = styleBean.variableFgMap.get("" + index);
				if(variableFgBeanList != null && variableFgBeanList.size() > 0)
				{
					ArrayList<PolygonVariableFgData> polygonVariableFgDataArrayList = new ArrayList<>();
					for(int j = 0; j < variableFgBeanList.size(); j++)
					{
						VariableFgBean variableFgBean = variableFgBeanList.get(j);
						if(variableFgBean != null)
						{
							PolygonVariableFgData polygonVariableFgData = new PolygonVariableFgData();
							polygonVariableFgData.setFilePath(variableFgBean.filePath);
							String fgPointFStr = variableFgBean.rect;
							if(fgPointFStr != null && !fgPointFStr.equals("") && !fgPointFStr.equals("none"))
							{
								String[] fgPoints = fgPointFStr.split("(,)|(，)");
								int xv = Integer.parseInt(JaneStringUtils.toIntString(fgPoints[0]));
								int yv = Integer.parseInt(JaneStringUtils.toIntString(fgPoints[1]));
								int xlv = Integer.parseInt(JaneStringUtils.toIntString(fgPoints[2]));
								int ylv = Integer.parseInt(JaneStringUtils.toIntString(fgPoints[3]));
								// Same pixel-to-fraction conversion as the photo slots, against
								// the canvas chosen above.
								PointF[] fgPointfs = new PointF[]{
										new PointF((xv / (float)width), (yv / (float)height)),
										new PointF(((xv + xlv) / (float)width), (yv / (float)height)),
										new PointF(((xv + xlv) / (float)width), ((yv + ylv) / (float)height)),
										new PointF((xv / (float)width), ((yv + ylv) / (float)height))
								};
								polygonVariableFgData.setRect_point(fgPointfs);
							}
							polygonVariableFgDataArrayList.add(polygonVariableFgData);
						}
					}
					mTemplate.setFgDatas(polygonVariableFgDataArrayList);
				}
			}
			// The watermark file name gets a "Horizontal" suffix when the rectangle is wider than
			// tall, and "Vertical" otherwise, including when the sides are equal. The suffix goes
			// before the extension.
			if(styleBean.watermark != null)
			{
				HashMap<String, String> watermask = styleBean.watermark.get(index + "");
				if(watermask != null)
				{
					String rect = watermask.get("rect");
					if(rect != null && !rect.equals("") && !rect.equals("none"))
					{
						String[] waterPoints = rect.split("(,)|(，)");
						int xp = Integer.parseInt(JaneStringUtils.toIntString(waterPoints[0]));
						int yp = Integer.parseInt(JaneStringUtils.toIntString(waterPoints[1]));
						int xlp = Integer.parseInt(JaneStringUtils.toIntString(waterPoints[2]));
						int ylp = Integer.parseInt(JaneStringUtils.toIntString(waterPoints[3]));
						String waterPic = null;
						if(styleBean.watermarkPic != null && !styleBean.watermarkPic.equals("none"))
						{
							String watermarkPic = styleBean.watermarkPic;
							// A path under neither the storage root nor the app data directory is
							// cut down to "/" plus its file name. Example: "a/b/mark.png" with a
							// wide rectangle becomes "a/b/markHorizontal.png" and then
							// "/markHorizontal.png". A name without an extension gets ".png".
							if(!watermarkPic.contains(FileUtils.getStorageRootPath()) && !watermarkPic.contains("/data/data/cn.garmevio.jane"))
							{
								if(xlp > ylp)
								{
									int pos = watermarkPic.lastIndexOf(".");
									if(pos != -1)
									{
										String ext = watermarkPic.substring(pos, watermarkPic.length());
										String imgPath = watermarkPic.substring(0, pos);
										waterPic = imgPath + "Horizontal" + ext;
									}
									else
									{
										waterPic = watermarkPic + "Horizontal" + ".png";

									}
								}
								else
								{
									int pos = watermarkPic.lastIndexOf(".");
									if(pos != -1)
									{
										String ext = watermarkPic.substring(pos, watermarkPic.length());
										String imgPath = watermarkPic.substring(0, pos);
										waterPic = imgPath + "Vertical" + ext;
									}
									else
									{
										waterPic = watermarkPic + "Vertical" + ".png";

									}
								}
								waterPic = "/" + waterPic.substring(waterPic.lastIndexOf("/") + 1, waterPic.length());
							}
							else
							{
								// A local path keeps its directory, and a name without an
								// extension gets ".img" here. If the suffixed file is missing, the
								// path is cut to its last slash onward and its extension becomes
								// ".png". Example: "/x/y/mark.img" with a tall rectangle becomes
								// "/x/y/markVertical.img", and if that file is absent,
								// "/markVertical.png".
								if(xlp > ylp)
								{
									int pos = watermarkPic.lastIndexOf(".");
									if(pos != -1)
									{
										String ext = watermarkPic.substring(pos, watermarkPic.length());
										String imgPath = watermarkPic.substring(0, pos);
										waterPic = imgPath + "Horizontal" + ext;
									}
									else
									{
										waterPic = watermarkPic + "Horizontal" + ".img";

									}
								}
								else
								{
									int pos = watermarkPic.lastIndexOf(".");
									if(pos != -1)
									{
										String ext = watermarkPic.substring(pos, watermarkPic.length());
										String imgPath = watermarkPic.substring(0, pos);
										waterPic = imgPath + "Vertical" + ext;
									}
									else
									{
										waterPic = watermarkPic + "Vertical" + ".img";
									}
								}
								File file = new File(waterPic);
								if(!file.exists())
								{
									waterPic = waterPic.substring(waterPic.lastIndexOf("/"), waterPic.length());
									int pos = waterPic.lastIndexOf(".");
									if(pos != -1)
									{
										String imgPath = waterPic.substring(0, pos);
										waterPic = imgPath + ".png";
									}
								}
							}
						}
						// The watermark rectangle is normalized the same way as the photo slots.
						PointF[] waterMarkPs = new PointF[]{
								new PointF((xp / (float)width),
									(yp / (float)height)),
								new PointF(((xp + xlp) / (float)width),
									(yp / (float)height)),
								new PointF(((xp + xlp) / (float)width),
									((yp + ylp) / (float)height)),
								new PointF((xp / (float)width),
									((yp + ylp) / (float)height)),
						};
						// With no watermark picture configured, the rectangle is scaled back to
						// canvas pixels to pick a default name. Here a square counts as
						// horizontal, unlike the test on the raw sizes above.
						if(waterPic == null)
						{
							Rect outRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(waterMarkPs, width, height));
							int viewWidth = outRect.width();
							int viewHeight = outRect.height();
							if(viewWidth < viewHeight)
							{
								waterPic = "/PuzzleWatermarkVertical.png";
							}
							else
							{
								waterPic = "/PuzzleWatermarkHorizontal.png";
							}
						}
						if(waterPic != null && waterMarkPs != null)
						{
							mTemplate.setWaterPic(waterPic);
							mTemplate.setWaterPoint(waterMarkPs);
						}
					}
				}
			}
			// The QR rectangle is always attached once parsed. The picture is a fixed file under
			// the storage root and stays null when that file does not exist.
			if(styleBean.QRCodes != null)
			{
				HashMap<String, String> QRCodes = styleBean.QRCodes.get(index + "");
				if(QRCodes != null)
				{
					String rect = QRCodes.get("rect");
					if(rect != null && !rect.equals("") && !rect.equals("none"))
					{
						String[] qrCodesPoints = rect.split("(,)|(，)");
						int xp = Integer.parseInt(JaneStringUtils.toIntString(qrCodesPoints[0]));
						int yp = Integer.parseInt(JaneStringUtils.toIntString(qrCodesPoints[1]));
						int xlp = Integer.parseInt(JaneStringUtils.toIntString(qrCodesPoints[2]));
						int ylp = Integer.parseInt(JaneStringUtils.toIntString(qrCodesPoints[3]));
						File userRcode = new File(FileUtils.getStorageRootPath() + "PocoJane/appdata/userqrcode.img");
						String qrCodes = null;
						if(userRcode.exists())
						{
							qrCodes = userRcode.getPath();
						}
						PointF[] qrCodesPs = new PointF[]{
								new PointF((xp / (float)width),
									(yp / (float)height)),
								new PointF(((xp + xlp) / (float)width),
									(yp / (float)height)),
								new PointF(((xp + xlp) / (float)width),
									((yp + ylp) / (float)height)),
								new PointF((xp / (float)width),
									((yp + ylp) / (float)height)),
						};
						mTemplate.setQrcodePic(qrCodes);
						mTemplate.setQcodePoint(qrCodesPs);
					}
				}
			}
			// The signature rectangle is normalized against the canvas. The picture is the latest
			// signature image PuzzleDataUtils finds, or the bare name "signature.png" when it
			// finds none.
			if(styleBean.signature != null)
			{
				PLog.log("signature", "DataToTemplate styleBean.signature != null ");
				HashMap<String, String> signature = styleBean.signature.get(index + "");
				if(signature != null)
				{
					String rect = signature.get("rect");
					if(rect != null && !rect.equals("") && !rect.equals("none"))
					{
						String[] signatureStr = rect.split("(,)|(，)");
						int x = Integer.parseInt(JaneStringUtils.toIntString(signatureStr[0]));
						int y = Integer.parseInt(JaneStringUtils.toIntString(signatureStr[1]));
						int width_ = Integer.parseInt(JaneStringUtils.toIntString(signatureStr[2]));
						int height_ = Integer.parseInt(JaneStringUtils.toIntString(signatureStr[3]));
						PointF[] signaturePs = new PointF[]{
								new PointF((x / (float)width),
									(y / (float)height)),
								new PointF(((x + width_) / (float)width),
									(y / (float)height)),
								new PointF(((x + width_) / (float)width),
									((y + height_) / (float)height)),
								new PointF((x / (float)width),
									((y + height_) / (float)height)),
						};
						mTemplate.setSignPoint(signaturePs);
						String latestPath = PuzzleDataUtils.findLatestSignatureImage();
						if(latestPath != null)
						{
							mTemplate.setSignPic(latestPath);
						}
						else
						{
							mTemplate.setSignPic("signature.png");
						}
					}
				}
			}
			else
			{
				PLog.log("signature", "DataToTemplate styleBean.signature == null ");
			}
			// Card data records the canvas size next to its normalized corners, so its consumers
			// can map the fractions back to pixels.
			if(styleBean.visitCardMap != null && styleBean.visitCardMap.size() > 0)
			{
				VisitCardBean visitCardBean = styleBean.visitCardMap.get("" + index);
				if(visitCardBean != null && visitCardBean.rect != null && !visitCardBean.rect.equals(""))
				{
					PolygonCardData polygonCardData = new PolygonCardData();
					polygonCardData.setCard_maxCount(visitCardBean.maxOptionCount);
					polygonCardData.setThumbImageType(visitCardBean.thumbImageType);
					String thumbImageColor = visitCardBean.thumbImageColor;
					if(!TextUtils.isEmpty(thumbImageColor))
					{
						polygonCardData.setThumberColor(PuzzleUtils.parseColor(thumbImageColor));
					}
					String fgPointFStr = visitCardBean.rect;
					if(fgPointFStr != null && !fgPointFStr.equals("") && !fgPointFStr.equals("none"))
					{
						String[] fgPoints = fgPointFStr.split("(,)|(，)");
						int xv = Integer.parseInt(JaneStringUtils.toIntString(fgPoints[0]));
						int yv = Integer.parseInt(JaneStringUtils.toIntString(fgPoints[1]));
						int xlv = Integer.parseInt(JaneStringUtils.toIntString(fgPoints[2]));
						int ylv = Integer.parseInt(JaneStringUtils.toIntString(fgPoints[3]));
						PointF[] fgPointfs = new PointF[]{
								new PointF((xv / (float)width), (yv / (float)height)),
								new PointF(((xv + xlv) / (float)width), (yv / (float)height)),
								new PointF(((xv + xlv) / (float)width), ((yv + ylv) / (float)height)),
								new PointF((xv / (float)width), ((yv + ylv) / (float)height))
						};
						polygonCardData.setCard_point(fgPointfs);
						polygonCardData.setStandWidth(width);
						polygonCardData.setStandHeight(height);
					}
					if(visitCardBean.autoOptionKey != null && visitCardBean.autoOptionKey.size() > 0)
					{
						polygonCardData.setAutoOptionKey(visitCardBean.autoOptionKey);
					}
					// A rect of "none" leaves card_point null, so the card is dropped rather than
					// attached without corners.
					if(polygonCardData.card_point != null && polygonCardData.standWidth > 0 && polygonCardData.standHeight > 0)
					{
						mTemplate.setCardData(polygonCardData);
					}
				}
			}
			//json ziti 更换下载字体地址
			HashMap<String, String> styleJsonFontMap = new HashMap<>();
			String needFontId = styleBean.templatePreview.getNeedFontId();
			if(!TextUtils.isEmpty(needFontId))
			{
				List<String> needFontIds = PreviewHelper.parseCommaList(needFontId);
				if(needFontIds != null && needFontIds.size() > 0)
				{
					for(String key : needFontIds)
					{
						TemplatePreview needPreview = AppDataManager.getInstance().getPreviewByKey(key);
						if(needPreview != null && needPreview.getDownedSuccess())
						{
							styleJsonFontMap.put(needPreview.getName(), needPreview.getStyleJsonPath());
							PLog.log("needFontId" + needPreview.getStyleJsonPath() + needPreview.getName());
						}
					}
				}
			}

			// Maps with fewer than 11 entries are skipped. For theme 3, Frame is a pixel rectangle
			// normalized to the canvas, and fewer than four fields leave the entry out. For other
			// themes, Frame is raw float pairs split on ASCII commas only.
			if(styleBean.textDic != null)
			{
				List<HashMap<String, String>> textDic = styleBean.textDic.get("" + index);
				if(textDic != null)
				{
					List<TextDataInfo> textDataList = new ArrayList<TextDataInfo>();
					for(HashMap<String, String> map : textDic)
					{
						if(map != null && map.size() >= 11)
						{
							TextDataInfo temp = new TextDataInfo();
							boolean isSuccess = true;
							String[] points;
							//Frame
							String frame = map.get("Frame");
							if(styleBean.templatePreview.getTheme() == 3)
							{
								points = frame.split("(,)|(，)");
								if(points.length >= 4)
								{
									int xp = Integer.parseInt(JaneStringUtils.toIntString(points[0]));
									int yp = Integer.parseInt(JaneStringUtils.toIntString(points[1]));
									int xw = Integer.parseInt(JaneStringUtils.toIntString(points[2]));
									int xh = Integer.parseInt(JaneStringUtils.toIntString(points[3]));
									PointF[] frames = new PointF[]{
											new PointF((xp / (float)width),
												(yp / (float)height)),
											new PointF(((xp + xw) / (float)width),
												(yp / (float)height)),
											new PointF(((xp + xw) / (float)width),
												((yp + xh) / (float)height)),
											new PointF((xp / (float)width),
												((yp + xh) / (float)height))
									};
									temp.setCorners(frames);
								}
								else
								{
									isSuccess = false;
								}
							}
							else
							{
								points = frame.split(",");
								PointF[] frames = new PointF[points.length / 2];
								for(int j = 0; j < points.length / 2; j++)
								{
									frames[j] = new PointF(Float.parseFloat(points[j * 2].replace(" ", "")), Float.parseFloat(points[j * 2 + 1].replace(" ", "")));
								}
								temp.setCorners(frames);
							}
							//Font
							String text = map.get("Font");
							if(text != null && !text.equals("") && !text.equals("none"))
							{
								// The converted name is set first. If the font's base name (for
								// example "Foo" from "Foo.ttf") is in the downloaded-font map and
								// that path exists on disk, the text is replaced by the path plus
								// the converted name and the entry is locked.
								String transFont = PuzzleTextUtils.convertFontName(text);
								temp.setText(transFont);
								int postion_ = text.lastIndexOf(".");
								if(postion_ > 0)
								{
									String name = text.substring(0, postion_);
									if(styleJsonFontMap.containsKey(name))
									{
										if(FileUtils.fileExists(styleJsonFontMap.get(name)))
										{
											temp.setText(styleJsonFontMap.get(name) + transFont);
											temp.setLocked(true);
										}
									}
								}
							}
							//textColor
							String textColor = map.get("FontColor");
							if(textColor != null && !textColor.equals("") && !textColor.equals("none"))
							{
								temp.setTextColor(PuzzleUtils.parseColor(textColor));
							}
							//autoStr 文本内容
							String happen = map.get("autoStr");
							if(happen != null)
							{
								temp.setDisplayText(happen);
							}
							//LayoutHeight
							String dx = map.get("LayoutHeight");
							if(dx != null && !dx.equals(""))
							{
								temp.setX(Integer.parseInt(JaneStringUtils.toIntString(dx)));
							}
							//LayoutWidth
							String dy = map.get("LayoutWidth");
							if(dy != null && !dy.equals(""))
							{
								temp.setY(Integer.parseInt(JaneStringUtils.toIntString(dy)));
							}
							//MaxCount
							String fontSize = map.get("MaxCount");
							if(fontSize != null && !fontSize.equals(""))
							{
								temp.setFontSize(Integer.parseInt(JaneStringUtils.toIntString(fontSize)));
							}
							//AnimationId
							String letterSpacing = map.get("AnimationId");
							if(letterSpacing != null && !letterSpacing.equals(""))
							{
								temp.setLetterSpacing(Integer.parseInt(JaneStringUtils.toIntString(letterSpacing)));
							}
							//MaxFontSize
							String w = map.get("MaxFontSize");
							if(w != null && !w.equals(""))
							{
								temp.setWidth(Integer.parseInt(JaneStringUtils.toIntString(w)));
							}
							//MinFontSize
							String h = map.get("MinFontSize");
							if(h != null && !h.equals(""))
							{
								temp.setHeight(Integer.parseInt(JaneStringUtils.toIntString(h)));
							}
							//lineSpacing
							String lineSpace = map.get("linespace");
							if(lineSpace != null && !lineSpace.equals(""))
							{
								temp.setLineSpacing(Integer.parseInt(JaneStringUtils.toIntString(lineSpace)));
							}
							//alignment
							String alignment = map.get("alignment");
							if(alignment != null && !alignment.equals(""))
							{
								temp.setContent(alignment);
							}
							//textType
							String dateStirng = map.get("textType");
							if(dateStirng != null && !dateStirng.equals(""))
							{
								temp.setDateString(dateStirng);
							}
							//topLineDistance
							String daterormat = map.get("topLineDistance");
							if(daterormat != null && !daterormat.equals(""))
							{
								temp.setDateFormat(Integer.parseInt(JaneStringUtils.toIntString(daterormat)));
							}
							//leftLineDistance
							String leftLineDistance = map.get("leftLineDistance");
							if(leftLineDistance != null && !leftLineDistance.equals(""))
							{
								temp.setAlignment(Integer.parseInt(JaneStringUtils.toIntString(leftLineDistance)));
							}
							// isSuccess only turns false for a theme-3 frame with too few fields.
							// Other parse failures throw instead.
							if(isSuccess)
							{
								textDataList.add(temp);
							}
						}
					}
					// The list is set even when every entry was skipped, leaving an empty list for
					// the header block below to append to.
					mTemplate.setTextData(textDataList);
				}
			}
			// Header point pairs are raw floats split on ASCII commas, with no canvas division.
			// The header picture is a fixed file under the storage root, set only if it exists.
			if(styleBean.userHeader != null)
			{
				//设置头像坐标
				HashMap<String, String> headerPoint = styleBean.userHeader.headerPoint;
				if(headerPoint != null && headerPoint.get("" + index) != null)
				{
					String headerPoints = headerPoint.get("" + index);
					String[] points1 = headerPoints.split(",");
					PointF[] points_ = new PointF[points1.length / 2];
					for(int j = 0; j < points1.length / 2; j++)
					{
						points_[j] = new PointF(Float.parseFloat(points1[j * 2].replace(" ", "")), Float.parseFloat(points1[j * 2 + 1].replace(" ", "")));
					}
					mTemplate.setHeadPoint(points_);
				}
				//设置头像资源地址
				File usershareheads = new File(FileUtils.getStorageRootPath() + "PocoJane/appdata/Resource/ShareHead/pocouser.img");
				if(usershareheads.exists())
				{
					mTemplate.setHeadPic(usershareheads.getPath());
				}
				//设置名字文本数据
				HashMap<String, UserFonts> nameTextDic = styleBean.userHeader.nameTextDic;
				if(nameTextDic != null)
				{
					UserFonts nameStyle = nameTextDic.get("" + index);
					TextDataInfo temp = new TextDataInfo();
					//Frame
					String frame = nameStyle.Frame;
					// The name frame uses the same raw float-pair format as the non-theme-3 text
					// frames.
					String[] points = frame.split(",");
					PointF[] frames = new PointF[points.length / 2];
					for(int j = 0; j < points.length / 2; j++)
					{
						frames[j] = new PointF(Float.parseFloat(points[j * 2].replace(" ", "")), Float.parseFloat(points[j * 2 + 1].replace(" ", "")));
					}
					temp.setCorners(frames);
					//Font
					String text = nameStyle.Font;
					if(text != null && !text.equals("") && !text.equals("none"))
					{
						// Unlike the text entries above, the name font is resolved through
						// PuzzleConstant.getFontPath and is not locked.
						String gotoFontPath = PuzzleConstant.getFontPath(text);
						temp.setText(gotoFontPath);
					}
					//textColor
					String textColor = nameStyle.FontColor;
					if(textColor != null && !textColor.equals("") && !textColor.equals("none"))
					{
						temp.setTextColor(PuzzleUtils.parseColor(textColor));
					}
					//autoStr 文本内容
					String happen = nameStyle.autoStr;
					if(happen != null)
					{
						temp.setDisplayText(happen);
					}
					//LayoutHeight
					String dx = nameStyle.LayoutHeight;
					if(dx != null && !dx.equals(""))
					{
						temp.setX(Integer.parseInt(JaneStringUtils.toIntString(dx)));
					}
					//LayoutWidth
					String dy = nameStyle.LayoutWidth;
					if(dy != null && !dy.equals(""))
					{
						temp.setY(Integer.parseInt(JaneStringUtils.toIntString(dy)));
					}
					//MaxFontSize
					String w = nameStyle.MaxFontSize;
					if(w != null && !w.equals(""))
					{
						temp.setWidth(Integer.parseInt(JaneStringUtils.toIntString(w)));
					}
					//MinFontSize
					String h = nameStyle.MinFontSize;
					if(h != null && !h.equals(""))
					{
						temp.setHeight(Integer.parseInt(JaneStringUtils.toIntString(h)));
					}
					//alignment
					String alignment = nameStyle.alignment;
					if(alignment != null && !alignment.equals(""))
					{
						temp.setContent(alignment);
					}
					// The "nickname" value in the date-string field tags this entry as the user
					// name text.
					temp.setDateString("nickname");
					// This appends to the template's existing text list, so it depends on that
					// list having been set, as the textDic block does when the page has a text
					// entry.
					mTemplate.getTextData().add(temp);
				}
			}
			// The automation flag simply mirrors the global auto-beauty setting at build time.
			if(Configure.isAutoBeauty())
			{
				mTemplate.setAutomation(true);
			}
			else
			{
				mTemplate.setAutomation(false);
			}
			// A fresh "ORIGINAL" filter is the fallback whenever imgEff is absent or its index
			// falls outside the loaded filter list.
			List<TepFilterInfo> tepFilterInfoList = FilterHelper.loadPicFilterInfos(mContext);
			TepFilterInfo tepFilterInfo = new TepFilterInfo();
			tepFilterInfo.setName("ORIGINAL");
			if(styleBean.imgEff != null){
				String imgEffType  = styleBean.imgEff;
				int index_ = MakeMixAndEffect.findColorIndex(imgEffType);
				if(index_ >= 0 && index_ < tepFilterInfoList.size()){
					TepFilterInfo filterInfo = tepFilterInfoList.get(index_);
					// The same index is used for both the filter list and
					// MakeMixAndEffect.effectItems, so the two lists are expected to line up.
					String alpha  = MakeMixAndEffect.effectItems.get(index_).colorAlpha;
					float alphaF = -1.0f;
					try {
						// An unparseable alpha keeps -1. That value, like zero, ends up as an
						// alpha of 0 below.
						alphaF = Float.parseFloat(alpha.replace(" ",""));
					} catch (NumberFormatException e) {

					}
					if(alphaF > 0){
						// The alpha is written onto the element taken from the loaded list, and
						// that same element becomes the template's filter.
						filterInfo.setAlpha(alphaF);
					}else {
						filterInfo.setAlpha(0.0f);
					}
					mTemplate.setTepFilterInfo(tepFilterInfoList.get(index_));
					// An imgEff of "ORIGINAL" replaces the looked-up filter with the plain
					// fallback, discarding the alpha just set.
					if (imgEffType.equals("ORIGINAL")){
						mTemplate.setTepFilterInfo(tepFilterInfo);
					}
				}else {
					mTemplate.setTepFilterInfo(tepFilterInfo);
				}
			}else {
				mTemplate.setTepFilterInfo(tepFilterInfo);
			}

			return mTemplate;
		}
		// Without a sizeRatio map, no template can be sized, so the result is null.
		return null;
	}
}
