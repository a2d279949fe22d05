/*
 * Stores and queries puzzle previews in a greenDAO database, keeping each preview row in step with
 * its flag row, its puzzle resources and their resource previews. insertPreview writes the flag
 * first, then the preview, then the resources, so that each generated id can be copied onto the
 * rows that point at it; refreshPreview deletes in the reverse direction, ending with the preview
 * row. Every finder and lister starts from buildCategoryQuery, which may be narrowed by
 * buildPreviewQueryFiltered's flag switch, then adds its own conditions and joins. Most pass their
 * rows through removeFlaggedPreviews before returning. The public list methods return null rather
 * than an empty list.
 */
package com.cyretro.jane.data.dao.impl;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.cyretro.jane.data.dao.PreviewDao;
import com.cyretro.jane.data.dao.PreviewFlagDao;
import com.cyretro.jane.data.dao.PuzzleResourceDao;
import com.cyretro.jane.data.dao.PuzzleResourcePreviewDao;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.entity.PreviewFlag;
import com.cyretro.jane.data.entity.PuzzleResource;
import com.cyretro.jane.data.entity.PuzzleResourcePreview;
import com.cyretro.jane.data.protheus.AppFileHelper;
import com.cyretro.jane.data.protheus.HistoryComparator;
import com.cyretro.jane.data.protheus.PreviewComparator;
import com.cyretro.jane.data.protheus.PreviewFlagBlackBox;
import com.cyretro.jane.data.protheus.PreviewHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;

public class PreviewDaoImpl implements PreviewDao {

    /**
     * The generated greenDAO DAO for the Preview entity, named in full because the imported
     * PreviewDao is the interface this class implements. It supplies the query builders and the
     * load, update, delete and insertOrReplace calls.
     */
    private final com.cyretro.jane.data.entity.PreviewDao previewDao;
    private final PuzzleResourceDao puzzleResourceDao;
    private final PuzzleResourcePreviewDao puzzleResourcePreviewDao;
    private final PreviewFlagDao previewFlagDao;

    /**
     * Created once and reused by queryPreviews to reorder its results in memory.
     */
    private final PreviewComparator previewComparator;
    /**
     * Reused by listPreviewsInRange to reorder its results when position is 1.
     */
    private final HistoryComparator historyComparator;

    /**
     * Keeps the four DAOs given by the caller; the two comparators are created here and cannot be
     * supplied from outside.
     */
    public PreviewDaoImpl(final com.cyretro.jane.data.entity.PreviewDao previewDao,
                          final PuzzleResourceDao puzzleResourceDao,
                          final PuzzleResourcePreviewDao puzzleResourcePreviewDao,
                          final PreviewFlagDao previewFlagDao) {
        this.previewDao = previewDao;
        this.puzzleResourceDao = puzzleResourceDao;
        this.puzzleResourcePreviewDao = puzzleResourcePreviewDao;
        this.previewFlagDao = previewFlagDao;
        this.previewComparator = new PreviewComparator();
        this.historyComparator = new HistoryComparator();
    }


    /**
     * Before writing, removes an already stored copy through refreshPreview, which also deletes
     * that copy's resources and flag. A stored row with the same previewId and category that is
     * neither an asset nor downloaded is always removed; when the new preview is an asset, the
     * first match of findPreviewByCategory is removed as well. Returns the row id from
     * insertOrReplace.
     */
    @Override
    public synchronized long insertPreview(final Preview preview) {
        final String previewId = preview.getPreviewId();
        final int category = preview.getCategory();

        final Preview preview2Del = this.findPreviewByCategoryAndFlags(
                previewId, category, false, false);
        if (preview2Del != null) this.refreshPreview(preview2Del);
        if (preview.isAsset()) {
            final Preview preview2Del1 = this.findPreviewByCategory(previewId, category);
            if (preview2Del1 != null) this.refreshPreview(preview2Del1);
        }

        // The flag is inserted first so that its generated id is already on the preview when the
        // preview row is written.
        final PreviewFlag previewFlag = preview.getPreviewFlagSimply();
        if (previewFlag != null) {
            preview.setPreviewFlagId(this.previewFlagDao.insertFlag(previewFlag));
        }

        // The row id returned here is copied onto every resource below, which is why resources are
        // written only after the preview.
        long previewRowId = this.previewDao.insertOrReplace(preview);

        final List<PuzzleResource> puzzleResources = preview.getPuzzleResourcesSimply();
        if (puzzleResources != null && !puzzleResources.isEmpty()) {
            for (final PuzzleResource puzzleResource : puzzleResources) {
                // A resource's own preview row is inserted before the resource, so the resource
                // can carry that row's id.
                final PuzzleResourcePreview previewResource =
                        puzzleResource.getPuzzleResourcePreviewSimply();
                if (previewResource != null) {
                    puzzleResource.setPuzzleResourcePreviewId(
                            this.puzzleResourcePreviewDao.insertResourcePreview(previewResource));
                }
                puzzleResource.setPreviewId(previewRowId);
                this.puzzleResourceDao.insertResource(puzzleResource);
            }
        }

        return previewRowId;
    }

    /**
     * Writes the flag, then the resources, then the preview row; a null preview is ignored.
     * Exceptions from the load and from the final update are swallowed, so a failed write gives no
     * signal to the caller.
     */
    @Override
    public synchronized void updatePreview(final Preview preview) {
        if (preview == null) {
            return;
        }
        final PreviewFlag previewFlag = preview.getPreviewFlagSimply();
        // A flag with a non-zero integer value is kept: it is inserted when it has no id yet and
        // updated otherwise. A missing or zero flag leads to deleting any stored flag and setting
        // the preview's flag id to 0.
        if (previewFlag != null && previewFlag.getIntegerFlag() != 0) {
            if (previewFlag.getId() == null) {
                preview.setPreviewFlagId(this.previewFlagDao.insertFlag(previewFlag));
            } else {
                this.previewFlagDao.updateFlag(previewFlag);
            }
        } else {
            PreviewFlag previewFlag4Del = previewFlag;
            // When the in-memory flag has no usable id (null or not positive), the stored flag is
            // looked up by previewId and category instead.
            if (previewFlag4Del == null || previewFlag4Del.getId() == null ||
                    previewFlag4Del.getId() <= 0) {
                previewFlag4Del = this.previewFlagDao.findFlag(preview.getPreviewId(), preview.getCategory());
            }
            // Any exception from the deletion is printed and ignored, so the flag id below is
            // cleared even when the deletion fails.
            try {
                this.previewFlagDao.deleteFlag(previewFlag4Del);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            preview.setPreviewFlagId(0L);
        }

        // Unlike insertPreview, this only updates resources and their previews; none are inserted
        // or linked to the preview row id.
        final List<PuzzleResource> puzzleResources = preview.getPuzzleResourcesSimply();
        if (puzzleResources != null && !puzzleResources.isEmpty()) {
            for (final PuzzleResource puzzleResource : puzzleResources) {
                final PuzzleResourcePreview previewResource =
                        puzzleResource.getPuzzleResourcePreviewSimply();
                if (previewResource != null) {
                    this.puzzleResourcePreviewDao.updateResourcePreview(previewResource);
                }
                this.puzzleResourceDao.updateResource(puzzleResource);
            }
        }

        // Looks up the stored row by primary key. An exception here leaves queryRst null, so the
        // code falls through to the lookup by previewId and category.
        Preview queryRst = null;
        try {
            queryRst = this.previewDao.load(preview.getId());
        } catch (final Exception ignore) {
        }
        try {
            // When no row exists under this id, the preview takes the id of the stored row with
            // the same previewId and category and overwrites it. If there is no such row, nothing
            // is written.
            if (queryRst == null) {
                final Preview queryRst1 = this.findPreviewByCategory(preview.getPreviewId(), preview.getCategory());
                if (queryRst1 != null) {
                    preview.setId(queryRst1.getId());
                    this.previewDao.update(preview);
                }
            } else {
                final String previewId = queryRst.getPreviewId();
                final String previewId1 = preview.getPreviewId();
                // A stored row is overwritten with every field of the given preview only when its
                // category matches and its non-empty previewId equals the given one.
                if (queryRst.getCategory() == preview.getCategory() &&
                        !TextUtils.isEmpty(previewId) && !TextUtils.isEmpty(previewId1) &&
                        previewId.equals(previewId1)) {
                    this.previewDao.update(preview);
                } else {
                    // In every other case, only the stored row's previewId is replaced by the new
                    // non-empty one and that row is written back; the other fields of the given
                    // preview are not saved. Example: a stored row 'a' in category 3 and a given
                    // preview 'b' in category 3 leave the stored row named 'b' with its old
                    // fields.
                    if (!TextUtils.isEmpty(previewId1)) {
                        queryRst.setPreviewId(previewId1);
                        this.previewDao.update(queryRst);
                    }
                }
            }
        } catch (final Exception ignore) {
        }
    }

    // Updates the preview when it is already stored, inserts it otherwise.
    @Override
    public void deletePreview(final Preview preview) {
        // A null preview does nothing, and any exception from the load or the write is swallowed.
        if (preview != null) {
            try {
                final Preview queryRst = this.previewDao.load(preview.getId());
                if (queryRst != null) {
                    this.updatePreview(preview);
                } else {
                    this.insertPreview(preview);
                }
            } catch (final Exception ignore) {
            }
        }
    }

    // Deletes the preview together with its resources and its flag.
    @Override
    public synchronized void refreshPreview(final Preview preview) {
        // A null preview does nothing.
        if (preview == null) {
            return;
        }

        final String previewId = preview.getPreviewId();
        final int category = preview.getCategory();
        // For each resource, the resource preview to delete is the one attached to it when that
        // one has a positive id. Otherwise it is looked up by the preview's previewId and
        // category, so the same stored row can be found again for every resource.
        final List<PuzzleResource> puzzleResources = preview.getPuzzleResourcesMaster();
        if (puzzleResources != null && !puzzleResources.isEmpty()) {
            for (PuzzleResource puzzleResource : puzzleResources) {
                PuzzleResourcePreview previewResource =
                        puzzleResource.getPuzzleResourcePreviewMaster();
                if (previewResource == null || previewResource.getId() == null ||
                        previewResource.getId() <= 0) {
                    previewResource = this.puzzleResourcePreviewDao.findResourcePreview(
                            previewId, category);
                }

                if (previewResource != null) {
                    this.puzzleResourcePreviewDao.deleteResourcePreview(previewResource);
                }
                this.puzzleResourceDao.deleteResource(puzzleResource);
            }
        }
        // The flag follows the same rule: the attached flag is used if its id is positive,
        // otherwise the one stored for this previewId and category.
        PreviewFlag previewFlag = preview.getPreviewFlagMaster();
        if (previewFlag == null || previewFlag.getId() == null || previewFlag.getId() <= 0) {
            previewFlag = this.previewFlagDao.findFlag(previewId, category);
        }
        if (previewFlag != null) {
            this.previewFlagDao.deleteFlag(previewFlag);
        }

        // The preview row goes last, after the rows that refer to it.
        this.previewDao.delete(preview);
    }

    /**
     * Like the other batch methods, this ignores a null or empty collection and handles items one
     * at a time. An exception from one insert ends the loop.
     */
    @Override
    public void insertPreviews(final Collection<Preview> previews) {
        if (previews != null && !previews.isEmpty()) {
            for (final Preview preview : previews) {
                this.insertPreview(preview);
            }
        }
    }

    /**
     * Each item goes through updatePreview, which swallows its own load and update errors but not
     * errors from the flag or resource writes.
     */
    @Override
    public void updatePreviews(final Collection<Preview> previews) {
        if (previews != null && !previews.isEmpty()) {
            for (Preview preview : previews) {
                this.updatePreview(preview);
            }
        }
    }

    /**
     * Each item goes through deletePreview, which catches its own exceptions, so one failing item
     * does not stop the loop.
     */
    @Override
    public void deletePreviews(final Collection<Preview> previews) {
        if (previews != null && !previews.isEmpty()) {
            for (final Preview preview : previews) {
                this.deletePreview(preview);
            }
        }
    }

    /**
     * Each preview is removed together with its resources and flag through refreshPreview.
     */
    @Override
    public void refreshPreviews(final Collection<Preview> previews) {
        if (previews != null && !previews.isEmpty()) {
            for (final Preview preview : previews) {
                this.refreshPreview(preview);
            }
        }
    }

    /**
     * Matches previewId within one category, using the category exclusions from buildPreviewQuery.
     * The flag filter runs after limit(1), so if the single fetched row is dropped the result is
     * null, even when another matching row exists.
     */
    @Override
    public Preview findPreviewByCategory(final String previewId,
                                         final int category) {
        final QueryBuilder<Preview> builder = this.buildPreviewQuery(category);
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.PreviewId.eq(previewId));
        final List<Preview> queryRst = builder.limit(1).list();
        this.removeFlaggedPreviews(queryRst);
        return queryRst == null || queryRst.isEmpty() ?
                null : queryRst.get(0);
    }

    /**
     * Works like findPreviewByCategory, with exact matches on the asset and downloaded columns
     * added; insertPreview calls it with both set to false.
     */
    @Override
    public Preview findPreviewByCategoryAndFlags(final String previewId,
                                                 final int category,
                                                 final boolean isAsset,
                                                 final boolean isDownloaded) {
        final QueryBuilder<Preview> builder = this.buildPreviewQuery(category);
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.PreviewId.eq(previewId));
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsAsset.eq(isAsset));
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(isDownloaded));
        final List<Preview> queryRst = builder.limit(1).list();
        this.removeFlaggedPreviews(queryRst);
        return queryRst == null || queryRst.isEmpty() ?
                null : queryRst.get(0);
    }

    /**
     * Passes true in findPreviewInternal's isAsset position, so flagged rows are always dropped.
     * The caller's isAsset goes into the isDownloaded position, so the categories are required
     * when it is true and excluded when it is false.
     */
    @Override
    public Preview findPreviewByFlagAndCategories(final String filePath,
                                                  final boolean isAsset,
                                                  final int... categories) {
        return this.findPreviewInternal(filePath, true, isAsset, categories);
    }

    /**
     * Passes the arguments in order; findPreviewInternal decides what each boolean controls.
     */
    @Override
    public Preview findPreviewByFlagsAndCategories(final String filePath,
                                                   final boolean isAsset,
                                                   final boolean isDownloaded,
                                                   final int... categories) {
        return this.findPreviewInternal(filePath, isAsset, isDownloaded, categories);
    }

    /**
     * isDownloaded is used only as buildCategoryQuery's includeCategories switch: true requires
     * the listed categories, false excludes them, and no IsDownloaded condition is added. isAsset
     * decides only whether flagged rows are dropped from the single fetched row.
     */
    private Preview findPreviewInternal(final String filePath,
                                        final boolean isAsset,
                                        final boolean isDownloaded,
                                        final int... categories) {
        final QueryBuilder<Preview> builder = this.buildCategoryQuery(isDownloaded, categories);
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.PreviewId.eq(filePath));
        final List<Preview> queryRst = builder.limit(1).list();
        if (isAsset) {
            this.removeFlaggedPreviews(queryRst);
        }
        return queryRst == null || queryRst.isEmpty() ?
                null : queryRst.get(0);
    }

    /**
     * Excludes categories 7, 12 and 10, and flag 0 adds no asset or download condition. Joins flag
     * rows whose previewId equals the preview's previewId and whose flag text matches the LIKE
     * pattern from PreviewFlagBlackBox.getFlagMask(key). The join compares previewId only, so a
     * flag stored under another category with the same previewId can also match.
     */
    @Override
    public Preview findPreviewByKey(final String previewId, final int key) {
        final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                0, false, 7, 12, 10);
        final Join<?, PreviewFlag> joinQuery = builder.join(
                com.cyretro.jane.data.entity.PreviewDao.Properties.PreviewId, PreviewFlag.class,
                com.cyretro.jane.data.entity.PreviewFlagDao.Properties.PreviewId);
        joinQuery.where(
                com.cyretro.jane.data.entity.PreviewFlagDao.Properties.PreviewId.eq(previewId),
                com.cyretro.jane.data.entity.PreviewFlagDao.Properties.Flag.like(
                        PreviewFlagBlackBox.getFlagMask(key)));
        final List<Preview> queryRst = builder.limit(1).list();
        this.removeFlaggedPreviews(queryRst);
        return queryRst == null || queryRst.isEmpty() ?
                null : queryRst.get(0);
    }

    /**
     * Tries three lookups in order and returns the first hit: by name, by resource file path, then
     * by previewId in category 7. The name and category lookups use the file name without its
     * extension, e.g. '/x/y/cat.zip' gives 'cat', while the path lookup uses the full string. An
     * empty path or an empty file name returns null.
     */
    @Override
    public Preview findPreview(String filePath) {
        Preview previewQueried = null;
        if (!TextUtils.isEmpty(filePath)) {
            final String fileName = FileUtils.getFileNameNoExtension(filePath);
            if (!TextUtils.isEmpty(fileName)) {
                previewQueried = this.findPreviewByName(fileName);
                if (previewQueried == null) {
                    previewQueried = this.findPreviewByFilePath(filePath);
                }
                if (previewQueried == null) {
                    previewQueried = this.findPreviewByCategory(
                            fileName, 7);
                }
            }
        }
        return previewQueried;
    }

    /**
     * Searches category 7 only, with no asset or download condition, and matches the Name column
     * exactly. Unlike most finders, it does not drop flagged rows.
     */
    private Preview findPreviewByName(final String name) {
        Preview previewQueried = null;
        if (!TextUtils.isEmpty(name)) {
            final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                    0, true, 7);
            builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.Name.eq(name));
            final List<Preview> queryRst = builder.limit(1).list();
            previewQueried = queryRst == null || queryRst.isEmpty() ?
                    null : queryRst.get(0);
        }
        return previewQueried;
    }

    /**
     * The one-argument join links PuzzleResource.PreviewId to the preview's primary key, which is
     * the row id that insertPreview copies onto each resource.
     */
    private Preview findPreviewByFilePath(final String filePath) {
        Preview previewQueried = null;
        if (!TextUtils.isEmpty(filePath)) {
            final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                    0, true, 7);
            final Join<?, PuzzleResource> joinQuery =
                    builder.join(PuzzleResource.class,
                            com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.PreviewId);

            // A stored resource path is compared with the category 7 directory from AppFileHelper,
            // including its trailing separator, followed by the given path. A match therefore
            // needs filePath to be the part after that directory.
            String filePathOnServer = AppFileHelper.getCategoryDirWithSeparator(
                    true, 7);
            filePathOnServer += filePath;
            joinQuery.where(com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.FilePath.eq(filePathOnServer));

            final List<Preview> queryRst = builder.limit(1).list();
            previewQueried = queryRst == null || queryRst.isEmpty() ?
                    null : queryRst.get(0);
        }
        return previewQueried;
    }

    /**
     * Same as listPreviewsByFlags, with flagged rows removed.
     */
    @Override
    public List<Preview> listPreviewsByCategories(final int flag,
                                                  final boolean includeCategories,
                                                  final int... categories) {
        return this.listPreviewsByFlags(flag, true, includeCategories, categories);
    }

    /**
     * When the query requires exactly the single category 12, rows are ordered by Order alone; in
     * every other case they are ordered by Type, then Order. Returns null instead of an empty
     * list.
     */
    @Override
    public List<Preview> listPreviewsByFlags(final int flag, final boolean filterDeleted,
                                             final boolean includeCategories,
                                             final int... categories) {
        final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                flag, includeCategories, categories);
        if (includeCategories && categories != null && categories.length == 1 &&
                categories[0] == 12) {
            builder.orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Order);
        } else {
            builder.orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Type,
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Order);
        }
        final List<Preview> previews = builder.list();
        if (filterDeleted) {
            this.removeFlaggedPreviews(previews);
        }
        return previews == null || previews.isEmpty() ? null : previews;
    }

    /**
     * Without filtering, the count is done in SQL. With filtering, the rows are loaded through
     * listPreviewsByCategories, which already drops flagged rows and returns null when nothing is
     * left; a null list counts as 0.
     */
    @Override
    public long countPreviewsByFlags(final int flag, final boolean filterDeleted,
                                     final boolean includeCategories,
                                     final int... categories) {
        long counted;
        if (!filterDeleted) {
            counted = this.buildPreviewQueryFiltered(
                    flag, includeCategories, categories).count();
        } else {
            final List<Preview> rawPreviews =
                    this.listPreviewsByCategories(flag, includeCategories, categories);
            this.removeFlaggedPreviews(rawPreviews);
            counted = rawPreviews == null || rawPreviews.isEmpty() ? 0 : rawPreviews.size();
        }
        return counted;
    }

    /**
     * When filtering is wanted and both optional filters are given, the rows come from
     * listPreviewsFilteredNullable with no limit, which applies the same usable and orientation
     * rules. Otherwise the query is built here, leaving out each null filter. It is counted in SQL
     * unless flagged rows must be excluded, which requires loading the rows.
     */
    @Override
    public long countPreviews(final int flag, final Boolean usable, final int category,
                              final Boolean isVertical, final boolean filterDeleted) {
        long counted;
        if (filterDeleted && usable != null && isVertical != null) {
            final List<Preview> rawPreviews = this.listPreviewsFilteredNullable(
                    flag, usable, category, isVertical, null);
            this.removeFlaggedPreviews(rawPreviews);
            counted = rawPreviews == null || rawPreviews.isEmpty() ? 0 : rawPreviews.size();
        } else {
            final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(flag, true, category);
            if (isVertical != null) {
                builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsVertical.eq(isVertical));
            }
            if (usable != null) {
                // Usable means Type -2, -1 or 1, or Type 0 and downloaded; not usable means Type 0
                // and not downloaded. A row with any other Type matches neither choice.
                if (usable) {
                    builder.whereOr(
                            com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(-2),
                            com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(-1),
                            com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(1),
                            builder.and(com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(0),
                                    com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(true)));
                } else {
                    builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(0),
                            com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(false));
                }
            }

            if (filterDeleted) {
                final List<Preview> rawPreviews = builder.list();
                this.removeFlaggedPreviews(rawPreviews);
                counted = rawPreviews == null || rawPreviews.isEmpty() ? 0 : rawPreviews.size();
            } else {
                counted = builder.count();
            }
        }

        return counted;
    }

    /**
     * Excludes categories 7 and 12, adds no asset or download condition, and matches previewId and
     * orientation. As in the other single-row finders, a dropped first row gives null.
     */
    @Override
    public Preview findPreviewByFlag(final String fileName, final boolean isVertical) {
        final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                0, false,
                7, 12);
        builder.where(
                com.cyretro.jane.data.entity.PreviewDao.Properties.PreviewId.eq(fileName),
                com.cyretro.jane.data.entity.PreviewDao.Properties.IsVertical.eq(isVertical));
        final List<Preview> queryRst = builder.limit(1).list();
        this.removeFlaggedPreviews(queryRst);
        return queryRst == null || queryRst.isEmpty() ?
                null : queryRst.get(0);
    }

    /**
     * The arguments go to buildPreviewQueryFiltered as (category, true, flag), so category is used
     * as the flag switch value and flag as the single required category.
     */
    @Override
    public List<Preview> listPreviewsByFlagAndCategory(final int category, final boolean localFile,
                                                       final int flag) {
        final QueryBuilder<Preview> builder =
                this.buildPreviewQueryFiltered(category, true, flag);
        // Local files are Type -2 or -1; otherwise both of those types are excluded.
        if (localFile) {
            builder.whereOr(
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(-2),
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(-1));
        } else {
            builder.where(
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Type.notEq(-2),
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Type.notEq(-1));
        }
        final List<Preview> queryRst = builder
                .orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Type,
                        com.cyretro.jane.data.entity.PreviewDao.Properties.Order).list();
        this.removeFlaggedPreviews(queryRst);
        return queryRst == null || queryRst.isEmpty() ? null : queryRst;
    }

    /**
     * Passes picNum -1, so queryPreviews adds no picture-count join; a null limit returns all
     * rows.
     */
    @Override
    public List<Preview> listPreviewsFilteredNullable(final int flag, final boolean includeProPicArchived,
                                                      final int category, final boolean units,
                                                      final Integer limit) {
        return this.queryPreviews(flag, includeProPicArchived, category, units, -1, limit);
    }

    /**
     * Passes pages as queryPreviews' picNum, which becomes a picture-count range condition on the
     * resources, with no row limit.
     */
    @Override
    public List<Preview> listPreviewsFilteredPaged(final int flag, final boolean includeProPicArchived,
                                                   final int category, final boolean units,
                                                   final int pages) {
        return this.queryPreviews(flag, includeProPicArchived, category, units, pages, null);
    }

    /**
     * Requires one category and an exact downloaded state, orders by Type then Order, drops
     * flagged rows, and returns null when the result is empty.
     */
    @Override
    public List<Preview> listPreviewsByStatus(final int flag,
                                              final int category,
                                              final boolean isDownloaded) {
        QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                flag, true, category);
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(isDownloaded));
        final List<Preview> queryRst  = builder.orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Type,
                        com.cyretro.jane.data.entity.PreviewDao.Properties.Order).list();
        this.removeFlaggedPreviews(queryRst);
        return queryRst == null || queryRst.isEmpty() ? null : queryRst;
    }

    /**
     * Requires one category plus an orientation, applies the same usable-or-not Type rules as
     * countPreviews, may join resources whose picture range contains picNum, and orders by Type
     * and Order. The limit is applied in SQL before flagged rows are dropped, so fewer rows than
     * the limit can come back.
     */
    private List<Preview> queryPreviews(final int flag, final boolean includeProPicArchived,
                                        final int category, final boolean units,
                                        final int picNum, final Integer limit) {
        final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                flag, true, category);
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsVertical.eq(units));
        if (includeProPicArchived) {
            builder.whereOr(
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(-2),
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(-1),
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(1),
                    builder.and(com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(0),
                            com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(true)));
        } else {
            builder.where(
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Type.eq(0),
                    com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(false));
        }
        // A picNum of -1 means no picture-count condition. Otherwise a joined resource must
        // satisfy MinPicNum <= picNum <= MaxPicNum; e.g. picNum 4 matches a range of 3 to 6 but
        // not 5 to 9.
        if (picNum != -1) {
            final Join<?, PuzzleResource> joinQuery =
                    builder.join(PuzzleResource.class,
                            com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.PreviewId);
            joinQuery.where(joinQuery.and(
                    com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.MinPicNum.le(picNum),
                    com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.MaxPicNum.ge(picNum)));

        }
        final List<Preview> queryRst =
                (limit != null) ? builder.orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Type,
                        com.cyretro.jane.data.entity.PreviewDao.Properties.Order)
                .limit(limit).list()
                : builder.orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Type,
                        com.cyretro.jane.data.entity.PreviewDao.Properties.Order)
                .list();
        this.removeFlaggedPreviews(queryRst);
        // When usable rows are requested, previewComparator replaces the SQL order.
        if (queryRst != null && !queryRst.isEmpty() && includeProPicArchived) {
            Collections.sort(queryRst, this.previewComparator);
        }
        return queryRst == null || queryRst.isEmpty() ? null : queryRst;
    }

    @Override
    public List<Preview> listPreviews(final int flag, final int category, final int picNum) {
        return this.queryPreviewsByPicCount(flag, category, picNum, null);
    }

    @Override
    public List<Preview> listPreviewsFiltered(final int flag, final int category,
                                              final int picNum, final boolean units) {
        return this.queryPreviewsByPicCount(flag, category, picNum, units);
    }

    /**
     * picNum must be positive; otherwise IllegalArgumentException is thrown before any query runs.
     * A null units leaves orientation open. The resource join keeps only previews that have a
     * resource whose range contains picNum.
     */
    private List<Preview> queryPreviewsByPicCount(final int flag, final int category,
                                                  final int picNum, final Boolean units) {
        if (picNum <= 0) {
            throw new IllegalArgumentException("Number of pictures can not less or equal 0");
        }
        final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                flag, true, category);
        if (units != null) {
            builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsVertical.eq(units));
        }
        final Join<?, PuzzleResource> joinQuery =
                builder.join(PuzzleResource.class,
                        com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.PreviewId);
        joinQuery.where(joinQuery.and(
                com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.MinPicNum.le(picNum),
                com.cyretro.jane.data.entity.PuzzleResourceDao.Properties.MaxPicNum.ge(picNum)));
        final List<Preview> queryRst =
                builder.orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Type,
                        com.cyretro.jane.data.entity.PreviewDao.Properties.Order).list();
        this.removeFlaggedPreviews(queryRst);
        return queryRst == null || queryRst.isEmpty() ? null : queryRst;
    }

    /**
     * Restricts results to category 7 and picks one of two literal CategoryName values by units:
     * true selects "China", false selects "English".
     */
    @Override
    public List<Preview> listPreviewsByFlag(final int flag, final boolean units) {
        final QueryBuilder<Preview> builder =
                this.buildPreviewQueryFiltered(flag, true, 7);
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.CategoryName.eq(units ?
                "China" : "English"));
        final List<Preview> queryRst =
                builder.orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Type,
                        com.cyretro.jane.data.entity.PreviewDao.Properties.Order).list();
        this.removeFlaggedPreviews(queryRst);
        return queryRst == null || queryRst.isEmpty() ? null : queryRst;
    }

    /**
     * Excludes categories 7, 12 and 10 and keeps previews whose joined flag text matches the LIKE
     * pattern for position. A limit of -1 means no limit; any other limit is applied in SQL before
     * the removals below, so fewer rows than the limit can be returned.
     */
    @Override
    public List<Preview> listPreviewsInRange(final int flag, final int position, final int limit, final int picNum) {
        final QueryBuilder<Preview> builder = this.buildPreviewQueryFiltered(
                flag, false, 7,
                12, 10);
        final Join<?, PreviewFlag> joinQuery1 = builder.join(
                com.cyretro.jane.data.entity.PreviewDao.Properties.PreviewId, PreviewFlag.class,
                com.cyretro.jane.data.entity.PreviewFlagDao.Properties.PreviewId);
        joinQuery1.where(com.cyretro.jane.data.entity.PreviewFlagDao.Properties.Flag.like(
                PreviewFlagBlackBox.getFlagMask(position)));
        if (limit != -1) {
            builder.limit(limit);
        }
        // Position 1 skips the SQL ordering because its rows are sorted by historyComparator
        // below.
        if (position != 1) {
            builder.orderAsc(com.cyretro.jane.data.entity.PreviewDao.Properties.Type,
                    com.cyretro.jane.data.entity.PreviewDao.Properties.Order);
        }
        final List<Preview> queryRst = builder.list();
        this.removeFlaggedPreviews(queryRst);
        if (queryRst != null && !queryRst.isEmpty()) {
            // For position 1 or 4 with a picNum, a preview is removed only when it has exactly one
            // resource and that resource's range excludes picNum; e.g. a range of 2 to 5 with
            // picNum 6 is removed. Previews with zero or several resources always stay.
            if ((position == 1 ||
                    position == 4) &&
                    picNum != -1) {
                final Iterator<Preview> iterator = queryRst.iterator();
                while (iterator.hasNext()) {
                    final Preview preview = iterator.next();
                    final List<PuzzleResource> puzzleResources = preview.getPuzzleResources();
                    if (puzzleResources != null && puzzleResources.size() == 1) {
                        final PuzzleResource puzzleResource = puzzleResources.get(0);
                        final int minPicNum = puzzleResource.getMinPicNum();
                        final int maxPicNum = puzzleResource.getMaxPicNum();
                        if (minPicNum > picNum || picNum > maxPicNum) {
                            iterator.remove();
                        }
                    }
                }
            }

            if (position == 1) {
                Collections.sort(queryRst, this.historyComparator);
            }
        }

        return queryRst == null || queryRst.isEmpty() ? null : queryRst;
    }

    /**
     * For every flag row listed for this flag, clears the bit for flag 1, 2, 4 or 8 through
     * PreviewFlagBlackBox. A remaining non-zero value is saved. A zero value, which is also the
     * result for any other flag argument, deletes the flag row after unlinking it from its
     * preview.
     */
    @Override
    public void deletePreviewsByCategory(final int flag) {
        final List<PreviewFlag> previewFlags = this.previewFlagDao.listFlagsByFlag(flag);
        if (previewFlags != null && !previewFlags.isEmpty()) {
            for (final PreviewFlag previewFlag : previewFlags) {
                final int flagValue = previewFlag.getIntegerFlag();
                int newFlagValue = 0;
                if (flag == 1) {
                    newFlagValue = PreviewFlagBlackBox.clearFlagOne(flagValue);
                } else if (flag == 2) {
                    newFlagValue = PreviewFlagBlackBox.clearFlagTwo(flagValue);
                } else if (flag == 4) {
                    newFlagValue = PreviewFlagBlackBox.clearFlagFour(flagValue);
                } else if (flag == 8) {
                    newFlagValue = PreviewFlagBlackBox.clearFlagEight(flagValue);
                }
                if (newFlagValue != 0) {
                    previewFlag.setFlag(newFlagValue);
                    this.previewFlagDao.updateFlag(previewFlag);
                } else {
                    // Resolves through findPreviewInternal to a previewId match within the flag's
                    // own category, with no asset or download condition and without dropping
                    // flagged rows.
                    final Preview preview = this.findPreviewByFlagsAndCategories(
                            previewFlag.getPreviewId(), false, true, previewFlag.getCategory());
                    if (preview != null) {
                        preview.setPreviewFlagId(0L);
                        // updatePreview acts on the preview's attached flag object, so it can
                        // insert, update or delete flag rows before the explicit deletion below.
                        this.updatePreview(preview);
                    }
                    this.previewFlagDao.deleteFlag(previewFlag);
                }
            }
        }
    }

    /**
     * Clears the resource previews, resources, flags and previews with four separate calls.
     */
    @Override
    public void deleteAllPreviews() {
        this.puzzleResourcePreviewDao.deleteAllResourcePreviews();
        this.puzzleResourceDao.deleteAllResources();
        this.previewFlagDao.deleteAllFlags();
        this.previewDao.deleteAll();
    }

    /**
     * PreviewHelper.isFontOrAudioCategory decides which categories are excluded: 7 and 12 for
     * other categories, and the listed nine for font or audio ones. The final condition then
     * requires the exact category.
     */
    private QueryBuilder<Preview> buildPreviewQuery(final int category) {
        QueryBuilder<Preview> builder;
        if (!PreviewHelper.isFontOrAudioCategory(category)) {
            builder = this.buildCategoryQuery(false,
                    7, 12);
        } else {
            builder = this.buildCategoryQuery(false,
                    11, 0, 1, 2, 3, 4, 5, 9, 10);
        }
        builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.Category.eq(category));
        return builder;
    }

    // Narrows the category query by the asset/downloaded state encoded in the flag.
    private QueryBuilder<Preview> buildPreviewQueryFiltered(final int flag,
                                                            final boolean includeCategories,
                                                            final int... categories) {
        // The switch adds asset and downloaded conditions for five specific flag values only. Any
        // other value, such as the 0 that several callers pass, adds nothing.
        QueryBuilder<Preview> builder = this.buildCategoryQuery(includeCategories, categories);

        switch (flag) {
            case 268435457:
                builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsAsset.eq(true));
                break;
            case 16777232:
                builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsAsset.eq(false));
                builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(false));
                break;
            case 16777217:
                builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsAsset.eq(false));
                builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(true));
                break;
            case 16777233:
                builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsAsset.eq(false));
                break;
            case 285212673:
                builder.where(com.cyretro.jane.data.entity.PreviewDao.Properties.IsDownloaded.eq(true));
                break;
        }
        return builder;
    }

    /**
     * Adds one condition per listed category, and greenDAO joins successive where calls with AND.
     * With includeCategories false, every listed category is excluded; with true, Category must
     * equal each listed value. A null or empty list adds no condition.
     */
    private QueryBuilder<Preview> buildCategoryQuery(final boolean includeCategories, final int... categories) {
        final QueryBuilder<Preview> builder = this.previewDao.queryBuilder();
        if (categories != null && categories.length > 0) {
            for (final int type : categories) {
                builder.where(includeCategories ?
                        com.cyretro.jane.data.entity.PreviewDao.Properties.Category.eq(type) :
                        com.cyretro.jane.data.entity.PreviewDao.Properties.Category.notEq(type));
            }
        }

        return builder;
    }

    // Drops previews whose master flag marks them as hidden.
    private synchronized void removeFlaggedPreviews(final List<Preview> previews) {
        // Removes rows in place through the list's iterator, so the list passed in must be
        // modifiable; null and empty lists are left alone.
        if (previews != null && !previews.isEmpty()) {
            final Iterator<Preview> iterator = previews.iterator();
            while (iterator.hasNext()) {
                final PreviewFlag flag = iterator.next().getPreviewFlagMaster();
                if (flag != null && PreviewFlagBlackBox.isFlagEight(flag.getIntegerFlag())) {
                    iterator.remove();
                }
            }
        }
    }
}
