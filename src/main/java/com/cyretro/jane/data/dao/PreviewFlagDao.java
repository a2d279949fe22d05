/*
 * Declares storing, lookup by preview and category, listing by flag value, updating and deleting
 * of PreviewFlag records.
 */
package com.cyretro.jane.data.dao;

import com.cyretro.jane.data.entity.PreviewFlag;

import java.util.List;

public interface PreviewFlagDao {
    long insertFlag(PreviewFlag flag);
    PreviewFlag findFlag(String preview, int category);
    List<PreviewFlag> listFlagsByFlag(int flag);
    void deleteAllFlags();
    void updateFlag(PreviewFlag flag);
    void deleteFlag(PreviewFlag flag);
}
