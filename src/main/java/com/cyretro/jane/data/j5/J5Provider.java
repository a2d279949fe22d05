/*
 * Reads template previews from the TemplatePreviewDao table and offers three fixed theme filters.
 * Each public method hands its themes to queryPreviews, which always keeps only rows with IsAssert
 * and NeedDown both false and then adds one theme condition per number; greenDAO ANDs every where
 * call. Callers get either a non-empty list or null, so they must check for null before iterating.
 */
package com.cyretro.jane.data.j5;

import com.cyretro.jane.data.entity.TemplatePreviewDao;
import com.cyretro.jane.data.j5.entity.TemplatePreview;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

@Deprecated
public class J5Provider
{
    private final TemplatePreviewDao templatePreviewDao;

    public J5Provider(TemplatePreviewDao templatePreviewDao)
    {
        this.templatePreviewDao = templatePreviewDao;
    }

    public List<TemplatePreview> getPreviewsTheme7()
    {
        return queryPreviews(true, 7);
    }

    public List<TemplatePreview> getPreviewsTheme12()
    {
        return queryPreviews(true, 12);
    }

    public List<TemplatePreview> getPreviewsExcludingThemes7And12()
    {
        // With accordance false the filter becomes Theme != 7 AND Theme != 12, so a theme-3 row
        // passes and a theme-7 row does not.
        return queryPreviews(false, 7, 12);
    }

    /**
     * Queries non-asset, already available previews whose theme equals (accordance) or
     * differs from (!accordance) each of the given themes. Returns null when nothing matches.
     */
    private List<TemplatePreview> queryPreviews(boolean accordance, int... themes)
    {
        List<TemplatePreview> previews = null;
        if (themes != null && themes.length > 0)
        {
            QueryBuilder<TemplatePreview> queryBuilder = templatePreviewDao.queryBuilder();
            queryBuilder.where(TemplatePreviewDao.Properties.IsAssert.eq(false));
            queryBuilder.where(TemplatePreviewDao.Properties.NeedDown.eq(false));
            for (int i : themes)
            {
                queryBuilder.where(accordance ?
                        TemplatePreviewDao.Properties.Theme.eq(i) : TemplatePreviewDao.Properties.Theme.notEq(i));
            }
            previews = queryBuilder.list();
        }
        return previews == null || previews.isEmpty() ? null : previews;
    }
}
