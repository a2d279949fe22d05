/*
 * Turns template, font and unlock JSON into lists, taken either from bundled assets or from the
 * network. Asset and downloaded text go through the same steps: on platform levels below 14 a
 * leading byte-order mark is cut off, stray percent signs are escaped, the text is URL-decoded,
 * and Gson maps it to a TemplatePreview list. The network loaders first download to a temp file
 * and parse only when it differs from the stored copy. The template loader then replaces the
 * stored copy and clears Configure's template state, while the font loader leaves its stored copy
 * as it is.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.os.Build;

import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.jsonBean.Switch;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {

    private static String TAG ="GsonUtils";

    /**
     * 将Assets中的模板json加载成模板对象并返回，每次只从Assets目录中加载
     *
     * @param ctx
     * @return List<TemplatePreview>对象
     */
    public static List<TemplatePreview> loadTemplatePreviewsFromAssets(Context ctx) {
        // Reads entries 0 to 5 of Constant.TEMPLATE_ASSET_PATHS in order and appends every parsed
        // preview. A file that yields a null or empty list adds nothing, so the result can be
        // empty but is not null.
        Gson gson = new Gson();
        String fileJson="";
        //所有预览模板数据
        final List<TemplatePreview> allTemplatePreviews = new ArrayList<TemplatePreview>();
        for (int i = 0; i < 6; i++) {
            fileJson = AssertManagerUtils.readAssetText(ctx, Constant.TEMPLATE_ASSET_PATHS[i]);
            // Only older platforms have the byte-order mark removed here; on level 14 and above
            // the text is passed on unchanged.
            if(Build.VERSION.SDK_INT<14 && fileJson != null && fileJson.startsWith("\uFEFF")){
                fileJson=fileJson.substring(1);
            }
            try {
                //把不构成转义序列的%改为%25，再做URL解码
                fileJson= fileJson.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                fileJson = URLDecoder.decode(fileJson, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Gson returns null for empty input, and the next check treats that like an empty
            // array.
            List<TemplatePreview> templateProviews = gson.fromJson(fileJson, new TypeToken<List<TemplatePreview>>() {
            }.getType());
            if (templateProviews == null || templateProviews.size() <= 0) {
                continue;
            }
            allTemplatePreviews.addAll(templateProviews);
        }
        return allTemplatePreviews;
    }

    /**
     * Null or empty input yields an empty list, never null. Each element must be an object with
     * string fields title, id and unlock. The first element missing one throws JSONException,
     * which is caught, so the list keeps only the switches parsed before it; for example, a
     * failure at index 2 returns two switches.
     */
    private static List<Switch> parseSwitchs(String json){
        List<Switch> switchs = new ArrayList<>();
        if(json == null || json.isEmpty()){
            return switchs;
        }
        try {
            JSONArray array = new JSONArray(json);
            if(array != null){
                for (int i = 0; i < array.length();i++) {
                    Switch s = new Switch();
                    JSONObject jsonObject = (JSONObject)array.get(i);
                    s.setTitle(jsonObject.getString("title"));
                    s.setId(jsonObject.getString("id"));
                    s.setUnlock(jsonObject.getString("unlock"));
                    switchs.add(s);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return switchs;
    }

    public static List<TemplatePreview> loadFontPreviewsFromAssets(Context ctx) {
        // Uses the same decoding path as the template loader, but for the single font data asset.
        // A null or empty parse result gives an empty list rather than null.
        Gson gson = new Gson();
        String fileJson="";
        //所有预览模板数据
        final List<TemplatePreview> allTemplatePreviews = new ArrayList<TemplatePreview>();

            fileJson = AssertManagerUtils.readAssetText(ctx, "Fonts/FontData.json");
        if(Build.VERSION.SDK_INT<14 && fileJson != null && fileJson.startsWith("\uFEFF")){
            fileJson=fileJson.substring(1);
        }
        try {
            //把不构成转义序列的%改为%25，再做URL解码
            fileJson= fileJson.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            fileJson = URLDecoder.decode(fileJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        List<TemplatePreview> templateProviews = gson.fromJson(fileJson, new TypeToken<List<TemplatePreview>>() {
        }.getType());
        if (templateProviews == null || templateProviews.size() <= 0) {

        }
        else {
            allTemplatePreviews.addAll(templateProviews);
        }
        return allTemplatePreviews;
    }

    /**
     * 主要是获得网络的Json，包括解析Json
     *
     * @param mContext
     * @return List<TemplatePreview> 网络下载的Json所转换的List<TemplatePreview>
     * 当从网络获得的JSon与原来的Json文件相同时，返回null
     */
    public static List<TemplatePreview> updateTemplatePreviewsFromNet(Context mContext) {
        // The result stays null unless the downloaded text differs from the stored file and
        // parses. An empty parsed list is returned as it is, but it does not replace the stored
        // file.
        List<TemplatePreview> allTemplatePreviews=null;
        // The random query value makes each request URL distinct. Test mode sends a fixed version
        // string instead of the template version from Utils.
        String url = "http://img.example/myapp/mtmpfile/API/jianpin/template/android.php?version="
                + (Configure.isTestMode() ? "88.8.8" : Utils.getTemplateVersion(mContext)) + "&random=" + Math.random();
        String newJsonPath = FileUtils.getRootPath() + "JaneApp/appdata/Resource/NewStyle/newStyleJsonFile.json";
        String tmpJsonPath = FileUtils.getRootPath() + "JaneApp/appdata/Resource/NewStyle/tempStyleJsonFile.json";
        // Removing a leftover temp file first means the comparison below reads only what this
        // download wrote.
        if(FileUtils.exists(tmpJsonPath)){
            FileUtils.delete(tmpJsonPath);
        }
        //先下载到临时的temp文件中，再检查新旧文件内容是否相同
        boolean succ = DownloadUtils.download(url, tmpJsonPath, "http://referer.example", 4);
        if (succ) {
            String tempJson =null;
            // The comparison is on the raw downloaded text, before BOM stripping and decoding,
            // because the stored file is a renamed raw download. If newJson is null, equals
            // returns false and the download counts as changed.
            String newJson = FileUtils.readText(newJsonPath);
            tempJson = FileUtils.readText(tmpJsonPath);

            //新旧文件不相同时才解析临时文件
            if (tempJson!=null && !tempJson.equals(newJson)) {
                PLog.log(TAG, "新旧Json不同 ,需要重新下载---");
                        PLog.log(TAG,"tempJson1 = "+tempJson);
                Gson gson = new Gson();
                if(Build.VERSION.SDK_INT<14 && tempJson != null && tempJson.startsWith("\uFEFF")){
                    tempJson=tempJson.substring(1);
                }
                try {
                    //把不构成转义序列的%改为%25，再做URL解码
                    tempJson= tempJson.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    tempJson = URLDecoder.decode(tempJson, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // A parse failure is caught here and leaves allTemplatePreviews null, so the
                    // stored file is kept.
                    allTemplatePreviews = gson.fromJson(tempJson, new TypeToken<List<TemplatePreview>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (allTemplatePreviews != null) {
                    for (TemplatePreview templatePreview : allTemplatePreviews) {
                        if (templatePreview!=null)
                            PLog.log(TAG,"     "+templatePreview.toString());
                    }
                }else{
                    PLog.log(TAG,"  allTemplatePreviews == null   ");
                }
                // Only a non-empty list commits. The template flag is cleared, Configure.clearAll
                // is called, the old file is deleted and the temp file is renamed into its place,
                // so the next call compares against this download.
                if (allTemplatePreviews != null && allTemplatePreviews.size() > 0) {
                    //清空标记,删除原有文件，重命名临时文件
                    Configure.settings.templateFlag = "";
                    Configure.clearAll();
                    new File(newJsonPath).delete();
                    new File(tmpJsonPath).renameTo(new File(newJsonPath));
                    new File(tmpJsonPath).delete();
                }
            }
            PLog.log(TAG, "两个JSON相同");
        } else {
            PLog.log(TAG, "下载JSON失败");
        }

        return allTemplatePreviews;
    }


    /**
     * 字体Json网络下载，与本地的Json相同或失败时返回null
     */
    public static List<TemplatePreview> loadFontPreviewsFromNet(Context mContext) {

        // Mirrors the template download but never renames the temp file, so the stored font JSON
        // is not updated here. Returns the parsed list (null on a parse error) when the download
        // differs, and null when it matches or the download fails. The random query value keeps
        // each URL distinct.
        String url = "http://img.example/myapp/mtmpfile/API/jianpin/font/android.php?version="
                + (Configure.isTestMode() ? "88.8.8" : Utils.getFontVersion(mContext))+ "&random=" + Math.random();
        PLog.log("Font", "FontUrl=>" + url);
        String newJsonPath=FileUtils.getRootPath() + "JaneApp/appdata/Fonts/";
        String newJsonName = FileUtils.getRootPath() + "JaneApp/appdata/Fonts/newFontsJsonFile.json";
        String tmpnewJsonName = FileUtils.getRootPath() + "JaneApp/appdata/Fonts/tempFontsJsonFile.json";
        if(FileUtils.exists(tmpnewJsonName)){
            FileUtils.delete(tmpnewJsonName);
        }
        boolean succ = DownloadUtils.download(url, tmpnewJsonName, "http://referer.example", 4);
        if (succ) {

            String newJson = FileUtils.readText(newJsonName);
            String tempJson = FileUtils.readText(tmpnewJsonName);

            new File(tmpnewJsonName);
            // Equality of the raw texts decides whether to parse at all. A null temp read is
            // treated like no change.
            if (tempJson != null && !tempJson.equals(newJson)) {
                Gson gson = new Gson();
                if(Build.VERSION.SDK_INT< 14 && tempJson != null && tempJson.startsWith("\uFEFF")){
                    tempJson=tempJson.substring(1);
                }
                try {

                    tempJson= tempJson.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    tempJson =URLDecoder.decode(tempJson, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                List<TemplatePreview> allTemplatePreviews=null;
                try {
                    allTemplatePreviews = gson.fromJson(tempJson, new TypeToken<List<TemplatePreview>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    allTemplatePreviews = null;
                }

                return allTemplatePreviews;
            }
            PLog.log(TAG, "两个JSON相同");
        } else {
            PLog.log(TAG, "下载JSON失败");
        }
        return null;
    }
    public static List<Switch> getSwitchsFromNet2(Context context){
        // Downloads the unlock list as a string, with the unlock version and a random value in the
        // query. parseSwitchs turns a null or empty download into an empty list, so callers never
        // get null.
        String unlockPath = "http://img.example/myapp/mtmpfile/API/jianpin/unlock/android.php?version="+Utils.getUnlockVersion(context)+"&random="+Math.random();
        String strJson = DownloadUtils.downloadString(unlockPath);
        PLog.log(TAG,"getSwitchsFromNet() strJson ="+strJson);
        List<Switch> witchs = parseSwitchs(strJson);
        if(witchs != null){
            PLog.log(TAG,"getSwitchsFromNet() witchs =  "+witchs.toString());
        }
        return witchs;
    }

}
