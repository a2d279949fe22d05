/*
 * Reads, writes and deletes template preview rows and their ResArr and previewDic child rows
 * through a greenDAO session, and turns freshly parsed template lists into rows ready to store.
 * prepareTemplatePreviews maps each entry's restype to a theme number and computes its sort order,
 * storage path, download flags and display height. It then copies the computed values into backup
 * fields. saveTemplatePreviews and savePreview write each parent first and stamp its row id into
 * each child. Query helpers filter by theme, asset flag, visibility and history, and several
 * narrow the result in memory by orientation or by the picture count range on the first ResArr;
 * deletePreview, removeInvalidPreviews and deleteOutdatedPreviews remove rows and files, while
 * checkAndRepairPreview restores a row from its tags when its file is missing.
 */
package cn.garmevio.dblib;

import android.content.Context;
import android.util.Log;

import cn.garmevio.config.Constant;
import cn.garmevio.dao.DaoSession;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.TemplatePreviewDao;
import cn.garmevio.dao.PreviewDic;
import cn.garmevio.dao.PreviewDicDao;
import cn.garmevio.dao.ResArr;
import cn.garmevio.dao.ResArrDao;
import cn.garmevio.download.FontsResDonLoad;
import cn.garmevio.jane.pagepuzzle.utils.PuzzleTextUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.AssertManagerUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.List;

/**
 * Static helpers over the TemplatePreview table and its ResArr and previewDic child rows, all
 * reached through the DAO session from DblibUtils. Rows with theme 7 are fonts:
 * prepareTemplatePreviews gives that theme to "China" and "English" entries and stores them under
 * Fonts paths.
 */
public class TemplatePreviewUtils {

    /**
     * Tag for the PLog debug lines written by deletePreview and checkAndRepairPreview.
     */
    private static String logTag = "TemplatePreviewUtils";

    /**
     * Picks a bottom height from the theme and the proportion string, each value passed through
     * Utils.scaleToScreen. The default is the scaled 592. For theme 5 only "Horizontal" (224) and
     * "vertical" (496) change it. For every other theme "vertical3_4" gives 441 and "square" gives
     * 333. Matching is case sensitive, so theme 5 with "horizontal" keeps 592.
     */
    public static int getHeightForProportion(int theme, String proportion) {
        int bottomHeight = Utils.scaleToScreen(592);
        if (theme != 5) {
            if ("vertical".equals(proportion)) {
                bottomHeight = Utils.scaleToScreen(592);
            } else if ("vertical3_4".equals(proportion)) {
                bottomHeight = Utils.scaleToScreen(441);
            }else if ("square".equals(proportion)) {
                bottomHeight = Utils.scaleToScreen(333);
            }
        }else {
            if ("Horizontal".equals(proportion)) {
                bottomHeight = Utils.scaleToScreen(224);
            }else if ("vertical".equals(proportion)) {
                bottomHeight = Utils.scaleToScreen(496);
            }
        }
        return bottomHeight;
    }


    /**
     * 通过一个trackingId查草稿文件
     * @param trackingId trackingId
     */
    public static TemplatePreview getDraftByTrackingId(String trackingId) {
        long st = System.currentTimeMillis();
        // greenDAO's where joins the first condition and the array with AND, so a row must match
        // the tracking id, be a draft and not be a font. When several rows match, the first in
        // query order is returned, and null when none match.
        List<TemplatePreview> list = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.File_tracking_id.eq(trackingId),
                        new WhereCondition[]{
                                TemplatePreviewDao.Properties.IsDraft.eq(true),
                                TemplatePreviewDao.Properties.Theme.notEq(7),
                        }).list();

        if(list != null && list.size() > 0){
            return list.get(0);
        }

        return null;
    }


    /**
     * 通过trackingId查preview
     * @param isFont 查字体还是非字体模板
     * @param trackingId 查询的id
     */
    public static TemplatePreview getPreviewByTrackingId(boolean isFont, String trackingId) {

        List<TemplatePreview> list = null;
        // isFont chooses between theme equal to 7 and theme not equal to 7, so a font and a
        // non-font template with the same tracking id are found separately. saveTemplatePreviews
        // relies on this to tell whether an entry is already stored. It returns the first match or
        // null.
        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        if(isFont){
            list = queryBuilder.where(TemplatePreviewDao.Properties.Theme.eq(7),
                            new WhereCondition[]{TemplatePreviewDao.Properties.File_tracking_id.eq(trackingId)})
                    .list();
        }else{
            list = queryBuilder.where(TemplatePreviewDao.Properties.Theme.notEq(7),
                            new WhereCondition[]{TemplatePreviewDao.Properties.File_tracking_id.eq(trackingId)})
                    .list();
        }

        if(list != null && list.size() > 0){
            return list.get(0);
        }

        return null;
    }

    /**
     *  查询还缺少下载的字体
     */
    public static List<TemplatePreview> getNotAssertFonts(){
        // Font rows whose isAssert is false, which prepareTemplatePreviews sets for entries
        // prepared with entJson false. getNotAssertFontCount counts this same list.
        TemplatePreviewDao templatePreviewJsonClassDao = DblibUtils.getDaoSession().getTemplatePreviewDao();
        QueryBuilder<TemplatePreview> queryBuilder = templatePreviewJsonClassDao.queryBuilder();
        return queryBuilder.where(TemplatePreviewDao.Properties.Theme.eq(7),
                        new WhereCondition[]{TemplatePreviewDao.Properties.IsAssert.eq(false)}).list();
    }

    /**
     * 根据模板类型查询非内置的模板
     * @param theme 模板类型，0-简约，1-便签，2-封面，3-拼接，4-名片,5-明信片
     */
    public static List<TemplatePreview> getPreviewsByTheme(int theme) {
        long st = System.currentTimeMillis();
        TemplatePreviewDao templatePreviewDao = DblibUtils.getDaoSession().getTemplatePreviewDao();
        long st1 = System.currentTimeMillis();
        QueryBuilder<TemplatePreview> queryBuilder = templatePreviewDao.queryBuilder();
        // Returns non-asset rows of the theme whose type is neither -1 nor -2, sorted ascending by
        // the order computed in prepareTemplatePreviews, so type 0 rows come before type 1 rows.
        return queryBuilder.where(queryBuilder.and(TemplatePreviewDao.Properties.Theme.eq(theme)
                ,TemplatePreviewDao.Properties.IsAssert.eq(false))
                ,new WhereCondition[]{TemplatePreviewDao.Properties.Type.notEq(-1)
                        ,TemplatePreviewDao.Properties.Type.notEq(-2)})
                .orderAsc(TemplatePreviewDao.Properties.Order)
                .list();
    }

    /**
     *  根据类型和照片数量查询模板
     * @param type 模板类型，0-简约，1-便签，2-封面，3-拼接，4-名片,5-明信片
     * @param needPicCount 需要的图片个数
     */
    public static List<TemplatePreview> getPreviewsByThemeAndPicNum(
            int type, int needPicCount) {
        TemplatePreviewDao templatePreviewJsonClassDao = DblibUtils.getDaoSession().getTemplatePreviewDao();
        QueryBuilder<TemplatePreview> queryBuilder =  templatePreviewJsonClassDao.queryBuilder();
        // Loads every row of the theme with no asset, download or visibility filter, then removes
        // rows in place by picture count. The list returned is the one the query built, now
        // shortened.
        List<TemplatePreview> templatePreviewList = queryBuilder.where(TemplatePreviewDao.Properties.Theme.eq(type)).list();
        if(templatePreviewList != null){
            // The index only advances when a row is kept, because remove(i) shifts the next row
            // into slot i.
            for(int i=0; i < templatePreviewList.size(); ){
                TemplatePreview templatePreviewJsonClass = templatePreviewList.get(i);
                ResArr resArr = null;
                if(templatePreviewJsonClass.getRes_arr()!= null && templatePreviewJsonClass.getRes_arr().size() > 0){
                    resArr = templatePreviewJsonClass.getRes_arr().get(0);
                }

                // A template is kept only when minPicNum <= needPicCount <= maxPicNum on its first
                // res_arr. For example, min 2 and max 4 keeps a request for 3 and drops one for 5.
                // Templates without any ResArr are always dropped.
                if(resArr == null ||
                        (resArr != null && ( resArr.getMaxPicNum() < needPicCount
                                || resArr.getMinPicNum() > needPicCount ) ) ){
                    templatePreviewList.remove(i);
                }else {
                    i++;
                }
            }

        }

        // count stays 0 when the query returned null, so the second log line runs without touching
        // the list.
        int count =  0;
        if(templatePreviewList != null ){
            count = templatePreviewList.size();
        }


        if(templatePreviewList != null )
        Log.i("orm-gson", "querryTemplatePreviewsPicNumCount count -- " + templatePreviewList.size());
        Log.i("orm-gson", "querryTemplatePreviewsPicNumCount count -- " + count);
        return templatePreviewList;
    }



    /**
     * 按横竖版查询未隐藏的模板
     * @param queryType 0-包括不需下载的和类型为-1、-2的需下载模板，1-只查需下载且类型不为-1、-2的模板
     * @param theme 模板类型
     * @param isVertical 是否竖版
     */
    public static List<TemplatePreview> getVisiblePreviewsByOrientation(
            int queryType, int theme, boolean isVertical) {

        List<TemplatePreview> templatePreviewList = null;
        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        // queryType 0 keeps visible rows of the theme that need no download, plus those that need
        // a download but have type -1 or -2. queryType 1 keeps the other visible rows: they need a
        // download and their type is neither -1 nor -2. Any other queryType leaves the list null.
        if(queryType == 0){
            WhereCondition whereCondition1 = TemplatePreviewDao.Properties.Theme.eq(theme);
            WhereCondition whereCondition12 = TemplatePreviewDao.Properties.IsHide.eq(false);
            WhereCondition whereCondition = queryBuilder.and(whereCondition1, whereCondition12);

            WhereCondition whereCondition2 = TemplatePreviewDao.Properties.NeedDown.eq(false);

            WhereCondition whereCondition31 = TemplatePreviewDao.Properties.NeedDown.eq(true);
            WhereCondition whereCondition32 = TemplatePreviewDao.Properties.Type.eq(-1);
            WhereCondition whereCondition3 = queryBuilder.and(whereCondition31, whereCondition32);

            WhereCondition whereCondition41 = TemplatePreviewDao.Properties.NeedDown.eq(true);
            WhereCondition whereCondition42 = TemplatePreviewDao.Properties.Type.eq(-2);
            WhereCondition whereCondition4 = queryBuilder.and(whereCondition41, whereCondition42);

            // whereOr adds its OR group as one more AND term, giving theme and not hidden AND
            // (needDown false OR (needDown true AND type -1) OR (needDown true AND type -2)),
            // sorted ascending by order.
            templatePreviewList =  queryBuilder.where(whereCondition)
                    .whereOr(whereCondition2, whereCondition3, new WhereCondition[]{whereCondition4})
                    .orderAsc(TemplatePreviewDao.Properties.Order)
                    .list();
        }else if(queryType == 1){
            WhereCondition whereCondition1 = TemplatePreviewDao.Properties.Theme.eq(theme);
            WhereCondition whereCondition12 = TemplatePreviewDao.Properties.IsHide.eq(false);
            WhereCondition whereCondition3 = TemplatePreviewDao.Properties.NeedDown.eq(true);//需要下载

            WhereCondition whereCondition51= TemplatePreviewDao.Properties.Type.notEq(-1);
            WhereCondition whereCondition52= TemplatePreviewDao.Properties.Type.notEq(-2);

            // All three conditions in the and() call plus both type conditions in the array must
            // hold.
            templatePreviewList =  queryBuilder.where(queryBuilder.and(whereCondition1,whereCondition12,whereCondition3),
                            new WhereCondition[]{whereCondition51, whereCondition52})
                    .orderAsc(TemplatePreviewDao.Properties.Order)
                    .list();
        }

        // Orientation is checked in memory on each row's isVertical(). For example, a request with
        // isVertical false removes every row whose isVertical() is true. A null list from an
        // unknown queryType is returned as is.
        if(templatePreviewList !=null ){
            for(int i=0; i < templatePreviewList.size(); ) {
                if (templatePreviewList.get(i).isVertical() != isVertical) {
                    templatePreviewList.remove(i);
                    continue;
                }
                i++;
            }
        }

        return templatePreviewList;
    }

    /**
     *
     * @param queryType 查询方式，见getVisiblePreviewsByOrientation
     * @param theme 模板类型
     * @param isVertical 是否竖版
     * @param picCount 筛选的图片个数
     */
    public static List<TemplatePreview> getPreviewsByThemeOrientationAndPicNum(
             int queryType, int theme, boolean isVertical, int picCount) {

        // Null comes back when queryType is neither 0 nor 1, and the null checks below pass it
        // through unchanged.
        List<TemplatePreview> templatePreviewList = getVisiblePreviewsByOrientation(queryType, theme, isVertical);


        // Narrows the orientation result to templates whose first ResArr accepts picCount, using
        // the same min/max rule as getPreviewsByThemeAndPicNum.
        if(templatePreviewList != null){
            for(int i=0; i < templatePreviewList.size(); ){
                TemplatePreview templatePreviewJsonClass = templatePreviewList.get(i);
                ResArr resArr = null;
                if(templatePreviewJsonClass.getRes_arr() != null && templatePreviewJsonClass.getRes_arr().size() > 0){
                    resArr = templatePreviewJsonClass.getRes_arr().get(0);
                }

                if(resArr == null ||
                        (resArr != null && ( resArr.getMaxPicNum() < picCount
                                || resArr.getMinPicNum() > picCount ) ) ){
                    templatePreviewList.remove(i);
                }else {
                    i++;
                }
            }

        }

        if(templatePreviewList != null )
        Log.i("orm-gson", "querryTemplatePreviews count -- " + templatePreviewList.size());
        return templatePreviewList;
    }

    /**
     * 处理模板，设置主题、排序、模板路径等字段
     * @param data json生成的模板
     * @param entJson 是否内置资源
     * @param isZhString 是否中文
     * @return 模板列表
     */
    public static List<TemplatePreview> prepareTemplatePreviews(List<TemplatePreview> data, boolean entJson, boolean isZhString){
        // Each entry is changed in place and the same list is returned. A null or empty list comes
        // back as given. Nothing is written to the database here; the caller saves the result.
        if(data != null && data.size() > 0){
            for(int i=0; i < data.size(); i++){
                TemplatePreview templatePreview = data.get(i);

                // isAssert takes the entJson flag. The path branches below use it to choose
                // between bundled asset paths and storage paths that need a download.
                templatePreview.setIsAssert(entJson);

                // The keyword tests run in order with contains, so the first match wins. A restype
                // with no known keyword gets theme -1. A null restype leaves the theme as parsed.
                if(templatePreview.getRestype() != null){
                    if(templatePreview.getRestype().contains("简约")){
                        templatePreview.setTheme(0);
                    }else if(templatePreview.getRestype().contains("便签")){
                        templatePreview.setTheme(1);
                    }else if(templatePreview.getRestype().contains("拼接")){
                        templatePreview.setTheme(3);
                    }else if(templatePreview.getRestype().contains("明信片")){
                        templatePreview.setTheme(5);
                    }else if(templatePreview.getRestype().contains("封面")){
                        templatePreview.setTheme(2);
                    }else if(templatePreview.getRestype().contains("名片")){
                        templatePreview.setTheme(4);
                    }else if (templatePreview.getRestype().contains("China") || templatePreview.getRestype().contains("English")) {
                        templatePreview.setTheme(7);
                        if (templatePreview.getIsAssert() && templatePreview.getRestype().equalsIgnoreCase("China")) {
                            // Both thumbnails and the first ResArr info go through
                            // PuzzleTextUtils.convertFontName. thumb_120 is set again further down
                            // from styleJsonPath and thumb_80.
                            templatePreview.setThumb_80(PuzzleTextUtils.convertFontName(templatePreview.getThumb_80()));
                            templatePreview.setThumb_120(PuzzleTextUtils.convertFontName(templatePreview.getThumb_120()));

                            if(templatePreview.getRes_arr() != null && templatePreview.getRes_arr().size() > 0){
                                templatePreview.getRes_arr().get(0).setInfo(PuzzleTextUtils.convertFontName(templatePreview.getRes_arr().get(0).getInfo()));
                            }

                        }
                    }else{
                        templatePreview.setTheme(-1);
                    }
                }

                // Order becomes a per-type base minus the parsed order. The base is 0 for type 0,
                // ORDER_FACTOR for type 1, twice ORDER_FACTOR for type -1 and three times for type
                // -2; any other type uses 0. For example, a type 1 entry with parsed order 5
                // stores ORDER_FACTOR - 5. While parsed orders stay between 0 and ORDER_FACTOR, an
                // ascending sort groups rows by type and puts larger parsed orders first within a
                // type.
                long orderTemp = 0;
                switch (templatePreview.getType()){
                    case 0:
                        orderTemp = 0;
                        break;
                    case 1:
                        orderTemp = TemplatePreview.ORDER_FACTOR;
                        break;
                    case -1:
                        orderTemp = TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR;
                        break;
                    case -2:
                        orderTemp = TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR;
                        break;

                }
                templatePreview.setOrder(orderTemp - templatePreview.getOrder());

                // Bundled fonts point at the "Fonts/" asset folder and need no download. Other
                // fonts point at the Fonts folder under the storage root and are marked to
                // download with a new-item tip. Every font gets the scaled height 96.
                if (templatePreview.getTheme() == 7) {
                    if (templatePreview.getIsAssert()) {
                        templatePreview.setStyleJsonPath("Fonts/");
                        // thumb_120 is rebuilt as styleJsonPath followed by thumb_80, so "Fonts/"
                        // and "a.png" give "Fonts/a.png".
                        templatePreview.setThumb_120(templatePreview.getStyleJsonPath() + templatePreview.getThumb_80());
                        templatePreview.setNeedDown(false);
                        templatePreview.setIsNewMustTip(false);
                        templatePreview.setDownedSuccess(false);
                    } else {
                        templatePreview.setStyleJsonPath(FileUtils.getStorageRootPath() + "PocoJane/appdata/Fonts/");
                        templatePreview.setNeedDown(true);
                        templatePreview.setIsNewMustTip(true);
                        templatePreview.setDownedSuccess(false);
                    }
                    templatePreview.setHeight(Utils.scaleToScreen(96));
                    // The id is FONT_ID_PREFIX plus the tracking id read as hexadecimal, so
                    // tracking id "1a" adds 26. A tracking id that is not hex, or that is too
                    // large for an int, makes parseInt throw NumberFormatException.
                    templatePreview.setId(Constant.FONT_ID_PREFIX + Integer.parseInt(templatePreview.getFile_tracking_id(), 16));
                }else{
                    // STYLE_ASSET_PATHS is indexed only for a theme inside the array. Theme -1, or
                    // a theme past the array end, takes the storage branch and is marked for
                    // download even when it is bundled. For example, tracking id "1a" gives that
                    // theme's asset folder followed by "1a/".
                    if (templatePreview.getIsAssert() && templatePreview.getTheme() < Constant.STYLE_ASSET_PATHS.length
                            && templatePreview.getTheme() >= 0) {
                        templatePreview.setStyleJsonPath(Constant.STYLE_ASSET_PATHS[templatePreview.getTheme()] + templatePreview.getFile_tracking_id()+File.separator);
                        templatePreview.setThumb_120(templatePreview.getStyleJsonPath() + templatePreview.getThumb_80());
                        templatePreview.setNeedDown(false);
                        templatePreview.setIsNewMustTip(false);
                        templatePreview.setDownedSuccess(false);
                    } else {
                        // Every downloadable non-font template shares this one folder.
                        // deletePreview leaves a path ending with it in place.
                        templatePreview.setStyleJsonPath(FileUtils.getStorageRootPath() + "PocoJane/appdata/Resource/NewStyle/");
                        templatePreview.setNeedDown(true);
                        templatePreview.setIsNewMustTip(true);
                        templatePreview.setDownedSuccess(false);
                    }

                }
                // Every prepared entry starts visible, not a draft and with history -1.
                // getHistoryPreviews only returns history above 0, so new entries stay out of the
                // history list.
                templatePreview.setIsDraft(false);
                templatePreview.setIsHide(false);
                templatePreview.setHistory(-1L);

                List<ResArr> res = templatePreview.getRes_arr();
                //根据比例设置高度
                if(templatePreview.getTheme() != 7) {
                    if (res != null && res.size() > 0) {

                        ResArr res_arrTemp = res.get(0);
                        if(res_arrTemp != null) {
                            String sortStr = res_arrTemp.getProportion();
                            int bottomHeight = TemplatePreviewUtils.getHeightForProportion(templatePreview.getTheme(),sortStr);
                            templatePreview.setHeight(bottomHeight);
                        }
                    }
                }

                //备份数据
                backupPreview(templatePreview);

            }
        }
        return data;
    }


    /**
     * 获取字体列表
     * @param entJson 是否内置数据
     * @param isZhString 是否中文
     * @return 返回字体列表
     */
    public static List<TemplatePreview> getAssertPreviewsByLanguage(boolean entJson, boolean isZhString) {

        List<TemplatePreview> previewsByLanguageList;
        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        // With entJson true, returns bundled fonts whose restype equals exactly "China" or
        // "English", chosen by isZhString. With entJson false, returns every non-bundled font in
        // any language. Both lists are sorted ascending by order.
        if(entJson) {
            WhereCondition whereCondition1 = TemplatePreviewDao.Properties.Theme.eq(7);
            WhereCondition whereCondition2 = TemplatePreviewDao.Properties.IsAssert.eq(true);
            WhereCondition whereCondition = queryBuilder.and(whereCondition1, whereCondition2);
            WhereCondition whereCondition3 = TemplatePreviewDao.Properties.Restype.eq(isZhString ? "China" : "English");

            previewsByLanguageList = queryBuilder.where(whereCondition, new WhereCondition[]{whereCondition3})
                    .orderAsc(TemplatePreviewDao.Properties.Order)
                    .list();
        }else{
            WhereCondition whereCondition1 = TemplatePreviewDao.Properties.Theme.eq(7);
            WhereCondition whereCondition2 = TemplatePreviewDao.Properties.IsAssert.eq(false);

            previewsByLanguageList =  queryBuilder.where(queryBuilder.and(whereCondition1, whereCondition2))
                    .orderAsc(TemplatePreviewDao.Properties.Order)
                    .list();
        }


        return previewsByLanguageList;
    }


    /**
     * 删除
     * @param context 依赖上下文
     * @param templatePreview 要删除的模板
     */
    public static void deletePreview(Context context, TemplatePreview templatePreview) {
        // A null template does nothing.
        if(templatePreview !=  null){
            // A draft loses its history first. A bundled draft stays a draft only while its style
            // path is still a directory in the app assets; otherwise its flag is cleared and it is
            // deleted below. A non-bundled draft keeps isDraft true and is not deleted.
            if(templatePreview.getIsDraft()){
                templatePreview.setHistory(-1L);
                if(templatePreview.getIsAssert()){
                    // The style path is tested as an asset directory through the context's assets.
                    boolean isDirectory = AssertManagerUtils.isAssetDirectory(context, templatePreview.getStyleJsonPath());
                    PLog.debug(logTag, "File_tracking_id = " + templatePreview.getFile_tracking_id() + "isDirectory = " + isDirectory);
                    templatePreview.setIsDraft(isDirectory);
                }
            }

            // Only non-drafts reach this point. The parent row is deleted before its files and
            // child rows.
            if(!templatePreview.getIsDraft()) {//草稿不删除
                DaoSession daoSession = DblibUtils.getDaoSession();
                TemplatePreviewDao templatePreviewDao = daoSession.getTemplatePreviewDao();
                templatePreviewDao.delete(templatePreview);
                PLog.debug("deleteT", "删除templatePreview = " + templatePreview.toString());

                // Files are removed only when the style path is absolute, exists, and is not one
                // of the shared Fonts or NewStyle roots. Asset paths such as "Fonts/" do not start
                // with a separator and are left alone.
                if (templatePreview.getStyleJsonPath().startsWith(File.separator)
                        && FileUtils.isFileExists(templatePreview.getStyleJsonPath())
                        && !templatePreview.getStyleJsonPath().endsWith("appdata/Fonts")
                        && !templatePreview.getStyleJsonPath().endsWith("appdata/Fonts/")
                        && !templatePreview.getStyleJsonPath().endsWith("PocoJane/appdata/Resource/NewStyle/")) {
                    FileUtils.deletePath(templatePreview.getStyleJsonPath());
                }

                // Child rows sit in their own tables, so each ResArr and its previewDic are
                // deleted one by one after the parent row.
                List<ResArr> res = templatePreview.getRes_arr();
                // The previewDic of each ResArr is read through getPreviewDic() and deleted right
                // after its ResArr.
                if (res != null && res.size() > 0) {
                    ResArrDao res_arrDao = daoSession.getResArrDao();
                    PreviewDicDao previewDicDao = daoSession.getPreviewDicDao();
                    for (ResArr res_arrTemp : res) {
                        res_arrDao.delete(res_arrTemp);
                        PLog.debug("deleteT", "删除res= " + res_arrTemp.toString());

                        if (res_arrTemp.getPreviewDic() != null) {
                            previewDicDao.delete(res_arrTemp.getPreviewDic());
                            PLog.debug("deleteT", "删除getPreviewDic= " + res_arrTemp.getPreviewDic().toString());
                        }
                    }

                }

            }
        }
    }

    /**
     * 检查列表中的模板，检查结果为true的从列表移除并删除
     * @param context 依赖上下文
     * @param templatePreviewJsonClasses 要检查的模板List
     */
    public static void removeInvalidPreviews(Context context, List<TemplatePreview> templatePreviewJsonClasses) {
        // Rows for which checkAndRepairPreview returns true are taken out of the list and passed
        // to deletePreview. That return value covers both a file that exists and a row repaired
        // from its tags. Rows where it returns false stay in the list.
        if(templatePreviewJsonClasses !=  null) {
            // i only advances on a kept row, because remove shifts the later items down into slot
            // i.
            for (int i = 0; i < templatePreviewJsonClasses.size(); ) {
                TemplatePreview templatePreview = templatePreviewJsonClasses.get(i);
                if (!checkAndRepairPreview(templatePreview)) {
                    i++;
                    continue;
                }

                templatePreviewJsonClasses.remove(templatePreview);
                deletePreview(context, templatePreview);
            }
        }
    }

    /**
     * 删除过期的模板
     * @param context 依赖上下文
     * @param oldTemplatePreviewJsonClasses 旧模板
     * @param newTemplatePreviewJsonClasses 新模板，与旧模板重复的会被移除
     */
    public static void deleteOutdatedPreviews(Context context, List<TemplatePreview> oldTemplatePreviewJsonClasses, List<TemplatePreview> newTemplatePreviewJsonClasses) {
        // Compares old and new rows by file_tracking_id. An old row also found in the new list is
        // kept, and that match is removed from the new list, leaving only templates the database
        // lacks. An old row missing from the new list goes to deletePreview. For example, old [a,
        // b] and new [b, c] delete a and leave new as [c]. Either list being null makes this a
        // no-op.
        if (oldTemplatePreviewJsonClasses != null && newTemplatePreviewJsonClasses != null) {
            for (int i = 0; i < oldTemplatePreviewJsonClasses.size(); i++) {
                TemplatePreview oldTemplatePreviewJsonClass = oldTemplatePreviewJsonClasses.get(i);
                boolean exist = false;
                for (int j = 0; j < newTemplatePreviewJsonClasses.size(); j++) {
                    TemplatePreview newTemplatePreviewJsonClass = newTemplatePreviewJsonClasses.get(j);
                    if (oldTemplatePreviewJsonClass.getFile_tracking_id().equals(newTemplatePreviewJsonClass.getFile_tracking_id())) {
                        exist = true;
                        // Breaking right after remove(j) means j never skips an item. A second new
                        // row with the same tracking id stays for later old rows to match.
                        newTemplatePreviewJsonClasses.remove(j);
                        PLog.debug("deletePreTemplatePreviews", "新旧都存在，移除当前版本 id =     "
                                + oldTemplatePreviewJsonClass.getFile_tracking_id());
                        break;
                    }
                }

                if (!exist) {
                    PLog.debug("deletePreTemplatePreviews", "旧版存在，新不存在，删除旧版 id = " + oldTemplatePreviewJsonClass.getFile_tracking_id());
                    deletePreview(context, oldTemplatePreviewJsonClass);
                }
            }


        }
    }


    /**
     * 保存一个模板到数据库
     * @param templatePreview 模板文件
     */
    public static void savePreview( TemplatePreview templatePreview) {
        // Writes the parent and then every child with insertOrReplace, so rows with existing keys
        // are overwritten rather than duplicated.
        DaoSession daoSession = DblibUtils.getDaoSession();
        TemplatePreviewDao TemplatePreviewDao = daoSession.getTemplatePreviewDao();
        cn.garmevio.dao.ResArrDao res_arrDao = daoSession.getResArrDao();
        PreviewDicDao previewDicDao = daoSession.getPreviewDicDao();


        long TemplatePreview_id = templatePreview.getId();
        // insertOrReplace returns the row id used, and this id becomes each child's res_id.
        TemplatePreview_id = TemplatePreviewDao.insertOrReplace(templatePreview);

        Log.i("orm-gson", "11 TemplatePreview_id -- " + TemplatePreview_id);

        List<ResArr> res = templatePreview.getRes_arr();
        if (res != null && res.size() > 0) {
            for (ResArr res_arrTemp : res) {
                Log.i("orm-gson", "TemplatePreview_id -- " + TemplatePreview_id);
                // Each ResArr points back to its parent through res_id before it is written.
                res_arrTemp.setRes_id(TemplatePreview_id);
                // The id returned by insertOrReplace is stored back on the ResArr, so a later save
                // updates the same row instead of adding a new one.
                long res_arr_id = res_arrTemp.getId() !=  null ? res_arrTemp.getId() : -2;
                res_arr_id =  res_arrDao.insertOrReplace(res_arrTemp);
                Log.i("orm-gson", "res_arr_id -- " + res_arr_id);
                res_arrTemp.setId(res_arr_id);

                // The previewDic is read straight from the ResArr field, and is skipped when null.
                PreviewDic previewDic = res_arrTemp.previewDic;
                if (previewDic != null) {
                    // A previewDic shares its primary key with its res_arr, so each ResArr holds
                    // at most one previewDic row.
                    previewDic.setId(res_arr_id);
                    long previewDic_id = previewDicDao.insertOrReplace(previewDic);

                    Log.i("orm-gson", "previewDic_id -- " + previewDic_id);

                }
            }

        }

    }


    /**
     * 保存一个list模板到数据库
     * @param data 要保存的列表
     */
    public static void saveTemplatePreviews(List<TemplatePreview> data) {
        // Unlike savePreview, this only inserts rows that are not yet stored and never updates an
        // existing parent, ResArr or previewDic.
        if (data != null && data.size() > 0) {

            DaoSession daoSession = DblibUtils.getDaoSession();
            TemplatePreviewDao TemplatePreviewDao = daoSession.getTemplatePreviewDao();
            cn.garmevio.dao.ResArrDao res_arrDao = daoSession.getResArrDao();
            PreviewDicDao previewDicDao = daoSession.getPreviewDicDao();


            if(data != null){
                // Each entry is handled on its own. Its parent is stored if new, then each ResArr
                // and its previewDic is stored if missing.
                for(TemplatePreview templatePreview : data){

                    // Tags are reset to empty for every entry. For a new non-font entry whose
                    // first ResArr info starts with "http:", they then hold the order and info
                    // between <order> and <info> markers. checkAndRepairPreview reads these
                    // markers back when the template file is missing.
                    templatePreview.setTags("");
                    // 把child数据插入到res表
                    List<ResArr> res = templatePreview.getRes_arr();

                    long TemplatePreview_id = templatePreview.getId();
                    // The font flag follows the entry's own theme, so a font is only matched
                    // against font rows and a template only against non-font rows.
                    TemplatePreview tempTemplatePreview = getPreviewByTrackingId(templatePreview.getTheme() == 7,templatePreview.getFile_tracking_id());
                    // A parent counts as existing when its id loads or its tracking id is found.
                    // In that case it is not rewritten, and TemplatePreview_id keeps the entry's
                    // own id, which the children below still receive as res_id.
                    if(TemplatePreviewDao.load(TemplatePreview_id) == null && tempTemplatePreview == null){
                        if (res != null && res.size() > 0) {
                            ResArr res_arrTemp = res.get(0);
                                if(templatePreview.getTheme() != 7) {
                                    if(res_arrTemp != null) {
                                        if(res_arrTemp.getInfo().startsWith("http:")){
                                            templatePreview.setTags(templatePreview.getTags() + "<order>"
                                                    + templatePreview.getOrder() + "</order>");

                                            templatePreview.setTags(templatePreview.getTags() + "<info>"
                                                    + res_arrTemp.getInfo() + "</info>");
                                        }
                                    }
                                }

                        }

                        // The returned row id is the res_id given to the children below.
                        TemplatePreview_id = TemplatePreviewDao.insertOrReplace(templatePreview);
                    }else {
                        Log.i("abc11", "TemplatePreviewDao.load(id) == null  -- " + (TemplatePreviewDao.load(TemplatePreview_id) == null));
                        Log.i("abc11", "tempTemplatePreview==null  -- " + (tempTemplatePreview == null) );
                        //该数据存在
                    }

                    if (res != null && res.size() > 0) {
                        for (ResArr res_arrTemp : res) {
                            res_arrTemp.setRes_id(TemplatePreview_id);
                            // -2 marks a ResArr without an id. A ResArr is inserted when it has no
                            // id or its id does not load; otherwise the stored row is left as it
                            // is.
                            long res_arr_id = -2;
                            if(res_arrTemp.getId() != null){
                                res_arr_id = res_arrTemp.getId();
                            }

                            if(res_arrTemp.getId() == null || res_arrDao.load(res_arr_id) == null){
                                res_arr_id = res_arrDao.insert(res_arrTemp);
                                res_arrTemp.setId(res_arr_id);
                            }else{
                                Log.i("orm-gson", "res_arrDao.load(res_arr_id) != null  " + res_arr_id);
                            }

                            PreviewDic previewDic = res_arrTemp.previewDic;
                            if (previewDic != null) {
                                // The previewDic takes the id of its res_arr, which is -2 when the
                                // ResArr had an id but was not reinserted.
                                previewDic.setId(res_arr_id);
                                // A previewDic is inserted only when no row with that id exists
                                // yet, so an existing previewDic is never updated here.
                                if(previewDicDao.load(previewDic.getId()) == null) {
                                    long previewDic_id = previewDicDao.insert(previewDic);
                                    Log.i("orm-gson", "previewDic_id -- " + previewDic_id);
                                }

                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 查询字体类型
     */
    public static TemplatePreview getFontPreviewByTrackingId(String trackingId) {

        long st = System.currentTimeMillis();
        // Same filter as getPreviewByTrackingId with isFont true, but the found list is logged.
        // Returns the first match or null.
        List<TemplatePreview> list = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.Theme.eq(7),
                        new WhereCondition[]{TemplatePreviewDao.Properties.File_tracking_id.eq(trackingId)})
                .list();

        TemplatePreview tempCivil = null;
        if(list != null && list.size() > 0){
            Log.i("orm-gson", "querryTemplatePreviews -- " + list.toString());
            tempCivil = list.get(0);
        }
        return tempCivil;
    }


    /**
     * 查询默认字体
     */
    public static List<TemplatePreview> getAssertFontsByTheme() {


        // Every bundled font in both languages, in query order with no sort.
        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        return queryBuilder.where(queryBuilder.and(TemplatePreviewDao.Properties.IsAssert.eq(true),
                        TemplatePreviewDao.Properties.Theme.eq(7))).list();
    }


    /**
     * 根据主题获取按order排序的列表
     * @param theme 主题
     */
    public static List<TemplatePreview> getOrderedPreviewsByTheme(int theme) {
        long st = System.currentTimeMillis();
        TemplatePreviewDao templatePreviewDao = DblibUtils.getDaoSession().getTemplatePreviewDao();
        long st1 = System.currentTimeMillis();
        QueryBuilder<TemplatePreview> queryBuilder = templatePreviewDao.queryBuilder();
        // Every row of the theme is returned, bundled or not, hidden or not, drafts included,
        // sorted ascending by order.
        WhereCondition whereCondition1 = TemplatePreviewDao.Properties.Theme.eq(theme);
        return queryBuilder.where(whereCondition1).orderAsc(TemplatePreviewDao.Properties.Order)
                .list();
    }


    /**
     * Unlike getPreviewsByThemeAndPicNum, the query keeps only visible rows that need no download.
     * The same picture count range on the first ResArr is then applied in place.
     */
    public static List<TemplatePreview> getDownloadedPreviewsByThemeAndPicNum(
            int type, int needPicCount) {

        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();
        List<TemplatePreview> templatePreviewList = queryBuilder.where(queryBuilder.and(TemplatePreviewDao.Properties.Theme.eq(type)
                ,TemplatePreviewDao.Properties.NeedDown.eq(false)
                ,TemplatePreviewDao.Properties.IsHide.eq(false))).list();
        if(templatePreviewList != null){
            for(int i=0; i < templatePreviewList.size(); ){
                TemplatePreview templatePreviewJsonClass = templatePreviewList.get(i);
                ResArr resArr = null;
                if(templatePreviewJsonClass.getRes_arr()!= null && templatePreviewJsonClass.getRes_arr().size() > 0){
                    resArr = templatePreviewJsonClass.getRes_arr().get(0);
                }

                if(resArr == null ||
                        (resArr != null && ( resArr.getMaxPicNum() < needPicCount
                                || resArr.getMinPicNum() > needPicCount ) ) ){
                    templatePreviewList.remove(i);
                }else {
                    i++;
                }
            }

        }

        int count =  0;
        if(templatePreviewList != null ){
            count = templatePreviewList.size();
        }


        if(templatePreviewList != null )
            Log.i("orm-gson", "querryTemplatePreviewsPicNumCount count -- " + templatePreviewList.size());
        Log.i("orm-gson", "querryTemplatePreviewsPicNumCount count -- " + count);
        return templatePreviewList;
    }

    /**
     * 检查模板的正确性,同时修复模板
     * @param templatePreview 要检查的模板
     * @return true为模板文件存在或已按tags修复，false为其余情况
     */
    public static boolean checkAndRepairPreview(TemplatePreview templatePreview) {
        // A null template is neither valid nor repairable, so false.
        if(templatePreview == null){
            return false;
        }

        // Bundled templates, and those already marked for download, return false without a file
        // check. Only stored downloaded templates are examined.
        if(templatePreview.getIsAssert() || templatePreview.getNeedDown()){
            return false;
        }

        // result stays false and is returned when there is no first ResArr, or when the file is
        // missing and the tags are incomplete.
        boolean result = false;
        List<ResArr> res = templatePreview.getRes_arr();
        if(res != null && res.size() > 0){
            ResArr res_arrTemp = res.get(0);
            if(res_arrTemp != null){

                PLog.debug(logTag, " checkSdTemplatePreview 原order为=  " + templatePreview.getOrder());
                String jsonPath = templatePreview.getStyleJsonPath();
                PLog.debug(logTag,"checkSdTemplatePreview --getStyleJsonPath()=  " + jsonPath );
                PLog.debug(logTag, "checkSdTemplatePreview --原getInfo()=  " + res_arrTemp.getInfo());


                boolean hasResultImage = false;
                // Fonts check info as a path on its own; other templates check styleJsonPath
                // followed by info.
                if(templatePreview.getTheme() == 7){
                    hasResultImage = FileUtils.isFileExists(res_arrTemp.getInfo());
                }else {
                    hasResultImage = FileUtils.isFileExists(templatePreview.getStyleJsonPath() + res_arrTemp.getInfo());
                }

                if(hasResultImage){
                    PLog.debug(logTag, "存在,是正确的  " + res_arrTemp.getInfo());
                    return true;
                }else{
                    PLog.debug(logTag, "不存在存在,不正确  ");

                    String tags = templatePreview.getTags();
                    PLog.debug(logTag,"checkSdTemplatePreview --tags=  " + tags  );
                    // Repair needs all four markers. Without them the method returns false while
                    // the file is still missing.
                    if(tags != null
                            && tags.contains("<order>")
                            && tags.contains("</order>")
                            && tags.contains("<info>")
                            && tags.contains("</info>")
                            ){

                        // Each value is the text between its opening and closing marker. For
                        // example, "<order>7</order><info>I</info>" gives order 7 and info "I". A
                        // non-numeric order makes Long.parseLong throw.
                        String order = tags.substring(tags.indexOf("<order>") + "<order>".length() ,tags.indexOf("</order>"));
                        templatePreview.setOrder(Long.parseLong(order));

                        String info = tags.substring(tags.indexOf("<info>") + "<info>".length() ,tags.indexOf("</info>"));
                        res_arrTemp.setInfo(info);

                        PLog.debug(logTag, "checkSdTemplatePreview 改order为=  " + order);
                        PLog.debug(logTag, "checkSdTemplatePreview 改info为=  " + info);

                        // needDown true and downedSuccess false put the template back into the
                        // download state. savePreview then writes the restored order, info and
                        // flags along with the children.
                        templatePreview.setDownedSuccess(false);//下载
                        templatePreview.setNeedDown(true);//下载

                        PLog.debug(logTag, "checkSdTemplatePreview -- " + templatePreview.getFile_tracking_id() + " order = " + order  + " info = " + info );

                        savePreview(templatePreview);
                        PLog.debug(logTag, "checkSdTemplatePreview 重新插入后改order为=  " + templatePreview.getOrder());
                        PLog.debug(logTag, "checkSdTemplatePreview 重新插入后info为=  " + templatePreview.getRes_arr().get(0).getInfo());
                        // Fonts start downloading at once through FontsResDonLoad; other templates
                        // are only marked for download.
                        if (templatePreview.getTheme() == 7) {
                            FontsResDonLoad.download(templatePreview);
                        }

                        return true;
                    }

                }
            }
        }

        return result;
    }


    /**
     * 查询非内置、不需下载的非字体模板
     */
    public static List<TemplatePreview> getUndownloadedPreviews() {

        long st = System.currentTimeMillis();

        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();

        WhereCondition whereCondition1 = TemplatePreviewDao.Properties.IsAssert.eq(false);
        WhereCondition whereCondition2 = TemplatePreviewDao.Properties.NeedDown.eq(false);
        WhereCondition whereCondition3 = TemplatePreviewDao.Properties.Theme.notEq(7);

        return queryBuilder.where(queryBuilder.and(whereCondition1, whereCondition2, whereCondition3))
                .list();
    }

    /**
     * 根据照片数量获取历史列表
     * @param needPicCount 要查询的照片数量
     * @return 返回符合照片数量的历史列表
     */
    public static List<TemplatePreview> getHistoryPreviewsByPicNum(int needPicCount) {

        // Filters the history list, already sorted by ascending history, with the same first
        // ResArr picture range rule. Kept rows stay in their original order.
        List<TemplatePreview> templatePreviewList = getHistoryPreviews();
        if(templatePreviewList != null){
            for(int i=0; i < templatePreviewList.size(); ){
                TemplatePreview templatePreviewJsonClass = templatePreviewList.get(i);
                ResArr resArr = null;
                if(templatePreviewJsonClass.getRes_arr()!= null && templatePreviewJsonClass.getRes_arr().size() > 0){
                    resArr = templatePreviewJsonClass.getRes_arr().get(0);
                }

                if(resArr == null ||
                        (resArr != null && ( resArr.getMaxPicNum() < needPicCount
                                || resArr.getMinPicNum() > needPicCount ) ) ){
                    templatePreviewList.remove(i);
                }else {
                    i++;
                }
            }

        }

        if(templatePreviewList != null && templatePreviewList.size() >= 20){
        }


        return templatePreviewList;
    }


    /**
     * 备份数据
     * @param templatePreviewJsonClass 要备份的模板
     */
    private static void backupPreview(TemplatePreview templatePreviewJsonClass) {
        if(templatePreviewJsonClass == null){
            return;
        }

        // Copies the values prepareTemplatePreviews computed into backup fields. Order and
        // thumb_120 are copied for every template. Non-fonts also copy the first ResArr info and
        // its previewDic preview image, and both font line distance coefficients are set to 0.
        if(templatePreviewJsonClass.getTheme() == 7){
            //初始化保存的order值与order相同
            templatePreviewJsonClass.setOrderBackup(templatePreviewJsonClass.getOrder());

            templatePreviewJsonClass.setThumb_120Backup(templatePreviewJsonClass.getThumb_120());
        }else {
            templatePreviewJsonClass.setFontLeftLineDistanceCoefficient(0f);
            templatePreviewJsonClass.setFontTopLineDistanceCoefficient(0f);

            //初始化保存的order值与order相同
            templatePreviewJsonClass.setOrderBackup(templatePreviewJsonClass.getOrder());

            templatePreviewJsonClass.setThumb_120Backup(templatePreviewJsonClass.getThumb_120());


            List<ResArr> res = templatePreviewJsonClass.getRes_arr();
            if(templatePreviewJsonClass.getTheme() != 7) {
                if (res != null && res.size() > 0) {
                    ResArr res_arrTemp = res.get(0);
                    if(res_arrTemp != null){
                        res_arrTemp.setInfoBackup( res_arrTemp.getInfo());

                        PreviewDic previewDic = res_arrTemp.getPreviewDic();
                        if(previewDic != null){
                            previewDic.setPreviewImageBackup(previewDic.getPreviewImage());
                        }
                    }
                }
            }
        }



    }

    /**
     * Size of getNotAssertFonts, or 0 when it returns null.
     */
    public static int getNotAssertFontCount(){
        List<TemplatePreview> NotAssertFontList = getNotAssertFonts();
        return NotAssertFontList == null ? 0 : NotAssertFontList.size();
    }

    /**
     * 查询非内置的非字体模板
     * @return 非内置的非字体模板列表
     */
    public static List<TemplatePreview> getNotAssertNonFontPreviews(){
        // Non-bundled templates of every theme except fonts, with no filter on download, hidden or
        // draft state. getUndownloadedPreviews adds the needDown false condition to this set.
        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();

        WhereCondition whereCondition1 = TemplatePreviewDao.Properties.IsAssert.eq(false);
        WhereCondition whereCondition2 = TemplatePreviewDao.Properties.Theme.notEq(7);

        return queryBuilder.where(queryBuilder.and(whereCondition1, whereCondition2)).list();
    }

    /**
     * 查询被隐藏的内置预览列表
     * @return 被隐藏的列表
     */
    public static List<TemplatePreview> getAssertHiddenPreviews(){
        // Hidden bundled rows of every theme, fonts included.
        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();

        WhereCondition whereCondition1 = TemplatePreviewDao.Properties.IsAssert.eq(true);
        WhereCondition whereCondition2 = TemplatePreviewDao.Properties.IsHide.eq(true);

        return queryBuilder.where(queryBuilder.and(whereCondition1, whereCondition2)).list();
    }


    /**
     * 查询内置的非字体预览
     * @return 内置的非字体预览列表
     */
    public static List<TemplatePreview> getAssertNonFontPreviews(){
        // Bundled rows of every theme except fonts. getAssertNonFontCount counts the same set.
        QueryBuilder<TemplatePreview> queryBuilder = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder();

        WhereCondition whereCondition1 = TemplatePreviewDao.Properties.IsAssert.eq(true);
        WhereCondition whereCondition2 = TemplatePreviewDao.Properties.Theme.notEq(7);

        return queryBuilder.where(queryBuilder.and(whereCondition1, whereCondition2))
                .list();
    }


    /**
     * 查询全部历史列表
     * @return 历史列表
     */
    public static List<TemplatePreview> getHistoryPreviews() {

        long st = System.currentTimeMillis();
        // Only history values above 0 count, so the -1 set by prepareTemplatePreviews,
        // deletePreview and resetHistoryPreviews keeps a row out. The smallest history value comes
        // first.
        return DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.History.gt(0))
                .orderAsc(TemplatePreviewDao.Properties.History)
                .list();
    }


    /**
     * Returns the same list as getHistoryPreviews, null or not.
     */
    public static List<TemplatePreview> getRecentHistoryPreviews(){
        List<TemplatePreview> templatePreviews = getHistoryPreviews();

        if(templatePreviews != null && templatePreviews.size() >= 20){
        }

        return templatePreviews;
    }



    /**
     * 查询内置非字体模板个数
     * @return 内置非字体模板个数
     */
    public static int getAssertNonFontCount(){

        long st = System.currentTimeMillis();
        // Counts bundled non-font rows by loading the list, and gives 0 when the list is null.
        List<TemplatePreview> list = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.Theme.notEq(7),
                        new WhereCondition[]{TemplatePreviewDao.Properties.IsAssert.eq(true)})
                .list();

        return list != null ? list.size():0;
    }

    /**
     * 清空历史记录
     */
    public static void resetHistoryPreviews() {
        // history >= 0 selects rows at 0 as well as those in the history list. Each is reset to -1
        // and saved through savePreview, which rewrites its children too.
        List<TemplatePreview> list = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.History.ge(0))
                .list();

        if(list != null && list.size() > 0){
            for(TemplatePreview templatePreview : list){
                templatePreview.setHistory(-1L);
                savePreview(templatePreview);
            }
        }
    }

    /**
     * 清除草稿标记
     */
    public static void clearDraftFlags() {
        // Every draft has its flag cleared and is saved through savePreview, so its children are
        // rewritten as well.
        List<TemplatePreview> list = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.IsDraft.eq(true))
                .list();

        if(list != null && list.size() > 0){
            for(TemplatePreview templatePreview : list){
                templatePreview.setIsDraft(false);
                savePreview(templatePreview);
            }
        }
    }

    /**
     * 清空数据库数据
     */
    public static void clearAllPreviews() {
        // Empties all three tables, then deletes the cached template and font JSON files under the
        // storage root when they exist. Downloaded template folders themselves are not removed.
        DaoSession daoSession = DblibUtils.getDaoSession();
        daoSession.getTemplatePreviewDao().deleteAll();
        daoSession.getResArrDao().deleteAll();
        daoSession.getPreviewDicDao().deleteAll();

        String styleJsonpPath = FileUtils.getStorageRootPath() + "PocoJane/appdata/Resource/NewStyle/newStyleJsonFile.json";
        if(FileUtils.isFileExists(styleJsonpPath)){
            FileUtils.deletePath(styleJsonpPath);
        }

        String fontsJsonPath = FileUtils.getStorageRootPath() + "PocoJane/appdata/Fonts/newFontsJsonFile.json";
        if(FileUtils.isFileExists(fontsJsonPath)){
            FileUtils.deletePath(fontsJsonPath);
        }
    }

    /**
     * 查询内置字体个数
     * @return 内置字体个数
     */
    public static int getAssertFontCount(){

        // Counts bundled fonts by loading the list, and gives 0 when the list is null.
        List<TemplatePreview> list = DblibUtils.getDaoSession().getTemplatePreviewDao().queryBuilder()
                .where(TemplatePreviewDao.Properties.Theme.eq(7),
                        new WhereCondition[]{TemplatePreviewDao.Properties.IsAssert.eq(true)})
                .list();

        return list != null ? list.size():0;
    }
}
