/*
 * Lays out a card's selected entries as rows, each with a colored logo icon from assets and
 * wrapped text to its right. setEditCardSelInfo replaces the selection, or restores the automatic
 * one, then drops the cached logos and text and calls setRect and init. init counts how many rows
 * fit in mRect and shrinks card_point to them, then decodes the logos into logoBmps and wraps the
 * text into selTextLens. onDraw paints these caches at mRect scale, while createBitmap redraws at
 * another size with freshly decoded logos. setChangeAllColor recolors the cached logos and
 * recyleBitmap frees them.
 */
package cn.garmevio.puzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.puzzle.CardFontInfo;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.jane.util.ArrayListToDeepClone;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//名片(证件)
public class PolygonCardInfo extends PolygonInfoBase implements Serializable, Cloneable {
	/**
	 * Card layout data. clone deep-copies it, and init rewrites its card_point so the bottom edge
	 * sits at the last row that fits.
	 */
	public PolygonCardData cardData; 	//证件信息
	/**
	 * Number of rows that fit inside mRect, set by init. It is at most checkCount and bounds every
	 * drawing loop, including the size onDraw expects logoBmps to have.
	 */
	public int drawCount; 				//logo最终展示的个数
	/**
	 * Width of the widest icon after scaling to the logo height at mRect scale. It is 0 when no
	 * icon size could be read, and it decides where the text column starts.
	 */
	public int logoBmpMaxW = 0; 			//logo最大的宽
	/**
	 * Wrapped lines and text size per option key at mRect scale, rebuilt by init. createBitmap
	 * rescales these sizes to its target size.
	 */
	public HashMap<String,CardFontInfo> selTextLens; //过滤后的文字信息

	/**
	 * Cached logos, one slot per drawn row in row order, and a slot may be null. The field is
	 * transient, so serialization drops it and init has to build it again.
	 */
	public transient List<XqBitmap> logoBmps; 		   //logo

	public PolygonCardInfo(Context context) {
		super(context);
	}

	@Override
	public Object clone() {
		// Returns null if super.clone throws CloneNotSupportedException. Otherwise only cardData
		// is deep-copied, so edits to the clone's card data stay separate, and every other field
		// stays as super.clone left it.
		PolygonCardInfo info = null;
		try {
			info =  (PolygonCardInfo)super.clone();
			if(info != null && cardData != null){
				info.cardData = (PolygonCardData)cardData.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return info;
	}

    //在编辑页里对证件参数进行处理
	public void setEditCardSelInfo(Context context,List<CardInfo> selOptionKeyTemp ,int checkCountTemp){
		// Nothing changes without cardData. The passed selection is kept only when it is
		// consistent, otherwise the automatic one is restored, and then the cached logos and text
		// are dropped so init rebuilds them.
		if(this != null && cardData != null){
			if(selOptionKeyTemp != null && selOptionKeyTemp.size()>0){
				if(cardData.selOptionKey != null && cardData.selOptionKey.size()>0){
					cardData.selOptionKey.clear();
				}
				// Index of the last selected entry, found by scanning from the end. It stays -1
				// when nothing is selected, and that forces the fallback below.
				int dataSize = -1;
				for(int i = selOptionKeyTemp.size()-1; i>=0; i--){
					CardInfo info = selOptionKeyTemp.get(i);
					if(info.isSel){
						dataSize = i;
						break;
					}
				}
				// If the first deep copy throws, selOptionKey is left as the cleared old list.
				// init then sees an empty selection and builds nothing.
				try {
					cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(selOptionKeyTemp);
					// Example: if only the entries at positions 0 and 1 are selected, dataSize is
					// 1. checkCount 2 is then accepted, while checkCount 3 replaces the list just
					// copied with autoOptionKey.
					if(dataSize >= 0 && checkCountTemp == dataSize + 1){
						cardData.checkCount = checkCountTemp;
                    }else{
						// The fallback sets checkCount to the size of the auto list, so init tries
						// to show every auto entry.
						cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
						cardData.checkCount = cardData.autoOptionKey.size();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
            }else{
				try {
					cardData.selOptionKey = ArrayListToDeepClone.deepCopyList(cardData.autoOptionKey);
					cardData.checkCount = cardData.autoOptionKey.size();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Recycles and drops the old logos and text layout. init itself assigns a new logoBmps
			// without recycling the previous one.
			if(logoBmps != null){
				for(int i = 0; i<logoBmps.size(); i++){
					XqBitmap bmp = logoBmps.get(i);
					XqBitmapManager.recycle(bmp);
				}
				logoBmps.clear();
				logoBmps = null;
			}
			if(selTextLens != null){
				selTextLens.clear();
				selTextLens = null;
			}

			setRect(mRect);
			init(context);
		}
	}

    /**
     * Precomputes the layout onDraw uses. It refreshes bounds, counts the rows that fit below the
     * card's top edge, shrinks card_point to those rows, reads icon sizes, decodes the logos and
     * wraps the text. It needs mRect to be non-null; with no card points or an empty selection,
     * only bounds is refreshed.
     */
    public  void init(Context context){
        updateBounds();
        if(this != null && cardData != null &&  cardData.card_point != null && cardData.selOptionKey != null && cardData.selOptionKey.size()>0){
            int vCheckCount = cardData.checkCount;
            PolygonCardData dataInfo = cardData;
            // Card area in mRect pixels. card_point holds fractions of the layer size, which is
            // why the rewrite below divides by mRect's width and height.
            Rect rect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(dataInfo.card_point, mRect.width(), mRect.height()));
            //计算Logo与文字的参数
            int logoThumbH = (int) ((float) mRect.height() / dataInfo.standHeight * 90f);
            // All sizes scale from the reference height standHeight. Example: mRect height 900
            // with standHeight 1800 gives a row of 45, a logo of 40, a maximum text size of 25, a
            // gap of 20 and a minimum text size of 11.
            int logoH = (int) ((float) mRect.height() / dataInfo.standHeight * 80f);
            int maxTextSize =  (int) ((float) mRect.height() / dataInfo.standHeight * 50f);
            int logoTextDistance =  (int) ((float) mRect.height() / dataInfo.standHeight * 40f);
            int textSzieMin = (int) ((float) mRect.height() / dataInfo.standHeight * 22f);

            // Centers each logo vertically in its row, e.g. (45 - 40) / 2 = 2.
            int offsetY = (logoThumbH - logoH)/2;

            //判断是否满足显示的条件，（float）mRect.height()-offsetY负责控制添加图层大小的最小界限
            int countHeight = rect.top + logoThumbH * vCheckCount;
            float heightCountFloat = countHeight + offsetY;
            // Drops rows from the bottom until the last row plus the logo offset ends inside
            // mRect. Example: top 600, row 45, checkCount 8 and height 900 give 962 and then 917,
            // both over 900, then 872, so drawCount becomes 6.
            while(heightCountFloat > (float)mRect.height()){
                countHeight = countHeight - logoThumbH;
                vCheckCount = vCheckCount - 1;
                heightCountFloat = countHeight +  offsetY;
            }
            drawCount = vCheckCount;

            // From here countHeight is the height of the drawn rows only, e.g. 870 - 600 = 270 for
            // six rows of 45.
            countHeight = countHeight - rect.top;
            //更新后的点的数值
            cardData.card_point = new PointF[4];
            // Rewrites card_point as a rectangle with the same left, top and right fractions and a
            // bottom at the last drawn row. Later layouts and createBitmap therefore see the
            // shrunk area.
            cardData.card_point[0] = new PointF((float) rect.left / (float) (mRect.width()),
                    (float) rect.top / (float) (mRect.height()));
            cardData.card_point[1] = new PointF((float) rect.right / (float) (mRect.width()),
                    (float) rect.top / (float) (mRect.height()));
            cardData.card_point[2] = new PointF((float) rect.right / (float) (mRect.width()),
                    (float) (rect.top + countHeight) / (float) (mRect.height()));
            cardData.card_point[3] = new PointF((float) rect.left / (float) (mRect.width()),
                    (float) (rect.top + countHeight) / (float) (mRect.height()));
            //计算最大的logo的宽
            List<Point> pointList = new ArrayList<>();
            // First pass only reads each icon's size, to find the widest. An icon whose asset
            // cannot be opened adds no entry.
            for(int i = 0 ;i < vCheckCount; i++){
                CardInfo optionKey = cardData.selOptionKey.get(i);
                Point p = null;
                if(cardData != null){
                    String iconPath = "Resource/cardIcon/" + cardData.thumbImageType + "_" + optionKey.key + ".png";
                    AssetManager assetmg = context.getAssets();
                    try {
                        InputStream stream = assetmg.open(iconPath);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds fills outWidth and outHeight without decoding any
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(stream, null, options);
                        stream.close();
                        p = new Point();
                        p.x = options.outWidth;
                        p.y = options.outHeight;
                        pointList.add(p);
                    } catch (IOException e) {
                    }
                }
            }
            // bmpW comes from the icon with the largest raw width, scaled by that same icon's
            // height.
            Point bigestPointX = findMaxPointX(pointList);
            int bmpW = bigestPointX.x;
            if( bmpW != 0){
                // Scales that width to the logo height, e.g. a 120 x 60 icon at logoH 40 gives 80.
                bmpW = (int)((float)bmpW * ((float) logoH / bigestPointX.y));
            }
            //根据最大的logo宽，设置文字实际的最大宽
            logoBmpMaxW = bmpW;
            int textMaxWidth = 0;
            if(bmpW > 0){
                // Text gets the width left to the right of the logo column and the gap, e.g. card
                // width 500 with bmpW 80 and gap 20 leaves 400.
                textMaxWidth = rect.width() - (bmpW + logoTextDistance);
            }else{
                textMaxWidth = rect.width();
            }
            //生成logo bmp
            if(bmpW > 0 && vCheckCount>0){
                // Logos are decoded only when some icon had a width; otherwise the logoBmps field
                // is left as it was.
                List<XqBitmap> bmps = new ArrayList<>();
                for(int i = 0 ;i < vCheckCount; i++){
                    CardInfo optionKey = cardData.selOptionKey.get(i);
                    XqBitmap bitmap = null;
                    if(cardData != null){
                        String iconPath = "Resource/cardIcon/" + cardData.thumbImageType + "_" + optionKey.key + ".png";
                        AssetManager assetmg = context.getAssets();
                        try {
                            // Each icon is decoded with the logo column width and the logo height.
                            // When thumberColor is nonzero, the decoded bitmap is replaced by a
                            // colorized copy and the first one is recycled.
                            bitmap = XqBitmapManager.decodeStream("PuzzlesPage", assetmg.open(iconPath), bmpW, logoH);
                            if(bitmap != null && bitmap.bitmap != null){
                                if(bitmap.bitmap != null && !bitmap.bitmap.isRecycled()){
                                    if(cardData.thumberColor != 0){
                                        Bitmap tem = MakeMixAndEffect.colorizeBitmap(bitmap.bitmap, cardData.thumberColor);
                                        XqBitmapManager.recycle(bitmap);
                                        bitmap = XqBitmapManager.wrapBitmap("PuzzlesPage",tem);
                                    }
                                }
                            }
                            if(bitmap != null){
                                bitmap.setRetained(true);
                            }
                        } catch (IOException e) {
                        }
                    }
                    // Null results are still added so that each list index matches its row. onDraw
                    // needs logoBmps.size() to equal drawCount.
                    bmps.add(bitmap);
                }
                logoBmps = bmps;
            }
            //文字过滤（可能是多行的形式）
            if(cardData.selOptionKey != null && cardData.selOptionKey.size() > 0 && vCheckCount>0){
                // Builds wrapped lines, at most two, for each drawn row that has text.
                HashMap<String,CardFontInfo> infoMap = new HashMap<>();
                for(int t = 0 ;t<vCheckCount; t++){
                    CardInfo card = cardData.selOptionKey.get(t);
                    // Rows with null or empty text get no entry, which leaves their text area
                    // blank when drawn.
                    if(card == null || TextUtils.isEmpty(card.itemValue)){
                        continue;
                    }
                    CardFontInfo fontInfo = new CardFontInfo();
                    Paint paint = new Paint();
                    int textSize = maxTextSize;
                    paint.setTextSize(textSize);
                    paint.setAntiAlias(true);
                    String strtmp = card.itemValue;
                    int tempR = strtmp.indexOf('\n');
                    int tempN = strtmp.indexOf('\r');
                    // Splits at the first '\n' or '\r', whichever comes first. Example: "AB\r\nCD"
                    // splits at index 2 into "AB" and "\nCD", and the stray '\n' is stripped
                    // below, leaving "CD".
                    int index = -1;
                    if(tempR == -1 && tempN != -1){
                        index = tempN;
                    }else if(tempR != -1 && tempN == -1){
                        index = tempR;
                    }else if(tempR != -1 && tempN != -1){
                        index = tempR < tempN ? tempR : tempN;
                    }
                    String[] textChars = null;
                    if(index != -1){
                        textChars = new String[2];
                        textChars[0] = strtmp.substring(0,index);
                        textChars[1] = strtmp.substring(index+1,strtmp.length());
                        // Further breaks in the second part are removed, so the text has at most
                        // one break point.
                        textChars[1] = textChars[1].replace("\n","");
                        textChars[1] = textChars[1].replace("\r","");
                    }else{
                        textChars = new String[1];
                        textChars[0] = strtmp;
                    }
                    List<StringBuilder> lines = new ArrayList<>();
                    if(textChars != null && textChars.length == 1){
                        String itemV = textChars[0];
                        float totalW = paint.measureText(itemV);
                        // With a single part, the size drops one step at a time from maxTextSize
                        // until the whole string fits textMaxWidth. If the minimum is reached
                        // first, the text is wrapped at that size instead.
                        while(totalW > textMaxWidth) {
                            textSize--;
                            if(textSize < textSzieMin){
                                textSize = textSzieMin;
                                break;
                            }
                            paint.setTextSize(textSize);
                            totalW = paint.measureText(itemV);
                        }
                        paint.setTextSize(textSize);
                        int lenTemp = itemV .length();
                        float[] widths = new float[lenTemp];
                        paint.getTextWidths( itemV, widths);
                        float w = 0;
                        StringBuilder line = new StringBuilder();
                        int lineNum = 1;
                        // Greedy wrap by character widths: a character that would push the line
                        // past textMaxWidth starts a new line. The loop stops as soon as a third
                        // line would begin.
                        for(int i = 0;i<lenTemp;i++){
                            char c = itemV.charAt(i);
                            w = w + widths[i];
                            if(w <= textMaxWidth){
                                line.append(c);
                            }else{
                                lines.add(line);
                                lineNum = lineNum + 1;
                                w = widths[i];
                                line = new StringBuilder();
                                line.append(c);
                            }
                            //最多两行
                            if(lineNum > 2){
                                break;
                            }
                        }
                        // The start of a third line is not kept, so text beyond two lines is cut
                        // off.
                        if(lineNum < 3) {
                            if(line != null && line.length() > 0){
                                lines.add(line);
                            }
                        }
                    }else if(textChars != null){
                        String itemV = textChars[0];
                        // With two parts, the text is always at the minimum size, and the first
                        // part is wrapped the same way as a single part.
                        paint.setTextSize(textSzieMin);
                        int lenTemp = itemV .length();
                        float[] widths = new float[lenTemp];
                        paint.getTextWidths( itemV, widths);
                        float w = 0;
                        int lineNum = 1;
                        StringBuilder line = new StringBuilder();
                        for(int i = 0;i<lenTemp;i++){
                            char c = itemV.charAt(i);
                            w = w + widths[i];
                            if(w <= textMaxWidth){
                                line.append(c);
                            }else{
                                lines.add(line);
                                lineNum = lineNum + 1;
                                w = widths[i];
                                line = new StringBuilder();
                                line.append(c);
                            }
                            //最多两行
                            if(lineNum > 2){
                                break;
                            }
                        }
                        if(lineNum < 3 && line != null && line.length() > 0){
                            lines.add(line);
                        }

                        itemV = textChars[1];
                        // If the first part took two lines, its second line is moved in front of
                        // the second part. The result is then the first line of part one followed
                        // by one line of the rest.
                        if(lines.size() > 1){
                            StringBuilder str = lines.get(1);
                            itemV = str.toString()+ itemV;
                            lines.remove(1);
                            lineNum = 1;
                        }
                        //行数接着第一段继续计算
                        line = new StringBuilder();
                        lenTemp = itemV.length();
                        widths = new float[lenTemp];
                        paint.getTextWidths( itemV, widths);
                        w = 0;
                        // Fills a single line. At the first character that overflows, the line so
                        // far is added and that character and everything after it are dropped.
                        for(int i = 0;i<lenTemp;i++){
                            char c = itemV.charAt(i);
                            w = w + widths[i];
                            if(w <= textMaxWidth){
                                line.append(c);
                            }else{
                                lines.add(line);
                                lineNum = lineNum + 1;
                                break;
                            }
                            //最多两行
                            if(lineNum > 2){
                                break;
                            }
                        }
                        // When nothing overflowed, lineNum is still 1 and the partial line is
                        // added here.
                        if(lineNum < 3){
                            if(lineNum ==1){
                                if(line != null && line.length() > 0){
                                    lines.add(line);
                                }
                            }
                        }
                        // In the two-part case the reported size is the minimum, since that is the
                        // size it was measured with.
                        textSize = textSzieMin;
                    }
                    fontInfo.singleTextSize = textSize;
                    fontInfo.linesString = lines;
                    // Layouts are keyed by option key, so rows that share a key draw the last
                    // layout built for that key.
                    infoMap.put(card.key, fontInfo);
                }
                selTextLens = infoMap;
            }
        }
    }

    //将证件的logo与文字按指定尺寸绘制到画布上
    public void createBitmap(int width, int height, Rect rect, Context context, Canvas canvas){
        // Draws the same layout at another size without changing any cached state. width and
        // height are the target size, and rect is the size the cache was built for. The row count
        // and the line wrapping are reused from init.
        if(this != null && cardData != null &&  cardData.card_point != null && cardData.selOptionKey != null && cardData.selOptionKey.size()>0){
            //计算一个CardInfo的绘制重点的Rect
            PolygonCardData dataInfo = cardData;
            // Card area at the target size, taken from the rewritten card_point.
            Rect rectTemp = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(dataInfo.card_point, width, height));
            //计算Logo与文字的参数
            int logoThumbHTemp = (int) ((float) height / dataInfo.standHeight * 90f);
            int logoHTemp = (int) ((float) height / dataInfo.standHeight * 80f);
            int logoTextDistanceTemp =  (int) ((float) height / dataInfo.standHeight * 40f);
            // The logo column width below is scaled by width / rect.width(), e.g. logoBmpMaxW 80
            // with a rect width of 600 and a target width of 1200 gives 160.
            int offsetYTemp = (logoThumbHTemp - logoHTemp)/2;
            //计算最大的logo的宽
            int bmpWTemp = (int) ((float) logoBmpMaxW * ((float)width / (float)rect.width()));

            //文字与Logo的生成

            //logobmp的生成
            if(bmpWTemp > 0 && drawCount>0){
                Matrix matrix = new Matrix();
                // Each logo is decoded again at the target size, drawn and then recycled, so
                // logoBmps is not touched here.
                for(int i = 0 ;i < drawCount; i++){
                    CardInfo optionKey = cardData.selOptionKey.get(i);
                    if(cardData != null){
                        String iconPath = "Resource/cardIcon/" + cardData.thumbImageType + "_" + optionKey.key + ".png";
                        AssetManager assetmg = context.getAssets();
                        try {
                            XqBitmap bitmapTemp = XqBitmapManager.decodeStream("PuzzlesPage", assetmg.open(iconPath), bmpWTemp, logoHTemp);
                            if(bitmapTemp != null && bitmapTemp.bitmap != null ){
                                if(bitmapTemp.bitmap != null && !bitmapTemp.bitmap.isRecycled()){
                                    if(cardData.thumberColor != 0){
                                        Bitmap tem = MakeMixAndEffect.colorizeBitmap(bitmapTemp.bitmap, cardData.thumberColor);
                                        XqBitmapManager.recycle(bitmapTemp);
                                        bitmapTemp = XqBitmapManager.wrapBitmap("PuzzlesPage",tem);
                                    }
                                    if(bitmapTemp != null && bitmapTemp.bitmap != null ){
                                        if(bitmapTemp.bitmap != null && !bitmapTemp.bitmap.isRecycled()) {
                                            // Scales by the logo height only, which keeps the
                                            // icon's aspect ratio. x starts at the card's left
                                            // edge, and y moves down one row height per index.
                                            matrix.reset();
                                            float scale = (float) logoHTemp / bitmapTemp.bitmap.getHeight();
                                            matrix.setScale(scale, scale);
                                            matrix.postTranslate(rectTemp.left,
                                                    rectTemp.top + logoThumbHTemp * i + offsetYTemp);
                                            canvas.drawBitmap(bitmapTemp.bitmap, matrix, null);
                                            XqBitmapManager.recycle(bitmapTemp);
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
                //文字的绘制
                if(cardData.selOptionKey != null && selTextLens != null && drawCount>0){
                    Paint paint = new Paint();
                    if(cardData != null){
                        paint.setColor(cardData.textColor);
                    }
                    paint.setAntiAlias(true);
                    for(int t = 0 ;t<drawCount; t++){
                        CardInfo card = cardData.selOptionKey.get(t);
                        if(card == null || TextUtils.isEmpty(card.itemValue)){
                            continue;
                        }
                        int textMarginLeft = 0;
                        if(bmpWTemp > 0){
                            textMarginLeft = bmpWTemp + logoTextDistanceTemp;
                        }
                        //获取到字符串
                        CardFontInfo fontInfo = selTextLens.get(card.key);
                        if(fontInfo == null || fontInfo.linesString == null || fontInfo.linesString.size() <= 0 ){
                            continue;
                        }
                        // The cached text size is scaled by height / rect.height(), e.g. 20 built
                        // at 900 and drawn at 1800 becomes 40. Lines are not re-wrapped.
                        int textSize = (int) ((float) fontInfo.singleTextSize * ((float) height / (float) rect.height()));
                        paint.setTextSize(textSize);
                        // ascent() is negative, so its negation is the distance from the top of
                        // the text down to the baseline.
                        float textTopDis = paint.ascent();
                        textTopDis = -textTopDis;
                        int lineCount = fontInfo.linesString.size();
                        int linePadding = (int)(0.2f*textSize);
                        int singleH = lineCount * textSize+(lineCount-1)*linePadding;
                        // Centers the block of lines in the row. Example: size 20 with two lines
                        // gives padding 4 and a block of 44, so in a row of 45 the start is 0 and
                        // the baselines are 24 apart. A block taller than the row gets a negative
                        // start.
                        int lineStartY = (logoThumbHTemp - singleH)/2;
                        for(int j = 0; j < lineCount; j++){
                            StringBuilder line  = fontInfo.linesString.get(j);
                            if(line!= null && line.length() > 0){
                                String text = line.toString();
                                int strlen = line.length();
                                float x = (float) (rectTemp.left + textMarginLeft);
                                float y = rectTemp.top + logoThumbHTemp * t + lineStartY + textTopDis;
                                canvas.drawText(text, 0, strlen, x,
                                        y + (textSize + linePadding) * j, paint);
                            }
                        }
                    }
                }
        }
    }

    /**
     * Card area in mRect pixels, read by onDraw. It is transient and set only by updateBounds.
     */
    private transient Rect bounds;
    /**
     * init calls this before rewriting card_point. The rewrite keeps the left and top, which are
     * the only parts of bounds that onDraw reads.
     */
    private void updateBounds() {
        if (cardData != null && mRect != null) {
			bounds = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(cardData.card_point, mRect.width(), mRect.height()));
        }
    }
	/**
	 * Draws the cached logos and text at mRect scale and refills checks with the keys of drawn
	 * rows that have text, each key once. It does nothing until init has set bounds.
	 */
	public void onDraw(Canvas canvas,List<String> checks) {
		if (cardData != null && bounds != null) {
			//Logo与文字参数的计算
			int logoThumbH = (int) ((float) mRect.height() / cardData.standHeight * 90f);
			int logoH = (int) ((float) mRect.height() / cardData.standHeight * 80f);
			int logoTextDistance = (int) ((float) mRect.height() / cardData.standHeight * 40f);
			int offsetY = (logoThumbH - logoH) / 2;
			Matrix matrix = new Matrix();

			//logo绘制
			if (drawCount > 0 && logoBmps != null && logoBmps.size() == drawCount) {
				// This loop runs only when logoBmps has exactly drawCount entries. After
				// recyleBitmap empties the list, only text is drawn.
				for (int i = 0; i < logoBmps.size(); i++) {
					XqBitmap bitmap = logoBmps.get(i);
					if (bitmap != null && bitmap.bitmap != null && !bitmap.bitmap.isRecycled()) {
						matrix.reset();
						float scale = (float) logoH / bitmap.bitmap.getHeight();
						matrix.setScale(scale, scale);
						matrix.postTranslate(bounds.left,
								bounds.top + logoThumbH * i + offsetY);
						canvas.drawBitmap(bitmap.bitmap, matrix, null);
					}
				}
			}

			//文字的绘绘制(可能是多行的显示)
			if (drawCount > 0 && selTextLens != null) {
				Paint paint = new Paint();
				if (cardData != null) {
					paint.setColor(cardData.textColor);
				}
				paint.setAntiAlias(true);
				if (cardData.selOptionKey != null && selTextLens != null) {
					// A key is recorded before its layout is looked up, so it is listed even when
					// no layout exists for it.
					checks.clear();
					for (int t = 0; t < drawCount; t++) {
						CardInfo card = cardData.selOptionKey.get(t);
						if (card == null || TextUtils.isEmpty(card.itemValue)) {
							continue;
						}
						if(!checks.contains(card.key)){
							checks.add(card.key);
						}
						int textMarginLeft = 0;
						// logoBmpMaxW is already at mRect scale, so it is used as is.
						if (logoBmpMaxW > 0) {
							textMarginLeft = logoBmpMaxW + logoTextDistance;
						}
						CardFontInfo fontInfo = selTextLens.get(card.key);
						if (fontInfo == null || fontInfo.linesString == null || fontInfo.linesString.size() <= 0) {
							continue;
						}
						int textSize = fontInfo.singleTextSize;
						paint.setTextSize(textSize);
						float textTopDis = paint.ascent();
						textTopDis = -textTopDis;
						int lineCount = fontInfo.linesString.size();
						int linePadding = (int) (0.2f * textSize);
						int singleH = lineCount * textSize + (lineCount - 1) * linePadding;
						int lineStartY = (logoThumbH - singleH) / 2;
						for (int j = 0; j < lineCount; j++) {
							StringBuilder line = fontInfo.linesString.get(j);
							if (line != null && line.length() > 0) {
								String text = line.toString();
								int strlen = line.length();
								float x = (float) (bounds.left + textMarginLeft);
								float y = bounds.top + logoThumbH * t + lineStartY + textTopDis;
								canvas.drawText(text, 0, strlen, x,
										y + (textSize + linePadding) * j, paint);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets both the logo and text colors and recolors the cached logos in place, returning at once
	 * if both already match. The text picks up textColor on the next draw.
	 */
	public void setChangeAllColor(int color){
		if(cardData.thumberColor == color && cardData.textColor == color)
			return;
		if(cardData != null){
			cardData.thumberColor = color;
			cardData.textColor = color;
		}
		//logo
		if(logoBmps != null && logoBmps.size()>0){
			for(int i = 0; i<logoBmps.size(); i++){
				XqBitmap bitmap = logoBmps.get(i);
				if(bitmap != null && bitmap.bitmap != null ){
					if(bitmap.bitmap != null && !bitmap.bitmap.isRecycled()) {
						Bitmap tem = MakeMixAndEffect.colorizeBitmap(bitmap.bitmap, color);
						if(tem != null && !tem.isRecycled()){
							// A slot is replaced only when colorizing returned a new bitmap. The
							// old wrapper is then recycled, and the new one is marked retained
							// like those made in init.
							if(!tem.equals(bitmap.bitmap)){
								XqBitmapManager.recycle(bitmap);
								bitmap = XqBitmapManager.wrapBitmap("PuzzlesPage",tem);
								if(bitmap != null){
									bitmap.setRetained(true);
								}
								// Removing and re-adding at the same index keeps the list size and
								// the row order, so the loop index stays valid.
								logoBmps.remove(i);
								logoBmps.add(i,bitmap);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Frees the cached logos but leaves logoBmps as an empty list rather than null. createBitmap
	 * does not depend on this list.
	 */
	@Override
	public void recyleBitmap() {
		if(this != null && logoBmps != null){
			for(int i = 0; i<logoBmps.size(); i++){
				XqBitmap bitmap = logoBmps.get(i);
				XqBitmapManager.recycle(bitmap);
			}
			logoBmps.clear();
		}
	}

	//找到x最大的点
	private Point findMaxPointX(List<Point> points){
		// A null or empty list yields a new (0, 0) point, so init gets bmpW 0 and skips the logos.
		Point p = null;
		if(points == null || points.size() == 0){
			p = new Point();
			p.x =0;
			p.y = 0;
		}else{
			p = points.get(0);
			for(int i = 1; i<points.size(); i++){
				Point temp = points.get(i);
				// The comparison is strictly greater, so when widths are equal the first point
				// wins.
				if(temp.x>p.x){
					p = points.get(i);
				}
			}
			// Clamps a negative width to 0, and this changes the point stored in the list.
			if(p.x < 0){
				p.x = 0;
			}
		}
		return p;
	}
}
