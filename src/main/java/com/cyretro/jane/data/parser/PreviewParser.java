/*
 * Turns a JSON array of preview entries into a list of Preview objects. The text is normalized,
 * deserialized by the injected serializer into PreviewAdapter items, and then mapped by the
 * injected mapper, which receives the asset flag unchanged.
 */
package com.cyretro.jane.data.parser;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.adapter.PreviewAdapter;
import com.cyretro.jane.data.mapper.PreviewDataMapper;
import com.cyretro.jane.data.protheus.StringHelper;
import com.cyretro.jane.data.serializer.Serializer;

import java.util.List;

/**
 * 简约和模板预览列表解析器
 * 预览资源数据源格式={@link PreviewAdapter}
 */

public class PreviewParser {

    private final Serializer serializer;
    private final PreviewDataMapper mapper;

    /**
     * 简约和模板预览列表解析器的构造方法
     * @param serializer json序列化器
     * @param mapper 预览资源映射器
     */
    public PreviewParser(Serializer serializer, PreviewDataMapper mapper) {
        this.serializer = serializer;
        this.mapper = mapper;
    }

    /**
     * 解析预览列表
     * @param jsonStr json数据源
     * @return 预览列表
     */
    public List<Preview> parse(String jsonStr) {
        return parse(jsonStr, false);
    }

    /**
     * 解析预览列表
     *
     * @param jsonStr json数据源
     * @param fromAsset 是否来自assets的数据文件
     * @return 预览列表
     */
    public List<Preview> parse(String jsonStr, boolean fromAsset) {
        jsonStr = StringHelper.normalize(jsonStr);
        List<Preview> previews = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // PreviewAdapter items rather than untyped maps.
                List<PreviewAdapter> adapters = serializer.fromJson(jsonStr, new TypeToken<List<PreviewAdapter>>(){}.getType());
                // A null or empty adapter list yields null rather than an empty list, so callers
                // must handle null.
                previews = (adapters != null && !adapters.isEmpty()) ? mapper.toPreviews(adapters, fromAsset) : null;
            } catch (Exception e) {
                // Any deserialization or mapping failure is logged and swallowed, and the method
                // then returns null, the same as for blank input.
                LogUtils.e("parse previews occur error >>> " + e.getMessage());
            }
        }
        return previews;
    }

}
