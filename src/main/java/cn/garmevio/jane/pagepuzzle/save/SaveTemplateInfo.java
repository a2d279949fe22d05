/*
 * Holds every layer of a saved puzzle template and replays it onto a new output rectangle.
 * applyRect gives each layer the target rect and re-initialises its layout. initBitmaps loads each
 * layer's bitmaps and rescales stored matrix translations by the ratio between a layer's stored
 * rect and the given rect. draw2 paints the layers onto a canvas in a fixed stacking order. The
 * three methods walk the same layers in nearly the same order and skip any layer whose field is
 * null; lastHeight, colorIndex and bgTexture are shared state that setters must fill before they
 * are used.
 */
package cn.garmevio.jane.pagepuzzle.save;

import cn.garmevio.puzzleMix.parseObject.MixLabel;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.pagepuzzle.info.PuzzleAddTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleCardInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleFgInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleMaskInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleTextInfo;
import cn.garmevio.jane.pagepuzzle.info.SignatureInfo;
import cn.garmevio.puzzle.info.PolygonHeaderInfo;
import cn.garmevio.puzzle.info.PolygonQRCodeInfo;
import cn.garmevio.puzzle.info.PolygonVarFgInfo;
import cn.garmevio.puzzle.info.PolygonWaterInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;

import java.util.ArrayList;
import java.util.List;

public class SaveTemplateInfo {

    private Rect rect;

    /**
     * Background colour index passed to the mask layer in initBitmaps; it stays -1 until
     * setBackground supplies one.
     */
    private int colorIndex = -1;
    /**
     * Marked transient, so Gson serialisation skips it; after the object is read back it must be
     * supplied again through setBackground.
     */
    private transient XqBitmap bgTexture;
    private String savePath;

    private ArrayList<MixLabel> labels;
    private Rect labelRect;

    /**
     * Vertical offset handed to the mask layer when it loads, and to the added texts, the
     * signature and the labels when they draw.
     */
    private int lastHeight;

    private List<PuzzleAddTextInfo> addTextInfos;

    private SignatureInfo signatureInfo;

    private float scale;

    private SavePolygonLayoutInfo layoutInfo;

    private PuzzleImgaeInfo[] imageInfos;

    private PuzzleFgInfo fgInfo;

    public PolygonHeaderInfo headerInfo;

    private PuzzleMaskInfo maskInfo;

    public PolygonVarFgInfo[] varFgInfos;

    private PuzzleTextInfo[] textInfos;

    public PolygonWaterInfo waterInfo;

    private PolygonQRCodeInfo qrCodeInfo;

    private PuzzleCardInfo cardInfo;

    /**
     * Transient like signatureRect; when set, it replaces the passed rect as the divisor of the
     * signature's scale factors in initBitmaps.
     */
    private transient Rect sourceRect;

    /**
     * Boundary given to the signature instead of the full rect when applyRect receives
     * resManagerId 16388.
     */
    private transient Rect signatureRect;


    /**
     * Every layer gets the same rect and has its layout rebuilt before anything is loaded or
     * drawn. Added texts and the signature are also deselected and flagged to reload, so their
     * content is rebuilt for the new bounds.
     */
    public void applyRect(Rect rect, int resManagerId, Context context) {
        this.rect = rect;

        if (fgInfo != null) {
            fgInfo.setRect(rect);
            fgInfo.init();
        }

        if (layoutInfo != null) {
            layoutInfo.setRect(rect);
            layoutInfo.init();
        }

        if (imageInfos != null) {
            for (int i = 0; i < imageInfos.length; i++) {
                PuzzleImgaeInfo imageInfo = imageInfos[i];
                imageInfo.setRect(rect);
                imageInfo.init();
            }
        }

        if (headerInfo != null) {
            headerInfo.setRect(rect);
            headerInfo.init();
        }

        if (maskInfo != null) {
            maskInfo.setRect(rect);
            maskInfo.init();
        }

        if (varFgInfos != null) {
            for (int i = 0; i < varFgInfos.length; i++) {
                PolygonVarFgInfo fgInfo = varFgInfos[i];
                fgInfo.setRect(rect);
                fgInfo.init();
            }
        }

        if (textInfos != null) {
            for (int i = 0; i < textInfos.length; i++) {
                PuzzleTextInfo inf = textInfos[i];
                inf.setRect(rect);
                // The font size is recomputed and a full reload is requested before init, so init
                // lays the text out at the size for the new rect.
                inf.reloadFontSize();
                inf.setReloadAll();
                inf.init();
            }
        }

        if (waterInfo != null) {
            waterInfo.setRect(rect);
            // Forces the watermark bitmap to be rebuilt for the new rect on the next load.
            waterInfo.setReloadWateMarkBmp(true);
            waterInfo.init();
        }

        if (qrCodeInfo != null) {
            qrCodeInfo.setRect(rect);
            qrCodeInfo.init();
        }

        if (cardInfo != null) {
            cardInfo.setViewRect(rect);
            cardInfo.layout();
        }

        if (addTextInfos != null && addTextInfos.size() != 0) {
            for (PuzzleAddTextInfo info : addTextInfos) {
                info.setBoundary(rect);
                info.setSelected(false);
                info.setNeedsLoad(true);
                info.updateLayout();
            }
        }

        if (signatureInfo != null) {
            signatureInfo.setBoundary(rect);
            // With resManagerId 16388, the rect boundary set just above is replaced by
            // signatureRect.
            if (resManagerId == 16388) {
                signatureInfo.setBoundary(signatureRect);
            }
            signatureInfo.setNeedsLoad(true);
            signatureInfo.setSelected(false);
            signatureInfo.updateLayout();
        }

        // The same id also returns before DrawLabelHelper.initDisplay, so label display is not set
        // up for this rect.
        if (resManagerId == 16388) {
            return;
        }

        DrawLabelHelper.getInstance().initDisplay(context.getResources(), rect);
    }

    /**
     * Loads each layer's bitmaps, and for images, added texts and the signature also turns the
     * saved matrix into one sized for the given rect. Each scale factor is the stored rect's size
     * divided by rect's size. Only the translation entries, indices 2 and 5 of the Android 3x3
     * matrix values, are multiplied by it; scale and rotation entries stay as saved.
     */
    public void initBitmaps(Context context, Rect rect) {
        if (layoutInfo != null) {
            layoutInfo.initBitmap(context);
        }

        if (imageInfos != null) {
            for (int i = 0; i < imageInfos.length; i++) {
                Matrix matrix = new Matrix();
                matrix.reset();

                float scaleX = 1;
                float scaleY = 1;
                if (imageInfos[i].getMatrixValues() != null) {
                    matrix.setValues(imageInfos[i].getMatrixValues());

                    Rect oldRect = imageInfos[i].getRect();
                    if (oldRect != null && rect != null) {
                        // Example: a stored rect 1080 wide and a rect 540 wide give scaleX 2, so a
                        // saved x translation of 100 becomes 200. This is float division, so a
                        // zero-width or zero-height rect gives an infinite or NaN factor instead
                        // of throwing.
                        scaleX = ((float) oldRect.width()) / rect.width();
                        scaleY = ((float) oldRect.height()) / rect.height();
                        float[] values = new float[9];
                        matrix.getValues(values);
                        values[2] = values[2] * scaleX;
                        values[5] = values[5] * scaleY;
                        matrix.setValues(values);
                    }
                }

                // Images with null matrix values, or with either rect missing, load with factors
                // of 1 and an identity matrix.
                imageInfos[i].initBitmap(context, new PointF(scaleX, scaleY));
                imageInfos[i].setMatrix(matrix);
            }
        }
        if (headerInfo != null) {
            headerInfo.initBitmap(context);
        }

        if (maskInfo != null) {
            // The mask's bitmap depends on the background colour, the texture and lastHeight, so
            // these setters must run before initBitmap.
            maskInfo.setColorIndex(colorIndex);
            maskInfo.setLastHeight(lastHeight);
            maskInfo.setBgTextureXqBitmap(bgTexture);
            maskInfo.initBitmap(context);
        }

        if (fgInfo != null) {
            fgInfo.initBitmap(context);
        }

        if (varFgInfos != null) {
            for (int i = 0; i < varFgInfos.length; i++) {
                varFgInfos[i].initBitmap(context);
            }
        }

        if (textInfos != null) {
            for (int i = 0; i < textInfos.length; i++) {
                textInfos[i].initBitmap(context);
            }
        }

        if (waterInfo != null) {
            waterInfo.initBitmap(context);
        }

        if (qrCodeInfo != null) {
            qrCodeInfo.initBitmap(context);
        }

        if (cardInfo != null) {
            cardInfo.loadIcons(context);
        }

        if (addTextInfos != null && addTextInfos.size() != 0) {
            for (int i = 0; i < addTextInfos.size(); i++) {
                Matrix matrix = new Matrix();
                matrix.reset();

                // When either rect is null, the text keeps its size and view rect and ends up with
                // the identity matrix created above, because that matrix is installed unchanged.
                Rect oldRect = addTextInfos.get(i).getRect();
                if (oldRect != null && rect != null) {
                    float scaleX = ((float) oldRect.width()) / rect.width();
                    float scaleY = ((float) oldRect.height()) / rect.height();
                    if (addTextInfos.get(i).getMatrixValues() != null) {
                        // Saved matrix values are restored into the text's live matrix; without
                        // them a fresh identity matrix is used.
                        addTextInfos.get(i).getMatrix().setValues(addTextInfos.get(i).getMatrixValues());
                    } else {
                        addTextInfos.get(i).setMatrix(new Matrix());
                    }
                    // Text size scales by the horizontal factor only, and the int cast truncates:
                    // size 25 with scaleX 1.5 becomes 37.
                    addTextInfos.get(i).setTextSize((int) (scaleX * addTextInfos.get(i).getTextSize()));

                    float[] values = new float[9];
                    addTextInfos.get(i).getMatrix().getValues(values);
                    values[2] *= scaleX;
                    values[5] *= scaleY;
                    matrix.setValues(values);

                    Rect viewRect = addTextInfos.get(i).getViewRect();

                    // The view rect is rescaled in place, each edge by its own axis factor, and
                    // truncated to int.
                    viewRect.set(
                            (int)(viewRect.left * scaleX),
                            (int)(viewRect.top * scaleY),
                            (int)(viewRect.right * scaleX),
                            (int)(viewRect.bottom * scaleY));
                }

                addTextInfos.get(i).initBitmap(context);
                // The rebuilt matrix is installed after initBitmap and replaces the one restored
                // above.
                addTextInfos.get(i).setMatrix(matrix);
            }
        }

        if (signatureInfo != null) {
            Matrix matrix = new Matrix();
            matrix.reset();

            float scaleX = 1;
            float scaleY = 1;

            Rect oldRect = signatureInfo.getBoundary();
            if (oldRect != null && rect != null) {
                scaleX = ((float) oldRect.width()) / rect.width();
                scaleY = ((float) oldRect.height()) / rect.height();

                // A source rect, when set, takes precedence over rect as the divisor, so the
                // signature scales relative to it.
                if (getSourceRect() != null) {
                    scaleX = ((float) oldRect.width()) / getSourceRect().width();
                    scaleY = ((float) oldRect.height()) / getSourceRect().height();
                }

                // Signature matrix values come from getExtraValues; without them a fresh identity
                // matrix is used, which gives zero translation.
                if (signatureInfo.getExtraValues() != null) {
                    signatureInfo.getBitmapMatrix().setValues(signatureInfo.getExtraValues());
                } else {
                    signatureInfo.setBitmapMatrix(new Matrix());
                }

                float[] values = new float[9];
                signatureInfo.getBitmapMatrix().getValues(values);
                values[2] *= scaleX;
                values[5] *= scaleY;
                matrix.setValues(values);
            }

            // The signature loads with the factors even when they stay 1, and then receives the
            // rebuilt or identity matrix.
            signatureInfo.loadSignature(context, new PointF(scaleX, scaleY));
            signatureInfo.setBitmapMatrix(matrix);
        }
    }

    /**
     * Paints back to front: layout, images, header, mask, foregrounds, template texts, watermark,
     * QR code, card, added texts, signature, labels. Later calls cover earlier ones, so reordering
     * them changes what ends up on top.
     */
    public void draw2(Canvas canvas, Paint paint) {
        if (layoutInfo != null) {
            layoutInfo.draw(canvas, paint);
        }
        if (imageInfos != null) {
            for (int i = 0; i < imageInfos.length; i++) {
                imageInfos[i].draw(canvas, paint);
            }
        }

        if (headerInfo != null) headerInfo.draw(canvas, paint);

        if (maskInfo != null) {
            maskInfo.draw(canvas, paint);
        }
        if (fgInfo != null) {
            fgInfo.draw(canvas, paint);
        }
        if (varFgInfos != null) {
            for (int i = 0; i < varFgInfos.length; i++) {
                varFgInfos[i].draw(canvas, paint);
            }
        }

        if (textInfos != null) {
            for (int i = 0; i < textInfos.length; i++) {
                textInfos[i].draw(canvas);
            }
        }

        // The watermark is left out whenever Configure reports automatic watermark removal.
        if (waterInfo != null && !Configure.isAutoRemoveWatermark()) {
            waterInfo.draw(canvas);
        }

        if (qrCodeInfo != null) {
            qrCodeInfo.draw(canvas);
        }

        if (cardInfo != null) cardInfo.draw(canvas);

        if (addTextInfos != null && addTextInfos.size() != 0) {
            for (int i = 0; i < addTextInfos.size(); i++) {
                addTextInfos.get(i).draw(canvas, lastHeight);
            }
        }

        if (signatureInfo != null) {
            signatureInfo.draw(canvas, null, lastHeight);
        }

        if (labels != null && labels.size() != 0) {
            DrawLabelHelper.getInstance().drawMixLabels(canvas, labels, lastHeight);
        }
    }

    public void release() {

    }



    /**
     * Copies all nine values out of matrix and returns one; index must be 0 to 8, or the array
     * access throws.
     */
    public float getMatrixValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }


    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public SavePolygonLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(SavePolygonLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public PuzzleImgaeInfo[] getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(PuzzleImgaeInfo[] imageInfos) {
        this.imageInfos = imageInfos;
    }

    public PuzzleFgInfo getFgInfo() {
        return fgInfo;
    }

    public void setFgInfo(PuzzleFgInfo fgInfo) {
        this.fgInfo = fgInfo;
    }

    public PolygonHeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    public void setHeaderInfo(PolygonHeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }

    public PuzzleMaskInfo getMaskInfo() {
        return maskInfo;
    }

    public void setMaskInfo(PuzzleMaskInfo mask) {
        this.maskInfo = mask;
    }

    public PolygonVarFgInfo[] getVarFgInfos() {
        return varFgInfos;
    }

    public void setVarFgInfos(PolygonVarFgInfo[] varFgInfos) {
        this.varFgInfos = varFgInfos;
    }

    public PuzzleTextInfo[] getTextInfos() {
        return textInfos;
    }

    public void setTextInfos(PuzzleTextInfo[] textInfos) {
        this.textInfos = textInfos;
    }

    public PolygonWaterInfo getWaterInfo() {
        return waterInfo;
    }

    public void setWaterInfo(PolygonWaterInfo waterInfo) {
        this.waterInfo = waterInfo;
    }

    public PolygonQRCodeInfo getQrCodeInfo() {
        return qrCodeInfo;
    }

    public void setQrCodeInfo(PolygonQRCodeInfo qrCodeInfo) {
        this.qrCodeInfo = qrCodeInfo;
    }

    public PuzzleCardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(PuzzleCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    /**
     * Stores the values that initBitmaps later passes to the mask; within this class savePath is
     * only stored here.
     */
    public void setBackground(int colorIndex, XqBitmap bgTexture, String savePath) {
        this.colorIndex = colorIndex;
        this.bgTexture = bgTexture;
        this.savePath = savePath;
    }

    public void setSignatureInfo(SignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    public void setAddTextInfos(List<PuzzleAddTextInfo> addTextInfos) {
        this.addTextInfos = addTextInfos;
    }

    public List<PuzzleAddTextInfo> getAddTextInfos() {
        return addTextInfos;
    }

    public SignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public List<MixLabel> getLabels() {
        return labels;
    }

    public void setLabels (ArrayList<MixLabel> labels) {
        this.labels = labels;
    }

    /**
     * Despite the names, getRect2 and setRect2 read and write the same rect that applyRect
     * assigns.
     */
    public Rect getRect2() {
        return rect;
    }

    public void setRect2(Rect rect) {
        this.rect = rect;
    }

    public Rect getLabelRect() {
        return labelRect;
    }

    public void setLabelRect(Rect rect) {
        this.labelRect = rect;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }

    public int getLastHeight() {
        return lastHeight;
    }

    public void setSignatureRect(Rect rect) {
        this.signatureRect = rect;
    }

    public void setSourceRect(Rect rect) {
        this.sourceRect = rect;
    }

    public Rect getSourceRect() {
        return sourceRect;
    }
}
