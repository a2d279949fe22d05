/*
 * Lays out and draws a column of cards inside a polygon region of a puzzle page. Each row shows an
 * asset icon tinted to the card color, with the card's value text wrapped in the space beside it.
 * The expected order is setCardData and setViewRect, then layout (clip rect, sizes scaled from the
 * standard page, values synced from CardResource), then loadIcons, then draw. wrapText steps the
 * shared textSize field down or up by 5 until the text fits a row. A tap that starts and ends
 * inside the clip rect sends copies of the cards to the click listener.
 */
package cn.garmevio.jane.pagepuzzle.info;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;
import cn.garmevio.jane.pagepuzzle.puzzleinterface.PuzzleViewClickListener;
import cn.garmevio.puzzle.PolygonCardData;
import cn.garmevio.puzzle.utils.ShapeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PuzzleCardInfo {

    /**
     * Screen-space bounding box of the card polygon, set by layout; draw does nothing and touches
     * are ignored until it exists.
     */
    private transient Rect clipRect;
    private transient Rect viewRect;
    private transient Paint textPaint;
    /**
     * One slot per card in cardInfos order; a slot stays null when its asset fails to load, and
     * draw skips it.
     */
    private transient XqBitmap[] iconBitmaps;

    private PuzzleViewClickListener clickListener;

    private List<CardInfo> cardInfos;

    private int horizontalPadding; //横向左右的padding
    private int verticalGap;//纵向每个item的gap
    /**
     * Current text size, shared by every card and every frame; wrapText lowers or raises it and
     * keeps the result, so the next card starts from the last size used.
     */
    private int textSize;
    private int maxTextSize;
    /**
     * maxTextSize equals the starting size set by layout; minTextSize is the floor at which
     * wrapText stops shrinking and truncates instead.
     */
    private int minTextSize;

    private int cardHeight;//每个item的高度
    private int iconSize;

    private PolygonCardData cardData;
    private int color;
    /**
     * True when the last setColor changed the color, and true from the start so the first
     * loadIcons tints; layout assigns color directly and leaves this flag as it is.
     */
    private boolean colorDirty = true;

    public void setCardData(PolygonCardData cardData) {
        this.cardData = cardData;
    }

    public void setViewRect(Rect viewRect) {
        this.viewRect = viewRect;
    }

    public void setClickListener(PuzzleViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setColor(int color) {
        if (this.color == color) {
            colorDirty = false;
        } else {
            colorDirty = true;
        }
        this.color = color;
    }

    public void setCardInfos(List<CardInfo> cardInfos) {
        this.cardInfos = cardInfos;
    }

    public List<CardInfo> getCardInfos() {
        return cardInfos;
    }

    public void layout() {
        if (cardData != null && viewRect != null) {
            // The polygon's points are scaled to the view size and reduced to their bounding rect.
            clipRect = ShapeUtils.pointsToRect(ShapeUtils.scalePointsToScreen(cardData.card_point, viewRect.width(), viewRect.height()));
            // An existing card list is kept; only a null or empty one is replaced, by a copy of
            // the data's auto option keys or by an empty list.
            if (cardInfos == null || cardInfos.size() == 0) {
                if (cardData.getAutoOptionKey() != null) {
                    this.cardInfos = new ArrayList<>();
                    this.cardInfos.addAll(cardData.getAutoOptionKey());
                } else {
                    this.cardInfos = new ArrayList<>();
                }
            }
            color = cardData.getThumberColor();
            // Sizes scale by view height over standard height, e.g. 1920 / 1280 = 1.5 gives
            // cardHeight 127, iconSize 120, textSize and maxTextSize 75, and minTextSize 18.
            float wbi = (float) viewRect.height() / cardData.getStandHeight();
            cardHeight = (int) (85f * wbi);
            iconSize = (int) (80f * wbi);
            textSize = (int) ((float) viewRect.height() / cardData.getStandHeight() * 50);
            maxTextSize = (int) ((float) viewRect.height() / cardData.getStandHeight() * 50);
            // Padding scales by the width ratio instead: 40 units of the standard width.
            horizontalPadding = (int) (40f * ((float) viewRect.width() / cardData.getStandWidth()));
            minTextSize = (int) (12f * wbi);
            // Free height after maxCount cards, split into one gap per card; e.g. clip height 600,
            // cardHeight 127 and 4 cards give (600 - 508) / 4 = 23. A negative result clamps to 0
            // so rows are never pulled upward.
            verticalGap = (int) (((float) clipRect.height() - cardHeight * cardData.getCard_maxCount()) / cardData.getCard_maxCount());
            if (verticalGap < 0) {
                verticalGap = 0;
            }

            // The paint is created once and reused; its size is set here and set again before each
            // card in draw.
            if (textPaint == null) {
                textPaint = new Paint();
            }
            textPaint.setTextSize(textSize);
            textPaint.setColor(color);
        }
        // Runs even when layout had no data or view rect, so card values still refresh from
        // CardResource.
        syncSelection();
    }


    //同步卡片信息
    public void syncSelection() {
        // Each stored card takes the value of the current global card with the same non-empty key
        // and is marked selected; cards with no match keep their previous value and selection.
        // Every stored card is checked against every current card.
        List<CardInfo> currentCardInfos = CardResource.getCards();
        if (cardInfos != null && currentCardInfos != null) {
            for (CardInfo old : cardInfos) {
                for (CardInfo cur : currentCardInfos) {
                    if (old == null && cur == null) {
                        break;
                    }
                    String oldKey = old.getKey();
                    String curKey = cur.getKey();
                    if (!TextUtils.isEmpty(oldKey) && !TextUtils.isEmpty(curKey)) {
                        if (oldKey.equals(curKey)) {
                            old.setItemValue(cur.getItemValue());
                            old.setSel(true);
                        }
                    }
                }
            }
        }
    }

    public void loadIcons(Context context) {
        // Clears the previous icons first; the array is then rebuilt at the current card count.
        recycleIcons();

        if (cardInfos != null) {
            this.iconBitmaps = new XqBitmap[cardInfos.size()];

            for (int i = 0; i < cardInfos.size(); i++) {
                CardInfo info = cardInfos.get(i);
                String key = info.getKey();
                if (cardData != null) {
                    // Icons are asset files named from the data's thumb image type and the card
                    // key, e.g. resource/card_icon/<type>_<key>.png, decoded with iconSize passed
                    // to the decoder.
                    String path = "resource/card_icon/" + cardData.getThumbImageType() + "_" + key + ".png";
                    AssetManager am = context.getAssets();
                    XqBitmap bmp;
                    InputStream is;
                    try {
                        is = am.open(path);
                        bmp = XqBitmapManager.decodeStream("PuzzlesPage", is, iconSize);
                        if (is != null) {
                            is.close();
                        }
                        iconBitmaps[i] = bmp;
                    } catch (IOException e) {
                        // A missing asset leaves this slot null and the loop moves on to the next
                        // card.
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after every load, so freshly decoded icons take the current color whenever
        // colorDirty is set.
        tintIcons();
    }

    private void tintIcons() {
        if (colorDirty == true) {
            for (int i = 0; i < iconBitmaps.length; i++) {
                XqBitmap xb = iconBitmaps[i];
                if (xb != null && xb.getBitmap() != null && !xb.getBitmap().isRecycled()) {
                    // colorizeBitmap may hand back the same Bitmap; only a distinct result
                    // replaces the slot, after the original wrapper is released, and the new
                    // wrapper is marked retained.
                    Bitmap dst = MakeMixAndEffect.colorizeBitmap(xb.getBitmap(), color);
                    if (dst != null && !dst.isRecycled() && !dst.equals(xb.getBitmap())) {
                        XqBitmapManager.release(xb);
                        XqBitmap bmp = XqBitmapManager.wrap("PuzzlesPage", dst);
                        if (bmp != null) {
                            bmp.setRetained(true);
                        }
                        iconBitmaps[i] = bmp;
                    }
                }
            }
        }
    }

    public void draw(Canvas c) {
        // Needs layout, loadIcons and the paint to have run; if any is missing nothing is drawn.
        if (clipRect == null ||
                this.cardInfos == null ||
                this.iconBitmaps == null ||
                textPaint == null) {
            return;
        }

        c.save();
        int maxIconWidth = 0;

        Matrix m = new Matrix();
        List<Float> startHeights = new ArrayList<>();
        // First pass draws the icons, records for each row the top offset that centers its icon,
        // and finds the widest scaled icon, which sets where all text starts.
        for (int i = 0; i < iconBitmaps.length; i++) {
            XqBitmap xb = iconBitmaps[i];
            startHeights.add(0f);
            if (xb != null) {
                if (xb.bitmap != null) {
                    if (!xb.bitmap.isRecycled()) {
                        m.reset();
                        // Icons scale uniformly to iconSize height. Row i's top is clipRect.top +
                        // verticalGap + i * (cardHeight + verticalGap); e.g. cardHeight 127 and a
                        // 120-high icon give an offset of (127 - 120) / 2 = 3, by integer
                        // division.
                        float scale = iconSize / (float) xb.getBitmap().getHeight();
                        int scaledHeight = (int) (xb.getBitmap().getHeight() * scale);
                        int scaledWidth = (int) (xb.getBitmap().getWidth() * scale);
                        if (maxIconWidth < scaledWidth) {
                            maxIconWidth = scaledWidth;
                        }

                        float startHeight = (cardHeight - scaledHeight) / 2;
                        startHeights.set(i, startHeight);

                        m.setScale(scale, scale);
                        m.postTranslate(clipRect.left, clipRect.top + verticalGap + startHeight + i * (cardHeight + verticalGap));
                        c.drawBitmap(xb.bitmap, m, null);
                    }
                }
            }
        }

        // Text gets the clip width left after the padding and the widest icon, and one row of
        // height per card.
        int maxWidth = clipRect.width() - (horizontalPadding + maxIconWidth);
        int maxHeight = cardHeight;
        for (int i = 0; i < cardInfos.size(); i++) {
            // Reset before each card because wrapText may have changed textSize and wrapTextAt may
            // have left the paint at a trial size.
            textPaint.setTextSize(textSize);
            LinkedList<String> textList = wrapText(cardInfos.get(i), maxWidth, maxHeight);
            float startHeight = 0;
            if (i < startHeights.size()) {
                startHeight = startHeights.get(i);
            }
            if (textList != null && textList.size() > 0) {
                //计算文字的起始位置
                float startWidth = clipRect.left + maxIconWidth + horizontalPadding;

                //绘制每行的文字
                for (int j = 0; j < textList.size(); j++) {
                    String text = textList.get(j);
                    // Baseline of line j in card i: row offset plus (j + 1) line heights plus j
                    // descents, so lines are spaced by a line height plus one extra descent. The
                    // centering offset applies only to the first line, since it is cleared right
                    // after.
                    float startTop = clipRect.top + verticalGap * (i + 1) + (textPaint.descent() - textPaint.ascent()) * (j + 1) + textPaint.descent() * j + cardHeight * i + startHeight;
                    startHeight = 0;
                    c.drawText(text, startWidth, startTop, textPaint);
                }
            }
        }
        c.restore();
    }

    /**
     * Breaks the value into lines one character at a time to fit maxWidth by maxHeight. Whenever a
     * line closes and lines times line height exceeds maxHeight, the size drops by 5 (not below
     * minTextSize) and the whole value is wrapped again; at minTextSize the overflowing line is
     * dropped and the rest is returned. A null value returns null.
     */
    public LinkedList<String> wrapText(CardInfo cardInfo, int maxWidth, int maxHeight) {
        if (cardInfo.getItemValue() == null) return null;
        LinkedList<String> list = new LinkedList<>();
        // Line height at the current paint size; the fit test compares it times the line count
        // with maxHeight.
        float per = textPaint.descent() - textPaint.ascent();
        String text = cardInfo.getItemValue();
        String line = "";
        float lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            float cw = textPaint.measureText(c);
            if (!c.equals("\n")) {
                //需要换行啦
                if ((lineWidth + cw) > maxWidth) {
                    // Adding this character would pass maxWidth, so the current line closes and
                    // the character starts the next one.
                    list.add(line);
                    int size = list.size();
                    if ((size != 0) && ((int) (size * per)) > maxHeight) {
                        if (textSize == minTextSize) {
                            list.removeLast();
                            return list;
                        }
                        // Shrink trace with textSize 75 and minTextSize 18: 75, 70, … 20, then 15
                        // clamps to 18; another overflow at 18 truncates instead of recursing.
                        textSize = textSize - 5;
                        if (textSize < minTextSize) {
                            textSize = minTextSize;
                        }
                        textPaint.setTextSize(textSize);
                        Log.d("drawText", "1");
                        return wrapText(cardInfo, maxWidth, maxHeight);
                    }
                    //当前文字放到新的一行
                    lineWidth = cw;
                    line = c;
                } else {
                    lineWidth += cw;
                    line += c;
                }
                //文字结束
                if (i == (text.length() - 1)) {
                    // The last character closes the final line, with the same height check.
                    list.add(line);
                    int size = list.size();
                    if ((size != 0) && ((int) (size * per)) > maxHeight) {
                        if (textSize == minTextSize) {
                            list.removeLast();
                            return list;
                        }
                        textSize = textSize - 5;
                        if (textSize < minTextSize) {
                            textSize = minTextSize;
                        }
                        textPaint.setTextSize(textSize);

                        Log.d("drawText", "2");
                        return wrapText(cardInfo, maxWidth, maxHeight);
                    }
                    lineWidth = 0;
                    line = "";
                }
            } else {
                // A newline closes the current line, which may be empty, and is not itself kept; a
                // trailing newline adds no extra empty line.
                list.add(line);
                int size = list.size();
                if ((size != 0) && ((int) (size * per)) > maxHeight) {
                    if (textSize == minTextSize) {
                        list.removeLast();
                        return list;
                    }
                    textSize = textSize - 5;
                    if (textSize < minTextSize) {
                        textSize = minTextSize;
                    }
                    textPaint.setTextSize(textSize);
                    Log.d("drawText", "3");
                    return wrapText(cardInfo, maxWidth, maxHeight);
                }
                lineWidth = 0;
                line = "";
            }
        }
        //每个文字都处理完了
        if (maxHeight > (int) (list.size() * per)) {
            // When the text fits with room left and is below maxTextSize, a trial wrap at textSize
            // + 5 tests the larger size; if it fits, the size grows (capped at maxTextSize) and
            // wrapping restarts. An empty value fits at any size, so it grows to maxTextSize.
            if (textSize != maxTextSize) {
                List<String> lists = wrapTextAt(textSize + 5, cardInfo.getItemValue(), maxWidth);
                // wrapTextAt has already set the paint to the trial size, so this height and the
                // widths below are measured at textSize + 5.
                int newHeight = (int) ((textPaint.descent() - textPaint.ascent()) * lists.size());
                float maxLineWidth = 0;
                for (int i = 0; i < lists.size(); i++) {
                    if (maxLineWidth < textPaint.measureText(lists.get(i))) {
                        maxLineWidth = textPaint.measureText(lists.get(i));
                    }
                }
                if (maxHeight > newHeight && maxWidth > maxLineWidth) {
                    textSize = textSize + 5;
                    if (textSize > maxTextSize) {
                        textSize = maxTextSize;
                    }
                    textPaint.setTextSize(textSize);
                    return wrapText(cardInfo, maxWidth, maxHeight);
                } else {
                    // The trial failed, so the paint goes back to the size the returned lines were
                    // wrapped at.
                    textPaint.setTextSize(textSize);
                }
            }
        }
        return list;
    }

    /**
     * Same line breaking as wrapText but at a given size, with no height limit and no resizing; it
     * leaves textPaint at that size for the caller to measure with.
     */
    private LinkedList<String> wrapTextAt(int textSize, String text, int maxWidth) {
        if (text == null) return null;
        textPaint.setTextSize(textSize);
        LinkedList<String> list = new LinkedList<>();
        String line = "";
        float lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            float cw = textPaint.measureText(c);
            if (!c.equals("\n")) {
                //需要换行啦
                if ((lineWidth + cw) > maxWidth) {
                    list.add(line);
                    lineWidth = cw;
                    line = c;
                } else {
                    lineWidth += cw;
                    line += c;
                }

                if (i == (text.length() - 1)) {
                    list.add(line);
                    lineWidth = 0;
                    line = "";
                }
            } else {
                list.add(line);
                lineWidth = 0;
                line = "";
            }
        }
        return list;
    }


    public void recycleIcons() {
        // Only clears the slots' references; the array keeps its length until loadIcons replaces
        // it.
        if (iconBitmaps != null) {
            for (int i = 0; i < iconBitmaps.length; i++) {
                iconBitmaps[i] = null;
            }
        }
    }

    /**
     * Set by a DOWN inside clipRect and cleared by an UP inside it; each DOWN resets it first.
     */
    private boolean pressed = false;

    /**
     * Consumes only a DOWN inside the clip rect and a matching UP inside it; bounds are strict, so
     * a touch exactly on an edge does not count.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            pressed = false;
            if (this.clipRect != null) {
                if (x > clipRect.left && x < clipRect.right &&
                        y > clipRect.top && y < clipRect.bottom) {
                    pressed = true;
                    consumed = true;
                }
            }
        } else if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_POINTER_UP ||
                action == 262 /*MotionEvent.ACTION_POINTER_2_UP*/) {
            if (pressed && this.clipRect != null) {
                if (x > clipRect.left && x < clipRect.right &&
                        y > clipRect.top && y < clipRect.bottom) {
                    pressed = false;
                    if (this.clickListener != null) {
                        // The listener gets new CardInfo objects with name, value, key and
                        // selection copied, in one list keyed by the data's max card count under
                        // the CardChange tag, so its edits do not reach the cards drawn here.
                        HashMap map = new HashMap<>();
                        List<CardInfo> list = new ArrayList<>();
                        for (CardInfo info : this.cardInfos) {
                            CardInfo _new = new CardInfo();
                            _new.setItemName(info.getItemName());
                            _new.setItemValue(info.getItemValue());
                            _new.setKey(info.getKey());
                            _new.setSel(info.isSel());
                            list.add(_new);
                        }
                        map.put(cardData.getCard_maxCount(), list);
                        this.clickListener.onViewClick("CardChange", map);
                    }
                    consumed = true;
                }
            }
        }
        return consumed;
    }

    public PolygonCardData getCardData() {
        return cardData;
    }
}
