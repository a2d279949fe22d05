package com.cyretro.jane.data.net;

import android.util.Pair;

import com.cyretro.jane.data.entity.Preview;

import java.util.List;
import java.util.Map;

public interface RestApi {

    /**
     * 获取【模板（pageType=3） + Poco 模板】的预览数据
     *
     * @return 预览数据
     */
    List<Preview> getTemplateAndFontPreviews();

    /**
     * 获取【模板（pageType=2） + 字体】的预览数据
     *
     * @return 预览数据
     */
    List<Preview> getCombinedPreviews();

    /**
     * 获取【模板（pageType=1）】的预览数据
     *
     * @return 预览数据
     */
    List<Preview> getTemplatePreviews();

    /**
     * 获取预览数据
     *
     * @param statusIds 所有要检测上下架状态的数据ID
     * @return 预览数据及其对应的上下架状态
     */
    Map<String, Pair<Preview, Boolean>> getPreviewStatuses(String statusIds);

}
