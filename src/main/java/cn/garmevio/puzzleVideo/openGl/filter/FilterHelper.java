/*
 * Loads filter descriptions from JSON files in the app's assets and parses them with Gson into
 * lists of TepFilterInfo. loadFilterInfos also numbers each entry by its position in the file,
 * which the edit page's sorting relies on. Both methods return null on any error instead of
 * throwing.
 */
package cn.garmevio.puzzleVideo.openGl.filter;

import android.content.Context;
import android.util.Log;

import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.puzzleVideo.info.TepFilterInfo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FilterHelper {

    /**
     * 获取存储滤镜信息的List
     */
    public static List<TepFilterInfo> loadFilterInfos(Context context) {
        Gson gson = new Gson();
        List<TepFilterInfo> tmpList = null;
        Type type = new TypeToken<List<TepFilterInfo>>() {}.getType();
        try {
            // Each entry's order is its index in the file, so order values run 0..size - 1 without
            // gaps.
            tmpList = gson.fromJson(FileUtils.readStream(context.getAssets().open("videofilter/filter.json")), type);
            int i=0;
            for(TepFilterInfo tepFilterInfo : tmpList){
                tepFilterInfo.setOrder(i);
                i++;
            }
        } catch (JsonSyntaxException e) {
            Log.d("FilterHelper", "getTepFilterInfo Transformation error");
            tmpList = null;
        } catch(Exception e) {
            // Any other failure, such as the asset failing to open, also gives null.
            Log.d("FilterHelper", "getTepFilterInfo error");
            tmpList = null;
        }

        return tmpList;
    }



    /**
     * 获取存储图片滤镜信息的List
     */
    public static List<TepFilterInfo> loadPicFilterInfos(Context context) {
        Gson gson = new Gson();
        List<TepFilterInfo> tmpList = null;
        Type type = new TypeToken<List<TepFilterInfo>>() {}.getType();
        try {
            // Unlike loadFilterInfos, no order is assigned here.
            tmpList = gson.fromJson(FileUtils.readStream(context.getAssets().open("videofilter/picfilter.json")), type);
        } catch (JsonSyntaxException e) {
            Log.d("FilterHelper", "getTepFilterInfo Transformation error");
            tmpList = null;
        } catch(Exception e) {
            Log.d("FilterHelper", "getTepFilterInfo error");
            tmpList = null;
        }

        return tmpList;
    }
}
