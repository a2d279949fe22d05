/*
 * Implements PuzzleResourceDao as a thin pass-through to the greenDAO-generated DAO of the same
 * simple name. Unlike the other implementations here, no method checks its argument for null
 * before handing it to greenDAO.
 */
package com.cyretro.jane.data.dao.impl;

import com.cyretro.jane.data.dao.PuzzleResourceDao;
import com.cyretro.jane.data.entity.PuzzleResource;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PuzzleResourceDaoImpl implements PuzzleResourceDao {
    private final com.cyretro.jane.data.entity.PuzzleResourceDao resourceDao;

    public PuzzleResourceDaoImpl(com.cyretro.jane.data.entity.PuzzleResourceDao resourceDao) {
        this.resourceDao = resourceDao;
    }

    @Override
    public long insertResource(PuzzleResource resource) {
        // insertOrReplace overwrites a row with the same key instead of failing, and returns the
        // row id.
        return resourceDao.insertOrReplace(resource);
    }

    @Override
    public void updateResource(PuzzleResource resource) {
        resourceDao.update(resource);
    }

    @Override
    public void deleteResource(PuzzleResource resource) {
        resourceDao.delete(resource);
    }

    @Override
    public void deleteAllResources() {
        resourceDao.deleteAll();
    }

    @Override
    public List<PuzzleResource> listResourcesByPreviewId(String preview) {
        QueryBuilder<PuzzleResource> qb = resourceDao.queryBuilder();
        qb.where(com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.PreviewId.eq(preview));
        List<PuzzleResource> resources = qb.list();
        // All resources for the preview are returned, or null instead of an empty list when none
        // match.
        return resources == null || resources.isEmpty() ? null : resources;
    }
}
