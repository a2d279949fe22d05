/*
 * Implements RestApi without any network access: the three list methods return previews built by
 * PreviewGenerator, and status lookups always yield null.
 */
package com.cyretro.jane.data.net.impl;

import android.util.Pair;

import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.net.RestApi;
import com.cyretro.jane.data.protheus.PreviewGenerator;

import java.util.List;
import java.util.Map;

public class RestApiTestImpl implements RestApi {
    @Override
    public List<Preview> getTemplateAndFontPreviews() {
        return PreviewGenerator.createSimplePreviewsNoAsset();
    }

    @Override
    public List<Preview> getCombinedPreviews() {
        return PreviewGenerator.createMusicPreviewsNoAsset();
    }

    @Override
    public List<Preview> getTemplatePreviews() {
        return PreviewGenerator.createOrderedPreviews();
    }

    @Override
    public Map<String, Pair<Preview, Boolean>> getPreviewStatuses(String statusIds) {
        return null;
    }
}
