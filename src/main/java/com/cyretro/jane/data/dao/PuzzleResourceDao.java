/*
 * Declares insert, update, delete, wipe and lookup by preview id for PuzzleResource records, where
 * one preview id may yield several.
 */
package com.cyretro.jane.data.dao;

import com.cyretro.jane.data.entity.PuzzleResource;

import java.util.List;

public interface PuzzleResourceDao {
    long insertResource(PuzzleResource resource);
    List<PuzzleResource> listResourcesByPreviewId(String preview);
    void deleteAllResources();
    void updateResource(PuzzleResource resource);
    void deleteResource(PuzzleResource resource);
}
