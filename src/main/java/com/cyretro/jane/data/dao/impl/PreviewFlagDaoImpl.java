/*
 * Implements PreviewFlagDao by delegating to the greenDAO-generated DAO of the same simple name,
 * which is why that type is written fully qualified. Writes pass through only for non-null flags,
 * and inserts also skip flags whose integer value is zero. Queries build a QueryBuilder, add
 * conditions and turn an empty result into null, so callers must null-check rather than test for
 * an empty list.
 */
package com.cyretro.jane.data.dao.impl;

import com.cyretro.jane.data.dao.PreviewFlagDao;
import com.cyretro.jane.data.entity.PreviewFlag;
import com.cyretro.jane.data.protheus.PreviewFlagBlackBox;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class PreviewFlagDaoImpl implements PreviewFlagDao {
    private final com.cyretro.jane.data.entity.PreviewFlagDao flagDao;

    public PreviewFlagDaoImpl(com.cyretro.jane.data.entity.PreviewFlagDao flagDao) {
        this.flagDao = flagDao;
    }

    @Override
    public long insertFlag(PreviewFlag flag) {
        long row = 0;
        // a flag without any bit set is not stored
        if (flag != null && flag.getIntegerFlag() != 0) row = flagDao.insertOrReplace(flag);
        return row;
    }

    @Override
    public void updateFlag(PreviewFlag flag) {
        if (flag != null) flagDao.update(flag);
    }

    @Override
    public void deleteFlag(PreviewFlag flag) {
        if (flag != null)flagDao.delete(flag);
    }

    @Override
    public void deleteAllFlags() {
        flagDao.deleteAll();
    }

    @Override
    public PreviewFlag findFlag(String preview, int category) {
        QueryBuilder<PreviewFlag> qb = flagDao.queryBuilder();
        qb.where(com.cyretro.jane.data.entity.PreviewFlagDao.Properties.PreviewId.eq(preview));
        // Each where call adds a condition ANDed with the earlier one; no limit is set, so all
        // matches are fetched and only the first is kept.
        qb.where(com.cyretro.jane.data.entity.PreviewFlagDao.Properties.Category.eq(category));
        List<PreviewFlag> flags = qb.list();
        return flags == null || flags.isEmpty() ? null : flags.get(0);
    }

    @Override
    public List<PreviewFlag> listFlagsByFlag(int flag) {
        QueryBuilder<PreviewFlag> qb = flagDao.queryBuilder();
        // The LIKE pattern comes from PreviewFlagBlackBox.getFlagMask, so which stored values
        // match depends entirely on that mask.
        qb.where(com.cyretro.jane.data.entity.PreviewFlagDao.Properties.Flag.like(PreviewFlagBlackBox.getFlagMask(flag)));
        List<PreviewFlag> flags = qb.list();
        return flags == null || flags.isEmpty() ? null : flags;
    }
}
