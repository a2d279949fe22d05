/*
 * Implements RestApi without any network access by returning the canned online test previews from
 * PreviewGenerator for templates, fonts and music, so it can stand in for RestApiImpl during
 * testing.
 */
package com.cyretro.jane.data.net;

import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.protheus.PreviewGenerator;

import java.util.List;

/**
 * 文件描述：RestApi测试实现类【用于测试】
 */
public class RestApiTestImpl implements RestApi {

    @Override
    public List<Preview> getTemplatePreviews() {
        return PreviewGenerator.generateTestOnlineTemplatePreviews();
    }

    @Override
    public List<Preview> getFontPreviews() {
        return PreviewGenerator.generateTestOnlineFontPreviews();
    }

    @Override
    public List<Preview> getMusicPreviews() {
        return PreviewGenerator.generateTestOnlineMusicPreviews();
    }
}
