/*
 * Saves the collage editor's state as a draft folder on external storage and reads it back.
 * saveDraft runs on a worker thread and turns a PuzzleInfo into beans through buildDraftTemplates,
 * buildTextBeans and buildSignatureBean. saveDraftData then copies the images and writes Gson JSON
 * under a random folder in NewDraftBox, exportDraftImage renders a preview image there, and
 * saveDraftOrder rewrites order.json from the shared DraftGlobalData.draftInitializeBeans list.
 * loadDraftList rebuilds that list from order.json, and the find methods scan one draft folder for
 * its template, added-text and signature JSON. DraftGlobalData's currentDraftPath,
 * lastSavedDraftPath, selectedDraftId and overwriteLastSaved are shared state that decide which
 * older draft a save replaces.
 */
package cn.garmevio.jane.draft.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.jane.util.ToastUtils;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.wrapper.TemplateManager;
import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.draft.bean.AllDataBean;
import cn.garmevio.jane.draft.bean.AnalysisDraftBean;
import cn.garmevio.jane.draft.bean.DraftAddTextBean;
import cn.garmevio.jane.draft.bean.DraftInitializeBean;
import cn.garmevio.jane.draft.bean.DraftSignatureBean;
import cn.garmevio.jane.draft.staticstates.DraftGlobalData;
import cn.garmevio.jane.draft.widget.DraftListPage;
import cn.garmevio.jane.event.SaveStateEvent;
import cn.garmevio.jane.pagepuzzle.info.BgTextureInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleAddTextInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleCardInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleImgaeInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleInfo;
import cn.garmevio.jane.pagepuzzle.info.PuzzleTextInfo;
import cn.garmevio.jane.pagepuzzle.info.SignatureInfo;
import cn.garmevio.jane.parser.ParseJsonUtils;
import cn.garmevio.photopicker.PhotoPickerPage;
import cn.garmevio.puzzle.PuzzleData;
import cn.garmevio.puzzle.RotationImg;
import cn.garmevio.puzzle.info.TemplateInfo;
import cn.garmevio.puzzle.label.DrawLabelHelper;
import cn.garmevio.puzzleVideo.info.FilterBean;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; all mutable state it reads and writes lives in DraftGlobalData, so
 * callers on any thread share the same draft list.
 */
public class DraftAnalysisTemplateUtil {

    /*
     * load draftbox list
     * */
    public static void loadDraftList() {
        // Declared outside the loops, so an entry without "oldjsonid" is stored with the array
        // built for an earlier entry, or with this empty array if there was none.
        String[] tempIds = new String[0];
        // The shared list is cleared first, so a missing NewDraftBox folder or unreadable order
        // file leaves it empty rather than holding old entries.
        DraftGlobalData.draftInitializeBeans.clear();
        if (new File(FileUtils.getSdcardPath() + "PocoJane/appdata/NewDraftBox").exists()) {
            String orderPath = FileUtils.getSdcardPath() + "PocoJane/appdata/NewDraftBox/order.json";
            File file1 = new File(orderPath);
            // A null read result skips parsing, and the list stays empty.
            String pathPosition = FileUtils.readFile(file1.getPath());
            if (pathPosition != null) {
                JSONArray jsonArray = null;
                try {
                    // Expects the layout written by saveDraftOrder: an array of objects, each with
                    // an "orderPath" array of {FolderName, oldjsonid:[{jsonid}]}. A JSONException
                    // anywhere stops the whole load, and entries added before it stay in the list.
                    jsonArray = new JSONArray(pathPosition);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        if (jsonObject1.has("orderPath")) {
                            JSONArray jsonArray1 = jsonObject1.getJSONArray("orderPath");
                            // Declared once per orderPath array, so an entry without "FolderName"
                            // reuses the previous entry's folder as its map key.
                            String folderPathName = null;
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                DraftInitializeBean draftInitializeBean = new DraftInitializeBean();
                                HashMap<String, String[]> hashMap = new HashMap<>();
                                JSONObject jsonObject = jsonArray1.getJSONObject(j);
                                if (jsonObject.has("FolderName")) {
                                    folderPathName = jsonObject.getString("FolderName");
                                    // The preview is the first image-named file directly inside
                                    // the draft folder, which is where exportDraftImage writes its
                                    // rendering.
                                    String fileName = findImageFileName(new File(folderPathName));
                                    if (fileName != null) {
                                        String pathName = folderPathName + File.separator + fileName;
                                        draftInitializeBean.setPreviewPath(pathName);
                                    }
                                }
                                if (jsonObject.has("oldjsonid")) {
                                    JSONArray jsonArray2 = jsonObject.getJSONArray("oldjsonid");
                                    tempIds = new String[jsonArray2.length()];
                                    for (int m = 0; m < jsonArray2.length(); m++) {
                                        JSONObject jsonObject2 = jsonArray2.getJSONObject(m);
                                        if (jsonObject2.has("jsonid")) {
                                            String jsonid = jsonObject2.getString("jsonid");
                                            tempIds[m] = jsonid;
                                        }
                                    }
                                }
                                // Each bean gets a map with one key, the draft folder, mapped to
                                // the template ids of its pages; findAnalysisDraft and the other
                                // find methods later scan that key.
                                hashMap.put(folderPathName, tempIds);
                                draftInitializeBean.setHashMap(hashMap);
                                // Entries with no preview file are not listed, and since
                                // saveDraftOrder writes from this list, they drop out of
                                // order.json on the next save.
                                if (draftInitializeBean.getPreviewPath() != null) {
                                    DraftGlobalData.draftInitializeBeans.add(draftInitializeBean);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds preview paths in the same order as draftInitializeBeans, so index i matches the i-th
     * listed draft.
     */
    public static ArrayList<String> getDraftImagePaths() {
        ArrayList<String> stringList = new ArrayList<>();
        // A null or empty shared list yields an empty list, never null.
        if (DraftGlobalData.draftInitializeBeans != null && DraftGlobalData.draftInitializeBeans.size() != 0) {
            for(int i = 0;i < DraftGlobalData.draftInitializeBeans.size();i++){
                Set<String> strings = DraftGlobalData.draftInitializeBeans.get(i).getHashMap().keySet();
                for (String str:strings){
                    // Each listed draft adds its preview image path, one path per folder key,
                    // in list order.
                    String path = DraftGlobalData.draftInitializeBeans.get(i).getPreviewPath();
                    stringList.add(path);
                }
            }
        }
        return stringList;
    }

    /*
     * save the current puzzle as a draft in the background, then open the draft list
     * */
    public static void saveDraft(final PuzzleInfo puzzleInfo) {
        // Bound to the main looper so the event and page change after the background save run on
        // the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // All image copying, JSON writing and preview rendering run on this thread; only the final
        // step is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AnalysisDraftBean analysisDraftBean = new AnalysisDraftBean();
                DraftInitializeBean draftInitializeBean = new DraftInitializeBean();
                AllDataBean allDataBean = new AllDataBean();
                // With a null puzzleInfo nothing is written and no SaveStateEvent is posted.
                if (puzzleInfo != null) {
                    BgTextureInfo bgTextureInfo = puzzleInfo.getBgTextureInfo();
                    // Background values are copied only when texture info exists; otherwise the
                    // bean keeps its defaults.
                    if (bgTextureInfo != null) {
                        analysisDraftBean.setAlpha(bgTextureInfo.getMixAlpha());
                        analysisDraftBean.setBgColor(bgTextureInfo.getColorIndex());
                        analysisDraftBean.setTexture(bgTextureInfo.getTextureStr());
                        analysisDraftBean.setEffect(bgTextureInfo.getMixStr());
                    }
                    if (puzzleInfo.getPuzzleDatas() != null && puzzleInfo.getPuzzleDatas().size() != 0) {
                        // The watermark color comes from the first page only: the polygon water
                        // info is used if present, else the first variable foreground info.
                        TemplateInfo templateInfo = puzzleInfo.getPuzzleDatas().get(0).getTemplateInfo();
                        if (templateInfo != null) {
                            if (templateInfo.getPolygonWaterInfo() != null) {
                                analysisDraftBean.setWaterColor(templateInfo.getPolygonWaterInfo().getColor());
                            } else if (templateInfo.getPolygonVarFgInfos() != null
                                    && templateInfo.getPolygonVarFgInfos().length > 0) {
                                analysisDraftBean.setWaterColor(templateInfo.getPolygonVarFgInfos()[0].getColor());
                            }
                        }
                        // Templates are set only when there is at least one page.
                        analysisDraftBean.setDraftTemplates(buildDraftTemplates(puzzleInfo.getPuzzleDatas()));
                    }
                    allDataBean.setAnalysisDraftBean(analysisDraftBean);
                    // One Textbean per added text, in list order.
                    List<DraftAddTextBean.Textbean> textbeans = buildTextBeans(puzzleInfo.getAddTextInfos());
                    DraftAddTextBean draftAddTextBean = new DraftAddTextBean();
                    draftAddTextBean.setTextbeans(textbeans);
                    allDataBean.setDraftAddTextBean(draftAddTextBean);
                    SignatureInfo signatureInfo = puzzleInfo.getSignatureInfo();
                    if (signatureInfo != null) {
                        DraftSignatureBean draftSignatureBean = buildSignatureBean(signatureInfo);
                        allDataBean.setDraftSignatureBean(draftSignatureBean);
                        // At this point the bean's signPic still holds the name read from
                        // signatureInfo in buildSignatureBean; saveDraftData later changes only
                        // the bean's value to the copied file's path.
                        signatureInfo.setFileName(draftSignatureBean.getSignPic());
                    }
                    // The empty reset string makes the folder NewDraftBox/<uuid>. A null result,
                    // which comes from a missing template bean or an image without a path, ends
                    // the save with no event and no list change.
                    HashMap<String, String[]> hashMap = saveDraftData(allDataBean, "", puzzleInfo, JaneApplication.getContext());
                    if (hashMap != null) {
                        String previewPath = null;
                        // saveDraftData puts exactly one key, the new draft folder, so this loop
                        // runs once.
                        for (String folderPath : hashMap.keySet()) {
                            DraftGlobalData.currentDraftPath = folderPath;
                            // Seeded only when nothing has been saved yet, so a first save has a
                            // path for the overwrite logic below.
                            if (DraftGlobalData.lastSavedDraftPath == null) {
                                DraftGlobalData.lastSavedDraftPath = folderPath;
                            }
                            try {
                                // If saveLabels throws, the preview is not exported, previewPath
                                // stays null, and the new draft is neither listed nor used to
                                // replace another one.
                                DrawLabelHelper.getInstance().saveLabels(folderPath);
                                analysisDraftBean.setDraftLabePath(folderPath);
                                // Selection is cancelled before the preview is rendered from the
                                // same PuzzleInfo.
                                puzzleInfo.cancelSelection();
                                previewPath = exportDraftImage(puzzleInfo, folderPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Inserted at index 0 so the newest draft is listed first, and order.json
                        // keeps that order.
                        if (previewPath != null) {
                            draftInitializeBean.setHashMap(hashMap);
                            draftInitializeBean.setPreviewPath(previewPath);
                            DraftGlobalData.draftInitializeBeans.add(0, draftInitializeBean);
                        }
                        // Written from the list as it stands here: after the insert and before the
                        // removal loop below.
                        saveDraftOrder(DraftGlobalData.draftInitializeBeans);
                        // drop the draft that this save replaces and delete its folder, only when the new draft is listed
                        for (int i = 0; previewPath != null && i < DraftGlobalData.draftInitializeBeans.size(); i++) {
                            for (String itemPath : DraftGlobalData.draftInitializeBeans.get(i).getHashMap().keySet()) {
                                // In overwrite mode only the entry whose folder equals
                                // lastSavedDraftPath is dropped, and the selectedDraftId check
                                // below is never reached. lastSavedDraftPath then moves to the
                                // draft just written.
                                if (DraftGlobalData.overwriteLastSaved) {
                                    if (itemPath.equals(DraftGlobalData.lastSavedDraftPath)) {
                                        DraftGlobalData.draftInitializeBeans.remove(i);
                                        FileUtils.deleteFolder(itemPath);
                                        DraftGlobalData.lastSavedDraftPath = DraftGlobalData.currentDraftPath;
                                    }
                                    continue;
                                }
                                if (itemPath.equals(DraftGlobalData.selectedDraftId)) {
                                    DraftGlobalData.draftInitializeBeans.remove(i);
                                    FileUtils.deleteFolder(itemPath);
                                    DraftGlobalData.overwriteLastSaved = false;
                                    DraftGlobalData.lastSavedDraftPath = DraftGlobalData.currentDraftPath;
                                }
                            }
                        }
                        // Reached after every save that returned a map. Example: with
                        // overwriteLastSaved false and selectedDraftId A, saving makes B and
                        // deletes A; a second save makes C and, since the flag is now true,
                        // deletes B (lastSavedDraftPath), and lastSavedDraftPath becomes C.
                        DraftGlobalData.overwriteLastSaved = true;
                        DraftGlobalData.selectedDraftId = null;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread through the handler.
                                EventBus.getDefault().post(SaveStateEvent.SUCCSS);
                                // The draft list is shown after every open page is cleared, so the
                                // user lands on the list with the new draft at the top.
                                DraftListPage draftListPage = new DraftListPage(JaneApplication.getContext(), 4, false, null);
                                MainActivity.getInstance().clearAllPages();
                                MainActivity.instance.showOverlay(draftListPage);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /*
    * find the name of the first image file in the folder
    * */
    public static String findImageFileName(@NonNull File files) {
        // Returns null when the folder has no listing (listFiles returns null) or nothing matches.
        // File.listFiles gives no ordering guarantee, so "first" follows the file system's listing
        // order.
        String filename = null;
        File[] listfiles = files.listFiles();
        if (listfiles != null) {
            for (int i = 0; i < listfiles.length; i++) {
                // The test uses contains on the whole absolute path, not only the file's
                // extension.
                if (listfiles[i].getAbsolutePath().contains(".img") || listfiles[i].getAbsolutePath().contains(".ing") || listfiles[i].getAbsolutePath().contains(".IMG")) {
                    filename = listfiles[i].getName();
                    break;
                }
            }
        }
        return filename;
    }
    /*
    * build the draft template beans from the puzzle data
    * */

    private static ArrayList<AnalysisDraftBean.DraftTemplatesBean> buildDraftTemplates(@NonNull final List<PuzzleData> data) {
        ArrayList<AnalysisDraftBean.DraftTemplatesBean> draftTemplatesBeans = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            AnalysisDraftBean.DraftTemplatesBean draftTemplatesBean = new AnalysisDraftBean.DraftTemplatesBean();
            ArrayList<AnalysisDraftBean.DraftTemplatesBean.DraftTextInfosBean> arrayList = new ArrayList<>();
            // The template id is the preview's file tracking id; saveDraftData collects these per
            // page as the draft's map value.
            draftTemplatesBean.setJsonId(data.get(i).getStyleBean().templatePreview.getFile_tracking_id());
            if (data.get(i).getTemplateInfo().getTextInfos() != null) {
                PuzzleTextInfo[] puzzleTextInfos = data.get(i).getTemplateInfo().getTextInfos();
                for (int k = 0; k < puzzleTextInfos.length; k++) {
                    AnalysisDraftBean.DraftTemplatesBean.DraftTextInfosBean draftTemplatesInfosBean = new AnalysisDraftBean.DraftTemplatesBean.DraftTextInfosBean();
                    PuzzleTextInfo puzzleTextInfo = puzzleTextInfos[k];
                    draftTemplatesInfosBean.setId(puzzleTextInfo.getId());
                    draftTemplatesInfosBean.setAutoStr(puzzleTextInfo.getAutoStr());
                    draftTemplatesInfosBean.setFont(puzzleTextInfo.getFont());
                    draftTemplatesInfosBean.setLineSpace(puzzleTextInfo.getLineSpace());
                    draftTemplatesInfosBean.setFontColor(puzzleTextInfo.getFontColor());
                    draftTemplatesInfosBean.setFontSize(puzzleTextInfo.getFontSize());
                    // The text type field receives the date string of the text data info.
                    draftTemplatesInfosBean.setTextType(puzzleTextInfo.getTextDataInfo().getDateString());
                    arrayList.add(draftTemplatesInfosBean);
                }
            }
            ArrayList<AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean> draftImgaeInfosBeans = new ArrayList<>();
            PuzzleImgaeInfo[] puzzleImgaeInfos = data.get(i).getTemplateInfo().getPuzzleImgaeInfos();
            for (int j = 0; j < puzzleImgaeInfos.length; j++) {
                AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean draftImgaeInfosBean = new AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean();
                AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.RotationImgBean rotationImgBean = new AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.RotationImgBean();
                AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.TepFilterInfo tepFilterInfoBean = new AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.TepFilterInfo();
                RotationImg rotationImg = puzzleImgaeInfos[j].getRotationImg();
                String pic = rotationImg.getPic();
                int rotation = rotationImg.getRotation();
                String videoPath = rotationImg.getVideoPath();
                rotationImgBean.setPic(pic);
                rotationImgBean.setRotation(rotation);
                rotationImgBean.setVideoPath(videoPath);
                // The matrix is kept as its short string, e.g. "[1.0, 0.0, 5.0][0.0, 1.0,
                // 0.0][0.0, 0.0, 1.0]", which parseFloatArray turns back into nine floats.
                String matrixPoint = puzzleImgaeInfos[j].getMatrix().toShortString();
                // The image info's own rotation goes to the bean's rotation, separate from the
                // RotationImg rotation stored inside rotationImgBean.
                float moveOffset = puzzleImgaeInfos[j].getRotation();
                int id = puzzleImgaeInfos[j].getId();
                draftImgaeInfosBean.setMatrix(matrixPoint);
                draftImgaeInfosBean.setRotation(moveOffset);
                draftImgaeInfosBean.setRotationImg(rotationImgBean);
                draftImgaeInfosBean.setId(id);
                TepFilterInfo info = puzzleImgaeInfos[j].getTepFilterInfo();
                // Stored as a percentage: an alpha of 0.8 is written as 80.
                float alpha = info.getAlpha() * 100;
                String id1 = info.getId();
                String listThumb = info.getListThumb();
                String name = info.getName();
                int order = info.getOrder();
                String pushID = info.getPushID();
                String resType = info.getResType();
                List<FilterBean> filterBeans = info.getRes();
                boolean isSelect = info.isSelect();
                boolean isSkipFace = info.isSkipFace();
                boolean isVignette = info.isVignette();
                boolean isVip = info.isVip();
                String thumb = info.getThumb();
                boolean isWatermark = info.isWatermark();
                int theme = info.getTheme();
                boolean isCamera = info.isCamera();
                tepFilterInfoBean.setAlpha(alpha);
                tepFilterInfoBean.setCamera(isCamera);
                tepFilterInfoBean.setId(id1);
                tepFilterInfoBean.setListThumb(listThumb);
                tepFilterInfoBean.setName(name);
                tepFilterInfoBean.setOrder(order);
                tepFilterInfoBean.setPushID(pushID);
                tepFilterInfoBean.setRes(filterBeans);
                tepFilterInfoBean.setResType(resType);
                tepFilterInfoBean.setSelect(isSelect);
                tepFilterInfoBean.setSkipFace(isSkipFace);
                tepFilterInfoBean.setTheme(theme);
                tepFilterInfoBean.setVignette(isVignette);
                tepFilterInfoBean.setVip(isVip);
                tepFilterInfoBean.setThumb(thumb);
                tepFilterInfoBean.setWatermark(isWatermark);
                draftImgaeInfosBean.setTepFilterInfo(tepFilterInfoBean);
                draftImgaeInfosBeans.add(draftImgaeInfosBean);
            }
            draftTemplatesBean.setDraftImgaeInfos(draftImgaeInfosBeans);
            draftTemplatesBean.setDraftTextInfos(arrayList);
            // Card infos are copied only when both the card info and its list are non-null;
            // otherwise the bean's cardInfos keeps its default.
            PuzzleCardInfo puzzleCardInfo = data.get(i).getTemplateInfo().getCardInfo();
            if (puzzleCardInfo != null) {
                List<CardInfo> cardInfos = puzzleCardInfo.getCardInfos();
                if (cardInfos != null) {
                    draftTemplatesBean.setCardInfos(cardInfos);
                }
            }
            draftTemplatesBeans.add(draftTemplatesBean);
        }
        return draftTemplatesBeans;
    }

    private static DraftSignatureBean buildSignatureBean(@NonNull final SignatureInfo info) {
        DraftSignatureBean draftSignatureBean = null;
        if (info != null) {
            draftSignatureBean = new DraftSignatureBean();
            // Corners and center point go in as PointF values next to the matrix string, so the
            // signature's placement can be rebuilt from the draft.
            PointF[] points = info.getCorners();
            PointF centerPoint = info.getCenterPoint();
            // Same short-string matrix format as the image and text beans.
            String matrixPoint = info.getBitmapMatrix().toShortString();
            draftSignatureBean.setSignPic(info.getFileName());
            draftSignatureBean.setMatrix(matrixPoint);
            draftSignatureBean.setCenterPoint(centerPoint);
            draftSignatureBean.setBitmapPoint(points);
        }
        return draftSignatureBean;
    }

    /**
     * Returns one Textbean per added text, in order; an empty input gives an empty list.
     */
    private static List<DraftAddTextBean.Textbean> buildTextBeans(@NonNull final List<PuzzleAddTextInfo> data) {
        List<DraftAddTextBean.Textbean> arrayList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            DraftAddTextBean.Textbean textbean = new DraftAddTextBean.Textbean();
            PuzzleAddTextInfo puzzleAddTextInfo = data.get(i);
            String autoStr = puzzleAddTextInfo.getAutoStr();
            PointF point = puzzleAddTextInfo.getCenterPoint();
            float degree = puzzleAddTextInfo.getDegree();
            int color = puzzleAddTextInfo.getFontColor();
            int size = puzzleAddTextInfo.getFontSize();
            Rect rect = puzzleAddTextInfo.getImageRect();
            PointF[] bitmapPoints = puzzleAddTextInfo.getTextPoints();
            // Stored as the matrix short string, readable with parseFloatArray.
            String matrixPoint = puzzleAddTextInfo.getMatrix().toShortString();
            String path = puzzleAddTextInfo.getFontPath();
            boolean iDown = puzzleAddTextInfo.isDownloadFont();
            textbean.setAutoStr(autoStr);
            textbean.setCenterPoint(point);
            textbean.setDegree(degree);
            textbean.setImageRect(rect);
            textbean.setFontColor(color);
            textbean.setFontSize(size);
            // The bean's font field receives the font file path, and downloadFont below records
            // whether that font was downloaded.
            textbean.setFont(path);
            textbean.setDownloadFont(iDown);
            textbean.setMatrix(matrixPoint);
            textbean.setTextPoint(bitmapPoints);
            arrayList.add(textbean);
        }
        return arrayList;
    }

    /**
     * Writes NewDraftBox/<resetString><uuid>/ with one <random>_Tmp folder per page holding the
     * copied .img images and <random>_Tmp.json, plus AddTextData and SignatureData folders. It
     * rewrites image paths in the beans and, when page counts match, in puzzleInfo, and returns a
     * one-key map from the draft folder to the page template ids.
     */
    public static HashMap<String, String[]> saveDraftData(@NonNull final AllDataBean allDataBean, String resetString, PuzzleInfo puzzleInfo, Context context) {
        // One uuid per call, shared by all pages, so every page folder sits under the same draft
        // folder.
        String uuid = generateRandomId();
        HashMap<String, String[]> hashMap = new HashMap<>();
        AnalysisDraftBean analysisDraftBean = allDataBean.getAnalysisDraftBean();
        DraftAddTextBean draftAddTextBean = allDataBean.getDraftAddTextBean();
        DraftSignatureBean draftSignatureBean = allDataBean.getDraftSignatureBean();
        ArrayList<RotationImg[]> imgsList = new ArrayList<>();
        ArrayList<String> jsonPaths = new ArrayList<>();
        if (analysisDraftBean == null) {
            // Without the template bean nothing is written and null is returned.
            ToastUtils.showToast(context, "内部解析失败");
            hashMap = null;
        } else {
            // One id per page, in page order; saveDraftOrder persists this array as "oldjsonid".
            String[] tempIds = new String[analysisDraftBean.getDraftTemplates().size()];
            for (int i = 0; i < analysisDraftBean.getDraftTemplates().size(); i++) {
                // Each page gets its own random folder ending in "_Tmp", the marker
                // findAnalysisDraft looks for.
                String str = DraftAnalysisTemplateUtil.generateRandomId() + "_Tmp";
                // folderPath and folderPathTmp name the same folder; the second ends with a
                // separator so file names can be appended.
                String folderPath = FileUtils.getSdcardPath() + "PocoJane/appdata/NewDraftBox" + File.separator + resetString + uuid + "/" + str;
                String folderPathTmp = FileUtils.getSdcardPath() + "PocoJane/appdata/NewDraftBox" + File.separator + resetString + uuid + File.separator + str + File.separator;
                tempIds[i] = allDataBean.getAnalysisDraftBean().getDraftTemplates().get(i).getJsonId();
                // A null image list is replaced with an empty one, so the array sizing on the next
                // line works for pages without images.
                if (allDataBean.getAnalysisDraftBean().getDraftTemplates().get(i).getDraftImgaeInfos() == null) {
                    List<AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean> draftImgaeInfosBeans = new ArrayList<>();
                    allDataBean.getAnalysisDraftBean().getDraftTemplates().get(i).setDraftImgaeInfos(draftImgaeInfosBeans);
                }
                AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.RotationImgBean[] rotationImgBeans = new AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.RotationImgBean[allDataBean.getAnalysisDraftBean().getDraftTemplates().get(i).getDraftImgaeInfos().size()];
                List<AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean> draftImgaeInfosBeanList = allDataBean.getAnalysisDraftBean().getDraftTemplates().get(i).getDraftImgaeInfos();
                RotationImg[] rotationImgs1 = new RotationImg[0];
                if (draftImgaeInfosBeanList != null) {
                    rotationImgs1 = new RotationImg[draftImgaeInfosBeanList.size() < 1 ? 0 : draftImgaeInfosBeanList.size()];
                    for (int j = 0; j < draftImgaeInfosBeanList.size(); j++) {
                        RotationImg rotationImg = new RotationImg();
                        rotationImgBeans[j] = draftImgaeInfosBeanList.get(j).getRotationImg();
                        // Copies the source image into the page folder and renames the copy's
                        // extension to .img.
                        DraftAnalysisTemplateUtil.renameRotationImage(rotationImgBeans[j], folderPath);
                        String oldPath = rotationImgBeans[j].getPic();
                        // A missing image path aborts the whole save with null. Images already
                        // copied stay on disk, but no JSON has been written yet, since JSON files
                        // are written after this loop.
                        if (oldPath == null || oldPath.equals("")) {
                            return null;
                        }
                        // Example: "/sdcard/DCIM/a.jpg" has its last '/' before its last '.', so
                        // the name is "a.img" and pic becomes folderPathTmp + "a.img". With no dot
                        // after the last slash, start >= end and the original path is kept.
                        int start = oldPath.lastIndexOf('/');
                        int end = oldPath.lastIndexOf('.');
                        if (start < end) {
                            String name = oldPath.substring(start + 1, end) + ".img";
                            rotationImgBeans[j].setPic(folderPathTmp + name);
                            draftImgaeInfosBeanList.get(j).setRotationImg(rotationImgBeans[j]);
                            // The live editor data is updated only when it has as many pages as
                            // the bean, so index i refers to the same page in both.
                            if (puzzleInfo != null && puzzleInfo.getPuzzleDatas() != null && puzzleInfo.getPuzzleDatas().size() == analysisDraftBean.getDraftTemplates().size()) {
                                RotationImg rotationImg1 = new RotationImg();
                                rotationImg1.setPic(rotationImgBeans[j].getPic());
                                rotationImg1.setRotation(rotationImgBeans[j].getRotation());
                                rotationImg1.setVideoPath(rotationImgBeans[j].getVideoPath());
                                puzzleInfo.getPuzzleDatas().get(i).getTemplateInfo().getPuzzleImgaeInfos()[j].setRotationImg(rotationImg1);
                                RotationImg[] rotationImgs2 = puzzleInfo.getPuzzleDatas().get(i).getRotationImg();
                                // The page's own RotationImg array is updated only where it has a
                                // slot for j.
                                if (rotationImgs2 != null && j < rotationImgs2.length) {
                                    rotationImgs2[j] = rotationImg1;
                                }
                            }
                        }

                        // Built from the bean after the rewrite, so imgsList holds the new paths,
                        // or the original path where no name could be derived.
                        int anInt = draftImgaeInfosBeanList.get(j).getRotationImg().getRotation();
                        String videoPath = draftImgaeInfosBeanList.get(j).getRotationImg().getVideoPath();
                        rotationImg.setPic(draftImgaeInfosBeanList.get(j).getRotationImg().getPic());
                        rotationImg.setRotation(anInt);
                        rotationImg.setVideoPath(videoPath);
                        rotationImgs1[j] = rotationImg;
                    }
                }
                allDataBean.getAnalysisDraftBean().getDraftTemplates().get(i).setDraftImgaeInfos(draftImgaeInfosBeanList);
                // Each page's folder gets the whole bean, with all pages. Pages after i still hold
                // their original image paths at this point, so the files are written once all
                // paths are rewritten.
                jsonPaths.add(folderPathTmp + str + ".json");
                imgsList.add(rotationImgs1);
            }
            // Every page folder receives the same full bean, holding all pages.
            for (String jsonPath : jsonPaths) {
                saveAnalysisDraftJson(analysisDraftBean, jsonPath);
            }
            // The key has no trailing separator; it is the same string saveDraftOrder stores as
            // "FolderName" and loadDraftList reads back as the map key.
            hashMap.put(FileUtils.getSdcardPath() + "PocoJane/appdata/NewDraftBox" + File.separator + resetString + uuid, tempIds);
            if (draftAddTextBean != null) {
                String key1 = FileUtils.getSdcardPath() + "PocoJane/appdata/NewDraftBox" + File.separator + resetString + uuid + File.separator + "AddTextData";
                // Written whenever the bean exists, even with an empty text list; saveDraft always
                // sets one.
                saveAddTextJson(draftAddTextBean, key1 + File.separator + DraftAnalysisTemplateUtil.generateRandomId() + ".json");
            }
            if (draftSignatureBean != null) {
                String key = FileUtils.getSdcardPath() + "PocoJane/appdata/NewDraftBox" + File.separator + resetString + uuid + File.separator + "SignatureData";
                String key2 = draftSignatureBean.getSignPic();
                File file = new File(key);
                if (!file.exists()) {
                    FileUtils.createFolder(key);
                }
                // The signature image is copied into SignatureData, and its name is found again
                // with findImageFileName so signPic points at the copy inside the draft.
                FileUtils.copyFile(key2, key);
                String fileName = findImageFileName(new File(key));
                draftSignatureBean.setSignPic(key + File.separator + fileName);
                saveSignatureJson(draftSignatureBean, key + File.separator + DraftAnalysisTemplateUtil.generateRandomId() + ".json");
            }
            // Only the first page's new image paths are sent to the photo picker, together with
            // that page's template preview.
            if (imgsList.size() > 0) {
                String[] arr = new String[imgsList.get(0).length];
                for (int k = 0; k < imgsList.get(0).length; k++) {
                    arr[k] = imgsList.get(0)[k].getPic();
                }
                TemplatePreview templatePreview = TemplateManager.getTemplateOrRelated(analysisDraftBean.getDraftTemplates().get(0).getJsonId());
                PhotoPickerPage.sendImagePaths(ParseJsonUtils.parseStyleJson(JaneApplication.getContext(), templatePreview), templatePreview, arr);
            }
        }
        return hashMap;
    }

    /**
     * Creates missing parent folders and the file, then writes the Gson JSON of the bean. A
     * creation failure is only printed, the write is still tried, and the same path is returned.
     */
    public static String saveAnalysisDraftJson(@NonNull final AnalysisDraftBean draftBean, @NonNull String jsonPath) {
        File file = new File(jsonPath);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String json = new Gson().toJson(draftBean);
        FileUtils.writeStringToFile(json, jsonPath);
        return jsonPath;
    }

    /**
     * Same steps as saveAnalysisDraftJson, for the added-text bean.
     */
    public static String saveAddTextJson(@NonNull final DraftAddTextBean data, @NonNull String jsonPath) {
        File file = new File(jsonPath);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String json = new Gson().toJson(data);
        FileUtils.writeStringToFile(json, jsonPath);
        return jsonPath;
    }

    /**
     * Same steps as saveAnalysisDraftJson, for the signature bean.
     */
    public static String saveSignatureJson(@NonNull final DraftSignatureBean draftSignatureBean, @NonNull String jsonPath) {
        File file = new File(jsonPath);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String json = new Gson().toJson(draftSignatureBean);
        FileUtils.writeStringToFile(json, jsonPath);
        return jsonPath;
    }

    /**
     * Copies the bean's image into the given folder and renames the copy to the .img extension;
     * any exception is printed and the bean is left unchanged.
     */
    public static void renameRotationImage(@NonNull AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.RotationImgBean rotationImgBean, String folderPathTmp) {
        if (rotationImgBean == null) return;
        try {
            String va = rotationImgBean.getPic();
            String path = FileUtils.copyFileAndGetPath(va, folderPathTmp);
            File file = new File(path);
            if (file.exists()) {
                // Example: ".../x_Tmp/a.jpg" is renamed to ".../x_Tmp/a.img", the name
                // saveDraftData then stores in the bean.
                String tempName = path.substring(0, path.lastIndexOf('.')) + ".img";
                file.renameTo(new File(tempName));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * sava Order.json
     * */
    public static String saveDraftOrder(@NonNull final ArrayList<DraftInitializeBean> draftInitializeBeans) {
        String orderPath = FileUtils.getSdcardPath() + "PocoJane/appdata/NewDraftBox/order.json";
        String resetPath = null;
        String resetItemPath = null;
        try {
            File file = new File(orderPath);
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            JSONArray orderPath1 = new JSONArray();
            for (int i = 0; i < draftInitializeBeans.size(); i++) {
                try {
                    for (String itemPath : draftInitializeBeans.get(i).getHashMap().keySet()) {
                        // With the one-key maps built in this class, resetItemPath is that key; if
                        // a map held several keys, the last one iterated would be used.
                        resetItemPath = itemPath;
                        if (i == 0) {
                            resetPath = itemPath;
                        }
                    }
                    JSONObject jsonObjectTemp = new JSONObject();
                    jsonObjectTemp.put("FolderName", resetItemPath);
                    // Each id becomes {"jsonid": id} inside the "oldjsonid" array.
                    for (String[] aa : draftInitializeBeans.get(i).getHashMap().values()) {
                        JSONArray jsonArray2 = new JSONArray();
                        for (int ai = 0; ai < aa.length; ai++) {
                            JSONObject jsonObjectChild = new JSONObject();
                            jsonObjectChild.put("jsonid", aa[ai]);
                            jsonArray2.put(jsonObjectChild);
                        }
                        jsonObjectTemp.put("oldjsonid", jsonArray2);
                    }
                    orderPath1.put(jsonObjectTemp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json.put("orderPath", orderPath1);
            jsonArray.put(json);
            // Written through the private helper below, not FileUtils.
            writeStringToFile(jsonArray.toString(), new File(orderPath));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resetPath;
    }

    /*
     * read Draft json
     * */
    public static AnalysisDraftBean readAnalysisDraft(@NonNull final String dataPath) {
        String pathPosition;
        AnalysisDraftBean analysisDraftBean = null;
        File draftFile = new File(dataPath);
        if (draftFile.exists()) {
            pathPosition = FileUtils.readFile(dataPath);
            analysisDraftBean = new Gson().fromJson(pathPosition, AnalysisDraftBean.class);
        }
        return analysisDraftBean;
    }

    /**
     * Same read steps as readAnalysisDraft, for the added-text bean.
     */
    public static DraftAddTextBean readAddTextDraft(@NonNull final String dataPath) {
        DraftAddTextBean draftAddTextBean = null;
        String jsonPath;
        File draftFile = new File(dataPath);
        if (draftFile.exists()) {
            jsonPath = FileUtils.readFile(dataPath);
            draftAddTextBean = new Gson().fromJson(jsonPath, DraftAddTextBean.class);
        }
        return draftAddTextBean;
    }

    /**
     * Same read steps as readAnalysisDraft, for the signature bean.
     */
    public static DraftSignatureBean readSignatureDraft(@NonNull final String dataPath) {
        DraftSignatureBean signatureBean = null;
        File draftFile = new File(dataPath);
        if (draftFile.exists()) {
            String str = FileUtils.readFile(dataPath);
            signatureBean = new Gson().fromJson(str, DraftSignatureBean.class);
        }
        return signatureBean;
    }

    /**
     * Scans each key folder for children whose names contain "_Tmp" and reads any .json inside.
     * The last file read wins, which is enough because every page file holds the full bean. The
     * scan repeats once per id, so a key with zero ids reads nothing and the result stays null.
     */
    public static AnalysisDraftBean findAnalysisDraft(@NonNull final HashMap<String, String[]> draftFolder) {
        AnalysisDraftBean analysisDraftBean = null;
        Set<String> set = draftFolder.keySet();
        for (String key : set) {
            String[] ids = draftFolder.get(key);
            for (int i = 0; i < ids.length; i++) {
                // A null key ends the search with null, even if an earlier key already gave a
                // bean.
                if (key == null) {
                    return null;
                }
                File file = null;
                file = new File(key);
                if (file.exists()) {
                    File[] itemfiles = file.listFiles();
                    for (int j = 0; j < itemfiles.length; j++) {
                        String name = itemfiles[j].getName();
                        File file1 = new File(key + File.separator + name);
                        if (file1.exists() || file1.isDirectory()) {
                            if (name.contains("_Tmp")) {
                                File file2 = new File(key + File.separator + name);
                                if (file2.exists()) {
                                    File[] arrsfiles = file2.listFiles();
                                    for (int k = 0; k < arrsfiles.length; k++) {
                                        String childFolderName = arrsfiles[k].getName();
                                        if (childFolderName.contains(".json")) {
                                            analysisDraftBean = readAnalysisDraft(key + File.separator + name + File.separator + childFolderName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return analysisDraftBean;
    }

    /**
     * Same scan as findAnalysisDraft, but in children whose names contain "AddTextData"; the last
     * .json read wins.
     */
    public static DraftAddTextBean findAddTextDraft(@NonNull final HashMap<String, String[]> draftFolder) {
        DraftAddTextBean draftAddTextBean = null;
        Set<String> set = draftFolder.keySet();
        for (String key : set) {
            String[] ids = draftFolder.get(key);
            for (int i = 0; i < ids.length; i++) {
                if (key == null) {
                    return null;
                }
                File file = null;
                file = new File(key);
                if (file.exists()) {
                    File[] itemfiles = file.listFiles();
                    for (int j = 0; j < itemfiles.length; j++) {
                        String name = itemfiles[j].getName();
                        File file1 = new File(key + File.separator + name);
                        if (file1.exists() || file1.isDirectory()) {
                            if (name.contains("AddTextData")) {
                                File file2 = new File(key + File.separator + name);
                                if (file2.exists()) {
                                    File[] arrsfiles = file2.listFiles();
                                    for (int k = 0; k < arrsfiles.length; k++) {
                                        String childFolderName = arrsfiles[k].getName();
                                        if (childFolderName.contains(".json")) {
                                            draftAddTextBean = readAddTextDraft(key + File.separator + name + File.separator + childFolderName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return draftAddTextBean;
    }

    /**
     * Same scan as findAnalysisDraft, but in children whose names contain "SignatureData"; the
     * last .json read wins.
     */
    public static DraftSignatureBean findSignatureDraft(@NonNull final HashMap<String, String[]> draftFolder) {
        DraftSignatureBean signatureBean = null;
        Set<String> set = draftFolder.keySet();
        for (String key : set) {
            String[] ids = draftFolder.get(key);
            for (int i = 0; i < ids.length; i++) {
                if (key == null) {
                    return null;
                }
                File file = null;
                file = new File(key);
                if (file.exists()) {
                    File[] itemfiles = file.listFiles();
                    for (int j = 0; j < itemfiles.length; j++) {
                        String name = itemfiles[j].getName();
                        File file1 = new File(key + File.separator + name);
                        if (file1.exists() || file1.isDirectory()) {
                            if (name.contains("SignatureData")) {
                                File file2 = new File(key + File.separator + name);
                                if (file2.exists()) {
                                    File[] arrsfiles = file2.listFiles();
                                    for (int k = 0; k < arrsfiles.length; k++) {
                                        String childFolderName = arrsfiles[k].getName();
                                        if (childFolderName.contains(".json")) {
                                            signatureBean = readSignatureDraft(key + File.separator + name + File.separator + childFolderName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return signatureBean;
    }

    /**
     * Renders the puzzle at full bounds onto a white ARGB_8888 bitmap and, in two modes, crops it
     * to at most 9:16 with a zigzag bottom. It saves the result as a random .img file in
     * combinePath, where findImageFileName finds it as the draft preview, and returns that path.
     */
    public static String exportDraftImage(@NonNull final PuzzleInfo puzzleInfo, @NonNull final String combinePath) {
        // The original mode is kept only to decide cropping below. Drawing starts unscrolled.
        int puzzleModeTemp = puzzleInfo.getPuzzleMode();
        puzzleInfo.applyScroll(0, true);
        Rect rect = puzzleInfo.getBounds();
        int canvasWidth = rect.width();
        int canvasHeight;
        float rate = 9.0F / 16.0F;
        // Example: a width of 1080 gives 1080 / 0.5625 = 1920. A height of 2500 is cut to 1920; a
        // height of 1500 is kept.
        if (rect.width() / rate < rect.height()) {
            canvasHeight = (int) (rect.width() / rate);
        } else {
            canvasHeight = rect.height();
        }
        Bitmap bitmapDrawPic = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmapDrawPic);
        bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        bitmapCanvas.drawColor(Color.WHITE);
        puzzleInfo.onDraw2(bitmapCanvas, paint);
        // Only in these two modes is a render taller than the 9:16 height cut to canvasHeight and
        // given a zigzag edge; other modes keep the full height.
        if (16388 == puzzleModeTemp || 16387 == puzzleModeTemp) {
            if (rect.height() > canvasHeight) {
                Bitmap cutBitmap = Bitmap.createBitmap(bitmapDrawPic, 0, 0, canvasWidth, canvasHeight);
                cutBitmap = addZigzagEdge(cutBitmap);
                bitmapDrawPic = cutBitmap;
            }
        }
        String fileName = combinePath + File.separator + generateRandomId() + ".img";
        FileUtils.saveBitmap(bitmapDrawPic, fileName, false);
        return fileName;
    }

    /**
     * Draws on the given bitmap itself and returns it, or returns null for a null or recycled
     * bitmap. It clears a row of triangles along the bottom edge.
     */
    public static Bitmap addZigzagEdge(@NonNull Bitmap targetImage) {
        if (null == targetImage || targetImage.isRecycled()) {
            return null;
        }
        int w = targetImage.getWidth();
        int h = targetImage.getHeight();
        Canvas canvas = new Canvas(targetImage);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.reset();
        // CLEAR makes the covered pixels transparent whatever the paint color, so the color set
        // next has no effect on the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(0xFFEFE7E0);
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(0, h);
        double scale = 0.0355;
        double heightScale = 0.03259;
        // Example: w = 1080 gives a step of (int)38.34 = 38 and a tooth height of (int)35.2 = 35.
        // Thirty steps reach x = 1140, past the right edge, so the teeth span the whole width.
        int zaggerWidth = (int) (w * scale);
        int zaggerHeight = (int) (w * heightScale);
        for (int i = 1; i <= 30; i++) {
            // Odd points rise to h - zaggerHeight and even points return to h; filling the path
            // closes it back to (0, h), so only the triangles are cleared.
            path.lineTo(i * zaggerWidth, h + ((i % 2 == 0) ? 0 : -1) * zaggerHeight);
        }
        canvas.drawPath(path, paint);
        return targetImage;
    }

    /**
     * Joins one number from 0 to 999999 with six numbers from 0 to 99, all without padding, so ids
     * run from 7 to 18 digits. Example: 42 then 7, 15, 0, 99, 3, 60 gives "42715099360". Being
     * random, two ids can in principle be equal.
     */
    public static String generateRandomId() {
        int randNum1 = (int) (Math.random() * 1000000);
        String timeId = String.format("%d", randNum1);
        String randNumStr = "";
        for (int i = 0; i < 6; i++) {
            int randNum3 = (int) (Math.random() * 100);
            String itemNumStr = String.format("%d", randNum3);
            randNumStr = randNumStr + itemNumStr;
        }
        timeId = timeId + randNumStr;
        return timeId;
    }

    /**
     * Copies the string into the file in 1024-char chunks through a FileWriter, which uses the
     * platform default charset and replaces any existing content; an IOException is only printed.
     */
    private static void writeStringToFile(String string, File file) {
        try {
            BufferedReader reader = new BufferedReader(new StringReader(string));
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            char[] buffer = new char[1024];
            int length = 0;
            while ((length = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, length);
            }
            writer.flush();
            writer.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a matrix short string back into floats. Example: "[1.0, 0.0, 5.0][0.0, 1.0, 0.0][0.0,
     * 0.0, 1.0]" split on "[" gives an empty first piece, which is skipped, then pieces like "1.0,
     * 0.0, 5.0]". Splitting those on "," and "]" yields nine numbers; Float.valueOf ignores the
     * leading spaces.
     */
    public static float[] parseFloatArray(@NonNull String converArray) {
        float[] floats = null;
        if (converArray != null) {
            ArrayList<String> stringList = new ArrayList<>();
            // A string with no "[" leaves only the skipped first piece, so the result is null; a
            // non-numeric piece makes Float.valueOf throw NumberFormatException.
            String[] array1 = converArray.split("\\[");
            for (int j = 0; j < array1.length; j++) {
                if (j == 0) {
                    continue;
                }
                String[] array2 = array1[j].split(",");
                for (int k = 0; k < array2.length; k++) {
                    String[] array3 = array2[k].split("\\]");
                    for (int m = 0; m < array3.length; m++) {
                        stringList.add(array3[m]);
                    }
                }
            }
            if (stringList != null && stringList.size() != 0) {
                floats = new float[stringList.size()];
                for (int v = 0; v < stringList.size(); v++) {
                    floats[v] = Float.valueOf(stringList.get(v));
                }
            } else {
                floats = null;
            }
        }
        return floats;
    }
}
