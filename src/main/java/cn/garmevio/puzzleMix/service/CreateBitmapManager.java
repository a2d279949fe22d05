/*
 * Builds a composite picture on a new ARGB_8888 bitmap from a MixInfo. renderMix runs the draw
 * steps in a fixed order, so later layers cover earlier ones: texture or colour, background,
 * polygon photos, header, mask, foreground, variable foregrounds, template texts, watermarks, QR
 * codes, cards, signature, added texts and labels. Several steps resolve an image string by its
 * shape: a digit run is a resource id, a string holding the sdcard path is a file, and anything
 * else is an asset. The steps share the context, the typeface cache and the hint list. renderMix
 * clears the context after drawing, and any exception makes it return null.
 */
package cn.garmevio.puzzleMix.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import cn.garmevio.ImageEffect.ImageProcessor;
import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.image.filter;
import cn.garmevio.puzzle.CardFontInfo;
import cn.garmevio.puzzleVideo.utils.CreateTextUtils;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.puzzle.label.EditLabeView;
import cn.garmevio.puzzle.utils.BitmapUtils;
import cn.garmevio.puzzle.utils.MaxMinUtils;
import cn.garmevio.puzzle.utils.ShapeUtils;
import cn.garmevio.puzzleMix.parseObject.MixCardInfo;
import cn.garmevio.puzzleMix.parseObject.MixHeaderInfo;
import cn.garmevio.puzzleMix.parseObject.MixInfo;
import cn.garmevio.puzzleMix.parseObject.MixLabel;
import cn.garmevio.puzzleMix.parseObject.MixPolygonCardData;
import cn.garmevio.puzzleMix.parseObject.MixPolygonImageInfo;
import cn.garmevio.puzzleMix.parseObject.MixPolygonVariableFgData;
import cn.garmevio.puzzleMix.parseObject.MixPolygonWaterInfo;
import cn.garmevio.puzzleMix.parseObject.MixQRCodeInfo;
import cn.garmevio.puzzleMix.parseObject.MixShapeEx;
import cn.garmevio.puzzleMix.parseObject.MixSignatureInfo;
import cn.garmevio.puzzleMix.parseObject.MixTemplate;
import cn.garmevio.puzzleMix.parseObject.MixTextInfo;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.utils.JniUtils;
import cn.garmevio.jane.util.Time2StringUtils;
import cn.garmevio.jane.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 生成合成图
 */

public class CreateBitmapManager {

    /**
     * Besides logging, this tag is passed as the owner tag to every XqBitmapManager decode, wrap
     * and copy call in this class.
     */
    private static final String logTag = CreateBitmapManager.class.getSimpleName();
    /**
     * Read by the steps that open resources, assets, label bitmaps and fonts. renderMix sets it to
     * null after a successful draw, and release() does too, so any later step that reads it throws
     * NullPointerException, which renderMix turns into a null result.
     */
    private Context context;
    /**
     * Placeholder strings. drawTexts skips any template text that equals one of them exactly. The
     * list is null until loadHintTexts runs, and that method replaces it at the start of every
     * renderMix.
     */
    private ArrayList<String> hintTexts;
    /**
     * When true, the signature, added-text and label steps use targetRect, targetWidth and
     * targetHeight instead of the mix rect and the canvas size. The other layers are not affected.
     */
    private boolean useRect = false;
    private int targetWidth;
    private int targetHeight;
    /**
     * Any non-null value also makes drawTexture shift the tiled texture up by offsetY, whatever
     * useRect says.
     */
    private Rect targetRect;
    /**
     * Used only by drawTexture, and only while targetRect is non-null. The texture is translated
     * up by this many pixels and one more band of tiles is added, so the bottom stays covered.
     */
    private int offsetY = 0;

    public void setTargetWidth(int w) {
        this.targetWidth = w;
    }

    public void setTargetHeight(int mHeight) {
        this.targetHeight = mHeight;
    }

    /**
     * Setting a non-null rect has two effects: it becomes the signature/label/added-text rect when
     * useRect is on, and it turns on the texture shift by offsetY.
     */
    public void setTargetRect(Rect newRect) {
        this.targetRect = newRect;
    }

    /**
     * 字体缓存
     */
    private HashMap<String, Typeface> typefaceCache = new HashMap<>();


    public CreateBitmapManager(Context context) {
        this.context = context;
    }

    /**
     * Drops the context and empties the hint and font caches. It recycles no bitmaps. After this
     * call renderMix still allocates a canvas, but any step that reads the context fails and the
     * result is null.
     */
    public void release() {
        this.context = null;
        if (hintTexts != null) {
            hintTexts.clear();
        }
        if (typefaceCache != null) {
            typefaceCache.clear();
        }
    }

    public void setUseRect(boolean use) {
        useRect = use;
    }

    /**
     * Creates a new list on every call, replacing the old one. Order does not matter, because
     * drawTexts only tests each entry for equality.
     */
    private void loadHintTexts() {
        hintTexts = new ArrayList<>();
        hintTexts.add("添加用餐地点");
        hintTexts.add("添加一起用餐的小伙伴的名字");
        hintTexts.add("添加美食名称");
        hintTexts.add("色/香/味/意/形 , 享用美味同时别忘了添加美食评价。");
        hintTexts.add("请添加文字描述,逛街/扫货/品味\u22ef\u22ef最新的时尚元素单品, 记录精心推荐！");
        hintTexts.add("添加图片标题");
        hintTexts.add("输入图片描述, 让图片和故事极简组合, 更能呈现图片的内涵。");

        hintTexts.add("昵称");
        hintTexts.add("请输入中文标题");
        hintTexts.add("请输入英文标题");
        hintTexts.add("请输入标题");

        hintTexts.add("请输入文字");
        hintTexts.add("请输入内容");
        hintTexts.add("请输入...");
    }

    public void setOffsetY(int y) {
        offsetY = y;
    }

    /**
     * @param info     合成信息
     * @param SKWidth  画布宽度
     * @param SKHeight 画布高度
     * @return 合成图，失败时为 null
     */
    public Bitmap renderMix(MixInfo info, int SKWidth, int SKHeight) {
        // Stays null if allocation throws. The catch below also forces it back to null, so callers
        // get either a fully drawn bitmap or null.
        Bitmap bitmap = null;
        try {
            loadHintTexts();
            MixTemplate bgFg = info.getTemplate();
            // Bitmap.createBitmap throws IllegalArgumentException for a zero or negative size. The
            // catch at the end turns that into a null return.
            bitmap = Bitmap.createBitmap(SKWidth, SKHeight, Bitmap.Config.ARGB_8888);
            // A bitmap made this way is normally mutable. The copy is a guard so that the Canvas
            // below can draw into it.
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                // The draw filter turns on anti-aliasing and bitmap filtering for every draw on
                // this canvas, including the draws in the steps that pass a null Paint.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                /*画纹理*/
                drawTexture(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画完背景咯");
                /*底图合成特效*/
                XqBitmap originalBitmap = null;
                if (bgFg.getMaskFgPic() != null) {
                    originalBitmap = XqBitmapManager.copy(logTag, bitmap, Bitmap.Config.ARGB_8888, true);
                }
                // Drawn over the texture, stretched to the whole canvas. A background with
                // transparency lets the texture show through.
                drawBackground(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画完背景2咯");
                /*画图片*/
                drawPolygonImages(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画完用户选图咯");
                /*画头像*/
                drawHeader(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画完用户头像咯");
                /*蒙罩*/
                drawMaskForeground(info, SKWidth, SKHeight, canvas, originalBitmap);
                Log.e(logTag, "画完遮罩咯");
                /*画前景*/
                drawBackgroundPic(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画完前景咯");
                /*画可变前景*/
                drawVariableForegrounds(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画完可变前景咯");
                /*画文字*/
                drawTexts(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画完文字咯");
                /*画水印*/
                drawWaterImages(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画完水印咯");
                /*画二维码*/
                drawQrCodes(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画二维码咯");
                /*画名片*/
                drawCards(info, SKWidth, SKHeight, canvas);
                Log.e(logTag, "画名片咯");
                /*画签名*/
                if (!useRect) {
                    drawSignature(info, info.getmRect(), SKWidth, SKHeight, canvas);
                    Log.e(logTag, "绘制手写签名咯");
                } else {
                    drawSignature(info, targetRect, targetWidth, targetHeight, canvas);
                    Log.e(logTag, "绘制手写签名咯");
                }
                /*画文字*/
                if (!useRect) {
                    drawAddedTexts(info, info.getmRect(), SKWidth, SKHeight, canvas);
                    Log.e(logTag, "画完添加文字咯");
                } else {
                    drawAddedTexts(info, targetRect, targetWidth, targetHeight, canvas);
                    Log.e(logTag, "画完添加文字咯");
                }
                /*画标签*/
                if (!useRect) {
                    // A null rect makes drawLabels use the plain relative y, without subtracting
                    // lastHeight.
                    drawLabels(info, null, SKWidth, SKHeight, canvas);
                    Log.e(logTag, "画完标签咯");
                } else {
                    drawLabels(info, targetRect, targetWidth, targetHeight, canvas);
                    Log.e(logTag, "画完标签咯");
                }


            }
            // Reached only when no step threw. On an exception the context is kept, but the partly
            // drawn bitmap is dropped.
            this.context = null;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Each label is placed with its relative x/y scaled to the canvas. When a rect is given, y
     * moves up by lastHeight scaled by canvas height over rect height: label.y 0.5, SKHeight 2000,
     * lastHeight 100 and rect height 1000 give 1000 - 200 = 800. The label bitmap from
     * EditLabeView is rescaled and drawn with its top-left corner at that point.
     */
    private void drawLabels(MixInfo info, Rect rect, int SKWidth, int SKHeight, Canvas canvas) throws Exception {
        if (info.getLabels() == null || info.getLabels().size() == 0) {
            return;
        }
        for (MixLabel label : info.getLabels()) {
            int drawX = (int) (label.getX() * SKWidth);
            int drawY = 0;
            if (rect != null) {
                drawY = (int) (label.getY() * SKHeight) - (int) ((float) (info.getLastHeight() * SKHeight) / rect.height());
            } else {
                drawY = (int) (label.getY() * SKHeight);
            }

            EditLabeView.ICON_TYPE icon = EditLabeView.getIconType(label.getType_index());
            EditLabeView.LABEL_TYPE bgType = EditLabeView.getLabelType(label.getStyle_index());
            boolean xInvert = label.isXinvert();
            // this.context must still be set here. Icon and background style come from the stored
            // indices, and the bitmap is built at its own pixel size before scaling.
            Bitmap bitmap = EditLabeView.createLabelBitmap(this.context.getResources(), label.getText(), icon, bgType, xInvert);
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            // At SKWidth 1334 the label keeps its pixel width, and at 2668 it doubles. The height
            // follows from the aspect ratio, so the label keeps its proportions.
            int drawWidth = Math.round(SKWidth / 1334.0f * bitmap.getWidth());
            int drawHeight = Math.round(drawWidth / ratio);
            float scalX = drawWidth / (float) bitmap.getWidth();
            float scaY = drawHeight / (float) bitmap.getHeight();

            // The label is drawn scaled into an intermediate bitmap of exactly the target size,
            // which is then blitted unscaled at drawX, drawY.
            Bitmap dst = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            matrix.setScale(scalX, scaY);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            if (dst != null) {
                Canvas canvas1 = new Canvas(dst);
                canvas1.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas1.drawBitmap(bitmap, matrix, paint);
            }
            assert dst != null;
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(dst, drawX, drawY, paint);
        }
    }

    /**
     * 画名片
     *
     * @param oriInfo
     * @param skWidth
     * @param skHeight
     * @param canvas
     */
    private void drawCards(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        // A missing or empty card array draws nothing.
        if (oriInfo.getmPolygonCardInfos() == null || oriInfo.getmPolygonCardInfos().length <= 0) {
            return;
        }
        for (int i = 0; i < oriInfo.getmPolygonCardInfos().length; i++) {
            MixCardInfo cardInfo = oriInfo.getmPolygonCardInfos()[i];
            // An entry is skipped unless it has card data, card points and at least one selected
            // option.
            if (cardInfo == null || cardInfo.getCardData() == null || cardInfo.getCardData().getCard_point() == null
                    || cardInfo.getCardData().getSelOptionKey() == null || cardInfo.getCardData().getSelOptionKey().size() <= 0) {
                continue;
            }
            MixPolygonCardData cardData = cardInfo.getCardData();
            // The card points are mapped with the canvas size and turned into one rect. Icons go
            // down its left edge, and text goes to their right.
            Point[] points = ShapeUtils.scalePointsToScreen(cardData.getCard_point(), skWidth, skHeight);
            Rect rect = ShapeUtils.pointsToRect(points);
            // Row height, icon height and the text indent use 90, 80 and 40 units of standHeight.
            // With skHeight 2000 and standHeight 1000 that gives 180, 160 and 80 pixels, and h =
            // (180 - 160) / 2 = 10 centres each icon vertically in its row.
            int drawHeight = (int) ((float) skHeight / cardData.getStandHeight() * 90f);
            int textPath = (int) ((float) skHeight / cardData.getStandHeight() * 80f);
            int typePath = (int) ((float) skHeight / cardData.getStandHeight() * 40f);
            int h = (drawHeight - textPath) / 2;
            //需要偏移的图标像素
            int bmpOffSetX = (int) (cardInfo.getLogoBmpMaxW() * ((float) skWidth / oriInfo.getmRect().width()));

            if (bmpOffSetX > 0 && cardInfo.getDrawCount() > 0) {
                Matrix matrix = new Matrix();
                // Rows are taken from selOptionKey by index up to drawCount, so drawCount must not
                // exceed the list size. Otherwise get throws and renderMix returns null.
                for (int j = 0; j < cardInfo.getDrawCount(); j++) {
                    CardInfo cardItemData = cardInfo.getCardData().getSelOptionKey().get(j);
                    MixPolygonCardData card_point = cardInfo.getCardData();
                    if (card_point == null) {
                        continue;
                    }
                    // The asset name joins the thumbnail type and the item key. A missing asset is
                    // swallowed by the empty catch, and that row simply gets no icon.
                    String cardPath = "Resource/cardIcon/" + cardInfo.getCardData().getThumbImageType() + "_" + cardItemData.key + ".png";
                    AssetManager assetManager = this.context.getAssets();
                    XqBitmap bitmap = null;
                    try {
                        InputStream open = assetManager.open(cardPath);
                        bitmap = XqBitmapManager.decodeStream(logTag, open, bmpOffSetX, textPath);
                        open.close();
                    } catch (IOException e) {
                    }
                    if (bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled()) {
                        continue;
                    }
                    // The icon is tinted with the card's thumbnail colour. The decoded original is
                    // released and the tinted copy wrapped in its place, so exactly one bitmap is
                    // released after drawing.
                    Bitmap bitmap1 = MakeMixAndEffect.colorizeBitmap(bitmap.bitmap, card_point.getThumberColor());
                    XqBitmapManager.release(bitmap);
                    bitmap = XqBitmapManager.wrap(logTag, bitmap1);
                    if (bitmap == null || bitmap.bitmap == null || bitmap.bitmap.isRecycled()) {
                        continue;
                    }
                    matrix.reset();
                    // A uniform scale makes the icon exactly textPath tall. It then moves to the
                    // rect's left edge, row j's top, plus the h padding.
                    float scale = textPath / (float) bitmap.bitmap.getHeight();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(rect.left, rect.top + drawHeight * j + h);
                    canvas.drawBitmap(bitmap.bitmap, matrix, null);
                    XqBitmapManager.release(bitmap);
                }

                // Second pass: the text for each row, using the same row heights as the icons.
                if (cardInfo.getCardData().getSelOptionKey() != null && cardInfo.getSelTextLens() != null && cardInfo.getDrawCount() > 0) {
                    Paint textPaint = new Paint();
                    MixPolygonCardData card_point = cardInfo.getCardData();
                    if (card_point != null) {
                        textPaint.setColor(card_point.getTextColor());
                    }
                    textPaint.setAntiAlias(true);

                    for (int j = 0; j < cardInfo.getDrawCount(); j++) {
                        CardInfo key = cardInfo.getCardData().getSelOptionKey().get(j);
                        if (key == null || TextUtils.isEmpty(key.itemValue)) {
                            continue;
                        }
                        // The text starts after the icon width plus the 40-unit gap. Inside this
                        // block bmpOffSetX is always positive, so the zero branch is never taken.
                        int totWidth = bmpOffSetX > 0 ? bmpOffSetX + typePath : 0;
                        CardFontInfo cardFontInfo = cardInfo.getSelTextLens().get(key.key);

                        if (cardFontInfo == null || cardFontInfo.linesString == null || cardFontInfo.linesString.size() <= 0) {
                            continue;
                        }

                        // The stored single-line font size is scaled from mix-rect height to
                        // canvas height, like the card geometry.
                        int textSize = (int) (cardFontInfo.singleTextSize * ((float) skHeight / oriInfo.getmRect().height()));
                        textPaint.setTextSize(textSize);
                        // The baseline is the negative ascent, so the top of the glyph box lands
                        // at the computed row position.
                        float baseline = -textPaint.ascent();
                        int linesString = cardFontInfo.linesString.size();
                        int lineGap = (int) (textSize * 0.2F);
                        // Vertical padding that centres the lines in the row. With textSize 40,
                        // two lines and a gap of 8, the block is 88 tall, so in a 180 row the
                        // offset is (180 - 88) / 2 = 46.
                        int text = (drawHeight - (textSize * linesString + lineGap * (linesString - 1))) / 2;

                        for (int k = 0; k < linesString; ++k) {
                            StringBuilder stringBuilder = cardFontInfo.linesString.get(k);
                            if (stringBuilder != null && stringBuilder.length() > 0) {
                                // Line k sits at row top + padding + baseline + k * (textSize +
                                // lineGap). Empty lines are skipped, but they still take up their
                                // slot.
                                canvas.drawText(stringBuilder.toString(), 0, stringBuilder.length(), rect.left + totWidth, rect.top + drawHeight * j + text + baseline + (textSize + lineGap) * k, textPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 画二维码
     *
     * @param oriInfo
     * @param skWidth
     * @param skHeight
     * @param canvas
     * @throws Exception
     */
    private void drawQrCodes(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        if (oriInfo.getmPolygonQrcodeInfos() == null || oriInfo.getmPolygonQrcodeInfos().length <= 0) {
            return;
        }
        for (int i = 0; i < oriInfo.getmPolygonQrcodeInfos().length; i++) {
            MixQRCodeInfo qrCodeInfo = oriInfo.getmPolygonQrcodeInfos()[i];
            if (qrCodeInfo == null || qrCodeInfo.getPic_img() == null || qrCodeInfo.getPolygonPts() == null) {
                continue;
            }
            Point[] points = ShapeUtils.scalePointsToScreen(qrCodeInfo.getPolygonPts(), skWidth, skHeight);
            Rect rect = ShapeUtils.pointsToRect(points);
            // Decode size is the longer canvas side divided by half the code count, with the
            // divisor at least 1. On a 2000x1500 canvas, four codes decode at 1000 and one or two
            // codes at 2000.
            int photoSize1 = oriInfo.getmPolygonQrcodeInfos().length / 2;
            int size1 = skHeight > skWidth ? skHeight : skWidth;
            int photoSize2 = size1 / (photoSize1 < 1 ? 1 : photoSize1);
            String picImg = qrCodeInfo.getPic_img();

            XqBitmap xqBitmap = null;
            // A string of digits without a leading zero is a resource id. A string containing
            // FileUtils.getSdcardPath() is a file path. Anything else is an asset name.
            if (picImg.matches("^[1-9]\\d*$")) {
                xqBitmap = XqBitmapManager.decodeResource(logTag, this.context, Integer.parseInt(picImg), photoSize2);
            } else if (picImg.contains(FileUtils.getSdcardPath())) {
                xqBitmap = XqBitmapManager.decodeFile(logTag, picImg, photoSize2);
            } else {
                AssetManager assetManager = this.context.getAssets();
                InputStream open = null;
                try {
                    open = assetManager.open(picImg);
                    xqBitmap = XqBitmapManager.decodeStream(logTag, open, photoSize2);
                    if (open != null) {
                        open.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // A decoded code is rescaled to exactly the rect size as RGB_565. The decoded copy is
            // released and the scaled one wrapped.
            if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled() && rect != null) {
                Bitmap scaledBitmap = BitmapFactoryUtils.scaleBitmap(xqBitmap.bitmap, rect.width(), rect.height(), Bitmap.Config.RGB_565);
                XqBitmapManager.release(xqBitmap);
                xqBitmap = XqBitmapManager.wrap(logTag, scaledBitmap);
            }
            // Covers every failure: no image, a recycled bitmap or a null rect. Whatever was
            // wrapped is released before skipping.
            if (xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled() || rect == null) {
                XqBitmapManager.release(xqBitmap);
                continue;
            }
            // A null source rect draws the whole bitmap stretched into the target rect.
            canvas.drawBitmap(xqBitmap.bitmap, null, rect, null);
            XqBitmapManager.release(xqBitmap);
        }
    }

    /**
     * 画头像
     *
     * @param oriInfo
     * @param skWidth
     * @param skHeight
     * @param canvas
     * @throws Exception
     */
    private void drawHeader(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        // Draws a single avatar image, clipped to the header polygon.
        if (oriInfo.getMixHeaderInfo() == null) {
            return;
        }
        MixHeaderInfo headerInfo = oriInfo.getMixHeaderInfo();
        if (headerInfo == null || headerInfo.getPolygonPts() == null || headerInfo.getHeader_img() == null) {
            return;
        }
        Point[] points = ShapeUtils.scalePointsToScreen(headerInfo.getPolygonPts(), skWidth, skHeight);
        Rect rect = ShapeUtils.pointsToRect(points);

        XqBitmap xqBitmap = null;
        String header_img = headerInfo.getHeader_img();
        if (header_img.matches("^[1-9]\\d*$")) {
            // Each source branch decodes with the polygon's bounding rect as the target size.
            xqBitmap = XqBitmapManager.decodeResource(logTag, context, Integer.parseInt(header_img), rect.width(), rect.height());
        } else if (header_img.contains(FileUtils.getSdcardPath())) {
            xqBitmap = XqBitmapManager.decodeFile(logTag, header_img, rect.width(), rect.height());
        } else {
            AssetManager assetManager = context.getAssets();
            InputStream open = null;
            try {
                open = assetManager.open(header_img);
                xqBitmap = XqBitmapManager.decodeStream(logTag, open, rect.width(), rect.height());
                if (open != null) {
                    open.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Decode failure ends the step, and nothing is drawn.
        if (xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) {
            return;

        }
        // The polygon is shifted into rect-local coordinates, so the mask path lines up with the
        // rect-sized bitmaps built below.
        Point[] points1 = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            Point point = new Point(points[i].x - rect.left, points[i].y - rect.top);
            points1[i] = point;
        }
        if (points1 != null && points1.length > 0) {
            // The mask: the polygon filled opaque on a transparent bitmap the size of the rect.
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            Path path = ShapeUtils.pointsToPath(points1);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setColor(0xffff0000);
            canvas1.drawPath(path, paint);
            // Receives the scaled avatar, then is masked and drawn onto the main canvas.
            Bitmap temp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(temp);
            canvas2.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(0);
            // Centre-crop: the larger scale makes the image cover the rect, and the translation
            // centres the overflow. A 400x400 image in a 200x100 rect gets scale 0.5 and becomes
            // 200x200, offset by (0, -50), so 50 pixels are cut off the top and the bottom.
            float scaleX = (float) rect.width() / xqBitmap.bitmap.getWidth();
            float scaleY = (float) rect.height() / xqBitmap.bitmap.getHeight();
            float scale = scaleX > scaleY ? scaleX : scaleY;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((rect.width() - (xqBitmap.bitmap.getWidth() * scale)) / 2,
                    (rect.height() - (xqBitmap.bitmap.getHeight() * scale)) / 2);
            if (matrix != null) {
                canvas2.drawBitmap(xqBitmap.bitmap, matrix, paint);
                // The source is released as soon as it is drawn into temp. Nulling it hands null
                // to the final release call.
                XqBitmapManager.release(xqBitmap);
                xqBitmap = null;//将其置空
                if (bitmap != null && !bitmap.isRecycled()) {
                    // 用多边形蒙版裁出头像
                    JniUtils.getMaskedBitmap(temp, bitmap);
                    bitmap.recycle();
                    bitmap = null;
                    if (temp != null && !temp.isRecycled()) {
                        // temp is already rect-sized, so this draw places it without rescaling.
                        canvas.drawBitmap(temp, null, rect, null);
                        temp.recycle();
                        temp = null;
                    }
                }
            }
            // Recycles whichever of the two working bitmaps is still alive when the masked draw
            // did not happen.
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
                temp = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

        }
        XqBitmapManager.release(xqBitmap);
    }


    /**
     * 绘制签名
     *
     * @param oriInfo
     * @param rect
     * @param skWidth
     * @param skHeight
     * @param canvas
     */
    private void drawSignature(MixInfo oriInfo, Rect rect, int skWidth, int skHeight, Canvas canvas) throws Exception {
        if (oriInfo.getmSignatureInfo() == null) {
            return;
        }
        MixSignatureInfo signatureInfo = oriInfo.getmSignatureInfo();
        // The signature image is decoded with its stored width and height as ARGB_8888, which
        // keeps its transparent background.
        XqBitmap xqBitmap = XqBitmapManager.decodeImage(logTag, signatureInfo.getPath(), signatureInfo.getWidth(), signatureInfo.getHeight(), Bitmap.Config.ARGB_8888);
        if (xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) {
            return;
        }

        Matrix matrix = new Matrix();
        // The image is turned a quarter turn counterclockwise into a new bitmap, which swaps its
        // width and height. The unrotated bitmap is recycled at once.
        matrix.setRotate(-90f);
        XqBitmap xqBitmap1 = XqBitmapManager.createBitmap(logTag, xqBitmap.bitmap, 0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, false);
        xqBitmap.bitmap.recycle();
        xqBitmap = xqBitmap1;
        Bitmap bitmap = xqBitmap.bitmap;
        Point point = new Point();
        point.x = bitmap.getWidth();
        point.y = bitmap.getHeight();

        // No points or an empty bitmap ends the step.
        if (signatureInfo.getPointFs() == null || point.x <= 0 || point.y <= 0) {
            return;
        }
        Point[] points = ShapeUtils.scalePointsToScreen(signatureInfo.getPointFs(), skWidth, skHeight);
        Rect rect1 = ShapeUtils.pointsToRect(points);

        if (rect1 == null) {
            return;
        }
        int bmpW = Math.round(point.x * signatureInfo.getmScale());
        int bmpH = Math.round(point.y * signatureInfo.getmScale());
        // rect must be non-null, because the scale factors divide by its size. Without useRect it
        // is the mix rect.
        float wScal = (float) bmpW * skWidth / rect.width();
        float hScal = (float) bmpH * skHeight / rect.height();
        // Simplifies to skHeight / rect.height(). With rect height 1000 and skHeight 2000 it is 2,
        // and it is the only factor used to place the signature on both axes.
        float scal = hScal / bmpH;
        int outputWidth;
        int outputHeight;
        if (wScal < hScal) {
            outputWidth = Math.abs(wScal - (float) rect1.width()) < 1f ? rect1.width() : Math.round(wScal);
            outputHeight = Math.round(hScal);
        } else {
            outputWidth = Math.round(wScal);
            outputHeight = Math.abs(hScal - rect1.height()) < 1f ? rect1.height() : Math.round(hScal);
        }

        int outSize = outputWidth > outputHeight ? outputWidth : outputHeight;
        if (outSize > oriInfo.getSize()) {
            outSize = oriInfo.getSize();
        }

        // The size after rotation, times the stored scale and truncated. It is used only to find
        // the rotation pivot at the centre of the scaled bitmap.
        bmpW = (int) (xqBitmap.bitmap.getWidth() * signatureInfo.getmScale());
        bmpH = (int) (xqBitmap.bitmap.getHeight() * signatureInfo.getmScale());
        matrix = new Matrix();
        // Order: scale by mScale * scal, rotate by mDegree modulo 360 about the scaled centre,
        // then translate. With mScale 0.5 and scal 2 the net scale is 1.
        matrix.setScale(signatureInfo.getmScale() * scal, signatureInfo.getmScale() * scal);
        matrix.postRotate(signatureInfo.getmDegree() % 360, bmpW * scal / 2, bmpH * scal / 2);
        // The offset is the stored offset plus half the drawable size, with lastHeight taken off y
        // before scaling by scal, as drawAddedTexts does. offsetX 100 and drawable width 200 at
        // scal 2 give x = 400.
        matrix.postTranslate((signatureInfo.getOffsetX() + signatureInfo.getmDrawableWidth() / 2) * scal, (signatureInfo.getOffsetY() - oriInfo.getLastHeight() + signatureInfo.getmDrawableHeight() / 2) * scal);

        XqBitmapManager.wrap(logTag, bitmap);

        if (canvas != null && bitmap != null && !bitmap.isRecycled()) {
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    private void drawWaterImages(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        // template must be non-null, because its water colour is read before the loop.
        MixTemplate template = oriInfo.getTemplate();

        if (oriInfo.getmPolygonWaterInfos() == null) {
            return;
        }

        // The water colour is parsed as plain hex with no prefix, for example "ff0000". An
        // eight-digit value above 7fffffff makes Integer.parseInt throw, which leaves
        // isColorSuccess false and the watermarks untinted.
        int tintColor = 0;
        boolean isColorSuccess = false;
        if (template.getWaterColor() != null) {
            try {
                tintColor = Integer.parseInt(template.getWaterColor(), 16);
                isColorSuccess = true;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < oriInfo.getmPolygonWaterInfos().length; i++) {
            MixPolygonWaterInfo polygonWaterInfo = oriInfo.getmPolygonWaterInfos()[i];
            if (polygonWaterInfo == null || polygonWaterInfo.getPic_img() == null || polygonWaterInfo.getPolygonPts() == null) {
                continue;
            }
            Point[] points = ShapeUtils.scalePointsToScreen(polygonWaterInfo.getPolygonPts(), skWidth, skHeight);
            Rect rect = ShapeUtils.pointsToRect(points);

            // Same decode sizing as the QR codes: the longer canvas side divided by half the
            // watermark count, with the divisor at least 1.
            int photoSize1 = oriInfo.getmPolygonWaterInfos().length / 2;
            int size1 = skHeight > skWidth ? skHeight : skWidth;
            int photoSize2 = size1 / (photoSize1 < 1 ? 1 : photoSize1);
            XqBitmap xqBitmap = null;
            String pic_img = polygonWaterInfo.getPic_img();
            if (pic_img.matches("^[1-9]\\d*$")) {
                xqBitmap = XqBitmapManager.decodeResource(logTag, this.context, Integer.parseInt(pic_img), photoSize2);
            } else if (pic_img.contains(FileUtils.getSdcardPath())) {
                xqBitmap = XqBitmapManager.decodeFile(logTag, pic_img, photoSize2);
            } else {
                AssetManager assetManager = this.context.getAssets();
                InputStream open;
                try {
                    open = assetManager.open(pic_img);
                    xqBitmap = XqBitmapManager.decodeStream(logTag, open, photoSize2);
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Tinting happens only when the colour parsed. If colorizeBitmap returns null, the
            // untinted image is kept and drawn instead.
            if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled() && isColorSuccess) {
                Bitmap tintColorBitmap = MakeMixAndEffect.colorizeBitmap(xqBitmap.bitmap, tintColor);
                if (tintColorBitmap != null) {
                    XqBitmapManager.release(xqBitmap);
                    xqBitmap = XqBitmapManager.wrap(logTag, tintColorBitmap);
                }
            }
            if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
                // The image is stretched into the bounding rect of the watermark polygon, ignoring
                // its aspect ratio.
                canvas.drawBitmap(xqBitmap.bitmap, null, rect, null);
            }
            XqBitmapManager.release(xqBitmap);
        }
    }

    /**
     * 画可变前景
     *
     * @param oriInfo
     * @param skWidth
     * @param skHeight
     * @param canvas
     */
    private void drawVariableForegrounds(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        if (oriInfo.getmPolygonVarFgInfos() == null || oriInfo.getmPolygonVarFgInfos().length <= 0) {
            return;
        }
        for (int i = 0; i < oriInfo.getmPolygonVarFgInfos().length; i++) {
            MixPolygonVariableFgData variableFgData = oriInfo.getmPolygonVarFgInfos()[i];
            if (variableFgData == null || variableFgData.getRect_point() == null) {
                continue;
            }
            Point[] points = ShapeUtils.scalePointsToScreen(variableFgData.getRect_point(), skWidth, skHeight);
            // Entries whose bounds come back null are skipped.
            Rect rect = ShapeUtils.pointsBounds(points, true);
            if (rect == null) {
                continue;
            }
            // 保证宽高至少为 1 像素
            if (rect.bottom == rect.top) {
                rect.bottom++;
            }
            if (rect.right == rect.left) {
                rect.right++;
            }
            XqBitmap xqBitmap = null;
            // The path must be non-null, because contains is called on it directly.
            String path = variableFgData.getFilePath();
            // A path without FileUtils.getSdcardPath() is opened as an asset.
            if (path.contains(FileUtils.getSdcardPath())) {
                xqBitmap = XqBitmapManager.decodeFile(logTag, path, rect.width(), rect.height());
            } else {
                AssetManager assetManager = this.context.getAssets();
                InputStream open;
                try {
                    open = assetManager.open(path);
                    xqBitmap = XqBitmapManager.decodeStream(logTag, open, rect.width(), rect.height());
                    if (open != null) {
                        open.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A colour of -1 means no tint. As an ARGB int, -1 is also opaque white, so white
            // cannot be asked for as a tint.
            if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled() && variableFgData.getColorInt() != -1) {
                Bitmap tintBmp = MakeMixAndEffect.colorizeBitmap(xqBitmap.bitmap, variableFgData.getColorInt());
                // The tinted result is wrapped even if it is null. The check below then skips
                // drawing, and the release still runs.
                XqBitmapManager.release(xqBitmap);
                xqBitmap = XqBitmapManager.wrap(logTag, tintBmp);
            }
            if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
                canvas.drawBitmap(xqBitmap.bitmap, null, rect, null);
            }
            XqBitmapManager.release(xqBitmap);
        }
    }

    /**
     * 绘制前景
     *
     * @param oriInfo
     * @param skWidth
     * @param skHeight
     * @param canvas
     */
    private void drawBackgroundPic(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        // Despite its name, this step draws the template's foreground picture (pic3_4) at the
        // top-left of the canvas, over the photos and mask.
        MixTemplate template = oriInfo.getTemplate();
        if (template.getPic3_4() == null) {
            return;
        }
        // The canvas aspect ratio, width over height. A 1500x2000 canvas gives 0.75.
        float rectScal = skWidth / (skHeight * 1f);
        XqBitmap xqBitmap = null;
        float picScal = -1;

        Log.i(logTag, "drawBeforeBackground: w= " + skWidth);
        Log.i(logTag, "drawBeforeBackground: h= " + skHeight);
        Log.i(logTag, "drawBeforeBackground: rectScal= " + rectScal);
        // Bounds-only decodes read the image size without loading pixels, so its aspect ratio can
        // be compared before the real decode.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // res_type 0 means pic3_4 is a resource id in decimal text. A non-numeric value throws
        // NumberFormatException, and renderMix returns null.
        if (template.getRes_type() == 0) {
            BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(template.getPic3_4()), opts);
            picScal = opts.outWidth / (opts.outHeight * 1.f);
            // Aspect ratios within 0.001 decode straight to the canvas size. Any other image
            // decodes by width only, so its height follows its own aspect ratio.
            if (Math.abs(picScal - rectScal) < 0.001f) {
                xqBitmap = XqBitmapManager.decodeResource(logTag, context, Integer.parseInt(template.getPic3_4()), skWidth, skHeight);
            } else {
                xqBitmap = XqBitmapManager.decodeResourceByWidth(logTag, context, Integer.parseInt(template.getPic3_4()), skWidth, true);
            }
        } else {

            String pic3_4 = template.getPic3_4();
            if (pic3_4.contains(FileUtils.getSdcardPath())) {
                BitmapFactory.decodeFile(pic3_4, opts);
                picScal = (opts.outWidth) / (opts.outHeight * 1f);
                Log.i(logTag, "drawBeforeBackground: opts.outWidth= " + opts.outWidth);
                Log.i(logTag, "drawBeforeBackground: opts.outHeight= " + opts.outHeight);
                Log.i(logTag, "drawBeforeBackground: picScal= " + picScal);
                Log.i(logTag, "drawBeforeBackground: Math.abs(picScal - rectScal) = " + Math.abs(picScal - rectScal));

                if (Math.abs(picScal - rectScal) < 0.001f) {
                    Log.i(logTag, "drawBeforeBackground: Math.abs(picScal - rectScal) < 0.001f ");
                    xqBitmap = XqBitmapManager.decodeFile(logTag, pic3_4, skWidth, skHeight);
                } else {
                    Log.i(logTag, "drawBeforeBackground: photoSize1 = " + skWidth);
                    xqBitmap = XqBitmapManager.decodeFileByWidth(logTag, pic3_4, skWidth, true);
                }
                if (xqBitmap != null) {

                    if (xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled()) {
                        Log.i(logTag, "drawBeforeBackground: w = " + xqBitmap.bitmap.getWidth() + "  h=" + xqBitmap.bitmap.getHeight());
                    }
                }
            } else {
                // Asset branch: the same stream is reset and read again after the bounds pass. Any
                // IOException is swallowed, leaving xqBitmap null, and the method returns without
                // drawing.
                AssetManager assetManager = this.context.getAssets();
                InputStream open;
                try {
                    open = assetManager.open(pic3_4);
                    BitmapFactory.decodeStream(open, null, opts);
                    open.reset();
                    opts.inJustDecodeBounds = false;
                    picScal = (opts.outWidth) / (opts.outHeight * 1f);
                    if (Math.abs(picScal - rectScal) < 0.001f) {
                        xqBitmap = XqBitmapManager.decodeStream(logTag, open, skWidth, skHeight);
                    } else {
                        xqBitmap = XqBitmapManager.decodeStreamByWidth(logTag, open, skWidth, true);
                    }
                    if (open != null) {
                        open.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        // Only when the aspect ratio matched and the decoded width is larger than skHeight, the
        // image is scaled with Utils.scaleBitmap to oriInfo.getSize(). The old bitmap is released
        // only if scaling succeeded, but the wrap replaces it either way, so a null result ends
        // the step at the next check.
        if (picScal > 0 && Math.abs(picScal - rectScal) < 0.001f && xqBitmap != null && xqBitmap.bitmap != null) {

            if (xqBitmap.bitmap.getWidth() > skHeight) {
                Bitmap bitmap = Utils.scaleBitmap(xqBitmap.bitmap, oriInfo.getSize());
                if (bitmap != null) {
                    XqBitmapManager.release(xqBitmap);
                }
                xqBitmap = XqBitmapManager.wrap(logTag, bitmap);
            }
        }
        if (xqBitmap == null || xqBitmap.bitmap == null) {
            return;
        }
        // Final placement scales the image uniformly to the canvas width and draws it at 0,0. A
        // width of 1000 on a 1500 canvas gives scale 1.5. A taller image runs off the bottom, and
        // a shorter one leaves the lower canvas uncovered.
        int mw = xqBitmap.bitmap.getWidth();
        Matrix matrix = new Matrix();
        float scalWidth = (float) skWidth / (float) mw;
        matrix.setScale(scalWidth, scalWidth);
        XqBitmap mBitmap1 = XqBitmapManager.createScaledCopy(xqBitmap, scalWidth, matrix, Bitmap.Config.ARGB_8888);


        // The decoded bitmap is released before drawing. Only the scaled copy is drawn, and it is
        // then released as well.
        XqBitmapManager.release(xqBitmap);
        if (mBitmap1 != null && mBitmap1.bitmap != null && !mBitmap1.bitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap1.bitmap, 0, 0, null);
        }
        XqBitmapManager.release(mBitmap1);
    }

    /**
     * 画蒙罩
     *
     * @param oriInfo
     * @param skWidth
     * @param skHeight
     * @param canvas
     * @param xqBitmap
     */
    private void drawMaskForeground(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas, XqBitmap xqBitmap) throws Exception {
        MixTemplate template = oriInfo.getTemplate();
        if (template.getMaskFgPic() == null) {
            return;
        }
        String maskFgPic = template.getMaskFgPic();

        XqBitmap frontXqBitmap = null;

        if (maskFgPic.contains(FileUtils.getSdcardPath())) {
            // The mask is decoded with oriInfo.getSize() as both bounds, then scaled to the exact
            // canvas size below.
            frontXqBitmap = XqBitmapManager.decodeFile(logTag, maskFgPic, oriInfo.getSize(), oriInfo.getSize());
        } else {
            InputStream open = null;
            AssetManager assetManager = this.context.getAssets();
            try {
                open = assetManager.open(maskFgPic);
                frontXqBitmap = XqBitmapManager.decodeStream(logTag, open, oriInfo.getSize(), oriInfo.getSize());
                if (open != null) {
                    open.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (frontXqBitmap != null && frontXqBitmap.bitmap != null && !frontXqBitmap.bitmap.isRecycled()) {
            // The mask is scaled to exactly SKWidth x SKHeight, the same size as the snapshot
            // copied from the canvas, so the two line up pixel for pixel.
            XqBitmap scaledXqBitmap = XqBitmapManager.createScaled(logTag, frontXqBitmap.bitmap, skWidth, skHeight, true);
            XqBitmapManager.release(frontXqBitmap);
            // Every branch passes the snapshot from renderMix and any loaded mask to
            // XqBitmapManager.release, including when loading failed.
            if (scaledXqBitmap == null || scaledXqBitmap.bitmap == null || scaledXqBitmap.bitmap.isRecycled() || xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) {
                XqBitmapManager.release(xqBitmap);
                XqBitmapManager.release(scaledXqBitmap);
            } else {
                // filter.applyMask gets the snapshot and the mask. The snapshot is then drawn over
                // the whole canvas at 0,0, on top of the photos and header.
                filter.applyMask(xqBitmap.bitmap, scaledXqBitmap.bitmap);
                canvas.drawBitmap(xqBitmap.bitmap, 0, 0, null);
                XqBitmapManager.release(xqBitmap);
                XqBitmapManager.release(scaledXqBitmap);
            }
        } else {
            XqBitmapManager.release(frontXqBitmap);
            XqBitmapManager.release(xqBitmap);
        }
    }

    private void drawPolygonImages(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        /*从资源包里面或从磁盘里面取图片*/
        for (int i = 0; i < oriInfo.getPolygonImageInfos().length; i++) {
            MixPolygonImageInfo poInfo = oriInfo.getPolygonImageInfos()[i];
            Point wh = oriInfo.getBmpSizes().get(i);
            if (poInfo == null || poInfo.getPolygonPts() == null || poInfo.getPic() == null || wh.x <= 0 || wh.y <= 0) {
                continue;
            }
            Point[] points = ShapeUtils.scalePointsToScreen(poInfo.getPolygonPts(), skWidth, skHeight);
            Rect rect = ShapeUtils.pointsToRect(points);
            if (rect == null) {
                continue;
            }
            // The displayed size in mix coordinates is the source size times the user scale.
            int drawWidth = Math.round(wh.x * poInfo.getScale());
            int drawHeight = Math.round(wh.y * poInfo.getScale());
            //需要的图片缩放值
            float wScal = (float) drawWidth * skWidth / (float) oriInfo.getmRect().width();
            float hScal = (float) drawHeight * skHeight / (float) oriInfo.getmRect().height();
            int output_width, output_height;
            // Worked case: drawWidth 500 and drawHeight 400, with skWidth 2000, skHeight 3000 and
            // a 1000x1000 mix rect, give wScal 1000 and hScal 1200. The smaller side snaps to the
            // rect size when within one pixel. The decode bound is the larger, 1200, capped at
            // getSize().
            if (wScal < hScal) {
                output_width = Math.abs(wScal - (float) rect.width()) < 1f ? rect.width() : Math.round(wScal);
                output_height = Math.round(hScal);
            } else {
                output_width = Math.round(wScal);
                output_height = Math.abs(hScal - (float) rect.height()) < 1f ? rect.height() : Math.round(hScal);
            }
            int outputSize = output_width > output_height ? output_width : output_height;
            if (outputSize > oriInfo.getSize()) {
                outputSize = oriInfo.getSize();
            }
            // Polygon photos load only from a file path. There is no resource or asset branch
            // here.
            XqBitmap xqBitmap = XqBitmapManager.decodeFile(logTag, poInfo.getPic(), outputSize, outputSize);
            if (xqBitmap == null || xqBitmap.bitmap == null) {
                continue;
            }
            // Three transforms in order: the image rotation, a horizontal mirror, then the layout
            // rotation with filtering. The mirror acts on the already rotated image, so the order
            // changes the result. A zero angle after modulo 360 skips that step.
            if (Math.abs(poInfo.getImg_rotation() % 360) != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(poInfo.getImg_rotation() % 360);
                XqBitmap xqBitmap1 = XqBitmapManager.createBitmap(logTag, xqBitmap.bitmap, 0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, false);
                XqBitmapManager.release(xqBitmap);
                xqBitmap = xqBitmap1;
            }
            if (poInfo.isXinvert() && xqBitmap != null && xqBitmap.bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setScale(-1, 1);
                XqBitmap xqBitmap1 = XqBitmapManager.createBitmap(logTag, xqBitmap.bitmap, 0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, false);
                XqBitmapManager.release(xqBitmap);
                xqBitmap = xqBitmap1;
            }

            if (Math.abs(poInfo.getRotation() % 360) != 0 && xqBitmap != null && xqBitmap.bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(poInfo.getRotation() % 360);
                XqBitmap xqBitmap1 = XqBitmapManager.createBitmap(logTag, xqBitmap.bitmap, 0, 0, xqBitmap.bitmap.getWidth(), xqBitmap.bitmap.getHeight(), matrix, true);
                XqBitmapManager.release(xqBitmap);
                xqBitmap = xqBitmap1;
            }


            XqBitmap mEffectXq = null;
            // An effect index above 0 runs the effect on an RGB_565 copy. The rotated bitmap
            // itself stays in xqBitmap.
            if (xqBitmap != null && xqBitmap.bitmap != null && poInfo.getEffectIndex() > 0) {
                Bitmap handlerImage = MakeMixAndEffect.applyEffectItemAt(context, xqBitmap.bitmap.copy(Bitmap.Config.RGB_565, true), poInfo.getEffectIndex(), true);
                XqBitmapManager.release((XqBitmap) null);
                mEffectXq = XqBitmapManager.wrap(logTag, handlerImage);
            }
            if (xqBitmap == null || xqBitmap.bitmap == null) {
                continue;
            }
            // The scale maps the transformed bitmap's width to output_width. A 90 degree rotation
            // swapped the sides, so this is measured after the transforms.
            float scale = (float) output_width / (float) xqBitmap.bitmap.getWidth();
            float neww = (float) output_width;
            Log.e(logTag, "scale :" + scale + "      neww:" + neww + "         width: " + (float) xqBitmap.bitmap.getWidth());
            // Offsets move from mix coordinates to canvas pixels in integer math, multiplying
            // before dividing: 30 * 2000 / 1000 = 60.
            int xoff = poInfo.getxOffset() * skWidth / oriInfo.getmRect().width();
            int yoff = poInfo.getyOffset() * skHeight / oriInfo.getmRect().height();
            // With an effect and a positive effect alpha, the original and the effect are blended
            // by that alpha before clipping. Otherwise the plain bitmap is clipped and then run
            // through applyStandardFilter, so the standard filter applies only when nothing was
            // blended.
            if (mEffectXq != null && !mEffectXq.bitmap.isRecycled() && poInfo.getEffectAlph() > 0) {
                Bitmap blend = ImageProcessor.blendBitmaps(xqBitmap.bitmap, mEffectXq.bitmap, poInfo.getEffectAlph(), Bitmap.Config.RGB_565);
                XqBitmapManager.release(xqBitmap);
                if (mEffectXq != null && !mEffectXq.bitmap.isRecycled()) {
                    mEffectXq.bitmap.recycle();
                }
                Log.e(logTag, "scale :" + scale);
                // The clip uses the canvas-space points, the offsets, the layout rotation and the
                // scale. The result is drawn stretched into the polygon's bounding rect.
                Bitmap processedBitmap = BitmapUtils.clipBitmapByPoints(blend, points, xoff, yoff, poInfo.getRotation(), scale);
                if (blend != null && !blend.isRecycled()) {
                    blend.recycle();
                }
                if (processedBitmap != null && !processedBitmap.isRecycled()) {
                    canvas.drawBitmap(processedBitmap, null, rect, null);
                    processedBitmap.recycle();
                }
            } else {
                Bitmap processedBitmap = BitmapUtils.clipBitmapByPoints(xqBitmap.bitmap, points, xoff, yoff, poInfo.getRotation(), scale);
                XqBitmapManager.release(xqBitmap);
                if (processedBitmap != null && !processedBitmap.isRecycled()) {
                    // The variable now holds the filter's output, and only that bitmap is drawn
                    // and recycled.
                    processedBitmap = MakeMixAndEffect.applyStandardFilter(processedBitmap);
                    canvas.drawBitmap(processedBitmap, null, rect, null);
                    processedBitmap.recycle();
                }
            }
        }
    }

    /**
     * 画背景
     */
    private void drawBackground(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        MixTemplate template = oriInfo.getTemplate();
        if (template.getBackground() == null) {
            return;
        }
        XqBitmap xqBitmap = null;
        // res_type 0 reads the background as a numeric resource id, as drawBackgroundPic does.
        // Otherwise the string is a file path when it contains the sdcard path, and an asset name
        // if not.
        if (template.getRes_type() == 0) {
            xqBitmap = XqBitmapManager.decodeResource(logTag, this.context, Integer.parseInt(template.getBackground()), oriInfo.getSize(), oriInfo.getSize());
        } else {
            String background = template.getBackground();
            if (background.contains(FileUtils.getSdcardPath())) {
                xqBitmap = XqBitmapManager.decodeFile(logTag, background, oriInfo.getSize(), oriInfo.getSize());
            } else {
                InputStream open = null;
                AssetManager assetManager = this.context.getAssets();
                try {
                    open = assetManager.open(background);
                    xqBitmap = XqBitmapManager.decodeStream(logTag, open, oriInfo.getSize(), oriInfo.getSize());
                    if (open != null) {
                        open.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (xqBitmap == null || xqBitmap.bitmap == null || xqBitmap.bitmap.isRecycled()) {
            return;
        }
        // The background fills the whole canvas, ignoring its aspect ratio.
        canvas.drawBitmap(xqBitmap.bitmap, null, new Rect(0, 0, skWidth, skHeight), null);
        XqBitmapManager.release(xqBitmap);
    }

    /**
     * 画纹理
     *
     * @param oriInfo
     * @param skWidth
     * @param skHeight
     * @param canvas
     * @throws Exception
     */
    private void drawTexture(MixInfo oriInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        MixTemplate template = oriInfo.getTemplate();
        // A texture is drawn only when the texture index, the mix alpha and the mix string are all
        // set (not -1, not null). In every other case the canvas is filled with clrBackground, and
        // the step ends.
        if (!(template.getWenliIndex() != -1 && template.getMixAlpha() != -1.0f && template.getMixStr() != null)) {
            canvas.drawColor(template.getClrBackground());
            return;
        }
        // The texture decode is bounded by half the longer canvas side: 1000 for a 2000x1500
        // canvas.
        int evenSize = skHeight > skWidth ? skHeight : skWidth;
        int photoSize1 = evenSize / 2;
        /*取纹理*/
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), template.getWenliIndex(), options);
        // The full pixel width of the texture resource, from the bounds pass. It is used later to
        // undo the shrink from the bounded decode.
        int originWidth = options.outWidth;
        XqBitmap xqBitmap = XqBitmapManager.decodeResource(logTag, context, template.getWenliIndex(), photoSize1);

        // If decoding fails, the step returns without the colour fill, so the canvas stays
        // transparent.
        if (xqBitmap == null || xqBitmap.bitmap == null) {
            Log.e(logTag, "走合成纹理流程");
            return;
        }

        Bitmap bitmap = null;
        int wenliWidth = xqBitmap.bitmap.getWidth();
        int wenliHeight = xqBitmap.bitmap.getHeight();
        XqBitmap colorBitmap;
        // A solid clrBackground bitmap the size of the texture, blended with the texture using the
        // template's mix string and alpha.
        colorBitmap = createColorBitmap(template.getClrBackground(), wenliWidth, wenliHeight);
        bitmap = MakeMixAndEffect.blendBitmaps(colorBitmap.bitmap, xqBitmap.bitmap, 0, template.getMixStr(), template.getMixAlpha());
        // The release flag depends on whether the blend result is this same bitmap object. An
        // equal object gets false. The colour bitmap is handled the same way below.
        if (xqBitmap != null && xqBitmap.bitmap != null && !xqBitmap.bitmap.isRecycled() && bitmap != null && !bitmap.equals(xqBitmap.bitmap)) {
            XqBitmapManager.release(xqBitmap, true);
        } else {
            XqBitmapManager.release(xqBitmap, false);
        }
        if (colorBitmap != null && colorBitmap.bitmap != null && !colorBitmap.bitmap.isRecycled() && bitmap != null && !bitmap.equals(colorBitmap.bitmap)) {
            XqBitmapManager.release(colorBitmap);
        } else {
            XqBitmapManager.release(colorBitmap, false);
        }
        if (bitmap == null || bitmap.isRecycled()) {
            canvas.drawColor(template.getClrBackground());
            Log.e(logTag, "走合成纹理流程");
            return;
        }

        /*绘制纹理*/

        canvas.save();
        // The shift applies only when a target rect is set. The row count below adds offsetY, so
        // tiles still reach the bottom after moving up.
        if (targetRect != null) {
            Log.e(logTag, "canvas 上移了" + offsetY);
            canvas.translate(0, -offsetY);//偏移量
        }
        /*纹理原始的尺寸*/
        float scaOri = originWidth / (float) bitmap.getWidth();
        float scaRate = skWidth / (float) oriInfo.getStandSize();

        // At a canvas width of exactly 768, scaOri is also multiplied by standSize / 1152. A
        // standSize of 1152 leaves it unchanged.
        if (skWidth == 768) {
            scaOri = scaOri * oriInfo.getStandSize() / 1152f;
        }
        int scaledWidth = (int) (bitmap.getWidth() * scaOri * scaRate);
        int scaledHeight = (int) (bitmap.getHeight() * scaOri * scaRate);
        int row = (skWidth + scaledWidth - 1) / scaledWidth;//(skWidth加上scaledWidth-1，这样如果skWidth不是scaledWidth的整数倍，结果就会向上取整)。
        // The vertical tile count, rounded up, with offsetY included. skHeight 2000, offsetY 300
        // and tile height 1024 give 3. A scaled tile size of zero would make these divisions
        // throw, and renderMix would return null.
        int cols = (offsetY + skHeight + scaledHeight - 1) / scaledHeight;
        Matrix matrix = new Matrix();
        for (int j = 0; j < cols; j++) {
            for (int i = 0; i < row; i++) {
                matrix.reset();
                matrix.setScale(scaOri * scaRate, scaOri * scaRate);
                // Tiles start at 0,0 and repeat right and down edge to edge. Tiles past the canvas
                // edge are clipped by the canvas.
                matrix.postTranslate(i * scaledWidth, j * scaledHeight);
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }
        // The blended bitmap was made only for this step, so it is recycled after tiling. restore
        // then undoes the offset translation for later layers.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        canvas.restore();
        Log.e(logTag, "走合成纹理流程");
    }

    private void drawTexts(MixInfo mixInfo, int skWidth, int skHeight, Canvas canvas) throws Exception {
        if (mixInfo.getTextInfos() == null || mixInfo.getTextInfos().size() <= 0) {
            return;
        }
        for (int i = 0; i < mixInfo.getTextInfos().size(); i++) {
            // polygons must hold at least four points. Only the first four form the box, and their
            // coordinates are fractions of the canvas size.
            MixTextInfo textInfo = mixInfo.getTextInfos().get(i);

            String fontColor = textInfo.FontColor;
            // LayoutHeight serves as the divisor that turns MaxFontSize and MinFontSize into
            // canvas pixels.
            int zoom = textInfo.LayoutHeight;
            int layoutWith = textInfo.LayoutWidth;
            int MaxFontSize = textInfo.MaxFontSize;
            int MinFontSize = textInfo.MinFontSize;
            PointF[] polygon = textInfo.polygons;
            String font = textInfo.Font;
            String autoStr = null;
            String alignment = textInfo.fontAlign;

            float[] xCoordinate = new float[4];
            xCoordinate[0] = textInfo.polygons[0].x;
            xCoordinate[1] = textInfo.polygons[1].x;
            xCoordinate[2] = textInfo.polygons[2].x;
            xCoordinate[3] = textInfo.polygons[3].x;
            float[] yCoordinate = new float[4];
            yCoordinate[0] = textInfo.polygons[0].y;
            yCoordinate[1] = textInfo.polygons[1].y;
            yCoordinate[2] = textInfo.polygons[2].y;
            yCoordinate[3] = textInfo.polygons[3].y;
            float mixX = MaxMinUtils.min(xCoordinate);
            float mixY = MaxMinUtils.min(yCoordinate);
            float maxX = MaxMinUtils.max(xCoordinate);
            float maxY = MaxMinUtils.max(yCoordinate);

            // A saved string always wins. Otherwise the filtered autoStr is used, unless
            // Time2StringUtils.format returns non-null. That result replaces it and is written back
            // into textInfo.autoStr.
            if (textInfo.saveStr != null) {
                autoStr = textInfo.saveStr;
            } else {
                autoStr = PuzzleTextUtils.formatText(textInfo.autoStr);
                //随机字符串第二种方式
                String str = Time2StringUtils.format(textInfo.saveTextAlign);
                if (str != null) {
                    autoStr = str;
                    textInfo.autoStr = autoStr;
                }
            }
            // A text equal to any hint string counts as placeholder content and is not drawn. This
            // also applies to saved text.
            boolean changeChenged = false;
            for (int j = 0; j < hintTexts.size(); j++) {
                if (autoStr.equals(hintTexts.get(j))) {
                    autoStr = "";
                    changeChenged = true;
                    break;
                }
            }
            //如果是默认的，就不画
            if (changeChenged) {
                continue;
            }
            /*可显示的行数*/
            int photoSize1 = 0;
            Log.e(logTag, "drawText: autoStr = " + autoStr);
            Log.e(logTag, "drawText: FontColor = " + fontColor);
            Utils.isLetter(autoStr);

            // The starting paint size comes from createTextPaint: DefaultSize scaled by canvas
            // height over mix-rect height, then halved.
            Paint fontPaint = createTextPaint(this.context, textInfo, skHeight, mixInfo.getmRect().height(), autoStr);
            // The box in pixels: mixX 0.1 and maxX 0.9 on a 1000-wide canvas give an AreaW of 800.
            float AreaW = skWidth * maxX - skWidth * mixX; // 区域宽
            /*去掉顶部空差*/
            float photoSize2 = -fontPaint.ascent();
            Paint.FontMetrics fm = fontPaint.getFontMetrics();
            float fontHeight = fm.bottom - fm.top;
            float AreaH = skHeight * maxY - skHeight * mixY;

            float textlineSpace;
            // Extra line spacing of 0.2 times the line height is used only when lineSpace is
            // non-zero and the font is none of the four named fonts.
            if (textInfo.lineSpace != 0) {
                if (font.indexOf("ZpixEX2_EX.ttf") == -1 && font.indexOf("Default") == -1 &&
                        font.indexOf("zzgfjyrstybcgt.otf") == -1
                        && !font.contains("BNHRDFAN.TTF")) {
                    // 行距
                    textlineSpace = (float) (fontHeight * 0.2);
                } else {
                    textlineSpace = 0;
                }
            } else {
                textlineSpace = 0;
            }

            // Line capacity is the number of whole lines that fit. If none fit, it is rounded
            // half-up instead, so AreaH 30 with a 50 line gives 0.6, which becomes 1, while 20
            // gives 0.4, which stays 0.
            photoSize1 = (int) (AreaH / (textlineSpace + fontHeight));
            if (photoSize1 < 1) {
                photoSize1 = new BigDecimal("" + (AreaH / (textlineSpace + fontHeight))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }

            // The largest text size in canvas pixels: MaxFontSize 60 with LayoutHeight 1334 on a
            // 2668-high canvas gives 120. The paint uses half of each such size.
            float drawTextSize = (float) MaxFontSize / zoom * skHeight;
            float drawTextHeight = photoSize2;//原本第一行的坐标值;
            // This zero is kept only when the auto-fit below is skipped. With a capacity of 0, the
            // draw loop draws no lines.
            if (fontHeight > AreaH && fontPaint.getTextSize() > drawTextSize * 0.5) {
                photoSize1 = 0;
            }


            // One third of the gap between the largest and smallest size. With max 120 and min 60
            // it is 20.
            float redu = (drawTextSize - (float) MinFontSize / zoom * skHeight) / 3f;
            // Auto-fit runs when the size was not set by hand. It tries half of drawTextSize and
            // then two smaller sizes, 60, 50 and 40 in the example. After a third failure it sets
            // 30, half the minimum, without testing it.
            if (!textInfo.isSizeChenged) {
                fontPaint.setTextSize(drawTextSize * 0.5f);
                for (int j = 0; j < 3; j++) {


                    Paint.FontMetrics fm1 = fontPaint.getFontMetrics();
                    fontHeight = fm1.bottom - fm1.top;
                    photoSize1 = (int) (AreaH / (textlineSpace + fontHeight));
                    if (photoSize1 < 1) {
                        photoSize1 = new BigDecimal("" + (AreaH / (textlineSpace + fontHeight))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    }
                    /*按当前字号计算需要的行数*/
                    float currentWidth = 0;
                    int charIndex = -1;
                    int currentraw = 1;
                    int stringLength = autoStr.length();
                    float[] widths = new float[stringLength];
                    fontPaint.getTextWidths(autoStr, widths);
                    // Counts wrapped lines by the same rules as the layout pass below, but without
                    // its quarter-character allowance. gentSpace holds the index of the last space
                    // in the current line, and -1 means none yet.
                    int gentSpace = -1;
                    for (int k = 0; k < stringLength; k++) {
                        charIndex++;
                        char charSource = autoStr.charAt(k);
                        currentWidth += (float) Math.ceil(widths[k]);
                        if (currentWidth > AreaW) {
                            // A newline or carriage return that overflows still starts a new line,
                            // with zero width.
                            if (charSource == '\n' || charSource == '\r') {
                                currentraw++;
                                currentWidth = 0;
                                charIndex = 0;
                            } else {
                                //将超出的字符和后面的字符拼起来，如果是数字，或者字母就不换行，从空格或者标点符号开始换行，如果是其他的比如汉字则直接换行；
                                String s = String.valueOf(charSource);
                                // A letter or digit that overflows right after another letter, on
                                // a line that already has a space, wraps the whole word back to
                                // that space. Any other overflow breaks before the current
                                // character.
                                if (Utils.isLetter(s)) {
                                    // 是数字或者英文
                                    // 判断【前一个字符】是【数字或英文】
                                    char cLast = autoStr.charAt(k - 1);
                                    if (Utils.isLetter(
                                            String.valueOf(cLast).toString())
                                            && gentSpace != -1) {
                                        currentraw++;
                                        // diff is the string index of the last space. Width is
                                        // recounted from there through k, so the carried word and
                                        // its space start the new line.
                                        int diff = k - (charIndex - gentSpace);
                                        currentWidth = 0;
                                        for (int y = diff; y <= k; y++) {
                                            currentWidth += widths[y];
                                        }
                                        charIndex = 0;
                                        gentSpace = -1;
                                    } else {
                                        // 【前一个字符】是【非数字或英文，空格或字符】
                                        currentraw++;
                                        currentWidth = widths[k];
                                        charIndex = 0;
                                    }
                                } else {
                                    // 其他字符
                                    currentraw++;
                                    currentWidth = widths[k];
                                    charIndex = 0;
                                }
                            }

                        } else {
                            //判断是否手动换行
                            if (charSource == '\n' || charSource == '\r') {
                                currentraw++;
                                currentWidth = 0;
                                charIndex = 0;
                            } else {
                                if (charSource == ' ') {
                                    gentSpace = charIndex;
                                }
                            }
                        }
                    }
                    // Stops shrinking as soon as the counted lines fit the capacity at the current
                    // size. The capacity is recomputed after each shrink, for the next pass.
                    if (currentraw <= photoSize1) {
                        break;
                    } else if (currentraw > photoSize1) {
                        fontPaint.setTextSize((drawTextSize - redu * (j + 1)) * 0.5f);
                        Paint.FontMetrics fm2 = fontPaint.getFontMetrics();
                        fontHeight = fm2.bottom - fm2.top;
                        photoSize1 = (int) (AreaH / (textlineSpace + fontHeight));
                        if (photoSize1 < 1) {
                            photoSize1 = new BigDecimal("" + (AreaH / (textlineSpace + fontHeight))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        }
                    }
                }
            }

            // The first baseline is taken from the final paint size, after any shrinking.
            drawTextHeight = -fontPaint.ascent();


            // Builds the real lines into result. Each line is a StringBuilder, and line breaks are
            // not stored.
            StringBuilder sb = new StringBuilder();
            ArrayList<StringBuilder> result = new ArrayList<>();
            float cuw = 0;
            int count = autoStr.length();
            float[] widths = new float[count];
            fontPaint.getTextWidths(autoStr, widths);
            int gentSpace = -1;
            int line = 1;
            for (int k = 0; k < count; k++) {
                char charSource = autoStr.charAt(k);
                cuw += (float) Math.ceil(widths[k]);
                // 允许超出四分之一个字宽
                if (cuw > (float) (Math.ceil(widths[k]) / 4.0) + AreaW) {
                    // A newline at the overflow point ends the line, and the newline itself is
                    // dropped.
                    if (charSource == '\n' || charSource == '\r') {
                        line++;
                        result.add(sb);
                        sb = new StringBuilder();
                        cuw = 0;
                    } else {
                        //将超出的字符和后面的字符拼起来，如果是数字，或者字母就不换行，从空格或者标点符号开始换行，如果是其他的比如汉字则直接换行；
                        String s = String.valueOf(charSource);
                        if (Utils.isLetter(s)) {
                            // 是数字或者英文
                            // 判断【前一个字符】是【数字或英文】
                            String s1 = sb.toString();
                            // Needs a non-empty current line. Its last character decides whether a
                            // word can be carried over.
                            String s2 = s1.substring(s1.length() - 1,
                                    s1.length());
                            if (Utils.isLetter(s2)
                                    && gentSpace != -1) {
                                line++;
                                // Moves the trailing word, with its leading space, onto the new
                                // line, followed by the current character. "hello wor" plus an
                                // overflowing 'l' with gentSpace 5 gives the line "hello" and
                                // starts " worl".
                                int diff = k - (s1.length() - gentSpace);
                                cuw = 0;
                                for (int y = diff; y <= k; y++) {
                                    cuw += widths[y];
                                }
                                String string = s1.substring(gentSpace,
                                        s1.length());
                                sb.replace(gentSpace, sb.length(), "");
                                result.add(sb);
                                sb = new StringBuilder();
                                sb.append(string).append(charSource);

                                gentSpace = -1;
                            } else {
                                // 【前一个字符】是【非数字或英文，空格或字符】
                                line++;
                                result.add(sb);
                                sb = new StringBuilder();
                                sb.append(charSource);
                                cuw = widths[k];
                            }
                        } else {
                            // 其他字符
                            line++;
                            result.add(sb);
                            sb = new StringBuilder();
                            sb.append(charSource);
                            cuw = widths[k];
                        }
                    }

                } else {
                    if (charSource == '\n' || charSource == '\r') {
                        line++;
                        result.add(sb);
                        sb = new StringBuilder();
                        cuw = 0;
                    } else {
                        sb.append(charSource);
                        if (charSource == ' ') {
                            // Records where the latest space sits in the current line, for word
                            // carry-over.
                            gentSpace = sb.length() - 1;
                        }
                    }
                }
            }
            // StringBuilder has no equals override, so contains compares identity. The last
            // builder is always new, so it is always added, even when empty.
            if (!result.contains(sb)) {
                result.add(sb);
            }

            float dstXstart = 0;

            // 处理排列和多行问题

            float Xstart = skWidth * mixX;
            float Xend = skWidth * maxX;
            float Ystart = skHeight * mixY;

            for (int k = 0; k < result.size(); k++) {
                // With any capacity other than 1, only the first photoSize1 lines are drawn, and
                // the rest are dropped. Line k's baseline is Ystart + ascent + k * (fontHeight +
                // textlineSpace).
                if (photoSize1 != 1) {
                    if (k < photoSize1) {
                        String s = result.get(k).toString();
                        int count1 = s.length();
                        float[] widths1 = new float[count1];
                        fontPaint.getTextWidths(s, widths1);
                        /*长度*/
                        int showWidth = 0;
                        for (int j = 0; j < count1; j++) {
                            showWidth += (int) (Math.ceil(widths1[j]));
                        }
                        // Alignment comes from fontAlign. Centre puts a 300-wide line in an 800
                        // box at 250. Any other value keeps the previous line's dstXstart.
                        if (alignment.equals("Left")) {
                            dstXstart = 0;
                        } else if (alignment.equals("Center")) {
                            dstXstart = (Xend - Xstart) / (float) 2.0 - showWidth / (float) 2.0;
                        } else if (alignment.equals("Right")) {
                            dstXstart = Xend - Xstart - showWidth;
                        }

                        canvas.drawText(s, dstXstart + Xstart, drawTextHeight + Ystart + k * fontHeight + k * textlineSpace, fontPaint);
                    }
                } else {
                    // With a capacity of exactly 1, only the first line is drawn, and the loop
                    // ends.
                    String s = result.get(0).toString();
                    int count1 = s.length();
                    float[] widths1 = new float[count1];
                    fontPaint.getTextWidths(s, widths1);
                    int showWidth = 0;
                    for (int h = 0; h < count1; h++) {
                        showWidth += (int) (Math.ceil(widths1[h]));
                    }
                    if (alignment.equals("Left")) {
                        dstXstart = 0;
                    } else if (alignment.equals("Center")) {
                        dstXstart = (Xend - Xstart) / (float) 2.0 - showWidth / (float) 2.0;
                    } else if (alignment.equals("Right")) {
                        dstXstart = Xend - Xstart - showWidth;
                    }
                    canvas.drawText(s, dstXstart + Xstart, drawTextHeight + Ystart, fontPaint);
                    break;

                }
            }
        }
    }

    /**
     * A solid fill of the given colour at the texture's size, used as the blend base. Returns null
     * when allocation fails.
     */
    private XqBitmap createColorBitmap(int color, int wenliWidth, int wenliHeight) {
        XqBitmap tag = XqBitmapManager.createBitmap(logTag, wenliWidth, wenliHeight, Bitmap.Config.ARGB_8888);
        if (tag != null && tag.bitmap != null) {
            Canvas canvas = new Canvas(tag.bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(color);
        } else {
            return null;
        }
        return tag;
    }

    /**
     * Draws user-added texts at positions in rect space, scaled to the canvas. Shape j is paired
     * with text j, so the text list must be at least as long as the shape list. Lines wrap near
     * nine tenths of the canvas width, and each line is centred and rotated by its shape's degree.
     */
    public void drawAddedTexts(MixInfo oriInfo, Rect rect, int skWidth, int skHeight, Canvas canvas) throws Exception {
        Paint paint;
        // rect must be non-null. The scales are computed before the null checks, so a null rect
        // throws, and renderMix returns null.
        float scaleX = skWidth / (float) rect.width();
        float scaleY = skHeight / (float) rect.height();
        if (oriInfo.getmDrawAddShapeInfo() == null || oriInfo.getmDrawAddTextInfo() == null) {
            return;
        }

        int size = oriInfo.getmDrawAddShapeInfo().size();
        for (int j = 0; j < size; j++) {
            MixShapeEx mixShapeEx = oriInfo.getmDrawAddShapeInfo().get(j);
            paint = createFontPaint(this.context, oriInfo.getmDrawAddTextInfo().get(j), scaleX);
            /*计算每一行文字的长度，超过了自动换行*/
            Paint.FontMetrics fm = paint.getFontMetrics();
            float fontHeight = fm.bottom - fm.top;
            StringBuilder sb = new StringBuilder();
            ArrayList<StringBuilder> result = new ArrayList<>();
            // The first baseline within the text block: line height minus descent.
            float v = (fontHeight - paint.descent());
            float cuw = 0;
            int count = oriInfo.getmDrawAddTextInfo().get(j).saveStr.length();
            float[] widths = new float[count];
            paint.getTextWidths(oriInfo.getmDrawAddTextInfo().get(j).saveStr, widths);
            for (int k = 0; k < count; k++) {
                char charSource = oriInfo.getmDrawAddTextInfo().get(j).saveStr.charAt(k);
                cuw += widths[k];
                // Width is added before the test, so the character that crosses nine tenths of the
                // canvas width minus 1 starts the next line. Only '\n' is a break; '\r' is kept as
                // a character.
                if (cuw < skWidth * 9 / 10.0F - 1) {
                    if (charSource == '\n') {
                        result.add(sb);
                        sb = new StringBuilder();
                        cuw = 0;
                    } else {
                        sb.append(charSource);
                    }
                } else {
                    if (charSource == '\n') {
                        result.add(sb);
                        sb = new StringBuilder();
                        cuw = 0;
                    } else {
                        result.add(sb);
                        sb = new StringBuilder();
                        sb.append(charSource);
                        cuw = widths[k];
                    }
                }
            }
            if (!result.contains(sb)) {
                result.add(sb);
            }
            float dstXstart = mixShapeEx.m_x * scaleX;
            float dstYstart = mixShapeEx.m_y * scaleY - oriInfo.getLastHeight() * scaleY;  //去掉顶部的一半空差
            for (int i = 0; i < result.size(); i++) {
                String s = result.get(i).toString();
                int count1 = s.length();
                float[] widths1 = new float[count1];
                paint.getTextWidths(s, widths1);
                float textWidth = 0;
                for (int g = 0; g < count1; g++) {
                    textWidth += widths1[g];
                }
                // Each line is centred on x = 45% of the mix-rect width, scaled to the canvas,
                // with integer division first. A 1000-wide rect gives 450 * scaleX minus half the
                // line width.
                float textX = oriInfo.getmRect().width() * 9 / 10 / (float) 2.0 * scaleX - textWidth / (float) 2.0;
                // The shape's box size and centre are written back on every line, with the same
                // values each time. The box spans nine tenths of the canvas width and all lines in
                // height.
                mixShapeEx.m_w = skWidth * 9 / 10;
                mixShapeEx.m_h = result.size() * fontHeight;
                mixShapeEx.m_centerX = mixShapeEx.m_w / 2f;
                mixShapeEx.m_centerY = mixShapeEx.m_h / 2f;
                canvas.save();
                // Each line rotates about the block's centre, offset by the shape's start.
                // save/restore around each line stops the rotations from adding up.
                canvas.rotate(mixShapeEx.m_degree, mixShapeEx.m_centerX + dstXstart, mixShapeEx.m_centerY + dstYstart);
                canvas.drawText(s, textX + dstXstart, v + dstYstart + i * fontHeight, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Paint for added texts: DefaultSize times the given scale, the stored colour, and a cached
     * typeface.
     */
    public Paint createFontPaint(Context
                                         context, MixTextInfo m_data, float scale) {

        Paint tmpPaint = null;
        String font = m_data.Font.trim();
        boolean downFont = m_data.downFont;
        String fontColor = m_data.FontColor;
        float size = m_data.DefaultSize;

        int color = 0;


        tmpPaint = new Paint();
        // The stored colour is hex without alpha, added to opaque black: "ff0000" gives
        // 0xffff0000, opaque red. A null or non-hex string makes parseLong throw
        // NumberFormatException.
        color = (int) (Long.parseLong("ff000000", 16) + Long.parseLong(fontColor, 16));
        Paint.FontMetrics fm = tmpPaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        float fontW = size * scale;

        tmpPaint.setColor(color);
        tmpPaint.setTextSize(fontW);
        Typeface typeface = Typeface.DEFAULT;
        // containsKey is checked rather than the value, so a typeface stored as null is reused as
        // null and not loaded again.
        if (this.typefaceCache.containsKey(font)) {
            typeface = this.typefaceCache.get(font);
        } else {
            typeface = CreateTextUtils.loadTypeface(context, font, downFont);
            this.typefaceCache.put(font, typeface);
        }
        tmpPaint.setTypeface(typeface);
        tmpPaint.setAntiAlias(true);
        return tmpPaint;
    }

    /**
     * Paint for template texts. Size is DefaultSize scaled by skHeight / evenHeight: 40 with 1000
     * and 2000 gives 80, and the paint gets half, 40. A DefaultSize of -1 scales exactly to maxi,
     * so MaxFontSize / LayoutHeight * skHeight is used instead.
     */
    public Paint createTextPaint(Context context, MixTextInfo info, float skHeight, float evenHeight, String text) {
        String font = info.Font.trim();
        int maxFontSize = info.MaxFontSize;
        int minFontSize = info.MinFontSize;
        String fontColor = info.FontColor;
        Log.e(logTag, "getFontPaint 画完文字咯  === fontColor " + fontColor);
        int zoom = info.LayoutHeight;
        String alignment = info.alignment;
        boolean downFont = info.downFont;
        float maxi = -1.0f / evenHeight * skHeight;
        float defaultSize = info.DefaultSize;
        float defaultSize2 = defaultSize / evenHeight * skHeight;
        /*默认字号为 -1 时按最大字号计算*/
        float size = defaultSize2 != maxi ? defaultSize2 : maxFontSize / (float) zoom * skHeight;
        Paint tmpPaint = null;
        int color = 0;
        tmpPaint = new Paint();
        tmpPaint.reset();
        // A missing or empty colour gives -1, which is opaque white. Other values are parsed as in
        // createFontPaint.
        if (fontColor == null || fontColor.isEmpty()) {
            color = -1;
        } else {
            color = (int) (Long.parseLong("ff000000", 16) + Long.parseLong(fontColor, 16));
        }

        Paint.FontMetrics fm = tmpPaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        tmpPaint.setColor(color);
        tmpPaint.setTextSize(size * 0.5f);
        Typeface typeface = Typeface.DEFAULT;
        if (this.typefaceCache.containsKey(font)) {
            typeface = this.typefaceCache.get(font);
        } else {
            typeface = CreateTextUtils.loadTypeface(context, font, downFont);
            this.typefaceCache.put(font, typeface);
        }
        tmpPaint.setTypeface(typeface);
        tmpPaint.setAntiAlias(true);

        return tmpPaint;
    }

}
