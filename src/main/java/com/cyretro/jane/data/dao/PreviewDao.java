/*
 * Declares the storage operations for Preview records: single and batch insert, update, delete and
 * refresh, plus lookups that return one Preview and listings or counts that return many. These are
 * selected by combinations of int codes, boolean flags, page size and page number, or a string
 * key. Each implementation decides how an argument maps to a query; the interface fixes only the
 * signatures.
 */
package com.cyretro.jane.data.dao;

import com.cyretro.jane.data.entity.Preview;

import java.util.Collection;
import java.util.List;

public interface PreviewDao {
    long insertPreview(Preview preview);
    Preview findPreview(String id);
    List<Preview> listPreviews(int isValid, int typeQuery, int size);
    /**
     * stored and type are boxed Boolean, so callers may pass null here, which the primitive
     * boolean parameters elsewhere cannot take.
     */
    long countPreviews(int isValid, Boolean stored, int exclude, Boolean type, boolean exFormal);
    List<Preview> listPreviewsInRange(int rangeQuery, int isValid, int typeQuery, int exclude);
    List<Preview> listPreviewsByFlag(int type, boolean stored);
    Preview findPreviewByKey(String key, int val);
    void deleteAllPreviews();
    void deletePreviewsByCategory(int type);
    void updatePreview(Preview preview);
    void insertPreviews(Collection<Preview> preview);
    void updatePreviews(Collection<Preview> previews);
    void deletePreview(Preview preview);
    void deletePreviews(Collection<Preview> previews);
    void refreshPreview(Preview preview);
    void refreshPreviews(Collection<Preview> previews);
    /**
     * The int varargs accept any number of category values, including none, or a ready-made int
     * array.
     */
    Preview findPreviewByFlagsAndCategories(String from, boolean hd, boolean custom, int... categories);
    Preview findPreviewByCategory(String from, int category);
    Preview findPreviewByFlag(String from, boolean hd);
    Preview findPreviewByCategoryAndFlags(String from, int category, boolean hd, boolean custom);
    List<Preview> listPreviewsFilteredPaged(int category, boolean hd, int pageSize, boolean custom, int pageNum);
    List<Preview> listPreviewsFiltered(int category, int pageSize, int pageNum, boolean fromList);
    /**
     * randomN is a boxed Integer, so unlike the other int parameters it can be null.
     */
    List<Preview> listPreviewsFilteredNullable(int category, boolean hd, int pageSize, boolean customTrue, Integer randomN);
    List<Preview> listPreviewsByFlagAndCategory(int category, boolean hd, int pageSize);
    List<Preview> listPreviewsByCategories(int isValid, boolean stored, int... categories);
    List<Preview> listPreviewsByFlags(int isValid, boolean stored, boolean hd, int... categories);
    long countPreviewsByFlags(int isValid, boolean stored, boolean hd, int... categories);
    List<Preview> listPreviewsByStatus(int status, int changed, boolean stored);
    Preview findPreviewByFlagAndCategories(String from, boolean invalid, int... categories);
}
