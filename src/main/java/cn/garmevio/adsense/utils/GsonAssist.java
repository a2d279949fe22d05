package cn.garmevio.adsense.utils;

import android.support.annotation.NonNull;

import cn.garmevio.jane.common.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson转译
 *
 */
public final class GsonAssist {


    /**
     * 保存json数据到指定文件中
     *
     * @param path 文件路径
     * @param src  json源数据
     * @return 是否保存成功
     */
    public static <T> boolean writePrettyJson(@NonNull String path, T src) {
        // A new Gson is built for each call. Without serializeNulls, null fields are left out of
        // the output.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        return writeJsonWithGson(gson, path, src);
    }

    /**
     * 保存json数据到指定文件中（序列化value为null的字段）
     *
     * @param path 文件路径
     * @param src  json源数据
     * @return 是否保存成功
     */
    public static <T> boolean writePrettyJsonWithNulls(@NonNull String path, T src) {
        // serializeNulls writes null fields as "key": null instead of omitting them.
        Gson gson = new GsonBuilder()
                .setPrettyPrinting()
                .serializeNulls()
                .create();
        return writeJsonWithGson(gson, path, src);
    }

    /**
     * 通过Gson转译json数据到指定文件
     *
     * @param gson Gson
     * @param path 存储文件路径
     * @param src  Json源数据
     * @return 是否存储成功
     */
    public static <T> boolean writeJsonWithGson(
            @NonNull Gson gson,
            @NonNull String path,
            T src) {
        // A null src serialises to the text "null". The boolean returned is whatever
        // FileUtils.writeFile reports.
        String json = gson.toJson(src);
        return FileUtils.writeFile(json, path, false);
    }


}
