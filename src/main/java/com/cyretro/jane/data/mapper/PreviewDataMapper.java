/*
 * Converts parsed preview adapter objects into Preview entities, together with their puzzle
 * resources, resource previews and an optional label flag. toPreviews calls toPreview for each
 * adapter. toPreview works out the category id, the item directory and the thumbnail paths once,
 * then passes category and previewId down through toPuzzleResources, toPuzzleResource and
 * toPuzzleResourcePreview, so every child entity carries the same keys as its parent. The caller's
 * isAsset flag decides whether paths are resolved as asset paths or kept as given. Null or empty
 * input gives null at each level rather than an empty object or list.
 */
package com.cyretro.jane.data.mapper;

import android.text.TextUtils;

import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;
import com.cyretro.jane.data.entity.PuzzleResource;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;
import com.cyretro.jane.data.entity.adapter.PreviewAdapter;
import com.cyretro.jane.data.entity.adapter.PuzzleResourceAdapter;
import com.cyretro.jane.data.entity.adapter.PuzzleResourcePreviewAdapter;
import com.cyretro.jane.data.protheus.AppFileHelper;
import com.cyretro.jane.data.protheus.CategoryHelper;
import com.cyretro.jane.data.protheus.PreviewHelper;
import com.cyretro.jane.data.protheus.TypeBlackBox;
import com.cyretro.jane.data.protheus.UnlockWayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PreviewDataMapper {
    public PreviewDataMapper() {
    }

    /**
     * Returns null for a null adapter. Otherwise the category name is normalized first, because
     * the category id, the item directory and every resolved thumbnail path all depend on it.
     */
    public Preview toPreview(PreviewAdapter previewAdapter, boolean isAsset) {
        Preview preview = null;
        if (previewAdapter != null) {
            String previewId = previewAdapter.getPreviewId();
            String categoryName = PreviewHelper.normalizeLanguage(previewAdapter.getCategoryName());
            int category = CategoryHelper.getCategoryId(categoryName);

            preview = new Preview();
            preview.setAsset(isAsset);
            preview.setCategory(category);
            preview.setCategoryName(categoryName);
            preview.setPreviewId(previewId);
            preview.setName(previewAdapter.getName());
            preview.setType(TypeBlackBox.resolveType(isAsset, previewAdapter.getType()));
            preview.setStatisticsCode(previewAdapter.getStatisticsCode());
            preview.setStatisticsUrl(previewAdapter.getStatisticsUrl());
            preview.setSize(previewAdapter.getSize());
            preview.setMeasure(previewAdapter.getMeasure());
            preview.setOrder(previewAdapter.getOrder());
            preview.setSmallThumbUrl(PreviewHelper.resolvePreviewPath(isAsset, category, previewId, previewAdapter.getSmallThumbUrl()));
            preview.setThumbUrl(PreviewHelper.resolvePreviewPath(isAsset, category, previewId, previewAdapter.getThumbUrl()));
            preview.setRelateId(previewAdapter.getRelateId());
            preview.setRequisiteFontIds(PreviewHelper.parseCommaList(previewAdapter.getRequisiteFontIdsStr()));
            preview.setRequisiteMusicIds(PreviewHelper.parseCommaList(previewAdapter.getRequisiteMusicIdsStr()));
            preview.setDirPath(AppFileHelper.getItemDir(isAsset, category, previewId));

            List<PuzzleResourceAdapter> puzzleResourceAdapters = previewAdapter.getPuzzleResourceAdapters();
            // Layout data is set only when there is at least one puzzle resource. Without one,
            // vertical, height and puzzleResources stay unset.
            if (puzzleResourceAdapters != null && puzzleResourceAdapters.size() > 0) {
                // Only the first resource's proportion decides the free-layout flag. That flag is
                // stored as vertical and also chooses how the height is derived from category and
                // measure.
                boolean isFreeLayout = PreviewHelper.isFreeLayout(puzzleResourceAdapters.get(0).getProportion());
                preview.setVertical(isFreeLayout);
                preview.setHeight(PreviewHelper.getPreviewHeight(category, isFreeLayout, preview.getMeasure()));
                List<PuzzleResource> puzzleResources = toPuzzleResources(puzzleResourceAdapters, isAsset, category, previewId);
                preview.setPuzzleResources(puzzleResources);
            }

            // A non-empty label always attaches a PreviewFlag keyed by the same previewId and
            // category. NEW sets 32 and HOT sets 64, matched without regard to case; any other
            // text leaves the flag value unset.
            String label = previewAdapter.getLabel();
            if (!TextUtils.isEmpty(label)) {
                PreviewFlag previewFlag = new PreviewFlag();
                previewFlag.setPreviewId(previewId);
                previewFlag.setCategory(category);
                if (label.equalsIgnoreCase("NEW")) {
                    previewFlag.setFlag(32);
                } else if (label.equalsIgnoreCase("HOT")) {
                    previewFlag.setFlag(64);
                }
                preview.setPreviewFlagSimply(previewFlag);
            }
        }
        return preview;
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. An adapter whose
     * conversion throws or yields null is skipped, so one bad entry does not stop the rest. The
     * result keeps the collection's iteration order.
     */
    public List<Preview> toPreviews(Collection<PreviewAdapter> previewAdapters, boolean isAsset) {
        List<Preview> previews = null;
        if (previewAdapters != null && !previewAdapters.isEmpty()) {
            previews = new ArrayList<Preview>(20);
            for (PreviewAdapter previewAdapter : previewAdapters) {
                Preview preview = null;
                try {
                    preview = toPreview(previewAdapter, isAsset);
                } catch (Exception e) {
                }
                if (preview != null) {
                    previews.add(preview);
                }
            }
        }
        return previews;
    }

    /**
     * Min and max picture counts are parsed by parseIntOrDefault with the category passed in. For
     * assets, the info string is resolved to a path and stored as both url and filePath. For
     * remote items, info is kept as the url and filePath is not set here.
     */
    private PuzzleResource toPuzzleResource(PuzzleResourceAdapter resourceAdapter, boolean isAsset, int category, String previewId) {
        PuzzleResource puzzleResource = null;
        if (resourceAdapter != null) {
            puzzleResource = new PuzzleResource();
            puzzleResource.setMinPicNum(PreviewHelper.parseIntOrDefault(category, resourceAdapter.getMinPicNum()));
            puzzleResource.setMaxPicNum(PreviewHelper.parseIntOrDefault(category, resourceAdapter.getMaxPicNum()));
            String info = resourceAdapter.getInfo();
            if (isAsset) {
                String filePath = PreviewHelper.resolvePreviewPath(true, category, previewId, info);
                puzzleResource.setUrl(filePath);
                puzzleResource.setFilePath(filePath);
            } else {
                puzzleResource.setUrl(info);
            }
            PuzzleResourcePreviewAdapter previewAdapter = resourceAdapter.getPuzzleResourcePreviewAdapter();
            if (previewAdapter != null) {
                PuzzleResourcePreview preview = toPuzzleResourcePreview(previewAdapter, previewId, category);
                puzzleResource.setPuzzleResourcePreviewSimply(preview);
            }
        }
        return puzzleResource;
    }

    /**
     * Returns null for a null or empty collection and drops entries that convert to null, so the
     * list may be shorter than the input.
     */
    private List<PuzzleResource> toPuzzleResources(Collection<PuzzleResourceAdapter> resourceAdapters, boolean isAsset, int category, String previewId) {
        List<PuzzleResource> puzzleResources = null;
        if (resourceAdapters != null && !resourceAdapters.isEmpty()) {
            puzzleResources = new ArrayList<PuzzleResource>(20);
            for (PuzzleResourceAdapter resourceAdapter : resourceAdapters) {
                PuzzleResource puzzleResource = toPuzzleResource(resourceAdapter, isAsset, category, previewId);
                if (puzzleResource != null) {
                    puzzleResources.add(puzzleResource);
                }
            }
        }
        return puzzleResources;
    }

    /**
     * The previewId and category come from the parent Preview, not from the adapter, which ties
     * this record to that preview. The unlock way is converted by UnlockWayAdapter.parseUnlockWay.
     */
    private PuzzleResourcePreview toPuzzleResourcePreview(PuzzleResourcePreviewAdapter previewAdapter, String previewId, int category) {
        PuzzleResourcePreview puzzleResourcePreview = null;
        if (previewAdapter != null) {
            puzzleResourcePreview = new PuzzleResourcePreview();
            puzzleResourcePreview.setPreviewId(previewId);
            puzzleResourcePreview.setCategory(category);
            puzzleResourcePreview.setTitle(previewAdapter.getTitle());
            puzzleResourcePreview.setDesc(previewAdapter.getDesc());
            puzzleResourcePreview.setThumbUrl(previewAdapter.getThumbUrl());
            puzzleResourcePreview.setUnlock(UnlockWayAdapter.parseUnlockWay(previewAdapter.getUnlockWay()));
            puzzleResourcePreview.setShareText(previewAdapter.getShareText());
            puzzleResourcePreview.setShareUrl(previewAdapter.getShareUrl());
        }
        return puzzleResourcePreview;
    }
}
