/*
 * Implements PuzzleResourcePreviewDao over the greenDAO-generated DAO of the same simple name, and
 * ignores null arguments on insert, update and delete. The lookup combines preview id and category
 * and returns at most one row.
 */
package com.cyretro.jane.data.dao.impl;

import com.cyretro.jane.data.dao.PuzzleResourcePreviewDao;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PuzzleResourcePreviewDaoImpl implements PuzzleResourcePreviewDao {
    private final com.cyretro.jane.data.entity.PuzzleResourcePreviewDao resourcePreviewDao;

    public PuzzleResourcePreviewDaoImpl(com.cyretro.jane.data.entity.PuzzleResourcePreviewDao resourcePreviewDao) {
        this.resourcePreviewDao = resourcePreviewDao;
    }

    @Override
    public long insertResourcePreview(PuzzleResourcePreview resourcePreview) {
        // Uses plain insert rather than the insertOrReplace used by the other DAOs here, so an
        // existing row with the same key is never overwritten; a null argument returns 0 without
        // touching the database.
        return resourcePreview == null ? 0 : resourcePreviewDao.insert(resourcePreview);
    }

    @Override
    public void updateResourcePreview(PuzzleResourcePreview preview) {
        if (preview != null) resourcePreviewDao.update(preview);
    }

    @Override
    public void deleteResourcePreview(PuzzleResourcePreview preview) {
        if (preview != null) resourcePreviewDao.delete(preview);
    }

    @Override
    public void deleteAllResourcePreviews() {
        resourcePreviewDao.deleteAll();
    }

    @Override
    public PuzzleResourcePreview findResourcePreview(String previewId, int category) {
        QueryBuilder<PuzzleResourcePreview> qb = resourcePreviewDao.queryBuilder();
        qb.where(com.cyretro.jane.data.entity.PuzzleResourcePreviewDao.Properties.PreviewId.eq(previewId));
        qb.where(com.cyretro.jane.data.entity.PuzzleResourcePreviewDao.Properties.Category.eq(category));
        // limit(1) reads at most one row, so when several rows share preview id and category only
        // one comes back, and no ordering fixes which.
        List<PuzzleResourcePreview> resourcePreviews = qb.limit(1).list();
        return resourcePreviews == null || resourcePreviews.isEmpty() ? null : resourcePreviews.get(0);
    }
}
