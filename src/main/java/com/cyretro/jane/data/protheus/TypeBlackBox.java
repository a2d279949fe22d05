package com.cyretro.jane.data.protheus;

/**
 * Preview types: 1 bundled, 0 online, negative ones (-1, -2) need no download and keep their
 * value everywhere. A TemplatePreview marks bundled ones apart, so its non-negative type is 0.
 */
public final class TypeBlackBox {

    public static int toPreviewType(boolean isAsset, int type) {
        return type < 0 ? type : (isAsset ? 1 : 0);
    }

    public static int resolveType(boolean isAsset, int type) {
        return toPreviewType(isAsset, type);
    }

    public static int toPreviewType(int templateType) {
        return toPreviewType(false, templateType);
    }

    public static int toTemplateType(int previewType) {
        return previewType < 0 ? previewType : 0;
    }
}
