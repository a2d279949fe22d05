/*
 * Gives one database session its own copy of each of the eight DAOs. The constructor clones every
 * DaoConfig registered by DaoMaster and gives each clone an identity scope of the requested type.
 * It then builds the DAO on that clone and registers it under its entity class so that generic
 * session calls can find it. Because the configs are clones, sessions opened from the same
 * DaoMaster keep separate entity caches, and clear() empties this session's caches without
 * touching the database.
 */
package com.cyretro.jane.data.entity;

import com.cyretro.jane.data.j5.entity.PreviewDic;
import com.cyretro.jane.data.j5.entity.ResArr;
import com.cyretro.jane.data.j5.entity.TemplatePreview;
import com.cyretro.jane.data.j5.entity.Thumb;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Typed handles returned by the getters below; each is built in the constructor and bound to
     * this session.
     */
    private final PreviewDao previewDao;

    private final PreviewFlagDao previewFlagDao;

    private final PuzzleResourceDao puzzleResourceDao;

    private final PuzzleResourcePreviewDao puzzleResourcePreviewDao;

    private final PreviewDicDao previewDicDao;

    private final ResArrDao resArrDao;

    private final TemplatePreviewDao templatePreviewDao;

    private final ThumbDao thumbDao;

    /**
     * Per-session clones of the master's configs; their identity scopes hold this session's cached
     * entities and are what clear() empties.
     */
    private final DaoConfig previewDaoConfig;
    private final DaoConfig previewFlagDaoConfig;
    private final DaoConfig puzzleResourceDaoConfig;
    private final DaoConfig puzzleResourcePreviewDaoConfig;
    private final DaoConfig previewDicDaoConfig;
    private final DaoConfig resArrDaoConfig;
    private final DaoConfig templatePreviewDaoConfig;
    private final DaoConfig thumbDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // get returns null for a DAO class that DaoMaster did not register, and calling clone on
        // it then throws NullPointerException, so every class listed here must also be registered
        // in DaoMaster's constructor.
        previewDaoConfig = daoConfigMap.get(PreviewDao.class).clone();
        // The scope type comes from DaoMaster.newSession, which passes Session unless a type is
        // given.
        previewDaoConfig.initIdentityScope(type);

        previewFlagDaoConfig = daoConfigMap.get(PreviewFlagDao.class).clone();
        previewFlagDaoConfig.initIdentityScope(type);

        puzzleResourceDaoConfig = daoConfigMap.get(PuzzleResourceDao.class).clone();
        puzzleResourceDaoConfig.initIdentityScope(type);

        puzzleResourcePreviewDaoConfig = daoConfigMap.get(PuzzleResourcePreviewDao.class).clone();
        puzzleResourcePreviewDaoConfig.initIdentityScope(type);

        previewDicDaoConfig = daoConfigMap.get(PreviewDicDao.class).clone();
        previewDicDaoConfig.initIdentityScope(type);

        resArrDaoConfig = daoConfigMap.get(ResArrDao.class).clone();
        resArrDaoConfig.initIdentityScope(type);

        templatePreviewDaoConfig = daoConfigMap.get(TemplatePreviewDao.class).clone();
        templatePreviewDaoConfig.initIdentityScope(type);

        thumbDaoConfig = daoConfigMap.get(ThumbDao.class).clone();
        thumbDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config's identity scope has been set up above, so it is
        // created with that scope.
        previewDao = new PreviewDao(previewDaoConfig, this);
        previewFlagDao = new PreviewFlagDao(previewFlagDaoConfig, this);
        puzzleResourceDao = new PuzzleResourceDao(puzzleResourceDaoConfig, this);
        puzzleResourcePreviewDao = new PuzzleResourcePreviewDao(puzzleResourcePreviewDaoConfig, this);
        previewDicDao = new PreviewDicDao(previewDicDaoConfig, this);
        resArrDao = new ResArrDao(resArrDaoConfig, this);
        templatePreviewDao = new TemplatePreviewDao(templatePreviewDaoConfig, this);
        thumbDao = new ThumbDao(thumbDaoConfig, this);

        // Maps each entity class to its DAO so that AbstractDaoSession's generic calls, given only
        // an entity or a class, reach the right table.
        registerDao(Preview.class, previewDao);
        registerDao(PreviewFlag.class, previewFlagDao);
        registerDao(PuzzleResource.class, puzzleResourceDao);
        registerDao(PuzzleResourcePreview.class, puzzleResourcePreviewDao);
        // These four entity classes come from the j5.entity package, while their DAOs live in this
        // package.
        registerDao(PreviewDic.class, previewDicDao);
        registerDao(ResArr.class, resArrDao);
        registerDao(TemplatePreview.class, templatePreviewDao);
        registerDao(Thumb.class, thumbDao);
    }
    
    public void clear() {
        // Only the in-memory caches are emptied; later loads read rows from the database again and
        // may return new object instances.
        previewDaoConfig.clearIdentityScope();
        previewFlagDaoConfig.clearIdentityScope();
        puzzleResourceDaoConfig.clearIdentityScope();
        puzzleResourcePreviewDaoConfig.clearIdentityScope();
        previewDicDaoConfig.clearIdentityScope();
        resArrDaoConfig.clearIdentityScope();
        templatePreviewDaoConfig.clearIdentityScope();
        thumbDaoConfig.clearIdentityScope();
    }

    public PreviewDao getPreviewDao() {
        return previewDao;
    }

    public PreviewFlagDao getPreviewFlagDao() {
        return previewFlagDao;
    }

    public PuzzleResourceDao getPuzzleResourceDao() {
        return puzzleResourceDao;
    }

    public PuzzleResourcePreviewDao getPuzzleResourcePreviewDao() {
        return puzzleResourcePreviewDao;
    }

    public PreviewDicDao getPreviewDicDao() {
        return previewDicDao;
    }

    public ResArrDao getResArrDao() {
        return resArrDao;
    }

    public TemplatePreviewDao getTemplatePreviewDao() {
        return templatePreviewDao;
    }

    public ThumbDao getThumbDao() {
        return thumbDao;
    }

}
