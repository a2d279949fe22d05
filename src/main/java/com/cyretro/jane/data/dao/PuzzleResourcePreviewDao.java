/*
 * Declares insert, update, delete, wipe and a single lookup by preview id plus category for
 * PuzzleResourcePreview records.
 */
package com.cyretro.jane.data.dao;

import com.cyretro.jane.data.entity.PuzzleResourcePreview;

public interface PuzzleResourcePreviewDao {
    long insertResourcePreview(PuzzleResourcePreview resourcePreview);
    PuzzleResourcePreview findResourcePreview(String previewId, int category);
    void deleteAllResourcePreviews();
    void updateResourcePreview(PuzzleResourcePreview preview);
    void deleteResourcePreview(PuzzleResourcePreview preview);
}
