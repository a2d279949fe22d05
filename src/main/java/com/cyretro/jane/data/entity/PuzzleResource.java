package com.cyretro.jane.data.entity;

import org.greenrobot.greendao.DaoException;

/**
 * One resource file of a Preview (the to-many "puzzleResources" keyed by previewId = Preview._id),
 * with a to-one PuzzleResourcePreview. The "Simply" accessors only touch the cached field, the
 * "Master" one falls back to the lazy load.
 */
public class PuzzleResource {

    private Long id;
    private long previewId;
    private int minPicNum;
    private int maxPicNum;
    private String url;
    private String filePath;
    private long puzzleResourcePreviewId;

    private PuzzleResourcePreview puzzleResourcePreview;
    private transient Long puzzleResourcePreview__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public PuzzleResource(Long id, long previewId, int minPicNum, int maxPicNum, String url,
            String filePath, long puzzleResourcePreviewId) {
        this.id = id;
        this.previewId = previewId;
        this.minPicNum = minPicNum;
        this.maxPicNum = maxPicNum;
        this.url = url;
        this.filePath = filePath;
        this.puzzleResourcePreviewId = puzzleResourcePreviewId;
    }

    public PuzzleResource() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPreviewId() {
        return this.previewId;
    }

    public void setPreviewId(long previewId) {
        this.previewId = previewId;
    }

    public int getMinPicNum() {
        return this.minPicNum;
    }

    public void setMinPicNum(int minPicNum) {
        this.minPicNum = minPicNum;
    }

    public int getMaxPicNum() {
        return this.maxPicNum;
    }

    public void setMaxPicNum(int maxPicNum) {
        this.maxPicNum = maxPicNum;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getPuzzleResourcePreviewId() {
        return this.puzzleResourcePreviewId;
    }

    public void setPuzzleResourcePreviewId(long puzzleResourcePreviewId) {
        this.puzzleResourcePreviewId = puzzleResourcePreviewId;
    }

    public PuzzleResourcePreview getPuzzleResourcePreviewSimply() {
        return puzzleResourcePreview;
    }

    public void setPuzzleResourcePreviewSimply(PuzzleResourcePreview puzzleResourcePreview) {
        this.puzzleResourcePreview = puzzleResourcePreview;
    }

    public PuzzleResourcePreview getPuzzleResourcePreviewMaster() {
        if (puzzleResourcePreview != null) {
            return puzzleResourcePreview;
        }
        try {
            return getPuzzleResourcePreview();
        } catch (DaoException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PuzzleResourcePreview getPuzzleResourcePreview() {
        long __key = this.puzzleResourcePreviewId;
        if (puzzleResourcePreview__resolvedKey == null || !puzzleResourcePreview__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PuzzleResourcePreviewDao targetDao = daoSession.getPuzzleResourcePreviewDao();
            PuzzleResourcePreview puzzleResourcePreviewNew = targetDao.load(__key);
            synchronized (this) {
                puzzleResourcePreview = puzzleResourcePreviewNew;
                puzzleResourcePreview__resolvedKey = __key;
            }
        }
        return puzzleResourcePreview;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setPuzzleResourcePreview(PuzzleResourcePreview puzzleResourcePreview) {
        if (puzzleResourcePreview == null) {
            throw new DaoException(
                    "To-one property 'puzzleResourcePreviewId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.puzzleResourcePreview = puzzleResourcePreview;
            puzzleResourcePreviewId = puzzleResourcePreview.getId();
            puzzleResourcePreview__resolvedKey = puzzleResourcePreviewId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
