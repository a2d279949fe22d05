/*
 * Converts every draft in the old draft-box folder into the current draft format, then deletes
 * that folder. restoreDrafts drives the flow: collectDraftData reads order.json for folder names,
 * then parses each folder's template list, each template's own JSON, the added text and the
 * signature into an AllDataBean. restoreDrafts passes each bean to
 * DraftAnalysisTemplateUtil.saveDraftData and records the resulting folders in DraftGlobalData's
 * list and saved order. Parse steps mostly return null or skip an entry on bad data, so a broken
 * draft or template is dropped while the rest continue. Two static id counters are shared by the
 * parsers and reset for each draft.
 */
package cn.garmevio.jane.draft.utils;

import android.graphics.Color;
import android.text.TextUtils;

import cn.garmevio.jane.JaneApplication;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.draft.bean.AddTextInfoBean;
import cn.garmevio.jane.draft.bean.AllDataBean;
import cn.garmevio.jane.draft.bean.AnalysisDraftBean;
import cn.garmevio.jane.draft.bean.DradftsBean;
import cn.garmevio.jane.draft.bean.DraftAddTextBean;
import cn.garmevio.jane.draft.bean.DraftInitializeBean;
import cn.garmevio.jane.draft.bean.DraftSignatureBean;
import cn.garmevio.jane.draft.bean.OldDraftTemplateBean;
import cn.garmevio.jane.draft.bean.SignatureBean;
import cn.garmevio.jane.draft.bean.TemplateJoinDraftDataBean;
import cn.garmevio.jane.draft.staticstates.DraftGlobalData;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleUtils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;
import cn.garmevio.puzzleVideo.openGl.filter.FilterHelper;

import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿箱转草稿工具
 */
public class DraftBoxBeanTranstionAssist {

    /**
     * File names relative to one draft's folder under draftBoxDir, e.g. draftBoxDir + name +
     * "/signature/signature.json".
     */
    private static final String labelFileName = "label.json";
    private static final String signatureFileName = "signature/signature.json";
    private static final String addTextFileName = "addtextinfo/addtextinfo.json";
    private static final String templateJoinDraftFileName = "templateJoinDraftData.json";
    //草稿箱的根路径
    private static final String draftBoxDir = FileUtils.getStoragePath() + "PocoJane/appdata/DraftBox/";
    //草稿排序文件
    private static final String orderFilePath = draftBoxDir + "order.json";

    //无操作草稿id
    private static int textIdCounter = 0;
    /**
     * Static state shared by the parse methods. buildAnalysisDraft zeros both counters for each
     * draft, and each parsed text or image takes the next value. Ids therefore run 0, 1, 2 across
     * all templates of one draft, not per template; e.g. two templates with 2 images each give
     * image ids 0 to 3.
     */
    private static int imageIdCounter = 0;

    //草稿箱转草稿
    public static void restoreDrafts() {

        //收集草稿箱数据
        List<AllDataBean> allDataBeanList = collectDraftData();
        // Returning here also skips the final deletion, so the DraftBox folder stays when nothing
        // was collected.
        if (allDataBeanList == null || allDataBeanList.isEmpty()) return;

        for (AllDataBean allBean : allDataBeanList) {
            String labelStr = allBean.getLabelString();

            AnalysisDraftBean analysisBean = allBean.getAnalysisDraftBean();
            String previewPath = analysisBean.getPreviewPath();

            //保存草稿数据
            HashMap<String, String[]> pathMap = DraftAnalysisTemplateUtil.saveDraftData(allBean, "", null, JaneApplication.getContext());
            // A draft whose save produced no folders is skipped. The other drafts are still
            // registered, and the DraftBox folder is still removed at the end.
            if (pathMap == null || pathMap.isEmpty()) continue;

            // Each key of pathMap is a saved draft folder, and the whole map is stored in every
            // DraftInitializeBean made from it.
            for (String path : pathMap.keySet()) {

                //添加预览图
                if (previewPath != null) {
                    // Copies the source picture into the new folder. The preview path set below is
                    // whatever image file findImageFileName then finds in that folder.
                    FileUtils.copyFileToDir(previewPath, path);
                }

                //添加label
                if (labelStr != null) {
                    // labelStr is the path built in collectDraftData, so it is non-null here even
                    // when the label file itself does not exist.
                    FileUtils.copyFileToDir(labelStr, path);
                }
                DraftInitializeBean draftInitializeBean = new DraftInitializeBean();
                draftInitializeBean.setHashMap(pathMap);
                File file = new File(path);
                //图片名字
                String imgName = DraftAnalysisTemplateUtil.findImageFileName(file);
                // The preview path is the folder path joined with the image file name found inside
                // it.
                draftInitializeBean.setPreviewPath(path + File.separator + imgName);

                //保存在这个列表就是为了更新草稿顺序
                DraftGlobalData.draftInitializeBeans.add(draftInitializeBean);
                // The whole global list is written after every addition, so the saved order grows
                // one entry at a time. If a later step throws, the order already lists the earlier
                // drafts.
                DraftAnalysisTemplateUtil.saveDraftOrder(DraftGlobalData.draftInitializeBeans);
            }
        }
        //转化完毕移除DraftBox目录
        FileUtils.deleteDir(FileUtils.getStoragePath() + "PocoJane/appdata/DraftBox");
    }

    //收集草稿箱数据
    private static List<AllDataBean> collectDraftData() {
        // Stays null when order.json yields no folders. Otherwise the result is a list, which is
        // empty if every draft was skipped.
        List<AllDataBean> allDataBeanList = null;

        //获取草稿箱的顺序
        List<String> orderDraftList = readOrderFolderNames();
        if (orderDraftList == null || orderDraftList.isEmpty()) return allDataBeanList;
        allDataBeanList = new ArrayList<>();
        // Iterates in order.json order, so the restored drafts are saved and ordered the same way.
        for (String name : orderDraftList) {
            if (TextUtils.isEmpty(name)) continue;
            //解析模版拼图草稿
            OldDraftTemplateBean templateBean = parseTemplateJoinDraft(name);

            if (templateBean == null) continue;

            List<String> templateFileList = templateBean.getTemplatePathList();
            String soucePhotoPath = templateBean.getResultPicturePath();

            // A draft needs at least one template folder and a result picture; without either, it
            // is dropped.
            if (templateFileList == null || templateFileList.isEmpty() || TextUtils.isEmpty(soucePhotoPath)) {
                continue;
            }
            //解析出AnalysisDraftBean
            AnalysisDraftBean draft = buildAnalysisDraft(templateFileList, name, soucePhotoPath);
            if (draft == null) {
                continue;
            }
            // The label path is built without checking that the file exists.
            String labelStr = draftBoxDir + name + File.separator + labelFileName;
            AllDataBean allDataBean = new AllDataBean();
            allDataBean.setLabelString(labelStr);
            allDataBean.setAnalysisDraftBean(draft);
            //解析文字
            DraftAddTextBean textBean = loadAddTextBean(name);
            allDataBean.setDraftAddTextBean(textBean);
            //解析签名
            DraftSignatureBean signatureBean = loadSignatureBean(name);
            allDataBean.setDraftSignatureBean(signatureBean);
            allDataBeanList.add(allDataBean);
        }
        return allDataBeanList;
    }

    //解析草稿箱
    private static List<String> readOrderFolderNames() {
        List<String> folderNames = null;
        String json = FileIOUtils.readFile2String(orderFilePath);

        // A null or empty read, as for a missing order.json, returns null.
        if (TextUtils.isEmpty(json)) return folderNames;
        // 将字符串转换类集合
        List<DradftsBean> dradftsBeans = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<DradftsBean>>() {
            }.getType();
            dradftsBeans = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only logged, so dradftsBeans stays null and the method returns
            // null below.
            e.printStackTrace();
        }
        if (dradftsBeans == null || dradftsBeans.isEmpty()) {
            return folderNames;
        }
        // 从集合种取出路径下的文件夹名字
        DradftsBean draftsBean = dradftsBeans.get(0);
        if (draftsBean == null) {
            return folderNames;
        }
        List<DradftsBean.OrderPathBean> orderPathList = draftsBean.getOrderPath();

        if (orderPathList == null || orderPathList.isEmpty()) {
            return folderNames;
        }
        folderNames = new ArrayList<>();
        for (DradftsBean.OrderPathBean pathBean : orderPathList) {
            if (pathBean == null) continue;
            String name = pathBean.getFolderName();
            if (!TextUtils.isEmpty(name)) {
                //过滤掉不存在的文件夹
                String fullPath = draftBoxDir + name;
                File file = new File(fullPath);
                // Names whose folder no longer exists are dropped and the rest keep their order,
                // e.g. [a, b, c] with b deleted gives [a, c].
                if (file.exists()) {
                    folderNames.add(name);
                }
            }
        }
        return folderNames;
    }

    /**
     * Reads templateJoinDraftData.json in the draft folder and takes its first entry. It returns
     * that entry's non-empty Data folder names in order, plus saveSmallPic as the result picture.
     * It returns null when the file is missing, empty or malformed, or lacks either part.
     */
    private static OldDraftTemplateBean parseTemplateJoinDraft(String draftName) {
        OldDraftTemplateBean templateBean = null;
        //解析模版拼图草稿
        String filePath = draftBoxDir + draftName + File.separator + templateJoinDraftFileName;
        File templateJsonFile = new File(filePath);
        if (!templateJsonFile.exists()) {
            return templateBean;
        }
        String templateJsonContent = FileIOUtils.readFile2String(templateJsonFile);
        if (TextUtils.isEmpty(templateJsonContent)) {
            return templateBean;
        }

        // 将字符串转换类集合
        List<TemplateJoinDraftDataBean> templateJoinDraftDataBeans = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<TemplateJoinDraftDataBean>>() {
            }.getType();
            templateJoinDraftDataBeans = gson.fromJson(templateJsonContent, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (templateJoinDraftDataBeans == null || templateJoinDraftDataBeans.isEmpty()) {
            return templateBean;
        }

        // 取出集合中模版文件夹和被转化的图片
        TemplateJoinDraftDataBean dataBean = templateJoinDraftDataBeans.get(0);
        if (dataBean == null) {
            return templateBean;
        }
        List<TemplateJoinDraftDataBean.DataBean> templateFileList = dataBean.getData();
        String soucePhotoPath = dataBean.getSaveSmallPic();
        // A Data list whose names are all empty still passes this check. It becomes an empty list,
        // which collectDraftData then rejects.
        if (templateFileList == null || templateFileList.isEmpty() || TextUtils.isEmpty(soucePhotoPath)) {
            return templateBean;
        }
        // 放入模版集合
        ArrayList<String> smallFolderList = new ArrayList<>();
        for (TemplateJoinDraftDataBean.DataBean data : templateFileList) {
            if (data == null) continue;
            String smallFolderName = data.getSmallFolderName();
            if (!TextUtils.isEmpty(smallFolderName)) {
                smallFolderList.add(smallFolderName);
            }
        }
        // 放入到templateBean
        templateBean = new OldDraftTemplateBean();
        templateBean.setTemplatePathList(smallFolderList);
        templateBean.setResultPicturePath(soucePhotoPath);
        return templateBean;
    }

    /**
     * Builds the draft from each template folder in list order, reading the JSON named after the
     * folder, e.g. template t1 is read from t1/t1.json. A template is left out if that file is
     * missing, if it has no mTemplateInfoDraft.mTemplate, or if its JSON throws. The bean is
     * returned even when no template survives, with an empty template list.
     */
    private static AnalysisDraftBean buildAnalysisDraft(List<String> templatePathList, String draftName, String soucePhotoPath) {
        //统计无操作草稿的imgId
        textIdCounter = 0;
        // Resetting here makes ids start at 0 for each draft, because collectDraftData calls this
        // once per draft.
        imageIdCounter = 0;

        AnalysisDraftBean analysisDraftBean = new AnalysisDraftBean();
        List<AnalysisDraftBean.DraftTemplatesBean> draftTemplatesList = new ArrayList<>();
        //判断是否是第一张且只执行一次
        boolean isFirst = false;
        // 循环这排号了序的文件夹，里面的模版
        for (String templateName : templatePathList) {

            if (TextUtils.isEmpty(templateName)) continue;//判断模版是否为空
            String templateDirPath = draftBoxDir + draftName + File.separator + templateName;
            File templateDir = new File(templateDirPath);
            if (!templateDir.exists()) continue;

            //模版下的模版json
            File templateJsonFile = new File(templateDir, templateName + ".json");
            if (!templateJsonFile.exists()) continue;
            String templateJsonContent = FileIOUtils.readFile2String(templateJsonFile.toString());
            if (TextUtils.isEmpty(templateJsonContent)) continue;

            JSONObject templateJsonObject = null;

            try {
                templateJsonObject = new JSONObject(templateJsonContent);

                // mTemplateInfoDraft holds the image infos, and its nested mTemplate holds the
                // text infos and background. A value that is not a JSON object makes getJSONObject
                // throw, which skips the template.
                JSONObject templateInfoJsonObject = templateJsonObject.has("mTemplateInfoDraft") ? templateJsonObject.getJSONObject("mTemplateInfoDraft") : null;

                if (templateInfoJsonObject == null) continue;

                JSONObject mTemplateJsonObject = templateInfoJsonObject.has("mTemplate") ? templateInfoJsonObject.getJSONObject("mTemplate") : null;
                if (mTemplateJsonObject == null) continue;

                //拿到背景图信息
                if (!isFirst) {
                    // The background comes from the first template that reaches this point. That
                    // is not the first name in templatePathList if that template was skipped.
                    isFirst = true;
                    //解析背景图
                    parseDraftBackground(analysisDraftBean, mTemplateJsonObject);
                }

                //一个大模版
                AnalysisDraftBean.DraftTemplatesBean templates = new AnalysisDraftBean.DraftTemplatesBean();
                //添加JsonId
                parseTemplateJsonId(templateJsonObject, templates);
                //添加TextList
                parseDraftTextInfos(mTemplateJsonObject, templates);
                //添加ImageList
                parseDraftImageInfos(templateInfoJsonObject, templates);
                //添加到模版列表
                draftTemplatesList.add(templates);
            } catch (JSONException e) {
                // A JSONException from any parse step drops the whole template. Counters already
                // advanced for it stay advanced, so ids can skip numbers.
                e.printStackTrace();
            }
        }
        //预览路径
        analysisDraftBean.setPreviewPath(soucePhotoPath);
        //添加模版josn列表
        analysisDraftBean.setDraftTemplates(draftTemplatesList);
        return analysisDraftBean;
    }

    private static void parseTemplateJsonId(JSONObject templateJsonObject, AnalysisDraftBean.DraftTemplatesBean templates) throws JSONException {
        //解析JsonId--模版id
        if (templateJsonObject.has("jsonID")) {
            // Without jsonID the template keeps no id.
            templates.setJsonId(templateJsonObject.getString("jsonID"));
        }
    }

    /**
     * Turns each mPolygonImageInfos entry into an image bean with the next image id, an optional
     * filter, rotation and img fields, then stores the list on the template. An absent or empty
     * array leaves the template without an image list.
     */
    private static void parseDraftImageInfos(JSONObject templateInfoJsonObject, AnalysisDraftBean.DraftTemplatesBean templates) throws JSONException {
        //解析PolygonImageInfos
        if (templateInfoJsonObject.has("mPolygonImageInfos")) {
            JSONArray PolygonImageInfosJsonArray = templateInfoJsonObject.getJSONArray("mPolygonImageInfos");

            if (PolygonImageInfosJsonArray == null || PolygonImageInfosJsonArray.length() == 0) {
                return;
            }
            List<AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean> draftImgaeInfosList = new ArrayList<>();
            for (int i = 0; i < PolygonImageInfosJsonArray.length(); i++) {
                JSONObject PolygonImageInfosJsonObject = PolygonImageInfosJsonArray.getJSONObject(i);
                if (PolygonImageInfosJsonObject == null) continue;

                //添加一组
                AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean demoDraftTemplatesBean = new AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean();
                // The id is taken before the filter lookup, so an entry that stops parsing below
                // still uses up a number.
                demoDraftTemplatesBean.setId(imageIdCounter++);

                //解析TepFilterInfo
                if (PolygonImageInfosJsonObject.has("effectIndex")) {

                    /**
                     * effectIndex --- 滤镜编号
                     * effectAlph --- 滤镜透明度
                     */
                    int effectIndex = PolygonImageInfosJsonObject.getInt("effectIndex");
                    // effectAlph is read with getInt whenever effectIndex is present. A missing
                    // effectAlph therefore throws JSONException and drops the whole template in
                    // buildAnalysisDraft.
                    int effectAlph = PolygonImageInfosJsonObject.getInt("effectAlph");

                    //加载滤镜列表
                    List<TepFilterInfo> picFilterInfos = FilterHelper.loadPicFilterInfos(JaneApplication.getContext());

                    // The filter list is loaded again for every image entry that has effectIndex.
                    TepFilterInfo tepfilterInfo = null;

                    try {
                        // Index 0 maps to a bare original filter with order 0. Any other index is
                        // one-based into the loaded list, e.g. effectIndex 3 reads
                        // picFilterInfos.get(2).
                        if (effectIndex == 0) {
                            //处理索引为0的情况---原图
                            tepfilterInfo = new TepFilterInfo();
                            tepfilterInfo.setOrder(0);
                            tepfilterInfo.setName("ORIGINAL");
                        } else {
                            //其他情况在列表中获取
                            tepfilterInfo = picFilterInfos.get(effectIndex - 1);
                        }
                        //滤镜为空时停止解析，不设置图片列表
                        if (tepfilterInfo == null) return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An index outside the list, or a null filter, returns from the whole
                        // method before setDraftImgaeInfos. This template then ends with no image
                        // list at all, not just without this entry.
                        return;
                    }

                    AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.TepFilterInfo draftTepFilterInfo = new AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.TepFilterInfo();

                    // Copies the library filter's fields into the draft's own filter type, with
                    // the alpha taken from the JSON instead of from the filter.
                    draftTepFilterInfo.setAlpha(effectAlph);
                    draftTepFilterInfo.setCamera(tepfilterInfo.isCamera());
                    draftTepFilterInfo.setId(tepfilterInfo.getId());
                    draftTepFilterInfo.setListThumb(tepfilterInfo.getListThumb());
                    draftTepFilterInfo.setName(tepfilterInfo.getName());
                    draftTepFilterInfo.setPushID(tepfilterInfo.getPushID());
                    draftTepFilterInfo.setRes(tepfilterInfo.getRes());
                    draftTepFilterInfo.setResType(tepfilterInfo.getResType());
                    draftTepFilterInfo.setSkipFace(tepfilterInfo.isSkipFace());
                    draftTepFilterInfo.setThumb(tepfilterInfo.getThumb());
                    draftTepFilterInfo.setVignette(tepfilterInfo.isVignette());
                    draftTepFilterInfo.setWatermark(tepfilterInfo.isWatermark());
                    draftTepFilterInfo.setSelect(tepfilterInfo.isSelect());
                    draftTepFilterInfo.setPicBitmap(tepfilterInfo.getPicBitmap());
                    draftTepFilterInfo.setTheme(tepfilterInfo.getTheme());
                    draftTepFilterInfo.setOrder(tepfilterInfo.getOrder());
                    draftTepFilterInfo.setVip(tepfilterInfo.isVip());
                    demoDraftTemplatesBean.setTepFilterInfo(draftTepFilterInfo);

                }

                //解析rotation
                if (PolygonImageInfosJsonObject.has("rotation")) {
                    // This entry-level rotation is kept apart from the img object's own rotation
                    // read below.
                    demoDraftTemplatesBean.setRotation(PolygonImageInfosJsonObject.getInt("rotation"));
                }

                //解析RotationImg--图片的信息
                if (PolygonImageInfosJsonObject.has("img")) {
                    // A non-object img value makes getJSONObject throw, which drops the template
                    // in buildAnalysisDraft.
                    AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.RotationImgBean img = new AnalysisDraftBean.DraftTemplatesBean.DraftImgaeInfosBean.RotationImgBean();
                    JSONObject imgJsonObject = PolygonImageInfosJsonObject.getJSONObject("img");
                    if (imgJsonObject != null) {
                        if (imgJsonObject.has("pic")) {
                            img.setPic(imgJsonObject.getString("pic"));
                        }
                        if (imgJsonObject.has("rotation")) {
                            img.setRotation(imgJsonObject.getInt("rotation"));
                        }
                        if (imgJsonObject.has("videoPath")) {
                            img.setVideoPath(imgJsonObject.getString("videoPath"));
                        }
                        demoDraftTemplatesBean.setRotationImg(img);
                    }
                }
                //添加到图片集合
                draftImgaeInfosList.add(demoDraftTemplatesBean);
            }
            //添加到模版图片列表
            templates.setDraftImgaeInfos(draftImgaeInfosList);
        }
    }

    /**
     * Converts each textInfos entry of mTemplate into a text bean with the next text id, then
     * stores the list on the template. An absent or empty array leaves the template without a text
     * list.
     */
    private static void parseDraftTextInfos(JSONObject mTemplateJsonObject, AnalysisDraftBean.DraftTemplatesBean templates) throws JSONException {
        //解析TextList
        if (mTemplateJsonObject.has("textInfos")) {
            JSONArray textInfosJsonArray = mTemplateJsonObject.getJSONArray("textInfos");
            if (textInfosJsonArray == null || textInfosJsonArray.length() == 0) {
                return;
            }
            List<AnalysisDraftBean.DraftTemplatesBean.DraftTextInfosBean> draftTextInfosList = new ArrayList<>();
            for (int i = 0; i < textInfosJsonArray.length(); i++) {
                JSONObject textInfosJsonObject = textInfosJsonArray.getJSONObject(i);
                if (textInfosJsonObject == null) continue;
                AnalysisDraftBean.DraftTemplatesBean.DraftTextInfosBean textInfosBean = new AnalysisDraftBean.DraftTemplatesBean.DraftTextInfosBean();

                textInfosBean.setId(textIdCounter++);

                if (textInfosJsonObject.has("Font")) {
                    textInfosBean.setFont(textInfosJsonObject.getString("Font"));
                }

                if (textInfosJsonObject.has("autoStr")) {
                    textInfosBean.setAutoStr(textInfosJsonObject.getString("autoStr"));
                }
                if (textInfosJsonObject.has("lineSpace")) {
                    // Like the other getInt reads here, a non-numeric lineSpace throws and drops
                    // the template.
                    textInfosBean.setLineSpace(textInfosJsonObject.getInt("lineSpace"));
                }

                // Font size is not read from the JSON; every text gets -1.
                textInfosBean.setFontSize(-1);

                if (textInfosJsonObject.has("textType")) {
                    textInfosBean.setTextType(textInfosJsonObject.getString("textType"));
                }

                if (textInfosJsonObject.has("FontColor")) {
                    String fontColor = textInfosJsonObject.getString("FontColor");
                    int fontColorInt = 0;
                    try {
                        // The JSON value is prefixed with '#', e.g. FF0000 becomes #FF0000 for
                        // parseColor. A value parseColor rejects is logged and leaves 0.
                        fontColorInt = Color.parseColor("#" + fontColor);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    textInfosBean.setFontColor(fontColorInt);
                }
                //添加到text集合
                draftTextInfosList.add(textInfosBean);
            }
            //添加到模版文字列表
            templates.setDraftTextInfos(draftTextInfosList);
        }
    }

    /**
     * Sets the draft's effect, alpha and background color from the first usable template's
     * mTemplate, and clears the texture. When both keys are present, waterColor, parsed by
     * PuzzleUtils, wins over the integer clrBackground because it is applied second.
     */
    private static void parseDraftBackground(AnalysisDraftBean analysisDraftBean, JSONObject mTemplateJsonObject) throws JSONException {
        //解析effect
        if (mTemplateJsonObject.has("mixStr")) {
            analysisDraftBean.setEffect(mTemplateJsonObject.getString("mixStr"));
        }
        //解析alpha
        if (mTemplateJsonObject.has("effAlph")) {
            analysisDraftBean.setAlpha(mTemplateJsonObject.getInt("effAlph"));
        }
        //不使用纹理
        analysisDraftBean.setTexture(null);
        //解析clrBackground
        if (mTemplateJsonObject.has("clrBackground")) {
            analysisDraftBean.setBgColor(mTemplateJsonObject.getInt("clrBackground"));
        }
        //解析背景色waterColor
        if (mTemplateJsonObject.has("waterColor")) {
            analysisDraftBean.setBgColor(PuzzleUtils.parseColor(mTemplateJsonObject.getString("waterColor")));
        } else if (!mTemplateJsonObject.has("clrBackground")) {
            // When neither waterColor nor clrBackground is present, the background is white.
            analysisDraftBean.setBgColor(Color.WHITE);
        }
    }

    //加载文字信息
    private static DraftAddTextBean loadAddTextBean(String name) {
        // Returns null when addtextinfo.json is missing, empty or malformed, or lacks either list.
        // Otherwise it pairs textInfos with shapeExs by index.
        DraftAddTextBean addTextBean = null;
        String filePath = draftBoxDir + name + File.separator + addTextFileName;
        File addTextFile = new File(filePath);
        if (!addTextFile.exists()) {
            return addTextBean;
        }
        String addTextInfoContent = FileUtils.readFile(addTextFile.toString());
        if (TextUtils.isEmpty(addTextInfoContent)) {
            return addTextBean;
        }

        AddTextInfoBean dataBean = null;

        try {
            Gson gson = new Gson();
            dataBean = gson.fromJson(addTextInfoContent, AddTextInfoBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (dataBean == null) {
            return addTextBean;
        }

        List<DraftAddTextBean.Textbean> textList = new ArrayList<>();
        List<AddTextInfoBean.ShapeExsBean> shapeExsList = dataBean.getShapeExs();
        List<AddTextInfoBean.TextInfosBean> textInfosList = dataBean.getTextInfos();
        if (textInfosList == null || textInfosList.isEmpty() || shapeExsList == null || shapeExsList.isEmpty()) {
            return addTextBean;
        }
        // Pairs entries by index up to the shorter list, e.g. 3 texts and 2 shapes give 2 text
        // beans. A pair with a null side is skipped, so the result may be an empty list but is not
        // null.
        for (int i = 0; i < Math.min(textInfosList.size(), shapeExsList.size()); i++) {
            AddTextInfoBean.TextInfosBean textInfosBean = textInfosList.get(i);
            AddTextInfoBean.ShapeExsBean shapeExsBean = shapeExsList.get(i);
            if (textInfosBean == null || shapeExsBean == null) {
                continue;
            }
            int colorInt = 0;
            try {
                // Uses the same '#' prefix as template text colors. A null color becomes "#null",
                // which parseColor rejects, and any failure leaves 0.
                colorInt = Color.parseColor("#" + textInfosBean.getColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
            DraftAddTextBean.Textbean textbean = new DraftAddTextBean.Textbean();
            textbean.setFontColor(colorInt);
            textbean.setFont(textInfosBean.getFont());
            textbean.setAutoStr(textInfosBean.getText());
            // The shape's degree is the only value taken from shapeExs.
            textbean.setDegree(shapeExsBean.getM_degree());
            textbean.setFontSize(textInfosBean.getDefaultSize());
            textbean.setDownloadFont(textInfosBean.isDownFont());
            textList.add(textbean);
        }
        addTextBean = new DraftAddTextBean();
        addTextBean.setTextbeans(textList);
        return addTextBean;
    }

    //加载签名信息
    private static DraftSignatureBean loadSignatureBean(String name) {
        // Returns null when signature.json is missing, empty or malformed. Otherwise only the
        // bitmap path is carried over as the sign picture.
        DraftSignatureBean signatureBean = null;
        String filePath = draftBoxDir + name + File.separator + signatureFileName;
        File file = new File(filePath);
        if (!file.exists()) {
            return signatureBean;
        }
        String content = FileUtils.readFile(file.toString());
        if (TextUtils.isEmpty(content)) {
            return signatureBean;
        }
        SignatureBean dataBean = null;
        try {
            Gson gson = new Gson();
            dataBean = gson.fromJson(content, SignatureBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (dataBean == null) {
            return signatureBean;
        }
        signatureBean = new DraftSignatureBean();
        signatureBean.setSignPic(dataBean.getMDraftSignatureBitmapPath());
        return signatureBean;
    }

}
