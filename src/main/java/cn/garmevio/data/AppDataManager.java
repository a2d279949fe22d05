package cn.garmevio.data;

import android.os.Handler;
import android.os.Looper;

import cn.garmevio.data.entity.ResArr;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.data.entity.TemplatePreviewDataMapper;

import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.callback.JaneCallbackAdapter;
import com.cyretro.jane.data.entity.Preview;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The pages' view of the template store: DataManager's Previews (greenDAO) handed out as
 * TemplatePreviews and written back through the same mapper. Category 7 holds fonts, 12 music;
 * the preview flags are 1 history, 2 draft, 4 favourite. The flag filters passed to DataManager
 * are PreviewDaoImpl's: 268435457 assets, 16777233 online, 16777217 downloaded online,
 * 285212673 downloaded or bundled.
 */
public final class AppDataManager {

    private static final int FONT = 7;
    private static final int MUSIC = 12;
    private static final int FLAG_ASSET = 268435457;
    private static final int FLAG_ONLINE = 16777233;
    private static final int FLAG_READY = 285212673;

    private static AppDataManager instance;

    private final TemplatePreviewDataMapper mapper = new TemplatePreviewDataMapper();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    public static AppDataManager getInstance() {
        if (instance == null) {
            synchronized (AppDataManager.class) {
                if (instance == null) {
                    instance = new AppDataManager();
                }
            }
        }
        return instance;
    }

    private AppDataManager() {
    }

    private static DataManager data() {
        return DataManager.getInstance();
    }

    private TemplatePreview one(Preview preview) {
        return preview == null ? null : mapper.transform(preview);
    }

    private List<TemplatePreview> many(List<Preview> previews) {
        List<TemplatePreview> list = previews == null ? null : mapper.transform(previews);
        return list == null ? new ArrayList<TemplatePreview>() : list;
    }

    /* <---------- threads ---------> */

    public void runInBackground(Runnable runnable) {
        data().getExecutor().execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /* <---------- templates ---------> */

    /** A template (no font, no music) by its id. */
    public TemplatePreview getTemplateById(String id) {
        return one(data().findPreviewInCategories(id, false, FONT, MUSIC));
    }

    public TemplatePreview findPreview(String id) {
        return getTemplateById(id);
    }

    /** A template whose statistics code is tracking. */
    public TemplatePreview getTemplateByTrackingCode(String tracking) {
        List<Preview> previews = data().listPreviewsInCategories(false, FONT, MUSIC);
        if (previews != null) {
            for (Preview preview : previews) {
                if (String.valueOf(preview.getStatisticsCode()).equals(tracking)) {
                    return one(preview);
                }
            }
        }
        return null;
    }

    /** Any ready template of the first category that takes picNum pictures, or null. */
    public TemplatePreview getTemplateAt(int picNum) {
        List<Preview> previews = data().listPreviewsByRangeInts(FLAG_READY, 0, picNum);
        if (previews == null || previews.isEmpty()) {
            return null;
        }
        return one(previews.get(random.nextInt(previews.size())));
    }

    /** All templates of one category. */
    public List<TemplatePreview> getTemplateList(int category) {
        return many(data().listPreviewsByType(0, true, category));
    }

    /** Templates of a category that take picNum pictures, in one orientation. */
    public List<TemplatePreview> queryTemplates(int flag, int category, int picNum, boolean vertical) {
        return many(data().listPreviewsByRangeFlag(flag, category, picNum, vertical));
    }

    /** The templates of a category: all of them, or only those ready to use. */
    public List<TemplatePreview> queryTemplatesPage(int flag, int category, boolean all) {
        return many(data().listPreviewsByType(all ? flag : FLAG_READY, true, category));
    }

    /** Like queryTemplatesPage, limited to the templates that take picNum pictures. */
    public List<TemplatePreview> queryTemplatesWithType(int flag, int category, boolean all, int picNum) {
        List<TemplatePreview> typed = new ArrayList<>();
        for (TemplatePreview preview : queryTemplatesPage(flag, category, all)) {
            ResArr resArr = TemplatePreviewHelper.getFirstResArr(preview);
            if (resArr != null && resArr.getMinPicNum() != null && resArr.getMaxPicNum() != null
                    && resArr.getMinPicNum() <= picNum && picNum <= resArr.getMaxPicNum()) {
                typed.add(preview);
            }
        }
        return typed;
    }

    /** The first limit previews of a category in one orientation. */
    public List<TemplatePreview> queryPreviewsPaged(int flag, int category, boolean vertical, int limit) {
        return many(data().listPreviewsPagedBoxed(flag, true, category, vertical, limit));
    }

    public List<TemplatePreview> getTemplates(int category, boolean vertical) {
        return many(data().listPreviewsPagedBoxed(0, true, category, vertical, null));
    }

    public List<TemplatePreview> getCategoryTemplates(int category, int picNum, boolean vertical) {
        return queryTemplates(0, category, picNum, vertical);
    }

    public void updatePreview(TemplatePreview preview) {
        if (preview != null) {
            data().saveOrUpdatePreview(mapper.retransform(preview));
        }
    }

    /** Removes a downloaded template's files; a bundled one stays. */
    public boolean deleteTemplate(TemplatePreview preview) {
        Preview stored = preview == null ? null
                : data().findPreviewByIdAndCategory(preview.getFile_tracking_id(), preview.getTheme());
        if (stored == null) {
            return false;
        }
        data().deletePreview(stored);
        preview.setDownedSuccess(false);
        return true;
    }

    public boolean checkTemplate(TemplatePreview preview) {
        return deleteTemplate(preview);
    }

    /** Removes the files of every downloaded online template. */
    public void clearTemplates() {
        List<Preview> previews = data().listPreviewsByType(FLAG_ONLINE, false, FONT, MUSIC);
        if (previews != null) {
            data().deletePreviews(previews);
        }
    }

    /** Lays the bundled previews out again. */
    public void resetData() {
        data().syncAllAssets();
    }

    /* <---------- fonts and music ---------> */

    public TemplatePreview getFont(String id) {
        return one(data().findPreviewByIdAndCategory(id, FONT));
    }

    public TemplatePreview getPreviewByKey(String id) {
        return getFont(id);
    }

    /** Bundled or online fonts, Chinese or English ones. */
    public List<TemplatePreview> getFonts(boolean asset, boolean chinese) {
        return many(data().listPreviewsByCategory(asset ? FLAG_ASSET : FLAG_ONLINE, chinese));
    }

    public TemplatePreview getMusicPreview(String id) {
        return one(data().findPreviewByIdAndCategory(id, MUSIC));
    }

    public List<TemplatePreview> getMusicPreviews() {
        return many(data().listPreviewsInCategories(true, MUSIC));
    }

    /* <---------- history, favourites, drafts ---------> */

    private boolean mark(TemplatePreview preview, int what, boolean on) {
        Preview stored = preview == null ? null
                : data().findPreviewByIdAndCategory(preview.getFile_tracking_id(), preview.getTheme());
        if (stored == null) {
            return false;
        }
        stored.getPreviewFlagMaster();
        if (what == 1) {
            stored.setHistory(on);
        } else if (what == 2) {
            stored.setDraft(on);
        } else {
            stored.setFavorite(on);
        }
        data().saveOrUpdatePreview(stored);
        return true;
    }

    public List<TemplatePreview> getHistory() {
        return many(data().listActivePreviews());
    }

    /** The history of templates that take picNum pictures. */
    public List<TemplatePreview> getHistoryOfSubtype(int picNum) {
        return many(data().listActivePreviewsByCategory(picNum));
    }

    public void markHistory(TemplatePreview preview) {
        if (mark(preview, 1, true)) {
            preview.setHistory(System.currentTimeMillis());
        }
    }

    public boolean clearHistoryCache() {
        data().clearFlagOne();
        return true;
    }

    public boolean removeHistory(TemplatePreview preview) {
        boolean done = mark(preview, 1, false);
        if (done) {
            preview.setHistory(-1L);
        }
        return done;
    }

    public List<TemplatePreview> getFavourites() {
        return many(data().listInactivePreviews());
    }

    /** The favourites of templates that take picNum pictures. */
    public List<TemplatePreview> getFavouritesOfGroup(int picNum) {
        return many(data().listInactivePreviewsByCategory(picNum));
    }

    /** Favourites are kept on this device only: the callback gets them on the UI thread. */
    public void syncFavourites(final JaneCallbackAdapter callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<TemplatePreview> favourites = getFavourites();
                if (callback != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.succeed(favourites);
                        }
                    });
                }
            }
        });
    }

    public boolean addFavourite(TemplatePreview preview, JaneCallbackAdapter callback) {
        boolean done = mark(preview, 4, true);
        if (done) {
            preview.setIsFavourite(true);
        }
        if (callback != null) {
            if (done) {
                callback.succeed(preview);
            } else {
                callback.fail(preview);
            }
        }
        return done;
    }

    public boolean removeFavourite(TemplatePreview preview) {
        boolean done = mark(preview, 4, false);
        if (done) {
            preview.setIsFavourite(false);
        }
        return done;
    }

    public boolean clearFavourites() {
        data().clearFlagFour();
        return true;
    }

    /** The draft of the template relateId (by its own id or the id it relates to). */
    public TemplatePreview getDraft(String relateId) {
        List<Preview> previews = data().listPreviewsInCategories(false, FONT, MUSIC);
        if (previews != null && relateId != null) {
            for (Preview preview : previews) {
                preview.getPreviewFlagMaster();
                if (preview.isDraft() && (relateId.equals(preview.getPreviewId())
                        || relateId.equals(preview.getRelateId()))) {
                    return one(preview);
                }
            }
        }
        return null;
    }

    /** Takes the draft mark off every template. */
    public void closeDraft() {
        data().clearFlagTwo();
    }
}
