/*
 * Turns a template's style JSON into a StyleBean that drawing code can read. getStyleJson finds
 * the JSON file from the TemplatePreview's first ResArr and reads it either from app assets or
 * from disk. parseStyleJson then walks its known top-level keys into the bean, and parseThumbs
 * does the same for the thumbs key alone. Most image names in the JSON follow one rule: asset
 * templates join them to the entity's style path, and other templates first pass them through
 * reconvertFileExtension and then add the path. Every method is static and the class keeps no
 * state; parseDataJson only forwards to the running MainActivity.
 */
package cn.garmevio.jane.parser;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.data.TemplatePreviewHelper;
import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.UserHeader;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;

import com.blankj.utilcode.util.FileIOUtils;
import com.cyretro.jane.data.protheus.PreviewExtensionBlackBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsing helpers with no instance state; callers pass the Context and TemplatePreview on
 * each call.
 */
public class ParseJsonUtils {

    /**
     * Reloads the server's data JSON (the switches: recommendation, templates, points ...) as the
     * start does, after a login or on opening the recommendations.
     */
    public static void parseDataJson(Context context) {
        // Does nothing while MainActivity.instance is null, so a call made then is dropped rather
        // than throwing; the context argument is not used.
        if (MainActivity.instance != null) MainActivity.instance.fetchSwitchConfig();
    }

    /**
     * Returns the raw style JSON text or null. Null comes back when context or entity is null, the
     * entity is not marked downloaded, it has no first ResArr, or either the style path or the
     * ResArr info name is empty; parseStyleJson and parseThumbs treat null the same as empty text.
     */
    private static String getStyleJson(Context context, TemplatePreview entity) {
        String styleJson = null;
        if (null != context && null != entity && entity.getDownedSuccess()) {
            ResArr resArr = TemplatePreviewHelper.getFirstResArr(entity);
            if (null != resArr) {
                String jsonPath = entity.getStyleJsonPath();
                // The file name comes from the first resource entry and is appended straight to
                // the style path with no separator, so the path must already end with one, e.g.
                // "styles/a/" + "style.json" gives "styles/a/style.json".
                String fileName = resArr.getInfo();
                if (!TextUtils.isEmpty(jsonPath) && !TextUtils.isEmpty(fileName)) {
                    // Entities marked as assets are read through AssertManagerUtils, except theme
                    // 11, which is read from the file system like a downloaded template even
                    // though it carries the asset flag.
                    if (entity.getIsAssert() && entity.getTheme() != 11) {
                        styleJson = AssertManagerUtils.readAssetString(context, jsonPath + fileName);
                    } else {
                        // Downloaded templates are read as a plain file path, and whatever the
                        // read returns goes on to the empty check in the caller.
                        styleJson = FileIOUtils.readFile2String(jsonPath + fileName);
                    }
                }
            }
        }
        return styleJson;
    }

    /**
     * Convenience overload that loads the text with getStyleJson and parses it, so a file that
     * getStyleJson cannot locate yields null instead of an exception.
     */
    public static StyleBean parseStyleJson(Context context, TemplatePreview entity) {
       return parseStyleJson(entity,getStyleJson(context,entity));
    }

    /**
     * Builds a StyleBean from already loaded JSON text. It returns null only for null or empty
     * text; any other input yields a bean, even when parsing fails, because the bean is created
     * before the try block and a JSONException only stops the filling. Keys are handled one at a
     * time in a fixed order, so a malformed key leaves every later key unset while earlier ones
     * stay filled. The entity must not be null, since its asset flag and style path are read for
     * many keys.
     */
    public  static StyleBean parseStyleJson(TemplatePreview entity,String styleJson) {
        StyleBean styleData = null;
        if (!TextUtils.isEmpty(styleJson)) {
            // A leading U+FEFF byte order mark from a UTF-8 file saved with BOM is dropped; the
            // JSONObject constructor would otherwise reject the text.
            if (styleJson.startsWith("\uFEFF")) {
                styleJson = styleJson.substring(1);
            }
            styleData = new StyleBean();
            // The bean keeps a reference to its source entity, so the parsed style carries the
            // template it came from.
            styleData.templatePreview = entity;
            try {
                JSONObject obj = new JSONObject(styleJson);
                // Each key is guarded by has() because getString and getJSONObject throw
                // JSONException on a missing key, which would end the whole parse.
                if (obj.has("coverThumb")) {
                    // Asset covers keep the name as written, while downloaded ones pass through
                    // reconvertFileExtension. Unlike the image keys further down, the cover is not
                    // joined to the style path.
                    if (entity.getIsAssert()) {
                        styleData.coverThumb = obj.getString("coverThumb");
                    } else {    //需重新转换文件后缀
                        styleData.coverThumb = reconvertFileExtension(obj.getString("coverThumb"));
                    }
                }

                // Picture counts are kept as strings; converting them to numbers is left to
                // whoever reads the bean.
                if (obj.has("minPicNum")) {
                    styleData.minPicNum = obj.getString("minPicNum");
                }
                if (obj.has("maxPicNum")) {
                    styleData.maxPicNum = obj.getString("maxPicNum");
                }

                // Thumbs map each key to an image name. The literal "none" is stored unchanged,
                // and other names are only extension-converted for downloaded templates. As with
                // coverThumb, they get no path prefix.
                if (obj.has("thumbs")) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject objTmp = obj.getJSONObject("thumbs");
                    Iterator<String> ite = objTmp.keys();
                    while (ite.hasNext()) {
                        String key = ite.next();
                        String val = objTmp.getString(key);
                        // For asset templates the name is kept exactly as written in the JSON.
                        if (val != null && !val.equals("none")) {
                            if (!entity.getIsAssert()) {
                                val = reconvertFileExtension(val);
                            }
                        }
                        map.put(key, val);
                    }
                    styleData.thumbs = map;
                }

                if (obj.has("bgcolor")) {
                    styleData.bgcolor = obj.getString("bgcolor");
                }


                // Foreground pictures resolve to full paths. For an asset template with style path
                // "styles/a/", "fg1.png" becomes "styles/a/fg1.png"; for a downloaded one the name
                // is converted first and then prefixed. Values equal to "none" are kept bare,
                // without the prefix.
                if (obj.has("fgpic")) {
                    JSONObject jsonObjectFgPic = obj.getJSONObject("fgpic");

                    if (jsonObjectFgPic != null) {
                        HashMap<String, String> places = new HashMap<>();
                        Iterator<String> keys = jsonObjectFgPic.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObjectFgPic.getString(key);

                            if (value != null && !value.equals("none")) {
                                if (entity.getIsAssert()) {
                                    value = entity.getStyleJsonPath() + value;

                                } else {    //需重新转换文件后缀
                                    value = reconvertFileExtension(value);
                                    value = entity.getStyleJsonPath() + value;
                                }
                            }
                            places.put(key, value);
                        }
                        styleData.fgpic = places;
                    }
                }

                // Single background picture, resolved the same way as fgpic; "none" passes through
                // unprefixed.
                if (obj.has("bgpic")) {
                    String bg = obj.getString("bgpic");
                    if (bg != null && !bg.equals("none")) {
                        if (entity.getIsAssert()) {  //风格默认背景图
                            bg = entity.getStyleJsonPath() + bg;

                        } else {    //需重新转换文件后缀
                            bg = reconvertFileExtension(bg);
                            bg = entity.getStyleJsonPath() + bg;
                        }
                    }
                    styleData.bgpic = bg;
                }

                if (obj.has("bgEffect")) {
                    styleData.bgEffect = obj.getString("bgEffect");
                }


                // textDic maps each key to an array of flat objects. Every member of each object
                // is copied as a string into its own map, and the list keeps the array order. A
                // value that is not an array, or an item that is not an object, throws and stops
                // the parse.
                if (obj.has("textDic")) {
                    HashMap<String, List<HashMap<String, String>>> hashMap = new HashMap<>();
                    JSONObject textDicJsonObj = obj.getJSONObject("textDic");
                    if (textDicJsonObj != null) {
                        Iterator<String> keysIterator = textDicJsonObj.keys();
                        while (keysIterator.hasNext()) {
                            String key = keysIterator.next();
                            JSONArray array = textDicJsonObj.getJSONArray(key);
                            List<HashMap<String, String>> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject textDicItemObj = array.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();
                                Iterator<String> sKeys = textDicItemObj.keys();
                                while (sKeys.hasNext()) {
                                    String sKey = sKeys.next();
                                    String sValue = null;
                                    if (textDicItemObj.has(sKey)) {
                                        sValue = textDicItemObj.getString(sKey);
                                    }
                                    map.put(sKey, sValue);
                                }
                                list.add(map);
                            }
                            hashMap.put(key, list);
                        }
                        styleData.textDic = hashMap;

                    }
                }


                // In watermark, the watermarkPic key holds an image that is resolved like fgpic
                // and stored on the bean directly. Every other key must hold an object, of which
                // only the rect string is copied; the entry is added even when rect is absent,
                // leaving an empty map.
                if (obj.has("watermark")) {
                    JSONObject jsonObjectWatermask = obj.getJSONObject("watermark");
                    HashMap<String, HashMap<String, String>> map = new HashMap<>();
                    if (jsonObjectWatermask != null) {
                        Iterator<String> keys = jsonObjectWatermask.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if ("watermarkPic".equals(key)) {
                                String value = jsonObjectWatermask.getString(key);
                                if (value != null && !value.equals("none")) {
                                    if (entity.getIsAssert()) {
                                        value = entity.getStyleJsonPath() + value;

                                    } else {    //需重新转换文件后缀
                                        value = reconvertFileExtension(value);
                                        value = entity.getStyleJsonPath() + value;
                                    }
                                }
                                styleData.watermarkPic = value;
                            } else {
                                // Any member other than watermarkPic that is not an object throws
                                // here and ends the parse.
                                JSONObject jsonObjectChild = jsonObjectWatermask.getJSONObject(key);
                                HashMap<String, String> hashMap = new HashMap<>();
                                if (jsonObjectChild.has("rect")) {
                                    hashMap.put("rect", jsonObjectChild.getString("rect"));
                                }
                                map.put(key, hashMap);
                            }
                        }

                    }
                    styleData.watermark = map;
                }


                // QRCodes uses the same layout as watermark. A watermarkPic key here writes the
                // same watermarkPic field, and because QRCodes is parsed after watermark, its
                // value wins when both carry one.
                if (obj.has("QRCodes")) {
                    JSONObject jsonObjectQRCodes = obj.getJSONObject("QRCodes");
                    HashMap<String, HashMap<String, String>> map = new HashMap<>();
                    if (jsonObjectQRCodes != null) {
                        Iterator<String> keys = jsonObjectQRCodes.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if ("watermarkPic".equals(key)) {
                                String value = jsonObjectQRCodes.getString(key);
                                if (value != null && !value.equals("none")) {
                                    if (entity.getIsAssert()) {
                                        value = entity.getStyleJsonPath() + value;

                                    } else {    //需重新转换文件后缀
                                        value = reconvertFileExtension(value);
                                        value = entity.getStyleJsonPath() + value;
                                    }
                                }
                                styleData.watermarkPic = value;
                            } else {
                                JSONObject jsonObjectChild = jsonObjectQRCodes.getJSONObject(key);
                                HashMap<String, String> hashMap = new HashMap<>();
                                if (jsonObjectChild.has("rect")) {
                                    hashMap.put("rect", jsonObjectChild.getString("rect"));
                                }
                                map.put(key, hashMap);
                            }
                        }

                    }
                    styleData.QRCodes = map;
                }


                // visitingCard maps each key to a card layout object, which becomes a
                // VisitCardBean holding rect, option count, thumbnail and text settings.
                if (obj.has("visitingCard")) {
                    JSONObject jsonObjectVisitingCard = obj.getJSONObject("visitingCard");
                    if (jsonObjectVisitingCard != null) {//名片

                        Iterator<String> keys = jsonObjectVisitingCard.keys();
                        VisitCardBean visitCardBean = null;
                        HashMap<String, VisitCardBean> travelBeanList = new HashMap();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // getJSONObject throws on a value that is not an object, which ends
                            // the parse here and leaves visitCardMap unset.
                            JSONObject jsonObjectChild = jsonObjectVisitingCard.getJSONObject(key);
                            if (jsonObjectChild != null) {
                                visitCardBean = new VisitCardBean();
                                if (jsonObjectChild.has("rect")) {
                                    String rect = jsonObjectChild.getString("rect");
                                    if (rect != null) {
                                        visitCardBean.rect = rect;
                                    } else {
                                        visitCardBean.rect = "";
                                    }
                                }
                                // getInt throws on a value that cannot be read as a number, which
                                // also stops the parse.
                                if (jsonObjectChild.has("maxOptionCount")) {
                                    visitCardBean.maxOptionCount = jsonObjectChild.getInt("maxOptionCount");
                                }

                                if (jsonObjectChild.has("thumbImageColor")) {
                                    String thumbImageColor = jsonObjectChild.getString("thumbImageColor");
                                    if (thumbImageColor != null) {
                                        visitCardBean.thumbImageColor = thumbImageColor;
                                    } else {
                                        visitCardBean.thumbImageColor = "";
                                    }
                                }
                                // thumbImageType is the only card field with a default: a card
                                // without it gets "PIC1", while a missing rect, thumbImageColor or
                                // textColor keeps whatever VisitCardBean starts with.
                                if (jsonObjectChild.has("thumbImageType")) {
                                    String thumbImageType = jsonObjectChild.getString("thumbImageType");
                                    if (thumbImageType != null) {
                                        visitCardBean.thumbImageType = thumbImageType;
                                    } else {
                                        visitCardBean.thumbImageType = "PIC1";
                                    }
                                } else {
                                    visitCardBean.thumbImageType = "PIC1";
                                }
                                if (jsonObjectChild.has("textColor")) {
                                    String textColor = jsonObjectChild.getString("textColor");
                                    if (textColor != null) {
                                        visitCardBean.textColor = textColor;
                                    } else {
                                        visitCardBean.textColor = "";
                                    }
                                }
                                // Each option key is trimmed and stripped of every space, so " job
                                // title " becomes "jobtitle". An empty array leaves autoOptionKey
                                // unset rather than setting an empty list.
                                if (jsonObjectChild.has("autoOptionKey")) {
                                    JSONArray jsonArray = jsonObjectChild.getJSONArray("autoOptionKey");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        List<CardInfo> arrays = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String string = jsonArray.getString(i);
                                            if (string != null) {
                                                CardInfo cardInfo = new CardInfo();
                                                cardInfo.key = string.trim().replace(" ", "");
                                                arrays.add(cardInfo);
                                            }
                                        }
                                        visitCardBean.autoOptionKey = arrays;
                                    }
                                }


                                // Cards are keyed by their JSON name, and a JSONObject holds each
                                // name only once, so no card replaces another.
                                travelBeanList.put(key, visitCardBean);
                            }
                        }
                        styleData.visitCardMap = travelBeanList;

                    }
                }
                // variableFg maps a type to a list of images with rects. Each image name is always
                // resolved to a full path, with no "none" check, and an item without an image
                // keeps filePath unset.
                if (obj.has("variableFg")) {
                    JSONObject jsonObjectVariableFg = obj.getJSONObject("variableFg");
                    if (jsonObjectVariableFg != null) {
                        Iterator<String> typeList = jsonObjectVariableFg.keys();
                        HashMap<String, List<VariableFgBean>> mapFgPaths = new HashMap();
                        while (typeList.hasNext()) {
                            String type = typeList.next();
                            JSONArray jsonArray = jsonObjectVariableFg.getJSONArray(type);
                            if (jsonArray != null) {
                                List<VariableFgBean> beanList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject != null) {
                                        VariableFgBean variableFgBean = new VariableFgBean();
                                        if (jsonObject.has("image")) {
                                            String image = jsonObject.getString("image");
                                            // Asset templates only get the style path prepended.
                                            // Downloaded ones convert the extension before
                                            // prefixing, so the prefix itself never passes through
                                            // reconvertFileExtension.
                                            if (entity.getIsAssert()) {
                                                image = entity.getStyleJsonPath() + image;

                                            } else {//需重新转换文件后缀
                                                image = reconvertFileExtension(image);
                                                image = entity.getStyleJsonPath() + image;
                                            }
                                            variableFgBean.filePath = image;
                                        }
                                        if (jsonObject.has("rect")) {
                                            String rect = jsonObject.getString("rect");
                                            if (rect != null) {
                                                variableFgBean.rect = rect;
                                            } else {
                                                variableFgBean.rect = "";
                                            }
                                        }
                                        beanList.add(variableFgBean);
                                    }
                                }
                                mapFgPaths.put(type, beanList);
                            }

                        }
                        styleData.variableFgMap = mapFgPaths;
                    }

                }

                // sizeRatio values are copied as plain strings with no path handling.
                if (obj.has("sizeRatio")) {
                    JSONObject jsonObjSizeRatio = obj.getJSONObject("sizeRatio");
                    if (jsonObjSizeRatio != null) {
                        HashMap<String, String> sizeRatioHashMap = new HashMap<>();
                        Iterator<String> keys = jsonObjSizeRatio.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObjSizeRatio.getString(key);
                            sizeRatioHashMap.put(key, value);

                        }
                        styleData.sizeRatio = sizeRatioHashMap;
                    }
                }


                // point maps each key to a list of strings copied in array order; a value that is
                // not an array throws.
                if (obj.has("point")) {
                    HashMap<String, List<String>> hashMap = new HashMap<>();

                    if (obj.has("point")) {
                        JSONObject jsonObjectPoint = obj.getJSONObject("point");

                        if (jsonObjectPoint != null) {
                            Iterator<String> keys = jsonObjectPoint.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONArray jsonArray = jsonObjectPoint.getJSONArray(key);
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.getString(i));
                                }

                                hashMap.put(key, list);
                            }

                            styleData.point = hashMap;
                        }
                    }
                }

                // userHeader yields a UserHeader with an optional header point map and optional
                // name font settings per type; either part stays unset when its key is missing.
                if (obj.has("userHeader")) {
                    JSONObject userHeader = obj.getJSONObject("userHeader");
                    if (userHeader != null) {
                        UserHeader userHeaderBean = new UserHeader();
                        if (userHeader.has("point")) {
                            JSONObject headerPoint = userHeader.getJSONObject("point");
                            HashMap<String, String> pointMap = null;
                            if (headerPoint != null) {
                                pointMap = new HashMap<>();
                                Iterator<String> iterator = headerPoint.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = headerPoint.getString(key);
                                    pointMap.put(key, value);
                                }
                            }
                            userHeaderBean.headerPoint = pointMap;
                        }
                        // nameTextDic may hold something other than an object, such as a string.
                        // In that case obj1 stays null and nameTextDic is set to null instead of
                        // throwing.
                        if (userHeader.has("nameTextDic")) {
                            Object object = userHeader.get("nameTextDic");
                            JSONObject obj1 = null;
                            if (object instanceof JSONObject) {
                                obj1 = (JSONObject) object;
                            }
                            HashMap<String, UserFonts> nameMap = null;
                            if (obj1 != null && !obj1.equals("none")) {
                                nameMap = new HashMap<>();
                                Iterator<String> iterator = obj1.keys();
                                while (iterator.hasNext()) {
                                    String type = iterator.next();
                                    JSONObject nameChild = obj1.getJSONObject(type);
                                    // Each font setting is copied as a string only when present,
                                    // so absent ones keep the UserFonts defaults.
                                    UserFonts userFonts = new UserFonts();
                                    if (nameChild.has("LayoutWidth")) {
                                        userFonts.LayoutWidth = nameChild.getString("LayoutWidth");
                                    }
                                    if (nameChild.has("Font")) {
                                        userFonts.Font = nameChild.getString("Font");
                                    }
                                    if (nameChild.has("LayoutHeight")) {
                                        userFonts.LayoutHeight = nameChild.getString("LayoutHeight");
                                    }
                                    if (nameChild.has("linespace")) {
                                        userFonts.linespace = nameChild.getString("linespace");
                                    }
                                    if (nameChild.has("FontColor")) {
                                        userFonts.FontColor = nameChild.getString("FontColor");
                                    }
                                    if (nameChild.has("MaxFontSize")) {
                                        userFonts.MaxFontSize = nameChild.getString("MaxFontSize");
                                    }
                                    if (nameChild.has("alignment")) {
                                        userFonts.alignment = nameChild.getString("alignment");
                                    }
                                    if (nameChild.has("MinFontSize")) {
                                        userFonts.MinFontSize = nameChild.getString("MinFontSize");
                                    }
                                    if (nameChild.has("autoStr")) {
                                        userFonts.autoStr = nameChild.getString("autoStr");
                                    }
                                    if (nameChild.has("maxHeight")) {
                                        userFonts.maxHeight = nameChild.getString("maxHeight");
                                    }
                                    if (nameChild.has("Frame")) {
                                        userFonts.Frame = nameChild.getString("Frame");
                                    }
                                    if (nameChild.has("topLineDistance")) {
                                        userFonts.topLineDistance = nameChild.getString("topLineDistance");
                                    }
                                    if (nameChild.has("textType")) {
                                        userFonts.textType = nameChild.getString("textType");
                                    }
                                    nameMap.put(type, userFonts);
                                }
                            }
                            userHeaderBean.nameTextDic = nameMap;
                        }
                        styleData.userHeader = userHeaderBean;
                    }
                }

                // imageEffect is stored as its raw string in imgEff.
                if (obj.has("imageEffect")) {//是否使用图片特效
                    styleData.imgEff = obj.getString("imageEffect");
                }

                // Unlike fgpic, every maskFgPic value is resolved to a full path, including
                // "none", because there is no "none" check here.
                if (obj.has("maskFgPic")) {
                    HashMap<String, String> maskPicMap = new HashMap<>();
                    if (obj.has("maskFgPic")) {
                        JSONObject maskPic = obj.getJSONObject("maskFgPic");
                        if (maskPic != null) {
                            Iterator<String> iterator = maskPic.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = maskPic.getString(key);
                                if (entity.getIsAssert()) {
                                    value = entity.getStyleJsonPath() + value;

                                } else {//需重新转换文件后缀
                                    value = reconvertFileExtension(value);
                                    value = entity.getStyleJsonPath() + value;
                                }
                                maskPicMap.put(key, value);
                            }
                            styleData.maskFgPic = maskPicMap;
                        }
                    }
                }


                // subJson copies every member as a string, and only subThumb is treated as an
                // image name and resolved to a full path.
                if (obj.has("subJson")) {
                    HashMap<String, String> subJson = new HashMap<>();
                    JSONObject subObj = obj.getJSONObject("subJson");
                    if (subObj != null) {
                        Iterator<String> keysTwo = subObj.keys();
                        while (keysTwo.hasNext()) {
                            String key = keysTwo.next();
                            String value = subObj.getString(key);
                            if ("subThumb".equals(key)) {
                                if (entity.getIsAssert()) {
                                    value = entity.getStyleJsonPath() + value;
                                } else {
                                    value = reconvertFileExtension(value);
                                    value = entity.getStyleJsonPath() + value;
                                }
                            }
                            subJson.put(key, value);
                        }
                        styleData.subJson = subJson;
                    }
                }
                // signature entries keep only their rect. Unlike watermark, an entry without rect
                // is left out of the map entirely, though the map itself is set even when it is
                // empty.
                if (obj.has("signature")) {//签名
                    JSONObject jsonObjectSignature = obj.getJSONObject("signature");
                    HashMap<String, HashMap<String, String>> map = new HashMap<>();
                    if (jsonObjectSignature != null) {
                        Iterator<String> keys = jsonObjectSignature.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject jsonObjectChild = jsonObjectSignature.getJSONObject(key);
                            HashMap<String, String> hashMap = new HashMap<>();
                            if (jsonObjectChild != null) {
                                if (jsonObjectChild.has("rect")) {
                                    hashMap.put("rect", jsonObjectChild.getString("rect"));
                                    map.put(key, hashMap);
                                }
                            }

                        }

                    }
                    styleData.signature = map;
                }

            } catch (JSONException e) {
                // A parse error is only logged, and the method still returns the bean with
                // whatever keys were read before the failure.
                e.printStackTrace();
            }
        }
        // Null here means the JSON text was null or empty; a non-null bean can still be only
        // partly filled.
        return styleData;
    }


    /**
     * Lighter parse that fills only thumbs, using the same rules as parseStyleJson: "none" stays
     * bare, extensions are converted for downloaded templates, and no path prefix is added. Any
     * exception is swallowed silently, so a broken file yields a bean with thumbs left unset.
     */
    public static StyleBean parseThumbs(Context context, TemplatePreview entity) {
        StyleBean styleData = null;
        String styleJson = getStyleJson(context,entity);
        if (!TextUtils.isEmpty(styleJson)) {
            if (styleJson.startsWith("\uFEFF")) {  //在解析json前,先将Unicode字符集中0xfeff去掉(UTF-8文件带BOM)，否则在解析json的时候会抛异常
                styleJson = styleJson.substring(1);
            }
            styleData = new StyleBean();
            styleData.templatePreview = entity;
            try {
                // Only the thumbs key is read from the parsed object, so other keys are ignored
                // even when their values have unexpected types.
                JSONObject styleJsonObj = new JSONObject(styleJson);
                if (styleJsonObj.has("thumbs")) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject obj = styleJsonObj.getJSONObject("thumbs");

                    Iterator<String> ite = obj.keys();
                    while (ite.hasNext()) {
                        String key = ite.next();
                        String val = obj.getString(key);
                        if (val != null && !val.equals("none")) {
                            if (!entity.getIsAssert()) {
                                val = reconvertFileExtension(val);
                            }
                        }
                        map.put(key, val);
                    }
                    styleData.thumbs = map;
                }
            } catch (Exception e) {
            }
        }
        // Also null when getStyleJson found no file, since the empty check covers null as well.
        return styleData;
    }

    /**
     * Single entry point for the extension rewrite applied to downloaded image names above; the
     * whole rewrite is delegated to PreviewExtensionBlackBox.
     */
    public static String reconvertFileExtension(String filePath) {
        return PreviewExtensionBlackBox.replaceExtension(filePath);
    }

}
