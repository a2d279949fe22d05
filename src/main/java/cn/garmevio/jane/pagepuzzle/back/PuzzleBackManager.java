/*
 * Keeps one process-wide snapshot of a puzzle page's editable state so the page can be rebuilt:
 * background texture and mix values, a color, the clip rectangle, signature, added texts, template
 * texts, image slots, polygon layout, cards, music, a text map, an id map, a tag and a pending
 * label folder. loadFromPuzzleInfo and loadLayoutInfo read a PuzzleInfo and copy its parts into
 * the Back* holders, and the getters hand out the stored objects themselves. The clear methods
 * empty lists in place, except clearCardInfos, which also nulls cardInfos so that updateCardInfos
 * makes a new list. reset empties all of this except the clip rectangle, and also clears the
 * labels held by DrawLabelHelper.
 */
package cn.garmevio.jane.pagepuzzle.back;

import android.graphics.Matrix;
import android.graphics.Rect;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jane.pagepuzzle.info.BgTextureInfo;
import cn.garmevio.jane.pagepuzzle.info.PolygonLayoutInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleAddTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleCardInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleTextInfo;
import cn.garmevio.jane.pagepuzzle.info.SignatureInfo;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzleVideo.info.MusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PuzzleBackManager {
    private static PuzzleBackManager instance;

    private BackLayoutInfo layoutInfo;
    private BackSignatureInfo signatureInfo;
    private List<BackImageInfo> imageInfos;
    private List<BackTextInfo> textInfos;
    private List<BackAddTextInfo> addTextInfos;
    private List<CardInfo> cardInfos;
    private HashMap<String, String> textMap;
    private List<MusicInfo> musicInfos;
    private String textureStr;
    /**
     * Is 0 until something sets it; reset and resetBgTexture put -1 here, and the same holds for
     * mixAlpha.
     */
    private int colorIndex;
    private String mixStr;
    private float mixAlpha;
    /**
     * Starts at -1 and goes back to -1 on reset. loadFromPuzzleInfo may overwrite it from the
     * first template, and getColor2 reads it.
     */
    private int color = -1;
    private Rect clipRect;
    private String tag;
    /**
     * Maps text id to auto string for the second PuzzleData of a mode 16388 puzzle. Only
     * loadFromPuzzleInfo fills it, and a repeated id keeps the last string put.
     */
    private HashMap<Integer, String> idMap = new HashMap<>();


    public void setTextureStr(String textureStr) {
        this.textureStr = textureStr;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setMixStr(String mixStr) {
        this.mixStr = mixStr;
    }

    public void setMixAlpha(float mixAlpha) {
        this.mixAlpha = mixAlpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The folder of a draft's label.json, loaded into the labels on the next rebuild. */
    private String labelInfos;

    public String getLabelInfos() {
        return labelInfos;
    }

    public void setLabelInfos(String labelInfos) {
        this.labelInfos = labelInfos;
    }

    public void clearLabelInfos() {
        labelInfos = null;
    }

    /**
     * Hands the folder to DrawLabelHelper once and then forgets it, so a second call does nothing
     * until setLabelInfos is called again.
     */
    public void restoreLabels() {
        if (labelInfos != null) {
            DrawLabelHelper.getInstance().loadLabels(labelInfos);
            labelInfos = null;
        }
    }

    public void setImageInfos(List<BackImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public void setLayoutInfo(BackLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public void setTextInfos(List<BackTextInfo> textInfos) {
        this.textInfos = textInfos;
    }

    public HashMap<String, String> getTextMap() {
        return textMap;
    }

    public void setTextMap(HashMap<String, String> textMap) {
        this.textMap = textMap;
    }

    public List<MusicInfo> getMusicInfos() {
        return musicInfos;
    }

    public void setMusicInfos(List<MusicInfo> musicInfos) {
        this.musicInfos = musicInfos;
    }

    /**
     * Only the lists and the text map are built here; cardInfos, layoutInfo, signatureInfo,
     * clipRect and tag stay null until something loads or sets them.
     */
    private PuzzleBackManager() {
        imageInfos = new ArrayList<>();
        textInfos = new ArrayList<>();
        addTextInfos = new ArrayList<>();
        textMap = new HashMap<>();
        musicInfos = new ArrayList<>();
    }

    /**
     * Builds the instance lazily on first use; every later call returns that same object.
     */
    public static PuzzleBackManager getInstance() {
        if (null == instance) {
            instance = new PuzzleBackManager();
        }
        return instance;
    }

    /**
     * Loads the page-level parts first (clip rect, background, signature, added texts). It then
     * reads only the first PuzzleData for template texts, the color and cards, plus the second
     * one's text ids in mode 16388. Text slots are appended to textInfos without emptying it
     * first; reset or clearTextInfos does that. Image slots and polygon layout are not read here.
     */
    public void loadFromPuzzleInfo(PuzzleInfo puzzleInfo) {
        if(null == puzzleInfo){
            return;
        }

        setClipRect(puzzleInfo.getBounds());

        loadBgTexture(puzzleInfo.getBgTextureInfo());

        loadSignature(puzzleInfo.getSignatureInfo());

        loadAddTextInfos(puzzleInfo.getAddTextInfos());

        List<PuzzleData> datas = puzzleInfo.getPuzzleDatas();
        // A null or empty list ends the load after the page-level parts, so color, cards, text
        // slots and idMap keep their previous values.
        if(null == datas || datas.size() <= 0){
            return;
        }
        PuzzleData puzzleData = datas.get(0);
        if(puzzleData != null){
            TemplateInfo temp = puzzleData.getTemplateInfo();
            if(temp != null){
                fillTextInfos(temp.getTextInfos());

                // PolygonWaterInfo takes precedence: its color is used even when PolygonVarFgInfos
                // exist, and otherwise the first of those supplies it. With neither, color keeps
                // its previous value, which is -1 after a reset.
                if(null != temp.getPolygonWaterInfo()){
                    color = temp.getPolygonWaterInfo().getColor();
                }else if(null != temp.getPolygonVarFgInfos() && temp.getPolygonVarFgInfos().length > 0){
                    color = temp.getPolygonVarFgInfos()[0].getColor();
                }

                updateCardInfos(temp.getCardInfo());
            }
        }

        // The second PuzzleData is read only in mode 16388 and only when at least two entries
        // exist, so a single-entry list in that mode leaves idMap unchanged.
        if(puzzleInfo.getPuzzleMode() == 16388 && datas.size() > 1){
            TemplateInfo templateInfo = datas.get(1).getTemplateInfo();
            if(templateInfo != null){
                PuzzleTextInfo[] textInfos = templateInfo.getTextInfos();
                if(textInfos != null){
                    for(PuzzleTextInfo info : textInfos){
                        if(idMap != null){
                            idMap.put(info.getId(), info.getAutoStr());
                        }
                    }
                }
            }
        }
    }

    /**
     * A null argument keeps all four previous values; color is not touched here.
     */
    public void loadBgTexture(BgTextureInfo bgTextureInfo){
        if(bgTextureInfo != null){
            textureStr = bgTextureInfo.getTextureStr();
            colorIndex = bgTextureInfo.getColorIndex();
            mixStr = bgTextureInfo.getMixStr();
            mixAlpha = bgTextureInfo.getMixAlpha();
        }
    }

    /**
     * Adds one BackTextInfo per slot, in array order, to the shared textInfos list; a null array
     * adds nothing.
     */
    private void fillTextInfos(PuzzleTextInfo[] puzzleTextInfos) {
        if(puzzleTextInfos != null){
            for(int i=0; i<puzzleTextInfos.length; i++){
                PuzzleTextInfo info = puzzleTextInfos[i];
                BackTextInfo backTextInfo = new BackTextInfo();
                backTextInfo.setId(info.getId());
                backTextInfo.setText(info.getAutoStr());
                backTextInfo.setFontColor(info.getFontColor());
                backTextInfo.setFontSize(info.getFontSize());
                backTextInfo.setDownloadFont(info.isDownloadFont());
                backTextInfo.setFontPath(info.getFont());
                backTextInfo.setDataKey(info.getTextDataInfo().getDateString());
                textInfos.add(backTextInfo);
            }
        }
    }

    /**
     * Makes the list if needed, then replaces its contents with the template's cards. The identity
     * check skips the copy when cardInfos already is the template's own list, because clear()
     * would empty that list before addAll read it and every card would be lost. A null
     * tempCardInfo keeps the current cards.
     */
    private void updateCardInfos(PuzzleCardInfo tempCardInfo) {
        if(cardInfos == null){
            cardInfos = new ArrayList<>();
        }

        if(tempCardInfo != null && cardInfos != tempCardInfo.getCardInfos()){
            cardInfos.clear();
            cardInfos.addAll(tempCardInfo.getCardInfos());
        }
    }

    /**
     * Clears the map first, so afterwards it holds only this array's entries. An entry needs a
     * non-null date string, display text and auto string. For example, display text "Title" with
     * auto string "Trip" maps the date string to "Trip", while equal strings are skipped. When two
     * slots share a date string, the later one's text stays.
     */
    public void loadTextMap(PuzzleTextInfo[] textInfos){
        clearTextMap();
        if(textInfos != null){
            PuzzleTextInfo info;
            for(int i=0; i<textInfos.length; i++){
                info = textInfos[i];
                if(info.getTextDataInfo() != null && info.getTextDataInfo().getDateString() != null
                        && info.getTextDataInfo().getDisplayText() != null && info.getAutoStr() != null
                        && !info.getTextDataInfo().getDisplayText().equals(info.getAutoStr())){
                    // only texts changed from the default are kept
                    textMap.put(info.getTextDataInfo().getDateString(), info.getAutoStr());
                }
            }
        }
    }

    /**
     * Empties the list, then adds one BackAddTextInfo per source item in order; a null list leaves
     * it empty.
     */
    public void loadAddTextInfos(List<PuzzleAddTextInfo> list){
        clearAddTextInfos();
        if(null != list){
            for(PuzzleAddTextInfo info :list){
                BackAddTextInfo addTextInfo = new BackAddTextInfo();
                addTextInfo.setFontSize(info.getFontSize());
                addTextInfo.setColor(info.getColor());
                addTextInfo.setText(info.getText());
                addTextInfo.setScale(info.getScale());
                addTextInfo.setEnabled(info.isEnabled());
                addTextInfo.setFontName(info.getFontName());
                addTextInfo.setMatrix(info.getMatrix());
                addTextInfo.setCenter(info.getCenter());
                addTextInfo.setBounds(info.getBounds());
                addTextInfo.setPoints(info.getPoints());
                addTextInfo.setRotation(info.getDegree());
                addTextInfo.setMirror(info.isMirror());
                addTextInfos.add(addTextInfo);
            }
        }
    }

    /**
     * A null argument keeps the current signature instead of clearing it, which is what
     * clearSignatureInfo is for. Otherwise a new holder built from the center point, corners,
     * bitmap matrix and file name replaces the old one.
     */
    public void loadSignature(SignatureInfo signatureInfo){
        if(null == signatureInfo){
            return;
        }
        setSignatureInfo(null);
        BackSignatureInfo backSignatureInfo = new BackSignatureInfo();
        backSignatureInfo.setPosition(signatureInfo.getCenterPoint());
        backSignatureInfo.setPoints(signatureInfo.getCorners());
        backSignatureInfo.setMatrix(signatureInfo.getBitmapMatrix());
        backSignatureInfo.setText(signatureInfo.getFileName());
        setSignatureInfo(backSignatureInfo);
    }

    /**
     * Runs the same page-level steps as loadFromPuzzleInfo, loading added texts before the
     * signature, but walks every PuzzleData and appends each template's text slots. In mode 16390
     * the polygon layout replaces layoutInfo, so the last template holding one wins. In other
     * modes each template's cards replace cardInfos and its image slots are appended to
     * imageInfos. The color field is not set here.
     */
    public void loadLayoutInfo(PuzzleInfo puzzleInfo){
        if(puzzleInfo == null){
            return;
        }

        setClipRect(puzzleInfo.getBounds());

        loadBgTexture(puzzleInfo.getBgTextureInfo());

        loadAddTextInfos(puzzleInfo.getAddTextInfos());

        loadSignature(puzzleInfo.getSignatureInfo());

        List<PuzzleData> puzzleDatas = puzzleInfo.getPuzzleDatas();
        if(puzzleDatas == null){
            return;
        }

        for (PuzzleData puzzleData : puzzleDatas){
            TemplateInfo templateInfo = puzzleData.getTemplateInfo();
            if(templateInfo != null){
                fillTextInfos(templateInfo.getTextInfos());
                if(puzzleInfo.getPuzzleMode() == 16390){
                    PolygonLayoutInfo polygonLayoutInfo = templateInfo.getPolygonLayoutInfo();
                    if(polygonLayoutInfo != null){
                        layoutInfo = new BackLayoutInfo();
                        layoutInfo.setSelectedRatio(polygonLayoutInfo.getSelectedRatio());
                        layoutInfo.setSelectedLayout(polygonLayoutInfo.getSelectedLayout());
                        layoutInfo.setLayoutData(polygonLayoutInfo.getCurLayoutData());
                        layoutInfo.setMatrixArray(polygonLayoutInfo.getCurMatrixArray());
                        layoutInfo.setZoomFlags(polygonLayoutInfo.getCurZoomArray());
                        layoutInfo.setFilterInfos(polygonLayoutInfo.getTepFilterInfo());
                    }
                }else{
                    updateCardInfos(templateInfo.getCardInfo());
                    PuzzleImgaeInfo[] puzzleImgaeInfos = templateInfo.getPuzzleImgaeInfos();
                    if(puzzleImgaeInfos != null){
                        for (int i=0; i<puzzleImgaeInfos.length; i++) {
                            PuzzleImgaeInfo imgaeInfo = puzzleImgaeInfos[i];
                            BackImageInfo backImageInfo = new BackImageInfo();
                            // Copies into a fresh Matrix so later changes to the live slot matrix
                            // do not alter the saved one.
                            Matrix matrix = new Matrix();
                            matrix.set(imgaeInfo.getMatrix());
                            backImageInfo.setMatrix(matrix);
                            backImageInfo.setImageId(imgaeInfo.getId());
                            backImageInfo.setRotation(imgaeInfo.getRotation());
                            backImageInfo.setRotationImg(imgaeInfo.getRotationImg());
                            backImageInfo.setFilterInfo(imgaeInfo.getTepFilterInfo());
                            imageInfos.add(backImageInfo);
                        }
                    }
                }
            }
        }
    }

    public void setSignatureInfo(BackSignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    public String getTextureStr() {
        return this.textureStr;
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

    public String getMixStr() {
        return this.mixStr;
    }

    public float getMixAlpha() {
        return this.mixAlpha;
    }

    /**
     * Returns the color from setColor or loadFromPuzzleInfo, or -1 when neither has set one since
     * construction or reset.
     */
    public int getColor2() {
        return color;
    }

    public List<BackTextInfo> getTextInfos() {
        return textInfos;
    }

    public List<BackImageInfo> getImageInfos() {
        return imageInfos;
    }

    public BackLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public List<BackAddTextInfo> getAddTextInfos() {
        return addTextInfos;
    }

    public void setAddTextInfos(List<BackAddTextInfo> addTextInfos) {
        this.addTextInfos = addTextInfos;
    }

    public BackSignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCardInfos(List<CardInfo> cardInfos) {
        this.cardInfos = cardInfos;
    }

    public List<CardInfo> getCardInfos(){
        return this.cardInfos;
    }

    /**
     * Sets the background values to null or -1, clears idMap and the labels held by
     * DrawLabelHelper, and drops any pending label folder. It then clears every holder: lists are
     * emptied in place, while layoutInfo, signatureInfo, tag and cardInfos become null. clipRect
     * is kept.
     */
    public void reset(){
        textureStr = null;
        colorIndex = -1;
        mixStr = null;
        mixAlpha = -1;
        color = -1;
        idMap.clear();
        DrawLabelHelper.getInstance().clearLabels();
        clearLabelInfos();
        clearImageInfos();
        clearLayoutInfo();
        clearSignatureInfo();
        clearTextInfos();
        clearAddTextInfos();
        clearTextMap();
        clearTag();
        clearCardInfos();
        clearMusicInfos();
    }

    public void resetBgTexture() {
        textureStr = null;
        colorIndex = -1;
        mixStr = null;
        mixAlpha = -1;
        color = -1;
    }

    public void clearImageInfos(){
        if(imageInfos != null){
            imageInfos.clear();
        }
    }

    public void clearLayoutInfo(){
        if(layoutInfo != null){
            layoutInfo = null;
        }
    }

    public void clearSignatureInfo(){
        signatureInfo = null;
    }

    public void clearAddTextInfos(){
        if(addTextInfos != null){
            addTextInfos.clear();
        }
    }

    public void clearTextMap(){
        if(textMap != null){
            textMap.clear();
        }
    }

    public void clearTextInfos(){
        if(textInfos != null){
            textInfos.clear();
        }
    }

    /**
     * Empties the list before dropping it, so a caller still holding the old list sees it empty;
     * the next updateCardInfos makes a new one.
     */
    public void clearCardInfos(){
        if(cardInfos != null){
            cardInfos.clear();
            cardInfos = null;
        }
    }

    public void clearIdMap(){
        if(idMap != null){
            idMap.clear();
        }
    }

    public void clearMusicInfos(){
        if(musicInfos != null){
            musicInfos.clear();
        }
    }

    public void clearTag(){
        setTag(null);
    }

    public Rect getClipRect() {
        return clipRect;
    }

    /**
     * Stores a copy made with the Rect copy constructor, so later changes to the caller's Rect,
     * such as a PuzzleInfo's bounds, do not reach the saved one.
     */
    public void setClipRect(Rect clipRect) {
        this.clipRect = new Rect(clipRect);
    }
}
