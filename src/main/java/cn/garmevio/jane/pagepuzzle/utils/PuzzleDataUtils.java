/*
 * Static helpers around PuzzleInfo: building and copying its PuzzleData list, checking that source
 * files exist, and writing the JSON description that SaveBitmapService reads back. saveInfoToFile
 * gathers each template's pieces into SaveTemplateInfo entries. normalizeSaveInfo then rewrites
 * image matrices into per-template coordinates and plain float arrays before Gson serializes the
 * result. The other helpers find the newest signature image, collect image matrices by id, map
 * ratio indices to aspect ratios and deep-copy through Java serialization.
 */
package cn.garmevio.jane.pagepuzzle.utils;

import android.graphics.Matrix;

import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.constant.DirConstant;
import cn.garmevio.jane.pagepuzzle.info.PuzzleAddTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.info.SignatureInfo;
import cn.garmevio.jane.pagepuzzle.save.PuzzleSaveInfo;
import cn.garmevio.jane.pagepuzzle.save.SaveTemplateInfo;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PuzzleDataUtils {

    /**
     * Returns null if either argument is null; otherwise the info holds exactly one PuzzleData
     * built from them.
     */
    public static PuzzleInfo createPuzzleInfo(StyleBean styleBean, RotationImg[] rotationImg) {
        PuzzleInfo puzzleInfo = null;
        if (styleBean != null && rotationImg != null) {
            puzzleInfo = new PuzzleInfo();
            PuzzleData puzzleData = PuzzleDataUtils.createPuzzleData(styleBean, rotationImg);
            List<PuzzleData> puzzleDataList = new ArrayList<>();
            puzzleDataList.add(puzzleData);
            puzzleInfo.setPuzzleDatas(puzzleDataList);
        }
        return puzzleInfo;
    }

    /**
     * Each copy is rebuilt only from the source's style bean and rotation images through
     * createPuzzleData, so the images are cloned while the style bean is shared; a null info or
     * null data list yields null.
     */
    public static PuzzleInfo copyPuzzleInfo(PuzzleInfo puzzleInfo) {
        PuzzleInfo copyPuzzleInfo = null;
        if (puzzleInfo != null) {
            List<PuzzleData> puzzleDatas = puzzleInfo.getPuzzleDatas();
            List<PuzzleData> copyPuzzleDataList = new ArrayList<>();
            if (puzzleDatas != null) {
                copyPuzzleInfo = new PuzzleInfo();
                for (int i = 0; i < puzzleDatas.size(); i++) {
                    PuzzleData copyPuzzleData = PuzzleDataUtils.createPuzzleData(puzzleDatas.get(i).getStyleBean(), puzzleDatas.get(i).getRotationImg());
                    copyPuzzleDataList.add(copyPuzzleData);
                }
                copyPuzzleInfo.setPuzzleDatas(copyPuzzleDataList);
            }
        }
        return copyPuzzleInfo;
    }

    public static List<PuzzleData> createEmptyDataList() {
        return null;
    }

    /**
     * rotationImg must not be null. mRotationImg holds clones of the caller's images, and
     * mPicNumber is their count.
     */
    public static PuzzleData createPuzzleData(StyleBean styleBean, RotationImg[] rotationImg) {
        PuzzleData puzzleData = new PuzzleData();
        puzzleData.mStyleBean = styleBean;
        // The array clone is shallow, which is why the loop replaces every slot with its own
        // element clone; a null element throws.
        RotationImg[] rotationImgs = rotationImg.clone();
        for (int i = 0; i < rotationImg.length; i++) {
            rotationImgs[i] = (RotationImg) rotationImg[i].clone();
        }
        puzzleData.mRotationImg = rotationImgs;
        puzzleData.mPicNumber = rotationImg.length;
        return puzzleData;
    }

    /**
     * A null array returns false while an empty one returns true; for video events each entry
     * needs both an existing video file and an existing picture, otherwise only the picture is
     * checked.
     */
    public static boolean allImagesExist(boolean isVideoEvent, RotationImg[] rotationImgs) {
        if (rotationImgs != null) {
            for (RotationImg rotationImg : rotationImgs) {
                if (isVideoEvent) {
                    if (rotationImg.videoPath == null || !FileUtils.isFileExists(rotationImg.videoPath)) {
                        return false;
                    }
                }
                if (rotationImg.pic == null || !FileUtils.isFileExists(rotationImg.pic)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The fixed path is created and returned in every case, but JSON is written only for a
     * non-null info whose mode is not 16389.
     */
    public static String saveInfoToFile(PuzzleInfo puzzleInfo) {
        String path = DirConstant.sdRootDir + DirConstant.puzzleSaveInfoPath;
        FileUtils.createFile(path);
        if (puzzleInfo != null && puzzleInfo.getPuzzleMode() != 16389) {
            PuzzleSaveInfo puzzleSaveInfo = new PuzzleSaveInfo();
            if (puzzleInfo.getBgTextureInfo() != null)
                puzzleSaveInfo.setBgTexture(puzzleInfo.getBgTextureInfo());
            puzzleSaveInfo.setRect(puzzleInfo.getBounds());
            puzzleSaveInfo.setLayoutMode(puzzleInfo.getPuzzleMode());
            puzzleSaveInfo.setSignature(puzzleInfo.getSignatureInfo());
            // Labels come from the shared DrawLabelHelper singleton at call time, not from
            // puzzleInfo, so the helper must already hold this puzzle's labels.
            puzzleSaveInfo.setMixLabels(DrawLabelHelper.getInstance().exportLabels());
            puzzleSaveInfo.setAddTexts(puzzleInfo.getAddTextInfos());
            puzzleSaveInfo.setBaseSize(puzzleInfo.getStandSize());
            List<SaveTemplateInfo> saveTemplateInfos = new ArrayList<>();
            if (puzzleInfo.getPuzzleDatas() != null)
                for (PuzzleData puzzleData : puzzleInfo.getPuzzleDatas()) {
                    SaveTemplateInfo saveTemplateInfo = new SaveTemplateInfo();
                    // SaveBitmapService divides the output width by this scale to size the
                    // template's slice.
                    saveTemplateInfo.setScale(puzzleData.getPolygonTemplate().getPic_Size());
                    saveTemplateInfo.setWaterInfo(puzzleData.getTemplateInfo().getPolygonWaterInfo());
                    // Mode 16390 keeps only the polygon layout info, so its entries carry no rect2
                    // and do not advance the offset in normalizeSaveInfo.
                    if (puzzleInfo.getPuzzleMode() == 16390) {
                        saveTemplateInfo.setLayoutInfo(puzzleData.getTemplateInfo().getPolygonLayoutInfo().getSavePolygonLayoutInfo());
                    } else {
                        saveTemplateInfo.setRect2(puzzleData.getTemplateInfo().getRect());
                        saveTemplateInfo.setFgInfo(puzzleData.getTemplateInfo().getPuzzleFgInfo());
                        saveTemplateInfo.setImageInfos(puzzleData.getTemplateInfo().getPuzzleImgaeInfos());
                        saveTemplateInfo.setHeaderInfo(puzzleData.getTemplateInfo().getPolygonHeaderInfo());
                        saveTemplateInfo.setMaskInfo(puzzleData.getTemplateInfo().getPuzzleMaskInfo());
                        saveTemplateInfo.setVarFgInfos(puzzleData.getTemplateInfo().getPolygonVarFgInfos());
                        saveTemplateInfo.setTextInfos(puzzleData.getTemplateInfo().getTextInfos());
                        saveTemplateInfo.setQrCodeInfo(puzzleData.getTemplateInfo().getPolygonQRCodeInfo());
                        saveTemplateInfo.setCardInfo(puzzleData.getTemplateInfo().getCardInfo());
                    }
                    // Each template gets the puzzle-wide signature, added texts and labels, so the
                    // save service can render every template from its own entry.
                    saveTemplateInfo.setSignatureInfo(puzzleSaveInfo.getSignature());
                    saveTemplateInfo.setAddTextInfos(puzzleSaveInfo.getAddTexts());
                    saveTemplateInfo.setLabels(puzzleSaveInfo.getMixLabels());
                    saveTemplateInfos.add(saveTemplateInfo);
                }
            puzzleSaveInfo.setTemplates(saveTemplateInfos);
            // Normalizing must come before toJson, since it sets width and height and writes the
            // float matrix values the JSON carries.
            PuzzleDataUtils.normalizeSaveInfo(puzzleSaveInfo);
            String infoStr = new Gson().toJson(puzzleSaveInfo);
            FileUtils.writeStringToFile(infoStr, path);
        }
        return path;
    }

    /**
     * Takes the last ".img" file the back folder lists. If the history folder has any entries,
     * that result is replaced by the most recently modified of them, whatever its extension.
     * Returns null when neither folder yields a file.
     */
    public static String findLatestSignatureImage() {
        String getFilePath = FileUtils.getSdcardPath() + "PocoJane/appdata/signature/back";
        String path2 = FileUtils.getSdcardPath() + "PocoJane/appdata/signature/history";
        String latestFilePath = null;
        if (FileUtils.isFileExists(getFilePath)) {
            File filePath = new File(getFilePath);
            File[] files = filePath.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getPath().endsWith(".img")) {
                        latestFilePath = files[i].getPath();
                    }
                }
            }
        }
        if (FileUtils.isFileExists(path2)) {
            File path = new File(path2);
            File[] fileName22 = path.listFiles();
            if (fileName22 != null && fileName22.length > 0) {
                int size = fileName22.length;
                // Bubble sort into descending modification time; only the first element is read
                // afterwards.
                for (int i = 0; i < size - 1; i++) {
                    for (int j = 0; j < size - 1 - i; j++) {
                        long fileLatestModify = fileName22[j].lastModified();
                        long fileLatestTime = fileName22[j + 1].lastModified();
                        if (fileLatestModify < fileLatestTime) {
                            File temp = fileName22[j];
                            fileName22[j] = fileName22[j + 1];
                            fileName22[j + 1] = temp;
                        }
                    }
                }
                latestFilePath = fileName22[0].getPath();
            }
        }
        return latestFilePath;
    }

    /**
     * Keys a copy of each image matrix by image id across every template, so a repeated id keeps
     * the later template's matrix and later edits to the pieces leave the map unchanged; a null
     * info or list gives null.
     */
    public static HashMap<Integer, Matrix> getMatrixMap(PuzzleInfo puzzleInfo) {
        if (puzzleInfo != null) {
            List<PuzzleData> puzzleDatas = puzzleInfo.getPuzzleDatas();
            if (puzzleDatas != null) {
                HashMap<Integer, Matrix> matrixMap = new HashMap<>();
                for (PuzzleData puzzleData : puzzleDatas) {
                    TemplateInfo templateInfo = puzzleData.getTemplateInfo();
                    if (templateInfo != null) {
                        PuzzleImgaeInfo[] puzzleImgaeInfos = templateInfo.getPuzzleImgaeInfos();
                        if (puzzleImgaeInfos != null) {
                            for (PuzzleImgaeInfo PuzzleImgaeInfo : puzzleImgaeInfos) {
                                Matrix matrix = new Matrix();
                                matrix.set(PuzzleImgaeInfo.getMatrix());
                                int id = PuzzleImgaeInfo.getId();
                                matrixMap.put(id, matrix);
                            }
                        }
                    }
                }
                return matrixMap;
            }
        }
        return null;
    }

    /**
     * Returns width over height for indices 1 to 9, some as rounded decimals such as 1.78 and
     * 0.67; any other index returns 0.
     */
    public static float getAspectRatio(int index) {
        float rate;
        switch (index) {
            case 1:
                rate = 9f / 16f;//9:16竖屏
                break;
            case 2:
                rate = 1.78f;//16:9横屏
                break;
            case 3:
                rate = 3f / 4f;//竖
                break;
            case 4:
                rate = 1.33f;//横
                break;
            case 5:
                rate = 1f;//正方形
                break;
            case 6:
                rate = 0.67f;//竖
                break;
            case 7:
                rate = 3f / 2f;//横
                break;
            case 8:
                rate = 1f / 2f;//竖
                break;
            case 9:
                rate = 2f / 1f;//横
                break;
            default:
                rate = 0f;
                break;
        }
        return rate;
    }

    /**
     * 对象深度拷贝
     */
    public static <T extends Serializable> T deepCopy(T src) {

        T result = null;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(src);
            oos.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            result = (T) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 生成json前转换各模板的儲存坐標
     */
    public static void normalizeSaveInfo(PuzzleSaveInfo puzzleSaveInfo) {
        int offset = 0;
        puzzleSaveInfo.setHeight(Utils.screenHeight);
        puzzleSaveInfo.setWidth(Utils.screenWidth);
        final List<SaveTemplateInfo> saveTemplateInfos = puzzleSaveInfo.getTemplates();
        if (saveTemplateInfos != null && saveTemplateInfos.size() != 0)
            for (int i = 0; i < saveTemplateInfos.size(); i++) {
                SaveTemplateInfo saveTemplateInfo = saveTemplateInfos.get(i);
                if (saveTemplateInfo != null) {
                    // 图片信息
                    PuzzleImgaeInfo[] imageInfo = saveTemplateInfo.getImageInfos();
                    if (imageInfo != null && imageInfo.length != 0) {
                        for (int j = 0; j < imageInfo.length; j++) {
                            Matrix matrix = new Matrix(imageInfo[j].getMatrix());
                            // postTranslate acts after the image's own transform, moving it in
                            // screen space, and the copy leaves the live matrix untouched.
                            matrix.postTranslate(0, -offset);
                            imageInfo[j].setMatrixValues(null);
                            // 保存的时候标记
                            imageInfo[j].setSave(true);
                            float[] values = new float[9];
                            matrix.getValues(values);
                            imageInfo[j].setMatrixValues(values);
                        }
                    }
                    // 标签信息
                    List<PuzzleAddTextInfo> textInfo = saveTemplateInfo.getAddTextInfos();
                    if (textInfo != null)
                        for (int j = 0; j < textInfo.size(); j++) {
                            Matrix matrix = textInfo.get(j).getMatrix();
                            if (matrix != null) {
                                float[] labelValues = new float[9];
                                matrix.getValues(labelValues);
                                textInfo.get(j).setMatrixValues(labelValues);
                            }
                        }
                    // 签名的处理
                    SignatureInfo signatureInfo = saveTemplateInfo.getSignatureInfo();
                    if (signatureInfo != null) {
                        Matrix matrix = signatureInfo.getBitmapMatrix();
                        if (matrix != null) {
                            float[] labelValues = new float[9];
                            matrix.getValues(labelValues);
                            signatureInfo.setExtraValues(labelValues);
                        }
                        signatureInfo.setNeedsLoad(true);
                    }
                    // Only templates that carry a rect2 advance the offset.
                    if (saveTemplateInfo.getRect2() != null)
                        offset = offset + saveTemplateInfo.getRect2().height();

                }
            }
    }
}
